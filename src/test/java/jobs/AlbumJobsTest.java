/*
 * Walks the album from the home screen's Album button through three jobs: importing the rig's
 * camera scenes into a new project and finding them again once the database is reopened, listing
 * scenes while one camera's media index cannot be read, and uploading a project's scene to the
 * cloud after logging in and choosing a sub-account. Each test resets the album database singleton
 * and starts a fresh server first; tests that use the rig start it themselves and stop it in
 * finally. HostRun.settle follows each step that leaves background work behind.
 */
package jobs;

import static jobs.ScreenJobsTest.back;
import static jobs.ScreenJobsTest.home;
import static jobs.ServerJobsTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.database.CameraHelper;
import com.solrimex.www.aaUFrame.database.DatabaseOpenHelper;
import com.solrimex.www.aaUFrame.model.PanoramaGroup;
import com.solrimex.www.aaUFrame.model.PanoramaItem;
import com.solrimex.www.aaUFrame.ui.activity.AlbumMainActivity;
import com.solrimex.www.aaUFrame.ui.activity.LocalPanoramaActivity;
import com.solrimex.www.aaUFrame.ui.bind.PanoramaGroupBind;
import com.solrimex.www.aaUFrame.ui.fragment.PanoramaFragment;
import com.solrimex.www.aaUFrame.ui.fragment.ProjectFragment;
import com.solrimex.www.activity.UserActivity;
import com.solrimex.www.databinding.UserBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import standin.CloudArea;
import standin.RigStandIn;
import standin.ServerStandIn;
import start.HostRun;

/** J5: the album, from the connect tab's Album button, against the rig and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /**
     * JUnit 4 makes a new instance per test, so every test gets its own server object.
     */
    ServerStandIn server = new ServerStandIn();

    @Before
    public void servers() throws Exception {
        newProcess();
        // start(0) lets the system choose the port, and useProxy receives what it returns.
        ServerStandIn.useProxy(server.start(0));
    }

    @After
    public void stop() {
        // The proxy setting is cleared before the server stops, undoing servers() in reverse
        // order.
        ServerStandIn.clearProxy();
        server.stop();
    }

    static AlbumMainActivity album() throws Exception {
        Activity home = home();
        home.findViewById(R.id.app_btn_album).performClick();
        // The click starts the album screen; what follow returns for home is cast to that type.
        return (AlbumMainActivity) follow(home);
    }

    /** What a new process starts with: the album database not yet opened. */
    static void newProcess() throws Exception {
        // Nulling the private static instance makes the next use of DatabaseOpenHelper open the
        // database afresh, as a newly started process would.
        Field instance = DatabaseOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static String shot(long second, int camera) {
        // Camera index 0 to 3 becomes suffix 2 to 5, so shot(1544000000, 0) is
        // "Solrimex0C8C24A1B2C3_1544000000A_2.JPG".
        return "Solrimex0C8C24A1B2C3_" + second + "A_" + (camera + 2) + ".JPG";
    }

    static View page(AlbumMainActivity album, Class<?> type) {
        // Returns the view of the first attached fragment of the given type, or null when none
        // matches.
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * The new-project dialog's whole view is the name field; confirming is followed by a settle.
     */
    static void newProject(View folders, String name) throws Exception {
        folders.findViewById(R.id.btnNewProject).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The list shown in the latest dialog. */
    static RecyclerView list() {
        // The dialog's view is a container whose first child is the list.
        return (RecyclerView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
    }

    static String tip(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tip)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        HostRun.settle();
    }

    static View item(RecyclerView list, int position) {
        // A RecyclerView only binds view holders once laid out, so each call measures and lays it
        // out at 1000 by 1000 px first; a position beyond what fits gives no holder.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView list, int position) throws Exception {
        item(list, position).performClick();
        HostRun.settle();
    }

    /** Puts two shots a minute apart on each camera's card and returns the later one's second. */
    static long twoShotsEach(RigStandIn rig) throws Exception {
        // now is in whole seconds, the unit used in the file names; each camera gets files at
        // now-60 and now, each holding one byte of its index.
        long now = System.currentTimeMillis() / 1000;
        for (RigStandIn.Camera camera : rig.cameras) {
            for (long second : new long[]{now - 60, now}) {
                Files.write(new File(camera.media(), shot(second, camera.index)).toPath(), new byte[]{(byte) camera.index});
            }
        }
        return now;
    }

    @Test
    public void importCameraScenesIntoAProject() throws Exception {
        RigStandIn rig = RigStandIn.start();
        try {
            long now = twoShotsEach(rig);
            AlbumMainActivity album = album();
            newProject(page(album, ProjectFragment.class), "Lobby");
            View cameraScenes = page(album, PanoramaFragment.class);
            RecyclerView scenes = cameraScenes.findViewById(R.id.projectView);
            // The four cameras' files of each second form one scene, so two seconds give two
            // scenes, newest first.
            assertEquals(2, scenes.getAdapter().getItemCount());
            assertEquals(CameraHelper.getFileTime(shot(now, 0)), tip(scenes, 0));
            assertEquals(CameraHelper.getFileTime(shot(now - 60, 0)), tip(scenes, 1));

            // Selects the newer scene, imports it and picks project 0 in the project list dialog.
            click(scenes, 0);
            cameraScenes.findViewById(R.id.btnImport).performClick();
            HostRun.settle();
            item(list(), 0).performClick(); // the project: the import starts
            back(album);
            assertFalse(album.isFinishing()); // the first Back only warns while the import runs
            back(album);
            // A second Back while the import runs does finish the album.
            assertTrue(album.isFinishing());
            // Settling lets the import end, shown by its done toast, after which each of the four
            // cameras' newer files lies in PATH_ALI_SAVE.
            HostRun.settle();
            assertEquals("导入完毕.", ShadowToast.getTextOfLatestToast());
            for (int camera = 0; camera < 4; camera++) {
                assertTrue(new File(Config.PATH_ALI_SAVE, shot(now, camera)).isFile());
            }

            // With the database singleton reset, the project's saved scenes are read back from the
            // database: one scene, the newer shot.
            newProcess();
            album = album();
            View folders = page(album, ProjectFragment.class);
            click(folders.findViewById(R.id.projectView), 0);
            LocalPanoramaActivity local = (LocalPanoramaActivity) follow(album);
            RecyclerView saved = local.findViewById(R.id.projectView);
            assertEquals(1, saved.getAdapter().getItemCount());
            assertEquals(CameraHelper.getFileTime(shot(now, 0)), tip(saved, 0));
        } finally {
            // The rig is stopped even when an assertion fails.
            rig.stop();
        }
    }

    @Test
    public void cameraScenesAreListedWhenOneCameraIndexFails() throws Exception {
        RigStandIn rig = RigStandIn.start();
        try {
            long now = twoShotsEach(rig);
            File card = rig.cameras[3].sd; // the fourth camera's card without AMBA/: its index answers 404
            // With the folder renamed, the fourth camera's listing fails while the other three
            // still answer.
            assertTrue(new File(card, "AMBA").renameTo(new File(card, "AMBA.old")));
            View cameraScenes = page(album(), PanoramaFragment.class);
            SwipeRefreshLayout swipe = cameraScenes.findViewById(R.id.swipe);
            // The refresh indicator must have stopped, so a failed camera does not leave the list
            // loading.
            assertFalse("the camera scenes are still loading", swipe.isRefreshing());
            RecyclerView scenes = cameraScenes.findViewById(R.id.projectView);
            // The same two scenes are still listed from the three cameras that answered.
            assertEquals(2, scenes.getAdapter().getItemCount());
            assertEquals(CameraHelper.getFileTime(shot(now, 0)), tip(scenes, 0));
            assertEquals(CameraHelper.getFileTime(shot(now - 60, 0)), tip(scenes, 1));
        } finally {
            rig.stop();
        }
    }

    @Test
    public void uploadScenesOfAProjectToTheCloud() throws Exception {
        // This test starts no rig; the scene is written straight into the local folder and
        // database.
        AlbumMainActivity album = album();
        View folders = page(album, ProjectFragment.class);
        newProject(folders, ""); // no name given
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());
        newProject(folders, "Lobby");
        RecyclerView projects = folders.findViewById(R.id.projectView);
        assertEquals(1, projects.getAdapter().getItemCount());
        // a scene as the import leaves it: its four files downloaded, its rows under the project
        PanoramaGroup scene = new PanoramaGroup();
        for (int camera = 0; camera < 4; camera++) {
            // Each item gets the camera index, the rig's media URL and the local save folder;
            // getFullPath then names where the one-byte file is written.
            PanoramaItem item = new PanoramaItem(camera, "http://192.168.16.2/SD/AMBA/100MEDIA/", Config.PATH_ALI_SAVE);
            item.setFileName(shot(1544000000, camera));
            item.setMac("0C8C24A1B2C3");
            item.setTime(CameraHelper.getFileTime(item.getFileName()));
            new File(Config.PATH_ALI_SAVE).mkdirs();
            Files.write(new File(item.getFullPath()).toPath(), new byte[]{(byte) camera});
            scene.setItem(camera, item);
        }
        // Stores the scene's rows through the database binding, so opening the project lists it.
        new PanoramaGroupBind(album, PanoramaGroupBind.ReadType.INSTANCE.getDB()).addPanoramaGroup2Db(1, scene);

        click(projects, 0);
        LocalPanoramaActivity local = (LocalPanoramaActivity) follow(album);
        // Selects all scenes; uploading while logged out shows the login toast and starts
        // UserActivity.
        local.findViewById(R.id.checkBoxSelectAll).performClick();
        local.findViewById(R.id.btnUpload).performClick();
        assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
        UserActivity login = (UserActivity) follow(local);
        UserBinding user = DataBindingUtil.findBinding(login.findViewById(R.id.loginLayout));
        user.phoneInput.setText("demo");
        user.nameInput.setText("demo1234");
        // Logging in, once background work settles, finishes the login screen and returns to the
        // scene list.
        login.findViewById(R.id.loginButton).performClick();
        HostRun.settle();
        assertTrue(login.isFinishing());

        local.findViewById(R.id.btnUpload).performClick();
        HostRun.settle();
        // The upload dialog's title carries the account name in brackets.
        assertEquals("[demo] 请选择项目", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEUTRAL); // switch to the sub-account demo-east
        click(list(), 0);
        assertEquals("[demo-east] 请选择项目", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE); // new cloud project
        ((EditText) shadowOf(dialog()).getView()).setText("East hall");
        press(DialogInterface.BUTTON_POSITIVE);
        click(list(), 0); // the newest: East hall
        // Picking the new project uploads the scene; the done toast follows.
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
        // The newest cloud project is the last one in the server's list.
        CloudArea.Project hall = server.cloud.getProjects().get(server.cloud.getProjects().size() - 1);
        assertEquals("East hall", hall.title);
        // The scene tag joins the MAC, the shot's second and a lowercase "a": "0C8C24A1B2C3" +
        // "1544000000" + "a".
        assertEquals(Arrays.asList("0C8C24A1B2C31544000000a"), hall.sceneTags);
        // All four camera files reached the cloud scene.
        assertEquals(4, server.cloud.scene(hall.sceneTags.get(0)).files.size());
    }
}
