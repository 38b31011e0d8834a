/*
 * Stand-in for the app's own server (the hosts in foundation.WebParams and the other host names the app calls): a small
 * working replacement that answers the endpoints the app calls, in the JSON shapes its beans read, from the data it keeps
 * (loaded from stubs/server/data, changed by the requests it gets) and the files it serves (stubs/server/files).
 * The host names point at this machine through the JVM setting -Djdk.net.hosts.file=stubs/server/hosts; https uses a
 * certificate made by the build (keytool) and a trust store given by -Djavax.net.ssl.trustStore (see pom.xml).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Where the sample data and files live: stubs/server, or the value of -Dstubserver.dir. */
    public static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));

    private static HttpServer http;
    private static HttpsServer https;
    private static final List<Route> routes = new ArrayList<>();
    /** Every request received, newest last, as "METHOD path?query": tests read what the app sent. */
    public static final List<String> log = new ArrayList<>();

    public interface Handler {
        /** Returns a JSON-able object (Map, List, bean), a byte[] or a File. */
        Object handle(Req req) throws Exception;
    }

    /** One request: method, path, query and form parameters, JSON body, path variables, headers. */
    public static final class Req {
        public String method, path, host, body = "";
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> vars = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public String rangeHeader;
        /** The raw query string (null when none), for keys sent more than once. */
        public String query;

        /** Every value of a query key sent once or more (ids=1&ids=2), or of a comma list (ids=1,2). */
        public List<String> params(String name) {
            List<String> out = new ArrayList<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                        for (String v : decode(pair.substring(eq + 1)).split(",")) {
                            if (!v.trim().isEmpty()) out.add(v.trim());
                        }
                    }
                }
            }
            return out;
        }

        public String param(String name) {
            String v = params.get(name);
            if (v == null) v = vars.get(name);
            if (v == null && body.startsWith("{")) {
                Object o = JSON.parseObject(body).get(name);
                v = o == null ? null : String.valueOf(o);
            }
            return v;
        }

        public String param(String name, String def) {
            String v = param(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public JSONObject json() {
            return body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path.replace("*", "\u0000"));
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]*)");
            }
            m.appendTail(sb);
            pattern = Pattern.compile(sb.toString().replace("\u0000", ".*"));
        }
    }

    private StubServer() {
    }

    /** Adds an endpoint: method GET/POST/PUT/DELETE or "*", path with {name} variables and * as a wildcard. */
    public static synchronized void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts the server once per JVM, on ports 80 and 443 of this machine (or -Dstubserver.http/.https). */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        Data.reset();
        Apis.registerAll();
        String address = System.getProperty("stubserver.address");
        InetAddress loopback = address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address);
        http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubserver.http", 80)), 50);
        http.createContext("/", StubServer::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String keystore = System.getProperty("stubserver.keystore");
        if (keystore != null) {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubserver.https", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StubServer::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    /** Runs the server stand-in until the process is stopped (the README's command). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server stand-in answering on ports " + Integer.getInteger("stubserver.http", 80)
                + (https != null ? " and " + Integer.getInteger("stubserver.https", 443) : "") + "; stop it with Ctrl-C");
        Thread.currentThread().join();
    }

    /** Back to the sample data, with an empty request log. */
    public static synchronized void reset() throws Exception {
        start();
        Data.reset();
        synchronized (log) {
            log.clear();
        }
    }

    private static void serve(HttpExchange ex) {
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            // the raw request target: a path starting with "//" (base URL + "/path") would read as a host otherwise
            String target = ex.getRequestURI().toString();
            req.path = target.indexOf('?') < 0 ? target : target.substring(0, target.indexOf('?'));
            req.host = ex.getRequestHeaders().getFirst("Host");
            req.headers = ex.getRequestHeaders();
            req.rangeHeader = ex.getRequestHeaders().getFirst("Range");
            req.query = target.indexOf('?') < 0 ? null : target.substring(target.indexOf('?') + 1);
            parse(req.query, req.params, false);
            req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(req.body, req.params, true);
            synchronized (log) {
                log.add(req.method + " " + ex.getRequestURI());
            }
            Route route = find(req);
            if (route == null) {
                send(ex, 404, "text/plain", ("no endpoint " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = route.handler.handle(req);
            if (out instanceof File) {
                sendFile(ex, req, (File) out);
            } else if (out instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) out);
            } else if (out instanceof Integer) {
                send(ex, (Integer) out, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static synchronized Route find(Req req) {
        String path = decode(req.path);
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equals(req.method)) continue;
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            for (int i = 0; i < r.names.size(); i++) req.vars.put(r.names.get(i), m.group(i + 1));
            return r;
        }
        return null;
    }

    private static void sendFile(HttpExchange ex, Req req, File file) throws Exception {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] all = Files.readAllBytes(file.toPath());
        int from = 0;
        if (req.rangeHeader != null && req.rangeHeader.startsWith("bytes=")) {
            from = Integer.parseInt(req.rangeHeader.substring(6, req.rangeHeader.indexOf('-')));
        }
        if (from > 0 && from < all.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
            byte[] part = new byte[all.length - from];
            System.arraycopy(all, from, part, 0, part.length);
            send(ex, 206, "application/octet-stream", part);
        } else {
            send(ex, 200, "application/octet-stream", all);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** In a form body '+' is a space; in a query it stays a '+'. */
    private static void parse(String query, Map<String, String> into, boolean form) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (!form) pair = pair.replace("+", "%2B");
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
