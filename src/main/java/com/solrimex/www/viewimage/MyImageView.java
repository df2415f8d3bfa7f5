/*
 * Draws a bitmap through an explicit matrix made of a base part that fits and centres it in the
 * view and a supplement part that holds user zoom and pan. The shown zoom is the supplement scale
 * times minZoom, clamped between minZoom and 2×minZoom. After a zoom, center pulls the image back
 * so no gap shows at an edge, or centres it when it is smaller than the view. Animated zooms and
 * scrolls repost one runnable on the view's handler until their duration has passed. A back press
 * resets a zoomed image to fit.
 */
package com.solrimex.www.viewimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	static final float ZOOM_STEP = 1.25f; //缩放步长
	/**
	 * Reused by getDisplayMatrix, so each call overwrites the matrix returned by the previous one.
	 */
	private final Matrix drawMatrix = new Matrix();
	private int imageWidth;
	private int imageHeight;
	private final float[] matrixValues = new float[9];
	protected Matrix baseMatrix = new Matrix(); //基础矩阵  
	protected Matrix supplementMatrix = new Matrix();//补充矩阵
	protected Bitmap bitmap = null;
	protected Handler handler = new Handler();
	
	int viewWidth = -1;
	int viewHeight = -1;
	float lastDeltaX = 0;
	float lastDeltaY = 0;
	/**
	 * Set by resetBaseMatrix to the fit scale and twice that; both stay 0 until a layout runs with
	 * a bitmap.
	 */
	float minZoom;
	float maxZoom;
	private static final boolean DEBUG = false;
	
	public MyImageView(Context context) {
		super(context);  
		initView();
	}
	public MyImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initView();
    }
	
	@Override
    public void setImageBitmap(Bitmap bm) {  
        super.setImageBitmap(bm);
        this.bitmap = bm;  
        setImageHeight(bitmap.getHeight());
        setImageWidth(bitmap.getWidth());
        Drawable d = getDrawable();  
        if (d != null) {
            d.setDither(true);  //防止抖动
        }
    }
	
	/**
	 * 可以调整图片位置使其不偏移
	 */
	protected void center(boolean horizontal,boolean vertical){
		if (bitmap == null) {  
            return; 
        }
		// Maps the bitmap bounds through the full display matrix to get its on-screen rectangle.
		Matrix m = getDisplayMatrix();
		float deltaX=0, deltaY = 0;
		RectF rect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		if(vertical){
			int screenHeight=getHeight();
			// Example: view height 1000 and mapped height 600 at top 100 give deltaY = 200 - 100 =
			// 100, centring it. A taller image only moves enough to close a gap at the top or
			// bottom.
			if(height<screenHeight){//图片高度小于屏幕高度时边界比较简单
				deltaY = (screenHeight - height)/2 - rect.top;
			}else if(rect.top>0){//顶端是亮边
				deltaY = -rect.top;
			}else if(rect.bottom<screenHeight){//底端是亮边
				deltaY = getHeight() - rect.bottom;
			}
		}
		
		if(horizontal){
			int screenWidth = getWidth();
	        if(width<screenWidth) {  
	            deltaX = (screenWidth - width)/2 - rect.left;  
	        } else if(rect.left>0) {  
	            deltaX = -rect.left;  
	        } else if(rect.right<screenWidth) {  
	            deltaX = screenWidth - rect.right;  
	        } 
		}
		// The shift goes into the supplement matrix, so it survives a recomputation of the base
		// matrix.
		translate(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}
	
	private void initView(){
		this.setScaleType(ScaleType.MATRIX);
	}
	 
	private void resetBaseMatrix(Bitmap bMap,Matrix matrix){
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float bMapWidth = bMap.getWidth();
		float bMapHeight = bMap.getHeight();
	    matrix.reset();
	    float widthScale = viewWidth/bMapWidth;
		float heightScale = viewHeight/bMapHeight;
		// The smaller ratio fits the whole image. For a 1080x1920 view and a 2160x1080 bitmap,
		// widthScale is 0.5 and heightScale about 1.78, so the scale is 0.5, giving 1080x540,
		// shifted down (1920-540)/2 = 690.
		float scale=  Math.min(widthScale, heightScale);
		minZoom=scale;
		maxZoom=2*scale;
		matrix.postScale(scale,scale);//以topleft为锚点，缩放图片
		matrix.postTranslate((viewWidth - (bMapWidth * scale))/2F,(viewHeight - (bMapHeight * scale))/2F);
	}	
	
	protected float getMatrixValue(Matrix matrix, int whichValue) {  
        // Overwrites the shared matrixValues array on each call.
        matrix.getValues(matrixValues);  
        return matrixValues[whichValue];  
    }
	
	protected float getMatrixScale(Matrix matrix) {  
        // Reads only the x scale, which is enough because every scale this class applies is
        // uniform.
        return getMatrixValue(matrix, Matrix.MSCALE_X);  
    }
	
	protected float getCurrentScale() {  
        // The base scale equals minZoom, so a supplement scale of 1.5 with minZoom 0.5 means 0.75.
        return getMatrixScale(supplementMatrix) * minZoom;  
    }  
	
	public float getSupplementScale() {  
        return getMatrixScale(supplementMatrix);  
    }
	
	public float getMinZoom(){
		return minZoom;
	}
	
	public float getMaxZoom(){
		return maxZoom;
	}
	
	protected Matrix getDisplayMatrix() {
		// The base is applied first and the supplement after it, so supplement shifts and pivots
		// are in view pixels.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(supplementMatrix);
		return drawMatrix; 
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);		
		// Recomputes the base matrix for the new size on every layout, while the supplement keeps
		// its zoom and pan.
		this.viewWidth = right - left;  
        this.viewHeight = bottom - top;
		if (bitmap != null) {  
			resetBaseMatrix(bitmap,baseMatrix);
			setImageMatrix(getDisplayMatrix());
        }
	}
	
	/**
	 * 缩放到targetScale
	 * @param targetScale
	 * @param mx
	 * @param my
	 */
	protected void zoomTo(float targetScale, float mx, float my) {
		if(targetScale > maxZoom){
			targetScale = maxZoom;
		}else if(targetScale<minZoom){
			targetScale = minZoom;
		}
		ImageLog.log(false, "[MyImageView.zoomTo]scale=" + targetScale+",mMaxZoom="+maxZoom+",mMinZoom="+minZoom);
		// Turns the absolute target into a relative step: going from 0.5 to 0.75 posts 1.5 around
		// (mx,my), and centring then closes any gap the pivot left.
		float change=targetScale/getCurrentScale();;
		supplementMatrix.postScale(change, change, mx, my);
		setImageMatrix(getDisplayMatrix());
		center(true, true);
	}
	
	/**
     * 可控缩放
     *  
     * @param scale 缩放系数
     * @param focalX 缩放锚点X坐标, 防止闪动
     * @param focalY 缩放锚点Y坐标, 防止闪动
     * @param durationMs 缩放过程耗时
     *
     */
	protected void animateZoom(float scale, float focalX, float focalY, float durationMs) {
		// Each frame passes an absolute, linearly interpolated target to zoomTo, so steps don't
		// compound. The last frame uses exactly durationMs and lands on scale, clamped by zoomTo.
		final float incrementPerMs = (scale - getCurrentScale()) / durationMs;
		final float oldScale = getCurrentScale();
		final float mx = focalX;
		final float my = focalY;
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = oldScale + (incrementPerMs * currentMs);
				zoomTo(target, mx, my);
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}
	
	/**
     * 以屏幕中心为锚点缩放; 
     *  
     * @param scale 目标绽放系数
     */
	protected void zoomToCenter(float scale) {
		float x = getWidth() / 2F;
		float y = getHeight() / 2F;
		zoomTo(scale, x, y);
	}
	
	/**
     * 以图片某一点为锚点作缩放
     *  
     * @param scale 缩放系数
     * @param pointX 某一点X坐标, 防止闪动
     * @param pointY 某一点Y坐标, 防止闪动
     */
	protected void zoomToPoint(float scale, float pointX, float pointY) {
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;
		// Moves the point to the view centre first, then zooms about the centre so the point stays
		// there.
		translateBy(cx - pointX, cy - pointY);
		zoomTo(scale, cx, cy);
	}
	
	/**
     * 以屏幕中心为锚点放大
     */
	protected void zoomIn() {
		zoomInBy(ZOOM_STEP);
	}

	/**
     * 以屏幕中心为锚点缩小
     */
	protected void zoomOut() {
		zoomOutBy(ZOOM_STEP);
	}

	/**
     * 以屏幕中心为锚点缩放
     * @param scale 缩放系数
     */
	protected void zoomInBy(float scale) {
		if (getCurrentScale() >= maxZoom || bitmap == null) {
			return;
		}	
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;
		// Caps the step at maxZoom: at 0.9 with maxZoom 1.0 the factor becomes about 1.11 instead
		// of 1.25. No centring follows.
		scale = Math.min(scale, maxZoom / getCurrentScale());
		supplementMatrix.postScale(scale, scale, cx, cy);
		setImageMatrix(getDisplayMatrix());
	}
	
	/**
     * 以屏幕中心为锚点缩放
     * @param scale 缩放系数
     */
	protected void zoomOutBy(float scale) {
		if (bitmap == null) {
			return;
		}	
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;
		// Tries the step on a copy first. If the supplement scale would fall below 1 (below
		// minZoom), setScale resets it to 1 and also discards the pan.
		Matrix tmp = new Matrix(supplementMatrix);
		tmp.postScale(1F / scale, 1F / scale, cx, cy);
		if (getMatrixScale(tmp) < 1F) {
			supplementMatrix.setScale(1F, 1F, cx, cy);
		} else {
			supplementMatrix.postScale(1F / scale, 1F / scale, cx, cy);
		}
		setImageMatrix(getDisplayMatrix());
		center(true, true);
	}
	
	/**
     * 图像位置平移
     * 
     * @param deltaX 在x轴平移像素数
     * @param deltaY 在y轴平移像素数
     */
	public void translate(float deltaX, float deltaY){
		supplementMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}
	
	/**
     * 图像位置线性平移（沿y轴移动）
     * 
     * @param dxTotal 平移过程总共的像素数
     * @param durationMs 持续毫秒数  
     */
	protected void animateScrollX(float dxTotal, float durationMs) {
		// Each frame adds only the increment since the previous frame, tracked in the lastDeltaX
		// field, which a new scroll resets. The motion is along y.
		lastDeltaX = 0;
		final float dxPerMs = dxTotal / durationMs;
		final long startTime = System.currentTimeMillis();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = dxPerMs * currentMs;
				translate(0, target - lastDeltaX);
				lastDeltaX = target;
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}

	/**
     * 图像位置线性平移（沿x轴移动）
     * 
     * @param dyTotal 平移过程总共的像素数
     * @param durationMs 持续毫秒数  
     */
	protected void animateScrollY(float dyTotal, float durationMs) {
		// Uses the same scheme with lastDeltaY, moving along x.
		lastDeltaY = 0;
		final float dyPerMs = dyTotal / durationMs;
		final long startTime = System.currentTimeMillis();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = dyPerMs * currentMs;
				translate(target - lastDeltaY, 0);
				lastDeltaY = target;
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}
	protected void translateBy(float cx, float cy) {
		translate(cx, cy);  
        setImageMatrix(getDisplayMatrix());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean handled = false;
        // Tracking the first back press lets onKeyUp see isTracking; repeated presses go to the
        // superclass.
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
        boolean handled = false;    
        // Back is consumed only when the image is zoomed in, returning it to fit scale; otherwise
        // the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()
                && getCurrentScale() > minZoom) {  
            zoomToCenter(minZoom);
            handled = true;  
        } else {  
            handled = super.onKeyUp(keyCode, event);  
        }  
        return handled;    
    }  
	
	/**
	 * Holds the raw bitmap size from setImageBitmap, not the displayed size.
	 */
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
