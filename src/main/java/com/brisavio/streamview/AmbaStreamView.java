/*
 * An OpenGL surface view that shows a stream through a native renderer. Construction resets the
 * zoom state, creates the renderer, and loads the native libraries once per process.
 * setRendererDensity installs the renderer and must run before start or stop, because
 * GLSurfaceView rejects setRenderMode before setRenderer. start switches to continuous rendering,
 * and stop falls back to drawing only on request before halting the renderer.
 */
package com.brisavio.streamview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class AmbaStreamView extends GLSurfaceView{
	
    protected static final String LOG_TAG = "AWCRC";
    private AmbaYuvRenderer mRenderer;
    /**
     * Static, so the libraries load and nativeInit runs only for the first view in the process.
     */
    private static boolean mInited = false;
    
    public AmbaStreamView(Context context) {
        super(context);
    
        reset();
        mRenderer = new AmbaYuvRenderer();
        initNDK();
    }
    
    public AmbaStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        reset();
        mRenderer = new AmbaYuvRenderer();
        initNDK();
    }

    private void initNDK(){
        // Skipped in the layout editor, where native libraries cannot be loaded.
        if(!isInEditMode()){
            if(!mInited) {
                mInited = true;

                // The codec libraries load before AwcrcNative, and nativeInit runs only after all
                // four are in.
                System.loadLibrary("avcodec");
                System.loadLibrary("avformat");
                System.loadLibrary("avutil");
                System.loadLibrary("AwcrcNative");
                nativeInit();
            }
        }
    }
    
    void reset() {
        mScalePrev = 1.0f;
        mScaleCurr = 1.0f;
        mTouchState = IDLE;
    }
    
    /**
     * GLSurfaceView accepts setRenderer only once per view, so calling this a second time throws.
     * The scale reaches the native side before rendering begins.
     */
    public void setRendererDensity(float density){
        mDensity = density;
        mRenderer.setScale(mScaleCurr);
        super.setRenderer(mRenderer);        
    }
    
    public void start() {
        mRenderer.start();
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
    
    public void stop() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mRenderer.stop();
    }
    
    @Override
    public void setBackgroundColor(int color){
        mRenderer.setBackgroundColor(color);
        // Asks for a frame so the new color shows even when the mode is render-when-dirty.
        requestRender();
    }
    
    final int IDLE = 0;
    final int TOUCH = 1;
    final int PINCH = 2;
    private long mStartTime;
    private float mPreviousX;
    private float mPreviousY;
    private int mTouchState;
    private float mPinchBase;
    private float mScalePrev;
    private float mScaleCurr;
    private float mDensity;
    
    
    private native void nativeInit();
}
