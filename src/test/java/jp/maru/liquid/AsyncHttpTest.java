/*
 * Tests the asynchronous HTTP plugin path over a raw socket: Waiter parks each connection's
 * trigger in a static queue instead of answering, and no bytes come back until the test resumes
 * that trigger. It then expects exactly one executed response, and a disconnect event once the
 * socket closes. Static queues and a counter carry state from the server's threads to the test
 * thread.
 */
package jp.maru.liquid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.maru.liquid.plugin.AsyncHttpServerPlugin;
import jp.maru.liquid.plugin.HttpBasicPlugin;
import jp.maru.liquid.plugin.http.AsyncHttpEvent;
import jp.maru.liquid.plugin.http.AsyncTrigger;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class AsyncHttpTest {

    /** Holds each request's trigger until the test resumes it. */
    public static class Waiter implements AsyncHttpServerPlugin, HttpBasicPlugin {
        /**
         * Filled on a server thread by httpConnected and drained by the test with a timed poll.
         */
        static final BlockingQueue<AsyncTrigger> __triggers = new LinkedBlockingQueue<AsyncTrigger>();
        static final BlockingQueue<AsyncHttpEvent> __disconnected = new LinkedBlockingQueue<AsyncHttpEvent>();
        /**
         * Counts execute calls; the test expects exactly one, even after two resumes.
         */
        static final AtomicInteger __executed = new AtomicInteger();

        private String _bindUri;

        public void init() {}
        public void setBindURI(String bindURI) { _bindUri = bindURI; }
        public String getBindURI() { return _bindUri; }
        /**
         * Only stores the trigger, so the connection stays open with no reply until resume.
         */
        public void httpConnected(AsyncHttpEvent event, AsyncTrigger trigger) { __triggers.add(trigger); }
        public void httpDisconnected(AsyncHttpEvent event) { __disconnected.add(event); }

        public void execute(HttpRequest request, HttpResponse response) throws IOException {
            response.getWriter().print("resumed " + __executed.incrementAndGet());
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        Server.boot();
    }

    @Test
    public void responseWaitsForResumeAndDisconnectIsRaised() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", Server.PORT)) {
            // A raw socket lets the test see that no bytes arrive before resume; HTTP/1.1 requires
            // the Host header.
            socket.getOutputStream().write("GET /async/wait HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            AsyncTrigger trigger = Waiter.__triggers.poll(10, TimeUnit.SECONDS);
            assertNotNull(trigger);
            InputStream in = socket.getInputStream();
            // With a 500 ms read timeout, a read that throws SocketTimeoutException shows that the
            // response is held back.
            socket.setSoTimeout(500);
            assertThrows(SocketTimeoutException.class, in::read);

            // resume is called twice from another thread; the count check below expects the second
            // call not to run execute again.
            Thread resumer = new Thread(() -> {
                try {
                    trigger.resume();
                    trigger.resume();
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
            });
            resumer.start();
            resumer.join();
            // A longer timeout for the real response, which may come over several reads; the loop
            // stops once the text ends with resumed 1.
            socket.setSoTimeout(10000);
            StringBuilder response = new StringBuilder();
            byte[] buffer = new byte[1024];
            while (!response.toString().endsWith("resumed 1")) {
                int read = in.read(buffer);
                // read returns -1 at end of stream, so a connection that closes before the body
                // arrives fails here instead of looping.
                assertTrue(read > 0);
                response.append(new String(buffer, 0, read, StandardCharsets.US_ASCII));
            }
            assertTrue(response.toString().startsWith("HTTP/1.1 200 OK"));
            assertEquals(1, Waiter.__executed.get());
        }
        // The disconnect comes only after try-with-resources has closed the socket, so the poll
        // sits outside the block.
        AsyncHttpEvent event = Waiter.__disconnected.poll(10, TimeUnit.SECONDS);
        assertEquals("/async/wait", event.getRequest().getRequestURI());
        // the other plugged Waiter did not handle this request, so it hears no disconnect
        assertNull(Waiter.__disconnected.poll(1, TimeUnit.SECONDS));
    }
}
