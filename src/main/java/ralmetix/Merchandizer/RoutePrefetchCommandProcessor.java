/*
 * Prefetches route data for a date range in the background. Commands queued by handleCommand are
 * taken one at a time by a dedicated thread, which splits each command's range into whole-day
 * windows. For each day it launches a chain of AsyncTasks (routes, route locations, assets,
 * optional merchandizing info) and waits until that day's chain or a cancel signals back. A
 * RoutesFetchedWorker shared across the days counts down the remaining days and reports progress.
 * When the count reaches zero it starts location-type and then asset-type questionnaire fetches,
 * and the asset pass ends the command by removing it from the queue and waking the thread for the
 * next one.
 */
package ralmetix.Merchandizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.model.MerchInfoUpdateProgress;
import ralmetix.Merchandizer.model.MerchandizingInfoFetchResult;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.TaskType;
import ralmetix.Questionnaires.model.Questionnaire;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class RoutePrefetchCommandProcessor implements CommandProcessor {
	/**
	 * Runs on the thread started by the constructor; its monitor is what a day's fetch waits on
	 * and what notifyLock releases.
	 */
	RoutePrefetchCommandProcessor.Processor processor;
	/**
	 * Queue of pending commands; the head stays here while it is being handled and is removed only
	 * by commandHandled, so a command added mid-run waits its turn.
	 */
	private Vector<CommandRoutePrefetch> commands;

	/**
	 * Latest task of each stage, replaced each time that stage starts, so cancel can abort
	 * whichever one is currently running.
	 */
	private MerchandizingInfoFetcher merchandizingInfoFetcher;
	private RouteLocationsFetcher routeLocationsFetcher;
	private RouteFetcher routeFetcher;
	private AssetsFetcher assetsFetcher;
	private Object lock="lock";
	
	private Context context;
	
	/**
	 * Set by getCommandToHandle and cleared by commandHandled; while it is non-null no other
	 * command is started.
	 */
	private CommandRoutePrefetch currentlyHandled=null;
	/**
	 * Lets the cache manager push merchandizing progress through the running task;
	 * MerchandizingInfoFetcher implements it and passes itself into the fetch call.
	 */
	public interface OnProgressUpdate {
		void publishProgressOnUi(MerchInfoUpdateProgress progress);
		void removeUIelements();
	}
	/**
	 * Set by stop, which cancel calls, and cleared by startProgress for each new command; start
	 * checks it before each day so that a cancel skips the remaining days. In this class it is
	 * read and written only through the synchronized methods below.
	 */
	boolean canceled=false;
	public synchronized boolean isCanceled() {
		return canceled;
	}

	public synchronized  void stop() {
		this.canceled = true;
	}
	public synchronized void startProgress(){
		this.canceled=false;
	}
	/**
	 * Unless a command is ready, blocks on the outer monitor until handleCommand or commandHandled
	 * calls notifyAll. Returns
	 * null if a command is still being handled or the queue is empty, and the caller then waits
	 * again. The head of the queue stays in the queue until commandHandled removes it.
	 */
	private CommandRoutePrefetch getCommandToHandle(){
		synchronized (this) {
			try {
				if(currentlyHandled!=null || commands==null || commands.isEmpty())
					this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(currentlyHandled==null && commands!=null && !commands.isEmpty())
			{
				currentlyHandled=commands.firstElement();
				System.out.println("Started handling"+currentlyHandled.getID());
				return currentlyHandled;
			}
		}
		return null;
	}

	/**
	 * Ends the command in progress: drops it from the queue, clears currentlyHandled and wakes the
	 * processor thread blocked in getCommandToHandle so it can start the next one. Called from
	 * onWorkerCompleted.
	 */
	private void commandHandled(){
		synchronized (this) {
			// The log sits in its own try so a null currentlyHandled cannot stop the removal and
			// notify below.
			try {
				System.out.println("finished handling"+currentlyHandled.getID());
			} catch (Exception e) {
				e.printStackTrace();
			}
			commands.remove(currentlyHandled);
			currentlyHandled=null;
			// Without this notify the processor thread would stay in wait and queued commands
			// would not start.
			this.notifyAll();
		}

	}
	/**
	 * Body of the single background thread: an endless loop that takes one command, runs its days
	 * one after another, then returns to getCommandToHandle, which blocks until commandHandled
	 * releases the finished command.
	 */
	private class Processor implements Runnable{
		@Override
		public void run() {
			while(true){
				// Null means no command was ready after the wake-up; the loop simply asks again,
				// which blocks.
				CommandRoutePrefetch routePrefetchCommand=getCommandToHandle();
				if (routePrefetchCommand != null) {
					// Length of the requested range; getDays()+1 is the number of day windows,
					// also passed to the worker as its countdown.
					TimeDuration td = new TimeDuration(routePrefetchCommand.getEndDate().getTime() - routePrefetchCommand.getStartDate().getTime());

					// Commands without a progress listener get the receiver's notifier as finished
					// listener, so onWorkerCompleted still sends a CommandResponse for them.
					if(routePrefetchCommand.getOnCommandHandlingProgressListener()==null)
						routePrefetchCommand.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());

					// One worker serves every day of this command, so locations, assets and type
					// sets accumulate across days until the questionnaire stage.
					RoutesFetchedWorker listener = new RoutesFetchedWorker(routePrefetchCommand,routePrefetchCommand.getCompanyName(), td.getDays()+1,routePrefetchCommand.getOnCommandHandlingProgressListener());
					CommonHelper.getPrefetchLogger(context).startPrefertch(routePrefetchCommand.getStartDate(), routePrefetchCommand.getEndDate(), new Date());
					// i runs from 0 to getDays() inclusive; for example getDays() of 2 gives three
					// windows: the start day and the two days after it.
					for (int i = 0; i <= td.getDays(); i++) {
						TimeDuration tdur = new TimeDuration(i, 0, 0, 0);
						// Each window covers one calendar day, 00:00:00 to 23:59:59, of the start
						// date shifted by i days, whatever the time of day in the command's own
						// start and end.
						Date startDate = tdur.addToDate(routePrefetchCommand.getStartDate());
						startDate.setHours(0); startDate.setMinutes(0); startDate.setSeconds(0);
						Date endDate = tdur.addToDate(routePrefetchCommand.getStartDate());
						endDate.setHours(23); endDate.setMinutes(59); endDate.setSeconds(59);
						// Blocks until this day's chain calls notifyLock, so days are fetched
						// strictly one after another.
						start(startDate,endDate,listener);
				}
			}
			}
		}

		/**
		 * Launches the route fetch for one day window and parks the processor thread on the
		 * Processor monitor; the release comes from onRouteLocationsAssetsFetched,
		 * onMerchandizingInfoFetched or cancel.
		 */
		private void start(Date startDate,Date endDate,RoutesFetchedWorker listener){
			if (!isCanceled()) {
				// Waits until the fetch chain for this day signals via notifyLock; the fetch starts
				// under the monitor, so its signal cannot come before the wait.
				synchronized (this) {
					routeFetcher = null;
					routeFetcher = (RouteFetcher) new RouteFetcher(CommonHelper.getCompanyName(), CommonHelper.getUserId(), listener).execute(startDate,endDate);
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				// After a cancel each remaining day lands here; the worker's completed flag makes
				// only the first such call take effect.
				listener.onWorkerCompleted();
			}
		}
		/**
		 * Called from the task callbacks and from cancel to let the processor thread move on to
		 * the next day.
		 */
		public void notifyLock(){
			synchronized (this){
				this.notifyAll();
			}
		}
	}

	/* *****************************************************************************************************************************
         * Construction
         ***************************************************************************************************************************** */

	public RoutePrefetchCommandProcessor(Context context) {
		this.context = context;
		this.commands=new Vector<CommandRoutePrefetch>();
		this.processor=new RoutePrefetchCommandProcessor.Processor();
		// The processor thread is started once per instance and never leaves its loop; it idles in
		// getCommandToHandle while the queue is empty.
		Thread t=new Thread(processor);
		t.start();
	}

	/* *****************************************************************************************************************************
         * Worker class
         ***************************************************************************************************************************** */

	private interface RoutesFetchedListener {
		/**
		 * Callbacks in stage order: routes, route locations, assets, merchandizing info, then
		 * location and asset questionnaires ending in onWorkerCompleted; the remaining ones carry
		 * progress.
		 */
		void onRoutesFetched(RouteInfo[] routes);
		void onRouteLocationsFetched(Vector<RouteLocationInfo> routeLocations);
		void onRouteLocationsAssetsFetched(Vector<RouteLocationAssetInfo> routeLocationAssets, Vector<RouteLocationInfo> routeLocationsFetched);
		void onMerchandizingInfoFetched(Vector<RouteLocationAssetInfo> routeLocationAssets);
		void onWorkerCompleted();
		void onLocationsQuestionnaireFetchProgressUpdated(int progress);
		void onLocationsMerchInfoFetchProgressUpdated();
		void onLocationQuestionnairesFetched();
		void onAssetQuestionnaireFetchProgressUpdated(int progress);
	}

	/**
	 * Ties the stages together for one command: each callback starts the next task, the day
	 * countdown decides when questionnaires start, and onWorkerCompleted releases the command.
	 */
	@SuppressLint("UseSparseArrays")
	private class RoutesFetchedWorker implements RoutesFetchedListener,OnCancelPrefetchListener {
		private Vector<RouteLocationInfo> routeLocationsFetched;
		private Vector<RouteLocationAssetInfo> routeLocationsAssetsFetched;

		/**
		 * Total and remaining day windows; the remaining count drops once per day, when that day's
		 * chain ends with or without merchandizing info.
		 */
		private long routeFetchThreadsTotal;
		private long routeFetchThreadsStarted;
		private String companyName;
		private OnCommandHandlingProgressListener onCommandHandlingProgressListener;
		/**
		 * Used as sets: only the keys matter, the distinct location and asset type IDs seen so
		 * far, later fed to QuestionnairesFetcher.
		 */
		private HashMap<Integer, Void> locationTypes;
		private HashMap<Integer, Void> assetTypes;
		private Command command;
		/**
		 * Guards onWorkerCompleted so it runs once, even if cancel and the day loop both reach it.
		 */
		private boolean completed=false;

		@SuppressLint("UseSparseArrays")
		public RoutesFetchedWorker(Command command,String companyName, long routeFetchersStarted, OnCommandHandlingProgressListener onCommandHandlingProgressListener) {
			this.companyName = companyName;
			routeFetchThreadsTotal = routeFetchersStarted;
			routeFetchThreadsStarted = routeFetchersStarted;
			routeLocationsFetched = new Vector<RouteLocationInfo>();
			routeLocationsAssetsFetched = new Vector<RouteLocationAssetInfo>();
			this.onCommandHandlingProgressListener = onCommandHandlingProgressListener;
			// Registers the worker so a cancel from the progress UI reaches cancel below.
			if(this.onCommandHandlingProgressListener!=null)
				this.onCommandHandlingProgressListener.setOnCancelListener(this);
			locationTypes = new HashMap<Integer, Void>();
			assetTypes = new HashMap<Integer, Void>();
			this.command=command;
		}

		/**
		 * Marks one day finished and reports overall progress as the share of days done, labelled
		 * by whether the day ended with merchandizing info.
		 */
		private synchronized void decrementRouteFetchThreadsStarted(boolean fromMerchInfo) {
			routeFetchThreadsStarted--;
			if (onCommandHandlingProgressListener != null) {
				long fetchersCompleted = routeFetchThreadsTotal - routeFetchThreadsStarted;
				// Example: 4 days in total and 1 left after this decrement gives 100*3/4 = 75.
				int progress = (int)(100 * fetchersCompleted / routeFetchThreadsTotal);
				if (!fromMerchInfo) {
						onCommandHandlingProgressListener.onProgressChanged(progress,	context.getString(R.string.DIALOG_PRELOADING_ROUTES_TITLE),	routeFetchThreadsStarted,false);
				} else {
						onCommandHandlingProgressListener.onProgressChanged(progress,context.getString(R.string.DIALOG_PRELOADING_MERCH_INFO_TITLE),routeFetchThreadsStarted,false);
				}
			}
		}

		private synchronized long getRouteFetchThreadsStarted() {
			return routeFetchThreadsStarted;
		}

		/**
		 * A null routes array from a failed fetch still goes on: RouteLocationsFetcher then
		 * returns an empty vector and the chain reaches the day countdown.
		 */
		public void onRoutesFetched(RouteInfo[] routes) {
			routeLocationsFetcher = (RouteLocationsFetcher) new RouteLocationsFetcher(companyName, this).execute(routes);
		}

		public void onRouteLocationsFetched(Vector<RouteLocationInfo> routeLocations) {
			if (routeLocations != null) {
				routeLocationsFetched.addAll(routeLocations);
				for (RouteLocationInfo routeLocationInfo : routeLocations) {
					locationTypes.put(routeLocationInfo.getLocation().getLocationTypeID(), null);
				}
			}
			// The day's location vector goes both as task input and as constructor argument, so it
			// comes back alongside the assets in onRouteLocationsAssetsFetched.
			assetsFetcher = (AssetsFetcher) new AssetsFetcher(companyName, this, routeLocations).execute(routeLocations);
		}

		/**
		 * The second parameter shadows the field and holds only this day's locations as handed
		 * back by AssetsFetcher, whereas the field holds all days.
		 */
		public void onRouteLocationsAssetsFetched(Vector<RouteLocationAssetInfo> routeLocationAssets, Vector<RouteLocationInfo> routeLocationsFetched) {
			if (routeLocationAssets != null) {
				routeLocationsAssetsFetched.addAll(routeLocationAssets);
				for (RouteLocationAssetInfo routeLocationAssetInfo : routeLocationAssets) {
					assetTypes.put(routeLocationAssetInfo.getAsset().getAssetTypeID(), null);
				}
			}
			if (routeLocationsFetched != null) {
				boolean isLastMeasPrefetchOn = PreferenceHelper.getPreferenceBooleanValue(context, "showLastMeasurement"), 
						isPromotionPrefetchOn = PreferenceHelper.getPreferenceBooleanValue(context, "showPromotion");
				// With either prefetch preference on, the day ends in onMerchandizingInfoFetched;
				// otherwise it ends in this method.
				if (isLastMeasPrefetchOn || isPromotionPrefetchOn) 
				{
					merchandizingInfoFetcher = null;
					// Receives the worker's shared asset vector and this day's locations; the
					// current time serves as the id of its progress view.
					merchandizingInfoFetcher = (MerchandizingInfoFetcher) new MerchandizingInfoFetcher(routeLocationsAssetsFetched, routeLocationsFetched, this,companyName, false, locationTypes, onCommandHandlingProgressListener,System.currentTimeMillis()).execute();
				}
				else
				{
					decrementRouteFetchThreadsStarted(false);
					// Releases the processor thread before the questionnaire check so the next day
					// can start.
					processor.notifyLock();
		// Zero only after the last day's decrement, so questionnaires are fetched once per
		// command, using types gathered across all days.
		if (getRouteFetchThreadsStarted() == 0) {
						new QuestionnairesFetcher(companyName, false, this).execute(locationTypes);
					}
				}
			}
		}	

		/**
		 * Finishes the command: releases the queue so the processor thread can pick the next one,
		 * tells the progress listener and the finished listener, then drops the accumulated state.
		 */
		public void onWorkerCompleted() {
			// Checked and set under the worker monitor, so a second caller returns before doing
			// any of the work below.
			synchronized (this) {
				if (completed)
					return;
				completed = true;
			}
			commandHandled();
			if(onCommandHandlingProgressListener!=null)
				onCommandHandlingProgressListener.onHandlingCompleted();

			// The response carries the current user ID and the command's company name; the cast
			// relies on the command having come from the processor loop as a CommandRoutePrefetch.
			if(command!=null&&command.getCommandHandlingFinishedListener()!=null){
				CommandResponse response=new CommandResponse();
				CommandRoutePrefetch rpfCommand=(CommandRoutePrefetch)command;
				response.setEmployeeID(CommonHelper.getUserId());
				response.setCompanyName(rpfCommand.getCompanyName());
				command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
			}
			companyName = null;
			if(routeLocationsFetched!=null){
				routeLocationsFetched.clear();
			}
			routeLocationsFetched = null;
			if(routeLocationsAssetsFetched!=null){
				routeLocationsAssetsFetched.clear();
			}
			// Left as an empty vector instead of null, unlike the other fields.
			routeLocationsAssetsFetched = new Vector<RouteLocationAssetInfo>();
			onCommandHandlingProgressListener = null;
			if(locationTypes!=null){
				locationTypes.clear();
			}
			locationTypes = null;
			if(assetTypes!=null){
				assetTypes.clear();
			}
			assetTypes = null;
			command=null;

			// A canceled run already logged stopPrefetch in cancel, so the finished entry is
			// written only for a run that was not canceled.
			if (!isCanceled()){
				CommonHelper.getPrefetchLogger(context).prefetchFinished(new Date());
			}
		}



		/**
		 * Ends a day that fetched merchandizing info: counts it done, merges any assets that are
		 * not the worker's own vector, releases the processor thread and, after the last day,
		 * starts location questionnaires.
		 */
		public void onMerchandizingInfoFetched(Vector<RouteLocationAssetInfo> routeLocationsAssets) {
			decrementRouteFetchThreadsStarted(true);
			// MerchandizingInfoFetcher hands back the vector it was given, normally this worker's
			// own field; the identity check keeps that vector from being appended to itself and
			// doubling.
			if(routeLocationsAssets!=null && routeLocationsAssets!=routeLocationsAssetsFetched){
				routeLocationsAssetsFetched.addAll(routeLocationsAssets);
				for (RouteLocationAssetInfo routeLocationAssetInfo : routeLocationsAssets) {
					assetTypes.put(routeLocationAssetInfo.getAsset().getAssetTypeID(), null);
				}
			}
			processor.notifyLock();
			if (getRouteFetchThreadsStarted() == 0) {
				new QuestionnairesFetcher(companyName, false, this).execute(locationTypes);
			}
		}

		/**
		 * Secondary progress for the location questionnaire pass, with the 0 to 100 percentage
		 * from QuestionnairesFetcher.
		 */
		public void onLocationsQuestionnaireFetchProgressUpdated(int progress) {
			if (onCommandHandlingProgressListener != null){
				onCommandHandlingProgressListener.onSecondaryProgressChanged(progress, context.getString(R.string.DIALOG_PRELOADING_QUESTIONNAIRES_TITLE), routeFetchThreadsStarted, true);
			}
		}

		/**
		 * Called when a merchandizing fetch starts; shows the day-based percentage as secondary
		 * progress.
		 */
		public void onLocationsMerchInfoFetchProgressUpdated() {
			if (onCommandHandlingProgressListener != null) {
				long fetchersCompleted = routeFetchThreadsTotal - routeFetchThreadsStarted;
				int progress = (int)(100 * fetchersCompleted / routeFetchThreadsTotal);
				onCommandHandlingProgressListener.onSecondaryProgressChanged(progress, context.getString(R.string.DIALOG_PRELOADING_MERCH_INFO_TITLE), routeFetchThreadsStarted, false);
			}
		}

		/**
		 * Location questionnaires are done; the asset pass follows, and its completion ends the
		 * command.
		 */
		public void onLocationQuestionnairesFetched() {
			new QuestionnairesFetcher(companyName, true, this).execute(assetTypes);
		}

		public void onAssetQuestionnaireFetchProgressUpdated(int progress) {
			if (onCommandHandlingProgressListener != null){
				onCommandHandlingProgressListener.onSecondaryProgressChanged(progress, context.getString(R.string.DIALOG_PREALOADING_ASSETS_TITLE), routeFetchThreadsStarted, false);
			}

		}

		/**
		 * Stops the chain: aborts the latest task of each stage, logs the stop, raises the shared
		 * cancel flag and wakes the processor thread. A canceled AsyncTask gets onCancelled
		 * instead of onPostExecute, so the aborted day does not report back through the worker.
		 */
		@Override
		public void cancel(boolean forceCancel) {
			if(routeFetcher!=null){
				routeFetcher.taskCancel();
			}
			if(merchandizingInfoFetcher!=null){
				merchandizingInfoFetcher.taskCancel();
			}
			if(routeLocationsFetcher!=null){
				routeLocationsFetcher.taskCancel();
			}
			if(assetsFetcher!=null){
				assetsFetcher.cancel(true);
			}
			CommonHelper.getPrefetchLogger(context).stopPrefetch(new Date());
			stop();
			processor.notifyLock();
			// A count of 1 means the day in flight is the last one, so the loop will not reach
			// start's canceled branch again and the command must be completed here; with more days
			// left, the next start call completes it.
			if(getRouteFetchThreadsStarted()==1){
				onWorkerCompleted();
			}

		}

	}

	/* *****************************************************************************************************************************
         * Route Fetcher
         ***************************************************************************************************************************** */

	private class RouteFetcher extends AsyncTask<Date,Integer, RouteInfo[]> {
		private String companyName;
		private UUID userID;
		private RoutesFetchedListener listener;
		/**
		 * One client and one request pair per task, handed to the cache manager so taskCancel can
		 * abort the requests in progress.
		 */
		DefaultHttpClient client=new DefaultHttpClient();
		HttpPost httpPost=new HttpPost();
		HttpGet httpGet=new HttpGet();
		private Date startDate;
		private Date endDate;

		public RouteFetcher(String companyName, UUID userID, RoutesFetchedListener routesListener) {
			this.userID = userID;
			this.companyName = companyName;
			this.listener = routesListener;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}
		/**
		 * Cancels the task, aborts both requests and shuts the connection manager down, leaving
		 * the fields null so a second call only cancels.
		 */
		public  void taskCancel(){
			cancel(true);
			if(httpPost!=null)
				{
				httpPost.abort();
				httpPost=null;
				}
			if(httpGet!=null)
				{
				httpGet.abort();
				httpGet=null;
				}
			if(client!=null)
				client.getConnectionManager().shutdown();
			client=null;
		}
		@Override
		protected RouteInfo[] doInBackground(Date... params) {
			// params[0] and params[1] are the day window's start and end; they are kept for the
			// completion log.
			try {
				startDate = params[0];
				endDate = params[1];
				CommonHelper.getPrefetchLogger(context).getRoutesStart(params[0], params[1]);
				return  CommonHelper.getCacheManager().getRoutes(companyName, userID, params[0], params[1],client,httpGet,httpPost);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure yields null, which onPostExecute logs as 0 routes and still passes on.
			return null;
		}

		@Override
		protected void onPostExecute(RouteInfo[] result) {
			if (listener != null) {
				if(result != null){
					CommonHelper.getPrefetchLogger(context).getRoutesEnd(startDate, endDate, result.length);
				} else {
					CommonHelper.getPrefetchLogger(context).getRoutesEnd(startDate, endDate, 0);
				}
				// Hands off to the worker, which starts RouteLocationsFetcher for these routes.
				listener.onRoutesFetched(result);
			}
			super.onPostExecute(result);
			userID = null;
			companyName = null;
		}
	}

	/* *****************************************************************************************************************************
         * Route Locations Fetcher
         ***************************************************************************************************************************** */

	private class RouteLocationsFetcher extends AsyncTask<RouteInfo, Void, Vector<RouteLocationInfo>> {
		private String companyName;
		private RoutesFetchedListener listener;

		public RouteLocationsFetcher(String companyName, RoutesFetchedListener listener) {
			this.companyName = companyName;
			this.listener = listener;
		}
		/**
		 * Replaced for each route in doInBackground, so taskCancel aborts the requests of the
		 * route currently being fetched.
		 */
		DefaultHttpClient client;
		HttpPost httpPost;
		HttpGet httpGet ;
		public  void taskCancel(){
			cancel(true);
			if(httpPost!=null)
				{
				httpPost.abort();
				httpPost=null;
				}
			if(httpGet!=null)
				{
				httpGet.abort();
				httpGet=null;
				}
			if(client!=null)
				client.getConnectionManager().shutdown();
			client=null;
		}

		@Override
		protected Vector<RouteLocationInfo> doInBackground(RouteInfo... params) {
			// Result for all routes of the day; it is returned even if every route fails, so the
			// chain continues with an empty vector.
			Vector<RouteLocationInfo> info = new Vector<RouteLocationInfo>();
			if (params != null && params.length > 0) {
				for (RouteInfo routeInfo : params) {
					RouteLocationInfo[] result = null;
					// Each route has its own try, so a failure on one route is printed and the
					// loop goes on with the next.
					try {
						// Shuts down the previous route's connection manager before building a
						// fresh client for this route.
						if(client!=null)
							client.getConnectionManager().shutdown();
						client=null;
						httpPost=null;
						httpGet=null;
						client=new DefaultHttpClient();
						httpPost=new HttpPost();
						httpGet=new HttpGet();
						CommonHelper.getPrefetchLogger(context).FetchRouteLocationsStart(routeInfo.getID().toString());

						result = CommonHelper.getCacheManager().getRouteLocations(companyName, routeInfo.getID(),client,httpGet,httpPost);
						if (result != null) {
							for (RouteLocationInfo routeLocationInfo : result) {
								if (routeLocationInfo.getLocation() != null) {
									// For a location flagged with sublocations, its sublocations
									// are fetched and tagged with the route, and they enter the
									// result ahead of the route's own locations.
									if (routeLocationInfo.getLocation().getHasSubLocations() == true) {
										RouteLocationInfo[] rLinfos = CommonHelper.getCacheManager().getRouteLocationSublocations(CommonHelper.getCompanyName(),routeInfo.getID(), routeLocationInfo.getLocation().getID());
										if (rLinfos != null) {
											for (RouteLocationInfo routeLocationInfo2 : rLinfos) {
												routeLocationInfo2.setRoute(routeInfo);
												info.add(routeLocationInfo2);
											}
										}
									}
								}
							}
							CommonHelper.getPrefetchLogger(context).FetchRouteLocationsEnd(result.length);
						} else {
							CommonHelper.getPrefetchLogger(context).FetchRouteLocationsEnd(0);
						}
						if (result != null && result.length > 0) {
							info.addAll(Arrays.asList(result));
						}
						// Unless tasks are disabled in preferences, the route's tasks for its own
						// date range are requested, and for each Open_Questionnaire task its
						// questionnaire is requested too; that questionnaire result is discarded
						// here.
						if (!PreferenceHelper.getPreferenceBooleanValue(context, LoginSettingInfoProvider.TasksDisabled)) {

							List<TaskInfo> TaskInfos =	CommonHelper.getCacheManager().getTasks(companyName, null, routeInfo.getID(), false, routeInfo.getStartDate(),routeInfo.getEndDate(), null);
							for (TaskInfo taskInfo : TaskInfos) {
								if (taskInfo.getTaskType() == TaskType.Open_Questionnaire) {
									CommonHelper.getCacheManager().getQuestionnaireByID(taskInfo.getQuestionnaireID());
								}
							}
						}
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Shuts down the client of the last route handled.
				if(client!=null)
					client.getConnectionManager().shutdown();
			}
			return info;
		}

		@Override
		protected void onPostExecute(Vector<RouteLocationInfo> result) {
			if (listener != null) {
				listener.onRouteLocationsFetched(result);
			}
			super.onPostExecute(result);
			companyName = null;
		}
	}

	/* *****************************************************************************************************************************
         * Assets Prefetcher
         ***************************************************************************************************************************** */

	private class AssetsFetcher extends AsyncTask<Vector<RouteLocationInfo>, Void, Vector<RouteLocationAssetInfo>> {
		private String companyName;
		private RoutesFetchedListener listener;
		/**
		 * This day's locations, kept only to be handed back to the worker together with the
		 * assets.
		 */
		Vector<RouteLocationInfo> routeLocationsFetched;
		public AssetsFetcher(String companyName, RoutesFetchedListener listener,Vector<RouteLocationInfo> routeLocationsfetched) {
			this.companyName = companyName;
			this.listener = listener;
			this.routeLocationsFetched=routeLocationsfetched;
		}

		@Override
		protected Vector<RouteLocationAssetInfo> doInBackground(Vector<RouteLocationInfo>... params) {
			Vector<RouteLocationAssetInfo> info = new Vector<RouteLocationAssetInfo>();
			if (params != null && params.length > 0) {

				for (RouteLocationInfo routeLocation : params[0]) {
					// Only locations that report assets are queried; a failure for one location is
					// printed and the loop continues.
					if (routeLocation.getLocation().hasAssets()) {
						try {
							CommonHelper.getPrefetchLogger(context).startGetLocationAssets(routeLocation.getID());
							RouteLocationAssetInfo[] assets = CommonHelper.getCacheManager().getLocationAssets(companyName, routeLocation);
							// The log records 0 when the call returns null or an empty array.
							int assetsnum = 0;
							if (assets != null && assets.length > 0) {
								assetsnum = assets.length;
								info.addAll(Arrays.asList(assets));
							}
							CommonHelper.getPrefetchLogger(context).endGetLocationAssets(routeLocation.getID(), assetsnum);
						} catch (HttpResponseException e) {
							e.printStackTrace();
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return info;
		}

		@Override
		protected void onPostExecute(Vector<RouteLocationAssetInfo> result) {
			if (listener != null) {
				// Passes the assets together with the day's locations, which the worker needs for
				// the merchandizing request.
				listener.onRouteLocationsAssetsFetched(result, routeLocationsFetched);
			}
			super.onPostExecute(result);
			companyName = null;
		}
	}

	/* *****************************************************************************************************************************
         * Merchandizing Info Fetcher
         ***************************************************************************************************************************** */

	public class MerchandizingInfoFetcher extends AsyncTask<Void, MerchInfoUpdateProgress, MerchandizingInfoFetchResult> implements OnProgressUpdate {
		private String companyName;
		private RoutesFetchedListener listener;
		Vector<RouteLocationAssetInfo> routeLocationsAssetsFetched;
		OnCommandHandlingProgressListener onCommandHandlingProgressListener;
		/**
		 * Passed in as a time in milliseconds; identifies this task's view in the progress
		 * listener, added in onPreExecute.
		 */
		long id;
		boolean isForAssetQuestionnaires = false;
		/**
		 * Handed to the cache manager so taskCancel can abort the merchandizing request in
		 * progress.
		 */
		DefaultHttpClient client=new DefaultHttpClient();
		HttpPost httpPost=new HttpPost();
		HttpGet httpGet=new HttpGet();
		List<RouteLocationInfo> routeLocations;
		HashMap<Integer, Void> locationTypes;
		String companyname;

		public MerchandizingInfoFetcher(Vector<RouteLocationAssetInfo> routeLocationsAssetsFetched, List<RouteLocationInfo> routeLocations, RoutesFetchedListener listener, String companyName, boolean isForAssetQuestionnaires, HashMap<Integer, Void> locationTypes, OnCommandHandlingProgressListener onCommandHandlingProgressListener, long id) {
			// The route locations list is this day's; the asset vector is the worker's accumulated
			// one, returned unchanged to the listener in onPostExecute.
			this.routeLocations = routeLocations;
			this.listener = listener;
			this.companyname = companyName;
			this.isForAssetQuestionnaires = isForAssetQuestionnaires;
			this.locationTypes = locationTypes;
			this.routeLocationsAssetsFetched = routeLocationsAssetsFetched;
			this.onCommandHandlingProgressListener = onCommandHandlingProgressListener;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Adds a progress view for this task and shows the worker's day-based percentage as
			// secondary progress.
			if (listener != null && onCommandHandlingProgressListener != null) {
				onCommandHandlingProgressListener.addView(id);
				if (listener != null) {
					listener.onLocationsMerchInfoFetchProgressUpdated();
				}
			}
		}

		public  void taskCancel(){
			cancel(true);
			if(httpPost!=null)
				{
				httpPost.abort();
				httpPost=null;
				}
			if(httpGet!=null)
				{
				httpGet.abort();
				httpGet=null;
				}
			if(client!=null)
				client.getConnectionManager().shutdown();
			client=null;
		}

		@Override
		protected MerchandizingInfoFetchResult doInBackground(Void... param) {

			MerchandizingInfoFetchResult result = null;
			// One location ID per route location, in list order.
			UUID[] locations = new UUID[routeLocations.size()];

			for (int i = 0; i < routeLocations.size(); i++) {
				locations[i] = routeLocations.get(i).getLocation().getID();
			}

			try {
				// With no locations nothing is requested and result stays null, which also makes
				// onPostExecute skip its log that reads the first location.
				if (locations.length > 0) {
					// Called with no values; onProgressUpdate ignores an empty array, so this
					// shows nothing.
					publishProgress();

					// The from date is today at 00:00:00, taken from the clock rather than from
					// the day window being fetched.
					Date from = new Date();
					from.setHours(0);
					from.setMinutes(0);
					from.setSeconds(0);

					List<UUID> routeIDS = new ArrayList<UUID>();
					// Only the route of the first location in the list is sent as route ID.
					routeIDS.add(routeLocations.get(0).getRoute().getID());
					CommonHelper.getPrefetchLogger(context).MerchandizingInfoFetchStart(routeLocations.get(0).getRoute().getID().toString());
					// Both preference flags are read again here and passed with this task as the
					// OnProgressUpdate sink, through which the cache manager reports save
					// progress.
					result = CommonHelper.getCacheManager().getMerchandizingInfo(CommonHelper.getCompanyName(), routeIDS.toArray(new UUID[0]), null, locations, from, null, PreferenceHelper.getPreferenceBooleanValue(context, "showLastMeasurement"), PreferenceHelper.getPreferenceBooleanValue(context, "showPromotion"), true, this,client,httpGet,httpPost);
				}
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(MerchInfoUpdateProgress... values) {
			// Only the first progress value is forwarded, as save progress with its text.
			if (values != null && values.length > 0) {
				if (onCommandHandlingProgressListener != null) {
					onCommandHandlingProgressListener.onMerchInfoSaveProgressUpdate(values[0].getProgress(), values[0].getProgressString());
				}
			}
		}

		@Override
		protected void onPostExecute(MerchandizingInfoFetchResult result) {
			// Removes this task's progress UI before the worker may start the next stage.
			removeUIelements();
			if (listener != null) {
				if (result != null) {
					CommonHelper.getPrefetchLogger(context).MerchandizingInfoFetchEnd(routeLocations.get(0).getRoute().getID().toString(), result.getNumber(), result.isFromCache());
				}
				// Called even when result is null, so the day is still counted and the processor
				// thread released.
				listener.onMerchandizingInfoFetched(routeLocationsAssetsFetched);
			}
			super.onPostExecute(result);
		}

		// Lets the cache manager report progress through this task
		@Override
		public void publishProgressOnUi(MerchInfoUpdateProgress progress) {
			publishProgress(progress);
		}

		@Override
		public void removeUIelements() {
			if(onCommandHandlingProgressListener != null) {
				onCommandHandlingProgressListener.removeUIelements();
			}
		}
	}

	/* *****************************************************************************************************************************
         * Questionnaires Prefetcher
         ***************************************************************************************************************************** */

	private class QuestionnairesFetcher extends AsyncTask<HashMap<Integer, Void>, Integer, Void> {
		/**
		 * Runs one pass over a set of type IDs: location types in the first pass, asset types in
		 * the second, chosen by assetQuestionnaires.
		 */
		private String companyName;
		private boolean assetQuestionnaires;

		private RoutesFetchedListener listener;

		public QuestionnairesFetcher(String companyName, boolean assetQuestionnaires, RoutesFetchedListener listener) {
			this.companyName = companyName;
			this.assetQuestionnaires = assetQuestionnaires;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(HashMap<Integer, Void>[] params) {
			if (params != null && params.length > 0 && params[0] != null) {
				// The map's keys are the distinct type IDs; their order follows the HashMap.
				Integer[] locationTypes = params[0].keySet().toArray(new Integer[0]);
				for (int i = 0, len = locationTypes.length; i < len; i++) {
					// Progress is published before each type; for example 4 types report 0, 25, 50
					// and 75, and 100 follows after the loop.
					publishProgress((i * 100) / len);
					Integer locationTypeID = locationTypes[i];
					try {
						// The asset pass puts the type ID in the third argument of
						// getQuestionnaire, the location pass in the first; only the location pass
						// is logged.
						if (assetQuestionnaires) {
							CommonHelper.getCacheManager().getQuestionnaire(null, null, locationTypeID, PreferenceHelper.getPreferenceBooleanValue(context, "ignoreValidityPrefetch"));
						} else {
							CommonHelper.getPrefetchLogger(context).startGetQuestionnaire(locationTypeID);
							Questionnaire[] questionnaires = CommonHelper.getCacheManager().getQuestionnaire(locationTypeID, null, null, PreferenceHelper.getPreferenceBooleanValue(context, "ignoreValidityPrefetch"));
							CommonHelper.getPrefetchLogger(context).endGetQuestionnaire(locationTypeID, questionnaires != null ? questionnaires.length : 0);
						}

					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Also reached with a null or empty map, so an empty pass still reports 100 and moves
			// on to onPostExecute.
			publishProgress(100);
			companyName = null;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (listener != null) {
				if (assetQuestionnaires) {
					listener.onAssetQuestionnaireFetchProgressUpdated(values[0]);
				} else {
					listener.onLocationsQuestionnaireFetchProgressUpdated(values[0]);
				}
			}
		}

		protected void onPostExecute(Void result) {
			if (listener != null) {
				// The location pass chains into the asset pass via
				// onLocationQuestionnairesFetched; the asset pass ends the command.
				if (assetQuestionnaires) {
					listener.onWorkerCompleted();
				} else {
					listener.onLocationQuestionnairesFetched();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean canHandleCommand(Command command) {
		// Only CommandRoutePrefetch commands are accepted; handleCommand casts to that type.
		return (command instanceof CommandRoutePrefetch);
	}

	@Override
	public void handleCommand(Command command) {
		// Clears the cancel flag on every new command, including one queued behind a command still
		// running.
		startProgress();
		CommandRoutePrefetch routePrefetchCommand=(CommandRoutePrefetch)command;
		synchronized (this) {
			// The append and notify share the monitor that getCommandToHandle waits on, so the
			// wake-up cannot slip in between its check and its wait.
			commands.add(routePrefetchCommand);
			notifyAll();
		}

	}
}
