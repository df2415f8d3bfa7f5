/*
 * Lists the calls a web page can make into the app, which WebViewBridge implements with
 * @JavascriptInterface on each. Void methods trigger actions such as toasts, opening screens,
 * cache cleanup or ending the camera session. String methods return text or JSON to the page
 * script.
 */
package com.solrimex.www.binding;

public interface JsBridge {
    void show(String message);

    void clean();

    void init(String t);

    void welcome();

    void openRichText(String url, String title);

    void isSuppertShare(boolean support);

    String download(String url, String toast, String path);

    String getUpdateApi();

    String getUpdateBtnName(String version, String toast);

    String getUpdateJson(String toast);

    String getVersion();

    String getFooter(String text);

    String getHeader(String currentUrl);

    String getHtml(String currentUrl);

    void showSource(String html);

    void setMedeaDecode(String h264);

    void connect();

    String getCameraVersion();

    void sendCameraVersion();

    void stopSession();

    void webVR(boolean enabled);

    void setDescription(String txt);

}
