/*
 * Shows a network-loaded image that can be zoomed and panned through the ImageView MATRIX scale
 * type. What is drawn comes from two matrices: baseMatrix fits the bitmap in the view and is
 * rebuilt on every layout, while suppMatrix collects the user's zoom and pan. getDisplayMatrix
 * applies base and then supp, and every change ends in setImageMatrix. minScale (the fit scale)
 * and maxScale (twice that) are set only by initBaseMatrix, so the zoom bounds mean something only
 * after a layout with a bitmap present. Animated zoom and fling repost runnables on the Handler
 * until their duration has elapsed.
 */
package com.ralvino.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.solrimex.www.viewimage.ImageLog;

/**
 * 对NetworkImageView 覆写以实现图片缩放，依赖NetworkImageView实现缓存。
 */
public class ImageNetCache extends NetworkImageView {
    // 每次缩放的比例
    static final float ZOOM_STEP = 1.25F;
    private static final boolean LOG_ENABLED = false;
    // 最小图片缩放比例
    float minScale;
    // 最大图片缩放比例
    float maxScale;
    private int imageWidth;//图片宽度
    private int imageHeight;//图片高度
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
     * Both stay -1 until the first onLayout records the laid-out size.
     */
    int viewHeight = -1;
    // flingX 已累计的偏移量
    float scrollX = 0.0F;
    // flingY 已累计的偏移量
    float scrollY = 0.0F;

    public ImageNetCache(Context context) {
        super(context);
        // Forces MATRIX so that setImageMatrix calls actually position the image.
        setupScaleType();
    }

    public ImageNetCache(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();
    }

    //   居中显示
    protected void centerImage(boolean horizontal, boolean vertical) {
        if (this.bitmap == null) {
            return;
        }
        Matrix matrix = getDisplayMatrix();
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        // Mapping the bitmap's own bounds through the display matrix gives where the image
        // currently sits, in view coordinates.
        RectF rect = new RectF(0.0F, 0.0F, this.bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);//获取当前坐标系下的图像边界矩形
        float height = rect.height();//当前图像的高度
        float width = rect.width();//当前图像的宽度
        int size;

        if (vertical)//确保图像在屏幕高度较大的显示
        {
            size = getHeight();
            // An image shorter than the view is centered; a taller one is only moved to close a
            // gap at the top or bottom. Example: height 400 in a 600 view with top 50 gives deltaY
            // = 100 - 50 = 50.
            if (height < size) {
                deltaY = (size - height) / 2.0F - rect.top;
            } else if (rect.top > 0.0F) {
                deltaY = -rect.top;
            } else if (rect.bottom < size) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        if (horizontal)//确保图像在屏幕宽度较大的显示
        {
            size = getWidth();
            // The same rule applies horizontally, and both deltas go into one translate.
            if (width < size) {
                deltaX = (size - width) / 2.0F - rect.left;//图形居中对齐
            } else if (rect.left > 0.0F) {
                deltaX = -rect.left;
            } else if (rect.right < size) {
                deltaX = size - rect.right;
            }
        }
        translate(deltaX, deltaY);//平移
        setImageMatrix(getDisplayMatrix());
    }

    private void setupScaleType() {
        setScaleType(ImageView.ScaleType.MATRIX);//利用Matrix制定图片适应屏幕
    }

    // 初始矩阵（ 初始化缩放比率及居中位置 ）
    private void initBaseMatrix(Bitmap bitmap, Matrix matrix) {
        // Reads the current view size, so before layout it is zero and minScale comes out zero.
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();//位图的宽度
        float bitmapHeight = bitmap.getHeight();//位图的高度
        matrix.reset();
        float widthScale = viewWidth / bitmapWidth;//view宽度和位图宽度的比率
        float heightScale = viewHeight / bitmapHeight;//view高度和位图高度的比率
        // The smaller ratio makes the whole bitmap fit. Example: a 1080x1920 view and a 2000x1000
        // bitmap give ratios 0.54 and 1.92, so minScale is 0.54 and maxScale is 1.08. The scaled
        // height of 540 is offset (1920 - 540) / 2 = 690 down, and x stays 0.
        minScale = Math.min(widthScale, heightScale);//设置放大缩小的最小比例
        maxScale = 2 * minScale;//设置放大缩小的最大比例
        matrix.postScale(minScale, minScale);//设置BitMap缩放
        matrix.postTranslate((viewWidth - bitmapWidth * minScale) / 2F,
                (viewHeight - bitmapHeight * minScale) / 2F);//设置BitMap位置
    }

    //读取矩阵中指定位置的值
    protected float getMatrixValue(Matrix matrix, int i) {
        matrix.getValues(matrixValues);
        return matrixValues[i];
    }

    public float getMatrixScale(Matrix matrix) {
        // Index 0 is the x scale; every scale applied in this class is equal on both axes, so it
        // stands for the whole scale.
        return getMatrixValue(matrix, 0);
    }

    public float getDisplayScale() {
        // The base matrix scales by exactly minScale and the supp scale multiplies onto it, so
        // this product is the on-screen scale; a supp scale of 1 means fit.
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

    // 显示矩阵（ 将Base和Supp矩阵合并，并作为结果返回 ）
    protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies supp after base, so supp's pans and zoom pivots are in view pixels.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;//设置整个界面的宽度
        viewHeight = bottom - top;//设置整个界面的高度
        if (bitmap != null) {
            // Only the base is rebuilt, so a new view size gets a fresh fit while suppMatrix keeps
            // the user's zoom and pan.
            initBaseMatrix(bitmap, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    public void zoomTo(float scale, float focalX, float focalY) {
        // 边界值处理（ 不合法的 缩放比例 ）
        if (scale > maxScale) {
            // Clamps in display-scale units, between fit and twice fit.
            scale = maxScale;
        } else if (scale < minScale) {
            scale = minScale;
        }
        ImageLog.log(LOG_ENABLED, "[MyImageView.zoomTo]" + "scale="
                + scale + ",mMaxZoom=" + maxScale + ",mMinZoom="
                + minScale);
        // Dividing by the current scale turns the absolute target into a relative step. Example:
        // minScale 0.5 and a supp scale of 1 give a display scale of 0.5; zoomTo(0.8) posts a
        // scale of 1.6, leaving supp at 1.6 and the display at 0.8.
        float deltaScale = scale / getDisplayScale();//得到新的缩放比率
        suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);//缩放，并指定缩放中心
        setImageMatrix(getDisplayMatrix());
        // Centering after the scale closes any edge gaps the pivot opened.
        centerImage(true, true);//居中显示
    }

    public void animateZoom(final float scale, final float focalX, final float focalY, final float durationMs) {
        // A fixed linear rate in scale units per millisecond. Example: going from 0.5 to 1.0 over
        // 200 ms is 0.0025 per ms, so a frame at 80 ms asks zoomTo for 0.7.
        final float incrementPerMs = (scale - getDisplayScale()) / durationMs;
        final float oldScale = getDisplayScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress comes from the clock, so late frames jump ahead instead of stretching
                // the animation. Capping at durationMs makes the last frame land on the target and
                // stops the reposting.
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                ImageNetCache.this.zoomTo(oldScale + incrementPerMs * currentMs, focalX, focalY);
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }

    public void zoomToCenter(float scale) {
        zoomTo(scale, getWidth() / 2.0F, getHeight() / 2.0F);
    }

    // 将焦点移到中心后缩放
    protected void zoomToPoint(float scale, float focalX, float focalY) {
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        // The focal point is first panned to the view center, so the zoom around the center keeps
        // that point in place.
        translateBy(centerX - focalX, centerY - focalY);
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
        // Refuses only when the scale is already at or above maxScale; the step itself is not
        // clamped, and no recentering follows.
        if (getDisplayScale() >= maxScale) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        float centerX = getWidth() / 2.0F;//计算屏幕中心
        float centerY = getHeight() / 2.0F;
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);//设置缩放比例以及缩放中心点
        setImageMatrix(getDisplayMatrix());
    }

    //以视图中心缩小，不小于原始比例
    protected void zoomOutSimple(float deltaScale) {
        if (bitmap == null) {
            return;
        }
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        // The step is tried on a copy, so suppMatrix is changed only once the result is known.
        Matrix matrix = new Matrix(suppMatrix);
        matrix.postScale(1.0F / deltaScale, 1.0F / deltaScale, centerX, centerY);
        // Below 1 the image would be smaller than fit, so supp is reset to a plain scale of 1,
        // which also drops any pan. Example: with step 1.25, a supp scale of 1.25 steps to exactly
        // 1, but 1.1 would give 0.88 and is reset instead.
        if (getMatrixScale(matrix) < 1.0F) {
            suppMatrix.setScale(1.0F, 1.0F, centerX, centerY);
        } else {
            suppMatrix.postScale(1.0F / deltaScale, 1.0F / deltaScale, centerX, centerY);
        }
        setImageMatrix(getDisplayMatrix());
        centerImage(true, true);//居中显示
    }

    //平移处理
    public void translate(float dx, float dy) {
        // Posting the translation shifts the image in view pixels, after any scaling.
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    // 在指定时间内沿x轴平移
    protected void flingX(final float distance, final float duration) {
        scrollX = 0.0F;//重置滚屏 偏移量
        // Example: a distance of 300 over 100 ms is 3 px per ms.
        final float rate = distance / duration;//获取单位时间内的偏移量
        final long startTime = System.currentTimeMillis();//获取当前系统时间ms
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(duration, System.currentTimeMillis() - startTime);//已经过的时间，不超过总时长
                // Only the part not yet applied is moved: by 40 ms the total is 120, and a frame
                // at 70 ms moves a further 90. scrollX keeps that running total.
                translate(rate * t - scrollX, 0.0F);
                scrollX = rate * t;//记录已累计的偏移量
                if (t < duration) {
                    handler.post(this);
                }
            }
        });
    }

    // 在指定时间内沿y轴平移，处理同flingX
    protected void flingY(final float distance, final float duration) {
        scrollY = 0.0F;
        final float rate = distance / duration;
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(duration, System.currentTimeMillis() - startTime);
                // Same running-total bookkeeping on the y axis, through scrollY.
                translate(0.0F, rate * t - scrollY);
                scrollY = rate * t;
                if (t < duration) {
                    handler.post(this);
                }
            }
        });
    }

    // 平移并刷新显示
    protected void translateBy(float dx, float dy) {
        translate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Starting tracking on the first down is what lets onKeyUp see isTracking for this press;
        // repeated downs from a held key get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking())
                && (!event.isCanceled()) && (getDisplayScale() > minScale)) {
            zoomToCenter(minScale);//监听到返回操作进行规格化处理
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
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
