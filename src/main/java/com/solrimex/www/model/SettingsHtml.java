/*
 * Produces the HTML shown by the settings web page. page picks a body by action name, while header
 * and footer add the logo, the version and the links for the settings page only. The update body
 * turns two JSON version records from FirmwareUpdater into preview cards whose buttons call
 * window.solrimex.download with the escaped URL.
 */
package com.solrimex.www.model;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.util.FirmwareUpdater;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Locale;

public class SettingsHtml extends HtmlHelper {
    private String siteUrl;
    public static final String SET_ACTION = "ACTION_SET";
    public static final String UPDATE_ACTION = "ACTION_UPDATE";
    public static final String PANO_ACTION = "ACTION_PANO";

    public SettingsHtml() {
        APP app = APP.getInstance();
        siteUrl = APP.get(R.string.MD_SITE);
    }

    /**
     * Only SET_ACTION gets a footer; any other page gets an empty string, and a null page throws
     * on equals.
     */
    public String footer(String page) {
        if(page.equals(SET_ACTION)) {
            return divWithClass("weui-footer",
                    paragraphWithClass("weui-footer__links",
                            linkWithClass("示例平台", "http://www.demo-pano.example", "weui-footer__link")) +
                            paragraphWithClass("weui-footer__text", "Copyright © demo-pano.example"));
        }
        return "";

    }

    public String header(String page) {
        switch(page) {
            case SET_ACTION:
                return "<br><br>" + heading(1, "page-hd-title center", image("images/logo_solrimex.png", "", "90px", "")) +
                        paragraphWithClass("page-hd-desc center", "示例平台" + " V" + Config.getVersionName(APP.getInstance()));
        }
        return "";
    }

    /**
     * Three rows: the welcome guide, a hardware-decoding switch whose state is read from APP's
     * ijkVideo, and a cache-clearing row with an empty span for the size.
     */
    public String settingsPage() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(iconRow("引导页", "window.solrimex.welcome()"))
                .append(switchRow("视频硬解码", "isMediacodec", APP.getInstance().ijkVideo.isMediacodec(),
                "window.solrimex.setMedeaDecode($('#" + "isMediacodec" + ":checked').val())"))
                .append(flexRow("清除缓存", "window.svrvr.clean();$('#getCacheSize').html('')",
                        spanText("getCacheSize", "")));
        return list(buffer.toString());
    }

    /**
     * Reads the three keys in order. The first missing key, or a null version, stops the reads and
     * the remaining values keep their defaults, so a missing url leaves downloadUrl null and the
     * button gets the text "null". Version and message are HTML-encoded; the URL is JS-escaped.
     */
    public String updateItem(JSONObject version, String name, String label) {
        String versionCode = "unKnow", updateMessage = "unKnow", downloadUrl = null;
        {
            try {
                versionCode = version.getString("versionCode");
                updateMessage = version.getString("updateMessage");
                downloadUrl = version.getString("url");
            } catch (Exception e) {

            }
        }
        return formPreview(name, TextUtils.htmlEncode(versionCode), TextUtils.htmlEncode(updateMessage),
                "window.solrimex.download('" + jsStringContent(String.valueOf(downloadUrl)) + "')", label);
    }

    private static String jsStringContent(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || ":/._-?=".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    public String updatePage() {
        return updateItem(FirmwareUpdater.getInstance().getFirmwareConfig(), "相机固件", "下载") + "<br><br>" +
        updateItem(FirmwareUpdater.getInstance().getUpdateConfig(), "Android版本", "更新");
    }

    /**
     * Unknown actions, PANO_ACTION among them, yield an empty string; a null page throws, as any
     * String switch does.
     */
    public String page(String page) {
        switch(page) {
            case SET_ACTION:
                return settingsPage();
            case UPDATE_ACTION:
                return updatePage();
        }
        return "";
    }

}
