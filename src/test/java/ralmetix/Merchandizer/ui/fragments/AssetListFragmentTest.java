/*
 * Opens ScreenPointDatumDetails for a route location as the route list does, moves its pager to
 * the second page (the assets tab), and waits for the list adapter before checking rows. The cases
 * cover assets flagged by open tasks and tapping through to an asset's details and task list, a
 * location whose list comes from its properties, and leaving the screen while a refetch is held on
 * the server's monitor. detailsScreen and details are set by assetsOf and read by the test
 * methods.
 */
package ralmetix.Merchandizer.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.TaskDataTest;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.ui.ScreenAssetDetails;
import ralmetix.Merchandizer.ui.ScreenPointDatumDetails;
import ralmetix.Merchandizer.ui.ScreenTaskList;

/** The assets tab of a location's details. */
public class AssetListFragmentTest extends TaskDataTest {
    /**
     * Kept so a test can destroy the details screen after opening it through assetsOf.
     */
    private ActivityController<ScreenPointDatumDetails> detailsScreen;
    private ScreenPointDatumDetails details;

    /** The assets tab of a route location's details, opened as the route list opens them. */
    private ListView assetsOf(int position) throws Exception {
        // The position indexes the route locations of ROUTE in the order the cache returns them.
        return assetsOf(CommonHelper.getCacheManager().getRouteLocations(COMPANY, ROUTE)[position]);
    }

    private ListView assetsOf(RouteLocationInfo routeLocation) throws Exception {
        // The first route the cache returns for the employee in this fixed window supplies the
        // EXTRA_SELECTED_ROUTE extra.
        RouteInfo route = CommonHelper.getCacheManager().getRoutes(COMPANY, EMPLOYEE, new Date(1748736000000L), new Date(1748995200000L))[0];
        Intent intent = new Intent(app, ScreenPointDatumDetails.class)
                .putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) routeLocation.getLocation())
                .putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route)
                .putExtra("EXTRA_ROUTE_LOCATION_ID", routeLocation.getID().toString());
        detailsScreen = Robolectric.buildActivity(ScreenPointDatumDetails.class, intent).setup();
        details = detailsScreen.get();
        ((ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The page at index 1 holds the assets list, and selecting it creates that page.
        ListView assets = details.findViewById(R.id.listview);
        // The adapter appears only after the assets have been fetched, so the rows are read after
        // the wait.
        waitUntil(() -> assets.getAdapter() != null);
        return assets;
    }

    /**
     * Adapter items are RouteLocationAssetInfo, so each row's asset and task flag can be read.
     */
    private static RouteLocationAssetInfo item(ListView list, int position) {
        return (RouteLocationAssetInfo) list.getAdapter().getItem(position);
    }

    @Test
    public void locationAssetsMarkedByTheirOpenTasksAndATapOpensTheAsset() throws Exception {
        // The employee's tasks, as the home screen syncs them (the asset tasks belong to no route).
        CommonHelper.getCacheManager().getTasks(COMPANY, EMPLOYEE, null, false, null, null, null);
        // The first route location has two assets.
        ListView assets = assetsOf(0);
        assertEquals(2, assets.getAdapter().getCount());
        // The task flag can be set after the rows first appear, so the wait repeats until row 1
        // shows it.
        waitUntil(() -> item(assets, 1).isHasTask());
        assertEquals("A002", item(assets, 1).getAsset().getCode());
        assertFalse(item(assets, 0).isHasTask());
        assertTrue(item(assets, 1).isHasTask());

        // Tapping row 1 starts ScreenAssetDetails with the asset and its task flag as extras.
        assets.performItemClick(assets.getChildAt(1), 1, 1);
        Intent opened = started(details, ScreenAssetDetails.class);
        assertEquals("A002", ((AssetInfo) opened.getParcelableExtra(ScreenAssetDetails.EXTRA_ASSET_INFO)).getCode());
        assertTrue(opened.getBooleanExtra(ScreenAssetDetails.EXTRA_HAS_TASK, false));
        ScreenAssetDetails asset = Robolectric.buildActivity(ScreenAssetDetails.class, opened).setup().get();
        // The asset screen's tasks button starts ScreenTaskList with this asset's ID, which must
        // be the ID of A002.
        asset.findViewById(R.id.btnAssetTasks).performClick();
        assertEquals("50000000-0000-0000-0000-000000000002",
                started(asset, ScreenTaskList.class).getStringExtra(ScreenTaskList.EXTRA_ASSET_ID));
    }

    @Test
    public void withoutServedAssetsTheLocationPropertiesListThem() throws Exception {
        // The second route location serves no assets, so its single row comes from the location's
        // properties, with serial SN-PROP.
        ListView assets = assetsOf(1);
        assertEquals(1, assets.getAdapter().getCount());
        assertEquals("SN-PROP", item(assets, 0).getAsset().getSerialNumber());
    }

    @Test
    public void leavingWhileTheAssetsAreFetchedIsSafe() throws Exception {
        // The route location is read before its assets are deassigned, so it still reports assets
        // while the fetch returns none.
        RouteLocationInfo routeLocation = CommonHelper.getCacheManager().getRouteLocations(COMPANY, ROUTE)[0];
        // Its assets are taken away after the route was read: the location still says it has some.
        for (String id : new String[]{"50000000-0000-0000-0000-000000000001", "50000000-0000-0000-0000-000000000002"}) {
            AssetInfo asset = new AssetInfo();
            asset.setID(UUID.fromString(id));
            // Each deassign must succeed, or the empty-list check below would test nothing.
            assertTrue(CommonHelper.getCacheManager().deassignAssetFromLocation(COMPANY, asset));
        }
        ListView assets = assetsOf(routeLocation);
        assertEquals(0, assets.getAdapter().getCount());
        // An empty fetch is reported with the no_access_to_assets toast.
        assertEquals(details.getString(R.string.no_access_to_assets), ShadowToast.getTextOfLatestToast());

        // Shown again, the empty tab fetches again, and the location is left before the server answers.
        ViewPager pager = details.findViewById(R.id.view_pager);
        // Leaving the assets page and selecting it again makes the empty tab fetch again.
        pager.setCurrentItem(0);
        // The re-selection and the destroy both run while this thread holds the server object's
        // monitor.
        synchronized (server) {
            pager.setCurrentItem(1);
            detailsScreen.destroy();
        }
        CountDownLatch fetched = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) queues on AsyncTask's serial executor, so the latch counts
        // down only after the work queued there before it. The test passes if nothing fails in the
        // meantime.
        AsyncTask.execute(fetched::countDown);
        waitUntil(() -> fetched.getCount() == 0);
    }
}
