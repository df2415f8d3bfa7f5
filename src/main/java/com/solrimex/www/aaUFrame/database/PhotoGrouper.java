package com.solrimex.www.aaUFrame.database;

import com.solrimex.www.aaUFrame.object.CameraItem;
import com.solrimex.www.aaUFrame.object.CameraItemComparator;
import com.solrimex.www.aaUFrame.object.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the files of one shot (same device name and file id, one file per camera) into one CameraItem.
 */
public class PhotoGrouper {

    /**
     * Refills items with one CameraItem per shot, newest first. An item already in the list for the
     * same shot is kept, so its state (selection, server info, running download) survives a refresh.
     * Files whose name has no device/id fields are skipped; a group with an .MP4 is a video.
     */
    @SuppressWarnings("unchecked")
    public static void groupPhotos(List<CameraItem> items, List<MediaFile> files) {
        Map<String, CameraItem> existing = new HashMap<>();
        for (CameraItem item : items) {
            existing.put(item.getDeviceKey(), item);
        }
        Map<String, CameraItem> groups = new LinkedHashMap<>();
        for (MediaFile file : files) {
            String key;
            try {
                key = file.getDeviceName() + "_" + file.getFileId();
            } catch (Exception e) {
                continue;
            }
            CameraItem item = groups.get(key);
            if (item == null) {
                item = existing.get(key);
                if (item == null) {
                    item = new CameraItem();
                }
                groups.put(key, item);
            }
            item.putFile(file.getDeviceIndex(), file);
            if (file.getFileName().contains(".MP4")) {
                item.setAutoPlay(false);
            }
        }
        List<CameraItem> result = new ArrayList<>(groups.values());
        Collections.sort(result, new CameraItemComparator());
        Collections.reverse(result);
        items.clear();
        items.addAll(result);
    }
}
