/*
 * Describes one media file on a device or on disk, and builds its local file and thumbnail paths
 * by joining folderPath and fileName. loadThumbnail decodes on a new thread and posts the result
 * through the Handler created with the object, so the callback runs on the creating thread's
 * looper. The decode step builds and saves a 160 by 120 thumbnail only when the media file exists
 * and no thumbnail file exists yet. In every other case it returns null, and CameraItem then reads
 * the saved thumbnail file itself.
 */
package com.solrimex.www.aaUFrame.object;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.solrimex.www.aaUFrame.database.ThumbnailUtil;

import java.io.File;

public class MediaFile {
    int index;
    int deviceIndex;
    String fileName;
    String folderPath;
    String relativePath;
    String fileTime;
    String fullUrl;
    ThumbnailCallback thumbCallback;
    Bitmap thumbnail;
    /**
     * Created along with the object, so constructing a MediaFile needs a thread that has a Looper,
     * and thumbnail callbacks run on that thread.
     */
    Handler handler = new Handler();

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * No separator is added: folder "cam/" and name "a.JPG" give "cam/a.JPG", while folder "cam"
     * gives "cama.JPG".
     */
    public String getFilePath() {
        return folderPath + fileName;
    }

    public String getThumbPath() {
        return folderPath + fileName + ".thumb";
    }

    /**
     * The callback is kept in a field and read only when the result is posted, so if a second call
     * starts before the first finishes, both results go to the newer callback.
     */
    public void loadThumbnail(ThumbnailCallback callback) {
        thumbCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                thumbnail = decodeThumbnail();
                if (thumbCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            thumbCallback.onThumbnailLoaded(thumbnail);
                        }
                    });
                }
            }
        }).start();
    }

    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap thumbnail);
    }

    /**
     * An existing thumbnail file is not read back, so this returns null in that case. A failed
     * build is logged and also returns null.
     */
    private Bitmap decodeThumbnail() {
        Bitmap bitmap = null;
        if (new File(getFilePath()).exists()) {
            File thumbFile = new File(getThumbPath());
            if (!thumbFile.exists()){
                try {
                    Bitmap created = ThumbnailUtil.createThumbnail(true,getFilePath(),160,120);
                    ThumbnailUtil.saveBitmap(thumbFile,created);
                    bitmap = created;
                }catch (Exception e){
                    Log.e("","生成缩略图失败:" + getFilePath());
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getFileTime() {
        return fileTime;
    }

    /**
     * "SolrimexA1_12_x" gives "a1". Both this and getFileId throw when the name has no underscore.
     */
    public String getDeviceName() {
        return fileName.split("_")[0].replace("Solrimex", "").toLowerCase();
    }

    public String getFileId() {
        // The text between the first and second underscore, for example "123" for
        // "SolrimexA1_123_0.JPG".
        return fileName.split("_")[1];
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

}
