/*
 * Runs CachedWebServiceClient and its qualified variant against a local StubServer. The server is
 * fed a temporary JSON file with two tasks, one asset and one pending command, and an ORM test
 * database holds the cache. Each cache type in the client setup is judged by the exact list of
 * requests the server logged. No cache calls the service directly, a cached type asks the checksum
 * first, and a timed type skips the server until it is aged. A cache-only type asks only when its
 * stored copy is older than its validity, and checksum2 trades item checksums for a diff plus
 * commands.
 */
package ralmetix.AndroidHelper.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralmetix.AndroidHelper.database.TestOrmDatabase;
import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.webservices.OperationResult;
import ralmetix.AndroidHelper.webservices.WebServiceClient;
import ralmetix.Merchandizer.commands.CommandSendLogFiles;
import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CachedWebServiceClientTest {

    /**
     * Cache type ids: each is a key of the SparseArray filled in prepareCacheSetup and the type
     * stored on a CacheItem.
     */
    private static final int NO_CACHE = 1, CACHED = 2, TIMED = 3, CACHE_ONLY = 4, CHECKSUM2 = 5;
    private static final String T1 = "70000000-0000-0000-0000-000000000001";
    private static final String T2 = "70000000-0000-0000-0000-000000000002";
    private static final String TASKS = "demo/tasks?rs=RS1";
    private static final String A1 = "71000000-0000-0000-0000-000000000001";
    /**
     * ASSET_IDS is the body posted to the assets call; STALE is an empty OK answer seeded into the
     * cache, so any answer containing A1 must have come from the server.
     */
    private static final String ASSET_IDS = "[\"" + A1 + "\"]", STALE = "{\"OK\":true,\"Data\":[]}";

    /**
     * The diff items are read into this type; the test looks only at isDone.
     */
    public static class Task {
        @Expose
        UUID iD;
        @Expose
        boolean isDone;
    }

    /**
     * Builds the checksum2 parameter: the answer is an OperationResult of a Checksum2Result of
     * Task keyed by UUID, the request body an ArrayChecksum of UUID sent as UTF-8 plain text. A
     * null validity picks the constructor without a day count, as CHECKSUM2 does, while CACHE_ONLY
     * passes 1.
     */
    private static CacheParameter checksum2(Integer validityDays) {
        TypeToken<?> answer = new TypeToken<OperationResult<Checksum2Result<Task, UUID>>>() {
        };
        java.lang.reflect.Type body = new TypeToken<ArrayChecksum<UUID>>() {
        }.getType();
        return validityDays == null ? new CacheParameter("checksum2", 5, answer, body, "text/plain;charset=utf-8")
                : new CacheParameter("checksum2", 5, answer, body, "text/plain;charset=utf-8", validityDays);
    }

    private static class Client extends CachedWebServiceClient {
        Client(String url, ICacheDatabaseHelper<?> db) {
            // "checksum" matches the GET /demo/checksum the server logs for the cached types.
            super(url, db, "checksum", null);
        }

        @Override
        protected void prepareCacheSetup(SparseArray<CacheParameter> setup) {
            setup.put(NO_CACHE, new CacheParameter("checksum"));
            setup.put(CACHED, new CacheParameter("checksum", 5));
            // The test ages this item by two hours and expects the server to be asked again, so
            // this duration has to be shorter than that.
            setup.put(TIMED, new CacheParameter("checksum", new TimeDuration(0, 1, 0, 0)));
            setup.put(CACHE_ONLY, checksum2(1));
            setup.put(CHECKSUM2, checksum2(null));
        }

        String get(int type) throws Exception {
            // Every task read sends rs=RS1, so the cached key is TASKS, the path with that query,
            // which ageStoredItem and the asserts look up.
            return requestData("demo", type, "demo/tasks", params(), null).getOperationResultRaw();
        }

        void setDone(String id) throws Exception {
            // Goes through the uncached type so the change reaches the server at once.
            requestData("demo", NO_CACHE, "demo/tasks/setresult", new ContentValues(),
                    "{\"TaskID\":\"" + id + "\",\"IsDone\":true}", WebMethod.POST, null);
        }

        String assets(int type) throws Exception {
            // The body is an InputStream rather than a string, so the stream overload is
            // exercised.
            return requestData("demo", type, "demo/assets", new ContentValues(),
                    new ByteArrayInputStream(ASSET_IDS.getBytes("UTF-8")), WebMethod.POST, null).getOperationResultRaw();
        }
    }

    private static ContentValues params() {
        ContentValues p = new ContentValues();
        p.put("rs", "RS1");
        return p;
    }

    private StubServer server;
    private TestOrmDatabase db;
    private String base;

    @Before
    public void startServer() throws Exception {
        File data = File.createTempFile("stub", ".json");
        Files.write(data.toPath(), ("{\"tasks\":[{\"ID\":\"" + T1 + "\"},{\"ID\":\"" + T2 + "\"}],\"assets\":[{\"ID\":\"" + A1 + "\"}],"
                + "\"commands\":{\"RS1\":[{\"ID\":\"90000000-0000-0000-0000-000000000001\",\"CommandType\":110}]}}")
                .getBytes("UTF-8"));
        // Port 0 lets the stub choose a free port, read back to build the base URL.
        server = StubServer.start(0, data);
        base = "http://127.0.0.1:" + server.getPort() + "/v6/clients";
        db = new TestOrmDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Moves the retrieval date of each stored TASKS item of the given type back by millis, so a
     * cached copy looks old without waiting.
     */
    private void ageStoredItem(int type, long millis) {
        for (CacheItem item : db.getCacheItems(type, CacheItem.calculateChecksum(TASKS))) {
            item.setRetrievalDate(new Date(System.currentTimeMillis() - millis));
            db.updateCacheItem(item);
        }
    }

    /**
     * Requests logged from index from onward, so each stage of a test asserts only its own calls.
     */
    private List<String> callsSince(int from) {
        List<String> calls = server.calls();
        return calls.subList(from, calls.size());
    }

    private static final String GET = "GET /v6/clients/demo/tasks", CHECK = "GET /v6/clients/demo/checksum";

    @Test
    public void noCacheCallsDirectlyCachedAsksTheChecksumAndTimedCacheExpires() throws Exception {
        Client client = new Client(base, db);
        // The uncached read must store nothing under its type.
        client.get(NO_CACHE);
        assertTrue(db.getCacheItems(NO_CACHE, CacheItem.calculateChecksum(TASKS)).isEmpty());

        // First cached read only fetches (GET); the second only asks the checksum and returns the
        // stored copy; after setDone the third asks the checksum and fetches, and so sees IsDone
        // true.
        String first = client.get(CACHED);
        assertEquals(first, client.get(CACHED));
        client.setDone(T1);
        String changed = client.get(CACHED);
        assertTrue(changed.contains("\"IsDone\":true"));
        assertEquals(Arrays.asList(GET, GET, CHECK, "POST /v6/clients/demo/tasks/setresult", CHECK, GET), callsSince(0));

        int mark = server.calls().size();
        // Timed: the first read fetches, the second makes no request at all, and after aging the
        // third asks the checksum and then fetches.
        client.get(TIMED);
        client.get(TIMED);
        ageStoredItem(TIMED, 2 * 3600 * 1000L);
        client.get(TIMED);
        assertEquals(Arrays.asList(GET, CHECK, GET), callsSince(mark));

        // A stream body reaches the content call too, and with cache checks off the service is called
        db.insertCacheItem(new CacheItem(CACHED, STALE, "demo/assets", true));
        mark = server.calls().size();
        String assets = client.assets(CACHED);
        assertEquals(ASSET_IDS, server.posted("/demo/assets"));
        assertTrue(assets.contains(A1));
        // The fresh answer replaces STALE under the assets key.
        assertEquals(assets, db.getCacheItems(CACHED, CacheItem.calculateChecksum("demo/assets")).get(0).getContent());
        client.setDoNotCheckCache(true);
        assertEquals(assets, client.assets(CACHED));
        // Checksum then content for the first call, and content alone once checks are off.
        assertEquals(Arrays.asList("POST /v6/clients/demo/checksum", "POST /v6/clients/demo/assets",
                "POST /v6/clients/demo/assets"), callsSince(mark));
    }

    @Test
    public void cacheOnlyAsksTheServerOnlyWhenTheStoredChecksumIsOlderThanItsValidity() throws Exception {
        Client client = new Client(base, db);
        // An empty ArrayChecksum means the client holds no items, so both tasks come back as
        // added.
        CacheOperationResult first = client.requestCacheOnlyData("demo", CACHE_ONLY, "demo/tasks", params(),
                new ArrayChecksum<UUID>(), null, false);
        assertEquals(2, first.getData().getAddedOrUpdatedItems().length);
        // Within the validity no request is made and null is returned.
        assertNull(client.requestCacheOnlyData("demo", CACHE_ONLY, "demo/tasks", params(), new ArrayChecksum<UUID>(), null, false));

        // Two days is past the one-day validity given to CACHE_ONLY, so the next call must ask the
        // server.
        ageStoredItem(CACHE_ONLY, 2 * 24 * 3600 * 1000L);
        CacheOperationResult again = client.requestCacheOnlyData("demo", CACHE_ONLY, "demo/tasks", params(),
                new ArrayChecksum<UUID>(), null, false);
        assertEquals(0, again.getData().getAddedOrUpdatedItems().length);
        // One request per server round: the first call and the call after aging.
        assertEquals(2, server.calls().size());
    }

    @Test
    public void checksum2ReturnsTheDiffKeepsTheNewChecksumAndBringsTheCommands() throws Exception {
        Client client = new Client(base, db);
        // With no local checksums both tasks come back, and the pending command of type 110
        // arrives as a CommandSendLogFiles.
        CacheOperationResult first = client.requestData("demo", CHECKSUM2, "demo/tasks", params(), new ArrayChecksum<UUID>(), null);
        DataDiff<Task, UUID> diff = first.getData();
        assertEquals(2, diff.getAddedOrUpdatedItems().length);
        assertTrue(first.getCommands()[0] instanceof CommandSendLogFiles);
        assertEquals(UUID.fromString("90000000-0000-0000-0000-000000000001"), first.getCommands()[0].getID());

        client.setDone(T1);
        // A random id the server has never held, standing for a local item the server no longer
        // knows.
        UUID gone = UUID.randomUUID();
        ArrayChecksum<UUID> local = new ArrayChecksum<UUID>();
        // Checksums for T1 and T2 as first received, plus the unknown id; after setDone only T1
        // differs on the server.
        local.setItemChecksums(new DataChecksum[] { new DataChecksum<UUID>(UUID.fromString(T1), diff.getAddedOrUpdatedItems()[0].getChecksum()),
                new DataChecksum<UUID>(UUID.fromString(T2), diff.getAddedOrUpdatedItems()[1].getChecksum()),
                new DataChecksum<UUID>(gone, "x") });
        // The cancel variant takes HTTP client and request objects from the caller and must give
        // the same results as requestData.
        CacheOperationResult second = client.requestDataWithCancel("demo", CHECKSUM2, "demo/tasks", params(), local, null,
                new DefaultHttpClient(), new HttpGet(), new HttpPost());
        DataDiff<Task, UUID> changes = second.getData();
        assertEquals(1, changes.getAddedOrUpdatedItems().length);
        assertTrue(changes.getAddedOrUpdatedItems()[0].getData().isDone);
        assertArrayEquals(new UUID[] { gone }, changes.getDeletedIDs());
        // The request body carries the overall checksum of the first answer.
        assertTrue(server.posted("/demo/checksum2").contains("\"CheckSum\":\"" + diff.getChecksum() + "\""));
        // The new overall checksum is kept on the cached item for the next call.
        assertEquals(changes.getChecksum(), db.getCacheItems(CHECKSUM2, CacheItem.calculateChecksum(TASKS)).get(0).getContentChecksum());
        // The command was delivered in the first answer; the second has none.
        assertEquals(0, second.getCommands().length);
    }

    private static class QualifiedClient extends CachedWebServiceClientWithQualifier {
        QualifiedClient(String url, ICacheDatabaseHelper<?> db) {
            // Qualifier q goes into the checksum path, as in /v6/clients/q/demo/checksum, while
            // content calls keep the plain path.
            super(url, db, "q", "checksum", null);
        }

        @Override
        protected void prepareCacheSetup(SparseArray<CacheParameter> setup) {
            setup.put(CACHED, new CacheParameter("checksum", 5));
        }
    }

    @Test
    public void qualifiedClientAsksItsQualifiedChecksumAndRefetchesAStaleCopy() throws Exception {
        // An empty copy is seeded under the tasks key, so the answer can contain T2 only if it was
        // fetched again.
        db.insertCacheItem(new CacheItem(CACHED, "{\"OK\":true,\"Data\":[]}", TASKS, true));
        String answer = new QualifiedClient(base, db).requestData("demo", CACHED, "demo/tasks", params(), null, false)
                .getOperationResultRaw();
        assertTrue(answer.contains(T2));
        assertEquals(Arrays.asList("GET /v6/clients/q/demo/checksum", GET), server.calls());

        db.insertCacheItem(new CacheItem(CACHED, STALE, "demo/assets", true));
        String assets = new QualifiedClient(base, db).requestData("demo", CACHED, "demo/assets", new ContentValues(),
                new ByteArrayInputStream(ASSET_IDS.getBytes("UTF-8")), WebServiceClient.WebMethod.POST, null)
                .getOperationResultRaw();
        // The stream body reaches the server through the qualified client as well.
        assertEquals(ASSET_IDS, server.posted("/demo/assets"));
        assertTrue(assets.contains(A1));
    }
}
