package com.solrimex.www.download;

/**
 * An update on offer: the app's version code (0 for a firmware update, then binVersion names the
 * firmware), its notes, where to fetch it and where it is stored.
 */
public class UpdateInfo {
    private final int versionCode;
    private final String content;
    private final String url;
    private final String filePath;
    private final String binVersion;
    public boolean forceUpdate;

    public UpdateInfo(int versionCode, String content, String url, String filePath, String binVersion, boolean forceUpdate) {
        this.versionCode = versionCode;
        this.content = content;
        this.url = url;
        this.filePath = filePath;
        this.binVersion = binVersion;
        this.forceUpdate = forceUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBinVersion() {
        return binVersion;
    }
}
