/*
 * Stand-in for the conference server, which cannot be reached from here: a small HTTP server on
 * this machine's loopback address. It answers the app's three posts from a conference data file
 * read at start: appRegistration.php gives each new device an id, tables.php sends the tables
 * that are newer than the posted versions, registration.php (updateToken) replaces a stored token.
 */
package conference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConferenceServer {

    /** Tables under the server's names, and their "versions". */
    private final JSONObject data;
    private final Map<String, Integer> devices = new HashMap<>();
    /** Tokens of the registered devices. */
    public final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    /** Paths of the requests received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;

    public ConferenceServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Starts on a free loopback port and returns the server's address. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        int status = 200;
        String reply;
        try {
            if (path.equals("/mobile/api/appRegistration.php")) {
                reply = register(form);
            } else if (path.equals("/software/api/tables.php")) {
                reply = tables(form);
            } else if (path.equals("/software/api/registration.php") && "updateToken".equals(form.get("action"))) {
                reply = updateToken(form);
            } else {
                status = 404;
                reply = "{\"error\":\"unknown request\"}";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A device seen before keeps its id; a new one gets the next. */
    private synchronized String register(Map<String, String> form) throws JSONException {
        Integer id = devices.get(form.get("uid"));
        if (id == null) {
            id = devices.size() + 1;
            devices.put(form.get("uid"), id);
        }
        if (form.containsKey("token")) tokens.add(form.get("token"));
        return new JSONObject().put("id", id).toString();
    }

    /** Sends every table whose version is newer than the posted one, or update false. */
    private String tables(Map<String, String> form) throws JSONException {
        JSONObject posted = new JSONObject(form.containsKey("versions") ? form.get("versions") : "{}");
        JSONObject versions = data.getJSONObject("versions");
        JSONObject reply = new JSONObject();
        for (Iterator<String> names = versions.keys(); names.hasNext(); ) {
            String name = names.next();
            if (posted.optInt(name) < versions.getInt(name)) {
                reply.put(name, data.getJSONArray(name));
            }
        }
        boolean update = reply.length() > 0;
        if (update) reply.put("versions", versions);
        return reply.put("update", update).toString();
    }

    private synchronized String updateToken(Map<String, String> form) throws JSONException {
        tokens.remove(form.get("old"));
        tokens.add(form.get("token"));
        return new JSONObject().put("success", true).toString();
    }
}
