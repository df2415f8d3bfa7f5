/*
 * Decides which camera features to offer from version numbers. A lazily created singleton holds
 * min and max bounds and, when it is first built, loads overrides cached under one key. Command
 * support is checked against the version reported by DownloadManager. Legacy photo mode and HDR
 * depend instead on the firmware value from CameraConfig.
 */
package com.solrimex.www.model;

import android.util.Log;

import com.solrimex.www.R;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.ralvino.util.NoSqlHelper;

import org.json.JSONObject;

/**
 * 版本备注信息
 */
public class VersionInfo {
    private static final String CACHE_KEY = "VersionCmdInfo";
    private static VersionInfo instance;
    private double isoShutterMin = 1.08;
    private double isoShutterMax = 1.99;
    private double takePhotoMin = 1.11;
    private double takePhotoMax = 1.99;
    private double ratioMin = 9.55;
    private double ratioMax = 9.99;
    private double recordMin = 1.11;
    private double recordMax = 1.99;

    private double hdrMin = 1.25;
    private double hdrMax = 1.99;

    /**
     * The first call reads the cached JSON; with nothing cached, the built-in bounds stay.
     */
    public static VersionInfo getInstance() {
        if (instance == null) {
            instance = new VersionInfo();
            String jsonStr = NoSqlHelper.getString(CACHE_KEY, null);
            instance.setFromJson(jsonStr);
        }
        return instance;
    }

    /**
     * Only the iso, photo and record bounds can be overridden. Keys are read in order, and the
     * first missing one stops the rest, leaving earlier bounds changed. The JSON is cached even
     * when parsing fails, so getInstance reads it again the next time the singleton is built.
     */
    public void setFromJson(String json) {
        if (json != null) {
            try {
                JSONObject jObject = new JSONObject(json);
                isoShutterMin = jObject.getDouble("isoShutterMin");
                isoShutterMax = jObject.getDouble("isoShutterMax");
                takePhotoMin = jObject.getDouble("takePhotoIndexMin");
                takePhotoMax = jObject.getDouble("takePhotoIndexMax");
                recordMin = jObject.getDouble("startRecordIndexMin");
                recordMax = jObject.getDouble("startRecordIndexMax");
            } catch (Exception e) {
                Log.e(CACHE_KEY, "set:" + e.getMessage());
            }
            NoSqlHelper.putString(CACHE_KEY, json);
        }
    }

    /**
     * Both bounds are inclusive: with bounds 1.11 and 1.99, a version of 1.11 passes and 2.0
     * fails.
     */
    private boolean inRange(double min, double max) {
        Log.i(CACHE_KEY, "cheaker:getCacheV" + DownloadManager.getInstance().getCacheVersion());
        Log.i(CACHE_KEY, "cheaker:min" + min);
        Log.i(CACHE_KEY, "cheaker:max" + max);
        if (DownloadManager.getInstance().getCacheVersion() >= min &&
                DownloadManager.getInstance().getCacheVersion() <= max) {
            return true;
        }
        return false;
    }

    public boolean isIsoShutterSupported() {
        return inRange(isoShutterMin, isoShutterMax);
    }

    public boolean isTakePhotoSupported() {
        return inRange(takePhotoMin, takePhotoMax);
    }

    public boolean isVideoRatioSupported() {
        return inRange(ratioMin, ratioMax);
    }

    public boolean isRecordSupported() {
        return inRange(recordMin, recordMax);
    }

    /**
     * Firmware below the photo minimum uses the legacy path; this compares firmware, not the
     * cached version that inRange uses.
     */
    public boolean isTakePhotoLegacy() {
        return CameraConfig.getInstance().getCameraFirmwareSize() < takePhotoMin;
    }

    //Whether HDR is supported
    public boolean isHdrSupported() {
        if (CameraConfig.getInstance().getCameraFirmwareSize() >= hdrMin) {
            return true;
        }
        return false;
    }

    public boolean isPastThreshold(double value) {
        if (value > 1.27) {
            return true;
        }
        return false;
    }

    //Whether HDR is fully supported
    public boolean isHdrFullySupported() {
        // Needs firmware at or above hdrMax, so 1.99 or higher, while basic HDR needs 1.25.
        if (CameraConfig.getInstance().getCameraFirmwareSize() >= hdrMax) {
            return true;
        }
        return false;
    }

    public double getMinUpdateVersion() {
        // The stored value is raised to at least 1.23: "1.2" gives 1.23 and "1.3" stays 1.3. A
        // non-numeric string makes parseDouble throw.
        double min = Double.parseDouble(NoSqlHelper.getString(R.string.Nosql_minUpdateVersion));
        if (min < 1.23) {
            min = 1.23;
        }
        return min;
    }
}
