package com.solrimex.www.aaUFrame.database;

import android.os.Handler;
import android.os.Looper;

import com.solrimex.www.aaUFrame.object.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the camera files downloaded into a folder of the phone, on a background thread, and
 * reports them on the main thread.
 */
public class FileScanner {
    private final String folderPath;
    private final ScanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ScanCallback {
        void onScanned(List<MediaFile> newFiles);
    }

    public FileScanner(String folderPath, ScanCallback callback) {
        this.folderPath = folderPath;
        this.callback = callback;
    }

    public void scan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaFile> files = listFiles();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanned(files);
                    }
                });
            }
        }).start();
    }

    /**
     * Camera photos and videos ("{prefix}{mac}_{time}_{n}.JPG", n = 2 to 5 for cameras 0 to 3).
     * Thumbnails and stitched previews made on the phone are left out.
     */
    List<MediaFile> listFiles() {
        List<MediaFile> result = new ArrayList<>();
        if (folderPath == null) {
            return result;
        }
        String folder = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        String[] names = new File(folder).list();
        if (names == null) {
            return result;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".thumb") || name.contains("_stitch")) {
                continue;
            }
            if (!(name.contains(".MP4") || name.contains("HDR") || name.endsWith(".JPG"))) {
                continue;
            }
            int camera = cameraIndex(name);
            if (camera < 0 || camera > 3) {
                continue;
            }
            MediaFile file = new MediaFile();
            file.setFolderPath(folder);
            file.setFileName(name);
            file.setFileTime(CameraHelper.getFileTime(name));
            file.setDeviceIndex(camera);
            file.setIndex(result.size() + 1);
            result.add(file);
        }
        return result;
    }

    /** The camera of a file: its number after the last "_" minus 2, or -1 if there is none. */
    static int cameraIndex(String name) {
        try {
            String last = name.substring(name.lastIndexOf('_') + 1);
            return Integer.parseInt(last.substring(0, last.indexOf('.'))) - 2;
        } catch (Exception e) {
            return -1;
        }
    }
}
