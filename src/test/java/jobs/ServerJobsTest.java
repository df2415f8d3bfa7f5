/*
 * Tests for the jobs that reach the app's servers, run with the app's traffic sent through
 * ServerStandIn. The server is started once before the Application so its start-up config request
 * is served, and is pointed to again before each test because each sandbox needs it and a test may
 * stop it. Screens are opened from the started intents, and clicks advance the looper clock for 15
 * s while collecting each distinct snackbar text. Other waits poll up to 30 s for a started screen
 * or a dialog. Expected values are read from the server's own areas (live, accounts, templates,
 * update), so the tests do not repeat them.
 */
package jobs;

import static jobs.CameraJobsTest.wifi;
import static jobs.ScreenJobsTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvino.util.NoSqlHelper;
import com.solrimex.config.Config;
import com.solrimex.connect.model.CameraTmpModel;
import com.solrimex.stitch.JNIStitch;
import com.solrimex.stitch.StitchModel;
import com.solrimex.stitch.StitchThread;
import com.solrimex.www.R;
import com.solrimex.www.activity.RichTextViewActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.fragment.LiveFragment;
import com.solrimex.www.model.UserModel;
import com.solrimex.www.util.FirmwareUpdater;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.RigStandIn;
import standin.ServerStandIn;
import standin.UpdateArea;

/** J6, J9, J10, J12, J20: the jobs that reach the app's servers, against ServerStandIn. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * One server for the whole class, shared by the class-level start and stop and by every test.
     */
    static final ServerStandIn server = new ServerStandIn();

    /** Started before the app's Application, so its start-up config request reaches it too. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The address start returns becomes the proxy for the app's connections.
        ServerStandIn.useProxy(server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the proxy after stopping leaves no redirected traffic for other test classes.
        ServerStandIn.clearProxy();
    }

    /** Again in each test's sandbox (its TLS provider), and after a test that stopped the server. */
    @Before
    public void useServer() throws Exception {
        ServerStandIn.useProxy(server.start(0));
    }

    /** Opens the screen from last started, as the host would. */
    static Activity follow(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // Unlike the manifest-resolving open in ScreenJobsTest, this needs an explicit component;
        // settle then lets the screen's first requests finish.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        start.HostRun.settle();
        return a;
    }

    /** Clicks, lets the app run (15 s on the clock) and returns the messages (snackbars) it showed meanwhile. */
    static List<String> click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return messages(a);
    }

    static List<String> messages(Activity a) throws Exception {
        List<String> shown = new ArrayList<>();
        // 150 rounds of 100 ms advance the looper clock by 15 s; the 10 ms real sleep lets
        // background threads such as network calls progress between rounds.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView message = (TextView) a.findViewById(R.id.snackbar_text);
            // Each distinct text is kept once, in the order first seen, so an empty list means no
            // snackbar appeared at all.
            if (message != null && !shown.contains(message.getText().toString())) {
                shown.add(message.getText().toString());
            }
            Thread.sleep(10);
        }
        return shown;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void j6_liveTabLooksUpShareCodeAndOpensStreamsAndPages() throws Exception {
        Activity home = home();
        // The returned messages are ignored here; the click is used for its 15 s of run time so
        // the live tab is ready.
        click(home, R.id.btn_live);
        ((TextView) home.findViewById(R.id.fragment_live_editText_liveID)).setText(" ");
        // A blank share code is refused locally with the error snackbar.
        assertTrue(click(home, R.id.btnInitVR).contains("分享码错误."));

        ((TextView) home.findViewById(R.id.fragment_live_editText_liveID)).setText("8866");
        click(home, R.id.btnInitVR);
        // A valid code is looked up and confirmed in a dialog titled with the code; its positive
        // button opens the stream.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("8866", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        start.HostRun.settle();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals("com.solrimex.www.activity.VRLiveActivity", live.getComponent().getClassName());
        // The expected stream form follows the live fragment's flag: if any LiveFragment has it
        // set, the HLS address is expected, otherwise RTMP.
        boolean hls = false;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            hls |= f instanceof LiveFragment && ((LiveFragment) f).flag;
        }
        assertEquals(hls ? server.live.hlsUrl("showroom") : server.live.rtmpUrl("showroom"), live.getStringExtra("url"));

        ((TextView) home.findViewById(R.id.fragment_live_editText_liveID)).setText("http://i.vrportal.example/?a=wapview&id=o1");
        click(home, R.id.btnInitVR);
        // A portal page address opens the web screen instead of a player.
        assertEquals("com.solrimex.www.activity.X5WebViewActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((TextView) home.findViewById(R.id.fragment_live_editText_liveID)).setText(server.live.rtmpUrl("concert"));
        click(home, R.id.btnInitVR);
        Intent stream = shadowOf(home).getNextStartedActivity();
        assertEquals("com.solrimex.www.activity.VRLiveActivity", stream.getComponent().getClassName());
        // An RTMP address is played as typed, without a lookup.
        assertEquals(server.live.rtmpUrl("concert"), stream.getStringExtra("url"));

        // an HLS playlist is played as it is, not looked up as a share code
        ((TextView) home.findViewById(R.id.fragment_live_editText_liveID)).setText(server.live.hlsUrl("concert"));
        // The empty list shows that no lookup error was shown for the playlist address.
        assertEquals(Collections.emptyList(), click(home, R.id.btnInitVR));
        Intent playlist = shadowOf(home).getNextStartedActivity();
        assertEquals("com.solrimex.www.activity.VRLiveActivity", playlist.getComponent().getClassName());
        assertEquals(server.live.hlsUrl("concert"), playlist.getStringExtra("url"));
    }

    @Test
    public void j9_loginRefusesWrongPasswordThenSavesAndShowsTheUser() throws Exception {
        Activity home = home();
        click(home, R.id.btn_user);
        click(home, R.id.fragment_user_layout_userclick);
        Activity user = follow(home);
        // The login form's first two children are the user name and password fields.
        ViewGroup form = (ViewGroup) user.findViewById(R.id.loginLayout);
        ((TextView) form.getChildAt(0)).setText("demo");
        ((TextView) form.getChildAt(1)).setText("demo");
        // Exactly one message, the server's refusal, and no session is kept.
        assertEquals(Collections.singletonList("失败:Wrong password."), click(user, R.id.loginButton));
        assertFalse(APP.getInstance().getUserModel().hasSession());

        ((TextView) form.getChildAt(1)).setText("demo1234");
        assertEquals(Collections.singletonList("登录成功"), click(user, R.id.loginButton));
        // A successful login closes the login screen and the header's second child shows the
        // account's company.
        assertTrue(user.isFinishing());
        assertEquals("Demo Studio", ((TextView) ((ViewGroup) user.findViewById(R.id.header_layout)).getChildAt(1)).getText().toString());
        // Closing and reopening the database makes the read below go through what was written to
        // storage.
        NoSqlHelper.closeDb();
        NoSqlHelper.openDb();
        UserModel kept = NoSqlHelper.getDb().get("Nosql_userModel", UserModel.class);
        assertEquals("demo", kept.getUserName());
        // The open id must match the one the server holds for this account.
        assertEquals(server.accounts.account("demo").openId, kept.getOpenId());
    }

    /**
     * An article opened from the update screen must be kept, then shown again with a
     * network-failure message once the server is stopped.
     */
    @Test
    public void j12_articleIsShownKeptAndShownAgainWhenTheServerIsAway() throws Exception {
        Activity home = home();
        click(home, R.id.btn_user);
        click(home, R.id.fragment_user_layout_update);
        Activity update = follow(home);
        click(update, R.id.btnUpdateRouteBinHelp);
        Intent help = shadowOf(update).getNextStartedActivity();
        Activity article = open(help);
        // The article title is kept in the title view's tag.
        assertEquals("Updating the gateway firmware", article.findViewById(R.id.x5webview_txt_title).getTag());
        assertTrue(text(article, R.id.richText).contains("Update the gateway before the cameras."));

        // The stopped server is started again for the next test by the @Before method.
        server.stop();
        // The same intent is used again so the screen asks for the same article, now with no
        // server.
        article = Robolectric.buildActivity(RichTextViewActivity.class, help).setup().get();
        assertTrue(text(article, R.id.richText).contains("Update the gateway before the cameras."));
        // Exactly one message, the network-failure one, is expected while the kept copy is shown.
        assertEquals(Collections.singletonList("网络连接失败."), messages(article));
    }

    @Test
    public void j20_templateOfTheRigIsFetchedCheckedUnpackedAndStitchedWith() throws Exception {
        String mac = "0c8c24a1b2c3"; // the rig's, as the rig screen stored it when it connected
        // The main looper is drained before the store is written.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored list of MACs names the rigs whose templates the app fetches at start.
        NoSqlHelper.getDb().put("tmpModels", new String[]{mac});
        new File(Config.templateDir).mkdirs();
        // A stale zip with other contents makes the md5 check prove the file was replaced by the
        // server's copy.
        try (FileOutputStream stale = new FileOutputStream(Config.templateDir + mac + ".zip")) {
            stale.write("an older template".getBytes());
        }
        // Launching home is what triggers the template fetch, the check and the unpacking.
        home();
        assertEquals(server.templates.md5(mac), md5(new File(Config.templateDir + mac + ".zip")));
        CameraTmpModel model = APP.getInstance().getCameraTmpModel(mac);
        assertEquals(mac, model.getMac());
        // The unpacked video and table files must both exist at the paths the model reports.
        assertTrue(new File(model.getVideoPath()).exists());
        assertTrue(new File(model.getTablePath()).exists());

        // a job on the stitch queue with the rig's table, as the album queues them
        File shot = new File(Config.templateDir, "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write("a shot of each camera".getBytes());
        }
        StitchModel job = new StitchModel();
        // The OrDefault getters are used, as the queue uses them, so a model missing a table would
        // still give a path.
        job.setTablePath(model.getTablePathOrDefault());
        job.setTableInfoPath(model.getTableInfoPathOrDefault());
        job.setResultPath(Config.templateDir + "result.jpg");
        // All four camera slots get the same shot; only the table and paths matter for this job.
        for (int i = 0; i < 4; i++) {
            job.setPicPath(i, shot.getPath());
        }
        // The callback may run on another thread, so the list is synchronized.
        final List<Boolean> done = Collections.synchronizedList(new ArrayList<Boolean>());
        job.setCallback(new StitchThread.DoneCallback() {
            @Override
            public void done(boolean result, StitchModel stitchModel) {
                done.add(result);
            }
        });
        JNIStitch.stitchAsync(job);
        start.HostRun.settle();
        // Exactly one callback, reporting success, and the result file written.
        assertEquals(Collections.singletonList(true), done);
        assertTrue(new File(Config.templateDir + "result.jpg").exists());
    }

    @Test
    public void j10_updateCentreUpdatesTheAppAndPushesFirmwareToTheRig() throws Exception {
        // the updater is a process-wide singleton holding this process's folders: as in a new process, there is none yet
        Field updater = FirmwareUpdater.class.getDeclaredField("instance");
        // Clearing the static instance makes the next use build a new updater with this sandbox's
        // folders.
        updater.setAccessible(true);
        updater.set(null, null);
        Activity home = home();
        click(home, R.id.btn_user);
        click(home, R.id.fragment_user_layout_update);
        Activity update = follow(home);
        // The expected app release and the first firmware entry are read from the server's update
        // area.
        UpdateArea.AppRelease app = server.update.newestRelease(false);
        UpdateArea.Firmware firmware = server.update.firmware.get(0);
        assertTrue(text(update, R.id.richTextAPK).contains("V" + app.versionName + "(" + app.versionCode + ")"));
        assertTrue(text(update, R.id.richTextCameraBin).contains(firmware.version));
        assertTrue(text(update, R.id.richTextRouteBin).contains(firmware.gatewayVersion));

        update.findViewById(R.id.btnUpdateAPK).performClick();
        // Installing is a started screen with the package-archive type, waited for up to 30 s.
        assertEquals("application/vnd.android.package-archive", nextStarted(update).getType());

        // A damaged firmware download must leave the button offering a retry.
        server.update.damage(firmware.path());
        click(update, R.id.btnUpdateCameraBin);
        assertEquals("下载失败 (重试)", text(update, R.id.btnUpdateCameraBin));
        // After a second damage call and click, the button shows the message expected when the
        // camera's Wi-Fi is not connected.
        server.update.damage(firmware.path());
        click(update, R.id.btnUpdateCameraBin);
        assertEquals("请先连接相机WIFI", text(update, R.id.btnUpdateCameraBin));

        RigStandIn rig = RigStandIn.start();
        try {
            // The SSID is quoted as the platform reports it, and the address is the one the server
            // forwards the rig's requests to.
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("\"" + rig.gateway.ssid + "\"");
            shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.16.100"));
            shadowOf(wifi()).setConnectionInfo(wifi);
            server.forward("192.168.16.100"); // the rig's wget reaches the phone's WebServer through the proxy
            update.findViewById(R.id.btnUpdateRouteBin).performClick();
            assertTrue(dialogShown("网关正在升级"));
            // The gateway file must arrive intact under the rig's root, checked by md5 against the
            // server's copy.
            assertEquals(server.update.md5(firmware.gatewayPath()), md5(new File(rig.root, "gateway/tmp/" + Config.routeFileName)));

            update.findViewById(R.id.btnUpdateCameraBin).performClick();
            assertTrue(dialogShown("上传完成"));
            // At least four requests for the camera firmware file must have passed through the
            // server.
            assertTrue(Collections.frequency(server.getRequests(), "GET http://192.168.16.100/" + Config.firmwareFileName) >= 4);
        } finally {
            rig.stop();
        }

        click(update, R.id.btnAPKHistory);
        // The release history page lists the newest release with a space before its code.
        assertTrue(text(follow(update), R.id.richText).contains("V" + app.versionName + " (" + app.versionCode + ")"));
    }

    /** Lets the app run until a has started another screen (up to 30 s); returns its intent. */
    static Intent nextStarted(Activity a) throws Exception {
        Intent next = null;
        // 300 rounds of 100 ms looper time and 100 ms real sleep give at most 30 s; null means no
        // screen was started.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(a).getNextStartedActivity();
            Thread.sleep(100);
        }
        return next;
    }

    /** Lets the app run until it shows a dialog whose message starts with start (up to 30 s); returns whether it did. */
    static boolean dialogShown(String start) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
            // Only the latest dialog is checked on each round, so an earlier matching dialog that
            // was replaced is missed.
            if (message != null && message.getText().toString().startsWith(start)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static String md5(File file) {
        // Uses the app's own md5 helper so both sides are compared in the same form.
        return com.solrimex.www.util.FileUtil.fileMd5(file.getPath());
    }
}
