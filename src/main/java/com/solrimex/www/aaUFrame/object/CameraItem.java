/*
 * Groups up to four MediaFile entries, keyed by device index 0 to 3, into one grid item and drives
 * the ItemViewHolder it is bound to. load(ItemViewHolder) binds the view and calls refreshView,
 * which shows, in this order of preference, a video icon, a remote image, a stitched bitmap or
 * four per-file thumbnails. load(ItemReadyListener) downloads missing files; downloadListener
 * counts finishes, posts a percentage title and notifies the listener when the count reaches the
 * number of entries. thumbLoadListener likewise counts saved thumbnails and then calls
 * startStitch, which acts only while the static stitchEnabled flag is true.
 */
package com.solrimex.www.aaUFrame.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.solrimex.connect.model.CameraTmpModel;
import com.solrimex.stitch.JNIStitch;
import com.solrimex.stitch.StitchModel;
import com.solrimex.stitch.StitchThread;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.ralvino.download.DownloadInfo;
import com.ralvino.download.DownloadTask;
import com.ralvino.stickyheadergridview.ThumbnailLoader;
import com.ralvino.view.UImageView;
import com.ralvino.view.image.UrlImageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CameraItem {
    String tag = getClass().getSimpleName();

    ItemViewHolder viewHolder;
    /**
     * Keyed by device index. Most loops here walk i from 0 to size()-1 and call get(i), so they
     * assume keys start at 0 with no gaps: with keys {1, 2}, only 0 and 1 are checked and the
     * entry at 2 is skipped.
     */
    Map<Integer, MediaFile> mediaFiles = new HashMap<>();
    /**
     * Finished downloads in the current batch; the title shows it as count times 25 percent.
     */
    int downloadedCount = 0;
    Point thumbSize = new Point(0, 0);
    /**
     * True while a download batch runs; loadThumbnail then shows only the default image.
     */
    boolean loading = false;
    boolean checked = false;
    boolean highlighted = false;
    boolean autoPlay = true;
    String title = "";
    String remoteUrl = null;
    String imageUrl = null;
    ItemReadyListener readyCallback;
    /**
     * Bound to the looper of the thread that creates the item. Download callbacks post their title
     * and view changes through it.
     */
    Handler handler = new Handler();
    /**
     * Thumbnails saved since the last refreshView; reaching mediaFiles.size() triggers
     * startStitch.
     */
    int loadedThumbCount = 0;
    /**
     * Small stitched preview built from the thumbnail files, shown by refreshView once it
     * succeeds.
     */
    StitchModel stitchTask;
    /**
     * Full 3000 by 1500 panorama built from the downloaded files.
     */
    StitchModel panoramaTask;
    /**
     * Static, so one setting covers every item. While it is false, refreshView never shows a
     * stitched result and neither stitch method does anything.
     */
    static boolean stitchEnabled = false;

    private void resetThumbCount() {
        loadedThumbCount = 0;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // The view is refreshed when the address changes or either side is null. Setting the same
        // non-null address twice refreshes once, while setting null always refreshes.
        if (this.imageUrl == null || imageUrl == null || !this.imageUrl.equals(imageUrl)) {
            this.imageUrl = imageUrl;
            refreshView();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // refreshBackground reads the state through the holder's item field, so that field must
        // point to this item for the change to show.
        if (viewHolder != null) {
            viewHolder.refreshBackground();
        }
    }

    public ItemViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * A checked item, or one that already has a title, keeps it; an untitled one takes the first
     * file's time, or "wait." when there are no files. The holder's lock is taken here and again
     * by setTitle on the same thread, which Java allows.
     */
    public void load(ItemViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (this.viewHolder != null) {
            synchronized (this.viewHolder) {
                refreshView();
                if (isChecked()) {
                    setTitle(title);
                } else if (title.length() == 0) {
                    setTitle(getFirstTitle());
                } else {
                    setTitle(title);
                }
            }
        }
    }

    /**
     * Labels are numbered from 1 in key order, so the entry at key 0 gets number 1.
     */
    public ArrayList<VideoUrl> getVideoUrls() {
        ArrayList<VideoUrl> urls = new ArrayList<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                VideoUrl url = new VideoUrl();
                url.setFormatName("视频:" + (i + 1));
                url.setFormatUrl(mediaFiles.get(i).getFullUrl());
                urls.add(url);
            }
        }
        return urls;
    }

    public ArrayList<String> getFileNames() {
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                fileNames.add(mediaFiles.get(i).getFilePath());
            }
        }
        return fileNames;
    }

    /**
     * CameraItemComparator uses this as the sort key; the first non-null entry in key order wins.
     */
    public String getFirstTitle() {
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                return mediaFiles.get(i).getFileTime();
            }
        }
        return "wait.";
    }

    public String getFirstDevice() {
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                return mediaFiles.get(i).getDeviceName();
            }
        }
        return "unKnow";
    }

    public String getFirstId() {
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                return mediaFiles.get(i).getFileId();
            }
        }
        return "unKnow";
    }

    /**
     * For example, file "SolrimexA1_123_0.JPG" gives the device "a1" and id "123", so the key is
     * "a1_123".
     */
    public String getDeviceKey() {
        return getFirstDevice() + "_" + getFirstId();
    }

    public String getStitchName() {
        return getDeviceKey() + "_stitch.jpg";
    }

    /**
     * Result path of the full panorama; getThumbPath adds ".thumb" to the same name for the
     * preview. For example, folder "F/" and key "a1_123" give "F/a1_123_stitch.jpg" and
     * "F/a1_123_stitch.jpg.thumb".
     */
    public String getStitchPath() {
        return getFolderPath() + getDeviceKey() + "_stitch.jpg";
    }

    public String getThumbPath() {
        return getFolderPath() + getStitchName() + ".thumb";
    }

    /**
     * Falls back to "unKnow" when no entry is found, and the stitch paths above then start with
     * that text.
     */
    public String getFolderPath() {
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                return mediaFiles.get(i).getFolderPath();
            }
        }
        return "unKnow";
    }

    public Collection<File> getFiles() {
        Collection<File> files = new ArrayList<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                files.add(new File(mediaFiles.get(i).getFilePath()));
            }
        }
        return files;
    }

    /**
     * Keyed by file name, so when two entries share a name only the later key's file remains.
     */
    public Map<String, File> getFileMap() {
        Map<String, File> files = new HashMap<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            if (mediaFiles.get(i) != null) {
                files.put(mediaFiles.get(i).getFileName(), new File(mediaFiles.get(i).getFilePath()));
            }
        }
        return files;
    }

    public void setTitle(String title) {
        this.title = title;
        if (viewHolder != null) {
            synchronized (viewHolder) {
                viewHolder.titleView.setText(title);
            }
        }
    }

    /**
     * Looks at keys 0 to 3 only and needs each of those files to be present on disk.
     */
    public boolean allDownloaded() {
        return isDownloaded(0) && isDownloaded(1) && isDownloaded(2) && isDownloaded(3);
    }

    public boolean isDownloaded(int index) {
        MediaFile mediaFile = mediaFiles.get(index);
        if (mediaFile == null) {
            return false;
        } else {
            Log.i(tag, "isDownLoaded:" + index + " :" + mediaFile.getFilePath());
            return new File(mediaFile.getFilePath()).exists();
        }
    }

    /**
     * Replaces any entry already stored under the same index.
     */
    public void putFile(int index, MediaFile mediaFile) {
        mediaFiles.put(index, mediaFile);
    }

    /**
     * If all four file paths exist, the listener fires at once. Otherwise keys 0 to 3 must all
     * be present, because startDownload reads each one without a null check. downloadedCount is
     * reset before the start, so onFinish counts only this batch.
     */
    public void load(ItemReadyListener itemReadyListener) {
        boolean downloaded = true;
        for (int i = 0; i < 4; i++) {
            if (mediaFiles.get(i) == null || !new File(mediaFiles.get(i).getFilePath()).exists()) {
                downloaded = false;
            }
        }
        if (downloaded) {
            itemReadyListener.onItemReady(self());
        } else {
            setTitle("loading...");
            loading = true;
            readyCallback = itemReadyListener;
            downloadedCount = 0;
            startDownload(0);
            startDownload(1);
            startDownload(2);
            startDownload(3);
        }
    }

    /**
     * Lets the anonymous listeners below pass this item, since this inside them refers to the
     * listener.
     */
    private CameraItem self() {
        return this;
    }

    /**
     * The device index is stored in the progress field of DownloadInfo so the finish and error
     * logs can say which slot it was. The file is saved into the entry's folder under its own
     * name.
     */
    private void startDownload(int index) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName(mediaFiles.get(index).getFileName());
        downloadInfo.setFile(new File(mediaFiles.get(index).getFolderPath()));
        downloadInfo.setProgress(index);
        downloadInfo.setUrl(mediaFiles.get(index).getFullUrl());
        DownloadTask task = DownloadTask.create(downloadInfo, downloadListener);
        task.start();
    }

    DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public void onStart(DownloadInfo downloadInfo) {
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            downloadedCount++;
            updateProgress();
            if (downloadedCount == mediaFiles.size()) {
                if (readyCallback != null) {
                    readyCallback.onItemReady(self());
                }
                loading = false;
            } else {
                Log.i(tag, "onDownloadSuccess:" + downloadInfo.getProgress());
            }
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo, double speed) {
        }

        @Override
        public void onError(DownloadInfo downloadInfo, Exception error) {
            Log.i(tag, "onDownloadError:" + downloadInfo.getProgress());
            loading = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setTitle(getFirstTitle());
                    refreshView();
                }
            });
        }
    };

    /**
     * Picks the first match: autoPlay off shows the video icon, then a remote image, then a
     * successful stitch result, and otherwise the placeholder layout with four thumbnails. The
     * thumbnail count is reset first so stitching waits for a fresh set.
     */
    public void refreshView() {
        resetThumbCount();
        if (viewHolder == null) {
            Log.i(tag, "viewHolder=null");
        } else {
            if (!isAutoPlay()) {
                if (viewHolder.thumbView != null) {
                    showImageView(true);
                    viewHolder.thumbView.setImageResource(R.drawable.fav_fileicon_video);
                }
            }else if (imageUrl != null) {
                if (viewHolder.thumbView != null) {
                    showImageView(true);
                    viewHolder.thumbView.setImageResource(R.drawable.img_default);
                    viewHolder.thumbView.setImageUrl(imageUrl);
                }
            } else if (stitchEnabled && stitchTask != null && stitchTask.isSuccess()) {
                if (viewHolder.thumbView == null) {
                    Log.i(tag, "viewHolder.thumbView == null");
                } else {
                    Log.i(tag, getDeviceKey() + "show");
                    showImageView(true);
                    viewHolder.thumbView.setImageBitmap(BitmapFactory.decodeFile(stitchTask.getResultPath()));
                }
            } else {
                Log.i(tag, "showThumb");
                showImageView(false);
                loadThumbnail(0);
                loadThumbnail(1);
                loadThumbnail(2);
                loadThumbnail(3);
            }
        }
    }

    /**
     * Runs at most once per item, since stitchTask stays set even when the stitch fails. Keys 0 to
     * 3 must all be present. A successful run refreshes the view, which then shows the stitched
     * preview.
     */
    public void startStitch() {
        if (stitchEnabled && stitchTask == null) {
            CameraTmpModel model = APP.getInstance().getCameraTmpModel(getFirstDevice());
            Log.i(tag, "info:" + model.getTableInfoPathOrDefault());
            stitchTask = new StitchModel();
            stitchTask.setTableInfoPath(model.getTableInfoPathOrDefault());
            stitchTask.setTablePath(model.getTablePathOrDefault());
            stitchTask.setResultPath(getThumbPath());
            for (int i = 0; i < 4; i++) {
                stitchTask.setPicPath(i, mediaFiles.get(i).getThumbPath());
            }
            stitchTask.setCallback(new StitchThread.DoneCallback() {
                @Override
                public void done(boolean success, StitchModel stitchModel) {
                    Log.i(tag, "StitchThreadComplete:done:" + getDeviceKey() + success);
                    if (success) {
                        refreshView();
                    }
                }
            });
            try {
                JNIStitch.stitchAsync(stitchTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first call starts the panorama with this callback. Later calls answer only if that task
     * has succeeded and otherwise do nothing. Exceptions from stitchAsync are printed and dropped.
     */
    public void startPanorama(StitchThread.DoneCallback callback) {
        if (stitchEnabled) {
            if (panoramaTask != null) {
                if (panoramaTask.isSuccess()) {
                    callback.done(true, panoramaTask);
                }
            } else {
                CameraTmpModel model = APP.getInstance().getCameraTmpModel(getFirstDevice());
                Log.i(tag, "info:" + model.getTableInfoPathOrDefault());
                panoramaTask = new StitchModel();
                panoramaTask.setCallback(callback);
                panoramaTask.setTableInfoPath(model.getTableInfoPathOrDefault());
                panoramaTask.setTablePath(model.getTablePathOrDefault());
                panoramaTask.setResultPath(getStitchPath());
                panoramaTask.setWidth(3000);
                panoramaTask.setHeight(1500);
                for (int i = 0; i < 4; i++) {
                    panoramaTask.setPicPath(i, mediaFiles.get(i).getFilePath());
                }
                try {
                    JNIStitch.stitchAsync(panoramaTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Afterwards exactly one of thumbLayout and placeholderLayout is visible; viewHolder must not
     * be null.
     */
    public void showImageView(boolean show) {
        if (show) {
            viewHolder.thumbLayout.setVisibility(View.VISIBLE);
            viewHolder.placeholderLayout.setVisibility(View.GONE);
        } else {
            viewHolder.thumbLayout.setVisibility(View.GONE);
            viewHolder.placeholderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remote entries fetch their thumbnail through the image view, cache it at the entry's thumb
     * path and report to thumbLoadListener. Local entries decode in the background; the holder is
     * read again when the result arrives, so a holder bound in the meantime still gets it.
     */
    public void loadThumbnail(final int index) {
        final MediaFile mediaFile = mediaFiles.get(index);
        if (mediaFile == null || viewHolder == null || viewHolder.thumbViews[index] == null) {
            return;
        }
        final UImageView thumbImageView = viewHolder.thumbViews[index];
        thumbImageView.setImageResource(R.drawable.img_default);
        if (!loading) {
            if (mediaFile.getFullUrl() != null) {
                thumbImageView.setAmbaThumbUrl(mediaFile.getFullUrl(), new File(mediaFile.getThumbPath()), thumbLoadListener);
            } else {
                mediaFile.loadThumbnail(new MediaFile.ThumbnailCallback() {
                    @Override
                    public void onThumbnailLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            if (viewHolder != null && viewHolder.thumbViews[index] != null) {
                                viewHolder.thumbViews[index].setImageBitmap(bitmap);
                            }
                        } else {
                            // MediaFile returns null when its thumbnail file already exists or the
                            // media file is missing, so the saved thumbnail is read from disk here
                            // instead.
                            ThumbnailLoader.getInstance().loadBitmap(mediaFile.getThumbPath(), thumbSize, new ThumbnailLoader.LoadCallback() {
                                @Override
                                public void onLoaded(Bitmap bitmap, String url) {
                                    if (viewHolder != null && bitmap != null && viewHolder.thumbViews[index] != null) {
                                        viewHolder.thumbViews[index].setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public interface ItemReadyListener {
        void onItemReady(CameraItem item);
    }

    /**
     * Counts only successes whose local file exists. With four entries, stitching starts on the
     * fourth such result; failures are not counted.
     */
    UrlImageRequest.ThumbCallback thumbLoadListener = new UrlImageRequest.ThumbCallback() {
        @Override
        public void onThumbLoaded(boolean success, File localFile) {
            if (success && localFile != null && localFile.exists()) {
                loadedThumbCount++;
                if (loadedThumbCount == mediaFiles.size()) {
                    startStitch();
                }
            }
        }
    };

    /**
     * One finished file shows 25%, four show 100%.
     */
    public void updateProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setTitle((downloadedCount * 25) + "%");
            }
        });
    }
}
