package ralmetix.Merchandizer;

import android.content.Context;
import android.util.Log;

import ralmetix.AndroidHelper.DeviceLogger;

/**
 * Writes the exceptions the app catches, with their stack traces, to the error log file.
 */
public class ErrorLogger extends DeviceLogger {

	public ErrorLogger(Context context, String logFilePath, String folder) {
		super(context, logFilePath, folder);
	}

	public void onExceptionOccured(Exception ex) {
		writeLog(Log.getStackTraceString(ex));
	}
}
