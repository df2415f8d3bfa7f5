package com.solrimex.www.v2Activity.wifi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the rig (gateway 192.168.16.1, cameras 192.168.16.2 to .5) is reached. The setting
 * "rig.net" names the network that stands for 192.168.16 and, after a colon, a number added to
 * every rig port (e.g. "127.0.16:20000"). Without it every address stays as the code gives it.
 */
public class RigAddress {
    private static final Pattern RIG = Pattern.compile("192\\.168\\.16\\.(\\d+)(:(\\d+))?");

    private static String[] setting() {
        String net = System.getProperty("rig.net");
        return net == null ? null : (net.contains(":") ? net : net + ":0").split(":");
    }

    /** Host n of the rig (1 gateway, 2 to 5 cameras), or the given host without the setting. */
    public static String host(int n, String given) {
        String[] net = setting();
        return net == null ? given : net[0] + "." + n;
    }

    public static String host(String host) {
        Matcher m = RIG.matcher(host);
        return m.matches() ? host(Integer.parseInt(m.group(1)), host) : host;
    }

    /** A port of a rig host (one that host() gave). */
    public static int port(String host, int port) {
        String[] net = setting();
        return net != null && host.startsWith(net[0] + ".") ? port + Integer.parseInt(net[1]) : port;
    }

    public static int port(int port) {
        String[] net = setting();
        return net == null ? port : port + Integer.parseInt(net[1]);
    }

    /** A URL naming a rig host, with its port (or the scheme's) moved as the setting says. */
    public static String url(String url) {
        String[] net = setting();
        Matcher m = RIG.matcher(url);
        if (net == null || !m.find()) {
            return url;
        }
        int port = m.group(3) != null ? Integer.parseInt(m.group(3)) : url.startsWith("rtsp") ? 554 : 80;
        return url.substring(0, m.start()) + net[0] + "." + m.group(1) + ":" + port(port) + url.substring(m.end());
    }
}
