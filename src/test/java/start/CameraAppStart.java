package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the camera app as its host would, after the stand-ins it reaches (README: mvn -q test -Pstart-app). */
@RunWith(RobolectricTestRunner.class)
public class CameraAppStart {

    @Test
    public void start() throws Exception {
        // stand-ins: started here, each pointed at by its setting
        HostRun.print(HostRun.launch());
    }
}
