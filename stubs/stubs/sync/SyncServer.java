// Stands in for the time-tracker sync server that com.solvador.time.sync.CloudSync and
// com.solvador.time.service.SyncBackgroundService call at the app's sync URL. It keeps in memory what
// each account sends and answers in the JSON of the app's sync/model classes. Image and track files go
// through the blob-storage stand-in; this server keeps only the image rows and way points it is sent.
package stubs.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SyncServer {

    /** What one account has sent, each row by its server key. */
    private static class Store {
        final Map<Long, JsonObject> categories = new LinkedHashMap<>();
        final Map<Long, JsonObject> records = new LinkedHashMap<>();
        final Map<Long, JsonObject> images = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final Map<String, String> accounts;
    private final Map<String, Store> stores = new HashMap<>();
    private long nextKey = 1;

    private SyncServer(int port, Map<String, String> accounts) throws IOException {
        this.accounts = new HashMap<>(accounts);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on this machine; port 0 takes a free port. accounts: e-mail to password. */
    public static SyncServer start(int port, Map<String, String> accounts) throws IOException {
        return new SyncServer(port, accounts);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port then e-mail:password pairs; else -Dsync.port and -Dsync.accounts=a:pw,b:pw. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sync.port", "8089"));
        List<String> pairs = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
                : Arrays.asList(System.getProperty("sync.accounts", "").split(","));
        Map<String, String> accounts = new HashMap<>();
        for (String pair : pairs) {
            int i = pair.indexOf(':');
            if (i > 0) accounts.put(pair.substring(0, i), pair.substring(i + 1));
        }
        SyncServer s = start(port, accounts);
        System.out.println("Sync server on http://localhost:" + s.port() + "/ for " + accounts.keySet());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer = "";
        try {
            String user = user(ex.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"TimeTracker\"");
                status = 401;
            } else {
                // the last path segment names the call, whatever prefix the sync URL has
                String[] path = ex.getRequestURI().getPath().split("/");
                String route = ex.getRequestMethod() + " " + (path.length == 0 ? "" : path[path.length - 1]);
                JsonElement result = answer(stores.computeIfAbsent(user, u -> new Store()), route,
                        query(ex.getRequestURI().getRawQuery()), ex);
                if (result == null) status = 404;
                else answer = result.toString();
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(Store store, String route, Map<String, String> query, HttpExchange ex) {
        switch (route) {
            case "GET TimeTracker":
                return tree(store, null, time(query.get("start")), time(query.get("end")));
            case "POST Categories":
            case "PUT Categories":
                return save(store.categories, body(ex), route.startsWith("POST"), "version");
            case "POST TimeRecord":
            case "PUT TimeRecord":
                return save(store.records, body(ex), route.startsWith("POST"), "version");
            case "GET images":
                JsonArray images = new JsonArray();
                store.images.values().forEach(images::add);
                return images;
            case "POST Images":
                // the app keeps an image's recordKey as its synced version
                return save(store.images, body(ex), true, "recordKey");
            case "GET Location":
                JsonObject record = store.records.get(key(query.get("timeId")));
                return record != null && record.has("wayPoints") ? record.get("wayPoints") : new JsonArray();
            default:
                return null;
        }
    }

    /** POST gives a new server key; every write answers a version above the kept one (and not below the sent one). */
    private JsonObject save(Map<Long, JsonObject> rows, JsonObject row, boolean create, String versionField) {
        Long key = create ? Long.valueOf(nextKey++) : key(row.get("primeKey"));
        JsonObject kept = rows.get(key);
        if (!create && kept == null) return null;
        long keptVersion = kept == null ? 0 : number(kept.get(versionField));
        row.addProperty("primeKey", key);
        row.addProperty(versionField, Math.max(number(row.get(versionField)), keptVersion + 1));
        rows.put(key, row);
        return row;
    }

    /** The categories under parent (null: the top ones), each with its records overlapping the range and its children. */
    private JsonArray tree(Store store, Long parent, LocalDateTime start, LocalDateTime end) {
        JsonArray list = new JsonArray();
        for (JsonObject category : store.categories.values()) {
            Long parentId = key(category.get("parentId"));
            if (parent == null ? parentId == null || !store.categories.containsKey(parentId) : parent.equals(parentId)) {
                Long key = key(category.get("primeKey"));
                JsonArray records = new JsonArray();
                for (JsonObject r : store.records.values()) {
                    if (key.equals(key(r.get("hdtId"))) && !time(r.get("startText").getAsString()).isAfter(end)
                            && !time(r.get("endText").getAsString()).isBefore(start)) records.add(r);
                }
                JsonObject out = category.deepCopy();
                out.add("records", records);
                out.add("children", tree(store, key, start, end));
                list.add(out);
            }
        }
        return list;
    }

    private String user(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getMimeDecoder().decode(header.substring(6)), UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(accounts.get(pair[0])) ? pair[0] : null;
    }

    private static JsonObject body(HttpExchange ex) {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int i = part.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(part.substring(0, i), UTF_8), URLDecoder.decode(part.substring(i + 1), UTF_8));
            }
        }
        return query;
    }

    /** The sync form "d.M.yyyy/H:m", seconds optional. */
    private static LocalDateTime time(String text) {
        String[] n = text.split("\\D+");
        return LocalDateTime.of(Integer.parseInt(n[2]), Integer.parseInt(n[1]), Integer.parseInt(n[0]),
                Integer.parseInt(n[3]), Integer.parseInt(n[4]), n.length > 5 ? Integer.parseInt(n[5]) : 0);
    }

    private static Long key(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long key(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    private static long number(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
