// Stand-in for the school's servers (stubs/server), written from the app's calls; see stubs/server/README.md.
package com.zc.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school's servers (account verify host, school server inner/outer, classroom and
 * screen-record hosts, file URLs, interaction socket), written from the client's calls as listed in
 * shared/catalog/server-api.md. It binds only to System.getProperty("stub.host", "127.0.0.1"):
 * HTTP on :80 for every host name, HTTPS on :443 for api.screenshare.example, the interaction
 * socket on :7878. State comes from stubs/server/seed.json and lives in memory.
 *
 * Standalone: java -cp ... com.zc.stubserver.StubServer (see README). In-process (tests):
 * ensureStarted() once, reset() before each test.
 */
public final class StubServer {

    /** Key of the JVM-wide handle, so a second class loader (another Robolectric sandbox) reuses the running server. */
    private static final String HANDLE_KEY = "com.zc.stubserver.handle";

    static final int HTTP_PORT = 80;
    static final int HTTPS_PORT = 443;
    static final int IA_PORT = 7878;

    private static Map<String, Object> handle;

    private static HttpServer httpServer;
    private static HttpsServer httpsServer;
    private static IASocketServer iaServer;
    private static volatile Api api;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stub server on " + host() + ": http :80, https :443 (api.screenshare.example), socket :" + IA_PORT);
        Thread.currentThread().join();
    }

    static String host() {
        return System.getProperty("stub.host", "127.0.0.1");
    }

    /** Root folder of the stand-in's own files (seed.json, keystore, placeholders): stubs/server. */
    static File baseDir() {
        String dir = System.getProperty("stub.dir");
        if (dir != null) {
            return new File(dir);
        }
        File f = new File("stubs/server");
        if (!f.isDirectory()) {
            f = new File(System.getProperty("user.dir"), "stubs/server");
        }
        return f;
    }

    /** Starts the three listeners once per JVM; later calls do nothing. */
    @SuppressWarnings("unchecked")
    public static synchronized void ensureStarted() {
        if (handle != null) {
            return;
        }
        Object existing = System.getProperties().get(HANDLE_KEY);
        if (existing instanceof Map) {
            // started by another class loader of this JVM (another Robolectric sandbox)
            handle = (Map<String, Object>) existing;
            return;
        }
        try {
            api = new Api(Seed.load(new File(baseDir(), "seed.json")));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            });

            httpServer = HttpServer.create(new InetSocketAddress(host(), HTTP_PORT), 64);
            httpServer.createContext("/", StubServer::handle);
            httpServer.setExecutor(pool);
            httpServer.start();

            httpsServer = HttpsServer.create(new InetSocketAddress(host(), HTTPS_PORT), 64);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            httpsServer.createContext("/", StubServer::handle);
            httpsServer.setExecutor(pool);
            httpsServer.start();

            iaServer = new IASocketServer(host(), IA_PORT);
            iaServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start on " + host(), e);
        }
        Map<String, Object> h = new HashMap<>();
        h.put("reset", (Runnable) () -> api = new Api(Seed.load(new File(baseDir(), "seed.json"))));
        h.put("forward", (BiFunction<String, String, Boolean>) iaServer::sendForward);
        h.put("gotoClass", (BiFunction<String, String, Boolean>) (user, course) -> {
            String code = api.gotoClassActionCode(course);
            return code != null && iaServer.sendForward(user, code);
        });
        h.put("online", (Predicate<String>) iaServer::isOnline);
        System.getProperties().put(HANDLE_KEY, h);
        handle = h;
    }

    /** Drops every change made through the API and loads the seed data again. */
    public static void reset() {
        ensureStarted();
        ((Runnable) handle.get("reset")).run();
    }

    /**
     * Sends the signed-in student a Forward whose data.actioncode is the given JSON text
     * (e.g. {"actioncode":20,"data":{course}}). Returns false when the student has no connection.
     */
    @SuppressWarnings("unchecked")
    public static boolean sendForward(String userGid, String actionCodeJson) {
        ensureStarted();
        return ((BiFunction<String, String, Boolean>) handle.get("forward")).apply(userGid, actionCodeJson);
    }

    /** Sends the student the GotoClass (20) action carrying the course as course/propertyinfo gives it. */
    @SuppressWarnings("unchecked")
    public static boolean sendGotoClass(String userGid, String courseGid) {
        ensureStarted();
        return ((BiFunction<String, String, Boolean>) handle.get("gotoClass")).apply(userGid, courseGid);
    }

    /** True while the student's socket is connected and signed in. */
    @SuppressWarnings("unchecked")
    public static boolean isOnline(String userGid) {
        ensureStarted();
        return ((Predicate<String>) handle.get("online")).test(userGid);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(baseDir(), "keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = Req.parse(ex);
            resp = api.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, "server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(resp.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** One HTTP answer. */
    static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Resp json(String json) {
            return new Resp(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String text) {
            return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
