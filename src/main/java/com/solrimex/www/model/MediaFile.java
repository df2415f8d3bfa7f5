/*
 * Describes one photo or video stored on a camera and derives the local file paths and the
 * download URL from it. create strips the camera's storage prefix from the path and takes a
 * timestamp from the file name as the date. It then calls buildPaths, which bakes that date into
 * the cache, thumbnail, bitmap and gallery names. A list binds an ImageView and size with bindView
 * and then calls loadThumbnail. That method loads the cached thumbnail through a callback and
 * rotates it by 90 degrees when the file is marked rotated.
 */
package com.solrimex.www.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

import com.solrimex.config.Config;
import com.solrimex.www.util.FileUtil;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.ralvino.stickyheadergridview.ThumbnailLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 媒体文件
 */
public class MediaFile {

    private int deviceId;
    private int hostIndex;
    private String fileKey;
    private String path;

    private String cachePath;
    private String thumbPath;
    private String date;

    private String url;
    private int kind;
    private ImageView imageView;
    private boolean photo = true;
    private String altPath;
    private boolean rotated = false;
    /**
     * Adds an " HDR" tag to getDate, and so also affects the order used by MediaFileComparator.
     */
    public boolean hdr = false;
    /**
     * Target size passed to the thumbnail loader; bindView replaces it.
     */
    private Point size = new Point(0, 0);

    /**
     * hostIndex is stored as both the device id and the host index, and buildPaths later uses it
     * to index the host list.
     */
    public static MediaFile create(int hostIndex, String path) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String key = path.replace("/tmp/SD0/AMBA/", "");
        MediaFile item = new MediaFile();
        item.setDeviceId(hostIndex);
        // The key keeps any sub-folder in path but drops the slashes for fileKey, so fileKey can
        // sit inside a single file name.
        item.setFileKey(key.replace("/", ""));
        item.setPath(key);
        item.setHostIndex(hostIndex);
        //parsing date
        try {
            // The date is the text between the first and second underscore, cut at an "A" or "H"
            // marker and read as seconds. Appending three zeros turns it into milliseconds, e.g.
            // "x_1234H.MP4" gives 1234000 ms. A missing part or any non-digit falls back to using
            // the key as the date.
            String[] sp = key.split("_");
            if (sp[1].contains("A")) {
                sp[1] = sp[1].split("A")[0];
            } else if (sp[1].contains("H")) {
                sp[1] = sp[1].split("H")[0];
            }
            long time = Long.parseLong(sp[1] + "000");
            item.setDate(df.format(new Date(time)));
        } catch (Exception e) {
            e.printStackTrace();
            item.setDate(key);
        }
        // Must come after setDate, because the paths embed the date.
        item.buildPaths();
        return item;
    }

    public String getDate() {
        String result = date;
        if (hdr) {
            result += " HDR";
        }
        return result;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRotated(boolean v) {
        this.rotated = v;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getHostIndex() {
        return hostIndex;
    }

    public void setHostIndex(int hostIndex) {
        this.hostIndex = hostIndex;

    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;

    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // Only an .mp4 or .MP4 extension marks the file as a video; nothing here sets photo back
        // to true.
        if (this.path.endsWith(".mp4") || this.path.endsWith(".MP4")) {
            this.photo = false;
        }
    }

    public boolean isThumbCached() {
        return !FileUtil.notExists(thumbPath);
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getBitmapPath() {
        return this.cachePath + ".bitmap";
    }

    public void deleteBitmap() {
        FileUtil.deleteFile(getBitmapPath());
    }

    public String getUrl() {
        return this.url;
    }

    public void bindView(ImageView imageView, Point size) {
        this.imageView = imageView;
        this.size = size;
    }

    public String getAltPath() {
        return this.altPath;
    }

    public void loadThumbnail() {
        // Does nothing until bindView has supplied a view.
        if (imageView != null) {
            String thumbnailPath = this.thumbPath;
            if (!isPhoto()) {
                // videos load the ".de" variant of the thumbnail
                thumbnailPath += ".de";
                // A video is skipped when its base thumbnail file is missing, even though the
                // ".de" file is the one that gets loaded.
                if (!new File(thumbPath).exists()) {
                    return;
                }
                if (!new File(thumbnailPath).exists()) {

                }
            }
            ThumbnailLoader.getInstance().loadBitmap(thumbnailPath, this.size, new ThumbnailLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null && imageView != null) {
                        // A rotated image is turned 90 degrees about its centre into a new bitmap,
                        // and the source bitmap is recycled. If memory runs out, the source is
                        // recycled and the view keeps its previous image.
                        if (rotated) {
                            Bitmap resizeBmp = null;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                            try {
                                resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageView.setImageBitmap(resizeBmp);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    bitmap = null;
                                    System.gc();
                                }
                            } catch (OutOfMemoryError error) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }
                        } else {
                            imageView.setImageBitmap(bitmap);

                        }
                    }

                }
            });
        }
    }

    public void buildPaths() {
        String time = "";
        if (date != null) {
            // Colons, dashes and spaces are stripped so the date fits into a file name; a key used
            // as a fallback date loses only those characters.
            time = date.replaceAll(":", "").replaceAll("-", "").replaceAll(" ", "");
        }
        // The cache, thumbnail and bitmap paths share this base: the thumbnail adds ".thumb" and
        // getBitmapPath adds ".bitmap".
        cachePath = Config.v2CacheDir + fileKey + "c" + hostIndex + time + ".jpg";
        altPath = Config.dcimAppDir + fileKey + "C" + hostIndex + "T" + time + ".jpg";
        thumbPath = cachePath + ".thumb";

        // The host comes from CameraConfig.emptyStrings at hostIndex, so hostIndex must be a valid
        // index there. The remote folder prefix differs from the one stripped in create.
        url = "http://" + CameraConfig.emptyStrings[hostIndex] + "/SD/AMBA/" + path;
    }

    public String getBackupUrl() {
        // Only a URL containing "A.MP4" changes; any other URL is returned as is.
        return url.replace("A.MP4", "B.MP4");
    }
}
