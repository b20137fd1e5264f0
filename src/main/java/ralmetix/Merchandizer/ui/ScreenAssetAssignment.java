/*
 * Changes the location of an asset and hands the result back to the calling screen. Intent extras
 * fix the asset, route and current location, and fromAsset picks the direction: true means the
 * asset is fixed and a location is chosen, false means currentLocation is fixed and an asset is
 * chosen. A choice arrives from the current-location button, from a search screen through
 * onActivityResult, or from an NFC tag read while the scan popup shows; each path stamps the
 * asset, queues it as JSON and finishes with RESULT_OK. NFC foreground dispatch runs between
 * onResume and onPause.
 */
package ralmetix.Merchandizer.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.NdefRecordFieldServiceAsset;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.Date;

/**
 * Performs assignment of an asset to a location. The user may set the asset
 * as assigned to the current location, select a location from the list of locations or scan an NFC Tag
 * to select a location.
 */
@SuppressLint("NewApi")	//disable warnings for NFC functions
public class ScreenAssetAssignment extends BaseConnectionIndicatorActivity {
    AssetInfo currentAsset;
    LocationInfo currentLocation;
    RouteInfo currentRoute;
    /**
     * Defaults to false when EXTRA_FROM_ASSET is absent, which puts the screen in choose-an-asset
     * mode.
     */
    boolean fromAsset;
    private LinearLayout currentLocationLayout;
    private TextView txtAssetAssignTitle;

    private PendingIntent mPendingIntent;
    private NfcAdapter mAdapter;
    /**
     * Non-null and showing means a scan is in progress; only then are tag intents handled and Back
     * closes it instead of leaving.
     */
    PopupWindow popUp = null;
    private CustomTitleView customTitleView;

    /**
     * Request codes that onActivityResult uses to tell a location search result from an asset
     * search result.
     */
    public static final int REQUEST_SHOW_LOCATION_SEARCH = 11;
    public static final int REQUEST_SHOW_ASSET_SEARCH = 12;
    public static final String EXTRA_CURRENT_ASSET = "EXTRA_CURRENT_ASSET";
    public static final String EXTRA_CURRENT_LOCATION = "EXTRA_CURRENT_LOCATION";
    public static final String EXTRA_CURRENT_ROUTE = "EXTRA_CURRENT_ROUTE";
    public static final String EXTRA_FROM_ASSET = "EXTRA_FROM_ASSET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.asset_assignment_layout);
        setUpToolbar();

        // Must be set before the setTitle call below, because the overridden setTitle drops the
        // text while this view is null.
        customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
        CommonHelper.registerOfflineListener(customTitleView);

        if (Build.VERSION.SDK_INT >= 10) {
            // Null on devices without NFC; each later use of mAdapter checks for that.
            mAdapter = NfcAdapter.getDefaultAdapter(this);
            // Relaunches this same activity with SINGLE_TOP, so a scanned tag arrives in
            // onNewIntent on the existing instance; FLAG_MUTABLE lets the system add the tag
            // extras to the intent.
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String title = getString(R.string.app_name);
        // Shows the app name followed by the version name, or the app name and a trailing space
        // when the package lookup failed.
        setTitle(title + " " + (pInfo != null ? pInfo.versionName : ""));

        txtAssetAssignTitle = (TextView) findViewById(R.id.txtAssetAssignTitle);
        currentLocationLayout = (LinearLayout) findViewById(R.id.currentLocationLayout);

        if (getIntent().hasExtra(EXTRA_CURRENT_ASSET)) {
            currentAsset = getIntent().getParcelableExtra(EXTRA_CURRENT_ASSET);
        }

        if (getIntent().hasExtra(EXTRA_CURRENT_ROUTE)) {
            currentRoute = getIntent().getParcelableExtra(EXTRA_CURRENT_ROUTE);
        }

        if (getIntent().hasExtra(EXTRA_CURRENT_LOCATION)) {
            currentLocation = getIntent().getParcelableExtra(EXTRA_CURRENT_LOCATION);
        }

        if (getIntent().hasExtra(EXTRA_FROM_ASSET)) {
            fromAsset = getIntent().getBooleanExtra(EXTRA_FROM_ASSET, false);

            // In choose-location mode the current-location shortcut is shown only when a current
            // location was passed; in choose-asset mode it is always hidden. Without the extra,
            // title and visibility keep their layout defaults.
            if (fromAsset) {
                txtAssetAssignTitle.setText(getString(R.string.ASSIGNMENT_SOURCE_LOCATION));
                if (currentLocation != null) {
                    currentLocationLayout.setVisibility(View.VISIBLE);
                } else {
                    currentLocationLayout.setVisibility(View.GONE);
                }
            } else {
                txtAssetAssignTitle.setText(getString(R.string.ASSIGNMENT_SOURCE_ASSET));
                currentLocationLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonHelper.setOrientation(this);

        if (Build.VERSION.SDK_INT >= 10 && mAdapter != null) {
            // Null filters and tech lists route every tag to this activity while it is in the
            // foreground.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 10 && mAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground, so
            // it is done here and not later in the lifecycle.
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= 10) {
            Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);

            // Tags are ignored unless the scan popup is open, so a tag brought near the device at
            // other times does nothing.
            if ((NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction()) ||
                    NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction()) ||
                    NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction()))
                    && popUp != null && popUp.isShowing()) {

                NdefMessage ndef = null;
                // Only the first NDEF message is read; a tag without NDEF data leaves ndef null,
                // both parsers return null, and the invalid-tag toast appears.
                Parcelable[] parceled = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if(parceled != null && parceled.length > 0)
                {
                    ndef = (NdefMessage)parceled[0];
                }
                String tagCode = NFCHelper.parseTagCode(intent);

                // In choose-location mode the tag's location becomes the target; otherwise the
                // tag's asset replaces currentAsset and is placed at currentLocation.
                if (fromAsset) {
                    LocationInfo location = getLocationTagContent(ndef, tagCode);
                    if (location != null) {
                        submitAssetAssignment(location, true);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.INVALID_LOCATION_TAG_MSG), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    AssetInfo asset = getAssetTagContent(ndef, tagCode);
                    if (asset != null) {
                        currentAsset = asset;
                        submitAssetAssignment(currentLocation, true);
                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.INVALID_ASSET_TAG_MSG), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SHOW_LOCATION_SEARCH:
                // A cancelled search or a result without the extra leaves the screen open and
                // unchanged.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("EXTRA_ASSIGNED_LOCATION")) {
                    LocationInfo assignedLocation = data.getParcelableExtra("EXTRA_ASSIGNED_LOCATION");
                    if (assignedLocation != null)
                        submitAssetAssignment(assignedLocation, false);
                }
                break;
            case REQUEST_SHOW_ASSET_SEARCH:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("EXTRA_ASSIGNED_ASSET")) {
                    AssetInfo assignedAsset = data.getParcelableExtra("EXTRA_ASSIGNED_ASSET");
                    if (assignedAsset != null) {
                        currentAsset = assignedAsset;
                        submitAssetAssignment(currentLocation, false);
                    }

                }
                break;
        }
    }

    /**
     * Sets location ID, name, the current date as assign date and, if known, the route on
     * currentAsset, serialises it with the shared Gson setup and adds it to the queue manager as
     * an ASSIGN_ASSET_TO_LOCATION_TYPE item. Any exception, such as from a null location or asset,
     * is reported, shows the failure toast and keeps the screen open; nothing is queued if
     * serialising fails, since the queue call comes after it.
     */
    private void submitAssetAssignment(LocationInfo location, boolean fromScan) {
        try {
            String message = "";

            if (fromAsset) {
                message = getString(R.string.ASSET_SUCCESSFULLY_ASSIGNED_MSG);
            } else {
                message = getString(R.string.ASSET_SUCCESSFULLY_ASSIGNED_ON_LOCATION);
            }

            currentAsset.setLocationID(location.getID());
            currentAsset.setLocationName(location.getText());
            currentAsset.setLastAssignDate(new Date());

            if (currentRoute != null)
                currentAsset.setRouteID(currentRoute.getID());

            String json = (GsonUtils.createGson()).toJson(currentAsset);

            QueueItem item = new QueueItem(CommonHelper.getCompanyName(), json, 50, new Date(), null, MerchandizerQueueManager.ASSIGN_ASSET_TO_LOCATION_TYPE, false);
            CommonHelper.queueManager.addToQueue(item);

            // Only scans close the popup here.
            if(fromScan)
                closePopup(null);

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                    .show();
            setResultAndClose(currentAsset);

        } catch (Exception ex) {
            ex.printStackTrace();
            CommonHelper.sendErrorReport(ex, null, null);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.UNABLE_TO_ASSIGN_ASSET_TO_LOCATION), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The caller reads the updated asset from this extra key.
     */
    private void setResultAndClose(AssetInfo asset) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ralmetix.merchandizer.extra_asset_info", asset);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Returns a location built from the last record whose type matches, ignoring case, with the
     * scanned tag code attached. Returns null when there is no message, no matching record, or the
     * payload fails to decode or parse, because the exception is caught here.
     */
    private LocationInfo getLocationTagContent(NdefMessage ndef, String tagCode) {
        LocationInfo location = null;

        if (ndef != null) {
            try {
                NdefRecord[] records = ndef.getRecords();

                for (NdefRecord ndefRecord : records) {
                    if (new String(ndefRecord.getType()).equalsIgnoreCase("gr.ralmetix.fs.loc")) {
                        Gson gson = GsonUtils.createGson();
                        // The payload is read as UTF-8 JSON and mapped through
                        // NdefRecordFieldServiceLocation.
                        NdefRecordFieldServiceLocation locationRecord = gson.fromJson(new String(ndefRecord.getPayload(), "UTF-8"),
                                NdefRecordFieldServiceLocation.class);

                        location = locationRecord.toLocationInfo();
                        location.setTagCode(tagCode);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return location;
    }

    /**
     * Mirrors getLocationTagContent for records of the asset type: the last matching record wins,
     * the tag code is attached, and null comes back on no message, no match or a parse failure.
     */
    private AssetInfo getAssetTagContent(NdefMessage ndef, String tagCode) {
        AssetInfo asset = null;

        if (ndef != null) {
            try {
                NdefRecord[] records = ndef.getRecords();

                for (NdefRecord record : records) {
                    if (new String(record.getType()).equalsIgnoreCase("gr.ralmetix.fs.asset")) {
                        Gson gson = GsonUtils.createGson();
                        NdefRecordFieldServiceAsset assetRecord = gson.fromJson(new String(record.getPayload(), "UTF-8"),
                                NdefRecordFieldServiceAsset.class);

                        asset = assetRecord.toAssetInfo();
                        asset.setTagCode(tagCode);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return asset;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        CommonHelper.unregisterOfflineListener(customTitleView);
        if (customTitleView != null)
            customTitleView = null;
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open scan popup; only a second press leaves the screen.
        if(popUp != null && popUp.isShowing())
            closePopup(null);
        else
            super.onBackPressed();
    }

    /**
     * Covers assignmentLayout with a popup sized to match it, prompting for a location or an asset
     * tag by mode; while it shows, onNewIntent accepts tags. Failures here are only logged,
     * leaving no popup, so tags stay ignored.
     */
    public void openScanPopUp(View v) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View checkInPromptLayout = inflater.inflate(R.layout.checkinpopuplayout, (ViewGroup) findViewById(R.id.assignmentLayout), false);

            TextView popupTitle = (TextView) checkInPromptLayout.findViewById(R.id.txtPopupTitle);
            TextView popupPrompt = (TextView) checkInPromptLayout.findViewById(R.id.txtCheckInPrompt);

            popupTitle.setText(getString(R.string.TAG_SCAN_TITLE));

            if (fromAsset) {
                popupPrompt.setText(getString(R.string.SCAN_LOCATION_PROMPT));
            } else {
                popupPrompt.setText(getString(R.string.SCAN_ASSET_PROMPT));
            }

            popUp = new PopupWindow(checkInPromptLayout);
            popUp.setTouchable(true);
            popUp.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // consume every touch while the popup is shown

                    return true;
                }
            });

            View view = findViewById(R.id.assignmentLayout);
            popUp.setHeight(findViewById(R.id.assignmentLayout).getHeight());
            popUp.setWidth(findViewById(R.id.assignmentLayout).getWidth());

            popUp.showAtLocation(view, Gravity.CENTER, 0, 0);
            popUp.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same stamping and queueing as submitAssetAssignment but with currentLocation, the location
     * success message and no popup handling; nothing happens when no current location was passed.
     * It expects currentAsset to be set, as there is no catch around these steps.
     */
    public void assignToCurrentLocation(View v) {
        if (currentLocation != null) {
            currentAsset.setLocationID(currentLocation.getID());
            currentAsset.setLocationName(currentLocation.getText());

            currentAsset.setLastAssignDate(new Date());
            if (currentRoute != null)
                currentAsset.setRouteID(currentRoute.getID());


            String json = (GsonUtils.createGson()).toJson(currentAsset);

            QueueItem item = new QueueItem(CommonHelper.getCompanyName(), json, 50, new Date(), null, MerchandizerQueueManager.ASSIGN_ASSET_TO_LOCATION_TYPE, false);
            CommonHelper.queueManager.addToQueue(item);

            Toast.makeText(getApplicationContext(), getString(R.string.ASSET_SUCCESSFULLY_ASSIGNED_MSG), Toast.LENGTH_LONG)
                    .show();
            setResultAndClose(currentAsset);
        }
    }

    /**
     * Opens the matching search screen flagged for assignment; its choice returns through
     * onActivityResult under the request code used here.
     */
    public void openSearch(View v) {
        if (fromAsset) {
            Intent searchIntent = new Intent(this, ScreenLocationSearch.class);
            searchIntent.putExtra("EXTRA_ASSET_ASSIGNMENT", true);
            startActivityForResult(searchIntent, REQUEST_SHOW_LOCATION_SEARCH);
        } else {
            Intent searchIntent = new Intent(this, ScreenAssetSearch.class);
            searchIntent.putExtra("EXTRA_ASSET_ASSIGNMENT", true);
            startActivityForResult(searchIntent, REQUEST_SHOW_ASSET_SEARCH);
        }
    }

    /**
     * popUp is dismissed but kept, so later checks rely on isShowing rather than on null.
     */
    public void closePopup(View v) {
        if (popUp != null) {
            popUp.dismiss();
            popUp.update();
        }
    }

    /**
     * Routes titles, including the version title from onCreate, to the custom title view; they are
     * dropped while that view is null.
     */
    @Override
    public void setTitle(CharSequence title) {
        if(customTitleView != null)
            customTitleView.setTitle(title);
    }
}
