/*
 * Writes one log line per step of a prefetch run through the inherited writeLog, each line
 * prefixed with company and user so entries from different accounts can be told apart. Callers
 * pair the start and end methods around each fetch step (routes, route locations, merchandizing
 * info, location assets and questionnaires), and the stop and finish methods close the run. Dates
 * go through the formatters inherited from DeviceLogger: onnlyDateFormat for the requested ranges
 * and sdf for timestamps and route responses.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.DeviceLogger;

import java.util.Date;
import java.util.UUID;

public class PrefetchLogger extends DeviceLogger {
	String userName;
	String companyName;
	String logPrefix;

	public PrefetchLogger(Context context, String logFilePath, String folder,
			String username, String companyName) {

		super(context, logFilePath, folder);
		this.userName = username;
		this.companyName = companyName;
		// Built once here, so every message carries the same prefix; company c and user u give
		// "c/u".
		logPrefix = this.companyName + "/" + userName;
	}

	public void startPrefertch(Date lastCheckdate, Date newPrefetchSynctime,
			Date lastSynctime) {

		// The requested range is printed with onnlyDateFormat, while the closing and response
		// messages use sdf.
		String text = logPrefix + " prefetch start from "
				+ onnlyDateFormat.format(lastCheckdate) + " to "
				+ onnlyDateFormat.format(newPrefetchSynctime);
		writeLog(text);
	}

	public void stopPrefetch(Date date) {
		// The trailing newline leaves a blank line after the run's closing entry, which separates
		// one run from the next in the log.
		String text = logPrefix + " prefetch stopped at " + sdf.format(date)
				+ "\n";
		writeLog(text);
	}

	public void prefetchFinished(Date date) {
		String text = logPrefix + " prefetch ended at: " + sdf.format(date)
				+ "\n";
		writeLog(text);
	}

	public void getRoutesStart(Date pdtStartDate, Date pdtEndDate) {
		String text = logPrefix + " get routes start from "
				+ onnlyDateFormat.format(pdtStartDate) + " to "
				+ onnlyDateFormat.format(pdtEndDate);
		writeLog(text);
	}

	public void getRoutesEnd(Date pdtStartDate, Date pdtEndDate, int count) {
		// Unlike getRoutesStart, this line formats the same range with sdf and appends the number
		// of routes returned.
		String text = logPrefix + " respond get routes from "
				+ sdf.format(pdtStartDate) + " to " + sdf.format(pdtEndDate)
				+ " with " + String.valueOf(count) + " routes";
		writeLog(text);
	}

	public void FetchRouteLocationsStart(String routeID) {
		String text = logPrefix + " get routelocations start for route id : "
				+ routeID;
		writeLog(text);
	}

	public void FetchRouteLocationsEnd(int size) {
		String text = logPrefix + " respond get routelocations with "
				+ String.valueOf(size) + " routelocations";
		writeLog(text);
	}

	public void MerchandizingInfoFetchStart(String routeIDd) {
		String text = logPrefix + " get merchandizing info start for routeid "
				+ routeIDd.toString();
		writeLog(text);
	}

	public void MerchandizingInfoFetchEnd(String routeIDd, int count,
			boolean recached) {
		String text = "";
		// When recached is true the count is left out and the line says the info came from cache;
		// otherwise it reports the item count.
		if (recached) {
			text = logPrefix + " respond get merchandizing info for routeid "
					+ routeIDd.toString() + " from cache";
		} else {
			text = logPrefix + " respond get merchandizing info for routeid "
					+ routeIDd.toString() + " with " + String.valueOf(count)
					+ " items";
		}
		writeLog(text);
	}

	public void stopPrefetchOnMerchandizingInfoFetch(int msize, int fetched) {
		// Progress is written as fetched over total, e.g. fetched 3 with msize 10 gives "Fetched
		// 3/10", followed by a blank line.
		String text = logPrefix + " stop prefetch on merchinfo fetch. Fetched "
				+ String.valueOf(fetched) + "/" + String.valueOf(msize) + "\n";
		writeLog(text);
	}

	public void startGetLocationAssets(UUID locationid) {

		String text = logPrefix + " start get assets for  routelocation id : "
				+ locationid.toString();

		writeLog(text);

	}

	public void endGetLocationAssets(UUID locationid, int size) {
		String text = logPrefix + " respond get assets for routelocation id : "
				+ locationid.toString() + " with " + String.valueOf(size)
				+ " assets";
		writeLog(text);

	}

	public void startGetQuestionnaire(int qid) {

		// The questionnaire id is logged under the label of a location type id.
		String text = logPrefix
				+ " start get questionnaires for  location type id : "
				+ String.valueOf(qid);

		writeLog(text);

	}

	public void endGetQuestionnaire(int qid, int count) {
		String text = logPrefix
				+ " respond get questionnaires for  location type id : "
				+ String.valueOf(qid) + " with " + String.valueOf(count)
				+ " questionnaires";
		writeLog(text);

	}

}
