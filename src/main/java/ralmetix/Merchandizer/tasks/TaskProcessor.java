/*
 * Single shared registry that passes a task to every registered handler whose canHandleTask
 * accepts it.
 */
package ralmetix.Merchandizer.tasks;

import android.content.Context;

import ralmetix.Merchandizer.model.TaskInfo;

import java.util.Vector;

public class TaskProcessor
{
	protected static TaskProcessor instance = null;
	protected Context context;
	protected Vector<TaskProcess> taskProcessors;

	public static TaskProcessor getInstance()
	{
		if (instance == null)
		{
			instance = new TaskProcessor();
		}

		return instance;
	}
	
	/**
	 * The vector is created on first add and set to null by removeAllProccessors. handleTask
	 * therefore needs an add after any clear.
	 */
	public void addTaskProcessor(TaskProcess processor)
	{
		if (taskProcessors == null)
			taskProcessors = new Vector<TaskProcess>();
		
		taskProcessors.add(processor);
	}
	
	public synchronized void removeAllProccessors()
	{
		if (taskProcessors != null)
			taskProcessors.clear();
		
		taskProcessors = null;
	}
	
	public synchronized Vector<TaskProcess> getProccesors()
	{
		if (taskProcessors != null)
			return taskProcessors;
		else 
			return null;
	}
	
	/**
	 * Every matching processor runs, so a task is handled once per processor that accepts its
	 * type.
	 */
	public void handleTask(TaskInfo taskInfo)
	{
		for (TaskProcess taskprocess : taskProcessors)
		{
			if (taskprocess.canHandleTask(taskInfo))
				taskprocess.handleTask(taskInfo);
		}
	}

	public void setContext(Context currentActivity)
	{
		context = currentActivity;
	}

}
