/*
 * Accepts a TextureView for a given surface type and reports surface state codes.
 */
package com.solrimex.www.binding;

import android.view.TextureView;

public interface SurfaceHost {
    void bindSurface(int surfaceType, TextureView surface);
    void onSurfaceState(int state);
}
