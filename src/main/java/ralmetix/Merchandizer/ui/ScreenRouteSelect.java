/*
 * Shows the routes for a user and date range taken from the launching intent, and opens the
 * route-points screen for a tapped route. onCreate builds the filter parameters and starts a
 * background task. The task shows a blocking progress dialog and loads the routes through the
 * cache manager. It then fills or creates the list adapter and dismisses the dialog. The loaded
 * array is kept in a field and returned as the retained non-configuration instance. The custom
 * title view is registered as an offline listener on create and unregistered on destroy.
 */
package ralmetix.Merchandizer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.RouteAdapter;
import ralmetix.Merchandizer.model.RouteFilterParameters;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.Date;
import java.util.UUID;

public class ScreenRouteSelect extends BaseConnectionIndicatorListActivity {

	public static final String EXTRA_DATE_FROM = "ralmetix.fieldservice.routing.extra.ROUTE_DATE_FROM";
	public static final String EXTRA_DATE_TILL = "ralmetix.fieldservice.routing.extra.ROUTE_DATE_TILL";
	public static final String EXTRA_USER_ID = "ralmetix.fieldservice.routing.extra.USER_ID";
	private CustomTitleView customTitleView;
	private RouteInfo[] routes;
	private ProgressDialog pdg;
	private RouteFilterParameters filterParams;
	
	/**
	 * Writes only into the custom title view, not the inherited activity title. Calls made before
	 * onCreate has found that view are ignored.
	 */
	public void setTitle(CharSequence title) {
		if(customTitleView != null){
			customTitleView.setTitle(title);
		}
	}

	@Override
	protected void setListView() {
		// Assigns the inherited listView field, which onCreate needs before it can call
		// setEmptyView.
		listView = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.routelist);
		setUpToolbar();

		setListView();
		listView.setEmptyView(findViewById(R.id.empty));
		
		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);
		// If the package lookup fails, pInfo stays null and the title becomes the app name
		// followed by a single space.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
		} catch (Exception ex) { ex.printStackTrace(); }
		
		String title = getString(R.string.app_name);
		setTitle(title + " " + ((pInfo != null) ? pInfo.versionName : ""));
		
		// Each extra is read as a Serializable and cast. A missing extra gives null, which is
		// passed into the filter as is.
		Date dateFrom = (Date) getIntent().getSerializableExtra(EXTRA_DATE_FROM);
		Date dateTill = (Date) getIntent().getSerializableExtra(EXTRA_DATE_TILL);
		UUID userId = (UUID) getIntent().getSerializableExtra(EXTRA_USER_ID);
		
		filterParams = new RouteFilterParameters("", dateFrom, dateTill, userId);
		
		try{
		new WSFetchTask().execute(filterParams);
		} catch (Exception ex) { }
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent routeIntent = new Intent(getApplicationContext(), ScreenRoutePointsList.class);
					// The tapped RouteInfo goes to the next screen as a Parcelable extra.
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that screen in the
					// task and closes the activities above it.
					routeIntent.putExtra("gr.ralmetix.fieldservice.extra.route", (Parcelable) (RouteInfo)getListView().getItemAtPosition(position));
					routeIntent.putExtra("ralmetix.fieldservice.extra_from_route_select", true);
					routeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(routeIntent);
					if("fieldservice".equalsIgnoreCase("demo")){
						ScreenRouteSelect.this.finish();
					}
				}
		});
	}

	@Override
	protected void onResume() {
		
		CommonHelper.setOrientation(this);
		super.onResume();
	}
	
	/**
	 * Hands back the last loaded array, so it is kept across a configuration change.
	 */
	@Override
	public RouteInfo[] onRetainCustomNonConfigurationInstance() {
		return routes;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Dismisses the progress dialog whenever state is saved, so it is not left showing while
		// the activity may be recreated.
		hideDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.routeselectmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnu_notifications) {
			showNotifications();
		} else if (item.getItemId() == R.id.mnu_changeOrientation) {
			CommonHelper.showAndSetOrientation(this);
		} 
		return super.onOptionsItemSelected(item);
	}

	private void showNotifications() {
		Intent notificationsIntent = new Intent(this, ScreenNotifications.class);
		startActivity(notificationsIntent);
	}

	private void hideDialog(){
		if(pdg != null){
			pdg.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		// Back closes this screen by finishing it directly.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		CommonHelper.unregisterOfflineListener(customTitleView);
		super.onDestroy();
	}
	
	private class WSFetchTask extends AsyncTask<RouteFilterParameters, Void, RouteInfo[]> {

		@Override
		public void onPreExecute() {
			// A dialog is built and shown only when none exists yet. hideDialog dismisses it but
			// keeps the reference.
			if(pdg == null){
					pdg = new ProgressDialog(ScreenRouteSelect.this);
					pdg.setIndeterminate(true);
					pdg.setCancelable(false);
					pdg.setTitle(getString(R.string.WAIT_PROMPT));
					pdg.show();
			}
		}
		
		@Override
		public RouteInfo[] doInBackground(RouteFilterParameters... params) {
			RouteInfo[] routes;

			try {
				routes = CommonHelper.getCacheManager().getRoutes(CommonHelper.getCompanyName(), params[0].getUserId(),
						params[0].getDateFrom(), params[0].getDateTill());
			}
			catch (Exception e) {
				e.printStackTrace();
				routes = null;
			}
			
			return routes;
		}

		@Override
		public void onCancelled(){
			hideDialog();
		}
		
		@Override
		public void onPostExecute(RouteInfo[] result) {
			// This assigns the activity's routes field; the routes variable in doInBackground is a
			// separate local.
			routes = result;
			// An existing adapter has its contents replaced by the result. Otherwise a new adapter
			// is created only for a non-empty result, so a null or empty result leaves the empty
			// view showing.
			if (getListAdapter() != null) {
				RouteAdapter adapter = (RouteAdapter) getListAdapter();
				adapter.clear();
				for(RouteInfo routeInfo : result){
					adapter.add(routeInfo);
				}
			} else if (routes != null && routes.length > 0) {
				RouteAdapter adapter = new RouteAdapter(ScreenRouteSelect.this, 0, routes);
				setListAdapter(adapter);
			}
			// Dismissed only after the list has been updated.
			hideDialog();
		}
	}
}
