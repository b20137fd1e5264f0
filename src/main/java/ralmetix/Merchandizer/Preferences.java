/*
 * Runs the app's settings screen. On creation it masks stored password summaries, enables the
 * advanced section only for super admins, hides several preferences and attaches click handlers
 * for uploading logs, changing passwords and clearing stored data. Clearing requests go through
 * confirmation dialogs built in onCreateDialog and, for a full wipe with pending uploads, through
 * a password check, before a DBClearingTask runs the chosen action off the UI thread. Both
 * password-change flows share the isFirst and firstPass fields: the first OK records the entry and
 * the second must match it before its hash is saved. The progress dialog field pdg is shared by
 * DBClearingTask and onDestroy.
 */
package ralmetix.Merchandizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.lang.CryptographyHelper;
import ralmetix.AndroidHelper.preferences.RalmetixPreferenceActivity;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.model.AnswerSetInfo;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationStatus;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.RouteLocationStatus;
import ralmetix.Merchandizer.model.RouteLocationVisit;
import ralmetix.Merchandizer.ui.LoginScreen;
import ralmetix.Questionnaires.model.DBQuestionnaireAnswer;
import ralmetix.Questionnaires.model.DBQuestionnaireItem;
import ralmetix.Questionnaires.model.DBQuestionnaireTypeInfo;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireQuestion;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Implements FileUploader's finish callback so the outcome of the log upload started from the
 * send-logs preference is shown as a toast here.
 */
public class Preferences extends RalmetixPreferenceActivity implements
		FileUploader.onUploadFinishListener {

	/**
	 * Keys for SharedPreferences values and intent extras. Several string values are also written
	 * out as literals in this class ("promotion_spot", "last_measurement_spot",
	 * "checkInOutPassword"), so a constant and its literal must keep the same value.
	 */
	public static final String PREFERENCE_IGNORE_VALIDITY_PREFETECH = "ignoreValidityPrefetch";
	public static final String PREFERENCE_MAX_DAYS_FILTER = "max_days_filter_preference";
	public static final String PREFERENCE_CHECK_CLIENT_LICENCE = "preference_check_client_licence";
	public static final String PREFERENCE_CLIENT_WEB_SERVICE_URL = "clientsWebServiceUrl";
	
	// flags that specifies if the Activity is opened by Super Admin
	public static final String EXTRA_IS_SUPER_ADMIN = "EXTRA_IS_SUPER_ADMIN";
	/**
	 * When this extra is absent or false, onCreate removes the in-app settings screen from the
	 * preference tree.
	 */
	public static final String EXTRA_IS_IN_APP = "EXTRA_IS_IN_APP";

	// ui preferences for merchandizing
	public final static String PREFERENCE_AFTER_SCAN_OPTION = "afterScanOption";
	public static final String PREFERENCE_LAST_MEASUREMENT_POSITION = "last_measurement_spot";
	public static final String PREFERENCE_PROMOTION_SETTINGS = "promotion_spot";

	// check in/out prefernces
	public static final String PREFERENCE_REQUIRES_PIN_CHECK_IN_OUT = "requiresPinCheckinout";
	public static final String PREFERENCE_CHECK_OUT_IN_PASS = "checkInOutPassword";

	public static final String PREFERENCES_REFERENCE_USE_STREAM = "preferences_useStream";

	public static final String PREFERENCES_WEB_SERVICE = "webserverAddress";

	public static final String PREFERENCES_MERCHANDIZING_MEASUREMENT_PLACE = "measurementColumnPreference";
	public static final String PREFERENCES_ASSIGN_TAG_ACCURACY = "gpsAssignTagAccuracy";

	public static final String PREFERENCES_ASSET_SCAN_CHECK_IN = "assetCheckInActivation";
	public static final String PREFERENCES_AFTER_EMPTY_TAG_SCAN = "afterEmptyScanOption";

	public static final String PREFERENCES_SHOW_LASTMESUREMENTS = "showLastMeasurement";
	public static final String PREFERENCES_SHOW_MERCHANDIZING_INFO = "showPromotion";
	
	public static final String PREFERENCES_GET_LOCATION_METHOD = "getLocationMethod";
	public static final String PREFERENCES_AUTO_UPDATE_MERCHINFO = "autoUpdateMeasurements";
	public static final String PREFERENCES_MAX_PRELOAD_DAYS = "maxPreloadSetting";
	
	public static final String PREFERENCE_SHOW_SURVEY_SUMMARY = "showSurveySummary";
	public static final String PREFERENCE_SWIPE_ON_QUESTION = "swipeOnQuestion";
	public static final String PREFERENCE_ALLOW_EDIT_ANSWER = "allowEditAnswers";
	public static final String PREFERENCE_VALIDITY_DAYS="validityDays";
	
	public static final String PREFERENCE_SHOW_COMMAND_PUSH_NOTIFICATION = "preference_show_command_notification";
	
	public static final String PREFERENCE_REMEMBER_LOGIN = "PREFERENCE_REMEMBER_LOGIN";
	public static final String PREFERENCE_REGION_SELECTED = "PREFERENCE_REGION_SELECTED";
	
	public static final String PREFERENCE_TAG_REPLACE_EQUIPEMENT = "TagReplaceEquipment";
	public static final String PREFERENCE_LAST_SYNC_TASKS = "PREFERENCE_LAST_SYNC_TASKS";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they must stay distinct from
	 * each other.
	 */
	private static final int DIALOG_CLEAR_APP_DATA_ID = 98;
	private static final int DIALOG_PENDING_QUEUE_ITEMS_ID = 99;

	// those are actions to perform
	private static final int ACTION_CLEAR_APPLICATION_DATA = 0;
	private static final int ACTION_CLEAR_QUEUE_ALL = 1;
	private static final int ACTION_CLEAR_QUEUE_PROCESSED = 2;
	private static final int ACTION_CLEAR_CACHE = 3;
	private static final int ACTION_CLEAR_PHOTOS = 4;

	
	/**
	 * Holds the progress dialog of the most recently started DBClearingTask, so that onPostExecute
	 * and onDestroy can dismiss it.
	 */
	private ProgressDialog pdg ;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to false, so a caller that sets neither gets a disabled advanced
		// section and no in-app screen.
		final boolean isSuperAdmin = getIntent().getBooleanExtra(
				EXTRA_IS_SUPER_ADMIN, false);
		 boolean isInApp = getIntent().getBooleanExtra(
				EXTRA_IS_IN_APP, false);
		CommonHelper.setOrientation(this);

		// Change admin password
		final Preference pref = findPreference("admin");
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

		// lets show if there is not admin password configured
		if (sp.getString(pref.getKey(), "").equals("")) {
			pref.setSummary("");
		} else {
			pref.setSummary(getString(R.string.hidden));

		}

		// change advanced password
		final Preference advancedPassPref = findPreference("advancedPassword");

		// lets show if there is not advanced password configured
		if (sp.getString(advancedPassPref.getKey(), "").equals("")) {
			advancedPassPref.setSummary("");
		} else {
			advancedPassPref.setSummary(getString(R.string.hidden));

		}

		// change checkout/in password
		final Preference checkInOutPassword = findPreference("checkInOutPassword");

		// lets show if there is not check in/out password configured
		if (sp.getString(checkInOutPassword.getKey(), "").equals("")) {
			checkInOutPassword.setSummary("");
		} else {
			checkInOutPassword.setSummary(getString(R.string.hidden));

		}
		// advanced settings
		Preference advancedPrefs = findPreference("advancedPreferences");
		// enable if super administrator
		if (isSuperAdmin) {
			advancedPrefs.setEnabled(true);
		} else {
			advancedPrefs.setEnabled(false);

		}
		
		

		PreferenceScreen screen = getPreferenceScreen();
		Preference inapp = findPreference("inappSettingsScreen");
		if (!isInApp) {
			screen.removePreference(inapp);
		}
		
		// These two entries are removed from the promotion category, so they are never shown even
		// though their keys stay in use as PREFERENCE_PROMOTION_SETTINGS and
		// PREFERENCE_LAST_MEASUREMENT_POSITION.
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("showPromotionCategory");
		 Preference hiddenPromo = findPreference("promotion_spot");
		 Preference hiddenLastMeasure = findPreference("last_measurement_spot");
		 preferenceCategory.removePreference(hiddenPromo);
		 preferenceCategory.removePreference(hiddenLastMeasure);
		 
		 
		 // send all log files 
		 Preference sendLogFiles = findPreference("sendLogFiles");
		 sendLogFiles.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Only exceptions thrown while building or starting the uploader reach this catch;
				// the upload's own result is handled in onUploadFinish.
				try{
					// first get the zip file.
					FileUploader fl = new FileUploader(Preferences.this, CommonHelper.getLogFolderPath(), CommonHelper.getZipFileExport(getApplicationContext()));
					fl.execute();
					
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.error_uploading_files), Toast.LENGTH_LONG).show();
				}
				// Returning true marks the click as handled; every click listener in this method
				// does the same.
				return true;
			}
		});
		 
		 // clear application data
		 Preference clearAppData = findPreference("clearAppData");
		 clearAppData.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try{
					// before clearing data, lets check if we have pending uploads, if yes let's ask upload first or to clear all.
					Vector<QueueItem> items = CommonHelper.getDBManager(getApplicationContext()).getQueueItems();
					if(items != null && items.size() > 0){
						Bundle args = new Bundle();
						args.putBoolean("EXTRA_ONLY_QUEUE", false); // clear all data, after the password
						// Removing the managed dialog first forces onCreateDialog to run again
						// with this new args bundle; otherwise Android would reuse the cached
						// dialog, whose listeners hold the bundle from an earlier call.
						removeDialog(DIALOG_PENDING_QUEUE_ITEMS_ID);
						showDialog(DIALOG_PENDING_QUEUE_ITEMS_ID, args);
					}else{
						// This dialog is not removed first; its own OK and Cancel handlers call
						// removeDialog, so each showing is built fresh.
						showDialog(DIALOG_CLEAR_APP_DATA_ID);					
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return true;
			}
		});
		 
		 // hide the raw password preferences
		PreferenceCategory preferenceAdmin = (PreferenceCategory) findPreference("pwd");
		PreferenceCategory preferenceSuperAdmin = (PreferenceCategory) findPreference("apwd");
		Preference adminPass = findPreference("admin");
		Preference advancedPassword = findPreference("advancedPassword");
		preferenceAdmin.removePreference(adminPass);
		preferenceSuperAdmin.removePreference(advancedPassword);
		
		// set button to change password
		Preference adminPassButton = findPreference("adminPassButton");
		Preference advancedPasswordButton = findPreference("advancePasswordButton");
		// Passing true starts the two-step entry: the first OK records the text and the second
		// must repeat it.
		adminPassButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try{
					showChangePasswordPromptDialog(true);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return true;
			}
		});
		advancedPasswordButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try{
					showAdvanceChangePasswordPromptDialog(true);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return true;
			}
		});
		 
		// clear Queue preferences
		Preference clearQueueAll = findPreference("clearQueueAll");
		// Clearing the whole queue asks for confirmation first when items are waiting; an empty or
		// null queue is cleared straight away.
		clearQueueAll.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
					// before clearing just check if there is awaiting items , if yes lets ask first
					Vector<QueueItem> items = CommonHelper.getDBManager(getApplicationContext()).getQueueItems();
					if(items != null && items.size() > 0){
						Bundle args = new Bundle();
						args.putBoolean("EXTRA_ONLY_QUEUE", true); // only clear the queue
						removeDialog(DIALOG_PENDING_QUEUE_ITEMS_ID);
						showDialog(DIALOG_PENDING_QUEUE_ITEMS_ID,args);					
					}else{
						// else no need to ask, let's just do the clearing.						
						DBClearingTask qAllCleaner = new DBClearingTask(getString(R.string.PREFERENCE_CLEAR_QUEUE_ALL));
						qAllCleaner.execute(ACTION_CLEAR_QUEUE_ALL);
					}
				return true;
			}
		});
		// Only already-processed queue items are removed here, so no confirmation or password is
		// asked.
		Preference clearQueuePending = findPreference("clearQueueProcessed");
		clearQueuePending.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// here just clear processed items ( do not ask password )
					DBClearingTask qPendingCleaner = new DBClearingTask(getString(R.string.PREFERENCE_CLEAR_QUEUE_PROCESSED));
					qPendingCleaner.execute(ACTION_CLEAR_QUEUE_PROCESSED);
				return true;
			}
		});
		
		// clear cache preferences.
		Preference clearCache = findPreference("clearCache");
		clearCache.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DBClearingTask cacheCleaner = new DBClearingTask(getString(R.string.PREFERENCE_CLEAR_CACHE));
				cacheCleaner.execute(ACTION_CLEAR_CACHE);
				return true;
			}
		});
		
		
		// clear photos
		Preference clearPhotos = findPreference("clearPhotos");
		// clearPhotos deletes every file in the app's private files directory, not just images.
		clearPhotos.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DBClearingTask photoCleaner = new DBClearingTask(getString(R.string.CLEARING_PHOTOS_PROMPT));
				photoCleaner.execute(ACTION_CLEAR_PHOTOS);
				return true;
			}
		});
		
		// change password for questionnaires
		final Preference updateAnswerPassword = findPreference("updateAnswerPassword");

		// lets show if there is not update answer password configured
		if (sp.getString(updateAnswerPassword.getKey(), "").equals("")) {
			updateAnswerPassword.setSummary("");
		} else {
			updateAnswerPassword.setSummary(getString(R.string.hidden));

		}

		// At start-up the PIN preference's enabled state follows checkInActivation alone; the
		// asset-scan toggle is taken into account only when it changes.
		setPreferenceForCheckinOut("checkInActivation");
		
	}
	
	@Override
	protected void attachBaseContext(Context newBase) 
	{
		// Runs before onCreate, so the locale chosen under "language" applies to every string and
		// resource this screen loads.
		String chosenLocale = PreferenceHelper.getPreferenceStringValue(newBase, "language");
		super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(chosenLocale)));
	}
	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		AlertDialog alertDialog = null;
		
		switch (id) {
		case DIALOG_CLEAR_APP_DATA_ID:
			// we are clearing application data
			alertDialog = DisplayablesHelper.createConfirmationDialogOkCancel(this, getString(R.string.PREFERENCE_CATEGORY_APP_DATA), getString(R.string.DIALOG_CLEAR_APP_DATA_PROMPT), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// clean the application data.				
					DBClearingTask qClearAll = new DBClearingTask(getString(R.string.PREFERENCE_CLEAR_APP_DATA));
					// Removing the dialog after starting the task means the next request rebuilds
					// it instead of reusing this instance.
					qClearAll.execute(ACTION_CLEAR_APPLICATION_DATA);
					removeDialog(DIALOG_CLEAR_APP_DATA_ID);
					
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing to do
					removeDialog(DIALOG_CLEAR_APP_DATA_ID);
				}
			});
			break;
		case DIALOG_PENDING_QUEUE_ITEMS_ID:
			alertDialog = DisplayablesHelper.createConfirmationDialogOkCancel(this, getString(R.string.DIALOG_PENDING_SUBMISSIONS_TITLE), getString(R.string.DIALOG_PENDING_SUBMISSIONS_PROMPT), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// let's see if they just want to clear the queue
					removeDialog(DIALOG_PENDING_QUEUE_ITEMS_ID);
					// A missing bundle or key does nothing; when the key is present, its false
					// value (set by the clear-app-data button) leads to the password prompt, and
					// true (set by the clear-queue button) clears the whole queue without a
					// password.
					if(args != null && args.containsKey("EXTRA_ONLY_QUEUE")){
						boolean justQueue = args.getBoolean("EXTRA_ONLY_QUEUE", true);
						if(justQueue){
							DBClearingTask qAllCleaner = new DBClearingTask(getString(R.string.PREFERENCE_CLEAR_QUEUE_ALL));
							qAllCleaner.execute(ACTION_CLEAR_QUEUE_ALL);
						}else{
							// let's ask password first, if true then clear application data
							showPasswordPromptDialog();
						}
						
					}					
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// lets close dialog
					removeDialog(DIALOG_PENDING_QUEUE_ITEMS_ID);
					
				}
			});
			break;

		default:
			break;
		}
		// An unknown id returns null, which Android treats as no dialog to show.
		return alertDialog;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The superclass handler runs first; afterwards only the admin key's summary is refreshed
		// here, so the summaries of the other password entries keep the state set in onCreate.
		super.onSharedPreferenceChanged(sharedPreferences, key);
	
		// also update admin password summary
		if (key.equals("admin")) {
			Preference pref = findPreference("admin");
			if (sharedPreferences.getString(pref.getKey(), "").equals("")) {
				pref.setSummary("");
			} else {
				pref.setSummary(getString(R.string.hidden));

			}
		}
		

		// Every changed key is passed on; setPreferenceForCheckinOut ignores all keys except the
		// two check-in toggles.
		setPreferenceForCheckinOut(key);
	}

	/**
	 * Both toggles drive the same PIN preference, so whichever changed last decides. For example,
	 * turning the asset-scan check-in off disables the PIN preference even while checkInActivation
	 * stays on.
	 */
	private void setPreferenceForCheckinOut(String key) {
		// see if checkin/out is enabled
		if (key.equals("checkInActivation")) {
			// check if we changed the value and enable the pref for pass.
			boolean enabled = PreferenceHelper.getPreferenceBooleanValue(
					getApplicationContext(), "checkInActivation");
			if (enabled) {
				findPreference(PREFERENCE_REQUIRES_PIN_CHECK_IN_OUT)
						.setEnabled(true);
			} else {
				findPreference(PREFERENCE_REQUIRES_PIN_CHECK_IN_OUT).setEnabled(
						false);
			}
		} else if (key.equals(PREFERENCES_ASSET_SCAN_CHECK_IN)) {
			// check if we changed the value and enable the pref for pass.
			boolean enabled = PreferenceHelper.getPreferenceBooleanValue(
					getApplicationContext(), PREFERENCES_ASSET_SCAN_CHECK_IN);
			if (enabled) {
				findPreference(PREFERENCE_REQUIRES_PIN_CHECK_IN_OUT)
						.setEnabled(true);
			} else {
				findPreference(PREFERENCE_REQUIRES_PIN_CHECK_IN_OUT).setEnabled(
						false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginScreen in the task to the front and
		// finishes the activities above it; the default back handling then finishes this screen.
		Intent logoutIntent = new Intent(getApplicationContext(),
				LoginScreen.class);
		logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(logoutIntent);
		super.onBackPressed();
	}
	
	/**
	 * Prompts a Dialog for admin password.
	 * */
	 public void showPasswordPromptDialog() {                   
		 // A new, unmanaged dialog is built on each call. Both buttons share
		 // passwordDialogClickListener, which ignores the negative button.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		 View txtPass = View.inflate(this, R.layout.dialogpassworditem, null);

		builder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.ADMIN_PASS_TITLE)
				.setMessage(R.string.DIALOG_ENTER_CLEARING_PASSWORD_PROMPT)
				.setView(txtPass)
				.setPositiveButton(android.R.string.ok,
						passwordDialogClickListener)
				.setNegativeButton(android.R.string.cancel,
						passwordDialogClickListener).show();

	}
	
	/**
	 * State shared by both change-password flows: isFirst says whether the next OK is the first
	 * entry, and firstPass holds that first entry until the second one arrives. The buttons in
	 * onCreate always start a flow with true, and every completed or cancelled flow resets it to
	 * true.
	 */
	private String firstPass = "";
	private boolean isFirst = false;

	/**
	 * Prompts a Dialog for changing the advanced password.
	 * */
	 public void showAdvanceChangePasswordPromptDialog(boolean isFirst) {                   
		 // The message changes between the first prompt and the confirm prompt; the listener reads
		 // isFirst to decide whether to record the entry or compare it.
		 this.isFirst = isFirst;
		 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		 View txtPass = View.inflate(this, R.layout.dialogpassworditem, null);
		String title = getString(R.string.CHANGE_PASS_PROMT_TITLE);
		String message = "";
		if(this.isFirst)
			message = getString(R.string.CHANGE_PASS_PROMT_MESSAGE);
		else
			message = getString(R.string.CHANGE_PASS_PROMT_MESSAGE_SECOND);
		builder.setIcon(android.R.drawable.ic_dialog_info)
				
				.setTitle(title)
				.setMessage(message)
				.setView(txtPass)
				.setPositiveButton(android.R.string.ok,
						changeAdvancePasswordDialogClickListener)
				.setNegativeButton(android.R.string.cancel,
						changeAdvancePasswordDialogClickListener).show();

	}
	 
	 
	 /**
		 * Prompts a Dialog for changing the admin password.
		 * */
		public void showChangePasswordPromptDialog(boolean isFirst) {
			// Same two-step flow as the advanced prompt, but its listener stores the hash under
			// "admin" instead of "advancedPassword".
			this.isFirst = isFirst;                   
			 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			 View txtPass = View.inflate(this, R.layout.dialogpassworditem, null);
			String title = getString(R.string.CHANGE_PASS_PROMT_TITLE);
			String message = "";
			if(this.isFirst)
				message = getString(R.string.CHANGE_PASS_PROMT_MESSAGE);
			else
				message = getString(R.string.CHANGE_PASS_PROMT_MESSAGE_SECOND);
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(title)
					.setMessage(message)
					.setView(txtPass)
					.setPositiveButton(android.R.string.ok,
							changePasswordDialogClickListener)
					.setNegativeButton(android.R.string.cancel,
							changePasswordDialogClickListener).show();
	}

	DialogInterface.OnClickListener changeAdvancePasswordDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				// first entry is remembered, second entry must match it

				String givenPass = ((EditText) ((AlertDialog) dialog)
						.findViewById(R.id.txtDialogPassword)).getText()
						.toString();
					
				// The first OK only records the text and reopens the prompt in confirm mode;
				// nothing is saved yet.
				if(isFirst){
					firstPass  = givenPass;
					showAdvanceChangePasswordPromptDialog(false);
				}
				else{
					
					// Saving needs two non-empty, equal entries. For example, "1234" then "1234"
					// stores the hash; "1234" then "1243", or an empty entry, shows the
					// wrong-password toast and stores nothing.
					if (!TextUtils.isEmpty(givenPass) && 
							!TextUtils.isEmpty(firstPass) &&
							firstPass.equals(givenPass.toString())){
						
						// The hash saved here is what passwordDialogClickListener compares against
						// before a full data wipe.
						String generatedPassword = CryptographyHelper.getSha1Password(givenPass);
						PreferenceHelper.editPreference(getApplicationContext(),"advancedPassword", generatedPassword);
						// Resetting both fields after success or failure means the next button tap
						// starts again from the first entry.
						isFirst = true;
						firstPass = "";
					
					}else {
						isFirst = true;
						firstPass = "";
						Toast.makeText(getApplicationContext(), getString(R.string.PASSWORD_WRONG),
								Toast.LENGTH_LONG).show();
					}
						
				}

				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// reset isFirst
				isFirst = true;
				firstPass = "";
				break;
			default:
				break;

			}

		}
	};
	
	DialogInterface.OnClickListener changePasswordDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				// first entry is remembered, second entry must match it

				String givenPass = ((EditText) ((AlertDialog) dialog)
						.findViewById(R.id.txtDialogPassword)).getText()
						.toString();
					
				// The first OK only records the text and reopens the prompt in confirm mode.
				if(isFirst){
					firstPass  = givenPass;
					showChangePasswordPromptDialog(false);
				}
				else{
					
					// Same rule as the advanced flow: two non-empty, equal entries are needed;
					// otherwise a toast is shown and both fields are reset.
					if (!TextUtils.isEmpty(givenPass) && 
							!TextUtils.isEmpty(firstPass) &&
							firstPass.equals(givenPass.toString())){
						
						String generatedPassword = CryptographyHelper.getSha1Password(givenPass);
						// Saving under "admin" triggers onSharedPreferenceChanged, which switches
						// that entry's summary to the hidden marker.
						PreferenceHelper.editPreference(getApplicationContext(),"admin", generatedPassword);
						isFirst = true;
						firstPass = "";
					
					}else {
						isFirst = true;
						firstPass = "";
						Toast.makeText(getApplicationContext(), getString(R.string.PASSWORD_WRONG),
								Toast.LENGTH_LONG).show();
					}
						
				}

				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// reset isFirst
				isFirst = true;
				firstPass = "";
				break;
			default:
				break;

			}

		}
	};

	
	/**
	 * Handles the password prompt shown before clearing application data.
	 */
	DialogInterface.OnClickListener passwordDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				// Check to see if the entered password
				// matches the password, which is stored in
				// SharedPreferences

				String advancedPass = PreferenceHelper
						.getPreferenceStringValue(getApplicationContext(),
								"advancedPassword");
				String givenPass = ((EditText) ((AlertDialog) dialog)
						.findViewById(R.id.txtDialogPassword)).getText()
						.toString();
				
				// The typed text is hashed the same way as when the advanced password was set, so
				// equal hashes mean the entries match; only then is the full clear started.
				if (CryptographyHelper.getSha1Password(givenPass).equals(advancedPass)) {
					DBClearingTask qClearAll = new DBClearingTask(getString(R.string.PREFERENCE_CLEAR_APP_DATA));
					qClearAll.execute(ACTION_CLEAR_APPLICATION_DATA);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.PASSWORD_WRONG),
							Toast.LENGTH_LONG).show();
				}

				break;

			default:
				break;

			}

		}
	};
	
	/**
	 * all=true deletes every queue row, false only the processed ones. The result is true when
	 * there was nothing to delete or at least one row was deleted, and false on an exception or
	 * zero deletions. For example, three processed items deleted returns true.
	 */
	private boolean clearQueueItems(boolean all){
		boolean result = false;
		try{
			List<QueueItem> toBeDeleted  = null;
			if(all){
				toBeDeleted = CommonHelper.getDBManager(getApplicationContext()).getQueueItemDao().queryForAll();
			}else{
				toBeDeleted = CommonHelper.getDBManager(getApplicationContext()).getProcessedQueueItems();
			}
			if(toBeDeleted != null && toBeDeleted.size() > 0){
				int deleted = CommonHelper.getDBManager(getApplicationContext()).getQueueItemDao().delete(toBeDeleted);
				if(deleted > 0){
					result = true;
				}
				
			}else{
				result = true; // nothing to delete
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}	
	
	/**
	 * Deletes every cache row; the result follows the same rules as clearQueueItems: true when
	 * empty or when rows were deleted, false on an exception.
	 */
	private boolean clearCacheItems(){
		boolean result = false;
		try{
			List<CacheItem> toBeDeleted  = CommonHelper.getDBManager(getApplicationContext()).getCacheItemDao().queryForAll();
			if(toBeDeleted != null && toBeDeleted.size() > 0){
				int deleted = CommonHelper.getDBManager(getApplicationContext()).getCacheItemDao().delete(toBeDeleted);
				if(deleted > 0){
					result = true;
				}
				
			}else{
				result = true; // nothing to delete
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Deletes every file listed by fileList(); deleteFile's return value is ignored, so the result
	 * is true unless an exception is thrown.
	 */
	private boolean clearPhotos(){
		boolean result = false;
		try{
			String [] filenames = getApplicationContext().fileList();
			if(filenames != null && filenames.length > 0){
				for(String filename: filenames){
					getApplicationContext().deleteFile(filename);
				}
			}
			result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Empties each table in the order listed and resets the stored printer address. An exception
	 * stops at that table and returns false, leaving the earlier tables already emptied and the
	 * later ones untouched.
	 */
	private boolean clearApplicationData(){
		boolean result = false;
		try{
			// empty all application tables
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), QueueItem.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), CacheItem.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), DBQuestionnaireAnswer.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), DBQuestionnaireItem.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), AnswerSetInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), LocationInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), AssetInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), DBQuestionnaireTypeInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), OptionalAnswer.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), QuestionnaireQuestion.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), Questionnaire.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), RouteInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), RouteLocationInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), RouteLocationAssetInfo.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), RouteLocationVisit.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), RouteLocationStatus.class);
			TableUtils.clearTable(CommonHelper.getDBManager(getApplicationContext()).getConnectionSource(), LocationStatus.class);
			PreferenceHelper.editPreference(getApplicationContext(), "printerAddress", "");//clear printerAddress
			result = true;					
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs one clearing action off the UI thread. message is the progress text (shown with "..."
	 * appended) and the single Integer argument picks the action.
	 */
	private class DBClearingTask extends AsyncTask<Integer, Void, Boolean>{
		private String message="";
		
		public DBClearingTask(String message){
			this.message = message;					
		}
		@Override
		protected void onPreExecute() {
			// show progress dialog
			pdg = DisplayablesHelper.createProgressDialog(Preferences.this, getString(R.string.WAIT_PROMPT), message + "...", true);
			pdg.show();
			
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			try{
			// Each case returns the helper's boolean; an unknown code or an exception falls
			// through to null.
			switch (params[0]) {
			case ACTION_CLEAR_APPLICATION_DATA:
				return clearApplicationData();				
			case ACTION_CLEAR_QUEUE_ALL:
				return clearQueueItems(true);				
			case ACTION_CLEAR_QUEUE_PROCESSED:
				return clearQueueItems(false);				
			case ACTION_CLEAR_CACHE:
				return clearCacheItems();
			case ACTION_CLEAR_PHOTOS:
				return clearPhotos();
			default:
				break;
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(pdg != null){
				pdg.dismiss();
			}
			// Both null and false count as failure, so only an explicit true shows the completion
			// toast.
			if(result != null && result){
				Toast.makeText(Preferences.this, getString(R.string.DB_CLEANING_COMPLETE), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(Preferences.this, getString(R.string.DB_CLEANING_FAILED), Toast.LENGTH_LONG).show();;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * A null result shows nothing. On failure the uploader's own error message is shown when it is
	 * non-empty; otherwise a generic upload-error text is used.
	 */
	@Override
	public void onUploadFinish(FileUploader.FileUploadResult result) {
		// report whether the log files were uploaded
		if (result != null) {
			if (result.isOK()) {

				Toast.makeText(
						getApplicationContext(),
						getString(R.string.ok_upload_file),
						Toast.LENGTH_LONG).show();				
			} else {
				String errorText = !TextUtils.isEmpty(result.getErrorMessage()) ? result.getErrorMessage() : getString(R.string.error_uploading_files);
				Toast.makeText(
						getApplicationContext(),
						errorText,
						Toast.LENGTH_LONG).show();				
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		try{
			// release the progress dialog
			if (pdg != null) {
				pdg.dismiss();
			}
			pdg = null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}
}
