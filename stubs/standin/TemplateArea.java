// Stand-in for the stitch-template server (connect/model/CameraTmpModel): the template zip of each rig MAC it holds, and that zip's MD5.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.ServerStandIn.obj;

/**
 * GET www.panocam.example/iclient/template_v2/MAC.zip (any query) is the zip, holding MAC.mp4 (the
 * template video JNIStitch.createTable reads); GET www.panocam.example/?c=clientApi&a=getTempMd5&mac=MAC
 * answers {"status":1,"mac","encode":MD5 of that zip}. MAC is lowercase hex without separators,
 * as CameraTmpModel sends it; an unknown MAC is a 404.
 */
public class TemplateArea implements ServerStandIn.Area {
    public static final String HOST = "www.panocam.example";
    static final String ZIP_PATH = "/iclient/template_v2/";

    /** The MACs it holds a template for. */
    private final Set<String> macs = new HashSet<>();

    public TemplateArea() {
        macs.add(normalise("0C:8C:24:A1:B2:C3")); // the gateway of standin.RigStandIn
    }

    public static String normalise(String mac) {
        return mac.toLowerCase().replace(":", "").replace("-", "");
    }

    /** The zip served for mac, null when none is held. */
    public synchronized byte[] zip(String mac) {
        String key = normalise(mac);
        if (!macs.contains(key)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry(key + ".mp4");
            entry.setTime(946684800000L);
            zip.putNextEntry(entry);
            zip.write(video(key));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String md5(String mac) {
        byte[] zip = zip(mac);
        return zip == null ? null : ServerStandIn.md5(zip);
    }

    /** An MP4 "ftyp" box followed by a "free" box naming the rig. */
    private static byte[] video(String mac) {
        byte[] note = ServerStandIn.utf8("stitch template " + mac);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", ServerStandIn.utf8("isom\0\0\2\0isomiso2mp41"));
        box(out, "free", note);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] data) {
        int size = 8 + data.length;
        out.write(size >> 24);
        out.write(size >> 16);
        out.write(size >> 8);
        out.write(size);
        byte[] t = ServerStandIn.utf8(type);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
    }

    @Override
    public ServerStandIn.Reply serve(ServerStandIn.Request q) {
        if (!q.isHost(HOST)) {
            return null;
        }
        String file = q.after(ZIP_PATH);
        if (file != null && file.endsWith(".zip")) {
            byte[] zip = zip(file.substring(0, file.length() - 4));
            return zip == null ? ServerStandIn.Reply.notFound(q.path) : ServerStandIn.Reply.bytes("application/zip", zip);
        }
        if (q.path.equals("/") && "clientApi".equals(q.param("c")) && "getTempMd5".equals(q.param("a"))) {
            String mac = q.param("mac") == null ? "" : normalise(q.param("mac"));
            String md5 = md5(mac);
            return md5 == null ? ServerStandIn.Reply.json(404, obj("status", 0, "info", "No template for this MAC."))
                    : ServerStandIn.Reply.json(obj("status", 1, "mac", mac, "encode", md5));
        }
        return null;
    }
}
