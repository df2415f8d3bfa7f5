/*
 * Orders media files by date string in descending order, so formatted dates sort newest first;
 * non-MediaFile arguments fail the cast.
 */
package com.solrimex.www.model;

import java.util.Comparator;

/**
 * 媒体文件比较器
 */
public class MediaFileComparator implements Comparator {
    @Override
    public int compare(Object mediaFile, Object t1) {
        return this.compareByDate((MediaFile) mediaFile, (MediaFile) t1);
    }

    public int compareByDate(MediaFile mediaFile, MediaFile t1) {
        return t1.getDate().compareTo(mediaFile.getDate());
    }
}
