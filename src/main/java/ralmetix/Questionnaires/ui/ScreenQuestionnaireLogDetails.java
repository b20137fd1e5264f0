/*
 * Shows a questionnaire's questions and answers as a paged list, in one of two modes chosen by an
 * intent extra. In summary mode, a background task turns the items held by QnAManager into rows,
 * and tapping a row hands that question back to the caller for editing. In stored mode, an answer
 * set is fetched by its ID; tapping a photo-type row downloads its images for preview, and a long
 * press can edit a numeric answer behind a password. The full row list and the current page slice
 * are shared by setInitialPage, navigateToPage and PageLoader. Submission either opens the submit
 * screen or runs a QuestionnaireSubmitter directly.
 */
package ralmetix.Questionnaires.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.adapters.QuestionnaireLogDetailsAdapter;
import ralmetix.Questionnaires.asynctasks.QuestionnaireSubmitter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.AnswerSetItem;
import ralmetix.Questionnaires.model.AnswerSetSectionAnswer;
import ralmetix.Questionnaires.model.ImageAnswer;
import ralmetix.Questionnaires.model.Info;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionInfo;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.QuestionnaireLogDetailsInfo;
import ralmetix.Questionnaires.model.Section;
import ralmetix.Questionnaires.model.SectionAnswer;
import ralmetix.Questionnaires.model.SkippedQuestion;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

import aldabex.hotechsupportlibrary.ImagePreviewActivity;

/**
 * List screen for questionnaire answers. It also acts as the click listener for the two submit
 * buttons shown in ticket mode.
 */
public class ScreenQuestionnaireLogDetails extends
		BaseConnectionIndicatorListActivity implements View.OnClickListener {

	/**
	 * Dialog id that ImageAnswerFetcher shows while photos are being resolved, and removes when it
	 * finishes.
	 */
	public static final int PROGRESS_DIALOG_ID = 110;

	/**
	 * This extra value is passed in the INTENT to let
	 * know if we're from a ticket or not.
	 * 
	 * If this extra is present in the INTENT and its value is true 
	 * then the submit screen must not be shown from this screen, 
	 * instead the questionnaire must be submitted directly from this screen.
	 */
	public static final String EXTRA_IS_FROM_TICKET = "EXTRA_IS_FROM_TICKET";

	public static final String EXTRA_COMPLETED_QUESTIONNAIRE = "EXTRA_COMPLETED_QUESTIONNAIRE";

	/**
	 * Boolean extra read in onCreate. True shows a stored answer set; a missing key reads as false
	 * and selects summary mode.
	 */
	public static final String EXTRA_BY_OLD_QUESTIONNAIRES = "EXTRA_BY_OLD_QUESTIONNAIRES";

	/**
	 * Serializable UUID extra. It is used to fetch the stored answer set and its image answers,
	 * and it is stamped on numeric answers before they are resent.
	 */
	public static final String EXTRA_ANSWERSET_ID = "EXTRA_ANSWERSET_ID";

	/**
	 * Extra par to pass "Employee Name" from the previous Activity.
	 */
	public static final String EXTRA_EMPLOYEE_NAME = "EXTRA_EMPLOYEE_NAME";

	/**
	 * Extra par to pass "Maintenance Date" from the previous Activity.
	 */
	public static final String EXTRA_COMPLETION_DATE = "EXTRA_COMPLETION_DATE";

	/**
	 * Extra par to pass "Survey Title" from the previous Activity.
	 */
	public static final String EXTRA_SURVEY_NAME = "EXTRA_SURVEY_NAME";

	/**
	 * Extra par to pass "Application Folder" from the previous Activity.
	 */
	public static final String EXTRA_APPLICATION_FOLDER = "EXTRA_APPLICATION_FOLDER";

	/**
	 * Dialog id of the confirmation shown on a long press, before a numeric answer can be edited.
	 */
	private static final int SHOW_EDIT_DIALOG = 123;
	/**
	 * Bundle key that carries the long-pressed row's position into onCreateDialog. The position
	 * indexes the current adapter, so it is relative to the page on screen.
	 */
	private static final String EXTRA_SELECTED_ITEM_POSITION = "EXTRA_SELECTED_ITEM_POSITION";

	/**
	 * Result modes passed to QuestionnaireSubmitter by the two ticket buttons. This value is the
	 * only difference between submitAndLeaveOpen and submitAndClose.
	 */
	private final static int SubmitResult = 0;
	private final static int SubmitResultAndClose = 1;

	/**
	 * Answer set whose stored answers and photos are shown in stored mode.
	 */
	private UUID answerSetID;

	/**
	 * Holds the summaries of the questions and answers made by the user.
	 */
	private Vector<QuestionnaireLogDetailsInfo> pageAnswerSummaries;

	/**
	 * Array copy of QnAManager's initially fetched items. CompletedAnswersProcessor reads it by
	 * index k and matches each index with the breadcrumb list at the same position.
	 */
	private QuestionnaireItem[] completedQuestionnaire;

	private TextView lblMaintenanceTitle;
	private TextView lblMaintenanceDate;
	private TextView lblMaintenanceDateTitle;
	private TextView lblSurveyTitle;
	private TextView lblEmployeeTitle;
	private TextView lblEmployee;
	private Button btnContinue;
	private Button submitAndClose;
	private Button submitAndLeaveOpen;

	private LinearLayout pagingLayout;
	private TextView txtPageNumber;
	private CustomTitleView customTitleView;
	/**
	 * Questions marked as skipped by CompletedAnswersProcessor. continueToSubmit passes them to
	 * the submit screen, or an empty array if the list is null.
	 */
	private Vector<SkippedQuestion> skippedQuestions;
	/**
	 * Full set of rows for the list. Each page is copied out of it by setInitialPage or
	 * navigateToPage.
	 */
	private Vector<QuestionnaireLogDetailsInfo> totalAnswerSummaries;

	ViewGroup rootView;

	/**
	 * Count of pages, rounded up, and the page now shown, counted from 1. Both are set only when
	 * the rows exceed one page.
	 */
	private int numberOfPages;
	private int currentPageNumber;

	private boolean isByOldQuestionnaire;
	/**
	 * Passed to every QuestionnaireLogDetailsAdapter created here. It is true when the rows came
	 * from a stored answer set and false when they were built from the current questionnaire.
	 */
	private boolean fromLog;

	/**
	 * Becomes true once an edited numeric answer has been handed to the submit listener. It makes
	 * Back return RESULT_OK.
	 */
	private boolean hasEditValue = false;
	private boolean isFromTicket = false;
	/**
	 * Sends the title to the custom title view. Calls made before onCreate has found that view are
	 * dropped.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setTitle(CharSequence title) {
		if (customTitleView != null) {
			customTitleView.setTitle(title);
		}
	}

	/**
	 * Applies the saved language to the application resources before super.onCreate and
	 * setContentView, so the layout and its strings are inflated in that language. A missing or
	 * empty preference keeps the device locale.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String selectedLocale = PreferenceHelper.getPreferenceStringValue(
				getApplicationContext(), "language");
		if (selectedLocale != null && !selectedLocale.equalsIgnoreCase("")) {
			Configuration newCFG = new Configuration();
			newCFG.locale = new Locale(selectedLocale);
			getApplicationContext().getResources().updateConfiguration(newCFG,
					null);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formquestionnairelogdetails);
		setUpToolbar();
		setListView();
		
		// Row taps behave differently by mode: in summary mode they go back for editing, in stored
		// mode they open photos for image-type questions.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuestionnaireLogDetailsInfo info = (QuestionnaireLogDetailsInfo) getListAdapter()
						.getItem(position);
				
				if(!isByOldQuestionnaire)
				{
				//Send for edit.
					QnAManager.lastPageNumber=currentPageNumber;
					// For a branching questionnaire, tapping a top-level question (one with no
					// section) makes it the root of the edit branch.
					if(QnAManager.getCurrentQuestionnaire(getApplicationContext()).getHasBranching()!=null && QnAManager.getCurrentQuestionnaire(getApplicationContext()).getHasBranching())
					{   					
						if(info.getSection()==null && info.getQuestion()!=null)
						{
							QnAManager.setQuestionnaireEditRootID(info.getQuestion().getiD());
						}
					}
					// The caller receives the question info and the section, which is null for a
					// top-level question. It receives them through RESULT_CODE_SUMMARY_EDIT, and
					// this screen closes.
					Intent editIntent=new Intent();
					editIntent.putExtra("EXTRA_QUESTION_INFO", info.getQuestion());
					editIntent.putExtra("EXTRA_SECTION", info.getSection());
					setResult(ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT,editIntent);
					finish();
				}
				// photo, web cam, signature and scan questions
				else if (info.getQuestion().getQuestionType() == QType.MULTIPLE_PHOTO
						|| info.getQuestion().getQuestionType() == QType.PHOTO
						|| info.getQuestion().getQuestionType() == QType.DRAWING
						|| info.getQuestion().getQuestionType() == QType.PHOTO_DRAWING) {
					// Each tap on a photo, drawing or photo-drawing row starts a new fetch for
					// that question's images in this answer set.
					ImageAnswerFetcher answersFetcherTask = new ImageAnswerFetcher(
							answerSetID, info.getQuestion().getiD());
					answersFetcherTask.execute();
				}
			}
		});

		rootView = (ViewGroup) findViewById(android.R.id.content)
				.getRootView();

		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		// Paired with unregisterOfflineListener in onDestroy.
		QuestionnaireHelper.registerOfflineListener(customTitleView);

		QuestionnaireHelper.initializePhoneInfoCollector(
				getApplicationContext()).startListening();

		try {
			getPackageManager().getPackageInfo(
					getPackageName(), 0);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The fetched list is copied into an array once, here. Later changes to QnAManager's list
		// are not seen by CompletedAnswersProcessor.
		if (QnAManager
				.getInitiallyFetchedQuestionnaire(getApplicationContext()) != null) {
			completedQuestionnaire = QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())
					.toArray(new QuestionnaireItem[0]);
		}

		lblMaintenanceTitle = (TextView) findViewById(R.id.lblMaintenanceTitle);
		lblMaintenanceDateTitle = (TextView) findViewById(R.id.lblMaintanceDateTitle);
		lblMaintenanceDate = (TextView) findViewById(R.id.lblMaintenanceDate);
		lblEmployeeTitle = (TextView) findViewById(R.id.lblEmployeeTitle);
		lblEmployee = (TextView) findViewById(R.id.lblEmployee);
		btnContinue = (Button) findViewById(R.id.btnContinue);

		txtPageNumber = (TextView) findViewById(R.id.txtPageNumber);
		pagingLayout = (LinearLayout) findViewById(R.id.pagingLayout);

		lblSurveyTitle = (TextView) findViewById(R.id.lblSurveyTitle);

		// The intent must carry extras, or getExtras() returns null and these calls throw.
		answerSetID = (UUID) getIntent().getExtras().getSerializable(
				EXTRA_ANSWERSET_ID);
		isByOldQuestionnaire = getIntent().getExtras().getBoolean(
				EXTRA_BY_OLD_QUESTIONNAIRES);

		// SimpleDateFormat.format(Object) accepts a Date or a Number and throws for any other
		// type. The date extra is therefore required and must be one of those two.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		lblMaintenanceDate.setText(sdf.format(getIntent().getSerializableExtra(
				EXTRA_COMPLETION_DATE)));

		lblMaintenanceDateTitle.setText(getString(R.string.EXECUTION_DATE_TITLE)
				+ ":");

		// Stored mode has no continue button, shows the employee name, and loads the answer set in
		// the background.
		if (isByOldQuestionnaire) {
			btnContinue.setVisibility(View.GONE);
			lblMaintenanceTitle.setText(getString(R.string.OLD_QUESTIONNAIRES_TITLE));
			lblEmployeeTitle.setVisibility(View.VISIBLE);
			lblEmployee.setVisibility(View.VISIBLE);
			lblEmployee.setText(getIntent().getExtras().getString(
					EXTRA_EMPLOYEE_NAME));
			QuestionnaireLogDetailsFetcher answersFetcherTask = new QuestionnaireLogDetailsFetcher();
			answersFetcherTask.execute();
		} else {
			btnContinue.setVisibility(View.VISIBLE);
			lblMaintenanceTitle.setText(getString(R.string.QUESTIONNAIRE_SUMMARY_TITLE));

			lblEmployeeTitle.setVisibility(View.GONE);
			lblEmployee.setVisibility(View.GONE);
			CompletedAnswersProcessor completedAnswersTask = new CompletedAnswersProcessor();
			completedAnswersTask.execute();
			// The same preference decides in continueToSubmit whether the submit screen opens or
			// submission runs at once. The button label is chosen here to match.
			if (PreferenceHelper.getPreferenceBooleanValue(
					getApplicationContext(), "showSubmitSurveyScreen")) {
				btnContinue.setText(getString(R.string.BUTTON_CONTINUE));
			} else {
				btnContinue.setText(getString(R.string.submit_poll_answers));
			}
		}

		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent, View view, int position, long id) {
						// Editing is offered only in stored mode with the allowEditAnswers
						// preference on. removeDialog comes first so that onCreateDialog runs
						// again with the new position rather than reusing a cached dialog.
						// Returning true consumes the press, so the tap listener does not also
						// fire.
						if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "allowEditAnswers") && isByOldQuestionnaire)
						{
							Bundle args = new Bundle();
							args.putInt(EXTRA_SELECTED_ITEM_POSITION, position);
							ScreenQuestionnaireLogDetails.this
								.removeDialog(SHOW_EDIT_DIALOG);
							ScreenQuestionnaireLogDetails.this
								.showDialog(SHOW_EDIT_DIALOG, args);
						}
						return true;
					}
				});
		
		if(getIntent().hasExtra(EXTRA_IS_FROM_TICKET))
		{
			isFromTicket = getIntent().getBooleanExtra(EXTRA_IS_FROM_TICKET, false);
		}

		// When there is no survey name, the whole title block is hidden. Any exception is only
		// logged, so screen setup continues.
		try {
			if (getIntent().hasExtra(EXTRA_SURVEY_NAME)
					&& getIntent().getStringExtra(EXTRA_SURVEY_NAME) != null) {
				lblSurveyTitle.setText(getIntent().getStringExtra(
						EXTRA_SURVEY_NAME));
			} else {
				findViewById(R.id.surveyTitle).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		 // Ticket mode replaces the continue button with two submit buttons. Both are routed
		 // through onClick.
		 if (isFromTicket) {
	            findViewById(R.id.btnContinue).setVisibility(View.GONE);
	            submitAndClose = (Button) findViewById(R.id.btnSubmitAndClose);
	            submitAndClose.setOnClickListener(this);
	            submitAndClose.setVisibility(View.VISIBLE);
	            submitAndLeaveOpen = (Button) findViewById(R.id.btnSubmitLeaveOpen);
	            submitAndLeaveOpen.setOnClickListener(this);
	            submitAndLeaveOpen.setVisibility(View.VISIBLE);
	     }
		 // Each time this screen is created, it clears the edit root and any edited answers held
		 // in QnAManager. An edit root is then set only by a later row tap.
		 QnAManager.setQuestionnaireEditRootID(null);
		 QnAManager.setEditedAnswers(null);
	}
	/**
	 * Starts a web-service submission in the SubmitResult mode. The View argument is not read, and
	 * onClick passes null.
	 */
	public void submitAndLeaveOpen(View v) {
        // The submission mode is the same for both buttons. Only the result mode differs.
        QuestionnaireSubmitter submitter = new QuestionnaireSubmitter(this, QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION, SubmitResult);
        submitter.execute();
    }
 
    /**
     * Same submission as submitAndLeaveOpen, but in the SubmitResultAndClose mode.
     */
    public void submitAndClose(View v) {
        QuestionnaireSubmitter submitter = new QuestionnaireSubmitter(this, QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION, SubmitResultAndClose);
        submitter.execute();
    }

	/**
	 * Reapplies the chosen screen orientation every time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		QuestionnaireHelper.setOrientation(ScreenQuestionnaireLogDetails.this);
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		// Each progress dialog is dismissed with removeDialog, so it is rebuilt on the next
		// showDialog. That is how PROGRESS_DIALOG_LOAD_PAGE picks up the new page number each time.
		AlertDialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG_ID:
			dialog = (AlertDialog) DisplayablesHelper.createProgressDialog(this,
					getString(R.string.PROGRESS_DIALOG_LOADING_PHOTO),
					getString(R.string.WAIT_PROMPT), true);

			break;
		// Id 10 is the one shown and removed by QuestionnaireLogDetailsFetcher.
		case 10:
			dialog = (AlertDialog) DisplayablesHelper.createProgressDialog(this,
					getString(R.string.PROGRESS_DIALOG_OLD_QUESTIONNAIRE_DETAILS_TITLE),
					getString(R.string.PROGRESS_DIALOG_OLD_QUESTIONNAIRE_DETAILS),
					true);
			
			break;

		case QuestionnaireHelper.PROGRESS_DIALOG_PREPARE_ANSWERS:
			dialog = (AlertDialog) DisplayablesHelper.createProgressDialog(this,
					getString(R.string.PROGRESS_DIALOG_PREPARE_ANSWERS_TITLE),
					getString(R.string.PROGRESS_DIALOG_PREPARE_ANSWERS_PROMPT),
					true);
			
			break;
		// Reads the page number that PageLoader puts in the args. A missing bundle or a page of 0
		// or less keeps the default prompt.
		case QuestionnaireHelper.PROGRESS_DIALOG_LOAD_PAGE:
			String message = getString(R.string.DIALOG_LOAD_PAGE_DEFAULT_PROMPT);
			if (args != null) {
				final int page = args.getInt("EXTRA_PAGE_NUMBER");
				if (page > 0) {
					message = getString(R.string.DIALOG_LOAD_PAGE_PROMPT) + " " + String.valueOf(page);
				}
			}
			dialog = (AlertDialog) DisplayablesHelper.createProgressDialog(this,
					getString(R.string.WAIT_PROMPT), message, true);

			break;
		// The first listener belongs to the cancel button and only closes the dialog. The second
		// runs the edit check for the row stored in args.
		case SHOW_EDIT_DIALOG:
			dialog = DisplayablesHelper.createConfirmationDialogOkCancelCustom(
					this,
					getString(R.string.DIALOG_EDIT_ANSWERSET__PROMT_TITLE),
					getString(R.string.DIALOG_EDIT_ANSWERSET__PROMT_MESSAGE),
					getString(R.string.CANCEL),
					getString(R.string.EDIT), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is looked up on the current page's adapter by the position
							// saved at the long press.
							final QuestionnaireLogDetailsInfo answer = (QuestionnaireLogDetailsInfo) getListAdapter()
									.getItem(args.getInt(EXTRA_SELECTED_ITEM_POSITION));
							// only numeric answers can be edited
							if(answer != null && answer.getAnswers() != null && isByOldQuestionnaire && answer.getQuestion().getQuestionType() == QType.NUMBER)
							{
								showPasswordPromt(answer);
							}
							else if(answer.getAnswers() == null)
								Toast.makeText(getApplicationContext(), getString(R.string.cant_update_this_answer), Toast.LENGTH_LONG).show();
							else
								Toast.makeText(getApplicationContext(), getString(R.string.cant_update_this_answer), Toast.LENGTH_LONG).show();
						}
					}
					);
			break;
		}
		return dialog;
	}

	/**
	 * After an edit, the caller receives RESULT_OK so it can refresh its list. Otherwise Back
	 * behaves as usual.
	 */
	@Override
	public void onBackPressed() {
		if (isByOldQuestionnaire && hasEditValue) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The typed text is compared, ignoring case, with the updateAnswerPassword preference. A match
	 * opens the numeric edit dialog; a mismatch, including an unset preference, shows a toast. The
	 * prompt cannot be dismissed except by its buttons, closes after either one, and forces the
	 * keyboard open.
	 */
	private void showPasswordPromt(final QuestionnaireLogDetailsInfo answer) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				ScreenQuestionnaireLogDetails.this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.update_answer_password_dialog, null);
		final EditText text = (EditText) view.findViewById(R.id.etPassword);
		
		builder.setView(view);
		builder.setTitle(getString(R.string.update_answer_password_message_dialog));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(text != null){
							String password = text.getText().toString();
							if(password.equalsIgnoreCase(PreferenceHelper.getPreferenceStringValue(getApplicationContext(), "updateAnswerPassword")))
							{
								showEditAnswerDialog(answer);
							}
							else
							{Toast.makeText(getApplicationContext(), getString(R.string.PASSWORD_WRONG), Toast.LENGTH_LONG).show();
							}
						}
						dialog.cancel();
					}
				});
		builder.setNegativeButton(getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	/**
	 * Offers a numeric edit only when the row holds exactly one non-null answer. Otherwise no
	 * dialog appears.
	 */
	private void showEditAnswerDialog(QuestionnaireLogDetailsInfo answer) {
		final
		AppCompatDialog dialog = new AppCompatDialog(ScreenQuestionnaireLogDetails.this);
		dialog.setContentView(R.layout.numeric_edittext);
		dialog.setTitle(getString(R.string.edit_answer));
		dialog.setCancelable(false);

		final EditText text = (EditText) dialog.findViewById(R.id.etNumericValue);
		Button ok = (Button) dialog.findViewById(R.id.bntOK);
		Button cancel = (Button) dialog.findViewById(R.id.bntCancel);

		final AnswerSetAnswer answerSetItem;
		if(answer.getAnswers() != null && answer.getAnswers().length == 1 && answer.getAnswers()[0] != null)
			answerSetItem = answer.getAnswers()[0];
		else
			answerSetItem = null;
		if(answerSetItem != null)
		{
			// The field starts with the stored value, converted through String.valueOf.
			text.setText(String.valueOf(answerSetItem.getNumericValue()));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Input that is not a number returns early and leaves the dialog open, so the
					// user can correct it.
					double value;
					try {
						value = Double.parseDouble(text.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					// The answer is updated in place, tagged with this answer set's ID, and passed
					// to the submit listener. hasEditValue then marks the screen for RESULT_OK on
					// Back.
					answerSetItem.setNumericValue(value);
					// set answerSetID
					answerSetItem.setAnswerSetID(answerSetID);
					QnAManager.getSubmitListener(getApplicationContext()).submitUpdatedAnswer(answerSetItem);
					dialog.cancel();
					hasEditValue = true;
				}
			});
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.questionnairelogmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Notifications are handled by the submit listener. Changing orientation shows a chooser first
	 * and still passes the item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		if (item.getItemId() == R.id.mnu_notifications) {
			QnAManager.getSubmitListener(getApplicationContext()).onMenuClick(item.getItemId());
			consumed = true;
		} else if (item.getItemId() == R.id.mnu_changeOrientation) {
			QuestionnaireHelper
			.showAndSetOrientation(ScreenQuestionnaireLogDetails.this);
			consumed = super.onOptionsItemSelected(item);
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Sets the given result code and closes the screen in one call.
	 */
	public void setResultAndFinish(final int resultCode) {
		setResult(resultCode);
		finish();
	}

	/**
	 * Request code 2 matches the startActivityForResult call in continueToSubmit. Any other result
	 * from the submit screen keeps this summary open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result of the submit questionnaire screen
		if (requestCode == 2
				&& resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * With the submit screen enabled, this screen's own extras are forwarded together with the
	 * skipped questions. Otherwise a web-service submission starts at once.
	 */
	public void continueToSubmit(View v) {
		if (PreferenceHelper.getPreferenceBooleanValue(
				getApplicationContext(), "showSubmitSurveyScreen")) {
			Intent submitIntent = new Intent(getApplicationContext(), ScreenSubmitQuestionnaire.class);
			submitIntent.putExtras(getIntent());
			submitIntent.putExtra("EXTRA_SKIPPED_QUESTIONS", (Parcelable[]) (skippedQuestions != null ? skippedQuestions.toArray(new SkippedQuestion[0]) : new SkippedQuestion[0]));
			startActivityForResult(submitIntent,2);
		} else {
			QuestionnaireSubmitter submitter = new QuestionnaireSubmitter(this, QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION);
			submitter.execute();
		}
	}
	/**
	 * Binds the listView field that the superclass and the paging code use.
	 */
	@Override
    protected void setListView() {
        listView = (ListView) findViewById(R.id.listview);
    }
	/**
	 * Flattens a stored answer set into rows. An item of type 0 becomes one row holding its single
	 * answer. An item of type 1 gives one row per question in its section, and only the answers
	 * whose question ID matches that question go into the row. A null or empty input returns null.
	 * An exception part way through keeps the rows built so far.
	 */
	private Vector<QuestionnaireLogDetailsInfo> processLogAnswerElements(
			Vector<AnswerSetItem> answerElements) {
		Vector<QuestionnaireLogDetailsInfo> qvector = null;

		try {
			if (answerElements != null && answerElements.size() > 0) {
				qvector = new Vector<QuestionnaireLogDetailsInfo>();

				for (AnswerSetItem item : answerElements) {
					switch (item.getType()) {
					// simple answer
					case 0:
						final AnswerSetAnswer answer = (AnswerSetAnswer) item;
						final QuestionnaireLogDetailsInfo info = new QuestionnaireLogDetailsInfo();
						info.setQuestion(answer.getQuestion());
						info.setAnswers(new AnswerSetAnswer[] { answer });
						qvector.add(info);
						break;
					// section answer
					case 1:
						final AnswerSetSectionAnswer sectionAnswer = (AnswerSetSectionAnswer) item;
						for (final QuestionInfo questionInfo : sectionAnswer
								.getQuestions()) {
							final QuestionnaireLogDetailsInfo sInfo = new QuestionnaireLogDetailsInfo();
							sInfo.setQuestion(questionInfo);
							sInfo.setSection(sectionAnswer.getSection());
							sInfo.setItems(sectionAnswer.getItems());
							Vector<AnswerSetAnswer> q_answers = new Vector<AnswerSetAnswer>();
							for (final AnswerSetAnswer answerItem : sectionAnswer
									.getAnswers()) {
								// Question IDs are compared as strings, ignoring case.
								if (answerItem.getQuestion().getiD()
										.toString()
										.equalsIgnoreCase(
												questionInfo.getiD()
												.toString())) {
									q_answers.add(answerItem);
								}
							}

							// A section question with no matching answers is still listed, but its
							// answers are left unset.
							if (q_answers != null && q_answers.size() > 0) {
								sInfo.setAnswers(q_answers
										.toArray(new AnswerSetAnswer[0]));
							}
							qvector.add(sInfo);
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return qvector;
	}

	/**
	 * Builds one top-level row from an in-progress question and its current answer. It copies the
	 * answer's values and loads the photo or the first uploaded file. It also turns the selected
	 * option IDs into titles. Any exception, for example when the question has no answer yet,
	 * returns null, and CompletedAnswersProcessor then leaves the question out.
	 */
	private QuestionnaireLogDetailsInfo setSimpleAnswer(final Question question) {
		QuestionnaireLogDetailsInfo qInfo = null;
		try {
			final Answer qAnswer = (Answer) question.getAnswerOfQuestion();
			qInfo = new QuestionnaireLogDetailsInfo();
			qInfo.setSection(null);

			final QuestionInfo questionInfo = new QuestionInfo();
			questionInfo.setiD(question.getiD());
			questionInfo.setText(question.getTitle());
			questionInfo.setQuestionType(question.getQuestionTypeID());
			qInfo.setQuestion(questionInfo);
			qInfo.setItems(null);

			final AnswerSetAnswer answer = new AnswerSetAnswer();
			// question type 170 keeps its answer in file paths
			if(question.getQuestionTypeID() != QType.FileUpload)
			{
				answer.setBinaryValue(QuestionnaireHelper.getPhotoAnswer(
					getApplicationContext(), qAnswer.getPhotoFileName()));
			}
			else if (qAnswer.getFilePaths() != null
					&& qAnswer.getFilePaths().size() > 0) {
				answer.setBinaryValue(QuestionnaireHelper
						.getPhotoAnswerFromPath(getApplicationContext(),
								qAnswer.getFilePaths().get(0)));
				// The icon and the file name both come from the first entry only, even when
				// several files were uploaded.
				answer.setIconResourceID(QuestionnaireHelper.getIconResourceID(
						getApplicationContext(), qAnswer.getFilePaths().get(0)));
				if (qAnswer.getPhotoFileNames() != null
						&& qAnswer.getPhotoFileNames().size() > 0) {
					answer.setFileName(qAnswer.getPhotoFileNames().get(0));
				}
			}
			answer.setBooleanValue(qAnswer.getBooleanValue());
			answer.setDateValue(qAnswer.getDateValue());
			answer.setTextValue(qAnswer.getTextValue());
			answer.setNumericValue(qAnswer.getNumericValue());
			answer.setQuestion(questionInfo);
			answer.setRankings(qAnswer.getRankings());
			
			if (qAnswer.getPhotoFileNames() != null
					&& qAnswer.getPhotoFileNames().size() > 0) {
				// The count is the number of photo file names; for example, three names give
				// three.
				answer.setNumberOfPhotos(qAnswer.getPhotoFileNames().size());
			}
			
			if (qAnswer.getOptionalAnswersIDs() != null
					&& qAnswer.getOptionalAnswersIDs().length > 0) {
				// Slot i holds the title for option ID i. Titles are looked up in the database
				// first; an ID missing there falls back to the question's own option list.
				answer.setMultipleChoices(new String[qAnswer
				                                     .getOptionalAnswersIDs().length]);
				for (int i = 0; i < qAnswer.getOptionalAnswersIDs().length; i++) {
					final OptionalAnswer info = QuestionnaireHelper
							.getDBManager(getApplicationContext())
							.getOptionalAnswerDao()
							.queryForId(qAnswer.getOptionalAnswersIDs()[i]);
					if (info != null) {
						answer.getMultipleChoices()[i] = info.getTitle();
					} else {
						answer.getMultipleChoices()[i] = getOptionalAnswerTitle(
								qAnswer.getOptionalAnswersIDs()[i],
								question.getOptionalAnswers());
					}
				}
			}
			 
			qInfo.setAnswers(new AnswerSetAnswer[] { answer });

		} catch (final Exception ex) {
			qInfo = null;
			ex.printStackTrace();
		}

		return qInfo;
	}

	/**
	 * Scans the options in order and returns the title of the first one whose ID matches as a
	 * string, ignoring case. It returns an empty string when none matches, or when the scan
	 * throws, for example on a null array.
	 */
	private String getOptionalAnswerTitle(final UUID optionalAnswerID,
			final OptionalAnswer[] questionAnswers) {
		String str = "";

		try {
			for (OptionalAnswer questionAnswer : questionAnswers) {
				if (optionalAnswerID.toString().equalsIgnoreCase(
						questionAnswer.getID().toString())) {
					str = questionAnswer.getTitle();
					break;
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		return str;
	}

	/**
	 * Defines an action to be performed in an Activity Background asynchronous
	 * thread while loading old questionnaires.
	 */
	private class QuestionnaireLogDetailsFetcher extends
	AsyncTask<Void, Void, Vector<AnswerSetItem>> {
		/**
		 * Shows dialog 10, which onPostExecute removes on both its paths.
		 */
		@Override
		protected void onPreExecute() {
			ScreenQuestionnaireLogDetails.this.showDialog(10);
			super.onPreExecute();
		}

		@Override
		protected Vector<AnswerSetItem> doInBackground(final Void... arg0) {
			Vector<AnswerSetItem> result = null;

			try {

				result = QnAManager
						.GetQuestionnaireLogDetails(answerSetID);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		/**
		 * fromLog must be set before setInitialPage, because the adapters built there read it.
		 * When there are no rows, a toast is shown and the screen closes.
		 */
		protected void onPostExecute(final Vector<AnswerSetItem> result) {

			if (result != null && result.size() > 0) {
				fromLog=true;
				totalAnswerSummaries = processLogAnswerElements(result);
				setInitialPage(totalAnswerSummaries);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.NO_ANSWERS_FOUND),
						Toast.LENGTH_LONG).show();
				ScreenQuestionnaireLogDetails.this.finish();
			}
			ScreenQuestionnaireLogDetails.this.removeDialog(10);
		}
	}

	/**
	 * Turns the image answers of one question into local file paths. A photo already in the temp
	 * folder is reused; any other photo is downloaded and saved. On success the preview screen
	 * opens with the paths.
	 */
	private class ImageAnswerFetcher extends AsyncTask<Void, Void, String[]> {
		private UUID answerSetID;
		private UUID questionID;

		public ImageAnswerFetcher(final UUID answerSetID, final UUID questionID) {
			this.answerSetID = answerSetID;
			this.questionID = questionID;
		}

		@Override
		protected void onPreExecute() {
			ScreenQuestionnaireLogDetails.this.showDialog(PROGRESS_DIALOG_ID);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(final Void... params) {
			String[] result = null;
			final List<String> filePaths = new ArrayList<String>();

			try {
				if (answerSetID != null && questionID != null) {
					final ImageAnswer[] photos = QnAManager
							.getQuestionnaireCacheManager().getImageAnswers(
									answerSetID, questionID);

					if (photos != null && photos.length > 0) {
						for (final ImageAnswer photo : photos) {
							if (photo != null
									&& !TextUtils.isEmpty(photo.getPhotoUrl())) {
								try {
									final String url = photo.getPhotoUrl();
									// The file name is the text after the last '/'; for example, a
									// URL ending in /img/a1.jpg gives a1.jpg.
									final String filename = url.substring(
											url.lastIndexOf('/') + 1,
											url.length());

									if (photoExist(filename)) {
										filePaths.add(getLocalPhotoPath(filename));
									} else {
										final URL photoURL = new URL(url);
										InputStream in = photoURL.openStream();
										// The stream is closed even if saving fails. The
										// surrounding catch skips only this photo, and the loop
										// continues with the rest.
										try {
											filePaths
													.add(saveLocalPhoto(
															IOUtils
																	.toByteArray(in),
																	filename));
										} finally {
											in.close();
										}
									}
								} catch (final Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}

					// An empty array here means no photo could be resolved. Null means one of the
					// IDs was missing or the lookup threw.
					result = filePaths.toArray(new String[0]);
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * The progress dialog is removed before the preview opens or the toast appears.
		 */
		protected void onPostExecute(final String[] result) {
			ScreenQuestionnaireLogDetails.this.removeDialog(PROGRESS_DIALOG_ID);
			if (result != null && result.length > 0) {
				final Intent previewImageIntent = new Intent(
						ScreenQuestionnaireLogDetails.this,
						ImagePreviewActivity.class);
				previewImageIntent.putExtra("EXTRA_IMAGE_PATHS", result);
				ScreenQuestionnaireLogDetails.this
						.startActivity(previewImageIntent);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.NO_PHOTOS_FOUND), Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * When an application folder is given, the photo is saved into the same temp folder that
		 * photoExist checks, so the next tap reuses it. Otherwise it goes under the app's files
		 * directory in a folder named after the package. Missing folders are created. The method
		 * returns the file's absolute path, or null after a file error.
		 */
		private String saveLocalPhoto(final byte[] data, final String filename) {
			FileOutputStream fos;
			String localPath = null;
			String exportPath = null;

			if (getIntent().hasExtra(EXTRA_APPLICATION_FOLDER)) {
				exportPath = getTempPhotoFolder();
			} else {
				exportPath = getFilesDir().getAbsolutePath() + File.separator
						+ getApplication().getPackageName();
			}

			try {
				final File dir = new File(exportPath);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				final Context context = getApplicationContext();

				if (exportPath == null || exportPath.equalsIgnoreCase("")) {
					localPath = context.getFilesDir().getAbsolutePath() + "/"
							+ filename;
					fos = openFileOutput(filename, MODE_PRIVATE);
				} else {
					File outFile = new File(dir, filename);
					localPath = outFile.getAbsolutePath();

					if (!outFile.exists()) {
						outFile.createNewFile();
					}
					// Opening a FileOutputStream this way replaces any earlier contents of the
					// file.
					fos = new FileOutputStream(outFile);

				}

				try {
					fos.write(data);
					fos.flush();
				} finally {
					fos.close();
				}

				return localPath;
			} catch (FileNotFoundException e) {
				Log.e("", "File not found", e);
			} catch (IOException e) {
				Log.e("", "IOException", e);
			}
			Log.d("", "onPictureTaken - jpeg");

			return null;
		}

		/**
		 * Returns the absolute path of the file in the temp folder, or null when it is absent.
		 */
		private String getLocalPhotoPath(final String filename) {
			String result = null;

			try {
				final File file = new File(getTempPhotoFolder() + filename);

				if (file.exists()) {
					result = file.getAbsolutePath();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * Checks only the temp folder. Files saved under the package folder are never found here,
		 * so they are downloaded again.
		 */
		private boolean photoExist(final String filename) {
			boolean result = false;

			try {
				final File file = new File(getTempPhotoFolder() + filename);

				if (file.exists()) {
					result = true;
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * The path ends with a separator, so callers append the file name directly.
		 */
		private String getTempPhotoFolder() {
			return Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ getIntent().getStringExtra(EXTRA_APPLICATION_FOLDER)
					+ File.separator + "Temp" + File.separator;
		}
	}

	/**
	 * Builds summary rows from completedQuestionnaire on a background thread. Along the way it
	 * records questions that a branching questionnaire skipped.
	 */
	private class CompletedAnswersProcessor extends
	AsyncTask<Void, Void, Vector<QuestionnaireLogDetailsInfo>> {
		@Override
		protected void onPreExecute() {
			ScreenQuestionnaireLogDetails.this.showDialog(QuestionnaireHelper.PROGRESS_DIALOG_PREPARE_ANSWERS);
			super.onPreExecute();
		}

		@Override
		protected Vector<QuestionnaireLogDetailsInfo> doInBackground(final Void... arg0) {
			Vector<QuestionnaireLogDetailsInfo> result = null;

			try {
				if (completedQuestionnaire != null
						&& completedQuestionnaire.length > 0) {
					
					// The skipped list is recreated on each run, so earlier results do not pile
					// up.
					skippedQuestions = new Vector<SkippedQuestion>();
					
					QuestionnaireLogDetailsInfo qInfo = null;
					result = new Vector<QuestionnaireLogDetailsInfo>();
					for(int k=0;k<completedQuestionnaire.length;k++)
					{
						QuestionnaireItem qItem=completedQuestionnaire[k];
						// For a branching questionnaire, a null breadcrumb entry at the same index
						// k marks an item the path did not reach. The breadcrumb list must be in
						// step with completedQuestionnaire. Only questions that are not category
						// leaves are treated as skipped.
						if(QnAManager.getCurrentQuestionnaire(getApplicationContext()).getHasBranching()!=null && QnAManager.getCurrentQuestionnaire(getApplicationContext()).getHasBranching() && QnAManager.getBreadcrumbList() != null && QnAManager.getBreadcrumbList().size() > 0 &&
								QnAManager.getBreadcrumbList().get(k)==null)
						{
							 if(qItem instanceof Question && !((Question)qItem).getIsCategoryLeaf())
							 {
								 //if it's editedMode then only remove answer from skipped questions.
								 //so if it was skipped then answer remains null,else the edited answer will be updated.
								 
								 if(!QnAManager.inEditBranchMode){
									qItem.setAnswerOfQuestion(null);
								 }
								SkippedQuestion skippedQ=new SkippedQuestion();
								if(qItem instanceof Question)
								{
								 skippedQ.setQuestionID(qItem.getiD());
								}
								else if (qItem instanceof Section)
								{
									skippedQ.setSectionID(qItem.getiD());
								}
								skippedQuestions.add(skippedQ);
							 }
						}
				    	switch (qItem.getType()) {
						// simple question
						case 0:
							final Question question = (Question) qItem;

							// Top-level questions whose row cannot be built come back null and are
							// left out.
							qInfo = setSimpleAnswer(question);
							if (qInfo != null) 
							{
								result.add(qInfo);
							}
							break;
						// section
						case 1:
							final Section sQuestion = (Section) qItem;
							final SectionAnswer sectionAnswer = (SectionAnswer) sQuestion.getAnswerOfQuestion();
							
							// A section with no answer object adds no rows, not even for its
							// questions.
							if(sectionAnswer!=null)
							{ 
							// Each question in the section gets its own row, which carries the
							// section's ID and title and its items.
							for (final Question q : sQuestion.getQuestions()) {
								final QuestionnaireLogDetailsInfo sqInfo = new QuestionnaireLogDetailsInfo();

								final Info<UUID> section = new Info<UUID>();
								section.setiD(sQuestion.getiD());
								section.setText(sQuestion.getTitle());

								sqInfo.setSection(section);

								final QuestionInfo questionInfo = new QuestionInfo();
								questionInfo.setiD(q.getiD());
								questionInfo.setText(q.getTitle());
								questionInfo.setQuestionType(q
										.getQuestionTypeID());

								sqInfo.setQuestion(questionInfo);
								sqInfo.setItems(sQuestion
										.getItems());

								if (sectionAnswer != null
										&& sectionAnswer
										.getAnswers() != null
										&& sectionAnswer
										.getAnswers().length > 0) {
									final Vector<AnswerSetAnswer> answers = new Vector<AnswerSetAnswer>();
									for (final QuestionItemAnswers itemAnswers : sectionAnswer
											.getAnswers()) {
										if (itemAnswers != null
												&& itemAnswers
												.getQuestionID()
												.toString()
												.equalsIgnoreCase(
														q.getiD()
														.toString())) {
											// Each stored answer of the matching question is
											// copied, item ID included, so that one question can
											// show an answer per section item.
											for (final Answer answer : itemAnswers
													.getAnswers()) {
												final AnswerSetAnswer answerItem = new AnswerSetAnswer();
												answerItem.setItemID(answer
														.getItemID());
												answerItem
												.setBinaryValue(answer
														.getBinaryValue());
												answerItem
												.setBooleanValue(answer
														.getBooleanValue());
												answerItem
												.setDateValue(answer
														.getDateValue());
												answerItem
												.setTextValue(answer
														.getTextValue());
												answerItem
												.setNumericValue(answer
														.getNumericValue());
												answerItem.setQuestion(questionInfo);
												answerItem.setRankings(answer.getRankings());
												
												// The choices array is created when the first title
												// is found, with one slot per option ID. IDs missing
												// from the database leave their slot null. For
												// example, with IDs [a, b] and only b found, slot 0
												// stays null and slot 1 holds b's title.
												if (answer.getOptionalAnswersIDs() != null) {
													for (int i = 0; i < answer
															.getOptionalAnswersIDs().length; i++) {
														final OptionalAnswer opInfo = QuestionnaireHelper
																.getDBManager(
																		getApplicationContext())
																		.getOptionalAnswerDao()
																		.queryForId(
																				answer.getOptionalAnswersIDs()[i]);
														if (opInfo != null) {
															if (answerItem
																	.getMultipleChoices() != null) {
																answerItem
																.getMultipleChoices()[i] = opInfo
																.getTitle();
															} else {
																final String[] choices = new String[answer
																                                    .getOptionalAnswersIDs().length];
																choices[i] = opInfo
																		.getTitle();
																answerItem
																.setMultipleChoices(choices);
															}
														}
													}
												}

												answers.add(answerItem);
											}
											sqInfo.setAnswers(answers
													.toArray(new AnswerSetAnswer[0]));
										}
									}
								}
								if (sqInfo != null)
									result.add(sqInfo);
								}
							}
							break;
						}
					}
				}
			} catch (final Exception ex) {
				result = null;
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * Only a non-empty result replaces the list. The progress dialog is always removed, and
		 * edit-branch mode is reset so that the next run clears skipped answers again.
		 */
		protected void onPostExecute(final Vector<QuestionnaireLogDetailsInfo> result) {
			if (result != null && result.size() > 0) {
				fromLog=false;
				totalAnswerSummaries = result;
				setInitialPage(result);
			}
			ScreenQuestionnaireLogDetails.this.removeDialog(QuestionnaireHelper.PROGRESS_DIALOG_PREPARE_ANSWERS);
			QnAManager.inEditBranchMode=false;
		}
	}

	/**
	 * Releases views, listeners and row lists before super.onDestroy. The second block is wrapped
	 * on its own, so a failure there still lets the root view be cleared and super.onDestroy run.
	 */
	@Override
	protected void onDestroy() {
		try {

			answerSetID = null;
			completedQuestionnaire = null;
			skippedQuestions = null;
			lblMaintenanceTitle = null;
			lblMaintenanceDate = null;
			lblMaintenanceDateTitle = null;
			lblEmployeeTitle = null;
			lblEmployee = null;
			txtPageNumber = null;
			pagingLayout = null;

		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		try {

			QuestionnaireHelper
			.unregisterOfflineListener(customTitleView);
			if (customTitleView != null)
				customTitleView = null;

			if (getListAdapter() != null) {
				((QuestionnaireLogDetailsAdapter) getListAdapter())
				.clearAdapter();
			}

			// Detaching the drawable callback stops the background from holding a reference to the
			// button.
			if (btnContinue.getBackground() != null) {
				btnContinue.getBackground().setCallback(null);
				btnContinue.setBackgroundDrawable(null);
			}
			btnContinue = null;

			if (pageAnswerSummaries != null) {
				pageAnswerSummaries.clear();
				pageAnswerSummaries = null;
			}

			if (totalAnswerSummaries != null) {
				totalAnswerSummaries.clear();
				totalAnswerSummaries = null;
			}

		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		if (rootView != null) {
			rootView.removeAllViews();
			rootView = null;
		}

		System.gc();
		super.onDestroy();
	}

	// pages hold 8 items each
	private void setInitialPage(Vector<QuestionnaireLogDetailsInfo> list) {
		try {
			if (list != null && list.size() <= QuestionnaireHelper.PAGE_SIZE) {
				this.pagingLayout.setVisibility(View.GONE);
				listView.setAdapter(
						new QuestionnaireLogDetailsAdapter(
								getApplicationContext(), list,fromLog));
			} else {
				this.pagingLayout.setVisibility(View.VISIBLE);
				numberOfPages = list.size() / QuestionnaireHelper.PAGE_SIZE;

				if (list.size() % QuestionnaireHelper.PAGE_SIZE > 0) {
					numberOfPages++;
				}

				// The page remembered when a row was tapped for editing is reopened if it is still
				// in range. Otherwise the list starts at page 1.
				if (QnAManager.lastPageNumber > 0
						&& QnAManager.lastPageNumber <= numberOfPages) {
					currentPageNumber = QnAManager.lastPageNumber;
				} else {
					currentPageNumber = 1;
				}

				this.txtPageNumber.setText(String
						.valueOf(currentPageNumber)
						+ "/" + String.valueOf(numberOfPages));

				this.pageAnswerSummaries = null;
				this.pageAnswerSummaries = new Vector<QuestionnaireLogDetailsInfo>();
				// The page covers indexes from (page − 1) × PAGE_SIZE up to page × PAGE_SIZE. The
				// end is extended to the list size only when the remembered page equals the page
				// count. For example, with a page size of 8, page 3 of 3 over 20 rows spans
				// indexes 16 to 19.
				int multiplier = currentPageNumber * QuestionnaireHelper.PAGE_SIZE;

				int limit = multiplier;
				if (QnAManager.lastPageNumber == numberOfPages) {
					limit = list.size();
				}

				for (int i = multiplier - QuestionnaireHelper.PAGE_SIZE; i < limit; i++) {
					this.pageAnswerSummaries.add(list.elementAt(i));
				}

				if (this.pageAnswerSummaries != null
						&& this.pageAnswerSummaries.size() > 0) {
					listView.setAdapter(
							new QuestionnaireLogDetailsAdapter(
									getApplicationContext(), pageAnswerSummaries,fromLog));
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Jumps to page 1 unless it is already shown.
	 */
	public void goToFirst(View v) {
		if (this.currentPageNumber > 1) {
			final int selectedPage = 1;
			final PageLoader pagingTask = new PageLoader(selectedPage);
			pagingTask.execute();
		}
	}

	/**
	 * Steps back one page; nothing happens on page 1.
	 */
	public void goToPrevious(View v) {
		if (this.currentPageNumber > 1) {
			final int selectedPage = this.currentPageNumber - 1;
			final PageLoader pagingTask = new PageLoader(selectedPage);
			pagingTask.execute();
		}
	}

	/**
	 * Steps forward one page; for example, page 2 of 3 moves to 3. Nothing happens on the last
	 * page.
	 */
	public void goToNext(View v) {
		if (this.currentPageNumber < this.numberOfPages) {
			final int selectedPage = this.currentPageNumber + 1;
			final PageLoader pagingTask = new PageLoader(selectedPage);
			pagingTask.execute();
		}
	}

	/**
	 * Jumps to the last page unless it is already shown.
	 */
	public void goToLast(View v) {
		if (this.currentPageNumber < this.numberOfPages) {
			final int selectedPage = this.numberOfPages;
			final PageLoader pagingTask = new PageLoader(selectedPage);
			pagingTask.execute();
		}
	}

	/**
	 * Loads one page. The slice of totalAnswerSummaries is built in the background, then on the UI
	 * thread the adapter is swapped and the counter is updated.
	 */
	private class PageLoader extends AsyncTask<Void, Void, Boolean> {
		private int pageNumber;

		public PageLoader(final int pageNumber) {
			this.pageNumber = pageNumber;
		}

		@Override
		protected void onPreExecute() {
			// The page number goes to onCreateDialog in the args, so the progress prompt names the
			// page.
			final Bundle args = new Bundle();
			args.putInt("EXTRA_PAGE_NUMBER", this.pageNumber);

			ScreenQuestionnaireLogDetails.this.showDialog(QuestionnaireHelper.PROGRESS_DIALOG_LOAD_PAGE, args);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			boolean result = false;

			try {
				result = navigateToPage(this.pageNumber);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * The old adapter is cleared before the new one is set. currentPageNumber changes only on
		 * success. The progress dialog is removed on both paths.
		 */
		protected void onPostExecute(final Boolean result) {
			if (result) {
				if (getListAdapter() != null) {
					((QuestionnaireLogDetailsAdapter) getListAdapter()).clearAdapter();
					setListAdapter(null);
					System.gc();
				}
				listView.setAdapter(
						new QuestionnaireLogDetailsAdapter(
								getApplicationContext(), pageAnswerSummaries,fromLog));

				((QuestionnaireLogDetailsAdapter) getListAdapter()).notifyDataSetChanged();
				currentPageNumber = this.pageNumber;
				txtPageNumber.setText(String.valueOf(currentPageNumber) + "/"
						+ String.valueOf(numberOfPages));
			} else {
				Toast.makeText(getApplicationContext(),
						"Error while attempting to load selected page.",
						Toast.LENGTH_LONG).show();
			}

			ScreenQuestionnaireLogDetails.this.removeDialog(QuestionnaireHelper.PROGRESS_DIALOG_LOAD_PAGE);
		}
	}

	/**
	 * Fills pageAnswerSummaries with one page from totalAnswerSummaries. Pages before the last
	 * take a full PAGE_SIZE slice, and the last page runs to the end of the list. For example,
	 * with a page size of 8, page 2 of 3 takes indexes 8 to 15. It returns true only when the
	 * slice is non-empty. An index out of range is caught and returns false.
	 */
	private boolean navigateToPage(int pageNumber) {
		boolean result = false;
		int multiplier = pageNumber * QuestionnaireHelper.PAGE_SIZE;

		try {
			this.pageAnswerSummaries = null;
			this.pageAnswerSummaries = new Vector<QuestionnaireLogDetailsInfo>();

			if (pageNumber < this.numberOfPages) {
				for (int i = multiplier - QuestionnaireHelper.PAGE_SIZE; i < multiplier; i++) {
					this.pageAnswerSummaries.add(totalAnswerSummaries.elementAt(i));
				}
			} else {
				for (int i = multiplier - QuestionnaireHelper.PAGE_SIZE; i < totalAnswerSummaries.size(); i++) {
					this.pageAnswerSummaries.add(totalAnswerSummaries.elementAt(i));
				}
			}

			if (this.pageAnswerSummaries != null
					&& this.pageAnswerSummaries.size() > 0) {
				result = true;
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Maps the two ticket buttons to their submit modes. Clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmitAndClose)
            submitAndClose(null);
        if (v.getId() == R.id.btnSubmitLeaveOpen)
            submitAndLeaveOpen(null);
	}
}
