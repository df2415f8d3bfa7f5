/*
 * End-to-end Robolectric tests that drive the app's connect, camera, album, settings and viewer
 * screens against a CameraStandIn reached through the "solrimex.camera" system property. Each test
 * moves the host's Wi-Fi state by hand through the shadow WifiManager and advances the paused main
 * looper with until, so the app's threads and the camera get time to work. Screens are followed by
 * draining the intents each Activity started and building the last one with next, so a test must
 * wait for a start before calling it. Helpers below find dialog buttons and read adapter rows and
 * the camera's Image.info.
 */
package jobs;

import static jobs.ScreenJobsTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvino.stickyheadergridview.PhotoItem2;
import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.ConnectDriveActivity;
import com.solrimex.www.activity.ConnectDriveError;
import com.solrimex.www.activity.MainActivity;
import com.solrimex.www.activity.WelcomeActivity;
import com.solrimex.www.viewimage.PictureViewActivity;
import com.solrimex.www.viewimage.PictureViewFra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import android.view.MotionEvent;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.CameraStandIn;
import start.HostRun;

/** J2, J16, J3, J18: the single camera, from the connect tab, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Replaced in silentCameraShowsTheErrorScreenAndRetryConnects after the first one is closed,
     * so stopCamera closes whichever instance is current.
     */
    CameraStandIn camera;

    /**
     * Runs before each test, so the property and Config's static values are set before home()
     * launches the app.
     */
    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn();
        // The address of this test's CameraStandIn, which can differ between instances, so it is
        // set again whenever a new camera is made.
        System.setProperty("solrimex.camera", camera.address());
        // A new process of the app: what Config keeps for the process starts from its given values again.
        Config.defaultSsid = "vendorcam_com";
        Config.defaultPasscode = "12345678";
        Config.reduceShotCount = false;
    }

    @After
    public void stopCamera() throws Exception {
        // Closes the instance held at the end of the test.
        camera.close();
    }

    /** J2: the connect tab finds the camera's network (asking which, with two cameras near), joins it, checks the camera answers and opens the camera screen. */
    @Test
    public void connectTabJoinsTheCameraWifiAndOpensTheCameraScreen() throws Exception {
        nearCameraOnHomeWifi();
        List<ScanResult> near = new ArrayList<>(wifi().getScanResults());
        // A second camera network in the scan makes the app ask which one to join.
        near.add(ShadowScanResult.newInstance("SOLRIMEX_5A1C04", "60:08:70:5a:1c:04", "[WPA2-PSK-CCMP]", -60, 2462));
        shadowOf(wifi()).setScanResults(near);
        // home() launches the app and passes the welcome screen if it appears.
        Activity home = home();
        ((ViewPager) home.findViewById(R.id.viewpager_fragment_connectv2)).setCurrentItem(1);
        home.findViewById(R.id.app_connect_btn_connect).performClick();
        // The picker is an AlertDialog, so polling for that type waits until the search has found
        // both networks.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.cancel(); // the search goes on and asks again
        // The identity check waits for a new picker rather than the cancelled one.
        until(() -> ShadowDialog.getLatestDialog() != picker, 20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // hostJoins always returns true and is used here for its side effect of answering the
        // app's join request, so the wait really ends on the started activity.
        until(() -> hostJoins() && shadowOf(home).peekNextStartedActivity() != null, 40);
        assertEquals(MainActivity.class, next(home).getClass());
    }

    /** J2 when the camera does not answer, then J16: the error screen's Retry opens the V1 connect screen, which gets through. */
    @Test
    public void silentCameraShowsTheErrorScreenAndRetryConnects() throws Exception {
        // With the camera closed, the Wi-Fi join succeeds but nothing answers on the camera's
        // address.
        camera.close();
        nearCameraOnHomeWifi();
        Activity home = home();
        ((ViewPager) home.findViewById(R.id.viewpager_fragment_connectv2)).setCurrentItem(1);
        home.findViewById(R.id.app_connect_btn_connect).performClick();
        Object tab = field(home, "connectFragment"); // while it still tries the camera, the tab shows its progress
        // Waits until the tab has stopped searching and shows the connecting status, which proves
        // the join has happened and the app is now trying the camera.
        until(() -> hostJoins() && !(Boolean) field(tab, "searching")
                && ((TextView) field(tab, "statusText")).getText().toString().startsWith("正在连接设备"), 60);
        // Nothing has been started yet, so the error screen only comes after the camera check
        // gives up.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        until(() -> hostJoins() && shadowOf(home).peekNextStartedActivity() != null, 60);
        Activity error = next(home);
        assertEquals(ConnectDriveError.class, error.getClass());

        // A fresh camera and a fresh scan let the Retry path find a camera that answers.
        camera = new CameraStandIn();
        System.setProperty("solrimex.camera", camera.address());
        nearCameraOnHomeWifi();
        error.findViewById(R.id.btn_again).performClick();
        Activity connect = next(error);
        assertEquals(ConnectDriveActivity.class, connect.getClass());
        connect.findViewById(R.id.app_connect_btn_connect).performClick();
        until(() -> hostJoins() && shadowOf(connect).peekNextStartedActivity() != null, 40);
        // After a connect that got through, the V1 screen's list holds three rows.
        assertEquals(3, ((AdapterView<?>) connect.findViewById(R.id.app_connect_listview)).getCount());
        assertEquals(MainActivity.class, next(connect).getClass());
    }

    /** J3: session, settings shown, clock set, lens, strip, photo, HDR photo, album, settings screen, Back. */
    @Test
    public void cameraScreenShootsListsAndSetsTheCamera() throws Exception {
        MainActivity main = cameraScreen();
        // The toast is what the app shows when the card holds no photos at this point.
        until(() -> ShadowToast.showedToast("相册为空."), 20);
        AdapterView<?> strip = main.findViewById(R.id.gridview_btn);
        assertEquals("中心", shown(strip, 1));
        // The camera's clock begins with today's date as yyyy-MM-dd, so the app set it when the
        // session opened.
        assertEquals(camera.get("camera_clock").substring(0, 10), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        main.findViewById(R.id.btn_camera_3).performClick();
        // ready(main) also waits for the loading view to go away after the lens change.
        until(() -> "sensor3".equals(camera.get("Image_sensor")) && ready(main), 20);

        // Item 0 of the strip opens the value grid for that setting, whose current value the strip
        // shows.
        strip.performItemClick(null, 0, 0);
        View values = main.findViewById(R.id.main_gridview_btn_set);
        int column = ((GridView) values).getColumnWidth();
        // A drag left by exactly one column width from x=200 moves the grid one value on; with a
        // column of 100 pixels the finger goes from 200 to 100.
        values.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        values.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200 - column, 10, 0));
        values.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 - column, 10, 0));
        until(() -> !"Auto".equals(camera.get("ISO")), 10);
        assertEquals(camera.get("ISO"), shown(strip, 0));

        // Taken before the shot so the later wait can tell a rewritten Image.info from the old
        // one.
        long lobby = System.currentTimeMillis();
        takePhoto(main, "lobby");
        // the shot is done, and the screen is free while the app waits to ask the camera for its state
        until(() -> (Boolean) field(main, "photoDialogReady"), 60);
        assertFalse((Boolean) field(main, "checkingLastShot"));
        // and the app's own check of the new shots, which fetches the camera's Image.info, is over
        File info = new File(Config.cacheDir, "Image.info");
        // The camera's log must hold one record and the app's cached Image.info must be newer than
        // the shot, so the app fetched the log after it.
        until(() -> records() == 1 && ready(main) && info.lastModified() > lobby
                && !(Boolean) field(main, "checkingPhotos"), 60);
        // Item 2 of the strip is selected before the second shot.
        strip.performItemClick(null, 2, 2);
        long hall = System.currentTimeMillis();
        takePhoto(main, "hall");
        // After the second shot the camera's log holds four records in all.
        until(() -> records() == 4 && ready(main) && info.lastModified() > hall
                && !(Boolean) field(main, "checkingPhotos"), 90);
        assertEquals(24, camera.file("/tmp/fuse_d/DCIM/100MEDIA/").list().length);

        Activity album = allPhotos(main);
        AdapterView<?> grid = album.findViewById(R.id.asset_grid);
        // The grid mixes PhotoItem2 entries with other items, so only PhotoItem2 names are
        // collected and compared as a set with the camera's media folder.
        Set<Object> photos = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof PhotoItem2) {
                photos.add(((PhotoItem2) grid.getItemAtPosition(i)).getFileName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(camera.file("/tmp/fuse_d/DCIM/100MEDIA/").list())), photos);
        album.findViewById(R.id.activity_photo_list_with_time_line_btn_back).performClick();
        // Back must return to a camera screen whose loading view is hidden.
        until(() -> ready(main), 10);

        main.findViewById(R.id.main_btn_set).performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null, 20);
        Activity settings = next(main);
        AdapterView<?> rows = settings.findViewById(R.id.app_set_listview);
        // Row 0's info starts with the year shown.
        assertTrue(info(rows, 0).startsWith("2016"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), info(rows, 2).substring(0, 10));
        assertEquals(camera.get("SSID"), info(rows, 3));
        // edit opens the row's dialog, types the text and confirms; the camera's SSID changes only
        // through the app.
        edit(rows, 3, "PanoLobby");
        until(() -> "PanoLobby".equals(camera.get("SSID")), 10);
        // A seven-character password is refused with a toast and the camera keeps its old
        // password.
        edit(rows, 4, "1234567");
        assertEquals("密码不能小于8位", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", camera.get("Password"));
        edit(rows, 4, "lobby2026");
        until(() -> "lobby2026".equals(camera.get("Password")), 10);

        // Row 5 asks for confirmation before the card is formatted.
        rows.performItemClick(null, 5, 5);
        click(ShadowDialog.getLatestDialog(), "确定");
        until(() -> {
            synchronized (camera) { // the camera formats in one go
                // Formatting empties the log and the media folder, and mac.txt must exist again
                // for the check to pass.
                return records() == 0 && camera.file("/tmp/fuse_d/mac.txt").exists();
            }
        }, 20);
        assertEquals(0, camera.file("/tmp/fuse_d/DCIM/100MEDIA/").list().length);

        rows.performItemClick(null, 6, 6);
        // Row 6 sets the gyro value the camera reports as 18000 in its third slot.
        until(() -> camera.gyro()[2] == 18000, 10);
        settings.findViewById(R.id.app_set_btn_back).performClick();

        // Leaving the camera screen asks for confirmation, and the session closes on the camera's
        // side.
        main.findViewById(R.id.main_btn_back).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        until(() -> camera.session() == 0, 10);
    }

    /** J18: a photo the phone has not got yet is fetched from the camera and opens in the viewer, which pages on. */
    @Test
    public void photoViewerFetchesPhotosFromTheCamera() throws Exception {
        // The photo is taken on the camera before the app connects, so the phone does not have it
        // yet.
        MainActivity main = cameraScreenWithAPhoto();
        Activity album = allPhotos(main);
        AdapterView<?> grid = album.findViewById(R.id.asset_grid);
        List<PhotoItem2> photos = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof PhotoItem2) {
                photos.add((PhotoItem2) grid.getItemAtPosition(i));
            }
        }
        // Waits until every thumbnail file exists, so thumbnail loading is over before the tap.
        until(() -> photos.stream().allMatch(p -> new File(p.getThumbPath()).exists()), 20);
        int position = 0;
        // Grid positions include non-photo items, so the first photo's position is found by
        // identity rather than taken as 0.
        while (grid.getItemAtPosition(position) != photos.get(0)) {
            position++;
        }
        PhotoItem2 photo = photos.get(0);
        grid.performItemClick(null, position, position);
        until(() -> shadowOf(album).peekNextStartedActivity() != null, 20);
        Activity viewer = next(album);
        assertEquals(PictureViewActivity.class, viewer.getClass());
        // The fetched file is cached as displayTime_fileName and must match the camera's bytes
        // exactly.
        assertArrayEquals(Files.readAllBytes(camera.file(Config.mediaPath + photo.getFileName()).toPath()),
                Files.readAllBytes(new File(Config.cacheDir, photo.getDisplayTime() + "_" + photo.getFileName()).toPath()));

        // Waits for the viewer's gallery to hold six entries before paging.
        until(() -> PictureViewFra.gallery.getCount() == 6, 10);
        PictureViewFra.gallery.setSelection(3);
        // The relayout lets the viewer act on the new selection.
        viewer.getWindow().getDecorView().requestLayout();
        // The key and times arrays run back to front against the gallery: if key holds 6 names,
        // gallery position 3 maps to index 6-1-3=2.
        int page = PictureViewActivity.key.length - 1 - 3;
        File other = new File(Config.cacheDir, PictureViewActivity.times[page] + "_" + PictureViewActivity.key[page]);
        until(() -> other.exists(), 20);
    }

    /** J3: a photo tapped while the album's last thumbnail is still loading is fetched from the camera after it. */
    @Test
    public void photoTappedWhileTheLastThumbnailLoadsIsFetched() throws Exception {
        MainActivity main = cameraScreenWithAPhoto();
        Activity album = allPhotos(main);
        AdapterView<?> grid = album.findViewById(R.id.asset_grid);
        // Walks back from the end past non-photo items to the last PhotoItem2.
        int position = grid.getCount() - 1; // the last photo, whose thumbnail loads last
        while (!(grid.getItemAtPosition(position) instanceof PhotoItem2)) {
            position--;
        }
        PhotoItem2 photo = (PhotoItem2) grid.getItemAtPosition(position);
        File thumb = new File(photo.getThumbPath());
        until(() -> thumb.exists(), 20);
        album.findViewById(R.id.activity_photo_list_with_time_line_btn_back).performClick();
        until(() -> ready(main), 10);
        // Deleting the file makes the reopened album load this one thumbnail from the camera
        // again.
        assertTrue(thumb.delete()); // the album opens again with this one thumbnail to load

        main.findViewById(R.id.main_btn_allphoto).performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null, 20);
        synchronized (camera) { // the camera sends the thumbnail only after the tap
            Activity again = next(main);
            ((AdapterView<?>) again.findViewById(R.id.asset_grid)).performItemClick(null, position, position);
        }
        // The full photo must still arrive after the held thumbnail is sent.
        until(() -> new File(Config.cacheDir, photo.getDisplayTime() + "_" + photo.getFileName()).exists(), 20);
    }

    // ---- the user ----

    /** The camera screen once a photo is on the card and the photos' Image.info has come. */
    MainActivity cameraScreenWithAPhoto() throws Exception {
        // The shutter is pressed on the camera itself, and the log holds one record before the app
        // connects.
        camera.pressShutter();
        until(() -> records() == 1, 10);
        MainActivity main = cameraScreen();
        // The app's Image.info in the cache shows it has fetched the camera's log.
        until(() -> ready(main) && new File(Config.cacheDir, "Image.info").exists(), 20);
        return main;
    }

    Activity allPhotos(MainActivity main) throws Exception {
        main.findViewById(R.id.main_btn_allphoto).performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null, 20);
        return next(main);
    }

    MainActivity cameraScreen() throws Exception {
        // The host is already on the camera's network, so pressing connect starts MainActivity
        // directly without a join.
        joinCameraWifi();
        Activity home = home();
        home.findViewById(R.id.app_connect_btn_connect).performClick();
        MainActivity main = (MainActivity) next(home);
        // The camera writes mac.txt during the session's setup, and the loading view is gone once
        // the screen is usable.
        until(() -> camera.file("/tmp/fuse_d/mac.txt").exists() && ready(main), 30);
        return main;
    }

    static boolean ready(Activity main) {
        // The camera screen shows the video_loading view while it waits on the camera, so any
        // other visibility counts as ready.
        return main.findViewById(R.id.video_loading).getVisibility() != View.VISIBLE;
    }

    static String shown(AdapterView<?> grid, int position) {
        // Strip and settings rows are Map entries; item_value holds the value text shown under a
        // setting.
        return (String) ((Map<?, ?>) grid.getItemAtPosition(position)).get("item_value");
    }

    static String info(AdapterView<?> rows, int position) {
        return (String) ((Map<?, ?>) rows.getItemAtPosition(position)).get("info");
    }

    static void takePhoto(Activity main, String scene) throws Exception {
        main.findViewById(R.id.main_btn_take_photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's first EditText takes the scene name before the OK button, found by its
        // string resource, is pressed.
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(scene);
        click(dialog, main.getString(R.string.btn_ok));
    }

    static void edit(AdapterView<?> rows, int position, String text) {
        rows.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
        click(dialog, "确定");
        // Lets the main looper handle the confirmation before the caller checks the camera.
        idle();
    }

    static void click(Dialog dialog, String text) {
        // Throws a NullPointerException when no TextView in the dialog has exactly this text.
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first match or null; a null text matches
     * any instance of the type, otherwise the view is cast to TextView, so the type must be a
     * TextView.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shots recorded in the camera's Image.info. */
    int records() throws Exception {
        File info = camera.file("/tmp/fuse_d/LOG/Image.info");
        // Counts the records as the pieces between separators: three separators give four pieces
        // and so 3; the -1 limit keeps a trailing empty piece, and a file with no separator gives
        // 0.
        return info.exists() ? new String(Files.readAllBytes(info.toPath()), "UTF-8").split("1111111111\n", -1).length - 1 : 0;
    }

    // ---- the host: Wi-Fi state, screens, the main looper ----

    void joinCameraWifi() throws Exception {
        // Makes WifiManager report the camera's SSID and BSSID as the current connection, as if
        // the phone had joined it.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(camera.get("SSID"));
        shadowOf(info).setBSSID(camera.mac);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.42.2"));
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** The phone is on its home network; a scan shows it and the camera's network. */
    void nearCameraOnHomeWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("2c:56:dc:10:20:30");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi()).setConnectionInfo(info);
        // The scan shows the home network and the camera's network with the camera's current SSID
        // and MAC.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "2c:56:dc:10:20:30", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance(camera.get("SSID"), camera.mac, "[WPA2-PSK-CCMP]", -50, 2437)));
        // Without these permissions the app could not read or change Wi-Fi state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    /** The host joins the camera's network when the app asks for it with the camera's password. */
    boolean hostJoins() throws Exception {
        // The last network the app enabled; each request is handled once, by reference, through
        // handled.
        Pair<Integer, Boolean> asked = shadowOf(wifi()).getLastEnabledNetwork();
        if (asked != null && asked != handled) {
            handled = asked;
            WifiConfiguration network = shadowOf(wifi()).getWifiConfiguration(asked.first);
            // WifiConfiguration keeps SSID and key in quotes, so both are compared with quotes
            // added; a wrong password leaves the phone on its old network.
            if (network.SSID.equals("\"" + camera.get("SSID") + "\"")
                    && network.preSharedKey.equals("\"" + camera.get("Password") + "\"")) {
                joinCameraWifi();
            }
        }
        // Always true, so calling it inside an until condition only answers the app's request and
        // leaves the outcome to the rest of the condition.
        return true;
    }

    /**
     * The last enable request already answered, so polling does not join again for the same
     * request.
     */
    Pair<Integer, Boolean> handled;

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static Activity home() throws Exception {
        // When the first screen is WelcomeActivity, its start button is pressed and the app is
        // launched again to reach the home screen.
        Activity first = HostRun.launch();
        if (first instanceof WelcomeActivity) {
            first.findViewById(R.id.activity_welcome_btn_start).performClick();
            return HostRun.launch();
        }
        return first;
    }

    /** Opens the screen the given one started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = null;
        // Drains every intent the screen started and keeps the last, so earlier starts are
        // skipped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            intent = i;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity to a resumed, visible state with the intent that started it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper run while the camera and the app's threads work, until the condition holds. */
    static void until(Callable<Boolean> condition, int seconds) throws Exception {
        // With 20 seconds the deadline is 20000 ms ahead of now.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            // The condition is checked before the deadline, so a condition that already holds
            // never fails.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Real sleep gives the camera's and the app's background threads time, while idle
            // moves the main looper on.
            Thread.sleep(20);
        }
    }
}
