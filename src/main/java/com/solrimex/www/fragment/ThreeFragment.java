package com.solrimex.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.www.R;

/**
 * Inflates fragment_three and holds no state. The overrides below only call super.
 */
public class ThreeFragment extends Fragment {

	public ThreeFragment() {
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_three, container, false);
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
