/*
 * Receives commands from the Cordova web survey page and passes them to native code. execute picks
 * a branch by action name, ignoring case, and usually parses the JSON arguments with Gson. It then
 * calls the hosting ScreenSurveyPage, QnAManager, preferences or a camera activity, and posts work
 * that changes the screen to the UI thread. Any exception, including a host activity that is not a
 * ScreenSurveyPage, is logged and handed to the base plugin's execute.
 */
package ralmetix.Questionnaires.plugins;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.aldabex.camera.CameraActivity;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.GsonUtils;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.ui.ScreenSurveyPage;

import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SurveyPlugin extends CordovaPlugin
{
	/**
	 * Request code used when the camera activity is started; whatever handles the camera's result
	 * must compare against this value.
	 */
	public static final int REQUEST_TAKE_PHOTO = 10;

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		// Stays false for unknown actions and for the empty showPasswordPromptDialog and
		// completeSurvey branches, telling Cordova the action was not handled.
		boolean ret = false;
		
		try
		{
			if (action.equalsIgnoreCase(("close")))
			{
				((ScreenSurveyPage) cordova.getActivity()).cancel();
				ret = true;
			}
			else if (action.equalsIgnoreCase("takePhoto"))
			{
				// Only the first element of the array is used; an empty array still returns true
				// without starting the camera.
				UUID[] arr = GsonUtils.createGson().fromJson(args.toString(), UUID[].class);

				if (arr != null && arr.length > 0)
				{
					takePhoto(arr[0]);
				}
				ret = true;
			}
			else if (action.equalsIgnoreCase("deletePhoto"))
			{
				String[] arrFileNames = GsonUtils.createGson().fromJson(args.toString(), String[].class);

				if (arrFileNames != null && arrFileNames.length > 0)
				{
					QnAManager.deleteFile(arrFileNames[0]);
				}
				ret = true;
			}
			else if (action.equalsIgnoreCase("append"))
			{
				// Strips the brackets from the array text, so [7] becomes "7" and then 7; any
				// other shape, such as [3,4], throws NumberFormatException and reaches the catch
				// below.
				final int lastIndex = Integer.parseInt(args.toString().replace("[", "").replace("]",""));
				
				cordova.getActivity().runOnUiThread(new Runnable()
				{					
					@Override
					public void run()
					{
						((ScreenSurveyPage) cordova.getActivity()).appendQuestion(lastIndex);
					}
				});
				ret = true;
			}
			else if (action.equalsIgnoreCase("answered"))
			{
				// The answers are parsed on the calling thread, then submitted on the UI thread; a
				// null or empty result cancels the survey instead.
				final QuestionnaireAnswer[] answers = GsonUtils.createGson().fromJson(args.toString(), QuestionnaireAnswer[].class);
				
				cordova.getActivity().runOnUiThread(new Runnable()
				{			
					@Override
					public void run()
					{
						if (answers != null && answers.length > 0)
						{
							((ScreenSurveyPage) cordova.getActivity()).submitQuestionnaire(answers);
						}
						else
						{
							((ScreenSurveyPage) cordova.getActivity()).cancel();
						}
					}
				});
				ret = true;
			}
			else if (action.equalsIgnoreCase("path"))
			{			
				// Removes backslashes, then keeps only the part after the external storage root;
				// for example, root "/storage/emulated/0" and path
				// "/storage/emulated/0/Survey/photos" give "/Survey/photos".
				String jPath = args.getString(0).replace("\\","");
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				jPath = jPath.substring(jPath.indexOf(root) + root.length(), jPath.length());
				PreferenceHelper.editPreference(cordova.getActivity().getApplicationContext(), "photoFolder", jPath);
				// Reads the saved value back into the static QnAManager.PAGED_SURVEY_FOLDER, so
				// later code uses the new folder straight away.
				QnAManager.PAGED_SURVEY_FOLDER = PreferenceHelper.getPreferenceStringValue(cordova.getActivity().getApplicationContext(), "photoFolder");
				ret = true;
			}
			else if (action.equalsIgnoreCase("invalidate"))
			{
				cordova.getActivity().runOnUiThread(new Runnable()
				{					
					@Override
					public void run()
					{
						Toast.makeText(cordova.getActivity().getApplicationContext(), "An answer must be provided for this question.", Toast.LENGTH_LONG).show();				
					}
				});
				ret = true;
			}
			else if (action.equalsIgnoreCase("showPasswordPromptDialog"))
			{
			}
			else if (action.equalsIgnoreCase("showToastWrongPassword"))
			{
				Toast.makeText(cordova.getActivity(), "Wrong Password", Toast.LENGTH_SHORT).show();
				ret = true;
			}
			else if (action.equalsIgnoreCase("completeSurvey"))
			{
				
			}

			return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The result of this fallback comes from the base CordovaPlugin implementation, not
			// from the branches above.
			return super.execute(action, args, callbackContext);
		}
	}
	
	/**
	 * Opens the camera screen at 1024x768 and passes the username, the question ID and the
	 * application folder as extras. It is started from the host activity, so the result is
	 * delivered to that activity.
	 */
	private void takePhoto(UUID question)
	{
		Intent cameraPreview = new Intent(cordova.getActivity().getApplicationContext(), CameraActivity.class);		
		cameraPreview.putExtra("gr.ralmetix.extra.CameraPreview.width", 1024);
		cameraPreview.putExtra("gr.ralmetix.extra.CameraPreview.height", 768);
		cameraPreview.putExtra("gr.ralmetix.extra.Username", QuestionnaireHelper.USERNAME);
		cameraPreview.putExtra("EXTRA_QUESTION_ID", question);
		cameraPreview.putExtra("gr.ralmetix.extra.Application_Folder", QnAManager.getApplicationFolder(cordova.getActivity().getApplicationContext()));

		cordova.getActivity().startActivityForResult(cameraPreview, REQUEST_TAKE_PHOTO);
	}
}
