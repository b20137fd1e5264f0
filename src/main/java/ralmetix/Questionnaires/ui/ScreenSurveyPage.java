/*
 * Hosts the survey as a Cordova web page. onCreate loads the bundled index.html and starts a
 * loader that, after a fixed 2 second wait, sends the fetched items as JSON to the page's
 * handleJSON; appendQuestion later pushes one further item at a time. Camera results are forwarded
 * with setPhoto. submitQuestionnaire and cancel end the activity, returning the answers and a
 * closing time. NFC foreground dispatch is on only while the activity is resumed.
 */
package ralmetix.Questionnaires.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.GlobalVariables;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.plugins.SurveyPlugin;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.cordova.CordovaActivity;

public class ScreenSurveyPage extends CordovaActivity
{
	/**
	 * Same key string as EXTRA_QUESTIONNAIRE_ITEMS, so returned answers sit under the key the
	 * incoming items used.
	 */
	public static final String EXTRA_ANSWERS="EXTRA_QUESTIONNAIRE_ITEMS";
	public static final String EXTRA_QUESTIONNAIRE_ITEMS="EXTRA_QUESTIONNAIRE_ITEMS";
	public static final String EXTRA_SCAN_ID = "EXTRA_SCAN_ID";
	public static final String EXTRA_BADGE_ID = "EXTRA_BADGE_ID";
	public static final String EXTRA_SHOW_BADGE_INFO = "EXTRA_SHOW_BADGE_INFO";
	
	public static final int FINISH_SINGLE_PAGE=0;
	public static final int WS_SUBMIT_PROGRESS_DIALOG_ID=33;

	private boolean showQuestionNumber = false;
	private String companyName;
	private QuestionnaireItem[] questionnaireItems=null;
	/**
	 * True only when the intent carries a non-null item array; sent to the page through
	 * setIsForEdit before handleJSON.
	 */
	boolean isForEdit=false;
	private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isForEdit=false;
		if(Build.VERSION.SDK_INT>=19)
		{
		}
		super.loadUrl("file:///android_asset/www/index.html");
		try
		{
			showQuestionNumber = PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showQuestionNumber");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Each Parcelable is cast to QuestionnaireItem, so an element of another type throws
		// ClassCastException from onCreate.
		if (getIntent().hasExtra(EXTRA_QUESTIONNAIRE_ITEMS)) 
		{
			Parcelable[] allParcelables = getIntent().getExtras().getParcelableArray(EXTRA_QUESTIONNAIRE_ITEMS);
			if(allParcelables!=null)
			{
				isForEdit=true;
				questionnaireItems=new QuestionnaireItem[allParcelables.length];
				for(int i=0;i<allParcelables.length;i++)
				{
					questionnaireItems[i] = (QuestionnaireItem) allParcelables[i];
				}
			}
		}
		InitialisationTask loader=new InitialisationTask();
		// THREAD_POOL_EXECUTOR lets the loader run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor.
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		if(!isForEdit)
		{
			Thread t=new Thread(new Runnable() {
				
				@Override
				public void run()
				{
				}
			});
			t.start();
		}

		if (Build.VERSION.SDK_INT >= 10) {
			// Nfc detection is supported on API 10 or higher
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);

			// Create a PendingIntent that gets delivered simply when
			// NFC is detected, to wake for the focused activity

			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case SurveyPlugin.REQUEST_TAKE_PHOTO:
				// Forwarded only when the result is OK and holds fileName, and skipped if filePath
				// is empty; both values are escaped for a single-quoted JavaScript string.
				if(resultCode==Activity.RESULT_OK && data.hasExtra("fileName"))
				{
					data.getExtras().getString("fileName");
					String filePath=data.getExtras().getString("filePath");
					UUID questionid =(UUID)data.getExtras().getSerializable("EXTRA_QUESTION_ID");
					if(!TextUtils.isEmpty(filePath))
					{
						appView.sendJavascript("setPhoto('"+StringEscapeUtils.escapeEcmaScript(filePath)+"','"+StringEscapeUtils.escapeEcmaScript(questionid.toString())+"');");
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
    protected void onPause() {
		// Disabling dispatch before super.onPause matches the enable in onResume, since Android
		// allows foreground dispatch only while the activity is in the foreground.
		if (nfcAdapter != null)
        nfcAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	try{
			if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
        
    }

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog=null;
		switch(id)
		{
		case WS_SUBMIT_PROGRESS_DIALOG_ID:
			dialog=DisplayablesHelper.createProgressDialog(this, getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SUBMISSION_TITLE),getString(R.string.PROGRESS_DIALOG_QUESTIONNAIRE_SUBMISSION_PROMPT) , true);
			 break;
		}
		return dialog;
	}

	public void submitQuestionnaire(QuestionnaireAnswer[] answers)
	{
		// Result code 11 marks a submission and 1 a cancel, which returns null answers.
		setResultAndFinish(answers, 11);

	}
	public void cancel()
	{
		setResultAndFinish(null, 1);
	}

	private void setResultAndFinish(QuestionnaireAnswer[] answers,int result)
	{
		Intent dataReturn=new Intent();
		dataReturn.putExtra(EXTRA_ANSWERS, answers);
		// The closing time is sent as epoch milliseconds taken from
		// GlobalVariables.GetCurrentDBTime.
		dataReturn.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());
		setResult(result, dataReturn);
		finish();
	}
	
	protected String wrapJSWithOnReady(String js) 
	{
		// Defers the snippet until the page's DOM is ready, relying on the page to define $.
		return "$(document).ready(function(){" + js + "});";
    }

	public void appendQuestion(int lastIndex)
	{
		// The work runs on a new thread after a 150 ms pause and sends only the single item after
		// lastIndex.
		final int index=lastIndex;
		Thread t=new Thread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(150);

					// With 5 items and lastIndex 2, subList(3, 4) gives item 3 and the page
					// receives appendQuestion(json, 3); for lastIndex 4 or a one-item list nothing
					// is sent.
					if(QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).size() > 1 && index + 1 < QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).size())
					{
						List<QuestionnaireItem> qItems = QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).subList(index + 1, index + 2);
						String qJSON=GsonUtils.createGson().toJson(qItems.toArray(new QuestionnaireItem[0]));
						String ret="appendQuestion("+qJSON+","+String.valueOf(index+1)+");";
						appView.sendJavascript(ret);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		t.start();


	}

	
		
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	private class InitialisationTask extends AsyncTask<Void,Void,QuestionnaireItem[]>
	{
		@Override
		protected QuestionnaireItem[] doInBackground(Void... params)
		{
			QuestionnaireItem[] items=null;
			try
			{
				// A null list throws here, items stays null and onPostExecute sends nothing.
				Thread.sleep(2000);
				List<QuestionnaireItem> initialQuestions = QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext());
				items=initialQuestions.toArray(new QuestionnaireItem[0]);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPostExecute(QuestionnaireItem[] result)
		{
			if(result!=null)
			{
				try
				{
					// startedDate is stamped when the page is handed its questions, not when the
					// activity is created.
					QnAManager.startedDate=new Date();
					String jString=GsonUtils.createGson().toJson(result);
					// escapeXml turns an apostrophe into its entity and escapeEcmaScript escapes
					// backslashes and line breaks, so the title cannot end or break the
					// single-quoted literal. The page receives the XML-escaped form. The arguments are
					// the title, the items as JSON, the total count, scanActionMode and
					// showQuestionNumber.
					appView.sendJavascript("setIsForEdit('"+String.valueOf(isForEdit)+"');");appView.sendJavascript(wrapJSWithOnReady("handleJSON('"+ StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeXml(QnAManager.getCurrentQuestionnaire(getApplicationContext()).getTitle()))+"',"+jString+","+String.valueOf(QnAManager.getInitiallyFetchedQuestionnaire(getApplicationContext()).size())+","+String.valueOf(PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "scanActionMode"))+","+String.valueOf(PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showQuestionNumber"))+");"));

				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}
}
