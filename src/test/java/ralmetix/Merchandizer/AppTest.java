package ralmetix.Merchandizer;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import stubserver.StubServer;

/**
 * Base of the tests that run the app against the server stand-in, started on a free local port
 * with the sample data and named by the webserverAddress setting, as a first login leaves the
 * app: company demo, employee 1111…, reader READER-1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String COMPANY = "demo";
    protected static final UUID EMPLOYEE = UUID.fromString("11111111-1111-1111-1111-111111111111");
    protected StubServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        newProcess();
        server = StubServer.start(0, new File("stubs/server/sample-data.json"));
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
        PreferenceHelper.editPreference(app, "Serial", "READER-1");
        PreferenceHelper.editPreference(app, "gpsAccuracy", "50");
    }

    @After
    public void stopServer() throws Exception {
        stopQueue();
        server.stop();
    }

    private static void stopQueue() {
        if (CommonHelper.queueManager != null) {
            CommonHelper.queueManager.stopQueue();
        }
        if (CommonHelper.queueMonitor != null) {
            CommonHelper.queueMonitor.stop();
        }
    }

    /**
     * The app's process ends (its queue stopped) and a new one starts, logged in as company demo and
     * employee 1111…: the managers the app keeps, its database among them, are made again when asked for.
     */
    protected static void newProcess() throws Exception {
        stopQueue();
        resetStatics(CommonHelper.class);
        resetStatics(CommandReceiver.class);
        CommonHelper.setCompanyName(COMPANY);
        CommonHelper.setUserId(EMPLOYEE);
    }

    /** The app keeps its managers in static fields; a new process starts from none. */
    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
