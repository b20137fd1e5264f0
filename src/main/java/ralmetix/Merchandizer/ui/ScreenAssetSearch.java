/*
 * Collects up to four asset search criteria, requires at least one to be non-blank, and opens
 * ScreenAssetSearchResults with the trimmed values plus the route, location and assignment flag
 * this screen was started with. A RESULT_OK coming back from the results screen is passed straight
 * to this screen's caller, and this screen finishes. A canceled result's data is kept and handed
 * back when the user presses back. The title shows the app name followed by the package version.
 */
package ralmetix.Merchandizer.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Questionnaires.widgets.CustomTitleView;

public class ScreenAssetSearch extends BaseConnectionIndicatorActivity {

	public static final String EXTRA_CURRENT_ROUTE = "EXTRA_CURRENT_ROUTE";
	public static final String EXTRA_CURRENT_LOCATION = "EXTRA_CURRENT_LOCATION";
	/**
	 * Key under which ScreenAssetSearchResults stores the chosen asset in its result; this screen
	 * passes that result on unchanged.
	 */
	public static final String EXTRA_ASSIGNED_ASSET = "EXTRA_ASSIGNED_ASSET";
	public static final String EXTRA_ASSET_ASSIGNMENT = "EXTRA_ASSET_ASSIGNMENT";
	/**
	 * Request code matched in onActivityResult to recognise the results screen's reply.
	 */
	public static final int REQUEST_SHOW_SEARCH_RESULTS = 10;

	private CustomTitleView customTitleView;
	private EditText editAssetCode, editAssetSerial, editAssetPartNum, editAssetSpecialCode;
	private RouteInfo currentRoute;
	private LocationInfo currentLocation;
	private boolean forAssignment;
	/**
	 * Data from the latest canceled results reply, or null if there was none; onBackPressed
	 * returns it to the caller.
	 */
	Intent returnData;
	
	@Override
	protected void onDestroy() {
		try {
			currentRoute = null;
			currentLocation = null;
			returnData = null;
			editAssetCode = null;
			editAssetPartNum = null;
			editAssetSerial = null;
			editAssetSpecialCode = null;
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asset_search_criteria);
		setUpToolbar();

		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);
		
		// If the version lookup fails, pInfo stays null and the title ends in just a trailing
		// space, e.g. "AppName ".
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		String title = getString(R.string.app_name);
		setTitle(title + " " + (pInfo != null ? pInfo.versionName : "") );
		
		editAssetCode = (EditText)findViewById(R.id.editAssetCode);
		editAssetSerial = (EditText)findViewById(R.id.editAssetSerial);
		editAssetPartNum = (EditText)findViewById(R.id.editAssetPartNum);
		editAssetSpecialCode = (EditText)findViewById(R.id.editAssetSpecialCode);
		
		// Both extras are optional; a missing one stays null and is still forwarded as null by
		// performSearch.
		if(getIntent().hasExtra(EXTRA_CURRENT_ROUTE)) {
			currentRoute = (RouteInfo)getIntent().getParcelableExtra(EXTRA_CURRENT_ROUTE);
		}
		if(getIntent().hasExtra(EXTRA_CURRENT_LOCATION)) {
			currentLocation = (LocationInfo)getIntent().getParcelableExtra(EXTRA_CURRENT_LOCATION);
		}
		forAssignment = getIntent().getBooleanExtra(EXTRA_ASSET_ASSIGNMENT, false);
		// Keeps the soft keyboard closed when the screen opens until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { performSearch(view); }
		});
	}

	@Override
	protected void onResume() {
		CommonHelper.setOrientation(this);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored; a canceled reply replaces any earlier returnData, even
		// with null.
		switch(requestCode) {
		case REQUEST_SHOW_SEARCH_RESULTS:
			if(resultCode == RESULT_OK) { //if asset has been assigned pass the result straight back to the caller
				setResult(RESULT_OK, data);
				finish();
			} else if(resultCode == RESULT_CANCELED)
				returnData = data;
			break;
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// The title goes only to the custom title view and super is not called, so a call made
		// before onCreate finds the view has no effect.
		if(customTitleView != null) {
			customTitleView.setTitle(title);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hands back the last canceled results data, or null if the results screen never replied
		// with one.
		setResult(RESULT_CANCELED, returnData);
		finish();
	}

	public void performSearch(View v) {
		try {
			// Whitespace-only input counts as blank, so "  " in every field gives the toast and
			// starts no search.
			if(editAssetCode.getText().toString().trim().equalsIgnoreCase("") && editAssetSerial.getText().toString().trim().equalsIgnoreCase("") && editAssetPartNum.getText().toString().trim().equalsIgnoreCase("") && editAssetSpecialCode.getText().toString().trim().equalsIgnoreCase("")) {
				Toast.makeText(this, getString(R.string.NO_SEARCH_CRITERIA_MESSAGE), Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editAssetCode.getWindowToken(), 0);
			} else {
				// Blank fields are sent as empty strings rather than null.
				AssetSearchInfo searchInfo = new AssetSearchInfo();
				searchInfo.setCode(editAssetCode.getText().toString().trim());
				searchInfo.setSerialNumber(editAssetSerial.getText().toString().trim());
				searchInfo.setPartNumber(editAssetPartNum.getText().toString().trim());
				searchInfo.setSpecialCode(editAssetSpecialCode.getText().toString().trim());
				Intent searchIntent = new Intent(this, ScreenAssetSearchResults.class);
				searchIntent.putExtra(ScreenAssetSearchResults.EXTRA_ASSET_SEARCH_INFO, searchInfo);
				searchIntent.putExtra(EXTRA_CURRENT_ROUTE, (Parcelable) currentRoute);
				searchIntent.putExtra(EXTRA_CURRENT_LOCATION, (Parcelable) currentLocation);
				searchIntent.putExtra(EXTRA_ASSET_ASSIGNMENT, forAssignment);
				startActivityForResult(searchIntent, REQUEST_SHOW_SEARCH_RESULTS);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
