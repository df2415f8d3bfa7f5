/*
 * Routes camera-control calls to up to four per-slot RemoteCam sessions and to one mainCam session
 * that carries most JSON commands, with a "sendto" field picking the target camera.
 * connectWithListener fills the slots and builds mainCam on its first call, so it must run before
 * methods that use mainCam or loop over cams. checkUpdate zeroes the counters and closes
 * everything. AMBA folder listings are fetched over HTTP with Volley and parsed with Jsoup into
 * MediaFile entries on each camera's CameraHandler. pendingRequests counts the outstanding page
 * fetches, so the presenter hears of completion only once the whole folder tree has been read.
 */
package com.solrimex.www.v2Activity.connect;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.database.RemoteFileLister;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.binding.CameraController;
import com.solrimex.www.connect.ChannelEventListener;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.SceneNameHelper;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.solrimex.www.v2Activity.wifi.WifiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ConnectSyncController extends CameraParamBase implements
        CameraController {
    private final static String TAG = "ConnectSyncInterface";
    private ActivityHost host;
    /**
     * Indexed by the port argument of connectWithListener, and a slot stays null until that call
     * fills it; stopPreview, unmuteDevice, powerOn and powerOff call every element directly, so
     * they expect all four slots to be filled.
     */
    private RemoteCam[] cams = new RemoteCam[4];
    /**
     * Created by the first connectWithListener call and set back to null only by checkUpdate;
     * zoomOut closes it but keeps the reference.
     */
    RemoteCam mainCam;
    /**
     * Cleared whenever mainCam is built and set by setMute once the free-space request has been
     * sent.
     */
    private boolean spaceRequested = false;

    /**
     * Sets host and requestQueue, which applyStatus, stopPreview, selectChannel and refreshStatus
     * use, so it should run before them.
     */
    public void attach(ActivityHost screen) {
        host = screen;
        requestQueue = APP.getInstance().getmQueue();
    }

    @Override
    public boolean isConnected() {
        return toggleWifi(true);
    }

    @Override
    public boolean toggleWifi(boolean forceConnect) {
        // Reports connected only when all four counters are positive; for example, counters
        // {3,1,0,2} give false. forceConnect is ignored. isConnected delegates here, which gates
        // applyStatus, deleteFile and refreshStatus.
        return !(CameraConfig.counters[0] <= 0 || CameraConfig.counters[1] <= 0 || CameraConfig.counters[2] <= 0 || CameraConfig.counters[3] <= 0);

    }

    @Override
    public void connectCamera(int timeout, String ip, int port, RemoteCam cam) {
        connectWithListener(timeout, ip, port, cam, CameraHandler.getOverflowInstance());
    }

    @Override
    public void connectWithListener(int timeout, String ip, int port, RemoteCam cam, ChannelEventListener listener) {
        // The port doubles as the slot index, so it must be 0 to 3. The slot is filled and its
        // camera's session started on every call, even when mainCam already exists.
        cams[port] = cam;
        cam.start();
        // Later calls only fill their slot and start its camera; the listener, IP and timeout set
        // on mainCam come from the first call.
        if (mainCam == null) {
            WifiManager wifiManager = (WifiManager) APP.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // In insight mode the session gets a fixed host and port and is flagged as insight;
            // otherwise host and port pass through RigAddress with the configured camera port.
            if (WifiUtil.isInsight()) {
                mainCam = new RemoteCam(APP.getInstance().getApplicationContext(), "192.168.2.220", 2018);
                mainCam.setInsightMode(true);
            } else {
                mainCam = new RemoteCam(APP.getInstance().getApplicationContext(), RigAddress.host("192.168.16.1"), RigAddress.port(CameraConfig.CAMERA_PORT));
            }
            // The SSID is stripped of double quotes, because WifiManager wraps a readable SSID in
            // them.
            mainCam.setListener(listener).setIp(ip).setTimeout(timeout).setWifiInfo(wifiManager.getConnectionInfo().getSSID().replace("\"", ""), WifiUtil.getInstance().getIP(APP.getInstance().getApplicationContext()));
            spaceRequested = false;
            if (!WifiUtil.isInsight()) {
                // Sent before connect(), and only outside insight mode.
                mainCam.send("{\"msg_id\":2,\"type\":\"port\",\"param\":\"off\"}");
            }
            mainCam.connect();
        }
    }


    @Override
    public void checkUpdate() {
        // With every counter at zero, isConnected returns false until the counters rise again.
        CameraConfig.counters[0] = 0;
        CameraConfig.counters[1] = 0;
        CameraConfig.counters[2] = 0;
        CameraConfig.counters[3] = 0;
        if (cams != null) {
            for (RemoteCam cam : cams) {
                if (cam != null)
                    cam.close();
            }
        }
        if (mainCam != null) {
            mainCam.close();
            mainCam = null;
        }
    }

    @Override
    public boolean isRecording() {
        return true;
    }


    @Override
    public void flipImage() {
        mainCam.send("{\"msg_id\" : 1,\"token\" : 0,\"type\" : \"sw_version\"}");

    }

    @Override
    public void zoomIn() {
        mainCam.send("{\"msg_id\":770,\"token\":0}");

    }

    @Override
    public void sendText(int cameraIndex, String a) {
        // An index of -1 sends the text unchanged. Otherwise the text is parsed as JSON and gets a
        // sendto field, so {"msg_id":4} with index 2 becomes {"msg_id":4,"sendto":2}. Text that is
        // not valid JSON falls back to being sent as-is.
        if (cameraIndex == -1) {
            mainCam.send(a);
        } else {
            try {
                JSONObject json = new JSONObject(a);
                json.put("sendto", cameraIndex);
                mainCam.send(json.toString());
            } catch (Exception e) {
                mainCam.send(a);
            }
        }

    }

    @Override
    public void zoomOut() {
        if (cams != null) {
            // Errors while closing the slots are swallowed, so mainCam is still closed afterwards.
            try {
                for (RemoteCam cam : cams) {
                    if (cam != null)
                        cam.close();
                }
            } catch (Exception e) {
            }
        }
        if (mainCam != null) {
            mainCam.close();
        }
    }


    @Override
    public void setSize(int number, int size) {
        // Stores the value as the token of that slot's camera, which resetDevice later embeds in
        // its command; the slot must already be filled.
        cams[number].token = size;
    }

    @Override
    public void disconnect() {
        if (mainCam != null) {
            mainCam.closeSession();
        }
    }

    @Override
    public void startPreview() {
        mainCam.send("{\"token\":0,\"msg_id\":4,\"param\":\"C\"}");
    }


    RequestQueue requestQueue;

    @Override
    public void applyConfig(MediaFile file) {
        Log.i(TAG, "getThumb" + ":" + file.getHostIndex() + ": " + "/tmp/SD0/AMBA/" + file.getPath() + " :" + file.getThumbPath());
        // The slot's camera remembers which file the pending thumbnail belongs to, while the
        // request itself goes through mainCam with the full camera-side path.
        cams[file.getHostIndex()].thumbFile = file;
        mainCam.requestThumb(file, "/tmp/SD0/AMBA/" + file.getPath());
    }


    @Override
    public void setName(int camera, String dir) {
        // A null dir lists the AMBA root over HTTP, "root" lists /tmp/SD0 through command 1282
        // addressed to the camera, and any other dir lists that AMBA subfolder over HTTP. For
        // example, camera 1 with dir "100MEDIA" fetches the AMBA URL of the host whose last octet
        // is 3, with "100MEDIA" appended.
        String oldName = "/tmp/SD0/AMBA/";
        if (dir != null) {
            oldName = oldName + dir;
            if (dir.equals("root")) {
                oldName = "/tmp/SD0";
            }
        }
        if (oldName.startsWith("/tmp/SD0/AMBA/")) {
            dir = dir == null ? "" : dir;
            fetchPage(camera, RigAddress.url("http://192.168.16." + (camera + 2) + "/SD/AMBA/") + dir);
        } else {
            String name = "{\"token\":0,\"msg_id\":1282,\"sendto\":" + camera + ",\"param\":\"" + oldName + " -D -S\"}";
            Log.i(TAG, "getFileList" + ":" + name);
            mainCam.send(name);
        }
    }

    private void fetchPage(final int camera, final String url) {
        // Without a queue the presenter is told at once that listing finished, and pendingRequests
        // is left unchanged.
        if (requestQueue == null) {
            CameraConnectPresenter.getInstance().onFileListSuccess();
            return;
        }
        // The listener is a raw type, so the overriding method receives Object and passes it on as
        // a String.
        StringRequest req = new StringRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onResponse((String) response);
            }

            public void onResponse(String t) {
                parseFileList(camera, url, t);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A page that cannot be fetched is counted as an empty page.
                parseFileList(camera, url, "");
            }
        });
        // 给这个 request 添加一个记号。
        req.setTag(TAG);
        // Counted before the request is queued, so this page stays in the total until
        // parseFileList decrements it.
        pendingRequests++;
        requestQueue.add(req);
    }

    /**
     * 取消正在进行的网络请求.
     */
    public void cancelRequests() {
        // Volley does not deliver responses for cancelled requests, so parseFileList never runs
        // for them and the counter is reset here instead.
        requestQueue.cancelAll(TAG);
        pendingRequests = 0;
    }

    /**
     * The number of page fetches queued but not yet parsed; fetchPage raises it and parseFileList
     * lowers it.
     */
    public int pendingRequests = 0;

    private void parseFileList(int camera, String url, String t) {
        Document doc = Jsoup.parse(t);
        Elements links = doc.select("a");
        CameraHandler h = CameraHandler.getInstances()[camera];
        // Strips the AMBA base URL so that only the subfolder path remains; for example, a URL
        // ending in /SD/AMBA/100MEDIA/ gives "100MEDIA/", which becomes the front of each file's
        // relative path.
        final String prefix = url.replace(RigAddress.url("http://192.168.16." + (camera + 2) + "/SD/AMBA/"), "");
        // Formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Element e : links) {
            String subUrl = e.attr("href");
            Log.i(TAG, "onGetFileListFromWeb" + ":url:" + subUrl);
            // A trailing "/" on a plain name marks a subdirectory; other hrefs ending in "/" (parent
            // or absolute links) are skipped. Its fetch raises pendingRequests before this page
            // lowers it, so the count cannot reach zero while nested pages are pending.
            if (subUrl.endsWith("/")) {
                if (RemoteFileLister.isPlainFileName(subUrl.substring(0, subUrl.length() - 1)))
                    fetchPage(camera, url + subUrl);
            } else if (!subUrl.contains("?") && !subUrl.contains("thumb")) {
                MediaFile file = new MediaFile();
                try {
                    // The second "_" field is cut at its first "A" or "H" and read as seconds, and
                    // "000" turns it into milliseconds. For example, "IMG_123A.jpg" gives 123000
                    // ms. Names with no "_" or with non-numeric digits throw, and the raw href
                    // becomes the date.
                    String[] ss = subUrl.split("_");
                    if (ss[1].contains("A")) {
                        ss[1] = ss[1].split("A")[0];
                    } else if (ss[1].contains("H")) {
                        ss[1] = ss[1].split("H")[0];
                    }
                    String date = format.format(new Date(Long.parseLong(ss[1] + "000")));
                    file.setDate(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    file.setDate(subUrl);
                }
                // The device id is the file's 1-based position in the camera's list at the moment
                // it is added.
                file.setDeviceId(h.fileItems.size() + 1);
                file.setFileKey(subUrl);
                file.setPath(prefix + subUrl);
                file.setHostIndex(camera);
                file.buildPaths();
                Log.i(TAG, "add" + ":" + file.getPath());
                h.fileItems.add(file);
            }


        }
        // This page's subdirectory fetches were already counted during the loop, so the total only
        // falls below 1 after the last page of the tree.
        pendingRequests--;
        if (pendingRequests < 1) {
            CameraConnectPresenter.getInstance().onFileListSuccess();
            CameraConnectPresenter.getInstance().onFileListSuccess();
            CameraConnectPresenter.getInstance().onFileListSuccess();
            CameraConnectPresenter.getInstance().onFileListSuccess();
        }
    }


    @Override
    public void setMode(int camera) {

        mainCam.send(mainCam.buildSetCommand("photo_mode_type", "" + camera));
    }


    @Override
    public void applyStatus(CameraOption status) {
        // Nothing is sent unless all four counters are positive. Options without actionInfo become
        // a set command on mainCam, and AWB also gets sendto 0; options with actionInfo apply the
        // action to each of the four slots.
        if (isConnected()) {
            if (status.getActionInfo() == null) {
                String st = mainCam.buildSetCommand(status.getCode(), status.getDisplayValue());
                if (status.getCode().equals("AWB")) {
                    try {
                        JSONObject json = new JSONObject(st);
                        json.put("sendto", 0);
                        Log.i(TAG, "setOption" + ":" + "AWB" + ":" + json.toString());
                        mainCam.send(json.toString());
                    } catch (Exception ex) {
                        host.show("设置白平衡失败.");
                        Log.e(TAG, "setOption" + ":" + "AWB" + ":" + "ERROR:" + ex);
                    }
                } else {
                    mainCam.send(st);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    status.getActionInfo().handleAction(host, cams[i], status);
                }
            }

        }
    }

    @Override
    public void setCredentials(String user, String password) {
        if (mainCam != null) {
            // The user goes under the "still" key and the password under "video", both at index 0.
            mainCam.setValue(0, "still", user);
            mainCam.setValue(0, "video", password);
        }
    }

    @Override
    public void setAddress(String address) {
        if (mainCam != null) {
            mainCam.setAddress(0, address);
        }
    }

    @Override
    public void sendUrl(String url) {
        setAddress(url);
    }

    @Override
    public void downloadFile(String camera) {
        if (mainCam != null) {
            // Builds an indexed "EV_Value" command with mainCam's current token and the given
            // string as its value.
            mainCam.send(mainCam.buildIndexedCommand(mainCam.token, "EV_Value", camera));
        }
    }

    @Override
    public void deleteFile(String path) {
        if (isConnected()) {
            mainCam.send(mainCam.buildSetCommand("Auto_Shutdown", path));
        }
    }


    @Override
    public void stopPreview() {
        // Queues a series of status and value queries, selects photo mode 0 and mutes. Outside
        // insight mode, each slot is refreshed now, after 1 s and after 2 s through the host
        // handler, and unmuteDevice runs after the last refresh.
        mainCam.queryStatus("low_power");
        mainCam.requestSettings();
        mainCam.queryStatus("HDR");
        mainCam.queryStatus("timer");
        mainCam.queryStatus("PAGE_timer");
        mainCam.queryStatus("PAGE");
        mainCam.queryStatus("route_version");

        mainCam.queryValue(0, "AWB");
        setMode(0);
        muteDevice();
        if (!WifiUtil.isInsight()) {
            for (RemoteCam cam : cams) {
                cam.refresh();
            }
            host.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (RemoteCam cam : cams) {
                        cam.refresh();
                    }
                }
            }, 1000);
            host.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (RemoteCam cam : cams) {
                        cam.refresh();
                    }
                    unmuteDevice();
                }
            }, 2000);
        }
    }

    @Override
    public void setMute(boolean isMuted) {
        // Only true does anything, and only when mainCam exists; false is ignored.
        if (isMuted) {
            if (mainCam != null) {
                mainCam.prepareStorageQuery();
                Log.i(TAG, "getSpaceFree");
                mainCam.send("{\"token\":0,\"msg_id\":13,\"sendto\":0}");
                spaceRequested = true;
            }
        }
    }

    @Override
    public void pauseDevice() {

    }

    @Override
    public void refreshStatus() {
        if (isConnected()) {
            String fmt1 = "yyyy-MM-dd";
            String fmt2 = "HH:mm:ss";
            // The date and time strings from formatUtcTime fill the time-sync URL template. The
            // request is queued three times with null listeners, so the responses are ignored, and
            // the clock is then also set through mainCam.
            String url = String.format(APP.get(R.string.camera_v2_time_sync), formatUtcTime(fmt1), formatUtcTime(fmt2));
            Log.i(TAG, "setTime" + ":" + url);
            requestQueue.add(new StringRequest(url, null, null));
            requestQueue.add(new StringRequest(url, null, null));
            requestQueue.add(new StringRequest(url, null, null));
            mainCam.send(mainCam.buildSetCommand("camera_clock", currentTime()));
        }
    }

    @Override
    public void renameFile(String newName) {
        String text = "{\"msg_id\" : 2,\"param\" : \"" + newName + "\",\"token\" : 0,\"type\" : \"PWM\",\"sendto\":0}";
        mainCam.send(text);
    }

    @Override
    public void resetDevice() {
        // Goes straight to slot 0's own session and uses that camera's token, unlike the mainCam
        // commands, which use token 0.
        if (cams[0] != null)
            cams[0].send("{\"msg_id\" : 1,\"token\" : " + cams[0].token + ",\"type\" : \"PWM\"}");
    }

    @Override
    public void startLive() {
        mainCam.toggleLive();

    }

    @Override
    public void stopLive() {
        mainCam.toggleLive();
    }

    @Override
    public void playFile(String queryUrl) {
        mainCam.play(queryUrl);
    }

    @Override
    public void openFile(String queryUrl) {
        mainCam.open(queryUrl);
    }

    @Override
    public void takePhoto() {
        String text = "{\"msg_id\" : 2,\"param\" : \"card\",\"token\" : 0,\"type\" : \"Check Fw\"}";
        Log.i(TAG, "sendUpdate" + ":" + text);
        mainCam.send(text);
    }

    @Override
    public void startVideo() {
        mainCam.send("{\"msg_id\" : 2060}");

    }

    @Override
    public void stopVideo() {
        // Same effect as lockScreen.
        lockScreen();
    }

    @Override
    public void lockScreen() {
        mainCam.lock();
    }

    @Override
    public void unlockScreen() {
        mainCam.unlock();
    }

    @Override
    public void muteDevice() {
        mainCam.mute();
    }

    @Override
    public void sendCommand(SceneNameHelper scenesCtrlHelper, int camera, String text) {
        Log.i(TAG, "saveScenesName" + " camera:" + camera + " path:" + text);
        // An unfilled slot is skipped silently.
        if (cams == null || cams[camera] == null)
            return;
        scenesCtrlHelper.saveScenes(cams[camera], camera, text);
    }


    @Override
    public void unmuteDevice() {
        // The outer loop runs once with i = 2, and i also rises once per camera inside, so slots 0
        // to 3 receive CONFIG_PATH plus 2, 3, 4 and 5. Both old config names are deleted before
        // each upload.
        for (int i = 2; i <= 2; i++) {
            for (RemoteCam cam : cams) {
                cam.deleteFile("/tmp/SD0/.vendor.example.ini");
                cam.deleteFile("/tmp/SD0/_vendor_example.ini");
                cam.uploadFile(CameraConfig.CONFIG_PATH + i, "/tmp/SD0/_vendor_example.ini");
                i++;
            }
        }
    }

    @Override
    public void powerOn() {
        String path = "/tmp/SD0/" + Config.firmwareFileName;
        // Each camera has its old copy deleted before the firmware is uploaded from binDir to the
        // same path.
        for (RemoteCam cam : cams) {
            cam.deleteFile(path);
            cam.uploadFile(Config.binDir + Config.firmwareFileName, path);
        }
    }

    @Override
    public void powerOff() {
        String path = "/tmp/SD0/" + Config.firmwareFileName;
        // The uploaded file is applied first and only then deleted on each camera.
        for (RemoteCam cam : cams) {
            cam.applyFile(path);
            cam.deleteFile(path);
        }
    }

    @Override
    public void syncTime() {
        mainCam.syncTime();
    }

    @Override
    public void selectChannel(int i) {
        // Drains the slot's pending list oldest first through mainCam, then resumes mainCam's
        // queue after 1.5 s.
        while (cams[i].pendingCommands.size() > 0) {
            mainCam.send(cams[i].pendingCommands.get(0));
            cams[i].pendingCommands.remove(0);
        }
        host.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainCam.resumeQueue();
            }
        }, 1500);
    }

    @Override
    public void updateFirmware() {
        mainCam.startUpgrade();
        mainCam.startUpgrade();
        mainCam.startUpgrade();
    }
}
