/*
 * Wraps one JSON message received from the camera. parse copies the optional keys rval, msgfrom,
 * msg_id, param and type into typed fields. Any absent key leaves its default of 0 or an empty
 * string, and the JSON object is kept for toString and getJsonString.
 */
package com.solrimex.connect.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMsg {
	JSONObject json;
	int msgFrom = 0;
	int returnValue = 0;

	int msgId = 0;
	String param = "";
	String type = "";

	public CameraMsg() {

	}

	/**
	 * The msgFrom argument is used only when the msgfrom key exists but getInt fails on it; when
	 * the key is absent the field stays 0.
	 */
	public static CameraMsg parse(int msgFrom, JSONObject json) {

		CameraMsg cm = new CameraMsg();
		cm.json = json;

		try {
			if (json.has("rval")) {
				cm.returnValue = json.getInt("rval");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (json.has("msgfrom")) {
				cm.msgFrom = json.getInt("msgfrom");
			}
		} catch (Exception e) {
			e.printStackTrace();
			cm.msgFrom = msgFrom;
		}

		try {
			if (json.has("msg_id")) {
				cm.msgId = json.getInt("msg_id");
			}
			if (json.has("param")) {
				cm.param = json.getString("param");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (json.has("type")) {
				cm.type = json.getString("type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cm;
	}

	public int getMsgFrom() {
		return msgFrom;
	}

	public String toString() {
		return "getMsg:camera:" + msgFrom + "=>" + json.toString();
	}

	/**
	 * Returns null when no JSON is held or the key is missing or cannot be read as a string.
	 */
	public String getJsonString(String name) {
		String ret = null;
		if (json != null) {
			try {
				ret = json.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public int getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	/**
	 * Throws NumberFormatException when param is not a decimal integer, including the default
	 * empty string.
	 */
	public int getParamInt() {
		return Integer.parseInt(param);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
