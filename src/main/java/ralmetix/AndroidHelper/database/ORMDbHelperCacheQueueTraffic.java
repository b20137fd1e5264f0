/*
 * Keeps one TrafficRecord row per day and adds the byte counts a WebServiceClient reports to it.
 * Each row is keyed by the midnight of its day. getTodaysRecord finds or creates the day's row;
 * the add methods change the passed record in memory and write it back. getTrafficRecordsUpToDate
 * picks the unsent rows by day. The record methods are synchronized on the helper, so two calls on
 * the same record do not interleave their read-add-write.
 */
package ralmetix.AndroidHelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.webservices.ITrafficLogger;
import ralmetix.AndroidHelper.webservices.TrafficRecord;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adds the per-day traffic records (table TrafficRecord) to the cache and queue database; it is
 * the ITrafficLogger a WebServiceClient reports to.
 */
public abstract class ORMDbHelperCacheQueueTraffic extends ORMDatabaseHelperCacheQueue implements ITrafficLogger<ConnectionSource> {

    private Dao<TrafficRecord, Integer> trafficDao;

    public ORMDbHelperCacheQueueTraffic(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, databaseVersion);
        try {
            trafficDao = getDao(TrafficRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the time to local midnight in the default time zone: 14:35:12.250 becomes 00:00:00.000
     * of the same day.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public synchronized TrafficRecord getTodaysRecord() {
        Date today = startOfDay(new Date());
        try {
            // eq matches only the exact midnight value, so the lookup depends on every stored
            // createDate being cut by startOfDay.
            TrafficRecord record = trafficDao.queryBuilder().where().eq("createDate", today).queryForFirst();
            if (record == null) {
                record = new TrafficRecord(today);
                // create also sets the record's generated id, so later createOrUpdate calls update
                // this row instead of adding another one.
                trafficDao.create(record);
            }
            return record;
        } catch (SQLException e) {
            e.printStackTrace();
            // The caller still gets a record for today whose counts add up in memory, though it is
            // not in the table.
            return new TrafficRecord(today);
        }
    }

    @Override
    public synchronized void addIncomingByteCount(TrafficRecord record, long byteCount) {
        // The count is added to the running total and saved: 1,000 bytes plus 250 becomes 1,250.
        record.setTotalIncomingByteCount(record.getTotalIncomingByteCount() + byteCount);
        updateOrCreateTrafficRecord(record);
    }

    @Override
    public synchronized void addOutgoingByteCount(TrafficRecord record, long byteCount) {
        record.setTotalOutgoingByteCount(record.getTotalOutgoingByteCount() + byteCount);
        updateOrCreateTrafficRecord(record);
    }

    /**
     * The records not yet sent of the days before date, and of date's own day too when
     * includeDate is set; null on a database error.
     */
    public synchronized List<TrafficRecord> getTrafficRecordsUpToDate(Date date, boolean includeDate) {
        // A date at 15:00 gives that day's 00:00 as the limit.
        Date limit = startOfDay(date);
        try {
            Where<TrafficRecord, Integer> where = trafficDao.queryBuilder().orderBy("createDate", true).where();
            // Records of the limit's own day have createDate equal to the limit, so le includes
            // them and lt leaves them out.
            if (includeDate)
                where.le("createDate", limit);
            else
                where.lt("createDate", limit);
            // and() joins the day test with sentDate IS NULL, which keeps only records not yet
            // submitted; the results are sorted oldest first.
            return where.and().isNull("sentDate").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void updateOrCreateTrafficRecord(TrafficRecord record) {
        try {
            // Inserts the record when it has no row yet, and updates its row by id otherwise.
            trafficDao.createOrUpdate(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // The parent's tables are created first; the traffic table is added only when it does not
        // exist.
        super.onCreate(db, connectionSource);
        try {
            TableUtils.createTableIfNotExists(connectionSource, TrafficRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
