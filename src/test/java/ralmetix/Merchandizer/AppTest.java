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
        resetStatics(CommonHelper.class);
        resetStatics(CommandReceiver.class);
        server = StubServer.start(0, new File("stubs/server/sample-data.json"));
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
        PreferenceHelper.editPreference(app, "Serial", "READER-1");
        PreferenceHelper.editPreference(app, "gpsAccuracy", "50");
        CommonHelper.setCompanyName(COMPANY);
        CommonHelper.setUserId(EMPLOYEE);
    }

    @After
    public void stopServer() throws Exception {
        if (CommonHelper.queueManager != null) {
            CommonHelper.queueManager.stopQueue();
        }
        if (CommonHelper.queueMonitor != null) {
            CommonHelper.queueMonitor.stop();
        }
        server.stop();
    }

    /** The app keeps its managers in static fields; each test starts from none, as a new process. */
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
