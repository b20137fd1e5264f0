package ralmetix.AndroidHelper.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralmetix.AndroidHelper.database.TestOrmDatabase;
import ralmetix.AndroidHelper.webservices.WebServiceClient;
import stubserver.StubServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueueManagerTest {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Posts an item's content (a method URL) to the server. */
    private static class Sender extends WebServiceClient {
        Sender(int port) {
            super("http://127.0.0.1:" + port + "/v6/clients", false);
        }

        void send(QueueItem item) throws Exception {
            callWebService(item.getContent(), new ContentValues(), "{}", WebMethod.POST, null, null, false);
        }
    }

    @Test(timeout = 20000)
    public void failedItemsStayAndGoByPriorityWhenTheMonitorWakesTheQueueUntilStopped() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final Sender sender = new Sender(port);
        final AtomicInteger failures = new AtomicInteger();
        TestOrmDatabase db = new TestOrmDatabase(RuntimeEnvironment.getApplication());
        db.insertQueueItem(new QueueItem("demo", "demo/readers/low/deviceStatus", 10, new Date(1000), null, 1, false));
        db.insertQueueItem(new QueueItem("demo", "demo/readers/high/deviceStatus", 50, new Date(2000), null, 1, false));
        Object lock = new Object();
        QueueManager manager = new QueueManager(db, lock, false) {
            @Override
            public boolean processItem(QueueItem item, boolean isExplicit) {
                try {
                    sender.send(item);
                    dbHelper.deleteQueueItem(item);
                    return true;
                } catch (Exception e) {
                    failures.incrementAndGet();
                    return false;
                }
            }

            @Override
            public void handleProcessResult(QueueItem item, boolean result, boolean isExplicit) {
            }
        };
        Thread managerThread = new Thread(manager);
        managerThread.start();
        while (failures.get() == 0 || manager.isActive())
            Thread.sleep(20);
        assertEquals(1, failures.get());
        assertEquals(2, db.getQueueItems().size());

        File data = File.createTempFile("stub", ".json");
        Files.write(data.toPath(), "{}".getBytes("UTF-8"));
        server = StubServer.start(port, data);
        QueueMonitor monitor = new QueueMonitor(lock, 100);
        Thread monitorThread = new Thread(monitor);
        monitorThread.start();
        while (!db.getQueueItems().isEmpty())
            Thread.sleep(20);
        assertEquals(Arrays.asList("POST /v6/clients/demo/readers/high/deviceStatus",
                "POST /v6/clients/demo/readers/low/deviceStatus"), server.calls());

        manager.stopQueue();
        monitor.stop();
        managerThread.join(2000);
        monitorThread.join(2000);
        assertFalse(managerThread.isAlive() || monitorThread.isAlive());
    }
}
