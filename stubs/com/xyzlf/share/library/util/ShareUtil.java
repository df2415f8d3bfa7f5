// Stand-in for the xyzlf share library (com.xyzlf.share.library, not served): the share dialog is the system share chooser with the entity's text.
package com.xyzlf.share.library.util;

import android.app.Activity;
import android.content.Intent;

import com.xyzlf.share.library.bean.ShareEntity;

public class ShareUtil {
    /** The entity shown last, kept for inspection. */
    public static ShareEntity lastShared;

    public static void showShareDialog(Activity activity, int channel, ShareEntity entity, int requestCode) {
        lastShared = entity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.title);
        intent.putExtra(Intent.EXTRA_TEXT, entity.content + (entity.url == null ? "" : "\n" + entity.url));
        activity.startActivityForResult(Intent.createChooser(intent, entity.title), requestCode);
    }
}
