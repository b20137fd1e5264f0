/*
 * Calls the licence-check web method through a cached web-service client and reports whether the
 * licence is valid. The constructor registers a cache entry for the licence content type.
 * setAuthorizationHeader must be given a non-null generator before checkClientLicense, which posts
 * the reader serial, parses the JSON OperationResult and records online or offline state in
 * CommonHelper. Service errors 90 and 103 become ClientsRequestException, while transport, parse
 * and submission failures update the offline flag and are rethrown.
 */
package ralmetix.Merchandizer.clients;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralmetix.AndroidHelper.cache.CacheOperationResult;
import ralmetix.AndroidHelper.cache.CacheParameter;
import ralmetix.AndroidHelper.cache.CachedWebServiceClient;
import ralmetix.AndroidHelper.cache.ICacheDatabaseHelper;
import ralmetix.AndroidHelper.webservices.OperationResult;
import ralmetix.AndroidHelper.webservices.WebServiceClient;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.webservice.AuthHeaderGenerator;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Merchandizer.webservice.MerchandizerCacheManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.HttpResponseException;

public class ClientsWebServiceCacheManager extends CachedWebServiceClient {

	
	private static final String checksumMethodName2 = "checksum2";
	private static final String checksumMethodName = "checksum";

	public static boolean useStreamServices = false;
	private Context context;
	private String readerSerial;
	private AuthHeaderGenerator authorizationHeader;
	
	/**
	 * Content-type key under which the licence call is cached; it ties the entry made in
	 * setCacheSetup to the requestData call.
	 */
	private static final int CHECK_LICENSE = 1090;
	


	public ClientsWebServiceCacheManager(String baseUrl,
			ICacheDatabaseHelper<?> dbHelper, boolean enableDebug,
			Context context, String readerSerial) {
		super(baseUrl, dbHelper, checksumMethodName,
				GsonUtils.createGson(), enableDebug, false, true);
		this.context = context;
		this.readerSerial = readerSerial;
		// Runs right after super so the licence content type has a cache entry before any request
		// is made.
		this.setCacheSetup();
	}
	
	@Override
	protected void prepareCacheSetup(SparseArray<CacheParameter> cacheSetup) {
		
	}

	protected void setCacheSetup() {
		SparseArray<CacheParameter> cacheSetup = new SparseArray<CacheParameter>();
		if (this.useStreamServices) {
		}
		cacheSetup.put(CHECK_LICENSE, new CacheParameter(checksumMethodName));
		
		this.setCacheSetup(cacheSetup);
	}


	public void setAuthorizationHeader(AuthHeaderGenerator authorizationHeader) {
		this.authorizationHeader = authorizationHeader;
	}
	
	public boolean checkClientLicense(String companyName)
			throws MerchandizerCacheManager.LoginFailedException, Exception 
	{
		@SuppressWarnings("unchecked")
		OperationResult<CheckLicenseResult> operationResult = null;
		int contentType = CHECK_LICENSE;
		Gson gson = GsonUtils.createGson();

		// A null companyName falls back to the name CommonHelper holds; the value serves as base
		// URL and as method-path prefix, so "x" gives the method URL "x/checklicense".
		String baseUrl = companyName != null ? companyName : CommonHelper.getCompanyName();

		String methodUrl = baseUrl + "/checklicense";
		String params = null;
		// Serializes a null String, so the request body is the JSON literal null.
		String requestParams =gson.toJson(params);
		ContentValues urlParams = new ContentValues();

		urlParams.put("rs", readerSerial);
		urlParams.put("ma", "");

		CacheOperationResult cacheResult = null;
		try {
			// The cache result is parsed the same way whether its data came from the network or
			// the cache.
			cacheResult = this.requestData(baseUrl, contentType, methodUrl,
					urlParams, requestParams, WebServiceClient.WebMethod.POST,
					authorizationHeader.getAuthorizationHeader(null));

			String operationResultRaw = cacheResult.getOperationResultRaw();
			operationResult = gson.fromJson(operationResultRaw,
					new TypeToken<OperationResult<CheckLicenseResult>>() {

					}.getType());

			// On success, offline is set exactly when the cache result reports its call as
			// unsuccessful.
			if (operationResult.isoK()) {
				if (cacheResult.isCacheCallSuccessful()) {
					CommonHelper.setIsOffline(false);
				} else {
					CommonHelper.setIsOffline(true);
				}

			} else {
				// licence service unreachable (90) or company archived (103)
				if (operationResult.getError() != null && (operationResult.getError().getCode() == 90 || operationResult.getError().getCode() == 103))
				{
					// Only codes 90 and 103 are thrown; any other error, or a null error, falls
					// through and the method returns false.
					throw new ClientsRequestException(operationResult.getError().getCode(),operationResult.getError().getMessage());
				}
			}
			

		} catch (HttpResponseException e) {
			// HTTP-response, JSON and submission failures clear the offline flag, while URI and IO
			// failures set it; every branch logs and rethrows the same exception.
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (JsonSyntaxException e) {
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e) {
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			CommonHelper.setIsOffline(true);
			e.printStackTrace();
			throw e;
		} catch(MerchandizerCacheManager.SubmissionFailedException e){
			CommonHelper.setIsOffline(false);
			e.printStackTrace();
			throw e;
		}
		
		// True only when the service result reports success.
		return operationResult.isoK();
	}

	public Context getContext() {
		return context;
	}	
}
