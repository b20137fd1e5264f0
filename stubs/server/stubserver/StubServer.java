/*
 * Stand-in of the app's server, for tries and tests of this project only (it is not the real server).
 * It listens on 127.0.0.1, answers the calls of MerchandizerCacheManager and ClientsWebServiceCacheManager
 * from a JSON data file in the app's wire format (OperationResult envelope, UpperCamelCase names,
 * dates as "/Date(ms)/"), serves the "checksum" and "checksum2" cache protocols, keeps what the app
 * posts in memory so later reads reflect it, and refuses every licence check.
 * Start: java -cp target/classes:<dependency class path> stubserver.StubServer <port, 0 = any> <data file>
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** First path segment after {company}; the segment before it is the company, whatever prefix comes first. */
    private static final List<String> FIRST = Arrays.asList("readers", "answerSets", "locations", "employees",
            "routes", "assets", "questionnaires", "locationCustomStatuses", "routeLocationCustomStatuses", "tasks",
            "merchandizing", "system", "commands", "files", "tickets", "checksum", "checksum2", "checklicense");

    private final HttpServer http;
    private final JsonObject data;
    private final List<String> calls = new ArrayList<>();
    private final List<String[]> posts = new ArrayList<>();

    private StubServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port, File dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server: webserverAddress = http://127.0.0.1:" + server.getPort() + "/v6/clients");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** "METHOD path" of every call so far. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The last body posted to a path ending with pathSuffix, or null. */
    public synchronized String posted(String pathSuffix) {
        return lastPost(pathSuffix, 1);
    }

    /** The query of the last post to a path ending with pathSuffix, or null. */
    public synchronized String postedQuery(String pathSuffix) {
        return lastPost(pathSuffix, 2);
    }

    private String lastPost(String pathSuffix, int part) {
        for (int i = posts.size() - 1; i >= 0; i--)
            if (posts.get(i)[0].endsWith(pathSuffix))
                return posts.get(i)[part];
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b)
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            calls.add(method + " " + path);
            if (method.equals("POST"))
                posts.add(new String[]{path, new String(body, StandardCharsets.UTF_8), ex.getRequestURI().getRawQuery()});
            System.out.println(method + " " + path + (q.containsKey("url") ? "  url=" + decode(q.get("url")) : ""));
            List<String> segs = segments(path);
            int c = companyIndex(segs);
            JsonObject answer = null;
            try {
                if (segs.size() == 2 && segs.get(0).equals("photos")) {
                    // PhotoUrl of the thumbnails call: the app downloads the picture from here.
                    JsonObject photo = byKey(arr(data, "photos"), "PhotoID", segs.get(1).replace(".jpg", ""));
                    if (photo != null) {
                        out = Base64.getDecoder().decode(str(photo, "Bytes"));
                        type = "image/jpeg";
                    }
                } else if (c > 0) {
                    answer = serve(method, segs.get(c - 1), segs.subList(c, segs.size()), q, body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = error(OPERR_INTERNAL_SERVER_ERROR, "Stand-in server failure: " + e);
            }
            if (answer == null && out == null) {
                status = 404;
                answer = error(OPERR_ITEM_NOT_FOUND, "Unknown call");
            }
            if (answer != null)
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The checksum calls work out the answer of the relative URL they carry; other calls are answered directly. */
    private JsonObject serve(String method, String company, List<String> rest, Map<String, String> q, byte[] body) {
        if (rest.size() == 1 && (rest.get(0).equals("checksum") || rest.get(0).equals("checksum2"))) {
            String rel = decode(q.getOrDefault("url", ""));
            int qm = rel.indexOf('?');
            List<String> segs = segments(qm < 0 ? rel : rel.substring(0, qm));
            int c = companyIndex(segs);
            if (c <= 0)
                return error(OPERR_ITEM_NOT_FOUND, "Unknown url");
            JsonObject result = new JsonObject();
            result.add("Commands", takeCommands(data, q.get("rs")));
            // Worked out on a copy, so a checksum of a POST changes nothing.
            JsonObject real = answer(data.deepCopy(), method, segs.get(c - 1), segs.subList(c, segs.size()),
                    query(qm < 0 ? null : rel.substring(qm + 1)), rest.get(0).equals("checksum") ? body : new byte[0]);
            if (real == null)
                return error(OPERR_ITEM_NOT_FOUND, "Unknown url");
            if (rest.get(0).equals("checksum"))
                result.addProperty("Hash", md5(GSON.toJson(real)));
            else
                result.add("DataDiff", diff(real.getAsJsonArray("Data"), new String(body, StandardCharsets.UTF_8)));
            return ok(result);
        }
        return answer(data, method, company, rest, q, body);
    }

    /** The answer of one call against the state st; null for an unknown call. */
    private JsonObject answer(JsonObject st, String method, String company, List<String> r, Map<String, String> q,
                              byte[] bodyBytes) {
        String body = new String(bodyBytes, StandardCharsets.UTF_8);
        boolean post = method.equals("POST");
        String id = r.size() > 1 ? r.get(1) : null;
        if (m(r, "readers/*/login"))
            return login(st, company, q);
        if (m(r, "checklicense")) {
            JsonObject refused = error(OPERR_COMPANY_ARCHIVED, "Licence refused (stand-in server)");
            JsonObject result = new JsonObject();
            result.addProperty("Ok", false);
            result.addProperty("ErrorMessage", "Licence refused (stand-in server)");
            refused.add("Data", result);
            return refused;
        }
        if (m(r, "readers/*/commands"))
            return ok(takeCommands(st, id));
        if (m(r, "system/time"))
            return ok(new JsonPrimitive(date(System.currentTimeMillis())));
        // Reads
        if (m(r, "employees/*/routes")) {
            Long from = iso(q.get("fdt")), till = iso(q.get("tdt"));
            return ok(filter(arr(st, "routes"), o -> is(o, "UserID", id) && within(dateOf(o, "StartDate"), from, till)));
        }
        if (m(r, "routes/*/locations")) {
            JsonArray list = new JsonArray();
            for (JsonObject rl : objects(filter(arr(st, "routeLocations"), o -> is(o, "RouteID", id)))) {
                JsonObject copy = rl.deepCopy();
                copy.add("LocationItem", item(str(rl, "LocationID"), locationChecksum(st, str(rl, "LocationID"))));
                list.add(copy);
            }
            return ok(list);
        }
        if (m(r, "routes/*/locations/*/assets")) {
            JsonArray list = new JsonArray();
            for (JsonObject asset : objects(filter(arr(st, "assets"), o -> is(o, "LocationID", r.get(3))))) {
                JsonObject rla = new JsonObject();
                rla.addProperty("ID", nameId(id, r.get(3), str(asset, "ID")));
                rla.add("AssetItem", item(str(asset, "ID"), str(served(asset), "Checksum")));
                list.add(rla);
            }
            return ok(list);
        }
        if (m(r, "routes/*/locations/*/sublocations")) {
            JsonArray list = new JsonArray();
            for (JsonObject loc : objects(arr(st, "locations"))) {
                if (loc.has("ParentLocation") && is(loc.getAsJsonObject("ParentLocation"), "ID", r.get(3))) {
                    JsonObject rl = new JsonObject();
                    rl.addProperty("ID", nameId(id, str(loc, "ID")));
                    rl.add("LocationItem", item(str(loc, "ID"), locationChecksum(st, str(loc, "ID"))));
                    list.add(rl);
                }
            }
            return ok(list);
        }
        if (m(r, "locations") && post) {
            Set<String> ids = idSet(JsonParser.parseString(body));
            JsonArray list = new JsonArray();
            for (JsonObject loc : objects(filter(arr(st, "locations"), o -> ids.contains(lower(str(o, "ID"))))))
                list.add(servedLocation(st, loc, false));
            return ok(list);
        }
        if (m(r, "locations")) {
            JsonArray list = new JsonArray();
            for (JsonObject loc : objects(arr(st, "locations"))) {
                if (has(loc, "Text", q.get("ti")) && has(loc, "Code", q.get("cd")) && has(loc, "ContactName", q.get("cn"))
                        && has(loc, "Phones", q.get("ph")) && has(loc, "TagCode", q.get("tc"))
                        && is(loc, "LocationTypeID", q.get("lt"))
                        && (empty(q.get("ad")) || (loc.has("Address") && loc.get("Address").toString().toLowerCase()
                        .contains(q.get("ad").toLowerCase()))))
                    list.add(servedLocation(st, loc, "true".equalsIgnoreCase(q.get("fillAssets"))));
            }
            return ok(list);
        }
        if (m(r, "assets") && post) {
            Set<String> ids = idSet(JsonParser.parseString(body));
            JsonArray list = new JsonArray();
            for (JsonObject asset : objects(filter(arr(st, "assets"), o -> ids.contains(lower(str(o, "ID"))))))
                list.add(served(asset));
            return ok(list);
        }
        if (m(r, "assets/search")) {
            JsonArray list = new JsonArray();
            for (JsonObject a : objects(filter(arr(st, "assets"), o -> has(o, "SerialNumber", q.get("sn"))
                    && has(o, "SpecialCode", q.get("sc")) && has(o, "TagCode", q.get("tc"))
                    && has(o, "PartNumber", q.get("pn")) && has(o, "Code", q.get("cd")))))
                list.add(served(a));
            return ok(list);
        }
        if (m(r, "locations/*/answersInfo") || m(r, "assets/*/answersInfo")) {
            String key = r.get(0).equals("locations") ? "LocationID" : "AssetID";
            List<JsonObject> sets = objects(filter(arr(st, "answerSets"), o -> is(o, key, id)));
            sets.sort((a, b) -> Long.compare(nz(dateOf(b, "DateAnswered")), nz(dateOf(a, "DateAnswered"))));
            int count = empty(q.get("cnt")) ? sets.size() : Math.min(sets.size(), Integer.parseInt(q.get("cnt")));
            JsonArray list = new JsonArray();
            for (JsonObject set : sets.subList(0, count)) {
                JsonObject info = set.deepCopy();
                info.remove("Answers");
                list.add(info);
            }
            return ok(list);
        }
        if (m(r, "answerSets/*/answers")) {
            JsonObject set = byKey(arr(st, "answerSets"), "AnswerSetID", id);
            return set == null ? error(OPERR_ITEM_NOT_FOUND, "Unknown answer set") : ok(arr(set, "Answers"));
        }
        if (m(r, "answerSets/*/questions/*/thumbnails")) {
            JsonArray list = new JsonArray();
            for (JsonObject photo : objects(filter(arr(st, "photos"), o -> is(o, "AnswerSetID", id) && is(o, "QuestionID", r.get(3))))) {
                JsonObject image = new JsonObject();
                image.add("PhotoID", photo.get("PhotoID"));
                image.add("CreateDate", photo.get("CreateDate"));
                image.addProperty("PhotoUrl", "http://127.0.0.1:" + getPort() + "/photos/" + str(photo, "PhotoID") + ".jpg");
                // The app's Gson reads byte[] as an array of numbers.
                image.add("Image", GSON.toJsonTree(Base64.getDecoder().decode(str(photo, "Bytes"))));
                list.add(image);
            }
            return ok(list);
        }
        if (m(r, "questionnaires"))
            return ok(filter(arr(st, "questionnaires"), o -> is(o, "LocationTypeID", q.get("lt"))
                    && is(o, "QuestionnaireTypeID", q.get("qt")) && is(o, "AssetTypeID", q.get("at"))));
        if (m(r, "questionnaires/search")) {
            Set<String> ids = commaSet(q.get("ques"));
            return ok(filter(arr(st, "questionnaires"), o -> (ids.isEmpty() || ids.contains(lower(str(o, "ID"))))
                    && is(o, "Code", q.get("cd")) && has(o, "Title", q.get("ttl"))));
        }
        if (m(r, "locationCustomStatuses"))
            return ok(arr(st, "locationCustomStatuses"));
        if (m(r, "routeLocationCustomStatuses"))
            return ok(arr(st, "routeLocationCustomStatuses"));
        if (m(r, "employees/*/notifications")) {
            Set<String> acked = commaSet(String.join(",", strings(arr(st, "acknowledged"))));
            return ok(filter(arr(st, "notifications"), o -> (!o.has("EmployeeID") || is(o, "EmployeeID", id))
                    && !acked.contains(lower(id + "/" + str(o, "ID")))));
        }
        if (m(r, "merchandizing/infos")) {
            Set<String> ques = commaSet(q.get("ques"));
            Set<String> locs = commaSet(q.get("locs"));
            Set<String> routes = commaSet(q.get("routes"));
            for (JsonObject rl : objects(arr(st, "routeLocations")))
                if (routes.contains(lower(str(rl, "RouteID"))))
                    locs.add(lower(str(rl, "LocationID")));
            boolean promotions = "true".equalsIgnoreCase(q.get("includePromotions"));
            boolean measurements = "true".equalsIgnoreCase(q.get("includeLastMeasurements"));
            Long from = iso(q.get("start")), till = iso(q.get("end"));
            return ok(filter(arr(st, "merchandizingInfos"), o -> (ques.isEmpty() || ques.contains(lower(str(o, "QuestionnaireID"))))
                    && ((locs.isEmpty() && routes.isEmpty()) || locs.contains(lower(str(o, "LocationID"))))
                    && (o.has("Type") && o.get("Type").getAsInt() == 0 ? promotions : measurements)
                    && overlaps(o, from, till)));
        }
        if (m(r, "tasks")) {
            Long from = iso(q.get("start")), till = iso(q.get("end"));
            return ok(filter(arr(st, "tasks"), o -> is(o, "EmployeeID", q.get("emp")) && is(o, "RouteID", q.get("route"))
                    && is(o, "LocationID", q.get("loc")) && is(o, "AssetID", q.get("as")) && is(o, "AssetTypeID", q.get("asT"))
                    && is(o, "QuestionnaireID", q.get("que")) && overlaps(o, from, till)));
        }
        if (m(r, "tickets/*/details")) {
            JsonObject ticket = byKey(arr(st, "tickets"), "TicketID", id);
            return ticket == null ? error(OPERR_ITEM_NOT_FOUND, "Unknown ticket") : ok(ticket);
        }
        // Posts, kept so that later reads reflect them
        if (m(r, "employees/*/routes/*/locations/*/answers"))
            return addAnswerSet(st, JsonParser.parseString(body).getAsJsonObject());
        if (m(r, "answerSets/answers")) {
            for (JsonObject a : objects(JsonParser.parseString(body).getAsJsonArray())) {
                JsonObject set = byKey(arr(st, "answerSets"), "AnswerSetID", str(a, "AnswerSetID"));
                if (set == null)
                    return error(OPERR_ITEM_NOT_FOUND, "Unknown answer set");
                JsonObject old = findAnswer(arr(set, "Answers"), str(a, "AnswerID"));
                if (old == null)
                    arr(set, "Answers").add(a);
                else
                    a.entrySet().forEach(e -> old.add(e.getKey(), e.getValue()));
            }
            return ok(null);
        }
        if (m(r, "employees/*/notifications/ack")) {
            for (String n : strings(JsonParser.parseString(body).getAsJsonArray()))
                arr(st, "acknowledged").add(lower(id + "/" + n));
            return ok(null);
        }
        if (m(r, "locations/*/status")) {
            JsonObject loc = byKey(arr(st, "locations"), "ID", id);
            if (loc != null) {
                set(loc, "CustomStatusID", empty(q.get("st")) ? null : new JsonPrimitive(Integer.parseInt(q.get("st"))));
                set(loc, "Comments", q.get("com") == null ? null : new JsonPrimitive(q.get("com")));
            }
            return ok(null);
        }
        if (m(r, "routes/*/locations/*/status") || m(r, "routes/*/locations/*/arrival")) {
            for (JsonObject rl : objects(filter(arr(st, "routeLocations"), o -> is(o, "RouteID", id) && is(o, "LocationID", r.get(3))))) {
                if (r.get(4).equals("arrival")) {
                    rl.addProperty("IsVisited", true);
                } else {
                    set(rl, "CustomStatusID", empty(q.get("st")) ? null : new JsonPrimitive(Integer.parseInt(q.get("st"))));
                    set(rl, "Comments", q.get("comments") == null ? null : new JsonPrimitive(q.get("comments")));
                }
            }
            return ok(null);
        }
        if (m(r, "locations/*/alert")) {
            JsonObject loc = byKey(arr(st, "locations"), "ID", id);
            if (loc != null)
                loc.addProperty("HasAlert", Boolean.parseBoolean(q.get("v")));
            return ok(null);
        }
        if (m(r, "locations/*/tags/assign") || m(r, "locations/*/tags/deassign")
                || m(r, "assets/*/tags/assign")) {
            JsonObject target = byKey(arr(st, r.get(0)), "ID", id);
            if (target != null) {
                boolean assign = r.get(3).equals("assign");
                set(target, "TagCode", assign ? new JsonPrimitive(q.get("tc")) : null);
                if (assign && !empty(q.get("tt")))
                    target.addProperty("TagType", Integer.parseInt(q.get("tt")));
            }
            return ok(null);
        }
        if (m(r, "assets/*/assign") || m(r, "assets/*/unassign")) {
            JsonObject asset = byKey(arr(st, "assets"), "ID", id);
            if (asset == null)
                return error(OPERR_ITEM_NOT_FOUND, "Unknown asset");
            boolean assign = r.get(2).equals("assign");
            set(asset, "LocationID", assign ? new JsonPrimitive(q.get("lid")) : null);
            set(asset, "RouteID", assign && !empty(q.get("rid")) ? new JsonPrimitive(q.get("rid")) : null);
            JsonObject loc = assign ? byKey(arr(st, "locations"), "ID", q.get("lid")) : null;
            set(asset, "LocationName", loc != null ? loc.get("Text") : null);
            if (assign)
                asset.addProperty("LastAssignDate", date(System.currentTimeMillis()));
            return ok(null);
        }
        if (m(r, "answerSets/*/questions/*/image")) {
            JsonObject photo = new JsonObject();
            photo.addProperty("AnswerSetID", id);
            photo.addProperty("QuestionID", r.get(3));
            photo.addProperty("PhotoID", UUID.randomUUID().toString());
            Long created = iso(q.get("cd"));
            photo.addProperty("CreateDate", date(created != null ? created : System.currentTimeMillis()));
            photo.addProperty("FileName", q.get("fn"));
            photo.addProperty("Bytes", Base64.getEncoder().encodeToString(bodyBytes));
            arr(st, "photos").add(photo);
            return ok(null);
        }
        if (m(r, "tasks/setresult")) {
            JsonObject result = JsonParser.parseString(body).getAsJsonObject();
            JsonObject task = byKey(arr(st, "tasks"), "ID", str(result, "TaskID"));
            if (task == null)
                return error(OPERR_ITEM_NOT_FOUND, "Unknown task");
            for (String k : new String[]{"IsDone", "TaskResult", "IsPostponed", "IsExpired", "AnswerSetID", "MessageText"})
                if (result.has(k))
                    task.add(k, result.get(k));
            return ok(null);
        }
        if (m(r, "files/file"))
            return ok(new JsonPrimitive(bodyBytes.length));
        // Kept only as calls and posted bodies (see calls() and posted()).
        if (m(r, "readers/*/logoff") || m(r, "readers/*/deviceTraffic") || m(r, "readers/*/deviceStatus")
                || m(r, "readers/*/deviceError") || m(r, "readers/*/savepushnotificationinfo")
                || m(r, "employees/*/position") || m(r, "commands/*/response") || m(r, "routes/*/locations/*/departure"))
            return ok(null);
        return null;
    }

    private static final int OPERR_INTERNAL_SERVER_ERROR = 1;
    private static final int OPERR_ITEM_NOT_FOUND = 2;
    private static final int OPERR_INVALID_USER_CREDENTIALS = 4;
    private static final int OPERR_INVALID_COMPANY_NAME = 5;
    private static final int OPERR_ITEM_ALREADY_EXISTS = 8;
    private static final int OPERR_COMPANY_ARCHIVED = 103;

    private static JsonObject login(JsonObject st, String company, Map<String, String> q) {
        boolean companyKnown = false;
        for (JsonObject user : objects(arr(st, "users"))) {
            if (!company.equalsIgnoreCase(str(user, "Company")))
                continue;
            companyKnown = true;
            if (String.valueOf(q.get("un")).equalsIgnoreCase(str(user, "UserName"))
                    && String.valueOf(q.get("pa")).equals(str(user, "Password"))) {
                if (user.has("ErrorCode"))
                    return error(user.get("ErrorCode").getAsInt(), "Login refused (stand-in server)");
                JsonObject result = new JsonObject();
                result.add("Contact", user.get("Contact"));
                result.add("ActivationSettings", user.has("ActivationSettings") ? user.get("ActivationSettings") : new JsonArray());
                return ok(result);
            }
        }
        return companyKnown ? error(OPERR_INVALID_USER_CREDENTIALS, "Invalid user credentials")
                : error(OPERR_INVALID_COMPANY_NAME, "Invalid company name");
    }

    /** Keeps posted QuestionnaireAnswers as an answer set: answersInfo and answerSets/{id}/answers read it. */
    private static JsonObject addAnswerSet(JsonObject st, JsonObject qa) {
        String setId = str(qa, "ID");
        if (byKey(arr(st, "answerSets"), "AnswerSetID", setId) != null)
            return error(OPERR_ITEM_ALREADY_EXISTS, "Answer set already submitted");
        JsonObject questionnaire = byKey(arr(st, "questionnaires"), "ID", str(qa, "QuestionnaireID"));
        Map<String, JsonObject> parts = new HashMap<>();
        index(questionnaire, parts);
        JsonObject set = new JsonObject();
        set.addProperty("AnswerSetID", setId);
        set.add("LocationID", qa.get("LocationID"));
        set.add("AssetID", qa.get("AssetID"));
        JsonObject employee = new JsonObject();
        employee.add("ID", qa.get("EmployeeID"));
        for (JsonObject user : objects(arr(st, "users")))
            if (is(user.getAsJsonObject("Contact"), "ID", str(qa, "EmployeeID")))
                employee.add("Text", user.getAsJsonObject("Contact").get("Text"));
        set.add("Employee", employee);
        set.add("DateAnswered", qa.has("EndedTime") ? qa.get("EndedTime") : new JsonPrimitive(date(System.currentTimeMillis())));
        if (questionnaire != null)
            set.add("QuestionnaireTitle", questionnaire.get("Title"));
        JsonArray answers = new JsonArray();
        for (JsonObject a : objects(arr(qa, "Answers"))) {
            if (a.has("Type") && a.get("Type").getAsInt() == 1) {
                JsonObject section = new JsonObject();
                section.addProperty("Type", 1);
                section.add("Section", info(str(a, "SectionID"), parts));
                JsonArray inner = new JsonArray();
                for (JsonObject qia : objects(arr(a, "Answers")))
                    for (JsonObject x : objects(arr(qia, "Answers")))
                        inner.add(setAnswer(setId, x, str(x, "QuestionID") != null ? str(x, "QuestionID") : str(qia, "QuestionID"), parts));
                section.add("Answers", inner);
                answers.add(section);
            } else {
                answers.add(setAnswer(setId, a, str(a, "QuestionID"), parts));
            }
        }
        set.add("Answers", answers);
        arr(st, "answerSets").add(set);
        return ok(null);
    }

    /** An Answer as an AnswerSetAnswer (Type 0), with its question as ID, Text and QuestionType. */
    private static JsonObject setAnswer(String setId, JsonObject a, String questionId, Map<String, JsonObject> parts) {
        JsonObject o = new JsonObject();
        o.addProperty("Type", 0);
        o.addProperty("AnswerSetID", setId);
        o.addProperty("AnswerID", nameId(setId, questionId, str(a, "ItemID")));
        JsonObject question = info(questionId, parts);
        if (parts.containsKey(lower(questionId)))
            question.add("QuestionType", parts.get(lower(questionId)).get("QuestionTypeID"));
        o.add("Question", question);
        for (String k : new String[]{"ItemID", "TextValue", "NumericValue", "DateValue", "BooleanValue", "Rankings"})
            if (a.has(k))
                o.add(k, a.get(k));
        if (a.has("OptionalAnswersIDs")) {
            JsonArray choices = new JsonArray();
            for (String choice : strings(arr(a, "OptionalAnswersIDs")))
                choices.add(parts.containsKey(lower(choice)) ? str(parts.get(lower(choice)), "Title") : choice);
            o.add("MultipleChoices", choices);
        }
        return o;
    }

    private static JsonObject info(String id, Map<String, JsonObject> parts) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        if (parts.containsKey(lower(id)))
            o.add("Text", parts.get(lower(id)).get("Title"));
        return o;
    }

    /** Every object with an ID inside e (questions, sections, optional answers), by lower-case ID. */
    private static void index(JsonElement e, Map<String, JsonObject> parts) {
        if (e == null || e.isJsonPrimitive() || e.isJsonNull())
            return;
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> index(x, parts));
            return;
        }
        JsonObject o = e.getAsJsonObject();
        if (str(o, "ID") != null)
            parts.put(lower(str(o, "ID")), o);
        o.entrySet().forEach(x -> index(x.getValue(), parts));
    }

    private static JsonObject findAnswer(JsonArray answers, String answerId) {
        for (JsonObject a : objects(answers)) {
            if (is(a, "AnswerID", answerId) && answerId != null)
                return a;
            JsonObject inner = a.has("Answers") ? findAnswer(arr(a, "Answers"), answerId) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /**
     * DataDiff of items against the client's ArrayChecksum: item checksum = MD5 of its JSON, overall checksum
     * = MD5 of the item checksums in ID order; the client's own overall checksum gives an empty diff.
     */
    private static JsonObject diff(JsonArray items, String body) {
        Map<String, String> client = new HashMap<>();
        String clientSum = null;
        JsonElement sent = body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        if (sent.isJsonObject()) {
            clientSum = str(sent.getAsJsonObject(), "CheckSum");
            for (JsonObject c : objects(arr(sent.getAsJsonObject(), "ItemChecksums")))
                client.put(lower(str(c, "Data")), str(c, "Checksum"));
        }
        TreeMap<String, JsonObject> byId = new TreeMap<>();
        for (JsonObject o : objects(items))
            byId.put(lower(str(o, "ID")), o);
        StringBuilder all = new StringBuilder();
        JsonArray changed = new JsonArray();
        for (Map.Entry<String, JsonObject> e : byId.entrySet()) {
            String sum = md5(GSON.toJson(e.getValue()));
            all.append(sum);
            if (!sum.equalsIgnoreCase(client.remove(e.getKey())))
                changed.add(item(e.getValue(), sum));
        }
        JsonObject diff = new JsonObject();
        String sum = md5(all.toString());
        diff.addProperty("Checksum", sum);
        boolean same = sum.equalsIgnoreCase(clientSum);
        diff.add("AddedOrUpdatedItems", same ? new JsonArray() : changed);
        JsonArray deleted = new JsonArray();
        if (!same)
            client.keySet().forEach(deleted::add);
        diff.add("DeletedIDs", deleted);
        return diff;
    }

    private static JsonArray takeCommands(JsonObject st, String readerSerial) {
        JsonObject all = st.has("commands") ? st.getAsJsonObject("commands") : new JsonObject();
        JsonElement waiting = readerSerial == null ? null : all.remove(readerSerial);
        return waiting != null ? waiting.getAsJsonArray() : new JsonArray();
    }

    /** A location as served: HasAssets worked out, Assets filled on request, Checksum = MD5 of the rest. */
    private static JsonObject servedLocation(JsonObject st, JsonObject loc, boolean fillAssets) {
        JsonObject copy = loc.deepCopy();
        JsonArray assets = new JsonArray();
        for (JsonObject a : objects(filter(arr(st, "assets"), o -> is(o, "LocationID", str(loc, "ID")))))
            assets.add(served(a));
        copy.addProperty("HasAssets", assets.size() > 0);
        if (fillAssets)
            copy.add("Assets", assets);
        return served(copy);
    }

    private static String locationChecksum(JsonObject st, String locationId) {
        JsonObject loc = byKey(arr(st, "locations"), "ID", locationId);
        return loc == null ? null : str(servedLocation(st, loc, false), "Checksum");
    }

    private static JsonObject served(JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.remove("Checksum");
        copy.addProperty("Checksum", md5(GSON.toJson(copy)));
        return copy;
    }

    private static JsonObject item(Object data, String checksum) {
        JsonObject o = new JsonObject();
        o.add("Data", data instanceof JsonElement ? (JsonElement) data : data == null ? JsonNull.INSTANCE : new JsonPrimitive(data.toString()));
        o.addProperty("Checksum", checksum);
        return o;
    }

    // ---- small helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("OK", true);
        o.add("Data", data);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("OK", false);
        JsonObject e = new JsonObject();
        e.addProperty("Code", code);
        e.addProperty("Message", message);
        o.add("Error", e);
        return o;
    }

    private static boolean m(List<String> r, String pattern) {
        String[] p = pattern.split("/");
        if (p.length != r.size())
            return false;
        for (int i = 0; i < p.length; i++)
            if (!p[i].equals("*") && !p[i].equals(r.get(i)))
                return false;
        return true;
    }

    private static List<String> segments(String path) {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty())
                segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        return segs;
    }

    private static int companyIndex(List<String> segs) {
        for (int i = 1; i < segs.size(); i++)
            if (FIRST.contains(segs.get(i)))
                return i;
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    private static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray())
            o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a)
            if (e.isJsonObject())
                list.add(e.getAsJsonObject());
        return list;
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a)
            if (e.isJsonPrimitive())
                list.add(e.getAsString());
        return list;
    }

    private static JsonArray filter(JsonArray a, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(a))
            if (keep.test(o))
                out.add(o);
        return out;
    }

    private static JsonObject byKey(JsonArray a, String key, String value) {
        for (JsonObject o : objects(a))
            if (!empty(value) && is(o, key, value))
                return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static void set(JsonObject o, String key, JsonElement value) {
        if (value == null || value.isJsonNull())
            o.remove(key);
        else
            o.add(key, value);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    /** True when value is empty (no filter) or equals the item's key, ignoring case. */
    private static boolean is(JsonObject o, String key, String value) {
        return empty(value) || value.equalsIgnoreCase(str(o, key));
    }

    /** True when value is empty (no filter) or is contained in the item's key, ignoring case. */
    private static boolean has(JsonObject o, String key, String value) {
        return empty(value) || (str(o, key) != null && str(o, key).toLowerCase().contains(value.toLowerCase()));
    }

    private static Set<String> idSet(JsonElement ids) {
        Set<String> set = new HashSet<>();
        if (ids.isJsonArray())
            for (String s : strings(ids.getAsJsonArray()))
                set.add(lower(s));
        return set;
    }

    private static Set<String> commaSet(String list) {
        Set<String> set = new HashSet<>();
        if (!empty(list))
            for (String s : list.split(","))
                if (!s.trim().isEmpty())
                    set.add(s.trim().toLowerCase());
        return set;
    }

    private static String nameId(String... parts) {
        return UUID.nameUUIDFromBytes(String.join("/", parts).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String date(long ms) {
        return "/Date(" + ms + ")/";
    }

    private static final Pattern WCF_DATE = Pattern.compile("Date\\((-?\\d+)");

    private static Long dateOf(JsonObject o, String key) {
        String s = str(o, key);
        Matcher matcher = s == null ? null : WCF_DATE.matcher(s);
        return matcher != null && matcher.find() ? Long.parseLong(matcher.group(1)) : null;
    }

    /** The app's query dates are ISO 8601 with an offset (e.g. 2025-06-02T00:00:00+02:00); empty gives null. */
    private static Long iso(String s) {
        return empty(s) ? null : OffsetDateTime.parse(s).toInstant().toEpochMilli();
    }

    private static long nz(Long l) {
        return l == null ? 0 : l;
    }

    private static boolean within(Long t, Long from, Long till) {
        return t != null && (from == null || t >= from) && (till == null || t <= till);
    }

    /** StartDate..EndDate of the item meets from..till; a missing date is open. */
    private static boolean overlaps(JsonObject o, Long from, Long till) {
        Long start = dateOf(o, "StartDate"), end = dateOf(o, "EndDate");
        return (till == null || start == null || start <= till) && (from == null || end == null || end >= from);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
