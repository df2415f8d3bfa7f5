/*
 * Settings screen for the connected camera: it takes a Config and a JSON string from the launching
 * intent, shows seven fixed rows (firmware and app version, camera clock, Wi-Fi name and password,
 * card format, gyro calibration) and turns user actions into broadcasts through
 * Config.sendBroadcastMessage. Row clicks are dispatched by title; the name and password rows open
 * a validated edit dialog, format asks for confirmation, and gyro calibration sends a request
 * whose result can be written into its row through refGxyzData. The activity registers itself with
 * MainActivity.mainActivity on create and clears that reference on destroy, and leaving by the
 * back button or back key sends a refresh broadcast before finishing.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetActivity extends Activity {
    ListView listView;
    Button backButton;
    List<Map<String, Object>> settinglist;

    Config config;
    RemoteCam remoteCam;
    String configJson;
    /**
     * Shown in the camera time row; stays "x" when the JSON is missing or has no camera_clock
     * entry.
     */
    String cameraClock = "x";
    /**
     * Set once a name or password change has been broadcast.
     */
    Boolean infoChanged = false;
    /**
     * Counts consecutive taps on the app version row; reset by other information rows and after
     * the hidden message is shown.
     */
    int clickCount = 0;

    private ReceiveBroadCast receiver;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_set);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Failures here are swallowed; config and configJson are assigned before the MainActivity
        // registration, so they keep their values if that call throws, for example when no
        // MainActivity instance exists.
        try {
        /* 
         * take out the config class.
         * 取出Config类
         */
            Intent intent = getIntent();
            config = (Config) intent.getSerializableExtra("config");
            configJson = intent.getStringExtra("json");
            MainActivity.mainActivity.setAppSetActivity(this);
        } catch (Exception e) {
        }


        // Must run before the list is built, because the camera time row reads cameraClock.
        parseCameraClock();
        listView = (ListView) findViewById(R.id.app_set_listview);

        backButton = (Button) findViewById(R.id.app_set_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithRefresh();
            }
        });

        // An empty string leaves the gyro row's info blank until a calibration result arrives.
        loadSettingList("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Map<String, Object> item = new HashMap<String, Object>();
                // Row maps are looked up by list position, so this relies on settinglist matching
                // the adapter built from it.
                item = settinglist.get(position);
                if (item.get("title").toString().equals("格式化内存卡")) {
                    showFormatDialog();
                } else if (item.get("title").toString().equals("关于")) {
                    onSettingClicked(item);
                } else {
                    onSettingClicked(item);
                }
            }
        });
    }

    private void loadSettingList(String calibrationData) {
        SimpleAdapter adapter = new SimpleAdapter(this,
                buildSettingItems(calibrationData), R.layout.listview_card_item_black,
                new String[]{"title", "info", "Pic"},
                new int[]{R.id.listview_card_item_txt_left,
                        R.id.listview_card_item_txt_right, R.id.imageView1});
        listView.setAdapter(adapter);
        // Row 6 is the gyro calibration row, and its child index is relative to the first visible
        // row, e.g. with row 2 at the top it is child 4. Right after setAdapter the rows may not
        // be laid out yet, so a missing child throws and the exception is ignored.
        try {
            int index = listView.getFirstVisiblePosition();
            View headView = listView.getChildAt(6 - index);
            headView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }
    }

    public void refGxyzData(String gxyz) {
        try {
            // Makes row 6 visible, rebinds it into its existing view through the adapter and then
            // overwrites both texts, so the calibration values change only what is on screen; any
            // failure, such as the row being out of view, is ignored.
            int index = listView.getFirstVisiblePosition();
            View headView = listView.getChildAt(6 - index);
            headView.setVisibility(View.VISIBLE);
            ListAdapter adapter = listView.getAdapter();
            adapter.getView(6, headView, listView);

            TextView text1 = (TextView) headView.findViewById(R.id.listview_card_item_txt_left);
            TextView text2 = (TextView) headView.findViewById(R.id.listview_card_item_txt_right);
            text1.setText("陀螺仪校正 " + gxyz);
            String gText = "将2号镜头朝下,放置水平面,当Y接近0,Z接近180时校正成功";
            text2.setText(gText);
        } catch (Exception e) {
        }

    }

    private void onSettingClicked(Map item) {
        String title = item.get("title").toString();
        final String info = item.get("info").toString();

        if (title.equals("WIFI密码")) {
            showEditDialog("Password", info);
        } else if (title.equals("WIFI名称")) {
            showEditDialog("SSID", info);
        } else if (title.equals("陀螺仪校正")) {
            startGyroCalibration();
        } else if (item.get("title").toString().equals(
                "应用版本")) {
            // Hidden counter: the eleventh consecutive tap (count greater than 10) shows the
            // author string and starts over; taps on the edit and gyro rows neither count nor
            // reset it.
            clickCount++;
            if (clickCount > 10) {
                Toast.makeText(this,
                        getResources().getString(R.string.author), Toast.LENGTH_SHORT).show();
                clickCount = 0;
            }
        } else {
            clickCount = 0;
            // Rows with an empty info text show no toast.
            if (item.get("info").toString().length() > 0) {
                Toast.makeText(this,
                        "" + item.get("info").toString(),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void showEditDialog(final String nameString, final String nameValue) {
        String titleString = "名称";
        // nameString both picks the dialog title and is sent as the broadcast key, so it is
        // expected to be "Password" or "SSID".
        if (nameString.equals("Password")) {
            titleString = "密码";
        }

        final EditText inputServer = new EditText(this);
        inputServer.setMaxLines(1);
        // Only characters from the login_only_can_input string resource can be typed, and the
        // reported input type is the password variation.
        inputServer.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return AppSetActivity.this.getString(R.string.login_only_can_input).toCharArray();
            }
        });


        inputServer.setText(nameValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入WIFI" + titleString)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputServer).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Punctuation is stripped before validation, so the length checks apply to
                        // the cleaned value; a 9-character entry with two punctuation marks
                        // becomes 7 characters and is rejected as a password.
                        String newValue = Config.stripPunctuation(inputServer.getText().toString());
                        if (newValue.length() < 1) {
                            Toast.makeText(AppSetActivity.this,
                                    "请输入信息", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (nameString.equals("Password")) {
                                // Passwords must be 8 to 16 characters inclusive; returning only
                                // skips the broadcast, as the AlertDialog still closes after this
                                // handler.
                                if (newValue.length() < 8) {
                                    Toast.makeText(AppSetActivity.this, "密码不能小于8位", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else if (newValue.length() > 16) {
                                    Toast.makeText(AppSetActivity.this, "密码不能大于16位", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }


                            inputServer.setText(newValue);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                            // The new value is sent from the app-settings action to the main
                            // action with nameString as its key; the toast says it takes effect
                            // after the device restarts.
                            Config.sendBroadcastMessage(getApplicationContext(),
                                    Config.appSetBroadcastAction, Config.mainBroadcastAction,
                                    nameString, newValue);

                            Toast.makeText(getApplicationContext(), "修改成功,重启设备生效.", Toast.LENGTH_SHORT).show();
                            infoChanged = true;
                        }

                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {


                    }
                }).show();

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(inputServer.getWindowToken(), 0);
            // The keyboard is requested again after 250 ms from a timer thread, once the dialog
            // window exists; the task cancels its own timer so it runs once.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    InputMethodManager inputManager = (InputMethodManager) inputServer
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(inputServer, 0);
                }

            }, 250);
        } catch (Exception e) {
        }

    }

    private void startGyroCalibration() {
        // Only sends the request with a status text; the row itself is updated separately through
        // refGxyzData.
        Config.sendBroadcastMessage(this, Config.appSetBroadcastAction, Config.mainBroadcastAction, "setGyro", "正在校正");
    }

    private void showFormatDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定格式化？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the format request is broadcast.
                        dialog.dismiss();

                        Config.sendBroadcastMessage(AppSetActivity.this, Config.appSetBroadcastAction,
                                Config.mainBroadcastAction, "cleanAll", "正在格式化");

                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = builder.create();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();

        // The dialog window is stretched to the display width and given a y offset equal to the
        // display height.
        lp.width = display.getWidth(); // 设置宽度
        lp.y = display.getHeight();
        alertDialog.getWindow().setAttributes(lp);


        alertDialog.show();
    }

    private void parseCameraClock() {
        if (configJson == null) {
            return;
        }
        try {
            JSONObject dataJson = new JSONObject(configJson);
            JSONArray paramArray = dataJson.getJSONArray("param");
            // Entries are visited from last to first and each match overwrites cameraClock, so the
            // first camera_clock entry in the array is the one kept.
            for (int i = paramArray.length() - 1; i >= 0; i--) {
                JSONObject param = paramArray.getJSONObject(i);
                String value = param.toString();
                // Each entry is re-parsed from its string form, and only the first value returned
                // for key is compared.
                String key = Config.jsonToStringArray(new JSONObject(value), "key")[0];
                if (key.equals("camera_clock")) {
                    JSONObject jsonSSID = new JSONObject(value);
                    cameraClock = jsonSSID.getString("camera_clock");
                }

            }
        } catch (JSONException e) {
            // On a parse error cameraClock keeps any value set before it, or "x".
            Toast.makeText(getApplicationContext(), "Json Error",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private List<Map<String, Object>> buildSettingItems(String gText) {
        // A new list replaces the field on each call, so click positions refer to the last list
        // handed to the adapter; the gyro row must stay at index 6 for loadSettingList and
        // refGxyzData.
        settinglist = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", "固件版本");
        map1.put("info", Config.getAppVersion());
        map1.put("Pic", R.drawable.nothing);
        settinglist.add(map1);

        Map<String, Object> mapApp = new HashMap<String, Object>();
        mapApp.put("title", "应用版本");
        mapApp.put("info", Config.getVersionName(getApplicationContext()));
        mapApp.put("Pic", R.drawable.nothing);
        settinglist.add(mapApp);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", "相机时间");
        map2.put("info", cameraClock);
        map2.put("Pic", R.drawable.nothing);
        settinglist.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", "WIFI名称");
        map3.put("info", Config.defaultSsid);
        map3.put("Pic", R.drawable.btn_right);
        settinglist.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", "WIFI密码");
        map4.put("info", Config.defaultPasscode);
        map4.put("Pic", R.drawable.btn_right);
        settinglist.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", "格式化内存卡");
        map5.put("info", "");
        map5.put("Pic", R.drawable.btn_right);
        settinglist.add(map5);

        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", "陀螺仪校正");
        map6.put("info", gText);
        map6.put("Pic", R.drawable.btn_right);
        settinglist.add(map6);

        return settinglist;
    }


    public void registeBroad() {
        receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // Listens on the app-settings action; from Android 13 the receiver is registered as not
        // exported, so broadcasts from other apps do not reach it.
        filter.addAction(config.appSetBroadcastAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void unRegister() {
        // Guarded so calling it before registeBroad does nothing.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("message");


            // The text "finish" closes the screen; any other message is shown as a toast.
            if (result.equals("finish")) {
                finish();
            } else {
                Toast.makeText(AppSetActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves through exitWithRefresh; false is returned for every key, so none is
        // reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithRefresh();
        }

        return false;
    }

    private void exitWithRefresh() {
        // Asks the photo list to refresh its videos, with an empty value, before this screen
        // closes.
        Config.sendBroadcastMessage(this, Config.photoListBroadcastAction, Config.mainBroadcastAction, "refVideo", "");
        this.finishWithAnimation(true);
    }

    private void finishWithAnimation(boolean fromRight) {
        finish();
        // The transition is set right after finish so it applies to this exit.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the back-reference only if MainActivity still exists, so it no longer points at a
        // destroyed activity.
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.setAppSetActivity(null);
    }

}
