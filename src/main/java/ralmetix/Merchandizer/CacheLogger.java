/*
 * Reads every cache item from the database and writes them, field by field, as one entry of the
 * cache log through the inherited writeLog. Failures are printed and handed to the error file
 * logger instead of being thrown.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.DeviceLogger;
import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.Merchandizer.db.MerchandizerDBManager;

import java.util.List;

/**
 * Copies the stored cache items into the cache log, so they travel with the log files.
 */
public class CacheLogger extends DeviceLogger {

	private MerchandizerDBManager database;

	public CacheLogger(Context context, String logFilePath, String folder, MerchandizerDBManager database) {
		super(context, logFilePath, folder);
		this.database = database;
	}

	public void backupCacheItems() {
		try {
			List<CacheItem> items = database.getCacheItemDao().queryForAll();
			// An empty table still writes a line, so the log shows that the backup ran.
			if (items.isEmpty()) {
				writeLog("There are no cache items.");
				return;
			}
			StringBuilder sb = new StringBuilder("\n");
			for (CacheItem item : items) {
				sb.append("ID: ").append(item.getId())
						.append("\nContentType: ").append(item.getContentType())
						.append("\nParameters: ").append(item.getParameters())
						.append("\nRetrievalDate: ").append(item.getRetrievalDate())
						.append("\nContentChecksum: ").append(item.getContentChecksum())
						.append("\nContent: ").append(item.getContent()).append("\n\n");
			}
			writeLog(sb.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, whether from the query or from the log write, ends here and is not
			// rethrown.
			CommonHelper.getErrorFileLogger(context).onExceptionOccured(ex);
		}
	}
}
