/*
 * Dumps every pending queue item from the local database into the device log, one multi-line block
 * per item, so the queue contents end up in the log files. backUpQueueItems reads the queue once
 * and writes it as a single log entry; getQueueItemRow formats each item's fields and adds the
 * dates and company only when they are set.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.DeviceLogger;
import ralmetix.AndroidHelper.database.ORMDbHelperCacheQueueTrafficSyncable;
import ralmetix.AndroidHelper.queue.QueueItem;

import java.util.Vector;

public class QueueItemsLogger extends DeviceLogger {

	
	ORMDbHelperCacheQueueTrafficSyncable database;

	public QueueItemsLogger(Context context, String logFilePath, String folder, ORMDbHelperCacheQueueTrafficSyncable database) {
		super(context, logFilePath, folder);
		this.database = database;
	}

	public void backUpQueueItems() {

		try {

			// With no database nothing is written at all, not even the empty-queue message.
			if (null != database) {

				StringBuilder sb = new StringBuilder();
				// Two leading newlines set the dump apart from earlier log entries.
				sb.append("\n");
				sb.append("\n");

				Vector<QueueItem> queue = database.getQueueItems();

				if (null != queue && queue.size() > 0) {

					for (QueueItem cache : queue) {
						sb.append(getQueueItemRow(cache));
						sb.append("\n");
					}

					writeLog(sb.toString());
				} else {
					writeLog("There are no queue items.");
				}

			}
		} catch (Exception ex) {
			// Any failure while reading or formatting is printed and passed to the error file
			// logger instead of being thrown to the caller.
			ex.printStackTrace();

			CommonHelper.getErrorFileLogger(context).onExceptionOccured(ex);
		}

	}

	private String getQueueItemRow(QueueItem cache) {

		StringBuilder sb = new StringBuilder();

		sb.append("ID: ");
		sb.append(cache.getId());
		sb.append("\n");

		sb.append("Content: ");
		sb.append(cache.getContent());
		sb.append("\n");

		sb.append("Priority: ");
		sb.append(cache.getPriority());

		sb.append("\n");
		sb.append("ItemType: ");
		sb.append(cache.getItemType());

		// Null fields are skipped, so an item with no recorded attempt has no LastAttemptDate
		// line.
		if (cache.getCreateDate() != null) {
			sb.append("\n");
			sb.append("CreateDate Date: ");
			sb.append(cache.getCreateDate());
		}
		
		if (cache.getLastAttemptDate() != null) {
			sb.append("\n");
			sb.append("LastAttemptDate: ");
			sb.append(cache.getLastAttemptDate());

		}
		
		if (cache.getCompanyName() != null) {
			sb.append("\n");
			sb.append("CompanyName: ");
			sb.append(cache.getCompanyName());

		}
		sb.append("\n");
		sb.append("ContentChecksum: ");
		sb.append(cache.isProcessed());

		sb.append("\n");

		return sb.toString();
	}

}
