/*
 * Stand-in for the Atlas web API server that AWApiCall posts its forms to. HTTP on 127.0.0.1 at
 * an ephemeral port (com.sun.net.httpserver). It checks api_sid/api_secret against its data file
 * (stubs/atlas-api-data.json), serves the activity models (rest, hyperparams, activities; each
 * model's plain text base64-encoded as activity_models) and the latest firmware from that file,
 * and stores the uploaded workouts, tags, activities, raw samples, heart rate, assertions and
 * diagnostics, answering with ids and counts. Start: FakeAtlasApi.start(), then point
 * AWApiCall.apiUrl at url().
 */
package com.dratarel.android.atlasdevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FakeAtlasApi implements AutoCloseable {
    public static final Path DATA = Paths.get("stubs", "atlas-api-data.json");

    // Fields per line of each bulk upload (assertions: at least, a condition may hold commas).
    private static final Map<String, Integer> FIELDS = Map.of("tags", 2, "activities", 18, "raw", 7,
            "heartrate", 7, "assertions", 5, "diagnostics/power", 9, "diagnostics/reset", 4);
    /** The kinds that stored() keeps, in upload order. */
    public static final List<String> KINDS = List.of("workouts", "tags", "activities", "raw", "heartrate", "assertions",
            "diagnostics/power", "diagnostics/reset");

    private final HttpServer server;
    private final JSONObject data;
    private final JSONObject user;
    private final Map<String, List<String>> store = new HashMap<>();
    private int nextWorkoutId = 1;

    public static FakeAtlasApi start() throws IOException {
        return start(DATA);
    }

    public static FakeAtlasApi start(Path dataFile) throws IOException {
        try {
            return new FakeAtlasApi(new JSONObject(Files.readString(dataFile)));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
    }

    private FakeAtlasApi(JSONObject data) throws IOException, JSONException {
        this.data = data;
        this.user = data.getJSONObject("user");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Base address to give AWApiCall.apiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String sid() {
        return user.optString("api_sid");
    }

    public String secret() {
        return user.optString("api_secret");
    }

    /**
     * What was uploaded, one entry per line: "workouts" as id:fields, workout-bound kinds (tags,
     * activities, raw) as workoutId/user:line, "heartrate" as user:line, the rest as sent.
     */
    public synchronized List<String> stored(String kind) {
        return new ArrayList<>(store.getOrDefault(kind, List.of()));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                answer.put("status", "failed").put("errors", new JSONArray().put("POST only"));
            } else if (!sid().equals(form.get("api_sid")) || !secret().equals(form.get("api_secret"))) {
                code = 403;
                answer.put("status", "failed").put("errors", new JSONArray().put("bad api_sid or api_secret"));
            } else {
                String error = route(path, form, answer);
                if (error == null) {
                    answer.put("status", "ok");
                    answer.put("user", new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name")));
                } else {
                    code = error.startsWith("unknown call") ? 404 : 200;
                    answer.put("status", "failed").put("errors", new JSONArray().put(error));
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            answer = new JSONObject();
            try {
                answer.put("status", "failed").put("errors", new JSONArray().put(String.valueOf(e)));
            } catch (JSONException ignored) {
                // put of a string does not fail
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // Fills answer and returns null, or returns what is wrong with the call.
    private synchronized String route(String path, Map<String, String> form, JSONObject answer) throws JSONException {
        switch (path) {
            case "models": {
                JSONArray models = data.getJSONArray("models");
                JSONArray out = new JSONArray();
                for (int i = 0; i < models.length(); i++) {
                    JSONObject m = models.getJSONObject(i);
                    byte[] plain = m.getString("model").getBytes(StandardCharsets.UTF_8);
                    out.put(new JSONObject().put("pk", m.getInt("pk")).put("uid", m.getInt("uid"))
                            .put("slug", m.getString("slug")).put("name", m.getString("name"))
                            .put("is_freestyle", m.getBoolean("is_freestyle")).put("model_sz", plain.length)
                            .put("activity_models", Base64.getEncoder().encodeToString(plain)));
                }
                answer.put("models", out);
                return null;
            }
            case "firmware/latest": {
                JSONObject fw = data.getJSONObject("firmware").optJSONObject(String.valueOf(form.get("model_number")));
                if (fw == null) {
                    return "no firmware for model number " + form.get("model_number");
                }
                answer.put("firmware", new JSONObject().put("stm", fw.getString("stm")).put("nrf", fw.getString("nrf")));
                return null;
            }
            case "workouts/add": {
                String[] keys = {"uuid", "start_timestamp", "end_timestamp", "user", "device", "harvesting_type",
                        "harvesting_round", "harvesting_start_time", "routine_uid", "sample_rate"};
                StringBuilder line = new StringBuilder();
                for (String k : keys) {
                    if (!form.containsKey(k)) {
                        return "missing " + k;
                    }
                    line.append(line.length() == 0 ? "" : ",").append(form.get(k));
                }
                int id = nextWorkoutId++;
                add("workouts", id + ":" + line);
                answer.put("id", id);
                return null;
            }
            default:
                String kind = path.endsWith("/bulk") ? path.substring(0, path.length() - "/bulk".length()) : path;
                if (!FIELDS.containsKey(kind) || !form.containsKey("data")) {
                    return "unknown call " + path;
                }
                String prefix = "";
                if (kind.equals("tags") || kind.equals("activities") || kind.equals("raw")) {
                    int workout = Integer.parseInt(form.getOrDefault("workout", "-1"));
                    if (workout >= nextWorkoutId || workout < (kind.equals("activities") ? 0 : 1)) {
                        return "unknown workout " + workout;
                    }
                    prefix = workout + "/" + form.get("user") + ":";
                } else if (kind.equals("heartrate")) {
                    prefix = form.get("user") + ":";
                }
                List<String> lines = new ArrayList<>();
                for (String line : form.get("data").split("\n")) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    int n = line.split(",", -1).length;
                    if (n < FIELDS.get(kind) || (n > FIELDS.get(kind) && !kind.equals("assertions"))) {
                        return kind + " line with " + n + " fields: " + line;
                    }
                    lines.add(prefix + line);
                }
                for (String line : lines) {
                    add(kind, line);
                }
                answer.put("count", lines.size());
                return null;
        }
    }

    private void add(String kind, String line) {
        store.computeIfAbsent(kind, k -> new ArrayList<>()).add(line);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.ISO_8859_1);
            form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        return form;
    }
}
