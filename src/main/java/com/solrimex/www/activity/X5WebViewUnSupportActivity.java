/*
 * Reuses the X5 web page screen with the back-enabled features turned off, and maps hardware keys
 * to panorama actions. Key presses become javascript: URLs that call svpano for walking and for
 * toggling thumbnails. Back exits at once on the isDeePoon() path, and otherwise only on a second
 * press within two seconds. Landscape switches the window to full screen.
 */
package com.solrimex.www.activity;

import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solrimex.www.activity.base.APP;

public class X5WebViewUnSupportActivity extends X5WebViewActivity {

    boolean thumbsShown = false;

    /**
     * Returning false skips the header setup and snapshot caching that the parent runs only when
     * isBackEnabled() is true.
     */
    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    private void callJs(String k) {
        k = "javascript:" + k;
        Log.i(TAG, "call:js:" + k);
        webView.loadUrl(k);
    }

    /**
     * Example: walk("w") loads javascript:svpano.call("walk(w);"). It always returns true, so the
     * key counts as consumed.
     */
    private boolean walk(String k) {
        callJs("svpano.call(\"walk(" + k + ");\")");
        return true;
    }

    /**
     * Tracks the thumbnail state only in thumbsShown, flipping it on each call; changes made
     * inside the page itself are not seen here.
     */
    private boolean toggleThumbs() {
        if (thumbsShown) {
            callJs("svpano.call(\"start_thumbs(exit);\");");
            thumbsShown = false;
        } else {
            callJs("svpano.call(\"start_thumbs();\");");
            thumbsShown = true;
        }
        return true;
    }

    /**
     * Raw key codes are grouped so each action has two or three triggers. Only keys that match no
     * group reach the parent's handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        Log.i(TAG, "onKeyDown:keyCode:" + keyCode);
        switch (keyCode) {
            case 62:
            case 52:
            case KeyEvent.KEYCODE_ENTER:
                result = toggleThumbs();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (APP.getInstance().isDeePoon()) {
                    exitWithAnimation();
                } else {
                    // The first press, or any press more than 2000 ms after the last one, only
                    // shows a hint and records the time; a press within 2000 ms exits. Example:
                    // presses at 0 ms and 1500 ms exit, but a press at 2500 ms shows the hint
                    // again. If showing the hint throws, the screen exits at once.
                    if (System.currentTimeMillis() - lastBackTime > 2000) {
                        try {
                            showSnackbar(webView, "再按一次返回.");
                            lastBackTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            exitWithAnimation();
                        }
                    } else {
                        exitWithAnimation();
                    }
                }

                break;
            case 47:
            case 20://下
                result = walk("s");
                break;
            case 21://左
            case 29:
                result = walk("a");
                break;
            case 51://上
            case 19:
                result = walk("w");
                break;
            case 32://右
            case 22:
                result = walk("d");
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears full screen and landscape sets it, so the window follows the orientation
        // that the parent's VR poll requests.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "onConfigurationChanged 现在是竖屏");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "onConfigurationChanged 现在是横屏");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
