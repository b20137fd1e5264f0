/*
 * Mutable holder of a question's display properties: type code, topN, title, the Question itself,
 * a multiple-answer flag and its possible answers. All values come in through the constructor or
 * setters; nothing is derived later.
 */
package ralmetix.Questionnaires;

import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Question;

public class QuestionProperties {
	
	private int questionType;
	private Integer topN;
	private String questionName;
	private boolean acceptsMultiple;
	private Question question; 
	private OptionalAnswer[] possibleAnswers;
	
	public QuestionProperties(){}
	
	/**
	 * Copies the title once, so a later setQuestion does not change questionName; question must be
	 * non-null.
	 */
	public QuestionProperties(int questionType, Integer topN, Question question){
		this.questionType = questionType;
		this.topN = topN;
		this.questionName = question.getTitle();
		this.question = question;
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

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}
	public boolean getAcceptsMultiple() {
		return acceptsMultiple;
	}
	public void setAcceptsMultiple(boolean acceptsMultiple) {
		this.acceptsMultiple = acceptsMultiple;
	}

	
	public OptionalAnswer[] getPossibleAnswers() {
		return possibleAnswers;
	}
	
	/**
	 * Same array as getPossibleAnswers; both read what setPossibleValues stored.
	 */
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
