/*
 * Runs a loop that sleeps for checkInterval, then calls notifyAll on the shared lock, until finish
 * is set. stop sets the flag and interrupts the recorded thread to cut the sleep short.
 */
package ralmetix.AndroidHelper.queue;

/**
 * Wakes the threads waiting on the shared lock (the QueueManager) every checkInterval
 * milliseconds until stopped.
 */
public class QueueMonitor implements Runnable {

    private static final long DEFAULT_CHECK_INTERVAL = 5000;

    private final Object lock;
    private volatile long checkInterval;
    private volatile boolean finish = false;
    /**
     * The thread run is on, recorded so that stop can interrupt its sleep.
     */
    private Thread thread;

    public QueueMonitor(Object lock) {
        this(lock, DEFAULT_CHECK_INTERVAL);
    }

    public QueueMonitor(Object lock, long checkInterval) {
        this.lock = lock;
        this.checkInterval = checkInterval;
    }

    @Override
    public void run() {
        // Set only once run has begun; a stop before that only sets the flag.
        thread = Thread.currentThread();
        while (!shouldFinish()) {
            try {
                Thread.sleep(checkInterval);
            } catch (InterruptedException e) {
                // After an interrupt from stop, the loop test sees finish and ends. An interrupt
                // without stop only starts a new sleep.
                continue;
            }
            // Checked again after the sleep, so a stop during the sleep sends no final wake-up.
            if (shouldFinish())
                break;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    /**
     * Takes effect from the next wait.
     */
    public void setCheckInterval(long checkInterval) {
        this.checkInterval = checkInterval;
    }

    /**
     * Only clears the flag; run must still be started on a thread.
     */
    public void start() {
        finish = false;
    }

    /**
     * Ends the running thread without a last wake-up.
     */
    public void stop() {
        finish = true;
        Thread running = thread;
        if (running != null)
            running.interrupt();
    }

    public boolean shouldFinish() {
        return finish;
    }
}
