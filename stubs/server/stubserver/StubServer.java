// Stand-in for the app's backend, which can't be had: a small working server for tests and the start
// command. Protocol A (POST /v1_1/, signed, over TLS on port 443 only) and protocol B (POST
// :8080/api/Interface/Server), plus the images, pages and uploaded files the answers point at.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static StubServer instance;
    /** The records every answer is computed from; tests read and change them. */
    public final Store store = new Store();
    private final Map<String, Svc> groups = new HashMap<>();
    private final PropertyService property = new PropertyService();
    /** Services (protocol A) or methods (protocol B) that tests make fail: answered with HTTP 500, as a broken backend. */
    public final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Tests set it to hold the next protocol A request that many ms before it is served: an answer that comes late. */
    public volatile long delayNext;

    private StubServer() {
        for (Svc s : new Svc[]{new AppService(), new UserService(), new BesenessService(), new CircleService(),
                new FarmService(), new PinncService(), new RepairService()}) {
            groups.put(s.getClass().getSimpleName().replace("Service", "").toLowerCase(), s);
        }
    }

    /** Starts the one server of this JVM (listeners bound once) with fresh records. */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer s = new StubServer();
            s.reset();
            try {
                s.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not listen", e);
            }
            instance = s;
        }
        return instance;
    }

    /** Fresh records from stubs/data.json (or -Dstub.data). */
    public void reset() {
        synchronized (store) {
            store.load(new File(System.getProperty("stub.data", "stubs/data.json")));
        }
        failing.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[stub] listening");
        Thread.currentThread().join();
    }

    private void listen() throws Exception {
        String h = System.getProperty("stub.host");
        InetAddress host = InetAddress.getByName(h != null ? h : "api.example");
        for (int port : new int[]{80, 8080}) {
            HttpServer srv = HttpServer.create(new InetSocketAddress(host, port), 64);
            serve(srv);
        }
        String ks = System.getProperty("stub.keystore");
        if (ks != null && new File(ks).isFile()) {
            char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Robolectric puts Conscrypt first, and the JDK's TLS classes then fail to initialise: do that now without it.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            if (conscrypt != null) java.security.Security.removeProvider("Conscrypt");
            ssl.createSSLEngine();
            if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1);
            HttpsServer srv = HttpsServer.create(new InetSocketAddress(host, 443), 64);
            srv.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(srv);
        }
    }

    private void serve(HttpServer srv) {
        srv.createContext("/", this::handle);
        srv.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        srv.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ((path.equals("/v1_1") || path.startsWith("/v1_1/")) && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain; charset=utf-8", "仅支持 HTTPS".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1_1") || path.startsWith("/v1_1/")) {
                send(ex, 200, "application/json; charset=utf-8", protocolA(params(ex)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/Interface/Server")) {
                send(ex, 200, "application/json; charset=utf-8", protocolB(params(ex)).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                staticGet(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject protocolA(Ctx c) {
        String service = c.get("service");
        if (failing.contains(service)) throw new IllegalStateException("failing: " + service);
        long delay = delayNext;
        if (delay > 0) {
            delayNext = 0;
            try { Thread.sleep(delay); } catch (InterruptedException ignored) { }
        }
        System.out.println("[stub] A " + service);
        if (!signOk(c.p)) return envelope(406, JsonNull.INSTANCE, "签名错误");
        int dot = service.indexOf('.');
        Svc svc = dot < 0 ? null : groups.get(service.substring(0, dot).toLowerCase());
        Method m = null;
        try {
            if (svc != null) m = svc.getClass().getMethod(service.substring(dot + 1), Ctx.class);
        } catch (NoSuchMethodException ignored) {
        }
        if (m == null) return envelope(400, JsonNull.INSTANCE, "非法请求：" + service);
        try {
            synchronized (store) {
                return envelope(200, (JsonElement) m.invoke(svc, c), "");
            }
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof Svc.Fail)) throw new IllegalStateException(e.getCause());
            Svc.Fail f = (Svc.Fail) e.getCause();
            System.out.println("[stub]   -> ret " + f.ret + " code " + f.code + " " + f.getMessage());
            return f.ret == 200 ? envelope(200, Svc.obj("code", f.code, "message", f.getMessage()), "")
                    : envelope(f.ret, JsonNull.INSTANCE, f.getMessage());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject protocolB(Ctx c) {
        String method = c.get("method");
        if (failing.contains(method)) throw new IllegalStateException("failing: " + method);
        System.out.println("[stub] B " + method);
        JsonObject param = c.get("param").isEmpty() ? new JsonObject() : JsonParser.parseString(c.get("param")).getAsJsonObject();
        try {
            Method m = PropertyService.class.getMethod(method, Store.class, JsonObject.class);
            synchronized (store) {
                return (JsonObject) m.invoke(property, store, param);
            }
        } catch (NoSuchMethodException e) {
            return Svc.obj("code", 1, "data", new com.google.gson.JsonArray(), "message", "未知方法：" + method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    static JsonObject envelope(int ret, JsonElement data, String msg) {
        return Svc.obj("ret", ret, "data", data, "msg", msg);
    }

    /** The sign as HttpSort makes it: text fields but sign, empty ones dropped, sorted, k=v joined by &, md5. */
    static boolean signOk(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString()).equalsIgnoreCase(p.getOrDefault("sign", ""));
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Ctx params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery(), p);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, files);
        else form(new String(body, StandardCharsets.UTF_8), p);
        return new Ctx(store, p, files);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) files.put(name, part);
            else if (name != null) p.put(name, new String(part, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Uploaded files, generated PNG placeholders (/img/) and tiny HTML pages for every other address. */
    private void staticGet(HttpExchange ex, String path) throws IOException {
        System.out.println("[stub] GET " + path);
        if (path.startsWith("/files/")) {
            byte[] f = store.files.get(path.substring(7));
            if (f == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
        } else if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.5f, 0.85f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            String q = ex.getRequestURI().getQuery();
            String html = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>" + path
                    + "</h3><p>" + (q == null ? "" : q) + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
