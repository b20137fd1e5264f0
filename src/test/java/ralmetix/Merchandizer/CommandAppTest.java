package ralmetix.Merchandizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.webservice.MerchandizerCacheManager;
import stubserver.StubServer;

/**
 * Base of the tests of server commands: the stand-in serves the sample data with the given
 * commands waiting for READER-1; the app fetches them, handles them and queues its responses.
 */
public abstract class CommandAppTest extends AppTest {

    @Before
    public void defaultSettings() {
        // As LoginScreen.onCreate does on every start.
        PreferenceManager.setDefaultValues(app, R.xml.preferences, true);
    }

    /** Restarts the stand-in on its port with these commands (a JSON array) waiting for READER-1. */
    protected void serveCommands(String commands) throws Exception {
        serve(data -> {
            JsonObject waiting = new JsonObject();
            waiting.add("READER-1", JsonParser.parseString(commands));
            data.add("commands", waiting);
        });
    }

    /** Restarts the stand-in on its port with the sample data as changed here. */
    protected void serve(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/sample-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("commands", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, file);
    }

    /** Registers the processors, as a login does, and fetches the waiting commands. */
    protected void receiveCommands() throws Exception {
        CommonHelper.initCommandProcessorsIfNeeded(app);
        cacheManager().getDeviceCommands(COMPANY, EMPLOYEE);
    }

    /** The app's cache manager, its queue thread stopped: the test sends the queue itself (sendQueue). */
    protected static MerchandizerCacheManager cacheManager() {
        MerchandizerCacheManager cacheManager = CommonHelper.getCacheManager();
        CommonHelper.queueManager.stopQueue();
        return cacheManager;
    }

    /** The waiting queue items of this type. */
    protected static long queued(int itemType) {
        return CommonHelper.getDBManager().getQueueItems().stream().filter(i -> i.getItemType() == itemType).count();
    }

    /** Sends what the queue holds now, as ScreenRoutePointsList.sendPendingItems does. */
    protected void sendQueue() {
        for (QueueItem item : CommonHelper.getDBManager().getQueueItems()) {
            CommonHelper.queueManager.processItem(item, true);
        }
    }

    /** The response the stand-in received for the command, or null. */
    protected JsonObject response(String commandId) {
        String body = server.posted("commands/" + commandId + "/response");
        return body == null ? null : JsonParser.parseString(body).getAsJsonObject();
    }

    protected static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Runs the main looper (AsyncTask results, location callbacks) until done holds; at most 20 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
