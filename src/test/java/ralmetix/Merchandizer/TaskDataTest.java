package ralmetix.Merchandizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;

import java.io.File;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Questionnaires.QnAManager;
import stubserver.StubServer;

/**
 * The app against the server stand-in holding tasks of each type (route, location, asset, the
 * employee's ticket) and assets on locations (src/test/resources/tasks-assets-data.json).
 */
public abstract class TaskDataTest extends AppTest {
    protected static final UUID ROUTE = UUID.fromString("20000000-0000-0000-0000-000000000001");
    protected static final UUID LOCATION = UUID.fromString("40000000-0000-0000-0000-000000000001");

    @Before
    public void useTaskData() throws Exception {
        server.stop();
        server = StubServer.start(0, new File("src/test/resources/tasks-assets-data.json"));
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
        // The questionnaire library keeps the cache manager of an earlier test (and its server).
        QnAManager.setQuestionnaireCacheManager(null);
    }

    /** Runs the main looper until the app's background work has led to cond (at most 10 s). */
    protected static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of that class the activity starts (for a result or not), waiting for it. */
    protected static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of a task list (RecyclerView of task_view rows) showing text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.message);
            if (message != null && text.contentEquals(message.getText()))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Sends the queued items now, as ScreenRoutePointsList.sendPendingItems does. */
    protected static void sendQueue() throws Exception {
        CommonHelper.queueManager.stopQueue();
        CommonHelper.queueMonitor.stop();
        for (QueueItem item : CommonHelper.getDBManager().getQueueItems())
            CommonHelper.queueManager.processItem(item, true);
    }
}
