/*
 * Builds a tabbed pager of panorama categories: onCreateView inflates the layout, and initViews
 * wires a ViewPager to a TabLayout. setupPager creates one PageSectionFragment per entry of the
 * parallel titles and sectionIds arrays, adding them in order, so page i shows titles[i] and its
 * fragment is created for sectionIds[i]. Every page is given the same toolbar and activity.
 * setupList builds a name list from the same titles.
 */
package com.solrimex.www.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solrimex.www.R;
import com.ralvino.panoview.dbmz.PageSectionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanoFragment extends Fragment {

	/**
	 * Page adapter over two parallel lists. addSection appends to both, so getItem(position) and getPageTitle(i)
	 * read the same index.
	 */
	public class PanoPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> pageTitles = new ArrayList<String>();

		public PanoPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		public void addSection(Fragment fragment, String title) {
			fragments.add(fragment);
			pageTitles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return pageTitles.get(i);
		}
	}
	View rootView;
	private Toolbar toolbar;
	/**
	 * Parallel to sectionIds: both hold 11 entries, and index i pairs a title with an id, so index
	 * 3 pairs the fourth title with "29". setupPager loops over titles.length, so a shorter
	 * sectionIds throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] titles = { "酒店", "样板间", "门店", "航拍", "景区",
			"效果图全景", "施工工艺", "办公场所", "学校", "会所","其他" };
	private static final String[] sectionIds = {"6","7","9","29","10","11",
			"12","13","28","15","14" };
	public PanoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_panoview, container, false);
		initViews();
		return rootView;
	}
	private void initViews(){
		toolbar = (Toolbar) rootView.findViewById(R.id.fragment_toolbar);
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_tabs);
		ViewPager viewPager = (ViewPager)  rootView.findViewById(R.id.fragment_viewpager);
		// Keeps up to four pages on each side of the current one alive, so nearby sections are not
		// rebuilt on each swipe.
		viewPager.setOffscreenPageLimit(4);
		if (viewPager != null) {
			setupPager(viewPager);
			tabLayout.setupWithViewPager(viewPager);
		}
	}
	private void setupPager(ViewPager viewPager) {
		PanoFragment.PanoPagerAdapter adapter = new PanoFragment.PanoPagerAdapter(
				getChildFragmentManager());
		for (int i = 0, titlesLength = titles.length; i < titlesLength; i++) {
			adapter.addSection(PageSectionFragment.newInstance(sectionIds[i], toolbar,getActivity()),
					titles[i]);
		}

		viewPager.setAdapter(adapter);
	}
	private void setupList(ListView listView) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		String[] strs = titles;
		for (int i = 0, strs_length = strs.length; i < strs_length; i++) {
			String str = strs[i];
			// Each title becomes a one-key map under "name", which SimpleAdapter binds to the
			// row's left text view.
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", str);
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
				R.layout.listview_card_item_name_ssize, new String[] { "name" },
				new int[] { R.id.listview_card_item_txt_left });
		listView.setAdapter(adapter);
	}

	/**
	 * onStart through onStop only call super.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
