/*
 * Unchecked exception thrown when questionnaire setup or data is missing.
 */
package ralmetix.Questionnaires;

public class QuestionnaireException extends IllegalArgumentException {
	
	public QuestionnaireException(String detailMessage) {
		super(detailMessage);
	}
}
