package ralmetix.Questionnaires.asynctasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Parcelable;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireException;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.SkippedQuestion;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Submits the current questionnaire for the screen that ends it (ScreenQuestionnaireManager,
 * ScreenQuestionnaireLogDetails), as ScreenSubmitQuestionnaire's own submitter does: the answers go
 * to the submit listener, the backup file is written, each photo goes to the listener as a
 * PhotoAnswer and the answer set is marked sent and completed. On success the host is finished with
 * RESULT_OK. The answers are the fetched items' own, or those given (the single-page survey); the
 * ticket action (0 leave open, 1 close) is sent with them.
 */
public class QuestionnaireSubmitter extends AsyncTask<Void, Void, Boolean> {

	public static final int WEB_SERVICE_SUBMISSION = 1;

	private final Activity activity;
	private final int mode;
	private QuestionnaireAnswer[] givenAnswers;
	private int ticketAction;
	private Dialog progressDialog;

	public QuestionnaireSubmitter(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	public QuestionnaireSubmitter(Activity activity, int mode, QuestionnaireAnswer[] answers) {
		this(activity, mode);
		this.givenAnswers = answers;
	}

	public QuestionnaireSubmitter(Activity activity, int mode, int ticketAction) {
		this(activity, mode);
		this.ticketAction = ticketAction;
	}

	/**
	 * The hosts start it from worker threads too, so the dialog is shown on the UI thread.
	 */
	@Override
	protected void onPreExecute() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = DisplayablesHelper.createProgressDialog(activity, activity.getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SUBMISSION_TITLE),
						activity.getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SUBMISSION_PROMPT), true);
				progressDialog.show();
			}
		});
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Context context = activity.getApplicationContext();
		try {
			if (mode == WEB_SERVICE_SUBMISSION) {
				Vector<QuestionnaireItem> items = QnAManager.getInitiallyFetchedQuestionnaire(context);
				// Nothing fetched and nothing given: there is nothing to send.
				if (givenAnswers == null && (items == null || items.isEmpty()))
					return true;
				Vector<QuestionnaireAnswer> answers = new Vector<QuestionnaireAnswer>();
				if (givenAnswers != null) {
					answers.addAll(Arrays.asList(givenAnswers));
				} else {
					// Unanswered items are left out.
					for (QuestionnaireItem qItem : items) {
						if (qItem.getAnswerOfQuestion() != null)
							answers.add(qItem.getAnswerOfQuestion());
					}
				}

				Date completionDate = (Date) activity.getIntent().getSerializableExtra("EXTRA_COMPLETION_DATE");
				Parcelable[] skipped = activity.getIntent().getParcelableArrayExtra("EXTRA_SKIPPED_QUESTIONS");
				QuestionnaireAnswers qAnswers = new QuestionnaireAnswers();
				qAnswers.setID(QuestionnaireHelper.getCurrentAnswerSet(context).getAnswerSetID());
				qAnswers.setEmployeeID(QuestionnaireHelper.USER_ID);
				qAnswers.setQuestionnaireID(QnAManager.getCurrentQuestionnaire(context).getID());
				qAnswers.setStartedTime(QuestionnaireHelper.getCurrentAnswerSet(context).getDateCreated());
				qAnswers.setEndedTime(completionDate == null ? new Date() : completionDate);
				qAnswers.setAnswers(answers.toArray(new QuestionnaireAnswer[0]));
				if (skipped != null) {
					SkippedQuestion[] skippedQuestions = new SkippedQuestion[skipped.length];
					System.arraycopy(skipped, 0, skippedQuestions, 0, skipped.length);
					qAnswers.setSkippedQuestions(skippedQuestions);
				}
				qAnswers.setRouteID(QnAManager.routeID != null ? QnAManager.routeID : QuestionnaireHelper.CURRENT_ROUTE_ID);
				if (QnAManager.taskQuestionnaire) {
					qAnswers.setForTask(true);
					QnAManager.taskQuestionnaire = false;
				}
				qAnswers.setTicketAction(ticketAction);
				QnAManager.getSubmitListener(context).submitQuestionnaire(qAnswers);
				QuestionnaireHelper.backupQuestionnaire(context, qAnswers);

				for (QuestionnaireAnswer qAnswer : qAnswers.getAnswers()) {
					if (!(qAnswer instanceof Answer) || ((Answer) qAnswer).getPhotoFileNames() == null)
						continue;
					try {
						for (String fileName : ((Answer) qAnswer).getPhotoFileNames()) {
							// the photo's capture time in millis sits between '_' and '.' in its file name
							long millis = Long.parseLong((String) fileName.subSequence(fileName.indexOf("_") + 1, fileName.indexOf(".")));
							PhotoAnswer photoItem = new PhotoAnswer(qAnswers.getID(), ((Answer) qAnswer).getQuestionID(), new Date(millis), fileName);
							QnAManager.getSubmitListener(context).submitPhotoAnswer(photoItem);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				QuestionnaireHelper.getCurrentAnswerSet(context).setHasBeenSent(true);
				QuestionnaireHelper.getCurrentAnswerSet(context).setIsCompleted(true);
				QuestionnaireHelper.getCurrentAnswerSet(context).getAnswerSetDao().update(QuestionnaireHelper.getCurrentAnswerSet(context));
			}
			return true;
		} catch (Exception ex) {
			if (ex instanceof QuestionnaireException)
				throw new IllegalArgumentException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Success finishes the host with RESULT_OK; a failure asks whether to go on with the answers
	 * saved (yes finishes the same way).
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (result) {
			QnAManager.answersetid = QnAManager.isForTask ? QuestionnaireHelper.getCurrentAnswerSet(activity.getApplicationContext()).getAnswerSetID() : null;
			finishHost();
		} else {
			DisplayablesHelper.createConfirmationDialogYesNo(activity, activity.getString(R.string.SAVE_ANSWERSET_AND_PROCEED_DIALOG_TITLE),
					activity.getString(R.string.SAVE_ANSWERSET_AND_PROCEED_DIALOG_PROMPT), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finishHost();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	private void finishHost() {
		QnAManager.lastPageNumber = 0;
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
