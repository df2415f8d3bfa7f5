/*
 * Groups PanoramaItem objects by integer key and takes the group's time, MAC, path and ID from the
 * first item getItem() finds. download starts a DownloadTask per item under one shared listener
 * and calls back once all have finished; uploadSync sends every item file in one multipart request
 * and hands the reply's msg field, or an error text, to its callback.
 */
package com.solrimex.www.aaUFrame.model

import android.util.Log
import com.solrimex.www.aaUFrame.database.MultipartUploader
import com.ralvino.download.DownloadInfo
import com.ralvino.download.DownloadTask
import org.json.JSONObject
import java.io.File

class PanoramaGroup {
    val TAG = javaClass.simpleName

    var photoItems: MutableMap<Int, PanoramaItem> = HashMap()

    var index: Int = 0
    var selected: Boolean = false
    var isPhoto: Boolean = true

    fun setItem(index: Int, panoramaItem: PanoramaItem) {
        this.photoItems[index] = panoramaItem
    }

    fun getItem(index: Int): PanoramaItem? {
        return photoItems[index]
    }

    // First present item, looking up the indices 0 until the item count
    fun getItem(): PanoramaItem? {
        // Only keys 0 to size-1 are checked: with keys {1, 2} the item at key 1 is returned, but
        // with only key 5 the result is null.
        for (index in 0..(photoItems.size - 1)) {
            if (photoItems[index] != null) {
                return photoItems[index]
            }
        }
        return null
    }

    fun getTime(): String {
        return getItem()?.time ?: ""
    }

    fun getMac(): String? {
        return getItem()?.mac
    }

    fun getLocalPath(): String? {
        return getItem()?.path
    }

    fun getPanoramaTAG(): String? {
        return getItem()?.getItemID()
    }

    fun getID(): String? {
        // With no item found, both null parts print as the text null, giving nullnull.
        return "${getMac()}${getPanoramaTAG()}"
    }

    fun download(callBack: (PanoramaGroup) -> Unit) {
        // Counter shared by all tasks through the one listener; onError does not increment it, so
        // a failed item keeps callBack from firing.
        var downloadSuccess = 0

        val downloadListener = object : DownloadTask.DownloadListener {
            override fun onFinish(info: DownloadInfo) {
                downloadSuccess++
                // The callback fires once every item has finished downloading
                if (downloadSuccess == photoItems.size)
                    callBack(this@PanoramaGroup)
                else
                    Log.i(TAG, "onDownloadSuccess:${info.progress}")
            }

            override fun onStart(info: DownloadInfo) {
            }

            override fun onProgress(info: DownloadInfo, progress: Double) {
            }

            override fun onError(info: DownloadInfo, e: Exception) {
            }
        }

        photoItems.iterator().forEach {
            val pm = it.value
            val downloadInfo = DownloadInfo().apply {
                setFileName(pm.fileName)
                setFile(File(pm.path))
                // progress holds the item's map key, which onFinish logs.
                progress = it.key
                url = pm.url
            }
            val downloadTask = DownloadTask.create(downloadInfo, downloadListener)
            downloadTask.start()
        }
    }

    fun getResFileMap(): Map<String, File> {
        // Items sharing a fileName collapse into one entry, the last one iterated winning.
        return photoItems.entries.associateTo(HashMap<String, File>()) { Pair(it.value.fileName, File(it.value.fullPath)) }
    }

    fun uploadSync(url: String, params: HashMap<String, String>, progressCallback: ((Double) -> Unit), finishCallback: (String) -> Unit) {
        val results = MultipartUploader.uploadMultipart(url, params, getResFileMap(), object : MultipartUploader.ProgressListener {
            override fun onProgress(percent: Double) {
                progressCallback(percent)
            }
        })
        // Only parsing is guarded: a reply that is not JSON or has no msg gives "error:" plus the
        // exception message, while exceptions from uploadMultipart reach the caller.
        try {
            Log.i(TAG, "Upload:result:$results")
            val msgStr = JSONObject(results)
            val msg = msgStr.getString("msg")
            finishCallback(msg)
        } catch (e: Exception) {
            e.printStackTrace()
            finishCallback("error:${e.message}")
        }
    }

}
