/*
 * Callback invoked with the BusHolder.FileHolder of a clicked file.
 */
package com.solrimex.www.binding;

import com.solrimex.www.util.BusHolder;

public interface FileClickListener {
    void onClickFile(BusHolder.FileHolder file);
}
