/*
 * Holds the code and message of a failed operation; Gson fills both fields.
 */
package ralmetix.AndroidHelper.webservices;

import com.google.gson.annotations.Expose;

/**
 * The "Error" part of an OperationResult.
 */
public class OperationError {

    @Expose
    private int code;

    @Expose
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
