/*
 * Empty Activity subclass with no behavior of its own.
 */
package com.solrimex.www.v2Activity.video;

import android.app.Activity;

public class VideoTestActivity extends Activity {
}
