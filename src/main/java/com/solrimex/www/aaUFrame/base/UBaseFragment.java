package com.solrimex.www.aaUFrame.base;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.config.Config;
import com.solrimex.www.aaUFrame.constants.Busy;

/**
 * Fragment whose view is the data-bound layout getLayoutId(); initData runs once the view exists.
 * Callbacks still queued on handler are dropped when the fragment is destroyed.
 */
public abstract class UBaseFragment<B extends ViewDataBinding> extends Fragment implements Busy, View.OnClickListener {
    protected final String tag = getClass().getSimpleName();
    protected Handler handler = new Handler();
    /** The album folder on the phone, where camera files are downloaded to and scanned from. */
    protected String configValue = Config.albumDir;

    private B binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public B getBinding() {
        return binding;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }
}
