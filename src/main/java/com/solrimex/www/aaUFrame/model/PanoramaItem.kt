/*
 * Wraps a mutable map as a data class, with each typed property reading and writing its own key,
 * so equality and hashCode come from the map alone.
 */
package com.solrimex.www.aaUFrame.model

data class PanoramaItem(val map: MutableMap<String, Any?>) {

    /**
     * Sets only pid, camera, url and path; reading _id, mac, fileName or time before they are set
     * throws NoSuchElementException from getValue, as does fullPath.
     */
    constructor(camera: Int, url: String, path: String) : this(HashMap()) {
        this.pid = 0
        this.camera = camera
        this.url = url
        this.path = path
    }

    var _id: Long
        get() = map.getValue("_id") as Long
        set(value) {
            map["_id"] = value
        }

    var camera: Int
        get() = map.getValue("camera") as Int
        set(value) {
            map["camera"] = value
        }

    var pid: Long
        get() = map.getValue("pid") as Long
        set(value) {
            map["pid"] = value
        }

    var url: String
        get() = map.getValue("url") as String
        set(value) {
            map["url"] = value
        }

    var mac: String
        get() = map.getValue("mac") as String
        set(value) {
            map["mac"] = value
        }

    var path: String
        get() = map.getValue("path") as String
        set(value) {
            map["path"] = value
        }

    var fileName: String
        get() = map.getValue("fileName") as String
        set(value) {
            map["fileName"] = value
        }

    var time: String
        get() = map.getValue("time") as String
        set(value) {
            map["time"] = value
        }

    val fullPath: String get() {
        // Plain concatenation, so path needs its own trailing separator: "/pics/" and "a.jpg" give
        // "/pics/a.jpg".
        return "$path$fileName"
    }

    // Second "_"-separated part of the file name, or the whole name if there is none
    fun getItemID(): String {
        return try {
            // For "pano_AB12_x.jpg" this gives "ab12"; a name without "_" has no index 1, so the
            // catch returns the whole name lowercased.
            fileName.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toLowerCase()
        } catch (e: Exception) {
            fileName.toLowerCase()
        }
    }

}
