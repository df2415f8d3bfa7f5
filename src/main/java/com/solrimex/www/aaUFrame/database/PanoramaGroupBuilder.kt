/*
 * Groups panorama items by the id in the second underscore-separated part of each file name, and
 * gives each item a camera number taken from the third part. Items are left out if the name has
 * fewer than three parts, the id contains "AA", or the camera number can't be parsed. Groups are
 * sorted with SortComparator, reversed, and then numbered by position.
 */
package com.solrimex.www.aaUFrame.database

import com.solrimex.www.aaUFrame.model.PanoramaGroup
import com.solrimex.www.aaUFrame.model.PanoramaItem
import com.solrimex.www.aaUFrame.model.SortComparator
import java.util.Collections

object PanoramaGroupBuilder {

    fun build(photoItems: List<PanoramaItem>): MutableList<PanoramaGroup> {
        val result = mutableListOf<PanoramaGroup>()
        val map = HashMap<String, PanoramaGroup>()
        for (x in photoItems) {
            val photos = x.fileName.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (photos.size < 3) continue
            if (!photos[1].contains("AA")) {
                val id = photos[1]
                val camera: Int = try {
                    // For "x_12_3.JPG" the third part "3.JPG" gives 3, so camera is 1; a third
                    // part without "." makes substring throw, and the item is skipped.
                    val i: Int = Integer.parseInt(photos[2].substring(0, photos[2].indexOf(".")))
                    (i - 2)
                } catch (e: Exception) {
                    e.printStackTrace()
                    continue
                }
                x.camera = camera
                var group = map[id]
                if (group == null) {
                    group = PanoramaGroup()
                }
                // One video in a group marks the whole group as not a photo.
                if (photos[2].contains(".MP4"))
                    group.isPhoto = false
                if (!map.containsKey(id)) {
                    result.add(group) // 只把没有加过的group加入队列..
                }
                group.setItem(camera, x)
                map[id] = group
            }
        }

        //把最新的放到前面来
        Collections.sort(result, SortComparator())
        Collections.reverse(result)

        //设置排序
        var index = 0
        // After this loop, each group's index equals its list position, starting at 0.
        for (item in result) {
            item.index = index
            index++
        }

        return result
    }
}
