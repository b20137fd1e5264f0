/*
 * Caches web-service responses in a local store, choosing a caching rule for each request from the
 * integer content type it gives. The rules live in a SparseArray that the subclass fills through
 * prepareCacheSetup, which runs inside the constructor. NoCache calls the service directly. Cached
 * and TimedCache build the request's relative URL, hash it to find stored CacheItems through
 * dbHelper, and prune old items. When a stored item exists, they ask a checksum method on the
 * server for the current content hash: a matching hash, or a failed checksum call, returns the
 * stored content, and a different hash fetches and stores fresh content. A separate extended path
 * posts an ArrayChecksum and returns a data diff instead of raw content.
 */
package ralmetix.AndroidHelper.cache;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;

import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.AndroidHelper.webservices.OperationResult;
import ralmetix.AndroidHelper.webservices.WebServiceClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * Subclasses supply the cache rules through prepareCacheSetup and call the protected requestData
 * overloads; all public and protected request paths check cacheSetup and then pick a path from the
 * CacheParameter's mode.
 */
public abstract class CachedWebServiceClientWithQualifier extends
		WebServiceClient {
	
	/**
	 * Keyed by content type. Each CacheParameter supplies the mode, the content type string passed
	 * to the service, an optional checksum method name, an expiration time or keep count, and the
	 * Gson types used by the extended path.
	 */
	private SparseArray<CacheParameter> cacheSetup;
	/**
	 * Store of CacheItems, looked up by content type plus the checksum of the relative request
	 * URL.
	 */
	protected ICacheDatabaseHelper<?> dbHelper;
	/**
	 * Fallback checksum method, used when a CacheParameter gives no name; the constructor
	 * overwrites this default with its argument, even when that argument is null.
	 */
	private String checksumMethodName = "checksum";
	private Gson gson;
	/**
	 * Prepended with a slash to the checksum method path, but only when both it and that path are
	 * non-null.
	 */
	private String checksumMethodQualifier = null;
	
	/**
	 * Read only by the InputStream cached path, where true makes stored items count as absent, so
	 * the service is always called and its result inserted as a new item.
	 */
	private boolean castrateCache = false;
	
	
	
	/**
	 * The setter and getter are both synchronized, so a value set on one thread is seen by request
	 * threads.
	 */
	public synchronized void setDoNotCheckCache(boolean value) {
		this.castrateCache = value;
	}
	
    private synchronized boolean getDoNotCheckCache () {
    	return castrateCache;
    }
	
	/**
	 * A null gson is replaced by GsonUtils.createGson(). The last step, setCacheSetup, runs the
	 * subclass's prepareCacheSetup before the subclass constructor body, so that override must not
	 * depend on fields the subclass sets itself.
	 */
	public CachedWebServiceClientWithQualifier(String webAddress,
			ICacheDatabaseHelper<?> dbHelper, String checksumMethodQualifier, 
			String checksumMethodName, Gson gson, boolean debug) {
		super(webAddress, debug);
		this.dbHelper = dbHelper;
		this.checksumMethodName = checksumMethodName;
		if (gson==null) this.gson = GsonUtils.createGson();
		else this.gson = gson;
		this.checksumMethodQualifier = checksumMethodQualifier;
		setCacheSetup(new SparseArray<CacheParameter>());
	}
	
	public CachedWebServiceClientWithQualifier(String webAddress,
			ICacheDatabaseHelper<?> dbHelper, String checksumMethodQualifier, 
			String checksumMethodName, Gson gson) {
		this(webAddress, dbHelper, checksumMethodQualifier, checksumMethodName, gson, false);
	}
	/**
	 * Returns the live array that requestData reads, so changes made to it affect later requests.
	 */
	public SparseArray<CacheParameter> getCacheSetup() {
		return cacheSetup;
	}

	protected void setCacheSetup(SparseArray<CacheParameter> cacheSetup) {
		// The array is filled before it is assigned, so requestData never sees a half-prepared
		// setup through this field.
		prepareCacheSetup(cacheSetup);
		this.cacheSetup = cacheSetup;
	}
	
	/**
	 * GET with no body, no company prefix and localSources false; the checksum method path then
	 * comes from the CacheParameter alone.
	 */
	protected CacheOperationResult requestData (
			int contentType, String methodName, 
			ContentValues contentValues, Header authorizationHeader)
					throws URISyntaxException,
			IOException, HttpResponseException, Exception 
	{
		return requestData(null, contentType, methodName, contentValues, (String)null, 
				WebMethod.GET, authorizationHeader, false);
	}
			
	protected CacheOperationResult requestData (
			int contentType, String methodName, 
			ContentValues contentValues, String objectToPost, WebMethod webMethod, 
			Header authorizationHeader)
					throws URISyntaxException,
			IOException, HttpResponseException, Exception 
	{
		return requestData(null, contentType, methodName, contentValues, objectToPost, 
				webMethod, authorizationHeader, false);
	}

	/**
	 * localSources only has an effect when the content type's mode is Cached, where true skips the
	 * server checksum call.
	 */
	protected CacheOperationResult requestData (String companyName,
			int contentType, String methodName, 
			ContentValues contentValues, Header authorizationHeader, boolean localSources)
					throws URISyntaxException,
			IOException, HttpResponseException, Exception 
	{
		return requestData(companyName, contentType, methodName, contentValues, (String)null, 
				WebMethod.GET, authorizationHeader, localSources);
	}
	
	/**
	 * Main dispatcher. It fails with a RuntimeException when no setup exists or the content type
	 * has no entry, builds the checksum method path, and hands off by mode.
	 */
	protected CacheOperationResult requestData (String companyName, int contentType, String methodName, 
			ContentValues contentValues, String objectToPost, WebMethod webMethod, 
			Header authorizationHeader, boolean localSources)
					throws URISyntaxException,
			IOException, HttpResponseException, Exception {
		

		if (cacheSetup == null) {
			throw new RuntimeException(
					"Cache must be setup prior to requesting data");
		}

		CacheParameter cacheParameter = cacheSetup.get(contentType);

		if (cacheParameter == null) {
			throw new RuntimeException(
					"Cache setup item not found for specified contentType");
		}
		
		String fullChecksumMethodName;
		// With a company, the path is company/name, using the parameter's name or else the field.
		// Example: company "c1", parameter name null, field "checksum", qualifier "q" gives
		// "q/c1/checksum".
		if (companyName != null) {
			fullChecksumMethodName = companyName + "/" + 
					((cacheParameter.getChecksumMethodName() != null) ? cacheParameter.getChecksumMethodName() : checksumMethodName);
		} else {
			// Without a company the parameter's name is used as is. If it is null, no qualifier is
			// added, and requestDataCached later falls back to the unqualified field value.
			fullChecksumMethodName = cacheParameter.getChecksumMethodName();
		}
		if (fullChecksumMethodName != null && checksumMethodQualifier != null) {
			fullChecksumMethodName = checksumMethodQualifier + "/" + fullChecksumMethodName;
		}

		CachedWebServiceClient.CachingMode cachingMode = cacheParameter.getCacheMode();

		CacheOperationResult result = null;
		// NoCache calls unzipped, Cached passes the caller's localSources, and TimedCache always
		// forces the server checksum check by passing false.
		switch (cachingMode) {
		case NoCache:
			result = requestDataNoCache(methodName, contentValues,
					cacheParameter, objectToPost, webMethod, authorizationHeader, false);
			break;
		case Cached:
			result = requestDataCached(fullChecksumMethodName, contentType, methodName, contentValues,
					cacheParameter, objectToPost, webMethod, authorizationHeader, localSources);
			break;
		case TimedCache:
			result = requestDataCached(fullChecksumMethodName, contentType, methodName, contentValues,
					cacheParameter, objectToPost, webMethod, authorizationHeader, false);
			break;
		default:
			throw new RuntimeException(
					"Selected caching mode is not supported");
		}

		return result;
	}

	
	/**
	 * The zipped flag reaches the service only for NoCache. Cached and TimedCache take the
	 * ordinary cached path with localSources false, so their calls go out unzipped.
	 */
	protected CacheOperationResult requestDataZipped (String companyName, int contentType, String methodName, 
			ContentValues contentValues, String objectToPost, WebMethod webMethod, 
			Header authorizationHeader)
					throws URISyntaxException,
			IOException, HttpResponseException, Exception {
		
		if (cacheSetup == null) {
			throw new RuntimeException(
					"Cache must be setup prior to requesting data");
		}

		CacheParameter cacheParameter = cacheSetup.get(contentType);

		if (cacheParameter == null) {
			throw new RuntimeException(
					"Cache setup item not found for specified contentType");
		}
		
		String fullChecksumMethodName;
		if (companyName != null) {
			fullChecksumMethodName = companyName + "/" + 
					((cacheParameter.getChecksumMethodName() != null) ? cacheParameter.getChecksumMethodName() : checksumMethodName);
		} else {
			fullChecksumMethodName = cacheParameter.getChecksumMethodName();
		}
		if (fullChecksumMethodName != null && checksumMethodQualifier != null) {
			fullChecksumMethodName = checksumMethodQualifier + "/" + fullChecksumMethodName;
		}

		CachedWebServiceClient.CachingMode cachingMode = cacheParameter.getCacheMode();

		CacheOperationResult result = null;
		switch (cachingMode) {
		case NoCache:
			result = requestDataNoCache(methodName, contentValues,
					cacheParameter, objectToPost, webMethod, authorizationHeader, true);
			break;
		case Cached:
		case TimedCache:
			result = requestDataCached(fullChecksumMethodName, contentType, methodName, contentValues,
					cacheParameter, objectToPost, webMethod, authorizationHeader, false);
			break;
		default:
			throw new RuntimeException(
					"Selected caching mode is not supported");
		}

		return result;
	}
	
	

	/**
	 * Same dispatch for a request whose body is an InputStream. Cached and TimedCache share the
	 * stream-aware cached path, which honours the do-not-check flag.
	 */
	protected CacheOperationResult requestData (String companyName, int contentType, String methodName, 
			ContentValues contentValues, InputStream inputStream, WebMethod webMethod, 
			Header authorizationHeader)
					throws URISyntaxException,
			IOException, HttpResponseException, Exception {
		

		if (cacheSetup == null) {
			throw new RuntimeException(
					"Cache must be setup prior to requesting data");
		}

		CacheParameter cacheParameter = cacheSetup.get(contentType);

		if (cacheParameter == null) {
			throw new RuntimeException(
					"Cache setup item not found for specified contentType");
		}
		
		String fullChecksumMethodName;
		if (companyName != null) {
			fullChecksumMethodName = companyName + "/" + 
					((cacheParameter.getChecksumMethodName() != null) ? cacheParameter.getChecksumMethodName() : checksumMethodName);
		} else {
			fullChecksumMethodName = cacheParameter.getChecksumMethodName();
		}
		if (fullChecksumMethodName != null && checksumMethodQualifier != null) {
			fullChecksumMethodName = checksumMethodQualifier + "/" + fullChecksumMethodName;
		}

		CachedWebServiceClient.CachingMode cachingMode = cacheParameter.getCacheMode();

		CacheOperationResult result = null;
		switch (cachingMode) {
		case NoCache:
			result = requestDataNoCache(methodName, contentValues,
					cacheParameter, inputStream, webMethod, authorizationHeader);
			break;
		case Cached:
		case TimedCache:
			result = requestDataCached(fullChecksumMethodName, contentType, methodName, contentValues,
					cacheParameter, inputStream, webMethod, authorizationHeader);
			break;
		default:
			throw new RuntimeException(
					"Selected caching mode is not supported");
		}

		return result;

	}
	
	/**
	 * Calls the service directly and wraps the raw string. The store is not read or written.
	 */
	private CacheOperationResult requestDataNoCache(String methodName,
			ContentValues contentValues, CacheParameter cacheParameter, String objectToPost,
			WebMethod webMethod, Header authorizationHeader, boolean zipped)
			throws URISyntaxException, IOException, HttpResponseException,
			Exception {

		CacheOperationResult callResult = new CacheOperationResult();
		
		String result = callWebService(methodName, contentValues,
				objectToPost, webMethod, cacheParameter
						.getContentType(), authorizationHeader, zipped);

		callResult.setOperationResultRaw(result);

		return callResult;
	}
	
	private CacheOperationResult requestDataNoCache(String methodName,
			ContentValues contentValues, CacheParameter cacheParameter, InputStream inputStream,
			WebMethod webMethod, Header authorizationHeader)
			throws URISyntaxException, IOException, HttpResponseException,
			Exception {

		CacheOperationResult callResult = new CacheOperationResult();
		
		String result = callWebService(methodName, contentValues,
				inputStream, webMethod, cacheParameter
						.getContentType(), authorizationHeader);

		callResult.setOperationResultRaw(result);

		return callResult;
	}

	/**
	 * Cached path for a String body. The order is: build the key, prune, look up, then either
	 * fetch and insert, or verify the stored item against the server hash.
	 */
	private CacheOperationResult requestDataCached(String checkSumMethodName, int contentType,
			String methodName, ContentValues contentValues,
			CacheParameter cacheParameter, String objectToPost, WebMethod webMethod,
			Header authorizationHeader, boolean localSources) throws URISyntaxException,
			IOException, HttpResponseException, Exception {

		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		// webAddress is taken as a Uri here; the relative request string built from it becomes the
		// cache key.
		Uri.Builder builder = webAddress.buildUpon();
		builder.appendEncodedPath(methodName);

		// Adding all contentValues as parameters

		Iterator<Map.Entry<String, Object>> iterator = contentValues.valueSet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			// A null value becomes an empty string, so its key still appears in the URL and takes
			// part in the cache key.
			builder.appendQueryParameter(entry.getKey(), ((entry.getValue() != null) ? String.valueOf(entry.getValue()) : ""));
		}

		Uri uri = builder.build();

		String fullRequest = uri.toString();
		// Removes the base address and its slash. Example: method "items" with rs=5 gives a full
		// URL of base + "/items?rs=5" and queryParams "items?rs=5".
		String queryParams = fullRequest.replace(webAddress.toString() + "/",
				"");

		ContentValues checksumContentValues = new ContentValues();
		// The checksum call sends only the URL-encoded relative request and the rs value. rs is
		// null when contentValues has no such key.
		checksumContentValues.put("url", URLEncoder.encode(queryParams, "UTF-8"));
		checksumContentValues.put("rs", contentValues.getAsString("rs"));
		
		// This hash of the relative request is the store lookup key, so the same method and values
		// find the same item.
		String checksum = CacheItem.calculateChecksum(queryParams);
		List<CacheItem> cacheItems = null;

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Query parameters: " + queryParams);
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameter checksum: " + checksum);
		}

		// Deleting old data from cache and get data if exists

		switch (cacheParameter.getCacheMode()) {
		// Items older than now minus the expiration time are deleted before the lookup, so an
		// expired entry is never returned.
		case TimedCache:
			// Deleting old items
			Date olderThan = cacheParameter.getExpirationTime()
					.subtractFromDate(new Date());
			dbHelper.deleteCacheItems(olderThan, contentType);
			cacheItems = dbHelper.getCacheItems(contentType, checksum);
			break;
		case Cached:
			// Looked up before trimming to the keep count, so the list reflects the store as it
			// was before this trim.
			cacheItems = dbHelper.getCacheItems(contentType, checksum);
			dbHelper.deleteCacheItems(cacheParameter.getNumberOfItemsToKeep(),
					contentType);
			break;
		default:
			break;
		}

		// check for existing data
		if (cacheItems == null || cacheItems.isEmpty()) {

			// no elements - return WebService call result
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"no cached elements for this query - return web service elements");
			}			
			
			// The content call below sends the caller's original values, not the url/rs pair
			// prepared for the checksum call.
			checksumContentValues = contentValues;

			String result = callWebService(methodName, checksumContentValues, objectToPost,
					webMethod, contentTypeString, authorizationHeader, false);

			// The fetched content is stored under queryParams, so the next identical request finds
			// it by the checksum computed above.
			CacheItem item = new CacheItem(contentType, result, queryParams,
					true);
			dbHelper.insertCacheItem(item);
			cacheResult.setOperationResultRaw(result);

		} else {

			// elements found - compare checksums and take decision returning
			// data

			String expectedContentChecksum = null;
			Command[] commands = null;
			// With localSources true the server is not asked, expectedContentChecksum stays null,
			// and the stored content is returned.
			if (!localSources) {

				// A failed checksum call does not fail the request. The result is marked
				// unsuccessful and carries the exception, but stored content is still returned
				// below.
				try {
					String checkSumResult = callWebService(
							(checkSumMethodName==null) ? checksumMethodName : checkSumMethodName,
							checksumContentValues, objectToPost, webMethod,
							contentTypeString, authorizationHeader, false);

					ChecksumResult result = gson.fromJson(checkSumResult,
							ChecksumResult.class);
					expectedContentChecksum = result.getData().getHash();
					commands = result.getData().getCommands();
				} catch (Exception ex) {
					ex.printStackTrace();
					cacheResult.setCacheCallSuccessful(false);
					cacheResult.setException(ex);
				}

			}

			// The break at the end of the loop body means only the first stored item is ever used.
			for (CacheItem cacheItem : cacheItems) {

				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"Content checksum of Web Service: "
									+ expectedContentChecksum);
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"Content checksum of database element: "
									+ cacheItem.getContentChecksum());
				}

				if (expectedContentChecksum == null) {
					// checksum call failed - return existing results
					if (debug) {
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content checksum call failed - returning existing cached elements for this query");
					}
					// commands may be null here, when the call failed or was skipped.
					cacheResult.setCommands(commands); 
					cacheResult.setOperationResultRaw(cacheItem.getContent());
				} else if (expectedContentChecksum
						.equalsIgnoreCase(cacheItem.getContentChecksum())) {
					// checksums are equal - assume no data changed
					if (debug) {
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content checksum equal - returning existing cached elements for this query");
					}
					// Retrieval date is refreshed on a match, so the item counts as recently used.
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
				} else {
					// checksums are different - select new data
					if (debug) {
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content checksum different - return web service elements");
					}
					// A hash mismatch refetches with the original values, overwrites the stored
					// item's content and date, and returns the new content.
					String result = callWebService(methodName, contentValues,
							objectToPost, webMethod, contentTypeString,
							authorizationHeader, false);
					
					cacheItem.setContent(result, true);
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(result);
				}

				break;

			}

		}

		return cacheResult;

	}
	
	/**
	 * Stream-body version of the cached path. It has no localSources option, and the do-not-check
	 * flag can force a fresh fetch.
	 */
	private CacheOperationResult requestDataCached(String checkSumMethodName, int contentType,
			String methodName, ContentValues contentValues,
			CacheParameter cacheParameter, InputStream inputStream, WebMethod webMethod,
			Header authorizationHeader) throws URISyntaxException,
			IOException, HttpResponseException, Exception {

		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder builder = webAddress.buildUpon();
		builder.appendEncodedPath(methodName);

		// Adding all contentValues as parameters

		Iterator<Map.Entry<String, Object>> iterator = contentValues.valueSet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			builder.appendQueryParameter(entry.getKey(), ((entry.getValue() != null) ? String.valueOf(entry.getValue()) : ""));
		}

		Uri uri = builder.build();

		String fullRequest = uri.toString();
		String queryParams = fullRequest.replace(webAddress.toString() + "/",
				"");

		ContentValues checksumContentValues = new ContentValues();
		checksumContentValues.put("url", URLEncoder.encode(queryParams, "UTF-8"));
		checksumContentValues.put("rs", contentValues.getAsString("rs"));
		
		String checksum = CacheItem.calculateChecksum(queryParams);
		List<CacheItem> cacheItems = null;

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Query parameters: " + queryParams);
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameter checksum: " + checksum);
		}

		// Deleting old data from cache and get data if exists

		switch (cacheParameter.getCacheMode()) {
		case TimedCache:
			// Deleting old items
			Date olderThan = cacheParameter.getExpirationTime()
					.subtractFromDate(new Date());
			dbHelper.deleteCacheItems(olderThan, contentType);
			cacheItems = dbHelper.getCacheItems(contentType, checksum);
			break;
		case Cached:
			cacheItems = dbHelper.getCacheItems(contentType, checksum);
			dbHelper.deleteCacheItems(cacheParameter.getNumberOfItemsToKeep(),
					contentType);
			break;
		default:
			break;
		}
		
		// Dropping the looked-up list sends the request down the no-items branch, which calls the
		// service and inserts a new item.
		if (getDoNotCheckCache()) {
			cacheItems = null;
		}

		// check for existing data
		if (cacheItems == null || cacheItems.isEmpty()) {

			// no elements - return WebService call result
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"no cached elements for this query - return web service elements");
			}			
			
			checksumContentValues = contentValues;

			String result = callWebService(methodName, checksumContentValues, inputStream,
					webMethod, contentTypeString, authorizationHeader);

			CacheItem item = new CacheItem(contentType, result, queryParams,
					true);
			dbHelper.insertCacheItem(item);
			cacheResult.setOperationResultRaw(result);

		} else {

			// elements found - compare checksums and take decision returning
			// data

			String expectedContentChecksum = null;
			Command[] commands = null;
			// When the flag is set, the checksum call is skipped and the hash stays null, so
			// stored content is returned.
			if (!getDoNotCheckCache()) {

				try {
					// Held in memory, so that the content call below can send the body again
					if (inputStream != null) inputStream = new ByteArrayInputStream(IOUtils.toByteArray(inputStream));
					String checkSumResult = callWebService(
							(checkSumMethodName==null) ? checksumMethodName : checkSumMethodName,
							checksumContentValues, inputStream, webMethod,
							contentTypeString, authorizationHeader);

					ChecksumResult result = gson.fromJson(checkSumResult,
							ChecksumResult.class);
					expectedContentChecksum = result.getData().getHash();
					commands = result.getData().getCommands();
				} catch (Exception ex) {
					ex.printStackTrace();
					cacheResult.setCacheCallSuccessful(false);
					cacheResult.setException(ex);
				}

			}

			for (CacheItem cacheItem : cacheItems) {

				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"Content checksum of Web Service: "
									+ expectedContentChecksum);
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"Content checksum of database element: "
									+ cacheItem.getContentChecksum());
				}

				if (expectedContentChecksum == null) {
					// checksum call failed - return existing results
					if (debug) {
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content checksum call failed - returning existing cached elements for this query");
					}
					cacheResult.setCommands(commands); 
					cacheResult.setOperationResultRaw(cacheItem.getContent());
				} else if (expectedContentChecksum
						.equalsIgnoreCase(cacheItem.getContentChecksum())) {
					// checksums are equal - assume no data changed
					if (debug) {
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content checksum equal - returning existing cached elements for this query");
					}
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(cacheItem.getContent());
				} else {
					// checksums are different - select new data
					if (debug) {
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content checksum different - return web service elements");
					}
					// Rewinds the buffered copy to its start, because the checksum call already
					// read it. Without this the content call would send an empty body.
					if (inputStream != null) inputStream.reset();
					String result = callWebService(methodName, contentValues,
							inputStream, webMethod, contentTypeString,
							authorizationHeader);
					
					cacheItem.setContent(result, true);
					cacheItem.setRetrievalDate(new Date());
					dbHelper.updateCacheItem(cacheItem);
					cacheResult.setCommands(commands);
					cacheResult.setOperationResultRaw(result);
				}

				break;

			}

		}

		return cacheResult;

	}


	/**
	 * Extended entry point, supported only for Cached and TimedCache; NoCache throws. It returns
	 * commands and a data diff instead of raw content.
	 */
	public CacheOperationResult requestData(String companyName, int contentType, String methodName, 
			ContentValues contentValues, ArrayChecksum<?> arrayChecksum, Header authorizationHeader) throws URISyntaxException,
			IOException, HttpResponseException, Exception {
		

		if (cacheSetup == null) {
			throw new RuntimeException(
					"Cache must be setup prior to requesting data");
		}

		CacheParameter cacheParameter = cacheSetup.get(contentType);

		if (cacheParameter == null) {
			throw new RuntimeException(
					"Cache setup item not found for specified contentType");
		}
		
		String fullChecksumMethodName;
		if (companyName != null) {
			fullChecksumMethodName = companyName + "/" + 
					((cacheParameter.getChecksumMethodName() != null) ? cacheParameter.getChecksumMethodName() : checksumMethodName);
		} else {
			fullChecksumMethodName = cacheParameter.getChecksumMethodName();
		}
		if (fullChecksumMethodName != null && checksumMethodQualifier != null) {
			fullChecksumMethodName = checksumMethodQualifier + "/" + fullChecksumMethodName;
		}

		CachedWebServiceClient.CachingMode cachingMode = cacheParameter.getCacheMode();

		CacheOperationResult result = null;
		switch (cachingMode) {
		case Cached:
		case TimedCache:
			result = requestDataCachedExtended(fullChecksumMethodName, contentType, methodName, contentValues,
					cacheParameter, arrayChecksum, authorizationHeader);
			break;
		default:
			throw new RuntimeException(
					"Selected caching mode is not supported");
		}

		return result;
	}	
	
	/**
	 * The parameter shadows the field, so this.checksumMethodName below is the fallback. The key
	 * is built and pruned as in requestDataCached, but the server always receives a POST.
	 */
	private CacheOperationResult requestDataCachedExtended(String checksumMethodName, int contentType,
			String methodName, ContentValues contentValues,
			CacheParameter cacheParameter, ArrayChecksum<?> checksums, Header authorizationHeader) throws URISyntaxException,
			IOException, HttpResponseException, Exception {

		String contentTypeString = cacheParameter.getContentType();
		CacheOperationResult cacheResult = new CacheOperationResult();

		Uri.Builder builder = webAddress.buildUpon();
		builder.appendEncodedPath(methodName);

		// Adding all contentValues as parameters

		Iterator<Map.Entry<String, Object>> iterator = contentValues.valueSet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			builder.appendQueryParameter(entry.getKey(), ((entry.getValue() != null) ? String.valueOf(entry.getValue()) : ""));
		}

		Uri uri = builder.build();

		String fullRequest = uri.toString();
		String queryParams = fullRequest.replace(webAddress.toString() + "/",
				"");

		ContentValues checksumContentValues = new ContentValues();
		checksumContentValues.put("url", URLEncoder.encode(queryParams, "UTF-8"));
		checksumContentValues.put("rs", contentValues.getAsString("rs"));
		
		String checksum = CacheItem.calculateChecksum(queryParams);

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Query parameters: " + queryParams);
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameter checksum: " + checksum);
		}

		// Deleting old data from cache and get data if exists

		switch (cacheParameter.getCacheMode()) {
		// Pruning matches the other cached paths; the item actually used is looked up again after
		// pruning, below.
		case TimedCache:
			// Deleting old items
			Date olderThan = cacheParameter.getExpirationTime()
					.subtractFromDate(new Date());
			dbHelper.deleteCacheItems(olderThan, contentType);
			dbHelper.getCacheItems(contentType, checksum);
			break;
		case Cached:
			dbHelper.getCacheItems(contentType, checksum);
			dbHelper.deleteCacheItems(cacheParameter.getNumberOfItemsToKeep(),
					contentType);
			break;
		default:
			break;
		}
		
		String arrayChecksums = null;
		CacheItem item = null;
		// When an ArrayChecksum is given, the stored item's content checksum is written into it,
		// and it is serialized with the parameter's serialize type as the POST body. Without one
		// the body is null.
		if (checksums != null) {
			List<CacheItem> cacheItems = dbHelper.getCacheItems(contentType, checksum);
			if (cacheItems != null && !cacheItems.isEmpty()) {
				item = cacheItems.get(0);
				checksums.setCheckSum(item.getContentChecksum());
			}
			arrayChecksums = gson.toJson(checksums, cacheParameter.getSerializeFromType());
		}
		
		if (item == null) {
			// A new item with no content stands in when nothing is stored. Its id stays 0 until
			// inserted.
			item = new CacheItem(contentType, null, queryParams, false);
		}

		String checkSumResult = callWebService(
				(checksumMethodName==null) ? this.checksumMethodName : checksumMethodName,
				checksumContentValues, (arrayChecksums!=null) ? arrayChecksums : null, 
						WebMethod.POST, contentTypeString, authorizationHeader, false);

		// Parsed with the parameter's deserialize type, which must yield an OperationResult whose
		// data is a Checksum2Result; any other shape fails the casts with a ClassCastException.
		OperationResult result = (OperationResult) gson.fromJson(checkSumResult, cacheParameter.getDeserializeToType());
		Checksum2Result<?,?> checksumResult = (Checksum2Result<?,?>) result.getData();

		// Only the diff's checksum is kept. Stored content is not updated on this path, so the
		// next call sends this checksum back to the server.
		item.setContentChecksum(checksumResult.getDataDiff().getChecksum());
		
		
		// An id of 0 marks an item not yet in the store, so it is inserted. Any other id updates
		// the existing row.
		if (item.getId() == 0) {
			dbHelper.insertCacheItem(item);
		} else {
			dbHelper.updateCacheItem(item);
		}	

		cacheResult.setCommands(checksumResult.getCommands()); 
		cacheResult.setData(checksumResult.getDataDiff()); 

		return cacheResult;

	}		
	

	/**
	 * Must put a CacheParameter into the array for every content type a subclass will request.
	 * Requests for a missing type throw. It is called once from the constructor.
	 */
	protected abstract void prepareCacheSetup(
			SparseArray<CacheParameter> cachedMethodsSetup);

}
