// Stand-in for the aircraft's onboard server (content, tokens, seat pairing, seat player, flight info) used by tests and the README's start command; the real server can't be had.
package onboard;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class OnboardServer {
    static final String DIR = "stubs/server/onboard/", BASE = "http://127.0.0.1:18080/";
    private static OnboardServer running;
    private final HttpServer http;
    private final JsonObject air;
    private final Map<Long, JsonObject> media = new HashMap<>(), series = new HashMap<>();
    private final Set<String> assets = new HashSet<>();
    private boolean paired, playing, trailer;
    private JsonObject loaded; // media on the seat, null when nothing is loaded
    private String audio, subtitle;
    private long posMs, since, track, ttd, ttdAt; // posMs: played before `since`; ttd set at ttdAt

    static class Err extends RuntimeException {
        final int code;
        Err(int c, String m) { super(m); code = c; }
    }

    public static synchronized OnboardServer start() {
        try { return running != null ? running : (running = new OnboardServer()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] a) throws InterruptedException {
        start();
        System.out.println("Onboard server on " + BASE);
        Thread.currentThread().join();
    }

    private OnboardServer() throws IOException {
        JsonObject c = read("content.json");
        air = read("aircraft.json");
        c.getAsJsonObject("media").entrySet().forEach(e -> index(e.getValue().getAsJsonObject(), media));
        c.getAsJsonObject("series").entrySet().forEach(e -> index(e.getValue().getAsJsonObject(), series));
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        synchronized (OnboardServer.class) { if (running == this) running = null; }
    }

    public synchronized void reset() {
        paired = false;
        clear();
        ttd = air.getAsJsonObject("flight").get("timeToDestination").getAsLong();
        ttdAt = System.currentTimeMillis();
    }

    private static JsonObject read(String f) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of(DIR, f))).getAsJsonObject();
    }

    private void index(JsonObject m, Map<Long, JsonObject> into) {
        into.put(m.get("mediaId").getAsLong(), m);
        list(m, "assets").forEach(a -> assets.add(a.getAsJsonObject().get("assetId").getAsString()));
        list(m, "parts").forEach(p -> index(p.getAsJsonObject(), media));
        list(m, "episodes").forEach(p -> index(p.getAsJsonObject(), media));
    }

    private static JsonArray list(JsonObject o, String k) {
        return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] b;
        try {
            String[] p = (x.getRequestURI().getPath() + "/").substring(1).split("/", 2);
            String arg = p[1].replaceAll("/$", "");
            if (p[0].equals("images")) {
                if (!arg.matches("\\w[\\w.-]*") || !Files.isRegularFile(Path.of(DIR, arg))) throw new Err(404, "no such image");
                b = Files.readAllBytes(Path.of(DIR, arg));
                type = "image/png";
            } else if (p[0].equals("stream")) {
                if (!known(arg)) throw new Err(404, "unknown asset");
                b = ("ID3 stream of " + arg + "\n").repeat(64).getBytes(UTF_8);
                type = "audio/mpeg";
            } else b = route(p[0], arg, params(x.getRequestURI().getRawQuery())).toString().getBytes(UTF_8);
        } catch (RuntimeException e) {
            code = e instanceof Err ? ((Err) e).code : 400;
            JsonObject o = new JsonObject();
            o.addProperty("error", e.getMessage());
            b = o.toString().getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> q = new HashMap<>();
        for (String kv : Objects.toString(query, "").split("&")) {
            String[] s = (kv + "=").split("=", 2);
            if (!kv.isEmpty())
                q.put(URLDecoder.decode(s[0], UTF_8), URLDecoder.decode(s[1].replaceAll("=$", ""), UTF_8));
        }
        return q;
    }

    private static long num(String s) {
        try { return Long.parseLong(s); } catch (RuntimeException e) { return -1; }
    }

    private boolean known(String id) { return assets.contains(id) && !id.startsWith("x"); }

    private static JsonObject found(JsonObject o, String what) {
        if (o == null) throw new Err(404, "unknown " + what);
        return o;
    }

    private JsonElement route(String what, String arg, Map<String, String> q) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        switch (what) {
            case "media": return found(media.get(num(arg)), "media");
            case "series": return found(series.get(num(arg)), "series");
            case "seat": return seat(arg, q, now);
            case "token":
                if (!known(arg)) throw new Err(403, "unknown asset");
                o.addProperty("token", UUID.randomUUID().toString());
                o.addProperty("ticket", UUID.randomUUID().toString());
                o.addProperty("serverUrl", BASE + "stream/");
                return o;
            case "flight":
                if (q.containsKey("timeToDestination")) {
                    long n = num(q.get("timeToDestination"));
                    if (n < 0) throw new Err(400, "bad timeToDestination");
                    ttd = n;
                    ttdAt = now;
                }
                o.addProperty("timeToDestination", Math.max(0, ttd - (now - ttdAt) / 60000));
                return o;
        }
        throw new Err(404, "no such endpoint");
    }

    private JsonElement seat(String op, Map<String, String> q, long now) {
        JsonObject seat = air.getAsJsonObject("seat"), o = new JsonObject();
        if (op.equals("pair")) {
            if (!seat.get("pin").getAsString().equals(q.get("pin"))) throw new Err(403, "wrong pin");
            paired = true;
            o.add("name", seat.get("name"));
            return o;
        }
        if (op.equals("unpair")) {
            clear();
            paired = false;
            return o;
        }
        if (!op.matches("state|play|stop|pause|resume|rewind|audio|subtitle")) throw new Err(404, "no such seat command");
        if (!paired) throw new Err(403, "seat not paired");
        if (loaded == null && !op.matches("state|play|stop")) throw new Err(409, "nothing loaded");
        String lang = q.get("lang");
        if (op.matches("audio|subtitle") && (lang == null || lang.isEmpty())) throw new Err(400, "lang missing");
        switch (op) {
            case "play":
                JsonObject m = found(media.get(num(q.get("mediaId"))), "media"), c = null;
                for (JsonElement a : list(m, "assets"))
                    if ("true".equals(String.valueOf(a.getAsJsonObject().get("centric")))) c = a.getAsJsonObject();
                if (c == null && !(m.get("type").getAsString() + m.get("platform").getAsString()).equals("AUDIOCENTRIC"))
                    throw new Err(409, "unavailable");
                JsonArray tracks = list(c, "audioTracks");
                clear();
                loaded = m;
                playing = true;
                since = now;
                audio = q.getOrDefault("audio", tracks.isEmpty() ? null : tracks.get(0).getAsJsonObject().get("language").getAsString());
                subtitle = q.getOrDefault("subtitle", "None");
                trailer = "true".equals(q.get("trailer"));
                track = Math.max(0, num(q.get("track")));
                break;
            case "stop": clear(); break;
            case "pause": posMs = playedMs(now); playing = false; break;
            case "resume": if (!playing) { since = now; playing = true; } break;
            case "rewind": posMs = 0; since = now; break;
            case "audio": audio = lang; break;
            case "subtitle": subtitle = lang; break;
        }
        o.addProperty("mediaId", 0);
        for (String k : new String[] {"mediaId", "type", "title"}) o.add(k, loaded != null ? loaded.get(k) : o.get(k));
        o.addProperty("playing", playing);
        o.addProperty("position", playedMs(now) / 1000);
        o.addProperty("audioLang", audio);
        o.addProperty("subtitleLang", subtitle);
        o.addProperty("trailer", trailer);
        o.addProperty("track", track);
        return o;
    }

    private long playedMs(long now) { return posMs + (playing ? now - since : 0); }

    private void clear() {
        loaded = null;
        playing = trailer = false;
        posMs = track = 0;
        audio = subtitle = null;
    }
}
