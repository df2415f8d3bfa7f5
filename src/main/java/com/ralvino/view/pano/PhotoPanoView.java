/*
 * Shows a panoramic image from a raw resource on a GL texture view through MDVRLibrary. The
 * resource id comes from the "panosrc" XML attribute or from setResID, and it must be set before
 * createVRLibrary, which builds a library only when the id is positive. That library uses normal
 * display mode, motion interaction and pinch zoom between 0.6 and 1.0. getBitmap returns a blurred
 * copy of the rendered frame.
 */
package com.ralvino.view.pano;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.google.android.apps.muzei.render.GLTextureView;
import com.ralvino.animation.ViewAnimator;
import com.ralvino.util.ImageFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * 全景显示
 */
public class PhotoPanoView extends GLTextureView {
    String tag = PhotoPanoView.class.getSimpleName();
    Context context = null;
    private int resId = 0;
    private MDVRLibrary vrLibrary;

    /*
    * 截取bitmap,对bitmap进行模糊处理
    * */
    @Override
    public Bitmap getBitmap() {
        // Takes the frame captured by the parent class and returns ImageFilter's blurred result
        // with factors 2f and 8f in its place.
        Bitmap bitmap;
        bitmap = super.getBitmap();
        bitmap = ImageFilter.blur(PhotoPanoView.this, bitmap, 2f, 8f);
        return bitmap;
    }

    public int getResID() {
        return resId;
    }

    public void setResID(int resId) {
        this.resId = resId;
    }

    public PhotoPanoView(Context context) {
        super(context);
        parseAttributes(context, null);
    }

    public PhotoPanoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public PhotoPanoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    /**
     * Keeps the context and scans every attribute, so a later "panosrc" overrides an earlier one;
     * a non-resource value gives 0, which later makes createVRLibrary return null.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            int attrCount = attrs.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                String name = attrs.getAttributeName(i);
                attrs.getAttributeValue(i);
                if (name.equals("panosrc")) {
                    this.resId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
    }


    /**
     * These overloads fill in a null fade view and 0.6 as the default pinch value.
     */
    public MDVRLibrary createVRLibrary(Activity act) {
        return createVRLibrary(act, null, (float) 0.6);
    }

    public MDVRLibrary createVRLibrary(Activity act, final View fadeView) {
        return createVRLibrary(act, fadeView, (float) 0.6);
    }

    public MDVRLibrary createVRLibrary(Activity act, float defaultMaxFocus) {
        return createVRLibrary(act, null, defaultMaxFocus);
    }

    public MDVRLibrary createVRLibrary(Activity act, final View fadeView, final float defaultMaxFocus) {
        // Stops the parent from intercepting touches so drags and pinches reach the panorama; the
        // view must already have a parent here.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        MDVRLibrary library;
        // With resId 0 or below, no library is built and null is returned.
        if (resId > 0) {
            this.vrLibrary = MDVRLibrary.with(act)
                    .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                    .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                    .pinchEnabled(true)
                    .pinchConfig(new MDPinchConfig().setMin(0.6f).setMax(1.0f).setDefaultValue(defaultMaxFocus))
                    .asBitmap(new MDVRLibrary.IBitmapProvider() {
                        @Override
                        public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                            // Decodes the raw resource and passes the bitmap to the callback. A
                            // failure while closing the stream is ignored, and any other exception
                            // is only printed.
                            try {
                                InputStream is = getResources().openRawResource(resId);
                                callback.texture(BitmapFactory.decodeStream(is));
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                                // The fade runs only after the texture has been handed over,
                                // taking fadeView's alpha from 1 to 0.
                                if (fadeView != null) {
                                    ViewAnimator. //属性动画
                                            getInstance().fadeRange(fadeView, 1f, 0f, 1200, 200);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build(PhotoPanoView.this);
            this.vrLibrary.setEyePickEnable(true);
            library = this.vrLibrary;
        } else {
            library = null;
        }
        return library;
    }
}
