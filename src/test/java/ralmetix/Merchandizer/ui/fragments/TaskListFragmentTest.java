/*
 * Opens the route screen for the first route in a fixed window and waits for a fourth pager page,
 * the tasks tab, before checking the location rows' task flags. On that page it counts tasks under
 * both filter tabs, long-presses a task and picks the first dialog item, then sends the queue and
 * checks the posted undo. The server is then restarted on the same port with location tasks only,
 * and a refresh must empty the list and retitle the tab "(0)". Last, the screen is destroyed while
 * a refresh waits with the server's monitor held.
 */
package ralmetix.Merchandizer.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.TaskDataTest;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.ui.ScreenRoutePointsList;
import stubserver.StubServer;

/** The tasks tab of a route's screen, which TaskFetcher adds when the route has tasks of its own. */
public class TaskListFragmentTest extends TaskDataTest {

    @Test
    public void routeWithTasksGetsTheTabListingThemAndALongPressUndoesADoneOne() throws Exception {
        RouteInfo route = CommonHelper.getCacheManager().getRoutes(COMPANY, EMPLOYEE, new Date(1748736000000L), new Date(1748995200000L))[0];
        Intent intent = new Intent(app, ScreenRoutePointsList.class).putExtra(ScreenRoutePointsList.EXTRA_ROUTE, (Parcelable) route);
        ActivityController<ScreenRoutePointsList> routeScreen = Robolectric.buildActivity(ScreenRoutePointsList.class, intent).setup();
        ScreenRoutePointsList screen = routeScreen.get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // A count of four pages means the tasks page was added, at index 3.
        waitUntil(() -> pager.getAdapter().getCount() == 4);
        ListView locations = screen.findViewById(R.id.listview);
        // Only the first route location has a task.
        assertTrue(((RouteLocationInfo) locations.getAdapter().getItem(0)).isHasTask());
        assertFalse(((RouteLocationInfo) locations.getAdapter().getItem(1)).isHasTask());

        pager.setCurrentItem(3);
        RecyclerView tasks = screen.findViewById(R.id.tasklist);
        // The wait lasts until the tasks page has laid out at least one row.
        waitUntil(() -> tasks != null && tasks.getAdapter() != null && tasks.getChildCount() > 0);
        // The first filter tab shows four of the route's tasks.
        assertEquals(4, tasks.getAdapter().getItemCount());
        TabLayout filter = null;
        View refresh = null;
        // The filter tabs and refresh view are taken from inside the TaskListFragment's own view,
        // because screen.findViewById(R.id.tab_layout) returns the pager's tab strip (used below
        // for the "(0)" title).
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof TaskListFragment) {
                filter = f.getView().findViewById(R.id.tab_layout);
                refresh = f.getView().findViewById(R.id.refresh);
            }
        // All of them, also the one that ended at noon: the tab syncs over the route's own hours.
        filter.getTabAt(1).select();
        // Selecting the second filter tab raises the count from four to five.
        waitUntil(() -> tasks.getAdapter().getItemCount() == 5);
        assertEquals(5, tasks.getAdapter().getItemCount());

        waitUntil(() -> row(tasks, "New prices from Monday.") != null);
        row(tasks, "New prices from Monday.").performLongClick();
        // The first item of the long-press dialog undoes the done state. Idling runs its handler,
        // so the request is queued before sendQueue.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        sendQueue();
        String undo = server.posted("tasks/setresult");
        // The posted setresult must name this task and carry IsDone false.
        assertTrue(undo.contains("70000000-0000-0000-0000-000000000004") && undo.contains("\"IsDone\":false"));

        // The route's own tasks are gone on the server (the sample data has tasks at its locations only).
        int port = server.getPort();
        // Restarting on the same port keeps the configured server address valid while the server
        // now serves sample-data.json alone.
        server.stop();
        server = StubServer.start(port, new File("stubs/server/sample-data.json"));
        // The fragment's refresh syncs again, and the route's tasks disappear from the list.
        refresh.performClick();
        waitUntil(() -> tasks.getAdapter().getItemCount() == 0);
        assertEquals(0, tasks.getAdapter().getItemCount());
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // The pager's fourth tab title shows the task count after the title text, here "(0)".
        assertEquals(screen.getString(R.string.tasks_title) + "(0)", tabs.getTabAt(3).getText().toString());

        // The route is left while a refresh still waits for the server.
        synchronized (server) {
            refresh.performClick();
            routeScreen.destroy();
        }
        CountDownLatch synced = new CountDownLatch(1);
        // The latch runs on AsyncTask's serial executor, after the work queued there before it, so
        // the test waits out that work.
        AsyncTask.execute(synced::countDown);
        waitUntil(() -> synced.getCount() == 0);
    }
}
