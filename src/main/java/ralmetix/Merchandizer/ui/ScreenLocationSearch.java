/*
 * Lets the user search for locations by typed criteria, or by a tag code read from the camera
 * scanner or an NFC tag, and hands each search to ScreenLocationSearchResults. Typed searches go
 * through performSearch, while scans and NFC tags go through barCodeSearch; both send the
 * criteria, the current route and the assignment flag to the results screen with request code
 * REQUEST_SHOW_SEARCH_RESULTS. The results screen's reply comes back in onActivityResult.
 * RESULT_OK is passed on to this screen's caller and ends the screen. RESULT_CANCELED data is held
 * in returnData until the back press returns it.
 */
package ralmetix.Merchandizer.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.UUID;

import aldabex.hotechsupportlibrary.Dialogs.SupportDisplayablesHelper;

public class ScreenLocationSearch extends BaseConnectionIndicatorActivity {

	private static final int SEARCH_DIALOG_PROGRESS_ID = 2;
	public static final String EXTRA_ASSET_ASSIGNMENT = "EXTRA_ASSET_ASSIGNMENT";

	public static final int REQUEST_SHOW_SEARCH_RESULTS = 58;
	public static final int REQUEST_OPEN_CAMERA_SCANNER = 6;
	public static final String EXTRA_CURRENT_ROUTE = "EXTRA_CURRENT_ROUTE";
	public static final String EXTRA_ASSIGNED_LOCATION = "EXTRA_ASSIGNED_LOCATION";
	/**
	 * Holds the extras from the last cancelled results screen so that onBackPressed can return
	 * them to this screen's caller; it stays null until a results screen has been cancelled.
	 */
	Intent returnData;
	private EditText editLocationName;
	private EditText editLocationAddress;
	private EditText editLocationCode;
	private EditText editLocationContact;
	private EditText editLocationTelephone;
	private EditText editBarcodeSearch;
	private CustomTitleView customTitleView;

	private RouteInfo currentRoute;
	/**
	 * Read from EXTRA_ASSET_ASSIGNMENT and passed on unchanged to every results screen this screen
	 * opens.
	 */
	private boolean forAssignment;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	
	@Override
	public void setTitle(CharSequence title) {
		if (customTitleView!=null)
			customTitleView.setTitle(title);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search_criteria_form);
		
		// NFC setup runs only on API 10 and above. mAdapter is null on devices without NFC, so
		// onResume and onPause check it first.
		if (Build.VERSION.SDK_INT >= 10) {
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			// FLAG_ACTIVITY_SINGLE_TOP makes the system deliver a dispatched tag to this running
			// instance through onNewIntent rather than start a new copy. FLAG_MUTABLE lets the
			// system add the tag data to the intent.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, this.getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		}
		setUpToolbar();

		customTitleView = (CustomTitleView)findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);

		try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setTitle(getString(R.string.search_title));
		editLocationName = (EditText) findViewById(R.id.editLocationName);
		editLocationAddress = (EditText) findViewById(R.id.editLocationAddress);
		editLocationContact = (EditText) findViewById(R.id.editLocationContact);
		editLocationTelephone = (EditText) findViewById(R.id.editLocationTelephone);
		editLocationCode = (EditText) findViewById(R.id.editLocationCode);
		editBarcodeSearch = (EditText) findViewById(R.id.tagCode);

		if (getIntent().hasExtra(EXTRA_CURRENT_ROUTE)) {
			currentRoute = (RouteInfo) getIntent().getParcelableExtra(EXTRA_CURRENT_ROUTE);
		} else {
			currentRoute = new RouteInfo();
			currentRoute.setID(UUID.fromString("00000000-0000-0000-0000-000000000000"));
		}

		// Defaults to false, so the results screen opens location details unless the caller asked
		// for asset assignment.
		forAssignment = getIntent().getBooleanExtra(EXTRA_ASSET_ASSIGNMENT, false);

		// Keeps the soft keyboard hidden when the screen opens, so a scanner or NFC tag can be
		// used right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		editBarcodeSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_LEFT = 0;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Opens the scanner only when the touch lifts inside the left compound
					// drawable. For example, with 10 px left padding and a 48 px wide icon, a lift
					// at x = 40 opens the scanner, while one at x = 70 returns false and normal
					// text editing goes on.
					if (event.getX() <= (editBarcodeSearch.getPaddingLeft() + editBarcodeSearch.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width())) {
						openQr();
						return true;
					}
				}
				return false;
			}
		});
		
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				performSearch(view);
				
			}
		});

	}

	public void openQr() {
		// Starts the scanner by intent action; the scanned text returns in onActivityResult under
		// SCAN_RESULT with REQUEST_OPEN_CAMERA_SCANNER.
		Intent intent = new Intent("ralmetix.scanner.android.SCAN");
		startActivityForResult(intent, REQUEST_OPEN_CAMERA_SCANNER);
	}
	
	/**
	 * Receives NFC tags dispatched through mPendingIntent, so each tag read starts a tag-code
	 * search straight away.
	 */
	public void onNewIntent(Intent intent) {
		if (Build.VERSION.SDK_INT >= 10) {
			String tagCode = NFCHelper.parseTagCode(intent);
			barCodeSearch(tagCode);
		}
	}
	
	@Override
	protected void onResume() 
	{
		CommonHelper.setOrientation(this);
		super.onResume();
		if (Build.VERSION.SDK_INT >= 10) {
		    if (mAdapter != null)
		        mAdapter.enableForegroundDispatch(this, mPendingIntent, null, (String[][]) null);
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (Build.VERSION.SDK_INT >= 10) {		
		    if (mAdapter != null)
		        mAdapter.disableForegroundDispatch(this);
		}
	}
	
	public void handleScan(String tagCode){
		barCodeSearch(tagCode);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_OPEN_CAMERA_SCANNER:
			// An empty or missing SCAN_RESULT starts no search. An exception thrown while reading
			// the result is only printed.
			try {
				String contents;
				contents = data.getStringExtra("SCAN_RESULT");
				if (!TextUtils.isEmpty(contents)) {
					handleScan(contents);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
			case REQUEST_SHOW_SEARCH_RESULTS:
				// A successful pick on the results screen is passed straight on to this screen's
				// caller and ends the screen, so the chain of screens closes back to the caller.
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
	public void onBackPressed() {
		// Returns RESULT_CANCELED with the data from the last cancelled results screen, or with no
		// data if none was cancelled.
		setResult(RESULT_CANCELED, returnData);
		finish();
	}

	/* Search using the available criteria */
	public void performSearch(View v) {
		try {

			// Each field is trimmed before the check, so fields holding only spaces count as
			// blank. The warning appears only when all six fields are blank.
			if (editLocationName.getText().toString().trim().equalsIgnoreCase("")
					&& editLocationAddress.getText().toString().trim().equalsIgnoreCase("")
					&& editLocationContact.getText().toString().trim().equalsIgnoreCase("") 
					&& editLocationTelephone.getText().toString().trim().equalsIgnoreCase("") 
					&& editLocationCode.getText().toString().trim().equalsIgnoreCase("")
					&& editBarcodeSearch.getText().toString().trim().equalsIgnoreCase("")) {
				//show warning on empty search parameters
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so that it does not cover the confirmation dialog.
				imm.hideSoftInputFromWindow(editLocationName.getWindowToken(), 0);

				// Choosing yes searches with a new LocationSearchInfo that has no criteria set,
				// while no only closes the dialog.
				SupportDisplayablesHelper.createInfoDialogButtons(this, getString(R.string.warning), getString(R.string.warning_fetch_all_locations), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 // if the button is clicked
						openScreenLocationSearchResults(new LocationSearchInfo());
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // just close the dialog
					}
				});

			} else {
				// Every field is trimmed and copied, including the blank ones, so the search gets
				// all six criteria together.
				LocationSearchInfo info = new LocationSearchInfo();
				info.setLocationName(editLocationName.getText().toString().trim());
				info.setLocationAddress(editLocationAddress.getText().toString().trim());
				info.setLocationCode(editLocationCode.getText().toString().trim());
				info.setLocationContact(editLocationContact.getText().toString().trim());
				info.setLocationPhone(editLocationTelephone.getText().toString().trim());
				info.setTagCode(editBarcodeSearch.getText().toString().trim());
				openScreenLocationSearchResults(info);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void openScreenLocationSearchResults(LocationSearchInfo locationSearchInfo){
		Intent intent;
		intent = new Intent(this, ralmetix.Merchandizer.ui.ScreenLocationSearchResults.class);
		intent.putExtra(ScreenLocationSearchResults.EXTRA_LOCATION_SEARCH_INFO, locationSearchInfo);
		// The Parcelable cast makes putExtra store the route as a parcelable value.
		intent.putExtra(EXTRA_CURRENT_ROUTE, (Parcelable) currentRoute);
		intent.putExtra(EXTRA_ASSET_ASSIGNMENT, forAssignment);
		startActivityForResult(intent, REQUEST_SHOW_SEARCH_RESULTS);
	}
	
	private void barCodeSearch(String tagcode){
		// Putting the code into the field first shows the user what was scanned and keeps it there
		// for later typed searches.
		editBarcodeSearch.setText(tagcode);

		LocationSearchInfo info = new LocationSearchInfo();
		info.setLocationName(editLocationName.getText().toString().trim());
		info.setLocationAddress(editLocationAddress.getText().toString().trim());
		info.setLocationCode(editLocationCode.getText().toString().trim());
		info.setLocationContact(editLocationContact.getText().toString().trim());
		info.setLocationPhone(editLocationTelephone.getText().toString().trim());
		// Unlike the other criteria, the tag code is copied without trimming.
		info.setTagCode(editBarcodeSearch.getText().toString());

		Intent intent = new Intent(this, ralmetix.Merchandizer.ui.ScreenLocationSearchResults.class);
		intent.putExtra(ScreenLocationSearchResults.EXTRA_LOCATION_SEARCH_INFO, info);
		intent.putExtra(EXTRA_CURRENT_ROUTE, (Parcelable) currentRoute);
		intent.putExtra(EXTRA_ASSET_ASSIGNMENT, forAssignment);
		startActivityForResult(intent, REQUEST_SHOW_SEARCH_RESULTS);
	}

	private class LocationSearchTask extends AsyncTask<LocationSearchInfo, Void, LocationInfo> {

		LocationSearchInfo searchInfo = null;
		boolean forCheckIn = false;

		public LocationSearchTask(LocationSearchInfo searchInfo, boolean forCheckIn) {
			this.searchInfo = searchInfo;
			this.forCheckIn = forCheckIn;
		}

		@Override
		protected void onPreExecute() {
			showDialog(SEARCH_DIALOG_PROGRESS_ID);
			super.onPreExecute();
		}

		@Override
		protected LocationInfo doInBackground(LocationSearchInfo... params) {
			try {

				LocationInfo[] searchResults = CommonHelper.getCacheManager().getSearchLocations(CommonHelper.getCompanyName(), params[0]);
				if (null != searchResults && searchResults.length == 1) {
					return searchResults[0];
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(LocationInfo result) {
			// The progress dialog is removed before any result is handled, so it closes whether or
			// not a location was found.
			removeDialog(SEARCH_DIALOG_PROGRESS_ID);
			if (result!=null){
				Intent intent = new Intent(ScreenLocationSearch.this, ScreenLocationSearchResults.class);
				intent.putExtra(ScreenLocationSearchResults.EXTRA_LOCATION_INFO, (Parcelable) result);
				intent.putExtra(EXTRA_CURRENT_ROUTE, (Parcelable) currentRoute);
				intent.putExtra(EXTRA_ASSET_ASSIGNMENT, forAssignment);
				startActivityForResult(intent, REQUEST_SHOW_SEARCH_RESULTS);
				
			}else{
				Toast.makeText(ScreenLocationSearch.this, getString(R.string.NO_LOCATION_FOR_TAGCODE_FOUND), Toast.LENGTH_LONG).show();	
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case SEARCH_DIALOG_PROGRESS_ID:
			result = DisplayablesHelper.createProgressDialog(this, getString(R.string.WAIT_PROMPT),
					getString(R.string.SEARCH_LOCATION_BY_TAGCODE_PROMPT), true);
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	protected void onDestroy() {		
		try {
			// The references are cleared before super.onDestroy().
			currentRoute = null;
			returnData = null;
			editLocationAddress = null;
			editLocationCode = null;
			editLocationContact = null;
			editLocationName = null;
			editLocationTelephone = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unregistering must happen before customTitleView is set to null below, because the
		// listener is removed by that reference.
		CommonHelper.unregisterOfflineListener(customTitleView);
		if (customTitleView!=null) customTitleView = null;
		System.gc();
		super.onDestroy();
	}

}
