package ralmetix.AndroidHelper.cache;

import com.google.gson.annotations.Expose;

/**
 * Items added or changed and ids deleted since the client's checksum, with the new overall
 * checksum.
 */
public class DataDiff<T, ID> {

    @Expose
    private String checksum;

    @Expose
    private DataChecksum<T>[] addedOrUpdatedItems;

    @Expose
    private ID[] deletedIDs;

    public String getChecksum() {
        return checksum;
    }

    public DataChecksum<T>[] getAddedOrUpdatedItems() {
        return addedOrUpdatedItems;
    }

    public ID[] getDeletedIDs() {
        return deletedIDs;
    }
}
