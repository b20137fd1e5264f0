/*
 * Tests server commands for READER-1: they are served by the restarted stub, fetched by
 * getDeviceCommands or carried on a route answer, handled by the registered processors and
 * answered through the queue, which the test sends itself. Each test then reads the stub's record
 * of posted responses, calls and uploads, or the app's preferences and database.
 */
package ralmetix.Merchandizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;

import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.db.MerchandizerDBManager;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;

/** Server commands for READER-1, fetched by getDeviceCommands or riding on an answer, and the responses the stand-in gets. */
public class CommandsTest extends CommandAppTest {

    private static final String ID1 = "90000000-0000-0000-0000-0000000000a1";
    private static final String ID2 = "90000000-0000-0000-0000-0000000000a2";
    private static final String ID3 = "90000000-0000-0000-0000-0000000000a3";

    /**
     * Builds a command with only its ID and CommandType, for the types that need no further
     * fields.
     */
    private static String command(String id, int type) {
        return "{\"ID\":\"" + id + "\",\"CommandType\":" + type + "}";
    }

    /**
     * Counts the calls whose path ends in this employee's position endpoint.
     */
    private long positionsSent() {
        return server.calls().stream().filter(c -> c.endsWith("/employees/" + EMPLOYEE + "/position")).count();
    }

    /** Without LoginScreen's type map (the process restarted into another screen) settings are read and made as text. */
    @Test
    public void settingIsObtainedAndForceCreated() throws Exception {
        // Type 20 reads gpsAccuracy; the two type-30 commands set settings that do not exist yet,
        // one with ValueType 10 and one with ValueType 30. HasForceCreate makes the app create
        // them.
        serveCommands("[{\"ID\":\"" + ID1 + "\",\"CommandType\":20,\"SettingName\":\"gpsAccuracy\"},"
                + "{\"ID\":\"" + ID2 + "\",\"CommandType\":30,\"SettingName\":\"newSetting\",\"Value\":\"abc\",\"ValueType\":10,\"HasForceCreate\":true},"
                + "{\"ID\":\"" + ID3 + "\",\"CommandType\":30,\"SettingName\":\"newFlag\",\"Value\":\"true\",\"ValueType\":30,\"HasForceCreate\":true}]");
        receiveCommands();
        sendQueue();
        // "50" is the value AppTest stores before each test.
        assertEquals("50", text(response(ID1), "ResponseCurrentValue"));
        assertEquals("abc", PreferenceHelper.getPreferenceStringValue(app, "newSetting"));
        assertEquals("abc", text(response(ID2), "ResponseCurrentValue"));
        assertTrue(PreferenceHelper.getPreferenceBooleanValue(app, "newFlag"));
    }

    @Test
    public void commandWithoutProcessorIsLeftAlone() throws Exception {
        // Type 130 has no processor registered, so the app queues nothing and sends no response.
        serveCommands("[{\"ID\":\"" + ID1 + "\",\"CommandType\":130}]");
        receiveCommands();
        assertTrue(CommonHelper.getDBManager().getQueueItems().isEmpty());
        sendQueue();
        assertNull(response(ID1));
    }

    @Test
    public void gpsLocationOnRequestAndTrackingOnAndOff() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(20.25);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        serveCommands("[" + command(ID1, CommonHelper.CommandType.COMMAND_GET_CURRENT_LOCATION) + "," + command(ID2, CommonHelper.CommandType.COMMAND_GPS_TRACKING_ON) + "]");
        receiveCommands();
        // Delivers the fix to every listener, both the one-off request and the tracker.
        shadowOf(locationManager).simulateLocation(fix);
        // One position for the request, one from the tracker (it hands the fix on from a thread).
        await(() -> queued(MerchandizerQueueManager.GEO_LOCATION_TYPE) == 2);
        sendQueue();
        assertEquals(2, positionsSent());
        // posted gives the body of the position POST, which carries the fix's latitude.
        assertTrue(server.posted("/position").contains("\"Latitude\":45.5"));
        // The current-location answer is the latitude and longitude joined by a comma.
        assertEquals("45.5,20.25", text(response(ID1), "ResponseCurrentValue"));
        assertEquals("true", text(response(ID2), "ResponseCurrentValue"));

        // The stub restarts on the same port with only the tracking-off command.
        serveCommands("[" + command(ID3, CommonHelper.CommandType.COMMAND_GPS_TRACKING_OFF) + "]");
        // The processors are already registered, so the commands are only fetched.
        cacheManager().getDeviceCommands(COMPANY, EMPLOYEE);
        shadowOf(locationManager).simulateLocation(fix);
        // Gives the tracker's thread time to pass on a fix, if it were still running, before the
        // looper is run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // 0 counts neither the two positions already sent nor any from the new fix.
        assertEquals(0, queued(MerchandizerQueueManager.GEO_LOCATION_TYPE));
        assertFalse(PreferenceHelper.getPreferenceBooleanValue(app, "gpsTrackingEnabled"));
        sendQueue();
        assertEquals("false", text(response(ID3), "ResponseCurrentValue"));
    }

    /** The commands ride on the answer of a route read; each answers the number of rows it removed. */
    @Test
    public void cacheAndQueuesAreCleared() throws Exception {
        serveCommands("[" + command(ID1, CommonHelper.CommandType.COMMAND_CLEAR_UNPROCESSED_QUEUE) + "," + command(ID2, CommonHelper.CommandType.COMMAND_CLEAR_PROCESSED_QUEUE) + "," + command(ID3, CommonHelper.CommandType.COMMAND_CLEAR_CACHE) + "]");
        // Processors are registered without fetching; the commands arrive with the route answer
        // below.
        CommonHelper.initCommandProcessorsIfNeeded(app);
        // A waiting item (type 99 has no call, so it is never sent) and a processed one.
        CommonHelper.getDBManager().insertQueueItem(new QueueItem(COMPANY, "{}", 50, new Date(), null, 99, false));
        CommonHelper.getDBManager().insertQueueItem(new QueueItem(COMPANY, "{}", 50, new Date(), null, 1, true));
        cacheManager().getRoutes(COMPANY, EMPLOYEE, new Date(0), new Date());
        assertEquals(0, CommonHelper.getDBManager().getDao(CacheItem.class).countOf());
        List<QueueItem> left = CommonHelper.getDBManager().getQueueItemDao().queryForAll();
        // Both inserted items are gone; only the three command responses are left.
        assertEquals(3, left.size());
        for (QueueItem item : left) {
            assertEquals(MerchandizerQueueManager.COMMAND_RESPONSE_TYPE, item.getItemType());
        }
        sendQueue();
        // Each clear removed one row: the waiting item, the processed item and one cache row.
        assertEquals("1", text(response(ID1), "ResponseCurrentValue"));
        assertEquals("1", text(response(ID2), "ResponseCurrentValue"));
        assertEquals("1", text(response(ID3), "ResponseCurrentValue"));
    }

    @Test
    public void logFilesAreSentOnCommand() throws Exception {
        serveCommands("[" + command(ID1, CommonHelper.CommandType.COMMAND_SEND_LOG_FILES) + "]");
        receiveCommands();
        // Sent again each round until the response arrives; the upload runs in the background.
        await(() -> {
            sendQueue();
            return response(ID1) != null;
        });
        assertTrue(server.calls().contains("POST /v6/clients/demo/files/file"));
        // The upload's query names the command, so the server can tie the file to it.
        assertTrue(server.postedQuery("/files/file").contains("commandID=" + ID1));
        String zip = CommonHelper.getZipFileExport(app);
        // The response value is the zip's file name, and the zip is deleted after the upload.
        assertEquals(new File(zip).getName(), text(response(ID1), "ResponseCurrentValue"));
        assertFalse(new File(zip).exists());
    }

    @Test
    public void appSettingsAreObtained() throws Exception {
        serveCommands("[" + command(ID1, CommonHelper.CommandType.COMMAND_OBTAIN_APP_SETTINGS) + "]");
        receiveCommands();
        sendQueue();
        String serial = null;
        // The response value is a JSON array of Key/Value objects, one per setting.
        for (JsonElement item : JsonParser.parseString(text(response(ID1), "ResponseCurrentValue")).getAsJsonArray()) {
            if ("Serial".equals(text(item.getAsJsonObject(), "Key"))) {
                serial = text(item.getAsJsonObject(), "Value");
            }
        }
        assertEquals("READER-1", serial);
    }

    @Test
    public void logFilesAreSentFromTheSettingsScreen() throws Exception {
        // Called for its effect: it creates the cache manager and stops its queue thread.
        cacheManager();
        // Logs an exception first, so there is a log file to send.
        CommonHelper.getErrorFileLogger(app).onExceptionOccured(new Exception("logged before"));
        Preferences screen = Robolectric.buildActivity(Preferences.class,
                new Intent(app, Preferences.class).putExtra("preferencexml", R.xml.preferences)).setup().get();
        Preference sendLogFiles = screen.findPreference("sendLogFiles");
        // The click listener is called directly, without any touch event.
        sendLogFiles.getOnPreferenceClickListener().onPreferenceClick(sendLogFiles);
        // Waits for the success toast; the upload finishes on another thread.
        await(() -> app.getString(R.string.ok_upload_file).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.calls().contains("POST /v6/clients/demo/files/file"));
    }

    /** Two days (2025-06-02 and 03, UTC): one route each, their locations, assets, tasks and questionnaires. */
    @Test
    public void routesArePrefetchedOnCommand() throws Exception {
        // /Date(ms)/ values: 1748822400000 is 2025-06-02 00:00 UTC, and 1748995140000 is 172740000
        // ms later, which is 2025-06-03 23:59 UTC.
        serveCommands("[{\"ID\":\"" + ID1 + "\",\"CommandType\":10,\"StartDate\":\"/Date(1748822400000)/\","
                + "\"EndDate\":\"/Date(1748995140000)/\",\"CompanyName\":\"demo\",\"EmployeeID\":\"" + EMPLOYEE + "\"}]");
        receiveCommands();
        await(() -> {
            sendQueue();
            return response(ID1) != null;
        });
        MerchandizerDBManager db = CommonHelper.getDBManager();
        // The counts below are the rows prefetched for those two days.
        assertEquals(2, db.getRouteDao().countOf());
        assertEquals(3, db.getRouteLocationDao().countOf());
        assertEquals(1, db.getRouteLocationAssetDao().countOf());
        assertEquals(3, db.getTaskInfoDao().countOf());
        assertEquals(1, db.getQuestionnairesDatabase(app).getQuestionnaireDao().countOf());
    }
}
