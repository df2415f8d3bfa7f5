package com.solrimex.www.download;

import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.ralvino.util.NoSqlHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Keeps the firmware versions the update screens compare: the cameras' (as they report it), the
 * gateway's (route), the firmware files downloaded to the phone (local) and the newest ones the
 * remote config offers (cloud). Versions are numbers taken from texts like "Orbix-V1.49", "V1.25"
 * or "2.56"; a version that is not known reads as the version of the tag (1.11 for
 * "Panocam-V1.11").
 */
public class DownloadManager {
    private static final String KEY_CAMERA = "DownloadManager.cameraVersion";
    private static final String KEY_GATEWAY = "DownloadManager.gatewayVersion";
    private static final String KEY_LATEST_ROUTE = "DownloadManager.latestRouteVersion";
    private static final String KEY_ROUTE_MD5 = "DownloadManager.routeMd5";
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private static DownloadManager instance;

    private double unknownVersion = 1.11;
    private String cameraVersion;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The version text that stands for "not known", e.g. "Panocam-V1.11". */
    public void setVersionTag(String tag) {
        Double value = numberIn(tag);
        if (value != null) {
            unknownVersion = value;
        }
    }

    /** The number of a version text; the unknown version when it holds none. */
    public double parseVersion(String version) {
        Double value = numberIn(version);
        return value == null ? unknownVersion : value;
    }

    public double getVersionValue(String version) {
        return parseVersion(version);
    }

    private static Double numberIn(String version) {
        if (version == null) {
            return null;
        }
        int v = Math.max(version.lastIndexOf('V'), version.lastIndexOf('v'));
        Matcher m = NUMBER.matcher(version.substring(v + 1));
        if (!m.find()) {
            m = NUMBER.matcher(version);
            if (!m.find()) {
                return null;
            }
        }
        return Double.parseDouble(m.group());
    }

    //region camera firmware

    /** A camera reported its firmware version; it is also kept for the next start. */
    public void setCameraVersion(String version) {
        cameraVersion = version;
        NoSqlHelper.putString(KEY_CAMERA, version);
    }

    /** The version the connected cameras reported in this run. */
    public double getCameraVersion() {
        return parseVersion(cameraVersion);
    }

    /** The camera version last reported, also from an earlier run; 0.0 when none was ever. */
    public double getCacheVersion() {
        Double value = numberIn(NoSqlHelper.getString(KEY_CAMERA));
        return value == null ? 0.0 : value;
    }

    /** The version of the camera firmware downloaded to the phone. */
    public double getLocalCameraVersion() {
        return parseVersion(NoSqlHelper.getString(R.string.NoSql_LocalVision));
    }

    public double getLocalVersion() {
        return getLocalCameraVersion();
    }

    /** The newest camera firmware the remote config offers. */
    public double getCloudVersion() {
        return parseVersion(getBinVersion(null));
    }

    /**
     * The firmware version text the remote config gives under key (e.g. "f_bin_update"); without
     * such an entry, that of the firmware entry the app uses.
     */
    public String getBinVersion(String key) {
        try {
            JSONObject config = new JSONObject(APP.getInstance().getConfigJson());
            if (key != null && config.has(key)) {
                return config.getJSONObject(key).getString("versionCode");
            }
        } catch (Exception e) {
        }
        JSONObject firmware = firmwareConfig();
        return firmware == null ? null : firmware.optString("versionCode", null);
    }

    /** The firmware entry of the config (the one APP saved, else the built-in one). */
    private JSONObject firmwareConfig() {
        try {
            String saved = NoSqlHelper.getString(R.string.NoSql_updateBin, null);
            if (saved != null) {
                return new JSONObject(saved);
            }
            JSONObject config = new JSONObject(APP.getInstance().getConfigJson());
            String key = config.optString("c_bin_key", "f_bin_update");
            return config.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }
    //endregion

    //region gateway (route) firmware

    /** The gateway's own version, read over telnet. */
    public void setGatewayVersion(String version) {
        NoSqlHelper.putString(KEY_GATEWAY, version);
    }

    public double getGatewayVersion() {
        return parseVersion(NoSqlHelper.getString(KEY_GATEWAY));
    }

    /** The gateway's version as the camera channel reports it. */
    public void setRouteVersion(String version) {
        setGatewayVersion(version);
    }

    public double getCacheRouteVersion() {
        return getGatewayVersion();
    }

    /** The version of the gateway firmware downloaded to the phone. */
    public void setLocalRouteVersion(String version) {
        NoSqlHelper.putString(R.string.NoSql_LocalRouteVision, version);
    }

    public double getLocalRouteVersion() {
        return parseVersion(NoSqlHelper.getString(R.string.NoSql_LocalRouteVision));
    }

    /** The newest gateway firmware the remote config offers. */
    public void setLatestRouteVersion(String version) {
        NoSqlHelper.putString(KEY_LATEST_ROUTE, version);
    }

    public double getLatestRouteVersion() {
        String latest = NoSqlHelper.getString(KEY_LATEST_ROUTE);
        if (latest == null) {
            JSONObject firmware = firmwareConfig();
            latest = firmware == null ? null : firmware.optString("routeVersion", null);
        }
        return parseVersion(latest);
    }

    public double getCloudRouteVersion() {
        return getLatestRouteVersion();
    }

    /** The md5 of the gateway firmware file downloaded to the phone. */
    public void setRouteMd5(String md5) {
        NoSqlHelper.putString(KEY_ROUTE_MD5, md5);
    }

    public String getRouteMd5() {
        return NoSqlHelper.getString(KEY_ROUTE_MD5);
    }
    //endregion
}
