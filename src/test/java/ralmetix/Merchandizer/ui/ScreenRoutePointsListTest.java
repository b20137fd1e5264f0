/*
 * Robolectric tests that drive the route screen the way a user would: list, sort, search, details,
 * check-in and check-out, NFC tags, the camera scanner, location search, merchandising refresh,
 * the pending queue, route completion and the map. Each test opens the route with the inherited
 * openRoute and then acts through menu clicks, item clicks, onNewIntent and activity results.
 * Outcomes are checked in the screen's views, the next started activity, the DB reached through
 * CommonHelper, toasts and the recorded server calls. Preferences such as checkInActivation and
 * afterScanOption are written before openRoute so that the screen starts with them. The static
 * helpers build tag intents and read adapter items, and scanCode replays a camera scan.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.AfterScanOption;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.ui.fragments.MapFragment;
import ralmetix.Merchandizer.ui.fragments.ScanFragment;

/** A route's locations, scans, location search, merchandising info, queue and map. */
public class ScreenRoutePointsListTest extends RouteAppTest {
    /**
     * Compared with getID().toString() in listed; the string must match the UUID's canonical
     * lower-case form exactly.
     */
    private static final String MARKET_HALL = "40000000-0000-0000-0000-000000000002";

    /**
     * Casts the adapter item to RouteLocationInfo and returns its location text, so the adapter
     * must hold route locations.
     */
    private static String name(ListView list, int position) {
        return ((RouteLocationInfo) list.getAdapter().getItem(position)).getLocation().getText();
    }

    /**
     * Returns null when the intent carries no location under this key, and then the callers'
     * getID() or getText() throws.
     */
    private static LocationInfo location(Intent details) {
        return details.getParcelableExtra("EXTRA_SELECTED_LOCATION");
    }

    /** A tag held to the phone: its id, and the location record written on it when given. */
    private static Intent tag(String tagCode, LocationInfo written) {
        // Same action as a real NDEF tag discovery, so onNewIntent takes the tag path.
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // tagCode is read as hex pairs, one per byte: "04ABCDEF" gives 4 bytes, 0x04, 0xAB (171,
        // stored as -85), 0xCD and 0xEF. With an odd length the last character is dropped, and a
        // non-hex pair throws NumberFormatException.
        byte[] id = new byte[tagCode.length() / 2];
        for (int i = 0; i < id.length; i++)
            id[i] = (byte) Integer.parseInt(tagCode.substring(2 * i, 2 * i + 2), 16);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        // A null record sends only the tag id; the tests use this for a tag whose location is not
        // on the route.
        if (written != null) {
            NdefRecordFieldServiceLocation record = new NdefRecordFieldServiceLocation(written);
            // One message holding one external-type record with an empty id, whose type and
            // payload come from the location record.
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(
                    new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, record.getRecordType(), new byte[0], record.getPayload()))});
        }
        return intent;
    }

    /**
     * Linear scan by the UUID's string form; null when the id isn't listed, which tag() then takes
     * as a tag with nothing written on it.
     */
    private static LocationInfo listed(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((RouteLocationInfo) list.getAdapter().getItem(i)).getLocation().getID().toString().equals(id))
                return ((RouteLocationInfo) list.getAdapter().getItem(i)).getLocation();
        return null;
    }

    /**
     * Suffix match over every recorded call, so "/arrival" matches an arrival for any location.
     */
    private boolean called(String pathEnd) {
        for (String call : server.calls())
            if (call.endsWith(pathEnd))
                return true;
        return false;
    }

    /**
     * Also checks the header counters: 2 locations on the route, 0 visited.
     */
    @Test
    public void aRoutesLocationsWithStatsSearchSortAndSublocations() throws Exception {
        ScreenRoutePointsList route = openRoute();
        ListView list = locations(route);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Market Hall", name(list, 0));
        assertEquals("2", ((TextView) route.findViewById(R.id.txtRouteLocationCounter)).getText().toString());
        assertEquals("0", ((TextView) route.findViewById(R.id.totalVisited)).getText().toString());

        // The alphabetical item toggles: the first click puts Corner Shop first, and the second
        // restores the starting order with Market Hall first.
        shadowOf(route).clickMenuItem(R.id.menu_sort_alphabetical);
        assertEquals("Corner Shop", name(locations(route), 0));
        shadowOf(route).clickMenuItem(R.id.menu_sort_alphabetical);
        assertEquals("Market Hall", name(locations(route), 0));

        SearchView search = (SearchView) ((Toolbar) route.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search_route_locations).getActionView();
        // The lower-case "corner" still finds "Corner Shop". With submit false the list filters
        // while typing, without a search submit.
        search.setQuery("corner", false);
        assertEquals(1, locations(route).getAdapter().getCount());
        assertEquals("Corner Shop", name(locations(route), 0));

        // Corner Shop has a sublocation: its details lead to the route list of its sublocations.
        ListView filtered = locations(route);
        // performItemClick needs a row view, so the adapter builds one for position 0.
        filtered.performItemClick(filtered.getAdapter().getView(0, null, filtered), 0, 0);
        ScreenPointDatumDetails details = start(ScreenPointDatumDetails.class, shadowOf(route).getNextStartedActivity());
        details.findViewById(R.id.btnSubLocations).performClick();
        Intent sub = shadowOf(details).getNextStartedActivity();
        ScreenRoutePointsList subList = start(ScreenRoutePointsList.class, sub);
        // The sublocation list fills after the screen starts, so its adapter stays null until
        // then.
        waitFor(() -> locations(subList).getAdapter() != null);
        assertEquals(1, locations(subList).getAdapter().getCount());
        assertEquals("Corner Shop - Cold room", name(locations(subList), 0));
    }

    @Test
    public void checkInFromTheDetailsAndOutByTheTagReachTheServer() throws Exception {
        // Written before openRoute so that the route screen reads it when it starts.
        PreferenceHelper.editPreference(app, "checkInActivation", true);
        ScreenRoutePointsList route = openRoute();
        ListView list = locations(route);
        // Position 1 is Corner Shop in the unsorted order, where Market Hall is first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ScreenPointDatumDetails details = start(ScreenPointDatumDetails.class, shadowOf(route).getNextStartedActivity());
        details.findViewById(R.id.btnPerformCheckIn).performClick();
        // The check-in date is in the DB as soon as the click returns, but the arrival call
        // reaches the server later, so the test waits for it.
        assertNotNull(CommonHelper.getDBManager().getRouteLocationVisitInfo(
                UUID.fromString(MONDAY_ROUTE), UUID.fromString(CORNER_SHOP)).getCheckInDate());
        waitFor(() -> called("/locations/" + CORNER_SHOP + "/arrival"));

        // With the after-scan action "check in/out", the tag of the checked-in location checks it out.
        shadowOf(route).clickMenuItem(R.id.menu_scan_action);
        // Item 2 of the after-scan dialog is "check in/out"; item 1 is "open survey", as the next
        // test uses it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The tag carries Corner Shop's own record as read from the list.
        route.onNewIntent(tag(CORNER_TAG, listed(list, CORNER_SHOP)));
        assertNotNull(CommonHelper.getDBManager().getRouteLocationVisitInfo(
                UUID.fromString(MONDAY_ROUTE), UUID.fromString(CORNER_SHOP)).getCheckOutDate());
        waitFor(() -> called("/locations/" + CORNER_SHOP + "/departure"));
    }

    @Test
    public void aScannedTagOrQrOpensTheLocationPerTheAfterScanAction() throws Exception {
        ScreenRoutePointsList route = openRoute();
        ListView list = locations(route);
        // With no after-scan choice made, a tag of a listed location opens its details without the
        // survey extra.
        route.onNewIntent(tag(CORNER_TAG, listed(list, CORNER_SHOP)));
        Intent details = shadowOf(route).getNextStartedActivity();
        assertEquals(CORNER_SHOP, location(details).getID().toString());
        assertFalse(details.hasExtra("EXTRA_OPEN_SURVEY"));

        // "Open survey": a QR code read by the scanner opens the details with the questionnaire.
        shadowOf(route).clickMenuItem(R.id.menu_scan_action);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // CORNER_TAG is also the content of the QR code, so the same location is resolved through
        // the scanner.
        scanCode(route, CORNER_TAG);
        details = shadowOf(route).getNextStartedActivity();
        assertEquals(CORNER_SHOP, location(details).getID().toString());
        assertTrue(details.getBooleanExtra("EXTRA_OPEN_SURVEY", false));

        // A tag of no listed location is looked up on the server.
        route.onNewIntent(tag(DEPOT_TAG, null));
        // The server lookup runs off the main thread, so the test peeks until an activity starts
        // and then consumes it.
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        assertEquals("Depot", location(shadowOf(route).getNextStartedActivity()).getText());
    }

    /** A code read by the camera scanner of the route's scan tab. */
    private static void scanCode(ScreenRoutePointsList route, String code) {
        // The last ScanFragment found wins; with none the getView call throws
        // NullPointerException.
        Fragment scanTab = null;
        for (Fragment fragment : route.getSupportFragmentManager().getFragments())
            if (fragment instanceof ScanFragment)
                scanTab = fragment;
        ViewGroup scanView = (ViewGroup) scanTab.getView();
        // The scan button is taken to be the last child of the tab's view, so this depends on that
        // layout order.
        scanView.getChildAt(scanView.getChildCount() - 1).performClick();
        Intent scanner = shadowOf(route).getNextStartedActivity();
        assertEquals("ralmetix.scanner.android.SCAN", scanner.getAction());
        // Replays the scanner's answer: RESULT_OK with the code under SCAN_RESULT, as the route
        // screen reads it.
        shadowOf(route).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void aCodeScannedAfterATagChecksInTheCodesLocation() throws Exception {
        PreferenceHelper.editPreference(app, "checkInActivation", true);
        PreferenceHelper.editPreference(app, "afterScanOption", AfterScanOption.CHECK_IN_OUT);
        ScreenRoutePointsList route = openRoute();
        // A tag with Market Hall's record checks Market Hall in; then Corner Shop's code checks Corner Shop in.
        route.onNewIntent(tag("04ABCDEF", listed(locations(route), MARKET_HALL)));
        scanCode(route, CORNER_TAG);
        assertNotNull(CommonHelper.getDBManager().getRouteLocationVisitInfo(UUID.fromString(MONDAY_ROUTE), UUID.fromString(CORNER_SHOP)).getCheckInDate());
        // Scanning another location's code checks that location in without checking Market Hall
        // out.
        assertNull(CommonHelper.getDBManager().getRouteLocationVisitInfo(UUID.fromString(MONDAY_ROUTE), UUID.fromString(MARKET_HALL)).getCheckOutDate());
    }

    @Test
    public void anotherLocationIsFoundBySearchAndAllEmptyAsksFirst() throws Exception {
        ScreenRoutePointsList route = openRoute();
        shadowOf(route).clickMenuItem(R.id.menu_search_new_location);
        Intent searchIntent = shadowOf(route).getNextStartedActivity();
        ScreenLocationSearch search = start(ScreenLocationSearch.class, searchIntent);
        // Searching with every field empty shows a confirmation dialog first, and nothing starts
        // until its positive button is clicked.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(app.getString(R.string.warning_fetch_all_locations),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(search).peekNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work queued on the main looper by the dialog's click before the started
        // activity is checked.
        idle();
        // Consumes the activity started by the all-empty search, so the next
        // getNextStartedActivity returns the one for the "Depot" search.
        assertNotNull(shadowOf(search).getNextStartedActivity());

        ((TextView) search.findViewById(R.id.editLocationName)).setText("Depot");
        search.findViewById(R.id.btnSearch).performClick();
        Intent resultsIntent = shadowOf(search).getNextStartedActivity();
        assertEquals("Depot", ((LocationSearchInfo) resultsIntent.getParcelableExtra(ScreenLocationSearchResults.EXTRA_LOCATION_SEARCH_INFO)).getLocationName());
        ScreenLocationSearchResults results = start(ScreenLocationSearchResults.class, resultsIntent);
        ListView found = results.findViewById(R.id.listview);
        // Results arrive after the screen starts, so the test waits for the adapter.
        waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(ScreenPointDatumDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Depot", location(details).getText());
    }

    @Test
    public void merchandisingInfoIsRefreshedPendingItemsSentAndTheRouteCompleted() throws Exception {
        PreferenceHelper.editPreference(app, "showPromotion", true);
        PreferenceHelper.editPreference(app, "showLastMeasurement", true);
        PreferenceHelper.editPreference(app, "checkInActivation", true);
        PreferenceHelper.editPreference(app, "afterScanOption", AfterScanOption.CHECK_IN_OUT);
        ScreenRoutePointsList route = openRoute();
        shadowOf(route).clickMenuItem(R.id.mnu_getmerchandizingInfoLastMeasurements);
        // Each refresh is confirmed only by its success toast, so the test waits on the latest
        // toast's text.
        waitFor(() -> app.getString(R.string.SUCCESSFULLY_UPDATED_MEASUREMENTS).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(route).clickMenuItem(R.id.mnu_getmerchandizingInfoPromotions);
        waitFor(() -> app.getString(R.string.SUCCESSFULLY_UPDATED_PROMOTION).equals(ShadowToast.getTextOfLatestToast()));
        // After both refreshes the merchandising info table holds one row.
        assertEquals(1, CommonHelper.getDBManager().getQuestionnairesDatabase(app).getMerchandizingInfoDao().countOf());

        // Offline meanwhile (queue stopped): the check-in waits until sent now.
        CommonHelper.queueManager.stopQueue();
        // With both the queue manager and the monitor stopped, the check-in stays queued and no
        // arrival call is made.
        CommonHelper.queueMonitor.stop();
        route.onNewIntent(tag(CORNER_TAG, listed(locations(route), CORNER_SHOP)));
        assertFalse(called("/arrival"));
        // Called as a click handler with no view; it flushes the queue and reports by toast once
        // every item is submitted.
        route.sendPendingItems(null);
        waitFor(() -> app.getString(R.string.PENDING_QUEUE_ITEMS_ALL_SUBMITTED).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(called("/locations/" + CORNER_SHOP + "/arrival"));

        route.completeRoute(null);
        // Completing the route asks for confirmation; after the positive click and idle, the
        // activity is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(route.isFinishing());
    }

    @Test
    public void theMapTabMarksTheLocatedPointsAndScreenMapReturnsTheTappedPlace() throws Exception {
        ScreenRoutePointsList route = openRoute();
        MapFragment mapTab = null;
        for (Fragment fragment : route.getSupportFragmentManager().getFragments())
            if (fragment instanceof MapFragment)
                mapTab = (MapFragment) fragment;
        // One-element array so the map callback lambda can store the map it receives.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // idle delivers getMapAsync's callback before the markers are read.
        idle();
        List<Marker> markers = map[0].getMarkers();
        // One marker for each of the route's 2 located points, Market Hall first.
        assertEquals(2, markers.size());
        assertEquals("Market Hall", markers.get(0).getTitle());

        // ScreenMap: the geocoder finds nothing here, so the tapped coordinates are the address;
        // a second tap replaces the first.
        ScreenMap pick = start(ScreenMap.class, new Intent(app, ScreenMap.class));
        ((SupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        // The address text starts with "Lat: 37.98" because the tapped coordinates are shown when
        // the geocoder finds nothing.
        map[0].performClick(new LatLng(37.98, 23.72));
        waitFor(() -> pick.address.getText().toString().startsWith("Lat: 37.98"));
        map[0].performClick(new LatLng(40.64, 22.94));
        waitFor(() -> pick.address.getText().toString().startsWith("Lat: 40.64"));
        // submit returns the last tapped place, 40.64, 22.94, as an Address under EXTRA_LOCATION;
        // 1e-9 allows for double rounding.
        pick.submit(null);
        Address chosen = shadowOf(pick).getResultIntent().getParcelableExtra(ScreenMap.EXTRA_LOCATION);
        assertEquals(40.64, chosen.getLatitude(), 1e-9);
        assertEquals(22.94, chosen.getLongitude(), 1e-9);
    }
}
