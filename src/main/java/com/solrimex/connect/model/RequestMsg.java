/*
 * Builds outgoing camera requests and serialises them as JSON in toString.
 */
package com.solrimex.connect.model;

import com.solrimex.connect.camera.CameraConfig;

import org.json.JSONObject;

public class RequestMsg implements CameraConfig{

	int token = -1;
	int msgId = -1;
	int sendTo = -1;
	String type = null;
	String param = null;
	
	public static RequestMsg forMsgId(int msgId) {
		return create(0, msgId);
	}
	
	/**
	 * The receiver is stored as the token. forType uses message id 1 and forTypeWithParam uses id
	 * 2, both with token 0.
	 */
	public static RequestMsg create(int receiver, int msgId) {
		RequestMsg msg = new RequestMsg();
		msg.token = receiver;
		msg.msgId = msgId;
		return msg;
	}
	
	public static RequestMsg forMsgIdWithType(int msgId, String type) {
		RequestMsg msg = create(0, msgId);
		msg.setType(type);
		return msg;
	}

	public static RequestMsg forType(String type) {
		RequestMsg msg = create(0, 1);
		msg.setType(type);
		return msg;
	}
	
	public static RequestMsg forTypeWithParam(String type, String param) {
		RequestMsg msg = forMsgIdWithType(2, type);
		msg.setParam(param);
		return msg;
	}
	
	public int getMsgId() {
		return msgId;
	}

	/**
	 * Setters return this so that calls can be chained after a factory method.
	 */
	public RequestMsg setSendTo(int sendTo) {
		this.sendTo = sendTo;
		return this;
	}

	public RequestMsg setType(String type) {
		this.type = type;
		return this;
	}

	public RequestMsg setParam(String param) {
		this.param = param;
		return this;
	}

	/**
	 * token and msg_id are always written. sendto is written only when it is 0 or above, and type
	 * and param only when non-null, so forType("x") gives token 0, msg_id 1 and type x.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("token", token);
			obj.put("msg_id", msgId);
			if (sendTo >= 0) {
				obj.put("sendto", sendTo);
			}
			if (type != null) {
				obj.put("type", type);
			}
			if (param != null) {
				obj.put("param", param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

}
