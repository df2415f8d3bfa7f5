package com.ralvino.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Plain View that draws a yellow diagonal on every frame and also draws the bitmap last passed
 * to drawBitmap.
 */
public class CanvasBitmap extends View {
    Canvas canvas;
    Bitmap bitmap;
    Paint linePaint;
    Paint bitmapPaint = new Paint();

    public CanvasBitmap(Context context) {
        super(context);
        bitmapPaint.setAntiAlias(true);
        // 设置画笔风格为实心
        bitmapPaint.setStyle(Paint.Style.FILL);
    }

    public CanvasBitmap(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CanvasBitmap(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        bitmapPaint.setAntiAlias(true);
        // 设置画笔风格为实心
        bitmapPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // 创建画笔
        linePaint = new Paint();
        linePaint.setColor(Color.YELLOW);// 画笔颜色为黄色
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(3);// 设置画笔宽度为3px
        // Coordinates are pixels: from (700, 0) to (0, 700), whatever the view size.
        canvas.drawLine(700, 0, 0, 700, linePaint);
        if (bitmap != null) {
            canvas.drawLine(0, 0, 700, 700, linePaint);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Keeps the bitmap; invalidate() schedules a new onDraw, which draws the yellow diagonal
     * again and then the bitmap.
     */
    public void drawBitmap(Bitmap bitmap) {
        Log.i("CanvasBitmap", "drawBitmap1");
        this.bitmap = bitmap;
        invalidate();
        Log.i("CanvasBitmap", "drawBitmap2");
    }
}
