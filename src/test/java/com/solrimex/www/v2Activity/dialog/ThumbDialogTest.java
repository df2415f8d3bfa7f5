package com.solrimex.www.v2Activity.dialog;

import static org.junit.Assert.assertEquals;

import com.solrimex.www.R;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.v2Activity.activity.MainV2Activity;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.connect.CameraHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rig's gallery groups the files shot within 3 s of each other, at most four, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ThumbDialogTest {

    @Test
    public void groupsFilesByShotTime() {
        // the parts of the rig's screen the gallery uses, set up and released as the screen does
        MainV2Activity main = Robolectric.buildActivity(MainV2Activity.class).get();
        main.setContentView(R.layout.activity_mainv2_land_four);
        CameraHandler[] cameras = CameraHandler.init(main);
        CameraConnectPresenter.init(main);
        CameraConfig.create(main);
        StringBuilder kinds = new StringBuilder();
        try {
            for (int i = 0; i < 4; i++) {
                cameras[i].fileItems.add(MediaFile.create(i, "/tmp/SD0/AMBA/100MEDIA/SolrimexA1_1600000000A_" + (i + 2) + ".MP4"));
                if (i != 3) {   // the fourth camera missed the later shot
                    cameras[i].fileItems.add(MediaFile.create(i, "/tmp/SD0/AMBA/100MEDIA/SolrimexA1_1600000100A_" + (i + 2) + ".MP4"));
                }
            }
            new ThumbDialog(main).onFileListReady();
            for (MediaFile file : CameraConfig.getInstance().getMenuItems()) {
                kinds.append(file.getKind());
            }
        } finally {
            CameraConnectPresenter.release();
            CameraHandler.release();
            CameraConfig.reset();
        }
        assertEquals("0001111", kinds.toString());
    }
}
