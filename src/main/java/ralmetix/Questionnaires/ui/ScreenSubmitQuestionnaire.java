/*
 * Final screen of a questionnaire run: both buttons start the same background task, which builds a
 * QuestionnaireAnswers record from the answered items and hands it to the QnAManager submit
 * listener. The task also backs the record up, passes on one PhotoAnswer per photo file, and marks
 * the current answer set as sent and completed. The answered items are snapshotted in onCreate and
 * skipped questions arrive as an intent extra. On success the activity returns RESULT_OK and
 * finishes; on failure a yes/no dialog lets the user leave anyway or stay.
 */
package ralmetix.Questionnaires.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireException;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.SectionAnswer;
import ralmetix.Questionnaires.model.SkippedQuestion;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.Date;
import java.util.Vector;

public class ScreenSubmitQuestionnaire extends BaseConnectionIndicatorActivity 
{

	/**
	 * Intent extra key for a Parcelable array of SkippedQuestion objects, copied into
	 * skippedQuestions in onCreate and sent with the answers.
	 */
	public static final String EXTRA_SKIPPED_QUESTIONS="EXTRA_SKIPPED_QUESTIONS";
	
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog; they must
	 * stay distinct.
	 */
	public static final int SAVE_AND_CONTINUE_DIALOG_ID=44;
	public static final int WS_SUBMIT_PROGRESS_DIALOG_ID=33;
	public static final int DB_SUBMIT_PROGRESS_DIALOG_ID=55;
	
	private CustomTitleView customTitleView;
	private Button btnSubmit;
	/**
	 * Snapshot of the fetched items taken in onCreate; only items whose answer is non-null are
	 * submitted.
	 */
	private QuestionnaireItem[] completedQuestionnaire;

	private SkippedQuestion[] skippedQuestions;
	private LinearLayout buttonsLayout;
	@Override
	public void setTitle(CharSequence title) 
	{
		// Until onCreate has found the custom title view the title is dropped, and super.setTitle
		// is never called.
		if(customTitleView!=null)
		{
			customTitleView.setTitle(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formstartsubmitting);
		setUpToolbar();
		customTitleView = (CustomTitleView)findViewById(R.id.customTitle);
		QuestionnaireHelper.registerOfflineListener(customTitleView);
		QuestionnaireHelper.initializePhoneInfoCollector(getApplicationContext()).startListening();
		// Stays null when the manager holds no fetched questionnaire, in which case the submit
		// task sends nothing.
		if(QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())!=null)
		{
			completedQuestionnaire=QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).toArray(new QuestionnaireItem[0]);
		}
		buttonsLayout = (LinearLayout)findViewById(R.id.submissionButtonsLayout);
		btnSubmit = (Button)findViewById(R.id.btnSavePollAnswers);
		try
		{
			 // System.arraycopy checks each element's type, so an entry that is not a
			 // SkippedQuestion throws ArrayStoreException, caught below; without the extra,
			 // skippedQuestions stays null and is sent as null.
			 Parcelable[] temp=getIntent().getParcelableArrayExtra(EXTRA_SKIPPED_QUESTIONS);
			 if(temp!=null)
			 {
				 skippedQuestions=new SkippedQuestion[temp.length];
				 System.arraycopy(temp, 0,skippedQuestions , 0,skippedQuestions.length);
			 }			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() 
	{
		// Orientation is applied before super.onResume on every resume, not only at creation.
		QuestionnaireHelper.setOrientation(this);
		super.onResume();
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	/**
	 * True when answers already holds a SectionAnswer whose section id, compared as a string
	 * ignoring case, equals sAnswer's; other answer kinds are skipped.
	 */
	private boolean isContainedInList(Vector<QuestionnaireAnswer> answers,SectionAnswer sAnswer)
	{
		boolean found=false;
		try
		{
			for(QuestionnaireAnswer qAnswer : answers)
			{
				if(qAnswer instanceof SectionAnswer)
				{
					if(((SectionAnswer)qAnswer).getSectionID().toString().equalsIgnoreCase(sAnswer.getSectionID().toString()))
					{						
						found=true;
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// a failed comparison is treated as a match
			found=true;
		}
		return found;
	}
	/**
	 * Each call starts a new task in web-service mode; the View parameter lets it act as a click
	 * handler.
	 */
	public void submitQuestionnaireNow(View v)
	{
		QuestionnaireSubmitter WSSubmissionTask=new QuestionnaireSubmitter(QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION);
		WSSubmissionTask.execute();
	}
	public void submitQuestionnaireLater(View v)
	{
		QuestionnaireSubmitter DBSubmissionTask=new QuestionnaireSubmitter(QuestionnaireSubmitter.DATABASE_SUBMISSION);
		DBSubmissionTask.execute();

	}
	
	/**
	 * mode picks the progress dialog. Both modes hand the answers to the submit listener, whose
	 * send queue keeps them until it sends them.
	 */
	private class QuestionnaireSubmitter extends AsyncTask<Void,Void,Boolean>
	{
		
		public static final int WEB_SERVICE_SUBMISSION=1;
		public static final int DATABASE_SUBMISSION=2;
		
		private int mode;
		public QuestionnaireSubmitter(int mode)
		{
			this.mode=mode;
		}
		@Override
		protected void onPreExecute() 
		{
			// An unknown mode shows no dialog, and doInBackground then does no work yet reports
			// success.
			switch(mode)
			{
				case QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION:
					showDialog(WS_SUBMIT_PROGRESS_DIALOG_ID);
					break;
				  case QuestionnaireSubmitter.DATABASE_SUBMISSION:
					showDialog(DB_SUBMIT_PROGRESS_DIALOG_ID);
					break;
			}
			
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			Boolean success= false;
			
			try
			{
				switch(mode)
				{
					case QuestionnaireSubmitter.DATABASE_SUBMISSION:
					case QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION:
						// A missing or empty fetched list skips all work but still reaches
						// success=true, so the screen finishes with RESULT_OK without submitting.
						if(QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext())!=null && QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).size()>0)
						{
							// The completion date is optional; when absent the ended time is the
							// moment of submission.
							Date completionDate=(Date)getIntent().getSerializableExtra("EXTRA_COMPLETION_DATE");
							QuestionnaireAnswers qAnswers=new QuestionnaireAnswers();
							Vector<QuestionnaireAnswer> answers=new Vector<QuestionnaireAnswer>();
							// Answers come from the onCreate snapshot while the check above reads
							// the live list, so both must be non-empty for anything to be sent.
							if(completedQuestionnaire!=null && completedQuestionnaire.length>0)
							{
								for(QuestionnaireItem qItem : completedQuestionnaire)
								{
									if(qItem.getAnswerOfQuestion()!=null)
									{
										answers.add(qItem.getAnswerOfQuestion());
									}
								}								
								qAnswers.setID(QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID());
								qAnswers.setEmployeeID(QuestionnaireHelper.USER_ID);
								qAnswers.setQuestionnaireID(QnAManager.getCurrentQuestionnaire(getApplicationContext()).getID());
								qAnswers.setStartedTime(QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getDateCreated());
								qAnswers.setEndedTime(completionDate==null ? new Date():completionDate);
								qAnswers.setAnswers(answers.toArray(new QuestionnaireAnswer[0]));
								qAnswers.setSkippedQuestions(skippedQuestions);
								// A route id held by QnAManager takes precedence over the helper's
								// current route id.
								if(QnAManager.routeID!=null)
								{
									qAnswers.setRouteID(QnAManager.routeID);
								}
								else
								{
									qAnswers.setRouteID(QuestionnaireHelper.CURRENT_ROUTE_ID);
								}
								// The flag is cleared once consumed, so the next questionnaire is
								// not marked as a task unless it is set again.
								if(QnAManager.taskQuestionnaire)
								{
									qAnswers.setForTask(true);
									QnAManager.taskQuestionnaire=false;
								}
								// The listener gets the answers before the backup is written; an
								// exception from either goes to the outer catch, skipping the
								// photo and answer-set steps.
								QnAManager.getSubmitListener(getApplicationContext()).submitQuestionnaire(qAnswers);
								QuestionnaireHelper.backupQuestionnaire(getApplicationContext(), qAnswers);
								
								QuestionnaireAnswer[] answersArray=qAnswers.getAnswers();
								for(QuestionnaireAnswer qAnswer : answersArray)
								{
									if(qAnswer instanceof Answer)
									{
										// The try sits inside the loop over answers, so a bad file
										// name stops only the remaining photos of that answer and
										// the next answer is still processed.
										try
										{
											if(((Answer)qAnswer).getPhotoFileNames()!=null && ((Answer)qAnswer).getPhotoFileNames().size()>0)
											{
												for(String fileName : ((Answer)qAnswer).getPhotoFileNames())
												{
													// the photo's capture time in millis sits between '_' and '.' in its file name
													long millis=Long.parseLong((String)fileName.subSequence(fileName.indexOf("_")+1,fileName.indexOf(".")));
													// For img_1234.jpg the text between '_' and '.' is
													// 1234, giving a Date 1234 ms after the epoch; with
													// no '_' parsing starts at index 0, and a missing
													// '.' or non-digits throws.
													PhotoAnswer photoItem=new PhotoAnswer(QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID(), ((Answer)qAnswer).getQuestionID(), new Date(millis), fileName);
													new QueueItem(QuestionnaireHelper.CompanyName, GsonUtils.createGson().toJson(photoItem), 49, new Date(), null,QnAManager.PHOTO_ANSWER_TYPE,false);
													QnAManager.getSubmitListener(getApplicationContext()).submitPhotoAnswer(photoItem);
												}
											}									
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
								}
								// Reached only after every submit call above returned; the answer
								// set is flagged sent and completed and written back through its
								// own DAO.
								QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).setHasBeenSent(true);
								QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).setIsCompleted(true);
								QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetDao().update(QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()));
							}
							
						}					
						break;
						
				}
				success=true;
				
			}
			catch(Exception ex)
			{
				// A QuestionnaireException is rethrown as an unchecked IllegalArgumentException
				// out of doInBackground; any other exception is printed and leaves success false,
				// which shows the save-and-continue dialog.
				if(ex instanceof QuestionnaireException)
				{
					throw new IllegalArgumentException();
				}
				else
				{
					ex.printStackTrace();
				}
			}
			
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			switch(mode)
			{
			  case QuestionnaireSubmitter.WEB_SERVICE_SUBMISSION:
				  removeDialog(WS_SUBMIT_PROGRESS_DIALOG_ID);
				  break;
			  case QuestionnaireSubmitter.DATABASE_SUBMISSION:
				removeDialog(DB_SUBMIT_PROGRESS_DIALOG_ID);
				break;
			}
			// On success the page counter is reset; for a task questionnaire the answer set id is
			// kept in QnAManager.answersetid, otherwise it is cleared.
			if(result)
			{
				QnAManager.lastPageNumber=0;
				if(QnAManager.isForTask)
				{
					QnAManager.answersetid=QuestionnaireHelper.getCurrentAnswerSet(getApplicationContext()).getAnswerSetID();
				}
				else
				{
					QnAManager.answersetid=null;
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
			else
			{
				showDialog(SAVE_AND_CONTINUE_DIALOG_ID);
			}
		}
		
		
	}
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog=null;
		switch(id)
		{
			case DB_SUBMIT_PROGRESS_DIALOG_ID:
				dialog=DisplayablesHelper.createProgressDialog(this, getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SAVE_TITLE),getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SAVE_PROMPT) , true);
				break;
			case WS_SUBMIT_PROGRESS_DIALOG_ID:
				dialog=DisplayablesHelper.createProgressDialog(this, getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SUBMISSION_TITLE),getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SUBMISSION_PROMPT) , true);
				break;
			case SAVE_AND_CONTINUE_DIALOG_ID:
				// Yes leaves with RESULT_OK and the page counter reset without retrying the
				// submission; No only dismisses the dialog so either button can be tried again.
				dialog=DisplayablesHelper.createConfirmationDialogYesNo(this,getString(R.string.SAVE_ANSWERSET_AND_PROCEED_DIALOG_TITLE),getString(R.string.SAVE_ANSWERSET_AND_PROCEED_DIALOG_PROMPT) , new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) 
					{
						QnAManager.lastPageNumber=0;
						setResult(Activity.RESULT_OK);
						finish();
						removeDialog(SAVE_AND_CONTINUE_DIALOG_ID);
					}
				}, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) 
					{
						removeDialog(SAVE_AND_CONTINUE_DIALOG_ID);
					}
				});
				break;
		}
		return dialog;
	}
	@Override
	protected void onDestroy() 
	{
		try
		{
			// Views and the button background's callback are released; any failure here is only
			// printed.
			if(buttonsLayout!=null)
			{
				buttonsLayout.removeAllViews();
				buttonsLayout=null;
			}
			if(btnSubmit.getBackground()!=null)
			{
				btnSubmit.getBackground().setCallback(null);
				btnSubmit.setBackgroundDrawable(null);
			}
			btnSubmit=null;
			completedQuestionnaire=null;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Pairs with the registration in onCreate and runs outside the try, so it happens even if
		// the cleanup above fails.
		QuestionnaireHelper.unregisterOfflineListener(customTitleView);
		if(customTitleView!=null)
		{
			customTitleView=null;
		}
		System.gc();
		super.onDestroy();
	}
	
}
