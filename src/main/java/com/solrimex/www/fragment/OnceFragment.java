/*
 * Plain page fragment that inflates the shared section layout; setSection stores an index and a
 * title in fields, and each lifecycle override only calls super.
 */
package com.solrimex.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.www.R;

public class OnceFragment extends Fragment {

	View rootView;
	int sectionIndex;
	String sectionTitle;

	public OnceFragment() {
	}

	/**
	 * Call this before the fragment is added. The values live only in fields, not in arguments, so
	 * a fragment recreated by the system gets 0 and null.
	 */
	public void setSection(int index,String title) {
		sectionIndex = index;
		sectionTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_section, container, false);
		return rootView;
	}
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
