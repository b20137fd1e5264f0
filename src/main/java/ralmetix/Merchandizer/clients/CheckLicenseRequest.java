/*
 * Checks a company's licence off the main thread and hands a CheckLicenseResult to the listener.
 * handleRequest starts an AsyncTask whose background step calls
 * ClientsWebServiceCacheManager.checkClientLicense. Any exception is logged to the error file and
 * turned into a failed result, with a message where one can be chosen. onPostExecute then passes
 * the result to the listener on the UI thread.
 */
package ralmetix.Merchandizer.clients;

import android.content.Context;
import android.os.AsyncTask;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;

public class CheckLicenseRequest extends BaseClientRequestHanlder  {
	private ClientsWebServiceCacheManager clientsWebServiceCacheManager;
	private Context context;
	private String companyName;
	public CheckLicenseRequest(Context context, ClientsWebServiceCacheManager clientsWebServiceCacheManager, String companyName,OnClientRequestListener listener)
	{
		super(listener);
		this.context = context;
		this.clientsWebServiceCacheManager =clientsWebServiceCacheManager;
		this.companyName = companyName;
	}
	@Override
	public void handleRequest() {
		// A new task is built per call, since an AsyncTask instance can be executed only once; the
		// listener is the one kept by the base class.
		new CheckLicense(this.clientsWebServiceCacheManager,listener, this.companyName).execute();
		
	}
	
	
	private class CheckLicense extends AsyncTask<Void, Void, CheckLicenseResult>
	{
		private ClientsWebServiceCacheManager clientsWebServiceCacheManager;
		private OnClientRequestListener listener;
		private String companyName;
		
		public CheckLicense(ClientsWebServiceCacheManager clientsWebServiceCacheManager, OnClientRequestListener listener, String companyName) {
			this.clientsWebServiceCacheManager = clientsWebServiceCacheManager;
			this.listener = listener;
			this.companyName = companyName;
		}
		
		@Override
		protected CheckLicenseResult doInBackground(Void... params) {
			CheckLicenseResult result = new CheckLicenseResult();
			try
			{
				boolean isok = clientsWebServiceCacheManager.checkClientLicense(companyName);
				result.setOk(isok);
			}
			catch (ClientsRequestException ex)
			{
				ex.printStackTrace();
				CommonHelper.getErrorFileLogger(this.clientsWebServiceCacheManager.getContext()).onExceptionOccured(ex);
				result.setOk(false);
				// Only codes 90 and 103 get a localized message, read through the outer class's
				// context; any other code sets no message on the failed result.
				switch(ex.getErrorCode())
				{
				// licence service unreachable
				case 90 : result.setErrorMessage(context.getString(R.string.LICENCE_SERVICE_UNREACHABLE));break;
				// company name is archived
				case 103 : result.setErrorMessage(context.getString(R.string.LICENSE_COMPANY_NAME_IS_ARCHIVED));break;				
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				CommonHelper.getErrorFileLogger(this.clientsWebServiceCacheManager.getContext()).onExceptionOccured(ex);
				result.setOk(false);
				// Other failures carry the exception's own message, which may be null.
				result.setErrorMessage(ex.getMessage());
			}	
			
			return result;
		}
		
		@Override
		protected void onPostExecute(CheckLicenseResult result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the listener may update views
			// directly.
			listener.onFinishRequest(result);
		}
	}
	
	
}
