/*
 * Stores offline queue items in the ORMLite table queueTable and serves them through the
 * IQueueDatabaseHelper calls. The constructor gets the QueueItem DAO once, and every queue method
 * goes through it. Each method turns an SQLException into a printed stack trace and a fallback
 * result: an empty vector, -1, or nothing. The table is made in onCreate when the database file is
 * first created.
 */
package ralmetix.AndroidHelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.queue.IQueueDatabaseHelper;
import ralmetix.AndroidHelper.queue.QueueItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * ORMLite database holding the offline queue (table queueTable).
 */
public abstract class ORMDatabaseHelperWithQueue extends ORMDatabaseHelper implements IQueueDatabaseHelper<ConnectionSource> {

    private Dao<QueueItem, Integer> queueDao;

    public ORMDatabaseHelperWithQueue(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, databaseVersion);
        try {
            queueDao = getDao(QueueItem.class);
            // With the object cache off, each query builds new QueueItem objects instead of
            // handing back instances shared with earlier queries.
            queueDao.setObjectCache(false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unprocessed items, highest priority first, then oldest first; empty on a database error.
     */
    @Override
    public Vector<QueueItem> getQueueItems() {
        Vector<QueueItem> queueItems = new Vector<QueueItem>();
        try {
            // The boolean in orderBy means ascending, so false sorts priority high to low: an item
            // with priority 5 comes before one with priority 2, whatever their ages.
            List<QueueItem> items = queueDao.queryBuilder().orderBy("priority", false).orderBy("createDate", true)
                    .where().eq("processed", false).query();
            queueItems.addAll(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queueItems;
    }

    /**
     * @return the id given to the item, or -1 on a database error
     */
    @Override
    public long insertQueueItem(QueueItem queueItem) {
        try {
            queueDao.create(queueItem);
            // create writes the generated id back into the item, so getId returns the new row's id
            // here.
            return queueItem.getId();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int updateQueueItem(QueueItem queueItem) {
        try {
            // Returns the count of rows changed: 1 when a row has the item's id, 0 when none does.
            return queueDao.update(queueItem);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int deleteQueueItem(QueueItem queueItem) {
        try {
            // As in update, returns 0 when no row has the item's id.
            return queueDao.delete(queueItem);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void createQueueTable(ConnectionSource connectionSource) {
        try {
            // Does nothing when the table already exists, so it can run on every creation.
            TableUtils.createTableIfNotExists(connectionSource, QueueItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // An override must call super.onCreate, or the queue table is not created.
        createQueueTable(connectionSource);
    }
}
