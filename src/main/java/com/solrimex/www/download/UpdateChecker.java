/*
 * checkUpdate fills the current time into the configured URL format and queues a Volley
 * StringRequest on the app's shared queue. The response goes to check, which compares the remote
 * version code with the installed one. It posts an UpdateInfo that points at update.apk in the apk
 * folder. The handler must be set before the response arrives, or nothing is posted. Request
 * errors and bad JSON are dropped without notice.
 */
package com.solrimex.www.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.fragment.FragmentMainActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * Fetches the remote config (R.string.UpdateCheckerUrl) and, when its "update" entry names a newer
 * version code than the installed app, posts an UpdateInfo to the handler as
 * HANDLER_SHOW_UPDATE_DIALOG. Nothing is posted when the app is current or the fetch fails.
 */
public class UpdateChecker {
    private final Context context;
    /**
     * Optional; set through the chainable setHandler, and a null handler turns the check into a
     * no-op.
     */
    private Handler handler;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public UpdateChecker setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public void checkUpdate() {
        // The millisecond timestamp makes each call's URL differ from the previous one.
        String url = String.format(APP.get(R.string.UpdateCheckerUrl), new Date().getTime());
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                check(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        APP.getInstance().getmQueue().add(request);
    }

    /**
     * A missing "update", "versionCode" or "url" key, or malformed JSON, throws here and is
     * swallowed; "updateMessage" and "force" are optional.
     */
    private void check(String configJson) {
        try {
            JSONObject update = new JSONObject(configJson).getJSONObject("update");
            int versionCode = update.getInt("versionCode");
            // Strictly greater: a remote code of 12 against an installed 11 posts, 11 against 11
            // does not.
            if (versionCode > Config.getVersionCode(context) && handler != null) {
                // The path is a plain string join of apkDir and "update.apk". A null binVersion
                // marks this as an app update, not a firmware one.
                UpdateInfo info = new UpdateInfo(versionCode, update.optString("updateMessage"),
                        update.getString("url"), Config.apkDir + "update.apk", null,
                        update.optBoolean("force", false));
                // obtainMessage sets what to HANDLER_SHOW_UPDATE_DIALOG and obj to the info, and
                // sendMessage queues it on the handler's thread.
                Message msg = handler.obtainMessage(FragmentMainActivity.HANDLER_SHOW_UPDATE_DIALOG, info);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }
}
