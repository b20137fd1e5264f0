/*
 * Runs the SQLite-backed queue and cache managers under Robolectric against real database files
 * and checks what they hand back. The queue part inserts three items and reads the queue. A shared
 * helper then runs one cache scenario against each ICacheDatabaseHelper: insert, look up by
 * checksum, then delete by age. Each manager has its own file, so counts from one cannot leak into
 * the other.
 */
package ralmetix.AndroidHelper.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.cache.ICacheDatabaseHelper;
import ralmetix.AndroidHelper.queue.QueueItem;

import java.util.Date;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelpersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void rawSqliteManagersStoreAndReadQueueAndCacheItems() {
        // Anonymous subclasses supply an empty onUpgrade; with version 1 on a fresh file there is
        // nothing to migrate.
        DatabaseDataManagerCacheQueue cacheQueue = new DatabaseDataManagerCacheQueue(ctx, "cq.db", 1) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        cacheQueue.insertQueueItem(new QueueItem("demo", "low", 10, new Date(1000), null, 1, false));
        cacheQueue.insertQueueItem(new QueueItem("demo", "sent", 90, new Date(1000), null, 1, true));
        cacheQueue.insertQueueItem(new QueueItem("demo", "high", 50, new Date(2000), null, 1, false));
        // Of the three inserted items the test requires exactly two back, with the one whose
        // content is "high" first and its 2000 ms creation date kept.
        Vector<QueueItem> queued = cacheQueue.getQueueItems();
        assertEquals(2, queued.size());
        assertEquals("high", queued.get(0).getContent());
        assertEquals(new Date(2000), queued.get(0).getCreateDate());

        assertCacheItemsReadBack(cacheQueue);
        assertCacheItemsReadBack(new DatabaseDataManagerWithCache(ctx, "c.db", 1) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
    }

    /** A checksum-only item keeps its date and server checksum; items older than a date go. */
    private static void assertCacheItemsReadBack(ICacheDatabaseHelper<?> db) {
        // Three days back is 3*24*3600*1000L = 259,200,000 ms; the cutoff below is one day,
        // 86,400,000 ms, so this item is older than the cutoff.
        Date retrieved = new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        CacheItem item = new CacheItem(7, null, "demo/routes?rs=1", false);
        item.setContentChecksum("server-sum");
        item.setRetrievalDate(retrieved);
        db.insertCacheItem(item);
        db.insertCacheItem(new CacheItem(7, "{\"OK\":true}", "demo/other", true));

        // Items are looked up by 7 and the checksum of the request string, so the lookup rebuilds
        // that checksum from the same text.
        List<CacheItem> read = db.getCacheItems(7, CacheItem.calculateChecksum("demo/routes?rs=1"));
        assertEquals(1, read.size());
        assertEquals("server-sum", read.get(0).getContentChecksum());
        assertEquals(retrieved, read.get(0).getRetrievalDate());

        // Exactly one row must go, the routes item retrieved three days before; demo/other must
        // survive the delete.
        assertEquals(1, db.deleteCacheItems(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L), 7));
        assertEquals(1, db.getCacheItems(7, CacheItem.calculateChecksum("demo/other")).size());
    }
}
