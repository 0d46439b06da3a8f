// Small stand-in for the outside feedback server: takes the multipart feedback upload on
// 127.0.0.1 and stores the text, contact and files in a folder it is given, for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST "/feedback", multipart/form-data with text fields "content" and "contact" and zero or more
 * file parts "file". Stores each upload in <folder>/<n>/ (content.txt, contact.txt, the files)
 * and answers {"code":0}; without content or contact it answers {"code":1,"msg":"..."}
 * (HTTP 200 in both cases).
 */
public class FeedbackServer extends StubServer {
    /** One stored upload. */
    public static class Received {
        public final String content;
        public final String contact;
        public final List<File> files;

        Received(String content, String contact, List<File> files) {
            this.content = content;
            this.contact = contact;
            this.files = files;
        }
    }

    private final List<Received> mReceived = new ArrayList<>();

    public FeedbackServer(int port, File folder) {
        super(port, folder, "/feedback");
    }

    public synchronized List<Received> getReceived() {
        return new ArrayList<>(mReceived);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        String answer;
        if (m == null || !type.startsWith("multipart/form-data") || !m.find()) {
            answer = "{\"code\":1,\"msg\":\"multipart/form-data expected\"}";
        } else {
            answer = store(readAll(ex.getRequestBody()), m.group(1));
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String store(byte[] body, String boundary) throws IOException {
        String content = null, contact = null;
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String name = nm.find() ? nm.group(1) : "";
            if ("file".equals(name)) {
                names.add(fm.find() ? new File(fm.group(1)).getName() : "file" + names.size());
                datas.add(data);
            } else if ("content".equals(name)) {
                content = new String(data, StandardCharsets.UTF_8);
            } else if ("contact".equals(name)) {
                contact = new String(data, StandardCharsets.UTF_8);
            }
            pos = next;
        }
        if (content == null || content.trim().isEmpty()) return "{\"code\":1,\"msg\":\"content missing\"}";
        if (contact == null || contact.trim().isEmpty()) return "{\"code\":1,\"msg\":\"contact missing\"}";
        synchronized (this) {
            File dir = new File(mFolder, String.valueOf(mReceived.size() + 1));
            dir.mkdirs();
            Files.write(new File(dir, "content.txt").toPath(), content.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, "contact.txt").toPath(), contact.getBytes(StandardCharsets.UTF_8));
            List<File> files = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                String n = names.get(i).isEmpty() || names.get(i).equals("content.txt") || names.get(i).equals("contact.txt")
                        ? "file" + i : names.get(i);
                File f = new File(dir, n);
                if (f.exists()) f = new File(dir, i + "_" + n);
                Files.write(f.toPath(), datas.get(i));
                files.add(f);
            }
            mReceived.add(new Received(content, contact, files));
        }
        return "{\"code\":0}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
