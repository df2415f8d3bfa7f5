/*
 * Gives app screens a shared layout with a toolbar, an optional share menu and a request for
 * permission to read external storage. onCreate sets the activity_app layout and asks for the
 * permission when it is not yet granted. Subclasses then call initToolbar, which looks the toolbar
 * up in that layout. The stored toolbar is reused later as the anchor for the snackbar shown when
 * the permission is denied. The up arrow and onDestroy both close the screen through the inherited
 * slide-out exit.
 */
package com.solrimex.www.activity.base;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solrimex.www.R;

@SuppressLint("Registered")
public class AppActivity extends BaseActivity {
  /**
   * The request code passed to requestPermissions and matched in onRequestPermissionsResult;
   * results with any other code are ignored.
   */
  private static final int REQUEST_READ_STORAGE = 1;
  protected Toolbar toolbar;
  protected TextView titleView;

  /**
   * Must run after onCreate has set the layout, because it finds the toolbar there. When canBack
   * is true, taps on the up arrow reach the home case in onOptionsItemSelected.
   */
  protected void initToolbar(String title, boolean canBack) {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(title);
    setSupportActionBar(toolbar);
    final ActionBar action = getSupportActionBar();
    if (null != action) {
      action.setDisplayHomeAsUpEnabled(canBack);
      action.setDisplayShowHomeEnabled(true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app);
    // This runs only when the permission is missing. A rationale snackbar appears first if the
    // platform asks for one, and the request is then made either way.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
        Snackbar.make(findViewById(android.R.id.content), "需要读取内存卡文件的权限.", Snackbar.LENGTH_LONG)
            .show();
      }
      android.support.v4.app.ActivityCompat.requestPermissions(this,
          new String[] {"android.permission.READ_EXTERNAL_STORAGE"},
          REQUEST_READ_STORAGE);
    }
  }

  /**
   * Subclasses can return false here, so that onCreateOptionsMenu inflates nothing and returns
   * false, which shows no menu.
   */
  protected boolean isShareMenuEnabled() {
    return true;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (isShareMenuEnabled()) {
      getMenuInflater().inflate(R.menu.menu_share, menu);
      return true;
    }
    return false;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow enabled by initToolbar closes the screen with the slide animation instead of
      // the default up navigation.
      case android.R.id.home:
        exitWithAnimation();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults) {
    switch (requestCode) {
      case REQUEST_READ_STORAGE:
        // An empty result array counts as a denial, as happens when the request is interrupted.
        // The snackbar is anchored on the toolbar field, so initToolbar must already have run.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          Snackbar.make(toolbar, "不被允许读取内存卡文件.", Snackbar.LENGTH_LONG)
              .show();
        }
        break;
      default:
        break;
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    exitWithAnimation();
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }
}
