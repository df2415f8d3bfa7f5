/*
 * Base class for panorama screens driven by MDVRLibrary. A subclass builds the library in
 * initVRLibrary, stores it in vrLibrary and returns it from getVRLibrary. This class forwards
 * lifecycle and orientation events to the library, adds a logo hotspot plugin, and animates the
 * camera into and out of a "planet" view. Both camera animations share one ValueAnimator field, so
 * starting a new animation cancels the one still running. Hotspot images are fetched through an
 * inner Picasso loader.
 */
package com.solrimex.www.aaUFrame.ui.activity;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;

import com.asha.vrlib.MDDirectorCamUpdate;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDHotspotBuilder;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.model.position.MDMutablePosition;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.plugins.hotspot.MDSimpleHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrimex.www.R;

import java.util.LinkedList;
import java.util.List;

public abstract class BasePanoActivity extends AppCompatActivity {
    /**
     * This field stays null until a subclass initializes it, and the lifecycle methods below skip
     * the library while it is null.
     */
    protected MDVRLibrary vrLibrary;     //VR库
    private ValueAnimator animator;      //动画
    /**
     * The hotspot builder in addPlugin uses this provider to fetch the logo image.
     */
    private MDVRLibrary.IImageLoadProvider imageLoadProvider = new BasePanoActivity.PicassoImageLoader();   //图片加载
    /**
     * Every hotspot added in addPlugin is also kept here.
     */
    private List<MDAbsPlugin> plugins = new LinkedList();   //插件
    //热点初始位置
    private MDPosition hotspotPosition = MDMutablePosition.newInstance().setY(-8).setYaw(-90);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //添加热点，即svrvr的logo
    public void addPlugin() {
        //此界面放置一个Logo
        MDSimpleHotspot myHotspot = new MDSimpleHotspot(
                //Hotspot模型
                MDHotspotBuilder.create(imageLoadProvider)
                        //宽高
                        .size(4, 4)
                        //设置图片，标题，位置
                        .provider(this, R.drawable.logo_solrimex11)
                        .title(getString(R.string.app_name))
                        .position(hotspotPosition)
                        //点击监听
                        .listenClick(new MDVRLibrary.ITouchPickListener() {
                            @Override
                            public void onHotspotHit(IMDHotspot iMDHotspot, MDRay mdRay) {

                            }
                        })
        );
        plugins.add(myHotspot);
        // getVRLibrary must already return a built library, so a subclass must call this after
        // initVRLibrary.
        getVRLibrary().addPlugin(myHotspot);
    }
    //星球动画
    public void planetAnimation() {
        // An argument of 0 skips the scheduled return, so the planet view stays until stopPlanet
        // is called.
        planetAnimation(0);
    }
    //进入星球模式，icon大于0时在icon毫秒后退出
    public void planetAnimation(int icon) {
        getVRLibrary().switchInteractiveMode(this, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
        MDDirectorCamUpdate update = getVRLibrary().updateCamera();
        // All five camera values move from their current settings to the planet pose over 2000 ms:
        // near -0.5, eyeZ 18, pitch 90, yaw 90 and roll 0.
        animateCamera(update,
                PropertyValuesHolder.ofFloat("near", update.getNearScale(), -0.5f),
                PropertyValuesHolder.ofFloat("eyeZ", update.getEyeZ(), 18f),
                PropertyValuesHolder.ofFloat("pitch", update.getPitch(), 90f),
                PropertyValuesHolder.ofFloat("yaw",   update.getYaw(),   90f),
                PropertyValuesHolder.ofFloat("roll",  update.getRoll(),  0f)
        );

        // Example: planetAnimation(3000) starts the 2000 ms zoom-out and schedules stopPlanet for
        // 3000 ms later. The planet pose is therefore held for about one second before the camera
        // returns.
        if (icon > 0) {

            stopPlanet(icon);
        }

    }

    public void stopPlanet() {
        MDDirectorCamUpdate update = getVRLibrary().updateCamera();
        // All five values animate back to 0. The touch interaction mode set by planetAnimation is
        // left in place.
        this.animateCamera(update, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("near", new float[]{update.getNearScale(), 0.0F}), PropertyValuesHolder.ofFloat("eyeZ", new float[]{update.getEyeZ(), 0.0F}), PropertyValuesHolder.ofFloat("pitch", new float[]{update.getPitch(), 0.0F}), PropertyValuesHolder.ofFloat("yaw", new float[]{update.getYaw(), 0.0F}), PropertyValuesHolder.ofFloat("roll", new float[]{update.getRoll(), 0.0F})});
    }


    public void stopPlanet(int icon) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                BasePanoActivity.this.stopPlanet();
            }
        }, (long)icon);
    }


    private void animateCamera(MDDirectorCamUpdate update, PropertyValuesHolder... values) {
        // Cancelling the old animator keeps two animators from writing the same camera at the same
        // time.
        if (this.animator != null) {
            this.animator.cancel();
        }

        this.animator = ValueAnimator.ofPropertyValuesHolder(values).setDuration(2000L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values are read by holder name. Both callers pass all five names; a missing name
                // would make getAnimatedValue return null and the unboxing would fail.
                float near = (Float)animation.getAnimatedValue("near");
                float eyeZ = (Float)animation.getAnimatedValue("eyeZ");
                float pitch = (Float)animation.getAnimatedValue("pitch");
                float yaw = (Float)animation.getAnimatedValue("yaw");
                float roll = (Float)animation.getAnimatedValue("roll");
                // Each frame writes into the update object taken when the animation started.
                update.setEyeZ(eyeZ).setNearScale(near).setPitch(pitch).setYaw(yaw).setRoll(roll);
            }
        });
        this.animator.start();
    }

    protected void onResume() {
        super.onResume();
        if (this.vrLibrary != null) {
            this.vrLibrary.onResume(this);
        }

    }

    protected void onPause() {
        super.onPause();
        if (this.vrLibrary != null) {
            this.vrLibrary.onPause(this);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.vrLibrary != null) {
            this.vrLibrary.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.vrLibrary != null) {
            this.vrLibrary.onOrientationChanged(this);
        }
    }

    public abstract MDVRLibrary getVRLibrary();

    public abstract void initVRLibrary();

    //载入图片，Picasso库
    private class PicassoImageLoader implements MDVRLibrary.IImageLoadProvider {
        /**
         * Picasso keeps only weak references to Targets, so this map holds each Target strongly
         * until its load succeeds or fails.
         */
        private ArrayMap<Uri, Target> pendingRequests;

        private PicassoImageLoader() {
            this.pendingRequests = new ArrayMap<>();
        }

        public void onProvideBitmap(final Uri uri, final MD360BitmapTexture.Callback callback) {
            Target target = new Target() {
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    callback.texture(bitmap);
                    PicassoImageLoader.this.pendingRequests.remove(uri);
                }

                public void onBitmapFailed(Drawable errorDrawable) {
                    PicassoImageLoader.this.pendingRequests.remove(uri);
                }

                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            this.pendingRequests.put(uri, target);
            // The image is scaled down, never up, to fit a square of the texture's maximum size
            // while keeping its aspect ratio. The NO_CACHE and NO_STORE policies mean the memory
            // cache is neither read nor written.
            Picasso.with(BasePanoActivity.this.getApplicationContext()).load(uri).resize(callback.getMaxTextureSize(), callback.getMaxTextureSize()).onlyScaleDown().centerInside().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into((Target)target);
        }
    }
}
