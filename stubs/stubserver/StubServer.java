// Small stand-in base for the outside servers: an HTTP server on 127.0.0.1 that serves one path
// from a folder it is given, for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Starts/stops the loopback server; subclasses answer the requests of {@link #mContext}. */
public abstract class StubServer {
    private final int mPort;
    private final String mContext;
    protected final File mFolder;
    private HttpServer mServer;

    protected StubServer(int port, File folder, String context) {
        mPort = port;
        mFolder = folder;
        mContext = context;
    }

    public synchronized void start() throws IOException {
        if (mServer != null) return;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mServer.createContext(mContext, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    StubServer.this.handle(ex);
                } finally {
                    ex.close();
                }
            }
        });
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The bound port (useful when started with port 0). */
    public synchronized int getPort() {
        return mServer == null ? mPort : mServer.getAddress().getPort();
    }

    protected abstract void handle(HttpExchange ex) throws IOException;
}
