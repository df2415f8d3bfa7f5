package com.solrimex.www.aaUFrame.database;

import android.os.Handler;
import android.os.Looper;

import com.solrimex.www.aaUFrame.object.CameraItem;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Uploads the files of one shot to the stitching server on a background thread; every listener
 * call comes on the main thread.
 */
public class PhotoUploader {
    static final String UPLOAD_URL = "http://gpu.vendor.example/file/index.php/Home/index/upload.html";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadListener {
        void onStart(CameraItem cameraItem);

        /** progress is a percentage, 0 to 100. */
        void onProgress(CameraItem cameraItem, double progress);

        void onSuccess(CameraItem cameraItem, String message);

        void onStatus(CameraItem cameraItem, String message);

        void onError(CameraItem cameraItem, String message);
    }

    /**
     * The shot goes up under its device key ("tag", the key the server is queried with), with its
     * device name ("mac") and file id ("photo_id"). The reply is {"result": bool, "msg": text}.
     */
    public void upload(final UploadListener listener, final CameraItem item) {
        listener.onStart(item);
        final HashMap<String, String> params = new HashMap<>();
        params.put("tag", item.getDeviceKey());
        params.put("mac", item.getFirstDevice());
        params.put("photo_id", item.getFirstId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = MultipartUploader.uploadMultipart(UPLOAD_URL, params, item.getFileMap(), new MultipartUploader.ProgressListener() {
                    @Override
                    public void onProgress(final double percent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (percent >= 100) {
                                    listener.onStatus(item, "Waiting for the server...");
                                } else {
                                    listener.onProgress(item, percent);
                                }
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null) {
                            listener.onError(item, "Upload failed.");
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(reply);
                            if (json.getBoolean("result")) {
                                listener.onSuccess(item, json.optString("msg"));
                            } else {
                                listener.onError(item, json.optString("msg"));
                            }
                        } catch (Exception e) {
                            listener.onError(item, "error:" + e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
