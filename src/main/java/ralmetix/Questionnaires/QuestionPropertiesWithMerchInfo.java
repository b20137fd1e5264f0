/*
 * Question properties held in an ItemWithValue whose ID and label come from the question, with
 * merchandizing info in the second constructor.
 */
package ralmetix.Questionnaires;

import ralmetix.Questionnaires.model.ItemWithValue;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Question;

import java.util.List;
import java.util.UUID;

public class QuestionPropertiesWithMerchInfo<T> extends ItemWithValue<T> {

	private int questionType;
	private Integer topN;
	private Question question; 
	private boolean accesptsMultiple;
	private OptionalAnswer[] possibleAnswers;

	/**
	 * topN is not stored here, so it stays null until setTopN; the possible answers also start
	 * null.
	 */
	public QuestionPropertiesWithMerchInfo(int questionType, Integer topN,
			Question question){
		super(question.getiD(), question.getTitle());
		this.questionType = questionType;
		this.question = question;
	}
	
	/**
	 * Only ID, name and merchandizing info reach the superclass; questionType stays 0 and question
	 * stays null until their setters are called, and topN is not stored.
	 */
	public QuestionPropertiesWithMerchInfo(int questionType,
			Integer topN, String questionName, UUID id,
			List<MerchandizingInfo> merchandizingInfo) {
		super(id, questionName, merchandizingInfo);
	}
	
	public int getQuestionType() {
		return questionType;
	}
	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}
	public Integer getTopN() {
		return topN;
	}
	public void setTopN(Integer topN) {
		this.topN = topN;
	}

	public boolean isAccesptsMultiple() {
		return accesptsMultiple;
	}

	public void setAccesptsMultiple(boolean accesptsMultiple) {
		this.accesptsMultiple = accesptsMultiple;
	}

	public OptionalAnswer[] getOptionalValues() {
		return possibleAnswers;
	}

	public void setPossibleValues(OptionalAnswer[] possibleValues) {
		this.possibleAnswers = possibleValues;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}
}
