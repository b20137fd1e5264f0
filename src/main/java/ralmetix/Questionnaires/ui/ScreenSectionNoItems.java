package ralmetix.Questionnaires.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionPropertiesWithMerchInfo;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.SimpleGestureDetector;
import ralmetix.Questionnaires.adapters.SectionNoItemsAdapter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A group of plain questions of a section without items, one row each (SectionNoItemsAdapter).
 * Takes the extras ScreenSectionManager sends to ScreenSectionMultipleQuestions and returns, the
 * same way, one QuestionItemAnswers per question (holding at most one Answer, with no item).
 */
public class ScreenSectionNoItems extends BaseSectionAnswersActivity {


	private Question[] groupQuestions;
	private QuestionPropertiesWithMerchInfo<Object>[] questionValues;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSectionContentView(R.layout.section_multiple_questions_screen);

		Parcelable[] tempQuestions = getIntent().getParcelableArrayExtra(EXTRA_QUESTIONS);
		groupQuestions = new Question[tempQuestions.length];
		System.arraycopy(tempQuestions, 0, groupQuestions, 0, tempQuestions.length);

		Parcelable[] tempAnswers = getIntent().getParcelableArrayExtra(EXTRA_QUESTION_ANSWERS);
		Parcelable[] tempMerch = getIntent().getParcelableArrayExtra(ScreenSectionManager.EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION);

		// One row per question; the row's value is the question's earlier answer, if any.
		questionValues = new QuestionPropertiesWithMerchInfo[groupQuestions.length];
		for (int i = 0; i < groupQuestions.length; i++) {
			Question question = groupQuestions[i];
			QuestionPropertiesWithMerchInfo<Object> row = new QuestionPropertiesWithMerchInfo<Object>(question.getQuestionTypeID(), question.getTopN(), question);
			row.setTopN(question.getTopN());
			row.setAccesptsMultiple(question.getAcceptsMultipleAnswers());
			row.setPossibleValues(question.getOptionalAnswers());
			Answer answer = findAnswer(tempAnswers, question.getiD());
			if (answer != null) {
				row.setValue(valueOf(answer, question.getQuestionTypeID()));
			}
			List<MerchandizingInfo> merchandizingInfo = new ArrayList<MerchandizingInfo>();
			for (int j = 0; tempMerch != null && j < tempMerch.length; j++) {
				MerchandizingInfo info = (MerchandizingInfo) tempMerch[j];
				if (info.getQuestionID() != null && info.getQuestionID().equals(question.getiD())) {
					merchandizingInfo.add(info);
				}
			}
			row.setMerchandizingInfo(merchandizingInfo);
			questionValues[i] = row;
		}
		listView.setAdapter(new SectionNoItemsAdapter(this, questionValues));

		try {
			detector = new SimpleGestureDetector(this, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The answer of the question among the section's earlier answers (an array parallel to its questions, with gaps). */
	private static Answer findAnswer(Parcelable[] questionAnswers, UUID questionID) {
		for (int i = 0; questionAnswers != null && i < questionAnswers.length; i++) {
			QuestionItemAnswers answers = (QuestionItemAnswers) questionAnswers[i];
			if (answers != null && answers.getQuestionID().equals(questionID) && answers.getAnswers() != null && answers.getAnswers().length > 0) {
				return answers.getAnswers()[0];
			}
		}
		return null;
	}

	/** The value a row view of the type takes (rankings are whole numbers there). */
	private static Object valueOf(Answer answer, int questionType) {
		switch (questionType) {
			case QType.TEXT:
				return answer.getTextValue();
			case QType.NUMBER:
			case QType.NUMBER_INTEGER:
				return answer.getNumericValue();
			case QType.MULTIPLE:
				return answer.getOptionalAnswersIDs();
			case QType.DATE:
			case QType.DATE_TIME:
			case QType.TIME:
				return answer.getDateValue();
			case QType.BOOLEAN:
				return answer.getBooleanValue();
			case QType.TOP_3:
			case QType.TOP_5:
			case QType.TOP_N:
				return answer.getNumericValue() != null ? answer.getNumericValue().intValue() : null;
			default:
				return null;
		}
	}

	/**
	 * One QuestionItemAnswers per question, in groupQuestions order; an unanswered question has no
	 * Answer.
	 */
	@Override
	protected QuestionItemAnswers[] computeAnswers() {
		QuestionItemAnswers[] questionsAnswers = new QuestionItemAnswers[groupQuestions.length];
		for (int i = 0; i < groupQuestions.length; i++) {
			questionsAnswers[i] = new QuestionItemAnswers();
			questionsAnswers[i].setQuestionID(groupQuestions[i].getiD());
			questionsAnswers[i].setQuestionTitle(groupQuestions[i].getTitle());
			Answer answer = computeAnswer(groupQuestions[i], questionValues[i].getValue());
			questionsAnswers[i].setAnswers(answer != null ? new Answer[]{answer} : new Answer[0]);
		}
		return questionsAnswers;
	}

	private static Answer computeAnswer(Question question, Object value) {
		if (value == null || (value instanceof String && ((String) value).trim().isEmpty())
				|| (value instanceof UUID[] && ((UUID[]) value).length == 0)) {
			return null;
		}
		Answer answer = new Answer();
		answer.setQuestionID(question.getiD());
		switch (question.getQuestionTypeID()) {
			case QType.TEXT:
				answer.setTextValue((String) value);
				break;
			case QType.NUMBER:
			case QType.NUMBER_INTEGER:
			case QType.TOP_3:
			case QType.TOP_5:
			case QType.TOP_N:
				answer.setNumericValue(((Number) value).doubleValue());
				break;
			case QType.MULTIPLE:
				answer.setOptionalAnswersIDs((UUID[]) value);
				break;
			case QType.DATE:
			case QType.DATE_TIME:
			case QType.TIME:
				answer.setDateValue(QnAManager.computeDateAnswer((Date) value, question.getQuestionTypeID()));
				break;
			case QType.BOOLEAN:
				// As in the item sections, an unchecked box is sent as a null boolean.
				answer.setBooleanValue((Boolean) value ? true : null);
				break;
			default:
				break;
		}
		return answer;
	}

	/**
	 * Number limits (QnAManager.validateAnswer) are always checked, required answers
	 * (QnAManager.validateRequiredFields) when moving on; the first failing question's result is
	 * returned.
	 */
	@Override
	protected AnswerValidationResult isValid(boolean checkRequired) {
		for (int i = 0; i < groupQuestions.length; i++) {
			Object value = questionValues[i].getValue();
			AnswerValidationResult result = new AnswerValidationResult();
			if (checkRequired) {
				result = QnAManager.validateRequiredFields(getApplicationContext(),
						value instanceof UUID[] && ((UUID[]) value).length == 0 ? null : value, groupQuestions[i]);
			}
			if (result.isValid() && value != null) {
				result = QnAManager.validateAnswer(getApplicationContext(), value.toString(), groupQuestions[i]);
			}
			if (!result.isValid()) {
				return result;
			}
		}
		return new AnswerValidationResult();
	}


	/** The map opens only when the group's answers are valid. */
	@Override
	protected void showQuestionsMap() {
		AnswerValidationResult validationResult = isValid(true);
		if (validationResult.isValid()) {
			super.showQuestionsMap();
		} else {
			Toast.makeText(getApplicationContext(), validationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
