package ralmetix.AndroidHelper.queue;

import android.util.Log;

/**
 * Sends the stored queue items on its own thread. Each pass takes the unprocessed items in the
 * order the database gives them (priority, then age) and hands them to processItem; the first
 * failure ends the pass, so the remaining items wait for the next one. Between passes the thread
 * waits on the lock it shares with a QueueMonitor, which wakes it every interval, and with
 * addToQueue, which wakes it at once.
 */
public abstract class QueueManager implements Runnable {

    protected IQueueDatabaseHelper<?> dbHelper;
    private final Object lock;
    private final boolean debug;
    private volatile boolean finish = false;
    private volatile boolean active = false;

    public QueueManager(IQueueDatabaseHelper<?> dbHelper, Object lock, boolean debug) {
        this.dbHelper = dbHelper;
        this.lock = lock;
        this.debug = debug;
    }

    /**
     * Sends one item. True when it was delivered; the implementation removes or updates it.
     */
    public abstract boolean processItem(QueueItem item, boolean isExplicit);

    public abstract void handleProcessResult(QueueItem item, boolean result, boolean isExplicit);

    @Override
    public void run() {
        while (!shouldFinish()) {
            active = true;
            try {
                for (QueueItem item : dbHelper.getQueueItems()) {
                    if (shouldFinish())
                        break;
                    boolean result = processItem(item, false);
                    handleProcessResult(item, result, false);
                    if (debug)
                        Log.i(getClass().getCanonicalName(), "Queue item " + item.getId() + " sent: " + result);
                    if (!result)
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                active = false;
            }
            synchronized (lock) {
                if (shouldFinish())
                    break;
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Stores the item and wakes the sending thread.
     */
    public void addToQueue(QueueItem item) {
        dbHelper.insertQueueItem(item);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Lets the thread end after the item it is sending; run may be started again after
     * startQueue.
     */
    public void stopQueue() {
        finish = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void startQueue() {
        finish = false;
    }

    public boolean shouldFinish() {
        return finish;
    }

    /**
     * True while a pass is sending items.
     */
    public boolean isActive() {
        return active;
    }
}
