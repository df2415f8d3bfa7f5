/*
 * Turns a list of maps into settings card rows. A row whose "tag" is 1 becomes an arrow row with a
 * title, an info text and an icon; any other tag becomes a switch row whose state comes from a
 * Boolean under "info". Each switch carries its whole item map as its tag, so the shared
 * checkListener can tell which row changed.
 */
package com.solrimex.www.v2Activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solrimex.www.R;

import java.util.List;
import java.util.Map;

/**
 * Card List的适配器
 */
public class CardListAdapter extends BaseAdapter {
	/**
	 * Each map needs an Integer "tag" and a "title". Arrow rows also need a String "info" and a
	 * drawable id under "Pic"; switch rows need a Boolean "info".
	 */
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private CompoundButton.OnCheckedChangeListener checkListener;

	public CardListAdapter(Context context,
						   List<Map<String, Object>> items,
                           CompoundButton.OnCheckedChangeListener checkListener) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.checkListener = checkListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null for every position and getItemId returns 0, so item data is not available
	 * through these two methods.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		// A new view is inflated on every call: convertView is ignored and holders are never
		// stored as tags, so no rows are recycled.
		if((Integer) items.get(position).get("tag") == 1) {//this is a row with arrow
			view = this.inflater
					.inflate(R.layout.listview_card_item_black, null);
			CardHolder cardHolder = new CardHolder();
			cardHolder.leftText = (TextView) view
					.findViewById(R.id.listview_card_item_txt_left);
			cardHolder.rightText = (TextView) view
					.findViewById(R.id.listview_card_item_txt_right);
			cardHolder.icon = (ImageView) view.findViewById(R.id.imageView1);
			cardHolder.leftText.setText(""+items.get(position).get("title").toString());
			// An empty info string hides the right-hand text; setText still runs below.
			if(items.get(position).get("info").toString().length() == 0) {
                cardHolder.rightText.setVisibility(View.GONE);
            }
			cardHolder.rightText.setText(items.get(position).get("info").toString());
            cardHolder.icon.setImageResource((Integer) items.get(position).get("Pic"));
		} else { //this is a row with switch
			view = this.inflater
					.inflate(R.layout.listview_card_item_black_swtichbtn, null);
			SwitchHolder switchHolder = new SwitchHolder();
			switchHolder.title = (TextView) view.findViewById(R.id.listview_card_item_txt_left);
			switchHolder.switchButton = (SwitchButton) view.findViewById(R.id.mainV2_set_dialog_item_switch_btn);
			// The listener is attached before the state is set, and setCheckedNoEvent applies the
			// stored value without invoking it, so binding a row never looks like a user toggle.
			switchHolder.switchButton.setOnCheckedChangeListener(checkListener);
			switchHolder.switchButton.setTag(items.get(position));
			switchHolder.title.setText(items.get(position).get("title").toString());
			switchHolder.switchButton.setCheckedNoEvent((Boolean) items.get(position).get("info"));
		}


		return view;
	}

	private class CardHolder {
        TextView leftText;
        TextView rightText;
        ImageView icon;
    }

	private class SwitchHolder {
		TextView title;
		SwitchButton switchButton;
	}
}
