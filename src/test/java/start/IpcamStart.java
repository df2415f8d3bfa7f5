package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the IP camera player as its host would (README: mvn -q test -Pstart-ipcam). */
@RunWith(RobolectricTestRunner.class)
public class IpcamStart {

    @Test
    public void start() throws Exception {
        HostRun.print(HostRun.launch());
    }
}
