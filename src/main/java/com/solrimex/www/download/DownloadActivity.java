/*
 * onCreate builds a progress screen in code and reads the extras. It picks the target file from
 * the URL suffix and starts a DownloadTask. The task's listener moves the progress bar and sends
 * both finish and error to onDownloaded. The destroyed flag is shared between the activity's
 * lifecycle and those callbacks. It keeps a late callback from touching views after the screen is
 * gone, while a finished firmware download still records its version.
 */
package com.solrimex.www.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.util.FirmwareUpdater;
import com.ralvino.download.DownloadInfo;
import com.ralvino.download.DownloadTask;
import com.ralvino.util.NoSqlHelper;

import java.io.File;

/**
 * Downloads the file of extra "url" (version in extra "v") with a progress bar. An .apk goes to
 * the apk folder and is installed; a .bin is the camera firmware and goes to the firmware folder,
 * where the update centre finds it (its version is kept as the local firmware version).
 */
public class DownloadActivity extends Activity {
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Volatile, so the write in onDestroy is seen by the listener callbacks on whatever thread
     * they run.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp in pixels: density 2.0 gives 48 px, and 1.5 gives 36; the cast truncates.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        statusText = new TextView(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // With max 100 the bar reads as a percent; onProgress truncates the double, so 57.9 shows
        // 57.
        progressBar.setMax(100);
        layout.addView(statusText);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        final String url = getIntent().getStringExtra("url");
        final String version = getIntent().getStringExtra("v");
        // Without a URL there is nothing to fetch and the screen closes at once; a missing version
        // only leaves the status text without a number.
        if (url == null) {
            finish();
            return;
        }
        // Only this case-sensitive suffix decides: "x.apk" is saved as update.apk in
        // Config.apkDir, while ".bin", ".APK" or anything else goes to the firmware file.
        final boolean apk = url.endsWith(".apk");
        final File file = apk ? new File(Config.apkDir, "update.apk") : new File(Config.binDir, Config.firmwareFileName);
        statusText.setText("下载中 " + (version == null ? "" : version));
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        // DownloadInfo takes the folder and the file name separately, so the chosen file is split
        // into parent and name.
        info.setFile(file.getParentFile());
        info.setFileName(file.getName());
        DownloadTask.create(info, new DownloadTask.DownloadListener() {
            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onProgress(DownloadInfo info, double progress) {
                if (!destroyed) {
                    progressBar.setProgress((int) progress);
                }
            }

            @Override
            public void onFinish(DownloadInfo info) {
                onDownloaded(true, apk, version, file);
            }

            @Override
            public void onError(DownloadInfo info, Exception e) {
                onDownloaded(false, apk, version, file);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a callback arriving during teardown already sees it.
        destroyed = true;
        super.onDestroy();
    }

    private void onDownloaded(boolean done, boolean apk, String version, File file) {
        // After the screen is gone no view is touched and an apk is not installed. A finished
        // firmware download still stores its version, so the local version matches the file on
        // disk.
        if (destroyed) {
            if (done && !apk && version != null) {
                NoSqlHelper.putString(R.string.NoSql_LocalVision, version);
            }
            return;
        }
        // On failure only the message changes; the partly written file is left as it is and
        // nothing retries.
        if (!done) {
            statusText.setText("下载失败.");
            return;
        }
        // Forced to 100 because the last progress callback may have reported less.
        progressBar.setProgress(100);
        if (apk) {
            statusText.setText("下载完成.");
            // The updater is handed this screen with setActivity before installApk is called with
            // the saved file's path.
            FirmwareUpdater updater = FirmwareUpdater.getInstance();
            updater.setActivity(this);
            updater.installApk(file.getPath());
        } else {
            // With no version extra, the stored local firmware version keeps its old value even
            // though the file was replaced.
            if (version != null) {
                NoSqlHelper.putString(R.string.NoSql_LocalVision, version);
            }
            statusText.setText("固件下载完成.");
        }
    }
}
