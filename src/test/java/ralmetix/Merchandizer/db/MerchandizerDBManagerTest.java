/*
 * Builds MerchandizerDBManager for the app and checks that the helper chain's tables exist. It
 * then seeds tasks with a past end date, a future end date and no end date, and backdates the sync
 * record by eight days. Finally it reopens the database, waits for the device log line reporting
 * the removal, and counts the tasks that remain.
 */
package ralmetix.Merchandizer.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import ralmetix.AndroidHelper.database.SyncDatabaseRecord;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.model.TaskInfo;

public class MerchandizerDBManagerTest extends AppTest {

    private static TaskInfo task(Date end) {
        TaskInfo task = new TaskInfo();
        task.setID(UUID.randomUUID());
        task.setEndDate(end);
        return task;
    }

    /** Made with the helper chain's tables; opened a week after the last clean-up, it drops the tasks that have ended and logs how many. */
    @Test(timeout = 20000)
    public void endedTasksAreCleanedAWeekAfterTheLastCleanUp() throws Exception {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        MerchandizerDBManager db = new MerchandizerDBManager(app);
        // All three named tables must be present in sqlite_master.
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "sqlite_master",
                "type = 'table' AND name IN ('cacheTable', 'queueTable', 'TrafficRecord')"));
        TaskInfo open = task(new Date(System.currentTimeMillis() + day));
        // Only this task, which ended a day ago, is expected to go; the future and null end dates
        // stay, so 3 − 1 = 2 remain.
        db.getTaskInfoDao().create(task(new Date(System.currentTimeMillis() - day)));
        db.getTaskInfoDao().create(open);
        db.getTaskInfoDao().create(task(null));
        Dao<SyncDatabaseRecord, UUID> sync = db.getDao(SyncDatabaseRecord.class);
        // Takes the first sync record, which must already exist in the new database; get(0) throws
        // if the table is empty.
        SyncDatabaseRecord record = sync.queryForAll().get(0);
        // Eight days back is past the seven days after which opening runs the clean-up.
        record.setLastSync(new Date(System.currentTimeMillis() - 8 * day));
        sync.update(record);
        // Closing lets the new instance below perform its open-time work on the seeded data.
        db.close();

        MerchandizerDBManager reopened = new MerchandizerDBManager(app);
        // The count is logged after the tasks are gone (the test's timeout fails it if never).
        File log = new File(Environment.getExternalStorageDirectory(), "NFC Field Service/Log/DeviceLog.txt");
        // Polls the log file, idling the main looper on each pass so work posted to it can run.
        while (!log.exists() || !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("removed from the database: 1")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, reopened.getTaskInfoDao().countOf());
        // The survivor with the future end date is still found by its ID.
        assertEquals(open.getID(), reopened.getTaskInfoDao().queryForId(open.getID()).getID());
    }
}
