/*
 * Drives the tag-writing screen under Robolectric. The location and asset tests start from a
 * details screen and capture the intent it launches for a result. They open ScreenWriteTag with
 * that intent, feed it a GPS fix and a simulated NTAG, and then read the tag back to check the
 * NDEF record. The write screen's result goes back to the details screen, the queued items are
 * sent by hand, and a search by the tag code through the cache manager confirms the assignment.
 * The QR test checks the scanner launch and that the scanned text becomes the screen's result.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.AndroidHelper.nfc.ShadowNtag;
import ralmetix.AndroidHelper.nfc.TagField;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteInfo;

/**
 * Writing a location or asset tag from the details screens (an NTAG216 held to the phone, a GPS
 * fix), the tag code assigned on the server; a QR code read instead of a tag.
 */
@Config(shadows = ShadowNtag.class)
public class ScreenWriteTagTest extends AppTest {
    /**
     * Seven UID bytes; TAG_CODE is their uppercase hex joined together (04 12 34 56 78 9A BC gives
     * "04123456789ABC"), the code the assertions expect the tag to be assigned under.
     */
    private static final byte[] UID = {0x04, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    private static final String TAG_CODE = "04123456789ABC";

    @Before
    public void phone() {
        // NFC must be on for the tap to reach the write screen.
        TagField.nfcOn();
        // Granted location permissions let the screen register for a location fix without a
        // permission prompt.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix simulated in writeTag reports accuracy 8, below the 50 stored here.
        PreferenceHelper.editPreference(app, "gpsAssignTagAccuracy", "50");
        PreferenceHelper.editPreference(app, "getLocationMethod", "2");
        // A queue manager must exist before sendQueue can process the items the details screens
        // queue.
        CommonHelper.initQueueManager();
    }

    /** Opens ScreenWriteTag as the details screen started it, gets a GPS fix and holds the tag to it. */
    private Activity writeTag(Intent started, Tag tag) throws Exception {
        // setup() creates, starts and resumes the screen, so it is listening for a fix before one
        // is simulated.
        ActivityController<ScreenWriteTag> screen = Robolectric.buildActivity(ScreenWriteTag.class, started).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.9795);
        fix.setLongitude(23.7162);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered to the location listeners the screen registered, and idling the
        // main looper runs that delivery before the tag is tapped.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        TagField.tap(screen, tag);
        // Polls up to 500 rounds, sleeping 10 ms and idling the main looper each time (about five
        // seconds), until the screen calls finish. A timeout ends the loop silently and leaves the
        // result-code check to fail.
        for (int i = 0; i < 500 && !screen.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // RESULT_OK is the write screen's signal that the record was written.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        return screen.get();
    }

    /** The NDEF message on the tag, read as the app reads an NTAG. */
    private static String recordOn(Tag tag) throws Exception {
        // Reads the raw pages from page 0 through the MifareUltralight view, then parses the NDEF
        // message starting at offset 0 of those bytes.
        byte[] pages = NFCHelper.NTAGHelper.readRawDataWithOffsetPage(MifareUltralight.get(tag), 0, null, null, false);
        NdefMessage message = NFCHelper.NTAGHelper.readNdefMessage(pages, 0);
        // The first record's type and its UTF-8 payload are joined by one space, so callers can
        // test the type with startsWith and the payload with contains.
        return new String(message.getRecords()[0].getType()) + " " + new String(message.getRecords()[0].getPayload(), "UTF-8");
    }

    /** Sends the queued items, as the queue does. */
    private static void sendQueue() {
        // Each item is processed synchronously on the test thread, so every server call it makes
        // has been recorded by the time the loop ends.
        for (QueueItem item : CommonHelper.getDBManager().getQueueItems()) {
            CommonHelper.queueManager.processItem(item, true);
        }
    }

    @Test
    public void locationTagIsWrittenWithItsPositionAndAssigned() throws Exception {
        LocationSearchInfo byCode = new LocationSearchInfo();
        byCode.setLocationCode("L002");
        // The location with code L002 is taken from the cache, so its ID matches what the server
        // knows.
        LocationInfo location = CommonHelper.getCacheManager().getSearchLocations(COMPANY, byCode)[0];
        RouteInfo route = new RouteInfo();
        // The details screen is given a route with a random ID, since it is opened with a selected
        // route.
        route.setID(UUID.randomUUID());
        ActivityController<ScreenPointDatumDetails> details = Robolectric.buildActivity(ScreenPointDatumDetails.class,
                new Intent(app, ScreenPointDatumDetails.class)
                        .putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) location)
                        .putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route)).setup();
        // The write-tag menu item starts ScreenWriteTag for a result, and that request is captured
        // on the next line.
        shadowOf(details.get()).clickMenuItem(R.id.menu_write_tag);
        ShadowActivity.IntentForResult started = shadowOf(details.get()).getNextStartedActivityForResult();

        Tag tag = ShadowNtag.place(UID);
        Activity screen = writeTag(started.intent, tag);
        String record = recordOn(tag);
        // The record must start with the location record type and a space, and its JSON must carry
        // the location ID and the latitude and longitude of the simulated fix.
        assertTrue(record, record.startsWith(NdefRecordFieldServiceLocation.RECORD_TYPE + " ")
                && record.contains("\"id\":\"" + location.getID()) && record.contains("\"lt\":37.9795") && record.contains("\"ln\":23.7162"));

        // Handing the write screen's result intent back to the details screen is what leads to the
        // assign request that sendQueue then posts.
        shadowOf(details.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        sendQueue();
        assertTrue(server.calls().contains("POST /v6/clients/demo/locations/" + location.getID() + "/tags/assign"));
        LocationSearchInfo byTag = new LocationSearchInfo();
        byTag.setTagCode(TAG_CODE);
        // A search by the tag code now returns this location, so the assignment has reached the
        // cache.
        assertEquals(location.getID(), CommonHelper.getCacheManager().getSearchLocations(COMPANY, byTag)[0].getID());
    }

    @Test
    public void assetTagIsWrittenAndAssigned() throws Exception {
        AssetSearchInfo byCode = new AssetSearchInfo();
        byCode.setCode("A001");
        // The asset with code A001 comes from the cache, as in the location test.
        AssetInfo asset = CommonHelper.getCacheManager().searchAssets(COMPANY, byCode)[0];
        ActivityController<ScreenAssetDetails> details = Robolectric.buildActivity(ScreenAssetDetails.class,
                new Intent(app, ScreenAssetDetails.class).putExtra(ScreenAssetDetails.EXTRA_ASSET_INFO, asset)).setup();
        // The write handler is called directly with null instead of through a view click.
        details.get().writeTag(null);
        ShadowActivity.IntentForResult started = shadowOf(details.get()).getNextStartedActivityForResult();

        Tag tag = ShadowNtag.place(UID);
        Activity screen = writeTag(started.intent, tag);
        String record = recordOn(tag);
        // The asset record type is checked literally, followed by the asset ID and the latitude of
        // the fix.
        assertTrue(record, record.startsWith("gr.ralmetix.fs.asset ") && record.contains(asset.getID().toString())
                && record.contains("37.9795"));

        shadowOf(details.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Having received the result, the asset details screen finishes with RESULT_OK and returns
        // the asset with the new tag code.
        assertEquals(Activity.RESULT_OK, shadowOf(details.get()).getResultCode());
        assertEquals(TAG_CODE, ((AssetInfo) shadowOf(details.get()).getResultIntent()
                .getParcelableExtra(ScreenAssetDetails.EXTRA_ASSET_INFO)).getTagCode());
        sendQueue();
        // The assign request goes to the asset's own path.
        assertTrue(server.calls().contains("POST /v6/clients/demo/assets/" + asset.getID() + "/tags/assign"));
        AssetSearchInfo byTag = new AssetSearchInfo();
        byTag.setTagCode(TAG_CODE);
        assertEquals(asset.getID(), CommonHelper.getCacheManager().searchAssets(COMPANY, byTag)[0].getID());
    }

    @Test
    public void qrCodeIsReadInsteadOfATag() {
        // A bare location with only a random ID is enough to build the short record passed in the
        // intent.
        LocationInfo location = new LocationInfo();
        location.setID(UUID.randomUUID());
        Intent intent = new Intent(app, ScreenWriteTag.class)
                .putExtra(ScreenWriteTag.EXTRA_NDEFRECORD_SHORT, new NdefRecordFieldServiceLocation(location))
                .putExtra(ScreenWriteTag.EXTRA_FOR_QR, true);
        ScreenWriteTag screen = Robolectric.buildActivity(ScreenWriteTag.class, intent).setup().get();
        // Clicking the barcode image starts the scanner for a result, with the action checked
        // below.
        screen.findViewById(R.id.barcode_image_view).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("ralmetix.scanner.android.SCAN", scan.intent.getAction());

        // A scan result delivered with RESULT_OK makes the screen finish and return the scanned
        // text under RESULT_BARCODE.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-0042"));
        assertTrue(screen.isFinishing());
        assertEquals("QR-0042", shadowOf(screen).getResultIntent().getStringExtra(ScreenWriteTag.RESULT_BARCODE));
    }
}
