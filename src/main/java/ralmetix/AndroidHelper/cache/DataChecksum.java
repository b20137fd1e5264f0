package ralmetix.AndroidHelper.cache;

import com.google.gson.annotations.Expose;

/**
 * One item (or item id) with its checksum.
 */
public class DataChecksum<T> {

    @Expose
    private T data;

    @Expose
    private String checksum;

    /**
     * data is taken as Object because callers pass ids read through raw HasChecksum types.
     */
    @SuppressWarnings("unchecked")
    public DataChecksum(Object data, String checksum) {
        this.data = (T) data;
        this.checksum = checksum;
    }

    public T getData() {
        return data;
    }

    public String getChecksum() {
        return checksum;
    }
}
