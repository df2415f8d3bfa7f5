// Stand-in for the panorama cloud (aaUFrame: PanoramaProjectBind2 project list and creation, LocalPanoramaActivity/PanoramaGroup upload, PhotoUploader upload and AlbumLocalFragment upload query): projects per account, uploaded scenes stored and listed.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.ServerStandIn.obj;

/**
 * Project list: GET api.panorama-host.example/index.php/Api/Pano/panolist/page/P/PageSize/N/openid/OPENID
 * answers {"status":1,"data":{"pano":[{id,title,thumb,date,scenes}],"count"}} newest first (thumb:
 * the newest uploaded scene's first picture, else a placeholder picture).
 * Creation: GET (http or https) www.panorama-host.example/index.php?c=PcClientApi&a=CreatePano
 * with title, user, pass (MD5 hex), openid (the user's own or a sub-account's) answers
 * {"status":1,"info","data":{id,title}} or {"status":0,"info"}.
 * Upload to a project: POST multipart files.example/file/index.php/Home/index/upload2User.html,
 * fields mac, tag, username, password, openid, photo_id, userid, project_id plus the pictures;
 * upload for stitching: POST multipart gpu.vendor.example/file/index.php/Home/index/upload.html,
 * fields tag, mac, photo_id plus the pictures. Both answer {"result":bool,"msg"}; a scene is kept
 * under its tag (a new upload of a tag replaces it).
 * Query: POST .../queryInfo.html, body tags[]=A&tags[]=B, answers {"result":true,"data":[{tag,url,
 * thumb,status}]} for the tags held (status indexes ApiConstants.statusMessages: 1 "Uploaded").
 * Pictures: GET files.example or gpu.vendor.example /file/upload/TAG/NAME.
 */
public class CloudArea implements ServerStandIn.Area {
    public static final String LIST_HOST = "api.panorama-host.example";
    public static final String CREATE_HOST = "www.panorama-host.example";
    public static final String FILES_HOST = "files.example";
    public static final String STITCH_HOST = "gpu.vendor.example";
    static final String API = "/file/index.php/Home/index/";
    static final String PANOLIST = "/index.php/Api/Pano/panolist/";
    public static final int STATUS_UPLOADED = 1;

    public static class Project {
        public final long id;
        public final String openId, title, date;
        public final List<String> sceneTags = new ArrayList<>();

        Project(long id, String openId, String title, String date) {
            this.id = id;
            this.openId = openId;
            this.title = title;
            this.date = date;
        }
    }

    public static class Scene {
        public final String tag, host;
        public final long projectId;
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public int status = STATUS_UPLOADED;

        Scene(String tag, long projectId, String host) {
            this.tag = tag;
            this.projectId = projectId;
            this.host = host;
        }

        public String fileUrl(String name) {
            return "http://" + host + "/file/upload/" + tag + "/" + name;
        }
    }

    private final AccountArea accounts;
    private final Map<Long, Project> projects = new LinkedHashMap<>();
    private final Map<String, Scene> scenes = new LinkedHashMap<>();
    private long nextId = 501;

    public CloudArea(AccountArea accounts) {
        this.accounts = accounts;
        create(accounts.account("demo").openId, "Showroom", "2018-03-01 10:00");
        create(accounts.account("demo").openId, "Factory tour", "2018-03-08 15:30");
        create(accounts.account("demo-east").openId, "East lobby", "2018-03-10 09:15");
    }

    private synchronized Project create(String openId, String title, String date) {
        Project p = new Project(nextId++, openId, title, date);
        projects.put(p.id, p);
        return p;
    }

    public synchronized List<Project> getProjects() {
        return new ArrayList<>(projects.values());
    }

    public synchronized Scene scene(String tag) {
        return scenes.get(tag);
    }

    @Override
    public synchronized ServerStandIn.Reply serve(ServerStandIn.Request q) {
        if (q.isHost(LIST_HOST) && q.path.startsWith(PANOLIST)) {
            return ServerStandIn.Reply.json(list(q.path));
        }
        if (q.isHost(LIST_HOST) && q.path.startsWith("/thumb/") && q.path.endsWith(".png")) {
            return ServerStandIn.Reply.bytes("image/png", ServerStandIn.png(120, 60, q.path.hashCode() & 0xffffff));
        }
        if (q.isHost(CREATE_HOST) && (q.path.equals("/index.php") || q.path.equals("/")) && "PcClientApi".equals(q.param("c"))
                && "CreatePano".equals(q.param("a"))) {
            return ServerStandIn.Reply.json(createPano(q));
        }
        if (!q.isHost(FILES_HOST, STITCH_HOST)) {
            return null;
        }
        String upload = q.after("/file/upload/");
        if (upload != null && upload.indexOf('/') > 0) {
            Scene s = scenes.get(upload.substring(0, upload.indexOf('/')));
            byte[] data = s == null ? null : s.files.get(upload.substring(upload.indexOf('/') + 1));
            return data == null ? ServerStandIn.Reply.notFound(q.path)
                    : ServerStandIn.Reply.bytes(upload.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", data);
        }
        if (q.path.equals(API + "upload2User.html") && q.method.equals("POST")) {
            return ServerStandIn.Reply.json(uploadToProject(q));
        }
        if (q.path.equals(API + "upload.html") && q.method.equals("POST")) {
            return ServerStandIn.Reply.json(uploadForStitch(q));
        }
        if (q.path.equals(API + "queryInfo.html")) {
            return ServerStandIn.Reply.json(query(q));
        }
        return ServerStandIn.Reply.notFound(q.path);
    }

    private Map<String, Object> list(String path) {
        String openId = path.contains("/openid/") ? path.substring(path.indexOf("/openid/") + 8).split("/")[0] : "";
        if (accounts.byOpenId(openId) == null) {
            return obj("status", 0, "info", "Unknown openid.");
        }
        int[] page = AccountArea.PagePath.of(path);
        List<Project> own = new ArrayList<>();
        for (Project p : projects.values()) {
            if (p.openId.equals(openId)) {
                own.add(0, p);
            }
        }
        List<Object> pano = new ArrayList<>();
        for (int i = (page[0] - 1) * page[1]; i < own.size() && pano.size() < page[1]; i++) {
            Project p = own.get(i);
            pano.add(obj("id", p.id, "title", p.title, "thumb", thumb(p), "date", p.date, "scenes", p.sceneTags.size()));
        }
        return obj("status", 1, "data", obj("pano", pano, "count", own.size()));
    }

    private String thumb(Project p) {
        for (int i = p.sceneTags.size() - 1; i >= 0; i--) {
            Scene s = scenes.get(p.sceneTags.get(i));
            if (s != null && !s.files.isEmpty()) {
                return s.fileUrl(s.files.keySet().iterator().next());
            }
        }
        return "http://" + LIST_HOST + "/thumb/" + p.id + ".png";
    }

    /** Whether openId is that of user or of one of its sub-accounts. */
    private boolean mayUse(AccountArea.Account user, String openId) {
        AccountArea.Account owner = accounts.byOpenId(openId);
        return owner != null && (owner == user || owner.parent == user);
    }

    private Map<String, Object> createPano(ServerStandIn.Request q) {
        AccountArea.Account user = accounts.authenticate(q.param("user"), q.param("pass"));
        String title = q.param("title") == null ? "" : q.param("title").trim();
        if (user == null) {
            return obj("status", 0, "info", "Not signed in.");
        }
        if (!mayUse(user, q.param("openid"))) {
            return obj("status", 0, "info", "Not your account.");
        }
        if (title.isEmpty()) {
            return obj("status", 0, "info", "The project needs a title.");
        }
        Project p = create(q.param("openid"), title, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return obj("status", 1, "info", "Created.", "data", obj("id", p.id, "title", p.title));
    }

    private Map<String, Object> uploadToProject(ServerStandIn.Request q) {
        AccountArea.Account user = accounts.authenticate(q.param("username"), q.param("password"));
        if (user == null || !user.userId.equals(q.param("userid")) || !user.openId.equals(q.param("openid"))) {
            return obj("result", false, "msg", "Not signed in.");
        }
        Project p;
        try {
            p = projects.get(Long.parseLong(q.param("project_id")));
        } catch (Exception e) {
            p = null;
        }
        if (p == null || !mayUse(user, p.openId)) {
            return obj("result", false, "msg", "No such project.");
        }
        Scene s = store(q, p.id);
        if (s == null) {
            return obj("result", false, "msg", "Nothing to upload.");
        }
        p.sceneTags.remove(s.tag);
        p.sceneTags.add(s.tag);
        return obj("result", true, "msg", "Uploaded " + s.files.size() + " pictures to " + p.title + ".");
    }

    private Map<String, Object> uploadForStitch(ServerStandIn.Request q) {
        Scene s = store(q, 0);
        return s == null ? obj("result", false, "msg", "Nothing to upload.")
                : obj("result", true, "msg", "Uploaded " + s.files.size() + " pictures for stitching.");
    }

    private Scene store(ServerStandIn.Request q, long projectId) {
        String tag = q.param("tag");
        if (tag == null || tag.isEmpty() || tag.contains("/") || q.parts.isEmpty()) {
            return null;
        }
        Scene old = scenes.remove(tag);
        if (old != null && old.projectId != 0 && projects.containsKey(old.projectId)) {
            projects.get(old.projectId).sceneTags.remove(tag);
        }
        Scene s = new Scene(tag, projectId, q.host);
        for (ServerStandIn.Part part : q.parts) {
            s.files.put(part.fileName, part.data);
        }
        scenes.put(tag, s);
        return s;
    }

    private Map<String, Object> query(ServerStandIn.Request q) {
        List<String> tags = q.params("tags[]");
        if (tags.isEmpty()) {
            return obj("result", false, "msg", "No tags given.");
        }
        List<Object> data = new ArrayList<>();
        for (String tag : tags) {
            Scene s = scenes.get(tag);
            if (s != null) {
                String first = s.fileUrl(s.files.keySet().iterator().next());
                data.add(obj("tag", tag, "url", first, "thumb", first, "status", s.status));
            }
        }
        return obj("result", true, "data", data);
    }
}
