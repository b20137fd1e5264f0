/*
 * Drives the asset details screen and the assignment screen it opens under Robolectric, using the
 * route data that TaskDataTest caches and serves. openDetails builds the details screen for an
 * asset looked up by code. openAssignment then opens the assignment screen from it and stores both
 * the started intent and the controller in fields. assigned() passes the assignment's result back
 * to the details screen, and result() reads what the details screen returns only after the queue
 * has been sent. So openAssignment must run before assigned(), and the server calls can be checked
 * only after result().
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.TaskDataTest;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;

/** An asset's details at a route location: assigning it to a location, unassigning it, its tag. */
public class ScreenAssetDetailsTest extends TaskDataTest {
    /**
     * ID expected in the assign calls and among the cached location assets for the asset opened by
     * code A003; it is compared as a string.
     */
    private static final String UNASSIGNED = "50000000-0000-0000-0000-000000000003";

    /**
     * Filled by openDetails; index 0 is the location the details are opened at, and index 1 is the
     * one the tag and search tests assign to.
     */
    private RouteLocationInfo[] routeLocations;
    private ScreenAssetDetails details;
    private Intent assignmentIntent;
    /**
     * The controller is kept, not just the activity, so that an NFC intent can later be delivered
     * to the running screen through newIntent.
     */
    private ActivityController<ScreenAssetAssignment> assignment;

    /** The details of an asset found by its code, opened at the first location of the route. */
    private void openDetails(String code) throws Exception {
        // Takes the first route returned for this time window; indexing [0] throws if the cache
        // returns none.
        RouteInfo route = CommonHelper.getCacheManager().getRoutes(COMPANY, EMPLOYEE, new Date(1748736000000L), new Date(1748995200000L))[0];
        // The locations come from the ROUTE constant and not from the route fetched above, so both
        // must name the same route for the extras to agree.
        routeLocations = CommonHelper.getCacheManager().getRouteLocations(COMPANY, ROUTE);
        // A search that holds only a code; the first match is the asset that is opened.
        AssetSearchInfo byCode = new AssetSearchInfo();
        byCode.setCode(code);
        // The casts to Parcelable pick the Parcelable overload of putExtra for the route and the
        // location.
        Intent intent = new Intent(app, ScreenAssetDetails.class)
                .putExtra(ScreenAssetDetails.EXTRA_ASSET_INFO, CommonHelper.getCacheManager().searchAssets(COMPANY, byCode)[0])
                .putExtra(ScreenAssetDetails.EXTRA_ASSET_ROUTE, (Parcelable) route)
                .putExtra(ScreenAssetDetails.EXTRA_ASSET_LOCATION, (Parcelable) routeLocations[0].getLocation());
        // setup() runs the activity through its creation and resume steps, so its views exist
        // before any button method is called.
        details = Robolectric.buildActivity(ScreenAssetDetails.class, intent).setup().get();
    }

    private ScreenAssetAssignment openAssignment() throws Exception {
        openDetails("A003");
        // The click handlers take a View and ignore it here, so null stands in for the tapped
        // button.
        details.openAssignment(null);
        // The intent is kept so that the assignment's result can later be delivered against this
        // same request.
        assignmentIntent = started(details, ScreenAssetAssignment.class);
        assignment = Robolectric.buildActivity(ScreenAssetAssignment.class, assignmentIntent).setup();
        return assignment.get();
    }

    /** The assignment's result goes back through the details to their caller; then the queue is sent. */
    private AssetInfo assigned() throws Exception {
        // The assignment must already have finished with RESULT_OK; its result intent is then
        // handed to the details screen as the answer to assignmentIntent.
        assertEquals(Activity.RESULT_OK, shadowOf(assignment.get()).getResultCode());
        shadowOf(details).receiveResult(assignmentIntent, Activity.RESULT_OK, shadowOf(assignment.get()).getResultIntent());
        return result();
    }

    private AssetInfo result() throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The queue is sent before the result extra is read, so the server calls the tests check
        // have already been made.
        sendQueue();
        return shadowOf(details).getResultIntent().getParcelableExtra(ScreenAssetDetails.EXTRA_ASSET_INFO);
    }

    @Test
    public void assignedToTheCurrentLocationItIsThenListedThere() throws Exception {
        // The asset is expected at location 0, the one the details screen was opened at.
        openAssignment().assignToCurrentLocation(null);
        assertEquals(routeLocations[0].getLocation().getID(), assigned().getLocationID());
        assertTrue(server.calls().contains("POST /v6/clients/demo/assets/" + UNASSIGNED + "/assign"));
        boolean listed = false;
        for (RouteLocationAssetInfo asset : CommonHelper.getCacheManager().getLocationAssets(COMPANY, routeLocations[0]))
            listed |= asset.getAsset().getID().toString().equals(UNASSIGNED);
        assertTrue(listed);
    }

    @Test
    public void aScannedLocationTagGetsIt() throws Exception {
        openAssignment().openScanPopUp(null);
        LocationInfo hall = routeLocations[1].getLocation();
        // An external-type record with an empty ID, whose payload is encoded from the second route
        // location.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, NdefRecordFieldServiceLocation.RECORD_TYPE.getBytes(),
                new byte[0], new NdefRecordFieldServiceLocation(hall).getPayload());
        // Delivers an NDEF_DISCOVERED intent to the running assignment screen, the way a tag read
        // would arrive; the messages travel as a Parcelable array.
        assignment.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(record)})
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{4, 1, 2, 3}));
        assertEquals(hall.getID(), assigned().getLocationID());
        assertTrue(server.calls().contains("POST /v6/clients/demo/assets/" + UNASSIGNED + "/assign"));
    }

    @Test
    public void aLocationChosenBySearchGetsIt() throws Exception {
        openAssignment().openSearch(null);
        // The location search that the assignment screen started; its result is faked below
        // instead of running that screen.
        Intent search = started(assignment.get(), ScreenLocationSearch.class);
        LocationInfo hall = routeLocations[1].getLocation();
        shadowOf(assignment.get()).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra(ScreenLocationSearch.EXTRA_ASSIGNED_LOCATION, (Parcelable) hall));
        assertEquals(hall.getID(), assigned().getLocationID());
        assertTrue(server.calls().contains("POST /v6/clients/demo/assets/" + UNASSIGNED + "/assign"));
    }

    @Test
    public void unassignedItLeavesItsLocation() throws Exception {
        // A001 is the asset whose unassign call is expected below.
        openDetails("A001");
        details.unassign(null);
        // After unassigning, the asset returned to the caller carries no location ID.
        assertNull(result().getLocationID());
        assertTrue(server.calls().contains("POST /v6/clients/demo/assets/50000000-0000-0000-0000-000000000001/unassign"));
    }
}
