/*
 * Creates a MediaFile for camera 2 from a card path of a video and checks the relative path, the
 * key (folder and name joined without a slash), the date, the kind and the three paths derived
 * from them.
 */
package com.solrimex.www.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solrimex.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** A rig file path gives its key, its date from the name, and the local paths built from both. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileTest {

    @Test
    public void createBuildsKeyDateAndPaths() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is UTC only while create runs, so the date is fixed at create time:
        // 1600000000 s after the epoch is 2020-09-13 12:26:40 UTC, which also gives the
        // 20200913122640 in the derived paths.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MediaFile file = MediaFile.create(2, "/tmp/SD0/AMBA/100MEDIA/Solrimex_1600000000A.MP4");
        TimeZone.setDefault(zone);
        assertEquals("100MEDIA/Solrimex_1600000000A.MP4", file.getPath());
        assertEquals("100MEDIASolrimex_1600000000A.MP4", file.getFileKey());
        assertEquals("2020-09-13 12:26:40", file.getDate());
        assertFalse(file.isPhoto());
        assertEquals(Config.v2CacheDir + "100MEDIASolrimex_1600000000A.MP4c220200913122640.jpg.thumb", file.getThumbPath());
        assertEquals(Config.dcimAppDir + "100MEDIASolrimex_1600000000A.MP4C2T20200913122640.jpg", file.getAltPath());
        assertEquals("http:///SD/AMBA/100MEDIA/Solrimex_1600000000B.MP4", file.getBackupUrl());
    }
}
