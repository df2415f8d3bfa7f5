package com.solrimex.config;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The single camera's replies: a setting item splits into key and value (colons kept), the status line from battery and free space. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void parsesSettingItemAndBuildsStatusLine() throws Exception {
        JSONObject item = new JSONObject("{\"camera_clock\":\"2026-12-16 06:33:06\"}");
        assertEquals("camera_clock", Config.jsonToStringArray(item, "key")[0]);
        assertEquals("2026-12-16 06:33:06", Config.jsonToStringArray(item, "value")[0]);

        Config.setBatteryLevel("Battery Level:75");
        Config.setFreeStorage("3145728KB");
        assertEquals("相机电量 75%  |  可用内存 3.0GB  |  还可拍摄 204 场景", Config.buildStatusText());
        assertEquals("X:-2.0  Y:+1.0   Z:+0.0", Config.formatAxisPosition("00 FF 38 00 64 00 00"));
    }
}
