/*
 * Generic answer wrapper: oK tells if the call succeeded, data holds the payload of type T, and
 * error holds the failure details, all filled by Gson.
 */
package ralmetix.AndroidHelper.webservices;

import com.google.gson.annotations.Expose;

/**
 * The envelope every server answer comes in: {"OK":true,"Data":...,"Error":{"Code":4,"Message":"..."}}.
 */
public class OperationResult<T> {

    @Expose
    private boolean oK;

    @Expose
    private T data;

    @Expose
    private OperationError error;

    public boolean isoK() {
        return oK;
    }

    public T getData() {
        return data;
    }

    public OperationError getError() {
        return error;
    }
}
