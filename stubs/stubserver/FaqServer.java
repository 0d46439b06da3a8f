// Small stand-in for the outside FAQ server: serves the app's Help page (questions on its jobs,
// plain English) over HTTP on 127.0.0.1, for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** GET "/faq" (with any query, e.g. "?lang=en&ver=1") answers the FAQ page as HTML. */
public class FaqServer extends StubServer {
    private static final String[][] FAQ = {
        {"What does Junk Clean remove?", "App caches, folders left behind by removed apps and APK files. Your photos, "
                + "music and documents are not touched. Long press an item to put it on the ignore list."},
        {"What does Memory Boost do?", "It stops the apps running in the background that you tick, to free memory. "
                + "Apps on the ignore list are never stopped."},
        {"Why is my phone hot?", "The CPU Cooler lists the apps that keep the CPU busy; stop them to let the phone cool down."},
        {"What is lag detection?", "It watches for apps that start themselves again and again in the background and "
                + "tells you about them, so you can stop or remove them."},
        {"What is App Standby?", "It puts background apps to sleep until you open them again. It needs the app's "
                + "accessibility service, which you turn on in the phone's settings."},
        {"What does SD insight show?", "How full your storage is, how much space each kind of file takes, and "
                + "whether the card has too many files, is slow or is smaller than it claims."},
        {"Why do I get notifications?", "The app reminds you when memory use is high, when caches grow past the size "
                + "you set, and when storage is almost full."},
        {"How do I change the reminders?", "Open Settings from the menu: there you set the memory level, the cache size "
                + "and how often to be reminded, or turn a reminder off."},
    };

    public FaqServer(int port) {
        super(port, null, "/faq");
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>FAQ</title></head><body>");
        for (String[] qa : FAQ) {
            page.append("<h3>").append(qa[0]).append("</h3><p>").append(qa[1]).append("</p>");
        }
        // LocalWebActivity's JSNotify opens the feedback screen
        page.append("<p><a href=\"javascript:android.toFeedback()\">Still need help? Send us feedback</a></p></body></html>");
        byte[] out = page.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
