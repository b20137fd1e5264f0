/*
 * Appends one time-stamped line per writeLog call to logFile, after making sure the folder exists.
 * writeLog is synchronized, so calls on one logger do not interleave and use sdf one at a time.
 */
package ralmetix.AndroidHelper;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to a log file, creating its folder when needed.
 */
public class DeviceLogger {

    protected Context context;
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    protected SimpleDateFormat onnlyDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final String logFile;
    private final String folder;

    public DeviceLogger(Context context, String logFile, String folder) {
        this.context = context;
        this.logFile = logFile;
        this.folder = folder;
    }

    /**
     * Writes "yyyy-MM-dd HH:mm:ss text" as one line; a failure to write is only printed.
     */
    protected synchronized void writeLog(String text) {
        // The result of mkdirs is not checked; if the folder is still missing, the FileWriter
        // below throws and the error is only printed.
        new File(folder).mkdirs();
        FileWriter writer = null;
        try {
            // true opens the file in append mode, so earlier lines are kept.
            writer = new FileWriter(logFile, true);
            writer.write(sdf.format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
