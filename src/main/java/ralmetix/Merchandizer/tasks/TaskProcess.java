/*
 * Handler contract TaskProcessor dispatches to after canHandleTask returns true.
 */
package ralmetix.Merchandizer.tasks;

import ralmetix.Merchandizer.model.TaskInfo;

public interface TaskProcess 
{
	public void handleTask(TaskInfo info);
 
	public boolean canHandleTask(TaskInfo info);
	
	public void setResult(TaskResult result);
}
