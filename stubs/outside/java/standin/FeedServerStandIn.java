/*
 * Stand-in for the cycle-hire live feed server, which can't be reached here: a small HTTP server on
 * this machine that answers every GET with a feed file. It sets the JVM's http.proxyHost and
 * http.proxyPort to itself, so the app's own feed URL reaches it unchanged.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class FeedServerStandIn {

    /** The sample feed that stubs/outside/resources holds. */
    public static final String SAMPLE_FEED = "/standin/livecyclehireupdates.xml";

    private final HttpServer mServer;
    private volatile byte[] mFeed;
    private volatile int mRequests;

    public FeedServerStandIn() throws IOException {
        mFeed = readSampleFeed();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests++;
            byte[] body = mFeed;
            int status = "GET".equals(exchange.getRequestMethod()) ? 200 : 405;
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) {
                    out.write(body);
                }
            }
        });
    }

    public static byte[] readSampleFeed() throws IOException {
        try (InputStream in = FeedServerStandIn.class.getResourceAsStream(SAMPLE_FEED)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Starts answering and points the JVM's HTTP proxy settings here. */
    public FeedServerStandIn start() {
        mServer.start();
        System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return this;
    }

    /** Answers the next requests with this feed instead. */
    public void serve(byte[] feed) {
        mFeed = feed;
    }

    public int getRequestCount() {
        return mRequests;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }
}
