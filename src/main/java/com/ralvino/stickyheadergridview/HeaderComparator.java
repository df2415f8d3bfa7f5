/*
 * Sorts PhotoItem2 items by label in descending order, since compareHeaders compares the second
 * label against the first.
 */
package com.ralvino.stickyheadergridview;

import java.util.Comparator;

public class HeaderComparator implements Comparator {
    @Override
    public int compare(Object p1, Object p2) {
        return compareHeaders((PhotoItem2) p1, (PhotoItem2) p2);
    }

    public int compareHeaders(PhotoItem2 p1, PhotoItem2 p2) {
        return p2.getLabel().compareTo(p1.getLabel());
    }
}
