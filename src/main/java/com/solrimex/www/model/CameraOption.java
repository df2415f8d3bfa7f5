/*
 * Holds one camera setting: its code, its current value, the list of allowed raw values and a
 * parallel list of labels shown to the user. setValue maps a raw value to its label by position
 * and records that position in selectedIndex, which ActionInfo reads as the HDR shutter base. For
 * that reason, values and displayValues must be filled before any setValue. The ratio and seconds
 * setters build a value with a fixed suffix, and getHdrMode turns the value into a level of 0, 1
 * or 3.
 */
package com.solrimex.www.model;

import android.util.Log;

import com.solrimex.www.activity.base.APP;

import java.util.HashMap;

import org.json.JSONArray;

public class CameraOption {

    String name;
    String code;
    String value;
    String displayValue;
    boolean enabled;
    boolean locked;
    String[] values;
    String[] displayValues;
    public int selectedIndex;
    public int mode = 0;
    public boolean hasDefault = false;
    public boolean isDirty = false;
    public boolean photoSync = false;
    public boolean videoSync = false;
    String TAG = "V2Option";
    String note = "";
    ActionInfo actionInfo;

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public String getName() {
        return name;
    }

    public CameraOption setName(String name) {
        this.name = name;
        return this;
    }

    public String getCode() {
        return code;
    }

    public CameraOption setCode(String code) {
        this.code = code;
        return this;
    }

    public String getValue() {
        return value;
    }

    /**
     * Needs values set first, because toDisplayValue walks that array.
     */
    public CameraOption setValue(String value) {
        this.value = value;
        this.displayValue = toDisplayValue(value);
        return this;
    }

    public boolean isOn() {
        // Throws a NullPointerException if no value has been set yet.
        return this.value.equals("on");
    }

    public void setValueFromRatio(String value) {
        // A ratio string is scaled by 100 and truncated, so "0.5" gives 50 followed by the fixed
        // suffix.
        double v = Float.parseFloat(value) * 100.0;
        int i = (int) v;
        this.value = i + "(自动)";
        this.displayValue = toDisplayValue(this.value);
    }

    public void setValueFromSeconds(String value) {
        float v = Float.parseFloat(value);
        // At one second or longer the float is printed as is, so "2" becomes "2.0s". Shorter times
        // become a fraction with the reciprocal truncated, so "0.25" becomes "1/4". Both forms get
        // the same suffix.
        if (v >= 1) {
            this.value = v + "s(自动)";
        } else {
            int d = (int) (1.0f / v);
            this.value = "1/" + d + "(自动)";
        }
        this.displayValue = toDisplayValue(this.value);
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CameraOption setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    public CameraOption setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public String[] getValues() {
        return values;
    }

    public CameraOption setValues(JSONArray values) {
        this.values = parseValues(values);
        return this;
    }

    /**
     * displayValues keep the raw strings as received, while entries of values are swapped for
     * their mapped text wherever the map has one. The two arrays stay the same length and stay
     * aligned by index.
     */
    public CameraOption setLocalizedValues(HashMap<String, String> localizedStrings, JSONArray values) {
        this.values = parseValues(values);
        this.displayValues = new String[this.values.length];
        for (int i = 0; i < this.values.length; i++) {
            this.displayValues[i] = this.values[i];
        }
        Log.i(TAG, "setOptionsZH:length:" + displayValues.length);
        for (int i = 0; i < this.values.length; i++) {
            Log.i(TAG, "setOptionsZH:op:" + this.values[i]);
            String zhString = localizedStrings.get(this.values[i]);

            Log.i(TAG, "setOptionsZH:" + zhString + " op:" + this.values[i]);
            if (zhString != null) {
                this.values[i] = zhString;
            }
        }

        return this;
    }

    public String[] getDisplayValues() {
        return displayValues;
    }

    public CameraOption setDisplayValues(JSONArray displayValues) {
        this.displayValues = parseValues(displayValues);
        return this;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Unreadable entries become "unknow". In a dev build, the video_resolution list gets one extra
     * slot at the end holding a fixed resolution string.
     */
    public String[] parseValues(JSONArray values) {
        int len = values.length();
        Log.i(TAG, "creatArr:code:" + code);
        if (APP.getInstance().isDev()) {
            if (code != null && code.equals("video_resolution")) {
                len += 1;
            }
        }
        String[] result = new String[len];
        for (int i = 0; i < values.length(); i++) {
            try {
                String v = values.getString(i);
                result[i] = v;
            } catch (Exception e) {
                result[i] = "unknow";
            }
        }
        if (APP.getInstance().isDev()) {
            if (code != null && code.equals("video_resolution")) {
                len = len - 1;
                result[len] = "2704x2028 30P 4:3";
            }

        }
        return result;
    }

    /**
     * Searches values linearly. On a match, selectedIndex is that index and the label at the same
     * position is returned, or the first label if that lookup throws. With no match, selectedIndex
     * ends at -1 and v comes back unchanged.
     */
    public String toDisplayValue(String v) {
        selectedIndex = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(v)) {
                selectedIndex = i;
                break;
            } else {
                selectedIndex = -1;
            }
        }
        if (selectedIndex != -1) {
            try {
                v = displayValues[selectedIndex];
            } catch (Exception e) {
                v = displayValues[0];
            }
        }
        return v;
    }

    public boolean isHdrOn() {
        Log.i(TAG, "ConnectV2 isON:" + value);
        return this.getHdrMode() != 0;
    }

    public int getHdrMode() {
        Log.i("HDR", "value:" + value);
        // The substring tests run in this order, so any value containing 1 or 2 yields 1 even if
        // it also contains 3. Otherwise a 3 yields 3 and anything else yields 0.
        if (value.contains("1") || value.contains("2")) {
            return 1;
        } else if (value.contains("3")) {
            return 3;
        } else {
            return 0;
        }
    }
}
