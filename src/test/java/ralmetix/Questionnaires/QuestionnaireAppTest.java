package ralmetix.Questionnaires;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Callable;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.TaskType;
import ralmetix.Merchandizer.ui.ScreenTaskInfo;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;
import stubserver.StubServer;

/**
 * Base of the questionnaire tests: the server stand-in also serves src/test/resources/questionnaire-data.json,
 * the session state QnAManager and QuestionnaireHelper keep in static fields starts empty, the cache manager is
 * set up as after login, and helpers give the questionnaire host (a task's screen), wait for the app's threads
 * and run its send queue.
 */
public abstract class QuestionnaireAppTest extends AppTest {
    protected static final UUID Q_NUMBER = UUID.fromString("61000000-0000-0000-0000-000000000001");
    protected static final UUID Q_PHOTO = UUID.fromString("61000000-0000-0000-0000-000000000003");
    protected static final UUID TASK_LOCATION = UUID.fromString("40000000-0000-0000-0000-000000000002");
    protected static final UUID OLD_SET = UUID.fromString("a0000000-0000-0000-0000-000000000001");
    protected static final UUID PHOTO_SET = UUID.fromString("a0000000-0000-0000-0000-000000000002");

    @Before
    public void startWithQuestionnaireData() throws Exception {
        JsonObject data = json("stubs/server/sample-data.json");
        for (Map.Entry<String, JsonElement> e : json("src/test/resources/questionnaire-data.json").entrySet()) {
            if (!e.getValue().isJsonArray())
                continue;
            if (!data.has(e.getKey()))
                data.add(e.getKey(), new JsonArray());
            data.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
        }
        File file = File.createTempFile("questionnaire-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StubServer.start(0, file);
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");

        // the user has granted what ProjectApplication asks for on each screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // free space on the external storage, where the app keeps its backups and photos
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        QnAManager.setSubmitListener(null);
        QnAManager.setQuestionnaireCacheManager(null);
        QnAManager.setCurrentQuestionnaire(null);
        QnAManager.InitiallyFetchedQuestionnaire = null;
        QnAManager.questionnairesDatabase = null;
        QnAManager.setBreadcrumbList(null);
        QnAManager.lastPageNumber = 0;
        QnAManager.isForTask = false;
        QnAManager.taskQuestionnaire = false;
        QuestionnaireHelper.setCurrentAnswerSet(null, null);
        ScreenQuestionnaireManager.questionWithManager = null;
        // the database is created by the app's own manager first, as at login (QuestionnairesDatabase
        // opening the same file first would create only the questionnaire tables)
        CommonHelper.getDBManager(app).getWritableDatabase();
        CommonHelper.getCacheManager();
        // the test sends the queue itself (runQueue)
        CommonHelper.queueManager.stopQueue();
        CommonHelper.queueMonitor.stop();
    }

    private static JsonObject json(String path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The task screen, the host (submit listener) of a task's or ticket's questionnaire, resumed. */
    protected ScreenTaskInfo host() {
        TaskInfo task = new TaskInfo();
        task.setID(UUID.fromString("70000000-0000-0000-0000-000000000004"));
        task.setTaskTypeID(TaskType.Open_Questionnaire);
        task.setLocationID(TASK_LOCATION);
        task.setCreate(new Date());
        task.setDescription("");
        return Robolectric.buildActivity(ScreenTaskInfo.class,
                new Intent(app, ScreenTaskInfo.class).putExtra(ScreenTaskInfo.EXTRA_TASK_INFO, (android.os.Parcelable) task)).setup().get();
    }

    /** The questionnaire of a location type from the server as the current one, keeping the items at the given indexes. */
    protected static Questionnaire questionnaire(int locationType, int... keep) {
        Questionnaire q = QnAManager.GetLocationQuestionnaires(locationType, null, null, false)[0];
        QuestionnaireItem[] items = q.getQuestionnaireItems();
        if (keep.length > 0) {
            items = new QuestionnaireItem[keep.length];
            for (int i = 0; i < keep.length; i++)
                items[i] = q.getQuestionnaireItems()[keep[i]];
            q.setQuestionnnaireItems(items);
        }
        QnAManager.setCurrentQuestionnaire(q);
        QnAManager.InitiallyFetchedQuestionnaire = new Vector<>(Arrays.asList(items));
        return q;
    }

    /** Idles the main looper until the condition holds (the app's AsyncTasks and threads run meanwhile). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one starts, once it has. */
    protected static Intent next(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends what the queue holds, as ScreenRoutePointsList.sendPendingItems does. */
    protected static void runQueue() throws Exception {
        for (QueueItem item : CommonHelper.getDBManager().getQueueItems())
            CommonHelper.queueManager.processItem(item, true);
    }
}
