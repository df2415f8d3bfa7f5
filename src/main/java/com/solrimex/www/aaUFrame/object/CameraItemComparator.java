/*
 * Sorts CameraItem objects by comparing their first files' time strings; arguments of any other
 * type fail the cast.
 */
package com.solrimex.www.aaUFrame.object;

import java.util.Comparator;

public class CameraItemComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        CameraItem leftItem = (CameraItem) lhs;
        CameraItem rightItem = (CameraItem) rhs;
        return leftItem.getFirstTitle().compareTo(rightItem.getFirstTitle());
    }
}
