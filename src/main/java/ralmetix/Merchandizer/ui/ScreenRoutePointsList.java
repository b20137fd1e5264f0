/*
 * Shows one route's locations in a tabbed pager and turns NFC tags and camera-scanned codes into
 * one of three outcomes: opening a location's details, checking in or out, or a server search by
 * tag code. The pager holds a list, a map and a scan page, plus a task list when the route has
 * tasks. RouteLocationsFetchTask loads the rows into the list fragment's adapter, passes rows that
 * have coordinates to the map and starts TaskFetcher, whose callback adds or removes the task tab.
 * Scan handling shares the assetRecord, locationRecord, assetFromWebService and brokenTagRead
 * fields, which each scan clears before handleScan picks a path from the afterScanOption
 * preference. Results from the details screen return through onActivityResult, which updates the
 * matching row, the database and the route statistics. The list view, stats widget and refresh
 * layout are always looked up through the first fragment held by the fragment manager.
 */
package ralmetix.Merchandizer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.CommandGPSGetCurrentLocation;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.ContextWrapper;
import ralmetix.Merchandizer.LoginSettingInfoProvider;
import ralmetix.Merchandizer.NdefRecordFieldServiceAsset;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.LocationsArrayAdapter;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.events.RefreshTaskCounterEvent;
import ralmetix.Merchandizer.model.AfterScanOption;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.CheckInOutInfo;
import ralmetix.Merchandizer.model.Info;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.RouteLocationVisit;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.OpenQuestionnaireTaskProcessor;
import ralmetix.Merchandizer.tasks.TaskFetcher;
import ralmetix.Merchandizer.tasks.TaskProcess;
import ralmetix.Merchandizer.tasks.TaskProcessor;
import ralmetix.Merchandizer.tasks.TaskResult;
import ralmetix.Merchandizer.ui.fragments.MapFragment;
import ralmetix.Merchandizer.ui.fragments.RouteLocationListFragment;
import ralmetix.Merchandizer.ui.fragments.ScanFragment;
import ralmetix.Merchandizer.ui.fragments.TaskListFragment;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Merchandizer.widgets.LocationView;
import ralmetix.Merchandizer.widgets.RouteStats;
import ralmetix.Questionnaires.IQuestionnaireSubmitListener;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import aldabex.hotechsupportlibrary.nfc.BaseSupportNFCLanguageChangingActivity;

/**
 * Implements the questionnaire submit listener, which is registered with QnAManager in afterResume
 * and cleared in onDestroy. It also implements the task fetcher's finish callback, which manages
 * the task tab, and the list fragment's listener.
 */
@SuppressLint("NewApi")
public class ScreenRoutePointsList extends BaseSupportNFCLanguageChangingActivity implements
		IQuestionnaireSubmitListener,
		TaskFetcher.TaskFetcherFinishListener,
		RouteLocationListFragment.OnRouteLocationListFragmentListener
{

	/**
	 * Dialog IDs passed to showDialog and removeDialog and resolved in onCreateDialog; each must
	 * differ from the other dialog IDs this screen creates.
	 */
	private static final int						SCAN_ACTION_PROMPT_DIALOG_ID	= 671;

	/**
	 * Request code for the external scanner started by openQr; the SCAN_RESULT text it returns is
	 * passed to handleScan.
	 */
	public static final int									REQUEST_OPEN_CAMERA_SCANNER		= 6;

	private static final int								DIALOG_ID_GET_ASSET						= 90;

	/**
	 * A location search result that carries neither answered questionnaires nor the dirty flag
	 * stops early. Otherwise it runs the same row update as a result from the details screen.
	 */
	public static final int									REQUEST_SHOW_LOCATION_INFO		= 55;
	public static final int									REQUEST_SHOW_LOCATION_SEARCH	= 56;

	/**
	 * Intent extra read in afterCreate that carries the route whose locations this screen lists.
	 */
	public static final String							EXTRA_ROUTE										= "gr.ralmetix.fieldservice.extra.route";

	/**
	 * Optional parent location; when present, fetch loads only that location's sublocations within
	 * the route.
	 */
	public static final String EXTRA_PARENT_LOCATION_INFO = "ralmetix.fieldservice.extra_parent_location_info";

	/**
	 * Result extra from the details screen; when true, the returned location's tag code is removed
	 * from the first other row holding the same code.
	 */
	public static final String EXTRA_TAG_ASSIGNED = "ralmetix.fieldservice.extra_tag_assigned";

	public static final String	EXTRA_PENDING_COUNT					 			= "EXTRA_PENDING_COUNT";
	public static final String	EXTRA_PENDING_PHOTOS					 		= "EXTRA_PENDING_PHOTOS";

	/**
	 * Result extras: the number of questionnaires answered during the visit, which is added to the
	 * row and to the survey total, and a flag saying whether a searched location changed.
	 */
	public static final String	EXTRA_ANSWERED_QUESTIONNAIRES_NUM	= "gr.ralmetix.fieldservice.extra.answered_q_num";
	public static final String	EXTRA_SEARCHED_LOCATION_IS_DIRTY		= "ralmetix.fieldservice.extra_is_dirty";

	/**
	 * Read in afterCreate; together with parentLocation it decides whether back goes through the
	 * normal back handling or finishes directly.
	 */
	public static final String	EXTRA_FROM_ROUTE_SELECT							= "ralmetix.fieldservice.extra_from_route_select";

	private final static int						DIALOG_ID_PROGRESS						= 1;
	private static final int						SEARCH_DIALOG_PROGRESS_ID			= 2;
	private final static int						DIALOG_CONFIRM_EXIT						= 20;
	private final static int						DIALOG_CONFIRM_EXIT_COMPLETE	= 30;
	public static final int GET_ALL_MERCh_INFO                          = 2;
	private static final int						DIALOG_SUBLOCATIONS_PROGRESS	= 3;
	private static final int                		DIALOG_ID_GET_PROMOTIONS = 97;

	/**
	 * Set from EXTRA_PARENT_LOCATION_INFO. When non-null, fetch asks for sublocations of this ID
	 * instead of the whole route.
	 */
	private Info<UUID> parentLocation;

	private ViewPager												viewPager;
	private TabLayout tabLayout;
	private PagerAdapter pagerAdapter;

	private boolean													fromRouteSelection = false;

	/**
	 * Read from EXTRA_ROUTE in afterCreate. Many methods call route.getID() directly, so a route
	 * must be supplied in the starting intent.
	 */
	private RouteInfo												route;

	/**
	 * Set in onCreateOptionsMenu; afterResume refreshes visited states only while it is absent or
	 * its query is empty.
	 */
	private SearchView searchView;

	private ImageView														imgTask;
	private CustomTitleView	customTitleView;
	private String[] tabtitles;
	private MerchandizingInfo[] merchInfo;
	List<RouteLocationInfo> routeLocations;

	private Toolbar toolbar;
	/**
	 * Backing lists for the alphabetical sort toggle. resultLocationsSorted is null while rows are
	 * in fetch order and holds a sorted copy of resultLocationsUnSorted while sorted. Each fetch
	 * resets it to null.
	 */
	List<RouteLocationInfo> resultLocationsSorted = null;
	List<RouteLocationInfo> resultLocationsUnSorted = new ArrayList<>();

	/**
	 * Orders rows by location text, trimmed and upper-cased with the default locale, so " beta"
	 * sorts as "BETA" after "alpha" whatever the case. A row with no location or text raises an
	 * exception, which sortAlphabetical catches.
	 */
	private static Comparator<RouteLocationInfo> COMPARATOR = new Comparator<RouteLocationInfo>() {
		@Override
		public int compare(RouteLocationInfo o1,
		                   RouteLocationInfo o2) {
			return o1.getLocation().getText().trim().toUpperCase().compareTo(o2.getLocation().getText().trim().toUpperCase());
		}
	};


	/**
	 * Installs the layout's toolbar as the action bar and hides its own title, because titles go
	 * to customTitleView (see setTitle); must run after setContentView.
	 */
	protected void setUpToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Wraps the base context in the locale saved under the "language" preference before resources
	 * are first used, so strings resolved later in this activity come from that language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		String chosenLocale = PreferenceHelper.getPreferenceStringValue(newBase, "language");
		super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(chosenLocale)));
	}

	/**
	 * Sends titles to the custom title view instead of the action bar. Calls made before
	 * afterCreate finds that view, or after onDestroy clears it, are dropped.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		if(customTitleView != null)
		{
			customTitleView.setTitle(title);
		}
	}

	/**
	 * Page titles, which also fix the pager's page count. afterCreate adds the three fixed tabs,
	 * and onTaskFetchFinish appends or removes the task title before notifying the pager adapter.
	 */
	private  List<String> tabs=new ArrayList<>();

	/**
	 * Called when TaskFetcher, started from RouteLocationsFetchTask.onPostExecute, finishes. For a
	 * route with tasks it makes the tabs scrollable, adds the task title to tabs once and keeps
	 * four pages alive; otherwise tabs return to fixed mode with three pages. Both adapters are
	 * then notified, and for a route with tasks the task tab gets the route-level task count.
	 */
	public void onTaskFetchFinish(RouteInfo route,List<TaskInfo> taskInfos) {
		if(route.isHasTask()) {
		}
		if( ! route.isHasTask()) {
		}
		if(route.isHasTask()) {
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			invalidateOptionsMenu();
			// check if tasks is already in our tablayout
			boolean taskTabAdded = false;
			for(int i=0;i<tabLayout.getTabCount(); i++) {
				// contains is used rather than equals because setTaskCountTitle rewrites the title
				// with a count in parentheses, and that text must still be recognised.
				if(tabLayout.getTabAt(i).getText().toString().contains(getString(R.string.tasks_title))) {
					taskTabAdded=true;
					break;
				}
			}
			// if not tabadded then add else do nothing
			if ( ! taskTabAdded) {
				// With four off-screen pages all four fragments, the task list included, stay
				// alive while swiping.
				viewPager.setOffscreenPageLimit(4);
				tabs.add(getString(R.string.tasks_title));

			}
		}
		else {
			// no task here. Remove task tab if any
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			viewPager.setOffscreenPageLimit(3);
			for(int i=0;i<tabLayout.getTabCount(); i++) {
				if(tabLayout.getTabAt(i).getText().toString().contains(getString(R.string.tasks_title))) {
					tabs.remove(i);
				}
			}
		}
		// The list adapter is notified so rows redraw, and the pager adapter so it picks up the
		// changed size of tabs. A missing list or adapter only gets logged.
		try {
			((LocationsArrayAdapter) getRouteLocationListView().getAdapter()).notifyDataSetChanged();
			viewPager.getAdapter().notifyDataSetChanged();
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		// The count title is only set when the fetcher returned a task list.
		if(taskInfos != null && route.isHasTask()) {
			int size = getTaskRouteSize(taskInfos);
			// get current title and set title based on number of tasks

			setTaskCountTitle(size);
		}
	}

	/**
	 * Counts tasks tied to this route alone. The route ID must match as text, ignoring case, and
	 * the task must have no route location, location or asset, and a location type of 0. For
	 * example, of three tasks for this route where one is bound to a location, two are counted.
	 */
	private int getTaskRouteSize(List<TaskInfo> taskInfos) {
		int result = 0;
		for (TaskInfo taskInfo : taskInfos) {
			if(taskInfo.getRouteID() != null
							&& taskInfo.getRouteID().toString().equalsIgnoreCase(route.getID().toString())
							&& taskInfo.getRouteLocationID() == null
							&& taskInfo.getLocationID() == null
							&& taskInfo.getAssetID() == null
							&& taskInfo.getLocationTypeID() == 0) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Public entry for the fragment listener; starts a new fetch with the current route and
	 * parent.
	 */
	public void fetchRouteLocations() {
		fetch();
	}


	/**
	 * The questionnaire listener callbacks are forwarded unchanged to CommonHelper;
	 * saveAnswerSetToDatabase alone adds data from this screen.
	 */
	public void submitQuestionnaire(QuestionnaireAnswers answers)
	{
		ralmetix.Merchandizer.CommonHelper.submitQuestionnaire(answers);
	}

	public void submitPhotoAnswer(PhotoAnswer photoItem)
	{
		CommonHelper.submitPhotoAnswer(photoItem);
	}

	public void submitUpdatedAnswer(AnswerSetAnswer answerSetItem)
	{
		CommonHelper.submitUpdatedAnswer(answerSetItem);
	}

  /**
   * Adds the current route's ID to the params under "RouteID" before delegating, so route must
   * already be set.
   */
  public BaseAnswerSet saveAnswerSetToDatabase(Context context, Questionnaire questionnaire) {
    Bundle params = new Bundle();
    params.putSerializable("RouteID", route.getID());
    return CommonHelper.saveAnswerSetToDatabase(context, questionnaire, params);
  }

	public void onMenuClick(int menuResId)
	{
	}

	/**
	 * Before a questionnaire submission, when event-triggered tracking is enabled, pushes a
	 * one-off GPS command into CommandReceiver. The command has a fresh ID, event type 7 and the
	 * gpsAccuracy preference, following the same path submitCheckInOut uses for its own events.
	 */
	public void preSubmitActions() {
			if(PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "eventTriggeredTrackingEnabled"))
			{
				CommandGPSGetCurrentLocation gpsCommand = new CommandGPSGetCurrentLocation();
				gpsCommand.setID(UUID.randomUUID());
				gpsCommand.setEventType(7);
				gpsCommand.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
				gpsCommand.setGPSAccuracy(PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "gpsAccuracy"));
				CommandReceiver.getInstance().onCommandsReceived(new Command[]{gpsCommand});
			}
	}

	public BaseAnswerSet getSavedAnswerSet(UUID answerSetID)
	{
		return null;
	}

	/**
	 * Handles results from four screens: a questionnaire (request code 3), the camera scanner, the
	 * location search and the details screen. The last two share the update of the list row that
	 * matches the returned location.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// On success, builds a TaskResult marked SUCCESS and hands it to every
			// OpenQuestionnaireTaskProcessor known to TaskProcessor. The answer set ID, completion
			// time and reference are added only when QnAManager says the questionnaire was opened
			// for a task. The static task flags are reset whatever the result, so a later
			// questionnaire is not taken for a task.
			case 3:
				try
				{

					if(resultCode == RESULT_OK)
					{
						TaskResult result = new TaskResult();
						result.setResult(TaskResult.SUCCESS);
						if(QnAManager.isForTask) {
							result.setAnswersetid(QnAManager.answersetid);
							result.setDateCompleted(new Date());
							result.setReferenceID(result.getAnswersetid());
						}
						try {
							if (TaskProcessor.getInstance() != null)
								if (TaskProcessor.getInstance().getProccesors() != null)
									for (TaskProcess taskProcess : TaskProcessor.getInstance().getProccesors())
									{
										if (taskProcess instanceof OpenQuestionnaireTaskProcessor)
										{
											taskProcess.setResult(result);
										}
									}
						}catch(Exception l) {
							l.printStackTrace();
						}

					}
					QnAManager.answersetid = null;
					QnAManager.isForTask = false;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;

			case REQUEST_OPEN_CAMERA_SCANNER:
				if(resultCode == RESULT_OK)
				{
					try
					{

						// The scanner returns the code text under SCAN_RESULT; an empty or missing
						// value is ignored.
						String contents = data.getStringExtra("SCAN_RESULT");

						// Handle successful scan
						if(!TextUtils.isEmpty(contents))
						{
							// A code carries no records: the last tag's are not this scan's.
							assetRecord = null;
							locationRecord = null;
							assetFromWebService = null;
							brokenTagRead = false;
							handleScan(contents,null);
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}

				break;

			case REQUEST_SHOW_LOCATION_SEARCH:
				if(data != null)
				{
					try
					{
						int answerSetsCount = data.getIntExtra(EXTRA_ANSWERED_QUESTIONNAIRES_NUM, 0);
						boolean isDirty = data.getBooleanExtra(EXTRA_SEARCHED_LOCATION_IS_DIRTY, false);
						// When the result is neither dirty nor answered, break leaves the switch.
						// Otherwise there is no break, so the location info case below runs on the
						// same data; a null data also falls through but then does nothing.
						if(!isDirty && answerSetsCount < 1)
						{
							break;
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						break;
					}
				}

			// Merges the returned location into the list. The row with the same ID, compared as
			// text ignoring case, takes its comments, status, tag code and alert and asset flags,
			// and setRouteLocation then applies the visit extras and saves it. If no row matches,
			// a new visited row for this route is appended. Both paths redraw the list and push
			// the survey total to the stats.
			case REQUEST_SHOW_LOCATION_INFO:
				try
				{
					if(data != null)
					{
						if(data.hasExtra("EXTRA_SELECTED_LOCATION"))
						{
							LocationInfo location = (LocationInfo)data.getParcelableExtra("EXTRA_SELECTED_LOCATION");
							if(location != null)
							{
								//remove from other locations if any. Only if tagassigned is true
								if(data.hasExtra(EXTRA_TAG_ASSIGNED)) {
									if(data.getBooleanExtra(EXTRA_TAG_ASSIGNED, false)){
										// Runs before the row update, so a tag code just given to
										// this location is taken off the first other row that
										// still holds it.
										deAssignDuplicateTagCodes(location);
									}
								}

								//search location in list
								boolean found = false;
								for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++)
								{
									RouteLocationInfo routeLocation = (RouteLocationInfo)getRouteLocationListView().getAdapter().getItem(i);
									if(routeLocation != null && routeLocation.getLocation().getID().toString().equalsIgnoreCase(location.getID().toString()))
									{
										routeLocation.getLocation().setComments(location.getComments());
										routeLocation.getLocation().setCustomStatusID(location.getCustomStatusID());
										routeLocation.getLocation().setTagCode(location.getTagCode());
										routeLocation.getLocation().setHasAlert(location.hasAlert());
										routeLocation.getLocation().setHasAssets(location.hasAssets());
										setRouteLocation(routeLocation, data);
										((LocationsArrayAdapter)getRouteLocationListView().getAdapter()).notifyDataSetChanged();
										// setRouteLocation has already added this visit's answered
										// count to totalAnswersets, so this only shows the new
										// total.
										refreshAnswerSets(totalAnswersets);
										found = true;
										break;
									}
								}
								//route location not found, add it
								if(!found)
								{
									// A location that is not in the route, reached through a scan
									// or a search, is added marked visited even when nothing was
									// answered.
									RouteLocationInfo newRouteLocation = new RouteLocationInfo();
									newRouteLocation.setLocation(location);
									newRouteLocation.setRoute(route);
									newRouteLocation.setVisited(true);
									setRouteLocation(newRouteLocation,data);
									((LocationsArrayAdapter)getRouteLocationListView().getAdapter()).add(newRouteLocation);
									((LocationsArrayAdapter)getRouteLocationListView().getAdapter()).notifyDataSetChanged();
									refreshAnswerSets(totalAnswersets);
								}
							}
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Running survey count shown in the stats. It is set from the fetch task's sum of answer sets
	 * through refreshAnswerSets and grows by each visit's answered count in setRouteLocation.
	 */
	private int	totalAnswersets = 0;

	/**
	 * Applies a details-screen result to one row and saves it through the route location DAO. The
	 * open-questionnaire check has its own try, so a database failure there still lets the extras
	 * be applied. For example, a row with 2 answer sets and a result of 3 ends with 5 and is
	 * marked visited, and totalAnswersets grows by 3.
	 */
	private void setRouteLocation(RouteLocationInfo routeLocation,Intent data)
	{
		try {

			//check if location has open questionnaire
			boolean hasOpenQuestionnaire = CommonHelper.getDBManager(getApplicationContext()).locationHasOpenQuestionnaire(routeLocation.getLocation().getID(),route.getID());
			routeLocation.setIncompleteQuestionnaire(hasOpenQuestionnaire);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try {
			//get answer sets count
			if(data.hasExtra(EXTRA_ANSWERED_QUESTIONNAIRES_NUM))
			{
				if(data.getIntExtra(EXTRA_ANSWERED_QUESTIONNAIRES_NUM, 0) > 0)
				{
					int answeredCount = data.getIntExtra(EXTRA_ANSWERED_QUESTIONNAIRES_NUM, 0);
					routeLocation.setAnswerSetsCount(routeLocation.getAnswerSetsCount() + answeredCount);

					if(answeredCount > 0)
					{
						routeLocation.setVisited(true);
					}
					totalAnswersets = totalAnswersets + answeredCount;
				}
			}

			//get comments
			if(data.hasExtra("EXTRA_ROUTE_LOCATION_COMMENTS"))
			{
				if(data.getStringExtra("EXTRA_ROUTE_LOCATION_COMMENTS") != null) {
					routeLocation.setComments(data.getStringExtra("EXTRA_ROUTE_LOCATION_COMMENTS"));
				}
			}

			//get custom status
			if(data.hasExtra("EXTRA_ROUTE_LOCATION_STATUSID"))
			{
				Integer statusID = (Integer)data.getSerializableExtra("EXTRA_ROUTE_LOCATION_STATUSID");
				if(statusID != null && statusID > 0)
				{
					routeLocation.setCustomStatusID(statusID);
				}
			}
			CommonHelper.getDBManager(getApplicationContext()).getRouteLocationDao().update(routeLocation);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the managed dialogs requested through showDialog. The progress dialogs are later
	 * closed with removeDialog, so each showing calls this method again and gets a new dialog.
	 * Unknown IDs go to the superclass.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
		// Single-choice list of what a scan does, with the stored afterScanOption preselected. The
		// saved value is the item's index, which handleScan compares with the AfterScanOption
		// constants, so the order of the items decides which action each one maps to.
		case SCAN_ACTION_PROMPT_DIALOG_ID:
			final String[] items = new String[] { getString(R.string.open_location_details), getString(R.string.open_survey),
					getString(R.string.check_int_out) };
			int selectedItem = PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "afterScanOption");
			AlertDialog.Builder actionbuilder = new AlertDialog.Builder(this);
			actionbuilder.setTitle(getString(R.string.after_scan_option_dialog_title));
			actionbuilder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					try {

						PreferenceHelper.editPreference(getApplicationContext(), "afterScanOption", item);
						// Removing the dialog instead of dismissing it makes the next showing
						// rebuild the list with the new choice preselected.
						ScreenRoutePointsList.this.removeDialog(SCAN_ACTION_PROMPT_DIALOG_ID);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			dialog = actionbuilder.create();
			break;

		case DIALOG_ID_PROGRESS:
			dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.PROGRESS_DIALOG_ROUTE_LOCATIONS_TITLE), getString(R.string.PROGRESS_DIALOG_ROUTE_LOCATIONS_FETCH), true);
			break;

		case SEARCH_DIALOG_PROGRESS_ID:
			dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.WAIT_PROMPT), getString(R.string.SEARCH_LOCATION_BY_TAGCODE_PROMPT), true);
			break;

		case DIALOG_SUBLOCATIONS_PROGRESS:
			dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.PROGRESS_DIALOG_GET_SUBLOCATIONS_TITLE), getString(R.string.PROGRESS_DIALOG_GET_SUBLOCATIONS_PROMPT), true);
			break;

		case DIALOG_ID_GET_ASSET:
			dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.WAIT_PROMPT), getString(R.string.SEARCH_ASSET_BY_TAGCODE_PROMPT), true);
			break;

			// Yes finishes the screen; no only closes the dialog.
			case DIALOG_CONFIRM_EXIT:
				dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.EXIT_ROUTE_LOCATIONS_PROMPT))
					.setTitle(getString(R.string.EXIT_ROUTE_LOCATIONS_TITLE))
					.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							setStop(true);
							ScreenRoutePointsList.this.finish();
						}
					}).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							//cancel
						}
					}).create();
				break;

			case DIALOG_ID_GET_PROMOTIONS:
				dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.GET_MERCHANDIZING_INFO_PROGRESS_TITLE), getString(R.string.GET_MERCHANDIZING_INFO_PROGRESS_MESSAGE), true);
				break;

			// Shown by completeRoute; yes only finishes this screen, and no closes the dialog.
			case DIALOG_CONFIRM_EXIT_COMPLETE:
				dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.COMPLETE_ROUTE_PROMPT))
					.setTitle(getString(R.string.COMPLETE_ROUTE_TITLE))
					.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							ScreenRoutePointsList.this.finish();
						}
					}).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							//cancel
						}
					}).create();
				break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Rewrites the first tab whose text contains the task title as that title followed by the
	 * count in parentheses; for example, 4 gives the title plus "(4)". Because matching uses
	 * contains, a title that already carries an old count is found and replaced. Nothing happens
	 * when there is no task tab.
	 */
	private      void setTaskCountTitle(int len) {
		for(int i=0;i<tabLayout.getTabCount();i++) {
			if(tabLayout.getTabAt(i).getText().toString().contains(getString(R.string.tasks_title))){
				String newTitle = getString(R.string.tasks_title)+ "("+String.valueOf(len)+")";
				tabLayout.getTabAt(i).setText(newTitle);
				break;
			}
		}
	}

	/**
	 * EventBus delivers task counter changes on the main thread, which the tab update needs; the
	 * subscription is made in afterCreate and removed in onDestroy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RefreshTaskCounterEvent event) {
		setTaskCountTitle(event.getTasksCount());
	}

	/**
	 * Unregisters from EventBus and the offline listener, then empties and detaches the list
	 * adapter. A failure in any of these steps is only logged, so the questionnaire listener is
	 * still cleared and the superclass still runs.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			EventBus.getDefault().unregister(ScreenRoutePointsList.this);
			CommonHelper.unregisterOfflineListener(customTitleView);
			if (customTitleView != null) {
				customTitleView = null;
			}
			if(getRouteLocationListView().getAdapter() != null) {
				((LocationsArrayAdapter)getRouteLocationListView().getAdapter()).clear();
				getRouteLocationListView().setAdapter(null);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		QnAManager.setSubmitListener(null);

		System.gc();

		super.onDestroy();
	}

	/**
	 * Handles tag, NDEF and tech discoveries by reading the first NDEF message, if there is one,
	 * and parsing its records. An asset record type fills assetRecord, and malformed JSON in it
	 * sets brokenTagRead; a location record type fills locationRecord; any other type shows a
	 * no-result toast. The tag code then comes from NFCHelper and goes, with the message, to
	 * handleScan.
	 */
	@Override
	protected void onForegroundNFCIntentDiscovered(Intent intent,
			NdefMessage[] ndefMessages)
	{
		String tagCode = null;
		// NFC intents are only handled from API level 10 up; on older devices a discovered tag
		// does nothing here.
		if (Build.VERSION.SDK_INT >= 10) {

			if(intent.getAction().equalsIgnoreCase(NfcAdapter.ACTION_TAG_DISCOVERED)
				|| intent.getAction().equalsIgnoreCase(NfcAdapter.ACTION_NDEF_DISCOVERED)
				|| intent.getAction().equalsIgnoreCase(NfcAdapter.ACTION_TECH_DISCOVERED))
			{
				// The last tag's records, the asset found by the web search and the broken-tag flag
				// are cleared per NFC scan, because each is set only on a match.
				assetRecord = null;
				locationRecord = null;
				assetFromWebService = null;
				brokenTagRead = false;
				NdefMessage	ndef = null;

				try {
					Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
					if (messages != null && messages.length > 0) {
						ndef = (NdefMessage) messages[0];
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if(ndef != null)
				{
					// Every record is inspected, so a tag carrying both record types sets both
					// fields, and a later record of the same type that parses replaces an earlier
					// one.
					for (NdefRecord ndefRecord : ndef.getRecords())
					{
						if (new String(ndefRecord.getType())
								.equalsIgnoreCase("gr.ralmetix.fs.asset")) {
							try {
								assetRecord = GsonUtils.createGson().fromJson(new String(ndefRecord.getPayload(), "UTF-8"),
										NdefRecordFieldServiceAsset.class);
							} catch (Exception ex) {
								// Only a JSON syntax error marks the tag as broken; other
								// exceptions leave the flag false.
								if (ex instanceof JsonSyntaxException) {
									brokenTagRead = true;
								}
							}
						} else if (new String(ndefRecord.getType())
								.equalsIgnoreCase("gr.ralmetix.fs.loc")) {
							try {
								locationRecord = GsonUtils.createGson()
										.fromJson(new String(ndefRecord.getPayload(), "UTF-8"),
												NdefRecordFieldServiceLocation.class);

							} catch (Exception ex) {
								if (ex instanceof JsonSyntaxException) {
								}
							}
						} else {
							Toast.makeText(this, getString(R.string.SEARCH_ASSET_NO_RESULT), Toast.LENGTH_LONG).show();
						}
					}
				}
				tagCode = NFCHelper.parseTagCode(intent);
				handleScan(tagCode, ndef);
			}
		}
	}

	/**
	 * Picks the scan action from the afterScanOption preference. Details and survey both go
	 * through openLocationDetails, and the survey flag is added later where the details intent is
	 * built. Check-in/out runs only while the checkInActivation preference is on, and any other
	 * stored value opens details. For camera scans ndef is null and the records are cleared, so
	 * only the tag code counts.
	 */
	public void handleScan(String tagCode,NdefMessage ndef) {
		int afterScanOption = PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "afterScanOption");
		switch (afterScanOption) {
			case AfterScanOption.OPEN_LOCATION_DETAILS:
				openLocationDetails(tagCode, ndef);
				break;
			case AfterScanOption.OPEN_SURVEY:
				// open survey
				openLocationDetails(tagCode, ndef);
				break;
			case AfterScanOption.CHECK_IN_OUT:
				if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "checkInActivation")) {
					checkInOut(tagCode, assetRecord, locationRecord);
				}
				break;
			default:
				openLocationDetails(tagCode, ndef);
				break;
		}
	}

	/**
	 * These fields are set only by the NFC handler, and every scan (tag or code) clears the
	 * records first, so handleScan reads only the current scan's.
	 */
	NdefRecordFieldServiceAsset assetRecord;
	NdefRecordFieldServiceLocation locationRecord;
	AssetInfo assetFromWebService;
	boolean brokenTagRead;

	/**
	 * Finds which location a scan refers to before toggling its visit. A location record gives the
	 * ID directly. With neither record, the tag code is matched against the list rows and, failing
	 * that, searched on the server in check-in mode, where LocationSearchTask continues the
	 * toggle. An empty tag code does nothing.
	 */
	private void checkInOut(String tagCode, NdefRecordFieldServiceAsset assetRecord, NdefRecordFieldServiceLocation locationRecord) {
		if(!TextUtils.isEmpty(tagCode)) {
			 RouteLocationVisit vLocation = null;
			if(locationRecord != null) {
				// LOCATION TAG
				vLocation = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), locationRecord.getLocationID());
				checkInOut(locationRecord.getLocationID(),vLocation,tagCode);
			}
			else if(assetRecord != null) {
				// ASSET TAG
				vLocation = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), assetRecord.getAssetID());
			} else {
				// UNKNOWN TAG
				LocationInfo locationInfo = findLocationInfoByTagCode(tagCode);
				if(locationInfo == null) {
					LocationSearchInfo searchInfo = new LocationSearchInfo();
					searchInfo.setTagCode(tagCode);
					searchInfo.setFillAssets(true);
					LocationSearchTask searchTask = new LocationSearchTask(searchInfo, true);
					searchTask.execute(searchInfo);
				} else {
					// location found
					vLocation = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), locationInfo.getID());
					checkInOut(locationInfo.getID(),vLocation,tagCode);
				}
			}
		}
	}

	/**
	 * Chooses check-in or check-out from the saved visit. With no visit it checks in, and with a
	 * check-in but no check-out it checks out. With both dates set, it checks in when the
	 * check-out is at or after the check-in and checks out otherwise: in 09:00 and out 10:00 gives
	 * a new check-in, while in 11:00 and out 10:00 gives a check-out. A visit without a check-in
	 * date does nothing.
	 */
	private void checkInOut(UUID locationID, RouteLocationVisit vLocation, String tagCode) {
		boolean isCheckedIn = false;
		if (vLocation != null) {

			// get if checked in or out
			if(vLocation.getCheckInDate() != null && vLocation.getCheckOutDate() != null) {
				if(vLocation.getCheckInDate().after(vLocation.getCheckOutDate())) {
					isCheckedIn = true;
				}
				else {
					isCheckedIn = false;
				}
			}
			if(vLocation.getCheckInDate() != null )
			{
				if(vLocation.getCheckOutDate() == null)
				{
					// update checkout
					performCheckInCheckOut(false,locationID,tagCode);
				}
				else {
					// check out is not null and checkin is not null
					if (!isCheckedIn) {
						// update checkin
						performCheckInCheckOut(true,locationID,tagCode);
					} else {
						performCheckInCheckOut(false,locationID,tagCode);
					}
				}
			}
		} else {
			performCheckInCheckOut(true,locationID,tagCode);
		}
	}

	/**
	 * Re-reads the visit, creating one for this route and location if there is none, and stamps
	 * the current time as check-in or check-out. It marks the visit as not manual, saves it with
	 * createOrUpdate and queues the event. A database failure is logged and the event is still
	 * queued.
	 */
	private void performCheckInCheckOut(boolean isCheckIn, UUID locationId,String tagCode) {
		RouteLocationVisit vLocation = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), locationId);
		if(vLocation == null) {
			vLocation = new RouteLocationVisit();
			vLocation.setRouteID(route.getID());
			vLocation.setLocationID(locationId);
		}
		if(isCheckIn) {
			vLocation.setCheckInDate(new Date());
		} else {
			vLocation.setCheckOutDate(new Date());
		}
		vLocation.setIsManual(false);
		try {
			CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitDao().createOrUpdate(vLocation);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		submitCheckInOut(isCheckIn,locationId,tagCode);
	}

	@Override
	protected void onOtherIntentDiscovered(Intent intent)
	{
	}


	/**
	 * Tries three sources in order: a list row with this tag code (and, if the tag held a location
	 * record, that location's ID), then the tag's own records, then an asynchronous server search
	 * in details mode. Exceptions are swallowed, so a failed lookup leaves the screen unchanged.
	 */
	private void openLocationDetails(String tagCode, NdefMessage ndef) {
		try {
			if (!showLocationInfoByTagCode(tagCode,(locationRecord != null && locationRecord.getLocationID() != null) ? locationRecord.getLocationID() : null))
			{
				if (ndef == null || !showLocationInfoByTagContent(ndef, tagCode)) {
					// not found in the list. Search for the tag code
					LocationSearchInfo searchInfo = new LocationSearchInfo();
					searchInfo.setTagCode(tagCode);
					searchInfo.setFillAssets(true);
					LocationSearchTask searchTask = new LocationSearchTask(searchInfo, false);
					searchTask.execute(searchInfo);
				}
			}
		} catch(Exception ex) {

		}
	}

	/**
	 * Copies the adapter's current rows, skipping nulls; with no list or adapter the exception on
	 * the first access leaves an empty list.
	 */
	private List<RouteLocationInfo> getRouteLocations()
	{
		List<RouteLocationInfo> result = new ArrayList<RouteLocationInfo>();
		try
		{
			for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++)
			{
				RouteLocationInfo routeLocation = (RouteLocationInfo)getRouteLocationListView().getAdapter().getItem(i);
				if(routeLocation != null)
				{
					result.add(routeLocation);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**Submitting to queue when checking in or out*/
	private void submitCheckInOut(boolean isCheckIn, UUID locationID,String tagCode) {
		try {
				Date checkDate = new Date();
				if(PreferenceHelper.getPreferenceBooleanValue(this, "eventTriggeredTrackingEnabled"))
				{
					CommandGPSGetCurrentLocation gpsCommand = new CommandGPSGetCurrentLocation();
					gpsCommand.setID(UUID.randomUUID());
					gpsCommand.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
					gpsCommand.setEventType(isCheckIn ? 2 : 4);
					CommandReceiver.getInstance().onCommandsReceived(new Command[]{gpsCommand});
				}

				CheckInOutInfo info = new CheckInOutInfo(route.getID(), locationID,checkDate, isCheckIn, tagCode);
				String json = GsonUtils.createGson().toJson(info);
				QueueItem item = null;
				if (isCheckIn) {
					item = new QueueItem(CommonHelper.getCompanyName(), json, 50, new Date(), null, MerchandizerQueueManager.CHECK_IN_ACTION_TYPE,
						false);
				} else {
					item = new QueueItem(CommonHelper.getCompanyName(), json, 50, new Date(), null,
						MerchandizerQueueManager.CHECK_OUT_ACTION_TYPE, false);
				}
				if(item != null) {
					CommonHelper.queueManager.addToQueue(item);
				}
				refreshAdapter(locationID);
				((LocationsArrayAdapter) getRouteLocationListView().getAdapter()).notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks each row for this location as visited once its saved visit has a check-in date. Rows
	 * already visited are left alone, and no row is marked unvisited here.
	 */
	private void refreshAdapter(UUID locationID) {
		if(getRouteLocationListView() != null && getRouteLocationListView().getAdapter() != null) {
			for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++) {
				RouteLocationInfo routeLocation = (RouteLocationInfo) getRouteLocationListView().getAdapter().getItem(i);
				if (routeLocation.getLocation().getID().toString().equalsIgnoreCase(locationID.toString())) {
					RouteLocationVisit vLocation = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), locationID);
					if(!routeLocation.getIsVisited() && vLocation != null && vLocation.getCheckInDate() != null)
						routeLocation.setVisited(true);
				}
			}
		}
	}

	/**
	 * Returns the location of the first row whose tag code equals the scanned code, ignoring case,
	 * or null when none matches or the list is not ready.
	 */
	private LocationInfo findLocationInfoByTagCode(String tagCode) {
		try {
			for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++) {
				RouteLocationInfo routeLocation = (RouteLocationInfo) getRouteLocationListView().getAdapter().getItem(i);
				if (routeLocation.getLocation().getTagCode() != null && routeLocation.getLocation().getTagCode().equalsIgnoreCase(tagCode)) {
					return routeLocation.getLocation();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Opens the details screen for the first row whose tag code matches and, when locationID is
	 * given, whose ID matches too. The intent carries the row's scheduled arrival, status and
	 * comments, asks for automatic check-in and, under the survey option, for the survey to open.
	 * Returns true once the screen is started and false when no row matches.
	 */
	private boolean showLocationInfoByTagCode(String tagCode, UUID locationID) {
		try
		{
			for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++)
			{
				RouteLocationInfo routeLocation = (RouteLocationInfo)getRouteLocationListView().getAdapter().getItem(i);
				if(routeLocation.getLocation().getTagCode() != null && routeLocation.getLocation().getTagCode().equalsIgnoreCase(tagCode)
					&& (locationID == null || routeLocation.getLocation().getID().toString().equalsIgnoreCase(locationID.toString())))
				{
					// location found

					Intent detailsIntent = new Intent(ScreenRoutePointsList.this,ScreenPointDatumDetails.class);
					detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) routeLocation.getLocation());
					if(routeLocation.getSchedArrivalTime() != null) {
						detailsIntent.putExtra("EXTRA_SCHED_ARRIVAL_TIME", routeLocation.getSchedArrivalTime());
					}
					detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
					detailsIntent.putExtra("EXTRA_ROUTE_LOCATION_STATUSID", routeLocation.getCustomStatusID());
					detailsIntent.putExtra("EXTRA_ROUTE_LOCATION_COMMENTS", routeLocation.getComments());
					detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);

					int afterScanOption = PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "afterScanOption");
					if(afterScanOption == AfterScanOption.OPEN_SURVEY)
					{
						detailsIntent.putExtra("EXTRA_OPEN_SURVEY", true);
					}

					startActivityForResult(detailsIntent, ScreenRoutePointsList.REQUEST_SHOW_LOCATION_INFO);
					return true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the first record is examined, since every branch returns. A location record opens
	 * details for the location it describes, with the scanned tag code attached. An asset record
	 * starts handleAssetScan and returns true before that lookup finishes. Any other type, a
	 * malformed asset record or a failure to parse a location record returns false, and the caller
	 * then searches the server.
	 */
	private boolean showLocationInfoByTagContent(NdefMessage ndef, String tagCode) {
		try
		{
			NdefRecordFieldServiceAsset assetRecord = null;

			for (NdefRecord ndefRecord : ndef.getRecords())
			{
				if (new String(ndefRecord.getType()).equalsIgnoreCase("gr.ralmetix.fs.loc"))
				{
					NdefRecordFieldServiceLocation locationRecord = GsonUtils.createGson().fromJson(new String(ndefRecord.getPayload(),"UTF-8"), NdefRecordFieldServiceLocation.class);

					// found a location
					LocationInfo location = locationRecord.toLocationInfo();
					location.setTagCode(tagCode);
					Intent detailsIntent = new Intent(ScreenRoutePointsList.this, ScreenPointDatumDetails.class);
					detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) location);
					detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
					detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);

					int	afterScanOption = PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "afterScanOption");
					if(afterScanOption == AfterScanOption.OPEN_SURVEY)
					{
						detailsIntent.putExtra("EXTRA_OPEN_SURVEY", true);
					}

					startActivityForResult(detailsIntent, REQUEST_SHOW_LOCATION_INFO);
					return true;
				}
				else if (new String(ndefRecord.getType()).equalsIgnoreCase("gr.ralmetix.fs.asset"))
				{
					try
					{
						assetRecord = GsonUtils.createGson().fromJson(new String(ndefRecord.getPayload(),"UTF-8"), NdefRecordFieldServiceAsset.class);
					}
					catch (Exception ex) {
						if (ex instanceof JsonSyntaxException) {
							return false;
						}
					}
					handleAssetScan(assetRecord, tagCode);
					return true;
				}
				else if (!new String(ndefRecord.getType()).equalsIgnoreCase("gr.ralmetix.fs.asset"))
				{
					return false;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts TagInfoLoader, which searches locations by this tag code with assets filled in and
	 * keeps the tag's asset record as a fallback for when the search finds nothing.
	 */
	private void handleAssetScan(NdefRecordFieldServiceAsset assetRecord, String tagCode)
	{
		LocationSearchInfo locationSearchInfo = new LocationSearchInfo();
		locationSearchInfo.setTagCode(tagCode);
		locationSearchInfo.setFillAssets(true);

		AssetSearchInfo searchInfo = new AssetSearchInfo();
		searchInfo.setTagCode(tagCode);

		TagInfoLoader tagInfoLoader = new TagInfoLoader(locationSearchInfo, assetRecord);
		tagInfoLoader.execute();
	}

	/**
	 * Scans the results in order. A location whose own tag code matches is returned as it is.
	 * Otherwise a location owning an asset with that code is returned, and the asset is stored in
	 * assetFromWebService. For example, with results A (untagged, with an asset tagged X) and B
	 * (tagged X), scanning X returns A with its asset, because A comes first. Returns null when
	 * nothing matches, leaving assetFromWebService unchanged.
	 */
	private LocationInfo getTagTypeByTagCode(LocationInfo[] locationInfo,String tagCode) {
			for(int i=0; i<locationInfo.length;i++) {
				if( ! TextUtils.isEmpty(locationInfo[i].getTagCode()) && locationInfo[i].getTagCode().equalsIgnoreCase(tagCode) ) {
					return locationInfo[i];
				}
				if(locationInfo[i].hasAssets()) {
					for(int k=0;k<locationInfo[i].getAssets().length;k++) {
						if(!TextUtils.isEmpty(locationInfo[i].getAssets()[k].getTagCode()) && locationInfo[i].getAssets()[k].getTagCode().equalsIgnoreCase(tagCode)) {
							assetFromWebService = locationInfo[i].getAssets()[k];
							return locationInfo[i];
						}
					}
				}
			}
		return null;
	}

	/**
	 * Same test for one location. A matching tag code of its own returns it and leaves
	 * assetFromWebService untouched. Otherwise the first asset with the code is stored there and
	 * the location returned; null means neither matched.
	 */
	private LocationInfo getTagTypeByTagCode(LocationInfo locationInfo,String tagCode) {
		if( TextUtils.isEmpty(locationInfo.getTagCode()) || !locationInfo.getTagCode().equalsIgnoreCase(tagCode) ) {
			if(locationInfo.hasAssets()) {
				for(int k=0;k<locationInfo.getAssets().length;k++) {
					if(!TextUtils.isEmpty(locationInfo.getAssets()[k].getTagCode()) && locationInfo.getAssets()[k].getTagCode().equalsIgnoreCase(tagCode)) {
						assetFromWebService = locationInfo.getAssets()[k];
						return locationInfo;
					}
				}
			}
			return null;
		}
		return locationInfo;
	}

	/**
	 * Clears the tag code on the first other row (different location ID) whose code equals the
	 * given location's, ignoring case, then stops. Only the row object in the list changes here.
	 */
	private void deAssignDuplicateTagCodes(LocationInfo location)
	{
		try
		{
			for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++)
			{
				RouteLocationInfo routeLocation = (RouteLocationInfo)getRouteLocationListView().getAdapter().getItem(i);
				if(!routeLocation.getLocation().getID().toString().equalsIgnoreCase(location.getID().toString())
					&& routeLocation.getLocation().getTagCode() != null
					&& routeLocation.getLocation().getTagCode().equalsIgnoreCase(location.getTagCode()))
				{
					routeLocation.getLocation().setTagCode(null);
					return;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Server search by tag code behind a progress dialog, wrapping each found location in a new
	 * RouteLocationInfo. forCheckIn decides whether the first result is toggled for check-in/out
	 * or opened in details. No results and errors both return null, which onPostExecute treats as
	 * not found.
	 */
	private class LocationSearchTask extends AsyncTask<LocationSearchInfo, Void, List<RouteLocationInfo>>
	{
		LocationSearchInfo searchInfo = null;
		boolean forCheckIn		= false;
		public LocationSearchTask(LocationSearchInfo searchInfo, boolean forCheckIn)
		{
			this.searchInfo = searchInfo;
			this.forCheckIn = forCheckIn;
		}

		@Override
		protected void onPreExecute()
		{
			showDialog(SEARCH_DIALOG_PROGRESS_ID);
			super.onPreExecute();
		}

		@Override
		protected List<RouteLocationInfo> doInBackground(LocationSearchInfo... params)
		{
			try
			{
				LocationInfo[] searchResults = CommonHelper.getCacheManager().getSearchLocations(CommonHelper.getCompanyName(), params[0]);
				if (searchResults != null) {
					if (searchResults.length > 0) {
						Vector<RouteLocationInfo> vector = new Vector<RouteLocationInfo>();
						for (LocationInfo location : searchResults) {

							RouteLocationInfo routeLocationInfo = new RouteLocationInfo();
							routeLocationInfo.setLocation(location);
							vector.add(routeLocationInfo);
						}
						return vector;
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<RouteLocationInfo> result)
		{
			removeDialog(SEARCH_DIALOG_PROGRESS_ID);

			if (result != null && result.size() > 0)
			{
				if( 	! forCheckIn) {
					// its a tag and has asset
					if(result.get(0).getLocation().hasAssets()) {
						LocationInfo location = getTagTypeByTagCode(result.get(0).getLocation(),searchInfo.getTagCode());
						if(assetFromWebService != null) {
							Intent detailsIntent = new Intent(ScreenRoutePointsList.this,ScreenPointDatumDetails.class);
							detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) location);
							detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
							detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);
							detailsIntent.putExtra("EXTRA_SCANNED_ASSET_INFO",assetFromWebService);
							detailsIntent.putExtra("EXTRA_BROKEN_TAG", brokenTagRead);
							startActivityForResult(detailsIntent, REQUEST_SHOW_LOCATION_INFO);
						} else {
							if(location != null) {
								Intent detailsIntent = new Intent(ScreenRoutePointsList.this,ScreenPointDatumDetails.class);
								detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) result.get(0).getLocation());
								detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
								detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);
								detailsIntent.putExtra("EXTRA_BROKEN_TAG", brokenTagRead);
								startActivityForResult(detailsIntent, REQUEST_SHOW_LOCATION_INFO);
							} else {
								Toast.makeText(ScreenRoutePointsList.this, getString(R.string.NO_LOCATION_FOR_TAGCODE_FOUND), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// Without assets the first result is opened directly, without checking its
						// tag code.
						Intent detailsIntent = new Intent(ScreenRoutePointsList.this,ScreenPointDatumDetails.class);
						detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) result.get(0).getLocation());
						detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
						detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);
						startActivityForResult(detailsIntent, REQUEST_SHOW_LOCATION_INFO);
					}
				} else {
					//its check in operation. Get visit information
					RouteLocationVisit vLocation = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), result.get(0).getLocation().getID());
					checkInOut(result.get(0).getLocation().getID(), vLocation,searchInfo.getTagCode());
				}
			} else {
				// In check-in mode a missed search is silent.
				if( ! forCheckIn) {
					Toast.makeText(ScreenRoutePointsList.this, getString(R.string.NO_LOCATION_FOR_TAGCODE_FOUND), Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Collects the rows whose location has both latitude and longitude; rows missing either are
	 * left off the map.
	 */
	private ArrayList<RouteLocationInfo> getRouteLocationWithLtnLng() {
		ArrayList<RouteLocationInfo> result = new ArrayList<>();
		try
		{
			if(getRouteLocationListView() != null && getRouteLocationListView().getAdapter() != null)
			{
				for (int i = 0; i < getRouteLocationListView().getAdapter().getCount(); i++)
				{
					RouteLocationInfo routeLocationInfo = (RouteLocationInfo)getRouteLocationListView().getAdapter().getItem(i);
					if(routeLocationInfo != null && routeLocationInfo.getLocation() != null
										&&	routeLocationInfo.getLocation().getLatitude() != null
										&& routeLocationInfo.getLocation().getLongitude() != null){
						result.add(routeLocationInfo);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Hands the rows with coordinates to every MapFragment the fragment manager holds; if the map
	 * page has not been created yet, nothing is passed on.
	 */
	private void setRoutelocationToMapFragment() {
		if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
			for(Fragment fragment : getSupportFragmentManager().getFragments()){
				if(fragment instanceof MapFragment){
					((MapFragment) fragment).setRouteLocations(getRouteLocationWithLtnLng());
				}
			}
		}
	}

	/**
	 * True when the row's parent location is itself among the given route locations, with IDs
	 * compared as text ignoring case. A row without a parent, or an error, gives false. The fetch
	 * uses this to list only top-level rows.
	 */
	public boolean hasParentInRoute(RouteLocationInfo[] routeLocations, RouteLocationInfo routeLocation)
	{
		try
		{
			for (RouteLocationInfo info : routeLocations)
			{
				if (routeLocation.getLocation().getParentLocation() != null)
				{
					if (info.getLocation().getID().toString().equalsIgnoreCase(routeLocation.getLocation().getParentLocation().getiD().toString()))
					{
						return true;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}


	/**
	 * Asks for confirmation; the dialog's yes finishes the screen.
	 */
	public void completeRoute(View v)
	{
		showDialog(DIALOG_CONFIRM_EXIT_COMPLETE);
	}

	/**
	 * Stops the background queue manager and monitor, then hands every stored queue item to
	 * QueueItemsProcessor, which restarts both on new threads when it ends.
	 */
	public void sendPendingItems(View v)
	{
		try
		{
			//stop queue manager
			CommonHelper.queueManager.stopQueue();
			CommonHelper.queueMonitor.stop();

			Vector<QueueItem> items = CommonHelper.getDBManager(getApplicationContext()).getQueueItems();
			QueueItemsProcessor queueTask = new QueueItemsProcessor();
			queueTask.execute(items);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	private void setStop(boolean stop) {
	}


	@Override
	public void onBackPressed() {
		if (!"fieldservice".equalsIgnoreCase("demo")) {
			// Inside a sublocation view, back goes through the normal back handling only when the
			// screen was opened from route selection; otherwise the screen finishes directly.
			if(parentLocation == null) {
				super.onBackPressed();
			} else {
				if(fromRouteSelection) {
					super.onBackPressed();
				}
				else {
					finish();
				}
			}
		} else {
			showDialog(DIALOG_CONFIRM_EXIT);
		}
	}

	public void showRoutes()
	{

		Intent routeFilterIntent = new Intent(getApplicationContext(), ScreenRouteFilter.class);
		startActivity(routeFilterIntent);
	}

	/**
	 * Reports the saved "language" preference to the base activity, the same value
	 * attachBaseContext uses for the locale.
	 */
	@Override
	public String getLanguage()
	{
		return PreferenceHelper.getPreferenceStringValue(getApplicationContext(), "language");
	}

	@Override
	protected void beforeCreate(Bundle savedInstanceState)
	{
	}

	/**
	 * Builds the screen: layout and toolbar, EventBus registration, the three fixed tabs linked to
	 * the pager, and the custom title view. It then reads the route, publishes it as the current
	 * route in CommonHelper's static fields and status file, and reads the parent location and the
	 * route-selection flag. Fetching rows is left to fetch().
	 */
	@Override
	protected void afterCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.routepointslist);

		setUpToolbar();
		EventBus.getDefault().register(ScreenRoutePointsList.this);

		tabLayout=(TabLayout) findViewById(R.id.tab_layout);
		// The order must match PagerAdapter.getItem's positions 0 to 2 (list, map, scan); the task
		// title, when added, becomes position 3.
		tabtitles=new String[]{getApplicationContext().getString(R.string.route_locations), getApplicationContext().getString(R.string.map), getApplicationContext().getString(R.string.scan)};
		tabs.addAll(Arrays.asList(tabtitles));
		viewPager= (ViewPager) findViewById(R.id.view_pager);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter=new ScreenRoutePointsList.PagerAdapter(getSupportFragmentManager());
		if(viewPager!=null){
			viewPager.setAdapter(pagerAdapter);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip's scroll position in step with swipes.
				viewPager.setCurrentItem(position);
				tabLayout.setScrollPosition(position,0f,true);
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);

		route = (RouteInfo) getIntent().getParcelableExtra(EXTRA_ROUTE);
		// The static start and end dates are replaced for every route shown, so a route without
		// dates clears those left by the previous one.
		if(route != null && route.getID() != null) {
			CommonHelper.CURRENT_ROUTE_ID = route.getID();
			// write the current route to the status file
			CommonHelper.writeStatusFile(null,route.getID(),null);

			if(route.getStartDate() != null) {
				CommonHelper.CURRENT_ROUTE_START_DATE = route.getStartDate();
			} else {
				CommonHelper.CURRENT_ROUTE_START_DATE = null;
			}

			if (route.getEndDate() != null) {
				CommonHelper.CURRENT_ROUTE_END_DATE = route.getEndDate();
			} else {
				CommonHelper.CURRENT_ROUTE_END_DATE = null;
			}

			CommonHelper.CURRENT_ROUTE_ID = route.getID();
		}

		parentLocation = (Info<UUID>) getIntent().getParcelableExtra(EXTRA_PARENT_LOCATION_INFO);
		fromRouteSelection = getIntent().getBooleanExtra(EXTRA_FROM_ROUTE_SELECT, false);
		try
		{
			getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		setTitle(getString(R.string.route));
	}

	/**
	 * Starts RouteLocationsFetchTask for this route, limited to the parent's sublocations when a
	 * parent was supplied; a failure to start it is only logged.
	 */
	public void fetch()
	{
		try
		{
			RouteLocationsFetchTask locationFetcher;
			if (parentLocation != null)
			{
				locationFetcher = new RouteLocationsFetchTask(parentLocation.getiD());
			}
			else
			{
				locationFetcher = new RouteLocationsFetchTask(null);
			}

			locationFetcher.execute(route);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateStats(){

	}

	@Override
	protected void beforePause()
	{
	}

	@Override
	protected void afterPause()
	{

	}

	@Override
	protected void beforeResume()
	{
		// Re-applies the saved orientation on every resume.
		CommonHelper.setOrientation(this);
	}

	@Override
	protected void afterResume()
	{
		// Visited states are re-read only when no search text is entered. This screen then becomes
		// QnAManager's submit listener until onDestroy clears it or another listener replaces it.
		if(searchView == null || searchView != null && searchView.getQuery() == null || (searchView != null && searchView.getQuery() != null && searchView.getQuery().toString().length() == 0)) {
			refreshAdapter();
		}
		QnAManager.setSubmitListener(this);
	}

	/**
	 * Returns the list's adapter, or null before the list fragment and its adapter exist.
	 */
	private LocationsArrayAdapter getListAdapter() {
		LocationsArrayAdapter adapter = null;
		if(getRouteLocationListView() != null && getRouteLocationListView().getAdapter() != null) {
			adapter = (LocationsArrayAdapter)getRouteLocationListView().getAdapter();
		}
		return adapter;
	}

	/**
	 * Re-derives the visited flag for every row. A row not yet visited takes the database's state,
	 * and a visited row stays visited; for example, with A visited, B visited in the database and
	 * C not, the total is 2. Visible row views, found by their tag (the row object), are redrawn
	 * with the visited and incomplete-questionnaire states, and the total goes to the stats.
	 */
	private void refreshAdapter() {
		int totalVisited = 0;
		if(getRouteLocationListView() != null && getRouteLocationListView().getAdapter() != null) {
			for(int i=0;i<((LocationsArrayAdapter)getRouteLocationListView().getAdapter() ).getCount();i++) {
				RouteLocationInfo routeLocation = (RouteLocationInfo)getRouteLocationListView().getAdapter().getItem(i);
				boolean visited	= CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisited(routeLocation.getRoute().getID(), routeLocation.getLocation().getID());
				if(!routeLocation.getIsVisited()) {
					routeLocation.setVisited(visited);
					if (visited) {
						totalVisited++;
					}
				} else {
					totalVisited++;
				}

				View v = getRouteLocationListView().findViewWithTag(routeLocation);
				if(v!=null) {
					if(routeLocation.getIsVisited()) {
						((LocationView)v).setVisited(true);
					} else {
						((LocationView)v).setVisited(false);
					}

					((LocationView)v).setIncomplete(routeLocation.isIncompleteQuestionnaire());
				}
			}
		}
		refreshStats(totalVisited);
	}


	/**
	 * Replaces the running survey total and shows it on the stats widget.
	 */
	private void refreshAnswerSets(int	totalAnswersets)
	{
			this.totalAnswersets = totalAnswersets;
			routeStats().setTotalSurveys(totalAnswersets);
	}

	/**
	 * Shows the visited count and a route total taken from the adapter's getOriginalCount rather
	 * than getCount; with no adapter the total is 0.
	 */
	private void refreshStats(int totalVisited) {
		try {
			routeStats().setTotalVisitedLocations(totalVisited);
			if (getRouteLocationListView() != null && getRouteLocationListView().getAdapter() != null) {
				routeStats().setTotalRouteLocations((((LocationsArrayAdapter)getRouteLocationListView().getAdapter() ).getOriginalCount()));
			} else {
				//route has no location
				routeStats().setTotalRouteLocations(0);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Inflates the menu and wires the search view so that each change of text filters the list
	 * adapter; submitting the query does nothing more.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.routelocationsmenu, menu);

		MenuItem searchItem = menu.findItem(R.id.search_route_locations);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					getListAdapter().filter(newText);
					return true;
				}
			});

		}

			return true;

	}

	/**
	 * Toggles between fetch order and alphabetical order by installing a new adapter. The first
	 * call sorts a copy of resultLocationsUnSorted with COMPARATOR and shows it; with fewer than
	 * two rows the copy is kept but the adapter is not replaced. The next call drops the copy and
	 * shows the unsorted list again.
	 */
	public void sortAlphabetical() {
		try {

			if (resultLocationsSorted == null) {
				resultLocationsSorted = new ArrayList<>(resultLocationsUnSorted);
				if (resultLocationsSorted != null && resultLocationsSorted.size() > 1) {
					Collections.sort(resultLocationsSorted, COMPARATOR);
				    LocationsArrayAdapter adapter = new LocationsArrayAdapter(this, 0, resultLocationsSorted);
						getRouteLocationListView().setAdapter(null);
						getRouteLocationListView().setAdapter(adapter);
				}
			} else {
				resultLocationsSorted = null;
				LocationsArrayAdapter adapter = new LocationsArrayAdapter(this, 0, resultLocationsUnSorted);
				getRouteLocationListView().setAdapter(null);
				getRouteLocationListView().setAdapter(adapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps menu items to screens, dialogs and fetches. The two merchandizing items start an
	 * explicit fetch for every current row; they differ only in whether last measurements or
	 * promotions are requested, and being explicit makes a success toast appear.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		boolean handled = false;
		switch (itemId) {
		case R.id.open_settings:
			showPreferences();
			handled = true;
			break;

		case R.id.mnu_getmerchandizingInfoLastMeasurements:
			try
			{
				MerchandizingInfoFetcher merchFetcher = new MerchandizingInfoFetcher(route.getID(), new ArrayList<RouteLocationInfo>(getRouteLocations()), true,true,false);
				merchFetcher.execute();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			handled = true;
			break;

			case R.id.mnu_getmerchandizingInfoPromotions:
			try
			{
				MerchandizingInfoFetcher merchFetcher = new MerchandizingInfoFetcher(route.getID(), new ArrayList<RouteLocationInfo>(getRouteLocations()), true,false,true);
				merchFetcher.execute();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			handled = true;
			break;

			case R.id.mnu_changeOrientation:
			CommonHelper.showAndSetOrientation(this);
			handled = true;
			break;

		case R.id.open_tasks:
			openTaskList();
			handled = true;
			break;

			case R.id.menu_scan_action:
				showDialog(SCAN_ACTION_PROMPT_DIALOG_ID);
			handled = true;
			break;

			case R.id.mnu_notifications:
			Intent notificationsIntent = new Intent(this, ScreenNotifications.class);
			startActivity(notificationsIntent);
			handled = true;
			break;
		case R.id.menu_search_new_location:
			Intent searchIntent = new Intent(this,ScreenLocationSearch.class);
			searchIntent.putExtra("EXTRA_CURRENT_ROUTE", (Parcelable) route);
			startActivityForResult(searchIntent, REQUEST_SHOW_LOCATION_SEARCH);
			handled = true;
			break;

		case R.id.menu_sort_alphabetical:
			sortAlphabetical();
			// falls through to the default handling

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Shows the promotion and last-measurement items only when their preferences are on; this runs
	 * again after invalidateOptionsMenu, as called from onTaskFetchFinish.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// hide or show promotion depending on the setting
		if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showPromotion")) {
			menu.findItem(R.id.mnu_getmerchandizingInfoPromotions).setVisible(true);
		} else {
			menu.findItem(R.id.mnu_getmerchandizingInfoPromotions).setVisible(false);
		}
		// show or hide last measurement depending on the setting
		if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showLastMeasurement")) {
			menu.findItem(R.id.mnu_getmerchandizingInfoLastMeasurements).setVisible(true);
		} else {
			menu.findItem(R.id.mnu_getmerchandizingInfoLastMeasurements).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Starts the external scanner through its custom action; the scanned text comes back under
	 * REQUEST_OPEN_CAMERA_SCANNER.
	 */
	public void openQr(View v)
	{
		Intent intent = new Intent("ralmetix.scanner.android.SCAN");
		startActivityForResult(intent, REQUEST_OPEN_CAMERA_SCANNER);
	}

	/**
	 * Opens the in-app settings screen, passing the preference XML resource it should show.
	 */
	private void showPreferences()
	{

		Intent menuIntent = new Intent(getApplicationContext(),SettingsInApp.class);
		menuIntent.putExtra("preferencexml",R.xml.preferences_in_app);
		startActivity(menuIntent);
	}

	/**
	 * Opens the route's task list, passing the route ID as text both as the route and as the route
	 * to complete, and the route's text as the title.
	 */
	public void openTaskList()
	{
		Intent tasklist = new Intent(this, ScreenTaskList.class);
		tasklist.putExtra("EXTRA_ROUTE_ID", route.getID().toString());
		tasklist.putExtra("EXTRA_TITLE", route.getText());
		tasklist.putExtra("EXTRA_ROUTE_COMPLETE_ID", route.getID().toString());
		startActivity(tasklist);
	}

	/**
	 * Treats the first fragment in the fragment manager as the list fragment and returns its
	 * ListView, or null when there are no fragments. The cast holds only while the list fragment
	 * sits at index 0.
	 */
	private ListView getRouteLocationListView() {
		ListView view = null;
		if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
			RouteLocationListFragment routeLocationListFragment = (RouteLocationListFragment) getSupportFragmentManager().getFragments().get(0);
			if (routeLocationListFragment != null)
				view = routeLocationListFragment.getListView();
		}
		return view;
	}

	/**
	 * Same first-fragment lookup as getRouteLocationListView, returning the list fragment's stats
	 * widget or null.
	 */
	private RouteStats routeStats() {
		RouteStats stats = null;
		if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
			RouteLocationListFragment routeLocationListFragment = (RouteLocationListFragment) getSupportFragmentManager().getFragments().get(0);
			if (routeLocationListFragment != null)
				stats = routeLocationListFragment.getRouteStats();
		}
		return stats;
	}


	/**
	 * Totals from QueueItemsProcessor, the items given and the items processed, which decide the
	 * final toast.
	 */
	private class QProcessResult{
	  private	int totalItems;
		private int submittedItems;
		public int getTotalItems()
		{
			return totalItems;
		}
		public void setTotalItems(int totalItems)
		{
			this.totalItems = totalItems;
		}
		public int getSubmittedItems()
		{
			return submittedItems;
		}
		public void setSubmittedItems(int submittedItems)
		{
			this.submittedItems = submittedItems;
		}

	}

	/**
	 * Same first-fragment lookup, returning the swipe layout whose refreshing indicator the fetch
	 * turns off.
	 */
	private SwipeRefreshLayout getRefreshLayout() {
		SwipeRefreshLayout layout = null;
		if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
			RouteLocationListFragment  routeLocationListFragment = (RouteLocationListFragment) getSupportFragmentManager().getFragments().get(0);
			if (routeLocationListFragment != null)
				layout = routeLocationListFragment.getSwipeRefreshLayout();
		}
		return layout;
	}


	/**
	 * Takes the page count and titles from tabs, so adding the task title and notifying the
	 * adapter creates page 3; positions past 3 get a null fragment.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter
	{
		public PagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabs.get(position);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			switch (position) {
				case 0:
					// The list fragment receives the route. The map starts empty and later gets
					// rows with coordinates from setRoutelocationToMapFragment.
					fragment = RouteLocationListFragment.newInstance(route);
					break;
				case 1:
					fragment = MapFragment.newInstance(new ArrayList<>());
					break;
				case 2:
					fragment = ScanFragment.newInstance("", "");
					break;
				case 3:
					// The task list gets this route's text and its ID in both route positions,
					// with the other three arguments null.
					fragment = TaskListFragment.newInstance(route.getText(), route.getID(), null, null, null, route.getID());
					break;
				default:
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return tabs.size();
		}
	}


	/**
	 * Sends queue items one by one while the background queue is stopped and shows an "n/total"
	 * progress. It then restarts the queue manager and monitor on new threads and reports whether
	 * all, some or none of the items were submitted.
	 */
	private class QueueItemsProcessor extends AsyncTask<Vector<QueueItem>, String, QProcessResult>
	{
		ProgressDialog pdg = null;
		@Override
		protected void onPreExecute()
		{
			pdg = DisplayablesHelper.createProgressDialog(ScreenRoutePointsList.this, getString(R.string.PROGRESS_DIALOG_PROCESS_QUEUE_ITEMS_TITLE), getString(R.string.PROGRESS_DIALOG_PROCESS_QUEUE_ITEMS_PROMPT), true);
			pdg.show();
			super.onPreExecute();
		}

		@Override
		protected QProcessResult doInBackground(Vector<QueueItem>... params)
		{
			QProcessResult result = null;
			int count = 0;
			try
			{
				if(params[0] != null && params[0].size() > 0)
				{
					// Items are sent only when both the monitor and the manager report
					// shouldFinish, after which the loop waits until the manager is no longer
					// active.
					if(CommonHelper.queueMonitor.shouldFinish() && CommonHelper.queueManager.shouldFinish())
					{
						while(CommonHelper.queueManager.isActive())
						{

						}
						for(QueueItem item : params[0])
						{
							boolean processed = CommonHelper.queueManager.processItem(item,true);
							if(processed)
							{
								count = count + 1;
								// Progress counts processed items only; for example, three sent
								// out of five shows "3/5", and unprocessed items are skipped
								// without a count.
								publishProgress(String.valueOf(count) + "/" + params[0].size());
							}
						}
					}
				}
				// Totals are reported even when nothing was sent. An empty queue gives 0 of 0,
				// which counts as a failure, because only a positive submitted count counts as
				// success.
				result = new QProcessResult();
				result.setTotalItems(params[0].size());
				result.setSubmittedItems(count);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			pdg.setMessage(getString(R.string.PROGRESS_DIALOG_PROCESS_QUEUE_ITEMS_PROGRESS) + values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(QProcessResult result)
		{
			// The queue restarts on new threads whatever the outcome, so a failed run does not
			// leave it stopped. Matching counts show the all-submitted toast and fewer show the
			// some-submitted toast; a null result or zero submitted shows the failure toast.
			if(pdg != null)
				pdg.dismiss();

			//resume queue
			CommonHelper.queueManager.startQueue();
			CommonHelper.queueMonitor.start();

			Thread mngThread = new Thread(CommonHelper.queueManager);
			mngThread.setName("QueueManager");
			Thread monThread = new Thread(CommonHelper.queueMonitor);
			monThread.setName("QueueMonitor");
			mngThread.start();
			monThread.start();

			if(result != null && result.getSubmittedItems() > 0)
			{
				if(result.getSubmittedItems() == result.getTotalItems())
				{
					Toast.makeText(ScreenRoutePointsList.this, getString(R.string.PENDING_QUEUE_ITEMS_ALL_SUBMITTED), Toast.LENGTH_LONG).show();
				}
				else if(result.getSubmittedItems() < result.getTotalItems())
				{
					Toast.makeText(ScreenRoutePointsList.this, getString(R.string.PENDING_QUEUE_ITEMS_SOME_SUBMITTED), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(ScreenRoutePointsList.this, getString(R.string.PENDING_QUEUE_ITEMS_SUBMISSION_FAILED), Toast.LENGTH_LONG).show();
			}
		}


	}

	/**
	 * Loads the route's locations, or a parent's sublocations, from the cache manager off the main
	 * thread. It sets each row's route, visited and incomplete-questionnaire flags, sums visited
	 * rows and answer sets, and keeps only rows whose parent is not also in the result. Any error
	 * returns null, and onPostExecute then treats the result as empty.
	 */
	private class RouteLocationsFetchTask extends AsyncTask<RouteInfo, Integer, List<RouteLocationInfo>>
	{
		int		totalVisited = 0;
		int		totalanswerSets = 0;
		private UUID parentLocationID = null;

		public RouteLocationsFetchTask(UUID parentID)
		{
			this.parentLocationID = parentID;
		}

		@Override
		protected void onPreExecute()
		{
			showDialog(DIALOG_ID_PROGRESS);

			super.onPreExecute();
		}

		@Override
		protected List<RouteLocationInfo> doInBackground(RouteInfo... routes)
		{
			Vector<RouteLocationInfo> routeLocations = new Vector<RouteLocationInfo>();
			try
			{
				RouteLocationInfo[] rLocations = null;
				if (parentLocationID == null)
				{
					rLocations = CommonHelper.getCacheManager().getRouteLocations(CommonHelper.getCompanyName(), routes[0].getID());
				}
				else
				{
					rLocations = CommonHelper.getCacheManager().getRouteLocationSublocations(CommonHelper.getCompanyName(), routes[0].getID(), parentLocationID);
				}
				if (rLocations != null && rLocations.length > 0)
				{
					for (RouteLocationInfo routeLocationInfo : rLocations)
					{
						// check if routelocation is visited
						routeLocationInfo.setRoute(routes[0]);
						// A row already flagged visited in the fetched data is counted without a
						// database check; otherwise the local visit record decides.
						if(!routeLocationInfo.getIsVisited()) {
							boolean visited = CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisited(routes[0].getID(), routeLocationInfo.getLocation().getID());
							if (visited) {
								totalVisited++;
							}
							routeLocationInfo.setVisited(visited);
						} else {
							totalVisited++;
						}

						//check if location has open questionnaire
						boolean hasOpenQuestionnaire = CommonHelper.getDBManager(getApplicationContext()).locationHasOpenQuestionnaire(routeLocationInfo.getLocation().getID(), routes[0].getID());
						if(hasOpenQuestionnaire)
						{
							routeLocationInfo.setIncompleteQuestionnaire(true);
						}

						totalanswerSets = totalanswerSets + routeLocationInfo.getAnswerSetsCount();

						// A sublocation whose parent is in the same result is counted in the
						// totals but not listed. For example, if a location and one of its
						// sublocations are both returned, only the location is shown, but both
						// count toward the visited and answer totals.
						if (!hasParentInRoute(rLocations, routeLocationInfo))
							routeLocations.add(routeLocationInfo);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				routeLocations = null;
			}
			return routeLocations;
		}

		/**
		 * Starts TaskFetcher unless tasks are disabled by the login setting; its callback adjusts
		 * the task tab. An existing adapter has its shown and original lists refilled in place.
		 * Otherwise a new adapter is created, and a non-empty result may also start an automatic
		 * merchandizing fetch. Afterwards the progress dialog and refresh indicator are cleared,
		 * the totals are shown and rows with coordinates go to the map.
		 */
		@Override
		protected void onPostExecute(List<RouteLocationInfo> result)
		{
			if ( ! "fieldservice".equalsIgnoreCase("demo")) {
				if(!PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), LoginSettingInfoProvider.TasksDisabled)) {
					new TaskFetcher(ScreenRoutePointsList.this, false, result, route).execute();
				}
			} else {
				getRouteLocationListView().setVisibility(View.GONE);
			}
			
			if(getRouteLocationListView().getAdapter() != null) {
				LocationsArrayAdapter locationsAdapter = (LocationsArrayAdapter)getRouteLocationListView().getAdapter();
				locationsAdapter.clear();
				locationsAdapter.getOriginalList().clear();

				// Resetting the sorted copy makes the next sort toggle sort the new rows.
				resultLocationsSorted = null;
				resultLocationsUnSorted.clear();
				resultLocationsUnSorted = result != null ? result : new ArrayList<RouteLocationInfo>();

				if(result != null) {
					for (RouteLocationInfo routeLocation : result) {
						locationsAdapter.getOriginalList().add(routeLocation);
						locationsAdapter.add(routeLocation);
					}
				}
			} else {
				if(result != null && result.size() > 0) {
					// The automatic fetch runs only with autoUpdateMeasurements on and at least
					// one of promotions or last measurements shown, and it asks only for what is
					// shown. It is not explicit, so it shows no success toast.
					if(PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "autoUpdateMeasurements") && (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showPromotion") || PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showLastMeasurement"))) {
						MerchandizingInfoFetcher merchandizingInfoFetcher =	new MerchandizingInfoFetcher(route.getID(), result,false,PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showLastMeasurement"),PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showPromotion"));
						merchandizingInfoFetcher.execute();
					}
					// The stats widget is made visible only on this path, where a first adapter is
					// created for a non-empty result.
					routeStats().setVisibility(View.VISIBLE);

					resultLocationsSorted = null;
					resultLocationsUnSorted.clear();
					resultLocationsUnSorted = result;

					LocationsArrayAdapter adapter = new LocationsArrayAdapter(ScreenRoutePointsList.this, 0, result);

					getRouteLocationListView().setAdapter(adapter);
				} else {
					try {
						LocationsArrayAdapter adapter = new LocationsArrayAdapter(ScreenRoutePointsList.this, 0, new ArrayList<RouteLocationInfo>());
						getRouteLocationListView().setAdapter(adapter);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			removeDialog(DIALOG_ID_PROGRESS);
			super.onPostExecute(result);
			try {
				getRefreshLayout().setRefreshing(false);
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			// Totals are shown only once the list has an adapter.
			if(getRouteLocationListView() != null && getRouteLocationListView().getAdapter() != null) {
				refreshStats(totalVisited);
				refreshAnswerSets(totalanswerSets);
			}

			try
			{
				setRoutelocationToMapFragment();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}


	}

	/**
	 * Fetches last measurements, promotions or both for one route and its locations, starting from
	 * midnight today, behind a progress dialog. It returns the cache manager's Boolean, or null
	 * when there are no locations or the call fails.
	 */
	private class MerchandizingInfoFetcher extends AsyncTask<Void, Void, Boolean>
	{
		UUID								routeID	= null;
		List<RouteLocationInfo>	routeLocations;
		boolean                  isExplicit;
		boolean                  getLastMeasure;
		boolean                  getPromotions;

		public MerchandizingInfoFetcher(UUID routeID, List<RouteLocationInfo> routeLocations, boolean isexplicit,boolean getlastMeasure,boolean getPromotions)
		{
			this.routeLocations = routeLocations;
			this.isExplicit = isexplicit;
			this.getLastMeasure = getlastMeasure;
			this.getPromotions = getPromotions;
			this.routeID = routeID;
		}

		@Override
		protected void onPreExecute()
		{
			showDialog(DIALOG_ID_GET_PROMOTIONS);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			UUID[] locations = new UUID[routeLocations.size()];
			for (int i = 0; i < routeLocations.size(); i++)
			{
				locations[i] = routeLocations.get(i).getLocation().getID();
			}

			try
			{
				// With no rows the ID array is empty, nothing is requested and null is returned.
				if (locations.length > 0)
				{
					// from is today at 00:00:00 in the device's time zone; the milliseconds of the
					// current time are kept.
					Date from = new java.util.Date();
					from.setHours(0);
					from.setMinutes(0);
					from.setSeconds(0);
					UUID[] routeIDS = new UUID[1];
					routeIDS[0] = routeID;
					return CommonHelper.getCacheManager().getMerchandizingInfo(CommonHelper.getCompanyName(), routeIDS, null, locations, from, null, getLastMeasure, getPromotions, true);
				}
			}
			catch (HttpResponseException e)
			{
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			removeDialog(DIALOG_ID_GET_PROMOTIONS);
			if (result != null)
			{
				Date from = new java.util.Date();
				from.setHours(0);
				from.setMinutes(0);
				from.setSeconds(0);

			}
			if (result != null && result && isExplicit)
			{
				// The toast names what was asked for. A failed, null or automatic fetch shows
				// nothing.
				if(getPromotions)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.SUCCESSFULLY_UPDATED_PROMOTION), Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.SUCCESSFULLY_UPDATED_MEASUREMENTS), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Resolves an asset tag by searching locations by tag code off the main thread. On a hit it
	 * opens details for the location matched by getTagTypeByTagCode, together with the matched
	 * asset if there is one. When the search returns nothing or fails, it falls back to the tag's
	 * asset record and loads that asset's location from the local database. A no-result toast is
	 * shown when no location is found.
	 */
	private class TagInfoLoader extends AsyncTask<Void,Void,Object> {
		private LocationSearchInfo searchInfo;
		UUID[] locationIDs;
		LocationInfo mockLocation = new LocationInfo();
		NdefRecordFieldServiceAsset assetRecord = null;
		public TagInfoLoader(LocationSearchInfo SearchInfo, NdefRecordFieldServiceAsset assetRecord) {
			this.searchInfo = SearchInfo;
			this.assetRecord = assetRecord;
		}
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_ID_GET_ASSET);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			LocationInfo[] returnLocationFromWebService = null;
			try {
				returnLocationFromWebService = CommonHelper.getCacheManager().getSearchLocations(CommonHelper.getCompanyName(), searchInfo);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnLocationFromWebService;
		}

		@Override
		protected void onPostExecute(Object result) {
			removeDialog(DIALOG_ID_GET_ASSET);
			// Only a non-empty array counts as a server hit; the null returned by a failed search
			// goes to the fallback.
			if(result != null && result instanceof LocationInfo[] && ((LocationInfo[])result).length > 0 ) {
				// OK we have information for a location having an asset
				mockLocation = getTagTypeByTagCode((LocationInfo[])result,searchInfo.getTagCode());
				if(mockLocation != null){
					// open the details of the location found for the tag
					Intent detailsIntent = new Intent(ScreenRoutePointsList.this,ScreenPointDatumDetails.class);
					detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) mockLocation);
					detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
					detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);
					// assetFromWebService is null when the location matched through its own tag
					// code, so the details screen then gets no scanned asset.
					detailsIntent.putExtra("EXTRA_SCANNED_ASSET_INFO",assetFromWebService);
					detailsIntent.putExtra("EXTRA_BROKEN_TAG", brokenTagRead);
					startActivityForResult(detailsIntent, REQUEST_SHOW_LOCATION_INFO);
				} else {
					Toast.makeText(ScreenRoutePointsList.this, getString(R.string.SEARCH_ASSET_NO_RESULT), Toast.LENGTH_LONG).show();
				}
			} else {
				// Converting the tag's asset record fails when there is no record; asset then
				// stays null and the no-result toast is shown.
				AssetInfo asset = null;
				try{
					asset = assetRecord.toAssetInfo();
				}catch (Exception ex) { ex.printStackTrace();}

				mockLocation = asset != null ? CommonHelper.getDBManager(getApplicationContext()).getLocationInfoFromDB(asset.getLocationID()) : null;
				if(mockLocation != null && asset != null) {

					try{
						Intent detailsIntent = new Intent(ScreenRoutePointsList.this,ScreenPointDatumDetails.class);
						detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) mockLocation);
						detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
						detailsIntent.putExtra("EXTRA_AUTO_CHECK_IN", true);
						detailsIntent.putExtra("EXTRA_SCANNED_ASSET_INFO",asset);
						detailsIntent.putExtra("EXTRA_BROKEN_TAG", brokenTagRead);
						startActivityForResult(detailsIntent, REQUEST_SHOW_LOCATION_INFO);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Toast.makeText(ScreenRoutePointsList.this, getString(R.string.SEARCH_ASSET_NO_RESULT), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
