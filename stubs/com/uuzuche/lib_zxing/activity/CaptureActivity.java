// Stand-in for the lib_zxing QR scanner library (com.uuzuche.lib_zxing, not served): the scan screen without a camera.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Scan screen. There is no camera decoder here: it returns at once. When the starting intent
 * already carries "result_string" that text is handed back as a successful scan (result_type 1);
 * otherwise the screen is cancelled and the caller gets no result.
 */
public class CaptureActivity extends Activity {

    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String text = intent == null ? null : intent.getStringExtra(RESULT_STRING);
        if (text != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, text);
            Intent result = new Intent();
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
