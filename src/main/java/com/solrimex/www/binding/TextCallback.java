/*
 * Text callback: onResult carries a result message, onFailure a failure message.
 */
package com.solrimex.www.binding;

public interface TextCallback {
    void onResult(String message);

    void onFailure(String message);
}
