/*
 * Lists the allowed values of one camera option and marks its current value. show builds the rows,
 * binds them, and scrolls to the value that matches the current one. A tap writes the chosen value
 * through CameraConfig.setAndSave and then asks the host's first-level menu to refresh so it shows
 * the new value.
 */
package com.solrimex.www.v2Activity.panel;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.ralvino.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调节页面第二级菜单
 * 
 */
public class MenuTwoPanel {
	private static final String TAG = "ListViewDialogMenu2";
	ActivityHost host;
	private ListViewForScrollView listView;

	List<java.util.Map<String, Object>> items;
	int selectedIndex = 0;
	private CameraConfig deviceState;
	/**
	 * Holds the option name given to show, not a value; onItemChosen uses it as the key for
	 * setAndSave.
	 */
	private String selectedValue;

	public MenuTwoPanel(ActivityHost host) {
		this.host = host;
		
		// Looked up once in the host activity's layout, so that view must already exist when the
		// panel is built.
		this.listView = (ListViewForScrollView) host.context().findViewById(
				R.id.mainV2_dialog_menu2_listview);
		this.deviceState = CameraConfig.getInstance();
	}

	/**
	 * 显示数据(点第一级菜单后进入)
	 */
	public void show(String optionName, String optionValue) {
		selectedValue = optionName;
		SimpleAdapter adapter = new SimpleAdapter(host.context()
				.getApplicationContext(), buildItems(optionName, optionValue),
				R.layout.listview_card_item_name_center,
				new String[] { "title" },
				new int[] { R.id.listview_card_item_txt_center });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemChosen(position);

			}
		});
		// selectedIndex was set by buildItems while the adapter was being built a few lines above,
		// so this scrolls to the current value.
		listView.setSelection(selectedIndex);
	}

	/**
	 * 点击二级菜单某个选项
	 */
	private void onItemChosen(int position) {
		Map item = items.get(position);
		// Each row's "title" holds the raw value string, so the tapped value is saved as text
		// under the option name.
		deviceState.setAndSave(selectedValue, item.get("title").toString());
		host.dialogMenu1().refresh();
	}

	/**
	 * 创建二级菜单可选项数据
	 * 
	 * @return 有效的选项
	 */
	private List<java.util.Map<String, Object>> buildItems(String optionName,
			String optionValue) {
		items = new ArrayList<java.util.Map<String, Object>>();
		java.util.Map<String, Object> item;

		Log.i(TAG, "buildOption:" + optionName);
		String[] values = deviceState.getOptionValues(optionName);
		// When the camera is not in auto mode, the "快门" option lists the available shutter values
		// in place of its normal value list.
		if (!CameraConfig.getInstance().isAutoMode()
				&& optionName.equals("快门")) {
			values = deviceState.getAvailableShutters();
		}
		// If several values equal optionValue, the last one is selected. If none match,
		// selectedIndex is 0.
		selectedIndex = 0;
		for (int i = 0; i < values.length; i++) {
			// 默认选中
			if (values[i].equals(optionValue)) {
				// Example: values {"1/30", "1/60"} with optionValue "1/60" leaves selectedIndex at
				// 1.
				selectedIndex = i;
			}
			item = new HashMap<String, Object>();
			item.put("title", values[i]);
			items.add(item);
		}
		return items;
	}

}
