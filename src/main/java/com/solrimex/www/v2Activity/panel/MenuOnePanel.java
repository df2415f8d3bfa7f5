/*
 * Builds the first-level list of camera options from the shared CameraConfig instance and shows it
 * in a list view, one row per option with its name and current value. populateList rebuilds the
 * items list and binds it through a SimpleAdapter, with this panel as the click listener. On a
 * tap, onItemClick saves the current scroll offset for restoreScroll and passes the tapped row's
 * map to the host's second-level menu. populateList has to run before any click, because clicks
 * index straight into the items list it builds.
 */
package com.solrimex.www.v2Activity.panel;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.solrimex.www.R;
import com.solrimex.www.base.ScrollPosition;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.ralvino.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调节页面第一级菜单
 * 
 */
public class MenuOnePanel extends ScrollPosition implements
		android.widget.AdapterView.OnItemClickListener {
	private static final String TAG = "ListViewDialogMenu1";

	ActivityHost host;

	List<java.util.Map<String, Object>> items;
	private CameraConfig cameraConfig;
	/**
	 * Offset saved in onItemClick and reapplied by restoreScroll; it stays 0 until the first
	 * click.
	 */
	int scrollY = 0;

	// 恢复列表滚动位置
	Runnable restoreScroll = new Runnable() {
		@Override
		public void run() {
			MenuOnePanel.this.listView.scrollTo(0, scrollY);
		}
	};

	public MenuOnePanel(ActivityHost host, ListViewForScrollView list) {
		super();
		// listView is not declared in this class, so this assigns the field inherited from
		// ScrollPosition.
		this.listView = list;
		this.host = host;
		this.cameraConfig = CameraConfig.getInstance();
	}

	/**
	 * 填充所有数据选项项
	 */
	public void populateList(boolean withTag) {
		// The three keys fill the left text, right text and arrow image of each row, in that
		// order; buildItems runs here, so items always matches the adapter's rows.
		SimpleAdapter adapter = new SimpleAdapter(host.context()
				.getApplicationContext(), buildItems(withTag),
				R.layout.listview_dialog_menu1_item, new String[] { "title",
						"info", "Pic" }, new int[] {
						R.id.listview_dialog_item_txt_left,
						R.id.listview_dialog_item_txt_right,
						R.id.listview_dialog_item_img });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 点击进入下一级菜单
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		scrollY = getScrollOffset();
		Log.i(TAG, "onItemClick:scrollY:" + scrollY);

		// The adapter was built from this same list, so position maps one-to-one onto items.
		Map<String, Object> item = items.get(position);
		host.dialogMenu2().open(item);
	}

	/**
	 * 生成菜单项
	 */
	private List<java.util.Map<String, Object>> buildItems(boolean withTag) {
		items = new ArrayList<java.util.Map<String, Object>>();
		Map<String, Object> item;
		if (withTag) {
			for (int i = 0; i < cameraConfig.options.size(); i++) {
				CameraOption option = cameraConfig.options.get(i);

				// With withTag true, a row appears when the option is enabled, or when the global
				// showAllOptions flag is set and the option has a default; a disabled option
				// without a default is always left out.
				if (option.isEnabled() || (CameraConfig.showAllOptions && option.hasDefault)) {
					item = new HashMap<String, Object>();
					item.put("title", option.getName());
					item.put("info", option.getValue());
					item.put("Pic", R.drawable.btn_dialog_right);
					items.add(item);
				}
			}

		} else {
			for (int i = 0; i < cameraConfig.options.size(); i++) {
				CameraOption option = cameraConfig.options.get(i);
				// With withTag false, locked options are listed, plus options marked isDirty when
				// showAllOptions is set.
				if (option.isLocked() || (CameraConfig.showAllOptions && option.isDirty)) {
					item = new HashMap<String, Object>();
					item.put("title", option.getName());
					item.put("info", option.getValue());
					item.put("Pic", R.drawable.btn_dialog_right);
					items.add(item);

				}
			}
		}

		return items;
	}
}
