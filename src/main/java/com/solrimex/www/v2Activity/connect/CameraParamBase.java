/*
 * Holds the preference keys, the remote storage prefix and the selected Bluetooth device state
 * shared by camera connections. It also supplies helpers that turn exposure text into
 * fixed-precision decimal strings and produce timestamps, either in device-local time or in GMT.
 */
package com.solrimex.www.v2Activity.connect;

import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CameraParamBase {

    static final String connectivityTypeKey = "connectivity_type";
    static final String selectedModuleKey = "selected_module";
    static final String selectedBtDeviceNameKey = "selected_bt_device_name";
    static final String selectedBtDeviceAddrKey = "selected_bt_device_addr";
    final static String amboth = "/tmp/SD0/AMBA/";

    protected String btDeviceName;
    protected String btDeviceAddr;
    protected int connectionState;

    /**
     * Any value above 0.1 becomes "0.1", and smaller values keep their original text, so "0.05" is
     * returned as "0.05". Text that is not a number throws NumberFormatException.
     */
    protected String clampExposure(String param) {
        String result = param;
        double value = Double.parseDouble(param);
        if (value > 0.1)
            result = "0.1";
        return result;
    }

    protected void loadPreferences(SharedPreferences prefs) {
        // The state is set to 3 on every load, whatever the stored preferences hold.
        connectionState = 3;
        btDeviceName = prefs.getString(selectedBtDeviceNameKey, "");
        btDeviceAddr = prefs.getString(selectedBtDeviceAddrKey, "00:00:00:00:00:00");
    }

    /**
     * Strips every "s", then treats "a/b" as a fraction. For example, "1/60s" becomes 0.016666,
     * which formatNumber renders as ".017". Only the plain-number branch prepends the leading "0".
     */
    protected String parseExposure(String t) {
        try {
            t = t.replaceAll("s", "");
            if ( t.contains("/") ) {
                String[] subEV = t.split("/");
                double t1 = Double.parseDouble(subEV[0]);
                double t2 = Double.parseDouble(subEV[1]);
                t = formatNumber(t1/t2);
            } else {
                t = formatNumber(Double.parseDouble(t));
                if ( t.startsWith(".") ) {
                    t = "0"+t;
                }
            }
        } catch ( Exception e ) {
            // Any parse failure falls back to "0.03", including a fraction with no denominator,
            // where subEV[1] is out of range.
            t = "0.03";
        }
        return t;
    }

    /**
     * Fewer decimals are used as the magnitude grows. For example, 0.5 uses "#.00" and gives
     * ".50", and 0.001 uses "#.0000" and gives ".0010". Zero and negative values keep six
     * decimals.
     */
    protected String formatNumber(double d) {
        String format = "#.000000";
        if ( d >= 0.021 ) {
            format = "#.00";
        } else if ( d >= 0.0016 ) {
            format = "#.000";
        } else if ( d >= 0.00016 ) {
            format = "#.0000";
        }
        DecimalFormat df =new DecimalFormat(format);
        return String.valueOf(df.format(d));
    }

    protected String currentTime() {
        // Uses the device's default time zone, unlike formatUtcTime, which pins GMT.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    protected String formatUtcTime(String timeFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }
}
