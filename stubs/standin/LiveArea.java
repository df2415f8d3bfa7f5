// Stand-in for the live share-code API (`live_api` of the config, "http://i.vrportal.example/api/?key=%s"; LiveFragment.loadLiveApi, FragmentMainActivity.showVRLiveDialog): maps the share codes it holds to their streams.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.ServerStandIn.obj;

/**
 * GET /api/?key=CODE on i.vrportal.example (or 203.0.113.10, the address of the app's built-in
 * config) answers {"status":1,"key","title","hlsLiveUrl","RTMPPlayURL","thumb"} for a held code,
 * 404 {"status":0,"info"} for an empty or unknown one. GET /live/STREAM.png is the stream's thumb.
 */
public class LiveArea implements ServerStandIn.Area {
    public static final String HOST = "i.vrportal.example";
    static final String BUILT_IN_HOST = "203.0.113.10";

    /** Share code -> stream name. */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /** Stream name -> title. */
    public final Map<String, String> titles = new LinkedHashMap<>();

    public LiveArea() {
        hold("8866", "showroom", "Showroom live tour");
        hold("2046", "concert", "Concert hall, stage left");
    }

    public void hold(String code, String stream, String title) {
        codes.put(code, stream);
        titles.put(stream, title);
    }

    public String hlsUrl(String stream) {
        return "http://" + HOST + "/live/" + stream + ".m3u8";
    }

    public String rtmpUrl(String stream) {
        return "rtmp://" + HOST + "/live/" + stream;
    }

    @Override
    public ServerStandIn.Reply serve(ServerStandIn.Request q) {
        if (!q.isHost(HOST, BUILT_IN_HOST)) {
            return null;
        }
        if (q.path.equals("/api/") || q.path.equals("/api")) {
            String code = q.param("key");
            String stream = code == null ? null : codes.get(code.trim());
            if (stream == null) {
                return ServerStandIn.Reply.json(404, obj("status", 0, "info", code == null || code.trim().isEmpty() ? "No share code." : "Unknown share code."));
            }
            return ServerStandIn.Reply.json(obj("status", 1, "key", code.trim(), "title", titles.get(stream), "hlsLiveUrl", hlsUrl(stream),
                    "RTMPPlayURL", rtmpUrl(stream), "thumb", "http://" + HOST + "/live/" + stream + ".png"));
        }
        String thumb = q.after("/live/");
        if (thumb != null && thumb.endsWith(".png") && titles.containsKey(thumb.substring(0, thumb.length() - 4))) {
            return ServerStandIn.Reply.bytes("image/png", ServerStandIn.png(160, 80, thumb.hashCode() & 0xffffff));
        }
        return ServerStandIn.Reply.notFound(q.path);
    }
}
