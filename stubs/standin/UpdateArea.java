// Stand-in for the app's update/config server (R.string.UpdateCheckerUrl and its Beta twin): the config JSON, the app package and the camera and gateway firmware files it names, and the release history (md/update.txt).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.ServerStandIn.obj;

/**
 * Holds the app releases and the firmware releases; every file is made here at start and the
 * config gives the MD5 of the bytes served. Config (GET i.panocam.example/app/pc/android/config.json
 * or config_beta.json, any query) has the shape of APP's built-in defaultConfigJson: "update" the
 * newest release (the beta one in the beta config), "fr_bin_update" the newest camera firmware with
 * its gateway firmware, "f_bin_update" and "bin_update" older camera firmware,
 * "c_bin_key"/"c_bin_key_min" the entry apps from that version code on use, "fragment" (live_api,
 * left_text), "versionCmdInfo" and "camera_v2_config".
 */
public class UpdateArea implements ServerStandIn.Area {
    public static final String HOST = "i.panocam.example";
    public static final String HISTORY_HOST = "www.panocam.example";
    public static final String HISTORY_PATH = "/app/pc/android/md/update.txt";
    static final String BASE = "/app/pc/android/";
    public static final String PACKAGE = "com.solrimex.www";
    /** Firmware entries from this app version code on use c_bin_key (the newest, with the gateway). */
    public static final int GATEWAY_FIRMWARE_MIN_APP = 17041106;

    public static class AppRelease {
        public final String versionName, notes;
        public final int versionCode;
        public final boolean force;

        AppRelease(String versionName, int versionCode, boolean force, String notes) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.force = force;
            this.notes = notes;
        }

        public String path() {
            return BASE + "apk/app-release" + versionName + ".apk";
        }
    }

    public static class Firmware {
        public final String key, version, notes, gatewayVersion, gatewayNotes;
        public final double minUpdateVersion;

        Firmware(String key, String version, double minUpdateVersion, String notes, String gatewayVersion, String gatewayNotes) {
            this.key = key;
            this.version = version;
            this.minUpdateVersion = minUpdateVersion;
            this.notes = notes;
            this.gatewayVersion = gatewayVersion;
            this.gatewayNotes = gatewayNotes;
        }

        public String path() {
            return BASE + "bin/" + version + "/firmware.bin";
        }

        public String gatewayPath() {
            return BASE + "bin/" + version + "/openwrt-ramips-mt7628-mt7628-" + gatewayVersion + ".bin";
        }
    }

    /** Newest first; the first non-beta one is "update" of config.json, the first beta one that of config_beta.json. */
    public final List<AppRelease> releases = Arrays.asList(
            new AppRelease("4.9.6-beta", 18040201, false, "Beta: interval shooting from the rig panel.\nFaster album import."),
            new AppRelease("4.9.5", 18031501, false, "Uploads to cloud projects and sub-accounts.\nStitch templates are checked by MD5.\nFixes for the live tab."),
            new AppRelease("4.9.0", 17112201, false, "Album with camera scenes and scene folders.\nGateway firmware 2.56 support."),
            new AppRelease("4.3.5", 17041106, false, "Auto, sport, night and manual modes.\nMore stable connection."));
    public final List<Firmware> firmware = Arrays.asList(
            new Firmware("fr_bin_update", "Orbix-V1.52", 1.27, "Update the gateway firmware first.\nGyro data in the photos.\nNight and sport modes.",
                    "2.60", "Interval shooting.\nFaster and more stable connection."),
            new Firmware("f_bin_update", "Orbix-V1.27", 1.24, "Fixes photos failing after the leap second.\nSmoother live preview.", null, null),
            new Firmware("bin_update", "Orbix-V1.00", 1.23, "First release.", null, null));
    public String liveApi = "http://i.vrportal.example/api/?key=%s";
    public String leftText = "4x4K VR panoramic camera", leftUrl = "http://mall.camera-vendor.example/";
    /** Served files by path. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> md5s = new LinkedHashMap<>();

    public UpdateArea() {
        for (AppRelease r : releases) {
            add(r.path(), apk(PACKAGE, r.versionCode, r.versionName));
        }
        for (Firmware f : firmware) {
            // Firmware images are 64 KiB for the camera and 96 KiB for the gateway. Past the
            // header line they are filled from the name alone, so they hold nothing a device could
            // run. Only the header and the MD5 in the config tie them to a release.
            add(f.path(), firmwareImage("camera " + f.version, 64 * 1024));
            if (f.gatewayVersion != null) {
                add(f.gatewayPath(), firmwareImage("openwrt gateway " + f.gatewayVersion, 96 * 1024));
            }
        }
    }

    private void add(String path, byte[] data) {
        files.put(path, data);
        md5s.put(path, ServerStandIn.md5(data));
    }

    /** The MD5 the config gives for path: that of the file as made. */
    public String md5(String path) {
        return md5s.get(path);
    }

    /** Damages the served file at path (its config MD5 stays), as a broken download would be; a second call mends it. */
    public void damage(String path) {
        byte[] data = files.get(path).clone();
        data[data.length / 2] ^= 0x5a;
        files.put(path, data);
    }

    public AppRelease newestRelease(boolean beta) {
        for (AppRelease r : releases) {
            if (r.versionName.contains("beta") == beta) {
                return r;
            }
        }
        return null;
    }

    @Override
    public ServerStandIn.Reply serve(ServerStandIn.Request q) {
        if (q.isHost(HISTORY_HOST) && q.path.equals(HISTORY_PATH)) {
            return ServerStandIn.Reply.text("text/plain", history());
        }
        if (!q.isHost(HOST)) {
            return null;
        }
        if (q.path.equals(BASE + "config.json") || q.path.equals(BASE + "config_beta.json")) {
            return ServerStandIn.Reply.json(config("http://" + q.host, q.path.endsWith("_beta.json")));
        }
        byte[] data = files.get(q.path);
        if (data != null) {
            return ServerStandIn.Reply.bytes(q.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", data);
        }
        return q.path.startsWith(BASE) ? ServerStandIn.Reply.notFound(q.path) : null;
    }

    Map<String, Object> config(String origin, boolean beta) {
        AppRelease app = newestRelease(beta);
        Map<String, Object> config = obj("v", app.versionCode,
                "update", obj("v", "V" + app.versionName, "versionCode", app.versionCode, "url", origin + app.path(), "all", true,
                        "force", app.force, "updateMessage", app.notes),
                "c_bin_key", firmware.get(0).key,
                "c_bin_key_min", GATEWAY_FIRMWARE_MIN_APP,
                "bin_key", firmware.get(1).key);
        for (Firmware f : firmware) {
            Map<String, Object> entry = obj("versionCode", f.version, "md5", md5(f.path()), "url", origin + f.path(),
                    "minUpdateVersion", f.minUpdateVersion);
            if (f.gatewayVersion != null) {
                entry.putAll(obj("routeVersion", f.gatewayVersion, "routeMd5", md5(f.gatewayPath()), "routeUrl", origin + f.gatewayPath(),
                        "routeMessage", f.gatewayNotes));
            }
            entry.put("updateMessage", f.notes);
            config.put(f.key, entry);
        }
        config.put("fragment", obj("isShowV2", 1, "isShowV2In", 1, "live_api", liveApi,
                "left_text", obj("text", leftText, "url", leftUrl, "isShow", true)));
        config.put("versionCmdInfo", obj("isoShutterMin", 1.06, "isoShutterMax", 1.99, "takePhotoIndexMin", 1.11,
                "takePhotoIndexMax", 1.99, "startRecordIndexMin", 1.11, "startRecordIndexMax", 1.99));
        List<Object> options = new ArrayList<>();
        options.add(option("ISO", "ISO", "Auto", true, false, new String[]{"Auto", "100", "200", "400", "800", "1600"},
                new String[]{"Auto", "100", "200", "400", "800", "1600"}));
        options.add(option("EV", "EV_Value", "0.0", true, false, new String[]{"-2.0", "-1.0", "0.0", "+1.0", "+2.0"},
                new String[]{"-2.0", "-1.0", "0.0", "+1.0", "+2.0"}));
        options.add(option("White balance", "AWB", "Auto", true, false, new String[]{"Auto", "Cloudy", "Daylight", "Incandescent"},
                new String[]{"auto", "clouldy", "daylight", "incandescent"}));
        options.add(option("HDR", "HDR", "Off", false, true, new String[]{"Off", "Level 1", "Level 2", "Level 3"},
                new String[]{"0", "1", "2", "3"}));
        config.put("camera_v2_config", options);
        return config;
    }

    private static Map<String, Object> option(String name, String code, String value, boolean photo, boolean photoSync,
                                              String[] shown, String[] codes) {
        return obj("zh", name, "code", code, "value", value, "photo", photo, "video", photo, "photo_sync", photoSync,
                "video_sync", false, "optionsZH", Arrays.asList((Object[]) shown), "optionsCode", Arrays.asList((Object[]) codes), "action", null);
    }

    /** Markdown release history, newest first. */
    String history() {
        StringBuilder md = new StringBuilder("# Release history\n\n");
        for (AppRelease r : releases) {
            md.append("## V").append(r.versionName).append(" (").append(r.versionCode).append(")\n\n");
            for (String line : r.notes.split("\n")) {
                md.append("- ").append(line).append('\n');
            }
            md.append('\n');
        }
        return md.toString();
    }

    /** A firmware image: a text header naming it, then bytes that follow from the name. */
    static byte[] firmwareImage(String name, int size) {
        byte[] data = new byte[size];
        byte[] head = ServerStandIn.utf8("FIRMWARE " + name + "\n");
        System.arraycopy(head, 0, data, 0, head.length);
        int seed = name.hashCode();
        for (int i = head.length; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            data[i] = (byte) (seed >>> 16);
        }
        return data;
    }

    //region app package

    /** A minimal package: a zip holding the binary AndroidManifest.xml of package, versionCode, versionName. */
    static byte[] apk(String packageName, int versionCode, String versionName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("AndroidManifest.xml");
            entry.setTime(946684800000L);
            zip.putNextEntry(entry);
            zip.write(binaryManifest(packageName, versionCode, versionName));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final int VERSION_CODE_ATTR = 0x0101021b, VERSION_NAME_ATTR = 0x0101021c;
    private static final int TYPE_STRING = 0x03, TYPE_INT_DEC = 0x10;

    /**
     * Android's binary XML for &lt;manifest package versionCode versionName&gt;&lt;application/&gt;&lt;/manifest&gt;:
     * string pool (UTF-16), resource map for the two android attributes, namespace and element chunks.
     */
    static byte[] binaryManifest(String packageName, int versionCode, String versionName) {
        String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
                "package", "manifest", "application", packageName, versionName};
        int androidPrefix = 2, androidUri = 3, packageAttr = 4, manifest = 5, application = 6, packageValue = 7, nameValue = 8;
        ByteBuffer pool = le(65536);
        int stringsStart = 28 + 4 * strings.length;
        ByteBuffer data = le(65536);
        pool.putShort((short) 0x0001).putShort((short) 28).putInt(0).putInt(strings.length).putInt(0).putInt(0)
                .putInt(stringsStart).putInt(0);
        for (String s : strings) {
            pool.putInt(data.position());
            data.putShort((short) s.length());
            for (char c : s.toCharArray()) {
                data.putChar(c);
            }
            data.putShort((short) 0);
        }
        while (data.position() % 4 != 0) {
            data.put((byte) 0);
        }
        pool.put(data.array(), 0, data.position());
        pool.putInt(4, pool.position());

        ByteBuffer xml = le(65536);
        xml.putShort((short) 0x0003).putShort((short) 8).putInt(0);
        xml.put(pool.array(), 0, pool.position());
        xml.putShort((short) 0x0180).putShort((short) 8).putInt(16).putInt(VERSION_CODE_ATTR).putInt(VERSION_NAME_ATTR);
        node(xml, 0x0100, 24, 1).putInt(androidPrefix).putInt(androidUri);
        node(xml, 0x0102, 36 + 3 * 20, 1).putInt(-1).putInt(manifest)
                .putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        attribute(xml, androidUri, 0, -1, TYPE_INT_DEC, versionCode);
        attribute(xml, androidUri, 1, nameValue, TYPE_STRING, nameValue);
        attribute(xml, -1, packageAttr, packageValue, TYPE_STRING, packageValue);
        node(xml, 0x0102, 36, 2).putInt(-1).putInt(application)
                .putShort((short) 20).putShort((short) 20).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        node(xml, 0x0103, 24, 2).putInt(-1).putInt(application);
        node(xml, 0x0103, 24, 3).putInt(-1).putInt(manifest);
        node(xml, 0x0101, 24, 3).putInt(androidPrefix).putInt(androidUri);
        xml.putInt(4, xml.position());
        return Arrays.copyOf(xml.array(), xml.position());
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer node(ByteBuffer xml, int type, int size, int line) {
        return xml.putShort((short) type).putShort((short) 16).putInt(size).putInt(line).putInt(-1);
    }

    private static void attribute(ByteBuffer xml, int ns, int name, int raw, int type, int value) {
        xml.putInt(ns).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(value);
    }
    //endregion
}
