/*
 * Runs off the main thread. doInBackground zips every file in the log folder into zipPath and
 * streams the zip to the cache manager's submitLogFiles. onPostExecute then hands the result to
 * the listener on the main thread. Every outcome arrives as a FileUploadResult instead of an
 * exception.
 */
package ralmetix.Merchandizer;

import android.net.Uri;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import ralmetix.AndroidHelper.compression.ZipHelper;
import ralmetix.AndroidHelper.webservices.CountingInputStreamEntity;

import java.io.File;
import java.io.FileInputStream;

/**
 * Zips the log folder and uploads the zip to the server ({company}/files/file).
 */
public class FileUploader extends AsyncTask<Void, Void, FileUploader.FileUploadResult> {

	public interface onUploadFinishListener {
		void onUploadFinish(FileUploadResult result);
	}

	public static class FileUploadResult {
		/**
		 * Taken from submitLogFiles' return value. It stays false if anything before or during the
		 * upload throws.
		 */
		private boolean oK;
		private String errorMessage;
		private String zipFileName;

		public boolean isOK() {
			return oK;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public String getZipFileName() {
			return zipFileName;
		}
	}

	private final String logFolder;
	private final String zipPath;
	private final onUploadFinishListener listener;
	/** The server command that asked for the upload; null for one the user starts. */
	private final String commandID;

	public FileUploader(onUploadFinishListener listener, String logFolder, String zipPath) {
		this(logFolder, zipPath, listener, null);
	}

	public FileUploader(String logFolder, String zipPath, onUploadFinishListener listener, String commandID) {
		this.logFolder = logFolder;
		this.zipPath = zipPath;
		this.listener = listener;
		this.commandID = commandID;
	}

	@Override
	protected FileUploadResult doInBackground(Void... params) {
		FileUploadResult result = new FileUploadResult();
		// The name is filled in before the try, so even a failed result reports which zip was
		// meant.
		result.zipFileName = new File(zipPath).getName();
		try {
			File[] logs = new File(logFolder).listFiles();
			// listFiles returns null for a missing or unreadable folder. That case becomes an
			// empty file list instead of a null dereference.
			Uri[] files = new Uri[logs == null ? 0 : logs.length];
			for (int i = 0; i < files.length; i++) {
				files[i] = Uri.fromFile(logs[i]);
			}
			ZipHelper.zip(files, zipPath, null, false);
			File zip = new File(zipPath);
			FileInputStream stream = new FileInputStream(zip);
			// The upload listener ignores progress. The entity is given the zip's length up front.
			CountingInputStreamEntity entity = new CountingInputStreamEntity(stream, zip.length(),
					new CountingInputStreamEntity.UploadListener() {
						@Override
						public void onBytesWritten(long bytesWritten) {
						}
					});
			result.oK = CommonHelper.getCacheManager().submitLogFiles(null, result.zipFileName, commandID, entity, stream,
					new DefaultHttpClient(), new HttpPost());
		} catch (Exception ex) {
			ex.printStackTrace();
			result.errorMessage = ex.getMessage();
		}
		return result;
	}

	@Override
	protected void onPostExecute(FileUploadResult result) {
		// A null listener is allowed, and the result is then dropped.
		if (listener != null) {
			listener.onUploadFinish(result);
		}
	}
}
