/*
 * Hosts ProjectFragment in a bare FragmentActivity and creates scene folders through its
 * new-folder dialog: a first "Hall" is added, a second "Hall" and an empty name are each refused
 * with a toast, and the list ends with one entry.
 */
package com.solrimex.www.aaUFrame.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.database.DatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** A new scene folder needs a name that no folder has yet. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFragmentTest {
    ProjectFragment folders = new ProjectFragment();

    /**
     * Clicks the new-folder button, types into the dialog, whose whole view is the text field,
     * confirms, and runs the main looper so the list and any toast are updated.
     */
    void newProject(String name) {
        folders.getView().findViewById(R.id.btnNewProject).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusesAnEmptyOrDuplicateName() throws Exception {
        // Clearing the static singleton makes DatabaseOpenHelper build a new database for this
        // test's application instead of reusing one from an earlier test.
        Field db = DatabaseOpenHelper.class.getDeclaredField("instance"); // this test's own database
        db.setAccessible(true);
        db.set(null, null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, folders).commitNow();
        RecyclerView list = folders.getView().findViewById(R.id.projectView);

        newProject("Hall");
        newProject("Hall");
        assertEquals("名称重复,请输入其它名称", ShadowToast.getTextOfLatestToast());
        newProject("");
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
