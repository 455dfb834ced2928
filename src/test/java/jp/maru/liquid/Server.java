/*
 * Shared test helper that boots the Kernel at most once per JVM and then blocks until the port
 * accepts connections. send and get issue HTTP/1.1 requests to it with an optional cookie and form
 * body.
 */
package jp.maru.liquid;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import jp.maru.liquid.kernel.Kernel;

/**
 * Boots the Kernel once for all test classes and talks HTTP to it on 127.0.0.1.
 */
public class Server {

    public static final int PORT = 8080;

    private static final HttpClient __client =
        HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /**
     * Guarded by the class lock through synchronized boot, so test classes that call boot
     * concurrently start the Kernel only once.
     */
    private static boolean __booted;

    public static synchronized void boot() throws Exception {
        if (!__booted) {
            Kernel.startup();
            __booted = true;
        }
        // Every caller waits for the port, since startup may return before the listener is open;
        // the probe tries 101 times, 100 ms apart, about ten seconds, and then rethrows the last
        // failure.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException ioe) {
                if (i == 100) throw ioe;
                Thread.sleep(100);
            }
        }
    }

    /** GET, or POST of a form when form is given; cookie may be null. */
    public static HttpResponse<String> send(String path, String cookie, String form) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path));
        if (cookie != null) builder.header("Cookie", cookie);
        if (form != null) {
            // The form must already be URL-encoded, because it is sent as given.
            builder.header("Content-Type", "application/x-www-form-urlencoded")
                .POST(BodyPublishers.ofString(form));
        }
        return __client.send(builder.build(), BodyHandlers.ofString());
    }

    public static String get(String path, String cookie) throws Exception {
        return send(path, cookie, null).body();
    }

    /** The name=value part of the response's session cookie. */
    public static String sessionCookie(HttpResponse<?> response) {
        // Takes the first Set-Cookie as the session one; the name=value pair before the first
        // semicolon is what a later Cookie header needs.
        return response.headers().firstValue("Set-Cookie").get().split(";")[0];
    }
}
