/*
 * Base for app screens built on a swipe-back parallax activity. It turns swipe-back on or off
 * through an overridable hook. It also shortens long titles, switches fullscreen with orientation,
 * and gives one way to exit with a slide-out animation.
 */
package com.solrimex.www.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.obnonia.parallaxbacklayout.ParallaxActivityBase;
import com.solrimex.www.R;

public abstract class BaseActivity extends ParallaxActivityBase {

  public static final String TAG = BaseActivity.class.getCanonicalName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The hook is read once, at creation. Subclasses return false from isBackEnabled to turn off
    // swipe-back.
    setBackEnable(isBackEnabled());
  }

  /**
   * A 20-character title shows its first 17 characters plus "...". Titles of 17 characters or
   * fewer are shown unchanged. The full title is always kept in the view's tag.
   */
  public void setTitle(TextView view, String title) {
    if(title.length()>17) {
      view.setText(title.substring(0,17)+"...");
    } else {
      view.setText(title);
    }
    view.setTag(title);
  }

  protected void showSnackbar(View view, String message) {
    Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        .show();
  }

  protected boolean isBackEnabled() {
    return true;
  }

  /**
   * The platform only calls this when the activity declares that it handles orientation changes
   * itself. Landscape goes fullscreen and portrait leaves it, while any other orientation keeps
   * the current flags.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    //横竖屏切换
    if (newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
      Log.i(TAG, "现在是竖屏");
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    if (newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
      Log.i(TAG, "现在是横屏");
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  /**
   * The transition is overridden right after finish, so the slide animation applies to this
   * closing.
   */
  protected void exitWithAnimation() {
    finish();
    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
  }
}
