/*
 * Fetches a URL on a new background thread and reports back through a DialogUtils object and
 * Runnables posted to that object's handler. The constructor reads the handler from callback, so
 * callback must be non-null. setErrorCallback returns this for chaining and has to be called
 * before load or post to take effect.
 */
package com.solrimex.www.util;

import android.os.Handler;

public class UrlLoader {
    String body;
    String url;
    Handler handler;
    Runnable successCallback;
    Runnable errorCallback;
    DialogUtils callback;

    public UrlLoader(String url, final DialogUtils callback, Runnable doAfter) {
        this.url = url;
        this.handler = callback.handler;
        this.successCallback = doAfter;
        this.callback = callback;
    }

    public UrlLoader setErrorCallback(Runnable errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    /**
     * Without an error callback, failures are silently dropped.
     */
    private void notifyError() {
        if (this.errorCallback != null) {
            try {
                handler.post(errorCallback);
            } catch (Exception e1) {
                System.out.println("error in HttpAct doRunErr");
            }
        }
    }

    public void load() {
        System.out.println("get url:start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpHelper.get(url);
                    // An empty result posts only the error callback.
                    if (result.length() == 0) {
                        notifyError();
                        return;
                    }
                    // onResult runs on this background thread; only the Runnables go through
                    // handler.
                    callback.onResult(result);
                    System.out.println("get url:" + result);
                    handler.post(successCallback);
                } catch (Exception e1) {
                    notifyError();
                }

            }

        }).start();
    }

    public void post() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike load, an empty response is not treated as an error here.
                    String result = HttpHelper.post(url, body);
                    callback.onResult(result);
                    handler.post(successCallback);
                } catch (Exception e1) {
                    notifyError();
                }

            }

        }).start();
    }
}
