/*
 * Shows the locally stored panorama groups for one pid in a refreshable list, lets the user select
 * some or all of them, and uploads the selection to a project on the server. The upload button
 * starts a chain of dialogs: a login check, then a project picker that can also create a project
 * or switch to a child account. Each branch that changes this state re-enters the flow by clicking
 * the upload button again in code. The chosen project, the selected groups and the current user
 * then go to upload, which posts each group in a background task and shows combined progress on
 * the UI thread.
 */
package com.solrimex.www.aaUFrame.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.solrimex.www.R
import com.solrimex.www.activity.UserActivity
import com.solrimex.www.activity.base.APP
import com.solrimex.www.aaUFrame.model.PanoramaGroup
import com.solrimex.www.aaUFrame.model.PanoramaProject
import com.solrimex.www.aaUFrame.ui.bind.PanoramaGroupBind
import com.solrimex.www.aaUFrame.ui.bind.PanoramaProjectBind2
import com.solrimex.www.aaUFrame.ui.bind.PlatformChildUserBind
import com.solrimex.www.model.UserModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.noButton
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.yesButton

class LocalPanoramaActivity : AppCompatActivity() {
    val TAG = javaClass.simpleName
    var pid:Long = 0
    var name:String? = null
    var bind: PanoramaGroupBind? = null
    /**
     * Account the upload is titled and loaded for instead of the logged-in user; null means the
     * logged-in user, and the value persists across re-entries of the upload flow.
     */
    var childUser: UserModel? = null


    /**
     * Extra keys a caller uses to pass the pid and display name.
     */
    companion object {
        val INTENT_PID = "pid"
        val INTENT_NAME = "name"

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_panorama)
        // Both extras are read and cast directly, so the caller must supply a Long pid and a
        // String name.
        pid = intent.extras!![INTENT_PID] as Long
        name = intent.extras!![LocalPanoramaActivity.INTENT_NAME] as String
        // The group bind reads from the local database and fills these views whenever it
        // refreshes.
        bind = PanoramaGroupBind(applicationContext, PanoramaGroupBind.ReadType.DB)
        bind!!.pid = pid
        bind!!.swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe)
        bind!!.recyclerView = findViewById<RecyclerView>(R.id.projectView)

        // A click flips the group's selected flag before handing it back, so the bind can redraw
        // that row in its new state.
        bind!!.onClick { view, group ->
            group.selected = !group.selected
            bind!!.setSelected(view, group)
        }
        // Initial load of the groups for pid.
        bind?.onRefresh()
        // Checking or unchecking select-all applies that state to every group through the bind.
        findViewById<CheckBox>(R.id.checkBoxSelectAll).setOnCheckedChangeListener { buttonView, isChecked ->
            bind?.setSelected(isChecked)
        }
        val btnUpload = findViewById<Button>(R.id.btnUpload)
        btnUpload.setOnClickListener {
            val user = APP.getInstance().userModel
            Log.i(TAG, "user:openid:" +user.openId)
            // Without a session the stored user is logged out and the login screen opens, so the
            // upload has to be started again afterwards.
            if (!user.hasSession()) {
                user.logout()
                toast("请先登录.")
                startActivity(Intent(applicationContext, UserActivity::class.java))
            }
            else {
                // The selection is read at click time, so each re-entry picks up changes made
                // between dialogs.
                val selectedList = bind!!.getSelectedList()
                if (selectedList.size < 1) {
                    toast("请选择需要上传的场景.")
                } else {
                    val projectBind = PanoramaProjectBind2(applicationContext)
                    val contentView = projectBind.createContentView()
                    projectBind.setUser(user)
                    projectBind.setChildUser(childUser)
                    // The picker title names the child account if one was picked, otherwise the
                    // logged-in user.
                    val childName = if (childUser == null) user.userName else childUser!!.userName
                    val di = alert {
                        title = "[${childName}] 请选择项目"
                        customView = contentView
                        positiveButton("新建项目") {
                            val text = EditText(applicationContext)
                            this@LocalPanoramaActivity.alert {
                                title = "请输入场景名称"
                                customView = text
                                yesButton{
                                    val s = text.text.toString()
                                    if (s.length == 0) {
                                        toast("请输入场景名称")
                                    } else {
                                        val dialog = this@LocalPanoramaActivity.progressDialog("创建中:" + s, "请稍后")
                                        dialog.show()
                                        // Once the project exists, the button click is replayed so
                                        // the picker is rebuilt and refreshed, and then the
                                        // progress dialog closes.
                                        projectBind.addProject(s) {
                                            findViewById<Button>(R.id.btnUpload).callOnClick()
                                            dialog.dismiss()
                                        }
                                    }
                                }
                                noButton {}
                            }.show()
                        }
                        // Opens the child accounts of the current user; closing that list with
                        // "no" reopens the project picker unchanged.
                        neutralPressed("切换子账号") {
                            //切换账号
                            val platformBind = PlatformChildUserBind(applicationContext)
                            val view = platformBind.createContentView()
                            platformBind.setUser(user)
                            val di = this@LocalPanoramaActivity.alert {
                                title = "切换子账号"
                                customView = view
                                negativeButton (android.R.string.no){
                                    //重新显示选择项目
                                    findViewById<Button>(R.id.btnUpload).callOnClick()
                                }
                            }.show()
                            // Picking an account stores it in childUser and replays the click, so
                            // the picker reopens titled and loaded for that account.
                            platformBind.onClick { view, userModel ->
                                di.dismiss()
                                childUser = userModel
                                //重新显示选择项目
                                findViewById<Button>(R.id.btnUpload).callOnClick()
                            }
                            platformBind.onRefresh()
                        }
                        negativeButton("取消") { }
                    }.show()

                    // This listener is attached after the dialog is shown because it needs the
                    // handle di to dismiss it.
                    projectBind.onClick { view, panoramaProject ->
                        di.dismiss()
                        upload(user, panoramaProject, selectedList)
                    }
                    projectBind.onRefresh()
                }
            }
        }
    }

    /**
     * Uploads each selected group to panoramaProject as user, behind a progress dialog that a
     * touch outside does not close, with one bar for all groups.
     */
    fun upload(user: UserModel, panoramaProject: PanoramaProject, selectedList: List<PanoramaGroup>) {
        val dialog = progressDialog("正在上传……","请稍后") {
            setCanceledOnTouchOutside(false)
        }
        dialog.show()
        // The counter is 1-based and numbers the group currently uploading; it is only read and
        // changed inside uiThread blocks.
        var uploadedCount: Int = 1
        doAsync {
            selectedList.forEach {
                val map = HashMap<String,String>()
                Log.i(TAG,"it.getItem"+it.getItem())
                // The form carries the lower-cased MAC, the group's ID and panorama tag, and the
                // user's name, password, openid and id, plus the target project id.
                val mac = it.getMac()!!.toLowerCase()
                map.put("mac", mac)
                map.put("tag", it.getID()!!)
                map.put("username",user.userName)
                map.put("password",user.pass)
                map.put("openid",user.openId)
                map.put("photo_id",it.getPanoramaTAG()!!)
                map.put("userid",user.userId)
                map.put("project_id",panoramaProject._id.toString())

                it.uploadSync("http://files.example/file/index.php/Home/index/upload2User.html", map,
                        { i -> uiThread {
                            // Progress is the finished groups' share plus the current group's:
                            // with max 100 and 3 groups, i=50 during the second gives (1*100+50)/3
                            // = 50.
                            dialog.progress = (((uploadedCount - 1) * dialog.max + i) / selectedList.size).toInt()
                        }},{ s -> uiThread {
                             // The counter is incremented after this check, so it equals size only
                             // for the last group's completion, which closes the dialog.
                             if (uploadedCount == selectedList.size) {
                                dialog.dismiss()
                                 toast("上传完成")
                             }
                            uploadedCount++
                        }})
            }
        }
    }
}
