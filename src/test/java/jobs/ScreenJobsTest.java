/*
 * Robolectric tests that walk the app's remaining screens as a user would and check where each
 * click leads. Each test starts from the launcher's home screen or from an intent resolved through
 * the manifest, then checks what web views loaded, what players hold and what the bridges parsed.
 * The shared helpers turn an intent into a built, resumed activity with the main looper drained.
 * They also pop the next started intent and read private fields by reflection. Tests share
 * process-wide state (the NoSqlHelper store, the APP singleton, WXAPIFactory's recorded lists,
 * CameraConfig), so the tests clear or reset the parts they depend on.
 */
package jobs;

import static jobs.CameraJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.pm.ActivityInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralvino.ndk.RalvinoVideoPlayer;
import com.ralvino.util.NoSqlHelper;
import com.ralvino.video.VideoPlayerTestActivity;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.solrimex.www.NormalActivity;
import com.solrimex.www.aaUFrame.ui.activity.AlbumV2Activity;
import com.solrimex.www.aaUFrame.ui.activity.PanoStitchActivity;
import com.solrimex.www.aaUFrame.ui.activity.PhotoListActivity;
import com.solrimex.www.activity.DebugActivity;
import com.solrimex.www.activity.DecodeTestActivity;
import com.solrimex.www.activity.IjkVideoActivity;
import com.solrimex.www.activity.ReactNativeActivity;
import com.solrimex.www.activity.TcpAcitvity;
import com.solrimex.www.activity.Video2Activity;
import com.solrimex.www.activity.X5WebViewUnSupportActivity;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.SettingsHtml;
import com.solrimex.www.v2Activity.activity.PictureV2Acitvity;
import com.solrimex.www.v2Activity.activity.PictureV2ViewPageActivity;
import com.solrimex.www.v2Activity.activity.VideoActivity;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.config.Config;
import com.solrimex.www.activity.RichTextViewActivity;
import com.solrimex.www.activity.VRLiveActivity;
import com.solrimex.www.activity.WelcomeActivity;
import com.solrimex.www.activity.X5WebViewActivity;
import com.solrimex.www.binding.WebViewBridge;
import com.solrimex.www.wxapi.WxApiConstants;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.fragment.FragmentMainActivity;
import com.solrimex.www.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.nio.file.Files;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import standin.RigStandIn;
import start.HostRun;

/** Jobs J7, J8, J11, J13, J14, J17, J19: the remaining screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /** The launcher's way to the home screen (the welcome pages already seen). */
    static FragmentMainActivity home() throws Exception {
        // The welcome flag is written before the launch so the launch goes past the welcome pages
        // and the cast to FragmentMainActivity holds.
        NoSqlHelper.putBoolean(R.string.NoSql_initWelcome, true);
        return (FragmentMainActivity) HostRun.launch();
    }

    /** Starts the screen an intent names, as the host does: resolved through the manifest. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With flags 0 the package manager matches the intent's component, or its action and type,
        // against the manifest; a null result means no declared activity accepts it, which the
        // assertion reports with the intent.
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not in the manifest: " + intent, target);
        // Making the intent explicit means the built activity receives it as the platform would
        // deliver it after resolution, with the resolved class as its component.
        intent.setClassName(context, target.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible in order, and the idle then
        // drains whatever those callbacks posted to the main looper, so the screen is fully drawn
        // when returned.
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(target.activityInfo.name), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the given one started last. */
    static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls return
        // successive starts and null once none are left; each check below therefore consumes
        // exactly one start.
        return shadowOf(from).getNextStartedActivity();
    }

    static Fragment page(ViewPager pager, int index) {
        // Callers read the returned fragment's view, so this relies on the adapter's getItem
        // giving back the fragment the pager is showing.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    static String section(String id) {
        // Builds the expected list-page address for a section; for example, section("7") ends in
        // "?id=7", which the tab for index 2 is expected to load.
        return "http://www.panostation.example/iclient/html/list.html?id=" + id;
    }

    static String loaded(View root) {
        // Reads the address Robolectric's WebView shadow recorded for the last loadUrl, including
        // "javascript:" calls, so it reflects the most recent load of any kind.
        return shadowOf(webView(root)).getLastLoadedUrl();
    }

    static WebView webView(View root) {
        return find(root, WebView.class, null);
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through each superclass so a private field declared in a
        // base activity is still found; the first class declaring the name wins, so a subclass
        // field hides a same-named one above it.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain, up to Object, declares the name.
        throw new NoSuchFieldException(name);
    }

    /** WeChat's broadcast at its start, delivered as the host does to the receivers the manifest names. */
    static void weChatStarts() throws Exception {
        // Each receiver is built with its no-argument constructor and called directly, so delivery
        // is synchronous and finished when this returns; with no matching receiver the loop does
        // nothing.
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    static boolean back(Activity activity) {
        // Only the ACTION_DOWN event is sent; the result is what the activity's onKeyDown returns,
        // true meaning it consumed the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Checks that the sample-room tab loads its section page and that the pano list and its pager
     * follow each other in both directions.
     */
    @Test
    public void j7SampleRoomAndPanoListTabs() throws Exception {
        FragmentMainActivity home = home();
        ViewPager tabs = home.findViewById(R.id.viewpager);
        // btn_two is expected to select pager index 2, not 1; settle lets the fragment create its
        // WebView before the loaded address is read.
        home.findViewById(R.id.btn_two).performClick();
        HostRun.settle();
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(section("7"), loaded(page(tabs, 2).getView()));

        home.findViewById(R.id.btn_four).performClick();
        HostRun.settle();
        assertEquals(3, tabs.getCurrentItem());
        View panoList = page(tabs, 3).getView();
        ListView list = panoList.findViewById(R.id.fragment_listView);
        ViewPager pages = panoList.findViewById(R.id.fragment_viewpager);
        // Clicking list row 3 (position 3, id 3) moves the inner pager to page 3, whose WebView
        // must load section 29.
        list.performItemClick(list.getChildAt(3), 3, 3);
        HostRun.settle();
        assertEquals(3, pages.getCurrentItem());
        assertEquals(section("29"), loaded(((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(3).getView()));
        // Moving the pager instead of the list must highlight the matching row; getChildAt(5) is
        // the sixth visible row, so this relies on the list showing rows from position 0 with at
        // least six on screen.
        pages.setCurrentItem(5);
        HostRun.settle();
        assertEquals(home.getResources().getColor(R.color.left_menu_bg),
                ((ColorDrawable) list.getChildAt(5).findViewById(R.id.RelativeLayout1).getBackground()).getColor());
    }

    /**
     * The user is saved before home() so the user tab reads these values when it is first built.
     */
    @Test
    public void j8UserTab() throws Exception {
        UserModel user = APP.getInstance().getUserModel();
        user.setUserId("7");
        user.setCompany("Pano Studio");
        APP.getInstance().saveUser();
        // An empty file is enough: the explorer only needs to list it by name, and the player only
        // needs its path.
        File video = new File(Environment.getExternalStorageDirectory(), "tour.mp4");
        new FileOutputStream(video).close();

        FragmentMainActivity home = home();
        home.findViewById(R.id.btn_user).performClick();
        HostRun.settle();
        assertEquals("Pano Studio", ((TextView) home.findViewById(R.id.txtCompany)).getText().toString());
        // rows and pages are paired by index; the settings page carries the action after "#act=",
        // and the home page comes from the user saved above.
        int[] rows = {R.id.fragment_user_layout_colleague, R.id.fragment_user_layout_set, R.id.fragment_user_layout_index, R.id.fragment_user_layout_store};
        String[] pages = {APP.get(R.string.COLLEGE_SITE), APP.get(R.string.SET_SITE) + "#act=" + SettingsHtml.SET_ACTION, user.getHomeUrl(), APP.get(R.string.STORE_SITE)};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // Because started() removes the intent, each iteration sees only the start caused by
            // its own click.
            Intent page = started(home);
            assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("url"));
        }
        home.findViewById(R.id.network_image_view).performClick();
        assertEquals("com.solrimex.www.activity.UserActivity", started(home).getComponent().getClassName());
        home.findViewById(R.id.fragment_user_layout_update).performClick();
        assertEquals("com.solrimex.www.activity.UpdateActivity", started(home).getComponent().getClassName());
        home.findViewById(R.id.fragment_user_layout_panovideo).performClick();
        Activity explorer = open(started(home));
        HostRun.settle();
        ListView files = explorer.findViewById(R.id.file_list_view);
        int row = 0;
        // Scans the adapter's rows in order until one shows "tour.mp4"; there is no upper bound,
        // so the file created above must appear in the list.
        while (!"tour.mp4".equals(((TextView) files.getAdapter().getView(row, null, files).findViewById(R.id.name)).getText())) {
            row++;
        }
        // The item click passes a null view with the found position as both position and id.
        files.performItemClick(null, row, row);
        VRLiveActivity player = open(started(explorer));
        assertEquals(video.getAbsolutePath(), player.getIntent().getStringExtra("url"));
        // mediaPlayer is private to VRLiveActivity, so it is read through field().
        assertTrue(((IjkMediaPlayer) field(player, "mediaPlayer")).isPlaying());
    }

    /**
     * Drives the in-app browser: the page-source bridge, URL routing by scheme and address,
     * sharing to WeChat, and closing on the start page.
     */
    @Test
    public void j11InAppBrowser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Earlier tests may have recorded sends; clearing first lets the later count be exactly 1.
        WXAPIFactory.received.clear();
        weChatStarts();
        // The page has a description meta tag and one image, which the bridge is expected to pick
        // out once it is given the source.
        String html = "<html><head><title>Lake tour_Site</title><meta name=\"description\" content=\"A lake at dawn\"></head>"
                + "<body><img src=\"http://img.solrimex.example/lake.jpg\"></body></html>";
        File file = new File(app.getFilesDir(), "tour.html");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(html.getBytes("UTF-8"));
        }
        String url = "file://" + file.getAbsolutePath();
        X5WebViewActivity web = open(new Intent(app, X5WebViewActivity.class).putExtra("url", url).putExtra("title", "Tour"));
        WebView engine = webView(web.getWindow().getDecorView());
        assertEquals(url, shadowOf(engine).getLastLoadedUrl());
        WebViewClient client = shadowOf(engine).getWebViewClient();
        // Finishing the page makes the client inject a "javascript:window.solrimex.showSource("
        // call; the test then plays the page's part by calling the bridge with the same HTML.
        client.onPageFinished(engine, url);
        assertTrue(shadowOf(engine).getLastLoadedUrl().startsWith("javascript:window.solrimex.showSource("));
        // the page answers through the bridge, as its script does
        WebViewBridge bridge = (WebViewBridge) shadowOf(engine).getJavascriptInterface("solrimex");
        bridge.showSource(html);
        assertEquals("A lake at dawn", bridge.getDescription());
        assertEquals("http://img.solrimex.example/lake.jpg", bridge.getImgUrl());
        assertTrue(bridge.getVersion().startsWith(Config.getVersionName(app)));
        // The settings page HTML is expected to contain the hardware-decoding label, shown by the
        // Chinese text checked here.
        assertTrue(bridge.getHtml(SettingsHtml.SET_ACTION).contains("视频硬解码"));
        // Switching decoding through the bridge with "on" changes the shared ijkVideo setting in
        // APP.
        bridge.setMedeaDecode("on");
        assertTrue(APP.getInstance().ijkVideo.isMediacodec());

        // A tel: address is handed to a dial intent instead of being loaded.
        client.shouldOverrideUrlLoading(engine, "tel:4001234567");
        shadowOf(Looper.getMainLooper()).idle();
        // Each routed case posts its start, so the looper is drained before started() reads it.
        assertEquals(Intent.ACTION_DIAL, started(web).getAction());
        client.shouldOverrideUrlLoading(engine, "http://activity.panostation.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), started(web).getComponent().getClassName());
        // The article address prefix plus an id ("12") opens the rich-text screen instead of the
        // page.
        client.shouldOverrideUrlLoading(engine, APP.get(R.string.API_ARTICLE_HTML) + "12");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RichTextViewActivity.class.getName(), started(web).getComponent().getClassName());
        // "#newwindow=true" opens a new browser screen whose url extra carries the full address
        // unchanged.
        client.shouldOverrideUrlLoading(engine, "http://www.panostation.example/a.html#newwindow=true");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.panostation.example/a.html#newwindow=true", started(web).getStringExtra("url"));
        client.shouldOverrideUrlLoading(engine, "http://www.panostation.example/b.html");
        // Any other address loads in the same WebView within the call, with no looper drain
        // needed.
        assertEquals("http://www.panostation.example/b.html", shadowOf(engine).getLastLoadedUrl());

        web.findViewById(R.id.x5webview_btn_share).performClick();
        // Item 0 of the share dialog sends to WeChat through the recorded WXAPIFactory.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, WXAPIFactory.received.size());
        WXMediaMessage sent = WXAPIFactory.received.get(0).message;
        assertEquals("A lake at dawn", sent.description);
        // The shared link is the page now shown (b.html), not the file first opened, while the
        // description still comes from the bridge.
        assertEquals("http://www.panostation.example/b.html", ((WXWebpageObject) sent.mediaObject).webpageUrl);
        client.shouldOverrideUrlLoading(engine, "http://www.panostation.example/startPage");
        // Routing the start-page address finishes the browser.
        assertTrue(web.isFinishing());
    }

    /**
     * Covers the VR player's three ways to receive a stream (extra, VIEW data, SEND stream), its
     * control buttons and its two-step back.
     */
    @Test
    public void j13VrPlayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        VRLiveActivity byExtra = open(new Intent(app, VRLiveActivity.class).putExtra("url", "rtmp://live.example/cam1"));
        IjkMediaPlayer player = (IjkMediaPlayer) field(byExtra, "mediaPlayer");
        assertEquals("rtmp://live.example/cam1", player.getDataSource());
        assertTrue(player.isPlaying());
        VRLiveActivity byView = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://media.example/tour.mp4"), "video/mp4"));
        assertEquals("http://media.example/tour.mp4", ((IjkMediaPlayer) field(byView, "mediaPlayer")).getDataSource());
        VRLiveActivity bySend = open(new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("http://media.example/shared.mp4")));
        assertEquals("http://media.example/shared.mp4", ((IjkMediaPlayer) field(bySend, "mediaPlayer")).getDataSource());

        View sensor = byExtra.findViewById(R.id.btnSensor);
        sensor.performClick();
        // The sensor toggle swaps the button background; the shadow reports which drawable
        // resource it was created from.
        assertEquals(R.drawable.btn_gravity_sensor_off, shadowOf(sensor.getBackground()).getCreatedFromResId());
        View right = byExtra.findViewById(R.id.layoutBtnRight);
        // The VR button toggles the right-hand button panel; a second click is made only if the
        // panel became visible, so the rest starts with it not visible.
        int before = right.getVisibility();
        byExtra.findViewById(R.id.btnVR).performClick();
        assertTrue(before != right.getVisibility());
        if (right.getVisibility() == View.VISIBLE) {
            byExtra.findViewById(R.id.btnVR).performClick();
        }
        // Switching view mode hides the sensor button and locks the screen to landscape.
        byExtra.findViewById(R.id.btnViewModeSwitch).performClick();
        assertEquals(View.GONE, sensor.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, byExtra.getRequestedOrientation());

        // The first back is consumed without finishing; only the second finishes the screen.
        assertTrue(back(byExtra));
        assertFalse(byExtra.isFinishing());
        back(byExtra);
        assertTrue(byExtra.isFinishing());
    }

    /**
     * The buy page loads the address APP holds as the left URL, and its call button dials a fixed
     * number.
     */
    @Test
    public void j14BuyPage() throws Exception {
        FragmentMainActivity home = home();
        home.findViewById(R.id.txtBuy).performClick();
        Activity buy = open(started(home));
        assertEquals(APP.getInstance().getLeftUrl(), loaded(buy.getWindow().getDecorView()));
        buy.findViewById(R.id.webview_btn_call).performClick();
        Intent dial = started(buy);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /**
     * Registration happens on WeChat's start broadcast: afterwards the app id is recorded under
     * this package's name.
     */
    @Test
    public void j17WeChatRegistration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WXAPIFactory.apps.clear();
        weChatStarts();
        assertEquals(WxApiConstants.appId, WXAPIFactory.apps.get(app.getPackageName()));
    }

    /**
     * Opens the remaining screens once each, checking the behaviour each one has.
     */
    @Test
    public void j19OtherScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port and the backlog of 1 allows one connection on
        // loopback only; the properties are set before the TCP screen opens, for it to read when
        // connecting.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("tcp.host", "127.0.0.1");
            System.setProperty("tcp.port", "" + peer.getLocalPort());
            // Both timeouts are 10 s so a screen that never connects or never sends fails the test
            // instead of blocking it.
            peer.setSoTimeout(10000);
            Activity tcp = open(new Intent(app, TcpAcitvity.class));
            HostRun.settle();
            Socket device = peer.accept();
            device.setSoTimeout(10000);
            // The footer is expected to show the connected message once the connection is
            // accepted.
            assertEquals("连接成功.", ((TextView) tcp.findViewById(R.id.main_tcp_text_footer_info)).getText().toString());
            tcp.findViewById(R.id.main_tcp_btn_take_photo).performClick();
            byte[] got = new byte[3];
            // readFully blocks until all three bytes the photo button sends have arrived.
            new DataInputStream(device.getInputStream()).readFully(got);
            assertEquals("123", new String(got, "UTF-8"));
        }

        Activity unsupported = open(new Intent(app, X5WebViewUnSupportActivity.class).putExtra("url", "file:///sdcard/pano/index.html"));
        WebView engine = webView(unsupported.getWindow().getDecorView());
        // The key handler turns D-pad keys into script calls on the pano page: left becomes a walk
        // call, and enter starts the thumbnails.
        unsupported.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("javascript:svpano.call(\"walk(a);\")", shadowOf(engine).getLastLoadedUrl());
        unsupported.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("javascript:svpano.call(\"start_thumbs();\");", shadowOf(engine).getLastLoadedUrl());

        // The four-stream player plays from creation and is expected to stop when its activity is
        // destroyed.
        Activity fourStreams = open(new Intent(app, VideoPlayerTestActivity.class));
        RalvinoVideoPlayer streams = (RalvinoVideoPlayer) field(fourStreams, "player");
        assertTrue(streams.isPlaying());
        // Destroy is invoked through the instrumentation so only onDestroy runs, not a full pause
        // and stop sequence.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(fourStreams);
        assertFalse(streams.isPlaying());

        File photo = new File(app.getFilesDir(), "pano.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 4 JPEG is enough to give the stitch screen a 2:1 image to load as its
            // texture.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo list must be an ArrayList for the extra to hold a serializable list.
        Activity stitch = open(new Intent(app, PanoStitchActivity.class).putExtra("photoList", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
        assertFalse(stitch.isFinishing());
        // A non-null texture inside vrLibrary shows the photo was loaded, not just that the screen
        // stayed open.
        assertNotNull(field(field(stitch, "vrLibrary"), "texture"));

        File info = new File(app.getFilesDir(), "Image.info");
        try (FileOutputStream out = new FileOutputStream(info)) {
            // The info file's lines are written in the layout the v1 photo list reads; with it and
            // an empty JSON list the grid is expected to show 6 entries.
            out.write("Image.info\n1111111\nSW02 12 00\nSW01 12 00\n20260101\n".getBytes("UTF-8"));
        }
        Activity v1Photos = open(new Intent(app, com.solrimex.www.activity.PhotoListActivity.class)
                .putExtra("json_list", "{}").putExtra("image_info", info.getAbsolutePath()));
        HostRun.settle();
        assertEquals(6, ((GridView) v1Photos.findViewById(R.id.album_gridview)).getCount());
        // These screens are only opened: the check is that create through resume completes without
        // throwing.
        open(new Intent(app, com.solrimex.www.v2Activity.video.VideoTestActivity.class));
        open(new Intent(app, Video2Activity.class));
        open(new Intent(app, ReactNativeActivity.class));
        open(new Intent(app, NormalActivity.class));

        Activity debug = open(new Intent(app, DebugActivity.class));
        // Comparing against the value read just before the click makes the toggle check
        // independent of what earlier tests, such as the browser test, left set.
        boolean mediacodec = APP.getInstance().ijkVideo.isMediacodec();
        debug.findViewById(R.id.debug_mediacodec).performClick();
        assertEquals(!mediacodec, APP.getInstance().ijkVideo.isMediacodec());

        // intentTo starts from the application context, so the intent is taken from the
        // application's shadow, not from an activity's.
        IjkVideoActivity.intentTo(app, "rtsp://192.168.16.2/live", "Cam 1");
        assertPlays(open(shadowOf(app).getNextStartedActivity()), "rtsp://192.168.16.2/live");
        assertPlays(open(new Intent(app, DecodeTestActivity.class)), APP.get(R.string.live_test_url));
        // The video screen plays the format URL of the given entry in videoList.
        VideoUrl clip = new VideoUrl();
        clip.setFormatUrl("http://192.168.16.3/SD/AMBA/clip.mp4");
        assertPlays(open(new Intent(app, VideoActivity.class).putExtra("name", "clip").putExtra("videoList", new ArrayList<>(Arrays.asList(clip)))),
                "http://192.168.16.3/SD/AMBA/clip.mp4");

        Activity picture = open(new Intent(app, PictureV2Acitvity.class).putExtra("url", "http://192.168.16.2/SD/a.jpg"));
        ((ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(picture.isFinishing());
        // The pager screen reads its items from the CameraConfig instance; reset afterwards so
        // later tests do not see these two files.
        CameraConfig.create(null).setMenuItems(new ArrayList<>(Arrays.asList(MediaFile.create(0, "/SD/AMBA/a.jpg"), MediaFile.create(1, "/SD/AMBA/b.jpg"))));
        Activity pager = open(new Intent(app, PictureV2ViewPageActivity.class).putExtra("index", 1));
        // The "index" extra sets the pager's starting page.
        assertEquals(1, ((ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
        CameraConfig.reset();

        // The finally block stops the rig even when an assertion fails, so the following tests do
        // not find it still running.
        RigStandIn rig = RigStandIn.start();
        try {
            for (int i = 0; i < 4; i++) {
                // Four copies of the same photo go to cameras 0 to 3 with a shared name prefix and
                // suffixes 2 to 5, so the album is expected to group them into one entry.
                Files.copy(photo.toPath(), new File(rig.cameras[i].media(), "Solrimex0A1B_0001_" + (i + 2) + ".JPG").toPath());
            }
            Activity album = open(new Intent(app, AlbumV2Activity.class));
            HostRun.settle();
            RecyclerView groups = find(album.getWindow().getDecorView(), RecyclerView.class, null);
            assertEquals(1, groups.getAdapter().getItemCount());
            groups.getChildAt(0).performClick();
            PhotoListActivity photos = open(started(album));
            // Opening that group shows all four shots as pages.
            assertEquals(4, photos.mViewPage.getAdapter().getCount());
        } finally {
            rig.stop();
        }
    }

    /**
     * Plays the role of the surface's creation, which starts the player, then checks the stream it
     * was given.
     */
    static void assertPlays(Activity video, String url) throws Exception {
        SurfaceView surface = video.findViewById(R.id.ijk_video_surface);
        // Robolectric's surface never creates a real surface, so each registered callback is told
        // it was created, using the view's own holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        HostRun.settle();
        IjkMediaPlayer player = (IjkMediaPlayer) field(video, "mediaPlayer");
        assertEquals(url, player.getDataSource());
        assertTrue(player.isPlaying());
    }
}
