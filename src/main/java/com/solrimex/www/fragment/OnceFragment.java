package com.solrimex.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.www.R;

/**
 * Inflates fragment_section. setSection only stores an index and a title in fields.
 */
public class OnceFragment extends Fragment {

	View rootView;
	int sectionIndex;
	String sectionTitle;

	public OnceFragment() {
	}

	public void setSection(int index,String title) {
		sectionIndex = index;
		sectionTitle = title;
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_section, container, false);
		return rootView;
	}
	@Override
	public void M() {
		super.M();
	}

	@Override
	public void L() {
		super.L();
	}

	@Override
	public void N() {
		super.N();
	}

	@Override
	public void j() {
		super.j();
	}

	@Override
	public void i() {
		super.i();
	}

	@Override
	public void h() {
		super.h();
	}
}
