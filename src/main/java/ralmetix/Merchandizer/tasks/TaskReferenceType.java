/*
 * Integer code marking a task reference as a ticket.
 */
package ralmetix.Merchandizer.tasks;

public class TaskReferenceType
{
	public final static int Ticket = 4010;
}
