/*
 * Builds a dialog pinned to the bottom of the screen that shows one thumbnail from each of four
 * cameras. Tapping a thumbnail opens it in the picture viewer, and saving sends a named command to
 * every camera. create() wires the activity, the shared request queue and the views, then
 * loadThumbs() turns the camera paths into thumbnail URLs and MediaFile entries. The photos list
 * is published to CameraConfig before the viewer opens, so the intent's index points into it.
 * paths is shared by loadThumbs() and the save handler, and setPaths() refreshes both.
 */
package com.solrimex.www.v2Activity.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.v2Activity.activity.PictureV2ViewPageActivity;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.ralvino.util.BitmapLruCache;
import com.ralvino.view.UImageView;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoDialog implements DialogInterface.OnClickListener, View.OnClickListener {

    private final static String TAG = "DialogTakePhoto";

    LayoutInflater inflater;
    View view;
    AlertDialog dialog;
    AlertDialog.Builder builder;

    ImageLoader imageLoader;
    RequestQueue requestQueue;
    /**
     * Four slots, matched one to one with the first four entries of paths and with camera numbers
     * 0 to 3 used on save.
     */
    UImageView[] thumbs = new UImageView[4];
    TextView photoText;
    Point thumbSize = new Point(0, 0);
    String[] paths;
    List<MediaFile> photos = new ArrayList<>();
    EditText nameEdit;
    Activity activity;
    Button saveButton;

    int index = 0;

    /**
     * Order matters: fields are set before initViews(), and initViews() must run before
     * loadThumbs(), which uses the thumbnail views and the save button. A null paths array leaves
     * saving disabled.
     */
    public static TakePhotoDialog create(Activity activity, String[] paths) {
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.activity = activity;
        dialog.paths = paths;
        dialog.requestQueue = APP.getInstance().getmQueue();
        dialog.imageLoader = new ImageLoader(dialog.requestQueue, new BitmapLruCache());
        dialog.initViews();
        dialog.loadThumbs();
        return dialog;
    }

    private void initViews() {
        inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_takephoto,
                (ViewGroup) activity.findViewById(R.id.dialog));

        photoText = (TextView) view.findViewById(R.id.txtTakePhoto);

        nameEdit = (EditText) view.findViewById(R.id.editTextName);
        nameEdit.setSingleLine();

        saveButton = (Button) view.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        thumbs[0] = (UImageView) view.findViewById(R.id.thumbImg1);
        thumbs[1] = (UImageView) view.findViewById(R.id.thumbImg2);
        thumbs[2] = (UImageView) view.findViewById(R.id.thumbImg3);
        thumbs[3] = (UImageView) view.findViewById(R.id.thumbImg4);
    }

    /**
     * true enables the button at full opacity, shows the thumbnails and hides the text; false
     * disables and dims the button to half opacity, hides the thumbnails and shows the text.
     */
    private void setSaveState(boolean visible) {
        saveButton.setEnabled(visible);
        if (visible) {
            saveButton.setAlpha(1f);
        } else {
            saveButton.setAlpha(0.5f);
        }
        int textVisible = visible ? View.INVISIBLE : View.VISIBLE;
        int thumbsVisible = visible ? View.VISIBLE : View.INVISIBLE;
        for (UImageView view : thumbs) {
            view.setVisibility(thumbsVisible);
        }
        photoText.setVisibility(textVisible);
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
        loadThumbs();
    }

    private void loadThumbs() {
        if (paths == null) {
            setSaveState(false);
            return;
        }
        setSaveState(true);
        // Cleared so photos holds exactly the entries built below, in thumbnail order, which the
        // viewer index relies on.
        photos.clear();
        // paths needs at least four entries, each containing "AMBA". The URL keeps the part from
        // "AMBA" on, since indexOf returning -1 makes substring throw. Camera i uses host number i
        // + 2, so thumb 0 uses .2 and thumb 3 uses .5.
        for (int i = 0; i < this.thumbs.length; i++) {
            // each of the four cameras serves its SD card on its own address
            String path = RigAddress.url("http://192.168.16." + (i + 2) + "/SD/") + paths[i].substring(paths[i].indexOf("AMBA"));
            Log.i(TAG, "path:" + path);
            thumbs[i].setOnClickListener(this);
            thumbs[i].setAmbaThumbUrl(path);
            photos.add(MediaFile.create(i, paths[i]));
            photos.get(i).bindView(this.thumbs[i], this.thumbSize);
            photos.get(i).setRotated(true);
        }
    }

    public void refresh() {

    }

    private void initEmpty() {

    }

    public void show() {
        builder = new AlertDialog.Builder(activity, R.style.dialog);
        builder.setTitle("");
        // A view can have only one parent. On a second show() it is still attached to the previous
        // dialog, so it must be detached before setView.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        // Window attributes are set after show(): bottom gravity, full screen width and no decor
        // padding.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    public void releaseThumbs() {
        if (thumbs != null) {
        }
    }

    public void setName(String name) {
        if (nameEdit != null) {
            nameEdit.setText(name);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name sends nothing but still closes the dialog. Otherwise cameras 0 to 3 each
        // get the name and their own path, so paths must be non-null with four entries.
        String name = nameEdit.getText().toString();
        Log.i(TAG, "onClick:" + name);
        if (name.length() > 0) {
            for (int i = 0; i < 4; i++) {
                CameraConnectPresenter.getInstance().sendCommandWithScene(i, name, paths[i]);
            }
        }
        dismiss();
        releaseThumbs();
    }

    @Override
    public void onClick(View v) {
        // Any view other than those listed, including thumbImg1, opens the viewer at index 0. The
        // save button also publishes photos, then calls the dialog handler with a null dialog and
        // returns before any viewer opens.
        int index = 0;
        CameraConfig.getInstance().setMenuItems(photos);
        switch (v.getId()) {
            case R.id.thumbImg2:
                index = 1;
                break;
            case R.id.thumbImg3:
                index = 2;
                break;
            case R.id.thumbImg4:
                index = 3;
                break;
            case R.id.btnSave:
                onClick(null, R.id.btnSave);
                return;
        }
        Intent intent = new Intent(activity, PictureV2ViewPageActivity.class);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

}
