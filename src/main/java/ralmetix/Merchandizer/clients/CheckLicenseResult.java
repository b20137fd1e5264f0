package ralmetix.Merchandizer.clients;

import com.google.gson.annotations.Expose;

/**
 * Outcome of a client licence check: ok, or not ok with a message for the user.
 */
public class CheckLicenseResult {

    @Expose
    private boolean ok;
    @Expose
    private String errorMessage;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
