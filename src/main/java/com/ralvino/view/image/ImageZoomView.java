/*
 * Presents a Volley network image in an ImageView with MATRIX scaling and adds zoom, pan, animated
 * zoom, fling and a back-key reset. What is drawn is baseMatrix followed by suppMatrix. The base
 * fits and centers the bitmap and is recomputed in onLayout, which sets minScale to the fit scale
 * and maxScale to double it, while supp collects every user zoom and pan. Each operation edits
 * suppMatrix and pushes the combined matrix with setImageMatrix, and most end with centerImage to
 * pull the image back against the view edges. Animations repost runnables on a Handler created
 * with the view, so they run on the thread that built it.
 */
package com.ralvino.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.solrimex.www.viewimage.ImageLog;

/**
 * 对NetworkImageView 覆写以实现图片缩放，依赖NetworkImageView实现缓存。
 */
public class ImageZoomView extends NetworkImageView {
    // 每次缩放的比例
    static final float ZOOM_STEP = 1.25F;
    // 调试控制
    private static final boolean LOG_ENABLED = false;
    // 最小图片缩放比例
    float minScale;
    // 最大图片缩放比例
    float maxScale;

    // 需要缩放的原始图片宽高
    private int imageWidth;
    private int imageHeight;


    // 显示矩阵
    private final Matrix displayMatrix = new Matrix();
    // 浮点数存储数组
    private final float[] matrixValues = new float[9];
    // 初始化状态
    protected Matrix baseMatrix = new Matrix();
    // 当前附加矩阵
    protected Matrix suppMatrix = new Matrix();
    // 位图
    protected Bitmap bitmap = null;
    // 用于动画的消息处理
    protected Handler handler = new Handler();
    // 布局后的视图宽高
    int viewWidth = -1;
    /**
     * Recorded by onLayout; -1 means no layout has happened yet.
     */
    int viewHeight = -1;
    // flingX 已累计的偏移量
    float scrollX = 0.0F;
    // flingY 已累计的偏移量
    float scrollY = 0.0F;

    public ImageZoomView(Context context) {
        super(context);
        setupScaleType();
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();
    }

    //   居中显示
    protected void centerImage(boolean horizontal, boolean vartical) {
        // Without a bitmap there are no bounds to measure, so nothing moves.
        if (bitmap == null) {
            return;
        }
        Matrix m = getDisplayMatrix();

        float deltaX = 0, deltaY = 0;

        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap's bounds mapped through base and supp give its current rectangle in view
        // pixels.
        m.mapRect(rect);//获取当前坐标系下的图像边界矩形

        float height = rect.height();//当前图像的高度
        float width = rect.width();//当前图像的宽度
        // This local, and viewWidth below, shadow the fields of the same names; the fields are not
        // read here.
        int viewHeight = 0;
        //确保图像在屏幕高度较大的显示
        if (vartical) {
            viewHeight = getHeight();//获取当前的View的高度
            if (height < viewHeight) {//如果小于
                // Smaller than the view means centered; otherwise only a gap is closed, so a
                // larger image never leaves blank space at an edge. Example: 900 tall in an 800
                // view with top 30 gives deltaY = -30.
                deltaY = (viewHeight - height) / 2 - rect.top;//上下居中对齐
            } else if (rect.top > 0) {//上部有空白
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {//底部有空白
                deltaY = viewHeight - rect.bottom;
            }
        }
        //确保图像在屏幕宽度较大的显示
        if (horizontal) {
            int viewWidth = getWidth();//获取当前View的宽度
            if (width < viewWidth) {//如果小于
                deltaX = (viewWidth - width) / 2 - rect.left;//图形居中对齐
            } else if (rect.left > 0) {//左侧有空白
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {//右侧有空白
                deltaX = viewWidth - rect.right;
            }
        }

        // Both axes are corrected in one translate, so a single matrix update covers both deltas.
        translate(deltaX, deltaY);//平移（更新矩阵数值）

        // Finally actually translate the matrix
        setImageMatrix(getDisplayMatrix());
    }

    private void setupScaleType() {
        setScaleType(ImageView.ScaleType.MATRIX);//利用Matrix制定图片适应屏幕
    }

    // 初始矩阵（ 初始化缩放比率及居中位置 ）
    private void initBaseMatrix(Bitmap bitmap, Matrix matrix) {
        // These are zero before the first layout, which is why onLayout is the caller that brings
        // real sizes.
        float viewWidth = getWidth();//获取当前View的长宽
        float viewHeight = getHeight();

        float bitmapWidth = bitmap.getWidth();//位图的宽度
        float bitmapHeight = bitmap.getHeight();
        matrix.reset();//重置矩阵

        float widthScale = viewWidth / bitmapWidth;//view宽度和位图宽度的比率
        float heightScale = viewHeight / bitmapHeight;//view高度和位图高度的比率
        // Fitting means the tighter ratio wins. Example: a 720x1280 view and a 1440x720 bitmap
        // give 0.5 and about 1.78, so minScale is 0.5 and maxScale is 1.0. The 360-pixel-tall
        // result is shifted (1280 - 360) / 2 = 460 down.
        minScale = Math.min(widthScale, heightScale);//设置放大缩小的最小比例
        maxScale = 2 * minScale;//设置放大缩小的最大比例

        matrix.postScale(minScale, minScale);//设置BitMap缩放
        matrix.postTranslate(//设置BitMap位置
                (viewWidth - (bitmapWidth * minScale)) / 2F,
                (viewHeight - (bitmapHeight * minScale)) / 2F);
    }

    //读取矩阵中指定位置的值
    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    //获取当前Matrix的缩放比例
    protected float getMatrixScale(Matrix matrix) {
         return getMatrixValue(matrix, Matrix.MSCALE_X);//取Matrix 的[0] 位;
    }

    //得到缩放比率
    public float getDisplayScale() {
        // minScale is the base scale, so multiplying it by supp's scale gives what is on screen; a
        // supp scale of 1 is exactly fit.
        return getMatrixScale(suppMatrix) * minScale;
    }

    public float getSuppScale() {
        return getMatrixScale(suppMatrix);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    // 更新显示矩阵（将Base和Supp矩阵合并，并作为结果返回）
    protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        // Supp is concatenated after base, so its translations and pivots are measured in view
        // pixels.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;//设置整个界面的宽度
        viewHeight = bottom - top;//设置整个界面的高度

        if (bitmap != null) {
            // Only the base is rebuilt, so the user's zoom and pan held in suppMatrix survive a
            // layout.
            initBaseMatrix(bitmap, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    //依据前值控制缩放
    public void zoomTo(float scale, float focalX, float focalY) {
        // 边界值处理（ 不合法的 缩放比例 ）
        if (scale > maxScale) {
            // The target is clamped to the range from fit to double fit before any step is
            // computed.
            scale = maxScale;
        } else if (scale < minScale) {
            scale = minScale;
        }
        ImageLog.log(LOG_ENABLED, "[MyImageView.zoomTo]" + "scale="
                + scale + ",mMaxZoom=" + maxScale + ",mMinZoom="
                + minScale);
        // Turns the absolute target into a relative factor. Example: a display scale of 0.5 and a
        // target of 1.0 give 2, so suppMatrix is scaled by 2 around the focal point.
        float deltaScale = scale / getDisplayScale();//得到新的缩放比率
        suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);//缩放，并指定缩放中心
        // Logs both the combined and the supp matrices on every call, including each frame of
        // animateZoom.
        Log.i("ImageZoomView", getDisplayMatrix().toString());
        Log.i("ImageZoomView", "mSuppMatrix:" + suppMatrix.toString());
        setImageMatrix(getDisplayMatrix());
        // Recentering afterwards closes any gaps the focal pivot opened.
        centerImage(true, true);//居中显示
    }

    protected void animateZoom(final float scale, final float focalX, final float focalY, final float durationMs) {
        // A fixed linear rate in scale units per millisecond. Example: going from 1.0 down to 0.5
        // over 250 ms is -0.002 per ms, so at 100 ms the target is 0.8.
        final float incrementePerMs = (scale - getDisplayScale()) / durationMs;//求得 每毫秒的缩放增量
        final float oldScale = getDisplayScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Progress taken from clock time keeps the total length fixed even when frames
                // arrive late. The cap makes the last frame hit the target and end the reposting.
                float currentMs = Math.min(durationMs, now - startTime);//已经过的时间，不超过总时长
                float target = oldScale + (incrementePerMs * currentMs);//当前需指定的缩放比例
                ImageZoomView.this.zoomTo(target, focalX, focalY);
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }

    /**
     * 依据目标缩放比，指定居中放大缩小图像
     *
     * @param scale 目标缩放比
     */
    protected void zoomToCenter(float scale) {
        //Centrado
        zoomTo(scale, getWidth() / 2.0F, getHeight() / 2.0F);
    }

    /**
     * 依据目标缩放比，指定焦点放大缩小图像
     *
     * @param scale  目标缩放比
     * @param focalX 焦点x坐标
     * @param focalY 焦点y坐标
     */
    protected void zoomToPoint(final float scale, final float focalX, final float focalY) {
        float centerX = getWidth() / 2f;//中心线坐标点
        float centerY = getHeight() / 2f;

        // Panning first puts the focal point at the center, and zooming around the center then
        // keeps it there.
        translateBy((centerX - focalX), (centerY - focalY));//将焦点移到中心

        zoomTo(scale, centerX, centerY);
    }

    // 例行的 放大操作
    protected void zoomIn() {
        zoomInSimple(ZOOM_STEP);
    }

    // 例行的 缩小操作
    protected void zoomOut() {
        zoomOutSimple(ZOOM_STEP);
    }

    // 以视图中心放大
    protected void zoomInSimple(float deltaScale) {
        // 边界值检查（ 不可超过 目标边界值 ）
        if (getDisplayScale() >= maxScale) {
            return;
        }
        // 边界值检查（ 不可为空值 ）
        if (bitmap == null) {
            return;
        }
        float centerX = getWidth() / 2f;//计算屏幕中心
        float centerY = getHeight() / 2f;

        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);//设置缩放比例以及缩放中心点
        setImageMatrix(getDisplayMatrix());
    }

    //以视图中心缩小，不小于原始比例
    protected void zoomOutSimple(float deltaScale) {
        // 边界值检查（ 不可为空值 ）
        if (bitmap == null) {
            return;
        }

        float centerX = getWidth() / 2f;//计算屏幕中心
        float centerY = getHeight() / 2f;

        // The step is tried on a copy first, so suppMatrix changes only once.
        Matrix m = new Matrix(suppMatrix);
        m.postScale(1f / deltaScale, 1f / deltaScale, centerX, centerY);
        // A supp scale under 1 would shrink the image below fit, so supp becomes a plain scale of
        // 1 with no pan. Example: supp 1.2 divided by 1.25 is 0.96, so it resets.
        if (getMatrixScale(m) < 1) {
            suppMatrix.setScale(1f, 1f, centerX, centerY);
        } else {
            suppMatrix.postScale(1f / deltaScale, 1f / deltaScale, centerX, centerY);
        }
        setImageMatrix(getDisplayMatrix());
        centerImage(true, true);//居中显示
    }

    //平移处理
    public void translate(float deltaX, float deltaY) {
        // Post-translation shifts the image in view pixels, after the existing scale.
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    // 在指定时间内沿x轴平移
    protected void flingX(final float distance, final float durationMs) {
        scrollX = 0f;//重置滚屏 偏移量
        // Example: a distance of -200 over 50 ms is -4 px per ms.
        final float incrementePerMs = distance / durationMs;//获取单位时间内的偏移量
        final long startTime = System.currentTimeMillis();//获取当前系统时间ms
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);//已经过的时间，不超过总时长

                // Only the increment since the last frame is applied: at 20 ms the total is -80,
                // and a frame at 35 ms adds -60. scrollX keeps the running total, so the moves add
                // up to distance.
                float deltaX = incrementePerMs * currentMs - scrollX;
                translate(deltaX, 0f);

                scrollX = incrementePerMs * currentMs;//记录已累计的偏移量

                if (currentMs < durationMs) {
                    handler.post(this);//继续下一帧
                }
            }
        });
    }

    // 在指定时间内沿y轴平移，处理同flingX
    protected void flingY(final float distance, final float durationMs) {
        scrollY = 0f;
        final float incrementePerMs = distance / durationMs;
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);

                // Same increment bookkeeping on the y axis, through scrollY.
                float deltaY = incrementePerMs * currentMs - scrollY;
                translate(0f, deltaY);

                scrollY = incrementePerMs * currentMs;
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }

    // 平移并刷新显示
    protected void translateBy(float deltaX, float deltaY) {
        translate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tracking starts only on the first down, so onKeyUp can tell a complete short press
            // from a held or canceled key.
            event.startTracking();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed;
        // Consumed only when the image is zoomed past fit, in which case it snaps back to fit
        // around the view center; otherwise the back key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getDisplayScale() > minScale) {
            zoomToCenter(minScale);//监听到返回操作进行规格化处理
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
