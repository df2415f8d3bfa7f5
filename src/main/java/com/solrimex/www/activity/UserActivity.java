/*
 * Shows the user's account screen over a panorama view. onCreate takes the shared UserModel from
 * APP, binds it into the layout, and uses the model's session state to show either the login panel
 * or the avatar. The login button either logs out or calls user.login with this activity as both
 * the success and the error listener. onResponse then parses the reply, and after a successful
 * login it fades in the avatar and exits one second later. A static bitmap set through
 * setCacheBitmap before launch becomes the background of cacheLayout, which is also handed to the
 * VR library, and lifecycle calls are forwarded to that library.
 */
package com.solrimex.www.activity;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.asha.vrlib.MDVRLibrary;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;
import com.solrimex.www.databinding.UserBinding;
import com.solrimex.www.model.UserModel;
import com.ralvino.animation.ViewAnimator;
import com.ralvino.view.image.CircleImageView;
import com.ralvino.view.pano.PhotoPanoView;

import org.json.JSONObject;

public class UserActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    PhotoPanoView panoView;
    MDVRLibrary vrLibrary;

    CircleImageView imageView;
    LinearLayout cacheLayout;
    LinearLayout loginLayout;

    UserModel user;

    /**
     * Static, so it must be set before this activity's onCreate; initViews reads it only once.
     * onDestroy drops the reference but does not recycle the bitmap.
     */
    static Bitmap cacheBitmap;

    public static void setCacheBitmap(Bitmap cacheBitmap) {
        UserActivity.cacheBitmap = cacheBitmap;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before bindLayout and animateLoginView, because both of them use user.
        user = APP.getInstance().getUserModel();

        bindLayout();
        initViews();
        // A duration of 0 applies the starting visibility without a visible fade.
        animateLoginView(0);
    }

    private void bindLayout() {
        UserBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_user);
        binding.setUser(user);
    }

    private void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        imageView = (CircleImageView) findViewById(R.id.network_image_view);
        imageView.setDefaultImageResId(R.drawable.loading);
        imageView.setDefaultImageResId(R.drawable.loading);

        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

        cacheLayout = (LinearLayout)findViewById(R.id.cacheBitmapLayout);
        // A recycled bitmap cannot be drawn, so in that case, or when nothing was cached,
        // cacheLayout keeps its layout visibility.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheLayout.setBackground(new BitmapDrawable(cacheBitmap));
            cacheLayout.setVisibility(View.VISIBLE);
        }

        panoView = (PhotoPanoView) findViewById(R.id.activity_user_pano_view);
        // vrLibrary is used without a null check in onTouchEvent, so it has to be assigned here
        // before any touch can arrive.
        vrLibrary = panoView.createVRLibrary(this, cacheLayout);
    }

    /**
     * With a session, loads the avatar URL through the app's shared image loader, hides the login
     * panel and shows the avatar; without one, does the reverse. animDuration is in milliseconds.
     */
    private void animateLoginView(int animDuration) {
        if (user.hasSession()) {
            imageView.setImageUrl(user.getAvatar(), APP.getInstance().getImageLoader());

            ViewAnimator.getInstance().fadeOut(loginLayout, animDuration, 0L);
            ViewAnimator.getInstance().fadeIn(imageView, animDuration, 0L);
        } else {
            ViewAnimator.getInstance().fadeIn(loginLayout, animDuration, 0L);
            ViewAnimator.getInstance().fadeOut(imageView, animDuration, 0L);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.back_layout:
                exitWithAnimation();
                break;
            case R.id.loginButton:
                // Logout is applied at once and the views re-animate over 500 ms. Login is
                // asynchronous, and its result arrives in onResponse or onErrorResponse.
                if (user.hasSession()) {
                    user.logout();
                    animateLoginView(500);
                } else
                    user.login(this, this);
        }
    }

    /**
     * Holds the delayed exit posted by onResponse; onDestroy clears it so the exit cannot run
     * after the activity is gone.
     */
    Handler handler = new Handler();
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showSnackbar(panoView, "登录失败:" + volleyError.getMessage());
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.i(TAG, "login:" + jsonObject.toString());
        // parseLogin returns the text shown to the user and updates the session state that the
        // next line checks.
        showSnackbar(panoView, user.parseLogin(jsonObject));
        if (user.hasSession()) {
            animateLoginView(900);
            // Waits 1000 ms, which is longer than the 900 ms fade, so the avatar is fully shown
            // before the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitWithAnimation();
                }
            }, 1000);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The VR library gets the first chance to consume each touch; the framework handles it
        // only if the library declines.
        return vrLibrary.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vrLibrary != null)
            vrLibrary.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vrLibrary != null)
            vrLibrary.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vrLibrary != null)
            vrLibrary.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (cacheBitmap != null)
            cacheBitmap = null;
    }

    @Override
    protected void exitWithAnimation() {
        // Fades the cached bitmap back in so it covers the panorama while the close transition
        // runs.
        ViewAnimator.getInstance().fadeIn(cacheLayout, 200, 0);
        finish();
        overridePendingTransition(R.anim.head_fade_in,R.anim.scale_out_user);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and it always exits with animation; other keys return
        // false without reaching super.
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            back = true;
        }
        return back;
    }
}
