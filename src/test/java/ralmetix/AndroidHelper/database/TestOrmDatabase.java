package ralmetix.AndroidHelper.database;

import android.content.Context;

/**
 * The top of the ORMLite helper chain as a test database; its weekly clean-up does nothing.
 */
public class TestOrmDatabase extends ORMDbHelperCacheQueueTrafficSyncable {

    public TestOrmDatabase(Context context) {
        super(context, "test.db", 1);
    }

    @Override
    protected void syncTables() {
    }
}
