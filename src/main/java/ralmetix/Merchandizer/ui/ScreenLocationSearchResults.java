/*
 * Lists the locations that match a search, or the single location it was given, and lets the user
 * either open a location's details or confirm it for asset assignment. With
 * EXTRA_LOCATION_SEARCH_INFO, a background LocationSearchTask queries the cache manager behind a
 * progress dialog and fills the list. With EXTRA_LOCATION_INFO, it shows that one location without
 * querying. The assignment flag decides whether a tap opens the details screen or the confirmation
 * dialog. Confirmed assignments and successful detail screens return RESULT_OK and end this
 * screen.
 */
package ralmetix.Merchandizer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.LocationsArrayAdapter;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.List;
import java.util.Vector;

public class ScreenLocationSearchResults extends BaseConnectionIndicatorListActivity {

	private static final int DIALOG_ID_PROGRESS = 1;
	private static final int DIALOG_ID_ASSIGN_ASSET = 2;
	public static final String EXTRA_LOCATION_INFO = "EXTRA_LOCATION_INFO";
	public static final String EXTRA_LOCATION_SEARCH_INFO = "EXTRA_LOCATION_SEARCH_INFO";

	private LocationSearchInfo searchInfo;
	private RouteInfo currentRoute;
	/**
	 * Holds the data from the last cancelled details screen so that onBackPressed can return it to
	 * ScreenLocationSearch.
	 */
	private Intent returnData;
	private boolean forAssignment;
	private CustomTitleView customTitleView;

	@Override
	protected void onDestroy() {
		try {
			searchInfo = null;
			currentRoute = null;
			returnData = null;
			setListAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonHelper.unregisterOfflineListener(customTitleView);
		if (customTitleView!=null) customTitleView = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence title) {
		if (customTitleView!=null)
			customTitleView.setTitle(title);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search_results_form);

		setUpToolbar();
		
		// Must run before setEmptyView below, because it sets listView. The empty view stays
		// visible whenever no adapter is set or the list is empty.
		setListView();
		listView.setEmptyView(findViewById(R.id.empty));	    

		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					// Each list item is a RouteLocationInfo that wraps a LocationInfo.
					LocationInfo locInfo = ((RouteLocationInfo) adapterView.getItemAtPosition(i)).getLocation();
					if (forAssignment) {
						Bundle data = new Bundle();
						data.putParcelable("EXTRA_SELECTED_LOCATION", locInfo);
						// Managed dialogs are cached by id. Removing the dialog first makes
						// onCreateDialog build it again with this tap's bundle, so the yes
						// listener uses the location just tapped and not the one from an earlier
						// tap.
						removeDialog(DIALOG_ID_ASSIGN_ASSET);
						showDialog(DIALOG_ID_ASSIGN_ASSET, data);
					} else {
						Intent intent = new Intent(ScreenLocationSearchResults.this, ScreenPointDatumDetails.class);
						intent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) locInfo);
						intent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) currentRoute);
						intent.putExtra("EXTRA_FROM_SEARCH_ACTIVITY", true);
						intent.putExtra("EXTRA_ROUTE_LOCATION_STATUSID", ((RouteLocationInfo) adapterView.getItemAtPosition(i)).getCustomStatusID());
						intent.putExtra("EXTRA_ROUTE_LOCATION_COMMENTS", ((RouteLocationInfo) adapterView.getItemAtPosition(i)).getComments());
						startActivityForResult(intent, 55);
						// The tapped location is stored in the local database only if it is not
						// there already, after the details screen has been started.
						CommonHelper.getDBManager(getApplicationContext()).getLocationDao().createIfNotExists(locInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);

		try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setTitle(getString(R.string.search_results));

		if (getIntent().hasExtra(EXTRA_LOCATION_SEARCH_INFO)) {
			// searchInfo must be set before execute, because doInBackground reads this field and
			// not its params argument.
			searchInfo = getIntent().getParcelableExtra(EXTRA_LOCATION_SEARCH_INFO);
			currentRoute = getIntent().getParcelableExtra(ScreenLocationSearch.EXTRA_CURRENT_ROUTE);
			forAssignment = getIntent().getBooleanExtra(ScreenLocationSearch.EXTRA_ASSET_ASSIGNMENT, false);
			LocationSearchTask locationSearch = new LocationSearchTask();
			locationSearch.execute(searchInfo);
		} else if (getIntent().hasExtra(EXTRA_LOCATION_INFO)) {
			RouteLocationInfo[] routeLocationInfos = new RouteLocationInfo[1];
			LocationInfo locationInfo = getIntent().getParcelableExtra(EXTRA_LOCATION_INFO);
			// A missing location leaves the adapter unset, so the empty view shows.
			if (null != locationInfo) {
				RouteLocationInfo routeLocationInfo = new RouteLocationInfo();
				routeLocationInfo.setLocation(locationInfo);
				routeLocationInfos[0] = routeLocationInfo;
				setListAdapter(new LocationsArrayAdapter(this, 0, routeLocationInfos));
			}
		}

	}

	@Override
	protected void onResume() {
		CommonHelper.setOrientation(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, returnData);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 55 matches startActivityForResult in the item click listener; RESULT_OK is
		// passed on to ScreenLocationSearch, which then passes it to its own caller.
		case 55:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				returnData = data;
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_ID_PROGRESS:
			dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.DIALOG_LOCATION_SEARCH_TITLE),
					getString(R.string.DIALOG_LOCATION_SEARCH_PROMPT), true);
			break;
		case DIALOG_ID_ASSIGN_ASSET:
			DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (args != null) {
						LocationInfo info = args.getParcelable("EXTRA_SELECTED_LOCATION");
						if (info != null) {
							Intent returnIntent = new Intent();
							// ScreenLocationSearch reads EXTRA_ASSIGNED_LOCATION back after
							// receiving RESULT_OK and returns it to its own caller.
							returnIntent.putExtra(ScreenLocationSearch.EXTRA_ASSIGNED_LOCATION, (Parcelable) info);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					}
					// Without a location, the screen stays open and the dialog is removed, so the
					// next tap builds it again.
					removeDialog(DIALOG_ID_ASSIGN_ASSET);
				}
			};
			DialogInterface.OnClickListener onNoListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_ID_ASSIGN_ASSET);
				}
			};
			dialog = DisplayablesHelper.createConfirmationDialogOkCancel(this, getString(R.string.DIALOG_ASSIGN_ASSET_TO_LOCATION_TITLE),
					getString(R.string.DIALOG_ASSIGN_ASSET_TO_LOCATION_PROMPT), onYesListener, onNoListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void setListView() {
		// Sets the base class's listView field from this screen's layout.
		listView = (ListView) findViewById(R.id.listview);
	}
	
	private class LocationSearchTask extends AsyncTask<LocationSearchInfo, Void, List<RouteLocationInfo>> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_ID_PROGRESS);
			super.onPreExecute();
		}

		@Override
		protected List<RouteLocationInfo> doInBackground(LocationSearchInfo... params) {
			try {

				LocationInfo[] searchResults = CommonHelper.getCacheManager().getSearchLocations(CommonHelper.getCompanyName(), searchInfo);
				// For example, three matches become a Vector of three RouteLocationInfo wrappers
				// in the same order. No matches, a null result or an exception all return null.
				if (searchResults != null && searchResults.length > 0) {
					Vector<RouteLocationInfo> vector = new Vector<RouteLocationInfo>();
					for (LocationInfo location : searchResults) {
						RouteLocationInfo routeLocationInfo = new RouteLocationInfo();
						routeLocationInfo.setLocation(location);
						vector.add(routeLocationInfo);
					}
					return vector;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(List<RouteLocationInfo> result) {
			removeDialog(DIALOG_ID_PROGRESS);
			// On null, the adapter is left unset and the empty view shows.
			if (result != null) {
				setListAdapter(new LocationsArrayAdapter(ScreenLocationSearchResults.this, 0, result));
			} 
			super.onPostExecute(result);
		}
	}

}
