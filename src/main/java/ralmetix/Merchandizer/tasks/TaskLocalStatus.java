package ralmetix.Merchandizer.tasks;

/**
 * Device-side status codes. Only PendingSubmissionStatus (1) is defined.
 */
public class TaskLocalStatus
{
	public final static int PendingSubmissionStatus = 1;  //Mark a task that is done it the right statuses locally, but has not yet been submitted to the server.
}
