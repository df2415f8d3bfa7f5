/*
 * Shows the same panorama categories as a pager driven by a side list instead of tabs. setupPager
 * fills the adapter with one PageSectionFragment per title and section id. setupList then binds
 * the titles to the ListView and links list and pager both ways: a row click moves the pager, and
 * each page change scrolls the list and highlights the matching row. The shared state is
 * selectedLayout, the highlighted row; each path resets the previous row before highlighting a new
 * one. A delayed runnable highlights the starting row.
 */
package com.solrimex.www.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solrimex.www.R;
import com.ralvino.panoview.dbmz.PageSectionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanoLeftFragment extends Fragment {
	/**
	 * Bound to the looper of the thread that constructs the fragment; used only to post the
	 * delayed initial highlight.
	 */
	Handler handler = new Handler(){};
	public PanoLeftFragment() {
	}
	/**
	 * Keeps fragments and titles in two lists filled together by addSection, so position i returns
	 * both the page and its title.
	 */
	public class PanoLeftPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> pageTitles = new ArrayList<String>();

		public PanoLeftPagerAdapter(FragmentManager supportFragmentManager) {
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

		/**
		 * Passes every super.getItemPosition(object) result to a Snackbar with duration -2
		 * (Snackbar.LENGTH_INDEFINITE), then returns the same value.
		 */
		@Override
		public int getItemPosition(Object object) {
			Snackbar.make(rootView,""+super.getItemPosition(object),-2).show();
			return super.getItemPosition(object);
		}
	}
	View rootView;
	private Toolbar toolbar;
	/**
	 * Row layout currently highlighted, or null before the first selection.
	 */
	RelativeLayout selectedLayout;
	private static final String[] titles = { "酒店", "样板间", "门店", "航拍", "景区",
			"效果图全景", "施工工艺", "办公场所", "学校", "会所","其他" };
	private static final String[] sectionIds = {"6","7","9","29","10","11",
			"12","13","28","15","14" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_panoview_leftmenu, container, false);
		initViews();
		return rootView;
	}
	private void initViews(){
		toolbar = (Toolbar) rootView.findViewById(R.id.fragment_toolbar);
		ViewPager viewPager = (ViewPager)  rootView.findViewById(R.id.fragment_viewpager);
		// Keeps only one page on each side alive, fewer than PanoFragment keeps.
		viewPager.setOffscreenPageLimit(1);
		if (viewPager != null) {
			setupPager(viewPager);

		}
		ListView listView = (ListView)  rootView.findViewById(R.id.fragment_listView);
		// setupList needs the pager that setupPager has already configured, so this call must come
		// after it.
		setupList(listView,viewPager);


	}
	private void setupPager(ViewPager viewPager) {
		PanoLeftPagerAdapter adapter = new PanoLeftPagerAdapter(getChildFragmentManager());
		for (int i = 0, titlesLength = titles.length; i < titlesLength; i++) {
			adapter.addSection(PageSectionFragment.newInstance(sectionIds[i], toolbar,getActivity()),
					titles[i]);
		}

		viewPager.setAdapter(adapter);
	}
	private void setupList(final ListView listView,final ViewPager viewPager) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		String[] strs = titles;
		for (int i = 0, strs_length = strs.length; i < strs_length; i++) {
			String str = strs[i];
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", str);
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
				R.layout.listview_card_item_name_ssize, new String[] { "name" },
				new int[] { R.id.listview_card_item_txt_left });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View  view, int index,
									long arg3) {
				// The previous row is reset first, so only one row shows the highlight colour.
				if (selectedLayout != null) {
					selectedLayout.setBackgroundResource(R.drawable.leftlist_bg);
				}
				RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.RelativeLayout1) ;
				TextView it = (TextView)view.findViewById(R.id.listview_card_item_txt_left);
				rl.setBackgroundColor(getResources().getColor(R.color.left_menu_bg));
				selectedLayout = rl;
				// When the page changes, setCurrentItem also fires onPageSelected, which
				// highlights the row again by position.
				viewPager.setCurrentItem(index);

			}
		});
		// keep the menu selection in step with the visible page
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// smoothScrollToPosition exists from API level 8; older versions jump with
				// setSelection.
				if (Build.VERSION.SDK_INT >= 8) {
					listView.smoothScrollToPosition(position);
				} else {
					listView.setSelection(position);
				}
				if (selectedLayout != null) {
					selectedLayout.setBackgroundResource(R.drawable.leftlist_bg);
				}
				try {
					// getChildAt counts only visible rows, so the first visible position is
					// subtracted: page 7 with row 3 first visible gives child 4. For a row off
					// screen getChildAt returns null, findViewById throws, and the catch leaves no
					// row highlighted.
					View view = listView.getChildAt(position - listView.getFirstVisiblePosition());

					selectedLayout = (RelativeLayout)view.findViewById(R.id.RelativeLayout1);
					selectedLayout.setBackgroundColor(getResources().getColor(R.color.left_menu_bg));
				}catch (Exception e){

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// highlight the initial menu entry once the list has been laid out
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (selectedLayout != null) {
					selectedLayout.setBackgroundResource(R.drawable.leftlist_bg);
				}
				try {
					// Picks the visible row for the current page, wherever the list has scrolled.
					View view = listView.getChildAt(viewPager.getCurrentItem() - listView.getFirstVisiblePosition());
					selectedLayout = (RelativeLayout)view.findViewById(R.id.RelativeLayout1);
					selectedLayout.setBackgroundColor(getResources().getColor(R.color.left_menu_bg));
				}catch (Exception e){

				}
			}
		};
		// The 2000 ms delay is fixed; if no rows exist by then, the catch in run leaves nothing
		// highlighted.
		handler.postDelayed(runnable,2000);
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
