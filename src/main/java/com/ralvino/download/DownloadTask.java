/*
 * start runs run once on a new thread. run posts onStart, makes the target's folder, opens the URL
 * and rejects any status other than 200. It then streams the body into the .tmp file while posting
 * progress, checks the byte count against Content-Length, replaces the target with the tmp file
 * and posts onFinish. Any exception on the way, including the IOExceptions thrown by these checks,
 * ends in one onError post. Every listener call goes through post, so callbacks reach the main
 * thread in the order run issued them.
 */
package com.ralvino.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one DownloadInfo over HTTP on a background thread. The file is written beside its
 * target as ".tmp" and renamed when complete. The listener is called on the main thread.
 */
public class DownloadTask implements Runnable {

    public interface DownloadListener {
        void onStart(DownloadInfo info);

        /** progress is the percentage done (0-100), or -1 while the size is unknown. */
        void onProgress(DownloadInfo info, double progress);

        void onFinish(DownloadInfo info);

        void onError(DownloadInfo info, Exception e);
    }

    /**
     * 15 seconds, applied to the connect and to each read separately.
     */
    private static final int TIMEOUT = 15000;
    /**
     * One main-thread handler shared by every task.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final DownloadInfo info;
    private final DownloadListener listener;

    private DownloadTask(DownloadInfo info, DownloadListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public static DownloadTask create(DownloadInfo info, DownloadListener listener) {
        return new DownloadTask(info, listener);
    }

    public void start() {
        new Thread(this, "DownloadTask").start();
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(info);
            }
        });
        HttpURLConnection connection = null;
        try {
            File target = info.getTarget();
            File folder = target.getParentFile();
            // A missing folder that mkdirs cannot create aborts the task before any network
            // access.
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Can't create " + folder);
            }
            File tmp = new File(target.getPath() + ".tmp");
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + info.getUrl());
            }
            // getContentLength is -1 when the server sends no length, which makes every percent
            // below -1.
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    done += length;
                    // The value is final so the posted Runnable can capture it. For example, with
                    // total 200000 and done 8192, the percent is 4.096.
                    final double percent = total > 0 ? done * 100.0 / total : -1;
                    // A post happens only when the whole percent rises, so a known size gives
                    // about 100 posts (4.096 posts with lastPercent 0, then lastPercent becomes
                    // 4). An unknown size posts -1 for every chunk.
                    if (percent < 0 || (int) percent > lastPercent) {
                        lastPercent = (int) percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(info, percent);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed in finally, so a failed read still releases the tmp
                // file.
                out.close();
                in.close();
            }
            // A body shorter or longer than Content-Length discards the tmp file and reports an
            // error. An unknown length skips this check.
            if (total > 0 && done != total) {
                tmp.delete();
                throw new IOException("Incomplete download of " + info.getUrl());
            }
            // Any old file at the target is removed before the tmp file is renamed onto it.
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("Can't write " + target);
            }
            info.setFinished(true);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(info);
                }
            });
        } catch (final Exception e) {
            // finished is cleared on any failure, so a reused info does not keep an earlier
            // success.
            info.setFinished(false);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(info, e);
                }
            });
        } finally {
            // Runs on success and failure alike; connection stays null if the failure came before
            // openConnection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
