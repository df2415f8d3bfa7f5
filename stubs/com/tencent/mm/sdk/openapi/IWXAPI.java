// Stand-in for the WeChat SDK (not served): the API handle; registering only records the app id.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
