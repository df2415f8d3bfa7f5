package com.solrimex.www.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.solrimex.www.activity.base.APP;
import com.solrimex.www.download.DownloadActivity;

/**
 * Receives the text a loader fetched (UrlLoader calls onResult; its callbacks run on handler), and
 * shows the update prompt.
 */
public class DialogUtils {
    public Handler handler;
    private String result;

    public DialogUtils(Handler handler) {
        this.handler = handler;
    }

    public void onResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    /**
     * Shows the update prompt over the current screen; "更新" downloads url (DownloadActivity,
     * which installs an apk). A forced update cannot be dismissed. filePath is where the download
     * is stored; DownloadActivity picks the same place from the file type.
     */
    public static void showUpdateDialog(String title, String content, String version, String url, String filePath, boolean force) {
        final Activity activity = APP.getInstance().getActivityLifecycleHelper().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(version + "\n\n" + content);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, DownloadActivity.class);
                intent.putExtra("v", version);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        });
        if (force) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }
}
