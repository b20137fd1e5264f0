/*
 * Robolectric tests for the task list a route screen opens: active versus all tasks, the removal
 * of ended tasks, and the three task kinds that each end in a result post. open() first syncs the
 * route's tasks through the cache manager, then starts ScreenTaskList with the route id and waits
 * for rows; each test clicks a row by its title. After a task is done, the test checks the stored
 * TaskInfo through stored() and then calls sendQueue, so that the body posted to tasks/setresult
 * can be inspected. The fields screen and list hold the screen that open() built; the clean-up
 * test rebuilds both from the same intent.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Filterable;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Date;
import java.util.UUID;

import ralmetix.AndroidHelper.database.SyncDatabaseRecord;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.TaskDataTest;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;

/** A route's task list (the route screen's menu open_tasks) and the task types it hands on. */
public class ScreenTaskListTest extends TaskDataTest {
    /**
     * Ids of the seeded message, questionnaire and location tasks, read back through stored().
     */
    private static final UUID MESSAGE_TASK = UUID.fromString("70000000-0000-0000-0000-000000000001");
    private static final UUID QUESTIONNAIRE_TASK = UUID.fromString("70000000-0000-0000-0000-000000000002");
    private static final UUID LOCATION_TASK = UUID.fromString("70000000-0000-0000-0000-000000000003");

    /**
     * Set by open(); the clean-up test replaces the screen with a new one started from the same
     * intent.
     */
    private ScreenTaskList screen;
    private RecyclerView list;

    /** Opens the list as the route screen does, its tasks synced as the route screen syncs them. */
    private void open() throws Exception {
        // Syncs the route's tasks into the DB first, as the route screen does, so that the list
        // has rows to show.
        CommonHelper.getCacheManager().getTasks(COMPANY, null, ROUTE, false, null, null, null);
        // Both extras carry the same route id.
        Intent intent = new Intent(app, ScreenTaskList.class)
                .putExtra(ScreenTaskList.EXTRA_ROUTE_ID, ROUTE.toString())
                .putExtra(ScreenTaskList.EXTRA_ROUTE_COMPLETE_ID, ROUTE.toString());
        screen = Robolectric.buildActivity(ScreenTaskList.class, intent).setup().get();
        list = screen.findViewById(R.id.tasklist);
        // Rows appear after the screen loads, so the test waits for at least one.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    private static AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static TaskInfo stored(UUID id) {
        try {
            // Wraps the checked SQLException so that stored() can be used inside the lambdas given
            // to waitUntil. It returns null once the task row is deleted.
            return CommonHelper.getDBManager().getTaskInfoDao().queryForId(id);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void activeOrAllRouteTasksAndEndedOnesGoneAfterTheCleanUp() throws Exception {
        open();
        // 4 tasks are active; the all-tasks filter shows 5.
        assertEquals(4, list.getAdapter().getItemCount());
        screen.findViewById(R.id.all_task).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(5, list.getAdapter().getItemCount());

        // The app started again a week after the last clean-up: its first screen opens the database, which
        // drops the tasks whose end date has passed.
        Dao<SyncDatabaseRecord, UUID> sync = CommonHelper.getDBManager().getDao(SyncDatabaseRecord.class);
        SyncDatabaseRecord lastCleanUp = sync.queryForAll().get(0);
        // 8*24*3600*1000 = 691,200,000 ms, or 8 days back, more than the week after which the next
        // start cleans up. The L keeps the arithmetic in long.
        lastCleanUp.setLastSync(new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        sync.update(lastCleanUp);
        newProcess();
        Robolectric.buildActivity(LoginScreen.class, new Intent(app, LoginScreen.class)).setup();
        // Task ...0005, whose end date has passed, is deleted from the DB by the clean-up.
        waitUntil(() -> stored(UUID.fromString("70000000-0000-0000-0000-000000000005")) == null);
        screen = Robolectric.buildActivity(ScreenTaskList.class, screen.getIntent()).setup().get();
        RecyclerView again = screen.findViewById(R.id.tasklist);
        waitUntil(() -> again.getAdapter() != null);
        screen.findViewById(R.id.all_task).performClick();
        boolean[] filtered = new boolean[1];
        ((Filterable) again.getAdapter()).getFilter().filter("All", count -> filtered[0] = true);
        waitUntil(() -> filtered[0]);
        // After the clean-up, "All" shows 4 tasks instead of 5.
        assertEquals(4, again.getAdapter().getItemCount());
    }

    @Test
    public void messageTaskIsDoneByOkAndLeftByCancel() throws Exception {
        open();
        row(list, "Read the route note").performClick();
        assertEquals("Two-for-one on cola this week.", shadowOf(dialog()).getMessage().toString());
        // Cancelling leaves the task undone and queues nothing for the server.
        dialog().cancel();
        assertFalse(stored(MESSAGE_TASK).isDone());
        assertTrue(CommonHelper.getDBManager().getQueueItems().isEmpty());

        row(list, "Read the route note").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work queued on the main looper by the OK click before the task is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored(MESSAGE_TASK).isDone());
        sendQueue();
        String result = server.posted("tasks/setresult");
        // The message task's result reports only IsDone true.
        assertTrue(result.contains(MESSAGE_TASK.toString()) && result.contains("\"IsDone\":true"));
    }

    @Test
    public void questionnaireTaskResultCarriesTheAnswerSet() throws Exception {
        open();
        row(list, "Fill in the shelf check").performClick();
        Intent questionnaire = started(screen, ScreenQuestionnaireManager.class);
        assertEquals("Shelf check", QnAManager.getCurrentQuestionnaire(app).getTitle());

        // What the questionnaire screens leave on a submitted task questionnaire.
        UUID answerSet = QuestionnaireHelper.getCurrentAnswerSet(app).getAnswerSetID();
        // These static fields are what the questionnaire screens set after a submit; the list
        // reads them when the activity result arrives.
        QnAManager.isForTask = true;
        QnAManager.answersetid = answerSet;
        // RESULT_OK delivered to the list marks the task done and queues a result that carries the
        // answer set id.
        shadowOf(screen).receiveResult(questionnaire, Activity.RESULT_OK, null);
        assertTrue(stored(QUESTIONNAIRE_TASK).isDone());
        sendQueue();
        String result = server.posted("tasks/setresult");
        assertTrue(result.contains(QUESTIONNAIRE_TASK.toString()) && result.contains("\"AnswerSetID\":\"" + answerSet + "\""));
    }

    @Test
    public void sendLocationTaskSendsThePositionAndIsDone() throws Exception {
        // Permission and both providers are set up before open(), since the task uses the device
        // position.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = shadowOf(locations);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        CommonHelper.initCommandProcessorsIfNeeded(app);
        open();

        row(list, "Send your location").performClick();
        // Clicking marks the task done at once, before any position fix exists.
        assertTrue(stored(LOCATION_TASK).isDone());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.98);
        fix.setLongitude(23.72);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        // idle delivers the simulated GPS fix, so that the position is queued along with the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        sendQueue();
        String result = server.posted("tasks/setresult");
        String position = server.posted("/position");
        assertTrue(result.contains(LOCATION_TASK.toString()) && result.contains("\"IsDone\":true"));
        assertNotNull(position);
        // The posted position must carry the simulated latitude, 37.98.
        assertTrue(position.contains("37.98"));
    }
}
