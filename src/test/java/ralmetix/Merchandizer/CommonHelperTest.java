/*
 * Tests CommonHelper against the server inherited from AppTest. The tests cover location tracking
 * that posts the employee's position, error reports, the error log file, traffic upload, the
 * status file, and the resending of backed-up questionnaire answers. Each test works through
 * CommonHelper's static accessors (cache manager, DB manager) and then checks what reached the
 * server through server.posted and server.calls. Where the result depends on background threads,
 * the test polls in a sleep loop and relies on its JUnit timeout to fail instead of hanging.
 */
package ralmetix.Merchandizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ralmetix.AndroidHelper.webservices.TrafficRecord;
import ralmetix.Merchandizer.model.StatusFileInfo;
import ralmetix.Merchandizer.webservice.MerchandizerCacheManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

public class CommonHelperTest extends AppTest {
    /**
     * The route written into the status file; the resent answers' URL must carry it.
     */
    private static final UUID ROUTE1 = UUID.fromString("20000000-0000-0000-0000-000000000001");

    /**
     * Builds a GPS fix at the given latitude and accuracy with a fixed longitude. Both the
     * wall-clock time and the elapsed-realtime stamp are set to the current values.
     */
    private static Location fix(double lat, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(23.72);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Only a fix as accurate as gpsAccuracy (50 m) is queued, and the queue posts it as the employee's position. */
    @Test(timeout = 20000)
    public void anAccurateFixReachesTheEmployeesPosition() throws Exception {
        // The returned cache manager is ignored; the call is made only for its effect on
        // CommonHelper's static state before tracking starts.
        CommonHelper.getCacheManager();
        // Location permissions are granted on the shadow application before startLocationTracking
        // is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CommonHelper.startLocationTracking(app, 1000, false);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // This first fix claims 200 m accuracy, worse than the 50 m limit, so it must not be
        // queued; the later 20 m fix is within the limit.
        shadowOf(locations).simulateLocation(fix(37.5, 200));
        // Both real time and main-looper time move past the 1000 ms tracking interval before the
        // second fix arrives.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locations).simulateLocation(fix(37.98, 20));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the position post arrives; the 20000 ms timeout fails the test if it never
        // does.
        while (server.posted("/employees/" + EMPLOYEE + "/position") == null)
            Thread.sleep(50);
        String posted = server.posted("/position");
        // The body must hold the accurate fix's latitude 37.98, not the rejected 37.5, and the
        // employee as UserID.
        assertTrue(posted, posted.contains("\"Latitude\":37.98") && posted.contains("\"UserID\":\"" + EMPLOYEE + "\""));
        // Exactly one position POST shows that the 200 m fix did not produce a post of its own.
        assertEquals(1, java.util.Collections.frequency(server.calls(), "POST /v6/clients/demo/employees/" + EMPLOYEE + "/position"));
    }

    /** An error goes to the server's deviceError and to the error log; the day's traffic goes to deviceTraffic. */
    @Test
    public void errorsAreReportedAndLoggedAndTrafficIsSent() throws Exception {
        CommonHelper.setUSERNAME("demo");
        // The two extra strings are expected back in the report; the first appears as Param1.
        CommonHelper.sendErrorReport(new IllegalStateException("shelf scanner broke"), "p1", "p2");
        String report = server.posted("/readers/READER-1/deviceError");
        assertTrue(report, report.contains("shelf scanner broke") && report.contains("\"Param1\":\"p1\""));

        // The error file logger appends to ErrorLog.txt under the Log folder of external storage,
        // which is read back below.
        CommonHelper.getErrorFileLogger(app).onExceptionOccured(new IllegalStateException("logged here"));
        File log = new File(Environment.getExternalStorageDirectory(), "NFC Field Service/Log/ErrorLog.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("logged here"));

        MerchandizerCacheManager cm = CommonHelper.getCacheManager();
        // With the DB manager attached as data logger, the cache manager's next call is recorded,
        // so the single getLocationStatuses below yields exactly one TrafficRecord.
        cm.setDataLogger(CommonHelper.getDBManager(app));
        cm.getLocationStatuses(COMPANY);
        // The cut-off is now plus 86400000 ms (24 h), so a record made moments ago is included.
        List<TrafficRecord> records = CommonHelper.getDBManager(app).getTrafficRecordsUpToDate(new Date(System.currentTimeMillis() + 86400000L), false);
        assertEquals(1, records.size());
        assertTrue(cm.submitTrafficLog(COMPANY, "demo", "1", records.toArray(new TrafficRecord[0])));
        // The posted body must carry the incoming byte count of that one record.
        assertTrue(server.posted("/readers/READER-1/deviceTraffic").contains("\"TotalIncomingByteCount\":" + records.get(0).getTotalIncomingByteCount()));
    }

    /** Answers backed up to a file are queued again and sent with the route kept in the status file. */
    @Test(timeout = 20000)
    public void backedUpAnswersAreResentWithTheRouteOfTheStatusFile() throws Exception {
        CommonHelper.getCacheManager();
        // Before any write, reading the status file returns null.
        assertNull(CommonHelper.readStatusFile());
        // Each write sets one field; after both, the file holds both employee and route. A null
        // argument therefore keeps the stored value, while the location, never written, stays
        // null.
        CommonHelper.writeStatusFile(EMPLOYEE, null, null);
        CommonHelper.writeStatusFile(null, ROUTE1, null);
        StatusFileInfo status = CommonHelper.readStatusFile();
        assertEquals(EMPLOYEE, status.getEmployeeID());
        assertEquals(ROUTE1, status.getRouteID());
        assertNull(status.getLocationID());

        // Registers 4096 total, free and available blocks for external storage, so a space query
        // on it returns non-zero values before the backup is written there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 4096, 4096);
        QuestionnaireAnswers answers = new QuestionnaireAnswers();
        answers.setID(UUID.randomUUID());
        answers.setQuestionnaireID(UUID.fromString("60000000-0000-0000-0000-000000000001"));
        // An empty answer array is enough; only the answers' ID is checked in the sent body.
        answers.setAnswers(new QuestionnaireAnswer[0]);
        QuestionnaireHelper.backupQuestionnaire(app, answers);

        // resendBackedUp puts the backup back in the queue; the loop below waits until the queue
        // is empty again.
        CommonHelper.resendBackedUp();
        // The expected URL carries the employee and ROUTE1 taken from the status file.
        String sent = "POST /v6/clients/demo/employees/" + EMPLOYEE + "/routes/" + ROUTE1
                + "/locations/00000000-0000-0000-0000-000000000000/answers";
        while (!CommonHelper.getDBManager().getQueueItems().isEmpty())
            Thread.sleep(50);
        assertTrue(server.calls().contains(sent));
        assertTrue(server.posted("/answers").contains(answers.getID().toString()));
    }
}
