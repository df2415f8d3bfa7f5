/*
 * Moves a small dot around the view to follow sensor readings, easing it toward the latest target
 * about 30 times a second. onSensorUpdate scales each reading into view pixels around the centre
 * and stores it as the target. updateTask then moves the current position a sixth of the way there
 * on each run and redraws. Scale and centre are only known after layout, so setupScale waits for a
 * non-zero width before starting updateTask. Both timer loops stop once the view is detached.
 */
package com.ralvino.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

public class GyroView extends AppCompatButton {
    private static final String TAG = "GyroView";
    Paint fillPaint = new Paint();
    Paint strokePaint = new Paint();
    /**
     * Bound to the Looper of the thread that builds the view. All scheduled work runs there.
     */
    Handler handler = new Handler();

    float currentRoll = 0;
    float currentX = 0;
    float currentY = 0;

    /**
     * -1 marks that no reading has arrived yet, and updateTask skips easing until a target is set.
     */
    float targetRoll = -1;
    float targetX = -1;
    float targetY = -1;

    /**
     * The reading size at which the dot reaches about 95% of the half-width. It is the default for
     * both axes.
     */
    float sensitivity = 10; // 控制灵敏度参数
    float scaleX =1.0f;
    float scaleY =1.0f;

    float centerX =0;
    float centerY =0;
    boolean detached = false;
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself before anything else, so the loop keeps running even
            // while it is waiting for a target.
            if (!detached) {
                handler.postDelayed(this, 33);
            }
            if (targetX == -1 || targetY == -1) {
                return;
            }
            // 逐帧逼近目标值
            if (targetX != currentX) {
                currentX = clampX(currentX, targetX);
            }
            if (targetY != currentY) {
                currentY = clampY(currentY, targetY);
            }
            if (targetRoll != currentRoll) {
                currentRoll = lerp(currentRoll, targetRoll);
            }
            if (targetX != -1 && targetX != -1) {
                invalidate();
            }
        }
    };

    public GyroView(Context context) {
        super(context);
        init();
    }

    public GyroView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GyroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
    public void init() {
        setupScale(sensitivity ,sensitivity);
    }
    public void setupScale(final float sensitivityX,final float sensitivityY) {
        this.fillPaint.setColor(Color.GRAY);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.GRAY);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Width is 0 before layout, so this retries every 100 ms until the view has a
                // size or is detached.
                if (detached) {
                    return;
                }
                if (getWidth() == 0) {
                    handler.postDelayed(this,100);
                    return;
                }
                // Example: width 400 with sensitivity 10 gives 400/10/2*0.95 = 19 px per unit.
                scaleX= getWidth()/sensitivityX/2*0.95f;
                scaleY= getHeight()/sensitivityY/2*0.95f;
                centerX=getWidth()/2f;//添加控件图线居中
                centerY=getHeight()/2f;
                Log.i(TAG, "init:getWidth:" + getWidth());
                Log.i(TAG, "init:itemWidth:" + scaleX);
                Log.i(TAG, "init:itemHeight:" + scaleY);
                Log.i(TAG, "init:addValueWidth:" + centerX);
                Log.i(TAG, "init:addValueHeight:" + centerY);
                handler.postDelayed(updateTask, 33); //启动定时器
            }
        }, 100);
    }

    private float lerp(float src, float target) {
        // Covers a sixth of the remaining gap on each call. Going from 0 toward 60 gives 10, then
        // 18.3, so the dot slows as it nears the target.
        return src + (target - src) / 6;
    }

    /**
     * The dot is kept within 0 to the view width, however far away the target is.
     */
    private float clampX(float src, float target) {
        float dist = lerp(src, target);
        if (dist < 0) {
            return 0f;
        }
        if (dist > getWidth()) {
            return getWidth();
        }
        return dist;
    }

    private float clampY(float src, float target) {
        float dist = lerp(src, target);
        if (dist < 0) {
            return 0f;
        }
        if (dist > getHeight()) {
            return getHeight();
        }
        return dist;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot sits at the eased position, and a 10 px ring marks the view centre.
        canvas.drawCircle(currentX, currentY, 5, fillPaint);
        canvas.drawCircle(getWidth()/2, getHeight()/2, 10, strokePaint);
    }

    private Path createPointer(float angle, float x, float y) {
        Path pathPointer = new Path();
        float[] point1 = this.polarToXY(x, y, 10, angle);
        pathPointer.moveTo(point1[0], point1[1]);
        pathPointer.lineTo(120, 250);
        pathPointer.lineTo(80, 250);
        pathPointer.close();
        return pathPointer;
    }

    /**
     * Sine gives the x offset and cosine the y offset, so angle 0 points straight down the screen
     * from (x0, y0).
     */
    private float[] polarToXY(float x0, float y0, float distance, float angleInDegrees) {
        return new float[]{(float) Math.sin(angleInDegrees) * distance + x0, (float) Math.cos(angleInDegrees) * distance + y0};
    }

    public void onSensorUpdate(float roll, float x, float y) {
        final float twoScale=2;//放大倍数
        // The coefficients add up to 5.5, and x is negated so the horizontal axis is mirrored.
        // With scaleX 19 and centerX 200, a reading of 1 maps to 200 - 104.5 = 95.5.
        x=(2*x*twoScale + 0.5f*x+x)*scaleX*-1+centerX;
        y=(2*y*twoScale + 0.5f*y+y)*scaleY+centerY;
        setTarget(roll, x, y);
    }

    private void setTarget(float roll, float x, float y) {
        this.targetRoll = roll;
        this.targetX = x;
        this.targetY = y;
    }

    public interface GyroChangeListener{
        void onGyroChanged(float roll,float x,float y);
    }
}
