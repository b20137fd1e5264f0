/*
 * Tests the home screen reached after login: today's routes, date filters from both the filters
 * screen and the bottom sheet, preload for offline use and its cancellation, task refresh through
 * EventBus and across a recreate, notifications and in-app settings. home() starts the screen from
 * the login intent and waits for the route adapter. pickDate and pickOnSheet set dates as offsets
 * in days from today. Server traffic is checked through server.calls() and server.posted(), and
 * results of child screens are delivered back by hand.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.events.RefreshTasksEvent;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.ui.fragments.ModalDateFiltersBottomSheet;
import ralmetix.Merchandizer.widgets.CustomProgressDialog;

/** The home screen after login. */
public class ScreenRouteFilterTest extends RouteAppTest {

    /**
     * login() yields the intent that opens the home screen; the route list is filled
     * asynchronously, hence the wait.
     */
    private ScreenRouteFilter home() throws Exception {
        ScreenRouteFilter home = start(ScreenRouteFilter.class, login());
        waitFor(() -> routes(home).getAdapter() != null);
        return home;
    }

    private static ListView routes(Activity home) {
        return home.findViewById(R.id.listview);
    }

    @Test
    public void afterLoginTheHomeScreenShowsTodaysRoutes() throws Exception {
        ListView routes = routes(home());
        assertEquals(1, routes.getAdapter().getCount());
        assertEquals("Monday route", ((RouteInfo) routes.getAdapter().getItem(0)).getText());
    }

    /**
     * Opens the date picker behind the button and confirms a day this many days from today. The
     * month is lowered by one because DatePicker months start at 0 while LocalDate's start at 1,
     * so March (3) is set as 2.
     */
    private static void pickDate(ScreenFilters filters, int button, int daysFromToday) {
        filters.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(daysFromToday);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The menu opens the bottom sheet tagged "dates"; its child fragments 0 and 1 are the from and
     * till pickers, and the filter button applies them.
     */
    private static void pickOnSheet(ScreenRouteFilter home, int fromDays, int tillDays) {
        shadowOf(home).clickMenuItem(R.id.mnu_date_range);
        idle();
        ModalDateFiltersBottomSheet sheet = (ModalDateFiltersBottomSheet) home.getSupportFragmentManager().findFragmentByTag("dates");
        List<Fragment> pages = sheet.getChildFragmentManager().getFragments();
        int[] days = {fromDays, tillDays};
        for (int i = 0; i < 2; i++) {
            // Offsets are relative to today; the same month shift as in pickDate applies.
            LocalDate day = LocalDate.now().plusDays(days[i]);
            ((DatePicker) pages.get(i).getView()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        }
        sheet.getView().findViewById(R.id.fab_filter).performClick();
        idle();
    }

    @Test
    public void theRoutesFollowTheChosenDatesWithinTheLongestRange() throws Exception {
        ScreenRouteFilter home = home();
        // The filters screen is opened from the menu, its till date is moved to tomorrow, and its
        // result is handed back to the home screen, which then lists two routes.
        shadowOf(home).clickMenuItem(R.id.mnu_route_filters);
        Intent filtersIntent = shadowOf(home).getNextStartedActivity();
        ScreenFilters filters = start(ScreenFilters.class, filtersIntent);
        pickDate(filters, R.id.btnTillDate, 1);
        filters.findViewById(R.id.btnShow).performClick();
        shadowOf(home).receiveResult(filtersIntent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        waitFor(() -> routes(home).getAdapter().getCount() == 2);

        // A longer range than the setting allows is refused with its message and cut to the allowed span.
        PreferenceHelper.editPreference(app, "max_days_filter_preference", "1");
        // The same intent is reused, so this screen starts from the same extras as the first one.
        ScreenFilters tooLong = start(ScreenFilters.class, filtersIntent);
        pickDate(tooLong, R.id.btnTillDate, 5);
        assertEquals(app.getString(R.string.change_valid_range_dates_1), ShadowToast.getTextOfLatestToast());
        assertEquals(String.format("%1$td/%1$tm/%1$tY", LocalDate.now().plusDays(4)),
                ((Button) tooLong.findViewById(R.id.btnFromDate)).getText().toString());

        // The date sheet: today alone shows one route again; five days are refused, and so is a
        // from-date after the till-date.
        pickOnSheet(home, 0, 0);
        waitFor(() -> routes(home).getAdapter().getCount() == 1);
        // From today to five days ahead is longer than the one-day setting allows.
        pickOnSheet(home, 0, 5);
        assertEquals(app.getString(R.string.FILTERED_DATES_DURATION_WARNING), ShadowToast.getTextOfLatestToast());
        // A from date one day after a till date of today is refused.
        pickOnSheet(home, 1, 0);
        assertEquals(app.getString(R.string.INVALID_FILTER_DATES), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the recorded calls ending in /checksum2; the preload tests use this count to tell
     * whether reading has started or stopped.
     */
    private long checksumCalls() {
        return server.calls().stream().filter(call -> call.endsWith("/checksum2")).count();
    }

    @Test
    public void preloadFillsTheDatabaseForOfflineUseAndCancelStopsIt() throws Exception {
        ScreenRouteFilter home = home();
        RecyclerView tasks = home.findViewById(R.id.tasklist);
        waitFor(() -> tasks.getAdapter() != null);
        shadowOf(home).clickMenuItem(R.id.mnu_preload);
        Intent preload = shadowOf(home).getNextStartedActivity();
        // The preload menu opens the filters screen in preload mode.
        assertTrue(preload.getBooleanExtra(ScreenFilters.EXTRA_FOR_PRELOAD, false));

        // Cancelled once the routes are asked for: their locations are never fetched.
        ScreenFilters cancelled = start(ScreenFilters.class, preload);
        // The baseline count; the loop below waits up to ten seconds for the first checksum call
        // after Show.
        long reads = checksumCalls();
        cancelled.findViewById(R.id.btnShow).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        for (long end = System.currentTimeMillis() + 10000; checksumCalls() == reads && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        // The count is taken at the moment of cancelling; after the screen finishes, a 500 ms
        // pause and an idle give any late work time to appear before the count is compared.
        progress.findViewById(R.id.bntCancelPreload).performClick();
        long readsAtCancel = checksumCalls();
        waitFor(() -> cancelled.isFinishing());
        Thread.sleep(500);
        idle();
        assertEquals(readsAtCancel, checksumCalls());
        // A cancelled preload must leave no route locations stored.
        assertEquals(0, CommonHelper.getDBManager().getRouteLocationDao().countOf());

        ScreenFilters filters = start(ScreenFilters.class, preload);
        filters.findViewById(R.id.btnShow).performClick();
        // The bar of the new progress dialog must read 100 once the screen has finished.
        ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.secondaryProgress);
        waitFor(() -> filters.isFinishing());
        assertEquals(100, bar.getProgress());
        assertEquals(app.getString(R.string.PRELOAD_COMPLETE), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CommonHelper.getDBManager().getRouteLocationDao().countOf());
        // With the server stopped, the two route locations must still come back from the cache
        // manager.
        server.stop();
        assertEquals(2, CommonHelper.getCacheManager().getRouteLocations(COMPANY,
                UUID.fromString(MONDAY_ROUTE)).length);
    }

    @Test
    public void myOwnTasksRefreshOnTheEventAndATapOpensTheTask() throws Exception {
        ScreenRouteFilter home = home();
        RecyclerView tasks = home.findViewById(R.id.tasklist);
        waitFor(() -> tasks.getAdapter() != null);
        assertEquals(1, tasks.getAdapter().getItemCount());
        // Adapters are compared by identity: a refresh installs a new adapter, and that is what
        // the waits detect.
        RecyclerView.Adapter<?> first = tasks.getAdapter();
        EventBus.getDefault().post(new RefreshTasksEvent());
        waitFor(() -> tasks.getAdapter() != first);

        // Measuring and laying out at 480 by 800 makes the RecyclerView create its child views, so
        // row 0 can be clicked.
        tasks.measure(0, 0);
        tasks.layout(0, 0, 480, 800);
        tasks.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenTaskInfo.class.getName(), open.getComponent().getClassName());
        assertEquals("Hand in the timesheet", ((TaskInfo) open.getParcelableExtra("EXTRA_TASK_INFO")).getTitle());

        // With "All" checked, a refresh still lists a task of the week that starts tomorrow.
        TaskInfo tomorrow = new TaskInfo();
        tomorrow.setID(UUID.randomUUID());
        tomorrow.setTitle("Count the stock");
        tomorrow.setEmployeeID(EMPLOYEE);
        tomorrow.setPriority(3);
        // Start and end dates are one and two days from now, in milliseconds.
        tomorrow.setStartDate(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        tomorrow.setEndDate(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
        // The task is stored straight in the database, so only a refresh can bring it into the
        // list.
        CommonHelper.getDBManager().getTaskInfoDao().create(tomorrow);
        home.findViewById(R.id.all_task).performClick();
        RecyclerView.Adapter<?> second = tasks.getAdapter();
        EventBus.getDefault().post(new RefreshTasksEvent());
        waitFor(() -> tasks.getAdapter() != second);
        assertEquals(2, tasks.getAdapter().getItemCount());
    }

    @Test
    public void theHomeScreenTurnedWhileMyOwnTasksSyncShowsThemAgain() throws Exception {
        // The controller is kept so that the screen can be recreated in the middle of a refresh.
        ActivityController<ScreenRouteFilter> controller = Robolectric.buildActivity(ScreenRouteFilter.class, login()).setup();
        RecyclerView tasks = controller.get().findViewById(R.id.tasklist);
        waitFor(() -> tasks.getAdapter() != null);
        // Turned while a refresh still waits for the server: the old screen's sync ends without it.
        synchronized (server) {
            EventBus.getDefault().post(new RefreshTasksEvent());
            controller.recreate();
        }
        RecyclerView turned = controller.get().findViewById(R.id.tasklist);
        waitFor(() -> turned.getAdapter() != null);
        // The recreated screen still shows the one task; the controller is then taken down through
        // destroy.
        assertEquals(1, turned.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void notificationsAreListedShownAndAcknowledgedOnClose() throws Exception {
        ScreenRouteFilter home = home();
        shadowOf(home).clickMenuItem(R.id.mnu_notifications);
        ScreenNotifications notifications = start(ScreenNotifications.class, shadowOf(home).getNextStartedActivity());
        ListView list = notifications.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // The row view is built through the adapter, because the list is never laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New promotion starts Monday.", ((TextView) row.findViewById(R.id.txtNotificationText)).getText().toString());
        // Robolectric's showDialog(id, args) builds managed dialogs through onCreateDialog(id) only, so the
        // tap is seen by the dialog it asks for.
        list.performItemClick(row, 0, 0);
        assertEquals(Integer.valueOf(ScreenNotifications.USER_MESSAGE_DIALOG_ID), shadowOf(notifications).getLastShownDialogId());

        // Leaving the screen sends the acknowledgement, and its body must contain the
        // notification's ID.
        notifications.onBackPressed();
        waitFor(() -> server.posted("/notifications/ack") != null);
        assertTrue(server.posted("/notifications/ack").contains("80000000-0000-0000-0000-000000000001"));
    }

    @Test
    public void inAppSettingsAndOrientationChangeWhatTheAppReads() throws Exception {
        ScreenRouteFilter home = home();
        shadowOf(home).clickMenuItem(R.id.open_settings);
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        SettingsInApp settings = start(SettingsInApp.class, settingsIntent);
        ((EditTextPreference) settings.findPreference("max_days_filter_preference")).setText("1");
        ScreenFilters filters = start(ScreenFilters.class, new Intent(app, ScreenFilters.class));
        // A till date three days ahead is over the one-day span, so the same message appears.
        pickDate(filters, R.id.btnTillDate, 3);
        assertEquals(app.getString(R.string.change_valid_range_dates_1), ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.mnu_changeOrientation);
        // Item 1 of the orientation dialog is landscape; both the home screen and a filters screen
        // started afterwards must request it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                start(ScreenFilters.class, new Intent(app, ScreenFilters.class)).getRequestedOrientation());
    }
}
