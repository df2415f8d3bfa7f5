/*
 * Drives the camera list and player screens end to end on Robolectric. The first test edits the
 * list through the add dialog and the row context menu, then starts a second MainActivity and
 * reads the list back from the application object to check what was saved. The second test opens
 * the first bundled camera in PlayerActivity, toggles pause, takes a snapshot, records for about a
 * second, walks the file browser into the day's folder to find both files, and finally checks
 * where the settings button leads.
 */
package com.ralbeno.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.FileBrowser.Main;
import com.ralbeno.ipcam.data.IPCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IPCamTest {

    /**
     * Builds a context menu item whose menu info points at the given list row, so
     * onContextItemSelected acts as if that row had been long-pressed; the row id is set equal to
     * the position.
     */
    private static RoboMenuItem rowItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /**
     * Fills the most recent dialog, which must hold the name and url fields, confirms it, and runs
     * the main looper so the list change is applied before the next step.
     */
    private static void fillDialog(String name, String url) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the list kept on the application object rather than the adapter, so a freshly started
     * activity shows what it loaded.
     */
    private static List<IPCam> cams(MainActivity activity) {
        return ((MyApplication) activity.getApplication()).getIPCamList();
    }

    @Test
    public void cameraListIsEditedSavedAndReadBackAtTheNextStart() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.ipcamList);
        assertEquals("the bundled list is shown the first time", 2, list.getAdapter().getCount());

        activity.findViewById(R.id.addBtn).performClick();
        fillDialog("Porch", "rtsp://127.0.0.1:8554/porch");
        // Trace of the list: the two bundled rows plus Porch added at the end give three rows;
        // updating row 0 makes it Front gate, and deleting row 1 leaves [Front gate, Porch], so
        // copying row 1 puts the Porch url on the clipboard.
        activity.onContextItemSelected(rowItem(R.id.update, 0));
        fillDialog("Front gate", "rtsp://127.0.0.1:8554/gate");
        activity.onContextItemSelected(rowItem(R.id.delete, 1));
        activity.onContextItemSelected(rowItem(R.id.copy, 1));
        assertEquals("rtsp://127.0.0.1:8554/porch",
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // an empty name is kept as the code keeps it: saved empty, read back as absent
        activity.findViewById(R.id.addBtn).performClick();
        fillDialog("", "rtsp://127.0.0.1:8554/blank");

        // A second MainActivity loads the saved list: Front gate, Porch and the blank-named
        // camera, whose empty name comes back null.
        List<IPCam> again = cams(Robolectric.setupActivity(MainActivity.class));
        assertEquals(3, again.size());
        assertEquals("Front gate", again.get(0).name);
        assertEquals("Porch", again.get(1).name);
        assertNull(again.get(2).name);
        assertEquals("rtsp://127.0.0.1:8554/blank", again.get(2).url);
    }

    @Test
    public void playerPlaysPausesSnapshotsRecordsAndOpensItsFolderAndSettings() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.ipcamList);
        // Clicking row 0 should start the player with an Intent; that Intent is replayed into a
        // new PlayerActivity, whose title is the first bundled camera's name.
        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(main).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Front door", ((TextView) player.findViewById(R.id.titleText)).getText().toString());
        assertEquals(R.drawable.pause, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());

        // Each pause click swaps the button's icon between pause and play; the second click
        // restores playback before the snapshot.
        player.findViewById(R.id.pause).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.play, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
        player.findViewById(R.id.pause).performClick();

        player.findViewById(R.id.snapshot).performClick();
        player.findViewById(R.id.film).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.recordHint).getVisibility());
        // Lets more than a second of real time pass before the main looper runs its pending work,
        // so the record time text is expected to read one second.
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:01", ((TextView) player.findViewById(R.id.recordTime)).getText().toString());
        // The second film click stops recording and hides the hint again.
        player.findViewById(R.id.film).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.recordHint).getVisibility());

        // the folder button's browser shows the day's folder; tapped, it shows the snapshot and the recording
        player.findViewById(R.id.folder).performClick();
        Intent browse = shadowOf(player).getNextStartedActivity();
        assertEquals(Main.class.getName(), browse.getComponent().getClassName());
        // The browser opened from the folder button lists one entry, a directory; clicking it
        // starts another browser on that folder.
        Main browser = Robolectric.buildActivity(Main.class, browse).setup().get();
        assertEquals(1, browser.getListAdapter().getCount());
        assertTrue(((com.android.FileBrowser.FileInfo) browser.getListAdapter().getItem(0)).IsDirectory);
        shadowOf(browser.getListView()).performItemClick(0);
        Main day = Robolectric.buildActivity(Main.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        assertEquals(2, day.getListAdapter().getCount());
        String[] shots = {((com.android.FileBrowser.FileInfo) day.getListAdapter().getItem(0)).Name,
                ((com.android.FileBrowser.FileInfo) day.getListAdapter().getItem(1)).Name};
        // Sorting by name puts the snapshot's P- file before the recording's V- file, whichever
        // order the adapter used.
        java.util.Arrays.sort(shots);
        assertTrue(shots[0].startsWith("P-") && shots[0].endsWith(".png"));
        assertTrue(shots[1].startsWith("V-"));

        player.findViewById(R.id.settings).performClick();
        assertEquals(VersionActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.finish();
    }
}
