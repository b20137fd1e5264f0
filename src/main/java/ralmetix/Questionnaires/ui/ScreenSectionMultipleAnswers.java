package ralmetix.Questionnaires.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.SimpleGestureDetector;
import ralmetix.Questionnaires.adapters.SectionItemsMultipleAnswersAdapter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.Item;
import ralmetix.Questionnaires.model.ItemWithMultipleValues;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.widgets.SectionItemMultipleQuestionsHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Matrix section (SectionType 20 single / 30 multiple choice): the section's question for every
 * item, with one column per option of the question (SectionItemsMultipleAnswersAdapter). Takes the
 * extras ScreenSectionManager sends to ScreenSectionMultipleQuestions and returns, the same way,
 * the question's QuestionItemAnswers (one Answer per item with a choice).
 */
public class ScreenSectionMultipleAnswers extends BaseSectionAnswersActivity {

	public static final String EXTRA_ITEMS = "ralmetix.fieldservice.extra.items";

	private Question question;
	private List<ItemWithMultipleValues> valuedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSectionContentView(R.layout.section_list_screen);

		question = (Question) getIntent().getParcelableArrayExtra(EXTRA_QUESTIONS)[0];
		((TextView) findViewById(R.id.questionTitle)).setText(question.getPosition() + ") " + question.getTitle());

		// The cells are the question's options: radios, or check boxes when it accepts several answers.
		OptionalAnswer[] options = question.getOptionalAnswers() != null ? question.getOptionalAnswers() : new OptionalAnswer[0];
		QuestionProperties properties = new QuestionProperties(QType.MULTIPLE, null, question);
		properties.setAcceptsMultiple(question.getAcceptsMultipleAnswers());
		properties.setPossibleValues(options);

		String[] optionTitles = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			optionTitles[i] = options[i].getTitle();
		}
		ScreenSectionMultipleQuestions.skippedColumns = null;
		((LinearLayout) findViewById(R.id.questionTitlePlaceHolder)).addView(new SectionItemMultipleQuestionsHeaderView(this, optionTitles),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Every item holds one value, the UUID[] of its chosen options, restored from the earlier answers.
		Parcelable[] items = getIntent().getParcelableArrayExtra(EXTRA_ITEMS);
		Parcelable[] questionAnswers = getIntent().getParcelableArrayExtra(EXTRA_QUESTION_ANSWERS);
		valuedItems = new ArrayList<ItemWithMultipleValues>();
		for (Parcelable parcelable : items) {
			Item item = (Item) parcelable;
			ItemWithMultipleValues valuedItem = new ItemWithMultipleValues(1, item.getiD(), item.getText());
			for (int i = 0; questionAnswers != null && i < questionAnswers.length; i++) {
				QuestionItemAnswers answers = (QuestionItemAnswers) questionAnswers[i];
				if (answers == null || !answers.getQuestionID().equals(question.getiD()) || answers.getAnswers() == null)
					continue;
				for (Answer answer : answers.getAnswers()) {
					if (item.getiD().equals(answer.getItemID())) {
						valuedItem.setValueAt(answer.getOptionalAnswersIDs(), 0);
					}
				}
			}
			valuedItems.add(valuedItem);
		}
		listView.setAdapter(new SectionItemsMultipleAnswersAdapter(this, valuedItems, new QuestionProperties[]{properties}));

		try {
			detector = new SimpleGestureDetector(this, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static UUID[] choicesOf(ItemWithMultipleValues item) {
		UUID[] choices = (UUID[]) item.getValueAt(0);
		return choices != null && choices.length > 0 ? choices : null;
	}

	/**
	 * The question's answers, one per item with a choice, as the only element (the section manager
	 * places answers by question ID).
	 */
	@Override
	protected QuestionItemAnswers[] computeAnswers() {
		List<Answer> answers = new ArrayList<Answer>();
		for (ItemWithMultipleValues item : valuedItems) {
			if (choicesOf(item) != null) {
				Answer answer = new Answer();
				answer.setQuestionID(question.getiD());
				answer.setItemID(item.getiD());
				answer.setOptionalAnswersIDs(choicesOf(item));
				answers.add(answer);
			}
		}
		QuestionItemAnswers questionAnswers = new QuestionItemAnswers();
		questionAnswers.setQuestionID(question.getiD());
		questionAnswers.setQuestionTitle(question.getTitle());
		questionAnswers.setAnswers(answers.toArray(new Answer[0]));
		return new QuestionItemAnswers[]{questionAnswers};
	}

	/**
	 * A compulsory question needs a choice on every item (QnAManager.validateRequiredFields); going
	 * back checks nothing.
	 */
	@Override
	protected AnswerValidationResult isValid(boolean checkRequired) {
		for (int i = 0; checkRequired && i < valuedItems.size(); i++) {
			ItemWithMultipleValues item = valuedItems.get(i);
			AnswerValidationResult result = QnAManager.validateRequiredFields(getApplicationContext(), choicesOf(item), question);
			if (!result.isValid()) {
				return result;
			}
		}
		return new AnswerValidationResult();
	}

}
