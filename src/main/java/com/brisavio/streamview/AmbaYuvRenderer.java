/*
 * Forwards the GLSurfaceView renderer callbacks, which arrive on the GL thread, to native code.
 * running records whether start has been called since the last stop. Frame drawing, start and the
 * native stop all lock on the renderer, so a start or stop never overlaps a frame being drawn.
 */
package com.brisavio.streamview;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AmbaYuvRenderer implements GLSurfaceView.Renderer 
{
    private final String logTag = "AWCRC";
    private final int idleState = 0;
    private final int activeState = 1;
    
    int running;
    
    public AmbaYuvRenderer(){
        Log.i(logTag, "GLRenderer ctor");
        running = idleState;
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(logTag, "GLRenderer onSurfaceCreated");
        rendererCreated();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i(logTag, "GLRenderer onSurfaceChanged (" + width + "," + height + ")");
        rendererResize(width, height);
    }

    /**
     * Locked on the renderer so a frame cannot interleave with the native start or stop.
     */
    synchronized public void onDrawFrame(GL10 gl) {
        rendererDrawFrame();
    }

    synchronized public void start(){
        
        running = activeState;        
        rendererStart();   
        
    }
    
    public void stop(){
        
        // Repeated stop calls reach native code once per start; later calls see the idle state and
        // return.
        if (running != idleState){
            
            running = idleState;
            synchronized(this){
                rendererStop();
            }
            
        }
    }
    
    public void setBackgroundColor(int color){        
        rendererSetBackground(color);    
    }
    
    private native void rendererCreated();
    private native void rendererResize(int width, int height);
    private native void rendererDrawFrame();
    private native void rendererStart();
    private native void rendererStop();
    private native void rendererSetBackground(int color);
    
    /**
     * Native setters the view may call from the UI thread, outside the lock that guards drawing.
     */
    public native void setRotation(int r);
    public native void setScale(float s);
    public native void rotate(float dx, float dy);

}
