/*
 * Shared static utilities for the questionnaire module: screen orientation from a stored
 * preference, a lazily created database and phone-info collector, reading attachment bytes and
 * deleting files under the application folder on external storage, JSON text backups of answers,
 * and an offline/signal state broadcast to registered listeners. The orientation dialog writes the
 * preference and then calls setOrientation, which reads it back, so the two share the
 * PREFERENCE_ORIENTATION_VALUE key. The listener methods are all static synchronized, so
 * registration, removal and notification run under the class lock. Static fields such as
 * currentAnswerSet and isOffline are process-wide state read and written by any caller.
 */
package ralmetix.Questionnaires;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ArrayAdapter;

import ralmetix.AndroidHelper.OfflineListener;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.db.QuestionnairesDatabase;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.model.QuestionnaireItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class QuestionnaireHelper {

	/**
	 * Process-wide values left null until some caller assigns them.
	 */
	public static String USERNAME = null;
	public static String CompanyName = null;
	public static String versionName = null;
	public static final String DOT_TEXT = "\u2022";

	public static UUID CURRENT_ROUTE_ID = null;

	public static UUID USER_ID = null;
	public static BaseAnswerSet currentAnswerSet;
	public static final int PAGE_SIZE = 8;

	/**
	 * Preference key read by setOrientation and written by showAndSetOrientation.
	 */
	public static final String PREFERENCE_ORIENTATION_VALUE = "orientationPreference";
	public static int orientation;

	public static final int PROGRESS_DIALOG_ID = 10;
	public static final int PROGRESS_DIALOG_PREPARE_ANSWERS = 30;
	public static final int PROGRESS_DIALOG_LOAD_PAGE = 40;
	/**
	 * Checked exception that can be created with or without a message.
	 */
	public static class WebServiceException extends Exception {
		public WebServiceException() {
		}

		public WebServiceException(String errorMessage) {
			super(errorMessage);
		}
	}

	
	/*
	 * 0 : portrait 1 : landscape 2 : sensor(portrait/landscape)
	 */
	public static void setOrientation(Activity act) {
		// Stored values are 0, 1 and 2; an unset preference reads as 0 (portrait). Any other value
		// matches no case and leaves the requested orientation unchanged.
		orientation = PreferenceHelper.getPreferenceIntegerValue(act.getApplicationContext(), PREFERENCE_ORIENTATION_VALUE);

		switch (orientation) {
		case 0:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}

	public static void showAndSetOrientation(final Activity act) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(act);
		builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
		builderSingle.setTitle(act.getResources().getString(R.string.CHANGE_ORIENTATION));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(act, android.R.layout.select_dialog_singlechoice);

		String[] values = act.getResources().getStringArray(R.array.orientationModeDescriptions);
		for (String value : values) {
			arrayAdapter.add(value);
		}

		// The preselected row is the stored preference index, so list order must match the codes 0
		// to 2 handled by setOrientation.
		builderSingle.setSingleChoiceItems(arrayAdapter, PreferenceHelper.getPreferenceIntegerValue(act.getApplicationContext(), PREFERENCE_ORIENTATION_VALUE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen index is saved as a string, then setOrientation reads it back as an
				// integer and applies it, so the save has to come first.
				PreferenceHelper.editPreference(act, PREFERENCE_ORIENTATION_VALUE, "" + which);
				QuestionnaireHelper.setOrientation(act);
				dialog.cancel();
			}
		});
		builderSingle.show();

	}

	/**
	 * Created once on first call and kept in QnAManager's static field, so later calls return the
	 * same instance whatever context they pass.
	 */
	public static QuestionnairesDatabase getDBManager(Context context) {
		if (QnAManager.questionnairesDatabase == null)
			QnAManager.questionnairesDatabase = new QuestionnairesDatabase(context, QnAManager.getDatabaseName(context),
					QnAManager.getDatabaseVersion(context));
		return QnAManager.questionnairesDatabase;
	}

	
	@SuppressWarnings("deprecation")
	public static double getAvailableStorageMBs(File rootDir) {
		StatFs stat = new StatFs(rootDir.getPath());
		// Whole megabytes, truncated: a 4096-byte block size with 262144 free blocks gives
		// 1073741824 bytes, which is 1024.
		long megAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / 1048576;

		return megAvailable;
	}

	/**
	 * Returns null when the path is null or has no dot, since substring(-1) throws and leaves
	 * extension null.
	 */
	public static byte[] getPhotoAnswerFromPath(Context context, String fullPath) {
		byte[] result = null;
		String extension = null;

		try {
			extension = fullPath.substring(fullPath.lastIndexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// jpg, jpeg and png files are read as raw bytes; any other extension yields the PNG bytes
		// of its file-type icon instead of the file contents.
		if (extension != null) {
			if (extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".png"))
				try {
					if (fullPath != null && !fullPath.equalsIgnoreCase(""))
					{
						File file = new File(fullPath);
						InputStream is = new FileInputStream(file);
						try {
							result = IOUtils.toByteArray(is);
						} finally {
							try {
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					// A QuestionnaireException is rethrown with a fixed message; any other failure
					// is printed and the method returns null.
					if (e instanceof QuestionnaireException)
						throw new QuestionnaireException("You must set an aplicationfolder name");
					else
						e.printStackTrace();
				}

			else {
				// Non-image files are represented by their file type icon
				int resourceID = QuestionnaireHelper.getFileTypeResource(extension);
				Bitmap btm = BitmapFactory.decodeResource(context.getResources(), resourceID);
				if (btm != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					btm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					result = stream.toByteArray();
				}
			}
		}

		return result;
	}

	/**
	 * Images map to 0 through getFileTypeResource, so callers receive no icon for them.
	 */
	public static int getIconResourceID(Context context, String imagePath) {
		String extension = null;
		try {
			extension = imagePath.substring(imagePath.lastIndexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return QuestionnaireHelper.getFileTypeResource(extension);
	}

	
	/**
	 * serverPath is resolved relative to the application folder on external storage.
	 */
	public static byte[] getPhotoAnswer(Context context, String serverPath) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		return getPhotoAnswerFromPath(context, root + File.separator + QnAManager.getApplicationFolder(context) + File.separator + serverPath);
	}

	private static Vector<OfflineListener> offlineListeners;
	/**
	 * Starts true, so listeners registered before any setIsOffline call are told they are offline.
	 */
	private static boolean isOffline = true;
	private static PhoneInfoCollector phoneInfoCollector;

	public static synchronized void setIsOffline(final boolean isOffline) {
		QuestionnaireHelper.isOffline = isOffline;
		notifyOfflineListeners(isOffline);
	}

	public static synchronized boolean isOffline() {
		return isOffline;
	}

	/**
	 * Notifies all the {@link OfflineListener}'s
	 */
	public static synchronized void notifyOfflineListeners(final boolean isOffline) {
		if (offlineListeners != null) {
			for (final OfflineListener offlineListener : offlineListeners) {
				offlineListener.setIsOffline(isOffline);
			}
		}
	}

	/**
	 * Registers the {@link OfflineListener}
	 */
	public static synchronized void registerOfflineListener(final OfflineListener offlineListener) {
		try {
			if (offlineListeners == null)
				offlineListeners = new Vector<OfflineListener>();

			offlineListeners.add(offlineListener);
			// A new listener gets the current state immediately instead of waiting for the next
			// change.
			offlineListener.setIsOffline(isOffline());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Un-registers the {@link OfflineListener}
	 */
	public static synchronized void unregisterOfflineListener(final OfflineListener offlineListener) {
		try {
			if (offlineListeners != null)
				if (offlineListener != null) {
					offlineListeners.removeElement(offlineListener);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Notifies all the {@link OfflineListener}'s about signal change.
	 */
	public static synchronized void notifySignalChanged(final int signalStrength, final String networkName) {

		try {
			if (offlineListeners != null) {
				for (final OfflineListener offlineListener : offlineListeners) {
					offlineListener.setNetworkMode(networkName);
					// The strength is passed on as its decimal string, for example -85 becomes
					// "-85".
					offlineListener.setSignalStrength(String.valueOf(signalStrength));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void deleteFile(String fullPath) {
		try {
			File file = new File(fullPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Tries the application-folder copy first and only falls back to fullPath when that copy is
	 * missing and fullPath is not blank.
	 */
	public static void deleteFile(Context context, String serverPath, String fullPath) {
		try {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(root + File.separator + QnAManager.getApplicationFolder(context) + File.separator + serverPath);

			if (!file.exists()) {
				if (fullPath != null && !fullPath.trim().equalsIgnoreCase("")) {
					file = new File(fullPath);
				}
			}
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			if (e instanceof QuestionnaireException)
				throw new QuestionnaireException("You must set an aplicationfolder name");
			else
				e.printStackTrace();
		}
	}

	/**
	 * Adjusts a local date to UTC by subtracting the default time zone's raw offset
	 */
	public static Date adjustDateToUTC(Date sourceDate) {
		Date result = sourceDate;
		try {
			if (sourceDate != null) {
				TimeZone localTimezone = TimeZone.getDefault();
				// The raw offset ignores daylight saving, so in a zone at UTC+2 7200000 ms are
				// subtracted all year round.
				result = org.apache.commons.lang3.time.DateUtils.addMilliseconds(sourceDate, -localTimezone.getRawOffset());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Overwrites fsb_<answers ID>.txt in the application folder with a LogDate line followed by
	 * the answers as JSON.
	 */
	public static void backupQuestionnaire(Context context, QuestionnaireAnswers qAnswers) {
		try {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Because the free space is a whole number, the backup runs only with at least 2 MB
			// free.
			if (getAvailableStorageMBs(Environment.getExternalStorageDirectory()) > 1) {
				File backupDir = new File(root + File.separator + QnAManager.getApplicationFolder(context));
				if (!backupDir.exists())
					backupDir.mkdirs();
				File exportFile = new File(root + File.separator + QnAManager.getApplicationFolder(context) + File.separator + "fsb_" + qAnswers.getID().toString() + ".txt");
				if (!exportFile.exists())
					exportFile.createNewFile();

				final String data = "LogDate: " + new Date().toString() + "\n" + GsonUtils.createGson().toJson(qAnswers) + "\n";

				BufferedWriter buf = new BufferedWriter(new FileWriter(exportFile, false));
				try {
					buf.write(data);
					buf.flush();
				} finally {
					buf.close();
				}

			}
		} catch (Exception e) {
			if (e instanceof QuestionnaireException)
				throw new QuestionnaireException("You must set anaplicationfolder name");
			else
				e.printStackTrace();
		}

	}

	/**
	 * Writes <answer set ID>.txt with header lines and a JSON array of the items' answers,
	 * replacing any earlier content.
	 */
	public static void backupSavedQuestionnaires(Context context, BaseAnswerSet answerSet, List<QuestionnaireItem> questionnaireQuestions) {
		String answerJson = "";
		try {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (getAvailableStorageMBs(Environment.getExternalStorageDirectory()) > 1) {
				File backupDir = new File(root + File.separator + QnAManager.getApplicationFolder(context));
				if (!backupDir.exists())
					backupDir.mkdirs();
				File exportFile = new File(root + File.separator + QnAManager.getApplicationFolder(context) + File.separator + answerSet.getAnswerSetID().toString() + ".txt");
				if (!exportFile.exists())
					exportFile.createNewFile();

				Vector<QuestionnaireAnswer> answers = new Vector<QuestionnaireAnswer>();

				// Items without an answer are skipped; when none have one, answerJson stays empty
				// and only the header lines are written.
				for (QuestionnaireItem item : questionnaireQuestions) {
					if (item.getAnswerOfQuestion() != null)
						answers.add(item.getAnswerOfQuestion());
				}

				if (answers != null && answers.size() > 0) {
					answerJson = GsonUtils.createGson().toJson(answers);
				}

				final String data = "LogDate: " + new Date().toString() + "\nAnswerSetID: " + answerSet.getAnswerSetID().toString() + "\nQuestionnaireID: " + answerSet.getQuestionnaireID() + "\n" +
						"\nEmployeeID: " + answerSet.getEmployeeID() + "\n" + answerJson + "\n";

				BufferedWriter buf = new BufferedWriter(new FileWriter(exportFile, false));

				try {
					buf.write(data);
					buf.flush();
				} finally {
					buf.close();
				}

			}
		} catch (Exception e) {
			if (e instanceof QuestionnaireException)
				throw new QuestionnaireException("You must set an aplicationfolder name");
			else
				e.printStackTrace();
		}

	}

	/**
	 * Null gives false; 3.0 % 1 is 0 so it gives true, while 3.5 gives false.
	 */
	public static boolean isInteger(Double numericalValue) {
		boolean result = false;

		if (numericalValue != null) {

			if (numericalValue % 1 == 0)
				result = true;
		}

		return result;
	}

	/**
	 * Returns the dimension of the given size(dp) based on the screen DPI
	 */
	public static int getDimensionBasedOnScreen(Context context, int sizeInDP) {
		int result = sizeInDP;
		if (context != null) {
			final float scale = context.getResources().getDisplayMetrics().density;

			// Non-positive sizes give 0; otherwise the result rounds half up, so 11 dp at density
			// 1.5 is 16.5 + 0.5 = 17 px.
			if (sizeInDP <= 0)
				result = 0;
			else
				result = (int) ((sizeInDP * scale) + 0.5f);

		}
		return result;
	}

	/**
	 * Returns the phone information collector, creating it if needed
	 */
	public static PhoneInfoCollector initializePhoneInfoCollector(Context context) {
		// Returns the existing collector whatever context is passed; a new one is created only
		// after stopPhoneInfoCollector has cleared it.
		if (phoneInfoCollector == null)
			phoneInfoCollector = new PhoneInfoCollector(context);

		return phoneInfoCollector;
	}

	/**
	 * Returns the phone information collector
	 */
	public static PhoneInfoCollector getPhoneInfoCollector() {
		return phoneInfoCollector;
	}

	/**
	 * Stops the phone information collector
	 */
	public static void stopPhoneInfoCollector() {
		if (phoneInfoCollector != null)
			phoneInfoCollector.stopListening();
		// Cleared so that getPhoneInfoCollector returns null and the next initialize builds a
		// fresh collector.
		phoneInfoCollector = null;
	}

	/**
	 * Null and unknown extensions fall back to the generic file icon; matching ignores case, so
	 * ".PDF" maps to the pdf icon.
	 */
	public static int getFileTypeResource(String extension) {
		int result = 0;
		if (extension == null) {
			result = R.drawable.file;
		} else if (extension.toLowerCase().equalsIgnoreCase(".txt")) {
			result = R.drawable.textfile;
		} else if (extension.toLowerCase().equalsIgnoreCase(".jpg")
				|| extension.toLowerCase().equalsIgnoreCase(".png")
				|| extension.toLowerCase().equalsIgnoreCase(".jpeg")) {
			// 0 is not a drawable, so image files get no icon here and are shown from their own
			// bytes instead.
			result = 0;
		} else if (extension.toLowerCase().equalsIgnoreCase(".zip")
				|| extension.toLowerCase().equalsIgnoreCase(".rar")) {
			result = R.drawable.zip_file;
		} else if (extension.toLowerCase().equalsIgnoreCase(".pdf")) {
			result = R.drawable.pdf_file;
		} else {
			result = R.drawable.file;
		}

		return result;
	}

	/**
	 * Stores the set in the shared static field that getCurrentAnswerSet returns.
	 */
	public static void setCurrentAnswerSet(BaseAnswerSet answerSet, Context context) {
		currentAnswerSet = answerSet;
	}

	public static BaseAnswerSet getCurrentAnswerSet(Context context) {

		return currentAnswerSet;
	}
}
