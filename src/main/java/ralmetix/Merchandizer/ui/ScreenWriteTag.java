/*
 * Writes a single-record NDEF message, stamped with the device's current location, to an NFC tag
 * presented while this activity is in the foreground, then returns the tag's code and that
 * location to the caller. onCreate reads the full and short records from the intent, picks a
 * location source from preferences, and MyLocationListener keeps tagLocation and the short record
 * current through isBetterLocation and updateRecordsLocation. onNewIntent routes each discovered
 * tag by technology: MIFARE Classic goes to TagWriter with the full record, Ultralight or IsoDep
 * to NFCTagWriter with the short record, and other NfcA tags to a confirmation dialog. The
 * listener and both writers lock on the activity instance, so a record is never built from a
 * half-updated location. A successful write ends with RESULT_OK and RESULT_TAGCODE, while the
 * optional QR path ends with RESULT_BARCODE instead.
 */
package ralmetix.Merchandizer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.location.InstantiableLocationDataProvider;
import ralmetix.AndroidHelper.nfc.BaseNdefRecord;
import ralmetix.AndroidHelper.nfc.DesfireHelper;
import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.AndroidHelper.nfc.NfcTagOperationResult;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.NdefRecordFieldServiceAsset;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.R;
import ralmetix.Questionnaires.widgets.CustomTitleView;

@SuppressLint("NewApi")
public class ScreenWriteTag extends BaseConnectionIndicatorActivity {

	/**
	 * Intent extras read in onCreate: an optional layout id, the full record written to MIFARE
	 * Classic tags, the short record written to Ultralight or IsoDep tags, and the flag that
	 * selects the asset record subtype.
	 */
	public static final String EXTRA_LAYOUT = "gr.ralmetix.extra.layout";
	public static final String EXTRA_NDEFRECORD = "gr.ralmetix.extra.NDEFRecord";
	public static final String EXTRA_NDEFRECORD_SHORT = "gr.ralmetix.extra.NDEFRecordShort";
	/**
	 * Result extras set on the returned intent; the three location extras are added only when a
	 * location fix exists at the moment of success.
	 */
	public static final String RESULT_BARCODE = "gr.ralmetix.extra.RESULT_BARCODE";
	public static final String RESULT_TAGCODE = "gr.ralmetix.extra.result_tagcode";
	public static final String EXTRA_FROM_ASSET_SCREEN = "gr.ralmetix.extra.FROM_ASSET_SCREEN";
	public static final String EXTRA_LOCATION_LAT = "gr.ralmetix.extra.location_lat";
	public static final String EXTRA_LOCATION_LONG = "gr.ralmetix.extra.location_long";
	public static final String EXTRA_LOCATION_ACCURACY = "gr.ralmetix.extra.location_accuracy";

	/**
	 * Ids for the legacy showDialog/onCreateDialog mechanism; removeDialog with the same id
	 * discards the cached instance so it is rebuilt next time.
	 */
	private static final int DIALOG_ID_WRITE_FAILED = 1;
	private static final int DIALOG_FOUND_GPS_LOCATION = 2;

	public static final String EXTRA_FOR_QR = "EXTRA_FOR_QR";

	/**
	 * Values of the getLocationMethod preference, parsed in onCreate, that choose which providers
	 * feed MyLocationListener.
	 */
	private static final int LOCATION_FROM_NETWORK = 1;
	private static final int LOCATION_FROM_GPS = 2;
	private static final int LOCATION_FROM_BOTH = 3;
	private static final int LOCATION_CLOSED = 4;

	/**
	 * Request code for the scanner activity, matched in onActivityResult.
	 */
	public static final int REQUEST_OPEN_CAMERA_SCANNER = 6;

	/**
	 * Re-delivers tag intents to this same instance (SINGLE_TOP) so they reach onNewIntent; both
	 * fields stay null below SDK 10, and mAdapter is null on devices without NFC.
	 */
	private PendingIntent mPendingIntent;
	private NfcAdapter mAdapter;

	/**
	 * Password and acknowledge bytes handed to the NTAG write in NFCTagWriter, assigned in
	 * onCreate.
	 */
	public byte[] NTAG_PWD = null;
	public byte[] NTAG_PACK = null;

	/**
	 * Retry or info popup currently shown; closePopup dismisses it and showWriteTagPopUp replaces
	 * it.
	 */
	private PopupWindow popUp;
	/**
	 * Full record, written only by TagWriter and stamped with the location there when
	 * fromAssetDetail is true.
	 */
	private BaseNdefRecord record;

	/**
	 * Code parsed from the most recent discovered tag, returned as RESULT_TAGCODE.
	 */
	private String tagCode;
	private CustomTitleView customTitleView;

	/**
	 * Message text of the DIALOG_FOUND_GPS_LOCATION info dialog.
	 */
	String test;
	/**
	 * Short record written by NFCTagWriter; it must be NdefRecordFieldServiceAsset when
	 * fromAssetDetail is true and NdefRecordFieldServiceLocation otherwise, because every update
	 * casts it to that subtype.
	 */
	private BaseNdefRecord shortRecord;
	private boolean fromAssetDetail = false;

	/**
	 * Best fix so far, replaced by MyLocationListener and read by the writers inside synchronized
	 * blocks on this activity.
	 */
	Location tagLocation = null;
	InstantiableLocationDataProvider locationListener;
	private TextView txtAccuracy;
	private LinearLayout linearLayoytAccuracy;
	LocationManager locationManager;
	/**
	 * One of the LOCATION_* values, also consulted on every listener callback.
	 */
	int getLocationMethod = 0;
	/**
	 * Time window used by isBetterLocation to decide whether fixes are compared on time alone.
	 */
	private static final int ONE_MINUTE = 1000 * 60;
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meter
	LocationListener mylocationListener;

	/**
	 * Ultralight and IsoDep tags are dispatched to NFCTagWriter only while this is false.
	 */
	boolean write = false;

	/**
	 * Enables the barcode image and lets openQR start the scanner.
	 */
	boolean isForQR = false;
	private ImageView barcodeImage;

	/**
	 * Parsed in onCreate from the gpsAssignTagAccuracy preference string.
	 */
	int requiredAcc;

	/**
	 * Routes the title to the custom title view instead of the window; titles set before
	 * customTitleView is found are dropped.
	 */
	@Override
    public void setTitle(CharSequence title) {
        if (customTitleView != null) {
        	customTitleView.setTitle(title);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The adapter and pending intent are created before super.onCreate so that onResume can
		// enable foreground dispatch with them.
		if (Build.VERSION.SDK_INT >= 10) {
			mAdapter = NfcAdapter.getDefaultAdapter(ScreenWriteTag.this);
			// FLAG_MUTABLE lets the system fill the tag extras into this intent when it delivers a
			// discovered tag.
			mPendingIntent = PendingIntent.getActivity(ScreenWriteTag.this, 0,
					new Intent(ScreenWriteTag.this, getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		}

		super.onCreate(savedInstanceState);

		if (!"fieldservice".equals("etva")) {
			this.NTAG_PWD = new byte[] { 0x00, 0x00, 0x00, 0x00 };
			this.NTAG_PACK = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		} else {
			this.NTAG_PWD = new byte[] { 0x00, 0x00, 0x00, 0x00 };
			this.NTAG_PACK = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		}

		// shortRecord must be present, because updateRecordsLocation at the end of onCreate casts
		// and updates it.
		record = (BaseNdefRecord) getIntent().getParcelableExtra(
				EXTRA_NDEFRECORD);
		shortRecord = (BaseNdefRecord) getIntent().getParcelableExtra(
				EXTRA_NDEFRECORD_SHORT);

		fromAssetDetail = getIntent().getBooleanExtra(EXTRA_FROM_ASSET_SCREEN,
				false);

		// A custom layout must contain the views looked up below, including customTitle,
		// txtAccuracy, accView and screenWriteTag.
		if (getIntent().hasExtra(EXTRA_LAYOUT)) {
			int layoutID = getIntent().getIntExtra(EXTRA_LAYOUT, 0);
			setContentView(layoutID);
		} else {
			setContentView(R.layout.formwritetag);
		}

		if(getIntent().hasExtra(EXTRA_FOR_QR))
			isForQR = getIntent().getBooleanExtra(EXTRA_FOR_QR, false);
		else
			isForQR = false;

		// In QR mode the user can tap the barcode image to scan a code instead of writing a tag.
		if(isForQR)
		{
			findViewById(R.id.barcodeTextPromt).setVisibility(View.VISIBLE);
			barcodeImage  = (ImageView) findViewById(R.id.barcode_image_view); 
			barcodeImage.setVisibility(View.VISIBLE);
			barcodeImage.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						openQR(null);
					}
				});
		}

		setUpToolbar();

		// Looked up after setContentView; setTitle before this point is ignored.
		customTitleView = (CustomTitleView)findViewById(R.id.customTitle);
        
        CommonHelper.registerOfflineListener(customTitleView);
		
		// Used only for the version suffix of the title; if the lookup fails the suffix is empty.
		PackageInfo pInfo = null;

		try {
			pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		txtAccuracy = (TextView) findViewById(R.id.txtAccuracy);
		linearLayoytAccuracy = (LinearLayout) findViewById(R.id.accView);
		String title = getString(R.string.app_name);

		// The accuracy row is hidden by default, but MyLocationListener still updates txtAccuracy
		// when it is hidden.
		if (PreferenceHelper.getPreferenceBooleanValue(
				getApplicationContext(), "showAccuracy")) {
			linearLayoytAccuracy.setVisibility(View.VISIBLE);
		}

		// Both preferences must hold integer strings; otherwise Integer.parseInt throws and
		// onCreate does not complete.
		requiredAcc = Integer.parseInt(PreferenceHelper
				.getPreferenceStringValue(getApplicationContext(),
						"gpsAssignTagAccuracy"));

		getLocationMethod = Integer.parseInt(PreferenceHelper
				.getPreferenceStringValue(getApplicationContext(),
						"getLocationMethod"));

		// When a shared listener exists its current fix is taken once and no updates are
		// registered here, so tagLocation stays at that snapshot and locationManager stays null.
		if (CommonHelper.getLocationListener() != null)// use the last known
														// location stored in
														// CommonHelper.getLocationListener()
			tagLocation = CommonHelper.getLocationListener().getLocation();
		else {

			switch (getLocationMethod) {
			// Requests network updates every 1000 ms with no minimum distance, and seeds
			// tagLocation with the last known network fix so a record can be stamped before the
			// first callback.
			case LOCATION_FROM_NETWORK: // Use location when connected to Network
										// provider
				mylocationListener = new MyLocationListener();
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0,
						mylocationListener);
				tagLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				checkEnabledLocationServices();
				break;
			case LOCATION_FROM_GPS: // use location when connected to gps
									// provider
				try {
					mylocationListener = new MyLocationListener();
					locationManager = (LocationManager) getApplicationContext()
							.getSystemService(Context.LOCATION_SERVICE);
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 5,
							mylocationListener);
					checkEnabledLocationServices();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case LOCATION_FROM_BOTH: // use last know location by the network
									// provider and listen for updates by both
									// gps and network providers
				try {
					// Both providers feed the same listener at 1500 ms and 5 m, and
					// isBetterLocation decides which of their fixes replaces the current one.
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					tagLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					mylocationListener = new MyLocationListener();
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							1500, 5,
							mylocationListener);
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							1500, 5,
							mylocationListener);
					checkEnabledLocationServices();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
			case LOCATION_CLOSED: // Location listening is closed

				break;
			default:
				break;

			}
		}
		// Stamps the short record with the initial fix, or clears its location fields when there
		// is none.
		updateRecordsLocation();
		setTitle(title + " " + (pInfo != null ? pInfo.versionName : ""));
	}

	@Override
	protected void onPause() {

		// Foreground dispatch must be turned off before the activity leaves the foreground; it is
		// enabled again in onResume.
		if (Build.VERSION.SDK_INT >= 10) {
			if (mAdapter != null)
				mAdapter.disableForegroundDispatch(this);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		if (Build.VERSION.SDK_INT >= 10) {
			// With null filters and tech lists every discovered tag is sent to this activity while
			// it is resumed.
			if (mAdapter != null)
				mAdapter.enableForegroundDispatch(this, mPendingIntent, null,
						null);
		}

		super.onResume();

		CommonHelper.setOrientation(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (Build.VERSION.SDK_INT >= 10) {
			// True when the intent carries at least one NDEF message; NFCTagWriter then cleans a
			// DESFire tag before formatting it.
			boolean tagHasData = false; 


			// Intents with other actions skip tag handling and go to super.onNewIntent.
			if (NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(
					intent.getAction())
					|| NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(
							intent.getAction())
					|| NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(
							intent.getAction())) {

				
		        try
		        {
			        final Parcelable[] incomingRecords = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	
					if((incomingRecords != null) && (incomingRecords.length > 0)) {
						NdefMessage incoming = (NdefMessage) incomingRecords[0];
						if(incoming!=null)
							tagHasData=true;
					}
		        }
		        catch (Exception ex)
		        {
		        	ex.printStackTrace();
		        }

				

				Tag approachedTag = intent
						.getParcelableExtra(NfcAdapter.EXTRA_TAG);

				// Check order matters: a MIFARE Classic tag goes to TagWriter first, Ultralight or
				// IsoDep next, and any remaining NfcA tag only gets the confirmation dialog; a tag
				// matching none of these falls through to super.
				MifareClassic mifareClasicTag = MifareClassic
						.get(approachedTag);
				MifareUltralight mifareUltralight = MifareUltralight.get(approachedTag);

				if (mifareClasicTag != null) {

					TagWriter writer = new TagWriter();
					writer.execute(approachedTag);
					// Assigned after execute, yet onPostExecute still sees it, because that
					// callback is posted to the main thread and runs only after this method
					// returns.
					tagCode = NFCHelper.parseTagCode(intent);
					return;

				} else if((mifareUltralight != null || IsoDep.get(approachedTag) != null) && !write){
					
					NFCTagWriter ultralightTagwriter = new NFCTagWriter(tagHasData);
					ultralightTagwriter.execute(approachedTag);
					tagCode = NFCHelper.parseTagCode(intent);
					return;
					
				} else {
					NfcA nfcaTag = NfcA.get(approachedTag);

					if (nfcaTag != null) {
						tagCode = NFCHelper.parseTagCode(intent);
						// The dialog lets the user accept the tag code without writing anything to
						// the tag.
						showDialog(DIALOG_ID_WRITE_FAILED);
						return;
					}
				}
			}
		}

		super.onNewIntent(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		switch (id) {

		case DIALOG_ID_WRITE_FAILED:
			// Yes returns RESULT_OK with the tag code but no location extras and finishes; No only
			// dismisses, leaving the activity waiting for another tag.
			result = DisplayablesHelper
					.createConfirmationDialogYesNo(
							this,
							R.string.DIALOG_CONFIRM_FAILED_WRITE_ASSIGNMENT_TITLE,
							R.string.DIALOG_CONFIRM_FAILED_WRITE_ASSIGNMENT_MESSAGE,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent resultIntent = new Intent();
									resultIntent.putExtra(RESULT_TAGCODE,
											tagCode);
									setResult(RESULT_OK, resultIntent);
									removeDialog(DIALOG_ID_WRITE_FAILED);
									finish();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_ID_WRITE_FAILED);
								}
							});

			break;

		case DIALOG_FOUND_GPS_LOCATION:
			// Info dialog whose only action removes it.
			result = DisplayablesHelper.createInfoDialog(this, "GPS LOCATION",
					test, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_FOUND_GPS_LOCATION);
						}
					});
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	@Override
	protected void onDestroy() {

		// Only set when this activity registered its own updates; with the shared listener there
		// is nothing to remove.
		if (locationManager != null) {
			locationManager.removeUpdates(mylocationListener);
			locationManager = null;
		}
		if (mylocationListener != null)
			mylocationListener = null;

		// Pairs with the registration in onCreate.
		CommonHelper.unregisterOfflineListener(customTitleView);
		
		super.onDestroy();
	}

	/** Determines whether one Location reading is better than the current
	* Location fix
	* @param location The new Location that you want to evaluate
	* @param currentBestLocation The current Location fix, to which you want
	* to compare the new one*/
	protected boolean isBetterLocation(Location location,
		Location currentBestLocation) {

		Boolean result;

		if (currentBestLocation == null) {
			// A new location is always better than no location
			result = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Fixes more than ONE_MINUTE (60,000 ms) apart are judged on time alone, and accuracy
			// is not compared.
			boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
			// Example: a fix 90,000 ms newer is accepted outright, and one 90,000 ms older is
			// rejected outright, whatever their accuracy.
			boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
			boolean isNewer = timeDelta > 0;
			
			//	If it's been more than one minute since the current location, use the new location
			//	because the user has likely moved
			if (isSignificantlyNewer) {
				result = true;
			//	If the new location is more than one minute older, it must be worse
			} else if (isSignificantlyOlder) {
				result = false;
			} else {
				
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() -
				currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// The int cast truncates, so 20.7 m against 20.0 m gives a delta of 0 and counts
				// as equal. Since && binds before ||, a fix 30 s newer at 150 m against 20 m
				// (delta 130) is accepted only from the same provider, one at 250 m (delta 230) is
				// rejected, and an equally accurate fix with the same time is rejected.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());
	
				// Determine location quality using a combination of timeliness
				// and accuracy
				result = isMoreAccurate || isNewer && !isLessAccurate
						|| isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider;
			}
		}

		return result;
	}

	/**
	 * Callbacks arrive on the main thread, because updates were requested from onCreate; each
	 * accepted fix replaces tagLocation, restamps the short record and updates the accuracy text.
	 */
	private final class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location locFromGps) {
			// Holds the same lock as the writers' doInBackground, so a record is never built from
			// a location that is only half applied.
			synchronized (ScreenWriteTag.this) {

				// LOCATION_CLOSED and unknown values ignore every fix.
				switch (getLocationMethod) {
				case LOCATION_FROM_NETWORK: // Use location when connected to Network
											// provider
					if (isBetterLocation(locFromGps, tagLocation)) {
						tagLocation = locFromGps;
						updateRecordsLocation();
						// Shows accuracy and the first three letters of the provider, for example
						// "12.0 GPS" or "25.5 NET"; the provider name needs at least three
						// characters.
						txtAccuracy.setText(String.valueOf(tagLocation
								.getAccuracy())
								+ " "
								+ tagLocation.getProvider().toUpperCase()
										.substring(0, 3));
					}

					break;
				case LOCATION_FROM_GPS: // use location when connected to gps
										// provider
					if (isBetterLocation(locFromGps, tagLocation)) {
						tagLocation = locFromGps;
						updateRecordsLocation();
						txtAccuracy.setText(String.valueOf(tagLocation
								.getAccuracy())
								+ " "
								+ tagLocation.getProvider().toUpperCase()
										.substring(0, 3));
					}

					break;
				case LOCATION_FROM_BOTH: 
					if (isBetterLocation(locFromGps, tagLocation)) {
						tagLocation = locFromGps;
						updateRecordsLocation();
						txtAccuracy.setText(String.valueOf(tagLocation
								.getAccuracy())
								+ " "
								+ tagLocation.getProvider().toUpperCase()
										.substring(0, 3));
					}
					break;
				default:
					break;

				}
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			 
			// Re-checks the providers and can show the settings alert again.
			checkEnabledLocationServices();

		}

	}

	/**
	 * Compares provider names, treating two nulls as equal and one null as different.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Writes the full record to a MIFARE Classic tag. On success it returns RESULT_OK; on failure
	 * it only dismisses the progress dialog and keeps waiting for a tag, with no retry popup.
	 */
	private class TagWriter extends AsyncTask<Tag, Integer, Boolean> {

		private ProgressDialog pdg;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot interact until onPostExecute or onCancelled
			// dismisses it.
			pdg = DisplayablesHelper.createProgressDialog(ScreenWriteTag.this,
					getString(R.string.WAIT_PROMPT),
					getString(R.string.WRITING_TAG_PROCESS_PROMPT), true);
			pdg.setCancelable(false);
			pdg.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Tag... params) {

			Boolean result = false;

			NdefRecord[] records = new NdefRecord[1];

			NdefRecord rec;
			synchronized (ScreenWriteTag.this) {
				// Only the asset record is stamped here; a location record is written exactly as
				// the caller supplied it.
				if (fromAssetDetail && tagLocation != null) {
					((NdefRecordFieldServiceAsset) record)
							.setLong(String.valueOf(tagLocation.getLongitude()));
					((NdefRecordFieldServiceAsset) record)
							.setLat(String.valueOf(tagLocation.getLatitude()));
					((NdefRecordFieldServiceAsset) record)
							.setAccuracy(String.valueOf(tagLocation.getAccuracy()));
				
				}

				// Rebuilds the record with an empty id, keeping its TNF, type and payload.
				rec =  new NdefRecord(record.getTNF(), record.getRecordType(), new byte[0], record.getPayload());
			}
			
			records[0] = rec;

			NdefMessage msg = new NdefMessage(records);

			try {
				// A lost tag leaves the result false.
				result = NFCHelper.writeNdefChangeKeyB(params[0], msg,
						MifareClassic.KEY_NFC_FORUM, true);
			} catch (TagLostException ex) {
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pdg.dismiss();

			if (result == Boolean.TRUE) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(RESULT_TAGCODE, tagCode);
				if (tagLocation != null) {
					resultIntent.putExtra(EXTRA_LOCATION_LAT,
							tagLocation.getLatitude());
					resultIntent.putExtra(EXTRA_LOCATION_LONG,
							tagLocation.getLongitude());
					resultIntent.putExtra(EXTRA_LOCATION_ACCURACY,
							tagLocation.getAccuracy());
				}
				setResult(RESULT_OK, resultIntent);
				finish();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			pdg.dismiss();
			super.onCancelled();
		}

	}
	
	/**
	 * Writes the short record to an NTAG (Ultralight) or DESFire (IsoDep) tag. A null or not-ok
	 * result makes onPostExecute show the retry popup.
	 */
	private class NFCTagWriter extends AsyncTask<Tag, Integer, NfcTagOperationResult> {

		private ProgressDialog pdg;
		private boolean tagHasData = false;

		public NFCTagWriter(boolean tagHasData){
			this.tagHasData = tagHasData;
		}
		@Override
		protected void onPreExecute() {
			pdg = DisplayablesHelper.createProgressDialog(ScreenWriteTag.this, 
					getString(R.string.WAIT_PROMPT),
					getString(R.string.WRITING_TAG_PROCESS_PROMPT),
					true);
			pdg.setCancelable(false);
			pdg.show();
			super.onPreExecute();
		}

		@Override
		protected NfcTagOperationResult doInBackground(Tag... params) {
			NfcTagOperationResult result = null;

			NdefRecord[] records = new NdefRecord[1];

			NdefRecord rec;
			synchronized (ScreenWriteTag.this) {
				// Repeats the truncation of updateRecordsLocation under the lock, so the record
				// matches tagLocation as it stands at write time.
				if (tagLocation != null) {

					if (fromAssetDetail) {
						// Each value is kept to 10 characters: longitude 23.727538612 becomes
						// "23.7275386", and a minus sign counts toward the 10.
						if(String.valueOf(tagLocation.getLongitude()).length() > 10)
							((NdefRecordFieldServiceAsset) shortRecord).setLong(String.valueOf(tagLocation.getLongitude()).substring(0,10));
						else
							((NdefRecordFieldServiceAsset) shortRecord).setLong(String.valueOf(tagLocation.getLongitude()));
					
						if(String.valueOf(tagLocation.getLatitude()).length() > 10)
							((NdefRecordFieldServiceAsset) shortRecord).setLat(String.valueOf(tagLocation.getLatitude()).substring(0,10));
						else
							((NdefRecordFieldServiceAsset) shortRecord).setLat(String.valueOf(tagLocation.getLatitude()));
					
						if(String.valueOf(tagLocation.getAccuracy()).length() > 10)
							((NdefRecordFieldServiceAsset) shortRecord).setAccuracy(String.valueOf(tagLocation.getAccuracy()).substring(0,10));
						else
							((NdefRecordFieldServiceAsset) shortRecord).setAccuracy(String.valueOf(tagLocation.getAccuracy()));
					}

				} else {

					if (fromAssetDetail) {
						((NdefRecordFieldServiceAsset) shortRecord).setLong(null);
						((NdefRecordFieldServiceAsset) shortRecord).setLat(null);
						((NdefRecordFieldServiceAsset) shortRecord).setAccuracy(null);
					} else {
						((NdefRecordFieldServiceLocation) shortRecord).setLon(0);
						((NdefRecordFieldServiceLocation) shortRecord).setLat(0);
					}
				}

				rec =  new NdefRecord(shortRecord.getTNF(), shortRecord.getRecordType(), new byte[0], shortRecord.getPayload());
			}
			
			records[0] = rec;

			NdefMessage msg = new NdefMessage(records);

			// NTAG handling is chosen over DESFire when a tag exposes both; with neither, result
			// stays null and the retry popup appears.
			MifareUltralight ntag = MifareUltralight.get(params[0]);
			IsoDep desfire = IsoDep.get(params[0]);

			if(fromAssetDetail){
				
				if(ntag != null){
					
					// Password, acknowledge bytes and the typed record go to the helper, whose
					// result is returned unchanged.
					result = NFCHelper.NTAGHelper.writeTrancutedNdefwithAuthenticationAndLock(ntag, msg, NTAG_PWD, NTAG_PACK, (NdefRecordFieldServiceAsset) shortRecord);
					
				}
				else if (desfire != null){
					
					try {
						
						// A tag that already held NDEF data is cleaned before formatting; only the
						// empty-tag branch opens the connection here.
						if(tagHasData){
							
							DesfireHelper.cleanDesfire(desfire);
							DesfireHelper.FormatDesfireAsNdefTag(desfire);
							
						}
						else{
							
							desfire.connect();
							DesfireHelper.FormatDesfireAsNdefTag(desfire);
							
						}
						
					} catch (Exception exception) {
		 
						exception.printStackTrace();
						try {
							desfire.close();
						} catch (Exception ignored) {
						}
						// A failure while preparing the tag closes it and ends with null, which
						// leads to the retry popup.
						return null;
					}
					
					try {
								
						// The application keys are changed and the NFC Forum files locked only after
						// a successful write. The result reflects only writeNdefMessage, but an
						// exception in the key change or lock still discards it as null.
						boolean write = DesfireHelper.writeNdefMessage(desfire, msg);
						if (write) {
							DesfireHelper.ChangeAllApplicationKeys(desfire, DesfireHelper.KEY_DEFAULT, DesfireHelper.KEY_CHANGE, DesfireHelper.KEY_SETTINGS_RESTRICTED);
							DesfireHelper.LockDefaultNFCForumFiles(desfire, DesfireHelper.KEY_CHANGE, DesfireHelper.FILE_SETTINGS_LOCK);
						}
						result = new NfcTagOperationResult();
						result.setWriteOk(write);

					} catch (Exception e) {
						
						e.printStackTrace();
						result = null;
			
					} finally {
						// The tag is closed whether the write succeeded or threw.
						try {
							desfire.close();
						} catch (Exception ignored) {
						}
					}
					
				}
				
			}else{
								
				// Same flow as the asset branch, but the NTAG helper receives the record as
				// NdefRecordFieldServiceLocation.
				if(ntag != null){
					
					result = NFCHelper.NTAGHelper.writeTrancutedNdefwithAuthenticationAndLock(ntag, msg, NTAG_PWD, NTAG_PACK, (NdefRecordFieldServiceLocation) shortRecord);
					
				}
				else if (desfire != null){
					
					try {
						
						if(tagHasData){
							
							DesfireHelper.cleanDesfire(desfire);
							DesfireHelper.FormatDesfireAsNdefTag(desfire);
							
						}
						else{
							
							desfire.connect();
							DesfireHelper.FormatDesfireAsNdefTag(desfire);
							
						}
						
					} catch (Exception exception) {
		 
						exception.printStackTrace();
						try {
							desfire.close();
						} catch (Exception ignored) {
						}
						return null;
					}
					
					try {
								
						// As in the asset branch, keys are changed and the NFC Forum files locked
						// only after a successful write.
						boolean write = DesfireHelper.writeNdefMessage(desfire, msg);
						if (write) {
							DesfireHelper.ChangeAllApplicationKeys(desfire, DesfireHelper.KEY_DEFAULT, DesfireHelper.KEY_CHANGE, DesfireHelper.KEY_SETTINGS_RESTRICTED);
							DesfireHelper.LockDefaultNFCForumFiles(desfire, DesfireHelper.KEY_CHANGE, DesfireHelper.FILE_SETTINGS_LOCK);
						}
						result = new NfcTagOperationResult();
						result.setWriteOk(write);

					} catch (Exception e) {
						
						e.printStackTrace();
						result = null;
			
					} finally {
						try {
							desfire.close();
						} catch (Exception ignored) {
						}
					}
					
				}
				
			}
			
			return result;

		}

		@Override
		protected void onPostExecute(
				NfcTagOperationResult result) {
			pdg.dismiss();
			// On success any open popup is closed before finishing, so it is not left attached to
			// a finishing window.
			if (result != null && result.isWriteOk() == true) {
				
				if(popUp!=null)
					if(popUp.isShowing())
						closePopup(null);

				Intent resultIntent = new Intent();
				resultIntent.putExtra(RESULT_TAGCODE, tagCode);
				
				if (tagLocation != null) {
					resultIntent.putExtra(ScreenWriteTag.EXTRA_LOCATION_LAT,
							tagLocation.getLatitude());
					resultIntent.putExtra(ScreenWriteTag.EXTRA_LOCATION_LONG,
							tagLocation.getLongitude());
					resultIntent.putExtra(
							ScreenWriteTag.EXTRA_LOCATION_ACCURACY,
							tagLocation.getAccuracy());
				}
				
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				// Replaces any current popup with the one that offers Retry and Cancel.
				closePopup(null);
				showWriteTagPopUp(true);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			pdg.dismiss();
			super.onCancelled();
		}

	}
	
	/**
	 * Requires locationManager to be set. The alert appears when either GPS or network is
	 * disabled, whichever method was chosen, and OK opens the system location settings.
	 */
	private void checkEnabledLocationServices() {
		 boolean enabled = locationManager
		 .isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		 if(!enabled || !locationManager
					 .isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		 {
			 
			 AlertDialog.Builder builder = new AlertDialog.Builder(ScreenWriteTag.this);
		     builder.setTitle("Location Services Not Active");
		     builder.setMessage("Please enable Location Services and GPS");
		     builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialogInterface, int i) {
		             // Show location settings when the user acknowledges the alert dialog
		             Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		             startActivity(intent);
		         }
		     });
		     Dialog alertDialog = builder.create();
		     // Touches outside the dialog do not dismiss it.
		     alertDialog.setCanceledOnTouchOutside(false);
		     alertDialog.show();
		 }

	 }

	/**
	 * buttonsView true shows the failure text with Retry and Cancel; false shows an info prompt
	 * with no buttons while foreground dispatch keeps waiting for a tag. Any exception is printed
	 * and no popup is shown.
	 */
	private void showWriteTagPopUp(boolean buttonsView) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View reScanLayout = layoutInflater.inflate(
					R.layout.checkinpopuplayout,
					(ViewGroup) findViewById(R.id.screenWriteTag), false);

			TextView popupTitle = (TextView) reScanLayout
					.findViewById(R.id.txtPopupTitle);
			TextView popupPrompt = (TextView) reScanLayout
					.findViewById(R.id.txtCheckInPrompt);
			Button btnRetry, btnCancel;
			btnCancel = (Button) reScanLayout.findViewById(R.id.btnCancelPrompt);
			// These defaults are overwritten by whichever branch below runs.
			btnCancel.setVisibility(View.GONE);
			popupTitle.setText(getString(R.string.POP_UP_WRITE_TAG));
			popupPrompt.setText(getString(R.string.POP_UP_WRITE_TAG_MESSAGE));
			btnRetry = (Button) reScanLayout.findViewById(R.id.btnRetry);
			if (buttonsView) {
				btnCancel.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.VISIBLE);
				popupTitle.setText(getString(R.string.POP_UP_WRITE_TAG));
				popupPrompt.setText(getString(R.string.POP_UP_WRITE_TAG_MESSAGE));
			} else {
				
				btnCancel.setVisibility(View.GONE);
				btnRetry.setVisibility(View.GONE);
				popupTitle.setText(getString(R.string.POP_UP_WRITE_TAG_title));
				popupPrompt
						.setText(getString(R.string.POP_UP_WRITE_TAG_MESSAGE_INFO));
			}

			// Cancel leads to the dialog that returns the tag code without writing.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopup(null);
					showDialog(DIALOG_ID_WRITE_FAILED);				
				}
			});

			// Retry swaps in the button-less prompt asking the user to present the tag again.
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopup(null);
					showWriteTagPopUp(false);
				}
			});

			// The field is overwritten, so callers close the previous popup first or it can no
			// longer be dismissed through closePopup.
			popUp = new PopupWindow(reScanLayout);
			popUp.setTouchable(true);
			View v = findViewById(R.id.screenWriteTag);
			// Sized to the screenWriteTag root view, which must exist in the layout.
			popUp.setHeight(findViewById(R.id.screenWriteTag).getHeight());
			popUp.setWidth(findViewById(R.id.screenWriteTag).getWidth());
			popUp.showAtLocation(v, Gravity.CENTER, 0, 0);
			// Focus and outside-touch settings are applied after showing, and update() pushes them
			// to the displayed window.
			popUp.setFocusable(false);
			popUp.setOutsideTouchable(true);
			popUp.update();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public with a View parameter so it can also serve as an XML onClick handler; it does nothing
	 * when no popup exists.
	 */
	public void closePopup(View v) {

		if (popUp != null) {
			popUp.dismiss();
			popUp.update();
		}
	}
	
	/**
	 * The asset record gets string values cut to 10 characters, while the location record gets raw
	 * doubles; with no fix the asset fields become null and the location fields 0. It is called
	 * from onCreate and from MyLocationListener under the activity lock.
	 */
	private void updateRecordsLocation() {
		if (tagLocation != null) {
			if (fromAssetDetail) {
				
				if(String.valueOf(tagLocation.getLongitude()).length() > 10)
					((NdefRecordFieldServiceAsset) shortRecord).setLong(String.valueOf(tagLocation.getLongitude()).substring(0,10));
				else
					((NdefRecordFieldServiceAsset) shortRecord).setLong(String.valueOf(tagLocation.getLongitude()));
				
				if(String.valueOf(tagLocation.getLatitude()).length() > 10)
					((NdefRecordFieldServiceAsset) shortRecord).setLat(String.valueOf(tagLocation.getLatitude()).substring(0,10));
				else
					((NdefRecordFieldServiceAsset) shortRecord).setLat(String.valueOf(tagLocation.getLatitude()));
				
				if(String.valueOf(tagLocation.getAccuracy()).length() > 10)
					((NdefRecordFieldServiceAsset) shortRecord).setAccuracy(String.valueOf(tagLocation.getAccuracy()).substring(0,10));
				else
					((NdefRecordFieldServiceAsset) shortRecord).setAccuracy(String.valueOf(tagLocation.getAccuracy()));
				
			} else {

				((NdefRecordFieldServiceLocation) shortRecord).setLon(tagLocation
						.getLongitude());
				((NdefRecordFieldServiceLocation) shortRecord).setLat(tagLocation
						.getLatitude());

			}
		} else {
			if (fromAssetDetail) {
				((NdefRecordFieldServiceAsset) shortRecord).setLong(null);
				((NdefRecordFieldServiceAsset) shortRecord).setLat(null);
				((NdefRecordFieldServiceAsset) shortRecord).setAccuracy(null);
			} else {
				((NdefRecordFieldServiceLocation) shortRecord).setLon(0);
				((NdefRecordFieldServiceLocation) shortRecord).setLat(0);
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case REQUEST_OPEN_CAMERA_SCANNER:
				// Cancelled scans and empty results are ignored, and any exception here, such as a
				// missing data intent, is printed and the activity stays open.
				if (resultCode == RESULT_OK) {

	    			try {

						String contents = data.getStringExtra("SCAN_RESULT");
						if (!TextUtils.isEmpty(contents)) {

							assignQrCode(contents);

						}

						
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
				break;
			default:
				break;
			}
	}

	/**
	 * Public with a View parameter so it can be an XML onClick handler; it does nothing outside QR
	 * mode and starts the scanner by its action string.
	 */
	public void openQR(View v) {
		if (isForQR) {
			Intent intent = new Intent("ralmetix.scanner.android.SCAN");
			startActivityForResult(intent, REQUEST_OPEN_CAMERA_SCANNER);

		}
	}
	
	/**
	 * Returns only the scanned code, with no tag code or location, and drops any cached failure
	 * dialog before finishing.
	 */
	private void assignQrCode(String qrcode) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RESULT_BARCODE, qrcode);
		setResult(RESULT_OK, resultIntent);
		removeDialog(DIALOG_ID_WRITE_FAILED);
		finish();
	}
}
