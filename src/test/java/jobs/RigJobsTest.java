/*
 * Tests that the live tab opens the video test screen and that its four players each play an RTSP
 * stream from the RigStandIn. Each test starts the rig before and stops it after. The host's work
 * of handing each TextureView its surface is done by hand before the players are read from the
 * screen's mediaPlayers field.
 */
package jobs;

import static jobs.CameraJobsTest.home;
import static jobs.CameraJobsTest.idle;
import static jobs.CameraJobsTest.next;
import static jobs.ScreenJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.activity.VideoTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RigStandIn;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** J15: the rig's four streams, from the live tab, against the rig stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RigJobsTest {
    RigStandIn rig;

    @Before
    public void startRig() throws Exception {
        // Started before the app launches so the streams can answer when the players open them.
        rig = RigStandIn.start();
    }

    @After
    public void stopRig() {
        rig.stop();
    }

    @Test
    public void j15_videoTestOpensTheFourStreams() throws Exception {
        Activity home = home();
        home.findViewById(R.id.btn_live).performClick();
        ((TextView) home.findViewById(R.id.fragment_live_editText_liveID)).setText("video");
        home.findViewById(R.id.btnInitVR).performClick();
        Activity test = next(home);
        assertEquals(VideoTestActivity.class, test.getClass());
        int[] views = {R.id.textureView0, R.id.textureView1, R.id.textureView2, R.id.textureView3};
        for (int id : views) { // the host hands each view its surface
            ((TextureView) test.findViewById(id)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 1080);
        }
        // Lets the main looper run the work started by the four surface callbacks.
        idle();
        IjkMediaPlayer[] players = (IjkMediaPlayer[]) field(test, "mediaPlayers");
        for (int i = 0; i < 4; i++) {
            assertTrue(players[i].isPlaying());
            // Player i reads from rig host i+2, so player 0 uses host(2), at the rig's port for
            // 554 and the path /live.
            assertEquals("rtsp://" + rig.host(i + 2) + ":" + rig.port(554) + "/live", players[i].getDataSource());
        }
    }
}
