package com.solrimex.www.aaUFrame.model

/**
 * Orders groups by their time text ("yyyy-MM-dd HH:mm:ss"), oldest first.
 */
class SortComparator : Comparator<PanoramaGroup> {
    override fun compare(o1: PanoramaGroup, o2: PanoramaGroup): Int {
        return o1.getTime().compareTo(o2.getTime())
    }
}
