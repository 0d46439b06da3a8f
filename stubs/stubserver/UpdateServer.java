// Small stand-in for the outside update server: serves the files of a folder it is given (the
// version.ini and the APK) over HTTP on 127.0.0.1, for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * GET "/update/<name>" (or "/<name>") answers the file <folder>/<name>, 404 when there is none.
 * version.ini format (read by UpdateManager / UpdateCheck; comments only on lines of their own):
 * <pre>
 * [alterel.apk]
 * ; versionName of the new APK, its versionCode (compared with the installed one), size in bytes,
 * ; path relative to the server base URL (or a full URL), what is new, 1 for a forced update
 * version=1.0.1
 * versioncode=2
 * size=12345
 * path=alterel.apk
 * desc=What is new
 * force=0
 * </pre>
 */
public class UpdateServer extends StubServer {
    public UpdateServer(int port, File folder) {
        super(port, folder, "/");
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/update/")) path = path.substring("/update/".length());
        String name = path.substring(path.lastIndexOf('/') + 1);
        File f = new File(mFolder, name);
        if (name.isEmpty() || !f.isFile() || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }
}
