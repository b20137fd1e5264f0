/*
 * Loads task lists off the UI thread for one of several screens and flags which route, route
 * points, assets or location have tasks. A constructor picks the inputs and builds a progress
 * dialog. onPreExecute shows the dialog, doInBackground picks its query by the runtime class of
 * the listener, and onPostExecute dismisses the dialog and hands the list to the listener. Flags
 * are set directly on the caller's model objects, so the caller sees them by the time the callback
 * runs. Any exception yields a null list.
 */
package ralmetix.Merchandizer.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.ui.ScreenAssetsList;
import ralmetix.Merchandizer.ui.ScreenPointDatumDetails;
import ralmetix.Merchandizer.ui.ScreenRoutePointsList;
import ralmetix.Merchandizer.ui.fragments.AssetListFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskFetcher extends AsyncTask<Void, Void, List<TaskInfo>>
{
	private Activity activity;
	private ProgressDialog dialog;
	private boolean localOnly = false;
	/**
	 * Taken from the activity when it implements the callback, or passed in by the last
	 * constructor. doInBackground branches on its concrete class.
	 */
	private TaskFetcherFinishListener listener;
	private RouteInfo route = null;
	/**
	 * Input for the route point branch, set only by the first constructor.
	 */
	private List<RouteLocationInfo> routelocations;
	/**
	 * Input for the asset branches, set by the second and fourth constructors.
	 */
	private List<RouteLocationAssetInfo> assetInfos;
	/**
	 * Input for the location branch, set only by the third constructor.
	 */
	private LocationInfo location;

	/**
	 * Route point list variant: needs the route and its route points.
	 */
	public TaskFetcher(Activity activity, boolean localOnly, List<RouteLocationInfo> result, RouteInfo route)
	{
		super();

		this.localOnly = localOnly;
		this.route = route;
		routelocations = result;

		if (activity instanceof TaskFetcherFinishListener)
			listener = (TaskFetcherFinishListener) activity;

		this.activity = activity;
		dialog = DisplayablesHelper.createProgressDialog(this.activity, this.activity.getString(R.string.WAIT_PROMPT), activity.getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
	}

	public TaskFetcher(boolean localonly, List<RouteLocationAssetInfo> result, Activity activity, RouteInfo route)
	{
		super();

		this.localOnly = localonly;
		assetInfos = result;

		if (activity instanceof TaskFetcherFinishListener)
			listener = (TaskFetcherFinishListener) activity;

		this.activity = activity;
		this.route = route;
		dialog = DisplayablesHelper.createProgressDialog(this.activity, this.activity.getString(R.string.WAIT_PROMPT), activity.getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
	}

	/**
	 * Single location variant: needs the location, and the route is stored alongside it.
	 */
	public TaskFetcher(boolean localonly, Activity screenPointDatumDetails, LocationInfo location, RouteInfo route)
	{
		super();

		this.localOnly = localonly;
		activity = screenPointDatumDetails;
        if (activity instanceof TaskFetcherFinishListener)
            listener = (TaskFetcherFinishListener)activity;
        this.location = location;
        this.route = route;
        dialog = DisplayablesHelper.createProgressDialog(activity, activity.getString(R.string.WAIT_PROMPT), activity.getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
	}
	
	/**
	 * Asset variant whose listener is separate from the activity, such as the asset list fragment
	 * that doInBackground also recognizes.
	 */
	public TaskFetcher(boolean localonly, List<RouteLocationAssetInfo> result, Activity activity, RouteInfo route, TaskFetcherFinishListener listener)
	{
		super();

		this.localOnly = localonly;
		assetInfos = result;

		this.listener = listener;
		this.activity = activity;
		this.route = route;
		dialog = DisplayablesHelper.createProgressDialog(this.activity, this.activity.getString(R.string.WAIT_PROMPT), activity.getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
	}

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Showing a dialog on an activity that is closing can fail, so it is skipped then.
        if (!activity.isFinishing())
        	dialog.show();
    }

	@Override
	protected List<TaskInfo> doInBackground(Void... args)
	{
		List<TaskInfo> result = null;

		try
		{
			// Asset screens: one local DB query per asset by AssetID, and only the first row
			// returned is considered.
			if (listener instanceof ScreenAssetsList || listener instanceof AssetListFragment)
			{
				result = new ArrayList<TaskInfo>();
				
				for (RouteLocationAssetInfo assetInfo : assetInfos)
				{
					List<TaskInfo> taskInfoDB = CommonHelper.getDBManager(activity.getApplicationContext()).getTaskInfoDao().queryBuilder().where().eq("AssetID", assetInfo.getAsset().getID()).query();
	
					if (taskInfoDB != null && taskInfoDB.size() > 0)
					{
						TaskInfo task = taskInfoDB.get(0);
						
						// && binds tighter than ||, so a task is kept if it is pending with no
						// route, or done with this route's ID (compared ignoring case). For
						// example, a pending task tied to some route is skipped.
						if (task.isDone() == false && task.getRouteID() == null || 
								task.isDone() && task.getRouteID() != null && task.getRouteID().toString().toLowerCase().equalsIgnoreCase(route.getID().toString().toLowerCase()))
						{
							result.add(task);
							
							// The asset is flagged only when the kept task names this very asset.
							if (task.getAssetID() != null && task.getAssetID().toString().toLowerCase().equalsIgnoreCase(assetInfo.getAsset().getID().toString().toLowerCase()))
							{
								assetInfo.setHasTask(true);
							}
						}
					}
				}
			}
			else if (listener instanceof ScreenRoutePointsList)
			{
				// Route list: tasks come from the cache manager for the route's date range, with
				// localOnly passed through.
				result = CommonHelper.getCacheManager().getTasks(CommonHelper.getCompanyName(), 
						null, route.getID(), localOnly, route.getStartDate(), route.getEndDate(), null);
				
				// Only pending tasks set flags, but the returned list still includes done ones.
				List<TaskInfo> notDoneTasks = filterNotDone(result);
				
				if (notDoneTasks != null)
				{
					for (TaskInfo task : notDoneTasks)
					{
						// A task bound only to the route marks the route itself
						if (task.getRouteID() != null && task.getLocationTypeID() == 0 && task.getAssetTypeID() == 0 && 
							task.getRouteLocationID() == null && task.getLocationID() == null && task.getAssetID() == null && 
							task.getRouteID().toString().toLowerCase().equalsIgnoreCase(route.getID().toString()))
						{
							route.setHasTask(true);
						}
						
						// Flag each route point whose ID matches the task's RouteLocationID.
						for (RouteLocationInfo routeLocation : routelocations)
						{
							if (task.getRouteLocationID() != null && routeLocation.getID().toString().toLowerCase().equalsIgnoreCase(task.getRouteLocationID().toString().toLowerCase()))
								routeLocation.setHasTask(true);
						}
						
					}
				}
			}
			else if (listener instanceof ScreenPointDatumDetails)
            {
                result = new ArrayList<TaskInfo>();
                // Location details: query by LocationID, then keep rows whose LocationID matches
                // again as a string, flagging the location if any do.
                List<TaskInfo> taskDB = CommonHelper.getDBManager(activity.getApplicationContext()).getTaskInfoDao().queryBuilder().where().eq("LocationID", location.getID()).query();

                for (TaskInfo taskInfo : taskDB)
                {
                    if (taskInfo.getLocationID() != null && taskInfo.getLocationID().toString().equalsIgnoreCase(location.getID().toString()))
                    {
                        location.setHasTask(true);

                        result.add(taskInfo);
                    }
                }
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Null signals failure to the listener. It is also what a listener that matches no
			// branch receives.
			result = null;
		}

		return result;
	}

	/**
	 * Copies tasks whose isDone is false into a new list. A null input throws inside
	 * doInBackground's try, so the fetch then returns null.
	 */
	private List<TaskInfo> filterNotDone(List<TaskInfo> tasks)
	{
		List<TaskInfo> result = new ArrayList<TaskInfo>();
		
		for (TaskInfo task : tasks)
		{
			if (!task.isDone())
				result.add(task);
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(List<TaskInfo> taskinfos)
	{
		super.onPostExecute(taskinfos);

		try
		{
			// Dismiss errors are only logged so the listener is still called.
			if (dialog != null)
			{
				if (dialog.isShowing())
					dialog.dismiss();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Both branches pass the route, or null when none was given.
		if (route != null)
			listener.onTaskFetchFinish(route, taskinfos);
		else
			listener.onTaskFetchFinish(null, taskinfos);
	}

	/**
	 * Called on the UI thread after the fetch. taskinfos is null on failure.
	 */
	public interface TaskFetcherFinishListener
	{
		public void onTaskFetchFinish(RouteInfo info, List<TaskInfo> taskinfos);
	}
	
	

}
