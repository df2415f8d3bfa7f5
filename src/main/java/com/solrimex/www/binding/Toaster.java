/*
 * Shows a message string; WebViewBridge routes its toasts through it.
 */
package com.solrimex.www.binding;

public interface Toaster {
    void show(String message);
}
