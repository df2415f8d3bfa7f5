/*
 * Queues three stitch jobs at once through stitchAsync and checks that they finish in queue order,
 * each reporting success, that no two ran at the same time, and that a result file was written. It
 * also reads back the table file that initOpen writes next to the given path, with ".table"
 * appended.
 */
package com.solrimex.stitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** The stitch queue runs its jobs one at a time, in order, and reports each when done. */
@RunWith(RobolectricTestRunner.class)
public class JNIStitchTest {

    @Test
    public void runsQueuedJobsOneAtATime() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        new JNIStitch().initOpen(RuntimeEnvironment.getApplication(), new File(dir, "open.mp4").getPath());
        // active counts jobs inside getFirstPic at this moment; most keeps the highest count seen,
        // so 1 means the jobs never overlapped.
        final AtomicInteger active = new AtomicInteger(), most = new AtomicInteger();
        final StringBuilder done = new StringBuilder();
        StitchModel[] jobs = new StitchModel[3];
        for (int i = 0; i < jobs.length; i++) {
            jobs[i] = new StitchModel() {
                @Override
                public String getFirstPic() {
                    most.set(Math.max(most.get(), active.incrementAndGet()));
                    try {
                        // The 200 ms sleep holds each job inside getFirstPic long enough that a
                        // second job running in parallel would raise active to 2.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    active.decrementAndGet();
                    return super.getFirstPic();
                }
            };
            File pic = new File(dir, "pic" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(pic)) {
                out.write(("picture " + i).getBytes());
            }
            // The same one-picture file fills all four picture slots of the job.
            for (int k = 0; k < 4; k++) {
                jobs[i].setPicPath(k, pic.getPath());
            }
            jobs[i].setResultPath(new File(dir, "result" + i + ".jpg").getPath());
            final int n = i;
            jobs[i].setCallback(new StitchThread.DoneCallback() {
                public void done(boolean result, StitchModel model) {
                    done.append(n).append(result).append(' ');
                }
            });
            JNIStitch.stitchAsync(jobs[i]);
        }
        // Waits up to 250 rounds of 20 ms, about 5 s, running the main looper each round so the
        // done callbacks can run, and stops early once the last job reports success.
        for (int i = 0; i < 250 && !jobs[2].isSuccess(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("0true 1true 2true ", done.toString());
        assertEquals(1, most.get());
        assertTrue(new File(dir, "result2.jpg").length() > 0);
        // The table built at start reads back as just its floats: x,y pairs of a 2x2 grid.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                new JNIStitch().getTableData(new File(dir, "open.mp4.table").getPath())[0], 0f);
    }
}
