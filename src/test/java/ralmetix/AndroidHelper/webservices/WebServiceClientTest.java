/*
 * Runs WebServiceClient against local HTTP servers. A StubServer answers a GET and records a
 * gzipped POST, while the test database logs the traffic. A JDK HttpServer checks gzip in both
 * directions. A socket that never answers checks the read timeout.
 */
package ralmetix.AndroidHelper.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralmetix.AndroidHelper.compression.CompressionHelper;
import ralmetix.AndroidHelper.database.TestOrmDatabase;
import stubserver.StubServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebServiceClientTest {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private static WebServiceClient client(int port) {
        // An anonymous subclass aimed at the loopback address and the given port, under the
        // /v6/clients base path.
        return new WebServiceClient("http://127.0.0.1:" + port + "/v6/clients", false) {
        };
    }

    @Test
    public void getAndZippedPostReachTheServerAndTheTrafficIsCountedForToday() throws Exception {
        File data = File.createTempFile("stub", ".json");
        Files.write(data.toPath(), "{\"locationCustomStatuses\":[{\"ID\":3,\"Text\":\"Open\"}]}".getBytes("UTF-8"));
        // Port 0 takes a free port; getPort gives the real one to the client.
        server = StubServer.start(0, data);
        TestOrmDatabase db = new TestOrmDatabase(RuntimeEnvironment.getApplication());
        WebServiceClient client = client(server.getPort());
        // The test database is the data logger, so getTodaysRecord below returns the counted
        // bytes.
        client.setDataLogger(db);

        String statuses = client.callWebService("demo/locationCustomStatuses", new ContentValues(), false);
        // The stub wraps the file's list in an object with OK and Data.
        assertEquals("{\"OK\":true,\"Data\":[{\"ID\":3,\"Text\":\"Open\"}]}", statuses);
        client.callWebService("demo/readers/R1/deviceTraffic", new ContentValues(), "[{\"A\":\"ä\"}]",
                WebServiceClient.WebMethod.POST, null, null, true);
        // The non-ASCII character comes back intact after gzip and UTF-8 decoding on the server.
        assertEquals("[{\"A\":\"ä\"}]", server.posted("/readers/R1/deviceTraffic"));

        TrafficRecord today = db.getTodaysRecord();
        assertTrue(today.getTotalIncomingByteCount() > statuses.length());
        assertTrue(today.getTotalOutgoingByteCount() > 0);
    }

    @Test
    public void zippedBodyIsSentAsGzipAndAGzipAnswerIsUnwrapped() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // The request is decompressed only when its Content-Encoding header says gzip.
            boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
            // The answer is always gzipped, and gets the "unzipped:" prefix only for a gzipped
            // request, so the expected string proves both directions.
            byte[] answer = CompressionHelper.compress(gzip ? "unzipped:" + new String(CompressionHelper.decompressGzip(body), "UTF-8") : "plain");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        echo.start();
        try {
            String answer = client(echo.getAddress().getPort()).callWebService("demo/echo", new ContentValues(),
                    "{\"Text\":\"ä\"}", WebServiceClient.WebMethod.POST, null, null, true);
            assertEquals("unzipped:{\"Text\":\"ä\"}", answer);
        } finally {
            echo.stop(0);
        }
    }

    /** The 10 s read timeout must reach the client: a server that never answers ends the call. */
    @Test
    public void aServerThatNeverAnswersTimesOut() throws Exception {
        // The array carries the exception out of the calling thread.
        final Exception[] thrown = new Exception[1];
        // The socket accepts connections but never reads or answers. try-with-resources closes it
        // only after the join, so the client has to time out on its own.
        try (ServerSocket silent = new ServerSocket(0)) {
            final int port = silent.getLocalPort();
            Thread call = new Thread(() -> {
                try {
                    client(port).callWebService("demo/system/time", new ContentValues(), false);
                } catch (Exception e) {
                    thrown[0] = e;
                }
            });
            call.start();
            // Waits up to 20 s, twice the 10 s timeout. If the call is still hanging, thrown[0] is
            // null and the message below reads "null".
            call.join(20000);
        }
        assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof SocketTimeoutException);
    }
}
