/*
 * Wraps the calls the merchandizing app makes to its remote web service, on top of
 * CachedWebServiceClient, and turns each response into model objects. Each public method builds a
 * URL under the company name, and sometimes the reader serial, and fills a ContentValues of query
 * parameters. It passes a numeric content type that selects the CacheParameter registered in
 * setCacheSetup, then parses the raw OperationResult JSON with Gson. Sync methods send checksums
 * of the rows MerchandizerDBManager already holds, save the returned added, updated and deleted
 * items, and answer from the database, so they still return stored rows when the network call
 * fails. Commands attached to responses go to the CommandReceiver, and most calls update the
 * shared offline flag in CommonHelper according to how the request ended.
 */
package ralmetix.Merchandizer.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralmetix.AndroidHelper.cache.ArrayChecksum;
import ralmetix.AndroidHelper.cache.CacheOperationResult;
import ralmetix.AndroidHelper.cache.CacheParameter;
import ralmetix.AndroidHelper.cache.CachedWebServiceClient;
import ralmetix.AndroidHelper.cache.Checksum2Result;
import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.DataDiff;
import ralmetix.AndroidHelper.cache.ICacheDatabaseHelper;
import ralmetix.AndroidHelper.firebase.notifications.PushNotificationInfo;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.AndroidHelper.webservices.CountingInputStreamEntity;
import ralmetix.AndroidHelper.webservices.OperationResult;
import ralmetix.AndroidHelper.webservices.TrafficRecord;
import ralmetix.AndroidHelper.webservices.WebServiceClient;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommandResponse;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.DeviceGeoInfo;
import ralmetix.Merchandizer.RoutePrefetchCommandProcessor;
import ralmetix.Merchandizer.db.MerchandizerDBManager;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.CustomStatus;
import ralmetix.Merchandizer.model.DBChecksumInfo;
import ralmetix.Merchandizer.model.DeviceError;
import ralmetix.Merchandizer.model.DeviceStatus;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.LoginResult;
import ralmetix.Merchandizer.model.MerchandizingInfoFetchResult;
import ralmetix.Merchandizer.model.NotificationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.StatusFileInfo;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.model.TicketInfo;
import ralmetix.Merchandizer.tasks.TaskResultInfo;
import ralmetix.Merchandizer.tasks.TicketAction;
import ralmetix.Questionnaires.IQuestionnaireCacheManager;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.AnswerSetItem;
import ralmetix.Questionnaires.model.AnsweredQuestionnaire;
import ralmetix.Questionnaires.model.ImageAnswer;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * WebServiceClient class to provide all client interactions/operations with
 * remote web services, custom tailored for the following application
 * requirements, and with additional cache logic support for the retrieved data
 * 
 * Please note: The ID's used to initialize the methods are used as indicators
 * for the web services cache it is very important they are unique and not like
 * to be duplicated
 */
public class MerchandizerCacheManager extends CachedWebServiceClient implements IQuestionnaireCacheManager
{
	/**
	 * Static and read only inside setCacheSetup, which runs from the constructors. It must
	 * therefore be set before an instance is created; changing it later does not alter the content
	 * types already registered for an existing instance.
	 */
	public static boolean useStreamServices = false;
	/**
	 * Holds 2, the same value login uses as its literal content type, so login and anything keyed
	 * by this constant share the single CacheParameter registered under 2 in setCacheSetup.
	 */
	private static final int GET_ALL_MERCHANDIZING_INFO = 2;
	/**
	 * Keys the checksum2 questionnaire entry used by getQuestionnaireByID. It is kept apart from
	 * key 140, which getQuestionnaire uses for its filtered questionnaire list, so the two
	 * requests have their own cache parameters.
	 */
	private static final int CONTENT_TYPE_GET_QUESTIONNAIRE_BY_ID = 634;

	/**
	 * Content type passed by updateAnswerSetAnswer; registered below with the plain checksum
	 * method and no extra arguments.
	 */
	private static final int CONTENT_TYPE_UPDATE_ANSERSET_ASNWER = 94239;

	/**
	 * Indicates a send of all the relative log files
	 */
	private static final int SUBMIT_LOG_FILES = 1117;

	/**
	 * Used by sendPushNotificationInfo, whose entry is registered with a UTF-8 plain-text content
	 * type.
	 */
	private static final int CONTENT_TYPE_SEND_PUSH_NOTIFICATION_INFO = 942400;
	/**
	 * Used by getTicketInfo; its entry carries the extra integer argument 5, as several read
	 * entries below do.
	 */
	private static final int CONTENT_TYPE_GET_TICKET_INFO = 5672;

	/**
	 * Contains the label/type for the method calls the current implementation
	 * relies on for server side cached requests and optimizations
	 */
	private static final String checksumMethodName = "checksum";
	/**
	 * Entries registered with this second method name also get TypeTokens for an OperationResult
	 * of Checksum2Result and for an ArrayChecksum of UUIDs. Each method using such an entry sends
	 * the checksums of its local rows and reads back a DataDiff of added, updated and deleted
	 * items.
	 */
	private static final String checksumMethodName2 = "checksum2";

	public static String EXTRA_COMMANDS = "ralmetix.Merchandizer.EXTRA_COMMANDS";

	/**
	 * Created on first use by getDateFormatter and then reused by this instance.
	 */
	private SimpleDateFormat dateFormat = null;

	/**
	 * Chooses requestDataZipped over requestData in the methods that post JSON bodies; the first
	 * constructor leaves it false.
	 */
	private boolean useGZIP = false;

	/**
	 * Read only by login, which calls getAuthorizationHeader(null) on it, so
	 * setAuthorizationHeader must run before login is called.
	 */
	protected AuthHeaderGenerator authorizationHeader;

	/**
	 * Thrown by the submit methods when the server answers with a result that is not ok; it
	 * carries the server error code. submitPhotoAnswer also uses it with code 0 when the image
	 * file cannot be opened. As a non-static inner class it can only be created through an
	 * instance of the outer class.
	 */
	public class SubmissionFailedException extends Exception
	{
		private static final long serialVersionUID = 3241066837704643529L;

		/**
		 * Server error code copied from OperationResult.getError().getCode(), or 0 for the
		 * missing-file case.
		 */
		private int errorCode;

		public int getErrorCode()
		{
			return errorCode;
		}

		public SubmissionFailedException(int errorCode)
		{
			this.errorCode = errorCode;
		}

		public SubmissionFailedException(int errorCode, String message)
		{
			super(message);
			this.errorCode = errorCode;
		}

		public SubmissionFailedException(int errorCode, Throwable cause)
		{
			super(cause);
			this.errorCode = errorCode;
		}

		public SubmissionFailedException(int errorCode, String message,
				Throwable cause)
		{
			super(message, cause);
			this.errorCode = errorCode;
		}

	}

	/**
	 * Thrown by login when the server reports an error; like the other inner exception it needs an
	 * enclosing instance to be created.
	 */
	public class LoginFailedException extends Exception
	{
		private static final long serialVersionUID = 1359707592148327540L;

		private int errorCode;

		public LoginFailedException(int errorCode)
		{
			this.errorCode = errorCode;
		}

		public LoginFailedException(int errorCode, String message)
		{
			super(message);
			this.errorCode = errorCode;
		}

		public LoginFailedException(int errorCode, Throwable cause)
		{
			super(cause);
			this.errorCode = errorCode;
		}

		public LoginFailedException(int errorCode, String message,
				Throwable cause)
		{
			super(message, cause);
			this.errorCode = errorCode;
		}

		public int getErrorCode()
		{
			return errorCode;
		}

	}

	private Context context;
	/**
	 * Returns the shared formatter used by getTasks to record when tasks were last synced in the
	 * preferences.
	 */
	public SimpleDateFormat getDateFormatter()
	{
		if (dateFormat == null)
		{
			// The pattern gives a two-digit day, month and four-digit year separated by slashes,
			// then a 24-hour hour and minute; it uses the default locale and time zone.
			dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		}
		return dateFormat;
	}

	/**
	 * Content type of submitTaskResult, registered with the plain checksum method.
	 */
	private static final int CONTENT_TYPE_SEND_TASK_RESYLT = 633;
	/**
	 * Content type of getTasks, registered with the checksum2 setup so task rows are synced as a
	 * diff.
	 */
	private static final int CONTENT_TYPE_GET_TASKS = 632;
	private static final int CONTENT_TYPE_GET_PENDING_COMMANDS = 94278;

	/**
	 * Produces the ISO date-time text with time zone offset that the service expects in the dt,
	 * cd, fdt, tdt, start and end parameters. A null date becomes the empty string, so the
	 * parameter is still sent but with no value.
	 */
	public static String formatToIso8601(Date datetime)
	{
		if (datetime != null)
			return DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT
					.format(datetime);
		else
			return "";
	}

	/**
	 * Passes false as the debug flag to the base class and leaves useGZIP false and context null.
	 * setCacheSetup therefore reads the validityDays preference for entry 140 with a null context.
	 */
	public MerchandizerCacheManager(String companyCultureName,
			ICacheDatabaseHelper<?> cacheDatabaseHelper, String readerSerial, CommandReceiver commandReceiver)
	{
		super(companyCultureName, cacheDatabaseHelper, checksumMethodName, GsonUtils.createGson(), false);
		this.readerSerial = readerSerial;
		this.commandReceiver = commandReceiver;
		setCacheSetup();

	}

	/**
	 * Also forwards debug and useGZIP to the base class and keeps useGZIP locally so the submit
	 * methods can choose the zipped request.
	 */
	public MerchandizerCacheManager(String companyCultureName,
			ICacheDatabaseHelper<?> cacheDatabaseHelper, String readerSerial, 
			boolean debug, CommandReceiver commandReceiver, boolean useGZIP,
			Context context)
	{
		super(companyCultureName, cacheDatabaseHelper, checksumMethodName, GsonUtils.createGson(), debug, useGZIP);
		this.readerSerial = readerSerial;
		this.commandReceiver = commandReceiver;
		this.useGZIP = useGZIP;
		// The context is assigned before setCacheSetup because the questionnaire entry under key
		// 140 reads the validityDays preference through it.
		this.context = context;
		setCacheSetup();
	}

	/**
	 * Builds the table that maps each content type to its CacheParameter and installs it in the
	 * base class. Each request method passes one of these keys to requestData, so a method whose
	 * content type has no entry here gets no registered parameters.
	 */
	private void setCacheSetup()
	{

		// Stays null unless the static useStreamServices flag was set before construction, in
		// which case the entries that pass it get a UTF-8 plain-text content type.
		String STREAM_CONTENT_TYPE = null;

		if (useStreamServices == true)
		{
			STREAM_CONTENT_TYPE = "text/plain;charset=utf-8";
		}

		// SparseArray keyed by the integer content type; putting the same key twice would replace
		// the earlier entry.
		SparseArray<CacheParameter> cacheSetup = new SparseArray<CacheParameter>();
		cacheSetup.put(1, new CacheParameter(
				checksumMethodName));
		cacheSetup.put(GET_ALL_MERCHANDIZING_INFO, new CacheParameter(
				checksumMethodName));
		cacheSetup.put(3, new CacheParameter(
				checksumMethodName));
		// Entries given a second integer argument, such as 5, 10 or 20 here, carry that value into
		// CacheParameter; the plain entries use its one-argument form.
		cacheSetup.put(40,
				new CacheParameter(checksumMethodName, 5));
		cacheSetup.put(60,
				new CacheParameter(checksumMethodName, 10));
		// Entry 80 belongs to submitAnswers and always uses UTF-8 plain text, whatever
		// useStreamServices says. The routes entry that follows is checksum2-based for RouteInfo
		// diffs.
		cacheSetup.put(
				80,
				new CacheParameter(checksumMethodName)
						.setContentType("text/plain;charset=utf-8"));
		// Routes
		cacheSetup
				.put(100,
						new CacheParameter(
								checksumMethodName2,
								10,
								new TypeToken<OperationResult<Checksum2Result<RouteInfo, UUID>>>()
								{
								}, new TypeToken<ArrayChecksum<UUID>>()
								{
								}.getType(), "text/plain;charset=utf-8"));
		// Entries 120 and 130 back getAssets and getLocations, which post ID lists; their content
		// type follows the useStreamServices switch.
		cacheSetup.put(120, new CacheParameter(
				checksumMethodName, STREAM_CONTENT_TYPE));
		cacheSetup.put(130, new CacheParameter(
				checksumMethodName, STREAM_CONTENT_TYPE));
		// Questionnaires
		cacheSetup
				.put(140,
						new CacheParameter(
								checksumMethodName2,
								20,
								new TypeToken<OperationResult<Checksum2Result<Questionnaire, UUID>>>()
								{
								}, new TypeToken<ArrayChecksum<UUID>>()
								{
								}.getType(), "text/plain;charset=utf-8", PreferenceHelper.getPreferenceIntegerValue(context, "validityDays")));
		// Entry 150 backs getRouteLocations; its TypeToken makes the base class parse a
		// Checksum2Result of RouteLocationInfo keyed by UUID.
		cacheSetup
				.put(150,
						new CacheParameter(
								checksumMethodName2,
								10,
								new TypeToken<OperationResult<Checksum2Result<RouteLocationInfo, UUID>>>()
								{
								}, new TypeToken<ArrayChecksum<UUID>>()
								{
								}.getType(), "text/plain;charset=utf-8"));
		// Entries 160, 170 and 180 back the location status, check-in and check-out submissions.
		cacheSetup.put(160,
				new CacheParameter(checksumMethodName));
		cacheSetup.put(170,
				new CacheParameter(checksumMethodName));
		cacheSetup.put(180,
				new CacheParameter(checksumMethodName));
		// Entries 190, 200 and 210 back location search and the two custom status lists.
		cacheSetup.put(190, new CacheParameter(
				checksumMethodName, 5));
		cacheSetup.put(200,
				new CacheParameter(checksumMethodName, 5));
		cacheSetup.put(210,
				new CacheParameter(checksumMethodName, 5));
		cacheSetup.put(220,
				new CacheParameter(checksumMethodName));
		// Notifications
		cacheSetup.put(230,
				new CacheParameter(checksumMethodName, 10));
		// Entry 240 is the notification acknowledgement, 250 the alert status, and 260 the photo
		// upload.
		cacheSetup.put(240,
				new CacheParameter(checksumMethodName, STREAM_CONTENT_TYPE));
		cacheSetup.put(250,
				new CacheParameter(checksumMethodName));
		// The photo upload streams the raw file, so its entry declares a JPEG content type instead
		// of text.
		cacheSetup.put(260,
				new CacheParameter(checksumMethodName).setContentType("image/jpeg"));
		// Tags
		cacheSetup.put(300,
				new CacheParameter(checksumMethodName));
		cacheSetup.put(310,
				new CacheParameter(checksumMethodName));
		// Entries 300 to 330 cover location tag assign and deassign, route-location sublocations
		// and answer thumbnails.
		cacheSetup.put(320,
				new CacheParameter(checksumMethodName, 5));
		cacheSetup.put(330,
				new CacheParameter(checksumMethodName, 5));
		// Assets
		cacheSetup.put(340,
				new CacheParameter(checksumMethodName, 5));
		// Entry 350 backs the asset answered-questionnaire list; 340 above backs the asset search.
		cacheSetup.put(350,
				new CacheParameter(checksumMethodName, 5));
		cacheSetup.put(360,
				new CacheParameter(checksumMethodName));
		cacheSetup.put(370,
				new CacheParameter(checksumMethodName));
		// Entry 380 backs getLocationAssets with a checksum2 diff of RouteLocationAssetInfo.
		cacheSetup.put(380,
				new CacheParameter(
						checksumMethodName2,
						10,
						new TypeToken<OperationResult<Checksum2Result<RouteLocationAssetInfo, UUID>>>()
						{
						}, new TypeToken<ArrayChecksum<UUID>>()
						{
						}.getType(), "text/plain;charset=utf-8"));
		// Entry 390 backs assignAssetTagCode.
		cacheSetup.put(390,
				new CacheParameter(checksumMethodName));
		// Device
		cacheSetup.put(1000,
				new CacheParameter(checksumMethodName, STREAM_CONTENT_TYPE));
		// Entries 1000, 1001, 1020 and 2000 back the device status, device error, geo position and
		// command response submissions, all following the useStreamServices switch.
		cacheSetup.put(1001,
				new CacheParameter(checksumMethodName, STREAM_CONTENT_TYPE));
		cacheSetup.put(1020,
				new CacheParameter(checksumMethodName, STREAM_CONTENT_TYPE));
		cacheSetup.put(2000,
				new CacheParameter(checksumMethodName, STREAM_CONTENT_TYPE));
		// Entry 5201 backs both getMerchandizingInfo overloads with a checksum2 diff of
		// MerchandizingInfo.
		cacheSetup.put(5201,
				new CacheParameter(
						checksumMethodName2,
						10,
						new TypeToken<OperationResult<Checksum2Result<MerchandizingInfo, UUID>>>()
						{
						}, new TypeToken<ArrayChecksum<UUID>>()
						{
						}.getType(), "text/plain;charset=utf-8"));
		// Entry 999999 backs submitTrafficLog.
		cacheSetup.put(999999, new CacheParameter(
				checksumMethodName, STREAM_CONTENT_TYPE));
		// The log-file upload entry always declares UTF-8 plain text.
		cacheSetup.put(SUBMIT_LOG_FILES, new CacheParameter(
				checksumMethodName, "text/plain;charset=utf-8"));
		cacheSetup.put(CONTENT_TYPE_UPDATE_ANSERSET_ASNWER, new CacheParameter(
				checksumMethodName));
		// Tasks are synced as a Checksum2Result of TaskInfo so getTasks can save only what
		// changed.
		cacheSetup.put(CONTENT_TYPE_GET_TASKS, new CacheParameter(
				checksumMethodName2,
				10,
				new TypeToken<OperationResult<Checksum2Result<TaskInfo, UUID>>>()
				{
				}, new TypeToken<ArrayChecksum<UUID>>()
				{
				}.getType(), "text/plain;charset=utf-8"));
		cacheSetup.put(CONTENT_TYPE_SEND_TASK_RESYLT, new CacheParameter(
				checksumMethodName));
		cacheSetup
				.put(CONTENT_TYPE_GET_QUESTIONNAIRE_BY_ID,
						new CacheParameter(
								checksumMethodName2,
								10,
								new TypeToken<OperationResult<Checksum2Result<Questionnaire, UUID>>>()
								{
								}, new TypeToken<ArrayChecksum<UUID>>()
								{
								}.getType(), "text/plain;charset=utf-8"));
		// Pending device commands are fetched through the plain checksum method.
		cacheSetup.put(CONTENT_TYPE_GET_PENDING_COMMANDS,
				new CacheParameter(checksumMethodName));

		// Push notifications
		cacheSetup.put(CONTENT_TYPE_SEND_PUSH_NOTIFICATION_INFO,
				new CacheParameter(checksumMethodName,
						"text/plain;charset=utf-8"));
		//tickets
		cacheSetup.put(CONTENT_TYPE_GET_TICKET_INFO, new CacheParameter(checksumMethodName,5));

		// Hands the finished table to the base class, so every entry must be added before this
		// call.
		setCacheSetup(cacheSetup);
	}
	
	/**
	 * Must be called before login, which is the only method that reads this generator.
	 */
	public void setAuthorizationHeader(AuthHeaderGenerator authorizationHeader){
		this.authorizationHeader = authorizationHeader;
	}

	/**
	 * Forwards server-sent commands to the receiver given at construction. A null receiver or a
	 * null or empty array does nothing.
	 */
	private void broadcastCommands(Command[] commands)
	{
		try
		{
			if (commandReceiver != null)
			{
				if (commands != null && commands.length > 0)
				{
					commandReceiver.onCommandsReceived(commands);
				}
			}
		} catch (Exception ex)
		{
			// An exception thrown by the receiver is printed and dropped, so a failing receiver
			// never aborts the request that carried the commands.
			ex.printStackTrace();
		}
	}

	/**
	 * Indicates the source part of the user agent requesting the webservice
	 * response
	 */
	private String readerSerial;
	/**
	 * May be null; broadcastCommands checks it before every call.
	 */
	private CommandReceiver commandReceiver;

	/**
	 * Used for allowing a username and password to be authenticated and request
	 * the current user info object
	 * 
	 * @throws URISyntaxException
	 * @throws JsonSyntaxException
	 * @throws HttpResponseException
	 */
	public LoginResult login(String companyName, String userName, String passwordHash, String clientVersion) throws LoginFailedException, HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Reuses content type 2, the GET_ALL_MERCHANDIZING_INFO entry. When companyName is null
		// both the URL and the company argument fall back to CommonHelper.getCompanyName(), so the
		// path reads company/readers/serial/login.
		int contentType = 2;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/readers/" + readerSerial + "/login";

		LoginResult loginResult = null;
		Gson gson = GsonUtils.createGson();
		ContentValues params = new ContentValues();
		// The ma parameter is sent empty here and in most requests. The user name, password hash
		// and client version ride along as un, pa and cv.
		params.put("ma", "");
		//add the username
		params.put("un", userName);
		params.put("pa", passwordHash);
		params.put("cv", clientVersion);

		try
		{
			// This is the only request that sends an authorization header, built from the
			// generator with a null argument.
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, authorizationHeader.getAuthorizationHeader(null));

			String objRAW = rawResult.getOperationResultRaw();

			OperationResult<LoginResult> result = (OperationResult<LoginResult>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<LoginResult>>()
							{
							}.getType());

			// Error code 90 throws LoginFailedException even when the result is flagged ok. Any
			// other error only throws through the isoK check below.
			if (result.getError() != null)
			{
				if (result.getError().getCode() == 90)
				{
					throw new LoginFailedException(result.getError().getCode(), result.getError().getMessage());
				}
			}

			// A result that is not ok becomes LoginFailedException carrying the server code and
			// message.
			if (!result.isoK())
			{
				throw new LoginFailedException(result.getError().getCode(), result.getError().getMessage());
			}

			loginResult = result.getData();
			// The base class reports whether the cache call succeeded; when it did not, the
			// offline flag is raised even though a result was parsed.
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return loginResult;
		} catch (HttpResponseException e)
		{
			// The server answered with an HTTP error, so the device counts as online. This catch
			// must stay ahead of IOException because HttpResponseException is one of its
			// subclasses in Apache HttpClient.
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			// Unreadable JSON still means a response arrived, so the offline flag is cleared.
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			// A malformed URL or a transport failure sets the offline flag. LoginFailedException
			// passes through all these catches and leaves the flag untouched.
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	public boolean logoff(String companyName, String userName)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Content type 3 is registered with the plain checksum method. Unlike login, no
		// authorization header is sent.
		int contentType = 3;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/readers/" + readerSerial + "/logoff";
		boolean logoffResult = false;
		Gson gson = GsonUtils.createGson();
		ContentValues params = new ContentValues();
		params.put("ma", "");
		//add the username
		params.put("un", userName);
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);

			String objRAW = rawResult.getOperationResultRaw();

			// Parsed against the raw OperationResult class because only the ok flag is needed.
			OperationResult<?> result = (OperationResult<?>) gson
					.fromJson(objRAW, OperationResult.class);

			logoffResult = result.isoK();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return logoffResult;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns a list of answers for a given answerSetID
	 * 
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws HttpResponseException
	 */
	@Override
	public AnswerSetItem[] getAnswerSetAnswers(UUID answerSetID)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Takes no company argument, so the URL and request always use
		// CommonHelper.getCompanyName(). Commands are broadcast before the JSON is parsed, so the
		// receiver is notified even if parsing then fails.
		int contentType = 40;

		String methodUrl = CommonHelper.getCompanyName() + "/answerSets/"
				+ answerSetID.toString() + "/answers";
		AnswerSetItem[] resultSetAnswers = null;
		Gson gson = GsonUtils.createGson();
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<AnswerSetItem[]> result = (OperationResult<AnswerSetItem[]>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<AnswerSetItem[]>>()
							{
							}.getType());
			resultSetAnswers = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return resultSetAnswers;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			// Runs after every outcome, including rethrown exceptions.
			System.gc();
		}
	}

	/**
	 * Returns a list with the last answered questionnaires for a given location
	 * object (up to a maximum count)
	 * 
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws HttpResponseException
	 */
	@Override
	public AnsweredQuestionnaire[] getAnsweredQuestionnaires(UUID locationID,
			int count) throws HttpResponseException, URISyntaxException,
			IOException, Exception
	{
		// cnt limits how many answered questionnaires the service returns for the location; the
		// value is passed through unchanged.
		int contentType = 60;

		String methodUrl = CommonHelper.getCompanyName() + "/locations/"
				+ locationID.toString() + "/answersInfo";
		AnsweredQuestionnaire[] answeredQuestionnaires = null;
		Gson gson = GsonUtils.createGson();
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("cnt", count);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<AnsweredQuestionnaire[]> result = (OperationResult<AnsweredQuestionnaire[]>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<AnsweredQuestionnaire[]>>()
							{
							}.getType());
			answeredQuestionnaires = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return answeredQuestionnaires;
		}
		catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		}
		catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		}
		catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
		catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			System.gc();
		}

	}

	/**
	 * Method used to transfer a supplied set of answer set answers to the
	 * web service
	 * 
	 * @return
	 * @throws Exception 
	 */
	public boolean updateAnswerSetAnswer(String companyName,
			AnswerSetAnswer[] answers) throws URISyntaxException, Exception
	{
		// Sends the answers as a JSON array in a POST body. Because a result that is not ok
		// throws, this method returns true whenever it returns normally.
		int contentType = CONTENT_TYPE_UPDATE_ANSERSET_ASNWER;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/answerSets/answers";
		String dataJson = gson.toJson(answers);
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			// Turns a server-side rejection into SubmissionFailedException. That exception is
			// caught below only to reset the offline flag and is then rethrown.
			if (!result.isoK())
			{
				throw new SubmissionFailedException(result.getError()
						.getCode(), result.getError().getMessage());
			}

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (SubmissionFailedException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to submit answers for the specified questionnaire, and return
	 * back a true or false boolean response
	 * 
	 * @throws Exception 
	 */
	public boolean submitAnswers(String companyName, UUID employeeID,
			UUID locationID, UUID routeID, QuestionnaireAnswers answerSet)
			throws SubmissionFailedException, HttpResponseException,
			URISyntaxException, IOException, Exception
	{	
		// Fills missing IDs before building the URL, then posts the answer set, zipped when
		// useGZIP is set. For task answers it also queues a task result for later submission.
		int contentType = 80;

		Gson gson = GsonUtils.createGson();
		// The status file supplies saved employee, route and location IDs; a missing file is
		// replaced by an empty StatusFileInfo so the getters below can be called.
		StatusFileInfo statusInfo = CommonHelper.readStatusFile();
		if (statusInfo == null)
			statusInfo = new StatusFileInfo();
		// Employee ID comes first from the argument, then the logged-in user, then the status
		// file, and otherwise the fixed UUID parsed below.
		if (employeeID == null)
		{
			if (CommonHelper.getUserId() != null)
			{
				employeeID = CommonHelper.getUserId();
			} else if (statusInfo.getEmployeeID() != null)
			{
				employeeID = statusInfo.getEmployeeID();
			} else
			{
				employeeID = UUID.fromString("00000000-0000-0000-0000-000000000000");
			}
		}
		// Route ID comes from the argument, then the status file, otherwise the fixed UUID.
		if (routeID == null)
		{
			if (statusInfo.getRouteID() != null)
			{
				routeID = statusInfo.getRouteID();
			} else
			{
				routeID = UUID.fromString("00000000-0000-0000-0000-000000000000");
			}
		}
		// Non-task answers may take the location from the status file. Task answers with no
		// location always get the fixed UUID and never read the status file.
		if (locationID == null && !answerSet.isForTask())
		{
			if (statusInfo.getLocationID() != null)
			{
				locationID = statusInfo.getLocationID();
			} else
			{
				locationID = UUID.fromString("00000000-0000-0000-0000-000000000000");
			}
		} else if (answerSet.isForTask() && locationID == null)
		{
			locationID = UUID.fromString("00000000-0000-0000-0000-000000000000");
		}

		// With company C, employee E, route R and location L the path becomes
		// C/employees/E/routes/R/locations/L/answers.
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/employees/" + employeeID.toString()
				+ "/routes/" + routeID.toString() + "/locations/"
				+ locationID.toString() + "/answers";
		String dataJson = gson.toJson(answerSet);
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = null;
			// The zipped and plain requests take the same arguments; only the transfer encoding
			// differs.
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			// A rejection throws before the offline flag is updated or the task result is queued.
			if (!result.isoK())
			{
				throw new SubmissionFailedException(result.getError()
						.getCode(), result.getError().getMessage());
			}

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			// Runs only after the server accepted the answers and only for task answers that carry
			// a task ID, so a rejected submission never produces a task result.
			if (result.isoK() && answerSet.isForTask() && answerSet.getTaskID() != null) 
			{
				//store taskresult
				TaskResultInfo resultInfo = new TaskResultInfo();
				resultInfo.setAnswerSetID(answerSet.getID());
				resultInfo.setDone(true);
				resultInfo.setTaskID(answerSet.getTaskID());
				resultInfo.setEmployeeID(employeeID);
				resultInfo.setDateCompleted(answerSet.getEndedTime());
				resultInfo.setReferenceResultGUID(answerSet.getID());
				// SubmitResult tags the result TaskFollowUp and SubmitResultAndClose tags it
				// TicketClose. Any other action leaves the tags as the new TaskResultInfo has
				// them.
				switch (answerSet.getTicketAction()) {
				case TicketAction.SubmitResult:
					resultInfo.setTaskResultTags("TaskFollowUp");
					break;
				case TicketAction.SubmitResultAndClose:
					resultInfo.setTaskResultTags("TicketClose");
					break;

				default:
					break;
				}
				String json = GsonUtils.createGson().toJson(resultInfo);
				// The result is queued rather than posted here, under the SUBMIT_TASK_RESULT queue
				// type. It uses CommonHelper.getCompanyName() even when a different companyName
				// was passed to this method.
				QueueItem item = new QueueItem(CommonHelper.getCompanyName(),
						json, 50, new Date(),null,MerchandizerQueueManager.SUBMIT_TASK_RESULT,false);
				CommonHelper.queueManager.addToQueue(item);
			}
			// Always true at this point, because a result that is not ok has already thrown.
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (SubmissionFailedException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to acknowledge the given read notifications for an employee
	 * 
	 * @return
	 * @throws Exception 
	 */
	public boolean sendNotificationAcknowledgement(String companyName,
			UUID[] readMessages, UUID empid) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{		
		// Posts the read notification IDs as a JSON array to the employee's ack endpoint and
		// returns the server ok flag; a rejection returns false instead of throwing.
		int contentType = 240;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/employees/" + empid.toString()
				+ "/notifications/ack";
		String dataJson = gson.toJson(readMessages);
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to transfer status and comment for the specified location
	 * 
	 * @throws Exception 
	 */
	public boolean submitLocationCommentAndStatus(String companyName,
			UUID locationID, String comment, Integer status)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Sends the status and comment as query parameters of a POST with no body.
		int contentType = 160;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations/"
				+ locationID + "/status";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		// A null status is sent as an empty st value instead of being left out.
		if (status != null)
			params.put("st", status);
		else
			params.put("st", "");
		params.put("com", comment);
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	public boolean submitRouteLocationCommentsAndStatus(String companyName,
			RouteLocationInfo routeLocationInfo) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Builds the URL from the route and location IDs inside the RouteLocationInfo, so both
		// must be set.
		int contentType = 220;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/routes/"
				+ routeLocationInfo.getRoute().getID().toString()
				+ "/locations/"
				+ routeLocationInfo.getLocation().getID().toString() + "/status";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		// Only a positive custom status ID is sent. For example, 0 or null sends st as empty and 7
		// sends "7".
		if (routeLocationInfo.getCustomStatusID() != null
				&& routeLocationInfo.getCustomStatusID() > 0)
			params.put("st", String.valueOf(routeLocationInfo.getCustomStatusID()));
		else
			params.put("st", "");
		if (routeLocationInfo.getComments() != null)
			params.put("comments", routeLocationInfo.getComments());
		else
			params.put("comments", "");
		// A new random rlID is generated on every call, so each request carries a different value.
		params.put("rlID", UUID.randomUUID().toString());
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to submit check-in action for the given route location
	 * 
	 * @throws Exception 
	 */
	public boolean submitLocationCheckIn(String companyName, UUID routeID,
			UUID locationID, Date actionTimeStamp, String tagCode)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Posts the arrival time in ISO form together with the scanned tag code, sending an empty
		// tc when there is none.
		int contentType = 170;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/routes/" + routeID.toString()
				+ "/locations/" + locationID.toString() + "/arrival";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("dt", formatToIso8601(actionTimeStamp));
		params.put("tc", tagCode != null ? tagCode : "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to submit checkout action for the current locationID
	 * 
	 * @throws Exception 
	 */
	public boolean submitLocationCheckOut(String companyName, UUID routeID,
			UUID locationID, Date actionTimeStamp, String tagCode)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Mirrors submitLocationCheckIn but posts to the departure endpoint under content type
		// 180.
		int contentType = 180;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/routes/" + routeID.toString()
				+ "/locations/" + locationID.toString() + "/departure";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("dt", formatToIso8601(actionTimeStamp));
		params.put("tc", tagCode != null ? tagCode : "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to transfer a location related alert status to the web
	 * service
	 * 
	 * @throws Exception 
	 */
	public boolean sendAlertStatus(String companyName, UUID locationID,
			boolean alertStatus) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// The alert flag is sent as the text true or false in the v parameter.
		int contentType = 250;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations/" + locationID.toString()
				+ "/alert";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("v", String.valueOf(alertStatus));
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to upload an image to the remote service
	 * 
	 * @throws Exception 
	 */
	public boolean submitPhotoAnswer(String companyName, UUID answerSetID,
			UUID questionID, Date createDate, String filename, String fullPath)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Uploads the image file as the POST body stream under the JPEG-typed entry 260, with the
		// create date and file name as parameters.
		int contentType = 260;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/answerSets/"
				+ answerSetID.toString() + "/questions/"
				+ questionID.toString() + "/image";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("cd", formatToIso8601(createDate));
		params.put("fn", filename);
		InputStream is = null;
		try
		{
			// Files without a full path are looked up in the NFC Field Service folder under
			// external storage.
			String temp = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File f;
			if (fullPath == null)
				f = new File(temp + File.separator + "NFC Field Service"
						+ File.separator + filename);
			else
				f = new File(fullPath);
			// A full path that does not exist falls back to the same folder and file name. An
			// empty full path that does not exist is kept, so opening it fails.
			if (!f.exists())
			{
				if (fullPath != null && !fullPath.equalsIgnoreCase(""))
					f = new File(temp + File.separator + "NFC Field Service"
							+ File.separator + filename);
			}

			// The stream is closed in the finally block, once the request has finished.
			is = new FileInputStream(f);
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
					is, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (FileNotFoundException e)
		{
			// A missing file marks the device offline and becomes SubmissionFailedException with
			// code 0 and the full path as its message.
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw new SubmissionFailedException(0, fullPath, e);
		} catch (Exception ex)
		{
			// Other failures, including IOExceptions that are not HttpResponseException or
			// FileNotFoundException, are rethrown without changing the offline flag.
			ex.printStackTrace();
			throw ex;
		} finally
		{
			// The stream is closed whatever the outcome; a failing close is only printed.
			if (is != null)
			{
				try
				{
					is.close();

				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			System.gc();
		}
	}

	public RouteInfo[] getRoutes(String companyName, UUID employeeID,
			Date fromDate, Date tillDate, DefaultHttpClient httpClient,
			HttpGet httpGet, HttpPost httpPost) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Cancellable variant: the caller's client and request objects go to
		// requestDataWithCancel, presumably so the caller can abort the route sync. The flow
		// otherwise matches the overload below.
		int contentType = 100;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/employees/" + employeeID.toString()
				+ "/routes";
		RouteInfo[] sync = null;
		DataDiff<RouteInfo, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("fdt", formatToIso8601(fromDate));
		params.put("tdt", formatToIso8601(tillDate));
		try
		{
			// Reads the stored routes for the employee and date range together with their
			// checksums. The server uses the checksums to return only the differences.
			DBChecksumInfo<RouteInfo> currentRouteCheckSums = ((MerchandizerDBManager) dbHelper).getDBRoutesChecksums(employeeID, fromDate, tillDate);
			try
			{
				// Network and parse errors are swallowed in this inner try, leaving cacheRes null
				// so the method falls back to the stored routes.
				cacheRes = requestDataWithCancel(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
						currentRouteCheckSums.getChecksumInfo(), null, httpClient, httpGet, httpPost);
				CommonHelper.setIsOffline(false);
			} catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			} catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			// Commands are broadcast only when a result actually came back.
			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}
			// A diff counts only if it has at least one deleted ID or one added or updated item.
			// It is saved and the routes are read again from the database, so deletions are
			// reflected in the result.
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)))
			{
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(
						receivedData, RouteInfo.class, null);
				sync = ((MerchandizerDBManager) dbHelper).getRoutes(employeeID,
						fromDate, tillDate);
			} else
			{
				// nothing changed, return the cached routes
				sync = currentRouteCheckSums.getDbItems().toArray(
						new RouteInfo[0]);
			}

			// Errors thrown outside the inner network call, such as database failures, reach the
			// outer catch, which clears the offline flag and rethrows.
			return sync;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			CommonHelper.setIsOffline(false);
			throw ex;
		} finally
		{
			System.gc();
		}
	}

	public RouteInfo[] getRoutes(String companyName, UUID employeeID,
			Date fromDate, Date tillDate) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Same route sync as the overload above, but through the plain requestData that takes no
		// caller-supplied HTTP objects.
		int contentType = 100;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/employees/" + employeeID.toString()
				+ "/routes";
		RouteInfo[] sync = null;
		DataDiff<RouteInfo, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("fdt", formatToIso8601(fromDate));
		params.put("tdt", formatToIso8601(tillDate));
		try
		{
			DBChecksumInfo<RouteInfo> currentRouteCheckSums = ((MerchandizerDBManager) dbHelper).getDBRoutesChecksums(employeeID, fromDate, tillDate);
			try
			{
				cacheRes = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
						currentRouteCheckSums.getChecksumInfo(), null);
				CommonHelper.setIsOffline(false);
			} catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			} catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)))
			{
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(
						receivedData, RouteInfo.class, null);
				sync = ((MerchandizerDBManager) dbHelper).getRoutes(employeeID,
						fromDate, tillDate);
			} else
			{
				// nothing changed, return the cached routes
				sync = currentRouteCheckSums.getDbItems().toArray(
						new RouteInfo[0]);
			}

			return sync;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			CommonHelper.setIsOffline(false);
			throw ex;
		} finally
		{
			System.gc();
		}
	}

	public LocationInfo[] getLocations(String companyName,
			UUID[] locationsIDs, DefaultHttpClient httpClient, HttpGet httpGet,
			HttpPost httpPost) throws Exception

	{
		// Posts the location IDs as a JSON array and returns the full LocationInfo records; the
		// caller's client and request objects are not passed on to the request.
		int contentType = 130;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations";
		LocationInfo[] locationInfo = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			String dataJson = gson.toJson(locationsIDs);
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<LocationInfo[]> result = (OperationResult<LocationInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<LocationInfo[]>>()
							{
							}.getType());

			locationInfo = result.getData();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return locationInfo;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}

	}

	public LocationInfo[] getLocations(String companyName,
			UUID[] locationsIDs) throws Exception
	{
		// Used by the route-location and sublocation syncs to fetch details for location IDs that
		// arrived in a diff.
		int contentType = 130;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations";
		LocationInfo[] locationInfo = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			String dataJson = gson.toJson(locationsIDs);
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<LocationInfo[]> result = (OperationResult<LocationInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<LocationInfo[]>>()
							{
							}.getType());

			locationInfo = result.getData();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return locationInfo;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}

	}

	public RouteLocationInfo[] getRouteLocations(String companyName, UUID routeID)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Syncs the locations of a route in two steps. It first applies the route-location diff,
		// then fetches and stores the LocationInfo details those rows point to. The answer is read
		// back from the database with rows lacking a location removed.
		int contentType = 150;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/routes/" + routeID.toString()
				+ "/locations";
		RouteLocationInfo[] syncList = null;
		DataDiff<RouteLocationInfo, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			// Snapshot of the stored route locations and their checksums, taken before any change
			// is saved. The error path below falls back to this snapshot.
			DBChecksumInfo<RouteLocationInfo> currentLocationDBChecksums = ((MerchandizerDBManager) dbHelper).getDBRouteLocationsChecksums(routeID);
			try
			{
				// Failures are swallowed here so an offline device still gets the stored route
				// locations.
				cacheRes = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
						currentLocationDBChecksums.getChecksumInfo(), null);
				CommonHelper.setIsOffline(false);
			} catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			} catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}

			// process received data
			if (receivedData != null
					&& ((receivedData.getDeletedIDs() != null && receivedData
							.getDeletedIDs().length > 0) || (receivedData
							.getAddedOrUpdatedItems() != null && receivedData
							.getAddedOrUpdatedItems().length > 0)))
			{
				// The route ID is passed to the save so that rows from the diff are stored against
				// this route.
				ContentValues parameters = new ContentValues();
				parameters.put("RouteID", routeID.toString());
				((MerchandizerDBManager) dbHelper)
						.saveItemsToDatabase(receivedData,
								RouteLocationInfo.class, parameters);

				// for synced items get the received IDs and request details for
				// these locations, fill in the database, and return current DB
				UUID[] ids = ((MerchandizerDBManager) dbHelper)
						.getDBLocationIDs(receivedData.getAddedOrUpdatedItems());
				// Only when the added or updated rows reference locations are their details
				// fetched; otherwise the method reads the database directly below.
				if (ids != null && ids.length > 0)
				{
					try
					{
						// A failed detail fetch is caught so the method returns the stored rows
						// from the snapshot instead of failing.
						LocationInfo[] updates = getLocations(
								companyName != null ? companyName : CommonHelper.getCompanyName(), ids);
						((MerchandizerDBManager) dbHelper).saveLocations(
								updates);
						// Reading back after saveLocations lets the newly fetched details fill the
						// location of each row before empty ones are filtered.
						syncList = removeEmptyLocations(((MerchandizerDBManager) dbHelper)
								.getRouteLocations(routeID)).toArray(
								new RouteLocationInfo[0]);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// keep only cached data here
						syncList = removeEmptyLocations(currentLocationDBChecksums
								.getDbItems()).toArray(
								new RouteLocationInfo[0]);
					}
				}
			}
			// Covers the cases with no diff, or a diff with no location IDs, by reading the
			// route's current rows from the database.
			if (syncList == null)
				syncList = removeEmptyLocations(((MerchandizerDBManager) dbHelper)
						.getRouteLocations(routeID)).toArray(
						new RouteLocationInfo[0]);

			return syncList;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	public RouteLocationInfo[] getRouteLocations(String companyName, UUID routeID,
			DefaultHttpClient httpClient, HttpGet httpGet, HttpPost httpPost) throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Cancellable variant of getRouteLocations that passes the caller's client and request
		// objects to requestDataWithCancel; the save and detail steps are the same.
		int contentType = 150;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/routes/" + routeID.toString()
				+ "/locations";
		RouteLocationInfo[] syncList = null;
		DataDiff<RouteLocationInfo, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			DBChecksumInfo<RouteLocationInfo> currentLocationDBChecksums = ((MerchandizerDBManager) dbHelper).getDBRouteLocationsChecksums(routeID);
			try
			{
				cacheRes = requestDataWithCancel(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
						currentLocationDBChecksums.getChecksumInfo(), null,
						httpClient, httpGet, httpPost);
				CommonHelper.setIsOffline(false);
			} catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			} catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}

			// process received data
			if (receivedData != null
					&& ((receivedData.getDeletedIDs() != null && receivedData
							.getDeletedIDs().length > 0) || (receivedData
							.getAddedOrUpdatedItems() != null && receivedData
							.getAddedOrUpdatedItems().length > 0)))
			{
				ContentValues parameters = new ContentValues();
				parameters.put("RouteID", routeID.toString());
				((MerchandizerDBManager) dbHelper)
						.saveItemsToDatabase(receivedData,
								RouteLocationInfo.class, parameters);

				// for synced items get the received IDs and request details for
				// these locations, fill in the database, and return current DB
				UUID[] ids = ((MerchandizerDBManager) dbHelper)
						.getDBLocationIDs(receivedData.getAddedOrUpdatedItems());
				if (ids != null && ids.length > 0)
				{
					try
					{
						LocationInfo[] updates = getLocations(
								companyName != null ? companyName : CommonHelper.getCompanyName(), ids);
						((MerchandizerDBManager) dbHelper).saveLocations(
								updates);
						syncList = removeEmptyLocations(((MerchandizerDBManager) dbHelper)
								.getRouteLocations(routeID)).toArray(
								new RouteLocationInfo[0]);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// keep only cached data here
						syncList = removeEmptyLocations(currentLocationDBChecksums
								.getDbItems()).toArray(
								new RouteLocationInfo[0]);
					}
				}
			}
			if (syncList == null)
				syncList = removeEmptyLocations(((MerchandizerDBManager) dbHelper)
						.getRouteLocations(routeID)).toArray(
						new RouteLocationInfo[0]);

			return syncList;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Helper method used to remove any empty location objects from a local
	 * data collection of location infos
	 * 
	 * @param sync
	 *            , the input list to clean out empty locations
	 * @return
	 */
	private List<RouteLocationInfo> removeEmptyLocations(
			List<RouteLocationInfo> sync)
	{
		// Removes route locations whose location object is null, working on the list it receives.
		// Any exception during filtering is printed, and the list is returned as far as it was
		// filtered.
		try
		{
			for (Iterator<RouteLocationInfo> iterator = sync.iterator(); iterator
					.hasNext();)
			{
				RouteLocationInfo routeLocationInfo = iterator.next();
				if (routeLocationInfo.getLocation() == null)
				{
					// Uses the iterator's remove so the loop can drop items without a
					// ConcurrentModificationException.
					iterator.remove();
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return sync;
	}

	public RouteLocationAssetInfo[] getLocationAssets(String companyName,
			RouteLocationInfo routeLocation) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Syncs the assets of one route location. It applies the diff, fetches AssetInfo details
		// for any asset IDs it names, and returns the stored rows that have an asset attached.
		int contentType = 380;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/routes/"
				+ routeLocation.getRoute().getID().toString()
				+ "/locations/"
				+ routeLocation.getLocation().getID().toString() + "/assets";
		RouteLocationAssetInfo[] syncList = null;
		DataDiff<RouteLocationAssetInfo, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			// Snapshot of the stored asset rows for this route and location, used as the fallback
			// when the detail fetch fails.
			DBChecksumInfo<RouteLocationAssetInfo> currentAssetDBChecksums = ((MerchandizerDBManager) dbHelper)
					.getDBRouteLocationAssetsChecksums(routeLocation
							.getRoute().getID(), routeLocation.getLocation()
							.getID());
			try
			{
				cacheRes = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
						currentAssetDBChecksums.getChecksumInfo(), null);
				CommonHelper.setIsOffline(false);
			} catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			} catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			} catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}

			// process received data
			if (receivedData != null
					&& ((receivedData.getDeletedIDs() != null && receivedData
							.getDeletedIDs().length > 0) || (receivedData
							.getAddedOrUpdatedItems() != null && receivedData
							.getAddedOrUpdatedItems().length > 0)))
			{
				// Both route and location IDs go to the save so that rows from the diff are stored
				// against this route location.
				ContentValues parameters = new ContentValues();
				parameters.put("RouteID", routeLocation.getRoute().getID()
						.toString());
				parameters.put("LocationID", routeLocation.getLocation()
						.getID().toString());
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(
						receivedData, RouteLocationAssetInfo.class, parameters);

				// for synced items get the received IDs and request details for
				// these assets and fill in the database
				UUID[] ids = ((MerchandizerDBManager) dbHelper)
						.getDBAssetIDs(receivedData.getAddedOrUpdatedItems());
				if (ids != null && ids.length > 0)
				{
					try
					{
						// On success syncList stays null, so the result is read from the database
						// below with the new details in place.
						AssetInfo[] updates = getAssets(
								companyName != null ? companyName : CommonHelper.getCompanyName(), ids);
						((MerchandizerDBManager) dbHelper).saveAssets(updates);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// keep only cached data here
						syncList = removeEmptyAssets(currentAssetDBChecksums
								.getDbItems()).toArray(
								new RouteLocationAssetInfo[0]);
					}
				}
			}
			// Reached after a successful detail fetch, when there was no diff, or when the diff
			// named no assets.
			if (syncList == null)
			{
				syncList = removeEmptyAssets(((MerchandizerDBManager) dbHelper)
						.getRouteLocationAssets(routeLocation.getRoute()
								.getID(), routeLocation.getLocation().getID()))
						.toArray(new RouteLocationAssetInfo[0]);
			}

			return syncList;
		} catch (Exception ex)
		{
			// Unlike the route syncs, an error escaping here marks the device offline before being
			// rethrown.
			CommonHelper.setIsOffline(true);
			ex.printStackTrace();
			throw ex;
		}
	}

	private List<RouteLocationAssetInfo> removeEmptyAssets(
			List<RouteLocationAssetInfo> sync)
	{
		// Removes rows whose asset is null, working on the list it receives; exceptions are
		// printed and the list is returned as far as it was filtered.
		try
		{
			for (Iterator<RouteLocationAssetInfo> iterator = sync.iterator(); iterator
					.hasNext();)
			{
				RouteLocationAssetInfo routeAsset = iterator.next();
				if (routeAsset.getAsset() == null)
				{
					iterator.remove();
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return sync;
	}

	public AssetInfo[] getAssets(String companyName, UUID[] assetsIDs) throws Exception
	{
		// Posts the asset IDs as JSON and returns their details; it always uses requestData, even
		// when useGZIP is set.
		int contentType = 120;
		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/assets";
		AssetInfo[] assets = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			String dataJson = gson.toJson(assetsIDs);
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson,
					WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<AssetInfo[]> result = (OperationResult<AssetInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<AssetInfo[]>>()
							{
							}.getType());

			assets = result.getData();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return assets;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}

	}

	public boolean deassignAssetFromLocation(String companyName, AssetInfo asset)
			throws JsonSyntaxException, HttpResponseException,
			URISyntaxException, Exception
	{
		// POSTs to the asset's unassign endpoint with no body and returns the server ok flag.
		int contentType = 370;
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/assets/"
				+ asset.getID().toString()
				+ "/unassign";
		boolean isOperationDone = false;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
					(String) null, WebServiceClient.WebMethod.POST, null);
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());

			isOperationDone = result.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return isOperationDone;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to submit assignment of an asset to a location and return
	 * back a boolean result
	 * 
	 * @throws Exception 
	 */
	public boolean assignAssetToLocation(String companyName, AssetInfo asset)
			throws JsonSyntaxException, HttpResponseException,
			URISyntaxException, Exception
	{
		// The asset's location ID is required because its toString is called. A missing route ID
		// is sent as an empty rid.
		int contentType = 360;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/assets/" + asset.getID().toString()
				+ "/assign";
		boolean isOperationDone = false;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("lid", asset.getLocationID().toString());
		params.put("rid",
				asset.getRouteID() != null ? asset.getRouteID().toString() : "");
		try
		{
			CacheOperationResult rawResult = null;

			rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());
			isOperationDone = result.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return isOperationDone;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns a list with the last answered questionnaires for a given asset
	 * object (up to a maximum count)
	 * 
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws HttpResponseException
	 */
	@Override
	public AnsweredQuestionnaire[] getAssetAnsweredQuestionnaires(UUID assetID,
			int count) throws HttpResponseException, URISyntaxException,
			IOException, Exception
	{
		// Same flow as getAnsweredQuestionnaires, but keyed by asset ID and using content type
		// 350.
		int contentType = 350;

		String methodUrl = CommonHelper.getCompanyName() + "/assets/"
				+ assetID.toString() + "/answersInfo";
		AnsweredQuestionnaire[] answeredQuestionnaires = null;
		Gson gson = GsonUtils.createGson();
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("cnt", count);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<AnsweredQuestionnaire[]> result = (OperationResult<AnsweredQuestionnaire[]>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<AnsweredQuestionnaire[]>>()
							{
							}.getType());
			answeredQuestionnaires = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return answeredQuestionnaires;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	public AssetInfo[] searchAssets(String companyName, AssetSearchInfo criteria)
			throws URISyntaxException, IOException, Exception
	{
		// Each search field from the criteria is sent as its own parameter; the values are passed
		// through as the criteria holds them.
		int contentType = 340;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/assets" + "/search";
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("sn", criteria.getSerialNumber());
		params.put("sc", criteria.getSpecialCode());
		params.put("tc", criteria.getTagCode());
		params.put("pn", criteria.getPartNumber());
		params.put("cd", criteria.getCode());
		AssetInfo[] result = null;
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<AssetInfo[]> tempResult = (OperationResult<AssetInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<AssetInfo[]>>()
							{
							}.getType());
			result = tempResult.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	/**
	 * Returns a list of answers for a given image retrieval request
	 * 
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws HttpResponseException
	 */
	@Override
	public ImageAnswer[] getImageAnswers(UUID answerSetID, UUID questionID)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Fetches the thumbnails stored for one question of an answer set, under content type 330.
		int contentType = 330;

		String methodUrl = CommonHelper.getCompanyName() + "/answerSets/"
				+ answerSetID.toString() + "/questions/"
				+ questionID.toString() + "/thumbnails";
		ImageAnswer[] resultSetAnswers = null;
		Gson gson = GsonUtils.createGson();
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<ImageAnswer[]> result = (OperationResult<ImageAnswer[]>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<ImageAnswer[]>>()
							{
							}.getType());
			resultSetAnswers = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return resultSetAnswers;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	@Override
	public Questionnaire[] getQuestionnaires(Bundle params)
	{
		// Returns an empty array for any bundle without contacting the service.
		return new Questionnaire[0];
	}

	/**
	 * Returns a list of all available questionnaires for a given combination of
	 * filters
	 * 
	 * @throws Exception 
	 */
	@Override
	public Questionnaire[] getQuestionnaire(Integer locationTypeID, Integer questionnaireType, Integer assetType,
                                            boolean forceUpdate
	) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Syncs questionnaires for a combination of location type, questionnaire type and asset
		// type, then reads the matching ones from the database. A null filter is sent as an empty
		// parameter.
		int contentType = 140;

		String methodUrl = CommonHelper.getCompanyName() + "/questionnaires";

		Questionnaire[] result = null;
		DataDiff<Questionnaire, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("lt", locationTypeID != null ? String.valueOf(locationTypeID) : "");
		params.put("qt", questionnaireType != null ? String.valueOf(questionnaireType) : "");
		params.put("at", assetType != null ? String.valueOf(assetType) : "");


		try
		{	
			// Checksums cover only the stored questionnaires matching the same three filters, so
			// the diff is scoped to this combination.
			DBChecksumInfo<Questionnaire> currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBQuestionnairesChecksums(locationTypeID, questionnaireType, assetType);
			try
			{
				// Goes through requestCacheOnlyData and forwards forceUpdate to it, unlike the
				// other syncs, which use requestData.
				cacheRes = requestCacheOnlyData(CommonHelper.getCompanyName(), contentType, methodUrl, params, currentAssetDBChecksums.getChecksumInfo(), null, forceUpdate);
				CommonHelper.setIsOffline(false);
			}
			catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			}
			catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}
			
			//process received data
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)) )
			{
				// The filter values are stored with the saved questionnaires; ContentValues
				// accepts null Integers here.
				ContentValues parameters= new ContentValues();
				parameters.put("LocationTypeID", locationTypeID);
				parameters.put("QuestionnaireTypeID", questionnaireType);
				parameters.put("AssetTypeID", assetType);
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(receivedData, Questionnaire.class,parameters);
				result = ((MerchandizerDBManager) dbHelper).getQuestionnaires(locationTypeID, questionnaireType, assetType);
			}
			else
			{
				// Both branches read the same filtered set, so the result reflects the database
				// whether or not a diff arrived.
				result = ((MerchandizerDBManager) dbHelper).getQuestionnaires(locationTypeID, questionnaireType, assetType);
			}

			return result;
		}
		catch (Exception ex)
		{
			CommonHelper.setIsOffline(false);
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			// Clearing the parameters in finally happens on every path, including rethrown errors.
			params.clear();
			System.gc();
		}
	}

	public void getDeviceCommands(String companyName, UUID empid)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Fetches commands pending for this reader and employee and hands them to the receiver;
		// nothing is returned.
		int contentType = CONTENT_TYPE_GET_PENDING_COMMANDS;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/readers/" + readerSerial
				+ "/commands";

		Command[] cmd = null;
		ContentValues params = new ContentValues();
		params.put("ma", "");
		// String.valueOf turns a null empid into the text null, which is what gets sent.
		params.put("eid", String.valueOf(empid));
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			// Commands attached to the response are broadcast here and the data array again below,
			// so the receiver can be called twice per call.
			broadcastCommands(rawResult.getCommands());
			String objRaw = rawResult.getOperationResultRaw();
			OperationResult<Command[]> result = (OperationResult<Command[]>) GsonUtils
					.createGson().fromJson(objRaw,
							new TypeToken<OperationResult<Command[]>>()
							{
							}.getType());
			cmd = result.getData();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			broadcastCommands(cmd);
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	/**
	 * Returns the questionnaire with the given ID, syncing it with the server
	 * before reading it from the local database
	 * @throws Exception 
	 */
	@Override
	public Questionnaire getQuestionnaireByID(UUID questionnaireID) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// The single ID goes into the same comma-joined ques format getMerchandizingInfo uses.
		// With one ID A the loop builds "A," and the trailing comma is removed, leaving "A".
		UUID[] queIDS = new UUID[]{questionnaireID};
		StringBuilder ques = new StringBuilder("");
		if(queIDS != null && queIDS.length > 0){
			for(UUID temp : queIDS){
				ques.append(temp.toString()+",");
			}
			ques.deleteCharAt(ques.lastIndexOf(","));
		}
		int contentType = CONTENT_TYPE_GET_QUESTIONNAIRE_BY_ID;
		
		String methodUrl = CommonHelper.getCompanyName() + "/questionnaires/search";
		Questionnaire result = null;
		DataDiff<Questionnaire, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		// The cd and ttl search fields are sent empty so the search matches by ID only.
		params.put("ques", ques.toString());
		params.put("cd", "");
		params.put("ttl", "");


		try
		{	
			// Checksums are taken only for this questionnaire, so the diff can add, update or
			// delete just that row.
			DBChecksumInfo<Questionnaire> currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBQuestionnairesChecksums(questionnaireID);
			try
			{
				cacheRes = requestData(CommonHelper.getCompanyName(), contentType, methodUrl, params, currentAssetDBChecksums.getChecksumInfo(), null);
				CommonHelper.setIsOffline(false);
			}
			catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			}
			catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}
			
			//process received data
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)) )
			{
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(receivedData, Questionnaire.class,null);
				// Both branches read the questionnaire by ID from the database, so a stored copy
				// is returned when the network fails.
				result = ((MerchandizerDBManager) dbHelper).getQuestionnaires(questionnaireID);
			}
			else
			{
				result = ((MerchandizerDBManager) dbHelper).getQuestionnaires(questionnaireID);
			}

			return result;
		}
		catch (Exception ex)
		{
			CommonHelper.setIsOffline(false);
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			params.clear();
			System.gc();
		}
	}

	public CustomStatus[] getLocationStatuses(String companyName)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Fetches the custom statuses available for locations under content type 200.
		int contentType = 200;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/locationCustomStatuses";
		CustomStatus[] statuses = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<CustomStatus[]> result = (OperationResult<CustomStatus[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<CustomStatus[]>>()
							{
							}.getType());
			statuses = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return statuses;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
		
	}

	/**
	 * Method used to request the available route-location statuses from the web
	 * service
	 * 
	 * @throws Exception 
	 */
	public CustomStatus[] getRouteLocationStatuses(String companyName)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Same as getLocationStatuses but for route-location statuses under content type 210.
		int contentType = 210;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/routeLocationCustomStatuses";
		CustomStatus[] statuses = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<CustomStatus[]> result = (OperationResult<CustomStatus[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<CustomStatus[]>>()
							{
							}.getType());
			statuses = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return statuses;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}

	}

	/**
	 * Method used to request the available notifications from the web service
	 * for the given employee
	 * 
	 * @throws Exception 
	 */
	public NotificationInfo[] getNotifications(String companyName, UUID empid)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Fetches the employee's notifications; unlike most read methods, it does not forward
		// attached commands.
		int contentType = 230;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/employees/"
				+ empid.toString()
				+ "/notifications";
		NotificationInfo[] statuses = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<NotificationInfo[]> result = (OperationResult<NotificationInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<NotificationInfo[]>>()
							{
							}.getType());
			statuses = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return statuses;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	/**
	 * Peforms a search of the available locations, based on user specified
	 * criteria
	 * 
	 * @return
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws HttpResponseException
	 */
	public LocationInfo[] getSearchLocations(String companyName,
			LocationSearchInfo criteria) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Search fields the criteria does not provide (lt, vat, lat, lng and rad) are sent as
		// empty strings, so the request always carries the full parameter set.
		int contentType = 190;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations";
		LocationInfo[] result = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("ti", criteria.getLocationName());
		params.put("lt", "");
		params.put("ad", criteria.getLocationAddress());
		params.put("cd", criteria.getLocationCode());
		params.put("cn", criteria.getLocationContact());
		params.put("ph", criteria.getLocationPhone());
		params.put("vat", "");
		params.put("lat", "");
		params.put("lng", "");
		params.put("rad", "");
		params.put("tc", criteria.getTagCode());
		params.put("fillAssets", criteria.isFillAssets());
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<LocationInfo[]> tempResult = (OperationResult<LocationInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<LocationInfo[]>>()
							{
							}.getType());
			result = tempResult.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	/**
	 * Retrieves the sublocations of the given route location, and stores the
	 * related location details in the local database
	 * 
	 * @return
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws HttpResponseException
	 * @throws Exception 
	 */
	public RouteLocationInfo[] getRouteLocationSublocations(String companyName,
			UUID routeID, UUID locationID) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Fetches the sublocations of a route location, then fetches and stores their location
		// details and the sublocation links. It returns the server's list, not a database read.
		int contentType = 320;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/routes/"
				+ routeID.toString()
				+ "/locations/"
				+ locationID.toString() + "/sublocations";

		RouteLocationInfo[] result = null;
		CacheOperationResult rawResult = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);

			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<RouteLocationInfo[]> tempResult = (OperationResult<RouteLocationInfo[]>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<RouteLocationInfo[]>>()
							{
							}.getType());

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);

			// Get locations
			UUID[] ids = ((MerchandizerDBManager) dbHelper)
					.getDBLocationIDs(tempResult.getData());
			// When the list names no locations, neither the details nor the sublocation links are
			// stored.
			if (ids != null && ids.length > 0)
			{
				try
				{
					// Details are saved before the links, so the stored links can find their
					// locations.
					LocationInfo[] updates = getLocations(
							companyName != null ? companyName : CommonHelper.getCompanyName(), ids);
					((MerchandizerDBManager) dbHelper).saveLocations(updates);
					((MerchandizerDBManager) dbHelper)
							.setRouteSubLocations(tempResult.getData());
				} catch (Exception ex)
				{
					// If fetching the details fails, the sublocation links are still stored
					// without new location details.
					ex.printStackTrace();
					((MerchandizerDBManager) dbHelper)
							.setRouteSubLocations(tempResult.getData());
				}
			}

			result = tempResult.getData();
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	public boolean assignLocationTagCode(String companyName, UUID locationID,
			String tagCode, String latitude, String longitude, int tagType)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Sends the tag code, position text and integer tag type as parameters of a body-less
		// POST.
		int contentType = 300;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations/"
				+ locationID.toString() + "/tags/assign";
		boolean isOperationDone = false;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("tc", tagCode);
		params.put("lat", latitude);
		params.put("lng", longitude);
		params.put("tt", tagType);
		CacheOperationResult rawResult = null;
		try
		{
			rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null,
					WebServiceClient.WebMethod.POST, null);
			String objRaw = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRaw, new TypeToken<OperationResult<?>>()
					{
					}.getType());
			isOperationDone = result.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return isOperationDone;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to remove a location tag code, and receive a boolean
	 * indication of success or failure
	 * 
	 * @throws Exception 
	 */
	public boolean deassignLocationTagCode(String companyName,
			UUID locationID, String tagCode) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Removes the given tag code from the location; only the code is needed to identify it.
		int contentType = 310;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/locations/"
				+ locationID.toString() + "/tags/deassign";
		boolean isOperationDone = false;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("tc", tagCode);
		CacheOperationResult rawResult = null;
		try
		{
			rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null,
					WebServiceClient.WebMethod.POST, null);
			String objRaw = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRaw, new TypeToken<OperationResult<?>>()
					{
					}.getType());
			isOperationDone = result.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return isOperationDone;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	public boolean assignAssetTagCode(String companyName, UUID assetID,
			String tagCode, Double latitude, Double longitude, Float accuracy,
			int tagType) throws HttpResponseException, URISyntaxException,
			IOException, Exception
	{
		// Asset variant of tag assignment; it also sends the fix accuracy, and the position
		// arrives as boxed numbers instead of text.
		int contentType = 390;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/assets/"
				+ assetID.toString() + "/tags/assign";
		boolean isOperationDone = false;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		params.put("tc", tagCode);
		// Coordinates and accuracy are sent as numbers (empty when the tag has no position),
		// together with the tag type.
		params.put("lat", latitude);
		params.put("lng", longitude);
		params.put("acc", accuracy);
		params.put("tt", tagType);
		CacheOperationResult rawResult = null;
		try
		{
			rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, (String) null,
					WebServiceClient.WebMethod.POST, null);
			String objRaw = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRaw, new TypeToken<OperationResult<?>>()
					{
					}.getType());
			isOperationDone = result.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return isOperationDone;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	public boolean submitTrafficLog(String companyName, String userName, String clientVersion,
			TrafficRecord[] trafficRecords) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Posts the traffic records as JSON to the reader's deviceTraffic endpoint, zipped when
		// useGZIP is set, together with the user name and client version.
		int contentType = 999999;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/readers/"
				+ readerSerial
				+ "/deviceTraffic";
		boolean result = false;

		ContentValues params = new ContentValues();
		params.put("ma", "");
		params.put("cv", clientVersion);
		//add the username
		params.put("un", userName);

		Gson gson = GsonUtils.createGson();

		String trafficJSON = gson.toJson(trafficRecords);
		try
		{
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, trafficJSON, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, trafficJSON, WebServiceClient.WebMethod.POST, null);
			}

			String objRaw = rawResult.getOperationResultRaw();
			OperationResult<?> operationResult = (OperationResult<?>) gson
					.fromJson(objRaw,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());
			result = operationResult.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}


	public boolean submitDeviceStatus(String companyName, DeviceStatus deviceStatus) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Posts the serialized DeviceStatus to the reader's deviceStatus endpoint; only ma is sent
		// as a parameter.
		int contentType = 1000;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/readers/"
				+ readerSerial
				+ "/deviceStatus";
		boolean result = false;

		ContentValues params = new ContentValues();
		params.put("ma", "");

		Gson gson = GsonUtils.createGson();

		String deviceStatusJSON = gson.toJson(deviceStatus);
		try
		{
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, deviceStatusJSON, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, deviceStatusJSON, WebServiceClient.WebMethod.POST, null);
			}

			String objRaw = rawResult.getOperationResultRaw();
			OperationResult<?> operationResult = (OperationResult<?>) gson
					.fromJson(objRaw,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());
			result = operationResult.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to submit error info to the web service
	 * @throws Exception 
	 */
	public boolean submitErrorInfo(String companyName, DeviceError deviceError) throws Exception
	{
		// Posts the serialized DeviceError to the reader's deviceError endpoint and returns the
		// server ok flag.
		int contentType = 1001;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName())
				+ "/readers/"
				+ readerSerial
				+ "/deviceError";
		boolean result = false;

		ContentValues params = new ContentValues();
		params.put("ma", "");

		Gson gson = GsonUtils.createGson();

		String errorJSON = gson.toJson(deviceError);
		try
		{
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, errorJSON, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, errorJSON, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> operationResult = (OperationResult<?>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());
			result = operationResult.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	/**
	 * Method used to submit geoposition info to web service
	 */
	public boolean submitGeoPosition(String companyName, UUID employeeID, DeviceGeoInfo geoInfo)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Posts the serialized position to the employee's position endpoint, adding the reader
		// serial as rs.
		int contentType = 1020;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/employees/" + employeeID.toString()
				+ "/position";
		boolean result = false;

		ContentValues params = new ContentValues();
		params.put("ma", "");
		params.put("rs", readerSerial);

		Gson gson = GsonUtils.createGson();

		String geoJSON = gson.toJson(geoInfo);
		try
		{
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, geoJSON, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, geoJSON, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> operationResult = (OperationResult<?>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());
			result = operationResult.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to submit command response to web service
	 */
	public boolean submitCommandResponse(String companyName, UUID employeeID, UUID commandID,
			CommandResponse commandResponse) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{

		// Posts the serialized response to the command's response endpoint. A command the server
		// does not know counts as handled.
		int contentType = 2000;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/commands/" + commandID.toString()
				+ "/response";
		boolean result = false;

		ContentValues params = new ContentValues();
		params.put("ma", "");
		params.put("rs", readerSerial);
		// With no employee ID the logged-in user's ID is used, which must then be set.
		params.put("eid", employeeID==null?CommonHelper.getUserId().toString():employeeID.toString());

		Gson gson = GsonUtils.createGson();

		String commandResponseJSON = gson.toJson(commandResponse);
		try
		{
			CacheOperationResult rawResult = null;
			if (useGZIP)
			{
				rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, commandResponseJSON, WebServiceClient.WebMethod.POST, null);
			} else
			{
				rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, commandResponseJSON, WebServiceClient.WebMethod.POST, null);
			}

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> operationResult = (OperationResult<?>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());
			result = operationResult.isoK();
			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);

			// When the result is not ok, only an error message equal to Unknown command, in any
			// letter case, turns it into true; any other failure stays false.
			if(!result)
			{
				// an unknown command is treated as handled
				if(operationResult.getError()!=null&&!TextUtils.isEmpty(operationResult.getError().getMessage())&& operationResult.getError().getMessage().equalsIgnoreCase("Unknown command"))
				{
					result = true;
				}
				else
				{
					result = operationResult.isoK();
				}
				
			}
			else
				result = operationResult.isoK();
			
			return result;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	public MerchandizingInfoFetchResult getMerchandizingInfo(String companyName, UUID[] routeIDS,
			UUID[] questionnaireIDS, UUID[] locationIDS,
			Date fromDate, Date tillDate, boolean includeLastMeasurements,
			boolean includePromotions, boolean onlyRouteIDS, RoutePrefetchCommandProcessor.OnProgressUpdate progressListener, DefaultHttpClient httpClient, HttpGet httpGet, HttpPost httpPost)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Syncs merchandizing infos for the given questionnaires and either locations or routes.
		// It saves the diff with progress reporting and reports the outcome in a
		// MerchandizingInfoFetchResult instead of returning data.
		MerchandizingInfoFetchResult fetchResult = new MerchandizingInfoFetchResult();
		int contentType = 5201;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/merchandizing/infos";

		
		// Each ID list is joined with commas. For example, IDs A, B and C give "A,B,C" after the
		// final comma is removed; a null or empty array leaves an empty string.
		StringBuilder ques = new StringBuilder("");
		StringBuilder locs = new StringBuilder("");
		StringBuilder routIDs = new StringBuilder("");
		if(questionnaireIDS != null && questionnaireIDS.length > 0){
			for(UUID temp : questionnaireIDS){
				ques.append(temp.toString()+",");
			}
			ques.deleteCharAt(ques.lastIndexOf(","));
		}
			
		if(locationIDS != null && locationIDS.length > 0){
			for(UUID temp : locationIDS){
				locs.append(temp.toString()+",");
			}
			locs.deleteCharAt(locs.lastIndexOf(","));
		}
		
		if(routeIDS != null && routeIDS.length > 0){
			for(UUID temp : routeIDS){
				routIDs.append(temp.toString()+",");
			}
			routIDs.deleteCharAt(routIDs.lastIndexOf(","));
		}
		
		
		CacheOperationResult cacheRes = null;
		DataDiff<MerchandizingInfo, UUID> receivedData = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ques", ques.toString());
		// Only one of locs and routes is sent: routes when onlyRouteIDS is true, locs otherwise.
		if(!onlyRouteIDS)
			params.put("locs", locs.toString());
		else
			//routes
			params.put("routes", routIDs.toString());
		params.put("start", fromDate != null ? formatToIso8601(fromDate) : "");
		params.put("end", tillDate != null ? formatToIso8601(tillDate) : "");
		// Both flags are sent as booleans and also decide below which checksum set is read.
		params.put("includePromotions", includePromotions);
		params.put("includeLastMeasurements", includeLastMeasurements);
		DBChecksumInfo<MerchandizingInfo> currentAssetDBChecksums = null;
		
		try
		{
			// At least one of the two flags must be set, since each branch here is what provides
			// the checksums used by the request. When both are set, the literal type 2 is passed
			// to the lookup.
			if(includePromotions&&includeLastMeasurements){
				//both
				currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBMerchandizingInfoChecksums(fromDate, tillDate, 2, Arrays.asList(locationIDS != null ? locationIDS : new UUID[0]));				
			}
			else if(includePromotions){
				//promotions
				currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBMerchandizingInfoChecksums(fromDate, tillDate, MerchandizingInfo.TYPE_VALUE_PROMOTION, Arrays.asList(locationIDS != null ? locationIDS : new UUID[0]));
			} 
			else if(includeLastMeasurements){
				//last measurements
				currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBMerchandizingInfoChecksums(fromDate, tillDate, MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT, Arrays.asList(locationIDS != null ? locationIDS : new UUID[0]));
			}
			try
			{
				// Passes the caller's client and request objects to requestDataWithCancel,
				// presumably so the caller can abort the sync.
				cacheRes = requestDataWithCancel(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, currentAssetDBChecksums.getChecksumInfo(), null, httpClient, httpGet, httpPost);
			}
			catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				fetchResult.setFetchOK(false);
				e.printStackTrace();
			}
			catch (JsonSyntaxException e)
			{
				fetchResult.setFetchOK(false);
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
				fetchResult.setFetchOK(false);
			}
			catch (IOException e)
			{
				// An IOException marks the device offline but, unlike the three catches above,
				// leaves the fetch result's OK flag as it was.
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			
			// This overload does not broadcast the commands attached to the response.
			if (cacheRes != null)
			{
				receivedData = cacheRes.getData();
			}
			
			//process received data
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)) )
			{
				// The reported number counts added or updated items only; deletions are not
				// included.
				fetchResult.setNumber(receivedData.getAddedOrUpdatedItems().length);
				fetchResult.setFromCache(false);
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(receivedData, MerchandizingInfo.class, null,progressListener);
			}
			else
			{
				// No diff, including a failed request, is reported as coming from the cache.
				fetchResult.setFromCache(true);
			}

			return fetchResult;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			CommonHelper.setIsOffline(false);
			throw ex;
		}
		finally
		{
			System.gc();
		}
		
	}
	
	public boolean getMerchandizingInfo(String companyName, UUID[] routeIDS,
			UUID[] questionnaireIDS, UUID[] locationIDS,
			Date fromDate, Date tillDate, boolean includeLastMeasurements,
			boolean includePromotions, boolean onlyRouteIDS)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Same sync as the overload above, but it returns a plain flag, broadcasts attached
		// commands and saves without progress reporting.
		boolean fetchOK  = true;
		int contentType = 5201;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/merchandizing/infos";

		
		StringBuilder ques = new StringBuilder("");
		StringBuilder locs = new StringBuilder("");
		StringBuilder routIDs = new StringBuilder("");
		if(questionnaireIDS != null && questionnaireIDS.length > 0){
			for(UUID temp : questionnaireIDS){
				ques.append(temp.toString()+",");
			}
			ques.deleteCharAt(ques.lastIndexOf(","));
		}
			
		if(locationIDS != null && locationIDS.length > 0){
			for(UUID temp : locationIDS){
				locs.append(temp.toString()+",");
			}
			locs.deleteCharAt(locs.lastIndexOf(","));
		}
		
		if(routeIDS != null && routeIDS.length > 0){
			for(UUID temp : routeIDS){
				routIDs.append(temp.toString()+",");
			}
			routIDs.deleteCharAt(routIDs.lastIndexOf(","));
		}
		
		
		CacheOperationResult cacheRes = null;
		DataDiff<MerchandizingInfo, UUID> receivedData = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ques", ques.toString());
		if(!onlyRouteIDS)
			params.put("locs", locs.toString());
		else
			//routes
			params.put("routes", routIDs.toString());
		params.put("start", fromDate != null ? formatToIso8601(fromDate) : "");
		params.put("end", tillDate != null ? formatToIso8601(tillDate) : "");
		params.put("includePromotions", includePromotions);
		params.put("includeLastMeasurements", includeLastMeasurements);
		DBChecksumInfo<MerchandizingInfo> currentAssetDBChecksums = null;
		
		try
		{
			if(includePromotions&&includeLastMeasurements){
				//both
				currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBMerchandizingInfoChecksums(fromDate, tillDate, 2, Arrays.asList(locationIDS != null ? locationIDS : new UUID[0]));				
			}
			else if(includePromotions){
				//promotions
				currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBMerchandizingInfoChecksums(fromDate, tillDate, MerchandizingInfo.TYPE_VALUE_PROMOTION, Arrays.asList(locationIDS != null ? locationIDS : new UUID[0]));
			} 
			else if(includeLastMeasurements){
				//last measurements
				currentAssetDBChecksums  = ((MerchandizerDBManager) dbHelper).getDBMerchandizingInfoChecksums(fromDate, tillDate, MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT, Arrays.asList(locationIDS != null ? locationIDS : new UUID[0]));
			}
			try
			{
				// Uses the plain requestData without caller-supplied HTTP objects.
				cacheRes = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, currentAssetDBChecksums.getChecksumInfo(), null);
			}
			catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				fetchOK = false;
				e.printStackTrace();
			}
			catch (JsonSyntaxException e)
			{
				fetchOK = false;
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
				fetchOK = false;
			}
			catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			
			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}
			
			//process received data
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)) )
			{
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(receivedData, MerchandizingInfo.class, null);
			}	
			
			// True unless an HTTP, JSON or URI error occurred; an IOException still leaves it
			// true.
			return fetchOK;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			CommonHelper.setIsOffline(false);
			throw ex;
		}
		finally
		{
			System.gc();
		}
		
	}

	/**
	 * Used to get the current server UTC time
	 * @throws Exception 
	 */
	public Date getServerUTCTime(String companyName) throws HttpResponseException,
			URISyntaxException, IOException, Exception
	{
		// Reads the server time through content type 1, parsed by Gson as a Date inside
		// OperationResult.
		int contentType = 1;

		Gson gson = GsonUtils.createGson();

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/system/time";

		Date serverDate = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("ma", "");
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<Date> result = (OperationResult<Date>) gson
					.fromJson(objRAW, new TypeToken<OperationResult<Date>>()
					{
					}.getType());

			serverDate = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return serverDate;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the tasks for the given filters, syncing them with the server
	 * unless only the local ones are requested
	 * @throws Exception 
	 */
	public List<TaskInfo> getTasks(String companyName, UUID employeeID, UUID routeID, boolean localOnly, Date start,
			Date endDate, UUID locationID) throws Exception
	{
		// Syncs tasks filtered by employee, route, location and date range, or with localOnly
		// returns the stored tasks without contacting the service.
		int contentType = CONTENT_TYPE_GET_TASKS;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/tasks";
		List<TaskInfo> result = null;
		DataDiff<TaskInfo, UUID> receivedData = null;
		CacheOperationResult cacheRes = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		params.put("que", "");
		// The location filter is sent only when no route is given. For example, route R with
		// location L sends an empty loc.
		if (locationID != null && routeID == null)
			params.put("loc", locationID.toString());
		else
			params.put("loc", "");
		if (employeeID != null)
			params.put("emp", employeeID.toString());
		else
			params.put("emp", "");
		// The route key is added only without an employee. With employee E and route R the request
		// carries emp=E and no route parameter at all.
		if (employeeID == null)
			params.put("route", routeID != null ? routeID.toString() : "");
		params.put("as", "");
		params.put("asT", "");
		params.put("start", formatToIso8601(start));
		params.put("end", formatToIso8601(endDate));

		try
		{
			// Stored tasks and checksums are looked up by route and employee only, not by the
			// location or dates sent to the server.
			DBChecksumInfo<TaskInfo> currentTaskDBChecksums = ((MerchandizerDBManager) dbHelper).getTaskInfoCheckSum(routeID, employeeID);
			try
			{
				// The local-only return happens inside the try, so the finally block still clears
				// the parameters, and neither the sync time nor the offline flag changes.
				if (localOnly)
				{
					return currentTaskDBChecksums.getDbItems();
				}
				cacheRes = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, currentTaskDBChecksums.getChecksumInfo(), null);
				// The last-sync time is written only after requestData returns without an
				// exception.
				PreferenceHelper.editPreference(context, "PREFERENCE_LAST_SYNC_TASKS", getDateFormatter().format(new Date()));
				CommonHelper.setIsOffline(false);
			}
			catch (HttpResponseException e)
			{
				CommonHelper.setIsOffline(false);
				e.printStackTrace();
			}
			catch (JsonSyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				CommonHelper.setIsOffline(true);
				e.printStackTrace();
			}

			if (cacheRes != null)
			{
				broadcastCommands(cacheRes.getCommands());
				receivedData = cacheRes.getData();
			}

			//process received data
			if (receivedData != null && ((receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0) || (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0)) )
			{
				((MerchandizerDBManager) dbHelper).saveItemsToDatabase(receivedData, TaskInfo.class, null);
				// After a change the tasks are read again with the same route or employee filter.
				result = ((MerchandizerDBManager) dbHelper).getTaskInfoCheckSum(routeID, employeeID).getDbItems();
			}
			else
			{
				// Without a diff the snapshot read before the request is returned as it was.
				result = currentTaskDBChecksums.getDbItems();
			}
		}
		catch (Exception ex)
		{
			CommonHelper.setIsOffline(false);
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			params.clear();
			System.gc();
		}
		return result;
	}

	/**
	 * Method used to submit a task result and return back a boolean result
	 * @throws Exception 
	 */
	public boolean submitTaskResult(String companyName, TaskResultInfo resultInfo) throws URISyntaxException, Exception
	{
		// Posts the task result as JSON. A rejection throws SubmissionFailedException, so a normal
		// return is always true.
		int contentType = CONTENT_TYPE_SEND_TASK_RESYLT;

		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/tasks/setresult";
		String dataJson = gson.toJson(resultInfo);
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, dataJson, WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) gson.fromJson(
					objRAW, new TypeToken<OperationResult<?>>()
					{
					}.getType());

			if (!result.isoK())
			{
				throw new SubmissionFailedException(result.getError()
						.getCode(), result.getError().getMessage());
			}

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (SubmissionFailedException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method used to upload a zipped log file to the service, reporting the
	 * upload progress, and return due result
	 * 
	 * @param companyName
	 * @param zipFile
	 * @param commandID
	 * @return
	 * @throws Exception 
	 */
	public boolean submitLogFiles(String companyName, String zipFile, String commandID,
			CountingInputStreamEntity rptProgress, InputStream iniStream,
			DefaultHttpClient httpClient, HttpPost httpPost)
			throws HttpResponseException, URISyntaxException, IOException,
			Exception
	{
		// Uploads the log archive stream through requestDataWithCount, which reports progress to
		// rptProgress. It uses the caller's client and POST object and does not touch the offline
		// flag.
		boolean result = false;

		int contentType = SUBMIT_LOG_FILES;
		Gson gson = GsonUtils.createGson();
		String methodUrl = (companyName!=null?companyName:CommonHelper.getCompanyName()) + "/files/file";

		ContentValues params = new ContentValues();
		params.put("fileName", zipFile);
		params.put("commandID", commandID);
		params.put("readerSerial", readerSerial);

		try
		{
			// The content type key doubles as the first argument here, while the progress entity
			// takes the place the other requests give to the company name.
			CacheOperationResult rawResult = requestDataWithCount(rptProgress, contentType, methodUrl, params, iniStream, null, httpClient, httpPost);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<Integer> operationResult = (OperationResult<Integer>) gson
					.fromJson(objRAW,
							new TypeToken<OperationResult<Integer>>()
							{
							}.getType());
			// The service returns an Integer payload, but only the ok flag is used.
			result = operationResult.isoK();
			return result;
		} catch (HttpResponseException e)
		{
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			e.printStackTrace();
			throw e;
		} catch (FileNotFoundException e)
		{
			// A missing file is printed and not rethrown, so the method falls through to return
			// false after the finally block.
			e.printStackTrace();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		} finally
		{
			// The caller's stream is closed here in every case, so it cannot be reused after this
			// call.
			if (iniStream != null)
			{
				try
				{
					iniStream.close();

				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			System.gc();
		}

		return false;

	}

	/**
	 * Method used to send the push notification registration info of the
	 * current user to the web service
	 * @throws Exception 
	 */
	public boolean sendPushNotificationInfo(String companyName, PushNotificationInfo info) throws Exception
	{
		// Registers this reader's push notification info for the logged-in user and always sends
		// it zipped, whatever useGZIP says.
		int contentType = CONTENT_TYPE_SEND_PUSH_NOTIFICATION_INFO;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/readers/" + readerSerial
				+ "/savepushnotificationinfo";
		ContentValues params = new ContentValues();
		String empID;
		// The employee ID comes only from the logged-in user; without one it is empty.
		if (CommonHelper.getUserId() != null)
			empID = String.valueOf(CommonHelper.getUserId());
		else
			empID = "";
		params.put("eid", empID);
		params.put("ma", "");
		try
		{
			// nothing to send without a logged in user
			if (TextUtils.isEmpty(empID))
			{
				return false;
			}
			// A missing user returns false above before this request is made, although the finally
			// block still runs.
			CacheOperationResult rawResult = requestDataZipped(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params,
					ralmetix.Merchandizer.webservice.GsonUtils.createGson().toJson(info), WebServiceClient.WebMethod.POST, null);

			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<?> result = (OperationResult<?>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<?>>()
							{
							}.getType());

			if (!result.isoK())
			{
				throw new SubmissionFailedException(result.getError()
						.getCode(), result.getError().getMessage());
			}

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return result.isoK();
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}

	/**
	 * Returns the details of the given ticket
	 * @throws Exception 
	 */
	public TicketInfo getTicketInfo(String companyName, UUID ticketid) throws Exception
	{
		// Fetches one ticket's details under content type CONTENT_TYPE_GET_TICKET_INFO and
		// forwards any attached commands.
		int contentType = CONTENT_TYPE_GET_TICKET_INFO;

		String methodUrl = (companyName != null ? companyName : CommonHelper.getCompanyName()) + "/tickets/" + ticketid.toString()
				+ "/details";
		TicketInfo ticketInfo = null;
		ContentValues params = new ContentValues();
		params.put("rs", readerSerial);
		try
		{
			CacheOperationResult rawResult = requestData(companyName != null ? companyName : CommonHelper.getCompanyName(), contentType, methodUrl, params, null);
			broadcastCommands(rawResult.getCommands());
			String objRAW = rawResult.getOperationResultRaw();
			OperationResult<TicketInfo> result = (OperationResult<TicketInfo>) GsonUtils
					.createGson().fromJson(objRAW,
							new TypeToken<OperationResult<TicketInfo>>()
							{
							}.getType());
			ticketInfo = result.getData();

			if (rawResult.isCacheCallSuccessful())
				CommonHelper.setIsOffline(false);
			else
				CommonHelper.setIsOffline(true);
			return ticketInfo;
		} catch (HttpResponseException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e)
		{
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} finally
		{
			System.gc();
		}
	}
	
	/**
	 * Left empty; the setup table is installed by setCacheSetup from the constructors instead of
	 * through this hook.
	 */
	@Override
	protected void prepareCacheSetup(SparseArray<CacheParameter> parameters)
	{
	}

}
