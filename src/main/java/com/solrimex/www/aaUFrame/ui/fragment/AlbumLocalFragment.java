/*
 * Shows locally scanned media grouped into camera items in a grid, looks up each group's upload
 * state on a server, and uploads the groups the user selects. A pull-to-refresh calls
 * FileScanner.scan, whose onScanned callback merges the new files into photoGroups and triggers
 * requestPhotoInfo. The server reply fills in a thumbnail, remote URL and status title for each
 * device key. Tapping an item opens its remote page if it has one, otherwise toggles its
 * highlight. startUpload queues every highlighted item and uploads them one at a time through
 * uploadListener, and while uploadQueue is non-empty, refresh, highlight toggling and a second
 * upload are refused.
 */
package com.solrimex.www.aaUFrame.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.adapter.AlbumAdapter;
import com.solrimex.www.aaUFrame.base.UBaseFragment;
import com.solrimex.www.aaUFrame.constants.ApiConstants;
import com.solrimex.www.aaUFrame.database.FileScanner;
import com.solrimex.www.aaUFrame.database.PhotoGrouper;
import com.solrimex.www.aaUFrame.database.PhotoUploader;
import com.solrimex.www.aaUFrame.object.CameraItem;
import com.solrimex.www.aaUFrame.object.ItemViewHolder;
import com.solrimex.www.aaUFrame.object.MediaFile;
import com.solrimex.www.activity.X5WebViewUnSupportActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.databinding.LocalAlbumBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumLocalFragment extends UBaseFragment<LocalAlbumBinding> implements  SwipeRefreshLayout.OnRefreshListener, ApiConstants, FileScanner.ScanCallback {
    RequestQueue requestQueue;
    AlbumAdapter photoGroupAdapter;
    /**
     * Grid data shared with the adapter; onScanned locks on it while merging, and its order is the
     * order in which startUpload queues items.
     */
    List<CameraItem> photoGroups = new ArrayList<>();
    /**
     * Maps device key to item, rebuilt by each requestPhotoInfo call so server results can be
     * matched back to grid items; with duplicate keys only the last item in photoGroups is kept.
     */
    Map<String, CameraItem> photoGroupMap = new HashMap<>();
    /**
     * Items still to upload; the head is the one in progress, and a non-empty queue is what marks
     * the fragment as busy.
     */
    List<CameraItem> uploadQueue = new ArrayList<>();
    FileScanner uploadManager;
    PhotoUploader photoUploader = new PhotoUploader();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_album;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        requestQueue = Volley.newRequestQueue(getHostActivity());
        photoGroupAdapter = new AlbumAdapter(getHostActivity(), photoGroups);
        photoGroupAdapter.setReuseViews(false);
        // The fragment is the scan callback, so results of uploadManager.scan() arrive in
        // onScanned.
        uploadManager = new FileScanner(configValue, this);
        getBinding().gridView.setAdapter(photoGroupAdapter);
        getBinding().gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A view without an ItemViewHolder tag cannot be mapped to an item, so only its
                // position is reported.
                if (view.getTag() == null) {
                    showSnackbar("clickNull:" + position);
                } else {
                    ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    String remoteUrl = holder.item.getRemoteUrl();
                    // Items the server already knows open their remote page; the rest can only be
                    // selected, and not while an upload runs, because startUpload has already read
                    // the selection.
                    if (remoteUrl != null) {
                        Intent intent = new Intent(APP.getInstance(), X5WebViewUnSupportActivity.class);
                        intent.putExtra("url", remoteUrl);
                        startIntent(intent);
                    } else if (hasUploadingTasks()) {
                        showSnackbar("当前上传任务尚未完成.");
                    } else {
                        holder.item.setHighlighted(!holder.item.isHighlighted());
                    }
                }
            }
        });
        getBinding().swipeRefreshLayout.setOnRefreshListener(this);
        setTipText("下拉刷新本地场景.");
        // The first poll runs after 8 seconds; refreshRunnable then reschedules itself.
        handler.postDelayed(refreshRunnable, 8000);
    }

    public void setTipText(String tip) {
        if (tip == null) {
            getBinding().tipText.setVisibility(View.GONE);
        } else {
            getBinding().tipText.setText(tip);
            getBinding().tipText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped here because no request will be made; otherwise requestPhotoInfo
        // stops it on its early return, response or error.
        if(hasUploadingTasks()){
            showSnackbar("正在上传中...");
            getBinding().swipeRefreshLayout.setRefreshing(false);
        }else{
            uploadManager.scan();
        }
    }

    public void showSnackbar(String message) {
        // Any exception from making or showing the snackbar is printed and dropped, so a message
        // never breaks the calling flow.
        try {
            Snackbar.make(getBinding().gridView, message, Snackbar.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanned(List<MediaFile> newFiles) {
        // The tip reflects only this scan's files, so an empty scan shows the hint even when
        // earlier groups remain listed.
        if (newFiles.size() == 0) {
            setTipText("无本地场景,下拉刷新.");
        } else {
            setTipText(null);
        }
        // Grouping, the server query and the adapter refresh run under the photoGroups lock,
        // keeping the list stable while requestPhotoInfo iterates it.
        synchronized (photoGroups) {
            PhotoGrouper.groupPhotos(photoGroups, newFiles);
            Log.i(tag, "photoGroups:" + photoGroups.size());
            requestPhotoInfo();
            photoGroupAdapter.notifyDataSetChanged();
        }
    }

    private void requestPhotoInfo() {
        // Returning early also keeps substring(1) below from running on an empty builder, which
        // would throw.
        if (photoGroups.size() == 0) {
            getBinding().swipeRefreshLayout.setRefreshing(false);
            return;
        }
        photoGroupMap.clear();
        StringBuilder stringBuilder = new StringBuilder();
        for (CameraItem item : photoGroups) {
            stringBuilder.append("&");
            stringBuilder.append("tags[]=");
            stringBuilder.append(item.getDeviceKey());
            photoGroupMap.put(item.getDeviceKey(), item);
        }
        // Each key is prefixed with '&', so the first character is dropped: keys A and B give
        // "&tags[]=A&tags[]=B" and the body "tags[]=A&tags[]=B".
        final String postBody = stringBuilder.toString().substring(1);
        Log.i(tag, "buildPost:" + postBody);
        StringRequest queryInfoRequest = new StringRequest(Request.Method.POST, "http://gpu.vendor.example/file/index.php/Home/index/queryInfo.html", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(tag, "onResponse:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    handleQueryResult(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar("错误:" + e.getMessage());
                }
                // The spinner is stopped whether parsing succeeded or failed.
                getBinding().swipeRefreshLayout.setRefreshing(false);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(tag, "onResponse:" + volleyError.getMessage());
                showSnackbar("请求服务器失败,请先连接有网络的WIFI.");
                getBinding().swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            // The body is sent as the bytes of postBody in the platform default charset rather
            // than through getParams.
            @Override
            public byte[] getBody() {
                Log.i(tag, "getBody:" + postBody);
                return postBody.getBytes();
            }
        };
        requestQueue.add(queryInfoRequest);
    }

    private void handleQueryResult(JSONObject obj) throws Exception {
        // A false result carries an error text in msg, which is shown instead of updating items.
        if (obj.getBoolean("result")) {
            JSONArray resultList = obj.getJSONArray("data");
            synchronized (photoGroupMap) {
                for (int i = 0; i < resultList.length(); i++) {
                    JSONObject item = resultList.getJSONObject(i);
                    String key = item.getString("tag");
                    String url = item.getString("url");
                    String thumb = item.getString("thumb");
                    int status = item.getInt("status");
                    Log.i(tag, "tag:" + key);
                    // Tags for groups that are not in the map are ignored.
                    if (!photoGroupMap.containsKey(key)) {
                        continue;
                    }
                    Log.i(tag, "photoGroupMap.containsKey:" + key);
                    CameraItem cameraItem = photoGroupMap.get(key);
                    cameraItem.setImageUrl(thumb);
                    cameraItem.setRemoteUrl(url);
                    // The status number indexes statusMessages; a value outside the array throws,
                    // and onResponse reports it as an error after earlier items were already
                    // updated.
                    cameraItem.setTitle(ApiConstants.statusMessages[status]);
                }
            }
        } else {
            showSnackbar(obj.getString("msg"));
        }
    }

    // Polls the server for the upload state of the local groups every 5 seconds.
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
                // Each poll rebuilds photoGroupMap and sends a fresh query, including while
                // uploads are running.
                requestPhotoInfo();
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpload:
                Log.i(tag, "btnUpload");
                startUpload();
                break;
            case R.id.btnDel:
                Log.i(tag, "btnDel");
                break;
        }
    }

    @Override
    public boolean isBusy() {
        return hasUploadingTasks();
    }

    public boolean hasUploadingTasks() {
        return uploadQueue.size() > 0;
    }

    public void startUpload() {
        if (hasUploadingTasks()) {
            showSnackbar("当前上传任务尚未完成.");
            return;
        }
        // The guard above means the queue is already empty; it is then filled with highlighted
        // items in grid order.
        uploadQueue.clear();
        for (CameraItem item : photoGroups) {
            if (item.isHighlighted()) {
                uploadQueue.add(item);
            }
        }
        Log.i(tag, "uploadCount:" + uploadQueue.size());
        // With nothing highlighted the queue stays empty and uploadNext only refreshes server
        // info.
        uploadNext();

    }

    // Uploads the queued items one after another, starting with the head of the queue.
    private void uploadNext() {
        requestPhotoInfo();
        if (uploadQueue.size() > 0) {
            // Only the head is started; the next one begins when onSuccess or onError removes it
            // and calls uploadNext again.
            photoUploader.upload(uploadListener, uploadQueue.get(0));
            uploadQueue.get(0).setChecked(true);
        }
    }

    PhotoUploader.UploadListener uploadListener = new PhotoUploader.UploadListener() {
        @Override
        public void onStart(CameraItem cameraItem) {
            Log.i(tag, "onStart:" + cameraItem.getFirstId());
            cameraItem.setTitle("loading...");
        }

        @Override
        public void onProgress(CameraItem cameraItem, double progress) {
            Log.i(tag, "onProgress:" + cameraItem.getFirstId() + " :" + progress);
            // Progress is shown with two decimals, for example 42.5 becomes "42.50%".
            cameraItem.setTitle(String.format("%.2f", progress) + "%");
        }

        @Override
        public void onSuccess(CameraItem cameraItem, String message) {
            Log.i(tag, "onFinish:" + cameraItem.getFirstId() + " msg:" + message);
            cameraItem.setTitle(message);
            // Clearing the highlight keeps a finished item out of the next startUpload.
            cameraItem.setHighlighted(false);
            uploadQueue.remove(cameraItem);
            uploadNext();
        }

        @Override
        public void onStatus(CameraItem cameraItem, String message) {
            cameraItem.setTitle(message);
        }

        @Override
        public void onError(CameraItem cameraItem, String message) {
            Log.i(tag, "onError:" + cameraItem.getFirstId() + " msg:" + message);
            cameraItem.setTitle(message);
            // A failed item leaves the queue but stays highlighted, so the next startUpload picks
            // it up again while this run moves on to the next item.
            uploadQueue.remove(cameraItem);
            uploadNext();
        }
    };
}
