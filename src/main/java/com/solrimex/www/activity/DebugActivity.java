/*
 * Developer settings screen. Each checkbox starts from the current flag held by APP and writes the
 * flag back as soon as it is toggled, so nothing is saved on exit. The info line shows the version
 * name and code and the cache size, and it is redrawn after the cache is cleared.
 */
package com.solrimex.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;

/**
 * Developer settings: developer mode (beta update config), decoding info overlay, hardware
 * decoding, clearing the cache; shows the app version and cache size.
 */
public class DebugActivity extends BaseActivity {
    /**
     * Kept as a field because showInfo rewrites it after each cache clear.
     */
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        final APP app = APP.getInstance();
        infoText = (TextView) findViewById(R.id.debug_info);

        CheckBox dev = (CheckBox) findViewById(R.id.debug_dev);
        dev.setChecked(app.isDev());
        dev.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setDev(isChecked);
            }
        });

        CheckBox decodeInfo = (CheckBox) findViewById(R.id.debug_decode_info);
        decodeInfo.setChecked(app.isShowDecodeInfo());
        decodeInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setShowDecodeInfo(isChecked);
            }
        });

        CheckBox mediacodec = (CheckBox) findViewById(R.id.debug_mediacodec);
        // This hardware decoding flag is the one IjkVideoActivity's useMediaCodec reads when it
        // creates a player, so a change applies to the next video opened.
        mediacodec.setChecked(app.ijkVideo.isMediacodec());
        mediacodec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.ijkVideo.setMediacodec(isChecked);
            }
        });

        findViewById(R.id.debug_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.cleanCache();
                // Redrawn so the shown cache size reflects the clear.
                showInfo();
            }
        });
        showInfo();
    }

    private void showInfo() {
        APP app = APP.getInstance();
        infoText.setText("Version: " + Config.getVersionName(this) + " (" + Config.getVersionCode(this) + ")"
                + "\nCache: " + app.getCacheSize());
    }
}
