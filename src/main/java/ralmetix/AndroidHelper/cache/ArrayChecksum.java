package ralmetix.AndroidHelper.cache;

import com.google.gson.annotations.Expose;

/**
 * Body of the checksum2 call: the checksum of each stored item and the last overall checksum.
 */
public class ArrayChecksum<ID> {

    @Expose
    private DataChecksum<ID>[] itemChecksums;

    @Expose
    private String checkSum;

    public void setItemChecksums(DataChecksum<ID>[] itemChecksums) {
        this.itemChecksums = itemChecksums;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
