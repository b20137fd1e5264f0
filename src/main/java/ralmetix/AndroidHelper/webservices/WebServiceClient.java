/*
 * Sends HTTP requests to a JSON web service with the Apache HttpClient and returns the response
 * body as a string, or as a raw stream in one variant. Each call builds the target URI from a base
 * address, an already-encoded path and escaped query parameters, then creates or takes a
 * DefaultHttpClient. It adds a response interceptor that logs byte counts and records them through
 * an optional traffic logger. It then builds a GET, POST, PUT or DELETE request with JSON Accept
 * and gzip Accept-Encoding headers, executes it, and treats only 2xx statuses as success.
 * gzip-encoded replies are unwrapped before reading, and other statuses become
 * HttpResponseException. The connection manager is shut down when a call ends, except when a
 * stream is handed back.
 */
package ralmetix.AndroidHelper.webservices;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import ralmetix.AndroidHelper.compression.CompressionHelper;
import ralmetix.AndroidHelper.compression.GzipDecompressingEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Abstract base holding the service address, debug flag, HTTPS flag and traffic logger shared by
 * the request methods below; it declares no abstract methods, so subclasses extend it to reach the
 * protected calls.
 */
public abstract class WebServiceClient {

	// Properties
	protected Uri webAddress;
	/**
	 * When true, URIs, parameters, bodies, statuses and results are logged with Log.i, and the
	 * 3000 ms connect and 10000 ms socket timeouts are skipped, except in callWebServiceStreamed,
	 * which sets them regardless.
	 */
	protected boolean debug;
	/**
	 * Read only by the two String-body overloads and the public base-URL overload, which swap in
	 * the client from getHttpsClient; the InputStream, cancel, count and streamed calls ignore it.
	 */
	protected boolean sslConnetion = false;
	/**
	 * Optional; when null the response interceptors only log and do no traffic accounting.
	 */
	protected ITrafficLogger<?> dataLogger;

	/**
	 * Chooses the request class in each switch; callWebServiceStreamed builds a request only for
	 * GET and POST.
	 */
	public enum WebMethod {
		GET, POST, PUT, DELETE
	}

	// Construct(s)
	public WebServiceClient(String webServiceName, boolean debug) {
		// Parsed once here; every call except the public base-URL overload starts from this value
		// through buildUpon, so the stored Uri itself is not altered.
		webAddress = Uri.parse(webServiceName);
		this.debug = debug;
	}

	/**
	 * Same as the two-argument constructor but also sets the HTTPS flag, which otherwise stays
	 * false.
	 */
	public WebServiceClient(String webServiceName, boolean debug,
			boolean sslConnection) {
		webAddress = Uri.parse(webServiceName);
		this.debug = debug;
		this.sslConnetion = sslConnection;
	}

	// Accessor(s)
	public void setDataLogger(ITrafficLogger<?> value) {
		// The interceptors read this field when a response arrives, so a logger set here applies
		// to requests executed afterwards.
		dataLogger = value;
	}

	// Method(s)
	protected String callWebService(String methodUrl, ContentValues parameters,
			boolean pZiped) throws URISyntaxException,
			HttpResponseException, IOException, Exception {
		// A GET with no body, default content type and no authorization header. The cast to String
		// selects the overload that takes a String body, not the InputStream one. Example:
		// methodUrl "items" with {page=2} requests the base address plus /items?page=2.
		return callWebService(methodUrl, parameters, (String) null,
				WebMethod.GET, null, null, pZiped);
	}

	/**
	 * Delegates with exactly the same arguments as the three-argument form, so the request built
	 * is identical.
	 */
	protected String callWebService(String methodUrl, ContentValues parameters,
			boolean pZiped, boolean pSSL) throws URISyntaxException,
			HttpResponseException, IOException, Exception {
		return callWebService(methodUrl, parameters, (String) null,
				WebMethod.GET, null, null, pZiped);
	}

	/**
	 * Sends the body from a stream for PUT and POST. A parameter named fLength, in any letter
	 * case, is kept out of the query string and used as the declared body length for POST only.
	 * This overload uses a plain DefaultHttpClient and removes its interceptors before shutting
	 * the connection manager down.
	 */
	protected String callWebService(String methodUrl, ContentValues parameters,
			InputStream formObject, WebMethod method, String contentType,
			Header authorizationHeader) throws URISyntaxException,
			IOException, HttpResponseException, Exception {

		HttpRequestBase httpRequest = null;

		// buildUpon copies the base, so appending path and query here leaves webAddress unchanged
		// for later calls.
		final Uri.Builder uriBuilder = webAddress.buildUpon();
		if (methodUrl != null) {
			// appendEncodedPath does not escape its argument, so methodUrl must already be
			// percent-encoded; any slashes in it become path separators.
			uriBuilder.appendEncodedPath(methodUrl);
		}
		// Each value becomes text through String.valueOf and is escaped by appendQueryParameter; a
		// null value gives an empty parameter, so {q=null} yields "?q=". The fLength entry is left
		// out because it sizes the body rather than belonging in the URL.
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			if (!entry.getKey().equalsIgnoreCase("fLength")) {
				uriBuilder
						.appendQueryParameter(
								entry.getKey(),
								(entry.getValue() == null) ? "" : String
										.valueOf(entry.getValue()));
			}
		}

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"URI: " + uriBuilder.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameters: " + parameters.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()), "RequestBody: " + formObject);
			Log.i(String.valueOf(getClass().getCanonicalName()), "WebMethod: " + method);
		}

		URI finalUri;
		try {
			// The Uri.Builder output is reparsed into java.net.URI because setURI on the request
			// needs that type; a parse failure is printed and rethrown before any client exists.
			finalUri = new URI(uriBuilder.build().toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		final DefaultHttpClient webclient = new DefaultHttpClient();

		webclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		// The interceptor runs when the response arrives, before this method reads the body
		// through BasicResponseHandler, so the byte counts are taken at that point.
		webclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				// The connection from the execution context is read as an HttpConnection for its
				// byte counts (httpclient 4.5 gives a ManagedClientConnectionImpl here, not an
				// AbstractClientConnAdapter).
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"ReceivedBytes = "
									+ String.valueOf(metrics
											.getReceivedBytesCount()));
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"SentBytes = "
									+ String.valueOf(metrics.getSentBytesCount()));
				}
				// Today's record is fetched once and both the received and the sent totals are
				// added to that same record.
				if (dataLogger != null) {
					TrafficRecord todaysDataRecord = dataLogger
							.getTodaysRecord();
					dataLogger.addIncomingByteCount(todaysDataRecord,
							metrics.getReceivedBytesCount());
					dataLogger.addOutgoingByteCount(todaysDataRecord,
							metrics.getSentBytesCount());
				}
			}

		});

		// GET and DELETE get no Content-Type and no body; PUT and POST default to JSON in UTF-8
		// when contentType is null.
		switch (method) {
		case GET:
			httpRequest = new HttpGet();
			break;
		case PUT:
			httpRequest = new HttpPut();
			httpRequest.addHeader("Content-Type",
					(contentType == null ? "application/json; charset=utf-8"
							: contentType));

			if (formObject != null) {
				// A length of -1 tells HttpClient the size is unknown, so the stream goes out
				// without a Content-Length header and is read while execute runs.
				InputStreamEntity ent = new InputStreamEntity(formObject, -1L);
				((HttpPut) httpRequest).setEntity(ent);
				if (debug)
					Log.i(String.valueOf(getClass().getCanonicalName()), "Content Length: "
							+ ((HttpPut) httpRequest).getEntity()
									.getContentLength());
			}
			break;
		case POST:
			httpRequest = new HttpPost();
			httpRequest.addHeader("Content-Type",
					(contentType == null ? "application/json; charset=utf-8"
							: contentType));
			if (formObject != null) {
				long length = -1L;
				// Example: fLength=5000 declares 5000 bytes and the entity reads up to that many
				// from the stream; with no fLength the length stays -1, as for PUT.
				if (parameters.getAsLong("fLength") != null)
					length = parameters.getAsLong("fLength");
				InputStreamEntity ent = new InputStreamEntity(formObject,length);
				((HttpPost) httpRequest).setEntity(ent);
				if (debug)
					Log.i(String.valueOf(getClass().getCanonicalName()), "Content Length: "
							+ ((HttpPost) httpRequest).getEntity()
									.getContentLength());
			}
			break;
		case DELETE:
			httpRequest = new HttpDelete();
			break;
		}

		// Set after the switch so every method, GET and DELETE included, asks for JSON and allows
		// a gzip-compressed reply.
		httpRequest.addHeader("ACCEPT", "application/json");
		httpRequest.addHeader("Accept-Encoding", "gzip");
		httpRequest.setURI(finalUri);
		

		// Added last; a null header means no credentials are sent.
		if (authorizationHeader != null)
			httpRequest.addHeader(authorizationHeader);

		String result;
		try {
			// Only outside debug mode are the 3000 ms connect and 10000 ms read limits applied;
			// with debug on, the client waits without a limit.
			if (!debug) {
				// Set the timeout in milliseconds until a connection is
				// established.
				// the default value is zero, that means the timeout is not
				// used.
				final HttpParams httpParameters = webclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			}
			HttpResponse response = webclient.execute(httpRequest);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			int responseStatus = response.getStatusLine().getStatusCode();
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ String.valueOf(responseStatus));
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine().getReasonPhrase());
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"ResponseStatus: " + response.getStatusLine());
			}
			// Only statuses 200 through 299 count as success. For example, 204 passes and
			// BasicResponseHandler returns null for an absent body, while 404 or 500 go to the
			// else branch.
			if (responseStatus >= 200 && responseStatus <= 299) {
				final Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The reply is unwrapped only when the server declares gzip; the wrapper must be
				// in place before handleResponse reads the entity, or compressed bytes would be
				// decoded as text.
				if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
					response.setEntity(new GzipDecompressingEntity(response.getEntity()));
				}
				result = responseHandler.handleResponse(response);
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()), "Result: " + result);
				}
			} else {
				// The status code and reason phrase go into the exception and the body is not
				// read; String.valueOf turns a null phrase into "null".
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine()
								.getReasonPhrase()));
			}
		}catch(HttpResponseException e){
		 // These catches rethrow unchanged, so callers see the original exception type; all
		 // cleanup is in finally.
		 throw e; 
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally{
			// Each cleanup step has its own try, so a failure in one still lets the next one run.
			try{
				webclient.clearRequestInterceptors();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try{
				webclient.clearResponseInterceptors();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try{
			// Closes the connection this call opened; because a new client is made per call, no
			// connection carries over to the next call.
			webclient.getConnectionManager().shutdown();
			}catch(Exception e){
				//catch this error and move on
				//Connection shutting error
			}
		}

		// Reached only on success; every other path has already thrown.
		return result;
	}

	/**
	 * Sends a String body either gzip-compressed with CompressionHelper or as plain UTF-8 bytes in
	 * a ByteArrayEntity, so the length is known up front. It honours sslConnetion and, unlike the
	 * InputStream overload, sends any fLength entry as an ordinary query parameter.
	 */
	protected String callWebService(String methodUrl, ContentValues parameters,
			String formObject, WebMethod method, String contentType,
			Header authorizationHeader, boolean pZiped)
			throws URISyntaxException, IOException, HttpResponseException,
			Exception {
		HttpRequestBase httpRequest = null;

		final Uri.Builder uriBuilder = webAddress.buildUpon();
		if (methodUrl != null) {
			uriBuilder.appendEncodedPath(methodUrl);
		}
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			uriBuilder
					.appendQueryParameter(
							entry.getKey(),
							(entry.getValue() == null) ? "" : String
									.valueOf(entry.getValue()));
		}

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"URI: " + uriBuilder.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameters: " + parameters.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()), "RequestBody: " + formObject);
			Log.i(String.valueOf(getClass().getCanonicalName()), "WebMethod: " + method);
		}

		URI finalUri;
		try {
			finalUri = new URI(uriBuilder.build().toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		}
		DefaultHttpClient webclient = new DefaultHttpClient();
		// When HTTPS is on, the client is replaced by one that shares its connection manager and
		// has an https scheme on port 443 backed by ExSSLSocketFactory.
		if (sslConnetion) {
			webclient = getHttpsClient(webclient);
		}

		webclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		webclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"ReceivedBytes = "
									+ String.valueOf(metrics
											.getReceivedBytesCount()));
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"SentBytes = "
									+ String.valueOf(metrics.getSentBytesCount()));
				}
				if (dataLogger != null) {
					TrafficRecord todaysDataRecord = dataLogger
							.getTodaysRecord();
					dataLogger.addIncomingByteCount(todaysDataRecord,
							metrics.getReceivedBytesCount());
					dataLogger.addOutgoingByteCount(todaysDataRecord,
							metrics.getSentBytesCount());
				}
			}

		});

		// POST has no break: it creates an HttpPost and falls into the PUT branch, where the
		// method check keeps that HttpPost and only PUT replaces it, so both share the header and
		// body code.
		switch (method) {
		case GET:
			httpRequest = new HttpGet();
			break;
		case POST:
			httpRequest = new HttpPost();
		case PUT:
			if (method == WebMethod.PUT)
				httpRequest = new HttpPut();
			httpRequest.addHeader("Content-Type",
					(contentType == null ? "application/json; charset=utf-8"
							: contentType));
			if (formObject != null) {
				byte[] postDataBytes = null;
				try {
					// With pZiped the body is compressed and the Content-Encoding header tells the
					// server to inflate it; otherwise the text is encoded as UTF-8.
					if (pZiped == true) {
						postDataBytes = CompressionHelper.compress(formObject);
						httpRequest.addHeader("Content-Encoding", "gzip");
					} else {
						postDataBytes = formObject.getBytes("UTF8");
					}
				} catch (Exception e) {
				}
				// If compression or encoding throws, the exception is discarded and postDataBytes
				// stays null, so the request goes out with its Content-Type but no body.
				if (postDataBytes != null) {
					final ByteArrayEntity ent = new ByteArrayEntity(
							postDataBytes);

					((HttpEntityEnclosingRequest) httpRequest).setEntity(ent);
					if (debug)
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content Length: "
										+ ((HttpEntityEnclosingRequest) httpRequest)
												.getEntity().getContentLength());
				}
			}
			break;
		case DELETE:
			httpRequest = new HttpDelete();
			break;
		}

		// Shared by all four methods, as in the InputStream overload.
		httpRequest.addHeader("ACCEPT", "application/json");
		httpRequest.addHeader("Accept-Encoding", "gzip");
		httpRequest.setURI(finalUri);

		if (authorizationHeader != null)
			httpRequest.addHeader(authorizationHeader);

		String result;
		try {
			// Timeouts follow the same debug rule as the InputStream overload.
			if (!debug) {
				// Set the timeout in milliseconds until a connection is
				// established.
				// the default value is zero, that means the timeout is not
				// used.
				final HttpParams httpParameters = webclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			}
			HttpResponse response = webclient.execute(httpRequest);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			int responseStatus = response.getStatusLine().getStatusCode();
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ String.valueOf(responseStatus));
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine().getReasonPhrase());
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"ResponseStatus: " + response.getStatusLine());
			}
			// Same 2xx test and gzip unwrapping as the InputStream overload; anything else becomes
			// HttpResponseException.
			if (responseStatus >= 200 && responseStatus <= 299) {
				final Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
					response.setEntity(new GzipDecompressingEntity(response.getEntity()));
				}
				result = responseHandler.handleResponse(response);
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()), "Result: " + result);
				}
			} else {
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine()
								.getReasonPhrase()));
			}
		}catch(HttpResponseException e){
			 throw e; 
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			} finally{
			// Only the connection manager is shut down here; the interceptors stay on a client
			// that is dropped when this call returns.
			try {
				webclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			}

		return result;
	}

	/**
	 * Builds and sends the request exactly as the seven-argument String overload, taking the HTTPS
	 * choice from sslConnetion.
	 */
	protected String callWebService(String methodUrl, ContentValues parameters,
			String formObject, WebMethod method, String contentType,
			Header authorizationHeader, boolean pZiped, boolean pSSL)
			throws URISyntaxException, HttpResponseException, IOException,
			Exception {
		HttpRequestBase httpRequest = null;

		final Uri.Builder uriBuilder = webAddress.buildUpon();
		if (methodUrl != null) {
			uriBuilder.appendEncodedPath(methodUrl);
		}
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			uriBuilder
					.appendQueryParameter(
							entry.getKey(),
							(entry.getValue() == null) ? "" : String
									.valueOf(entry.getValue()));
		}

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"URI: " + uriBuilder.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameters: " + parameters.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()), "RequestBody: " + formObject);
			Log.i(String.valueOf(getClass().getCanonicalName()), "WebMethod: " + method);
		}

		URI finalUri;
		try {
			finalUri = new URI(uriBuilder.build().toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		}
		DefaultHttpClient webclient = new DefaultHttpClient();
		// The HTTPS swap depends on the instance flag set in the constructor.
		if (sslConnetion) {
			webclient = getHttpsClient(webclient);
		}

		webclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		webclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"ReceivedBytes = "
									+ String.valueOf(metrics
											.getReceivedBytesCount()));
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"SentBytes = "
									+ String.valueOf(metrics.getSentBytesCount()));
				}
				if (dataLogger != null) {
					TrafficRecord todaysDataRecord = dataLogger
							.getTodaysRecord();
					dataLogger.addIncomingByteCount(todaysDataRecord,
							metrics.getReceivedBytesCount());
					dataLogger.addOutgoingByteCount(todaysDataRecord,
							metrics.getSentBytesCount());
				}
			}

		});

		switch (method) {
		case GET:
			httpRequest = new HttpGet();
			break;
		// Same POST-into-PUT fall-through as the other String overloads.
		case POST:
			httpRequest = new HttpPost();
		case PUT:
			if (method == WebMethod.PUT)
				httpRequest = new HttpPut();
			httpRequest.addHeader("Content-Type",
					(contentType == null ? "application/json; charset=utf-8"
							: contentType));
			if (formObject != null) {
				byte[] postDataBytes = null;
				try {
					if (pZiped == true) {
						postDataBytes = CompressionHelper.compress(formObject);
						httpRequest.addHeader("Content-Encoding", "gzip");
					} else {
						postDataBytes = formObject.getBytes("UTF8");
					}
				} catch (Exception e) {
				}
				// A null here means encoding or compression failed silently, and no entity is
				// attached.
				if (postDataBytes != null) {
					final ByteArrayEntity ent = new ByteArrayEntity(
							postDataBytes);
					((HttpEntityEnclosingRequest) httpRequest).setEntity(ent);
					if (debug)
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content Length: "
										+ ((HttpEntityEnclosingRequest) httpRequest)
												.getEntity().getContentLength());
				}
			}
			break;
		case DELETE:
			httpRequest = new HttpDelete();
			break;
		}

		httpRequest.addHeader("ACCEPT", "application/json");
		httpRequest.addHeader("Accept-Encoding", "gzip");
		httpRequest.setURI(finalUri);

		if (authorizationHeader != null)
			httpRequest.addHeader(authorizationHeader);

		String result;
		try {
			if (!debug) {
				// Set the timeout in milliseconds until a connection is
				// established.
				// the default value is zero, that means the timeout is not
				// used.
				final HttpParams httpParameters = webclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			}
			HttpResponse response = webclient.execute(httpRequest);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			int responseStatus = response.getStatusLine().getStatusCode();
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ String.valueOf(responseStatus));
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine().getReasonPhrase());
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"ResponseStatus: " + response.getStatusLine());
			}
			// Success is again limited to statuses 200 through 299.
			if (responseStatus >= 200 && responseStatus <= 299) {
				final Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
					response.setEntity(new GzipDecompressingEntity(response.getEntity()));
				}
				result = responseHandler.handleResponse(response);
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()), "Result: " + result);
				}
			} else {
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine()
								.getReasonPhrase()));
			}
		}catch(HttpResponseException e){
			 throw e; 
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			} finally{
			try {
				// Shutdown errors are ignored so they cannot replace the result or the exception
				// already in flight.
				webclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			}
		return result;
	}

	/**
	 * Creates a TLS context initialised with the platform's default key managers, trust managers
	 * and random source, which is what the three nulls select. It wraps the context in
	 * ExSSLSocketFactory and registers that factory as the https scheme on port 443 in the given
	 * client's scheme registry. The returned client shares that connection manager and those
	 * params, so the registration also reaches the original client. If any step throws, the
	 * exception is dropped and null is returned.
	 */
	private DefaultHttpClient getHttpsClient(HttpClient client) {
		DefaultHttpClient httpsClient = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			sslContext.init(null, null, null);

			SSLSocketFactory sslSocketFactory = new ExSSLSocketFactory(
					sslContext);
			// The browser-compatible verifier lets a wildcard certificate name match hosts with
			// more than one extra label in front of the domain.
			sslSocketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry schemeRegistry = ccm.getSchemeRegistry();
			// Registering under "https" replaces any earlier factory for that scheme in this
			// shared registry.
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			// Built on the same manager, so shutting down either client's manager closes
			// connections for both.
			httpsClient = new DefaultHttpClient(ccm, client.getParams());

		} catch (Exception e) {

		}

		return httpsClient;

	}

	/**
	 * Works like the String overload, but the caller supplies the client and the GET and POST
	 * request objects, so the caller holds references to them while this call blocks; PUT and
	 * DELETE still get new requests. There is no HTTPS swap, and the caller's connection manager
	 * is shut down in finally, so the passed client is finished after one call.
	 */
	protected String callWebServiceWithCancel(String methodUrl,
			ContentValues parameters, String formObject, WebMethod method,
			String contentType, Header authorizationHeader, boolean pZiped,
			DefaultHttpClient webclient, HttpGet httpGet, HttpPost httpPost)
			throws URISyntaxException, HttpResponseException, IOException,
			Exception {
		HttpRequestBase httpRequest = null;

		final Uri.Builder uriBuilder = webAddress.buildUpon();
		if (methodUrl != null) {
			uriBuilder.appendEncodedPath(methodUrl);
		}
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			uriBuilder
					.appendQueryParameter(
							entry.getKey(),
							(entry.getValue() == null) ? "" : String
									.valueOf(entry.getValue()));
		}

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"URI: " + uriBuilder.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameters: " + parameters.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()), "RequestBody: " + formObject);
			Log.i(String.valueOf(getClass().getCanonicalName()), "WebMethod: " + method);
		}

		URI finalUri;
		try {
			finalUri = new URI(uriBuilder.build().toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		}

		// These interceptors are added to the caller's client and are not removed afterwards.
		webclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		webclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"ReceivedBytes = "
									+ String.valueOf(metrics
											.getReceivedBytesCount()));
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"SentBytes = "
									+ String.valueOf(metrics.getSentBytesCount()));
				}
				if (dataLogger != null) {
					TrafficRecord todaysDataRecord = dataLogger
							.getTodaysRecord();
					dataLogger.addIncomingByteCount(todaysDataRecord,
							metrics.getReceivedBytesCount());
					dataLogger.addOutgoingByteCount(todaysDataRecord,
							metrics.getSentBytesCount());
				}
			}

		});

		switch (method) {
		case GET:
			// The caller's HttpGet is used as is; its URI is overwritten below and the headers are
			// added to any it already carries.
			httpRequest = httpGet;
			break;
		case POST:
			// Falls into the PUT branch, so the caller's HttpPost is kept unless method is PUT.
			httpRequest = httpPost;
		case PUT:
			if (method == WebMethod.PUT)
				httpRequest = new HttpPut();
			httpRequest.addHeader("Content-Type",
					(contentType == null ? "application/json; charset=utf-8"
							: contentType));
			// The body rules match the String overload: gzip with a header, or UTF-8, with a
			// silent drop on failure.
			if (formObject != null) {
				byte[] postDataBytes = null;
				try {
					if (pZiped == true) {
						postDataBytes = CompressionHelper.compress(formObject);
						httpRequest.addHeader("Content-Encoding", "gzip");
					} else {
						postDataBytes = formObject.getBytes("UTF8");
					}
				} catch (Exception e) {
				}
				if (postDataBytes != null) {
					final ByteArrayEntity ent = new ByteArrayEntity(
							postDataBytes);
					((HttpEntityEnclosingRequest) httpRequest).setEntity(ent);
					if (debug)
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content Length: "
										+ ((HttpEntityEnclosingRequest) httpRequest)
												.getEntity().getContentLength());
				}
			}
			break;
		case DELETE:
			httpRequest = new HttpDelete();
			break;
		}

		httpRequest.addHeader("ACCEPT", "application/json");
		httpRequest.addHeader("Accept-Encoding", "gzip");
		httpRequest.setURI(finalUri);

		if (authorizationHeader != null)
			httpRequest.addHeader(authorizationHeader);

		String result;
		try {
			// The caller's client params receive the timeouts outside debug mode, so they remain
			// set on that client.
			if (!debug) {
				// Set the timeout in milliseconds until a connection is
				// established.
				// the default value is zero, that means the timeout is not
				// used.
				final HttpParams httpParameters = webclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			}
			HttpResponse response = webclient.execute(httpRequest);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			int responseStatus = response.getStatusLine().getStatusCode();
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ String.valueOf(responseStatus));
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine().getReasonPhrase());
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"ResponseStatus: " + response.getStatusLine());
			}
			if (responseStatus >= 200 && responseStatus <= 299) {
				final Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
					response.setEntity(new GzipDecompressingEntity(response.getEntity()));
				}
				result = responseHandler.handleResponse(response);
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()), "Result: " + result);
				}
			} else {
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine()
								.getReasonPhrase()));
			}
		} catch (HttpResponseException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Shuts down the manager owned by the caller's client.
				webclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Returns the raw response stream instead of a string, and only POST and GET build a request.
	 * When a stream is returned the client is not shut down, so the connection stays held until
	 * the caller reads and closes the stream. No authorization header is sent and sslConnetion is
	 * not consulted.
	 */
	protected InputStream callWebServiceStreamed(String methodUrl,
			ContentValues parameters, String formObject, WebMethod method,
			String contentType) throws URISyntaxException, IOException,
			HttpResponseException {

		// Used only in the debug log line below, where it is still empty.
		String result = "";

		final Uri.Builder uriBuilder = webAddress.buildUpon();
		if (methodUrl != null) {
			uriBuilder.appendEncodedPath(methodUrl);
		}
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			uriBuilder
					.appendQueryParameter(
							entry.getKey(),
							(entry.getValue() == null) ? "" : String
									.valueOf(entry.getValue()));
		}

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"URI: " + uriBuilder.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameters: " + parameters.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()), "RequestBody: " + formObject);
			Log.i(String.valueOf(getClass().getCanonicalName()), "WebMethod: " + method);
		}

		// Unlike the other methods, a URISyntaxException is thrown here without being printed
		// first.
		URI finalUri = new URI(uriBuilder.build().toString());
		DefaultHttpClient httpclient = new DefaultHttpClient();

		httpclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		// Prints byte counts to standard output whatever the debug flag is, then records them as
		// the other interceptors do.
		httpclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();

				System.out.println("ReceivedBytes = "
						+ String.valueOf(metrics.getReceivedBytesCount()));
				System.out.println("SentBytes = "
						+ String.valueOf(metrics.getSentBytesCount()));
				if (dataLogger != null) {
					TrafficRecord todaysDataRecord = dataLogger
							.getTodaysRecord();
					dataLogger.addIncomingByteCount(todaysDataRecord,
							metrics.getReceivedBytesCount());
					dataLogger.addOutgoingByteCount(todaysDataRecord,
							metrics.getSentBytesCount());
				}
			}

		});

		// Here the timeouts are set whatever the debug flag is.
		final HttpParams postParams = httpclient.getParams();

		HttpConnectionParams.setConnectionTimeout(postParams, 3000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(postParams, 10000);

		HttpResponse response = null;
		boolean streamReturned = false;
		try {

			switch (method) {
			case POST:
				HttpPost postMethod = new HttpPost();
				postMethod.setURI(finalUri);
				postMethod.addHeader("Accept", "application/json");
				postMethod.addHeader("Content-Type",
						(contentType == null ? "application/json; charset=utf-8"
								: contentType));

				if (formObject != null) {
					final ByteArrayEntity ent = new ByteArrayEntity(
							formObject.getBytes("UTF8"));
					postMethod.setEntity(ent);
					if (debug)
						Log.i(String.valueOf(getClass().getCanonicalName()), "Content Length: "
								+ postMethod.getEntity().getContentLength());
				}
				response = httpclient.execute(postMethod);
				System.out.println(postMethod.getRequestLine().toString());
				break;
			case GET:
				HttpGet getMethod = new HttpGet();
				// This GET also carries a Content-Type header even though it has no body.
				getMethod.addHeader("ACCEPT", "application/json");
				getMethod.addHeader("Content-Type",
						(contentType == null ? "application/json; charset=utf-8"
								: contentType));

				getMethod.setURI(finalUri);
				response = httpclient.execute(getMethod);
				System.out.println(getMethod.getRequestLine().toString());
				break;
			}

			int responseStatus = response.getStatusLine().getStatusCode();
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ String.valueOf(responseStatus));
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine().getReasonPhrase());
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine());
			}

			// On a 2xx reply with a body, the live content stream is returned, and the flag stops
			// finally from shutting the manager down, which would close that stream under the
			// caller.
			if ((responseStatus >= 200) && (responseStatus <= 299)) {
				try {
					final HttpEntity ent = response.getEntity();
					if (ent != null) {
						final InputStream content = ent.getContent();
						streamReturned = true;
						return content;
					}
				} catch (Exception ex) {
					// If getContent throws, the error is printed and the method goes on to return
					// null with the client shut down; a 2xx reply with no entity also returns
					// null.
					ex.printStackTrace();
				}
			} else {
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine().getReasonPhrase()));
			}
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "Result: " + result);
			}
			return null;
		} finally {
			// Runs on every path except the one that returns a stream, exception paths included.
			if (!streamReturned) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Posts a caller-made CountingInputStreamEntity on a caller-supplied client and HttpPost.
	 * formObject only decides whether that entity is attached and is not read here. This method
	 * applies no timeouts, no debug logging and no HTTPS swap, and keeps fLength out of the query
	 * string. It clears the interceptors and shuts down the caller's connection manager at the
	 * end.
	 */
	protected String callWebServiceWithCount(CountingInputStreamEntity cise,
			String methodUrl, ContentValues parameters, InputStream formObject,
			String contentType, Header authorizationHeader,
			DefaultHttpClient webClient, HttpPost post)
			throws URISyntaxException, IOException, HttpResponseException,
			Exception {
		final Uri.Builder uriBuilder = webAddress.buildUpon();
		if (methodUrl != null) {
			uriBuilder.appendEncodedPath(methodUrl);
		}
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			if (!entry.getKey().equalsIgnoreCase("fLength")) {
				uriBuilder
						.appendQueryParameter(
								entry.getKey(),
								(entry.getValue() == null) ? "" : String
										.valueOf(entry.getValue()));
			}
		}

		URI finalUri;
		try {
			finalUri = new URI(uriBuilder.build().toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		final DefaultHttpClient webclient = webClient;

		webclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		// This interceptor reads the metrics but records nothing, so dataLogger receives no counts
		// from this method.
		webclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();
			}

		});

		HttpRequestBase httpRequest = null;
		// POST is the only request type here; its URI is replaced below and the headers are added
		// to any it already has.
		httpRequest = post;
		httpRequest.addHeader("Content-Type",
				(contentType == null ? "application/json; charset=utf-8"
						: contentType));
		// A null formObject sends the POST with a Content-Type header but no entity, even when
		// cise is given.
		if (formObject != null) {
			long length = -1L;
			if (parameters.getAsLong("fLength") != null)
				length = parameters.getAsLong("fLength");
			((HttpPost) httpRequest).setEntity(cise);
		}

		httpRequest.addHeader("ACCEPT", "application/json");
		httpRequest.addHeader("Accept-Encoding", "gzip");
		httpRequest.setURI(finalUri);

		if (authorizationHeader != null)
			httpRequest.addHeader(authorizationHeader);

		String result;
		try {
			// Executes with whatever params the caller's client already has.
			HttpResponse response = webclient.execute(httpRequest);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			int responseStatus = response.getStatusLine().getStatusCode();
			// Same 2xx test and gzip unwrapping as the other String-returning calls.
			if (responseStatus >= 200 && responseStatus <= 299) {
				final Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					response.setEntity(new GzipDecompressingEntity(response
							.getEntity()));
				}
				result = responseHandler.handleResponse(response);

			} else {
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine()
								.getReasonPhrase()));
			}
		} catch (HttpResponseException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// Interceptors are cleared from the caller's client before its manager is shut down,
			// each step guarded on its own.
			try {
				webclient.clearRequestInterceptors();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				webclient.clearResponseInterceptors();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				webclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				// catch this error and move on
				// Connection shutting error
			}
		}
		return result;
	}

	/**
	 * Public form of the String overload that builds the URI from baseurl instead of webAddress,
	 * so the base address can differ per call; debug and sslConnetion still come from the
	 * instance.
	 */
	public String callWebService(String baseurl, String methodUrl,
			ContentValues parameters, String formObject, WebMethod method,
			String contentType, Header authorizationHeader, boolean pZiped)
			throws URISyntaxException, IOException, HttpResponseException,
			Exception {
		HttpRequestBase httpRequest = null;

		// baseurl is parsed on every call, and webAddress is not read.
		final Uri.Builder uriBuilder = Uri.parse(baseurl).buildUpon();
		if (methodUrl != null) {
			uriBuilder.appendEncodedPath(methodUrl);
		}
		for (Map.Entry<String, Object> entry : parameters.valueSet()) {
			uriBuilder
					.appendQueryParameter(
							entry.getKey(),
							(entry.getValue() == null) ? "" : String
									.valueOf(entry.getValue()));
		}

		if (debug) {
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"URI: " + uriBuilder.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()),
					"Parameters: " + parameters.toString());
			Log.i(String.valueOf(getClass().getCanonicalName()), "RequestBody: " + formObject);
			Log.i(String.valueOf(getClass().getCanonicalName()), "WebMethod: " + method);
		}

		URI finalUri;
		try {
			finalUri = new URI(uriBuilder.build().toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		}
		DefaultHttpClient webclient = new DefaultHttpClient();
		// The HTTPS swap still follows the instance flag, not the scheme of baseurl.
		if (sslConnetion) {
			webclient = getHttpsClient(webclient);
		}

		webclient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}

		});

		webclient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpConnection connAdaptor = (HttpConnection) context
						.getAttribute(ExecutionContext.HTTP_CONNECTION);
				HttpConnectionMetrics metrics = connAdaptor.getMetrics();
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"ReceivedBytes = "
									+ String.valueOf(metrics
											.getReceivedBytesCount()));
					Log.i(String.valueOf(getClass().getCanonicalName()),
							"SentBytes = "
									+ String.valueOf(metrics.getSentBytesCount()));
				}
				if (dataLogger != null) {
					TrafficRecord todaysDataRecord = dataLogger
							.getTodaysRecord();
					dataLogger.addIncomingByteCount(todaysDataRecord,
							metrics.getReceivedBytesCount());
					dataLogger.addOutgoingByteCount(todaysDataRecord,
							metrics.getSentBytesCount());
				}
			}

		});

		switch (method) {
		case GET:
			httpRequest = new HttpGet();
			break;
		// Same POST-into-PUT fall-through as the other String overloads.
		case POST:
			httpRequest = new HttpPost();
		case PUT:
			if (method == WebMethod.PUT)
				httpRequest = new HttpPut();
			httpRequest.addHeader("Content-Type",
					(contentType == null ? "application/json; charset=utf-8"
							: contentType));
			if (formObject != null) {
				byte[] postDataBytes = null;
				try {
					if (pZiped == true) {
						postDataBytes = CompressionHelper.compress(formObject);
						httpRequest.addHeader("Content-Encoding", "gzip");
					} else {
						postDataBytes = formObject.getBytes("UTF8");
					}
				} catch (Exception e) {
				}
				// No entity is attached when encoding or compression failed.
				if (postDataBytes != null) {
					final ByteArrayEntity ent = new ByteArrayEntity(
							postDataBytes);
					((HttpEntityEnclosingRequest) httpRequest).setEntity(ent);
					if (debug)
						Log.i(String.valueOf(getClass().getCanonicalName()),
								"Content Length: "
										+ ((HttpEntityEnclosingRequest) httpRequest)
												.getEntity().getContentLength());
				}
			}
			break;
		case DELETE:
			httpRequest = new HttpDelete();
			break;
		}

		httpRequest.addHeader("ACCEPT", "application/json");
		httpRequest.addHeader("Accept-Encoding", "gzip");
		httpRequest.setURI(finalUri);

		if (authorizationHeader != null)
			httpRequest.addHeader(authorizationHeader);

		String result;
		try {
			// Timeouts follow the same debug rule as the other overloads.
			if (!debug) {
				// Set the timeout in milliseconds until a connection is
				// established.
				// the default value is zero, that means the timeout is not
				// used.
				final HttpParams httpParameters = webclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			}
			HttpResponse response = webclient.execute(httpRequest);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			int responseStatus = response.getStatusLine().getStatusCode();
			if (debug) {
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ String.valueOf(responseStatus));
				Log.i(String.valueOf(getClass().getCanonicalName()), "ResponseStatus: "
						+ response.getStatusLine().getReasonPhrase());
				Log.i(String.valueOf(getClass().getCanonicalName()),
						"ResponseStatus: " + response.getStatusLine());
			}
			// Success is limited to statuses 200 through 299, with gzip replies unwrapped before
			// reading.
			if (responseStatus >= 200 && responseStatus <= 299) {
				final Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
					response.setEntity(new GzipDecompressingEntity(response.getEntity()));
				}
				result = responseHandler.handleResponse(response);
				if (debug) {
					Log.i(String.valueOf(getClass().getCanonicalName()), "Result: " + result);
				}
			} else {
				throw new HttpResponseException(responseStatus,
						String.valueOf(response.getStatusLine()
								.getReasonPhrase()));
			}
		}catch(HttpResponseException e){
			 throw e; 
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			} finally{
			try {
				// Shutdown errors are ignored so they cannot mask the result or an exception
				// already thrown.
				webclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			}

		return result;
	}
}
