/*
 * Shows a task's message in an info dialog and reports the outcome through the inherited task
 * result. handleTask stores the task, then picks one of three paths by its done and undone flags:
 * pending tasks get the dialog, undone tasks an immediate UNDO result, and the rest a done
 * message. canHandleTask makes the dispatcher send only ShowMessage tasks here.
 */
package ralmetix.Merchandizer.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Merchandizer.model.TaskInfo;

import java.util.Date;
import java.util.UUID;

public class ShowMessageTaskProcessor extends BaseTaskProcessor implements TaskProcess
{

	public ShowMessageTaskProcessor(Activity activity, UUID routeLocationID, UUID RouteID)
	{
		super(activity, routeLocationID, RouteID);
	}

	/**
	 * Same as the first constructor, but also keeps the finish listener in the inherited field.
	 */
	public ShowMessageTaskProcessor(OnFinishTaskListener listener, Activity activity, UUID routeLocationID, UUID RouteID)
	{
		super(activity, routeLocationID, RouteID);
		this.listener = listener;
	}

	public void handleTask(TaskInfo info)
	{
		taskInfo = info;
		
		if (!taskInfo.isDone())
		{
			DisplayablesHelper.createInfoDialog(activity, info.getTitle(), info.getMessageText(), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Runs only when the user taps the dialog button, so a pending task gets
					// SUCCESS stamped with the tap time.
					TaskResult result = new TaskResult();
					result.setResult(TaskResult.SUCCESS);
					result.setDateCompleted(new Date());
					setResult(result);
				}
			}).show();
		}
		else if (taskInfo.isUndone())
		{
			// Reached only for a task already done. The undo result carries no completion date.
			TaskResult result = new TaskResult();
			result.setResult(TaskResult.UNDO);
			setResult(result);
		}
		else
			showDoneMessage();
	}

	public boolean canHandleTask(TaskInfo info)
	{
		return info.getTaskType() == TaskType.ShowMessage;
	}

	@Override
	public void setResult(TaskResult result)
	{
		setTaskResult(result);
	}

}
