// Stand-in for the mall's HTTP server (the real one can't be had): HTTP front end and request routing; it also serves
// the objects that the OSS stand-in (stubs/sdk OSSClient) stores, at the OSS endpoint's address.
package mallstub;

import com.alibaba.sdk.android.oss.OSSClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * JSON-over-POST API of the shopping mall, in memory. Requests arrive through an HTTP proxy setting, so the request
 * line carries absolute URLs; routing uses the URL path (case-insensitive, trailing slash ignored) and the
 * "request" name. The payment services' posts (notices, WeChat's prepay record) are routed by path alone.
 */
public final class MallServer {

    interface Handler { Object handle(Req r) throws Exception; }

    /** Normalised URL path → endpoint key (api.md §1). LIVE and LIVE2 share a path, as do L14 and IPALI. */
    static final Map<String, String> ENDPOINTS = new HashMap<String, String>();
    static {
        String[][] e = {
            {"LOGIN", "/index.php/mall/malluser/index"}, {"MALL", "/index.php/mall/mall/index"},
            {"L6", "/index.php/mall/mallder/index"}, {"L7", "/index.php/mall/logistics/index"},
            {"L13", "/index.php/mall/mallcart/index"}, {"L14", "/index.php/mall/mallorder/index"},
            {"L15", "/index.php/mall/mabout/index"}, {"L17", "/index.php/mall/monepay/index"},
            {"L25", "/index.php/mall/news/index"}, {"L26", "/index.php/mall/jump/index"},
            {"L27", "/index.php/mall/games/index"}, {"L28", "/index.php/mall/moneypay/index"},
            {"WXPAYURL", "/index.php/mall/wxpay/index"}, {"ONEYUAN", "/index.php/mall/monebuy/index"},
            {"SUN", "/index.php/mall/monesun/index"}, {"FUNC", "/index.php/mall/function/index"},
            {"FENQI", "/index.php/mall/devide/index"}, {"VIP", "/index.php/mall/vip/index"},
            {"JIFEN", "/index.php/mall/qmjifen/index"}, {"LIVE", "/index.php/mall/live/index"},
            {"L22", "/index.php/mall/userlogo/index"},
            // payment notices: the notify addresses that the code names or that this server hands out; and the
            // WeChat pay service's record of a prepay order (the stand-in WeChat reads its notify address there)
            {"NOTIFY", "/index.php/mall/mallder/mall"}, {"NOTIFY", "/index.php/mall/monebuy/alipay"},
            {"NOTIFY", "/index.php/mall/monebuy/recalipay"}, {"NOTIFY", "/index.php/mall/live/notify"},
            {"NOTIFY", "/index.php/mall/devide/fenqialipay"}, {"WXNOTIFY", "/index.php/mall/wxpay/notify"},
            {"WXQUERY", "/pay/orderquery"},
        };
        for (String[] x : e) ENDPOINTS.put(x[1], x[0]);
    }

    final Db db;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<Integer, byte[]> pngs = new HashMap<Integer, byte[]>();

    private MallServer(int port) throws IOException {
        db = new Db();
        Accounts.register(this);
        Shop.register(this);
        Orders.register(this);
        Extras.register(this);
        Live.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---------------- public API ----------------

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static MallServer start(int port) {
        try {
            return new MallServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS verification code sent to this phone, or null. */
    public String smsCode(String phone) {
        synchronized (db) { return db.sms.get(phone); }
    }

    /** Changes one of the seed's settings, e.g. "union" to "1" to make the malls one union. */
    public void setting(String key, String value) {
        synchronized (db) { db.settings().put(key, value); }
    }

    public static void main(String[] a) {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        MallServer s = start(port);
        System.out.println("mall server on 127.0.0.1:" + s.port());
    }

    // ---------------- routing ----------------

    void on(String endpoint, String name, Handler h) {
        if (routes.put(endpoint + " " + name, h) != null) throw new IllegalStateException("twice: " + endpoint + " " + name);
    }

    static String normalise(String path) {
        String p = path == null ? "/" : path.toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = normalise(uri.getPath());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (method.equals("GET") || method.equals("HEAD")) {
                get(ex, path);
                return;
            }
            if (!method.equals("POST")) {
                send(ex, 405, "text/plain; charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = read(ex.getRequestBody());
            String ep = ENDPOINTS.get(path);
            // Here a post to /pay/orderquery is answered by the mall server, with a prepay record
            // as text/plain. WeChat Pay's own order query is a separate service that answers in
            // XML with the order's trade state.
            if (ep != null && (ep.endsWith("NOTIFY") || ep.equals("WXQUERY"))) {
                String reply;
                synchronized (db) { reply = Orders.notice(db, ep, body); }
                System.out.println("[mall] " + ep + " " + path);
                send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req;
            try {
                com.google.gson.JsonObject o = Json.parseObject(body);
                String name = o.has("request") && !o.get("request").isJsonNull() ? o.get("request").getAsString() : "";
                Object p = o.has("param") ? Json.toData(o.get("param")) : new Rec();
                req = new Req(ep, name, p instanceof Rec ? (Rec) p : new Rec());
            } catch (RuntimeException bad) {
                json(ex, 400, Rec.of("code", "1001", "msg", "body is not {\"request\":...,\"param\":{...}}"));
                return;
            }
            Handler h = ep == null ? null : routes.get(ep + " " + req.name);
            if (h == null) {
                System.out.println("[mall] unknown " + path + " " + req.name);
                json(ex, 404, Rec.of("code", "1001", "msg", "unknown request " + req.name + " at " + path));
                return;
            }
            Object reply;
            synchronized (db) {
                reply = h.handle(req);
            }
            Object code = reply instanceof Map ? ((Map<?, ?>) reply).get("code") : null;
            System.out.println("[mall] " + ep + " " + req.name + " -> " + code);
            json(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, Rec.of("code", "5000", "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    // ---------------- GET: OSS objects, placeholder images and web pages ----------------

    private void get(HttpExchange ex, String path) throws IOException {
        URI uri = ex.getRequestURI();
        Path root = OSSClient.folder().toPath().toAbsolutePath().normalize();
        Path object = root.resolve("." + uri.getPath()).normalize();
        String oss;
        synchronized (db) { oss = URI.create(db.settings().rec("oss").s("endpoint")).getHost(); }
        if (oss.equalsIgnoreCase(uri.getHost()) && object.startsWith(root) && Files.isRegularFile(object)) {
            String type = URLConnection.guessContentTypeFromName(object.toString());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(object));
            return;
        }
        if (path.matches(".*\\.(png|jpg|jpeg|gif|webp|bmp)$")) {
            send(ex, 200, "image/png", png(path));
            return;
        }
        String html;
        synchronized (db) { html = Extras.page(this, ex.getRequestURI(), path); }
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A 64x64 PNG of one colour picked from the path. */
    private synchronized byte[] png(String path) throws IOException {
        float hue = (path.hashCode() & 0xff) / 256f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.9f);
        byte[] b = pngs.get(rgb);
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            pngs.put(rgb, b);
        }
        return b;
    }
}
