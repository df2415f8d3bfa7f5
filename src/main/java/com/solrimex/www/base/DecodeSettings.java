/*
 * Reads and writes two decode flags in NoSqlHelper storage, keyed by string resource ids, both
 * defaulting to false.
 */
package com.solrimex.www.base;

import com.solrimex.www.R;
import com.ralvino.util.NoSqlHelper;

/**
 * Decode Settings
 */
public class DecodeSettings {

    public boolean isShowDecodeInfo() {
        return NoSqlHelper.getBoolean(R.string.NoSql_isShowDecodeInfo, false);
    }

    public void setShowDecodeInfo(boolean isShowDecodeInfo) {
        NoSqlHelper.putBoolean(R.string.NoSql_isShowDecodeInfo, isShowDecodeInfo);
    }

    public boolean isMediacodec() {
        return NoSqlHelper.getBoolean(R.string.NoSql_isMediacodec, false);
    }

    public void setMediacodec(boolean _isMediacodec) {
        // Writes only when the new value differs from the stored one, so setting the same value
        // leaves storage untouched.
        final boolean isModified = (_isMediacodec != isMediacodec());
        if (isModified) {
            NoSqlHelper.putBoolean(R.string.NoSql_isMediacodec, _isMediacodec);
        }
    }
}
