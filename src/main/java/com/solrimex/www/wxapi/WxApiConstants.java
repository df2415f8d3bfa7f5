/*
 * Holds the app ID that AppRegister passes to registerApp, plus three key strings grouped under
 * ShowMsgKeys.
 */
package com.solrimex.www.wxapi;

public class WxApiConstants {
	public static final String appId = "YOUR_WECHAT_APP_ID";

	public static class ShowMsgKeys {
		public static final String titleKey = "showmsg_title";
		public static final String messageKey = "showmsg_message";
		public static final String thumbDataKey = "showmsg_thumb_data";
	}
}
