package dralevia.talnotia.com.dralevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves what the publisher's and the config host would answer from 127.0.0.1, and routes https
 * for those two host names there inside this JVM. Any other https host gets no route.
 */
public final class TestServer {
    private static final String PORT = "dralevia.test.port";
    private static final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Answers GET path with body from now on; a null body answers 404. */
    public static synchronized String serve(String path, byte[] body) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] answer = bodies.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
                if (answer != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(answer);
                    }
                }
                exchange.close();
            });
            server.start();
            try {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Route() : null);
            } catch (Error alreadySetByAnotherSandbox) {
                // That sandbox's Route reads the port below, so it reaches this server too.
            }
        }
        // Each Robolectric sandbox loads this class anew; the route follows the latest server.
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        if (body == null) bodies.remove(path); else bodies.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static String serve(String path, String body) throws IOException {
        return serve(path, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    public static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Route extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().equals("apps.publisher.example") && !url.getHost().equals("config.example")) {
                throw new IOException("no route to " + url.getHost());
            }
            return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
        }
    }
}
