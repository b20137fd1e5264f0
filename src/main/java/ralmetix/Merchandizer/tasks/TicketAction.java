/*
 * Integer codes for what to do with a ticket result.
 */
package ralmetix.Merchandizer.tasks;

public class TicketAction
{
	public final static int SubmitResult = 0;
	public final static int SubmitResultAndClose = 1;
}
