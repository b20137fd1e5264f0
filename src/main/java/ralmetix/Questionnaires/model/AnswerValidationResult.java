package ralmetix.Questionnaires.model;

/**
 * Result of checking an answer value. A new result is valid until a check sets it otherwise.
 */
public class AnswerValidationResult {

    private boolean valid = true;
    private String errorMessage;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
