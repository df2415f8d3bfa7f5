/*
 * Sets the data-bound layout as content and then hands control to the subclass's initData.
 */
package com.solrimex.www.aaUFrame.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Activity whose content is the data-bound layout getLayoutId(); initData runs once the binding exists.
 */
public abstract class UBaseActivity<B extends ViewDataBinding> extends AppCompatActivity implements View.OnClickListener {
    /**
     * Uses the runtime subclass's simple name, so each screen logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    private B binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initData so getBinding() returns non-null there; before
        // onCreate it returns null.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        initData(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public B getBinding() {
        return binding;
    }
}
