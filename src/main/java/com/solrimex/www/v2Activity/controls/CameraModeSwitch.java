/*
 * Binds a switch that chooses between photo and video capture, where unchecked means photo and
 * checked means video. Each change plays click feedback and swaps which mode icon is highlighted.
 * It also writes the mode to the first dialog menu and to the shared camera config, then refreshes
 * open settings dialogs so they show the new mode.
 */
package com.solrimex.www.v2Activity.controls;

import android.widget.CompoundButton;
import android.widget.ImageView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.util.ClickFeedback;
import com.solrimex.www.v2Activity.connect.CameraConfig;

public class CameraModeSwitch implements CompoundButton.OnCheckedChangeListener {
    SwitchButton modeSwitch;
    ImageView photoIcon;
    ImageView videoIcon;
    ActivityHost host;

    public CameraModeSwitch(ActivityHost host) {
        this.host = host;
        this.modeSwitch = (SwitchButton) host.context().findViewById(R.id.mainV2_switch_camera_mode);
        modeSwitch.setThumbRangeRatio(2.6f);
        // The state is set before the listener is attached, so this initial photo mode plays no
        // feedback and writes no config.
        modeSwitch.setChecked(false);
        modeSwitch.setOnCheckedChangeListener(this);
        photoIcon = (ImageView) host.context().findViewById(R.id.v2_img_mode_photo);
        videoIcon = (ImageView) host.context().findViewById(R.id.v2_img_mode_video);
    }

    public void setSwitchEnabled(boolean enabled) {
        modeSwitch.setEnabled(enabled);
    }

    public void setSwitchChecked(boolean checked) {
        modeSwitch.setChecked(checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ClickFeedback.getInstance().play();
        switch (compoundButton.getId()) {
            case R.id.mainV2_switch_camera_mode:
                applyCameraMode();
                break;
            // Any other button wired to this listener only shows its numeric id as a message.
            default:
                // Action not defined
                host.show(compoundButton.getId() + "");
                break;
        }
    }

    private void applyCameraMode() {
        boolean checked = modeSwitch.isChecked();
        host.dialogMenu1().photoMode = !checked;
        // Photo mode maps to auto mode true in the camera config, and video mode maps to false.
        if (!checked) {
            // 当前为拍照模式
            photoIcon.setImageResource(R.drawable.btn_mode_photo_v2_pre);
            videoIcon.setImageResource(R.drawable.btn_mode_video_v2_nor);
            CameraConfig.getInstance().setAutoMode(true);
        } else {
            photoIcon.setImageResource(R.drawable.btn_mode_photo_v2_nor);
            videoIcon.setImageResource(R.drawable.btn_mode_video_v2_pre);
            // 当前为录像模式
            CameraConfig.getInstance().setAutoMode(false);
        }
        host.dialogMenuQuickSet().refreshIfVisible();
        if (host.dialogMenu1().isShowing()) {
            host.dialogMenu1().refresh();
        } else if (host.dialogMenu2().isShowing()) {
            host.dialogMenu1().refresh();
        }
    }

    /**
     * Derived from the switch instead of stored, so it follows states set through setSwitchChecked
     * as well as user toggles.
     */
    public boolean isPhotoMode() {
        return !modeSwitch.isChecked();
    }
}
