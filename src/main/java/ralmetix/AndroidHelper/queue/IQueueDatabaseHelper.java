package ralmetix.AndroidHelper.queue;

import java.util.Vector;

/**
 * Storage of QueueItems; T is what createQueueTable works on (a connection source or database).
 */
public interface IQueueDatabaseHelper<T> {

    /**
     * The unprocessed items, highest priority first, then oldest first.
     */
    Vector<QueueItem> getQueueItems();

    long insertQueueItem(QueueItem queueItem);

    int updateQueueItem(QueueItem queueItem);

    int deleteQueueItem(QueueItem queueItem);

    void createQueueTable(T database);
}
