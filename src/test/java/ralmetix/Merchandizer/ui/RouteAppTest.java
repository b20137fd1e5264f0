/*
 * Base for tests that walk from login to the route screens. Before each test, it replaces
 * AppTest's server with one serving the sample data with every /Date(ms)/ shifted to today's local
 * midnight, plus a few added or changed records. login drives LoginScreen to the home screen's
 * intent, and openRoute goes on to the locations of today's route. Every screen opened through
 * start is kept in started and torn down after the test. waitFor and idle pump the main looper so
 * that background tasks and server answers are seen.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.RouteInfo;
import stubserver.StubServer;

/**
 * The sample data moved to today in the local time zone (the Monday route today, the Tuesday route
 * tomorrow), with a task of the employee's own, a location on no route, Market Hall listed before
 * Corner Shop, Corner Shop with an NFC tag code and a client, and the asset with the (empty) property
 * list the app expects; a login through LoginScreen as the user does it.
 */
public abstract class RouteAppTest extends AppTest {
    protected static final String MONDAY_ROUTE = "20000000-0000-0000-0000-000000000001";
    protected static final String CORNER_SHOP = "40000000-0000-0000-0000-000000000001";
    protected static final String CORNER_TAG = "04A1B2C3";
    protected static final String DEPOT_TAG = "04D0E0F0";
    /**
     * Controllers of the screens opened through start, destroyed in destroyScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startTodayServer() throws Exception {
        // The inherited server is stopped before its replacement starts.
        server.stop();
        String sample = new String(Files.readAllBytes(new File("stubs/server/sample-data.json").toPath()), StandardCharsets.UTF_8);
        // Today's midnight in the system time zone, in epoch milliseconds.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Adding shift keeps each timestamp's distance from the sample's base day, so the base day
        // becomes today and the following day becomes tomorrow.
        long shift = today - 1748822400000L; // 2025-06-02T00:00Z
        // Matches only digits directly followed by ")", so a value with a sign or an offset such
        // as /Date(123+0200)/ is left unshifted.
        Matcher m = Pattern.compile("/Date\\((\\d+)\\)/").matcher(sample);
        StringBuffer moved = new StringBuffer();
        while (m.find())
            m.appendReplacement(moved, "/Date(" + (Long.parseLong(m.group(1)) + shift) + ")/");
        // Copies the text after the last match; without this, the JSON would be cut off.
        m.appendTail(moved);
        JsonObject data = JsonParser.parseString(moved.toString()).getAsJsonObject();
        // Starts two seconds after midnight and ends two days later, so the task is open today and
        // tomorrow.
        data.getAsJsonArray("tasks").add(JsonParser.parseString("{\"ID\":\"70000000-0000-0000-0000-000000000001\","
                + "\"Title\":\"Hand in the timesheet\",\"TaskTypeID\":3,\"MessageText\":\"Weekly timesheet\",\"Priority\":2,"
                + "\"EmployeeID\":\"" + EMPLOYEE + "\",\"StartDate\":\"/Date(" + (today + 2000) + ")/\","
                + "\"EndDate\":\"/Date(" + (today + 2 * 86400000L) + ")/\",\"IsDone\":false}"));
        // A location that no route refers to, carrying the depot tag code.
        data.getAsJsonArray("locations").add(JsonParser.parseString("{\"ID\":\"40000000-0000-0000-0000-000000000004\","
                + "\"Text\":\"Depot\",\"Code\":\"L004\",\"LocationTypeID\":1,\"TagCode\":\"" + DEPOT_TAG + "\"}"));
        // The first entry in the sample's locations is taken to be Corner Shop.
        JsonObject corner = data.getAsJsonArray("locations").get(0).getAsJsonObject();
        corner.addProperty("TagCode", CORNER_TAG);
        corner.add("Client", JsonParser.parseString("{\"ID\":\"45000000-0000-0000-0000-000000000001\","
                + "\"FirstName\":\"Anna\",\"LastName\":\"Shopkeeper\",\"CompanyName\":\"Corner Shop Ltd\"}"));
        data.getAsJsonArray("assets").get(0).getAsJsonObject().add("Properties", new JsonArray());
        // A position of 3 on the first route location puts Market Hall before Corner Shop in the
        // list.
        data.getAsJsonArray("routeLocations").get(0).getAsJsonObject().addProperty("Position", 3);
        File file = File.createTempFile("route-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes any free port, and the app's address is built from the port actually bound.
        server = StubServer.start(0, file);
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
    }

    @After
    public void destroyScreens() {
        // Each started screen is paused, stopped and destroyed. A screen already finished throws a
        // RuntimeException, which is ignored.
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
    }

    /** Starts a screen (as the system would for the given intent) and destroys it after the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume, and the idle that follows runs
        // work it posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Logs in as demo/demo through LoginScreen (a device that has run before, region chosen) and returns the next screen's intent. */
    protected Intent login() throws Exception {
        CommonHelper.getDBManager(app).createDataBase();
        PreferenceHelper.editPreference(app, "PREFERENCE_REGION_SELECTED", true);
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "READER-1");
        // Cleared so that LoginScreen sets the company and user from this login, not from an
        // earlier test.
        CommonHelper.setCompanyName(null);
        CommonHelper.setUserId(null);
        final LoginScreen login = start(LoginScreen.class, new Intent(app, LoginScreen.class));
        ((EditText) login.findViewById(R.id.TxtCompanyName)).setText(COMPANY);
        ((EditText) login.findViewById(R.id.TxtUsername)).setText("demo");
        ((EditText) login.findViewById(R.id.TxtPassword)).setText("demo");
        login.findViewById(R.id.ButtonLogin).performClick();
        // A one-element array lets the anonymous class hand the intent back, since it can capture
        // only effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so it is kept here for the caller.
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(ScreenRouteFilter.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** From the home screen after login, taps today's route: its locations open. */
    protected ScreenRoutePointsList openRoute() throws Exception {
        ScreenRouteFilter home = start(ScreenRouteFilter.class, login());
        final ListView routes = home.findViewById(R.id.listview);
        waitFor(() -> routes.getAdapter() != null);
        // Position 0 is taken to be today's Monday route, which the next assertions confirm
        // through the route extra.
        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenRoutePointsList.class.getName(), open.getComponent().getClassName());
        assertEquals(MONDAY_ROUTE, ((RouteInfo) open.getParcelableExtra(ScreenRoutePointsList.EXTRA_ROUTE)).getID().toString());
        ScreenRoutePointsList list = start(ScreenRoutePointsList.class, open);
        // The locations adapter is set once the background load finishes.
        waitFor(() -> locations(list).getAdapter() != null);
        return list;
    }

    protected static ListView locations(ScreenRoutePointsList screen) {
        return screen.findViewById(R.id.listview);
    }

    /** Runs the main looper until the condition holds (background tasks and the server answer meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked after each idle. Unlike LoginScreenTest's await, there is no
        // final check once 15 seconds have passed; the test simply fails.
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
