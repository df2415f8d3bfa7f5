/*
 * Lets the user name a scene before taking a photo and saves that name next to the camera's file.
 * showNameDialog stores the typed name and then triggers the photo. saveScenes derives an id from
 * the photo path and, when CameraConfig returns content, writes it to a text file beside the
 * photo.
 */
package com.solrimex.www.model;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.solrimex.www.R;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.dialog.DialogHelper;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.ralvino.util.NoSqlHelper;

public class SceneNameHelper {

    private EditText nameInput;
    public String scenesName = "";
    private String sceneName = "";

    /**
     * Returns false whatever setFlagEnabled stored.
     */
    public static boolean isFlagEnabled() {
        return false;
    }

    public static void setFlagEnabled(boolean flagEnabled) {
        NoSqlHelper.putBoolean(R.string.NoSql_ScenesNameModel, flagEnabled);
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void showNameDialog(Context context) {
        nameInput = new EditText(context);
        nameInput.setSingleLine();
        DialogHelper.getInstance().showEditDialog(context, nameInput, "请输入场景名称", "", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sceneName = nameInput.getText().toString();
                        CameraConnectPresenter.getInstance().takePhoto();
                    }
                });
    }

    /**
     * Maps a "C:\" prefix to /tmp/SD0/, turns backslashes into slashes, takes the last path
     * segment and returns the part after its first underscore. Example: C:\DCIM\IMG_0012_A.jpg
     * gives IMG_0012_A.jpg, then 0012. Without an underscore, segs[1] throws and the whole file
     * name is returned.
     */
    public String extractId(String path) {
        path = path.replace("C:\\", "/tmp/SD0/").replace("\\", "/");
        String id = path.substring(path.lastIndexOf("/") + 1, path.length());
        String[] segs = id.split("_");
        try {
            id = segs[1];
        } catch (Exception e) {

        }

        return id;
    }

    public void saveScenes(RemoteCam camera, int sceneIndex, String path) {

        Log.i("saveScenesName", "path:" + path);
        String scenesName;
        if (camera != null) {
            scenesName = extractId(path);
            Log.i("saveScenesName", "id:" + scenesName);
            // A null camera or a null result from CameraConfig skips the write; otherwise the file
            // lands beside the photo as <id>.txt, e.g. /tmp/SD0/DCIM/0012.txt.
            String content = CameraConfig.getInstance().saveSceneName(scenesName, sceneIndex, sceneName);
            if (content != null) {
                path = path.replace("C:\\", "/tmp/SD0/").replace("\\", "/");
                camera.writeFile(content, path.substring(0, path.lastIndexOf("/") + 1) + scenesName + ".txt");
            }
        }
    }
}
