/*
 * Drives a grid panel listing the photos and videos held by four cameras, grouped into shots.
 * show() pauses video and timers and raises the loading indicator. onFileListReady() collects the
 * cameras' file lists, sorts them, gives each file a group number (kind) by file name or else by
 * capture time, and binds the grid. items is shared with CameraConfig, so grid positions double as
 * picture-viewer indexes. selectFirstAvailable() and loadThumbs() then walk items one photo at a
 * time to fetch missing thumbnails, with position as the cursor. hide() undoes what show()
 * started.
 */
package com.solrimex.www.v2Activity.dialog;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.IjkVideoActivity;
import com.solrimex.www.base.PanelController;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.MediaFileComparator;
import com.solrimex.www.util.FileUtil;
import com.solrimex.www.v2Activity.adapter.PhotoGridAdapter;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.connect.CameraHandler;
import com.solrimex.www.v2Activity.activity.PictureV2ViewPageActivity;
import com.ralvino.animation.ViewAnimations;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ThumbDialog extends PanelController implements View.OnClickListener, AdapterView.OnItemClickListener {

    static final String TAG = "DialogThumb";

    Button backButton;
    GridView grid;

    MediaFile selectedItem;
    PhotoGridAdapter adapter;
    /**
     * Parses MediaFile dates; the grouping divides the result by 1000 to compare whole seconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Cursor for the thumbnail walk: the index after the last photo selected. loadFiles() resets
     * it to 0.
     */
    int position = 0;

    private List<MediaFile> items = new ArrayList<MediaFile>();


    /**
     * panel, toggleButton and overlayManager are inherited from PanelController. initViews() looks
     * them up in the host activity, so its layout must already contain these ids.
     */
    public ThumbDialog(ActivityHost overlayManager) {
        this.overlayManager = overlayManager;
        initViews();
    }

    private void initViews() {
        panel = (LinearLayout) overlayManager.context().findViewById(
                R.id.mainV2_dialog_layout_thumb);

        toggleButton = (Button) overlayManager.context().findViewById(R.id.mainV2_btn_allphoto);
        toggleButton.setOnClickListener(this);

        backButton = (Button) overlayManager.context().findViewById(R.id.dialog_v2_thumb_btn_back);
        backButton.setOnClickListener(this);

        grid = (GridView) overlayManager.context().findViewById(R.id.dialog_v2_thumb_grid);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        items.get(i).getUrl();
        String fileKey = items.get(i).getFileKey();
        // Videos open in the player through their backup URL. Other files open in the picture
        // viewer at grid position i, which matches the list published in onFileListReady().
        if (fileKey.endsWith(".MP4") || fileKey.endsWith(".mp4")) {
            IjkVideoActivity.intentTo(overlayManager.context(), items.get(i).getBackupUrl(), fileKey);
        } else {
            Intent intent = new Intent(overlayManager.context(), PictureV2ViewPageActivity.class);
            intent.putExtra("index", i);
            overlayManager.context().startActivity(intent);
        }
    }

    public void onFileListReady() {
        // Rebuilding clears earlier items and the cursor. Sorting comes first because the time
        // pass compares each file only with the one before it.
        loadFiles();
        Config.initCachePaths(overlayManager.context());
        Collections.sort(items, new MediaFileComparator());
        // kind numbers groups from 0 and slideIdx counts files in the current group. lastDateStr
        // holds the date text of the group's first file and serves as its map key. With lastDate
        // at 0, the first parsed file starts a group.
        int kind = 0, slideIdx = 0;
        long lastDate = 0;
        Map<String, Integer> dateMap = new HashMap<String, Integer>();
        String lastDateStr = "";
        // If name grouping stops at a file that breaks the scheme, earlier files already have
        // kinds; this pass overwrites the kind of every item.
        if (!groupByNames()) {
            // files taken within 3 seconds of each other form a group of at most four
            for (ListIterator<MediaFile> it = items.listIterator(); it.hasNext(); ) {
                MediaFile item = it.next();
                long date = 0;
                try {
                    // Dates are in seconds, newest first. A file starts a new group when four files
                    // are already in the group or when it is more than 3 s from the previous file.
                    // For times 16, 15, 14, 12, 10, the first four form one group and 10 starts
                    // the next.
                    date = dateFormat.parse(item.getDate()).getTime() / 1000;
                    if (slideIdx >= 4 || (Math.abs(date - lastDate) > 3)) {
                        lastDateStr = item.getDate();
                        slideIdx = 0;
                    }
                } catch (Exception e) {
                    lastDateStr = item.getDate();
                    date = lastDate;
                }
                if (lastDateStr.length() < 1) {
                    lastDateStr = item.getDate();
                }
                // A new key gets the next kind number and a known key reuses its number, so two
                // groups starting at the same date text share one kind.
                if (!dateMap.containsKey(lastDateStr)) {
                    item.setKind(kind);
                    dateMap.put(lastDateStr, kind);
                    kind++;
                } else {
                    item.setKind(dateMap.get(lastDateStr));
                }
                item.buildPaths();
                lastDate = date;
                slideIdx++;
            }
        }
        // The grid and CameraConfig get the same list, so the position passed to the viewer in
        // onItemClick() indexes it directly.
        adapter = new PhotoGridAdapter(overlayManager.context(), items, grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        overlayManager.hideLoading();
        CameraConfig.getInstance().setMenuItems(items);
        selectFirstAvailable();
    }

    // groups files by the name part after "Solrimex_"; false if any file does not follow that scheme
    private boolean groupByNames() {
        int kind = 0;
        Map<String, Integer> dateMap = new HashMap<String, Integer>();
        for (ListIterator<MediaFile> it = items.listIterator(); it.hasNext(); ) {
            MediaFile item = it.next();
            if (!item.getFileKey().startsWith("Solrimex_")) {
                return false;
            }
            // Example: "Solrimex_1234HDR_A.JPG" gives values[1] "1234HDR". That sets hdr, and the
            // group key becomes "1234", everything before the last "HDR".
            String[] values = item.getFileKey().split("_");
            if (values[1] == null) {
                return false;
            }
            if (values[1].contains("HDR")) {
                item.hdr = true;
                values[1] = values[1].substring(0, values[1].lastIndexOf("HDR"));
            }
            Log.i(TAG, "groupByName:" + values[1]);
            if (!dateMap.containsKey(values[1])) {
                item.setKind(kind);
                dateMap.put(values[1], kind);
                kind++;
            } else {
                item.setKind(dateMap.get(values[1]));
            }
            item.buildPaths();
        }
        return true;
    }

    /**
     * Keeps only .JPG/.jpg and .MP4/.mp4 files from cameras 0 to 3 in order, so getInstances()
     * must supply at least four handlers.
     */
    public void loadFiles() {
        position = 0;
        items.clear();
        CameraHandler[] cameras = CameraHandler.getInstances();
        CameraOption cameraOption = CameraConfig.getInstance().getOption(R.string.set_dual_files);

        boolean isFrame = cameraOption != null && cameraOption.isOn();

        Log.i(TAG, "isFrame:" + isFrame);

        for (int i = 0; i < 4; i++) {
            Log.i(TAG, "getAllData:i:" + i + ":" + cameras[i].fileItems.size());
            for (int j = 0; j < cameras[i].fileItems.size(); j++) {
                MediaFile item = cameras[i].fileItems.get(j);
                if (item.getFileKey().endsWith(".JPG")
                        || item.getFileKey().endsWith(".jpg")
                        || item.getFileKey().endsWith(".MP4")
                        || item.getFileKey().endsWith(".mp4")) {
                    // With the dual-files option on, .MP4 videos whose second underscore part
                    // contains "AA" are skipped. For "X_12AA_B.MP4" the key is "12AA", so that
                    // file is dropped. A name without an underscore is tested whole.
                    if (isFrame) {
                        String key = item.getFileKey();
                        if (item.getFileKey().contains("_")) {
                            String[] names = item.getFileKey()
                                    .split("_");
                            if (names.length >= 2) {
                                key = names[1];
                            } else {
                                key = names[0];
                            }
                        }
                        if (key.contains("AA")
                                && item.getFileKey().endsWith(".MP4")) {
                            continue;
                        }
                    }
                    items.add(item);
                }
            }
        }
        Log.i(TAG, "getAllData:" + items.size());
    }

    /**
     * Starts at position and picks the first photo with no thumbnail file. It hands that photo to
     * the presenter and moves position past it. If none remain, selectedItem and position stay
     * unchanged.
     */
    public void selectFirstAvailable() {
        for (int i = position; i < items.size(); i++) {
            if (items.get(i).isPhoto() && FileUtil.notExists(items.get(i).getThumbPath())) {
                selectedItem = items.get(i);
                CameraConnectPresenter.getInstance().applyConfig(selectedItem);
                position = i + 1;
                break;
            }
        }
    }

    /**
     * Loads the current selection's thumbnail and then selects the next photo without one, so each
     * call advances the walk by one file. Nothing happens before a first selection.
     */
    public void loadThumbs() {
        if (selectedItem != null) {
            selectedItem.loadThumbnail();
            selectFirstAvailable();
        }
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    /**
     * Returns true only when a visible panel has just been hidden.
     */
    public boolean hideIfVisible(boolean forceExit) {
        if (panel.getVisibility() == View.VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        // Video and timers stop while the panel is open. The loading indicator stays up until
        // onFileListReady() hides it.
        overlayManager.video().onRelease();
        CameraConnectPresenter.getInstance().stopTimers();
        overlayManager.showLoading();
        panel.setVisibility(View.VISIBLE);
        panel.setAnimation(ViewAnimations.createFadeInTimed(200, 0));
        CameraConnectPresenter.getInstance().resetCameras();
    }

    @Override
    public boolean hide() {
        // Items are cleared only once an adapter exists, and the adapter is notified so the grid
        // drops them. Video and camera timers restart, reversing show().
        if (panel.getVisibility() == View.VISIBLE) {
            if (adapter != null) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
            overlayManager.video().resetAndPlay();
            overlayManager.hideLoading();
            panel.setVisibility(View.GONE);
            panel.setAnimation(ViewAnimations.createFadeOutTimed(200, 0));
            CameraConnectPresenter.getInstance().startTimers();
            return true;
        }
        return false;
    }


}
