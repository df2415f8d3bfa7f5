/*
 * Fills the cache folder with two large files of known ages, caches a small PNG through getBitmap
 * and checks which files remain; a second test decodes a 4000x2000 JPEG and checks the size it
 * comes back at.
 */
package com.solrimex.www.viewimage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** Caching a photo keeps the cache folder at 30MB, dropping the oldest files first. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {

    @Test
    public void cachingAPhotoTrimsTheOldestFilesToTheCap() throws Exception {
        ImageCacheManager cache = ImageCacheManager.getInstance(RuntimeEnvironment.getApplication());
        File dir = cache.context.getCacheDir();
        // Worked numbers: 20 MB plus 11 MB is 31 MB, over the 30 MB cap, and dropping the 20 MB
        // oldest file alone brings the folder to 11 MB plus the new entry, so older must survive.
        File oldest = big(new File(dir, "oldest"), 20, 1000000L);
        File older = big(new File(dir, "older"), 11, 2000000L);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertNotNull(cache.getBitmap(photo.getPath()));
        assertFalse(oldest.exists());
        assertTrue(older.exists());
        // The cached copy is named after the source path's hashCode.
        assertTrue(new File(dir, String.valueOf(photo.getPath().hashCode())).exists());
    }

    /**
     * A 4000x2000 source must come back with its longer side at most 2048 px, whatever scale the
     * decoder picked.
     */
    @Test
    public void aLargePhotoIsDecodedAtMost2048PxOnItsLongerSide() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Bitmap bitmap = ImageCacheManager.getInstance(RuntimeEnvironment.getApplication()).getBitmap(photo.getPath());

        assertTrue("4000x2000 photo decoded at " + bitmap.getWidth() + "x" + bitmap.getHeight(),
                Math.max(bitmap.getWidth(), bitmap.getHeight()) <= 2048);
    }

    /**
     * Makes a file of mb mebibytes by setting its length and back-dates it; 1000000 and 2000000 ms
     * after the epoch put both files before any file written during the test.
     */
    private static File big(File file, int mb, long modified) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(mb * 1024L * 1024L);
        }
        file.setLastModified(modified);
        return file;
    }
}
