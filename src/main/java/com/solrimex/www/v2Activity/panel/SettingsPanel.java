/*
 * Builds the settings list from the camera config, the video controller and other app singletons,
 * and handles both row taps and switch toggles. Both kinds of event are routed by the row's title
 * text, so the strings in buildItems and in the handlers must match exactly. The panel is also the
 * positive-button listener of three confirm dialogs: hard decoding, card formatting and WiFi
 * editing. The hardDecodePending and formatPending flags, set before a dialog opens, decide which
 * action onClick runs; when neither is set, onClick takes the WiFi edit path.
 */
package com.solrimex.www.v2Activity.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.WelcomeActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.dialog.DialogHelper;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.SceneNameHelper;
import com.solrimex.www.v2Activity.adapter.CardListAdapter;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.video.VideoV2Controller;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.ralvino.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调节页面直接弹出的setting框
 * 
 */
public class SettingsPanel implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public SettingsPanel(ActivityHost host) {
		super();
		this.listView = (ListViewForScrollView) host.context().findViewById(R.id.mainV2_dialog_v2_set_listview);
		this.host = host;
		this.deviceState = CameraConfig.getInstance();
	}

	private ListViewForScrollView listView;

	ActivityHost host;

	private CameraConfig deviceState;
	List<Map<String, Object>> items;

	/**
	 * CompoundButton的onCheckedChanged事件监听器
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
			boolean isChecked) {
		// Only the row switch is handled, and its tag is cast to the row map so the stored state
		// can be updated in place.
		if (compoundButton.getId() == R.id.mainV2_set_dialog_item_switch_btn) {
			Map item = (Map) compoundButton.getTag();
			// Storing the new state in the row map keeps the switch in the right position when the
			// list redraws its rows.
			item.remove("info");
			item.put("info", isChecked);
			String title = item.get("title").toString();
			if (title.equals("GPS")) {
				this.applyGps(compoundButton, isChecked);
			} else if (title.equals("显示解码信息")) {
				host.video().setShowDecodeInfo(isChecked);
			} else if (title.startsWith("硬解码")) {
				if (isChecked){
					// Switching on only asks for confirmation: the flag and the switch are kept so
					// that onClick can enable MediaCodec, or cancelHardDecode can turn the switch
					// back off. Switching off takes effect at once.
					this.hardDecodePending = true;
					switchView = compoundButton;
					DialogHelper.getInstance().showConfirmDialog(host.context(), "是否打开硬解码? (重启APP生效)", "硬解码可解决手机发热问题,但延迟会因手机差异增加且需要手机支持,如果出现预览画面无法播放,请关闭硬解码.", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						 cancelHardDecode();
							
						}
					}, SettingsPanel.this);
				}else{
					host.video().setMediacodec(false);
					host.video().restartWithAudio(false);
				}
			} else if (title.equals("风扇开关")) {
				CameraConnectPresenter.getInstance().toggleVideo(isChecked);
			} else if (title.equals("拍照前输入场景名")) {
				SceneNameHelper.setFlagEnabled(isChecked);
			} else if (title.contains("预览视频")) {
				CameraOption op = deviceState.getOption(R.string.set_dual_files);
				// A null option means the camera does not offer the dual-files setting, and the
				// user is told the action is unsupported.
				if (op != null) {
					if (isChecked) {
						op.setValue("on");
					} else {
						op.setValue("off");
					}
					CameraConnectPresenter.getInstance().applyOption(op);
				} else {
					host.show("当前版本暂不支持该操作.");
				}
			}
		}
	}
	
	
 CompoundButton switchView;
	/**
	 * Runs from the hard-decode dialog's negative button; it unchecks the remembered switch and
	 * clears the pending flag so that a later onClick does not enable MediaCodec.
	 */
	void cancelHardDecode() {
		if (switchView!=null){
			switchView.setChecked(false);
		}
		this.hardDecodePending = false;
	}
	
	  boolean hardDecodePending=false;

	private void applyGps(CompoundButton compoundButton, boolean enabled) {
		deviceState.setGpsEnabled(enabled);
	}

	/**
	 * 填充所有数据选项项
	 */
	public void showList() {
		CardListAdapter adapter = new CardListAdapter(host.context()
				.getApplicationContext(), buildItems(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onItemSelected(view, items.get(position));

			}
		});
	}

	/**
	 * Handles a tap on a row; the row's "info" is turned into text, so boolean rows arrive here as
	 * "true" or "false".
	 */
	public void onItemSelected(View v, Map<String, Object> item) {
		String title = item.get("title").toString();
		String info = item.get("info").toString();

		// While recording, every row action is blocked and only a notice is shown.
		if (CameraConnectPresenter.getInstance().recording) {
			DialogHelper.getInstance().showConfirmDialog(host.context(),
					"提示", "正在录像无法修改.", null, null);
			return;
		}

		if (title.equals("进入休眠模式")) {
			CameraOption op = CameraConfig.getInstance().getOption(R.string.set_low_power);
			if (op == null) {
				host.show("当前版本暂不支持该操作.");
				return;
			}
			// Sends the sleep value to the camera and then closes all dialogs.
			op.setValue("sleep");
			CameraConnectPresenter.getInstance().applyOption(op);
			host.hideAllDialog();
		} else if (title.equals("检测固件升级")) {
			APP.getInstance().restartAppAndGoTo("update");
		} else if (title.equals("WIFI名称")) {
			// The current value is prefilled, and editKey later tells onClick whether the name or
			// the password was edited.
			showEditDialog(title, info);
		} else if (title.equals("WIFI密码")) {
			showEditDialog(title, info);
		} else if (title.equals("格式化内存卡")) {
			confirmFormat();
		} else if (title.equals("陀螺仪校正")) {
				host.hideAllDialog();
				host.dialogGyroReset().show();
		} else if (title.equals("清除缓存")) {
			APP.getInstance().cleanCache();
			host.show("已清除.");
		} else if (title.equals("自动关机")) {
			showAutoPowerOffDialog(v);
		} else if (title.equals("示例门户")) {
			Uri uri = Uri.parse(APP.get(R.string.INDEX_SITE));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			host.context().startActivity(intent);
		} else if (title.equals("帮助")) {
			Intent intent = new Intent(host.context(),
					WelcomeActivity.class);
			host.context().startActivity(intent);
		} else if (title.equals("应用版本")) {
			host.video().restartActive();
		} else if (title.equals("恢复出厂设置")) {
			// The confirmation is offered only while the camera is connected; otherwise the tap
			// does nothing.
			if (CameraConnectPresenter.getInstance().isCameraConnected()) {
				DialogHelper.getInstance().showConfirmDialog(host.context(),
						"提示", "是否恢复出厂设置", null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								CameraConnectPresenter.getInstance()
										.stopRecording();
							}
						});
			}
		}
	}

	/**
	 * Shows the values of "自动关机" with the current value in the title. A selection writes the text
	 * straight into the tapped row's right-hand view and stores it with setScenesName; the row map
	 * itself is not updated.
	 */
	public void showAutoPowerOffDialog(final View v) {


		MaterialDialog.Builder builder = new MaterialDialog.Builder(host.context());
		builder.title((CharSequence) ("自动关机:" + deviceState.getScenesName()))
				.items(deviceState.getOptionValues("自动关机"))
				.itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog,
							View itemView, int which, CharSequence text) {
						((TextView) v.findViewById(R.id.listview_card_item_txt_right))
								.setText(text);
						deviceState.setScenesName(text.toString());
					}
				}).show();
	}

	 boolean formatPending=false;
	public void confirmFormat() {
		// Set before the dialog opens so that onClick takes the format branch; the negative button
		// clears it.
		formatPending=true;
		DialogHelper.getInstance().showConfirmDialog(host.context(), "提示",
				"是否格式化内存卡", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						formatPending=false;
					}
				}, this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
       {
		dialog.dismiss();
		// The hard-decode flag is checked before formatPending, so if both are set, hard decoding
		// wins; showEditDialog clears formatPending so that the edit branch can be reached.
		if (hardDecodePending){
			this.hardDecodePending  = false;
			host.video().setMediacodec(true);
			host.video().restartWithAudio(true);
		}else if (formatPending){
			CameraConnectPresenter.getInstance().formatCards();
		} else{
			String value;
			try
			{
				// inputField is null once an edit has been applied, so a repeated confirm ends
				// here with a notice.
				value = inputField.getText().toString();
			} catch (NullPointerException e)
			{
				host.show("修改失败#null");
				return;
			}
			if (this.editKey.equals("WIFI名称"))
			{
				if (isValidWifiName(value))
				{
					CameraConfig.getInstance().setIpAddress(value);
				}
				else
				{
					host.show("wifi名称只能输入数字字母下划线.");
					return;
				}
			}
			else
			{
				// Exactly 8 characters is accepted; 7 is rejected. Together with the 16-character
				// input filter, an accepted password has 8 to 16 characters.
				if (value.length() < 8)
				{
					host.show("wifi密码需要大于8位.");
					return;
				}
				else
				{
					CameraConfig.getInstance().setWifiPassword(value);
				}
			}
			// An invalid name or a short password returns before reaching it.
			CameraConnectPresenter.getInstance().setWifiInfo();
			// Cleared so that a later onClick without a fresh edit dialog takes the null branch.
			inputField = null;
		}
	}

	/**
	 * Examples: "cam_1" and "a$b" pass, "1cam" fails on its first digit, "a b" fails on the space.
	 */
	public boolean isValidWifiName(String name)
	{
		char c;
		boolean b = false;
		// An empty name returns false without entering the loop.
		if(name.length() != 0){
		for (int i = 0; i < name.length(); i++)
		{

			c = name.charAt(i);
			// 只允许字母、数字和 - _ $,且首字符不能是数字
			if ((c != '-')
					&& (c != '_')
					&& ((((c < 'a') || (c > 'z'))
							&& ((c < 'A') || (c > 'Z'))
							&& (c != '_') && (c != '$')
							&& ((c < '0') || (c > '9')))
					|| ((i == 0) && (c >= '0') && (c <= '9')))) {
				return b;
			}

		}
		b=true;
	}
		return b;
	}

	private String editKey;
	EditText inputField;

	private void showEditDialog(String title, String currentValue) {
		// Clearing formatPending here lets onClick take the edit branch for this dialog.
		formatPending=false;
		this.editKey = title;
		EditText input = new EditText(host.context());
		input.setText(currentValue.toString());
		InputFilter[] filters = new InputFilter[1];
		// Input is limited to 16 characters.
		filters[0] = new InputFilter.LengthFilter(16);
		input.setFilters(filters);
		inputField = input;
		DialogHelper.getInstance().showEditDialog(host.context(), input, "修改"+title, null, null, SettingsPanel.this);
	}
	
	

	
	/**
	 * Builds an AlertDialog around the given EditText, with "取消" wired to neutral and "确定" to
	 * confirm; the message is added only when msg is not null.
	 */
	public void showInputDialog(Context context, EditText editText,
			String title, String msg, DialogInterface.OnClickListener neutral,
			DialogInterface.OnClickListener confirm) {
		android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(
				context);
		dlg.setTitle(title);
		if (msg != null) {
			dlg.setMessage(msg);
		}
		dlg.setView(editText);
		dlg.setNegativeButton("取消", neutral);
		dlg.setPositiveButton("确定", confirm);
		dlg.show();
	}

	/**
	 * 创建设置列表数据
	 */
	private List<java.util.Map<String, Object>> buildItems() {
		// A fresh list is built on each call; the click handler in showList indexes into it by
		// position, so the row order here is the display order.
		items = new ArrayList<java.util.Map<String, Object>>();
		Map<String, Object> item;
		VideoV2Controller video = host.video();
		
		// 优先显示相关可配置的
		item = new HashMap<String, Object>();
		item.put("title", "进入休眠模式");
		item.put("info", "");
		// Rows with tag 0 are the switch rows matched in onCheckedChanged; tag 1 rows carry text
		// info and a Pic drawable.
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "预览视频\n建议使用低速卡关闭此选项");
		item.put("tag", 0);
		CameraOption option = deviceState.getOption(R.string.set_dual_files);
		// When the camera lacks the dual-files option, the switch shows as off.
		if (option ==null){
			item.put("info", false);
		}else{
			item.put("info", option.isOn());
		}
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "风扇开关");
		item.put("tag", 0);
		item.put("info", deviceState.isVideoEnabled());
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "自动关机");
		item.put("info", deviceState.getScenesName());
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "格式化内存卡");
		item.put("info", "");
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "陀螺仪校正");
		item.put("info", "");
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title",  "清除缓存");
		item.put("info", "");
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "恢复出厂设置");
		item.put("info", "");
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "硬解码 (不发热)");
		item.put("tag", 0);
		// With no video controller, "info" is the text "未知" rather than a boolean.
		if (video==null){
			item.put("info",  "未知");
		}else{
			item.put("info",host.video().isMediacodec());
		}
		items.add(item);
		

		item = new HashMap<String, Object>();
		item.put("title", "显示解码信息");
		item.put("tag", 0);
		if (video==null){
			item.put("info",  "未知");
		}else{
		item.put("info", host.video().isShowDecodeInfo());
		}
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "相机时间");
		item.put("info", deviceState.getCaptureTime());
		item.put("tag", 1);
		// Rows with R.drawable.nothing are display-only and have no handler in onItemSelected.
		item.put("Pic", R.drawable.nothing);
		items.add(item);
		
		item = new HashMap<String, Object>();
		item.put("title", "WIFI名称");
		item.put("info", WifiUtil.getInstance().ssid);
		item.put("tag", 1);
		item.put("Pic", R.drawable.nothing);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "WIFI密码");
		item.put("info", deviceState.getWifiPassword());
		item.put("tag", 1);
		item.put("Pic", R.drawable.nothing);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "网关版本");
		// The gateway version is shown with a " V" prefix.
		item.put("info", " V" + DownloadManager.getInstance().getGatewayVersion());
		item.put("tag", 1);
		item.put("Pic", R.drawable.nothing);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "固件版本");
		item.put("info",
				CameraConfig.getInstance().getCameraVersionsText());
		item.put("tag", 1);
		item.put("Pic", R.drawable.nothing);
		items.add(item);

			item = new HashMap<String, Object>();
			item.put("title", "检测固件升级");
			item.put("info", "");
			item.put("tag", 1);
			item.put("Pic", R.drawable.btn_right);
			items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "应用版本");
		item.put("info",
				Config.getVersionName(host.context()));
		item.put("tag", 1);
		item.put("Pic", R.drawable.nothing);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "帮助");
		item.put("info", "引导页");
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "示例门户");
		// The same site string is opened by onItemSelected when this row is tapped.
		item.put("info", APP.get(R.string.INDEX_SITE));
		item.put("tag", 1);
		item.put("Pic", R.drawable.btn_right);
		items.add(item);

		return items;
	}
}
