/*
 * Stand-in for the app's content server, which can't be had here: it serves the
 * channel catalogue (allin1new/<n>/app_icon.jpg, app.txt), the channel databases
 * (allin1new/<app id>/database.db), the daily images (allin1new/dailyimages/<id>.jpg)
 * and the Daily Tunes (Dailytunes/<i>/<i>.png, .txt, .mp3).
 *
 * A static file server over HTTPS on 127.0.0.1 (the app casts to HttpsURLConnection,
 * so plain HTTP won't do). It serves the files under a data directory and answers
 * 404 for anything it doesn't hold, which is how the app learns it has every item.
 * Plain JDK classes only, so tests (also inside Robolectric's sandbox) can start it.
 *
 * From a test:   ContentServer s = ContentServer.start(8443, dataDir, keyStore, "changeit");
 *                s.hide("allin1new/3/database.db"); ... s.unhide(...); s.stop();
 * Standalone:    java contentserver.ContentServer <port> <dataDir> <keystore.p12> <password>
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {

    /*
     * The running server is kept in the system properties, as JDK objects only
     * ({HttpsServer, Set<String> hidden paths}), so it is one per JVM even when
     * several class loaders (Robolectric sandboxes) load this class.
     */
    private static final String RUNNING = "contentserver.ContentServer.running";

    private final HttpsServer server;
    private final Set<String> hidden;

    private ContentServer(HttpsServer server, Set<String> hidden) {
        this.server = server;
        this.hidden = hidden;
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port), serving dataDir with the
     * key pair in the PKCS12 keyStore. If one is already running in this JVM, returns it.
     */
    public static synchronized ContentServer start(int port, File dataDir, File keyStore, String password)
            throws IOException {
        synchronized (RUNNING.intern()) {
            Object[] running = (Object[]) System.getProperties().get(RUNNING);
            if (running != null) {
                return new ContentServer((HttpsServer) running[0], castHidden(running[1]));
            }
            final File root = dataDir.getCanonicalFile();
            if (!root.isDirectory()) {
                throw new IOException("No data directory: " + dataDir);
            }
            final Set<String> hidden = ConcurrentHashMap.newKeySet();
            final HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore, password)));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", exchange -> serve(exchange, root, hidden));
            // The dispatcher thread takes its daemon flag from the thread that starts it:
            // start it from a daemon thread so a forgotten server never keeps a JVM alive.
            Thread starter = new Thread(server::start, "content-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.getProperties().put(RUNNING, new Object[]{server, hidden});
            return new ContentServer(server, hidden);
        }
    }

    /** Stops the server; a later start() starts a new one. */
    public void stop() {
        synchronized (RUNNING.intern()) {
            Object[] running = (Object[]) System.getProperties().get(RUNNING);
            if (running != null && running[0] == server) {
                System.getProperties().remove(RUNNING);
            }
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    /** The port it listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Its root, e.g. "https://127.0.0.1:8443/". */
    public String baseUrl() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Makes the server answer 404 for this path (relative to the data directory, e.g.
     * "allin1new/3/database.db") and everything under it, until unhide(path).
     */
    public void hide(String path) {
        hidden.add(normalize(path));
    }

    public void unhide(String path) {
        hidden.remove(normalize(path));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: ContentServer <port> <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        ContentServer s = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), args[3]);
        System.out.println("Content server on " + s.baseUrl() + " serving " + new File(args[1]).getAbsolutePath());
        new CountDownLatch(1).await(); // runs until killed
    }

    // ------------------------------------------------------------------

    private static SSLContext sslContext(File keyStore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't use key store " + keyStore + ": " + e, e);
        }
    }

    private static void serve(HttpExchange exchange, File root, Set<String> hidden) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                send(exchange, 405, "Method not allowed\n");
                return;
            }
            String path = normalize(exchange.getRequestURI().getPath());
            File file = path.isEmpty() || path.contains("..") ? null : new File(root, path).getCanonicalFile();
            if (file == null || !file.getPath().startsWith(root.getPath() + File.separator)
                    || !file.isFile() || isHidden(path, hidden)) {
                send(exchange, 404, "Not found\n");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean isHidden(String path, Set<String> hidden) {
        for (String h : hidden) {
            if (path.equals(h) || path.startsWith(h + "/")) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".txt")) return "text/plain";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static String normalize(String path) {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> castHidden(Object o) {
        return (Set<String>) o;
    }
}
