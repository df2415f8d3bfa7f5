/*
 * Draws a horizontal ruler of ticks that the user drags or flings, and reports the value under the
 * fixed centre marker. setRange or setValues fixes the range and step, and derives the tick count,
 * the scroll limit and a starting offset in pixels. Touch moves, scroller steps and setProgress
 * all change one shared scrollOffset and turn it back into currentValue. Each value change is sent
 * to the listener, with a flag that says whether a touch caused it. Each tick is scaleStep/10
 * value units wide.
 */
package com.ralvino.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ralvino.util.DpUtil;
import com.ralvino.util.TextHelper;

/**
 * Ticks are drawn downward from baseY. baseY stays 0 until setParam sets it.
 */
public class DecimalScaleRulerView extends View {
    String[] labels;
    private int viewWidth;
    private int viewHeight;
    private int longTickLength;
    private int midTickLength;
    private int shortTickLength;
    private int tickSpacing;
    private int labelOffset;
    private int lineStrokeWidth;
    private Paint textPaint;
    private Paint tickPaint;
    private Scroller scroller;
    private int lastTouchX;
    private int scrollDelta;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float textBaseline;
    private int baseY;
    private ValueChangeListener valueListener;
    private int tickCount;
    /**
     * The value the ruler starts on before setRange or setValues is called.
     */
    private float currentValue = 50;

    // 左右两侧的差值，用来确定滑动区间
    private int minOffset;
    private int scaleStep = 1;

    private float maxValue = 100f;
    private float minValue = 0f;

    /**
     * True after any down or move touch event, and false after setProgress. It is passed to the
     * listener so callers can tell user drags from outside updates.
     */
    boolean  userChanging=false;
    /**
     * 左右偏移
     **/
    private float scrollOffset;

    public DecimalScaleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DecimalScaleRulerView(Context context) {
        this(context, null);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init(Context context) {
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        tickSpacing = DpUtil.dpToPx(14);// 刻度均匀间隔
        lineStrokeWidth = DpUtil.dpToPx(1);// 基线线条宽
        longTickLength = DpUtil.dpToPx(42);// 长刻度长度
        midTickLength = DpUtil.dpToPx(31);// 中刻度长度
        shortTickLength = DpUtil.dpToPx(17);// 短刻度长度

        labelOffset = DpUtil.dpToPx(11);// 数字标签偏移

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DpUtil.spToPx(16));// 字体大小
        textPaint.setColor(0x80222222);
        textPaint.setColor(Color.WHITE);
        textBaseline = TextHelper.getTextHeight(textPaint);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(lineStrokeWidth);// 线宽
        tickPaint.setColor(0x80222222);
        tickPaint.setColor(Color.WHITE);
    }

    /**
     * Every length is in raw pixels, with no dp conversion here. The text baseline is recomputed
     * because it depends on the text size.
     */
    public void setParam(int tickSpacing, int longTickLength, int midTickLength, int shortTickLength, int labelOffset, int textSize, int baseY) {
        this.tickSpacing = tickSpacing;
        this.longTickLength = longTickLength;
        this.midTickLength = midTickLength;
        this.shortTickLength = shortTickLength;

        this.labelOffset = labelOffset;

        this.baseY = baseY;

        textPaint.setTextSize(textSize);
        textBaseline = TextHelper.getTextHeight(textPaint);
    }

    /**
     * The labels array defines the range: values 0 to length-1, so 5 labels give a range of 0 to
     * 4. Label i is shown at value i.
     */
    public void setValues(String[] values, float currentValue, int scale) {
        this.labels = values;
        this.currentValue = currentValue;
        this.maxValue = values.length - 1;
        this.minValue = 0;
        this.scaleStep = scale;
        // The cast applies to the range times ten, and the division by scaleStep is integer.
        // Example: range 0 to 100 with scaleStep 1 gives 1001 ticks, and with tickSpacing 14 px,
        // minOffset becomes -14000.
        tickCount = (int) (this.maxValue * 10 - this.minValue * 10) / scaleStep + 1;
        minOffset = -(tickCount - 1) * tickSpacing;
        // Negative offsets move the ruler left. Value 50 with min 0, step 1 and spacing 14 gives
        // -7000, so tick 500 sits at the centre.
        scrollOffset = ((minValue - currentValue) / scaleStep) * tickSpacing * 10;
        invalidate();
        setVisibility(VISIBLE);
    }

    /**
     * @param scaleStep    精度
     */
    public void setRange(float currentValue, float minValue, float maxValue, int scaleStep) {
        this.currentValue = currentValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.scaleStep = scaleStep;
        tickCount = (int) (this.maxValue * 10 - this.minValue * 10) / scaleStep + 1;
        minOffset = -(tickCount - 1) * tickSpacing;
        scrollOffset = ((minValue - currentValue) / scaleStep) * tickSpacing * 10;
        invalidate();
        setVisibility(VISIBLE);
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.valueListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored, so the last real width and height are kept.
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The centre marker is at half the width. Tick i sits at baseX + scrollOffset +
        // i*tickSpacing.
        int baseX = viewWidth / 2;
        tickPaint.setStrokeWidth(lineStrokeWidth);
        for (int i = 0; i < tickCount; i++) {
            float x;
            x = (baseX + scrollOffset) + i * tickSpacing;

            // 超过显示区域的不绘制
            if (x < 0 || x > viewWidth) {
                continue;
            }
            final float tickLength;

            if (i % 10 == 0) {// 长刻度和数字
                tickLength = longTickLength;
            } else if (i % 5 == 0) {
                tickLength = longTickLength;
            } else {
                if (i % 5 == 0) {// 中刻度
                    tickLength = midTickLength;
                } else {// 短刻度
                    tickLength = shortTickLength;
                }
            }

            // Alpha is 255*(1-d/baseX)^2, where d is the distance from the centre. With baseX 540
            // and d 270 that gives 63, and ticks at the edges fade to 0.
            final int alpha = (int) ((1 - (float) Math.abs(x - baseX) / baseX) * (255 * (1 - (float) Math.abs(x - baseX) / baseX)));

            tickPaint.setAlpha(alpha);
            canvas.drawLine(x, baseY, x, baseY + tickLength, tickPaint);

            if (i % 5 == 0) {// 长刻度绘制Label
                String label;
                // The catch covers both a null labels array and an index past its end. In either
                // case the plain integer value is drawn.
                try {
                    label = labels[((int) (minValue + (scaleStep * i / 10)))];//失败时显示数值
                } catch (Exception e) {
                    label = String.valueOf(((int) (minValue + (scaleStep * i / 10))));
                }
                textPaint.setAlpha(alpha);
                canvas.drawText(label, x - textPaint.measureText(label) / 2, baseY + tickLength + labelOffset + textBaseline - DpUtil.dpToPx(3), textPaint);
            }
        }

        // The centre marker is drawn last, fully opaque and 2.5 times as thick, so it sits on top
        // of the ticks.
        tickPaint.setStrokeWidth(lineStrokeWidth * 2.5f);
        tickPaint.setAlpha(255);
        canvas.drawLine(baseX, baseY, baseX, baseY + longTickLength, tickPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, events are consumed but ignored.
        if (!isEnabled()) {
            return true;
        }

        final int action = event.getAction();
        final int currentX = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event, including the down event, goes into one tracker, so the fling velocity
        // covers the whole gesture.
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);// 停止滚动
                lastTouchX = currentX;
                scrollDelta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved left. onDrag subtracts it, which moves
                // the offset left too.
                scrollDelta = lastTouchX - currentX;
                onDrag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snap runs before the fling. The snap resets lastTouchX to 0, which matches
                // the fling's start x of 0, so computeScroll's deltas line up with the scroller's
                // positions.
                snapToStep();
                fling();
                return false;
        }
        lastTouchX = currentX;
        userChanging=true;
        return true;
    }

    private void fling() {
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();

        if (Math.abs(velocityX) > minFlingVelocity) {
            // The scroller works in its own coordinates, starting at 0 with no limits. onDrag
            // clamps the real offset and stops the scroller at either end.
            scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void snapToStep() {
        scrollOffset -= scrollDelta;

        if (scrollOffset <= minOffset) {
            scrollOffset = minOffset;
        } else if (scrollOffset >= 0) {
            scrollOffset = 0;
        }

        lastTouchX = 0;
        scrollDelta = 0;

        // Rounds to the nearest tick. Offset -7010 with spacing 14 gives 500.7, which rounds to
        // 501, so the value is 50.1 with step 1. The next line rebuilds the offset, -7014, so the
        // ruler rests exactly on that tick.
        currentValue = minValue + Math.round(Math.abs(scrollOffset) * 1.0f / tickSpacing) * scaleStep / 10f;
        scrollOffset = (minValue - currentValue) * 10 / scaleStep * tickSpacing;

        notifyValueChanged();
        postInvalidate();
    }

    /**
     * 外部跟随联动
     */
    public void setProgress(int value) {
        // The value is stored as given, without clamping to the range. The offset uses the same
        // formula as a snap, so the matching tick moves to the centre.
        if (currentValue != value) {
            userChanging=false;
            this.currentValue = value;
            scrollOffset = (minValue - currentValue) * 10 / scaleStep * tickSpacing;
            notifyValueChanged();
            postInvalidate();
        }
    }

    private void onDrag() {
        scrollOffset -= scrollDelta;

        if (scrollOffset <= minOffset) {
            scrollOffset = minOffset;
            scrollDelta = 0;
            // Hitting either end also stops any running fling.
            scroller.forceFinished(true);
        } else if (scrollOffset >= 0) {
            scrollOffset = 0;
            scrollDelta = 0;
            scroller.forceFinished(true);
        }

        // During a drag the value rounds to the nearest tick, but the offset keeps its exact pixel
        // position until snapToStep runs.
        currentValue = minValue + Math.round(Math.abs(scrollOffset) * 1.0f / tickSpacing) * scaleStep / 10f;
        notifyValueChanged();
        postInvalidate();
    }

    private void notifyValueChanged() {
        if (valueListener != null) {
            valueListener.onValueChanged(userChanging, currentValue);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Each frame of a fling feeds the scroller's movement since the last frame into onDrag.
        // onDrag posts another invalidate, which drives the next call. The last frame snaps
        // instead.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {// over
                snapToStep();
            } else {
                int currentX = scroller.getCurrX();
                scrollDelta = lastTouchX - currentX;
                onDrag();
                lastTouchX = currentX;
            }
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(boolean userChanging,float value);
    }
}
