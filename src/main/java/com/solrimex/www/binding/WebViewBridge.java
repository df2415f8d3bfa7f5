/*
 * Exposes app functions to page JavaScript: every JsBridge method carries @JavascriptInterface, so
 * a page can call it once this object is registered with the WebView. Calls fan out to the Toaster
 * for messages, the ActivityLauncher for new screens, the share Button for fades, SettingsHtml for
 * page fragments, and the CameraConnector built in the constructor for camera versions. Markup
 * returned through showSource is parsed into description and imgUrl, which Java code reads through
 * the getters.
 */
package com.solrimex.www.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.solrimex.config.Config;
import com.solrimex.www.activity.RichTextViewActivity;
import com.solrimex.www.activity.WelcomeActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.model.SettingsHtml;
import com.solrimex.www.util.FirmwareUpdater;
import com.solrimex.www.v2Activity.connect.CameraConnector;
import com.ralvino.animation.ViewAnimator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WebViewBridge implements JsBridge {
    private static final String TAG = "WebViewInterface";
    /**
     * webVR latches: once webVR(true) sets it, it stays true, while webVREn always holds the
     * latest value passed in.
     */
    public boolean webVR = false;
    public boolean webVREn = false;
    private Toaster toaster;
    private ActivityLauncher launcher;
    private Button shareButton;

    private SettingsHtml pageInfo;

    /**
     * pageInfo is a fresh SettingsHtml; cameraManager comes from CameraConnector.create with the
     * same activity.
     */
    public WebViewBridge(Activity activity, Toaster test, ActivityLauncher context,
                         Button share) {
        toaster = test;
        launcher = context;
        shareButton = share;

        pageInfo = new SettingsHtml();
        this.activity = activity;

        this.cameraManager = CameraConnector.create(activity);
    }

    /**
     * Null until parse or setDescription runs; parse always leaves it non-null.
     */
    public String getDescription() {
        return description;
    }

    private String description = null;

    /**
     * Null until parse finds a matching img src; each parse resets it to null first.
     */
    private String imgUrl = null;

    public String getImgUrl() {
        return imgUrl;
    }

    Activity activity;
    private CameraConnector cameraManager;

    @Override
    @JavascriptInterface
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    @JavascriptInterface
    public void show(String toast) {
        toaster.show(toast);
    }

    @Override
    @JavascriptInterface
    public void clean() {
        // Cache cleanup runs before the fixed confirmation toast.
        APP.getInstance().cleanCache();
        toaster.show("已清除.");
    }

    @Override
    @JavascriptInterface
    public void init(String deviceId) {
        Intent start = new Intent(launcher.context(), WelcomeActivity.class);
        launcher.start(start);
    }

    @Override
    @JavascriptInterface
    public void welcome() {
        Intent welcome = new Intent(launcher.context(), WelcomeActivity.class);
        launcher.start(welcome);
    }

    @Override
    @JavascriptInterface
    public void openRichText(String url, String title) {
        Intent info = new Intent(launcher.context(),
                RichTextViewActivity.class);
        // The URL and title reach RichTextViewActivity under the extra keys "url" and "title".
        info.putExtra("url", url);
        info.putExtra("title", title);
        launcher.start(info);
    }

    @Override
    @JavascriptInterface
    public void isSuppertShare(boolean isShare) {
        // Fades the share button in when sharing is supported and out otherwise; any exception
        // from the animator is caught and ignored.
        try {
            if (isShare) {
                ViewAnimator.getInstance().fadeIn(shareButton, 200L, 0L);
            } else {
                ViewAnimator.getInstance().fadeOut(shareButton, 200L, 0L);
            }
        } catch (Exception e) {

        }
    }

    @Override
    @JavascriptInterface
    public String download(String url, String width, String height) {

        return height;
    }

    @Override
    @JavascriptInterface
    public String getUpdateApi() {
        // getNetConfigJson is called first and its result discarded; the returned value is
        // getConfigJson.
        APP.getInstance().getNetConfigJson();
        return APP.getInstance().getConfigJson();
    }

    @Override
    @JavascriptInterface
    public String getUpdateBtnName(String version, String filename) {
        String source = "";

        return source;
    }

    @Override
    @JavascriptInterface
    public String getVersion() {
        // A dev build gets "(DEV)" appended straight after the version name, with no space.
        return Config.getVersionName(this.activity)
                + (APP.getInstance().isDev() ? "(DEV)" : "");
    }

    @Override
    @JavascriptInterface
    public String getFooter(String url) {
        return pageInfo.footer(url);
    }

    @Override
    @JavascriptInterface
    public String getHeader(String url) {
        // header(url) is evaluated twice, once for the log line and again for the return value.
        Log.i(TAG, "getHeader:" + pageInfo.header(url));
        return pageInfo.header(url);
    }

    @Override
    @JavascriptInterface
    public String getHtml(String url) {
        return pageInfo.page(url);
    }

    @Override
    @JavascriptInterface
    public void showSource(String html) {
        parse(html);
    }

    @Override
    @JavascriptInterface
    public void setMedeaDecode(String isH264) {
        Log.i(TAG, "setMedeaDecode:" + isH264);
        // Only the exact string "on" enables Mediacodec; any other value, including "ON", disables
        // it, and a null argument throws NullPointerException.
        if (isH264.equals("on")) {
            APP.getInstance().ijkVideo.setMediacodec(
                    true);

        } else {
            APP.getInstance().ijkVideo.setMediacodec(
                    false);
        }
    }

    @Override
    @JavascriptInterface
    public void connect() {
    }

    @Override
    @JavascriptInterface
    public String getCameraVersion() {
        String source = "";
        // When versions[0] is set, indices 0 to 3 are all read, so the array needs at least four
        // slots; otherwise the cached version is shown, with 0.0 treated as unknown. The text
        // carries <br> tags for HTML display.
        String[] str = cameraManager.versions;
        if (str[0] != null) {
            source = "当前相机版本<br>① " + str[0] + " ②:" + str[1] + " ③:" + str[2]
                    + " ④:" + str[3] + "<br>(重新获取)";
        } else {
            if (DownloadManager.getInstance().getCacheVersion() == 0.0) {
                source = "当前相机版本:未知 (重新获取)";
            } else {
                source = "当前相机版本:" + DownloadManager.getInstance().getCacheVersion()
                        + " (重新获取)";
            }

        }
        return source;
    }

    @Override
    @JavascriptInterface
    public void sendCameraVersion() {
        cameraManager.requestVersion();
    }

    @Override
    @JavascriptInterface
    public void stopSession() {
        if (cameraManager != null) cameraManager.release();
    }

    @Override
    @JavascriptInterface
    public String getUpdateJson(String source) {
        // startHttpServer is called on every request, before the JSON is built.
        FirmwareUpdater.getInstance().startHttpServer((Context) activity);
        // Four keys: socketV holds the camera version array, cacheV the cached version, status the
        // updater text, and binVersion the lookup on the incoming source, which is then
        // overwritten with the JSON.
        Map<String, Object> data = new HashMap<>();
        data.put("socketV", cameraManager.versions);
        data.put("cacheV", DownloadManager.getInstance().getCacheVersion());
        data.put("status", FirmwareUpdater.getInstance().statusText);
        data.put("binVersion",
                DownloadManager.getInstance().getBinVersion(source));
        source = new JSONObject(data).toString();
        return source;
    }

    @Override
    @JavascriptInterface
    public void webVR(boolean js) {
        // Example: calls with true then false leave webVR true and webVREn false; false then true
        // leave both true.
        if (!webVR) {
            webVR = js;
        }
        webVREn = js;
        Log.i(TAG, "webVR:" + js);
    }

    public String loadJs() {
        // Sends the full page markup back to showSource. innerHTML leaves out the html element
        // itself, so the tags are re-added. The bridge must be registered as "solrimex".
        return "javascript:window.solrimex.showSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
    }

    /**
     * Resets description to a fixed default and imgUrl to null, then fills them from the page;
     * every meta named description with non-empty content overwrites description, so the last one
     * wins.
     */
    public void parse(String html) {
        description = "用全景摄影记录旅行和生活中的点滴，用照片和亲历的感受去标注地图。";
        imgUrl = null;
        Document doc = org.jsoup.Jsoup.parse(html);

        for (Element meta : doc.select("meta")) {
            if (meta.attr("name").equals("description")
                    && meta.attr("content").length() > 0) {
                description = meta.attr("content");
            }
        }

        // first image hosted on the site, QR codes excluded
        for (Element img : doc.select("img")) {
            String url = img.attr("src");
            // startsWith("http") also admits https URLs; relative sources such as "/a.png" are
            // skipped.
            if (url.startsWith("http") && url.contains("solrimex")
                    && !url.contains("qrcode")) {
                imgUrl = url;
            }
            if (imgUrl != null) {
                break;
            }
        }
    }
}
