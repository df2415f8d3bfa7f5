package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Starts the camera app as its host would, after the stand-ins it reaches (README: mvn -q test -Pstart-app). */
@RunWith(RobolectricTestRunner.class)
public class CameraAppStart {
    static final standin.ServerStandIn SERVERS = new standin.ServerStandIn();

    /** The servers are up before the Application starts, so its config request at start reaches them. */
    @org.junit.BeforeClass
    public static void servers() throws Exception {
        standin.ServerStandIn.useProxy(SERVERS.start(0));
    }

    @Test
    public void start() throws Exception {
        // stand-ins: started here, each pointed at by its setting
        standin.ServerStandIn.useProxy(SERVERS.start(0)); // the app's servers via http(s).proxyHost/proxyPort (again: this sandbox's TLS)
        standin.RigStandIn.start(); // the rig (gateway + four cameras) on loopback; sets rig.net
        standin.CameraStandIn camera = new standin.CameraStandIn();
        System.setProperty("solrimex.camera", camera.address()); // the single camera: host:commandPort:dataPort
        // the host's Wi-Fi is on the camera's network
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(camera.get("SSID"));
        shadowOf(wifi).setBSSID(camera.mac);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.42.2"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Activity screen = HostRun.launch();
        // what the user taps then, by view id name, e.g. -Dstart.taps=activity_welcome_btn_start,app_connect_btn_connect
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.isEmpty()) {
                screen = HostRun.tap(screen, tap);
            }
        }
        HostRun.settle();
        HostRun.print(screen);
    }
}
