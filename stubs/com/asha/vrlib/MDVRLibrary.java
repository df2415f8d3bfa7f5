// Stand-in for the MD360 player library com.asha.vrlib (not served): no GL rendering; it keeps the settings and hands the code its texture/surface callbacks.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.google.android.apps.muzei.render.GLTextureView;

import java.util.ArrayList;
import java.util.List;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;

    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    public static final int PROJECTION_MODE_SPHERE = 201;
    public static final int PROJECTION_MODE_DOME180 = 202;
    public static final int PROJECTION_MODE_DOME230 = 203;
    public static final int PROJECTION_MODE_DOME180_UPPER = 204;
    public static final int PROJECTION_MODE_DOME230_UPPER = 205;
    public static final int PROJECTION_MODE_STEREO_SPHERE = 206;
    public static final int PROJECTION_MODE_PLANE_FIT = 207;
    public static final int PROJECTION_MODE_PLANE_CROP = 208;
    public static final int PROJECTION_MODE_PLANE_FULL = 209;

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IImageLoadProvider {
        void onProvideBitmap(Uri uri, MD360BitmapTexture.Callback callback);
    }

    public interface ITouchPickListener {
        void onHotspotHit(IMDHotspot hotspot, MDRay ray);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MDDirectorCamUpdate cameraUpdate = new MDDirectorCamUpdate();
    private final List<MDAbsPlugin> plugins = new ArrayList<>();
    private final Builder builder;
    private final View view;
    private int displayMode;
    private int interactiveMode;
    private int projectionMode;
    private boolean eyePickEnabled;
    private boolean resumed;
    private boolean destroyed;
    private Bitmap texture;
    private Surface surface;

    private MDVRLibrary(Builder builder, View view) {
        this.builder = builder;
        this.view = view;
        this.displayMode = builder.displayMode;
        this.interactiveMode = builder.interactiveMode;
        this.projectionMode = builder.projectionMode;
        // The real library asks for its content once the GL surface exists; here that is the next
        // turn of the main loop, after build() has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                provideContent();
            }
        });
    }

    private void provideContent() {
        if (destroyed) {
            return;
        }
        if (builder.bitmapProvider != null) {
            builder.bitmapProvider.onProvideBitmap(new MD360BitmapTexture.Callback() {
                @Override
                public void texture(Bitmap bitmap) {
                    texture = bitmap;
                }

                @Override
                public int getMaxTextureSize() {
                    // The stub always reports 4096, whereas the real library reports the largest
                    // texture size that GL gives on the device.
                    return 4096;
                }
            });
        }
        if (builder.surfaceReadyCallback != null) {
            try {
                // The texture name is 0 and there is no GL context, unlike the real library, which
                // ties the SurfaceTexture to a GL texture of its own; if creating it throws here,
                // the callback gets null.
                surface = new Surface(new SurfaceTexture(0));
            } catch (RuntimeException | LinkageError e) {
                surface = null;
            }
            builder.surfaceReadyCallback.onSurfaceReady(surface);
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void setEyePickEnable(boolean enabled) {
        eyePickEnabled = enabled;
    }

    /**
     * This stub ignores the event and reports only whether the mode takes touch, whereas the real
     * library feeds the event to its pinch and drag handling.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Touch drives the view only in the modes that take touch input.
        return interactiveMode != INTERACTIVE_MODE_MOTION;
    }

    /**
     * Only the stored mode changes here; the real library also switches its sensor or touch
     * handling.
     */
    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        displayMode = mode;
    }

    public void switchProjectionMode(Activity activity, int mode) {
        projectionMode = mode;
    }

    public void addPlugin(MDAbsPlugin plugin) {
        plugins.add(plugin);
    }

    public MDDirectorCamUpdate updateCamera() {
        return cameraUpdate;
    }

    public void onResume(Context context) {
        resumed = true;
    }

    public void onPause(Context context) {
        resumed = false;
    }

    public void onDestroy() {
        destroyed = true;
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * This body is empty, whereas the real library passes the new screen orientation to its motion
     * handling.
     */
    public void onOrientationChanged(Activity activity) {
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private int projectionMode = PROJECTION_MODE_SPHERE;
        private boolean pinchEnabled;
        private MDPinchConfig pinchConfig;
        private IBitmapProvider bitmapProvider;
        private IOnSurfaceReadyCallback surfaceReadyCallback;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            pinchEnabled = enabled;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig config) {
            pinchConfig = config;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            bitmapProvider = provider;
            surfaceReadyCallback = null;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            bitmapProvider = null;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView view) {
            return new MDVRLibrary(this, view);
        }

        public MDVRLibrary build(GLTextureView view) {
            return new MDVRLibrary(this, view);
        }
    }
}
