/*
 * Lists the files on the panorama camera through RemoteFileLister and groups them into CameraItems
 * with PhotoGrouper. The groups are shown in a grid with pull-to-refresh. Tapping a video item
 * opens VideoActivity. Tapping a photo item downloads its files, stitches them if there are
 * exactly four, and opens PanoStitchActivity on the result. The runningTasks list is shared state:
 * while it is non-empty, it blocks opening another photo item and refreshing, and it makes isBusy
 * report true to the host activity.
 */
package com.solrimex.www.aaUFrame.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hss01248.dialog.StyledDialog;
import com.solrimex.stitch.JNIStitch;
import com.solrimex.stitch.StitchModel;
import com.solrimex.stitch.StitchThread;
import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.adapter.AlbumAdapter;
import com.solrimex.www.aaUFrame.base.UBaseFragment;
import com.solrimex.www.aaUFrame.constants.ConfigConstants;
import com.solrimex.www.aaUFrame.database.PhotoGrouper;
import com.solrimex.www.aaUFrame.database.RemoteFileLister;
import com.solrimex.www.aaUFrame.object.CameraItem;
import com.solrimex.www.aaUFrame.object.MediaFile;
import com.solrimex.www.aaUFrame.ui.activity.PanoStitchActivity;
import com.solrimex.www.databinding.CameraAlbumBinding;
import com.solrimex.www.v2Activity.activity.VideoActivity;

import java.util.ArrayList;
import java.util.List;

//全景相机相册
public class AlbumCameraFragment extends UBaseFragment<CameraAlbumBinding>
        implements SwipeRefreshLayout.OnRefreshListener, ConfigConstants

                                    , RemoteFileLister.FileListCallback {
    RequestQueue requestQueue;
    RemoteFileLister photoLoader;

    AlbumAdapter adapter;

    /**
     * PhotoGrouper refills this list. The adapter shows the same list object, so a
     * notifyDataSetChanged call is enough to show the new groups.
     */
    List<CameraItem> albums = new ArrayList<>();  //全景相机里面的列表
    List<CameraItem> runningTasks = new ArrayList<>();  //正在下载列表
    /**
     * When an item finishes, this listener removes it and starts the next queued item with the
     * same listener, so queued items load one at a time in list order.
     */
    CameraItem.ItemReadyListener downloadCallback = new CameraItem.ItemReadyListener() {
        @Override
        public void onItemReady(CameraItem item) {
            Log.i(tag, "downCallback:downFinish");
            synchronized (runningTasks) {
                runningTasks.remove(item);
                if (runningTasks.size() > 0) {
                    // Example: with [A, B, C] queued, A finishing leaves [B, C] and starts B.load.
                    runningTasks.get(0).load(downloadCallback);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera_album;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //初始化
        adapter = new AlbumAdapter(getContext(), albums);
        requestQueue = Volley.newRequestQueue(getContext());
        photoLoader = new RemoteFileLister(configValue, requestQueue, this);
        //下拉刷新
        getBinding().swipeRefreshLayout.setOnRefreshListener(this);
        //开始刷新布尔值
        getBinding().swipeRefreshLayout.setRefreshing(true);
        //关联适配器
        getBinding().gridView.setAdapter(adapter);
        //相册点击事件，打开相册
        getBinding().gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (albums.get(position) != null)
                    openAlbum(albums.get(position));
            }
        });
        //重新加载，调用底层的loader
        onRefresh();

        // The hint stays visible until onFileListLoaded clears it with showHint(null).
        showHint("请先连接相机WIFI.");

    }

    //打开相机里的一个相册
    public void openAlbum(final CameraItem item) {
        // Items where isAutoPlay is false are sent to VideoActivity along with their video URLs.
        if (!item.isAutoPlay()) {  //视频
            Intent i = new Intent(getActivity(), VideoActivity.class);
            i.putExtra("name", item.getFirstTitle());
            i.putExtra("videoList", item.getVideoUrls());
            startActivity(i);
        } else {
            // Only one photo item is processed at a time, and any other tap only shows a hint.
            if (runningTasks.size() > 0) {
                showHint("当前任务正在进行中..");
            } else {
                //照片拼图
                runningTasks.add(item);
                StyledDialog.init(getContext());
                StyledDialog.buildLoading("正在加载图片...").show();

                item.load(new CameraItem.ItemReadyListener() {
                    @Override
                    public void onItemReady(final CameraItem item) {
                        StyledDialog.dismissLoading();
                        // The item is removed before the file count is checked, so a failed load
                        // also releases the busy state.
                        runningTasks.remove(item);

                        // Stitching needs exactly four files. Any other count, such as three after
                        // a partial download, ends with a retry hint.
                        if(item.getFileNames().size()!=4){
                            showHint("加载失败,请重试..");
                            return;
                        }

                        StyledDialog.buildLoading("正在渲染...").show();
                        item.startPanorama(new StitchThread.DoneCallback() {
                            @Override
                            public void done(boolean result, StitchModel stitchModel) {
                                StyledDialog.dismissLoading();
                                if (result) {
                                    Intent pano = new Intent(getActivity(), PanoStitchActivity.class);
                                    pano.putExtra("name", item.getFirstTitle());
                                    ArrayList<String> photoList = new ArrayList<>();
                                    // Only the stitched result path is passed, as a one-element
                                    // list under "photoList", which is the key PanoStitchActivity
                                    // reads.
                                    photoList.add(stitchModel.getResultPath());
                                    pano.putExtra("photoList", photoList);
                                    startActivity(pano);
                                } else {
                                    showHint("拼接预览失败,请重试..");
                                }

                            }


                        });
                    }
                });
            }
        }
    }

    //加载提示
    public void showHint(final String message) {
        final Activity activity = getActivity();
        // A fragment with no activity attached skips the hint, and the update runs on the UI
        // thread because callers may call this from other threads.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message hides the hint text instead of showing it.
                if (message == null) {
                    getBinding().tipText.setVisibility(View.GONE);
                } else {

                    getBinding().tipText.setText(message);
                    getBinding().tipText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // This clear uses the same lock as the download listener.
        synchronized (runningTasks) {

            runningTasks.clear();
        }
        JNIStitch.cleanAll();
    }

    @Override
    public boolean isBusy() {
        return hasRunningTask();
    }

    public boolean hasRunningTask() {
        return runningTasks.size() > 0;
    }


    @Override
    public void onRefresh() {
        // A refresh is refused while a task is running, and the spinner is stopped so it does not
        // keep turning.
        if (hasRunningTask()) {
            showSnackbar("正在载入相机内场景.");
            getBinding().swipeRefreshLayout.setRefreshing(false);
        } else {
            photoLoader.loadFileList();
        }
    }

    //分组照片
    @Override
    public void onFileListLoaded(List<MediaFile> fileList) {
        // The groups are built into albums from the freshly loaded file list, before the grid is
        // refreshed and the hint is cleared.
        PhotoGrouper.groupPhotos(albums, fileList);
        Log.i(tag, "photoGroups:" + albums.size());
        synchronized (runningTasks) {
        }
        getBinding().swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        showHint(null);
    }

    public void showSnackbar(String s) {
        Snackbar.make(getBinding().gridView, s, Snackbar.LENGTH_LONG).show();
    }
}
