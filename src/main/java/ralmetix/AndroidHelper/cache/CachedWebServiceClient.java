/*
 * Wraps the base web service client with a database-backed response cache, keyed by content type
 * and by a checksum of the request path and query. Each public or protected request method looks
 * up the CacheParameter registered for the content type in s_cacheSetup, builds the checksum
 * method name, and dispatches on its CachingMode to a private worker. The workers rebuild the
 * request URL, prune and read cache rows through dbHelper, and ask the server's checksum method
 * whether the stored data is current. They then return stored content, fetch and store fresh
 * content, or return diff data sent by the server. Subclasses fill the setup map in
 * prepareCacheSetup, which runs inside every constructor before any request can be made.
 */
package ralmetix.AndroidHelper.cache;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.webservices.CountingInputStreamEntity;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.AndroidHelper.webservices.OperationResult;
import ralmetix.AndroidHelper.webservices.WebServiceClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Subclasses must implement prepareCacheSetup. The webAddress Uri, the debug flag and every
 * callWebService variant used below come from WebServiceClient.
 */
public abstract class CachedWebServiceClient extends WebServiceClient {

	/**
	 * Maps each int content type to its CacheParameter, which carries the mode, the checksum
	 * method name, the validity period, the content type string and the Gson types. Every
	 * dispatcher throws a RuntimeException when this map has no entry for the requested type, so
	 * every content type a caller uses must be registered in prepareCacheSetup.
	 */
	private SparseArray<CacheParameter> s_cacheSetup;
	/**
	 * Holds the cache rows. The workers call deleteCacheItems, getCacheItems, insertCacheItem and
	 * updateCacheItem on it, in the order each worker shows. It is protected so subclasses reach
	 * the same store.
	 */
	protected ICacheDatabaseHelper<?> dbHelper;
	
	/**
	 * Parses checksum responses and serializes ArrayChecksum bodies. It is never null after
	 * construction, because a null constructor argument is replaced by GsonUtils.createGson().
	 */
	private Gson m_gson;
	
	/**
	 * Fallback checksum method name, used when the per-content-type name is null. Every
	 * constructor overwrites this initial value with its checksumMethodName argument.
	 */
	private String m_checksumMethodName = "checksum";

	/**
	 * When true, the string-content workers discard the rows read from the cache and go straight
	 * to the web service, inserting each response as a new cache item. It is read and written only
	 * through the synchronized accessors, so a value set on another thread is seen by the next
	 * request.
	 */
	private boolean m_castrateCache = false;
	/**
	 * Passed as the trailing flag of the checksum calls made by the ArrayChecksum workers. Only
	 * the six- and seven-argument constructors set it, so it stays false otherwise.
	 */
	private boolean m_useGzip = false;
	/**
	 * Only the seven-argument constructor sets this, and that constructor also hands useSSL to the
	 * superclass constructor.
	 */
	private boolean m_enableSSL = false;
	
	/**
	 * A string-content worker reads the flag twice per request, once before and once after
	 * deciding whether stored rows exist. A change made between those reads therefore affects only
	 * the second decision.
	 */
	public synchronized void  setDoNotCheckCache(boolean value)
	{
		m_castrateCache = value;
	}
	
	private synchronized boolean getDoNotCheckCache()
	{
		return m_castrateCache;
	}
	

	/**
	 * Delegates with debug off, so the stored gzip and SSL flags stay false.
	 */
	public CachedWebServiceClient(String webAddress, ICacheDatabaseHelper<?> dbHelper, String checksumMethodName, Gson gson) {
		this(webAddress, dbHelper,checksumMethodName, gson, false);
	}
	
	/**
	 * setCacheSetup calls the subclass's prepareCacheSetup while this constructor is still
	 * running. At that point the subclass's instance field initializers have not run, so those
	 * fields still hold their default values inside prepareCacheSetup.
	 */
	public CachedWebServiceClient(String webAddress, ICacheDatabaseHelper<?> dbHelper, String checksumMethodName, Gson gson, boolean debug) {
		super(webAddress, debug);
		this.dbHelper = dbHelper;
		m_checksumMethodName = checksumMethodName;
		m_gson = gson != null ? gson : GsonUtils.createGson();
		setCacheSetup(new SparseArray<CacheParameter>());
	}
	
	/**
	 * Same as the five-argument constructor plus the gzip flag. m_useGzip is assigned after
	 * setCacheSetup, so prepareCacheSetup still sees it as false.
	 */
	public CachedWebServiceClient(String webAddress, ICacheDatabaseHelper<?> dbHelper, String checksumMethodName, Gson gson, boolean debug, boolean useGzip) {
		super(webAddress, debug);
		this.dbHelper = dbHelper;
		m_checksumMethodName = checksumMethodName;
		m_gson = gson != null ? gson : GsonUtils.createGson();
		setCacheSetup(new SparseArray<CacheParameter>());
		m_useGzip = useGzip;
	}
	
	/**
	 * Also forwards useSSL to the superclass constructor. Both boolean fields are assigned only
	 * after prepareCacheSetup has run.
	 */
	public CachedWebServiceClient(String webAddress, ICacheDatabaseHelper<?> dbHelper, String checksumMethodName, Gson gson, boolean debug, boolean useGzip, boolean useSSL) {
		super(webAddress, debug, useSSL);
		this.dbHelper = dbHelper;
		m_checksumMethodName = checksumMethodName;
		m_gson = gson != null ? gson : GsonUtils.createGson();
		setCacheSetup(new SparseArray<CacheParameter>());
		m_useGzip = useGzip;
		m_enableSSL = useSSL;
	}
	

	/**
	 * The constructors call this with an empty map. The implementation registers one
	 * CacheParameter under each content type int the subclass will later request.
	 */
	protected abstract void prepareCacheSetup(SparseArray<CacheParameter> cacheSetup);

	public SparseArray<CacheParameter> getCacheSetup() {
		return s_cacheSetup;
	}

	/**
	 * Fills the map before storing it in the field, so the setup is complete before the field
	 * points at it. A later call replaces the whole setup at once.
	 */
	protected void setCacheSetup(SparseArray<CacheParameter> cacheSetup) {
		prepareCacheSetup(cacheSetup);
		this.s_cacheSetup = cacheSetup;
	}
	
	/**
	 * GET request with no companyName and no form body. It routes through the seven-argument
	 * String-form requestData, which accepts only TimedCache, Cached and NoCache types.
	 */
	protected CacheOperationResult requestData(
			int contentType,
			String methodUrl, 
			ContentValues queryParameters,
			Header authorizationHeader)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		// The (String) cast selects the String-form overload. A bare null would match both the
		// String and the InputStream overloads, and the call would not compile.
		return requestData(null,contentType, methodUrl, queryParameters, (String)null,WebMethod.GET, authorizationHeader);
	}
	
	/**
	 * Without a companyName, the checksum method name is the content type's own name; if that is
	 * null, the worker falls back to m_checksumMethodName.
	 */
	protected CacheOperationResult requestData(
			int contentType,
			String methodUrl, 
			ContentValues queryParameters, 
			String formObject, 
			WebMethod webMethod,
			Header authorizationHeader)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		return requestData(null, contentType, methodUrl, queryParameters, formObject, webMethod, authorizationHeader);
	}
	
	
	/**
	 * GET request with no form body, sent for the given companyName.
	 */
	protected CacheOperationResult requestData(
			String companyName,
			int contentType,
			String methodUrl, 
			ContentValues queryParameters,
			Header authorizationHeader)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		return requestData(companyName,contentType, methodUrl, queryParameters, (String)null,WebMethod.GET, authorizationHeader);
	}
	
	/**
	 * Leads to the dispatcher that accepts only CacheOnly types. forceUpdate makes the worker
	 * ignore stored items that are still valid, so the checksum method is always asked.
	 */
	protected CacheOperationResult requestDataCacheOnlySupport(
			String companyName,
			int contentType,
			String methodUrl, 
			ContentValues queryParameters,
			Header authorizationHeader,
			boolean forceUpdate)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		return requestData(companyName,contentType, methodUrl, queryParameters, (String)null,WebMethod.GET, authorizationHeader, forceUpdate);
	}

	/**
	 * Accepts only CacheOnly content types; any other mode throws a RuntimeException from the
	 * switch below.
	 */
	protected CacheOperationResult requestData(
			String companyName,
			int contentType,
			String methodUrl, 
			ContentValues queryParameters, 
			String formObject, 
			WebMethod webMethod,
			Header authorizationHeader,
			boolean forceUpdate)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		// SparseArray.get returns null for an int that was never registered, and the next check
		// turns that null into a RuntimeException.
		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		// Example: with companyName "c1", a null per-type name and m_checksumMethodName
		// "checksum", the name becomes "c1/checksum". With companyName null, the per-type name is
		// used as it is, even when null, and the worker then substitutes m_checksumMethodName.
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
			case CacheOnly:
				result = requestDataCachedWIthValidity(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, webMethod,authorizationHeader, forceUpdate);
				break;
			default:
				throw new RuntimeException("Selected caching mode is not supported");
		}
		
		return result;
	}
	
	/**
	 * Answers a CacheOnly request from the string cache. It asks the checksum method only when no
	 * stored item is younger than the validity period, or when forceUpdate is set. It returns
	 * stored content when an item is still valid, when the checksum call fails, or when the server
	 * hash matches. Otherwise it returns a fresh response that overwrites the first stored item.
	 * When nothing is stored, it returns a fresh response inserted as a new item.
	 */
	private CacheOperationResult requestDataCachedWIthValidity(
			String checkSumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			String formObject, 
			WebMethod method,
			Header authorizationHeader,
			boolean forceUpdate)
					throws URISyntaxException,	IOException, HttpResponseException, Exception {
		// Measured in days. An item counts as valid when the days TimeDuration reports since its
		// retrieval date are below this value.
		int ValidityPeriod = cacheParameter.getValidityPeriod();
		
		String contentTypeString = cacheParameter.getContentType();

		CacheOperationResult cacheResult = new CacheOperationResult();

		// Appends the encoded methodUrl and every query value to the base address; null values are
		// sent as empty strings. Example: if the base address prints as B, methodUrl is "orders"
		// and the only value is a=1, the request is B + "/orders?a=1", and stripping B + "/" below
		// leaves "orders?a=1".
		Uri.Builder uriBuilder = webAddress.buildUpon();
		uriBuilder.appendEncodedPath(methodUrl);
		for (Map.Entry<String, Object> entry : queryParameters.valueSet()) {
			uriBuilder.appendQueryParameter(
					entry.getKey(),
					(entry.getValue() != null ? String.valueOf(entry
							.getValue()) : ""));
		}
		String fullRequest = uriBuilder.build().toString();

		// calculate checksum for get parameters, including
		// non-null-non-empty parameters
		// Adapt full request to contain only the part of the URL
		// which follows the base address, to ensure URL consistency
		// through different machines (may be different in certain
		// cases...)
		String queryParams = fullRequest.replace(
				webAddress.toString() + "/", "");

		// The relative request is URL-encoded once more so that it travels as a single query
		// value: "orders?a=1" becomes "orders%3Fa%3D1". The caller's "rs" value is copied
		// alongside it and is null when the caller gave none.
		ContentValues checksumMethodParams = new ContentValues();
		checksumMethodParams.put("url",
				URLEncoder.encode(queryParams, "UTF-8"));

		checksumMethodParams.put("rs",
				queryParameters.getAsString("rs"));

		// This is the cache key. Two requests share stored rows only when their relative request
		// strings are equal.
		String parametersChecksum = CacheItem
				.calculateChecksum(queryParams);

		List<CacheItem> cacheItems = null;

		if (debug) {
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Query parameters: "
					+ queryParams);
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Parameter checksum: "
					+ parametersChecksum);
		}

		// Needs to be setup according to the caching mode
		switch (cacheParameter.getCacheMode()) {
		case TimedCache:
			// Issue a cache delete call which deletes all of the items
			// older than a certain timestamp
			Date olderThan = cacheParameter.getExpirationTime()
			.subtractFromDate(new Date());

			dbHelper.deleteCacheItems(olderThan, contentType);

			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			break;

		case Cached:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter.getNumberOfItemsToKeep(),
					contentType);
			break;
		// Same read-then-prune order as Cached. The list read here is the one the rest of the
		// method works on.
		case CacheOnly:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter.getNumberOfItemsToKeep(),
					contentType);
			break;
		}
		
		
		// If Cache Checks should be ignored the cacheItems variable stays to NULL
		if(getDoNotCheckCache())
		{
			cacheItems = null;
		}

		// From here, each branch sets the raw result. Commands stay null unless a checksum call
		// succeeded.
		if ((cacheItems != null) && (!cacheItems.isEmpty())) {
			boolean isValid = false;

			String contentChecksum = null;
			Command[] commands = null;
			if(!getDoNotCheckCache())
			{
				// Call the checksum method only if no cached item
				// is still within its validity period
				try {
					// Any single item inside the window sets isValid when forceUpdate is false.
					// Example: with ValidityPeriod 3, an item retrieved 2 days ago passes because
					// 2 < 3, while one retrieved 3 days ago does not. An item with a null
					// retrieval date never counts.
					for (CacheItem cacheItem : cacheItems) {

						Date now = new Date();

						if (cacheItem.getRetrievalDate() != null
								&& (new TimeDuration(now.getTime()
										- cacheItem.getRetrievalDate()
										.getTime()).getDays() < ValidityPeriod)
										&& !forceUpdate) {
							
							isValid = true;
						}
					}
					
					// When the call is skipped, contentChecksum stays null, and the loop below
					// returns the first item's content without touching its retrieval date. The
					// window therefore keeps counting from the last time the server was checked.
					if (!isValid) {
						
						// The content request's form body and HTTP method are sent to the checksum
						// method as well. Its query holds only url and rs.
						String contentChecksumResult = callWebService(
								(checkSumMethodName == null) ? this.m_checksumMethodName
										: checkSumMethodName,
										checksumMethodParams, formObject,
										method, contentTypeString, authorizationHeader, false);

						// Expects JSON whose data carries a hash and commands. A parse failure, or
						// a missing data object, raises an exception that the catch below absorbs.
						ChecksumResult checksumResult = m_gson.fromJson(
								contentChecksumResult,
								ChecksumResult.class);
						
						contentChecksum = checksumResult
								.getData().getHash();
						
						commands = checksumResult.getData().getCommands();
					}
				}catch(Exception ex) {
					ex.printStackTrace();
					// Network error or similar - returning from cache
					cacheResult.setCacheCallSuccessful(false);
				}
			}
			// Every branch ends with break, so only the first stored item is ever used or changed.
			for (CacheItem cacheItem : cacheItems) {
				if (debug) {
					Log.i(String.valueOf(this.getClass()
							.getCanonicalName()),
							"Content checksum of Web Service: "
									+ contentChecksum);
					Log.i(String.valueOf(this.getClass()
							.getCanonicalName()),
							"Content checksum of database element: "
									+ cacheItem.getContentChecksum());
				}

				// Only one cache item per query parameter is required,
				// though an array of cache items is returned
				if (contentChecksum == null) {
					// Checksum call failed or skipped - returning from cache
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum call failed - returning existing cached elements for this query");

					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
					break;
				} else if (contentChecksum.equalsIgnoreCase(cacheItem
						.getContentChecksum())) {
					// Return data from cache
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum equal - returning existing cached elements for this query");

					// Refreshing the retrieval date restarts the validity window, so requests
					// within the next ValidityPeriod days skip the checksum call.
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
					break;
				} else {
					// Get data from web service
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum different - return web service elements");

					// Unlike the checksum call, a failure in this fetch is not caught and
					// propagates to the caller. The stored item stays unchanged, because the
					// update runs only after the call returns.
					String webServiceResult = callWebService(
							methodUrl, queryParameters, formObject,
							method, contentTypeString, authorizationHeader, false);
					
					// Overwrites the first stored item in place instead of adding a row, and
					// restamps its retrieval date.
					cacheItem.setContent(webServiceResult, true);
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(webServiceResult);
							
					break;

				}
			}
		}
		else {
			if (debug)
				Log.i(String.valueOf(this.getClass().getCanonicalName()),
						"no cached elements for this query - return web service elements");

			// Reuses the variable to hold the caller's own parameters, so the content call
			// receives queryParameters exactly as given rather than the url/rs pair.
			checksumMethodParams = queryParameters;
			String webServiceResult = callWebService(methodUrl,
					checksumMethodParams, formObject, method,
					contentTypeString, authorizationHeader, false);

			CacheItem item = new CacheItem(contentType, webServiceResult,
					queryParams, true);
			// This branch also runs when the flag set by setDoNotCheckCache is on, so with the
			// flag on every call inserts another row for this content type.
			dbHelper.insertCacheItem(item);
			cacheResult.setOperationResultRaw(webServiceResult);
		}
		return cacheResult;
	}
	
	/**
	 * Main dispatcher for String-form requests. TimedCache and Cached go through the
	 * checksum-validated cache, while NoCache goes straight to the server with zipping off.
	 */
	protected CacheOperationResult requestData(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			String formObject, 
			WebMethod method,
			Header authorizationHeader)
					throws URISyntaxException,
					IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
			case TimedCache:
				result = requestDataCached(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, method, authorizationHeader);
				break;
			case Cached:
				result = requestDataCached(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader);
				break;
			case NoCache:
				result = requestDataNoCache(methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader,false);
				break;
			default:
				throw new RuntimeException("Selected caching mode is not supported");
		}
		
		return result;
	}
	
	/**
	 * Differs from the requestData above only in passing zipped=true for NoCache types. The cached
	 * modes behave exactly as they do there, and their calls are made unzipped.
	 */
	protected CacheOperationResult requestDataZipped(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			String formObject, 
			WebMethod method,
			Header authorizationHeader)
					throws URISyntaxException,
					IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
			case TimedCache:
				result = requestDataCached(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader);
				break;
			case Cached:
				result = requestDataCached(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader);
				break;
			case NoCache:
				result = requestDataNoCache(methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader,true);
				break;
			default:
				throw new RuntimeException("Selected caching mode is not supported");
		}
		
		return result;
	}
	
	/**
	 * Dispatcher for stream bodies. For cached modes the worker buffers the stream, so the body
	 * can be sent to both the checksum method and the content method.
	 */
	protected CacheOperationResult requestData(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			InputStream formObject, 
			WebMethod method,
			Header authorizationHeader)
					throws URISyntaxException,
					IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
			case TimedCache:
				result = requestDataCached(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader);
				break;
			case Cached:
				result = requestDataCached(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader);
				break;
			case NoCache:
				result = requestDataNoCache(methodUrl, queryParameters, cacheParameter, formObject, method,authorizationHeader);
				break;
			default:
				throw new RuntimeException("Selected caching mode is not supported");
		}
		
		return result;
	}
	
	/**
	 * Sends one request and wraps the raw response; the cache is neither read nor written.
	 */
	private CacheOperationResult requestDataNoCache(
			String methodUrl, 
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			String formObject, 
			WebMethod method,
			Header authorizationHeader,
			boolean zipped, 
			boolean ssl) 
					throws URISyntaxException, 
					IOException, 
					HttpResponseException, 
					Exception 
	{
		CacheOperationResult callResult;
		callResult = new CacheOperationResult();

		String webServiceResult = callWebService(methodUrl, queryParameters, formObject, method, cacheParameter.getContentType(), authorizationHeader, zipped);
		
		callResult.setOperationResultRaw(webServiceResult);
		
		return callResult;
	}
	
	/**
	 * Used by both String-form dispatchers. zipped is forwarded as the trailing argument of
	 * callWebService.
	 */
	private CacheOperationResult requestDataNoCache(
			String methodUrl, 
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			String formObject, 
			WebMethod method,
			Header authorizationHeader,
			boolean zipped) 
					throws URISyntaxException, 
					IOException, 
					HttpResponseException, 
					Exception 
	{
		CacheOperationResult callResult;
		callResult = new CacheOperationResult();

		String webServiceResult = callWebService(methodUrl, queryParameters, formObject, method, cacheParameter.getContentType(), authorizationHeader, zipped);
		
		callResult.setOperationResultRaw(webServiceResult);
		
		return callResult;
	}
	
	/**
	 * Stream-body form of the pass-through. callWebService is called without the trailing flag.
	 */
	private CacheOperationResult requestDataNoCache(
			String methodUrl, 
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			InputStream formObject, 
			WebMethod method,
			Header authorizationHeader)
					throws URISyntaxException, 
					IOException, 
					HttpResponseException, 
					Exception 
	{
		CacheOperationResult callResult;

		callResult = new CacheOperationResult();

		String webServiceResult = callWebService(methodUrl, queryParameters, formObject, method, cacheParameter.getContentType(), authorizationHeader);
		
		callResult.setOperationResultRaw(webServiceResult);
		
		return callResult;
	}
	
	/**
	 * Passes the caller-owned counting entity, HttpClient and HttpPost to callWebServiceWithCount
	 * and wraps the raw response. The cache is not read or written, and no mode dispatch takes
	 * place.
	 */
	protected CacheOperationResult requestDataWithCount(
			CountingInputStreamEntity customInputEntity,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			InputStream formObject, 
			Header authorizationHeader,
			DefaultHttpClient httpclient,
			HttpPost httppost)
					throws URISyntaxException, 
					IOException, 
					HttpResponseException, 
					Exception {
		// Unlike the other entry points, this method does not test s_cacheSetup for null; it
		// relies on the constructors having set it.
		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null) {
			throw new RuntimeException("Cache setup item not found for specified contentType");
		}
		String companyName = null;
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		
		CacheOperationResult callResult;
		callResult = new CacheOperationResult();

		String webServiceResult = callWebServiceWithCount(customInputEntity,methodUrl, queryParameters, formObject, cacheParameter.getContentType(), authorizationHeader,httpclient,httppost);
		
		callResult.setOperationResultRaw(webServiceResult);
		
		return callResult;
		
	}
	
	/**
	 * Worker for TimedCache and Cached String-form requests. Unlike the validity-period worker, it
	 * asks the checksum method whenever a stored item exists, so every cache hit still costs one
	 * server round trip.
	 */
	private CacheOperationResult requestDataCached(
			String checkSumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			String formObject, 
			WebMethod method,
			Header authorizationHeader)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		String contentTypeString = cacheParameter.getContentType();

		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder uriBuilder = webAddress.buildUpon();
		uriBuilder.appendEncodedPath(methodUrl);
		for (Map.Entry<String, Object> entry : queryParameters.valueSet()) {
			uriBuilder.appendQueryParameter(
					entry.getKey(),
					(entry.getValue() != null ? String.valueOf(entry
							.getValue()) : ""));
		}
		String fullRequest = uriBuilder.build().toString();

		// calculate checksum for get parameters, including
		// non-null-non-empty parameters
		// Adapt full request to contain only the part of the URL
		// which follows the base address, to ensure URL consistency
		// through different machines (may be different in certain
		// cases...)
		String queryParams = fullRequest.replace(
				webAddress.toString() + "/", "");

		ContentValues checksumMethodParams = new ContentValues();
		checksumMethodParams.put("url",
				URLEncoder.encode(queryParams, "UTF-8"));

		checksumMethodParams.put("rs",
				queryParameters.getAsString("rs"));

		String parametersChecksum = CacheItem
				.calculateChecksum(queryParams);

		List<CacheItem> cacheItems = null;

		if (debug) {
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Query parameters: "
					+ queryParams);
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Parameter checksum: "
					+ parametersChecksum);
		}

		// Needs to be setup according to the caching mode
		switch (cacheParameter.getCacheMode()) {
		case TimedCache:
			// Issue a cache delete call which deletes all of the items
			// older than a certain timestamp
			Date olderThan = cacheParameter
			.getExpirationTime().subtractFromDate(new Date());

			// Rows are deleted before the read, so the list read next cannot include any row
			// removed here. olderThan is the expiration time applied to the current date.
			dbHelper.deleteCacheItems(olderThan, contentType);

			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			break;

		case Cached:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			// The items read just before stay in memory for this call even if the keep-count prune
			// removes their rows.
			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		}
		
		// If Cache Checks should be ignored the cacheItems variable stays to NULL
		if(getDoNotCheckCache())
		{
			cacheItems = null;
		}

		if ((cacheItems != null) && (!cacheItems.isEmpty())) {
			
			String contentChecksum = null;
			Command[] commands = null;
			
			if(!getDoNotCheckCache())
			{
				// Always call the checksum method: maybe response
				// comes from cache, and in the case it doesn't
				// the web service will be called...
				try
				{
					String contentChecksumResult = callWebService(
							(checkSumMethodName == null) ? this.m_checksumMethodName
									: checkSumMethodName,
									checksumMethodParams, formObject,
									method, contentTypeString, authorizationHeader, false);

					ChecksumResult checksumResult = m_gson.fromJson(
							contentChecksumResult, ChecksumResult.class);
					contentChecksum = checksumResult
							.getData().getHash();
					
					commands = checksumResult.getData().getCommands();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Network error or similar - returning from cache
					cacheResult.setCacheCallSuccessful(false);
				}
			}
			
			// The hash comparison below ignores case, so "AB12" and "ab12" count as equal.
			for (CacheItem cacheItem : cacheItems) {
				if (debug) {
					Log.i(String.valueOf(this.getClass()
							.getCanonicalName()),
							"Content checksum of Web Service: "
									+ contentChecksum);
					Log.i(String.valueOf(this.getClass()
							.getCanonicalName()),
							"Content checksum of database element: "
									+ cacheItem.getContentChecksum());
				}

				// Only one cache item per query parameter is required,
				// though an array of cache items is returned
				if (contentChecksum == null) {
					// Network error or similar - returning from cache
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum call failed - returning existing cached elements for this query");
					
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
					break;
				} else if (contentChecksum.equalsIgnoreCase(cacheItem
						.getContentChecksum())) {
					// Return data from cache
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum equal - returning existing cached elements for this query");

					// On a hit only the retrieval date changes; the content and the stored
					// checksum stay as they were.
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
					break;
				} else {
					// Get data from web service
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum different - return web service elements");

					// A failure here propagates to the caller, and the stored item is left
					// unchanged because the update follows the call.
					String webServiceResult = callWebService(
							methodUrl, queryParameters, formObject,
							method, contentTypeString, authorizationHeader, false);
					cacheItem.setContent(webServiceResult, true);
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(webServiceResult);
							
					break;

				}
			}
		} else {
			if (debug)
				Log.i(String.valueOf(this.getClass()
						.getCanonicalName()),
						"no cached elements for this query - return web service elements");

			checksumMethodParams = queryParameters;
			String webServiceResult = callWebService(methodUrl,
					checksumMethodParams, formObject, method,
					contentTypeString, authorizationHeader, false);

			CacheItem item = new CacheItem(contentType, webServiceResult,
					queryParams, true);
			// The new row is keyed by the relative request string queryParams, the same string
			// whose checksum is used to look rows up.
			dbHelper.insertCacheItem(item);
			cacheResult.setOperationResultRaw(webServiceResult);
		}
		
		return cacheResult;
	}
	
	/**
	 * Stream-body twin of the worker above. It differs only in how the body is handled, so that
	 * both the checksum call and a later content call can send it.
	 */
	private CacheOperationResult requestDataCached(
			String checkSumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			InputStream formObject, 
			WebMethod method,
			Header authorizationHeader)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder uriBuilder = webAddress.buildUpon();
		uriBuilder.appendEncodedPath(methodUrl);
		for (Map.Entry<String, Object> entry : queryParameters.valueSet()) {
			uriBuilder.appendQueryParameter(
					entry.getKey(),
					(entry.getValue() != null ? String.valueOf(entry.getValue()) : ""));
		}
		String fullRequest = uriBuilder.build().toString();

		// calculate checksum for get parameters, including
		// non-null-non-empty parameters
		// Adapt full request to contain only the part of the URL
		// which follows the base address, to ensure URL consistency
		// through different machines (may be different in certain
		// cases...)
		String queryParams = fullRequest.replace(
				webAddress.toString() + "/", "");

		ContentValues checksumMethodParams = new ContentValues();
		checksumMethodParams.put("url",
				URLEncoder.encode(queryParams, "UTF-8"));

		checksumMethodParams.put("rs",
				queryParameters.getAsString("rs"));

		String parametersChecksum = CacheItem
				.calculateChecksum(queryParams);

		List<CacheItem> cacheItems = null;

		if (debug) {
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Query parameters: "
					+ queryParams);
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Parameter checksum: "
					+ parametersChecksum);
		}

		// Needs to be setup according to the caching mode
		switch (cacheParameter.getCacheMode()) {
		case TimedCache:
			// Issue a cache delete call which deletes all of the items
			// older than a certain timestamp
			Date olderThan = cacheParameter
			.getExpirationTime().subtractFromDate(new Date());

			dbHelper.deleteCacheItems(olderThan, contentType);

			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			break;

		case Cached:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		}

		// If Cache Checks should be ignored the cacheItems variable stays to NULL
		if(getDoNotCheckCache())
		{
			cacheItems = null;
		}

		if ((cacheItems != null) && (!cacheItems.isEmpty())) {
			String contentChecksum = null;
			Command[] commands = null;
			if(!getDoNotCheckCache())
			{
				// Always call the checksum method: maybe response
				// comes from cache, and in the case it doesn't
				// the web service will be called...
				try
				{
					// Held in memory, so that the content call below can send the body again
					if (formObject != null) formObject = new ByteArrayInputStream(IOUtils.toByteArray(formObject));
					String contentChecksumResult = callWebService(
							(checkSumMethodName == null) ? this.m_checksumMethodName
									: checkSumMethodName,
							checksumMethodParams, formObject,
							method, contentTypeString, authorizationHeader);

					ChecksumResult checksumResult = m_gson.fromJson(
							contentChecksumResult, ChecksumResult.class);
					contentChecksum = checksumResult
							.getData().getHash();
					
					commands = checksumResult.getData().getCommands();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Network error or similar - returning from cache
					cacheResult.setCacheCallSuccessful(false);
				}
			}
			for (CacheItem cacheItem : cacheItems) {
				if (debug) {
					Log.i(String.valueOf(this.getClass()
							.getCanonicalName()),
							"Content checksum of Web Service: "
									+ contentChecksum);
					Log.i(String.valueOf(this.getClass()
							.getCanonicalName()),
							"Content checksum of database element: "
									+ cacheItem.getContentChecksum());
				}

				// Only one cache item per query parameter is required,
				// though an array of cache items is returned
				if (contentChecksum == null) {
					// Network error or similar - returning from cache
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum call failed - returning existing cached elements for this query");

					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
					break;
				} else if (contentChecksum.equalsIgnoreCase(cacheItem
						.getContentChecksum())) {
					// Return data from cache
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum equal - returning existing cached elements for this query");

					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
					break;
				} else {
					// Get data from web service
					if (debug)
						Log.i(String.valueOf(this.getClass()
								.getCanonicalName()),
								"Content checksum different - return web service elements");

					// The stream was buffered before the checksum call, because this branch is
					// reached only after that call succeeded. reset() on that
					// ByteArrayInputStream, which has no mark, returns to the start, so the
					// content call sends the same bytes the checksum call read.
					if (formObject != null) formObject.reset();
					String webServiceResult = callWebService(
							methodUrl, queryParameters, formObject,
							method, contentTypeString, authorizationHeader);
					cacheItem.setContent(webServiceResult, true);
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(webServiceResult);
							
					break;

				}
			}
		} else {
			if (debug)
				Log.i(String.valueOf(this.getClass()
						.getCanonicalName()),
						"no cached elements for this query - return web service elements");

			checksumMethodParams = queryParameters;
			// With no stored item, the caller's stream is sent once, unbuffered, straight to the
			// content method.
			String webServiceResult = callWebService(methodUrl,
					checksumMethodParams, formObject, method,
					contentTypeString, authorizationHeader);

			CacheItem item = new CacheItem(contentType, webServiceResult,
					queryParams, true);
			dbHelper.insertCacheItem(item);
			cacheResult.setOperationResultRaw(webServiceResult);
		}
		
		return cacheResult;
	}
	
	/**
	 * Diff request made through the caller's HttpClient and HttpGet/HttpPost objects. Because the
	 * caller keeps these objects, it can abort the request through them. Only TimedCache and
	 * Cached types are accepted.
	 */
	public CacheOperationResult requestDataWithCancel(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			ArrayChecksum<?> checksums,
			Header authorizationHeader, 
			DefaultHttpClient httpclient,
			HttpGet httpget,
			HttpPost httppost
			)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
			case TimedCache:
				result = requestDataCachedExtendedWithCancel(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
						checksums, authorizationHeader, httpclient,httpget,httppost);
				break;
			case Cached:
				result = requestDataCachedExtendedWithCancel(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
						checksums, authorizationHeader, httpclient,httpget,httppost);
				break;
			
			default:
				throw new RuntimeException("Selected caching mode is not supported");
		}
		
		return result;
	}
	
	
	/**
	 * forceUpdate applies only to CacheOnly types. TimedCache and Cached go to the diff worker
	 * that always calls the checksum method.
	 */
	public CacheOperationResult requestCacheOnlyData(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			ArrayChecksum<?> checksums,
			Header authorizationHeader, 
			boolean forceUpdate) throws URISyntaxException,	IOException,
			HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
		case CacheOnly:
			result = requestDataCachedExtendedCacheOnly(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader, cacheParameter.getValidityPeriod(), forceUpdate);
			break;
		case TimedCache:
			result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader);
			break;
		case Cached:
			result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader);
			break;

		default:
			throw new RuntimeException("Selected caching mode is not supported");
		}

		return result;
	}
	
	/**
	 * Same dispatch as the overload above, with forceUpdate false.
	 */
	public CacheOperationResult requestCacheOnlyData(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			ArrayChecksum<?> checksums,
			Header authorizationHeader) throws URISyntaxException,	IOException,
			HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
		case CacheOnly:
			result = requestDataCachedExtendedCacheOnly(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader, cacheParameter.getValidityPeriod());
			break;
		case TimedCache:
			result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader);
			break;
		case Cached:
			result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader);
			break;

		default:
			throw new RuntimeException("Selected caching mode is not supported");
		}

		return result;
	}
	
	/**
	 * Same dispatch as requestCacheOnlyData without forceUpdate. For CacheOnly types the result
	 * can be null when the stored checksum is still inside its validity window, so callers must
	 * handle a null result.
	 */
	public CacheOperationResult requestData(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			ArrayChecksum<?> checksums,
			Header authorizationHeader)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
		case CacheOnly:
			result = requestDataCachedExtendedCacheOnly(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader, cacheParameter.getValidityPeriod());
			break;
		case TimedCache:
			result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader);
			break;
		case Cached:
			result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
					checksums, authorizationHeader);
			break;
		
		default:
			throw new RuntimeException("Selected caching mode is not supported");
		}

		return result;
	}
	
	/**
	 * Dispatches TimedCache and Cached to the same diff worker as requestData. Compression follows
	 * the instance-wide m_useGzip; this method does not choose it.
	 */
	public CacheOperationResult requestDataChecksum2Ziped(
			String companyName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			ArrayChecksum<?> checksums,
			Header authorizationHeader
			)
					throws URISyntaxException, IOException,
					HttpResponseException, Exception {
		CacheOperationResult result;

		if (s_cacheSetup == null)
			throw new RuntimeException("Cache must be setup prior to requesting data");

		CacheParameter cacheParameter = s_cacheSetup.get(contentType);
		
		if (cacheParameter == null)
			throw new RuntimeException("Cache setup item not found for specified contentType");
		
		String checksumMethod;
		if(companyName!=null)
		{
			checksumMethod = companyName+"/"+(cacheParameter.getChecksumMethodName() != null ? cacheParameter.getChecksumMethodName() : m_checksumMethodName);
		}
		else
		{
			checksumMethod = cacheParameter.getChecksumMethodName();
		}
		
		CachingMode cachingMode = cacheParameter.getCacheMode();
		switch(cachingMode)
		{
			case TimedCache:
				result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
						checksums, authorizationHeader);
				break;
			case Cached:
				result = requestDataCachedExtended(checksumMethod, contentType, methodUrl, queryParameters, cacheParameter,
						checksums, authorizationHeader);
				break;
			
			default:
				throw new RuntimeException("Selected caching mode is not supported");
		}
		
		return result;
	}
	
	
	/**
	 * Diff worker that sends the stored checksum to the server instead of requesting whole
	 * content. The caller's ArrayChecksum carries the stored checksum to the checksum method, and
	 * the result carries the server's commands and diff data. Only the returned checksum is saved
	 * on the cache row, and rows created here are built with null content.
	 */
	private CacheOperationResult requestDataCachedExtendedWithCancel(
			String checksumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			ArrayChecksum<?> checksums,
			Header authorizationHeader, 
			DefaultHttpClient httpclient,
			HttpGet httpget,
			HttpPost httppost
			)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder uriBuilder = webAddress.buildUpon();
		uriBuilder.appendEncodedPath(methodUrl);
		for (Map.Entry<String, Object> entry : queryParameters.valueSet()) {
			uriBuilder.appendQueryParameter(
					entry.getKey(),
					(entry.getValue() != null ? String.valueOf(entry.getValue()) : ""));
		}
		String fullRequest = uriBuilder.build().toString();

		// calculate checksum for get parameters, including
		// non-null-non-empty parameters
		// Adapt full request to contain only the part of the URL
		// which follows the base address, to ensure URL consistency
		// through different machines (may be different in certain
		// cases...)
		String queryParams = fullRequest.replace(
				webAddress.toString() + "/", "");

		ContentValues checksumMethodParams = new ContentValues();
		checksumMethodParams.put("url",
				URLEncoder.encode(queryParams, "UTF-8"));

		checksumMethodParams.put("rs",
				queryParameters.getAsString("rs"));

		String parametersChecksum = CacheItem
				.calculateChecksum(queryParams);

		if (debug) {
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Query parameters: "
					+ queryParams);
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Parameter checksum: "
					+ parametersChecksum);
		}

		// Needs to be setup according to the caching mode
		switch (cacheParameter.getCacheMode()) {
		case TimedCache:
			// Issue a cache delete call which deletes all of the items
			// older than a certain timestamp
			Date olderThan = cacheParameter
			.getExpirationTime().subtractFromDate(new Date());

			dbHelper.deleteCacheItems(olderThan, contentType);

			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			break;

		case Cached:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		}
		
		// The checksum body is built only when checksums is given, with the first stored row
		// supplying the previous checksum. Without checksums no stored row is looked up, and the
		// item built below is used instead.
		String arrayChecksums = null;
		CacheItem item = null;
		if(checksums != null)
		{
			List<CacheItem> cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);
			if(cacheItems != null)
			{
				if(!cacheItems.isEmpty())
				{
					item = cacheItems.get(0);
					checksums.setCheckSum(item.getContentChecksum());
				}
			}
			// Serialized with the per-type SerializeFromType, so the JSON contains the fields of
			// the concrete ArrayChecksum subtype.
			arrayChecksums = m_gson.toJson(checksums, cacheParameter.getSerializeFromType());
		}
		if(item==null)
		{
			item = new CacheItem(contentType, null, queryParams, false);
		}

		// Always a POST with the JSON as body; the query still carries url and rs. Sending through
		// the caller's objects lets the caller abort the call.
		String contentChecksumResult = callWebServiceWithCancel(
				(checksumMethodName == null) ? this.m_checksumMethodName
						: checksumMethodName,
						checksumMethodParams, arrayChecksums!=null?arrayChecksums:null,
						WebMethod.POST, contentTypeString,
						authorizationHeader,
						m_useGzip,
						httpclient,
						httpget,
						httppost);

		// DeserializeToType must describe an OperationResult wrapping a Checksum2Result. A
		// mismatched type makes getData or getDataDiff fail, and the exception reaches the caller.
		OperationResult<Checksum2Result<?,?>> deserializeType = m_gson.fromJson(
				contentChecksumResult, cacheParameter.getDeserializeToType());

		Checksum2Result<?,?> checksumResult = deserializeType.getData();
				
		// The diff's checksum becomes the stored checksum, which the next request sends back
		// through setCheckSum.
		item.setContentChecksum(checksumResult.getDataDiff().getChecksum());
		
		// An id of 0 is taken to mean the row has not been stored yet, so it is inserted; any
		// other id updates the existing row.
		if(item.getId()==0)
		{
			dbHelper.insertCacheItem(item);
		}
		else
		{
			dbHelper.updateCacheItem(item);
		}
		
		cacheResult.setCommands(checksumResult.getCommands());
		cacheResult.setData(checksumResult.getDataDiff());
		
		return cacheResult;
	}
	
	/**
	 * Shorthand for the worker below with forceUpdate false.
	 */
	private CacheOperationResult requestDataCachedExtendedCacheOnly(
			String checksumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			ArrayChecksum<?> checksums,
			Header authorizationHeader,
			int validityPeriod)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		return requestCacheOnlyData(checksumMethodName, contentType, methodUrl, queryParameters, cacheParameter,
				checksums, authorizationHeader, validityPeriod, false);
	}
	
	private CacheOperationResult requestDataCachedExtendedCacheOnly(
			String checksumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			ArrayChecksum<?> checksums,
			Header authorizationHeader,
			int validityPeriod,
			boolean forceUpdate)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		return requestCacheOnlyData(checksumMethodName, contentType, methodUrl, queryParameters, cacheParameter,
				checksums, authorizationHeader, validityPeriod, forceUpdate);
	}
	
	/**
	 * Diff worker with a validity window. When a stored row exists, its retrieval date is within
	 * validityPeriod days and forceUpdate is false, no request is made and null is returned
	 * instead of a result object. Otherwise it behaves like the diff worker below, and it also
	 * restamps the retrieval date.
	 */
	private CacheOperationResult requestCacheOnlyData(
			String checksumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			ArrayChecksum<?> checksums,
			Header authorizationHeader,
			int validityPeriod,
			boolean forceUpdate)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder uriBuilder = webAddress.buildUpon();
		uriBuilder.appendEncodedPath(methodUrl);
		for (Map.Entry<String, Object> entry : queryParameters.valueSet()) {
			uriBuilder.appendQueryParameter(
					entry.getKey(),
					(entry.getValue() != null ? String.valueOf(entry.getValue()) : ""));
		}
		String fullRequest = uriBuilder.build().toString();

		// calculate checksum for get parameters, including
		// non-null-non-empty parameters
		// Adapt full request to contain only the part of the URL
		// which follows the base address, to ensure URL consistency
		// through different machines (may be different in certain
		// cases...)
		String queryParams = fullRequest.replace(
				webAddress.toString() + "/", "");

		ContentValues checksumMethodParams = new ContentValues();
		checksumMethodParams.put("url",
				URLEncoder.encode(queryParams, "UTF-8"));

		checksumMethodParams.put("rs",
				queryParameters.getAsString("rs"));

		String parametersChecksum = CacheItem
				.calculateChecksum(queryParams);

		if (debug) {
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Query parameters: "
					+ queryParams);
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Parameter checksum: "
					+ parametersChecksum);
		}

		// Needs to be setup according to the caching mode
		switch (cacheParameter.getCacheMode()) {
		case CacheOnly:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		case TimedCache:
			// Issue a cache delete call which deletes all of the items
			// older than a certain timestamp
			Date olderThan = cacheParameter
			.getExpirationTime().subtractFromDate(new Date());

			dbHelper.deleteCacheItems(olderThan, contentType);

			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			break;

		case Cached:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		}
		
		String arrayChecksums = null;
		CacheItem item = null;
		// Set when no stored row was found; a first request always goes to the server.
		boolean first = false;
		if(checksums != null)
		{
			// Same lookup as in the mode switch above. Only this list supplies the row whose
			// checksum and retrieval date are used.
			List<CacheItem> cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);
			if(cacheItems != null)
			{
				if(!cacheItems.isEmpty())
				{
					item = cacheItems.get(0);
					checksums.setCheckSum(item.getContentChecksum());
				}
			}
			arrayChecksums = m_gson.toJson(checksums, cacheParameter.getSerializeFromType());
		}
		if(item==null)
		{
			first = true;
			item = new CacheItem(contentType, null, queryParams, false);
		}
		
		// Example: a stored row retrieved 1 day ago, with validityPeriod 2 and forceUpdate false,
		// makes the inner test true, so the call is skipped and null is returned. At 2 days, with
		// forceUpdate, with no stored row, or with checksums null, the call is made.
		Date now = new Date();
		// If checksum is already taken and cache validity is still valid do not make the webservice call
		if(!((item.getRetrievalDate() != null
				&& (new TimeDuration(now.getTime()
						- item.getRetrievalDate().getTime()).getDays() < validityPeriod)) && !first && !forceUpdate))
		{
			String contentChecksumResult = null;
			// Sent with m_useGzip as the trailing flag and without cancel support, unlike the
			// cancellable worker.
			contentChecksumResult = callWebService(
					(checksumMethodName == null) ? this.m_checksumMethodName
							: checksumMethodName,
							checksumMethodParams, arrayChecksums!=null?arrayChecksums:null,
							WebMethod.POST, contentTypeString,
							authorizationHeader,
							m_useGzip);

			OperationResult<Checksum2Result<?,?>> deserializeType = m_gson.fromJson(
					contentChecksumResult,cacheParameter.getDeserializeToType());
			Checksum2Result<?,?> checksumResult = deserializeType.getData();

			item.setContentChecksum(checksumResult.getDataDiff().getChecksum());
			// The window restarts only when the server was asked; the skip path leaves the date
			// untouched.
			item.setRetrievalDate(now);
		
			if(item.getId()==0)
			{
				dbHelper.insertCacheItem(item);
			}
			else
			{
				dbHelper.updateCacheItem(item);
			}
			cacheResult.setCommands(checksumResult.getCommands());
			cacheResult.setData(checksumResult.getDataDiff());
		}
		else
		{
			// Callers receive null here, not an empty CacheOperationResult.
			cacheResult = null;
		}
		
		return cacheResult;
	}
	
	
	
	
	/**
	 * Delegates to the seven-argument overload below, which always calls the checksum method.
	 */
	private CacheOperationResult requestDataCachedExtended(
			String checksumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			ArrayChecksum<?> checksums,
			Header authorizationHeader,
			int validityPeriod,
			boolean forceUpdate)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		return requestDataCachedExtended(checksumMethodName, contentType, methodUrl, queryParameters, cacheParameter,
				checksums, authorizationHeader);
	}
	
	/**
	 * Diff worker without a validity window. It calls the checksum method on every request and
	 * never sets the retrieval date.
	 */
	private CacheOperationResult requestDataCachedExtended(
			String checksumMethodName,
			int contentType, 
			String methodUrl,
			ContentValues queryParameters, 
			CacheParameter cacheParameter,
			ArrayChecksum<?> checksums,
			Header authorizationHeader)
					throws URISyntaxException,	IOException, HttpResponseException, Exception
	{
		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder uriBuilder = webAddress.buildUpon();
		uriBuilder.appendEncodedPath(methodUrl);
		for (Map.Entry<String, Object> entry : queryParameters.valueSet()) {
			uriBuilder.appendQueryParameter(
					entry.getKey(),
					(entry.getValue() != null ? String.valueOf(entry.getValue()) : ""));
		}
		String fullRequest = uriBuilder.build().toString();

		// calculate checksum for get parameters, including
		// non-null-non-empty parameters
		// Adapt full request to contain only the part of the URL
		// which follows the base address, to ensure URL consistency
		// through different machines (may be different in certain
		// cases...)
		String queryParams = fullRequest.replace(
				webAddress.toString() + "/", "");

		ContentValues checksumMethodParams = new ContentValues();
		checksumMethodParams.put("url",
				URLEncoder.encode(queryParams, "UTF-8"));

		checksumMethodParams.put("rs",
				queryParameters.getAsString("rs"));

		String parametersChecksum = CacheItem
				.calculateChecksum(queryParams);

		if (debug) {
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Query parameters: "
					+ queryParams);
			Log.i(String.valueOf(this.getClass()
					.getCanonicalName()), "Parameter checksum: "
					+ parametersChecksum);
		}

		// Needs to be setup according to the caching mode
		switch (cacheParameter.getCacheMode()) {
		case CacheOnly:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		case TimedCache:
			// Issue a cache delete call which deletes all of the items
			// older than a certain timestamp
			Date olderThan = cacheParameter
			.getExpirationTime().subtractFromDate(new Date());

			dbHelper.deleteCacheItems(olderThan, contentType);

			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			break;

		case Cached:
			// Issue a cache delete call which keeps not only the current
			// cache item, but a predefined number of previous items
			dbHelper.getCacheItems(contentType,
					parametersChecksum);

			dbHelper.deleteCacheItems(cacheParameter
					.getNumberOfItemsToKeep(), contentType);
			break;
		}
		
		String arrayChecksums = null;
		CacheItem item = null;
		if(checksums != null)
		{
			List<CacheItem> cacheItems = dbHelper.getCacheItems(contentType,
					parametersChecksum);
			if(cacheItems != null)
			{
				if(!cacheItems.isEmpty())
				{
					item = cacheItems.get(0);
					checksums.setCheckSum(item.getContentChecksum());
				}
			}
			// Without this body the checksum call is sent with a null body and the server receives
			// no previous checksum.
			arrayChecksums = m_gson.toJson(checksums, cacheParameter.getSerializeFromType());
		}
		if(item==null)
		{
			item = new CacheItem(contentType, null, queryParams, false);
		}

		String contentChecksumResult = callWebService(
				(checksumMethodName == null) ? this.m_checksumMethodName
						: checksumMethodName,
						checksumMethodParams, arrayChecksums!=null?arrayChecksums:null,
						WebMethod.POST, contentTypeString,
						authorizationHeader,
						m_useGzip);

		OperationResult<Checksum2Result<?,?>> deserializeType = m_gson.fromJson(
				contentChecksumResult,cacheParameter.getDeserializeToType());
		Checksum2Result<?,?> checksumResult = deserializeType.getData();

		item.setContentChecksum(checksumResult.getDataDiff().getChecksum());
		// Same insert-or-update rule as in the cancellable worker: an id of 0 inserts the row.
		if(item.getId()==0)
		{
			dbHelper.insertCacheItem(item);
		}
		else
		{
			dbHelper.updateCacheItem(item);
		}
		cacheResult.setCommands(checksumResult.getCommands());
		cacheResult.setData(checksumResult.getDataDiff());

		return cacheResult;
	}

	/**
	 * Modes a CacheParameter can carry. NoCache never touches dbHelper, TimedCache deletes by age
	 * before reading, Cached prunes to a kept count after reading, and CacheOnly prunes the same
	 * way and adds a validity window that can skip the server call. Each dispatcher throws a
	 * RuntimeException for any mode its own switch does not list.
	 */
	public enum CachingMode {
		NoCache,
		TimedCache,
		Cached,
		CacheOnly
	}
}
