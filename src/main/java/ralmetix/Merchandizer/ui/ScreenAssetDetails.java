/*
 * Shows an asset's code, serial number, type, location and tag, taken from the intent that started
 * the screen, and starts the asset assignment, tag writing and task list screens from there. Each
 * change is queued for the server as the asset's JSON. It then goes back to the caller through
 * close, which sets RESULT_OK with the changed asset. onActivityResult handles what the assignment
 * and tag-writing screens return, matched by request code.
 */
package ralmetix.Merchandizer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.NdefRecordFieldServiceAsset;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Merchandizer.widgets.InformationWidget;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.Date;

/**
 * Shows an asset and offers what can be done with it: assign it to a location, write its tag,
 * unassign it, and open its tasks when it has some. A change closes the screen with RESULT_OK and
 * the changed asset; an assignment's result is passed on as it is.
 */
public class ScreenAssetDetails extends BaseConnectionIndicatorActivity {

    /**
     * Keys of the intent extras: the asset, route and location this screen needs, and whether the
     * tasks button is shown.
     */
    public static final String EXTRA_ASSET_INFO = "ralmetix.merchandizer.extra_asset_info";
    public static final String EXTRA_ASSET_ROUTE = "ralmetix.merchandizer.extra_asset_route";
    public static final String EXTRA_ASSET_LOCATION = "ralmetix.merchandizer.extra_asset_location";
    public static final String EXTRA_HAS_TASK = "EXTRA_HAS_TASK";

    /**
     * Request codes used by onActivityResult to tell the assignment result from the tag-writing
     * result.
     */
    private static final int REQUEST_ASSIGN_ASSET = 1;
    private static final int REQUEST_WRITE_TAG = 2;

    private AssetInfo asset;
    private RouteInfo route;
    private LocationInfo location;
    private CustomTitleView customTitleView;

    /**
     * Sends the title to the custom title view; a title set before onCreate has found that view is
     * dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (customTitleView != null)
            customTitleView.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_details);
        setUpToolbar();
        customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
        // Registered here and unregistered in onDestroy, so the offline indicator is released with
        // the screen.
        CommonHelper.registerOfflineListener(customTitleView);

        // The asset extra is required, since it is read right below. openTasks also needs the
        // route extra, because it reads the route's ID.
        asset = getIntent().getParcelableExtra(EXTRA_ASSET_INFO);
        route = getIntent().getParcelableExtra(EXTRA_ASSET_ROUTE);
        location = getIntent().getParcelableExtra(EXTRA_ASSET_LOCATION);

        setTitle(asset.getCode());
        ((InformationWidget) findViewById(R.id.txtAssetCode)).setValue(asset.getCode());
        ((InformationWidget) findViewById(R.id.txtAssetSerial)).setValue(asset.getSerialNumber());
        ((InformationWidget) findViewById(R.id.txtAssetType)).setValue(asset.getAssetTypeName());
        ((InformationWidget) findViewById(R.id.txtAssetLocation)).setValue(asset.getLocationName());
        ((InformationWidget) findViewById(R.id.txtAssetTagCode)).setValue(asset.getTagCode());
        // With no EXTRA_HAS_TASK extra the default false hides the tasks button.
        findViewById(R.id.btnAssetTasks).setVisibility(getIntent().getBooleanExtra(EXTRA_HAS_TASK, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        CommonHelper.unregisterOfflineListener(customTitleView);
        super.onDestroy();
    }

    public void openAssignment(View v) {
        Intent intent = new Intent(this, ScreenAssetAssignment.class);
        intent.putExtra(ScreenAssetAssignment.EXTRA_CURRENT_ASSET, asset);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra(ScreenAssetAssignment.EXTRA_CURRENT_LOCATION, (Parcelable) location);
        intent.putExtra(ScreenAssetAssignment.EXTRA_CURRENT_ROUTE, (Parcelable) route);
        intent.putExtra(ScreenAssetAssignment.EXTRA_FROM_ASSET, true);
        startActivityForResult(intent, REQUEST_ASSIGN_ASSET);
    }

    public void writeTag(View v) {
        Intent intent = new Intent(this, ScreenWriteTag.class);
        intent.putExtra(ScreenWriteTag.EXTRA_NDEFRECORD, new NdefRecordFieldServiceAsset(asset));
        intent.putExtra(ScreenWriteTag.EXTRA_NDEFRECORD_SHORT, new NdefRecordFieldServiceAsset(asset));
        intent.putExtra(ScreenWriteTag.EXTRA_FROM_ASSET_SCREEN, true);
        startActivityForResult(intent, REQUEST_WRITE_TAG);
    }

    public void openTasks(View v) {
        Intent intent = new Intent(this, ScreenTaskList.class);
        // The IDs go to the task list as strings.
        intent.putExtra(ScreenTaskList.EXTRA_ASSET_ID, asset.getID().toString());
        intent.putExtra(ScreenTaskList.EXTRA_TITLE, asset.getCode());
        intent.putExtra(ScreenTaskList.EXTRA_ROUTE_COMPLETE_ID, route.getID().toString());
        startActivity(intent);
    }

    /**
     * Takes the asset off its location (queue type 12).
     */
    public void unassign(View v) {
        // The asset is serialized when it is queued, so the queued JSON still carries the old
        // location, while the asset sent back to the caller has none.
        queue(MerchandizerQueueManager.DEASSIGN_ASSET_FROM_LOCATION_TYPE);
        asset.setLocationID(null);
        asset.setLocationName(null);
        close(new Intent().putExtra(EXTRA_ASSET_INFO, asset));
    }

    private void queue(int itemType) {
        // Converts the asset to JSON at call time, so changes made to it later do not reach the
        // queued item.
        CommonHelper.queueManager.addToQueue(new QueueItem(CommonHelper.getCompanyName(),
                GsonUtils.createGson().toJson(asset), 50, new Date(), null, itemType, false));
    }

    private void close(Intent data) {
        // The result must be set before finish so the caller receives it.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the asset unchanged and this screen open.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_ASSIGN_ASSET:
                close(data);
                break;

            // The written tag, with the position it was written at, is assigned to the asset
            // (queue type 10).
            case REQUEST_WRITE_TAG:
                asset.setTagCode(data.getStringExtra(ScreenWriteTag.RESULT_TAGCODE));
                // The position is copied only when the writer sent a latitude. Longitude and
                // accuracy are then read with 0 as their default.
                if (data.hasExtra(ScreenWriteTag.EXTRA_LOCATION_LAT)) {
                    asset.setLat(data.getDoubleExtra(ScreenWriteTag.EXTRA_LOCATION_LAT, 0));
                    asset.setLng(data.getDoubleExtra(ScreenWriteTag.EXTRA_LOCATION_LONG, 0));
                    asset.setAccuracy(data.getFloatExtra(ScreenWriteTag.EXTRA_LOCATION_ACCURACY, 0));
                }
                // Queued after the tag code and position are set, so the JSON carries them.
                queue(MerchandizerQueueManager.ASSIGN_ASSET_TAG_TYPE);
                close(new Intent().putExtra(EXTRA_ASSET_INFO, asset));
                break;
        }
    }
}
