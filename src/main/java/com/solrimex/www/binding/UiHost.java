/*
 * Minimal UI access: show a message, open a URL, get a Handler.
 */
package com.solrimex.www.binding;

import android.os.Handler;

public interface UiHost {
    void show(String message);

    void openUrl(String url);

    Handler handler();
}
