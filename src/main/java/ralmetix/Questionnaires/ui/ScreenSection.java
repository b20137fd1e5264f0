/*
 * Shows one question of a questionnaire section as a list with one row per section item, collects
 * a value for each row, and hands the answers back to the calling activity. onCreate reads the
 * question, any earlier answers, the items and optional merchandizing info from the launching
 * Intent. It wraps each item in an ItemWithValue that is pre-filled from a matching earlier
 * answer, and gives that list to a SectionItemsAdapter. Every way out (next, previous, summary
 * save or cancel, question map) runs through isValid and then computeAnswers. computeAnswers reads
 * the adapter's current values back into Answer objects, which go into the result Intent with a
 * distinct result code.
 */
package ralmetix.Questionnaires.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import ralmetix.Questionnaires.adapters.SectionItemsAdapter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.Item;
import ralmetix.Questionnaires.model.ItemWithValue;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.widgets.CustomTitleView;
import ralmetix.Questionnaires.widgets.SectionItemHeaderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * Implements SimpleSwipeInterface so the gesture detector created in onCreate can call back into
 * onSwipe and onDoubleTap.
 */
public class ScreenSection extends BaseConnectionIndicatorListActivity implements SimpleSwipeInterface {

	/**
	 * Earlier answers for this question from the launching Intent; they are only read in onCreate
	 * to pre-fill item values.
	 */
	private QuestionItemAnswers questionAnswers;
	private Item[] items;
	private Question currentQuestion;
	private LinearLayout editButtonRow, buttonRow;

	/**
	 * Stays null unless the Intent carries a non-empty merchandizing array.
	 */
	MerchandizingInfo[] merchInfo;
	private SimpleGestureDetector detector;
	/**
	 * List given to the adapter in onCreate; the adapter's items are read back later for
	 * validation and answer building.
	 */
	Vector<ItemWithValue<?>> valuedItems;
	/**
	 * Set by getMatchingItem while onCreate builds the rows, and read once after that loop to mark
	 * the section title.
	 */
	boolean showLastMeasuremenet = false;
	/**
	 * The question position defaults to -1 when the extra is missing; section 1 with question 0
	 * marks the first question, which changes what going back does.
	 */
	private int currentSectionPosition, currentQuestionPosition;

	
	/**
	 * Sends the title to the custom title bar, not the window title; a call made before onCreate
	 * finds customTitleView does nothing.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (this.customTitleView != null) {
			this.customTitleView.setTitle(title);
		}
	}

	private CustomTitleView customTitleView;
	private ViewGroup rootView;

	/**
	 * The same id links showDialog, onCreateDialog and removeDialog for the exit prompt.
	 */
	public static final int EXIT_QUESTIONNAIRE_DIALOG_ID = 99;
	private String surveyTitle;
	/**
	 * Request code that onActivityResult matches to recognise a return from the question map.
	 */
	public static final int REQUEST_SHOW_QUESTIONNAIRE_MAP = 55;
	public static final String EXTRA_QUESTION = "ralmetix.fieldservice.extra.question", EXTRA_SECTION_NAME = "ralmetix.fieldservice.extra.sectionname",
			EXTRA_SECTION_POSITION = "ralmetix.fieldservice.extra.sectionposition", EXTRA_CURRENT_QUESTION_POSITION = "ralmetix.fieldservice.extra.current_question_position",
			EXTRA_QUESTION_ANSWERS = "ralmetix.fieldservice.extra.questionanswers", RETURN_EXTRA_ANSWERS = "ralmetix.fieldservice.extra.returnanswers",
			EXTRA_ITEMS = "ralmetix.fieldservice.extra.items", EXTRA_SURVEY_TITLE = "EXTRA_SURVEY_TITLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The stored language is applied before super.onCreate and setContentView, so inflated
		// views and getString use it; a missing or empty preference keeps the device locale.
		String selectedLocale = PreferenceHelper.getPreferenceStringValue(getApplicationContext(), "language");
		if (selectedLocale != null && !selectedLocale.equalsIgnoreCase("")) {
			Configuration newCFG = new Configuration();
			newCFG.locale = new Locale(selectedLocale);
			getApplicationContext().getResources().updateConfiguration(newCFG, null);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_list_screen);
		setUpToolbar();
		setListView();
		rootView = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		QuestionnaireHelper.registerOfflineListener(customTitleView);
		QuestionnaireHelper.initializePhoneInfoCollector(this.getApplicationContext()).startListening();
		// The version name is added to the title; if the lookup throws, the title is the app name
		// and a trailing space.
		PackageInfo pInfo = null;
		try {

			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		String title = getString(R.string.app_name);
		setTitle(title + " " + (pInfo != null ? pInfo.versionName : ""));

		editButtonRow = (LinearLayout) findViewById(R.id.editButtonsRow);
		buttonRow = (LinearLayout) findViewById(R.id.buttonsRow);
		Chronometer chrono = (Chronometer) findViewById(R.id.chronoCurrentQuestion);

		// Moving the base back by the questionnaire's accumulated duration makes the chronometer
		// show total questionnaire time, not time on this screen; because the base is in
		// elapsedRealtime milliseconds, a duration of 90000 starts the display at 01:30.
		chrono.setBase(SystemClock.elapsedRealtime() - QnAManager.questionnaireDuration);

		currentQuestion = (Question) getIntent().getParcelableExtra(EXTRA_QUESTION);
		questionAnswers = (QuestionItemAnswers) getIntent().getParcelableExtra(EXTRA_QUESTION_ANSWERS);
		// getInt on the extras returns 0 when the key is missing.
		currentSectionPosition = getIntent().getExtras().getInt(EXTRA_SECTION_POSITION);

		Parcelable[] temp = getIntent().getParcelableArrayExtra(EXTRA_ITEMS);
		currentQuestionPosition = getIntent().getIntExtra(EXTRA_CURRENT_QUESTION_POSITION, -1);

		// A Parcelable[] cannot be cast to Item[], so the elements are copied into a typed array;
		// arraycopy throws ArrayStoreException if an element is not an Item.
		if (temp != null) {
			items = new Item[temp.length];
			System.arraycopy(temp, 0, items, 0, temp.length);
		}

		if (getIntent().hasExtra("ralmetix.fieldservice.extra.limited.merchandizing.info")) {
			Parcelable[] tempMerch = getIntent().getParcelableArrayExtra("ralmetix.fieldservice.extra.limited.merchandizing.info");
			if (tempMerch != null && tempMerch.length > 0) {
				merchInfo = new MerchandizingInfo[tempMerch.length];
				System.arraycopy(tempMerch, 0, merchInfo, 0, tempMerch.length);
			}
		}

		// Summary edit mode swaps the navigation buttons for the edit buttons; if the extra is
		// present but false, both rows keep their layout visibility.
		if (getIntent().hasExtra("EXTRA_IS_SUMMARY_EDIT")) {

			if (getIntent().getExtras().getBoolean("EXTRA_IS_SUMMARY_EDIT")) {
				editButtonRow.setVisibility(View.VISIBLE);
				buttonRow.setVisibility(View.GONE);
			}
		} else {
			editButtonRow.setVisibility(View.GONE);
			buttonRow.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.questionTitle)).setText(String.valueOf(currentQuestion.getPosition()) + ")" + " "
				+ currentQuestion.getTitle());

		((TextView) findViewById(R.id.sectionTitle))
				.setText(String.valueOf(currentSectionPosition) + ". " + getIntent().getStringExtra(EXTRA_SECTION_NAME));

		QuestionProperties questionProperties = new QuestionProperties();
		questionProperties = new QuestionProperties(currentQuestion.getQuestionTypeID(), null, currentQuestion);

		// Only MULTIPLE questions get the option list and the accepts-multiple flag; other types
		// keep the properties as constructed.
		switch (questionProperties.getQuestionType()) {
		case QType.MULTIPLE:

			if (currentQuestion.getAcceptsMultipleAnswers()) {
				questionProperties.setAcceptsMultiple(true);
			}

			questionProperties.setPossibleValues(currentQuestion.getOptionalAnswers());
			break;
		default:
			break;
		}
		// One row is built per item, in item order, so the adapter's order matches the order of
		// the incoming items.
		valuedItems = new Vector<ItemWithValue<?>>();
		for (Item item : items) {
			ItemWithValue valuedItem = new ItemWithValue(item.getiD(), item.getText());

			if (questionAnswers != null) {

				Answer[] answers = questionAnswers.getAnswers();
				for (Answer answer : answers) {

					// Ids are compared by their string form; each matching answer overwrites the
					// value, so when two answers share an item id the last one wins.
					if (answer.getItemID().toString().equalsIgnoreCase(item.getiD().toString())) {

						switch (currentQuestion.getQuestionTypeID()) {
						case QType.TEXT:
							valuedItem.setValue(answer.getTextValue());
							break;

						case QType.MULTIPLE:
							valuedItem.setValue(answer.getOptionalAnswersIDs());
							break;

						case QType.NUMBER:
						case QType.TOP_3:
						case QType.TOP_5:
						case QType.TOP_N:
							// Numeric answers are stored as Double but the row gets an int, so 3.7
							// becomes 3; a null numeric value leaves the row empty.
							Double doub = answer.getNumericValue();
							if (doub != null) {
								valuedItem.setValue(doub.intValue());
							}
							break;
						case QType.DATE:
						case QType.DATE_TIME:
						case QType.TIME:
							valuedItem.setValue(answer.getDateValue());
							break;
						case QType.BOOLEAN:
							valuedItem.setValue(answer.getBooleanValue());
							break;
						default:
							break;
						}
					}
				}
			}
			// Info is attached only when at least one entry matches this item; the lookup may also
			// set showLastMeasuremenet.
			if (merchInfo != null) {
				List<MerchandizingInfo> matchingItems = getMatchingItem(item.getiD());
				if (matchingItems != null && !matchingItems.isEmpty()) {
					valuedItem.setMerchandizingInfo(matchingItems);
				}
			}
			valuedItems.add(valuedItem);

		}

		// This must follow the row loop because the flag is only set inside getMatchingItem during
		// that loop.
		if (showLastMeasuremenet) {

			((TextView) findViewById(R.id.sectionTitle))
					.setText(String.valueOf(currentSectionPosition) + ". " + getIntent().getStringExtra(EXTRA_SECTION_NAME) + " | *** ");
		}
		chrono.start();
		try {
			detector = new SimpleGestureDetector(this, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		LinearLayout titlePlaceHolder = (LinearLayout) findViewById(R.id.questionTitlePlaceHolder);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		titlePlaceHolder.addView(new SectionItemHeaderView(this, currentQuestion.getTitle()), layoutParams);

		// After this the adapter owns the row values the user edits; isValid and computeAnswers
		// read them from the adapter.
		listView.setAdapter(new SectionItemsAdapter(this, valuedItems, currentQuestion.getQuestionTypeID(), currentQuestion.getTopN(), currentQuestion
				.getAcceptsMultipleAnswers(), questionProperties));

	}

	/** Intercepts the touch screen motion events for the gesture detector */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// let detector intercept events, as well as let all other listeners
		// intercept events
		this.detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Collects every merchandizing entry whose section item id string equals itemID, and returns
	 * an empty list when none match; any matching last-measurement entry sets showLastMeasuremenet
	 * as a side effect.
	 */
	private List<MerchandizingInfo> getMatchingItem(UUID itemID) {
		List<MerchandizingInfo> matching = new ArrayList<MerchandizingInfo>();

		for (int i = 0; i < merchInfo.length; i++) {
			if (merchInfo[i].getSectionItemID().toString().equals(itemID.toString())) {
				if (merchInfo[i].getType().intValue() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT) {
					if (!showLastMeasuremenet) {
						showLastMeasuremenet = true;
					}
				}
				matching.add(merchInfo[i]);
			}
		}
		return matching;
	}

	@Override
	protected void onResume() {
		// The orientation preference is applied before super.onResume each time the screen returns
		// to the foreground.
		QuestionnaireHelper.setOrientation(this);
		super.onResume();

	}

	/**
	 * Only the exit prompt is built here, with both buttons handled by exitDialogClickListener;
	 * any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case EXIT_QUESTIONNAIRE_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.DIALOG_EXIT_QUESTIONNAIRE_TITLE).setMessage(
					R.string.DIALOG_EXIT_QUESTIONNAIRE_PROMPT);
			builder.setPositiveButton(android.R.string.ok, exitDialogClickListener).setNegativeButton(android.R.string.cancel, exitDialogClickListener);
			dialog = builder.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.menu_formquestion, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * In summary edit mode, cancelling the poll and jumping to another question are hidden; the
	 * promotion item follows the "showPromotion" preference, and delete photo is always hidden.
	 * Exceptions are printed and the menu is still passed to super.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			boolean isEditAnswersMode = getIntent().getBooleanExtra("EXTRA_IS_SUMMARY_EDIT", false);
			if (isEditAnswersMode) {
				// When editing answers
				menu.findItem(R.id.mnu_cancelPoll).setVisible(false);
				menu.findItem(R.id.mnu_select_question).setVisible(false);
			}
			if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showPromotion")) {
				menu.findItem(R.id.mnu_promo_notification).setVisible(true);
			} else {
				menu.findItem(R.id.mnu_promo_notification).setVisible(false);
			}
			menu.findItem(R.id.mnu_delete_photo).setVisible(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true; anything else is passed to the superclass.
		boolean b = true;
		if (item.getItemId() == R.id.mnu_cancelPoll) {
			showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
		} else if (item.getItemId() == R.id.mnu_select_question) {
			showQuestionsMap();
		} else if (item.getItemId() == R.id.mnu_notifications) {
			QnAManager.getSubmitListener(getApplicationContext()).onMenuClick(item.getItemId());
		} else if (item.getItemId() == R.id.mnu_save_and_exit) {
			// Save and exit returns only a result code, without collecting the current answers.
			setResult(ScreenQuestionnaireManager.RESULT_CODE_SAVE_AND_EXIT);
			finish();
		} else if (item.getItemId() == R.id.mnu_changeOrientation) {
			QuestionnaireHelper.showAndSetOrientation(this);
		}

		else if (item.getItemId() == R.id.mnu_promo_notification) {
			showPromoSettings();
		}

		else {
			b = super.onOptionsItemSelected(item);
		}

		return b;

	}

	/**
	 * Offers two promotion placements and stores the chosen index as a string in "promotion_spot",
	 * preselecting the stored integer value; the list adapter is then refreshed so its rows are
	 * redrawn.
	 */
	private void showPromoSettings() {
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

		builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
		builderSingle.setTitle(getString(R.string.PREFERENCE_PROMOTION_CATEGORY));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add(getString(R.string.PROMOTION_BACKGROUND));
		arrayAdapter.add(getString(R.string.PROMOTION_RIGHT));

		builderSingle.setSingleChoiceItems(arrayAdapter, PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "promotion_spot"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						PreferenceHelper.editPreference(getApplicationContext(), "promotion_spot", "" + which);
						((SectionItemsAdapter) getListAdapter()).notifyDataSetChanged();
						dialog.cancel();

					}
				});
		builderSingle.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the map returns OK, its data Intent is reused: this screen's extras are copied in,
		// overwriting keys with the same name, along with the current answers and a closing time,
		// under RESULT_QUESTION_SELECTED.
		if (requestCode == REQUEST_SHOW_QUESTIONNAIRE_MAP && resultCode == RESULT_OK) {

			data.putExtras(getIntent());
			data.putExtra(RETURN_EXTRA_ANSWERS, computeAnswers());
			data.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());
			setResult(ScreenQuestionnaireMap.RESULT_QUESTION_SELECTED, data);
			finish();

		}
	}

	/**
	 * The map opens only when the current values pass validation; otherwise the validation message
	 * is shown as a toast.
	 */
	private void showQuestionsMap() {
		try {

			AnswerValidationResult answerValidationResult = isValid();
			if (answerValidationResult.isValid()) {
				Intent qMapIntent = new Intent(this, ScreenQuestionnaireMap.class);
				startActivityForResult(qMapIntent, REQUEST_SHOW_QUESTIONNAIRE_MAP);
			} else {

				Toast.makeText(getApplicationContext(), answerValidationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * OK returns result code 1 with an empty Intent and finishes; both buttons remove the dialog
	 * so onCreateDialog builds it again next time.
	 */
	DialogInterface.OnClickListener exitDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent backIntent = new Intent();
				setResult(1, backIntent);
				finish();
				removeDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				removeDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Shared exit path: all incoming extras are copied back so the caller gets its question and
	 * positions again, followed by the computed answers and the value of
	 * GetCurrentDBTime().getTime() as "closingDate".
	 */
	private void setResultAndFinish(int result, Intent dataReturn) {
		dataReturn.putExtras(getIntent());
		dataReturn.putExtra(RETURN_EXTRA_ANSWERS, computeAnswers());
		dataReturn.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());
		setResult(result, dataReturn);
		finish();
	}

	/**
	 * Going back from the first question of section 1 opens the exit prompt; otherwise the answers
	 * are returned with RESULT_CANCELED, which serves as the back signal.
	 */
	public void goToPreviousQuestion(View v) {
		AnswerValidationResult answerValidationResult = isValid();
		if (!answerValidationResult.isValid()) {

			Toast.makeText(getApplicationContext(), answerValidationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
		} else {
			if (currentSectionPosition == 1 && currentQuestionPosition == 0) {
				showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
			} else {
				Intent intent = new Intent();
				setResultAndFinish(RESULT_CANCELED, intent);
			}
		}
	}

	/**
	 * Next question: valid values are returned with RESULT_OK; otherwise the screen stays open and
	 * shows the message.
	 */
	public void submitAnswers(View v) {
		AnswerValidationResult answerValidationResult = isValid();

		if (answerValidationResult.isValid()) {

			Intent intent = new Intent();
			setResultAndFinish(RESULT_OK, intent);
		} else {

			Toast.makeText(getApplicationContext(), answerValidationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks only NUMBER questions with at least one limit. Each non-null row value is converted
	 * to a string and validated, and the first failing result is returned; for values [5, null,
	 * 12] the null row is skipped. When no check fails, a new default result is returned.
	 */
	private AnswerValidationResult isValid() {
		AnswerValidationResult validationResult;
		if (currentQuestion.getQuestionTypeID() == QType.NUMBER
				&& (currentQuestion.getLimitLow() != null || currentQuestion.getLimitHigh() != null)) {
			SectionItemsAdapter adapter = ((SectionItemsAdapter) getListAdapter());

			int itemsCount = adapter.getCount();
			for (int i = 0; i < itemsCount; i++) {
				ItemWithValue<?> itemWithValue = (ItemWithValue<?>) adapter.getItem(i);
				if (itemWithValue.getValue() == null) {
					continue;
				}
				validationResult = QnAManager.validateAnswer(getApplicationContext(), itemWithValue.getValue().toString(), currentQuestion);
				if (!validationResult.isValid()) {
					return validationResult;
				}
			}
		}

		validationResult = new AnswerValidationResult();
		return validationResult;
	}

	@Override
	public void onBackPressed() {

		// Edit mode is read from the visibility of the edit buttons that onCreate set, so back
		// cancels the edit instead of moving to the previous question.
		if (editButtonRow.getVisibility() == View.VISIBLE) {
			this.cancelEdit(null);
		} else {
			this.goToPreviousQuestion(null);
		}
	}

	/**
	 * Same validation as submit, but returns the summary edit code so the caller can tell an edit
	 * from normal forward navigation.
	 */
	public void saveEdit(View v) {
		AnswerValidationResult answerValidationResult = isValid();

		if (!answerValidationResult.isValid()) {

			Toast.makeText(getApplicationContext(), answerValidationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			setResultAndFinish(ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT, intent);
		}

	}

	/**
	 * Cancel skips validation but still attaches the current answers via setResultAndFinish.
	 */
	public void cancelEdit(View v) {

		Intent intent = new Intent();

		setResultAndFinish(ScreenQuestionnaireManager.RESULT_CODE_CANCEL_SUM_EDIT, intent);

	}

	/**
	 * Reads values from the adapter, not from valuedItems, so the answers reflect whatever the
	 * adapter currently holds.
	 */
	private QuestionItemAnswers computeAnswers() {

		SectionItemsAdapter adapter = ((SectionItemsAdapter) getListAdapter());

		int itemsCount = adapter.getCount();
		Vector<ItemWithValue<?>> items = new Vector<ItemWithValue<?>>();
		for (int i = 0; i < itemsCount; i++) {
			items.add((ItemWithValue<?>) adapter.getItem(i));
		}

		QuestionItemAnswers answer = new QuestionItemAnswers();
		answer.setQuestionID(currentQuestion.getiD());
		answer.setAnswers(computeBasicQuestionsAnswer(currentQuestion.getiD(), currentQuestion.getQuestionTypeID(), items).toArray(new Answer[0]));

		return answer;
	}

	/**
	 * Builds one Answer per row that has a usable value, and skips rows without one through
	 * continue. For numeric types a null value becomes the string "null" and is skipped, while 4
	 * becomes "4" and is stored as 4.0. If parsing throws, the answer is still added without a
	 * numeric value. For any other question type, each row gets an answer that holds only its ids.
	 */
	private List<Answer> computeBasicQuestionsAnswer(UUID questionID, int questionType, List<ItemWithValue<?>> items) {

		List<Answer> answers = new Vector<Answer>();
		Answer ans;
		String numericValue, tempTextValue;
		Date dateValue;
		Date dateAnswer;
		Boolean tempValue;
		for (ItemWithValue<?> itemWithValue : items) {
			ans = new Answer();
			ans.setQuestionID(questionID);
			ans.setItemID(itemWithValue.getiD());

			switch (questionType) {

			case QType.TEXT:
				tempTextValue = (String) itemWithValue.getValue();
				// Null and empty text both count as unanswered.
				if (tempTextValue != null && !tempTextValue.equalsIgnoreCase("")) {
					ans.setTextValue(tempTextValue);
				} else {
					continue;
				}
				break;

			case QType.NUMBER:
			case QType.TOP_3:
			case QType.TOP_5:
			case QType.TOP_N:
				numericValue = String.valueOf(itemWithValue.getValue());
				if (numericValue != null && !numericValue.trim().equalsIgnoreCase("null")) {
					try {
						ans.setNumericValue(Double.valueOf(numericValue));
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					continue;
				}
				break;
			case QType.MULTIPLE:
		
				UUID[] multipleAns = (UUID[]) itemWithValue.getValue();
				// A null or zero-length option array counts as unanswered.
				if (multipleAns != null && multipleAns.length > 0) {
					try {
						ans.setOptionalAnswersIDs(multipleAns);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					continue;
				}

				break;
			case QType.DATE:
			case QType.DATE_TIME:
			case QType.TIME:

				dateValue = (Date) itemWithValue.getValue();
				if (dateValue != null) {
					// The stored date is built by QnAManager.computeDateAnswer from the value and
					// the question type.
					dateAnswer = QnAManager.computeDateAnswer(dateValue, questionType);
					ans.setDateValue(dateAnswer);
				} else {
					continue;
				}
				break;
			case QType.BOOLEAN:
				tempValue = (Boolean) itemWithValue.getValue();
				if (tempValue == null) {
					continue;
				}
				// Only true is stored; a false checkbox yields an answer whose boolean value is
				// null.
				if (!tempValue) {

					ans.setBooleanValue(null);
				} else {

					ans.setBooleanValue(true);
				}
				break;
			default:
				break;

			}
			answers.add(ans);
		}

		return answers;
	}

	@Override
	protected void onDestroy() {
		// References, the adapter and the exit listener are released inside a try block so that a
		// failure still lets the remaining cleanup and super.onDestroy run.
		try {
			currentQuestion = null;
			if (valuedItems != null && valuedItems.size() > 0) {
				valuedItems.clear();
			}
			valuedItems = null;
			items = null;
			questionAnswers = null;
			editButtonRow = null;
			buttonRow = null;
			exitDialogClickListener = null;
			listView.setAdapter(null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// Clearing each drawable's callback and the background separates the button from its
			// drawable before the activity goes away.
			if (((Button) findViewById(R.id.btnNextQuestion)).getBackground() != null) {
				((Button) findViewById(R.id.btnNextQuestion)).getBackground().setCallback(null);
				((Button) findViewById(R.id.btnNextQuestion)).setBackgroundDrawable(null);
			}
			if (((Button) findViewById(R.id.btnPreviousQuestion)).getBackground() != null) {
				((Button) findViewById(R.id.btnPreviousQuestion)).getBackground().setCallback(null);
				((Button) findViewById(R.id.btnPreviousQuestion)).setBackgroundDrawable(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Matches the offline listener registered in onCreate.
		QuestionnaireHelper.unregisterOfflineListener(customTitleView);
		if (customTitleView != null) {
			customTitleView = null;
		}
		// Removing all views from the root drops the view tree before the reference is cleared.
		if (rootView != null) {
			rootView.removeAllViews();
			rootView = null;

		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onSwipe(int direction) {

		// Swipes act only when the "swipeOnQuestion" preference is on. SWIPE_RIGHT goes back and
		// SWIPE_LEFT submits, both with the same validation as the buttons.
		switch (direction) {
		case SimpleGestureDetector.SWIPE_RIGHT:

			if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "swipeOnQuestion")) {
				goToPreviousQuestion(null);
			}
			break;
		case SimpleGestureDetector.SWIPE_LEFT:
			if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "swipeOnQuestion")) {
				submitAnswers(null);
			}
			break;

		}
	}

	@Override
	public void onDoubleTap() {

	}

	@Override
	protected void setListView() {
		listView = (ListView) findViewById(R.id.listview);

	}
}
