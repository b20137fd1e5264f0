package ralmetix.Merchandizer;

import android.content.Context;

/**
 * The app's device log (DeviceLog in the log folder).
 */
public class DeviceLogger extends ralmetix.AndroidHelper.DeviceLogger {

	public DeviceLogger(Context context, String logFilePath, String folder) {
		super(context, logFilePath, folder);
	}

	public void tasksCleaned(int count) {
		writeLog("Ended tasks removed from the database: " + count);
	}
}
