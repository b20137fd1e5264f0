/*
 * Runs an asset search on a background task using the criteria passed by ScreenAssetSearch,
 * showing a progress dialog while it runs, then lists each found asset wrapped in a
 * RouteLocationAssetInfo. Tapping a row either opens ScreenAssetDetails with the route and
 * location, or, in assignment mode, asks for confirmation and returns the asset to the caller
 * under ScreenAssetSearch.EXTRA_ASSIGNED_ASSET. A RESULT_OK from the details screen is relayed
 * back and this screen finishes. A canceled reply's data is kept and returned on back press.
 */
package ralmetix.Merchandizer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.AssetInfoAdapter;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.List;
import java.util.Vector;

public class ScreenAssetSearchResults extends
		BaseConnectionIndicatorListActivity {

	public static final String EXTRA_ASSET_SEARCH_INFO = "EXTRA_ASSET_SEARCH_INFO";
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private static final int DIALOG_ID_PROGRESS = 1;
	private static final int DIALOG_ID_ASSIGN_ASSET = 2;

	private AssetSearchInfo searchInfo;
	private CustomTitleView customTitleView;
	/**
	 * Data from the latest canceled details reply, or null; onBackPressed returns it.
	 */
	private Intent returnData;
	
	//currently selected route for ScreenAssetDetails
	private RouteInfo currentRoute;
	
	//currently selected location for ScreenAssetDetails
	private LocationInfo currentLocation;
	
	//for asset assignment a click asks to confirm the assignment instead of showing details
	private boolean forAssignment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search_results_form);
		setUpToolbar();

		// listView must be assigned here before the click listener and empty view are set on it.
		setListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg) {
				// Only the wrapped asset is used; the route and location sent onward come from
				// this screen's own fields.
				RouteLocationAssetInfo routeLocationAssetInfo = (RouteLocationAssetInfo)adapterView.getItemAtPosition(index);
				AssetInfo assetInfo = routeLocationAssetInfo.getAsset();
				if(forAssignment) {
					Bundle showDialogArgs = new Bundle();
					showDialogArgs.putParcelable("EXTRA_SELECTED_ASSET", assetInfo);
					// onCreateDialog runs only on the first showDialog for an id, and the dialog
					// captures that call's args. Both buttons and a cancel call removeDialog so that
					// the next click rebuilds it with the newly selected asset.
					showDialog(DIALOG_ID_ASSIGN_ASSET, showDialogArgs);
				} else {
					Intent detailsIntent = new Intent(ScreenAssetSearchResults.this, ScreenAssetDetails.class);
					detailsIntent.putExtra("ralmetix.merchandizer.extra_asset_info", assetInfo);
					detailsIntent.putExtra("ralmetix.merchandizer.extra_asset_route", (Parcelable) currentRoute);
					detailsIntent.putExtra("ralmetix.merchandizer.extra_asset_location", (Parcelable) currentLocation);
					// Request code 11 is the one matched in onActivityResult.
					startActivityForResult(detailsIntent, 11);
				}
			}
		});
		// If the search finds nothing, no adapter is ever set, so this empty view is what the user
		// sees.
		listView.setEmptyView(findViewById(R.id.empty));
		
		customTitleView = (CustomTitleView)findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);
		
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		String title = getString(R.string.app_name);
		setTitle(title + " " + (pInfo != null ? pInfo.versionName : "") );
		
		// Without search info no task starts, no progress dialog appears, and the list stays
		// empty.
		if(getIntent().hasExtra(EXTRA_ASSET_SEARCH_INFO)) {
			searchInfo = (AssetSearchInfo)getIntent().getParcelableExtra(EXTRA_ASSET_SEARCH_INFO);
			currentRoute = (RouteInfo)getIntent().getParcelableExtra(ScreenAssetSearch.EXTRA_CURRENT_ROUTE);
			currentLocation = (LocationInfo)getIntent().getParcelableExtra(ScreenAssetSearch.EXTRA_CURRENT_LOCATION);
			forAssignment = getIntent().getBooleanExtra(ScreenAssetSearch.EXTRA_ASSET_ASSIGNMENT, false);
			new AssetSearchTask().execute(searchInfo);
		}
	}

	@Override
	protected void onResume() {
		CommonHelper.setOrientation(this);
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ID_PROGRESS:
			// Shown by the task's onPreExecute and removed in onPostExecute.
			dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.DIALOG_ASSET_SEARCH_PROMPT), getString(R.string.DIALOG_ASSET_SEARCH_PROMPT), true);
			break;
		case DIALOG_ID_ASSIGN_ASSET:
			// The OK button returns the asset only when args holds one; otherwise it just closes
			// the dialog and the screen stays open.
			dialog = DisplayablesHelper.createConfirmationDialogOkCancel(this, getString(R.string.DIALOG_ASSIGN_ASSET_TO_LOCATION_TITLE), getString(R.string.DIALOG_ASSIGN_SELECTED_ASSET_TO_LOCATION_PROMPT), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(args != null) {
						AssetInfo info = (AssetInfo)args.getParcelable("EXTRA_SELECTED_ASSET");
						if(info != null) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra(ScreenAssetSearch.EXTRA_ASSIGNED_ASSET, info);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					}
					// Runs even after finish, so a later showDialog builds a fresh dialog with new
					// args.
					removeDialog(DIALOG_ID_ASSIGN_ASSET);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_ID_ASSIGN_ASSET);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_ASSIGN_ASSET);
				}
			});
			break;
		default:
			// Any other id goes to the one-argument super method; args are not passed on.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored; a canceled reply replaces any earlier returnData, even
		// with null.
		switch(requestCode) {
		case 11:
			if(resultCode == RESULT_OK) { //pass a result from the asset details straight back to the caller
				setResult(RESULT_OK, data);
				finish();
			} else if(resultCode == RESULT_CANCELED)
				returnData = data;
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, returnData);
		finish();
	}

	@Override
	protected void setListView() {
		listView = (ListView)findViewById(R.id.listview);
	}

	private class AssetSearchTask extends AsyncTask<AssetSearchInfo, Void, List<RouteLocationAssetInfo>> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the dialog is up before the search starts.
			showDialog(DIALOG_ID_PROGRESS);
			super.onPreExecute();
		};
		
		@Override
		protected List<RouteLocationAssetInfo> doInBackground(AssetSearchInfo... params) {
			try {
				// Only the first argument is searched, scoped by the company name from
				// CommonHelper.
				AssetInfo[] results = CommonHelper.getCacheManager().searchAssets(CommonHelper.getCompanyName(), params[0]);
				// A null or empty array, or any exception, returns null, so onPostExecute sets no
				// adapter and the empty view shows; e.g. three assets give a three-item list.
				if(results != null && results.length > 0) {
					Vector<RouteLocationAssetInfo> vector = new Vector<RouteLocationAssetInfo>();
					for(AssetInfo asset : results) {
						RouteLocationAssetInfo routeLocationAssetInfo = new RouteLocationAssetInfo();
						routeLocationAssetInfo.setAsset(asset);
						vector.add(routeLocationAssetInfo);
					}
					return vector;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return null;
		};
		
		@Override
		protected void onPostExecute(List<RouteLocationAssetInfo> result) {
			// The progress dialog is removed whether or not results arrived.
			removeDialog(DIALOG_ID_PROGRESS);
			if(result != null) {
				// The adapter gets the application context rather than the activity.
				listView.setAdapter(new AssetInfoAdapter(getApplicationContext(), result));
			}
			super.onPostExecute(result);
		};
	}
	
	@Override
	protected void onDestroy() {
		try {
			searchInfo = null;
			currentRoute = null;
			currentLocation = null;
			returnData = null;
			setListAdapter(null);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Unregistering comes before the field is cleared, because the call needs the view
		// reference.
		CommonHelper.unregisterOfflineListener(customTitleView);
		if(customTitleView != null) {
			customTitleView = null;
		}
		
		System.gc();
		
		super.onDestroy();
	}
}
