/*
 * Tests how MerchandizerQueueManager sends queued items. The first test stores one item of each
 * type, passes the last through addToQueue, and waits for the queue to empty before checking each
 * expected server call, the photo uploads and the deleted camera file. The second test shows a
 * higher-priority item that fails and ends the pass. The queue monitor's check interval goes from
 * 5000 to 30000 and then 60000 ms, and returns to 5000 once a send succeeds. item() builds entries
 * with priority 50 for AppTest's company.
 */
package ralmetix.Merchandizer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.model.DeviceData;
import ralmetix.Merchandizer.webservice.AuthHeaderGenerator;

public class MerchandizerQueueManagerTest extends AppTest {
    /**
     * IDs placed in the item JSON and expected again in the request paths.
     */
    private static final String R1 = "20000000-0000-0000-0000-000000000001";
    private static final String LOC1 = "40000000-0000-0000-0000-000000000001";
    private static final String ASSET = "50000000-0000-0000-0000-000000000001";
    private static final String SET = "a0000000-0000-0000-0000-000000000001";
    private static final String PHOTO_Q = "61000000-0000-0000-0000-000000000003";

    /**
     * The first argument is the item type number that selects the server call; each item gets
     * priority 50 and the current date.
     */
    private static QueueItem item(int type, String json) {
        return new QueueItem(COMPANY, json, 50, new Date(), null, type, false);
    }

    /**
     * Creates the folder if needed and writes a three-byte file, enough for an upload.
     */
    private static File file(File folder, String name) throws Exception {
        folder.mkdirs();
        File f = new File(folder, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    /** Every item type with a server call is sent by the queue's own thread, deleted, and followed by the device status. */
    @Test
    public void eachItemTypeReachesItsCallAndLeavesTheQueue() throws Exception {
        // With sendDeviceInfo on, a deviceStatus post is expected after the items are sent.
        PreferenceHelper.editPreference(app, "sendDeviceInfo", true);
        // The authorization header is set on the cache manager before anything is sent.
        CommonHelper.getCacheManager().setAuthorizationHeader(new AuthHeaderGenerator(new DeviceData(), "demo"));
        File appFolder = new File(Environment.getExternalStorageDirectory(), CommonHelper.APPLICATION_FOLDER);
        // This picture is found through its full path in the cache dir, and the upload must delete
        // it.
        File camera = file(new File(app.getCacheDir(), "camera"), "shelf.jpg");
        // This picture exists only in the app folder, where it is found by file name.
        file(appFolder, "back.jpg");
        // Dates use the JSON "/Date(milliseconds)/" form.
        String date = "\"/Date(" + System.currentTimeMillis() + ")/\"";
        List<QueueItem> items = Arrays.asList(
                item(0, "{\"CompanyName\":\"demo\",\"UserName\":\"demo\",\"Password\":\"demo\",\"AppVersion\":\"1\"}"),
                // No route in the answers and no status file yet: the all-zero route is used.
                item(1, "{\"ID\":\"b1000000-0000-0000-0000-000000000001\",\"QuestionnaireID\":\"60000000-0000-0000-0000-000000000001\","
                        + "\"LocationID\":\"" + LOC1 + "\",\"EmployeeID\":\"" + EMPLOYEE + "\",\"Answers\":[]}"),
                item(2, "{\"ID\":\"" + LOC1 + "\",\"Comments\":\"tidy\",\"CustomStatusID\":1}"),
                item(3, "{\"RouteID\":\"" + R1 + "\",\"LocationID\":\"" + LOC1 + "\",\"CheckDate\":" + date + ",\"IsCheckIn\":true}"),
                item(4, "{\"RouteID\":\"" + R1 + "\",\"LocationID\":\"" + LOC1 + "\",\"CheckDate\":" + date + "}"),
                item(5, "{\"Route\":{\"ID\":\"" + R1 + "\"},\"Location\":{\"ID\":\"" + LOC1 + "\"},\"CustomStatusID\":2}"),
                item(6, "{\"ID\":\"" + LOC1 + "\",\"TagCode\":\"TAG-9\",\"TagType\":1}"),
                item(8, "{\"AlertOn\":true,\"Location\":{\"ID\":\"" + LOC1 + "\"}}"),
                item(9, "{\"AnswerSetID\":\"" + SET + "\",\"QuestionID\":\"" + PHOTO_Q + "\",\"CreateDate\":" + date
                        + ",\"FileName\":\"shelf.jpg\",\"FullPath\":\"" + camera.getAbsolutePath() + "\"}"),
                // The picture is no longer at its full path but is in the app folder.
                item(9, "{\"AnswerSetID\":\"" + SET + "\",\"QuestionID\":\"" + PHOTO_Q + "\",\"CreateDate\":" + date
                        + ",\"FileName\":\"back.jpg\",\"FullPath\":\"/gone/back.jpg\"}"),
                item(10, "{\"ID\":\"" + ASSET + "\",\"TagCode\":\"TAG-A\",\"Lat\":1.0,\"Lng\":2.0,\"Accuracy\":5.0,\"TagType\":1}"),
                item(11, "{\"ID\":\"" + ASSET + "\",\"LocationID\":\"" + LOC1 + "\"}"),
                item(12, "{\"ID\":\"" + ASSET + "\"}"),
                item(14, "{\"EmployeeID\":\"" + EMPLOYEE + "\",\"CommandID\":\"90000000-0000-0000-0000-000000000001\","
                        + "\"CommandResponse\":{\"CompanyName\":\"demo\",\"ResponseCurrentValue\":\"1\"}}"),
                item(18, "{\"Type\":0,\"AnswerSetID\":\"" + SET + "\",\"AnswerID\":\"a1000000-0000-0000-0000-000000000001\",\"NumericValue\":13}"),
                item(19, "{\"TaskID\":\"70000000-0000-0000-0000-000000000003\",\"IsDone\":true,\"TaskResult\":1}"),
                item(20, "{\"DeviceToken\":\"token-1\"}"),
                // Nothing to send for this type: it must not stay and hold up the queue.
                item(30, "{}"));
        // insertQueueItem only stores items; the last item goes through addToQueue, and the wait
        // below expects the stored items to be sent as well.
        for (QueueItem item : items.subList(0, items.size() - 1))
            CommonHelper.getDBManager().insertQueueItem(item);
        CommonHelper.queueManager.addToQueue(items.get(items.size() - 1));
        // Waits at most 200 × 100 ms = 20 s for the queue to empty.
        for (int i = 0; i < 200 && !CommonHelper.getDBManager().getQueueItems().isEmpty(); i++)
            Thread.sleep(100);
        assertEquals("items left", 0, CommonHelper.getDBManager().getQueueItems().size());

        String p = "POST /v6/clients/demo/";
        List<String> calls = server.calls();
        // The login item (type 0) is the only GET; the remaining calls follow the item types 1 to
        // 20 in order, with the photos checked separately below.
        for (String call : new String[]{"GET /v6/clients/demo/readers/READER-1/login",
                p + "employees/" + EMPLOYEE + "/routes/00000000-0000-0000-0000-000000000000/locations/" + LOC1 + "/answers",
                p + "locations/" + LOC1 + "/status", p + "routes/" + R1 + "/locations/" + LOC1 + "/arrival",
                p + "routes/" + R1 + "/locations/" + LOC1 + "/departure", p + "routes/" + R1 + "/locations/" + LOC1 + "/status",
                p + "locations/" + LOC1 + "/tags/assign", p + "locations/" + LOC1 + "/alert",
                p + "assets/" + ASSET + "/tags/assign", p + "assets/" + ASSET + "/assign", p + "assets/" + ASSET + "/unassign",
                p + "commands/90000000-0000-0000-0000-000000000001/response",
                p + "answerSets/answers", p + "tasks/setresult", p + "readers/READER-1/savepushnotificationinfo"})
            assertTrue(call, calls.contains(call));
        // Two type-9 items give two image posts: one from the full path, one from the app folder.
        assertEquals(2, java.util.Collections.frequency(calls, p + "answerSets/" + SET + "/questions/" + PHOTO_Q + "/image"));
        // The deviceStatus post follows because sendDeviceInfo was switched on.
        assertTrue(calls.contains(p + "readers/READER-1/deviceStatus"));
        assertFalse("an uploaded photo is removed", camera.exists());
    }

    /**
     * On the queue's own thread the unknown asset goes first by its priority and fails: the pass ends there,
     * the check interval backs off; once the item is gone the monitor's next wake-up sends the rest.
     */
    @Test
    public void aFailedItemEndsThePassAndTheCheckIntervalBacksOffUntilASendSucceeds() throws Exception {
        // This call must not appear while the failing item is still stored.
        String token = "POST /v6/clients/demo/readers/READER-1/savepushnotificationinfo";
        // Priority 90 places it before the token item's 50; it unassigns an asset ID the server
        // does not know.
        QueueItem unknownAsset = new QueueItem(COMPANY, "{\"ID\":\"5f000000-0000-0000-0000-000000000000\"}", 90, new Date(), null, 12, false);
        CommonHelper.getDBManager().insertQueueItem(item(20, "{\"DeviceToken\":\"t\"}"));
        CommonHelper.getDBManager().insertQueueItem(unknownAsset);
        // The returned cache manager is unused; after this call the monitor's interval is watched.
        CommonHelper.getCacheManager();
        // Waits at most 100 × 20 ms = 2 s for the interval to leave 5000.
        for (int i = 0; i < 100 && CommonHelper.queueMonitor.getCheckInterval() == 5000; i++)
            Thread.sleep(20);
        // One failed pass raises the interval from 5000 to 30000; another failed processItem below
        // raises it to 60000.
        assertEquals(30000, CommonHelper.queueMonitor.getCheckInterval());
        assertFalse(CommonHelper.queueManager.processItem(unknownAsset, false));
        assertEquals(60000, CommonHelper.queueMonitor.getCheckInterval());
        // Both items remain: the failed one is kept, and the token item was never reached.
        assertEquals(2, CommonHelper.getDBManager().getQueueItems().size());
        assertFalse(server.calls().contains(token));

        // With the failing item gone, the monitor's next wake-up sends the token; the loop waits
        // at most 200 × 50 ms = 10 s.
        CommonHelper.getDBManager().deleteQueueItem(unknownAsset);
        for (int i = 0; i < 200 && CommonHelper.queueMonitor.getCheckInterval() != 5000; i++)
            Thread.sleep(50);
        assertTrue(server.calls().contains(token));
        // The successful send sets the interval back to 5000.
        assertEquals(5000, CommonHelper.queueMonitor.getCheckInterval());
    }
}
