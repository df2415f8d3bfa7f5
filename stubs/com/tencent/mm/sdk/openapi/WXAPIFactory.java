// Stand-in for the WeChat SDK and the WeChat app (not served): handles talk to one in-process WeChat that holds the apps registered with it and the messages it accepted.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {
    /** App ids registered through any handle, in order. */
    public static final List<String> registered = new ArrayList<>();
    /** The app id WeChat holds for each package that registered. */
    public static final Map<String, String> apps = new HashMap<>();
    /** Messages WeChat accepted, in order. */
    public static final List<SendMessageToWX.Req> received = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        final String packageName = context.getPackageName();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registered.add(id);
                apps.put(packageName, id);
                return true;
            }

            /** WeChat takes a message only from a registered app, and only a message with content. */
            @Override
            public boolean sendReq(BaseReq req) {
                String id = apps.get(packageName);
                if (id == null || (appId != null && !appId.equals(id)) || !(req instanceof SendMessageToWX.Req)
                        || ((SendMessageToWX.Req) req).message == null) {
                    return false;
                }
                received.add((SendMessageToWX.Req) req);
                return true;
            }
        };
    }
}
