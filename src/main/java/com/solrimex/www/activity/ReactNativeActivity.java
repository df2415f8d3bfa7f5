/*
 * Empty subclass of BaseActivity; adds no members or behavior.
 */
package com.solrimex.www.activity;

import com.solrimex.www.activity.base.BaseActivity;

public class ReactNativeActivity extends BaseActivity {

}
