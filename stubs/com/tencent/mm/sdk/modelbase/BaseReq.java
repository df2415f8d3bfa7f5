// Stand-in for the WeChat SDK (not served): a request coming from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
