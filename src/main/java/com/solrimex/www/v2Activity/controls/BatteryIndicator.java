/*
 * Shows a battery level by animating the width of a battery image. After a 3-second delay it
 * records the image's layout width as the full width. A runnable then moves the current width one
 * pixel every 10 ms toward a target width. Each reported level adds one fifth of the full width to
 * the target, and a level reported before the delayed setup is stored and applied when setup runs.
 */
package com.solrimex.www.v2Activity.controls;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;

public class BatteryIndicator {
    ActivityHost host;
    ImageView batteryView;
    int maxWidth;
    int toWidth;
    int nowWidth;
    int batteryLevel;
    boolean levelReported;
    ViewGroup.LayoutParams layoutParams;
    /**
     * Each tick moves one pixel and reposts itself until nowWidth equals toWidth, so going from
     * 100 to 60 pixels takes 40 ticks, about 400 ms; before the delayed setup all three widths are
     * 0, so an early post returns at once without touching layoutParams.
     */
    Runnable widthAnimator = new Runnable() {
        @Override
        public void run() {
            Log.i("BatteryManagement","maxWidth:" + maxWidth + " toWidth:" + toWidth + " nowWidth:" + nowWidth + " batteryInt:" + batteryLevel);
            if (toWidth != nowWidth) {
                if (nowWidth > toWidth) {
                    nowWidth--;
                } else {
                    nowWidth++;
                }
                layoutParams.width = nowWidth;
                batteryView.setLayoutParams(layoutParams);
                host.handler().postDelayed(this, 10);
            }
        }
    };

    public BatteryIndicator(ActivityHost host) {
        this.host = host;
        batteryView = (ImageView) host.context().findViewById(R.id.imageViewBattery);

        /*
         * 挂载动画
         */
        host.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutParams = batteryView.getLayoutParams();
                maxWidth = layoutParams.width;
                toWidth = levelReported ? (maxWidth / 5) * batteryLevel : maxWidth;
                nowWidth = maxWidth;
                host.handler().postDelayed(widthAnimator, 10);

            }
        }, 3000);
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
        levelReported = true;
        startAnimation();
    }

    private void startAnimation() {
        // Integer division makes each level a whole number of pixels: a full width of 103 gives 20
        // per level, so level 3 targets 60.
        toWidth = (maxWidth / 5) * batteryLevel;
        host.handler().postDelayed(widthAnimator, 10);
    }
}
