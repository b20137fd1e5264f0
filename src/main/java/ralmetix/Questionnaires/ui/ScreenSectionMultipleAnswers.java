package ralmetix.Questionnaires.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.GlobalVariables;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.SimpleGestureDetector;
import ralmetix.Questionnaires.SimpleSwipeInterface;
import ralmetix.Questionnaires.adapters.SectionItemsMultipleAnswersAdapter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.Item;
import ralmetix.Questionnaires.model.ItemWithMultipleValues;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.widgets.CustomTitleView;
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
public class ScreenSectionMultipleAnswers extends BaseConnectionIndicatorListActivity implements SimpleSwipeInterface {

	public static final String EXTRA_QUESTIONS = "ralmetix.fieldservice.extra.questions";
	public static final String EXTRA_ITEMS = "ralmetix.fieldservice.extra.items";
	public static final String EXTRA_QUESTION_ANSWERS = "ralmetix.fieldservice.extra.questionanswers";
	public static final String EXTRA_CURRENT_POSITION_WITHIN_SECTION = "ralmetix.fieldservice.extra.current_position_in_section";
	public static final String RETURN_EXTRA_ANSWERS = "ralmetix.fieldservice.extra.returnanswers";
	public static final String EXTRA_SECTION_POSITION = "ralmetix.fieldservice.extra.sectionposition";
	public static final String EXTRA_SECTION_NAME = "ralmetix.fieldservice.extra.sectionname";
	public static final String EXTRA_SURVEY_TITLE = "EXTRA_SURVEY_TITLE";
	public static final int REQUEST_SHOW_QUESTIONNAIRE_MAP = 55;
	public static final int EXIT_QUESTIONNAIRE_DIALOG_ID = 99;

	private CustomTitleView customTitleView;
	private LinearLayout editButtonRow;
	private SimpleGestureDetector detector;
	private Question question;
	private List<ItemWithMultipleValues> valuedItems;
	private int currentSectionPosition, positionWithinSection;

	@Override
	public void setTitle(CharSequence title) {
		if (customTitleView != null) {
			customTitleView.setTitle(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_list_screen);
		setUpToolbar();
		setListView();
		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		QuestionnaireHelper.registerOfflineListener(customTitleView);
		QuestionnaireHelper.initializePhoneInfoCollector(getApplicationContext()).startListening();
		if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_SURVEY_TITLE))) {
			setTitle(getIntent().getStringExtra(EXTRA_SURVEY_TITLE));
		}

		Chronometer chrono = (Chronometer) findViewById(R.id.chronoCurrentQuestion);
		chrono.setBase(SystemClock.elapsedRealtime() - QnAManager.questionnaireDuration);
		chrono.start();

		editButtonRow = (LinearLayout) findViewById(R.id.editButtonsRow);
		boolean isSummaryEdit = getIntent().getBooleanExtra("EXTRA_IS_SUMMARY_EDIT", false);
		editButtonRow.setVisibility(isSummaryEdit ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonsRow).setVisibility(isSummaryEdit ? View.GONE : View.VISIBLE);

		currentSectionPosition = getIntent().getIntExtra(EXTRA_SECTION_POSITION, 0);
		positionWithinSection = getIntent().getIntExtra(EXTRA_CURRENT_POSITION_WITHIN_SECTION, -1);
		((TextView) findViewById(R.id.sectionTitle)).setText(currentSectionPosition + ". " + getIntent().getStringExtra(EXTRA_SECTION_NAME));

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

	@Override
	protected void setListView() {
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onResume() {
		QuestionnaireHelper.setOrientation(this);
		super.onResume();
	}

	private static UUID[] choicesOf(ItemWithMultipleValues item) {
		UUID[] choices = (UUID[]) item.getValueAt(0);
		return choices != null && choices.length > 0 ? choices : null;
	}

	/**
	 * The question's answers, one per item with a choice, as the only element (the section manager
	 * places answers by question ID).
	 */
	private QuestionItemAnswers[] computeAnswers() {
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

	/** A compulsory question needs a choice on every item (QnAManager.validateRequiredFields). */
	private AnswerValidationResult isValid() {
		for (ItemWithMultipleValues item : valuedItems) {
			AnswerValidationResult result = QnAManager.validateRequiredFields(getApplicationContext(), choicesOf(item), question);
			if (!result.isValid()) {
				return result;
			}
		}
		return new AnswerValidationResult();
	}

	private void setResultAndFinish(int result, Intent dataReturn) {
		dataReturn.putExtras(getIntent());
		dataReturn.putExtra(RETURN_EXTRA_ANSWERS, computeAnswers());
		dataReturn.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());
		setResult(result, dataReturn);
		finish();
	}

	private void finishIfValid(int result) {
		AnswerValidationResult validationResult = isValid();
		if (validationResult.isValid()) {
			setResultAndFinish(result, new Intent());
		} else {
			Toast.makeText(getApplicationContext(), validationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void goToPreviousQuestion(View v) {
		// The first question of the first section is the start of the questionnaire: back leaves it.
		if (currentSectionPosition == 1 && positionWithinSection == 0) {
			showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
		} else {
			setResultAndFinish(RESULT_CANCELED, new Intent());
		}
	}

	public void submitAnswers(View v) {
		finishIfValid(RESULT_OK);
	}

	public void saveEdit(View v) {
		finishIfValid(11);
	}

	public void cancelEdit(View v) {
		setResultAndFinish(12, new Intent());
	}

	@Override
	public void onBackPressed() {
		if (editButtonRow.getVisibility() == View.VISIBLE) {
			cancelEdit(null);
		} else {
			goToPreviousQuestion(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHOW_QUESTIONNAIRE_MAP && resultCode == RESULT_OK) {
			setResultAndFinish(88, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != EXIT_QUESTIONNAIRE_DIALOG_ID)
			return null;
		return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.DIALOG_EXIT_QUESTIONNAIRE_TITLE)
				.setMessage(R.string.DIALOG_EXIT_QUESTIONNAIRE_PROMPT)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(1, new Intent());
						finish();
						removeDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
					}
				}).create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(getApplicationContext()).inflate(R.menu.menu_formquestion, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (getIntent().getBooleanExtra("EXTRA_IS_SUMMARY_EDIT", false)) {
			menu.findItem(R.id.mnu_cancelPoll).setVisible(false);
			menu.findItem(R.id.mnu_select_question).setVisible(false);
		}
		menu.findItem(R.id.mnu_promo_notification).setVisible(false);
		menu.findItem(R.id.mnu_delete_photo).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnu_cancelPoll) {
			showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
		} else if (item.getItemId() == R.id.mnu_select_question) {
			startActivityForResult(new Intent(this, ScreenQuestionnaireMap.class), REQUEST_SHOW_QUESTIONNAIRE_MAP);
		} else if (item.getItemId() == R.id.mnu_notifications) {
			QnAManager.getSubmitListener(getApplicationContext()).onMenuClick(item.getItemId());
		} else if (item.getItemId() == R.id.mnu_save_and_exit) {
			setResult(14);
			finish();
		} else if (item.getItemId() == R.id.mnu_changeOrientation) {
			QuestionnaireHelper.showAndSetOrientation(this);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onSwipe(int direction) {
		if (!PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "swipeOnQuestion"))
			return;
		if (direction == SimpleGestureDetector.SWIPE_RIGHT) {
			goToPreviousQuestion(null);
		} else if (direction == SimpleGestureDetector.SWIPE_LEFT) {
			submitAnswers(null);
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	protected void onDestroy() {
		QuestionnaireHelper.unregisterOfflineListener(customTitleView);
		customTitleView = null;
		super.onDestroy();
	}
}
