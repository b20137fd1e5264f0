/*
 * Runs one questionnaire session by handing each item to a child activity and acting on the result
 * it returns. A worker thread in onCreate reads the intent and fetches the questionnaire into the
 * static QnAManager list. Each result is handled on another worker thread: it records timings,
 * stores the answer, and picks the next index either in sequence or from branch rules. The session
 * then ends with the summary screen, a direct submission, or one of the exit paths, which keep,
 * back up or delete the saved answers. Navigation state lives in static QnAManager fields (fetched
 * list, breadcrumbs, edit mode, edited answers), the current answer set in QuestionnaireHelper,
 * and the static questionWithManager holder, which a configuration change passes to the next
 * instance.
 */
package ralmetix.Questionnaires.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.GlobalVariables;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.asynctasks.QuestionnaireSubmitter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.BranchRule;
import ralmetix.Questionnaires.model.DBQuestionnaireAnswer;
import ralmetix.Questionnaires.model.Info;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionInfo;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.QuestionnaireMapItem;
import ralmetix.Questionnaires.model.QuestionnaireQuestion;
import ralmetix.Questionnaires.model.Section;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;

/**
 * The activity itself only shows a wait layout; every question, section or survey page is a child
 * activity started for result, and all movement through the questionnaire happens in
 * onActivityResult.
 */
public class ScreenQuestionnaireManager extends BaseConnectionIndicatorActivity {
	public static final String EXTRA_SECTION = "EXTRA_SECTION";
	public static final String EXTRA_ROUTE_ID = "EXTRA_ROUTE_ID";
	public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
	public static final String EXTRA_IS_FOR_TICKET = "EXTRA_IS_FOR_TICKET";
	public static final String EXTRA_ASSET_ID = "EXTRA_ASSET_ID";
	public static final String EXTRA_LOCATION_TYPE_ID = "EXTRA_LOCATION_TYPE_ID";
	public static final String EXTRA_COMPLEMENTARY_QUESTIONNAIRE_LOCATION_TYPE_ID = "EXTRA_CQ_LOC_TYPE_ID";
	public static final String EXTRA_IS_INCOMPLETE_QUESTIONNAIRE = "EXTRA_IS_INCOMPLETE_QUESTIONNAIRE";
	public static final String EXTRA_IS_FROM_TASK = "EXTRA_IS_FROM_TASK";
	public static final String EXTRA_FLAVOR = "EXTRA_FLAVOR";
	public static final String EXTRA_AVERAGE_NUMBER = "EXTRA_AVERAGE_NUMBER";
	public static final String EXTRA_PREVIOUS_MEASUEREMENT = "EXTRA_PREVIOUS_MEASUEREMENT";
	public static final String EXTRA_MERCHANDIZING_PROPERTIES = "EXTRA_MERCHANDIZING_PROPERTIES";
	/**
	 * Both flags are read from the intent on the worker thread; isFromTask is also copied into the
	 * static QnAManager task flags, and isFromTicket forces the summary screen in
	 * showCompletedSummary.
	 */
	private boolean isFromTask = false;
	private boolean isFromTicket = false;
	public static final String EXTRA_QUESTION_INFO = "EXTRA_QUESTION_INFO";
	public final static int RESULT_CODE_NO_QUESTIONNAIRE = 33;
	/**
	 * REQUEST_SHOW_QUESTION is used for every question, section and survey page screen,
	 * REQUEST_SUBMIT_ANSWERS for the summary screen; onActivityResult branches on these first.
	 */
	public static final int REQUEST_SHOW_QUESTION = 1;
	public static final int REQUEST_SUBMIT_ANSWERS = 2;
	public static final int REQUEST_START_QUESTIONNAIRE = 3;
	/**
	 * Result codes the child screens return besides RESULT_OK and RESULT_CANCELED; their meaning
	 * depends on which request they answer.
	 */
	public final static int RESULT_CODE_SUMMARY_EDIT = 11;
	public final static int RESULT_CODE_CANCEL_SUM_EDIT = 12;
	public final static int RESULT_CODE_SAVE_AND_EXIT = 14;
	/**
	 * Both stay null when the intent lacks the extra and are forwarded only to ScreenQuestion, and
	 * only when flavor equals "etva" ignoring case.
	 */
	private Double averageNumber;
	private Double previousMeasureNumber;
	private String flavor;
	/**
	 * Zero-based index into the initially fetched questionnaire list, while item positions from
	 * getPosition are one-based, hence the minus one when jumping to an item from the map.
	 */
	private int currentItemPosition = 0;
	/**
	 * Copied element by element from the parcelable array extra; it stays null when the extra is
	 * absent or empty, which skips merchandizing filtering in showQuestionScreen.
	 */
	private MerchandizingInfo[] merchInfo;
	/**
	 * When true, no fresh answer set is saved at start, and backing out past the first item keeps
	 * the database answers instead of clearing them.
	 */
	private boolean isIncomplete;
	private UUID assetID;
	private CustomTitleView customTitleView;

	/**
	 * Overrides without calling super, so a title reaches only the custom title view; calls made
	 * before onCreate has found that view are dropped.
	 */
	@Override
	public void setTitle(CharSequence title){
		if(customTitleView!=null){
			customTitleView.setTitle(title);
		}
	}

	/**
	 * Both default to -1 when the extra is absent; onCreate fetches by locationTypeID if it is
	 * positive, otherwise by cqlocationTypeID, and fetches nothing if neither is positive.
	 */
	private int locationTypeID, cqlocationTypeID;

	/**
	 * Holder for the navigation state that must survive a configuration change; it is handed over
	 * through onRetainCustomNonConfigurationInstance and picked up again in onCreate.
	 */
	public class QuestionWithManager {
		public QuestionnaireItem currentQuestion;
		public QnAManager questionManager;
		/** Whether a child screen was started and its result is still pending */
		public boolean childScreenOpen;
	}

	/**
	 * Static so the worker threads and callbacks share one instance; onDestroy nulls it only after
	 * onRetainCustomNonConfigurationInstance has already given the same object to the next
	 * instance.
	 */
	public static QuestionWithManager questionWithManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionmanagerwaitscreen);
		setUpToolbar();
		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		QuestionnaireHelper.setOrientation(this);
		// Read here: the activity drops the handed-over state once it resumes, which the thread may outlast.
		final QuestionWithManager retained = (QuestionWithManager) getLastCustomNonConfigurationInstance();
		// The saved position is used only together with the retained holder; without the holder
		// the questionnaire is fetched again and starts at position zero.
		if (savedInstanceState != null && retained != null) {
			currentItemPosition = savedInstanceState.getInt("currentItemPosition", 0);
		}
		// Intent parsing, the database fetch and the answer-set save run off the UI thread; the
		// screens this leads to are started from this thread, and closing goes through
		// setResultAndClose.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				if (getIntent().hasExtra(EXTRA_IS_FROM_TASK)) {
					isFromTask = getIntent().getBooleanExtra(EXTRA_IS_FROM_TASK, false);
					// Only an explicit extra changes the static task flags; without it they keep
					// whatever value they already held.
					QnAManager.isForTask = isFromTask;
					QnAManager.taskQuestionnaire = isFromTask;
				}

				if (getIntent().hasExtra(EXTRA_IS_FOR_TICKET)) {
					isFromTicket = getIntent().getBooleanExtra(EXTRA_IS_FOR_TICKET, false);
				}

				locationTypeID = getIntent().getIntExtra(EXTRA_LOCATION_TYPE_ID, -1);
				cqlocationTypeID = getIntent().getIntExtra(EXTRA_COMPLEMENTARY_QUESTIONNAIRE_LOCATION_TYPE_ID, -1);
				isIncomplete = getIntent().getBooleanExtra(EXTRA_IS_INCOMPLETE_QUESTIONNAIRE, false);
				assetID = (UUID) getIntent().getSerializableExtra(EXTRA_ASSET_ID);
				if (getIntent().hasExtra(EXTRA_FLAVOR)) {
					flavor = getIntent().getStringExtra(EXTRA_FLAVOR);
				}

				if (getIntent().hasExtra(EXTRA_AVERAGE_NUMBER)) {
					averageNumber = getIntent().getDoubleExtra(EXTRA_AVERAGE_NUMBER, 0);
				}

				if (getIntent().hasExtra(EXTRA_PREVIOUS_MEASUEREMENT)) {
					previousMeasureNumber = getIntent().getDoubleExtra(EXTRA_PREVIOUS_MEASUEREMENT, 0);
				}
				if (getIntent().hasExtra(EXTRA_MERCHANDIZING_PROPERTIES)) {

					Parcelable[] temp = getIntent().getParcelableArrayExtra(EXTRA_MERCHANDIZING_PROPERTIES);

					if (temp != null && temp.length > 0) {
						merchInfo = new MerchandizingInfo[temp.length];
						System.arraycopy(temp, 0, merchInfo, 0, temp.length);
					}
				}
				// No retained holder means a fresh start: a new manager is built, the
				// questionnaire duration total is reset and the questionnaire is fetched.
				if (retained == null) {
					questionWithManager = new QuestionWithManager();
					questionWithManager.questionManager = new QnAManager();
					try {

						QnAManager.questionnaireDuration = 0;
						if (locationTypeID > 0) {
							QnAManager.InitiallyFetchedQuestionnaire = questionWithManager.questionManager.GetNewQuestionnaire(locationTypeID, null, null, false);
						} else if (cqlocationTypeID > 0) {
							QnAManager.InitiallyFetchedQuestionnaire = questionWithManager.questionManager
									.GetNewQuestionnaire(
											cqlocationTypeID, 2, null,
											false);
						}
						// A new answer set is written only when a questionnaire is current, the
						// fetched list has items and an incomplete questionnaire is not being
						// resumed; failures here are only printed, and the list check below still
						// decides whether to go on.
						if (QnAManager
								.getCurrentQuestionnaire(getApplicationContext()) != null &&
								(QnAManager
										.getInitiallyFetchedQuestionnaire(getApplicationContext()) != null &&
										QnAManager
												.getInitiallyFetchedQuestionnaire(getApplicationContext()).size() > 0)
								&& !isIncomplete) {

							questionWithManager.questionManager.saveAnswerSetToDatabase(getApplicationContext(),
									QnAManager
											.getCurrentQuestionnaire(getApplicationContext()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// An empty or missing list closes the screen with RESULT_CANCELED; otherwise
					// the first item becomes current, and the start date and the question counter
					// are set.
					if (QnAManager
							.getInitiallyFetchedQuestionnaire(getApplicationContext()) != null &&
							QnAManager
									.getInitiallyFetchedQuestionnaire(getApplicationContext()).size() > 0) {
						QnAManager.startedDate = new Date();
						questionWithManager.currentQuestion = QnAManager
								.getInitiallyFetchedQuestionnaire(getApplicationContext()).firstElement();
						QnAManager.questionCurrentNumber++;
					} else {
						setResultAndClose(RESULT_CANCELED);
					}

				} else {
					questionWithManager = retained;
					// A child screen still open returns its result to this instance.
					if (questionWithManager.childScreenOpen)
						return;
				}
				// Reached on a fresh start and for a restored holder whose child screen had
				// already returned its result.
				showQuestionScreen(false, false, null);
			}
		});
		t.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		QuestionnaireHelper.setOrientation(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentItemPosition", currentItemPosition);
	}

	@Override
	public QuestionWithManager onRetainCustomNonConfigurationInstance() {
		return questionWithManager;
	}

	/**
	 * Called on the UI thread, but all handling moves to a worker thread; the parameters are
	 * copied into finals for the Runnable.
	 */
	protected void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first, so a configuration change during the handling below does not wait for a
		// result that has already arrived.
		if (questionWithManager != null)
			questionWithManager.childScreenOpen = false;

		final int resultCodeFinal = resultCode;

		final int requestCodeFinal = requestCode;

		final Intent dataReturn = data;

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				QuestionnaireItem currentQuestionnaireItem = null;

				if (questionWithManager != null) {
					currentQuestionnaireItem = questionWithManager.currentQuestion;

				}
				if (requestCodeFinal == REQUEST_SHOW_QUESTION) {

					// Timestamps are recorded for every result code, before the answer is stored
					// or the position moves.
					updateQuestionTimeStamps(dataReturn,
							currentQuestionnaireItem);

					if (resultCodeFinal == RESULT_OK) {

						// In branching edit mode the answer goes only to the edited-answer map;
						// otherwise it is set on the item and written to the database.
						if ((QnAManager
								.getCurrentQuestionnaire(getApplicationContext()) != null && QnAManager
								.getCurrentQuestionnaire(getApplicationContext())
								.getHasBranching() != null && QnAManager
								.getCurrentQuestionnaire(getApplicationContext())
								.getHasBranching() == true)
								&& QnAManager.inEditBranchMode == true)
							submitEditedAnswerToQuestion(dataReturn,
									currentQuestionnaireItem,
									currentItemPosition);
						else
							submitAnswersToCurrentQuestion(dataReturn,
									currentQuestionnaireItem);

						QuestionnaireItem tempQuestion = null;
						if (currentQuestionnaireItem != null) {
							try {

								// Before the last item, branching questionnaires follow the branch
								// rules and others move one step forward.
								if (currentItemPosition < QnAManager
										.getInitiallyFetchedQuestionnaire(getApplicationContext())
										.size() - 1) {
									if (QnAManager
											.getCurrentQuestionnaire(getApplicationContext())
											.getHasBranching() != null
											&& QnAManager
											.getCurrentQuestionnaire(getApplicationContext())
											.getHasBranching() == true) {
										// The breadcrumb records this move before the jump; an end
										// target of -1 makes elementAt fail, and the catch leaves
										// tempQuestion null, so the summary follows.
										int calculatedPosition = getNextQuestion((QuestionnaireAnswer) dataReturn.getParcelableExtra("ralmetix.fieldservice.extras.answer"), currentQuestionnaireItem, currentItemPosition);
										setQuestionnaireBreadcrumb(QnAManager.inEditBranchMode, calculatedPosition);

										tempQuestion = QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).elementAt(calculatedPosition);
										// Storing the origin lets RESULT_CANCELED step back along
										// the branch actually taken instead of to the previous
										// index.
										tempQuestion.setPreviousQuestionIndex(currentItemPosition);
										currentItemPosition = calculatedPosition;
									} else {
										tempQuestion = QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).elementAt(currentItemPosition + 1);
										currentItemPosition++;
									}

								} else {
									// At the last item there is nothing to move to, but the
									// breadcrumb still gets an entry for it; in edit mode
									// setEditedQuestionnaire clears the answers of items that have
									// no entry.
									int calculatedPosition = getNextQuestion((QuestionnaireAnswer) dataReturn.getParcelableExtra("ralmetix.fieldservice.extras.answer"), currentQuestionnaireItem, currentItemPosition);
									setQuestionnaireBreadcrumb(QnAManager.inEditBranchMode, calculatedPosition);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// A null tempQuestion means the end was reached, the jump failed or there
						// was no current item; each of these leads to the summary.
						if (tempQuestion != null) {
							questionWithManager.currentQuestion = tempQuestion;
							showQuestionScreen(QnAManager.inEditBranchMode, false, null);
						} else {
							showCompletedSummary();
						}
					} else if (resultCodeFinal == RESULT_CODE_SUMMARY_EDIT) {
						// The edit is stored like a normal answer, the current item moves to the
						// last one, and all edit-mode state is dropped before the summary or the
						// single-page submission.
						submitAnswersToCurrentQuestion(dataReturn,
								currentQuestionnaireItem);
						questionWithManager.currentQuestion = QnAManager
								.getInitiallyFetchedQuestionnaire(getApplicationContext())
								.lastElement();
						QnAManager.inEditBranchMode = false;
						QnAManager.setQuestionnaireEditRootID(null);
						QnAManager.setEditedAnswers(null);
						QnAManager.setEditedBreadcrumbList(null);
						// The single-page screen returns every answer in
						// EXTRA_QUESTIONNAIRE_ITEMS; they are copied into a typed array and
						// submitted directly, and a missing extra gives an empty array.
						if (isSinglePage()) {
							Parcelable[] tempAnswers = dataReturn.getParcelableArrayExtra("EXTRA_QUESTIONNAIRE_ITEMS");
							QuestionnaireAnswer[] answers = new QuestionnaireAnswer[tempAnswers != null ? tempAnswers.length : 0];
							if (tempAnswers != null) {
								System.arraycopy(tempAnswers, 0, answers, 0, answers.length);
							}
							QuestionnaireSubmitter submitter = new QuestionnaireSubmitter(ScreenQuestionnaireManager.this, QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION, answers);
							submitter.execute();
						} else {
							showCompletedSummary();
						}

					} else if (resultCodeFinal == RESULT_CODE_CANCEL_SUM_EDIT) {

						// Cancelling an edit stores nothing from the child screen; the edit state
						// is reset and the summary is shown again.
						questionWithManager.currentQuestion = QnAManager
								.getInitiallyFetchedQuestionnaire(getApplicationContext())
								.lastElement();
						QnAManager.inEditBranchMode = false;
						QnAManager.setQuestionnaireEditRootID(null);
						QnAManager.setEditedAnswers(null);
						QnAManager.setEditedBreadcrumbList(null);
						showCompletedSummary();

					} else if (resultCodeFinal == RESULT_CANCELED) {

						// Stepping back still keeps whatever the child screen returned for the
						// current item.
						if ((QnAManager
								.getCurrentQuestionnaire(getApplicationContext()) != null && QnAManager
								.getCurrentQuestionnaire(getApplicationContext())
								.getHasBranching() != null && QnAManager
								.getCurrentQuestionnaire(getApplicationContext())
								.getHasBranching() == true)
								&& QnAManager.inEditBranchMode == true) {

							submitEditedAnswerToQuestion(dataReturn,
									currentQuestionnaireItem,
									currentItemPosition);
						} else {
							submitAnswersToCurrentQuestion(dataReturn,
									currentQuestionnaireItem);
						}
						try {

							// With branching, the previous item is the one recorded when moving
							// forward; without branching the index simply drops by one.
							if (QnAManager
									.getCurrentQuestionnaire(getApplicationContext())
									.getHasBranching() != null
									&& QnAManager
									.getCurrentQuestionnaire(getApplicationContext())
									.getHasBranching() == true) {
								int previousIndex = questionWithManager.currentQuestion
										.getPreviousQuestionIndex();
								questionWithManager.currentQuestion = QnAManager
										.getInitiallyFetchedQuestionnaire(getApplicationContext())
										.elementAt(previousIndex);
								currentItemPosition = previousIndex;
							} else {
								questionWithManager.currentQuestion = QnAManager
										.getInitiallyFetchedQuestionnaire(getApplicationContext())
										.elementAt(
												currentItemPosition - 1);
								currentItemPosition--;
							}
						} catch (Exception e) {
							// Example: backing from position 0 without branching asks for element
							// -1; the failure sets the current item to null, which below means
							// leaving the questionnaire.
							questionWithManager.currentQuestion = null;
						}
						// Passing previous as true makes a section screen start from its end.
						if (questionWithManager.currentQuestion != null)
							showQuestionScreen(QnAManager.inEditBranchMode,
									true, null);
						else {
							// Leaving from the first item resets the static questionnaire state
							// and closes the screen as cancelled.
							QnAManager.ResetInitialQuestionnaire();
							QnAManager.InitiallyFetchedQuestionnaire = null;
							QnAManager.setBreadcrumbList(null);
							QnAManager.setEditedBreadcrumbList(null);
							// Incomplete questionnaires keep their saved answers.
							if (!isIncomplete) {
								clearDBSavedAnswers();
							}
							setResultAndClose(RESULT_CANCELED);
						}
					} else if (resultCodeFinal == 1) {
						// Result code 1 abandons the questionnaire outright: all static state,
						// including the current questionnaire, is cleared and the saved answers
						// are deleted even for an incomplete questionnaire.
						QnAManager.ResetInitialQuestionnaire();
						QnAManager.InitiallyFetchedQuestionnaire = null;
						QnAManager.setBreadcrumbList(null);
						QnAManager.setEditedBreadcrumbList(null);
						QnAManager.setCurrentQuestionnaire(null);
						clearDBSavedAnswers();
						setResultAndClose(RESULT_CANCELED);
					} else if (resultCodeFinal == RESULT_CODE_SAVE_AND_EXIT) {
						// The answer is stored before the backup, and the backup runs before the
						// static state and the answer set are cleared, because it reads both of
						// them.
						submitAnswersToCurrentQuestion(dataReturn, currentQuestionnaireItem);

						QuestionnaireHelper
								.backupSavedQuestionnaires(
										getApplicationContext(),
										QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()),
										QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()));

						QnAManager.ResetInitialQuestionnaire();
						QnAManager.InitiallyFetchedQuestionnaire = null;
						QnAManager.setBreadcrumbList(null);
						QnAManager.setEditedBreadcrumbList(null);
						QnAManager.setCurrentQuestionnaire(null);
						QuestionnaireHelper.setCurrentAnswerSet(null, getApplicationContext());
						setResultAndClose(RESULT_CANCELED);
					} else if (resultCodeFinal == ScreenQuestionnaireMap.RESULT_QUESTION_SELECTED && dataReturn.hasExtra("EXTRA_QUESTIONNAIRE_MAPPING_INFO")) {
						// Jump chosen on the questionnaire map: the current answer is saved first,
						// then the target is found by id, comparing the UUID strings ignoring
						// case.
						submitAnswersToCurrentQuestion(dataReturn, currentQuestionnaireItem);
						QuestionnaireMapItem mapItem = (QuestionnaireMapItem) dataReturn.getParcelableExtra("EXTRA_QUESTIONNAIRE_MAPPING_INFO");
						if (mapItem != null) {
							if (mapItem.getSectionInfo() == null && (mapItem.getQuestion() != null)) {
								for (QuestionnaireItem q : QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())) {

									if (q instanceof Question && q.getiD().toString().equalsIgnoreCase((mapItem.getQuestion().getiD().toString()))) {
										questionWithManager.currentQuestion = q;
										// Example: an item at position 3 becomes index 2.
										currentItemPosition = (q.getPosition() - 1);
										showQuestionScreen(false, false, null);
										break;
									}
								}
							} else if (mapItem.getSectionInfo() != null && mapItem.getQuestion() == null) {
								for (QuestionnaireItem sItem : QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())) {

									if (sItem instanceof Section && sItem.getiD().toString().equalsIgnoreCase((mapItem.getSectionInfo().getiD().toString()))) {
										questionWithManager.currentQuestion = sItem;
										currentItemPosition = (sItem.getPosition() - 1);
										showQuestionScreen(false, false, null);
										break;
									}
								}
							} else if (mapItem.getSectionInfo() != null && mapItem.getQuestion() != null) {
								for (QuestionnaireItem sectionItem : QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())) {
									if (sectionItem instanceof Section && sectionItem.getiD().toString().equalsIgnoreCase((mapItem.getSectionInfo().getiD().toString()))) {
										for (Question question : ((Section) sectionItem).getQuestions()) {
											if (question.getiD().toString().equalsIgnoreCase((mapItem.getQuestion().getiD().toString()))) {
												int qPosition = Arrays.asList(((Section) sectionItem).getQuestions()).indexOf(question);
												// For a grouped question, the section opens at the
												// first question of its group; the loop walks back
												// while the group number matches. Example: group
												// numbers [null, 5, 5, 5] with index 3 chosen walk
												// back to index 1, and index 0 stops the loop.
												if (question.getGroupNumber() != null) {
													int currentPosition = Arrays.asList(((Section) sectionItem).getQuestions()).indexOf(question);
													for (int i = currentPosition; i > -1; i--) {
														if (!question.getGroupNumber().equals(((Section) sectionItem).getQuestions()[i].getGroupNumber())) {
															break;
														}
														qPosition = i;
													}
												}
												questionWithManager.currentQuestion = sectionItem;
												currentItemPosition = (sectionItem.getPosition() - 1);
												// The section screen receives the question index
												// through the sectionQuestionPosition extra; the
												// return ends the thread once the target screen has
												// been started.
												showQuestionScreen(false, false, qPosition);
												return;
											}
										}
									}
								}
							}
						}
					}
				} else if (requestCodeFinal == REQUEST_SUBMIT_ANSWERS) {
					// When the summary is accepted, the submit listener runs its pre-submit
					// actions before the questionnaire state and answer set are cleared, and the
					// screen closes with RESULT_OK; any result other than OK or an edit reopens
					// the current item as if stepping back.
					if (resultCodeFinal == RESULT_OK) {
						QnAManager.getSubmitListener(getApplicationContext()).preSubmitActions();
						QnAManager.InitiallyFetchedQuestionnaire = null;
						QnAManager.setCurrentQuestionnaire(null);
						QnAManager.setBreadcrumbList(null);
						QnAManager.setEditedBreadcrumbList(null);
						QuestionnaireHelper.setCurrentAnswerSet(null, getApplicationContext());

						setResultAndClose(RESULT_OK);
					} else if (resultCodeFinal == RESULT_CODE_SUMMARY_EDIT) {
						// Editing from the summary opens the chosen item in edit mode without
						// changing currentItemPosition; nothing happens unless both extras are
						// present.
						if (dataReturn != null && dataReturn.hasExtra(EXTRA_QUESTION_INFO) && dataReturn.hasExtra(EXTRA_SECTION)) {
							Info<UUID> section = dataReturn.getParcelableExtra(EXTRA_SECTION);
							QuestionInfo qInfo = dataReturn.getParcelableExtra(EXTRA_QUESTION_INFO);
							try {
								if (section != null) {
									for (QuestionnaireItem qItem : QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())) {
										if ((qItem instanceof Section) && qItem.getiD().toString().equalsIgnoreCase(section.getiD().toString())) {
											for (Question question : ((Section) qItem).getQuestions()) {
												if (question.getiD().toString().equalsIgnoreCase(qInfo.getiD().toString())) {
													int qPosition = Arrays.asList(((Section) qItem).getQuestions()).indexOf(question);
													if (question.getGroupNumber() != null) {
														int currentPosition = Arrays.asList(((Section) qItem).getQuestions()).indexOf(question);
														for (int i = currentPosition; i > -1; i--) {
															if (!question.getGroupNumber().equals(((Section) qItem).getQuestions()[i].getGroupNumber()))
																break;
															qPosition = i;
														}
													}
													questionWithManager.currentQuestion = qItem;
													showQuestionScreen(true, false, qPosition);
													return;
												}
											}
										}
									}
								} else {
									for (QuestionnaireItem q : QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())) {
										if ((q instanceof Question) && q.getiD().toString().equalsIgnoreCase(qInfo.getiD().toString())) {
											questionWithManager.currentQuestion = q;
											showQuestionScreen(true, false, null);
											break;
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else
						showQuestionScreen(false, true, null);
				}
			}
		});
		t.start();
	}

	/**
	 * Records in the breadcrumb map (the edited map in edit mode) that currentItemPosition led to
	 * newIndex, so it must run before currentItemPosition is advanced; a missing map makes the
	 * lookup throw, and the exception is only printed.
	 */
	private void setQuestionnaireBreadcrumb(boolean isEdit, int newIndex) {
		try {
			HashMap<Integer, Integer> map;
			if (isEdit) {
				map = QnAManager.getEditedBreadcrumbList();
			} else {
				map = QnAManager.getBreadcrumbList();
			}

			// An unchanged target leaves the map as it is; the Integer is unboxed, so values are
			// compared, not references.
			if (map.get(currentItemPosition) == null) {
				map.put(currentItemPosition, newIndex);
			} else if(map.get(currentItemPosition) != newIndex){
				// A changed target invalidates the path that followed the old one, so that chain
				// is removed link by link. Example: {2→5, 5→7, 7→9} with new target 3 at position
				// 2 gives {2→3}. The loop stops at a missing link or at -1.
				int initialIndex = map.get(currentItemPosition);
				map.put(currentItemPosition, newIndex);
				while (initialIndex != -1) {
					Integer fIndex = map.get(initialIndex);
					if (fIndex == null)
						break;
					map.remove(initialIndex);
					initialIndex = fIndex;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the zero-based index of the next item, or -1 to end. Items that are not questions,
	 * and questions without branch rules, go to the next index; otherwise the first matching rule
	 * in array order decides. An exception returns nextPosition as it stood, which is usually
	 * currentPosition.
	 */
	private int getNextQuestion(QuestionnaireAnswer givenAnswer, QuestionnaireItem currentQuestion, int currentPosition) {
		int nextPosition = currentPosition;
		try {

			if (currentQuestion instanceof Question) {
				Question tempQuestion = (Question) currentQuestion;
				Answer tempAnswer = (Answer) givenAnswer;
				if (tempQuestion.getBranchRules() == null || tempQuestion.getBranchRules().length <= 0)
					return currentPosition + 1;

				// With no answer, only rules with operator 1 count and the first of them decides;
				// its target type 2 gives the next index, and an unknown type keeps
				// currentPosition.
				if (tempAnswer == null) {
					for (BranchRule rule : tempQuestion.getBranchRules()) {
						if (rule.getOperatorID() == 1) {
							switch (rule.getBranchTargetTypeID()) {

								case 0:
								case 1:
									nextPosition = rule.getNextIndexNumber();
									break;
								case 2:
									nextPosition = currentPosition + 1;
									break;
								case 3:
									nextPosition = -1;
									break;
								default:
									break;

							}
							return nextPosition;
						}
					}
					nextPosition = currentPosition + 1;
					return nextPosition;
				}
				// Question types not listed in this switch return currentPosition unchanged, since
				// nextPosition starts there.
				switch (tempQuestion.getQuestionTypeID()) {
					// Text answer
					case QType.TEXT:
						// Blank text skips every rule. Operator 0 matches any answer, 2 and 3
						// compare ignoring case, and 12, 13 and 14 (contains, starts with, ends
						// with) are case sensitive; only rules with a non-null answerValueText are
						// considered.
						if ((tempAnswer.getTextValue() != null && !tempAnswer.getTextValue().trim().equalsIgnoreCase(""))) {
							for (BranchRule rule : tempQuestion.getBranchRules()) {
								if (rule.getAnswerValueText() != null) {

									switch (rule.getOperatorID()) {
										case 0:
											return determineTargetIndex(rule, currentPosition);
										case 2:
											if (tempAnswer.getTextValue().equalsIgnoreCase(rule.getAnswerValueText()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 3:
											if (!tempAnswer.getTextValue().equalsIgnoreCase(rule.getAnswerValueText()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 12:
											if (tempAnswer.getTextValue().contains(
													rule.getAnswerValueText()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 13:
											if (tempAnswer.getTextValue().startsWith(
													rule.getAnswerValueText()))
												return determineTargetIndex(rule, currentPosition);

											break;
										case 14:
											if (tempAnswer.getTextValue().endsWith(
													rule.getAnswerValueText()))
												return determineTargetIndex(rule, currentPosition);
											break;
									}
								}
							}
						}
						nextPosition = currentPosition + 1;
						break;

					// Numeric answer
					case QType.NUMBER:
						// Single comparisons use the min value, and ranges use min and max: 8 is
						// strictly between, 9 strictly outside, 10 inclusive. Example: with min
						// 10, max 20 and answer 20, operator 10 matches but 8 does not.
						if (tempAnswer.getNumericValue() != null) {
							for (BranchRule rule : tempQuestion.getBranchRules()) {
								if (rule.getAnswerValueNumericMin() != null) {
									switch (rule.getOperatorID()) {
										case 0:
											return determineTargetIndex(rule, currentPosition);
										case 2:
											if (tempAnswer.getNumericValue().doubleValue() == rule.getAnswerValueNumericMin().doubleValue())
												return determineTargetIndex(rule, currentPosition);
											break;
										case 3:
											if (tempAnswer.getNumericValue().doubleValue() != rule.getAnswerValueNumericMin().doubleValue())
												return determineTargetIndex(rule, currentPosition);
											break;
										case 4:
											if (tempAnswer.getNumericValue() < rule.getAnswerValueNumericMin())
												return determineTargetIndex(rule, currentPosition);
											break;
										case 5:
											if (tempAnswer.getNumericValue() > rule.getAnswerValueNumericMin())
												return determineTargetIndex(rule, currentPosition);
											break;
										case 6:
											if (tempAnswer.getNumericValue() <= rule.getAnswerValueNumericMin())
												return determineTargetIndex(rule, currentPosition);
											break;
										case 7:
											if (tempAnswer.getNumericValue() >= rule.getAnswerValueNumericMin())
												return determineTargetIndex(rule, currentPosition);
											break;
										case 8:
											if ((tempAnswer.getNumericValue() > rule.getAnswerValueNumericMin()) &&
													(tempAnswer.getNumericValue() < rule.getAnswerValueNumericMax()))
												return determineTargetIndex(rule, currentPosition);
											break;
										case 9:
											if ((tempAnswer.getNumericValue() < rule.getAnswerValueNumericMin()) ||
													(tempAnswer.getNumericValue() > rule.getAnswerValueNumericMax()))
												return determineTargetIndex(rule, currentPosition);
											break;
										case 10:
											if ((tempAnswer.getNumericValue() >= rule.getAnswerValueNumericMin()) &&
													(tempAnswer.getNumericValue() <= rule.getAnswerValueNumericMax()))
												return determineTargetIndex(rule, currentPosition);
											break;

									}
								}
							}
						}
						nextPosition = currentPosition + 1;
						break;
					// Date answer
					case QType.DATE:
						// Equality uses DateUtils.isSameDay, which ignores the time of day, while
						// before and after compare exact instants; an answer later on the min's
						// day therefore counts as after it for operator 5 yet as the same day for
						// operator 2.
						if (tempAnswer.getDateValue() != null) {
							for (BranchRule rule : tempQuestion.getBranchRules()) {
								if (rule.getAnswerValueDateMin() != null) {

									switch (rule.getOperatorID()) {
										case 0:
											return determineTargetIndex(rule, currentPosition);
										case 2:
											if (DateUtils.isSameDay(
													tempAnswer.getDateValue(),
													rule.getAnswerValueDateMin()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 3:
											if (!DateUtils.isSameDay(
													tempAnswer.getDateValue(),
													rule.getAnswerValueDateMin()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 4:

											if (tempAnswer.getDateValue().before(rule.getAnswerValueDateMin()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 5:

											if (tempAnswer.getDateValue().after(rule.getAnswerValueDateMin()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 6:

											if (DateUtils.isSameDay(
													tempAnswer.getDateValue(),
													rule.getAnswerValueDateMin())
													|| tempAnswer.getDateValue().before(rule.getAnswerValueDateMin()))
												return determineTargetIndex(rule, currentPosition);
											break;

										case 7:
											if (tempAnswer.getDateValue().after(
													rule.getAnswerValueDateMin())
													|| DateUtils.isSameDay(
													tempAnswer.getDateValue(),
													rule.getAnswerValueDateMin()))
												return determineTargetIndex(rule, currentPosition);
											break;
										case 8:
											if ((tempAnswer.getDateValue().after(rule.getAnswerValueDateMin())) &&
													(tempAnswer.getDateValue().before(rule.getAnswerValueDateMax())))
												return determineTargetIndex(rule, currentPosition);
											break;
										case 9:
											if ((tempAnswer.getDateValue().before(rule.getAnswerValueDateMin())) ||
													(tempAnswer.getDateValue().after(rule.getAnswerValueDateMax())))
												return determineTargetIndex(rule, currentPosition);
											break;
										case 10:
											// This evaluates as: same day as min, or strictly
											// after min and before max or on the max day, because
											// && binds tighter than ||.
											if ((DateUtils.isSameDay(tempAnswer.getDateValue(), rule.getAnswerValueDateMin())) ||
													(tempAnswer.getDateValue().after(rule.getAnswerValueDateMin())) &&
															(tempAnswer.getDateValue().before(rule.getAnswerValueDateMax())
																	|| DateUtils.isSameDay(tempAnswer.getDateValue(), rule.getAnswerValueDateMax())))
												return determineTargetIndex(rule, currentPosition);
											break;
										default:
											break;

									}
								}
							}
						}
						nextPosition = currentPosition + 1;
						break;
					// Single selected optional answer
					case QType.MULTIPLE:
					case QType.CATEGORY_GROUP:
						// Only a single selected option is considered, so none or several go to
						// the next index. Operator 2 compares the option id as a case-insensitive
						// string, and a match with target type 2 or an unknown type falls through
						// to the later rules.
						if (tempAnswer.getOptionalAnswersIDs() != null && tempAnswer.getOptionalAnswersIDs().length == 1) {
							for (BranchRule rule : tempQuestion.getBranchRules()) {
								if (rule.getOperatorID() == 2) {
									if (rule.getOptionalAnswerID().toString().equalsIgnoreCase(tempAnswer.getOptionalAnswersIDs()[0].toString())) {
										if (rule.getBranchTargetTypeID() == 0 || rule.getBranchTargetTypeID() == 1) {
											nextPosition = rule.getNextIndexNumber();
											return nextPosition;
										} else if (rule.getBranchTargetTypeID() == 3) {
											return -1;
										}
									}

								} else if (rule.getOperatorID() == 0) {
									return determineTargetIndex(rule, currentPosition);
								}
							}
						}
						nextPosition = currentPosition + 1;
						break;

					// Boolean answer
					case QType.BOOLEAN:
						// A rule applies only when both values are non-null. When they match,
						// target type 0 or 1 jumps and type 3 ends; when they differ, a rule with
						// operator 0 still decides through determineTargetIndex.
						for (BranchRule rule : tempQuestion.getBranchRules()) {
							if (tempAnswer.getBooleanValue() != null && rule.getAnswerValueBit() != null) {
								if (tempAnswer.getBooleanValue().equals(rule.getAnswerValueBit())) {
									if (rule.getBranchTargetTypeID() == 0 || rule.getBranchTargetTypeID() == 1) {
										nextPosition = rule.getNextIndexNumber();
										return nextPosition;
									} else if (rule.getBranchTargetTypeID() == 3) {
										return -1;
									}
								} else if (rule.getOperatorID() == 0) {
									return determineTargetIndex(rule, currentPosition);
								}
							}
						}
						nextPosition = currentPosition + 1;
						break;
				}
			} else {
				// Any item that is not a question advances by exactly one.
				nextPosition = currentPosition + 1;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nextPosition;
	}

	// Target types 0 and 1 jump to the rule's index, type 2 goes to the next item, type 3 ends the
	// questionnaire (-1).
	private int determineTargetIndex(BranchRule rule, int defaultPosition) {
		// Any other target type keeps defaultPosition, so the caller's position stays where it is.
		int result = defaultPosition;
		try {
			if (rule.getBranchTargetTypeID() == 0 ||
					rule.getBranchTargetTypeID() == 1) {
				result = rule.getNextIndexNumber();

			}

			if (rule.getBranchTargetTypeID() == 2) {
				result = defaultPosition + 1;
			}

			if (rule.getBranchTargetTypeID() == 3) {
				result = -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Back is ignored; leaving or stepping back happens only through the result codes the child
	 * screens return.
	 */
	public void onBackPressed() {
	}

	private void showCompletedSummary() {
		// Check the branching edit manner and re-organize the answers.
		setEditedQuestionnaire();

		// The summary screen opens when the showSurveySummary preference is on or the
		// questionnaire came from a ticket, and its result returns as REQUEST_SUBMIT_ANSWERS;
		// otherwise the answers go straight to QuestionnaireSubmitter.
		Intent summaryIntent;
		if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(),
				"showSurveySummary") || isFromTicket) {

			summaryIntent = new Intent(ScreenQuestionnaireManager.this,
					ScreenQuestionnaireLogDetails.class);
			summaryIntent.putExtra(
					"EXTRA_BY_OLD_QUESTIONNAIRES",
					false);

			summaryIntent.putExtra(
					"EXTRA_COMPLETION_DATE",
					new Date());
			summaryIntent.putExtra(
					"EXTRA_IS_FROM_TICKET",
					isFromTicket);
			if (questionWithManager != null
					&& questionWithManager.questionManager != null) {
				if (!TextUtils.isEmpty(QnAManager
						.getCurrentQuestionnaire(getApplicationContext()).getTitle())) {
					summaryIntent.putExtra("EXTRA_SURVEY_NAME", QnAManager
							.getCurrentQuestionnaire(getApplicationContext()).getTitle());
				}
			}
			// Set before starting, so a configuration change while the summary is open does not
			// relaunch a question screen.
			if (questionWithManager != null)
				questionWithManager.childScreenOpen = true;
			startActivityForResult(summaryIntent, REQUEST_SUBMIT_ANSWERS);
		} else {
			QuestionnaireSubmitter submitter = new QuestionnaireSubmitter(ScreenQuestionnaireManager.this, QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION);
			submitter.execute();
		}
	}

	/**
	 * Acts only in branching edit mode. Edited answers are copied onto the items by index, then
	 * every item without an entry in the edited breadcrumb loses its answer, and the edited
	 * breadcrumb replaces the main one. Clearing comes after copying, so an item off the new path
	 * ends with no answer even if it was edited.
	 */
	private void setEditedQuestionnaire() {
		try {
			if ((QnAManager.getCurrentQuestionnaire(getApplicationContext()).getHasBranching() != null &&
					QnAManager.getCurrentQuestionnaire(getApplicationContext()).getHasBranching() == true) && QnAManager.inEditBranchMode == true) {

				for (int i = 0; i < QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).size(); i++) {
					if (QnAManager.getEditedAnswers().get(i) != null) {
						(QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).elementAt(i)).setAnswerOfQuestion(QnAManager.getEditedAnswers().get(i));
					}
					if (QnAManager.getEditedBreadcrumbList().get(i) == null) {
						(QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).elementAt(i)).setAnswerOfQuestion(null);
					}
				}
				QnAManager.setBreadcrumbList(QnAManager.getEditedBreadcrumbList());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes everything stored for the current answer set: the answer rows and the photo files
	 * they name, the answer set row, and the photo answer rows with their files. The current
	 * answer set is nulled last, because every query reads its id.
	 */
	private void clearDBSavedAnswers() {
		PreferenceHelper
				.getPreferenceBooleanValue(ScreenQuestionnaireManager.this,
						"eventTriggeredTrackingEnabled");

		try {
			List<DBQuestionnaireAnswer> toBeDeleted = QuestionnaireHelper.getDBManager(getApplicationContext())
					.getDbQuestionnaireAnswerDao().queryBuilder().where()
					.eq("AnswerSetID", QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID()).query();

			// Remove any photo file if was placed.
			for (DBQuestionnaireAnswer ans : toBeDeleted) {
				// Each answer's JSON is parsed only to find a photo file name; a row that fails to
				// parse keeps its file but is still deleted with the rest.
				try {
					Answer answer = GsonUtils.createGson().fromJson((ans.getQuestionnaireAnswerContent()),
							Answer.class);
					if (answer != null
							&& !TextUtils.isEmpty(answer.getPhotoFileName())) {
						QuestionnaireHelper.deleteFile(getApplicationContext(),
								answer.getPhotoFileName(), null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			QuestionnaireHelper.getDBManager(getApplicationContext())
					.getDbQuestionnaireAnswerDao().delete(toBeDeleted);
			QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetDao().deleteById(QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID());

			try {

				List<PhotoAnswer> list = QuestionnaireHelper.getDBManager(getApplicationContext()).getPhotoAnswerDao().queryBuilder().where().eq("AnswerSetID", QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID()).query();
				if (list != null && list.size() > 0) {
					for (PhotoAnswer photoItem : list) {
						// A photo with a full path is deleted only if that path contains the
						// application folder as a path segment; one without a path is deleted by
						// file name alone.
						if (photoItem.getFullPath() != null) {
							if (photoItem.getFullPath().contains(File.separator + QnAManager.getApplicationFolder(getApplicationContext()) + File.separator))
								QuestionnaireHelper.deleteFile(getApplicationContext(), photoItem.getFileName(), photoItem.getFullPath());
						} else {
							QuestionnaireHelper.deleteFile(getApplicationContext(), photoItem.getFileName(), photoItem.getFullPath());
						}
					}
					QuestionnaireHelper.getDBManager(getApplicationContext()).getPhotoAnswerDao().delete(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			QuestionnaireHelper.setCurrentAnswerSet(null, getApplicationContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * The callers run on worker threads, so setResult and finish are posted to the UI thread; the
	 * calling thread carries on after this returns.
	 */
	private void setResultAndClose(final int result) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(result);
				finish();
			}
		});
		System.gc();
	}

	/**
	 * Only questions are timed. The first opening time is set once, the closing time is
	 * overwritten on each visit, and closing minus opening is added to the questionnaire total in
	 * milliseconds and, through TimeDuration, to the question's duration in seconds. Example:
	 * opening 60,000 and closing 105,000 add 45,000 to questionnaireDuration. A missing extra
	 * leaves its value at 0 in the difference.
	 */
	private void updateQuestionTimeStamps(Intent dataReturn,
										  QuestionnaireItem currentQuestion) {
		long openingIntentMillis = 0;
		long closingIntentMillis = 0;
		try {
			if (currentQuestion instanceof Question) {
				// SET OPENING DATE
				if (dataReturn
						.hasExtra("openingDate")) {
					openingIntentMillis = dataReturn
							.getLongExtra(
									"openingDate",
									GlobalVariables.GetCurrentDBTime()
											.getTime());
					Date openingIntentDate = new Date(openingIntentMillis);
					Date openingCurrentDate = ((Question) currentQuestion)
							.getFirstSighting();

					if (openingCurrentDate == null)
						((Question) currentQuestion)
								.setFirstSighting(openingIntentDate);
				}
				// SET CLOSING DATE
				if (dataReturn
						.hasExtra("closingDate")) {
					closingIntentMillis = dataReturn
							.getLongExtra(
									"closingDate",
									GlobalVariables.GetCurrentDBTime()
											.getTime());
					Date closingIntentDate = new Date(closingIntentMillis);
					((Question) currentQuestion).setLastSighting(closingIntentDate);
				}

				// SET DURATION
				long currentDuration = ((Question) currentQuestion)
						.getSightingDuration();
				long timeDifferenceMillis = closingIntentMillis
						- openingIntentMillis;
				QnAManager.questionnaireDuration += timeDifferenceMillis;
				TimeDuration td = new TimeDuration(timeDifferenceMillis);

				long timeDiffSeconds = td.getDurationInSeconds();

				((Question) currentQuestion)
						.setSightingDuration(currentDuration + timeDiffSeconds);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Category-group questions are skipped. For sections and other questions a returned answer is
	 * set on the item and saved as JSON against the link row between questionnaire and item: the
	 * first answer row of the current answer set is updated, or a new row with a random id is
	 * created. A null answer writes nothing, and neither does a missing link row.
	 */
	private void submitAnswersToCurrentQuestion(Intent data,
												QuestionnaireItem currentQuestion) {
		try {
			if (currentQuestion instanceof Section
					|| (currentQuestion instanceof Question && ((Question) currentQuestion)
					.getQuestionTypeID() != QType.CATEGORY_GROUP)) {
				QuestionnaireAnswer ans = (QuestionnaireAnswer) data
						.getParcelableExtra("ralmetix.fieldservice.extras.answer");

				if (ans != null)
					currentQuestion.setAnswerOfQuestion(ans);

				List<QuestionnaireQuestion> qqList = QuestionnaireHelper.getDBManager(getApplicationContext())
						.getQuestionnaireQuestionDao().queryBuilder().where().
								eq("QuestionnaireID", QnAManager
										.getCurrentQuestionnaire(getApplicationContext()).getID())
						.and().eq("QuestionnaireItemID",
								currentQuestion.getiD()).query();
				if (qqList != null && qqList.size() > 0) {
					List<DBQuestionnaireAnswer> answer = QuestionnaireHelper.getDBManager(getApplicationContext())
							.getDbQuestionnaireAnswerDao().queryBuilder().where()
							.eq("AnswerSetID", QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID()).and().eq("QuestionnaireQuestionID", qqList.get(0).getQuestionnaireQuestionID()).query();
					if (answer != null && answer.size() > 0) {
						if (ans != null) {
							answer.get(0).setQuestionnaireAnswerContent(
									GsonUtils.createGson().toJson(ans));
							answer.get(0).setDateUpdated(new Date());
							QuestionnaireHelper.getDBManager(getApplicationContext())
									.getDbQuestionnaireAnswerDao()
									.createOrUpdate(answer.get(0));
						}
					} else {
						if (ans != null) {
							DBQuestionnaireAnswer newAnswer = new DBQuestionnaireAnswer();
							newAnswer.setQuestionnaireAnswerID(UUID.randomUUID());
							newAnswer.setQuestionnaireQuestion(qqList.get(0));
							newAnswer.setAnswerSet(QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID());
							newAnswer.setDateCreated(new Date());
							if (qqList.get(0).getQuestionnaireItem() != null && qqList.get(0).getQuestionnaireItem().getQuestionnaireItemID() != null)
								newAnswer.setQuestionnaireItemID(qqList.get(0).getQuestionnaireItem().getQuestionnaireItemID());
							newAnswer.setQuestionnaireAnswerContent(GsonUtils.createGson().toJson(ans));
							QuestionnaireHelper.getDBManager(getApplicationContext())
									.getDbQuestionnaireAnswerDao()
									.createOrUpdate(newAnswer);
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Edit mode keeps answers out of the database: the answer goes to the item's edited answer and
	 * to the static edited-answers map under qIndex, where setEditedQuestionnaire applies it once
	 * the summary is reached. A null answer changes neither.
	 */
	private void submitEditedAnswerToQuestion(Intent data,
											  QuestionnaireItem currentQuestion, int qIndex) {
		try {
			QuestionnaireAnswer ans = (QuestionnaireAnswer) data
					.getParcelableExtra("ralmetix.fieldservice.extras.answer");

			if (ans != null) {
				currentQuestion.setEditedAnswer(ans);

				QnAManager.getEditedAnswers().put(qIndex, ans);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True only for display mode 1 without branching; a null branching flag fails when unboxed
	 * and, like any other exception here, gives false.
	 */
	private boolean isSinglePage() {
		boolean status = false;
		try {
			if (questionWithManager.questionManager.getCurrentQuestionnaire(getApplicationContext())
					.getDisplayMode() != null)
				if (questionWithManager.questionManager.getCurrentQuestionnaire(getApplicationContext())
						.getDisplayMode().intValue() == 1
						&& questionWithManager.questionManager
						.getCurrentQuestionnaire(getApplicationContext())
						.getHasBranching() == false)
					status = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}

	/**
	 * Picks the child screen: the survey page in single-page mode, ScreenQuestion for a question,
	 * ScreenSectionManager for a section, and nothing for a null item outside single-page mode.
	 * isEdit adds the summary-edit flag, previous asks a section to start from its end, and
	 * position selects a question inside a section.
	 */
	private void showQuestionScreen(boolean isEdit, boolean previous, Integer position) {
		try {
			if (isSinglePage()) {
				Intent surveyPageIntent = new Intent(ScreenQuestionnaireManager.this,
						ScreenSurveyPage.class);
				if (questionWithManager != null)
					questionWithManager.childScreenOpen = true;
				startActivityForResult(surveyPageIntent, REQUEST_SHOW_QUESTION);
			} else if (questionWithManager != null &&
					questionWithManager.currentQuestion != null &&
					questionWithManager.currentQuestion instanceof Question) {
				Intent questionIntent = new Intent(getApplicationContext(),
						ScreenQuestion.class);
				// updateQuestionTimeStamps reads openingDate back from the result data to time
				// this visit.
				questionIntent.putExtra("openingDate",
						GlobalVariables.GetCurrentDBTime().getTime());
				questionIntent.putExtra("ralmetix.fieldservice.extras.question",
						questionWithManager.currentQuestion);
				questionIntent.putExtra("EXTRA_POSITION", currentItemPosition);
				if (questionWithManager != null && questionWithManager.questionManager != null) {
					if (QnAManager
							.getCurrentQuestionnaire(getApplicationContext()) != null &&
							QnAManager
									.getCurrentQuestionnaire(getApplicationContext()).getTitle() != null) {
						questionIntent.putExtra("EXTRA_SURVEY_TITLE",
								QnAManager.getCurrentQuestionnaire(getApplicationContext()).getTitle());
					}
				}

				if (!TextUtils.isEmpty(flavor) && flavor.equalsIgnoreCase("etva")) {
					questionIntent.putExtra(EXTRA_FLAVOR, flavor);
					questionIntent.putExtra(EXTRA_AVERAGE_NUMBER, averageNumber);
					questionIntent.putExtra(EXTRA_PREVIOUS_MEASUEREMENT, previousMeasureNumber);
				}

				if (isEdit)
					questionIntent.putExtra("EXTRA_IS_SUMMARY_EDIT", true);
				questionWithManager.childScreenOpen = true;
				startActivityForResult(questionIntent, REQUEST_SHOW_QUESTION);
			} else if (questionWithManager.currentQuestion instanceof Section) {
				boolean noItemSection = false;
				Intent questionIntent = new Intent(getApplicationContext(),
						ScreenSectionManager.class);
				questionIntent.putExtra(
						"openingDate",
						GlobalVariables.GetCurrentDBTime().getTime());
				questionIntent.putExtra("ralmetix.fieldservice.extra.section",
						questionWithManager.currentQuestion);

				questionIntent.putExtra(
						"ralmetix.fieldservice.extra.startfromend", previous);

				// A section counts as having no items only when its item array is non-null and
				// empty.
				if (((Section) questionWithManager.currentQuestion).getItems() != null && ((Section) questionWithManager.currentQuestion).getItems().length <= 0) {
					noItemSection = true;
					questionIntent.putExtra("EXTRA_SECTION_WITH_NO_ITEMS", true);
				}

				if (questionWithManager != null && questionWithManager.questionManager != null) {
					if (QnAManager
							.getCurrentQuestionnaire(getApplicationContext()) != null &&
							QnAManager
									.getCurrentQuestionnaire(getApplicationContext()).getTitle() != null) {
						questionIntent.putExtra("EXTRA_SURVEY_TITLE",
								QnAManager.getCurrentQuestionnaire(getApplicationContext()).getTitle());
					}
				}

				questionIntent.putExtra("EXTRA_SECTION_TYPE",
						((Section) questionWithManager.currentQuestion).getSectionTypeID());

				UUID questionnaireId = QnAManager
						.getCurrentQuestionnaire(getApplicationContext()).getID();
				UUID sectionId = questionWithManager.currentQuestion.getiD();
				// Merchandizing info is filtered for this screen: entries matching this
				// questionnaire and section, or, for a section without items, any entry of this
				// questionnaire. Each is kept only if the preference for its type (promotion or
				// last measurement) is on, and the extra is added only when something remains.
				if (merchInfo != null && questionnaireId != null && sectionId != null) {
					System.out
							.println(QnAManager
									.getCurrentQuestionnaire(getApplicationContext()).getID()
									.toString());
					List<MerchandizingInfo> merchInfoForLocation = new ArrayList<MerchandizingInfo>();
					if (!noItemSection) {
						for (MerchandizingInfo temp : merchInfo) {

							if (temp.getQuestionnaireID() != null && temp.getSectionID() != null &&
									temp.getQuestionnaireID().toString().equalsIgnoreCase(questionnaireId.toString()) &&
									temp.getSectionID().toString().equalsIgnoreCase(sectionId.toString())) {
								if (PreferenceHelper
										.getPreferenceBooleanValue(
												getApplicationContext(),
												"showPromotion") && temp.getType().intValue() == MerchandizingInfo.TYPE_VALUE_PROMOTION)
									merchInfoForLocation.add(temp);
								if (PreferenceHelper
										.getPreferenceBooleanValue(
												getApplicationContext(),
												"showLastMeasurement") && temp.getType().intValue() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT)
									merchInfoForLocation.add(temp);
							}
						}
					} else {

						for (MerchandizingInfo temp : merchInfo) {

							if (temp.getQuestionnaireID() != null &&
									temp.getQuestionnaireID().toString().equalsIgnoreCase(questionnaireId.toString())) {
								if (PreferenceHelper
										.getPreferenceBooleanValue(
												getApplicationContext(),
												"showPromotion") && temp.getType().intValue() == MerchandizingInfo.TYPE_VALUE_PROMOTION)
									merchInfoForLocation.add(temp);
								if (PreferenceHelper
										.getPreferenceBooleanValue(
												getApplicationContext(),
												"showLastMeasurement") && temp.getType().intValue() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT)
									merchInfoForLocation.add(temp);
							}
						}
					}

					if (!merchInfoForLocation
							.isEmpty())
						questionIntent.putExtra(
								"ralmetix.fieldservice.extra.limited.merchandizing.info",
								merchInfoForLocation
										.toArray(new MerchandizingInfo[merchInfoForLocation
												.size()]));

				}
				if (isEdit) {
					questionIntent.putExtra(
							"EXTRA_IS_SUMMARY_EDIT", true);
				}
				if (position != null) {
					questionIntent.putExtra("ralmetix.fieldservice.extra.sectionQuestionPosition", position);
				}
				// Set before starting, as in the other branches, so a restored instance waits for
				// this child's result instead of opening another screen.
				questionWithManager.childScreenOpen = true;
				startActivityForResult(questionIntent, REQUEST_SHOW_QUESTION);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the static state this screen owns, so a later launch starts a fresh session
		// unless a retained holder is handed back; the title view is also unregistered from
		// offline updates.
		try {
			assetID = null;
			questionWithManager = null;
			QnAManager.lastPageNumber = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		QuestionnaireHelper.unregisterOfflineListener(customTitleView);
		if (customTitleView != null)
			customTitleView = null;
		super.onDestroy();
	}
}
