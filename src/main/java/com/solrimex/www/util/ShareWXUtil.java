/*
 * Shares content either through the Android system chooser or through a third-party share dialog,
 * and registers the app with the WeChat SDK. getInstance lazily creates one shared instance, but
 * the constructor is public, so other instances can exist; api stays null until registerWithWeChat
 * runs. The IWXAPIEventHandler callbacks are empty.
 */
package com.solrimex.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrimex.www.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xyzlf.share.library.bean.ShareEntity;

public class ShareWXUtil implements IWXAPIEventHandler {

    private static final String TAG = "ShareWXUtil";
    public IWXAPI api;
    private static ShareWXUtil instance;
    private static final String DEFAULT_DESCRIPTION = "用全景摄影记录旅行和生活中的点滴，用照片和亲历的感受去标注地图。";

    public static ShareWXUtil getInstance() {
        if (instance == null)
            instance = new ShareWXUtil();
        return instance;
    }

    public ShareWXUtil() {
    }

    /**
     * 默认分享方法
     *
     * @param mContext
     * @param subject
     * @param content
     */
    public void shareText(Context mContext, String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wrapping in a chooser makes the system ask which app to use each time, with subject as
        // the chooser title.
        intent = Intent.createChooser(intent, subject);
        Log.i(TAG, intent.getAction() + " class:" + intent.getClass() + " package:" + intent.getPackage());
        mContext.startActivity(intent);
    }

    /**
     * 分享对话框
     *
     * @param activity
     * @param mTitleUrl    目标url
     * @param mTitle       标题
     * @param mDescription 描述
     * @param mImageUrl    图片url
     */
    public void shareWithDialog(Activity activity, String mTitleUrl, String mTitle, String mDescription, String mImageUrl) {
        // A null description falls back to DEFAULT_DESCRIPTION and a null image URL to the bundled
        // logo drawable; an empty string is passed through unchanged.
        String txt = mDescription == null ? DEFAULT_DESCRIPTION : mDescription;
        ShareEntity shareEntity = new ShareEntity(mTitle, txt);
        shareEntity.setUrl(mTitleUrl);
        if (mImageUrl == null) {
            shareEntity.setDrawableId(R.drawable.logo_solrimex_full);
        } else shareEntity.setImgUrl(mImageUrl);
        com.xyzlf.share.library.util.ShareUtil.showShareDialog(activity, -1, shareEntity, 20112);
    }

    /**
     * @param context 注册SDK
     */
    public void registerWithWeChat(Context context) {
        // The public api field is assigned only here.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp arg0) {
    }


    /**
     * Returns the current time in milliseconds, appended to str when str is non-null.
     */
    private String appendTimestamp(String str) {
        if (str == null)
            return String.valueOf(System.currentTimeMillis());
        else return str + System.currentTimeMillis();
    }

}
