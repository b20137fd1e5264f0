/*
 * Integer task priority levels, where a lower number is more urgent.
 */
package ralmetix.Merchandizer.tasks;

public class TaskPriority
{
	public final static int Critical = 0;
	public final static int High = 1;
	public final static int Normal = 2;
	public final static int Low = 3;
}
