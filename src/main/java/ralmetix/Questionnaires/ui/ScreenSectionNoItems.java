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
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionPropertiesWithMerchInfo;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.SimpleGestureDetector;
import ralmetix.Questionnaires.SimpleSwipeInterface;
import ralmetix.Questionnaires.adapters.SectionNoItemsAdapter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A group of plain questions of a section without items, one row each (SectionNoItemsAdapter).
 * Takes the extras ScreenSectionManager sends to ScreenSectionMultipleQuestions and returns, the
 * same way, one QuestionItemAnswers per question (holding at most one Answer, with no item).
 */
public class ScreenSectionNoItems extends BaseConnectionIndicatorListActivity implements SimpleSwipeInterface {

	public static final String EXTRA_QUESTIONS = "ralmetix.fieldservice.extra.questions";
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
	private Question[] groupQuestions;
	private QuestionPropertiesWithMerchInfo<Object>[] questionValues;
	private int currentSectionPosition, positionWithinSection;

	@Override
	public void setTitle(CharSequence title) {
		if (customTitleView != null) {
			customTitleView.setTitle(title);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_multiple_questions_screen);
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
			case 10:
				return answer.getTextValue();
			case 20:
			case 21:
				return answer.getNumericValue();
			case 30:
				return answer.getOptionalAnswersIDs();
			case 50:
			case 51:
			case 52:
				return answer.getDateValue();
			case 60:
				return answer.getBooleanValue();
			case 80:
			case 90:
			case 100:
				return answer.getNumericValue() != null ? answer.getNumericValue().intValue() : null;
			default:
				return null;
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

	/**
	 * One QuestionItemAnswers per question, in groupQuestions order; an unanswered question has no
	 * Answer.
	 */
	private QuestionItemAnswers[] computeAnswers() {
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
			case 10:
				answer.setTextValue((String) value);
				break;
			case 20:
			case 21:
			case 80:
			case 90:
			case 100:
				answer.setNumericValue(((Number) value).doubleValue());
				break;
			case 30:
				answer.setOptionalAnswersIDs((UUID[]) value);
				break;
			case 50:
			case 51:
			case 52:
				answer.setDateValue(QnAManager.computeDateAnswer((Date) value, question.getQuestionTypeID()));
				break;
			case 60:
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
	private AnswerValidationResult isValid(boolean checkRequired) {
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

	private void setResultAndFinish(int result, Intent dataReturn) {
		dataReturn.putExtras(getIntent());
		dataReturn.putExtra(RETURN_EXTRA_ANSWERS, computeAnswers());
		dataReturn.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());
		setResult(result, dataReturn);
		finish();
	}

	private void finishIfValid(int result, boolean checkRequired) {
		AnswerValidationResult validationResult = isValid(checkRequired);
		if (validationResult.isValid()) {
			setResultAndFinish(result, new Intent());
		} else {
			Toast.makeText(getApplicationContext(), validationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void goToPreviousQuestion(View v) {
		// The first group of the first section is the start of the questionnaire: back leaves it.
		if (currentSectionPosition == 1 && positionWithinSection == 0) {
			showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
		} else {
			finishIfValid(RESULT_CANCELED, false);
		}
	}

	public void submitAnswers(View v) {
		finishIfValid(RESULT_OK, true);
	}

	public void saveEdit(View v) {
		finishIfValid(11, true);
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
			AnswerValidationResult validationResult = isValid(true);
			if (validationResult.isValid()) {
				startActivityForResult(new Intent(this, ScreenQuestionnaireMap.class), REQUEST_SHOW_QUESTIONNAIRE_MAP);
			} else {
				Toast.makeText(getApplicationContext(), validationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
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
