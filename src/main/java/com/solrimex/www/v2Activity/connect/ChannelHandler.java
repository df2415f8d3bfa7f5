/*
 * Turns channel events into calls on a Callback, with one handler per connection slot.
 * createInstances builds a shared static array of four handlers with indexes 0 to 3, plus a
 * separate extra handler with index 4. It stores the activity on each of them, and that must
 * happen before events arrive. onChannelEvent posts each event to the UI thread. It borrows
 * CameraConnector's callback if none is set, then hands the event to handleCommand, which decodes
 * the message type and payload into one callback call. setCallBack swaps the callback on every
 * existing handler at once.
 */
package com.solrimex.www.v2Activity.connect;

import android.app.Activity;
import android.util.Log;

import com.solrimex.config.Config;
import com.solrimex.www.connect.ChannelEventListener;
import com.solrimex.www.util.FileUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelHandler implements ChannelEventListener {
	/**
	 * Events arrive with the camera index worked out in handleCommand, except onListing, which
	 * gets the handler's own index, and onBatteryLevel, which gets no index.
	 */
	interface Callback {
		void onListing(int index, boolean hasAndroidBin);

		void onSessionStart(int index, int i);

		void onVersion(int index, String v);

		void onSpaceInfo(int index, String obj);

		void onProgress(int index, int p);

		void onPutFinished(int index);

		void onBatteryLevel(int level);

	}

	public ChannelHandler(Callback callback, int i) {
		this.callback = callback;
		index = i;
	}

	public static ChannelHandler getExtraInstance() {
		return extraInstance;
	}

	/**
	 * Returns the shared array itself, or null before createInstances or after reset; the lock is
	 * held only while returning.
	 */
	public static ChannelHandler[] getInstances() {
		ChannelHandler[] current = instances;
		if (current == null) {
			return null;
		}
		synchronized (current) {
			return current;
		}
	}

	/**
	 * Handlers created after this call get the callback passed to createInstances instead.
	 */
	public static void setCallBack(final Callback callback) {
		if (instances != null) {
			int n = instances.length;
			for (int i = 0; i < n; i++) {
				Log.i(TAG, "setCallBack:" + i);
				if (instances[i] != null) {
					instances[i].callback = callback;
				}
			}
		}
		if (extraInstance != null) {
			extraInstance.callback = callback;
		}

	}

	/**
	 * The array is filled only when it is null, but the extra handler is replaced on every call. A
	 * second call therefore gives act and callback only to the new extra handler, while the four
	 * array handlers keep their old ones.
	 */
	public static ChannelHandler[] createInstances(Activity act, final Callback callback) {
		if (instances == null) {
			instances = new ChannelHandler[4];
			synchronized (instances) {
				for (int i = 0; i < 4; i++) {
					instances[i] = new ChannelHandler(callback, i);
					Log.i(TAG, "newInstance i:" + i);
					if (instances[i].main == null) {
						Log.i(TAG, "newInstance main null");
					}
				}
				for (ChannelHandler instance : instances) {
					if (instance != null) {
						instance.activity = act;
					}
				}
			}
		}
		extraInstance = new ChannelHandler(callback, 4);
		extraInstance.activity = act;

		return instances;
	}

	/**
	 * Handlers already handed out keep working; the next createInstances builds new ones.
	 */
	public static void reset() {
		instances = null;
		extraInstance = null;
	}

	/**
	 * Slots 0 to 3 in the array, or 4 for the extra handler.
	 */
	int index;

	@Override
	public void onChannelEvent(final int msgType, final Object param, final String... strings) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// event 3 (sent command) is not logged here
				if (msgType != 3) {
					Log.i(TAG, "onChannelEvent:" + param);
				}
				// If CameraConnector cannot supply a callback, the event is logged and dropped.
				if (ChannelHandler.this.callback == null) {
					try {
						ChannelHandler.this.callback = CameraConnector.getInstance().getCallback();
					} catch (Exception e) {
						Log.e(TAG, "onChannelEvent:" + e.getMessage());
						e.printStackTrace();
						return;
					}
				}
				// Every branch calls handleCommand, so the mask does not change the result; for
				// example 2308 is 0x904, masks to 0x900 and still reaches handleCommand.
				switch (msgType & 0x7FFFFF00) {
				case 0x0:
					handleCommand(msgType, param, strings);
					break;
				case 0x400:
					handleCommand(msgType, param, strings);
					break;
				case 0x900:
					handleCommand(msgType, param, strings);
					break;
				default:
					handleCommand(msgType, param, strings);
					break;
				}

			}
		});
	}

	private void handleCommand(int msgType, Object param, String... strings) {
		int camera = index;
		// 0-3 iS cammera
		// 4  is extra receiver no camera
		if (index > 3) {
			Log.e(TAG, "isSendToOtherHandler接口传递错误:" + index + " :" + param);
			// 根据json中的msgfrom字段- 数据来源.校正index
			try {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(param.toString());
				int s = jsonObject.getInt("msgfrom");
				camera = s;
			} catch (Exception e) {
				Log.i(TAG, "isSendToOtherHandler:err" + e.getMessage());
				camera = index;
			}
		}

		Log.i(TAG, "camera:" + camera + " param:" + param);

		switch (msgType) {
		case 15: // storage space
			try {
				Log.i(TAG, "GET_SPACE Handler:" + param.toString());
				callback.onSpaceInfo(camera, param.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;

		case 1: // single setting
			try {
				Log.i(TAG, "GET_SETTING:" + param.toString());

				JSONObject temset;
				try {
					temset = new JSONObject(param.toString());
					String type = temset.getString("type");

					// Any other setting type is ignored.
					if (type.equals("sw_version")) {
						String version = temset.getString("param");
						callback.onVersion(camera, version);
					}
				} catch (Exception e2) {
					Log.e(TAG, "GET_SETTING_ERROR:" + e2.getMessage());
					e2.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;

		case 2309: // upload finished
			try {
				Log.i(TAG, "upload DATA_CHANNEL_EVENT_PUT_FINISH:" + camera);
				callback.onPutFinished(camera);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;
		case 2308: // upload progress
			try {
				// param must be an Integer; anything else throws and is only logged.
				callback.onProgress(camera, (Integer) param);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;

		case 20: // battery level
			try {
				Log.i(TAG, camera + "CMD_CHANNEL_EVENT_BATTERY_LEVEL Handler:" + param.toString());
				int percent = 0;
				String s = (String) param;
				// A value ending in "." is reported as 88, "57" becomes 57, and a string that is
				// not a number is logged without a callback.
				if (s.endsWith(".")) {
					percent = 88;
				} else {
					percent = Integer.parseInt(s);
				}

				callback.onBatteryLevel(percent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;

		case 23: // session started
			try {
				Log.i(TAG, "CMD_CHANNEL_EVENT_START_SESSION:" + camera + " token:" + param.toString());
				// param must be an Integer token.
				callback.onSessionStart(camera, (Integer) param);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;

		case 5: // file listing
			try {
				Log.i(TAG, "CMD_CHANNEL_EVENT_LS :" + param.toString());
				try {
					JSONObject listSub = new JSONObject(param.toString());
					JSONArray listing = listSub.getJSONArray("listing");

					// Reports true for the first entry that has a key equal to
					// Config.firmwareFileName and returns at once; otherwise reports false a
					// single time after the loop.
					if (listing != null) {
						for (int n = 0; n < listing.length(); n++) {
							JSONObject object = null;
							try {
								object = listing.getJSONObject(n);
							} catch (Exception e) {
							}
							// If an element is not an object, object stays null and keys() throws;
							// the catch below then reports false.
							Iterator<String> keys = object.keys();
							while (keys.hasNext()) {
								String ls_key = keys.next() + "";
								Log.i(TAG, "ls_key:" + ls_key + " bin:" + Config.firmwareFileName + " :"
										+ ls_key.equals(Config.firmwareFileName));
								if (ls_key.equals(Config.firmwareFileName)) {
									callback.onListing(index, true);
									return;
								}
							}
						}
						callback.onListing(index, false);
					}
				} catch (Exception e) {
					// A payload that is not JSON, or has no "listing" array, also reports false.
					callback.onListing(index, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}
			break;

		case 10: // settings list
			try {
				// Unlike the other cases, param must already be a JSONObject. Only the first key
				// of each entry is read, and only "sw_version" is forwarded.
				JSONObject jsonsObject = (JSONObject) param;
				JSONArray jsonArray = jsonsObject.getJSONArray("param");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temset = jsonArray.getJSONObject(i);
					// each entry holds a single key/value pair
					String key = temset.keys().next();
					String value = temset.getString(key);

					if (key.equals("sw_version")) {
						callback.onVersion(camera, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}

			break;
		case 132: // session started without token
			try {
				// A token of 0 stands in for the missing token.
				callback.onSessionStart(camera, 0);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}

			break;

		case 3: // command sent

			try {
				Log.i(TAG, "camera:" + camera + ":SendCmd:" + param);
				// Written both to logcat and through FileUtil.writeLog.
				FileUtil.writeLog("camera:" + camera + ":SendCmd:" + param);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}

			break;
		case 6549: // json received

			try {
				Log.i(TAG, "camera:" + camera + ":getJson:" + param);
				FileUtil.writeLog("camera:" + camera + ":getJson:" + param);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handleCmdChannelEvent:" + e);
			}

			break;
		}
	}

	Activity activity;
	CameraConnector.ResultCallback main;
	/**
	 * Can be replaced by setCallBack or filled lazily in onChannelEvent.
	 */
	public Callback callback;
	/**
	 * Shared by all handlers; null until createInstances runs and again after reset.
	 */
	static ChannelHandler[] instances;
	static ChannelHandler extraInstance;
	static final String TAG = "HandlerV2Lite";
}
