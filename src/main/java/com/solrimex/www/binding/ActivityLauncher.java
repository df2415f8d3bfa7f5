/*
 * Starts activities for callers that hold only a Context source.
 */
package com.solrimex.www.binding;

import android.content.Context;
import android.content.Intent;

public interface ActivityLauncher {
    Context context();

    void start(Intent intent);
}
