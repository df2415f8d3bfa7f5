// Stand-in for the hss01248 DialogUtil library (not served): a plain ProgressDialog-like loading dialog.
package com.hss01248.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StyledDialog {
    static Context context;
    static ProgressDialog loading;
    /** The message of the loading dialog shown last; null once it is dismissed. */
    public static String loadingMsg;

    /** Keeps the context the next loading dialogs are shown in. */
    public static void init(Context ctx) {
        context = ctx;
    }

    public static ConfigBean buildLoading(String msg) {
        return new ConfigBean(msg);
    }

    public static void dismissLoading() {
        loadingMsg = null;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
            }
        });
    }

    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ConfigBean {
        final String msg;

        ConfigBean(String msg) {
            this.msg = msg;
        }

        /** Shows the loading dialog (only an Activity can show a window; otherwise it is just recorded). */
        public ConfigBean show() {
            dismissLoading();
            loadingMsg = msg;
            final Context ctx = context;
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                        loading = new ProgressDialog(ctx);
                        loading.setMessage(msg);
                        loading.setCancelable(true);
                        loading.show();
                    }
                }
            });
            return this;
        }
    }
}
