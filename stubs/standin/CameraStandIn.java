// Stand-in for the single panoramic camera (six lenses) that activity.MainActivity reaches through connect.RemoteCam: JSON commands on its command port, file bytes on its data port.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the camera's state while it runs: session token, settings and their choices, clock, lens,
 * view finder, gyro, Wi-Fi name/password and its card (a temporary folder standing for
 * /tmp/fuse_d, with DCIM/100MEDIA and LOG/Image.info). Every reply is computed from that state and
 * the request. A shot takes the six lenses in turn; after setting the scene name and after each
 * lens the camera sends the notice RemoteCam hands on as event 123456 (MainActivity: the view
 * finder stopped for the shot), so the app asks which lens is at work.
 */
public class CameraStandIn {
    static final String ROOT = "/tmp/fuse_d/";
    static final int STOP_VF_TAKE = 123456;
    static final long CARD_KB = 8L * 1024 * 1024;
    static final String DATE = "yyyy-MM-dd HH:mm:ss";

    public final String host = "127.0.0.1";
    public final String mac = "60:08:70:5a:1c:03";
    public final int port, dataPort;
    public final File card;
    /** The build date the firmware reports (its version is taken from it). */
    public final String build = "Fri Dec 16 14:05:00 CST 2016";

    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, String[]> choices = new LinkedHashMap<>();
    private final ServerSocket commands, data;
    private final LinkedBlockingQueue<Socket> dataLinks = new LinkedBlockingQueue<>();
    private volatile OutputStream client;
    private volatile String cancelled;
    private long clockOffset;
    private int token, lastToken, shots;
    private boolean viewFinder, shooting;
    private int[] gyro = {150, -230, 17620};

    public CameraStandIn() throws Exception {
        InetAddress lo = InetAddress.getByName(host);
        commands = new ServerSocket(0, 5, lo);
        data = new ServerSocket(0, 5, lo);
        port = commands.getLocalPort();
        dataPort = data.getLocalPort();
        card = Files.createTempDirectory("camera-card").toFile();
        new File(card, "DCIM/100MEDIA").mkdirs();
        new File(card, "LOG").mkdirs();
        choose("ISO", "Auto", "Auto", "100", "200", "400", "800", "1600");
        choose("wb", "Automatic", "Automatic", "Incandescent", "D4000", "D5000", "Sunny", "Cloudy");
        choose("EV_Bias", "0", "-2", "-1", "0", "+1", "+2");
        choose("AE_meter", "Center", "Center", "Average", "Spot");
        choose("Air_photo_mode", "off", "on", "off");
        choose("Image_sensor", "sensor1", "sensor1", "sensor2", "sensor3", "sensor4", "sensor5", "sensor6");
        choose("camera_clock", "");
        choose("SSID", "SOLRIMEX_" + mac.replace(":", "").substring(6).toUpperCase());
        choose("Password", "12345678");
        choose("scene_name", "scene");
        clockOffset = new SimpleDateFormat(DATE, Locale.US).parse("2016-01-01 00:00:00").getTime() - System.currentTimeMillis();
        loop(commands, true);
        loop(data, false);
    }

    /** The setting the app reads (solrimex.camera): host:commandPort:dataPort. */
    public String address() {
        return host + ":" + port + ":" + dataPort;
    }

    public synchronized String get(String key) {
        return key.equals("camera_clock") ? clock() : settings.get(key);
    }

    /** The session token handed out, 0 when no session is open. */
    public synchronized int session() {
        return token;
    }

    public synchronized int[] gyro() {
        return gyro.clone();
    }

    /** The shutter button on the camera body: one shot named after the scene_name setting. */
    public synchronized void pressShutter() throws Exception {
        shoot(new JSONObject());
    }

    public File file(String cameraPath) {
        return new File(card, cameraPath.startsWith(ROOT) ? cameraPath.substring(ROOT.length()) : "-");
    }

    public void close() throws IOException {
        commands.close();
        data.close();
    }

    private void choose(String key, String value, String... options) {
        settings.put(key, value);
        choices.put(key, options);
    }

    private void loop(final ServerSocket server, final boolean command) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        if (!command) {
                            dataLinks.offer(s);
                            continue;
                        }
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "camera-command");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException closed) {
                }
            }
        }, "camera-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** Reads JSON objects one after another (no separators, as the rig's) and answers each. */
    private void serve(Socket s) {
        try {
            client = s.getOutputStream();
            RigStandIn.readJson(s, (req, out) -> {
                JSONObject reply;
                try {
                    reply = answer(req);
                } catch (Exception e) {
                    reply = new JSONObject().put("rval", -1).put("msg_id", req.optInt("msg_id"));
                }
                send(reply);
            });
        } catch (Exception e) {
        }
    }

    private void send(JSONObject json) {
        OutputStream out = client;
        try {
            synchronized (this) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
        }
    }

    synchronized JSONObject answer(JSONObject req) throws Exception {
        int id = req.getInt("msg_id");
        String type = req.optString("type"), param = req.optString("param");
        JSONObject r = new JSONObject().put("rval", 0).put("msg_id", id);
        if (id == 257) {
            token = ++lastToken;
            return r.put("param", token);
        }
        if (token == 0 || req.optInt("token") != token) {
            return r.put("rval", -4);
        }
        switch (id) {
            case 258: token = 0; viewFinder = false; return r;
            case 259: viewFinder = true; return r;
            case 260: viewFinder = false; return r;
            case 1:
                return settings.containsKey(type) ? r.put("type", type).put("param", get(type)) : r.put("rval", -9);
            case 2: return set(r, type, param);
            case 3: {
                JSONArray all = new JSONArray();
                for (String key : settings.keySet()) {
                    all.put(new JSONObject().put(key, get(key)));
                }
                return r.put("param", all);
            }
            case 9:
                return choices.containsKey(param)
                        ? r.put("param", param).put("options", new JSONArray(Arrays.asList(choices.get(param))))
                        : r.put("rval", -9);
            case 4:
                RigStandIn.deleteTree(card);
                new File(card, "DCIM/100MEDIA").mkdirs();
                new File(card, "LOG").mkdirs();
                return r;
            case 5: return r.put("type", type).put("param", "" + freeKb());
            case 11:
                return r.put("param", "model: panoramic camera, six lenses\nfw_ver: " + build
                        + "\nfree space: " + freeKb() + "KB\ntotal space: " + CARD_KB + "KB");
            case 13: return r.put("type", "battery").put("param", "" + Math.max(5, 95 - shots));
            case 1282: return list(r, param.split(" ")[0]);
            case 1283: return file(param).isDirectory() ? r.put("pwd", param) : r.put("rval", -26);
            case 1281: return file(param).delete() ? r : r.put("rval", -26);
            case 1285: case 1025: return fetch(r, param, id == 1025);
            case 1286: return receive(r, param, req.getLong("size"), req.optString("md5sum"));
            case 1287: cancelled = param; return r;
            case 769: return shoot(r);
            case 1543: gyro = new int[] {0, 0, 18000}; return r;
            case 1544: {
                for (int i = 0; i < 8; i++) {
                    int v = i >= 1 && i <= 6 ? gyro[(i - 1) / 2] : 0;
                    r.put("data" + i, String.format("%02X", (i % 2 == 1 ? v >> 8 : v) & 0xff));
                }
                return r;
            }
            default: return r.put("rval", -23);
        }
    }

    private JSONObject set(JSONObject r, String type, String value) throws Exception {
        String[] options = choices.get(type);
        boolean ok = options != null && (options.length == 0 ? value.length() > 0 : Arrays.asList(options).contains(value));
        if (type.equals("Password")) {
            ok = value.length() >= 8 && value.length() <= 16;
        } else if (type.equals("camera_clock")) {
            try {
                clockOffset = new SimpleDateFormat(DATE, Locale.US).parse(value).getTime() - System.currentTimeMillis();
            } catch (java.text.ParseException e) {
                ok = false;
            }
        } else if (type.equals("Image_sensor") && viewFinder) {
            ok = false;
        }
        if (!ok) {
            return r.put("rval", -13);
        }
        settings.put(type, value);
        r.put("type", type).put("param", value);
        if (type.equals("scene_name")) {
            viewFinder = false;
            notice();
        }
        return r;
    }

    private String clock() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
    }

    private long freeKb() {
        long used = 0;
        File[] files = new File(card, "DCIM/100MEDIA").listFiles();
        for (File f : files) {
            used += f.length();
        }
        return CARD_KB - used / 1024;
    }

    private JSONObject list(JSONObject r, String dir) throws Exception {
        File[] files = file(dir).listFiles();
        if (files == null) {
            return r.put("rval", -26);
        }
        Arrays.sort(files);
        JSONArray listing = new JSONArray();
        for (File f : files) {
            listing.put(new JSONObject().put(f.getName(), f.length() + " bytes|"
                    + new SimpleDateFormat(DATE, Locale.US).format(new Date(f.lastModified() + clockOffset))));
        }
        return r.put("listing", listing);
    }

    /** Sends a file (or a quarter-size thumbnail of a photo) on the data link opened before the command. */
    private JSONObject fetch(JSONObject r, final String path, boolean thumb) throws Exception {
        File f = file(path);
        final Socket link = link();
        if (!f.isFile()) {
            link.close();
            return r.put("rval", -26);
        }
        final byte[] bytes = thumb ? thumbnail(f) : Files.readAllBytes(f.toPath());
        cancelled = null;
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = link.getOutputStream();
                    for (int i = 0; i < bytes.length && !path.equals(cancelled); i += 4096) {
                        out.write(bytes, i, Math.min(4096, bytes.length - i));
                    }
                    out.flush();
                    send(new JSONObject().put("msg_id", 7).put("type", "get_file_complete").put("param", path));
                    link.close();
                } catch (Exception e) {
                }
            }
        });
        return r.put("size", bytes.length).put("rem_size", 0);
    }

    /** Takes size bytes from the data link into the card; the md5 sent along must match. */
    private JSONObject receive(JSONObject r, final String path, final long size, final String md5) throws Exception {
        final File f = file(path);
        final Socket link = link();
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = link.getInputStream();
                    ByteArrayOutputStream got = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while (got.size() < size && (n = in.read(buf)) > 0) {
                        got.write(buf, 0, n);
                    }
                    link.close();
                    String sum = ServerStandIn.md5(got.toByteArray());
                    boolean ok = got.size() == size && sum.equalsIgnoreCase(md5);
                    if (ok) {
                        Files.write(f.toPath(), got.toByteArray());
                    }
                    send(new JSONObject().put("msg_id", 7).put("type", "put_file_complete")
                            .put("param", path).put("md5sum", sum).put("rval", ok ? 0 : -26));
                } catch (Exception e) {
                }
            }
        });
        return r.put("offset", 0);
    }

    /** The data link the app opened just before its command (older unused ones are dropped). */
    private Socket link() throws Exception {
        Socket link = dataLinks.poll(5, TimeUnit.SECONDS);
        while (!dataLinks.isEmpty()) {
            link.close();
            link = dataLinks.poll();
        }
        return link;
    }

    /** One shot: each lens in turn from the current one writes its JPEG, then Image.info gets the record. */
    private JSONObject shoot(JSONObject r) throws Exception {
        if (shooting) {
            return r.put("rval", -21);
        }
        shooting = true;
        viewFinder = false;
        final int first = Integer.parseInt(settings.get("Image_sensor").replace("sensor", ""));
        final int number = ++shots;
        final String name = settings.get("scene_name");
        background(new Runnable() {
            @Override
            public void run() {
                StringBuilder record = new StringBuilder(name).append('\n');
                try {
                    for (int i = 0; i < 6; i++) {
                        int lens = (first - 1 + i) % 6 + 1;
                        synchronized (CameraStandIn.this) {
                            settings.put("Image_sensor", "sensor" + lens);
                        }
                        notice();
                        Thread.sleep(500);
                        String file = String.format(Locale.US, "SW%04d_%d.jpg", number, lens);
                        photo(new File(card, "DCIM/100MEDIA/" + file), number, lens);
                        synchronized (CameraStandIn.this) {
                            record.append(file).append(' ').append(clock()).append('\n');
                        }
                    }
                    synchronized (CameraStandIn.this) {
                        FileOutputStream info = new FileOutputStream(new File(card, "LOG/Image.info"), true);
                        info.write((record + "1111111111\n").getBytes(StandardCharsets.UTF_8));
                        info.close();
                        settings.put("Image_sensor", "sensor" + first);
                        shooting = false;
                    }
                    notice();
                } catch (Exception e) {
                }
            }
        });
        return r;
    }

    private void notice() {
        try {
            send(new JSONObject().put("msg_id", STOP_VF_TAKE).put("type", "vf_stop").put("param", settings.get("Image_sensor")));
        } catch (Exception e) {
        }
    }

    /** A small real JPEG: its shade tells the shot, its width the lens. */
    private synchronized void photo(File f, int number, int lens) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((number * 47) % 256, 40 * lens, 128));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 20 * lens, 10);
        g.dispose();
        ImageIO.write(img, "jpg", f);
        f.setLastModified(System.currentTimeMillis());
    }

    private static byte[] thumbnail(File f) throws IOException {
        BufferedImage full = ImageIO.read(f);
        BufferedImage img = new BufferedImage(full.getWidth() / 4, full.getHeight() / 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(full, 0, 0, img.getWidth(), img.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void background(Runnable r) {
        Thread t = new Thread(r, "camera-work");
        t.setDaemon(true);
        t.start();
    }
}
