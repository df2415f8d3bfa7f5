// Stand-in for the xyzlf share library (com.xyzlf.share.library, not served): the share dialog offers WeChat chat, WeChat Moments (sent through the WeChat SDK) and the system share chooser.
package com.xyzlf.share.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xyzlf.share.library.bean.ShareEntity;

public class ShareUtil {
    /**
     * The channel argument is ignored here, so all three items always show; the library uses
     * channel to choose which share targets appear. The requestCode reaches only the system
     * chooser, not the WeChat sends.
     */
    public static void showShareDialog(final Activity activity, int channel, final ShareEntity entity, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"微信好友", "微信朋友圈", "更多"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < 2) {
                            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(entity.url));
                            message.title = entity.title;
                            message.description = entity.content;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "webpage" + System.currentTimeMillis();
                            req.message = message;
                            req.scene = which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            WXAPIFactory.createWXAPI(activity, null).sendReq(req);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, entity.title);
                        intent.putExtra(Intent.EXTRA_TEXT, entity.content + (entity.url == null ? "" : "\n" + entity.url));
                        activity.startActivityForResult(Intent.createChooser(intent, entity.title), requestCode);
                    }
                })
                .show();
    }
}
