/*
 * Models one camera setting built from a JSON description: a display label, a code, parallel
 * arrays of option labels and option codes, photo and video flags, and an action name. Two maps
 * filled by buildValueMaps translate between an option label and its code, so setting either the
 * label or the code also updates the other. Value changes reach the shared listener list through
 * onStateChanged, and four action slots hold strings that formatActions shows.
 */
package com.solrimex.connect.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.solrimex.connect.camera.CameraEvents.ConnectionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraOption {

	boolean photo = false;
	boolean video = false;
	boolean photoSync = false;
	boolean videoSync = false;
	String[] actions = new String[4];

	String[] optionsZh;
	String[] optionsCode;
	String displayName;
	String code;
	String value;
	String valueCode;
	Map<String, String> valueToCode = new HashMap<String, String>();
	Map<String, String> codeToValue = new HashMap<String, String>();
	List<ConnectionListener> listeners;

	String action = "ACTION_NULL";

	/**
	 * Option codes are set before option labels because only setOptionsZh builds the maps, and it
	 * skips the build while optionsCode is null. setValue can then find the matching code, and it
	 * already notifies the listeners. A missing or mistyped key stops parsing at that point, and
	 * the partly filled option is still returned.
	 */
	public static CameraOption parse(List<ConnectionListener> listeners, JSONObject json) {
		CameraOption option = new CameraOption();
		option.listeners = listeners;

		try {
			option.setDisplayName(json.getString("zh"));
			option.setCode(json.getString("code"));
			option.setOptionsCode(toStringArray(json.getJSONArray("optionsCode")));
			option.setOptionsZh(toStringArray(json.getJSONArray("optionsZH")));
			option.setValue(json.getString("value"));
			option.setPhoto(json.getBoolean("photo"));
			option.setPhotoSync(json.getBoolean("photo_sync"));
			option.setVideo(json.getBoolean("video"));
			option.setVideoSync(json.getBoolean("video_sync"));

			if (json.has("action") && !json.isNull("action")) {
				option.action = json.getJSONObject("action").getString("act");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return option;
	}

	private static String[] toStringArray(JSONArray array) {
		String[] arr = new String[array.length()];
		for (int i = 0; i < arr.length; i++) {
			try {
				arr[i] = array.getString(i);
			} catch (JSONException e) {
				arr[i] = "error";
				e.printStackTrace();
			}
		}
		return arr;
	}

	public String getAction() {
		return action;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		this.valueCode = valueToCode.get(value);
		refresh();
	}

	/**
	 * Unlike setValue, which always passes false, the flag given here reaches listeners as the
	 * first argument of onStateChanged.
	 */
	public void setValueWithNotify(boolean notify, String value) {
		this.value = value;
		this.valueCode = valueToCode.get(value);
		notifyListeners(notify);
	}

	/**
	 * Returns 0 both for the first label and when the value matches no label.
	 */
	public int getValueIndex() {
		for (int i = 0; i < optionsZh.length; i++) {
			if (value.equals(optionsZh[i])) {
				return i;
			}
		}
		return 0;
	}

	public boolean isOn() {
		return !value.equals("关闭") && !value.equals("off") && !value.equals("0");
	}

	public String getValueCode() {
		return valueCode;
	}

	public void setValueCode(String valueCode) {
		this.valueCode = valueCode;
		this.value = codeToValue.get(valueCode);
		refresh();
	}

	/**
	 * The code is a decimal scaled by 100 and truncated, so "1.6" shows as 160 followed by a fixed
	 * suffix; the value is not looked up in the maps.
	 */
	public void setAutoIso(String valueCode) {
		this.valueCode = valueCode;
		float iso = Float.parseFloat(valueCode);
		this.value = (int) (iso * 100.0) + "(自动)";
		refresh();
	}

	/**
	 * Values of one second or more print as the float, so "2" becomes "2.0s" plus the suffix.
	 * Shorter ones print as a truncated reciprocal, so "0.25" becomes "1/4".
	 */
	public void setAutoShutter(String valueCode) {
		this.valueCode = valueCode;
		float shutter = Float.parseFloat(valueCode);
		if (shutter >= 1.0f) {
			this.value = shutter + "s(自动)";
		} else {
			int inverse = (int) (1.0f / shutter);
			this.value = "1/" + inverse + "(自动)";
		}
		refresh();
	}

	public boolean isPhoto() {
		return photo;
	}

	public void setPhoto(boolean photo) {
		this.photo = photo;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public boolean isPhotoSync() {
		return photoSync;
	}

	public void setPhotoSync(boolean photoSync) {
		this.photoSync = photoSync;
	}

	public boolean isVideoSync() {
		return videoSync;
	}

	public void setVideoSync(boolean videoSync) {
		this.videoSync = videoSync;
	}

	public String[] getOptionsZh() {
		return optionsZh;
	}

	public void setOptionsZh(String[] optionsZh) {
		this.optionsZh = optionsZh;
		buildValueMaps();
	}

	public String[] getOptionsCode() {
		return optionsCode;
	}

	public void setOptionsCode(String[] optionsCode) {
		this.optionsCode = optionsCode;
	}

	/**
	 * Assumes optionsCode has at least as many entries as optionsZh. The maps are never cleared,
	 * so a repeated label or code keeps the entry from its last index.
	 */
	private void buildValueMaps() {
		if (optionsCode == null || optionsZh == null) {
			return;
		}
		for (int i = 0; i < optionsZh.length; i++) {
			codeToValue.put(optionsCode[i], optionsZh[i]);
			valueToCode.put(optionsZh[i], optionsCode[i]);
		}
	}

	public String[] getActions() {
		return actions;
	}

	public String formatActions() {
		return String.format("↑:%s  →:%s  ↓:%s  ←:%s",
				getActionLabel(0), getActionLabel(1),
				getActionLabel(2), getActionLabel(3));
	}

	/**
	 * An empty slot or an index outside the array falls into the catch and yields "null";
	 * otherwise a fixed prefix is removed from the stored string.
	 */
	private String getActionLabel(int index) {
		String label = "null";
		try {
			label = actions[index].replace("Panocam-", "");
		} catch (Exception e) {
			// ignore
		}
		return label;
	}

	/**
	 * With the default array the index must be 0 to 3.
	 */
	public void setAction(int index, String actionStr) {
		if (actions == null) {
			actions = new String[4];
		}
		actions[index] = actionStr;
	}

	/**
	 * True only when every slot holds a non-null string.
	 */
	public boolean isActionsFull() {
		if (actions == null) {
			return false;
		}
		for (String a : actions) {
			if (a == null) {
				return false;
			}
		}
		return true;
	}

	public void refresh() {
		notifyListeners(false);
	}

	/**
	 * Iterates while holding the list's monitor, so code that edits the list under the same lock
	 * waits until every listener has run.
	 */
	public void notifyListeners(boolean error) {
		if (listeners != null) {
			synchronized (listeners) {
				for (ConnectionListener listener : listeners) {
					if (listener != null) {
						listener.onStateChanged(error, this);
					}
				}
			}
		}
	}

	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CameraOption:" + displayName + " code:" + code +
				" value:" + value + " valueCode:" + valueCode + " ");

		if (actions != null) {
			for (int i = 0; i < actions.length; i++) {
				stringBuffer.append(i);
				stringBuffer.append("->");
				stringBuffer.append(actions[i]);
				stringBuffer.append("  ");
			}
		}
		return stringBuffer.toString();
	}
}
