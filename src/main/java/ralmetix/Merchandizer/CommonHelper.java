/*
 * Holds the app's shared services as static fields and creates most of them lazily on first use:
 * the database manager, the web-service cache manager, the queue manager and monitor threads, four
 * file loggers and a prefetch logger, the location listener and tracker, and the phone info
 * collector. The usual entry point is getCacheManager, which also registers the questionnaire
 * cache manager, starts the queue threads through initQueueManager and starts the phone info
 * collector, so the submit and resend methods that use queueManager need it to have run first. The
 * location methods share locationListener and locationTracker, and stopLocationTracking clears
 * both. The file helpers work under APPLICATION_FOLDER on external storage: the status file,
 * backed-up answer sets, photos, deletes, logs and export names. Offline state and its listeners
 * are read and changed only through synchronized static methods, so they share the class monitor.
 */
package ralmetix.Merchandizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralmetix.AndroidHelper.OfflineListener;
import ralmetix.AndroidHelper.location.InstantiableLocationDataProvider;
import ralmetix.AndroidHelper.permission.Utils;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.clients.ClientsWebServiceCacheManager;
import ralmetix.Merchandizer.db.MerchandizerDBManager;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.db.MerchandizerQueueMonitor;
import ralmetix.Merchandizer.model.AnswerSetInfo;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.DeviceError;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.StatusFileInfo;
import ralmetix.Merchandizer.webservice.ErrorLoggingClient;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Merchandizer.webservice.MerchandizerCacheManager;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Every member is static and the nested types are static classes, so all callers in the process
 * share one set of state through the class name.
 */
public class CommonHelper
{
	public static final int PROGRESS_DIALOG_ID = 10;
	public static final int PROGRESS_DIALOG_WAIT = 20;
	public static final int PROGRESS_DIALOG_PREPARE_ANSWERS = 30;
	public static final int PROGRESS_DIALOG_LOAD_PAGE = 40;
	
	public static final String DOT_TEXT = "\u2022";
	
	/**
	 * Read by readStatusFile and rewritten by writeStatusFile, always directly inside
	 * APPLICATION_FOLDER.
	 */
	public static final String STATUS_FILENAME = "StatusFile.txt";
	/**
	 * These three keys start the rows of the status file, in the form KEY:uuid. Readers find a row
	 * with contains() and take the text after its first colon.
	 */
	private static final String EMPLOYEE_ID = "EMPLOYEE_ID";
	private static final String ROUTE_ID = "ROUTE_ID";
	private static final String LOCATION_ID = "LOCATION_ID";
	
	/**
	 * Root folder on external storage for the status file, photos, backed-up answer sets, exports
	 * and the log subfolder. getCacheManager also passes it to QnAManager.
	 */
	public static final String APPLICATION_FOLDER = "NFC Field Service";
	/**
	 * Subfolder of APPLICATION_FOLDER that holds the device, cache, queue, error and prefetch log
	 * files.
	 */
	public static final String APPLICATION_LOG_FOLDER = "Log";
	public static final String PREVIEW_IMAGE = "previewImage.jpg";
	public static final String SF_SIGNS_FLAVOR = "sfsigns";
	
	public static final String QUEUE_LOG_FILE = "QueueLog.txt";
	public static final String DEVICE_LOG_FILE = "DeviceLog.txt";
	public static final String CACHE_LOG_FILE = "CacheLog.txt";
	public static final String ERROR_LOGGING_FILE = "ErrorLog.txt";
	public static final String ETVA_FLAVOR = "etva";
	
	/**
	 * sendErrorReport sends this as the client version of each error it reports.
	 */
	public static String versionName;
	
	public static HashMap<String, Integer> preferencesTypes;
	/**
	 * USERNAME and CompanyName are loaded from preferences only by getUserName and getCompanyName.
	 * sendErrorReport, getPrefetchLogger and the submit methods read the fields directly, so they
	 * get null until a getter or setter has run.
	 */
	private static String USERNAME;
	private static String CompanyName;
	/**
	 * The same lock object goes to both the queue monitor and the queue manager in
	 * initQueueManager, so the two threads coordinate on one monitor.
	 */
	public static final String lock = "lock";
	
	public static CacheLogger cacheLogger;
	public static DeviceLogger deviceLogger;
	public static QueueItemsLogger queueLogger;
	public static ErrorLogger errorFileLogger;
	
	private static ClientsWebServiceCacheManager clientsCacheManager;
		
	public static MerchandizerQueueManager queueManager;
	public static MerchandizerQueueMonitor queueMonitor;
	
	public static final String PREFERENCE_ORIENTATION_VALUE = "orientationPreference";
	/**
	 * Holds the last value read by setOrientation: 0 is portrait, 1 is landscape and 2 follows the
	 * sensor.
	 */
	public static int orientation;
	
	/**
	 * Check interval in milliseconds (5 * 1000 = 5000) given to the queue monitor in
	 * initQueueManager.
	 */
	public static final int CHECK_INTERVAL = 5 * 1000;

	public static Date CURRENT_ROUTE_START_DATE;
	public static Date CURRENT_ROUTE_END_DATE;
	public static UUID CURRENT_ROUTE_ID;
	
	/**
	 * Reads the "language" preference and applies it to the context's resources. Any failure, such
	 * as a missing preference, is printed and leaves the locale as it was.
	 */
	public static void setActivityLocale(Context act)
	{
		try{
			
			// The locale is changed on the calling thread before this method returns, so views
			// inflated afterwards use the new locale.
			String language = PreferenceHelper.getPreferenceStringValue(act, "language");
			
			Configuration cfg = act.getResources().getConfiguration();
			cfg.locale = new Locale(language);
			act.getResources().updateConfiguration(cfg, act.getResources().getDisplayMetrics());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the stored orientation code and requests the matching screen orientation. A code
	 * outside 0 to 2 is still kept in the orientation field, but the activity's requested
	 * orientation stays unchanged.
	 */
	public static void setOrientation(Activity act)
	{	
		orientation = PreferenceHelper.getPreferenceIntegerValue(act.getApplicationContext(), 
																 PREFERENCE_ORIENTATION_VALUE);
		switch(orientation)
		{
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
		
	
	/**
	 * Shows a single-choice list with the stored orientation preselected. The index of the item
	 * the user taps is saved as the preference, so the order of orientationModeDescriptions must
	 * match the 0, 1, 2 mapping in setOrientation.
	 */
	public static void showAndSetOrientation(final Activity act)
	{
		  final AlertDialog.Builder builderSingle = new AlertDialog.Builder(act);
		  builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
		  builderSingle.setTitle(act.getResources().getString(R.string.CHANGE_ORIENTATION));

		        final ArrayAdapter<String> arrayAdapter
		            = new ArrayAdapter<String> (act, android.R.layout.select_dialog_singlechoice);

		        String[] values = act.getResources().getStringArray(R.array.orientationModeDescriptions);
		        for (String option : values){
			        arrayAdapter.add(option);
		        }

	  builderSingle.setSingleChoiceItems(arrayAdapter, 
			  							 PreferenceHelper.getPreferenceIntegerValue(act.getApplicationContext(), PREFERENCE_ORIENTATION_VALUE),
			  							 new DialogInterface.OnClickListener() 
		  {
		      public void onClick(DialogInterface dialog, int which) 
		      {		  
		    	  // The index is saved in text form, and setOrientation reads it back right away,
		    	  // so the choice takes effect before the dialog closes.
		    	  PreferenceHelper.editPreference(act,
			    		 						  PREFERENCE_ORIENTATION_VALUE, 
			    		 						 ""+which);
		    	  setOrientation(act);
		          dialog.cancel();		        
		      }
		  });		  

	  
	  builderSingle.show();
	}	

	private static InstantiableLocationDataProvider locationListener;
    private static LocationTracker locationTracker;
    
    /**
     * Creates the shared listener and tracker if they don't exist yet, attaches the tracker, and
     * registers for network and GPS updates every interval milliseconds. The tracker accuracy is
     * parsed from the "gpsAccuracy" string preference, and a value that is not numeric throws out
     * of this method.
     */
    public static void startLocationTracking(Context appContext, long interval, boolean fromDifferentThread)
	{
		if (locationListener == null)
        {
            locationListener = new InstantiableLocationDataProvider();
        }
        if (locationTracker == null)
        {
        	 locationTracker = new LocationTracker(appContext,
        			 							   Integer.parseInt(PreferenceHelper.getPreferenceStringValue(appContext, "gpsAccuracy")));
        }

        locationListener.removeAllViewLocationUpdateListeners();
        locationListener.addLocationUpdateListener(locationTracker);

        LocationManager locationManager = (LocationManager) appContext.getSystemService(
                Context.LOCATION_SERVICE);

        // Any earlier registration of this listener is removed first, so a call with a new
        // interval replaces the old request.
        locationManager.removeUpdates(locationListener);
        
        try
        {
        	// Each provider is requested in its own try block, so a missing provider or a denied
        	// permission on one still lets the other register. A minimum distance of 0 means only
        	// the time interval limits updates, and callbacks arrive on the main looper.
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, locationListener, Looper.getMainLooper());
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        try{
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, locationListener, Looper.getMainLooper());
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
	}
    
    public static InstantiableLocationDataProvider getLocationListener()
	{
		return locationListener;
	}

	public static LocationTracker getLocationTracker()
	{
		return locationTracker;
	}

	
	public static void setLocationListener(InstantiableLocationDataProvider locationListener)
	{
		CommonHelper.locationListener = locationListener;
	}

	
	@SuppressLint("NewApi")
	public static void requestSingleLocationFix(Context appContext)
    {
    	if (locationTracker == null)
    	{
    		locationTracker = new LocationTracker(appContext, 
    				Integer.parseInt(PreferenceHelper.getPreferenceStringValue(appContext, "gpsAccuracy")));
    	}
		if (locationListener == null)
		{
			locationListener = new InstantiableLocationDataProvider();
			locationListener.removeAllViewLocationUpdateListeners();
			locationListener.addLocationUpdateListener(locationTracker);
		}
    	LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		try{
			// With a null looper, Android delivers the single update on the calling thread's
			// looper, so the caller's thread must have one. Each provider is tried on its own, as
			// in startLocationTracking.
			locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	
		try{
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    /**
     * Creates the listener and tracker if needed only so the removal calls have objects to work
     * on. It then sets both to null, so the next start or single fix builds fresh instances.
     */
    public static void stopLocationTracking(Context appContext)
	{
        if (locationListener == null)
        {
            locationListener = new InstantiableLocationDataProvider();
        }
        if (locationTracker == null)
        {
        	 locationTracker = new LocationTracker(appContext, 
        			 							   Integer.parseInt(PreferenceHelper.getPreferenceStringValue(appContext, "gpsAccuracy")));
        }
        locationListener.removeLocationUpdateListener(locationTracker);

        LocationManager locationManager = (LocationManager) appContext.getSystemService(
                Context.LOCATION_SERVICE);

        try{
        	locationManager.removeUpdates(locationListener);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        
        locationListener = null;
        locationTracker = null;
	}
    
    
    private static PhoneInfoCollector phoneInfoCollector;

    /**
     * Returns the shared collector. The context is used only on the call that creates it; later
     * calls ignore their argument.
     */
    public static PhoneInfoCollector initializePhoneInfoCollector(Context context)
    {
        if (phoneInfoCollector == null)
        {
            phoneInfoCollector = new PhoneInfoCollector(context);
        }
        return phoneInfoCollector;
    }

    public static PhoneInfoCollector getPhoneInfoCollector()
    {
        return phoneInfoCollector;
    }

    /**
     * Stops listening before dropping the reference, so the next initializePhoneInfoCollector call
     * creates and returns a new collector.
     */
    public static void stopPhoneInfoCollector()
    {
        if (phoneInfoCollector != null)
        {
            phoneInfoCollector.stopListening();
        }
        phoneInfoCollector = null;
    }
    
    
    /**
     * The system service is looked up once and cached; later calls ignore their context.
     */
    public static NotificationManager getNotificationManager(Context context)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		
		}
		
		return notificationManager;
	}
  
    private static MerchandizerDBManager dbManager;
    
	/**
	 * Uses the application context from ProjectApplication. Both overloads share dbManager, so
	 * whichever runs first decides which context the manager holds.
	 */
	public static MerchandizerDBManager getDBManager()
	{	
		if(dbManager == null)
		{
			Context appContext = ProjectApplication.getInstance().getApplicationContext();
			dbManager = new MerchandizerDBManager(appContext);
		}
		return dbManager;
	}
	
	
	public static MerchandizerDBManager getDBManager(final Context context)
	{
		if (dbManager == null)
		{
			dbManager = new MerchandizerDBManager(context);
		}
		return dbManager;
	}
	
	private static MerchandizerCacheManager cacheManager;
	private static Vector<OfflineListener> offlineListeners;
	private static NotificationManager notificationManager;
	private static ErrorLoggingClient errorLogger;
    
    /**
     * Calls getCacheManager only for its side effects: creating the cache manager and starting the
     * queue threads and phone listener.
     */
    public static void setQueCacheManager()
    {
    	getCacheManager();
    }
    	
	/**
	 * On the first call it builds the cache manager from the "webserverAddress" and "Serial"
	 * preferences, the shared DB manager and the CommandReceiver. Every call, not only the first,
	 * then repeats the wiring: it registers the questionnaire cache manager if none is set, runs
	 * initQueueManager (which starts its threads once), sets the application folder and calls
	 * startListening on the phone info collector.
	 */
	public static MerchandizerCacheManager getCacheManager()
	{
		if (cacheManager == null)
		{
			cacheManager = new MerchandizerCacheManager(PreferenceHelper.getPreferenceStringValue(ProjectApplication.getInstance().getApplicationContext(), "webserverAddress"),
    													getDBManager(ProjectApplication.getInstance().getApplicationContext()),
    													PreferenceHelper.getPreferenceStringValue(ProjectApplication.getInstance().getApplicationContext(), "Serial"),
    													false,
    													CommandReceiver.getInstance(),
    													false,
    													ProjectApplication.getInstance().getApplicationContext());
		}
		
    	if(QnAManager.getQuestionnaireCacheManager() == null)
    	{
    		QnAManager.setQuestionnaireCacheManager(cacheManager);
    	}
    	
    	initQueueManager();
    	
    	QnAManager.setApplicationFolder(APPLICATION_FOLDER);
    	
    	initializePhoneInfoCollector(ProjectApplication.getInstance().getApplicationContext()).startListening();
    	
    	return cacheManager;
	}
	
	/**
	 * A manager set here is returned by later getCacheManager calls, which still run the same
	 * wiring steps around it.
	 */
	public static void setCacheManager(MerchandizerCacheManager cacheManager)
	{
	    CommonHelper.cacheManager = cacheManager;
	}

	
	public static ClientsWebServiceCacheManager getClientsCacheManager()
	{
	    return clientsCacheManager;
	}

	
	public static void setClientsCacheManager(ClientsWebServiceCacheManager clientsCacheManager)
	{
	    CommonHelper.clientsCacheManager = clientsCacheManager;
	}

	 public static PrefetchLogger prefetchLogger;
	 
    /**
     * Builds the prefetch logger once, with its file under the log folder. USERNAME and
     * CompanyName are read from the fields at that moment, and later changes to them do not reach
     * an existing logger.
     */
    public static PrefetchLogger getPrefetchLogger(final Context context)
    {
        if (prefetchLogger == null)
        {	
        	String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
    				+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER + File.separator 
    				+ "PrefetchLog.txt";

	    	String folder = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER;
        	prefetchLogger = new PrefetchLogger(context, logFilePath, folder, USERNAME, CompanyName);
        }
        return prefetchLogger;
    }
	
        
    public static void setPrefetchLoger(PrefetchLogger logger)
    {
        prefetchLogger = logger;
    }
	
	
	/**
	 * Returns the external-storage path ending in APPLICATION_FOLDER and then
	 * APPLICATION_LOG_FOLDER, the folder the loggers write to.
	 */
	public static String getLogFolderPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() 
                                + File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER;
    }
	
	/**
	 * Builds an export path from the "SuccessfulCompany" and "Username" preferences and today's
	 * local date in yyyyMMdd form. For company co and user u1 the file name is FS.co.u1. followed
	 * by the eight date digits and .zip.
	 */
	public static String getZipFileExport(Context context)
    {
		SimpleDateFormat date = new SimpleDateFormat ("yyyyMMdd");
		String companyName =  PreferenceHelper.getPreferenceStringValue(context, "SuccessfulCompany");
		String userName = PreferenceHelper.getPreferenceStringValue(context, "Username");
        return Environment.getExternalStorageDirectory().getAbsolutePath() 
                                + File.separator + APPLICATION_FOLDER + File.separator + "FS."+companyName +"."+userName+"."+ date.format(new Date()) +  ".zip";
    }
	
	public static class CommandType
	{
		public static final int COMMAND_CHECK_NOTIFICATIONS = 0;
		public static final int COMMAND_ROUTE_PREFETCH = 10;
		public static final int COMMAND_OBTAIN_SETTING = 20;			
		public static final int COMMAND_SET_SETTING = 30;				
		public static final int COMMAND_GET_CURRENT_LOCATION = 50;	
		public static final int COMMAND_GPS_TRACKING_ON = 60;			
		public static final int COMMAND_GPS_TRACKING_OFF = 70;		
		public static final int COMMAND_CLEAR_UNPROCESSED_QUEUE = 80;			
		public static final int COMMAND_CLEAR_PROCESSED_QUEUE = 90;			
		public static final int COMMAND_CLEAR_CACHE = 100;			
		public static final int COMMAND_SEND_LOG_FILES = 110;		
		public static final int COMMAND_OBTAIN_APP_SETTINGS = 120;	
		public static final int COMMAND_REFRESH_LOCATIONS = 130;	
		public static final int COMMAND_MOBILE_GENERATED = 999;
	}
	
	public static class PreferenceType
	{
		public static final int PREFERENCE_STRING = 10;
		public static final int PREFERENCE_INTEGER = 20;
		public static final int PREFERENCE_BOOLEAN = 30;
	}
	
	/**
	 * Checked exception that can be created with or without a message.
	 */
	public static class WebServiceException extends Exception
	{
		public WebServiceException()
		{}
		
		public WebServiceException(String errorMessage)
		{
			super(errorMessage);
		}
	}
	
	
    public static ErrorLoggingClient getErrorLogger()
	{
		return errorLogger;
	}
	public static void setErrorLogger(ErrorLoggingClient errorLogger)
	{
		CommonHelper.errorLogger = errorLogger;
	}
	
    /**
     * Multiplies block size by available blocks as longs, so large volumes do not overflow int,
     * then divides by 1,048,576 using whole-number long division. For example, 4096-byte blocks
     * times 1000 free blocks gives 4,096,000 bytes, which becomes 3 and is returned as 3.0.
     */
    public static double getAvailableStorageMBs(File path){
    	StatFs stat = new StatFs(path.getPath());
        return ((long)stat.getBlockSize()*(long)stat.getAvailableBlocks())/(1024*1024);
    } 
    
    /**
     * Server time minus local time in milliseconds. It stays null until a server time request
     * succeeds.
     */
    private static Long timeDifference = null;

    /**
	 * Gets the server UTC date time.
	 *
	 * @return the server UTC date time
	 */
	public static Date getServerUtcDateTime()
	{
		// Calling getCacheManager here also runs its wiring, so this method can start the queue
		// threads and phone listener.
		MerchandizerCacheManager cacheManager = CommonHelper.getCacheManager();
		
		Date currentServerTime = new Date();
		if(timeDifference == null && cacheManager != null)
		{
			try
			{
				currentServerTime = cacheManager.getServerUTCTime(CompanyName);
				Date currentTime = new Date();
				// The offset is computed once and kept for the life of the process. If the server
				// call fails, nothing is kept and the next call asks the server again.
				timeDifference = currentServerTime.getTime() - currentTime.getTime();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Once an offset is cached, calls use only the local clock plus that offset. For
		// example, a server running 90 000 ms ahead turns a local 10:00:00 into 10:01:30.
		currentServerTime = new Date();
		// While no offset has been cached, for example after a failed server call, the plain local
		// time is returned.
		currentServerTime.setTime(currentServerTime.getTime() + (timeDifference != null ? timeDifference : 0));
		return currentServerTime;
	}

	/**
	 * Reads the whole file named filename from APPLICATION_FOLDER on external storage into a byte
	 * array. A null or empty name, a missing file or any read error gives null.
	 */
	public static byte[] getPhotoAnswer(Context context, String filename)
	{
		byte[] result = null;

		try
		{
			if(filename != null && !filename.equalsIgnoreCase(""))
			{
			    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
 			    File file = new File(root + File.separator + CommonHelper.APPLICATION_FOLDER + File.separator + filename);
 				
 				// The finally block closes the stream even when reading fails; a close failure is
 				// only printed.
 				InputStream is = new FileInputStream(file);
 				try{
 				result = IOUtils.toByteArray(is);
 				}
 				finally{
 				
 				try{
 					is.close();
 					is = null;
 				}
 				catch(Exception e){e.printStackTrace();}
 				}
			}
		}
		catch(Exception ex){ ex.printStackTrace();}

		return result;
	}
	
	/**
	 * Unlike getPhotoAnswer, this opens the photo from the app's private file storage through
	 * openFileInput. It decodes the photo and re-encodes it as JPEG. A missing file is printed and
	 * gives null, while any other exception is thrown again after the cleanup in finally.
	 */
	public static byte[] getPhotoAnswerCompress(Context context, String photoFileName) throws Exception {
		Bitmap bmp = null;
		byte[] b = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			if (photoFileName != null && !photoFileName.equalsIgnoreCase("")) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inDither = true;
				// RGB_565 uses 2 bytes per pixel instead of the default 4, so the decoded bitmap
				// needs half the memory.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				
				is = context.openFileInput(photoFileName);
				bmp = BitmapFactory.decodeStream(is, null, opts);
			}

			if (bmp != null) {
				// 50 is the JPEG quality on Android's 0 to 100 scale, so the bytes returned are a
				// smaller, lower-quality copy of the photo.
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				b = baos.toByteArray();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Cleanup closes both streams, recycles the bitmap to free its pixel memory and then
			// asks for garbage collection; each step catches its own errors so the next one still
			// runs.
			try {
				baos.close();
				baos = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				is.close();
				is = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bmp.recycle();
				bmp = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			System.gc();
		}

		return b;
	}
	
	
	/**
	 * Builds a DeviceError with the company, user, current date, client version and the two
	 * parameters, plus the full stack trace text when an exception is given. It submits the error
	 * through getCacheManager, so this can create the cache manager. Any failure is printed and
	 * swallowed, so reporting never throws to the caller.
	 */
	public static void sendErrorReport(Exception exception, String param1, String param2)
	{
		try
		{
			DeviceError error = new DeviceError();
			error.setCompany(CompanyName);
			error.setUserName(USERNAME);
			error.setErrorDate(new Date());
			
			if(exception != null)
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				exception.printStackTrace(pw);
				error.setStackTrace(sw.toString());
			}
			
			error.setClientVersion(versionName);
			error.setParam1(param1);
			error.setParam2(param2);
			
			CommonHelper.getCacheManager().submitErrorInfo(CompanyName, error);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{}
	}
    
	 /**
	  * Starts as true, so the app counts as offline until setIsOffline is first called.
	  */
	 private static boolean isOffline = true;

	    /**
	     * Updates the flag, the questionnaire helper and every registered listener while holding
	     * the class lock, so no thread sees a half-applied change through these methods.
	     */
	    public synchronized static void setIsOffline(boolean isOff)
	    {
	        isOffline = isOff;
	        QuestionnaireHelper.setIsOffline(isOff);
	        notifyOfflineListeners(isOffline);
	    }

	    public synchronized static boolean isOffline()
	    {
	        return isOffline;
	    }

	    /**
	     * Iterates while holding the same class lock that register and unregister use, so
	     * listeners added or removed through those methods cannot change the list mid-loop.
	     */
	    public synchronized static void notifyOfflineListeners(boolean isOff)
	    {
	        if(offlineListeners != null)
	        {
	            for (OfflineListener offlineListener : offlineListeners)
	            {
	                offlineListener.setIsOffline(isOff);
	            }
	        }
	    }

	    /**
	     * Adds the listener and pushes the current offline state, network mode and signal strength
	     * to it. If phoneInfoCollector is null, the first block stops at the network-mode call
	     * after the listener was already added and told the offline state, and the null-checked
	     * blocks below skip. With a collector, mode and strength are pushed twice. The Vector
	     * allows duplicates, so registering the same listener twice means it gets every
	     * notification twice.
	     */
	    public synchronized static void registerOfflineListener(OfflineListener offlineListener)
	    {
	        try {
				if (offlineListeners == null) {
					offlineListeners = new Vector<OfflineListener>();
				}
				offlineListeners.add(offlineListener);
				// initial updates
				offlineListener.setIsOffline(isOffline());
				offlineListener.setNetworkMode(phoneInfoCollector.getCurrentNetworkSubtype());
				offlineListener.setSignalStrength(String.valueOf(phoneInfoCollector.getPhoneStateListener().getSignalStrength()));
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				if(phoneInfoCollector != null)
				{
					offlineListener.setNetworkMode(phoneInfoCollector.getCurrentNetworkSubtype());
				}
			}
			catch(Exception e){}
			
			try{
				if(phoneInfoCollector != null)
				{
					offlineListener.setSignalStrength(String.valueOf(phoneInfoCollector.getPhoneStateListener().getSignalStrength()));
				}
			}
			catch(Exception e){}
	    }

	    /**
	     * removeElement removes only the first matching entry. A null listener or an empty list is
	     * ignored.
	     */
	    public synchronized static void unregisterOfflineListener(OfflineListener offlineListener)
	    {
	        try{
	        	if ((offlineListeners != null) && (offlineListener != null))
		        {
		            offlineListeners.removeElement(offlineListener);
		        }
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
	    }
	    
	    /**
	     * Pushes the network type and the strength as text to each listener. An exception from one
	     * listener ends the loop, so later listeners miss that update.
	     */
	    public synchronized static void notifySignalChanged(int strength, String networkType){

	    	try{
	    		 if (offlineListeners != null) {
				        for (OfflineListener offlineListener : offlineListeners) {
				       	offlineListener.setNetworkMode(networkType);
				       	offlineListener.setSignalStrength(String.valueOf(strength));
				       }
				   }
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    	
	    }
    
	/**
	 * Deletes the file at an absolute path if it exists. The result of delete() is not checked,
	 * and errors are only printed.
	 */
	public static void deleteFile(String fullPath)
	{
		try
		{
			File file = new File(fullPath);
			if(file.exists()){
				file.delete();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{}
	}
	
	/**
	 * Looks for filename under APPLICATION_FOLDER first and uses fullPath only when that file is
	 * missing and fullPath is not blank. For example, with a photo already moved there, the folder
	 * copy is deleted and fullPath is never touched.
	 */
	public static void deleteFile(String filename, String fullPath)
	{
		try
		{
		    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(root + File.separator + CommonHelper.APPLICATION_FOLDER + File.separator + filename);
			
			if(!file.exists())
			{
				if(fullPath != null && !fullPath.trim().equalsIgnoreCase(""))
				{
					file = new File(fullPath);
				}
			}
			
			if(file.exists())
			{
				file.delete();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{}
	}
	
	/**
	 * Deletes filename only from APPLICATION_FOLDER, with no fallback path.
	 */
	public static void deleteFileWithName(String filename)
	{
		try
		{
		    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(root + File.separator + CommonHelper.APPLICATION_FOLDER + File.separator + filename);
			if(file.exists())
			{
				file.delete();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{}
	}
	
	
	/**
	 * Returns null when the status file is missing, has only blank lines, or cannot be read.
	 * Otherwise it returns an object whose IDs are set only for rows that parse. A row needs at
	 * least one character after KEY: to be tried, so a row like "ROUTE_ID:" (9 characters, not
	 * more than 8 + 1) is skipped. A bad UUID fails only its own row, and the other rows still
	 * load.
	 */
	public static StatusFileInfo readStatusFile()
	{
		StatusFileInfo result = null;
		try
		{
			Vector<String> readRows = new Vector<String>();
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(root + File.separator + CommonHelper.APPLICATION_FOLDER + File.separator + STATUS_FILENAME);
			if(file.exists())
			{
				InputStream is = new FileInputStream(file);
				try {

				// Lines are decoded as UTF-8, the same encoding writeStatusFile's readback uses.
				BufferedReader buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String readString = new String();

				while((readString = buf.readLine()) != null)
				{
					if(readString.trim().length() > 0){
						readRows.add(readString);
					}
				}

				if(readRows != null && readRows.size() > 0)
				{
					result = new StatusFileInfo();
					for (String row : readRows)
					{
						if(row.contains(EMPLOYEE_ID) && row.length() > EMPLOYEE_ID.length() + 1){
							try{
								// The value is everything after the first colon in the row, so
								// extra spaces or text after the UUID make the parse fail and
								// leave that ID unset.
								result.setEmployeeID(UUID.fromString(row.substring(row.indexOf(":") + 1)));
							}
							catch(Exception e2){e2.printStackTrace();}
						}
						else if(row.contains(ROUTE_ID) && row.length() > ROUTE_ID.length() + 1){
							try{
								result.setRouteID(UUID.fromString(row.substring(row.indexOf(":") + 1)));
							}
							catch(Exception e2){e2.printStackTrace();}
						}
						else if(row.contains(LOCATION_ID) && row.length() > LOCATION_ID.length() + 1){
							try{
								result.setLocationID(UUID.fromString(row.substring(row.indexOf(":") + 1)));
							}
							catch(Exception e2){e2.printStackTrace();}
						}
					}
				}

				}
				finally {
				// Closes the stream whether parsing succeeded or not. A close failure goes to the
				// outer catch, and whatever result was built is still returned.
				if(is != null){
					is.close();
					is = null;
				}
				}
			}		
		}
		catch(Exception e)
        {
            e.printStackTrace();
        }
		
		return result;
	}
	
	/**
	 * DateUtils returns a new Date, so the caller's object is not changed. On any exception the
	 * original date is returned as it is.
	 */
	public static Date adjustDateToUTC(Date sourceDate)
	{
		Date result = sourceDate;
		try
		{
			if(sourceDate != null)
			{
     			TimeZone localTimezone = TimeZone.getDefault();
     			
    			// The zone offset in effect at that date, daylight saving included, is removed.
    			// With an offset of +2 h, 12:00 becomes 10:00. A null date is returned as
    			// null.
    			result = DateUtils.addMilliseconds(result, -localTimezone.getOffset(sourceDate.getTime()));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
    
	/**
	 * Rewrites the status file with up to three KEY:uuid rows, creating the folder and file when
	 * missing. A null argument leaves its row as it was.
	 */
	public static void writeStatusFile(UUID employeeID, UUID routeID, UUID locationID)
	{
		InputStream is = null;
		try
		{
			Vector<String> readRows = new Vector<String>();
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			File folder = new File(root + File.separator + CommonHelper.APPLICATION_FOLDER);
			
			File file = new File(root + File.separator + CommonHelper.APPLICATION_FOLDER + File.separator + STATUS_FILENAME);
			
			if(!folder.exists())
			{
				folder.mkdirs();
			}
			
			// Existing non-blank rows are read into memory here, before the FileWriter below
			// truncates the file, so the old content is not lost.
			if(file.exists())
			{
				is = new FileInputStream(file);

				BufferedReader buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String readString = new String();

				while((readString = buf.readLine()) != null)
				{
					if(readString.trim().length() > 0){
						readRows.add(readString);
					}
				}
			}
			else{
				file.createNewFile();
			}
			
			// For an existing row: if it ends with a colon, the ID is appended; otherwise the
			// whole row becomes KEY:id. Rows that contain no key are kept unchanged, and keys
			// missing from the file are not added.
			if(readRows != null && readRows.size() > 0)
			{
				for(int i = 0; i < readRows.size(); i++)
				{
					if(readRows.elementAt(i).contains(EMPLOYEE_ID))
					{
						if(employeeID != null)
						{
							if(readRows.elementAt(i).endsWith(":"))
							{
								readRows.setElementAt(readRows.elementAt(i) + employeeID.toString(), i);
							}
							else{
								readRows.setElementAt(EMPLOYEE_ID + ":" + employeeID.toString(), i);
							}
						}
					}
					else if(readRows.elementAt(i).contains(ROUTE_ID))
					{
						if(routeID != null)
						{
							if(readRows.elementAt(i).endsWith(":"))
							{
								readRows.setElementAt(readRows.elementAt(i) + routeID.toString(), i);
							}
							else{
								readRows.setElementAt(ROUTE_ID + ":" + routeID.toString(), i);
							}
						}
					}
					else if(readRows.elementAt(i).contains(LOCATION_ID))
					{
						if(locationID != null)
						{
							if(readRows.elementAt(i).endsWith(":"))
							{
								readRows.setElementAt(readRows.elementAt(i) + locationID.toString(), i);
							}
							else{
								readRows.setElementAt(LOCATION_ID + ":" + locationID.toString(), i);
							}
						}
					}
				}
			}
			else{
				
				// For a new or empty file, all three rows are written, with an empty value for
				// each null. For example, IDs e, null and l give "ROUTE_ID:", which a later call
				// with route r turns into "ROUTE_ID:r" through the ends-with-colon branch.
				String employeeRow = EMPLOYEE_ID + ":" + (employeeID != null ? employeeID.toString() : "");
				String routeRow = ROUTE_ID + ":" + (routeID != null ? routeID.toString() : "");
				String locationRow = LOCATION_ID + ":" + (locationID != null ? locationID.toString() : "");
				
				readRows.clear();
				readRows.add(employeeRow);
				readRows.add(routeRow);
				readRows.add(locationRow);
			}
			
			// Opening with append set to false truncates the file, and every row is written back
			// with a CRLF ending.
			FileWriter writer = new FileWriter(file, false);
			try {

			for (String row : readRows) {
				writer.append(row + "\r\n");
			}

			writer.flush();
			} finally {
			writer.close();
			}
			
			// The input stream is closed on the normal path. The finally block below closes it if
			// an exception happened first.
			if(is != null){
				is.close();
				is = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(is != null){
				try{ is.close(); } catch(Exception e){ e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Tests for a zero remainder modulo 1. For example, 3.0 gives true, 3.5 gives false, and null
	 * gives false. NaN and infinities also give false, because x % 1 is NaN for them.
	 */
	public static boolean isInteger(final Double number)
	{
		boolean result = false;
		
		if(number != null)
		{
			if ((number % 1 == 0))
			{
				result = true;
			}
		}
		
		return result;
	}
		
	/**
	 * Scans only the top level of APPLICATION_FOLDER for files whose names start with "fsb_". Each
	 * one is joined into a single string from its non-blank lines, parsed as QuestionnaireAnswers
	 * from the first '{' onward, and queued as a questionnaire-answers item with priority 50. The
	 * files are not deleted here, so calling this again queues the same answer sets again.
	 * queueManager must already exist.
	 */
	public static void resendBackedUp()
	{
		try
		{
			File[] files = null;
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			File folder = new File(root + File.separator + APPLICATION_FOLDER);
			if(folder.isDirectory())
			{
				files = folder.listFiles();
			}
			
			if(files != null && files.length > 0)
			{
				for (File file : files)
				{
					if(file != null)
					{

						InputStream is = null;

						StringBuilder result = new StringBuilder();
						if(file.exists())
						{
							if(file.getName().startsWith("fsb_"))
							{
    							is = new FileInputStream(file);
    							try {
    
    							BufferedReader buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    							String readString = new String();
    
    							while((readString = buf.readLine()) != null)
    							{
    								if(readString.trim().length() > 0){
    									result.append(readString);
    								}
    							}

								try
								{
									if(result.toString() != null && !result.toString().equalsIgnoreCase(""))
									{
										String test = result.toString();
										// Any text before the first '{' is dropped. A file with no
										// '{' makes substring throw, and the catch below skips
										// only that file.
										String answerset = test.substring(test.indexOf("{"), test.length());
										QuestionnaireAnswers qAnswers = GsonUtils.createGson().fromJson(answerset, QuestionnaireAnswers.class);
										
										// Round-tripping through the model writes the JSON in
										// Gson's own form for QuestionnaireAnswers; Gson drops
										// fields the model does not declare.
										String json = GsonUtils.createGson().toJson(qAnswers);
										
										QueueItem item = new QueueItem(CompanyName, 
			        															   json, 
			        															   50, 
			        															   new Date(),
			        															   null,
					        													   MerchandizerQueueManager.QUESTIONNAIRE_ANSWERS_TYPE,
					        													   false);
										
										queueManager.addToQueue(item);
									}
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
							
    							}
    							catch(Exception e)
    							{
    								e.printStackTrace();
    							}
    							finally
    							{
    							if(is != null){
    								is.close();
    								is = null;
    							}
    							}
							}						
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel. For
	 * example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17. A value of 0 or below gives 0, and a
	 * null context returns the input unchanged.
	 */
	public static int getDimensionBasedOnScreen(Context context, int sizeInDP)
	{
		int result = sizeInDP;
		
		if(context != null)
		{
			final float scale = context.getResources().getDisplayMetrics().density;
			
			result = sizeInDP <= 0 ? 0 : (int) (sizeInDP * scale + 0.5f);
		}
		
		return result;
	}
	
	/**
	 * Creates the device logger once, with its file in the log folder. Later calls return the same
	 * instance and ignore their context.
	 */
	public static DeviceLogger getDeviceLogger(Context context)
	{
		
		if(deviceLogger == null)
		{
			String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER + File.separator + DEVICE_LOG_FILE;

	    	String folder = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER;
			
			deviceLogger = new DeviceLogger(context, logFilePath, folder);
		}

		return deviceLogger;
	}
	
	/**
	 * Created once and given the shared DB manager, which getDBManager(context) creates if needed;
	 * the same holds for the queue logger below.
	 */
	public static CacheLogger getCacheLogger(Context context)
	{
		if(cacheLogger == null)
		{
			String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER + File.separator + CACHE_LOG_FILE;

	    	String folder = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER;
			
	    	cacheLogger = new CacheLogger(context, logFilePath, folder, getDBManager(context));
		}

		return cacheLogger;
	}
	
	public static QueueItemsLogger getQueueItemLogger(Context context)
	{
		if(queueLogger == null)
		{
			String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER + File.separator + QUEUE_LOG_FILE;

	    	String folder = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER;
			
	    	queueLogger = new QueueItemsLogger(context, logFilePath, folder, getDBManager(context));
		}

		return queueLogger;
	}

	/**
	 * Creates the error-file logger once, with ERROR_LOGGING_FILE in the log folder, and then
	 * reuses it.
	 */
	public static ErrorLogger getErrorFileLogger(Context context)
    {
        if (errorFileLogger == null)
        {
            String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
                    + File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER + File.separator + ERROR_LOGGING_FILE;

	    	String folder = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + APPLICATION_FOLDER + File.separator + APPLICATION_LOG_FOLDER;
            errorFileLogger = new ErrorLogger(context, logFilePath, folder);
        }

        return errorFileLogger;
    }
	
	/**
	 * Shows the dialog when either GPS or network location is off, not only when both are. Yes
	 * opens the system location settings, No only closes the dialog, and a touch outside the
	 * dialog does not dismiss it.
	 */
	public static void checkGPSEnabled(final Activity activity, final LocationManager locationManager)
	{
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
				!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.location_service_closed_title));
			builder.setMessage(activity.getString(R.string.location_service_closed_message));
            builder.setPositiveButton(activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        }
                    });

            builder.setNegativeButton(activity.getString(R.string.no),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            return;
                        }
                    });

            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
		}
	}
	
	/**
	 * Serializes the answers with Gson and queues them as a questionnaire-answers item with
	 * priority 50 and the current date. queueManager must have been created by getCacheManager or
	 * initQueueManager first.
	 */
	public static void submitQuestionnaire(QuestionnaireAnswers answers)
	{
		String json = GsonUtils.createGson().toJson(answers);
		
		QueueItem item = new QueueItem(CompanyName, 
				  json, 
				  50, 
				  new Date(),
				  null,
				  MerchandizerQueueManager.QUESTIONNAIRE_ANSWERS_TYPE,
				  false);
		
		if(item == null)
		{
    		item = new QueueItem();
    		item.setCompanyName(CompanyName);
    		item.setContent(json);
    		item.setPriority(50);
    		item.setCreateDate(new Date());
    		item.setItemType(MerchandizerQueueManager.QUESTIONNAIRE_ANSWERS_TYPE);
    		item.setProcessed(false);
		}
		
		queueManager.addToQueue(item);
	}
	
	/**
	 * Photo answers are queued with priority 49, one below the answer-set items, and use their own
	 * item type.
	 */
	public static void submitPhotoAnswer(PhotoAnswer photoItem)
    {
        QueueItem phItem = new QueueItem(CompanyName, 
				GsonUtils.createGson().toJson(photoItem), 
				49, 
				new Date(),
				null,
				MerchandizerQueueManager.PHOTO_ANSWER_TYPE,
				false);

    	queueManager.addToQueue(phItem);
    }
	
	/**
	 * Queues a changed answer as JSON with priority 50 under the update-answer item type, through
	 * the same shared queueManager.
	 */
	public static void submitUpdatedAnswer(AnswerSetAnswer answerSetItem)
    {
        String json = GsonUtils.createGson().toJson(answerSetItem);
        QueueItem item = new QueueItem(CompanyName, 
		  json, 
		  50, 
		  new Date(), 
		  null, 
		  MerchandizerQueueManager.UPDATE_ASNWER_SET_ANSWER, 
		  false);
        
        queueManager.addToQueue(item);
    }
	
	  
    /**
     * saveAnswerSetToDatabase reads this field directly, so it stays null there unless setUserId
     * or getUserId has run.
     */
    private static UUID USER_ID;
    
    
    /**
     * Creates an answer set with a random ID and the current date, makes it the current answer
     * set, then creates or updates it in the database. The location, route and asset objects are
     * always created, but each gets an ID only if its key is in params. A non-UUID value, a null
     * params or a database error makes it return null.
     */
    public static BaseAnswerSet saveAnswerSetToDatabase(Context context, Questionnaire questionnaire, Bundle params)
	{
		AnswerSetInfo info = null;
		
		try
		{
			LocationInfo location = new LocationInfo();
			if(params.containsKey("LocationID")){
				location.setID((UUID) params.get("LocationID"));
			}
			
			RouteInfo route = new RouteInfo();
			if(params.containsKey("RouteID")){
				route.setID((UUID) params.get("RouteID"));
			}
			
			AssetInfo asset = new AssetInfo();
			if(params.containsKey("AssetID")){
				asset.setID((UUID) params.get("AssetID"));
			}
			
			info = new AnswerSetInfo(UUID.randomUUID(),
					  questionnaire,
					  location,
					  route,
					  asset,
					  USER_ID,
					  new Date(),
					  false,
					  false);

			QuestionnaireHelper.setCurrentAnswerSet(info, context);
			CommonHelper.getDBManager(context).getAnswerSetDao().createOrUpdate(info);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			info = null;
		}
	
		return info;
	}
    
    /**
     * Inflates the about layout into an AppCompat dialog; any failure is printed and no dialog
     * appears.
     */
    public static void showAboutDialog(Activity activity)
    {
        try
        {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
            final View view = activity.getLayoutInflater().inflate(R.layout.about_app, null);
            ((TextView) view.findViewById(R.id.version)).setText("3.14.00");
            builder.setView(view);
            builder.create().show();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static void setUserId(UUID userId)
    {
       USER_ID = userId;
    }

    /**
     * Loads the ID from the "MerchUUID" preference on first use. If that text is not a valid UUID,
     * the exception reaches the caller and nothing is cached.
     */
    public static UUID getUserId()
    {
        if(USER_ID == null)
        {
            USER_ID = UUID.fromString(PreferenceHelper.getPreferenceStringValue(ProjectApplication.getInstance().getApplicationContext(), "MerchUUID"));
        }
        return USER_ID;
    }

    /**
     * Loads the "Username" preference on first use. A value set through setUSERNAME takes
     * precedence because the field is then not null.
     */
    public static String getUserName()
    {
        if(USERNAME == null)
        {
            USERNAME = PreferenceHelper.getPreferenceStringValue(ProjectApplication.getInstance().getApplicationContext(), "Username");
        }
        return USERNAME;
    }

    public static void setUSERNAME(String USERNAME)
    {
        CommonHelper.USERNAME = USERNAME;
    }

    public static void setCompanyName(String companyName)
    {
        CompanyName = companyName;
    }

    /**
     * Reads the same "SuccessfulCompany" preference that getZipFileExport uses, but caches it
     * after the first call.
     */
    public static String getCompanyName()
    {
        if(CompanyName == null)
        {
            CompanyName = PreferenceHelper.getPreferenceStringValue(ProjectApplication.getInstance().getApplicationContext(), "SuccessfulCompany");
        }
        return CompanyName;
    }

    /**
     * Starts the monitor and the manager once each, on separate named threads that share the lock
     * object. The monitor is started first and checks every CHECK_INTERVAL milliseconds.
     */
    public static void initQueueManager()
    {
        if(queueMonitor == null)
        {
            queueMonitor = new MerchandizerQueueMonitor(lock, CHECK_INTERVAL);
            Thread monitorThread = new Thread(queueMonitor);
            monitorThread.setName("QueueMonitor");
            monitorThread.start();
        }

        if(queueManager == null)
        {
            queueManager = new MerchandizerQueueManager(getDBManager(ProjectApplication.getInstance().getApplicationContext()), lock, ProjectApplication.getInstance().getApplicationContext());
            Thread managerThread = new Thread(queueManager);
            managerThread.setName("QueueManager");
            managerThread.start();
        }
    }

    /**
     * The first branch skips the runtime permission check entirely; otherwise both coarse and fine
     * location must be granted, and one alone is not enough.
     */
    public static boolean isLocationPermissionEnabled(Context context)
	{
		boolean enabled = false;

		// The result is true when Utils.shouldAskPermission() is false or both location
		// permissions are granted.
		if(!Utils.shouldAskPermission())
		{
			enabled = true;
		}
		else if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{enabled = true;}

		return enabled;
	}

   /**
    * Registers the command processors only while the receiver reports no processor list, so later
    * calls do nothing. Company and user come through the lazy getters, which can load them from
    * preferences. The receiver's context is set before the route-prefetch processor is added.
    */
   public static void initCommandProcessorsIfNeeded(Context context)
   {
     	   if(CommandReceiver.getInstance().getCommandProcessors() == null)
     	   {

    		   CommandReceiver.getInstance().addCommandProcessor(new SettingCommandProcessor(context, getCompanyName(), getUserId()));
          	   CommandReceiver.getInstance().addCommandProcessor(new GPSLocationUpdateCommandProcessor(context, getUserId(), getCompanyName()));
          	   CommandReceiver.getInstance().addCommandProcessor(new GPSTrackingOnCommandProcessor(context, getUserId(), getCompanyName()));
          	   CommandReceiver.getInstance().addCommandProcessor(new ClearCacheCommandProcessor(context, getUserId(), getCompanyName()));
          	   CommandReceiver.getInstance().addCommandProcessor(new ClearQueueCommandProcessor(context, getUserId(), getCompanyName()));
          	   CommandReceiver.getInstance().addCommandProcessor(new SendLogFilesCommandProcessor(context, getUserId(), getCompanyName()));
          	   CommandReceiver.getInstance().addCommandProcessor(new GetAppSettingsCommandProcessor(context, getCompanyName(),getUserId(), PreferenceHelper.getPreferenceStringValue(context,"Serial")));
               CommandReceiver.getInstance().setContext(context);
          	   CommandReceiver.getInstance().addCommandProcessor(new RoutePrefetchCommandProcessor(context));
     	   }
   }

   public static class BroadcastActions
   {
	   public static final String ACTION_COMMAND_RECEIVED = "ralmetix.Merchandizer.ACTION_COMMAND_RECEIVED";
   }

}
