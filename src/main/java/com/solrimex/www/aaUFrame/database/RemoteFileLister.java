/*
 * Collects media files from HTML directory pages that four devices serve over Volley, and follows
 * the subdirectory links on each device. loadFileList clears the shared list, starts a new scan
 * number and requests each device's root page. Every fetchPage call raises pendingRequests, and
 * every reply or error from the current scan lowers it. parseListing turns matching links into
 * MediaFile entries and queues further pages. The callback receives the list when the count drops
 * below 1, and replies from an earlier scan are ignored by comparing the scan number each request
 * captured.
 */
package com.solrimex.www.aaUFrame.database;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.www.aaUFrame.object.MediaFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RemoteFileLister {
    String TAG = getClass().getSimpleName();
    String deviceName;
    /**
     * Counts requests that are queued but not yet answered. fetchPage raises it before queueing;
     * parseListing or the error listener lowers it, and the list is handed over when it falls
     * below 1.
     */
    int pendingRequests = 0;
    /**
     * Generation number of the current scan. Each request captures it, and a reply whose captured
     * value no longer matches is dropped without touching files or the count.
     */
    int scanId = 0;
    RequestQueue requestQueue;
    FileListCallback callback;
    /**
     * Cleared at the start of each scan and filled by parseListing. The callback receives this
     * list object itself, not a copy.
     */
    List<MediaFile> files = new ArrayList<>();
    static final String BASE_PATH = "/tmp/SD0/AMBA/";

    public RemoteFileLister(String deviceName, RequestQueue requestQueue, FileListCallback callback) {
        this.deviceName = deviceName;
        this.requestQueue = requestQueue;
        this.callback = callback;
    }

    public void loadFileList() {
        Log.i(TAG, "getList");
        files.clear();
        // Bumping the scan number first makes any reply still in flight from an earlier scan be
        // ignored.
        scanId++;
        pendingRequests = 0;
        // 依次加载 4 台设备的目录
        loadDirectory(0, null);
        loadDirectory(1, null);
        loadDirectory(2, null);
        loadDirectory(3, null);
    }

    private void loadDirectory(int index, String dirName) {
        String path = BASE_PATH;
        if (dirName != null) {
            path = BASE_PATH + dirName;
            if (dirName.equals("root")) {
                path = "/tmp/SD0";
            }

        }
        if (path.startsWith(BASE_PATH)) {
            fetchPage(index, "http://192.168.16." + (index + 2) + "/SD/AMBA/" + (dirName == null ? "" : dirName));
        } else {
            fetchPage(index, "http://192.168.16." + (index + 2) + "/SD/AMBA/" + dirName);
        }
    }

    /**
     * With no queue, the current list goes straight to the callback and nothing is counted.
     */
    private void fetchPage(int index, String url) {
        if (requestQueue == null) {
            callback.onFileListLoaded(files);
        } else {
            // Captured so the listeners can tell whether a newer loadFileList call has started
            // since this request was made.
            final int scan = scanId;
            StringRequest request = new StringRequest(url, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    if (scan != scanId) {
                        return;
                    }
                    // pendingRequests is not lowered here; parseListing lowers it after it has
                    // queued any subdirectory pages.
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    parseListing(index, url, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (scan != scanId) {
                        return;
                    }
                    // A failed page counts as finished, so one unreachable device does not stop
                    // the callback from firing.
                    pendingRequests--;
                    if (pendingRequests < 1) {
                        callback.onFileListLoaded(files);
                    }
                }
            });
            request.setTag(TAG);
            // Counted before the request is queued, so the total already includes it by the time a
            // reply is delivered.
            pendingRequests++;
            requestQueue.add(request);
        }
    }

    private void parseListing(int index, String url, String response) {
        Document html = Jsoup.parse(response);
        Elements links = html.select("a");
        String relURL = url.replace("http://192.168.16." + (index + 2) + "/SD/AMBA/", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Element link : links) {
            String linkURL = link.attr("href");
            Log.i(TAG, "onGetFileListFromWeb:url:" + linkURL);
            // Plain subdirectory names ending in "/" are fetched again under the same device index. Only plain names
            // with ".MP4" or "HDR", or ending in ".JPG", become files.
            if (linkURL.endsWith("/") && isPlainFileName(linkURL.substring(0, linkURL.length() - 1))) {
                // 递归加载子目录
                fetchPage(index, url + linkURL);
            } else if (isPlainFileName(linkURL) && (linkURL.contains(".MP4") || linkURL.contains("HDR") || linkURL.endsWith(".JPG"))) {
                MediaFile lastNode = new MediaFile();
                try {
                    // Takes the second underscore-separated part, cuts it at the first "A" or "H",
                    // and keeps values shorter than 10 characters as the time text. Longer values
                    // are read as Unix seconds: "x_1600000000A_0.MP4" gives 1600000000, and
                    // appending "000" makes it milliseconds for formatting. A name with no
                    // underscore, or a non-numeric value, lands in the catch, and the whole file
                    // name becomes the time.
                    String[] split = linkURL.split("_");
                    if (split[1].contains("A")) {
                        split[1] = split[1].split("A")[0];
                    } else if (split[1].contains("H")) {
                        split[1] = split[1].split("H")[0];
                    }
                    if (split[1].length() < 10) {
                        lastNode.setFileTime(split[1]);
                    } else {
                        Date date = new Date(Long.parseLong(split[1] + "000"));
                        lastNode.setFileTime(format.format(date));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    lastNode.setFileTime(linkURL);
                }
                // The device name given to the constructor becomes the folder path, so
                // MediaFile.getFilePath yields that name directly followed by the file name.
                lastNode.setFolderPath(deviceName);
                // One-based position in the combined list across all devices, in the order the
                // pages are parsed.
                lastNode.setIndex(files.size() + 1);
                lastNode.setFileName(linkURL);
                lastNode.setFullUrl(url + linkURL);
                lastNode.setRelativePath(relURL + linkURL);
                lastNode.setDeviceIndex(index);
                files.add(lastNode);
                Log.i(TAG, "add:" + lastNode.getFullUrl());
            }
        }

        // Lowered only after this page's subdirectory requests have been counted, so the total
        // cannot reach zero while child pages are still outstanding.
        pendingRequests--;
        if (pendingRequests < 1) {
            callback.onFileListLoaded(files);
        }
    }

    /**
     * Rejects empty names, names containing either slash, "." and "..". For example, "100MEDIA/"
     * passes once its trailing slash is cut, while "../" becomes ".." and "/SD/" becomes "/SD",
     * and both fail.
     */
    public static boolean isPlainFileName(String name) {
        return name.length() > 0
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && !name.equals(".")
                && !name.equals("..");
    }

    public interface FileListCallback {
        void onFileListLoaded(List<MediaFile> files);
    }
}
