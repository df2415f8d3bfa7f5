/*
 * Builds eight items, a photo and a video from each of four cameras, and checks that
 * PanoramaGroupBuilder groups them into two shots with the newer one first, cameras in slot order,
 * and the older group at index 1.
 */
package com.solrimex.www.aaUFrame.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrimex.www.aaUFrame.model.PanoramaGroup;
import com.solrimex.www.aaUFrame.model.PanoramaItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rig's file names ({prefix}{mac}_{time}A_{n}, n = camera + 2) grouped into shots, newest first. */
public class PanoramaGroupBuilderTest {

    /**
     * Makes an item with the rig's media URL, a local folder and a time taken from the file name.
     */
    static PanoramaItem file(String name) {
        PanoramaItem item = new PanoramaItem(0, "http://192.168.16.2/SD/AMBA/100MEDIA/" + name, "/sd/");
        item.setFileName(name);
        item.setTime(CameraHelper.getFileTime(name));
        return item;
    }

    @Test
    public void groupsTheFourCamerasOfEachShotNewestFirst() {
        List<PanoramaItem> files = new ArrayList<>();
        // n runs 2 to 5, the file name suffix of cameras 0 to 3; each video is 60 s newer than the
        // photo.
        for (int n = 2; n <= 5; n++) {
            files.add(file("Solrimex0C8C24A1B2C3_1544000000A_" + n + ".JPG"));
            files.add(file("Solrimex0C8C24A1B2C3_1544000060A_" + n + ".MP4"));
        }
        List<PanoramaGroup> groups = PanoramaGroupBuilder.INSTANCE.build(files);
        assertEquals(2, groups.size());
        assertFalse(groups.get(0).isPhoto());
        assertEquals("Solrimex0C8C24A1B2C3_1544000060A_2.MP4", groups.get(0).getItem(0).getFileName());
        assertTrue(groups.get(1).isPhoto());
        assertEquals("Solrimex0C8C24A1B2C3_1544000000A_5.JPG", groups.get(1).getItem(3).getFileName());
        assertEquals(1, groups.get(1).getIndex());
    }
}
