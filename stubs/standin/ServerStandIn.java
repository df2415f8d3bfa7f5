// Stand-in for the app's servers (update/config, login, live share codes, articles, stitch templates, panorama cloud): one small HTTP server that is also an HTTP proxy, so the JVM's proxy setting points every server address the app names at it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Answers plain requests ("GET /path" with a Host header), proxy requests ("GET http://host/path")
 * and CONNECT tunnels (TLS ended here with a certificate for the asked host, see TlsCertificate).
 * Each request goes to the first area that claims it; a host registered with forward() is relayed
 * to the same port on 127.0.0.1 instead. One request per connection.
 */
public class ServerStandIn {

    /** A served area: returns null for a request that is not its own. */
    public interface Area {
        Reply serve(Request request) throws IOException;
    }

    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    public static class Request {
        public String method, host, path, query = "";
        public boolean https;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final List<Part> parts = new ArrayList<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        public boolean isHost(String... names) {
            for (String name : names) {
                if (name.equalsIgnoreCase(host)) {
                    return true;
                }
            }
            return false;
        }

        /** The path part after prefix, or null when the path does not start with it. */
        public String after(String prefix) {
            return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
        }

        /** "http(s)://host" as the client asked for it. */
        public String origin() {
            return (https ? "https://" : "http://") + host;
        }

        @Override
        public String toString() {
            return method + " " + origin() + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", utf8(toJson(value)));
        }

        public static Reply text(String type, String text) {
            return new Reply(200, type + "; charset=utf-8", utf8(text));
        }

        public static Reply bytes(String type, byte[] data) {
            return new Reply(200, type, data);
        }

        public static Reply notFound(String what) {
            return new Reply(404, "text/plain; charset=utf-8", utf8("Not found: " + what));
        }
    }

    private static volatile ServerStandIn current;
    private static SSLSocketFactory previousFactory;
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "https.proxyHost", "https.proxyPort"};
    /** The proxy settings before useProxy, which clearProxy puts back. */
    private static String[] previousProxy;

    public final UpdateArea update = new UpdateArea();
    public final AccountArea accounts = new AccountArea();
    public final LiveArea live = new LiveArea();
    public final ArticleArea articles = new ArticleArea();
    public final TemplateArea templates = new TemplateArea();
    public final CloudArea cloud = new CloudArea(accounts);
    private final List<Area> areas = new ArrayList<Area>();
    private final Set<String> forwards = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private TlsCertificate tls;
    private ServerSocket serverSocket;
    private ExecutorService pool;

    public ServerStandIn() {
        Collections.addAll(areas, update, accounts, live, articles, templates, cloud);
    }

    /** Starts listening on 127.0.0.1; 0 takes a free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket listening = serverSocket;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    final Socket socket = listening.accept();
                    pool.execute(() -> handle(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        current = this;
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            pool.shutdownNow();
            serverSocket = null;
        }
        if (current == this) {
            current = null;
        }
    }

    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Requests to host (e.g. the phone's Wi-Fi address) are relayed to the same port on 127.0.0.1, where the app or another stand-in listens. */
    public void forward(String host) {
        forwards.add(host.toLowerCase(Locale.ROOT));
    }

    /** Every request served so far, as "METHOD http://host/path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    synchronized TlsCertificate tls() {
        if (tls == null) {
            tls = new TlsCertificate();
        }
        return tls;
    }

    //region proxy setting

    /**
     * Points the JVM's HTTP and HTTPS proxy at the stand-in on port (localhost and 127.* stay
     * direct) and makes HttpsURLConnection trust the stand-in's certificate authority.
     */
    public static synchronized void useProxy(int port) throws IOException {
        if (previousProxy == null) {
            previousProxy = new String[PROXY_KEYS.length];
            for (int i = 0; i < PROXY_KEYS.length; i++) {
                previousProxy[i] = System.getProperty(PROXY_KEYS[i]);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        ServerStandIn server = current;
        String caPem;
        if (server != null && server.getPort() == port) {
            caPem = server.tls().caPem();
        } else {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/standin/ca.pem").openConnection(Proxy.NO_PROXY);
            caPem = new String(readAll(c.getInputStream()), "UTF-8");
        }
        if (previousFactory == null) {
            previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(TlsCertificate.clientFactory(caPem));
    }

    public static synchronized void clearProxy() {
        for (int i = 0; previousProxy != null && i < PROXY_KEYS.length; i++) {
            if (previousProxy[i] == null) {
                System.clearProperty(PROXY_KEYS[i]);
            } else {
                System.setProperty(PROXY_KEYS[i], previousProxy[i]);
            }
        }
        previousProxy = null;
        if (previousFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
            previousFactory = null;
        }
    }
    //endregion

    //region connection

    private void handle(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] words = requestLine.split(" ");
            Map<String, String> headers = readHeaders(in);
            if (words[0].equals("CONNECT")) {
                String host = words[1].substring(0, words[1].lastIndexOf(':'));
                OutputStream out = socket.getOutputStream();
                out.write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls().serverFactory(host).createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                InputStream sslIn = ssl.getInputStream();
                String line = readLine(sslIn);
                if (line != null && !line.isEmpty()) {
                    String[] sslWords = line.split(" ");
                    // Only the first request inside a tunnel is served, and then the TLS socket is
                    // closed. Every reply is sent with Connection: close, so keep-alive is never
                    // used, unlike a usual HTTP/1.1 server.
                    serve(sslWords[0], sslWords[1], readHeaders(sslIn), sslIn, ssl.getOutputStream(), true, host);
                }
                ssl.close();
            } else {
                serve(words[0], words[1], headers, in, socket.getOutputStream(), false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void serve(String method, String target, Map<String, String> headers, InputStream in, OutputStream out,
                       boolean https, String tunnelHost) throws IOException {
        Request q = new Request();
        q.method = method;
        q.https = https;
        q.headers.putAll(headers);
        String hostPort = tunnelHost != null ? tunnelHost : headers.get("host");
        String pathQuery = target;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            hostPort = slash < 0 ? target.substring(target.indexOf("//") + 2) : target.substring(target.indexOf("//") + 2, slash);
            pathQuery = slash < 0 ? "/" : target.substring(slash);
        }
        String hostOnly = hostPort == null ? "" : hostPort;
        int port = https ? 443 : 80;
        if (hostOnly.lastIndexOf(':') > 0 && !hostOnly.endsWith("]")) {
            port = Integer.parseInt(hostOnly.substring(hostOnly.lastIndexOf(':') + 1));
            hostOnly = hostOnly.substring(0, hostOnly.lastIndexOf(':'));
        }
        q.host = hostOnly.toLowerCase(Locale.ROOT);
        int mark = pathQuery.indexOf('?');
        q.path = mark < 0 ? pathQuery : pathQuery.substring(0, mark);
        q.query = mark < 0 ? "" : pathQuery.substring(mark + 1);
        q.body = readBody(in, headers);
        if (forwards.contains(q.host)) {
            requests.add(q.toString());
            relay(q, pathQuery, port, out);
            return;
        }
        parseForm(q.query, q.params);
        String type = headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(q.body, "UTF-8"), q.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(q, type.substring(type.indexOf("boundary=") + 9));
        }
        requests.add(q.toString());
        Reply reply = null;
        if (q.isHost("127.0.0.1", "localhost") && q.path.equals("/standin/ca.pem")) {
            reply = Reply.text("application/x-pem-file", tls().caPem());
        }
        for (int i = 0; reply == null && i < areas.size(); i++) {
            reply = areas.get(i).serve(q);
        }
        if (reply == null) {
            reply = Reply.notFound(q.toString());
        }
        write(out, reply, method.equals("HEAD"));
    }

    static void write(OutputStream out, Reply reply, boolean headOnly) throws IOException {
        // Any status other than 200, 403 and 404 is sent with the reason phrase "Status" instead
        // of the standard phrase for that code.
        String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : reply.status == 403 ? "Forbidden" : "Status";
        String head = "HTTP/1.1 " + reply.status + " " + reason + "\r\n"
                + "Content-Type: " + reply.type + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: close\r\n\r\n";
        out.write(utf8(head));
        if (!headOnly) {
            out.write(reply.body);
        }
        out.flush();
    }

    private void relay(Request q, String pathQuery, int port, OutputStream out) throws IOException {
        Socket target = new Socket("127.0.0.1", port);
        try {
            StringBuilder head = new StringBuilder(q.method + " " + pathQuery + " HTTP/1.1\r\n");
            for (Map.Entry<String, String> h : q.headers.entrySet()) {
                if (!h.getKey().equals("connection") && !h.getKey().startsWith("proxy-") && !h.getKey().equals("transfer-encoding")
                        && !h.getKey().equals("content-length")) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
            }
            if (q.body.length > 0) {
                head.append("content-length: ").append(q.body.length).append("\r\n");
            }
            head.append("connection: close\r\n\r\n");
            OutputStream to = target.getOutputStream();
            to.write(utf8(head.toString()));
            to.write(q.body);
            to.flush();
            InputStream from = target.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            target.close();
        }
    }
    //endregion

    //region parsing

    /** One CRLF-ended line, read byte by byte so nothing past the head is consumed. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(readExactly(in, size));
                readLine(in);
            }
            readHeaders(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readExactly(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readExactly(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int off = 0;
        while (off < size) {
            int n = in.read(data, off, size - off);
            if (n == -1) {
                throw new IOException("body ended early");
            }
            off += n;
        }
        return data;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            all.write(buffer, 0, n);
        }
        in.close();
        return all.toByteArray();
    }

    private static void parseForm(String form, Map<String, List<String>> params) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = params.get(key);
            if (values == null) {
                params.put(key, values = new ArrayList<>());
            }
            values.add(value);
        }
    }

    private static void parseMultipart(Request q, String boundary) throws IOException {
        byte[] body = q.body;
        byte[] delimiter = utf8("--" + boundary);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length;
            if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
                break;
            }
            headStart += 2;
            int headEnd = indexOf(body, utf8("\r\n\r\n"), headStart);
            int next = indexOf(body, delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            byte[] data = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (fileName != null) {
                q.parts.add(new Part(fileName, data));
            } else if (name != null) {
                List<String> values = q.params.get(name);
                if (values == null) {
                    q.params.put(name, values = new ArrayList<>());
                }
                values.add(new String(data, "UTF-8"));
            }
            start = next;
        }
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int at = head.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = head.indexOf(key);
        }
        return at < 0 ? null : head.substring(at + key.length(), head.indexOf('"', at + key.length()));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
    //endregion

    //region helpers shared by the areas

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex MD5, always 32 digits. */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        appendJson(out, value);
        return out.toString();
    }

    private static void appendJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(first ? "" : ",");
                first = false;
                appendJson(out, String.valueOf(e.getKey()));
                out.append(':');
                appendJson(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                out.append(first ? "" : ",");
                first = false;
                appendJson(out, item);
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '/': out.append("\\/"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        }
    }

    /** A one-colour PNG of width x height, colour 0xRRGGBB. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                packed.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            header[0] = (byte) (width >> 24);
            header[1] = (byte) (width >> 16);
            header[2] = (byte) (width >> 8);
            header[3] = (byte) width;
            header[4] = (byte) (height >> 24);
            header[5] = (byte) (height >> 16);
            header[6] = (byte) (height >> 8);
            header[7] = (byte) height;
            pngChunk(png, "IHDR", header);
            pngChunk(png, "IDAT", packed.toByteArray());
            pngChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        int n = data.length;
        png.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] typeAndData = new byte[4 + n];
        System.arraycopy(type.getBytes("US-ASCII"), 0, typeAndData, 0, 4);
        System.arraycopy(data, 0, typeAndData, 4, n);
        png.write(typeAndData);
        CRC32 crc = new CRC32();
        crc.update(typeAndData);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
    //endregion
}
