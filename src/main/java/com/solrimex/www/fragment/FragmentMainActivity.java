/*
 * Hosts the app's main screen: a five-page ViewPager of fixed fragments, a row of tab buttons, and
 * an indicator bar that slides under the selected tab. onCreate runs initHandler, then initViews,
 * then initData. That order means the Handler exists before fragments and the update checker
 * receive it, and the views exist before initFragments measures and sizes them. Background work
 * reaches the UI only by posting Messages to uiHandler, whose codes pick a snackbar, a progress
 * toggle, an update dialog, a live-stream dialog or the live player. A tab click calls selectTab,
 * the pager fires onPageSelected, and animateIndicator slides the bar from lastPage to the new
 * page.
 */
package com.solrimex.www.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.ImageLoader;
import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.DebugActivity;
import com.solrimex.www.activity.UpdateActivity;
import com.solrimex.www.activity.VRLiveActivity;
import com.solrimex.www.activity.WelcomeActivity;
import com.solrimex.www.activity.X5WebViewActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.UiHost;
import com.solrimex.www.download.UpdateChecker;
import com.solrimex.www.download.UpdateInfo;
import com.solrimex.www.model.ApiResponse;
import com.solrimex.www.util.UrlLoader;
import com.solrimex.www.util.AnalyticsUtil;
import com.solrimex.www.util.DialogUtils;
import com.solrimex.www.data.ConfigViewHolder;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.connect.CameraHandler;
import com.ralvino.animation.ViewAnimations;
import com.ralvino.util.NoSqlHelper;
import com.ralvino.util.PermissionRequester;
import com.ralvino.panoview.dbmz.PageSectionFragment;
import com.ralvino.view.image.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, UiHost {
    public static final String TAG = "FragmentMainActivity";
    /**
     * Number of tabs. It sets the indicator width (screenWidth / tabCount), the page index that
     * animateIndicator treats as the user page (tabCount - 1), and, when it equals 4, a one-step
     * shift of the later tabs in onClick.
     */
    static int tabCount = 5;
    /**
     * Message codes dispatched by initHandler; the UPDATE and UPDATEBIN codes share one branch,
     * and showUpdateDialog picks app or firmware wording from the payload itself.
     */
    public static final int HANDLER_SHOW_MSG = 291;
    public static final int HANDLER_HIDE_PROGRESS = 292;
    public static final int HANDLER_SHOW_PROGRESS = 293;
    public static final int HANDLER_SHOW_VRLIVE_DIALOG = 294;
    public static final int HANDLER_SHOW_VRLIVE_ACTIVITY = 295;
    public static final int HANDLER_SHOW_UPDATE_DIALOG = 296;
    public static final int HANDLER_SHOW_UPDATEBIN_DIALOG = 297;

    /**
     * Pages in pager order; MainPagerAdapter serves straight from this list, so its order defines
     * the indices that onClick and animateIndicator use.
     */
    List<Fragment> fragments;

    MainPagerAdapter pagerAdapter;
    ViewPager viewPager;
    ImageView overTabIndicator;
    Handler uiHandler;
    LinearLayout tabsLayout;
    int screenWidth;
    TextView infoText;

    Button btnOne, btnLive, btnTwo, btnFour, btnUser;
    RelativeLayout tabOneLayout, tabLiveLayout, tabTwoLayout, tabFourLayout, tabUserLayout;
    PageSectionFragment pageSectionFragment;
    LiveFragment liveFragment;
    UserFragment userFragment;

    ConnectV2Fragment connectFragment;
    PanoLeftFragment panoLeftFragment;

    /**
     * Keeps WelcomeActivity from being started twice by this instance, since showWelcomeIfNeeded
     * runs from both onStart and onResume.
     */
    boolean welcomeShown = false;
    int currentPage = 0;
    /**
     * Page the indicator currently rests on; -1 until the adapter's finishUpdate seeds it, and
     * each slide in animateIndicator starts from it.
     */
    int lastPage = -1;
    /**
     * Denied permission names joined with ';'. Once non-empty, later permission results are
     * ignored, so the warning appears only once per instance.
     */
    String deniedPermissions = "";
    UpdateChecker updateChecker;

    ProgressBar progressBar;

    /**
     * State for the hidden debug entry in onClick: how many times the same view was tapped in a
     * row, and which view id was tapped last.
     */
    int debugTapCount = 0;
    int lastClickId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler must exist first, because initFragments passes uiHandler to UpdateChecker
        // and LiveFragment and initAnimations posts to it.
        initHandler();
        initViews();
        initData();
    }

    private void initViews() {
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The layout must be inflated before any of the findViewById calls below can return views.
        setContentView(R.layout.fragment_activity_main_icon);
        btnOne = (Button) this.findViewById(R.id.btn_one);
        btnLive = (Button) this.findViewById(R.id.btn_live);
        btnTwo = (Button) this.findViewById(R.id.btn_two);
        btnFour = (Button) this.findViewById(R.id.btn_four);
        btnUser = (Button) this.findViewById(R.id.btn_user);

        tabOneLayout = (RelativeLayout) this.findViewById(R.id.reatove_one);
        tabLiveLayout = (RelativeLayout) this.findViewById(R.id.reatove_live);
        tabTwoLayout = (RelativeLayout) this.findViewById(R.id.reatove_two);
        tabFourLayout = (RelativeLayout) this.findViewById(R.id.reatove_four);
        tabUserLayout = (RelativeLayout) this.findViewById(R.id.reatove_user);

        tabsLayout = (LinearLayout) this.findViewById(R.id.ll_tabs);
        infoText = (TextView) this.findViewById(R.id.txtV);
        // The version name is shown only briefly; initAnimations fades infoText out and makes it
        // invisible.
        infoText.setText(Config.getVersionName(this.getApplicationContext()));
        btnOne.setOnClickListener(this);
        btnLive.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnUser.setOnClickListener(this);

        tabOneLayout.setOnClickListener(this);
        tabLiveLayout.setOnClickListener(this);
        tabTwoLayout.setOnClickListener(this);
        tabFourLayout.setOnClickListener(this);
        tabUserLayout.setOnClickListener(this);
        // Ties the user tab to an analytics key; onClick reports taps on the user tab through
        // reportClick with this same view.
        AnalyticsUtil.bindView("UPDATE_BIN", "tee", tabUserLayout);

        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
    }

    private void initHandler() {
        // A Handler built with no Looper binds to the creating thread, here the main thread in
        // onCreate, so handleMessage can touch views while senders run elsewhere.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SHOW_MSG:
                        // The text comes from msg.obj.toString(), so senders of this code must
                        // attach a non-null object.
                        show(msg.obj.toString());
                        break;
                    case HANDLER_HIDE_PROGRESS:
                        hideProgress();
                        break;
                    case HANDLER_SHOW_PROGRESS:
                        showProgress();
                        break;
                    case HANDLER_SHOW_UPDATE_DIALOG:
                    case HANDLER_SHOW_UPDATEBIN_DIALOG:
                        // Both update codes expect an UpdateInfo in msg.obj.
                        showUpdateDialog((UpdateInfo) msg.obj);
                        break;
                    case HANDLER_SHOW_VRLIVE_DIALOG:
                        // Expects an ApiResponse: its name becomes the dialog title and its JSON
                        // holds the stream and thumbnail URLs.
                        ApiResponse apiResponse = (ApiResponse) msg.obj;
                        showVRLiveDialog(apiResponse.getName(), apiResponse.getJson());
                        break;
                    case HANDLER_SHOW_VRLIVE_ACTIVITY:
                        if (APP.getInstance().isDeePoon()) {
                        }
                        // msg.obj's text is the stream address, handed to VRLiveActivity as the
                        // "url" extra.
                        Intent intent = new Intent(getApplicationContext(), VRLiveActivity.class);
                        intent.putExtra("url", msg.obj.toString());
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Exposes this activity through its UiHost methods (show, handler, openUrl).
     */
    public UiHost getInterface() {
        return this;
    }

    /**
     * 全局显示引导页
     */
    private void showWelcomeIfNeeded() {
        // The welcome screen opens only when the stored flag is false and V2 mode is on. On a
        // repeat call in that state, the early return also skips the permission request; in every
        // other case the request runs on each call.
        if (!NoSqlHelper.getBoolean(R.string.NoSql_initWelcome)) {
            if (APP.isShowV2()) {
                if (welcomeShown) {
                    return;
                }
                welcomeShown = true;
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        }
        PermissionRequester.fromActivity(this).requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 123 are handled. Example: permissions [A, B] with results
        // [GRANTED, DENIED] leave deniedPermissions as "B;" and show the warning snackbar.
        if (requestCode == 123) {
            if (deniedPermissions.length() <= 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions += permissions[i] + ";";
                    }
                }
                if (deniedPermissions.length() > 0) {
                    show("星图相机不能获取您的相关权限，可能无法正常运行：\n" + deniedPermissions);
                }
                Log.i(TAG, "onRequestPermissionsResult:" + deniedPermissions);
            }
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 展示直播选项
     *
     * @param title    标题
     * @param jsonInfo json数据包:{'thumb':'图片URL', 'hlsLiveUrl':"播放地址", 'RTMPPlayURL':"播放地址"}
     */
    private void showVRLiveDialog(String title, JSONObject jsonInfo) {
        try {
            String url;
            String imgUrl = "http://mall.camera-vendor.example/Themes/Home/default/Public/image/camera/device.png";
            // liveFragment.flag chooses the HLS key over the RTMP key. If the chosen key is
            // missing, getString throws, the outer catch swallows it, and no dialog appears.
            url = jsonInfo.getString(liveFragment.flag ? "hlsLiveUrl" : "RTMPPlayURL");
            try {
                // The thumbnail is optional; when "thumb" is absent, the built-in device image URL
                // stays.
                imgUrl = jsonInfo.getString("thumb");
            } catch (Exception e) {
            }
            Log.i(TAG, "showVRLiveDialog:url:" + url + "  imgUrl:" + imgUrl);

            final String liveUrl = url;
            View view = null;
            // The thumbnail is loaded through the app-wide ImageLoader, with the same placeholder
            // drawable shown while loading and on error.
            NetImageView niv = new NetImageView(getApplicationContext());
            niv.setDefaultImageResId(R.drawable.friends_sends_pictures_no);
            niv.setErrorImageResId(R.drawable.friends_sends_pictures_no);
            niv.setImageUrl(imgUrl, APP.getInstance().getImageLoader());
            view = niv;
            new MaterialDialog.Builder(this)
                    .title(title)
                    .customView(view, false)
                    .positiveText("打开")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The positive button plays the stream inside liveFragment rather than
                            // opening VRLiveActivity.
                            liveFragment.playStream(liveUrl);
                        }
                    })
                    .negativeText("取消")
                    .show();
        } catch (Exception e) {
        }
    }

    public void showUpdateDialog(UpdateInfo apiResponse) {
        try {
            // A non-zero versionCode means an app update, shown with that code. Zero means a
            // firmware update shown with binVersion; for example, versionCode 0 and binVersion 12
            // give the firmware dialog with "12".
            if (apiResponse.getVersionCode() != 0) {
                DialogUtils.showUpdateDialog(
                        "更新提示",
                        apiResponse.getContent(),
                        apiResponse.getVersionCode() + "",
                        apiResponse.getUrl(),
                        apiResponse.getFilePath(),
                        apiResponse.forceUpdate);
            } else {
                DialogUtils.showUpdateDialog(
                        "相机固件更新提示",
                        apiResponse.getContent(),
                        apiResponse.getBinVersion() + "",
                        apiResponse.getUrl(),
                        apiResponse.getFilePath(),
                        apiResponse.forceUpdate);
            }
        } catch (Exception e) {
            Log.e(TAG, "showUpdateDialog:" + e.getMessage());
        }
    }

    private void initData() {
        Log.i(TAG, "Product Model: " + android.os.Build.MODEL);
        // The list must exist before initFragments fills it.
        fragments = new ArrayList<Fragment>();
        connectFragment = new ConnectV2Fragment();
        initFragments();
        initAnimations();
    }

    private void initFragments() {
        // Starts the update check before the pages are built; its result comes back through
        // uiHandler rather than as a return value.
        updateChecker = new UpdateChecker(getApplicationContext()).setHandler(uiHandler);
        updateChecker.checkUpdate();
        Config.initCachePaths(getApplicationContext());
        liveFragment = new LiveFragment().setHandler(uiHandler);
        // Receives tabsLayout, so initViews must have run first.
        pageSectionFragment = PageSectionFragment.newInstance("7", "样板间", tabsLayout, getApplicationContext());
        panoLeftFragment = new PanoLeftFragment();
        userFragment = new UserFragment().setListener(this);
        // Insertion order fixes the page indices: 0 connect, 1 live, 2 section, 3 pano-left, 4
        // user.
        fragments.add(connectFragment);
        fragments.add(liveFragment);
        fragments.add(pageSectionFragment);
        fragments.add(panoLeftFragment);
        fragments.add(userFragment);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        btnTwo.measure(0, 0);
        overTabIndicator = (ImageView) this.findViewById(R.id.imgv_overtab);
        overTabIndicator.setVisibility(View.VISIBLE);
        // The indicator is one tab wide (for example 1080 / 5 = 216 px). Its height is 0 until
        // initAnimations' delayed runnable sets it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / tabCount, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overTabIndicator.setLayoutParams(params);
        pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This hidden state is short-lived: initAnimations, called next from initData, makes
        // tabsLayout visible again.
        tabsLayout.setVisibility(View.GONE);
    }

    private void initAnimations() {
        viewPager.setVisibility(View.VISIBLE);
        tabsLayout.setVisibility(View.VISIBLE);
        AlphaAnimation animo = ViewAnimations.createFadeInTimed(500, 1000);
        viewPager.setAnimation(animo);
        // Keeps pages within three of the current one alive. From page 0, pages 1 to 3 are
        // retained, but page 4 may be destroyed and later recreated by the state adapter.
        viewPager.setOffscreenPageLimit(3);
        tabsLayout.setAnimation(ViewAnimations.createSlideInBottomTimed(500, 1000));
        // The version text fades out while the pager fades in, and is then left INVISIBLE so it
        // takes no taps.
        infoText.setAnimation(ViewAnimations.createFadeOutTimed(500, 1000));
        infoText.setVisibility(View.INVISIBLE);
        overTabIndicator.setVisibility(View.VISIBLE);

        // 等选项卡测量完成后再设置指示条高度
        Runnable pointPos = new Runnable() {
            public void run() {
                // By now the tab bar has been laid out, so the indicator gets the bar's measured
                // height while keeping its one-tab width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / tabCount,
                        tabsLayout.getMeasuredHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                overTabIndicator.setLayoutParams(params);
            }
        };
        viewPager.addOnPageChangeListener(this);
        // The runnable waits 2000 ms because getMeasuredHeight returns 0 before layout has
        // measured tabsLayout.
        uiHandler.postDelayed(pointPos, 2000);
    }

    /**
     * Fetches a text file through UrlLoader. On success, the result is parsed into
     * ConfigViewHolder and the intro animations run; on failure, only the animations run, so they
     * happen either way.
     */
    private void loadPtsNames() {
        final DialogUtils dialogUtils = new DialogUtils(uiHandler);
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                //解析返回数据
                new ConfigViewHolder(dialogUtils.getResult(), getApplicationContext()).parse();
                initAnimations();
            }
        };
        Runnable onFailure = new Runnable() {
            @Override
            public void run() {
                initAnimations();
            }
        };
        new UrlLoader("http://www.camera-vendor.example/iclient/ptsName.txt", dialogUtils, onSuccess).setErrorCallback(onFailure).load();
    }

    @Override
    public void show(String str) {
        // The snackbar is anchored to tabsLayout, so it works from any page.
        Snackbar.make(tabsLayout,str,Snackbar.LENGTH_LONG).show();
    }

    @Override
    public Handler handler() {
        return uiHandler;
    }

    @Override
    public void openUrl(String url) {
        // Opens the URL in the in-app web view activity with a slide transition.
        Intent intent = new Intent(getApplicationContext(), X5WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A "goto" extra equal to "update" opens UpdateActivity. The extra is then overwritten
            // with "", so a later onStart with the same intent does not open it again.
            String setURL = getIntent().getStringExtra("goto");
            if (setURL != null && setURL.equals("update")) {
                getIntent().putExtra("goto", "");
                startActivity(new Intent(this, UpdateActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each start re-runs the welcome and permission check and lets the live page read the
            // clipboard; exceptions from either are only logged.
            showWelcomeIfNeeded();
            if (liveFragment != null) liveFragment.pasteFromClipboard();
        } catch (Exception ex) {
            Log.e(TAG, "liveFragment.initVR():" + ex.getMessage());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // In V2 init mode, the connection starts 300 ms later via uiHandler. Otherwise, the
        // handler and listener are re-attached to the fragments and the welcome check runs again;
        // both paths redraw the indicator that onPause hid.
        if (APP.getInstance().isInitV2()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectFragment.startConnection();
                }
            }, 300);
            animateIndicatorTo(viewPager.getCurrentItem());
        } else {
            try {
                if (liveFragment != null && uiHandler != null) liveFragment.setHandler(uiHandler);
                if (userFragment != null) userFragment.setListener(this);
                animateIndicatorTo(viewPager.getCurrentItem());
                showWelcomeIfNeeded();
            } catch (Exception e) {
                Log.e(TAG, "onResume:" + e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // The indicator is hidden while paused; animateIndicator makes it visible again on resume.
        if (overTabIndicator != null) {
            overTabIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    /**
     * Serves the same fragment instances from the fragments list. As a state adapter, it may
     * destroy pages beyond the offscreen limit and later restore their saved state.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Called after every pager transaction, but only the first call seeds lastPage, because
         * animateIndicator afterwards keeps it at zero or above.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // lastPage is seeded from viewPager.getCurrentItem() if no page is recorded yet; animateIndicator starts the
            // slide from that index and then records the new page.
            if (lastPage < 0) {
                lastPage = viewPager.getCurrentItem();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        animateIndicatorTo(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    private void animateIndicatorTo(int pageId) {
        animateIndicator(pageId, 200, 0);
    }

    /**
     * Entering the last page calls userFragment.onResume and any other page calls its onPause,
     * independent of the pager's own lifecycle. For the slide, lastPage 1 to page 3 on a 1080 px
     * screen runs from x=216 to x=648 over the given duration. fillAfter keeps the bar at the end,
     * and lastPage is updated before the animation starts, so the next slide begins there. If
     * lastPage is still -1, the slide starts one tab width left of the screen.
     */
    private void animateIndicator(int pageId, int duration, long offset) {
        if (userFragment != null) {
            if (pageId == tabCount - 1) {
                userFragment.onResume();
            } else {
                userFragment.onPause();
            }
        }
        if (overTabIndicator != null) {
            overTabIndicator.setVisibility(View.VISIBLE);
            currentPage = pageId;
            int startx = lastPage * (screenWidth / tabCount);
            int endx = (screenWidth / tabCount) * pageId;
            lastPage = pageId;
            TranslateAnimation anim = new TranslateAnimation(startx, endx, 0, 0);
            anim.setFillAfter(true);
            anim.setDuration(duration);
            anim.setStartOffset(offset);
            overTabIndicator.startAnimation(anim);
        }
    }

    @Override
    public void onClick(View v) {
        // 同一按钮连续点击多次进入调试页
        if (lastClickId == v.getId()) {
            // Count of repeat taps on one view id. The first tap sets lastClickId with count 0,
            // and repeats raise it to 5 by the sixth tap. The seventh tap therefore opens
            // DebugActivity, and the count restarts at 1. A button and its surrounding layout have
            // different ids, so all taps must hit the same view.
            if (debugTapCount == 5) {
                startActivity(new Intent(this, DebugActivity.class));
                debugTapCount = 0;
            }
            debugTapCount++;
        } else {
            debugTapCount = 0;
        }
        lastClickId = v.getId();
        // With 5 tabs, base is 0: two, four and user map to pages 2, 3 and 4. With 4 tabs, base is
        // -1 and they map to 1, 2 and 3.
        int base = tabCount == 4 ? -1 : 0;
        switch (v.getId()) {
            case R.id.reatove_one:
            case R.id.btn_one:
                selectTab(0);
                break;
            case R.id.reatove_two:
            case R.id.btn_two:
                selectTab(base + 2);
                break;
            case R.id.reatove_four:
            case R.id.btn_four:
                selectTab(base + 3);
                break;
            case R.id.reatove_live:
            case R.id.btn_live:
                selectTab(1);
                break;
            case R.id.reatove_user:
            case R.id.btn_user:
                AnalyticsUtil.reportClick(tabUserLayout);
                selectTab(base + 4);
                break;
            default:
                Toast.makeText(this, "" + v.getId(), Toast.LENGTH_SHORT);
                break;
        }
    }

    private void selectTab(int index) {
        // The smooth scroll triggers onPageSelected when the page actually changes, which moves
        // the indicator.
        currentPage = index;
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //双击返回键退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                show("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                connectFragment = null;
                CameraConnectPresenter.release();
                CameraHandler.release();
                CameraConfig.reset();
                this.finish();
                APP.getInstance().finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private long lastBackPressTime = 0;

    /**
     * Finishes this activity and then ends the whole process with System.exit(0).
     */
    public void restart() {
        FragmentMainActivity.this.finish();
        System.exit(0);
    }
}
