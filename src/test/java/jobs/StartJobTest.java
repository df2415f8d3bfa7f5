package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.solrimex.www.R;
import com.solrimex.www.activity.WelcomeActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.fragment.FragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.HostRun;

/** J1: the launcher opens the home with its five tabs; the welcome pages show on the first start only. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstStartShowsWelcomeThenSecondStartGoesHome() throws Exception {
        Activity welcome = HostRun.launch();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        welcome.findViewById(R.id.activity_welcome_btn_start).performClick();
        assertTrue(welcome.isFinishing());
        // the config server can't be had here: the built-in config stays
        assertEquals(APP.getInstance().getConfigJsonLocal(), APP.getInstance().getConfigJson());

        Activity home = HostRun.launch();
        assertEquals(FragmentMainActivity.class, home.getClass());
        assertEquals(5, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
