/* Stand-in for the shop's backend server, which is not available here. It answers the app's
 * REST calls on 127.0.0.1 (HTTPS :443 and HTTP :80) from in-memory data loaded from a seed JSON
 * file; what the app changes changes that memory. Every reply is computed from the data and the
 * request. Started by the tests and by the run command (see README). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One request: its path (without host) and its query and form parameters. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String fallback) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The logged-in user of the access-token parameter, or null. */
        public JSONObject user(Store store) {
            return store.userByToken(get("access-token"));
        }
    }

    public interface Route {
        Object handle(Req req, Store store) throws JSONException;
    }

    /** A route for the logged-in user of the access-token; without one the request is refused. */
    public interface UserRoute {
        Object handle(Req req, Store store, JSONObject user) throws JSONException;
    }

    public static Route signedIn(UserRoute route) {
        return (req, store) -> {
            JSONObject user = req.user(store);
            return user == null ? fail("请先登录") : route.handle(req, store, user);
        };
    }

    private static Backend running;
    private static final AtomicInteger passing = new AtomicInteger();
    private static volatile long lastPassed;
    private final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private ServerSocket[] fronts;

    private Backend(Store store) {
        this.store = store;
        StartRoutes.register(this);
        StoreRoutes.register(this);
        SmsRoutes.register(this);
        CartRoutes.register(this);
        AddressRoutes.register(this);
        CatalogueRoutes.register(this);
        BlueBoxRoutes.register(this);
        BlueBoxApplyRoutes.register(this);
        FeedRoutes.register(this);
        OrderRoutes.register(this);
        LikeRoutes.register(this);
        JinJiRoutes.register(this);
        CommentRoutes.register(this);
        LiveRoutes.register(this);
        ProfileRoutes.register(this);
        GoodsRoutes.register(this);
        CouponRoutes.register(this);
        CardRoutes.register(this);
        InviteRoutes.register(this);
    }

    /** Starts the backend with the seed named by -Dserver.seed (stubs/server/seed.json by default). */
    public static synchronized Backend start() throws Exception {
        stop();
        String seed = System.getProperty("server.seed", "stubs/server/seed.json");
        Backend backend = new Backend(new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))));
        backend.listen(Integer.getInteger("server.https.port", 443), Integer.getInteger("server.http.port", 80));
        running = backend;
        return backend;
    }

    public static synchronized void stop() {
        if (running != null) {
            for (ServerSocket front : running.fronts) {
                try {
                    front.close();
                } catch (IOException ignored) {
                }
            }
            running.http.stop(0);
            running = null;
        }
    }

    public static Store store() {
        return running.store;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void listen(int httpsPort, int httpPort) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("server.keystore", "target/server.jks")),
                "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        fronts = new ServerSocket[]{ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, local), new ServerSocket(httpPort, 50, local)};
        ExecutorService passes = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        for (ServerSocket front : fronts) {
            passes.execute(() -> {
                while (!front.isClosed()) {
                    try {
                        Socket client = front.accept();
                        passes.execute(() -> pass(client, passes));
                    } catch (IOException ignored) {
                    }
                }
            });
        }
    }

    /**
     * The app sends some query values raw (omSaleOrderDetail=[{"mallProductSkuId":"5",...}]), which
     * the JDK server refuses as a bad URI. The fronts on the two ports percent-encode what a URI may
     * not hold in the request line, ask for one request per connection, and hand it to the server.
     */
    private void pass(Socket client, ExecutorService passes) {
        passing.incrementAndGet();
        try (Socket c = client; Socket inner = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            OutputStream to = inner.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (head.size() == 0) {
                    int from = line.indexOf(' ') + 1, end = line.lastIndexOf(' ');
                    StringBuilder target = new StringBuilder();
                    for (char ch : line.substring(from, end).toCharArray()) {
                        target.append(ch > ' ' && ch < 127 && "\"{}|\\^`<>".indexOf(ch) < 0 ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
                    }
                    line = line.substring(0, from) + target + line.substring(end);
                } else if (line.toLowerCase().startsWith("connection:")) {
                    continue;
                }
                head.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            head.write("Connection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            head.writeTo(to);
            passes.execute(() -> {
                try {
                    in.transferTo(to);
                } catch (IOException ignored) {
                }
            });
            inner.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            lastPassed = System.currentTimeMillis();
            passing.decrementAndGet();
        }
    }

    /** Whether no request is open and none ended within the last millis (the tests wait for it). */
    public static boolean quietSince(long since, long millis) {
        return passing.get() == 0 && System.currentTimeMillis() - Math.max(since, lastPassed) >= millis;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            line.append((char) b);
        }
        return line.toString().replace("\r", "");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        Req req = new Req(raw);
        parse(exchange.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                body.write(buffer, 0, len);
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body.toByteArray(), type, req.params);
        } else if (body.size() > 0) {
            parse(body.toString("UTF-8"), req.params);
        }
        // Files under /media/ (images, videos) share one route.
        Route route = routes.get(raw.startsWith("/media/") ? "/media/" : raw);
        int status = 200;
        Object reply;
        try {
            Object result = route == null ? null : route.handle(req, store);
            if (route == null) {
                System.err.println("backend: no route for " + raw);
                status = 404;
                reply = fail("not found").toString();
            } else {
                reply = result instanceof byte[] ? result : result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads "a=1&b=[1,2]" pairs; values may come raw or %-encoded. */
    static void parse(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    public static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("data", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }


    /** One page of a list: {"items":[...],"_meta":{...}} after page and per-page. */
    public static JSONObject page(JSONArray all, Req req) throws JSONException {
        int perPage = Math.max(1, req.getInt("per-page", 20));
        int total = all.length();
        int pageCount = Math.max(1, (total + perPage - 1) / perPage);
        int page = Math.max(1, req.getInt("page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
            items.put(all.get(i));
        }
        JSONObject meta = new JSONObject().put("totalCount", total).put("pageCount", pageCount)
                .put("currentPage", page).put("perPage", perPage);
        return new JSONObject().put("items", items).put("_meta", meta);
    }
}
