// Local replacement of the backend the rider app talks to (REST API, map web services, Pusher, pushes).
// Not part of the app: started by tests in-process or by hand with main().
package local.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * HTTP on 127.0.0.1:8089 (rider API under /rider/v2/, map services under /maps/api/, /pusher/auth, /ip,
 * /mcash/, /img/, /ambulance/, web pages, and the driver control under /control/), Pusher on 127.0.0.1:8090.
 * The control methods play the driver app.
 */
public class RiderServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8089;
    public static final int PUSHER_PORT = 8090;
    public static final String WEB_URL = "http://" + HOST + ":" + HTTP_PORT + "/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer http;
    final PusherServer pusher = new PusherServer(new InetSocketAddress(HOST, PUSHER_PORT));
    final RiderApi api = new RiderApi(pusher);
    private final Map<String, Resp> brokenOnce = new ConcurrentHashMap<>();

    public static RiderServer start() {
        RiderServer s = new RiderServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + HTTP_PORT + " busy", e);
        }
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rider-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.createContext("/", s::serve);
        s.http.start();
        s.pusher.start();
        // The websocket binds on its own thread: wait until it accepts connections.
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket probe = new java.net.Socket(HOST, PUSHER_PORT)) {
                break;
            } catch (IOException e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            pusher.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Rider server: " + WEB_URL + " (Pusher ws://" + HOST + ":" + PUSHER_PORT + ")");
        Thread.currentThread().join();
    }

    // ---------------- control (the driver app) ----------------

    public List<Map<String, Object>> bookings() { return api.controlBookings(); }

    public Map<String, Object> accept(String bookingId) { return api.accept(bookingId); }

    public Map<String, Object> moveDriver(String bookingId, double latitude, double longitude) { return api.move(bookingId, latitude, longitude); }

    public Map<String, Object> arrive(String bookingId) { return api.arrive(bookingId); }

    public Map<String, Object> startTrip(String bookingId) { return api.startTrip(bookingId); }

    public Map<String, Object> reachStop(String bookingId) { return api.reachStop(bookingId); }

    public Map<String, Object> complete(String bookingId) { return api.complete(bookingId); }

    /** The driver cancels: before accepting it is a rejection (driver_cancelled), after it driver_accepted_cancel. */
    public Map<String, Object> cancel(String bookingId) { return api.driverCancel(bookingId); }

    public List<Map<String, String>> takePushes(String deviceToken) { return api.takePushes(deviceToken); }

    /** A broken backend for error-path tests: the next request to the path (e.g. "/rider/v2/vehicles") gets this reply. */
    public void replyOnce(String path, int status, String body) { brokenOnce.put(path, Resp.text(status, "application/json", body)); }

    /** The back office: marks an account's mobile number unverified and switches its two-factor login. */
    public Map<String, Object> setAccount(String login, boolean verified, boolean twoFactor) { return api.setAccount(login, verified, twoFactor); }

    /** The back office's and the bank's view of an account: profile, password, wallet, free rides, cards, gateway sessions. */
    public Map<String, Object> account(String login) { return api.account(login); }

    /** The back office sets an account's wallet and free rides. */
    public void setBalance(String login, double wallet, int freeRides) { api.setBalance(login, wallet, freeRides); }

    /** The back office replaces the peak periods of the day (start minute, end minute, percent each); returns the old ones. */
    public int[][] setPeaks(int[]... periods) { return api.setPeaks(periods); }

    // ---------------- HTTP plumbing ----------------

    /** One request: verb, path, query + form parameters, headers and the caller's address. */
    static class Req {
        String method, path, remote;
        final Map<String, String> p = new LinkedHashMap<>();
        HttpExchange ex;

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    /** A reply: status, content type, body. */
    static class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(Object o) { return json(200, o); }

        static Resp json(int status, Object o) {
            return new Resp(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String type, String s) {
            return new Resp(status, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = parse(ex);
            resp = route(r);
        } catch (IllegalArgumentException | IllegalStateException e) {
            resp = Resp.json(400, m("code", 400, "error", true, "message", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(500, m("code", 500, "error", true, "message", "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    private Resp route(Req r) {
        String path = r.path;
        Resp broken = brokenOnce.remove(path);
        if (broken != null) {
            return broken;
        }
        if (path.startsWith("/rider/v2/")) {
            return api.handle(path.substring("/rider/v2/".length()), r);
        }
        if (path.startsWith("/maps/api/")) {
            return Resp.json(MapsApi.handle(path.substring("/maps/api/".length()), r));
        }
        if (path.startsWith("/control/")) {
            return control(path.substring("/control/".length()), r);
        }
        if (path.equals("/pusher/auth")) {
            String auth = pusher.sign(r.get("socket_id"), r.get("channel_name"));
            return Resp.json(m("auth", auth));
        }
        if (path.equals("/ip")) {
            return Resp.text(200, "text/plain", r.remote);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Resp(200, "image/png", png(path.substring(5, path.length() - 4)));
        }
        if (path.startsWith("/ambulance/")) {
            return Resp.json(api.ambulance(path.substring("/ambulance/".length()), r));
        }
        if (path.startsWith("/mcash/") && !path.startsWith("/mcash/page")) {
            // The payment address the app asks for; the reference is the path's last segments.
            String ref = path.substring("/mcash/".length());
            return Resp.json(m("statusCode", 1000, "url", WEB_URL + "mcash/page?ref=" + ref.hashCode()));
        }
        return Resp.text(200, "text/html", api.webPage(path, r));
    }

    private Resp control(String action, Req r) {
        String id = r.get("booking_id");
        switch (action) {
            case "bookings": return Resp.json(bookings());
            case "accept": return Resp.json(accept(id));
            case "move": return Resp.json(moveDriver(id, Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude"))));
            case "arrive": return Resp.json(arrive(id));
            case "start": return Resp.json(startTrip(id));
            case "stop_reached": return Resp.json(reachStop(id));
            case "complete": return Resp.json(complete(id));
            case "cancel": return Resp.json(cancel(id));
            case "pushes": return Resp.json(takePushes(r.get("token")));
            case "account": return Resp.json(setAccount(r.get("email"), !"false".equals(r.get("verified")), "true".equals(r.get("twofactor"))));
            default: return Resp.json(404, m("error", true, "message", "Unknown control action " + action));
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r.p);
        } else if (body.length > 0 && (type == null || type.contains("urlencoded"))) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (body.length > 0 && type.contains("json")) {
            JsonObject o = GSON.fromJson(new InputStreamReader(new java.io.ByteArrayInputStream(body), StandardCharsets.UTF_8), JsonObject.class);
            o.entrySet().forEach(e -> r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; a file part becomes "<name>" = "file:<filename>:<size>". */
    private static void multipart(byte[] body, String boundary, Map<String, String> into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            into.put(name.group(1), file.find() ? "file:" + file.group(1) + ":" + content.length()
                    : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 48x48 PNG in a colour taken from the name, with a lighter centre square. */
    static byte[] png(String name) {
        int size = 48, h = name.hashCode();
        int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
        byte[] raw = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                boolean centre = x >= 12 && x < 36 && y >= 12 && y < 36;
                raw[i++] = (byte) (centre ? 255 - r / 2 : r);
                raw[i++] = (byte) (centre ? 255 - g / 2 : g);
                raw[i++] = (byte) (centre ? 255 - b / 2 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
