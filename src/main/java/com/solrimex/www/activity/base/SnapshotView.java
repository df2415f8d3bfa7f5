/*
 * Draws another view's content onto itself once. setSnapshot stores the view and asks for a
 * redraw.
 */
package com.solrimex.www.activity.base;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class SnapshotView extends View {
  private View snapshot;

  public SnapshotView(Context context) {
    super(context);
  }

  public void setSnapshot(View snapshot) {
    this.snapshot = snapshot;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (snapshot != null) {
      snapshot.draw(canvas);
      // The reference is cleared after one draw, so later redraws show nothing until setSnapshot
      // is called again.
      snapshot = null;
    }
  }
}
