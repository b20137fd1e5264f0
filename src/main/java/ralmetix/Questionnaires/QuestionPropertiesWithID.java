/*
 * Adds a UUID to QuestionProperties; the three-argument constructor copies it from the question,
 * after which it changes only through setID.
 */
package ralmetix.Questionnaires;

import ralmetix.Questionnaires.model.Question;

import java.util.UUID;

public class QuestionPropertiesWithID extends QuestionProperties {
	UUID ID;
	
	public QuestionPropertiesWithID(){
        super();
	}
	
	public QuestionPropertiesWithID(int questionType, Integer topN, Question question) {
		super(questionType, topN, question);
		this.ID = question.getiD();
	}

	public UUID getID() {
		return ID;
	}

	public void setID(UUID iD) {
		ID = iD;
	}
}
