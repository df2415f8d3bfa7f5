/*
 * Draws a horizontal gradient over its whole area as a shadow edge, from fully transparent on the
 * left to a translucent black on the right.
 */
package com.solrimex.www.activity.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

class ShadowView extends View {
  private Drawable shadow;

  public ShadowView(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The drawable is built once on the first draw and reused. Its bounds are reset on every draw
    // so it keeps up with size changes.
    if (shadow == null) {
      shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
          new int[]{0x00000000, 0x17000000, 0x43000000});
    }
    shadow.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
    shadow.draw(canvas);
  }
}
