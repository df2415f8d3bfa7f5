/*
 * Decode settings whose subclasses supply prepare, release and change hooks. Storing the
 * decode-info flag always triggers onDecodeChanged, even when the value is the same.
 */
package com.solrimex.www.base;

import com.solrimex.www.R;
import com.ralvino.util.NoSqlHelper;

/**
 * Decode settings that are notified when the decode info setting changes
 */
public abstract class ExtendedDecodeSettings extends DecodeSettings {

    public abstract void onPrepare();

    public abstract void onRelease();

    public abstract void onDecodeChanged();

    @Override
    public boolean isShowDecodeInfo() {
        return NoSqlHelper.getBoolean(R.string.NoSql_isShowDecodeInfo, false);
    }

    @Override
    public void setShowDecodeInfo(boolean isShowDecodeInfo) {
        super.setShowDecodeInfo(isShowDecodeInfo);
        onDecodeChanged();
    }
}
