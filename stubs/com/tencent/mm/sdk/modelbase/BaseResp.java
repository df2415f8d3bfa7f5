// Stand-in for the WeChat SDK (not served): a response coming from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
