/*
 * Receives a status text with an int type and an upload-allowed flag.
 */
package com.solrimex.www.binding;

public interface StatusSink {
    void onStatus(String text, int type, boolean allowUpload);
}
