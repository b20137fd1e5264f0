/*
 * Runs a background check when an existing database is opened, and calls the subclass's syncTables
 * once more days have passed since the last sync than the stored period allows. When the database
 * is first created, onCreate builds the parent schema and then creates the SyncDatabaseRecord
 * table. It seeds that table with one row under a fixed UUID, the current date and a seven-day
 * period. The worker thread reads and rewrites that same row, so every path depends on the fixed
 * identifier. syncTables always runs off the calling thread.
 */
package ralmetix.AndroidHelper.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.lang.DateHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

/**
 * Ebabled for DBSync functions
 *
 */
public abstract class ORMDbHelperCacheQueueTrafficSyncable extends ORMDbHelperCacheQueueTraffic implements ICleanableDatabase<ConnectionSource> {

    /**
     * Stays null if the lookup fails; the seeding step and the worker thread both skip their
     * database work in that case.
     */
    private Dao<SyncDatabaseRecord, UUID> syncRecordDao;
    private ProgressDialog pd;

    /**
     * Only written into the seeded row; the worker compares elapsed days against the stored value,
     * not against this constant.
     */
    private static final int DEFAULT_SYNC_PERIOD = 7;

    /**
     * Primary key of the single sync row. If it changes, an existing row is no longer found,
     * queryForId returns null and sync never runs.
     */
    private static final String DEFAULT_RECORD_ID = "6c28cb02-2d83-11e6-b67b-9e71128cae77";

    public ORMDbHelperCacheQueueTrafficSyncable(Context context, String name, int DBVersion) {
        super(context, name, DBVersion);

        try {
            if (databaseExists()) {

                try {
                    syncRecordDao = getDao(SyncDatabaseRecord.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Started even when getDao failed; the thread then only posts its message.
                syncDataBase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize Data
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        super.onCreate(db, connectionSource);
        // Runs after the parent schema is built, so the sync table is added alongside the parent
        // tables.
        createLastSyncDateTable(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public void createLastSyncDateTable(ConnectionSource db) {

        try {
            TableUtils.createTable(connectionSource, SyncDatabaseRecord.class);

            // Seeding with the creation time starts the clock, so the first sync waits until more
            // than the period has passed.
            SyncDatabaseRecord record = new SyncDatabaseRecord();
            record.setID(UUID.fromString(DEFAULT_RECORD_ID));

            record.setLastSync(new Date());
            record.setSyncPeriod(DEFAULT_SYNC_PERIOD);

            // Fetched here as well because the constructor only fetches the DAO for a database
            // that already exists; a failure is ignored and leaves the field null.
            try {
                syncRecordDao = getDao(SyncDatabaseRecord.class);
            } catch (Exception ex) {
            }

            if (syncRecordDao != null) {
                // createOrUpdate keeps a single row under the fixed ID even if seeding runs twice.
                syncRecordDao.createOrUpdate(record);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncDataBase() {
        CleanThread cleanThread = new CleanThread();
        cleanThread.start();
    }

    /**
     * Called on the worker thread, and only when the period has been exceeded.
     */
    protected abstract void syncTables();

    private class CleanThread extends Thread {
        /**
         * new Handler() binds to the Looper of the thread that constructs CleanThread, so
         * syncDataBase must be called from a thread that has a Looper. handleMessage is empty.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        @Override
        public void run() {
            if (syncRecordDao != null) {

                try {
                    long diferenceDays = 0l;
                    SyncDatabaseRecord lastSync = syncRecordDao.queryForId(UUID.fromString(DEFAULT_RECORD_ID));

                    if (lastSync != null) {

                        // The current time comes first, so the result is positive when the last
                        // sync lies in the past. With a period of 7, a difference of 7 does not
                        // trigger a sync, but 8 does.
                        diferenceDays = DateHelper.differenceDays(new Date(), lastSync.getLastSync());
                        // Update the last sync date
                       if (diferenceDays > lastSync.getSyncPeriod()) {
                            syncTables();


                            // Stored only after syncTables returns, so a sync that throws leaves
                            // the old date and is retried at the next check.
                            lastSync.setLastSync(new Date());
                            syncRecordDao.createOrUpdate(lastSync);
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Posted whether or not a sync ran.
            handler.sendEmptyMessage(0);

        }
    }

}
