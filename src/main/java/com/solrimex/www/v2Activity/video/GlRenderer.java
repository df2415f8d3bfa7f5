/*
 * Draws the queued bitmap texture full screen with a repeating zoom. Each frame clears, moves back
 * 5 units and draws the quad from BitmapTextureQueue, then sets the viewport for the next frame.
 * The viewport starts 400 pixels beyond every edge and shrinks by 4 pixels per side each frame.
 * Every 100th frame it snaps back to the exact view size.
 */
package com.solrimex.www.v2Activity.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the queued bitmap texture with an animated viewport.
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    Context context;
    Random random = new Random();
    public BitmapTextureQueue frames;
    private int viewWidth = 0, viewHeight = 0;
    private long frameCount = 0;
    private int zoomStep = 0;
    private int viewportMargin = 400;

    public GlRenderer(Context context) {
        this.context = context;
        frames = new BitmapTextureQueue();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Keeps the aspect-ratio division below from dividing by zero.
        if (height == 0) {
            height = 1;
        }

        this.viewWidth = width;
        this.viewHeight = height;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f,
                100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

    }


    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glLoadIdentity();

        gl.glTranslatef(0.0f, 0.0f, -5.0f);

        frames.drawFrame(gl);

        // The viewport is changed after drawing, so each new viewport takes effect on the next
        // frame's draw.
        animateViewport(gl);
    }

    private void animateViewport(GL10 gl) {
        System.out.println("time=" + System.currentTimeMillis());

        frameCount++;
        zoomStep++;

        // For a 1080-wide view, step 1 gives x = -396 and width 1872, and step 99 gives x = -4 and
        // width 1088; frame 100 resets to x = 0, width 1080 and step 0.
        if (frameCount % 100 == 0) {
            gl.glViewport(0, 0, viewWidth, viewHeight);
            zoomStep = 0;
        } else {
            gl.glViewport(-viewportMargin + zoomStep * 4,
                    -viewportMargin + zoomStep * 4,
                    viewWidth - zoomStep * 2 * 4 + viewportMargin * 2,
                    viewHeight - zoomStep * 2 * 4 + viewportMargin * 2);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Uploads only the oldest queued bitmap, if there is one, once the GL context exists.
        frames.uploadNextBitmap(gl, context);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);

    }
}
