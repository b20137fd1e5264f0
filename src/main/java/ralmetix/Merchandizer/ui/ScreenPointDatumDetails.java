package ralmetix.Merchandizer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.CommandGPSGetCurrentLocation;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.LoginSettingInfoProvider;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocationShort;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.AssetInfoAdapter;
import ralmetix.Merchandizer.db.MerchandizerDBManager;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.AlertStatus;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.CheckInOutInfo;
import ralmetix.Merchandizer.model.Info;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationStatus;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.RouteLocationStatus;
import ralmetix.Merchandizer.model.RouteLocationVisit;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.OpenQuestionnaireTaskProcessor;
import ralmetix.Merchandizer.tasks.TaskFetcher;
import ralmetix.Merchandizer.tasks.TaskProcess;
import ralmetix.Merchandizer.tasks.TaskProcessor;
import ralmetix.Merchandizer.tasks.TaskResult;
import ralmetix.Merchandizer.ui.fragments.AssetListFragment;
import ralmetix.Merchandizer.ui.fragments.ClientInformationFragment;
import ralmetix.Merchandizer.ui.fragments.LocationInformationFragment;
import ralmetix.Merchandizer.ui.fragments.TaskListFragment;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireActivity;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The details of one location of a route, in tabs: the location's actions (check in/out,
 * questionnaires, alert, sublocations), its client, its assets and its tasks. The options menu sets
 * the location's or the route location's status and comments and writes the location's tag. Every
 * change is queued for the server, and on leaving the screen the caller gets the location back with
 * what changed (see finish).
 */
public class ScreenPointDatumDetails extends QuestionnaireActivity implements
		LocationInformationFragment.LocationInformationFragmentListener,
		AssetListFragment.OnAssetListFragmentInteractionListener,
		TaskFetcher.TaskFetcherFinishListener
{
	private static final int REQUEST_QUESTIONNAIRE = 3;
	private static final int REQUEST_WRITE_TAG = 7;
	private static final int REQUEST_ASSIGN_ASSET = 8;

	private LocationInfo location;
	private RouteInfo route;
	private UUID routeLocationID;
	private Integer routeLocationStatusID;
	private String routeLocationComments;

	private int answeredQuestionnaires = 0;
	private boolean isDirty = false;
	private boolean tagAssigned = false;

	private ImageView btnCheckIn;
	private ImageView btnCheckOut;
	private ImageView imgAlert;
	private ViewPager viewPager;
	private CustomTitleView customTitleView;
	/** The tabs by their title; the tasks tab is added once tasks are known. */
	private final List<Integer> tabs = new ArrayList<>();

	@Override
	public void setTitle(CharSequence title)
	{
		if (customTitleView != null)
			customTitleView.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routepointslist);
		setUpToolbar();
		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);

		location = getIntent().getParcelableExtra("EXTRA_SELECTED_LOCATION");
		route = getIntent().getParcelableExtra("EXTRA_SELECTED_ROUTE");
		routeLocationStatusID = (Integer) getIntent().getSerializableExtra("EXTRA_ROUTE_LOCATION_STATUSID");
		routeLocationComments = getIntent().getStringExtra("EXTRA_ROUTE_LOCATION_COMMENTS");
		if (getIntent().hasExtra("EXTRA_ROUTE_LOCATION_ID"))
			routeLocationID = UUID.fromString(getIntent().getStringExtra("EXTRA_ROUTE_LOCATION_ID"));
		setTitle(location.getText());

		tabs.add(R.string.location_info);
		if (location.getClient() != null)
			tabs.add(R.string.client);
		tabs.add(R.string.assets);
		if (getIntent().getBooleanExtra("EXTRA_HAS_TASKS", false))
			tabs.add(R.string.tasks_title);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

		if (!PreferenceHelper.getPreferenceBooleanValue(this, LoginSettingInfoProvider.TasksDisabled))
			new TaskFetcher(false, this, location, route).execute();

		// Opened by a scan: the visit starts with it, and a scanned asset tag opens that asset.
		if (getIntent().getBooleanExtra("EXTRA_AUTO_CHECK_IN", false)
				&& PreferenceHelper.getPreferenceBooleanValue(this, "checkInActivation") && !isCheckedIn())
			checkInOut(true, false);
		AssetInfo scannedAsset = getIntent().getParcelableExtra("EXTRA_SCANNED_ASSET_INFO");
		if (scannedAsset != null) {
			Intent assetIntent = new Intent(this, ScreenAssetDetails.class);
			assetIntent.putExtra(ScreenAssetDetails.EXTRA_ASSET_INFO, scannedAsset);
			assetIntent.putExtra(ScreenAssetDetails.EXTRA_ASSET_ROUTE, (Parcelable) route);
			assetIntent.putExtra(ScreenAssetDetails.EXTRA_ASSET_LOCATION, (Parcelable) location);
			startActivityForResult(assetIntent, AssetListFragment.REQUEST_SHOW_ASSET_DETAILS);
		}
		if (getIntent().getBooleanExtra("EXTRA_OPEN_SURVEY", false))
			requestSurveys(false);
	}

	@Override
	protected void onDestroy()
	{
		CommonHelper.unregisterOfflineListener(customTitleView);
		QnAManager.setSubmitListener(null);
		super.onDestroy();
	}

	/**
	 * Hands the caller the location with its status, comments, tag and alert, the route location's
	 * status and comments, the number of questionnaires answered here, and whether anything changed.
	 * A change answers RESULT_OK, so the search screens pass it on to the route list at once.
	 */
	@Override
	public void finish()
	{
		Intent data = new Intent();
		data.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) location);
		data.putExtra(ScreenRoutePointsList.EXTRA_TAG_ASSIGNED, tagAssigned);
		data.putExtra(ScreenRoutePointsList.EXTRA_ANSWERED_QUESTIONNAIRES_NUM, answeredQuestionnaires);
		data.putExtra(ScreenRoutePointsList.EXTRA_SEARCHED_LOCATION_IS_DIRTY, isDirty);
		data.putExtra("EXTRA_ROUTE_LOCATION_STATUSID", routeLocationStatusID);
		data.putExtra("EXTRA_ROUTE_LOCATION_COMMENTS", routeLocationComments);
		setResult(isDirty || answeredQuestionnaires > 0 ? RESULT_OK : RESULT_CANCELED, data);
		super.finish();
	}

	//region LocationInformationFragment

	@Override
	public void initForm()
	{
		// The form's sublocations and assets buttons call openSubLocations and showAssets from the
		// layout; nothing else to set up.
	}

	@Override
	public void setViews(ImageView checkOut, ImageView checkIn, ImageView assetQuestionnaire, Button locationQuestionnaire, ImageView alert)
	{
		btnCheckIn = checkIn;
		btnCheckOut = checkOut;
		imgAlert = alert;
		btnCheckIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInOut(true, true);
			}
		});
		btnCheckOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInOut(false, true);
			}
		});
		locationQuestionnaire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSurveys(false);
			}
		});
		imgAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				location.setHasAlert(!location.hasAlert());
				queue(new AlertStatus(location.hasAlert(), location), MerchandizerQueueManager.ALERT_STATUS_TYPE);
				showState();
			}
		});
		showState();
	}

	/**
	 * Opens the location's questionnaire (the first one for its location type), or with isCategory
	 * its complementary one (questionnaire type 2). The answers come back through this screen as
	 * the submit listener.
	 */
	@Override
	public void requestSurveys(boolean isCategory)
	{
		Intent intent = new Intent(this, ScreenQuestionnaireManager.class);
		intent.putExtra(isCategory ? ScreenQuestionnaireManager.EXTRA_COMPLEMENTARY_QUESTIONNAIRE_LOCATION_TYPE_ID
				: ScreenQuestionnaireManager.EXTRA_LOCATION_TYPE_ID, location.getLocationTypeID());
		intent.putExtra(ScreenQuestionnaireManager.EXTRA_ROUTE_ID, route.getID());
		intent.putExtra(ScreenQuestionnaireManager.EXTRA_LOCATION_ID, location.getID());
		intent.putExtra(ScreenQuestionnaireManager.EXTRA_IS_INCOMPLETE_QUESTIONNAIRE, false);
		intent.putExtra(ScreenQuestionnaireManager.EXTRA_IS_FROM_TASK, false);
		// The location's stored promotions and last measurements (all types, 2) go to the sections.
		MerchandizingInfo[] merchandizing = CommonHelper.getDBManager(getApplicationContext()).getQuestionnairesDatabase(this)
				.getMerchandizingInfoByLocationID(null, null, 2, location.getID());
		if (merchandizing.length > 0)
			intent.putExtra(ScreenQuestionnaireManager.EXTRA_MERCHANDIZING_PROPERTIES, merchandizing);
		startActivityForResult(intent, REQUEST_QUESTIONNAIRE);
	}

	public void openSubLocations(View v)
	{
		Intent intent = new Intent(this, ScreenRoutePointsList.class);
		intent.putExtra(ScreenRoutePointsList.EXTRA_ROUTE, (Parcelable) route);
		intent.putExtra(ScreenRoutePointsList.EXTRA_PARENT_LOCATION_INFO, new Info<UUID>(location.getID(), location.getText()));
		startActivity(intent);
	}

	public void showAssets(View v)
	{
		viewPager.setCurrentItem(tabs.indexOf(R.string.assets));
	}

	//endregion

	//region check in / out

	private RouteLocationVisit getVisit()
	{
		return CommonHelper.getDBManager(getApplicationContext()).getRouteLocationVisitInfo(route.getID(), location.getID());
	}

	/**
	 * Checked in when the last check-in is later than the last check-out, or there is no check-out.
	 */
	private boolean isCheckedIn()
	{
		RouteLocationVisit visit = getVisit();
		return visit != null && visit.getCheckInDate() != null
				&& (visit.getCheckOutDate() == null || visit.getCheckInDate().after(visit.getCheckOutDate()));
	}

	/**
	 * Stamps the visit (a check-in also marks the location visited), fires the GPS event when
	 * event-triggered tracking is on, and queues the check-in (3) or check-out (4). A scan sends
	 * the location's tag code with it.
	 */
	private void checkInOut(boolean isCheckIn, boolean isManual)
	{
		MerchandizerDBManager db = CommonHelper.getDBManager(getApplicationContext());
		RouteLocationVisit visit = getVisit();
		if (visit == null) {
			visit = new RouteLocationVisit();
			visit.setRouteID(route.getID());
			visit.setLocationID(location.getID());
		}
		Date now = new Date();
		if (isCheckIn) {
			visit.setCheckInDate(now);
			if (visit.getVisitDate() == null)
				visit.setVisitDate(now);
		} else {
			visit.setCheckOutDate(now);
		}
		visit.setIsManual(isManual);
		try {
			db.getRouteLocationVisitDao().createOrUpdate(visit);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (PreferenceHelper.getPreferenceBooleanValue(this, "eventTriggeredTrackingEnabled")) {
			CommandGPSGetCurrentLocation gpsCommand = new CommandGPSGetCurrentLocation();
			gpsCommand.setID(UUID.randomUUID());
			gpsCommand.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
			gpsCommand.setEventType(isCheckIn ? 2 : 4);
			CommandReceiver.getInstance().onCommandsReceived(new Command[]{gpsCommand});
		}
		queue(new CheckInOutInfo(route.getID(), location.getID(), now, isCheckIn, isManual ? null : location.getTagCode()),
				isCheckIn ? MerchandizerQueueManager.CHECK_IN_ACTION_TYPE : MerchandizerQueueManager.CHECK_OUT_ACTION_TYPE);
		showState();
	}

	private void showState()
	{
		if (btnCheckIn != null) {
			boolean checkedIn = isCheckedIn();
			btnCheckIn.setEnabled(!checkedIn);
			btnCheckOut.setEnabled(checkedIn);
			imgAlert.setAlpha(location.hasAlert() ? 1f : 0.3f);
		}
	}

	//endregion

	//region status, comments and tag

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.pointdetailsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.menu_location_status:
				showStatusDialog(false);
				return true;
			case R.id.menu_route_location_status:
				showStatusDialog(true);
				return true;
			case R.id.menu_write_tag:
				Intent intent = new Intent(this, ScreenWriteTag.class);
				intent.putExtra(ScreenWriteTag.EXTRA_NDEFRECORD, new NdefRecordFieldServiceLocationShort(location));
				intent.putExtra(ScreenWriteTag.EXTRA_NDEFRECORD_SHORT, new NdefRecordFieldServiceLocation(location));
				startActivityForResult(intent, REQUEST_WRITE_TAG);
				return true;
			case R.id.menu_assign_asset:
				Intent assign = new Intent(this, ScreenAssetAssignment.class);
				assign.putExtra(ScreenAssetAssignment.EXTRA_CURRENT_LOCATION, (Parcelable) location);
				assign.putExtra(ScreenAssetAssignment.EXTRA_CURRENT_ROUTE, (Parcelable) route);
				assign.putExtra(ScreenAssetAssignment.EXTRA_FROM_ASSET, false);
				startActivityForResult(assign, REQUEST_ASSIGN_ASSET);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Picks a status (those of the location's type and those of no type) and edits the comments of
	 * the location, or with forRoute of the route location; OK queues them (types 2 and 5).
	 */
	private void showStatusDialog(final boolean forRoute)
	{
		final List<Integer> ids = new ArrayList<>();
		List<String> names = new ArrayList<>();
		MerchandizerDBManager db = CommonHelper.getDBManager(getApplicationContext());
		try {
			if (forRoute) {
				for (RouteLocationStatus status : db.getRouteLocationStatusDao().queryBuilder().where().in("LocationTypeID", location.getLocationTypeID(), -1).query()) {
					ids.add(status.getStatusID());
					names.add(status.getStatusName());
				}
			} else {
				for (LocationStatus status : db.getLocationStatusDao().queryBuilder().where().in("LocationTypeID", location.getLocationTypeID(), -1).query()) {
					ids.add(status.getStatusID());
					names.add(status.getStatusName());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		View view = getLayoutInflater().inflate(R.layout.dialog_status_comments, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.statusSpinner);
		final EditText comments = (EditText) view.findViewById(R.id.txtComments);
		spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
		int current = ids.indexOf(forRoute ? routeLocationStatusID : location.getCustomStatusID());
		if (current >= 0)
			spinner.setSelection(current);
		comments.setText(forRoute ? routeLocationComments : location.getComments());

		new AlertDialog.Builder(this)
				.setTitle(forRoute ? R.string.route_location_status : R.string.location_status)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Integer statusID = spinner.getSelectedItemPosition() >= 0 ? ids.get(spinner.getSelectedItemPosition()) : null;
						if (forRoute) {
							routeLocationStatusID = statusID;
							routeLocationComments = comments.getText().toString();
							RouteLocationInfo routeLocation = new RouteLocationInfo(route, location);
							routeLocation.setCustomStatusID(statusID);
							routeLocation.setComments(routeLocationComments);
							queue(routeLocation, MerchandizerQueueManager.ROUTE_LOCATION_COMS_AND_STATUS_TYPE);
						} else {
							location.setCustomStatusID(statusID);
							location.setComments(comments.getText().toString());
							queue(location, MerchandizerQueueManager.LOCATION_COMMENTS_AND_STATUS_TYPE);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Queues the item's JSON for the server and marks the location as changed.
	 */
	private void queue(Object item, int itemType)
	{
		CommonHelper.queueManager.addToQueue(new QueueItem(CommonHelper.getCompanyName(),
				GsonUtils.createGson().toJson(item), 50, new Date(), null, itemType, false));
		isDirty = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// The tag written for the location, with the position it was written at, is assigned
			// to the location (queue type 6).
			case REQUEST_WRITE_TAG:
				if (resultCode == RESULT_OK) {
					location.setTagCode(data.getStringExtra(ScreenWriteTag.RESULT_TAGCODE));
					if (data.hasExtra(ScreenWriteTag.EXTRA_LOCATION_LAT)) {
						location.setLatitude(data.getDoubleExtra(ScreenWriteTag.EXTRA_LOCATION_LAT, 0));
						location.setLongitude(data.getDoubleExtra(ScreenWriteTag.EXTRA_LOCATION_LONG, 0));
					}
					queue(location, MerchandizerQueueManager.ASSIGN_LOCATION_TAG_TYPE);
					tagAssigned = true;
				}
				break;

			// The asset came back changed: its row shows the new state.
			case AssetListFragment.REQUEST_SHOW_ASSET_DETAILS:
				if (resultCode == RESULT_OK && data != null) {
					AssetInfo asset = data.getParcelableExtra(ScreenAssetDetails.EXTRA_ASSET_INFO);
					AssetInfoAdapter adapter = getAssetListFragment() != null ? getAssetListFragment().getAdapter() : null;
					for (int i = 0; adapter != null && asset != null && i < adapter.getCount(); i++) {
						if (adapter.getItem(i).getAsset().getID().equals(asset.getID()))
							adapter.getItem(i).setAsset(asset);
					}
					refreshAssets();
				}
				break;

			// An asset found and assigned to this location joins its list.
			case REQUEST_ASSIGN_ASSET:
				if (resultCode == RESULT_OK && getAssetListFragment() != null && getAssetListFragment().getAdapter() != null) {
					AssetInfo assigned = data.getParcelableExtra(ScreenAssetDetails.EXTRA_ASSET_INFO);
					getAssetListFragment().getAdapter().add(new RouteLocationAssetInfo(assigned, location, route));
					refreshAssets();
				}
				break;

			// A task's questionnaire (from the tasks tab) gives its processor the result, as on the
			// route list; the task flags are reset on every return.
			case REQUEST_QUESTIONNAIRE:
				if (resultCode == RESULT_OK && QnAManager.isForTask) {
					TaskResult result = new TaskResult();
					result.setResult(TaskResult.SUCCESS);
					result.setAnswersetid(QnAManager.answersetid);
					result.setDateCompleted(new Date());
					result.setReferenceID(result.getAnswersetid());
					for (TaskProcess taskProcess : TaskProcessor.getInstance().getProccesors()) {
						if (taskProcess instanceof OpenQuestionnaireTaskProcessor)
							taskProcess.setResult(result);
					}
				}
				QnAManager.answersetid = null;
				QnAManager.isForTask = false;
				break;
		}
	}

	//endregion

	//region assets and tasks

	private AssetListFragment getAssetListFragment()
	{
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AssetListFragment)
				return (AssetListFragment) fragment;
		}
		return null;
	}

	@Override
	public void refreshAssets()
	{
		if (getAssetListFragment() != null && getAssetListFragment().getAdapter() != null)
			getAssetListFragment().getAdapter().notifyDataSetChanged();
	}

	/**
	 * The location's stored tasks are known: a location with tasks gets the tasks tab.
	 */
	@Override
	public void onTaskFetchFinish(RouteInfo info, List<TaskInfo> taskinfos)
	{
		if (taskinfos != null && !taskinfos.isEmpty() && !tabs.contains(R.string.tasks_title)) {
			tabs.add(R.string.tasks_title);
			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter
	{
		PagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return getString(tabs.get(position));
		}

		@Override
		public int getCount()
		{
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (tabs.get(position)) {
				case R.string.client:
					return ClientInformationFragment.newInstance(location.getClient());
				case R.string.assets:
					return AssetListFragment.newInstance(route, location);
				case R.string.tasks_title:
					return TaskListFragment.newInstance(location.getText(), null, routeLocationID, location.getID(), null, route.getID());
				default:
					return LocationInformationFragment.newInstance(location);
			}
		}
	}

	//endregion

	//region IQuestionnaireSubmitListener

	/**
	 * Before answers are sent, a GPS fix is taken (event 7) when event-triggered tracking is on.
	 */
	@Override
	public void preSubmitActions()
	{
		if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "eventTriggeredTrackingEnabled")) {
			CommandGPSGetCurrentLocation gpsCommand = new CommandGPSGetCurrentLocation();
			gpsCommand.setID(UUID.randomUUID());
			gpsCommand.setEventType(7);
			gpsCommand.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
			gpsCommand.setGPSAccuracy(PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "gpsAccuracy"));
			CommandReceiver.getInstance().onCommandsReceived(new Command[]{gpsCommand});
		}
	}

	@Override
	public void submitQuestionnaire(QuestionnaireAnswers answers)
	{
		// The answers are filed under this location and route; a task's keep their own.
		if (!answers.isForTask()) {
			answers.setRouteID(route.getID());
			answers.setLocationID(location.getID());
		}
		CommonHelper.submitQuestionnaire(answers);
		answeredQuestionnaires++;
	}

	@Override
	public void submitPhotoAnswer(PhotoAnswer photoItem)
	{
		CommonHelper.submitPhotoAnswer(photoItem);
	}

	@Override
	public void submitUpdatedAnswer(AnswerSetAnswer answerSetItem)
	{
		CommonHelper.submitUpdatedAnswer(answerSetItem);
	}

	@Override
	public void onMenuClick(int menuResId)
	{
	}

	/**
	 * The answer set belongs to this location and route.
	 */
	@Override
	public BaseAnswerSet saveAnswerSetToDatabase(Context context, Questionnaire questionnaire)
	{
		Bundle params = new Bundle();
		params.putSerializable("LocationID", location.getID());
		params.putSerializable("RouteID", route.getID());
		return CommonHelper.saveAnswerSetToDatabase(context, questionnaire, params);
	}

	@Override
	public BaseAnswerSet getSavedAnswerSet(UUID answerSetID)
	{
		return null;
	}

	//endregion
}
