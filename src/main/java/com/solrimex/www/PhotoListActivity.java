/*
 * Shows a grid of photo thumbnails built from a text listing whose path arrives in the launch
 * intent, and fetches missing thumbnails one at a time through broadcasts. onCreate reads the
 * listing into lines, shows a progress dialog and starts a LoadTask thread; buildGridFromLines
 * turns the lines into the parallel keys and fileNames lists, the PhotoItem cells and the adapter.
 * updateItem paints cached thumbnails for the visible cells and queues the rest in pendingIndexes,
 * whose head is sent with requestThumb. ReceiveBroadCast handles the replies: each getThumb reply
 * renames the file, paints its cell and requests the next queued index, and an ok reply renames
 * the full picture and opens PictureViewActivity.
 */
package com.solrimex.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrimex.www.viewimage.PictureViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.AppConfig;
import unnamed.BackClickListener;
import unnamed.CacheManager;
import unnamed.ItemClickListener;
import unnamed.LoadHandler;
import unnamed.LoadTask;
import unnamed.MessageHandler;
import unnamed.PhotoAdapter;
import unnamed.PhotoItem;

public class PhotoListActivity extends Activity {
    private Button backButton;
    private PhotoAdapter adapter;
    /**
     * One cell per grid position, blank padding cells included; keys, fileNames and items grow
     * together, so position n indexes all three.
     */
    private List<PhotoItem> items;
    /**
     * Path from the image_info extra; imageInfo holds the text read from it.
     */
    private String imageInfoPath;
    private String imageInfo;
    private ReceiveBroadCast receiver;
    GridView gridView;
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private Handler messageHandler = new MessageHandler(this);
    public Handler loadHandler;
    CacheManager cacheManager;
    /**
     * Used by the ok broadcast, where oldName inside the downloaded path is replaced by newPrefix,
     * an underscore and oldName.
     */
    public String oldName = "";
    public String newPrefix = "";
    List fileNames;
    /**
     * Copies of fileNames and keys in reverse list order, which is the top-down order of the
     * listing.
     */
    public String fileNameArray[];
    public String keyArray[];
    /**
     * Both counters rise by one on every getThumb reply, including replies whose index lookup
     * fails.
     */
    int loadedCount = 0;
    int processedCount = 0;
    ProgressDialog progressDialog;
    public List keys;
    /**
     * The listing split on newlines; buildGridFromLines never reads index 0.
     */
    private String lines[];
    private List fileIdList;
    /**
     * Grid positions, stored as strings, still waiting for a thumbnail; the head is the one most
     * recently requested.
     */
    List pendingIndexes;

    /**
     * Handles broadcasts for AppConfig.receiverAction; extra act selects the case and extra
     * message carries a percentage or a file path.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("message");
            String act = intent.getStringExtra("act");
            //这里我们只需做一个简单的判断
            if (act.equals("progress")) {
                // Progress only retitles a dialog that already exists, e.g. message 42 gives the
                // title 42%.
                if (progressDialog != null) progressDialog.setTitle(url + "%");
            } else if (act.equals("ok")) {
                // Paths containing thumb are left to the getThumb case.
                if (!url.contains("thumb")) {
                    try {
                        File before = new File(url);
                        // Example: oldName a.jpg and newPrefix K turn /d/a.jpg into /d/K_a.jpg;
                        // replace acts on every occurrence of oldName in the path. Rename errors
                        // are swallowed and the viewer still opens with the new path.
                        url = url.replace(oldName, newPrefix + "_" + oldName);
                        File after = new File(url);
                        before.renameTo(after);
                    } catch (Exception e) {
                    }


                    dismissProgress();
                    openPictureView(url);
                }
            } else if (act.equals("ok_background")) {
                // background downloads need no handling here
            } else if (act.equals("getThumb")) {

                File before = new File(url);
                // Grid position the thumbnail belongs to; it indexes fileNames and keys.
                int i = Integer.parseInt(intent.getStringExtra("i"));
                try {
                    // Prefixes the file name with its key, e.g. name IMG1 with key G10_20_0
                    // becomes G10_20_0_IMG1, the key_name form thumbPath also builds.
                    url = url.replace(fileNames.get(i) + "", keys.get(i) + "_" + fileNames.get(i));
                } catch (Exception e) {
                    // A failed lookup still counts as a reply, and the queue is advanced so the
                    // next request goes out.
                    Log.e("getThumb", "getThumbException :" + e.getMessage().toString());


                    loadedCount++;
                    processedCount++;
                    // Pops the finished head, then asks for the new head, so requests go out one
                    // at a time.
                    if (pendingIndexes.size() > 0) {

                        pendingIndexes.remove(0);
                        if (pendingIndexes.size() > 0) {
                            requestThumb(Integer.parseInt(pendingIndexes.get(0) + ""));
                        }


                    }
                    return;
                }
                File after = new File(url);

                before.renameTo(after);

                loadedCount++;
                processedCount++;
                View view = null;

                ImageView image_view = null;

                try {
                    Log.i("i", i + "");
                    // Child views exist only for visible rows, so a position scrolled off screen
                    // gives a null view and findViewById throws into the catch below.
                    view = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
                    image_view = (ImageView) view.findViewById(R.id.photoalbum_item_image);
                } catch (Exception e1) {
                    // Same queue step as above when the cell is not on screen.
                    if (pendingIndexes.size() > 0) {

                        pendingIndexes.remove(0);
                        if (pendingIndexes.size() > 0) {
                            requestThumb(Integer.parseInt(pendingIndexes.get(0) + ""));
                        }


                    }
                    return;
                }

                // Padding cells have empty names, so only names of two or more characters get a
                // bitmap.
                if (((String) fileNames.get(i)).length() >= 2) {

                    String path = thumbPath(i);
                    Log.i("pathBorad", path);
                    if (fileExists(path)) {

                        try {

                            Log.e("path cacheManager", path + "cacheManager");

                            // The bitmap comes through the shared CacheManager; a read failure is
                            // only logged and the cell keeps its icon.
                            Bitmap bitmap = cacheManager.getBitmap(path);

                            image_view.setImageBitmap(bitmap);
                            Log.e("path setImageBitmap", path + "setImageBitmap");


                        } catch (IOException e) {

                            Log.e("path IOException", e.getMessage().toString() + "x");
                        }
                    }
                    else {
                        Log.e("path fileIsExists", path);

                    }
                    // The queue step runs after painting, whether or not the file was found.
                    if (pendingIndexes.size() > 0) {

                        pendingIndexes.remove(0);
                        if (pendingIndexes.size() > 0) {
                            requestThumb(Integer.parseInt(pendingIndexes.get(0) + ""));
                        }
                    }

                }

            } else if (act.equals("finish")) {


                // The finish act closes the activity.
                finish();
            }

        }

    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    final void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        cacheManager = CacheManager.getInstance(this);
        backButton = (Button) findViewById(R.id.photo_list_btn_back);
        findViewById(R.id.photo_list_txt_title);
        backButton.setOnClickListener(new BackClickListener(this));
        Bundle bundle = this.getIntent().getExtras();
        String jsonString = bundle.getString("json_list");
        Log.i("image_info_text", "image_info_text" + "\n\n" + imageInfo);
        getIntent().getSerializableExtra("config");
        receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.receiverAction);
        // The overload taking the not-exported flag exists from API 33; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        gridView = (GridView) findViewById(R.id.album_gridview);
        loadHandler = new LoadHandler(this);
        imageInfoPath = bundle.getString("image_info");
        Log.i("image_info_path", "image_info_path" + "\n\n" + imageInfoPath);
        // Reads the listing named by the image_info extra and splits it into lines for
        // buildGridFromLines.
        imageInfo = AppConfig.readFile(imageInfoPath);
        lines = imageInfo.split("\n");

        // buildGridFromLines calls dismissProgress once the adapter is set.
        showProgressDialog("加载中...");
        Thread thread_input = new Thread(new LoadTask(this, 1, "showGradeView"));
        thread_input.start();


    }

    /**
     * Paints thumbnails for the visible cells and queues missing ones; type and thumb are not
     * read. Each visible position with a name of two or more characters either gets its cached
     * bitmap or is appended to pendingIndexes, after which the queue head is requested.
     */
    public static void updateItem(PhotoListActivity photoListActivity, int i, int type, String thumb) {
        if (photoListActivity.gridView == null) {
            return;
        }

        int firstVisible = photoListActivity.gridView.getFirstVisiblePosition();
        int lastVisible = photoListActivity.gridView.getLastVisiblePosition();

        for (int position = firstVisible; position <= lastVisible; position++) {
            Log.i("updateItem", "updateItem:" + photoListActivity.gridView.getFirstVisiblePosition() + " " + position);
            //遍历显示的item

            View view = null;
            try {
                // Child indexes are relative to the first visible row, e.g. position 14 with first
                // visible 12 is child 2.
                view = photoListActivity.gridView.getChildAt(position - photoListActivity.gridView.getFirstVisiblePosition());
            } catch (Exception e1) {
                continue;

            }
            ImageView image_view = (ImageView) view.findViewById(R.id.photoalbum_item_image);
            if (((String) photoListActivity.fileNames.get(position)).length() >= 2) {

                String path = photoListActivity.thumbPath(position);
                Log.i("path updateItem", path);
                if (fileExists(path)) {

                    try {

                        Bitmap bitmap = photoListActivity.cacheManager.getBitmap(path);

                        image_view.setImageBitmap(bitmap);


                    } catch (IOException e) {
                        // An unreadable thumbnail file is queued for fetching like a missing one.
                        photoListActivity.pendingIndexes.add(position + "");

                    }
                }
                else {
                    Log.i("path updateItem fileIsExists", path);
                    photoListActivity.pendingIndexes.add(position + "");

                }

            }

        }
        // Starts the serial fetch chain with the current head; each getThumb reply then asks for
        // the next.
        if (photoListActivity.pendingIndexes.size() > 0) {
            photoListActivity.requestThumb(Integer.parseInt(photoListActivity.pendingIndexes.get(0) + ""));

        }
        // The visible range is read again after the loop; it is posted to messageHandler, what
        // holding the first and arg1 the last position, only when it differs from the range read
        // before the loop.
        Message msg = Message.obtain();
        msg.arg1 = photoListActivity.gridView.getLastVisiblePosition();
        msg.what = photoListActivity.gridView.getFirstVisiblePosition();

        msg.obj = "";
        System.gc();
        if (lastVisible == msg.arg1 && firstVisible == msg.what) {
        }
        else {
            photoListActivity.messageHandler.sendMessage(msg);
        }

    }

    /**
     * Sends the refVideo command, closes the activity with the slide-out animation and requests a
     * garbage collection.
     */
    private void refreshAndFinish() {
        AppConfig.sendCommand(this, AppConfig.receiverAction, AppConfig.serviceAction, "refVideo", "");
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        System.gc();
    }

    public static void showProgress(PhotoListActivity photoListActivity, String message) {
        photoListActivity.showProgressDialog(message);
    }

    /**
     * Replaces any open dialog, so at most one is shown; an empty message becomes x and the user
     * cannot cancel the dialog.
     */
    private void showProgressDialog(String message) {
        if ((message.length() <= 0) || (message == null)) {
            message = "x";
        }
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍后");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void setItemView(PhotoListActivity photoListActivity, View view) {
    }

    public static void setItemViewAt(PhotoListActivity photoListActivity, int j) {
    }

    /**
     * Returns false on any exception, e.g. the File constructor throwing for a null path.
     */
    public static boolean fileExists(String path) {
        boolean exists = false;
        try {
            File f = new File(path);
            if (f.exists()) exists = true;
        } catch (Exception e) {
        }
        return exists;
    }

    @SuppressLint("NewApi")
    private void requestThumb(int i) {
        AppConfig.sendIndexedCommand(this, AppConfig.receiverAction, AppConfig.serviceAction, "getThumb", fileNames.get(i) + "", i);
    }

    /**
     * Walks lines from the last down to index 1, so the grid shows the listing bottom-up. A line
     * starting with 1111111 closes a group, one starting with SW adds a photo cell, and any other
     * non-empty line becomes the group name.
     */
    public static void buildGridFromLines(PhotoListActivity photoListActivity) {
        String groupName = "1";
        int groupIndex = 0;
        photoListActivity.fileIdList = new ArrayList<String>();
        photoListActivity.keys = new ArrayList<String>();
        photoListActivity.fileNames = new ArrayList<String>();
        photoListActivity.items = new ArrayList<PhotoItem>();
        photoListActivity.pendingIndexes = new ArrayList();
        List ids = new ArrayList();
        int groupNumber = 1;
        int item_count = 0;
        int lineCount = photoListActivity.lines.length;
        Bitmap iconV = BitmapFactory.decodeResource(photoListActivity.getResources(), R.drawable.photo_icon_camera);
        Bitmap iconVE = BitmapFactory.decodeResource(photoListActivity.getResources(), R.drawable.with_out_pic);
        Log.i("l", lineCount + "listFromFile ");
        for (int i = lineCount - 1; i > 0; i--) {
            if (photoListActivity.lines[i].length() <= 0) {
                continue;
            }
            // Group end: a short group is padded with blank cells up to six, e.g. four photos in
            // group 1 get padding keys 1_4 and 1_5; groups of six or more get none. groupNumber
            // then advances and the cell index restarts at 0.
            if (photoListActivity.lines[i].startsWith("1111111")) {

                // pad the current group up to six cells
                if (groupIndex < 6) {
                    for (int iz = groupIndex; iz < 6; iz++) {

                        photoListActivity.keys.add(groupNumber + "_" + iz);
                        photoListActivity.fileNames.add("");


                        PhotoItem photoItem = new PhotoItem();

                        photoItem.setId(item_count);
                        photoItem.setName("");
                        photoItem.setKey("");
                        photoItem.setBitmap(iconVE);
                        photoListActivity.items.add(photoItem);


                    }
                }
                groupNumber++;
                groupIndex = 0;
                continue;
            }
            else if (photoListActivity.lines[i].startsWith("SW") || photoListActivity.lines[i].startsWith("1111111")) {
                // SW lines are space-separated: field 0 is the file name, and for a group's first
                // photo fields 1 and 2 are appended to the group name, so that line needs at least
                // three fields.
                String[] folderNameArray = photoListActivity.lines[i].split(" ");
                if (groupIndex == 0) {
                    // Example: group name G followed by SW01 10 20 gives G10_20, so the keys run
                    // G10_20_0, G10_20_1 and so on.
                    groupName = groupName + folderNameArray[1] + "_" + folderNameArray[2];
                }

                photoListActivity.fileNames.add(folderNameArray[0]);
                photoListActivity.keys.add(groupName + "_" + groupIndex);

                PhotoItem photoItem = new PhotoItem();
                photoListActivity.fileIdList.add(folderNameArray[0]);

                photoItem.setId(item_count);
                photoItem.setName(folderNameArray[0]);
                photoItem.setKey(groupName + "_" + groupIndex);
                String path = AppConfig.thumbDir + groupName + "_" + groupIndex + "_" + folderNameArray[0] + ".thumb";
                photoItem.setBitmap(iconV);
                photoListActivity.items.add(photoItem);

                groupIndex++;
                item_count++;

                continue;
            }

            // Any other line replaces the group name for the SW lines met after it in this walk,
            // which are the lines above it in the file.
            groupName = photoListActivity.lines[i];

        }

        // Reverses keys and fileNames so the arrays follow the listing top-down, e.g. lists [b, a]
        // become arrays [a, b].
        photoListActivity.keyArray = new String[photoListActivity.keys.size()];
        photoListActivity.fileNameArray = new String[photoListActivity.fileNames.size()];
        for (int i = photoListActivity.keys.size() - 1, j = 0; i >= 0; i--, j++) {

            photoListActivity.keyArray[j] = photoListActivity.keys.get(i) + "";
            photoListActivity.fileNameArray[j] = photoListActivity.fileNames.get(i) + "";
        }

        Bitmap bitmap = BitmapFactory.decodeResource(photoListActivity.getResources(), R.drawable.ic_launcher);
        //调用PhotoAdapter的构造函数
        photoListActivity.adapter = new PhotoAdapter(photoListActivity.items, photoListActivity);
        photoListActivity.adapter.setGridView(photoListActivity.gridView);
        //加载适配器给GridView组件
        photoListActivity.gridView.setAdapter(photoListActivity.adapter);
        //加载事件监听器给GridView组件
        photoListActivity.gridView.setOnItemClickListener(photoListActivity.itemClickListener);
        // Closes the load dialog opened in onCreate.
        photoListActivity.dismissProgress();


        // Posts the initial visible range to messageHandler, what holding the first and arg1 the
        // last position.
        Message msg = Message.obtain();
        msg.arg1 = photoListActivity.gridView.getLastVisiblePosition();
        msg.what = photoListActivity.gridView.getFirstVisiblePosition();

        msg.obj = "";

        photoListActivity.messageHandler.sendMessage(msg);

    }

    /**
     * Looks for each thumbnail as key_name without the .thumb suffix, from the last array index
     * down; every file found is toasted and drawn into the first visible child, so the lowest
     * matching index is the one left showing.
     */
    public static void refreshExistingThumbs(PhotoListActivity photoListActivity) {
        JSONArray listFromBack = null;
        for (int i = photoListActivity.keyArray.length - 1; i >= 0; i--) {
            String path = AppConfig.thumbDir + photoListActivity.keyArray[i] + "_" + photoListActivity.fileNameArray[i];
            if (fileExists(path)) {
                Toast.makeText(photoListActivity, i + "" + "\n\n" + path, 200).show();


                photoListActivity.gridView.getFirstVisiblePosition();
                View view = photoListActivity.gridView.getChildAt(0);

                ImageView image_view = (ImageView) view.findViewById(R.id.photoalbum_item_image);
                try {

                    Bitmap bitmap = photoListActivity.cacheManager.getBitmap(path);
                    image_view.setImageBitmap(bitmap);
                } catch (IOException e) {
                }

            }
        }


    }

    /**
     * Static entry to refreshAndFinish for callers outside the class.
     */
    public static void finishWithRefresh(PhotoListActivity photoListActivity) {
        photoListActivity.refreshAndFinish();

    }

    /**
     * Gives the viewer every name longer than two characters as key and the matching key strings
     * as times, both in listing order, plus the opened file as path.
     */
    private void openPictureView(String url) {

        Intent intent = new Intent(PhotoListActivity.this, PictureViewActivity.class);
        Bundle bundle = new Bundle();
        List picture_keys = new ArrayList();
        List picture_key_times = new ArrayList();

        for (int i = 0; i < fileNameArray.length; i++) {
            if (fileNameArray[i].length() > 2) {
                picture_keys.add(fileNameArray[i]);

                picture_key_times.add(keyArray[i]);
            }
        }
        String[] nameArray = new String[picture_keys.size()];
        String[] nameTimes = new String[picture_keys.size()];

        for (int i = 0; i < picture_keys.size(); i++) {

            nameArray[i] = picture_keys.get(i) + "";
            nameTimes[i] = picture_key_times.get(i) + "";

        }
        bundle.putSerializable("key", nameArray);
        bundle.putSerializable("times", nameTimes);
        intent.putExtras(bundle);
        intent.putExtra("path", url);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the refresh command and closes; every key, back included, is reported as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            refreshAndFinish();
            return false;
        }
        return false;
    }

    /**
     * MediaStore image projection: display name, file data path, longitude, row id, bucket id and
     * bucket display name.
     */
    private static final String[] columns = new String[]{MediaStore.Images.Media.DISPLAY_NAME,

            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    /**
     * Builds thumbDir, key, underscore, name and .thumb, e.g. key G10_20_0 with name IMG1 gives
     * G10_20_0_IMG1.thumb under thumbDir; an out-of-range position yields an empty string.
     */
    private String thumbPath(int i) {
        String path = "";
        try {
            path = AppConfig.thumbDir + keys.get(i) + "_" + fileNames.get(i) + ".thumb";
        } catch (Exception e) {
        }
        return path;
    }
}
