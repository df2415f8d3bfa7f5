// Stand-in for the article API (R.string.API_ARTICLE + id and R.string.API_ARTICLE_HTML pages; RichTextViewActivity): the articles it holds, as JSON, as web pages, and their images.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.ServerStandIn.obj;

/**
 * JSON {"id","title","content"} (content is HTML; images as src="upload/...", which the app turns
 * into http://www.panocam.example/upload/...): GET i.panocam.example/index.php?c=api&a=article&id=N
 * and GET i.panocam.example/article/detail/N. Web page: GET i.panocam.example/article/details/N,
 * i.panocam.example/index.php?c=article&id=N and www.panocam.example/?c=article&id=N. Images: GET
 * www.panocam.example/upload/articles/NAME.png. An unknown id is a 404.
 */
public class ArticleArea implements ServerStandIn.Area {
    public static final String HOST = "i.panocam.example";
    public static final String SITE_HOST = "www.panocam.example";

    public static class Article {
        public final int id;
        public final String title, content;

        Article(int id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    public final Map<Integer, Article> articles = new LinkedHashMap<>();

    public ArticleArea() {
        hold(new Article(78, "Updating the camera firmware",
                "<p>Keep the battery above 50% and do not switch the camera off while it updates.</p>"
                        + "<ol><li>Open <b>Update</b> on the user tab while on the Internet and download the camera firmware.</li>"
                        + "<li>Join the camera's Wi-Fi.</li><li>Tap <b>Update now</b>; the app sends the file to all four cameras.</li></ol>"
                        + "<img src=\"upload/articles/78-1.png\">"));
        hold(new Article(88, "Updating the gateway firmware",
                "<p>Update the gateway before the cameras.</p><pre>Download -> join CAMLINK_xxxxxx -> Update now</pre>"
                        + "<p>The Wi-Fi disappears for about two minutes while the gateway restarts.</p>"
                        + "<img src=\"upload/articles/88-1.png\">"));
        hold(new Article(1, "Your first panorama",
                "<h3>Shooting</h3><p>Put the rig at eye height, step out of the frame and press the shutter.</p>"
                        + "<h3>Album</h3><p>Import the scene into a scene folder and upload it to a cloud project.</p>"));
    }

    public void hold(Article article) {
        articles.put(article.id, article);
    }

    @Override
    public ServerStandIn.Reply serve(ServerStandIn.Request q) {
        if (q.isHost(SITE_HOST) && q.path.startsWith("/upload/articles/") && q.path.endsWith(".png")) {
            return ServerStandIn.Reply.bytes("image/png", ServerStandIn.png(320, 180, q.path.hashCode() & 0xffffff));
        }
        String json = null, page = null;
        if (q.isHost(HOST) && q.path.equals("/index.php") && "api".equals(q.param("c")) && "article".equals(q.param("a"))) {
            json = q.param("id");
        } else if (q.isHost(HOST) && q.path.startsWith("/article/detail/")) {
            json = q.after("/article/detail/");
        } else if (q.isHost(HOST) && q.path.startsWith("/article/details/")) {
            page = q.after("/article/details/");
        } else if (q.isHost(HOST, SITE_HOST) && (q.path.equals("/index.php") || q.path.equals("/")) && "article".equals(q.param("c"))) {
            page = q.param("id");
        } else {
            return null;
        }
        Article article = find(json != null ? json : page);
        if (article == null) {
            return json != null ? ServerStandIn.Reply.json(404, obj("status", 0, "info", "No such article."))
                    : ServerStandIn.Reply.notFound(q.path);
        }
        if (json != null) {
            return ServerStandIn.Reply.json(obj("id", article.id, "title", article.title, "content", article.content));
        }
        return ServerStandIn.Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + article.title
                + "</title><base href=\"http://" + SITE_HOST + "/\"></head><body><h1>" + article.title + "</h1>" + article.content + "</body></html>");
    }

    private Article find(String id) {
        try {
            return articles.get(Integer.parseInt(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
