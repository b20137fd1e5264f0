/*
 * Thin QueueMonitor subclass that passes a lock, and optionally an interval, to its base
 * constructors.
 */
package ralmetix.Merchandizer.db;

import ralmetix.AndroidHelper.queue.QueueMonitor;

public class MerchandizerQueueMonitor extends QueueMonitor {

	public MerchandizerQueueMonitor(Object lock) {
		super(lock);
	}
	
	public MerchandizerQueueMonitor(Object lock, long interval){
		super(lock, interval);			
	}
}
