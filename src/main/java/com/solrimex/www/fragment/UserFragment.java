/*
 * Shows the user tab. It inflates a data-bound layout, binds it to the UserModel taken from APP,
 * and routes taps on its rows to web pages, the file explorer, the update screen or the user
 * screen. A panorama view drives a VR library, and the fragment forwards its own pause, resume and
 * destroy calls to that library. When the user screen opens, or the fragment pauses, a snapshot of
 * the panorama is laid over the page as a background and faded in; on resume it fades out again.
 * The header shows either the company text or a login button, depending on whether the user has a
 * session.
 */
package com.solrimex.www.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.solrimex.www.R;
import com.solrimex.www.activity.FileExplorerActivity;
import com.solrimex.www.activity.UpdateActivity;
import com.solrimex.www.activity.UserActivity;
import com.solrimex.www.activity.X5WebViewActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.UiHost;
import com.solrimex.www.databinding.UserBinding;
import com.solrimex.www.model.SettingsHtml;
import com.solrimex.www.model.UserModel;
import com.solrimex.www.util.AnalyticsUtil;
import com.ralvino.animation.ViewAnimator;
import com.ralvino.view.image.CircleImageView;
import com.ralvino.view.pano.PhotoPanoView;

public class UserFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when createVRLibrary throws in bindViews; every lifecycle forward checks for that.
     */
    private MDVRLibrary vrLibrary;
    RelativeLayout colleagueLayout, setLayout, indexLayout, storeLayout, bgLayout, panoVideoLayout, updateLayout;
    LinearLayout userClickLayout, bgGlassLayout;
    PhotoPanoView panoView;
    CircleImageView avatarView;
    Button loginButton;
    TextView companyText;
    UiHost listener;
    View rootView;
    UserBinding binding;
    UserModel user;
    private boolean initialized = false;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public UserFragment setListener(UiHost listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        binding = DataBindingUtil.bind(rootView);
        // Taken from the APP singleton and handed to the binding, so the layout's bound fields
        // follow this model.
        user = APP.getInstance().getUserModel();
        binding.setUser(user);

        // bindViews must run first: updateLoginState reads avatarView, companyText and
        // loginButton, which stay null until bindViews fills them.
        bindViews();
        updateLoginState();
        avatarView.setDefaultImageResId(R.drawable.loading);

        avatarView.setDefaultImageResId(R.drawable.loading);

        return rootView;
    }

    /**
     * With a session (a user id or an open id set), it loads the avatar through the app's image
     * loader and shows the company line. Otherwise it hides the company line and shows the login
     * button, leaving the avatar as it was.
     */
    private void updateLoginState() {
        if (user.hasSession()) {
            avatarView.setImageUrl(user.getAvatar(), APP.getInstance().getImageLoader());
            companyText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            companyText.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each clickable view and points all of them at this fragment's onClick, which tells
     * them apart by view id. The VR library is built last; if that throws, the error is logged and
     * vrLibrary stays null.
     */
    private void bindViews() {
        colleagueLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_colleague);
        setLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_set);
        indexLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_index);
        storeLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_store);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_bg);
        userClickLayout = (LinearLayout) rootView.findViewById(R.id.fragment_user_layout_userclick);
        avatarView = (CircleImageView) rootView.findViewById(R.id.network_image_view);
        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        bgGlassLayout = (LinearLayout) rootView.findViewById(R.id.fragment_user_layout_bg_fglass);
        panoView = (PhotoPanoView) rootView.findViewById(R.id.fragment_user_pano_view);
        companyText = (TextView) rootView.findViewById(R.id.txtCompany);
        panoVideoLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_panovideo);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_user_layout_update);

        colleagueLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        indexLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        panoView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        bgGlassLayout.setOnClickListener(this);
        userClickLayout.setOnClickListener(this);
        panoVideoLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        AnalyticsUtil.track("UPDATE_BIN", "tee", updateLayout);

        try {
            vrLibrary = panoView.createVRLibrary(getActivity(), 0.9f);
        } catch (Exception e) {
            Log.e("UserFragment", "createVRLibrary failed", e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_user_layout_colleague:
                openWebPage(APP.get(R.string.COLLEGE_SITE), "示例课堂");
                break;
            case R.id.fragment_user_layout_set:
                // Loads the settings site with the action in the URL fragment, e.g. SET_SITE +
                // "#act=ACTION_SET".
                openSetPage(SettingsHtml.SET_ACTION, "通用");
                break;
            case R.id.fragment_user_layout_index:
                openWebPage(user.getHomeUrl(), "加载中.");
                break;
            case R.id.fragment_user_layout_store:
                openWebPage(APP.get(R.string.STORE_SITE), "加载中.");
                break;
            // Six different views, among them the background, the panorama, the avatar and the
            // login button, all lead to the user screen.
            case R.id.fragment_user_layout_bg:
            case R.id.fragment_user_pano_view:
            case R.id.network_image_view:
            case R.id.loginButton:
            case R.id.fragment_user_layout_bg_fglass:
            case R.id.fragment_user_layout_userclick:
                openUserActivity();
                break;
            case R.id.fragment_user_layout_panovideo:
                // Started as a new task, followed by the same slide transition the web pages use.
                startActivity(new Intent(getActivity(), FileExplorerActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.fragment_user_layout_update:
                startActivity(new Intent(getActivity(), UpdateActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    private void openUserActivity() {
        // The snapshot is handed to UserActivity's static setter before the activity starts; it is
        // null when capture failed or the views are missing.
        Bitmap cacheBitmap = captureBackground();

        UserActivity.setCacheBitmap(cacheBitmap);
        startActivity(new Intent(getActivity(), UserActivity.class));
        getActivity().overridePendingTransition(R.anim.scale_in_user, R.anim.head_fade_out);

    }

    /**
     * Grabs the panorama's current frame, sets it as the overlay's background and fades the
     * overlay in. If either view is null, or getBitmap throws, it returns null and leaves the
     * overlay unchanged.
     */
    private Bitmap captureBackground() {
        Bitmap bitmap = null;
        if (panoView != null && bgGlassLayout != null) {
            try {
                bitmap = panoView.getBitmap();
            } catch (Exception e) {
                return bitmap;
            }

            bgGlassLayout.setBackground(new BitmapDrawable(bitmap));
            ViewAnimator.getInstance().fadeIn(bgGlassLayout, 200, 0);
        }
        return bitmap;
    }

    private void openSetPage(String action, String title) {
        openWebPage(APP.get(R.string.SET_SITE) + "#act=" + action, title);
    }

    /**
     * Opens the in-app web view with the address and title as the "url" and "title" extras, then
     * plays the slide-in transition.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded only when the library was created; the pause and destroy hooks guard the same
        // way.
        if(vrLibrary != null) {
            vrLibrary.onResume(getActivity());
        }
        // rootView is set only in onCreateView, so view work is skipped if no view was created.
        // The overlay shown by captureBackground fades back out, and the login state is read from
        // the model again.
        if (rootView != null) {
            ViewAnimator.getInstance().fadeOut(bgGlassLayout, 1200, 500);
            updateLoginState();
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background snapshot is taken only when the VR library exists, so a failed library
        // setup also skips this capture.
        if(vrLibrary != null) {
            vrLibrary.onPause(getActivity());
            captureBackground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(vrLibrary != null) {
            vrLibrary.onDestroy();
        }
    }
}
