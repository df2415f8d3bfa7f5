/*
 * Crawls HTML directory listings from four rigs through Volley and collects MP4, HDR and JPG links
 * as PanoramaItem entries. getList resets the counters and the list, then starts one listing
 * request per rig. Each response can queue further requests for its subdirectories. queueSize
 * counts the requests still pending, and itemList gathers results from all responses. The callback
 * fires once queueSize drops below one, or early when errors pile up.
 */
package com.solrimex.www.aaUFrame.database

import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solrimex.www.aaUFrame.model.PanoramaItem
import com.solrimex.www.v2Activity.wifi.RigAddress
import java.text.SimpleDateFormat
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class UWebSpider(val path: String, val mQueue: RequestQueue) {
    val TAG = this.javaClass.simpleName
    /**
     * Goes up for each request added and down for each response or error.
     */
    internal var queueSize = 0
    internal var errorCount = 0
    internal val SD_PHOTO_PATH = "/tmp/SD0/AMBA/"
    var callBack: ((List<PanoramaItem>)->Unit)?=null
    internal var itemList: MutableList<PanoramaItem> = ArrayList()

    /**
     * 爬虫入口
     */
    fun getList(callBack: (List<PanoramaItem>) -> Unit) {
        Log.i(TAG,"getList")
        queueSize = 0
        errorCount = 0
        this.callBack = callBack
        // Cancels requests still tagged from an earlier crawl, so their replies never reach the
        // freshly cleared list.
        mQueue.cancelAll(TAG)
        itemList.clear()
        getFileList(0, null)
        getFileList(1, null)
        getFileList(2, null)
        getFileList(3, null)
    }

    private fun getFileList(index: Int, dir: String?) {
        //无路径字段传入 ， 进入文件扫描入口
        var path: String
        path = SD_PHOTO_PATH
        if (dir != null) {
            path += dir
            //指定root
            if (dir == "root") {
                // With this path the check below fails, and the else branch puts "root" into the
                // URL.
                path = "/tmp/SD0"
            }
        }
        if (path.startsWith(SD_PHOTO_PATH)) {
            getFileListFromWeb(index, RigAddress.url("http://192.168." + "16" + "." + (index + 2) + "/SD/AMBA/" + (dir
                    ?: "")))
        } else {
            getFileListFromWeb(index, RigAddress.url("http://192.168." + "16" + "." + (index + 2) + "/SD/AMBA/" + dir))
        }
    }

    /**
     * 从路由里的路径里获取文件清单->url 当前路径 返回数据
     */
    private fun getFileListFromWeb(index: Int,
                                   url: String) {
        if (mQueue == null) {
            callBack?.invoke(itemList)
            return
        }
        val request = StringRequest(
                url,
                Response.Listener<String> { response ->
                    onGetFileListFromWeb(index, url,response)
                },
                Response.ErrorListener {
                    // A failed request also decrements queueSize. Once more than three errors
                    // build up, the callback gets an empty list.
                    errorCount++
                    queueSize--
                    if(errorCount > 3){
                        itemList.clear()
                        callBack?.invoke(itemList)
                    } else if (queueSize < 1) {
                        callBack?.invoke(itemList)
                    }
                })
        request.setTag(TAG)
        // Counting each request here means the final callback also waits for subdirectory
        // listings.
        queueSize++
        mQueue.add(request)
    }

    private fun onGetFileListFromWeb(index: Int,url: String, response:String) {
        val doc = Jsoup.parse(response)
        val links: Elements = doc.select("a")
        val baseUrl = url.replace("http://" + "192.168" + ".16" + "." + (index + 2) + "/SD/AMBA/", "")
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        for (link in links) {
            val href: String = link.attr("href")
            Log.i(TAG, "onGetFileListFromWeb:url:$href")
            // A plain name ending in "/" is a subdirectory and is fetched the same way; other hrefs
            // ending in "/" (parent or absolute links) are skipped.
            if (href.endsWith("/")) {
                if (RemoteFileLister.isPlainFileName(href.dropLast(1))) getFileListFromWeb(index, url+href)
                continue
            }
            //Demo:{prefix}{mac}_20181205_005507_11.MP4
            if (href.contains(".MP4") || href.contains("HDR") || href.endsWith(".JPG")) {
                // Uses the class's path property, not the local path built in getFileList.
                val item = PanoramaItem(index, url+href,path)
                // The time is parsed from the file name by CameraHelper.
                val time = CameraHelper.getFileTime(href)
                item.time = time
                item.fileName = href
                // The mac is the text before the first "_", with the "Solrimex" prefix removed.
                item.mac = href.split("_")[0].replace("Solrimex", "")
                itemList.add(item)
                Log.i(TAG, "onGetFileListFromWeb:add:$item")
            }
        }
        // This decrement runs after the loop has queued this folder's subdirectory requests, so
        // the count can't reach zero while its children are still pending.
        queueSize--
        if (queueSize < 1) {
            callBack?.invoke(itemList)
        }
    }
}
