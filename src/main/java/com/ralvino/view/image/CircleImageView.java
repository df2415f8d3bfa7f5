/*
 * Renders the view's image as an anti-aliased circle filled through a BitmapShader, with an
 * optional ring border drawn as a stroke around it. Every setter that changes the image, border
 * width or overlay mode, and onSizeChanged, funnels into updateShader. updateShader rebuilds the
 * shader, both paints, both radii and the center-crop shader matrix, then invalidates. onDraw only
 * draws two circles from that cached state. Calls that arrive before initialize has run just set
 * pendingSetup, and initialize replays one update once ready is true.
 */
package com.ralvino.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.solrimex.www.R;

/**
 * 本类可外部继承加以扩展。
 *
 */
public class CircleImageView extends NetImageView {
    private static final int DEFAULT_BORDER_WIDTH = 2;
    private static final int DEFAULT_BORDER_COLOR = android.graphics.Color.BLACK;
    private static final int DEFAULT_BORDER_INSET = 0;
    private static final boolean DEFAULT_BORDER_OVERLAY = false;


    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF borderRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    /**
     * Starts at DEFAULT_BORDER_INSET, so a view built with the one-argument constructor shows no
     * border until setBorderWidth is called.
     */
    private int borderWidth = DEFAULT_BORDER_INSET;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;//被装饰的图像的宽度
    private int bitmapHeight;//被装饰的图像的高度

    private float borderRadius;//圆圈的半径
    private float imageRadius;//中心区域对应的小圆的半径

    private ColorFilter colorFilter;

    /**
     * False until initialize runs at the end of a constructor; while false, updateShader only
     * records pendingSetup, so an image setter that runs during the super constructor is deferred
     * rather than applied before the border attributes are read.
     */
    private boolean ready;
    private boolean pendingSetup;// 是否需要重新设置该图像

    private boolean borderOverlay;//边框是否覆盖

    public CircleImageView(Context context) {
        super(context);

        initialize();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        // Indexes 0, 1 and 2 must match the positions of width, color and overlay within
        // R.styleable.CircleImageView; an attribute that is not set falls back to its default.
        borderWidth = array.getDimensionPixelSize(0, DEFAULT_BORDER_INSET);// 边框宽度
        borderColor = array.getColor(1, DEFAULT_BORDER_COLOR);// 边框色
        borderOverlay = array.getBoolean(2, DEFAULT_BORDER_OVERLAY);// 边框是否覆盖

        array.recycle();//回收
        System.out.println("CircleImageView -- 构造函数");
        // initialize runs last so that a deferred update sees the border values just read.
        initialize();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        // Calls the super version because this class's setScaleType only validates its argument
        // and never forwards it.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }

    }

    @Override
    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and even then nothing is forwarded; any other value
        // throws. Pixels are placed by the shader matrix's own center crop, not by the ImageView
        // scale type.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }

        //绘制圆形图像
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        //绘制圆形边框
        if (borderWidth != 0) {
            // The stroke is centered on borderRadius, so it covers borderRadius plus or minus half
            // of borderWidth; both circles use the view center computed with integer division.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewRect and both radii depend on the view size, so they are rebuilt whenever it
        // changes.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        // A color change touches only borderPaint; the geometry is unchanged, so a repaint is
        // enough.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // The width moves both radii and the image inset, so the full rebuild runs.
        updateShader();
    }

    public boolean isBorderOverlay() {
        return borderOverlay;
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }
        this.borderOverlay = borderOverlay;
        // Overlay decides whether the image rect is inset by the border width, so the radii and
        // the matrix must be recomputed.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm is kept as given, null included; a null bitmap makes updateShader return early.
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Non-bitmap drawables are rasterized into a new bitmap here; if conversion fails, bitmap
        // is left null.
        bitmap = createBitmapFromDrawable(drawable);
        System.out.println("setImageDrawable -- setup");
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Reads the drawable back from the view after super has loaded the resource.
        bitmap = createBitmapFromDrawable(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = createBitmapFromDrawable(getDrawable());
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so passing the same filter object again does nothing; the filter
        // is set on the image paint only, never the border.
        if (cf == colorFilter) {
            return;
        }
        colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    //Drawable to Bitmap
    private Bitmap createBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable hands back its own bitmap; no copy is made here.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A color has no intrinsic size, so a 2x2 bitmap is enough for the clamped shader
                // to spread it across the whole circle.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // A drawable with no intrinsic size reports -1, which makes createBitmap throw
                // IllegalArgumentException; the catch below turns that into null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into whatever bounds it had
            // before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    //设置着色器及绘制参数
    private void updateShader() {
        if (!ready) {
            pendingSetup = true;// 初始化完成后再重新设置
            return;
        }

        // Without a bitmap the paints keep whatever shader they held after the last successful
        // update.
        if (bitmap == null) {
            return;
        }
        //填充模式并设置抗锯齿
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);// 抗锯齿
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);//边框
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);//边框宽度

        bitmapHeight = bitmap.getHeight();//高度
        bitmapWidth = bitmap.getWidth();//宽度
        // 设置显示的图片区域
        viewRect.set(0f, 0f, getWidth(), getHeight());
        // 显示区域边框的半径
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        borderRect.set(viewRect);//边框区域
        if (!borderOverlay) {
            // Without overlay the image rect shrinks by the full border width on every side, so
            // imageRadius ends at the stroke's inner edge. In the example the rect becomes 92x72
            // and imageRadius is 36. With overlay it stays 40 and the border is drawn over the
            // image.
            borderRect.inset(borderWidth, borderWidth);
        }
        imageRadius = Math.min(borderRect.height() / 2.0f, borderRect.width() / 2.0f);
        // 更新着色器矩阵
        updateShaderMatrix();
        invalidate();// 重绘该图像
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);// 重置矩阵

        // Cross-multiplied aspect test: when true, the bitmap is relatively wider, so its height
        // is matched and the overflow is split left and right. Otherwise its width is matched and
        // the height overflows. Example: a 200x100 bitmap in a 92x72 rect gives 14400 > 9200,
        // scale 0.72, scaled width 144 and dx = -26.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            scale = borderRect.height() / bitmapHeight;//计算缩放比例
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;//计算偏移量
        } else {
            scale = borderRect.width() / bitmapWidth;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds the offset, toward zero for negative values, so
        // -26 becomes -25. borderRect.left and top then move the crop into the inset rect, giving
        // -25 + 4 = -21 in the example.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderRect.left, (int) (dy + 0.5f) + borderRect.top);
        // imagePaint already holds this shader, so setting its local matrix is enough;
        // updateShader invalidates afterwards.
        shader.setLocalMatrix(shaderMatrix);
    }
}
