package ralmetix.AndroidHelper.database;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * The top of the ORMLite helper chain as a test database; syncTables counts down SYNCED.
 */
public class TestOrmDatabase extends ORMDbHelperCacheQueueTrafficSyncable {

    /** Static: the sync thread can start inside the super constructor. */
    public static volatile CountDownLatch SYNCED = new CountDownLatch(1);

    public TestOrmDatabase(Context context) {
        super(context, "test.db", 1);
    }

    @Override
    protected void syncTables() {
        SYNCED.countDown();
    }
}
