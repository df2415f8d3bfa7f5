/*
 * Hosts a Tencent X5 WebView page with a JavaScript bridge, a share button and a title bar, and
 * also acts as the bridge's ActivityLauncher and Toaster. onCreate runs initViews, setupWebView
 * and loadStartUrl in that order, so the views exist before the WebView is configured, and the
 * first URL comes from the intent's "url" extra. Link clicks pass through handleUrl, which either
 * opens another activity, dials, or declines so the WebView loads the link itself. After each page
 * finishes, the title is cleaned up and the bridge script is run; for certain URLs a repeating
 * task on the shared handler also polls the page's VR state.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;
import com.solrimex.www.binding.ActivityLauncher;
import com.solrimex.www.binding.Toaster;
import com.solrimex.www.binding.WebViewBridge;
import com.solrimex.www.util.ShareWXUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralvino.animation.ViewAnimator;
import com.ralvino.util.BitmapUtil;
import com.ralvino.util.HashUtil;
import com.ralvino.util.WebServer;
import com.ralvino.view.ReboundScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class X5WebViewActivity extends BaseActivity implements ActivityLauncher, Toaster {
    /**
     * Shared by every callback here and by the subclass, which sends its javascript: calls through
     * it.
     */
    WebView webView;
    TextView titleText;
    Button backButton;
    Button shareButton;
    WebViewBridge jsBridge;
    /**
     * Time of the last back press, read by the subclass for its double-press exit; 0 means no
     * press yet.
     */
    protected long lastBackTime = 0;
    /**
     * Created while the activity is constructed, so runnables posted here run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Holds the current VR poll runnable so it can be removed before a new one is posted and again
     * in onDestroy.
     */
    Runnable vrPollTask;
    protected ReboundScrollView scrollView;
    LinearLayout cacheLayout;
    ImageView cacheImageView;
    boolean cacheEnabled = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initHook();
        setupWebView();
        loadStartUrl();
    }

    private void initHook() {
    }

    /**
     * Must run before setupWebView, which reads webView and shareButton when it builds the bridge.
     */
    private void initViews() {
        setContentView(R.layout.activity_x5webview);
        titleText = (TextView) findViewById(R.id.webview_txt_title);
        titleText = (TextView) findViewById(R.id.x5webview_txt_title);
        backButton = (Button) findViewById(R.id.x5webview_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        shareButton = (Button) findViewById(R.id.x5webview_btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        cacheImageView = (ImageView) findViewById(R.id.cacheImage);
        cacheLayout = (LinearLayout) findViewById(R.id.cacheLayout);
        webView = (WebView) findViewById(R.id.webView1);
    }

    /**
     * Fades the cache overlay out immediately. Only when isBackEnabled() is true does it copy the
     * intent's "title" extra into the header and show the saved snapshot for the intent's URL. If
     * that lookup throws, asset URLs get a bundled placeholder, with set.html getting its own
     * image; other URLs leave the image as it was.
     */
    private void setupHeader() {
        ViewAnimator.getInstance().fadeOut(cacheLayout, 0, 0);
        if (isBackEnabled()) {
            try {
                String title = getIntent().getStringExtra("title");
                if (title != null) {
                    titleText.setText(title);
                }
            } catch (Exception e) {

            }

            try {
                // The path is the cache directory plus the hashed URL, the same name
                // cacheSnapshotTask writes to.
                Bitmap bitmap = BitmapFactory.decodeFile(Config.htmlCacheDir + cacheFileName(getIntent().getStringExtra("url")));
                cacheImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                String url = getIntent().getStringExtra("url");
                if (url.contains("android_asset")) {
                    if (url.contains("set.html")) {
                        cacheImageView.setImageResource(R.drawable.webview_cache_about);
                    } else {
                        cacheImageView.setImageResource(R.drawable.webview_cache);
                    }
                }
            }
        }
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        jsBridge = new WebViewBridge(this, this, this, shareButton);
        // Pages reach the bridge as window.solrimex, the same name the VR poll script calls back
        // through.
        webView.addJavascriptInterface(jsBridge, "solrimex");
        //设置使页面支持缩放
        webSettings.setSupportZoom(true);

        webSettings.setDomStorageEnabled(true);
        //触摸焦点起作用
        webView.requestFocus();
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);

        webSettings.setBuiltInZoomControls(true);

        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        String packageVersion = Config.getVersionName(context());
        // Appends "; SvrWebBrowser /" and the package version name to the WebView's default user
        // agent string.
        String userAgent = webSettings.getUserAgentString() + "; SvrWebBrowser /" + packageVersion;
        webSettings.setUserAgentString(userAgent);

        //禁用长按事件,页面保护
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                Log.i(TAG, "goto:" + url);
                // handleUrl returns false when it did not act on the URL, and only then is the
                // link loaded in this view. Returning true in every case keeps the WebView from
                // loading links on its own.
                boolean result = handleUrl(url);
                if (!result) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, view.getUrl());
                try {

                    String title = view.getTitle();
                    // Titles containing .htm are skipped, so the header keeps its previous text.
                    // Otherwise a title starting with http becomes the fixed fallback, and text
                    // after the first _ (checked before -) is dropped. Example: "Lake View_Site"
                    // becomes "Lake View", and a 20-character result is cut to its first 17
                    // characters plus "...".
                    if (!title.contains(".htm")) {
                        if (title.startsWith("http")) {
                            title = "全景站";
                        } else if (title.contains("_")) {
                            title = getPrefixBefore("_", title);
                        } else if (title.contains("-")) {
                            title = getPrefixBefore("-", title);
                        }

                        if (title.length() > 17) {
                            titleText.setText(title.substring(0, 17) + "...");
                        } else {
                            titleText.setText(title);
                        }
                    }
                } catch (Exception e) {
                    titleText.setText("全景站");
                }

                Log.i(TAG, jsBridge.loadJs());
                // Runs the string from jsBridge.loadJs() as a URL after every finished page, after
                // logging the same string.
                view.loadUrl(jsBridge.loadJs());
                // Polling is scheduled one second after load, and only when the current URL
                // contains the listed host, the loopback address, or "file".
                if (webView.getUrl().contains("i.panostation.example") || webView.getUrl().contains("127.0.0.1") || webView.getUrl().contains("file")) {
                    pollVrState(1000);
                }
            }


            // Does nothing unless isDeePoon() is true. Any earlier task is removed first, so
            // repeated page loads leave a single loop. Each tick asks the page to report its VR
            // flag to the bridge, sets landscape or portrait from jsBridge.webVREn, re-posts
            // itself 1000 ms later, and triggers the page's VR button while jsBridge.webVR is
            // false. loadUrl does not wait for the script, so the flags read in a tick can come
            // from an earlier reply.
            private void pollVrState(int s) {
                if (APP.getInstance().isDeePoon()) {
                    handler.removeCallbacks(vrPollTask);
                    vrPollTask = new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.solrimex.webVR(svpano.get(\"webvr.isenabled\"))");
                            if (jsBridge.webVREn) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                            }
                            handler.postDelayed(this, 1000);
                            if (!jsBridge.webVR) {
                                webView.loadUrl("javascript:svpano.call(\"layer[skin_btn_vr].onclick();\");");
                            }
                        }
                    };
                    handler.postDelayed(vrPollTask, s);
                }
            }
        });
    }


    /**
     * An empty extra loads one fallback list page. A missing extra throws on length(), and the
     * catch loads a different list page.
     */
    private void loadStartUrl() {
        try {
            String url = getIntent().getStringExtra("url");
            if (url.length() > 0) {
                url = resolveUrl(url);
                // URLs containing "update" turn off cache use, so they are fetched from the
                // network.
                if (url.contains("update")) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
                webView.loadUrl(url);
            } else {
                webView.loadUrl("http://www.panostation.example/iclient/list.html");
            }
        } catch (Exception e) {
            webView.loadUrl("http://www.panostation.example/iclient/html/list.html");
        }
    }

    WebServer httpServer;

    /**
     * Creates and starts the server only on the first call; later calls return true without
     * touching it. A false result from startServer or any exception gives false, and onDestroy
     * stops any server that was created.
     */
    private boolean startLocalServer(String panoRoot, int port) {
        boolean result = true;
        try {
            if (httpServer == null) {
                httpServer = new WebServer(panoRoot, port);
                result = httpServer.startServer();
            }
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "startHttpServer:" + e);
        }
        return result;
    }

    private String resolveUrl(String url) {
        if (url.startsWith("svpano://")) {
            url = "file://" + Config.panoDir + "36949/data/index.html?k=a3d564806afc38f1";
        }
        return url;
    }


    /**
     * Returns the text before the first match of split, which String.split treats as a regex.
     * Example: "_abc" gives an empty string, and "abc_" gives "abc".
     */
    private String getPrefixBefore(String split, String string) {
        String[] temp = string.split(split);
        return temp[0];
    }

    /**
     * Back closes the screen when the current URL ends in startPage or there is no history;
     * otherwise it steps back one page. Either way the key is consumed, and all other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView.getUrl() != null && webView.getUrl().endsWith("startPage")) {
                    exitWithAnimation();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        exitWithAnimation();
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private boolean handleUrl(String url) {
        boolean result = true;
        Log.i(TAG, "urlResult:" + url);
        //通过shouldOverrideUrlLoading来判断url的头做逻辑处理,拨打电话
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(intent);
        } else if (url.startsWith("taobao")) {
            // taobao 链接直接拦截,不加载
        } else if (url.startsWith("http://activity")) {
            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            start(intent);
        } else if (url.endsWith("startPage")) {
            exitWithAnimation();
        } else if (url.contains("panostation.example") && url.contains("article") || url.contains(APP.get(R.string.API_ARTICLE_HTML))) {
            Intent intent = new Intent(getApplicationContext(), RichTextViewActivity.class);
            intent.putExtra("url", url);
            start(intent);
        } else if (url.endsWith("#newwindow=true") || webView.getUrl().contains("college")) {
            Intent intent = new Intent(getApplicationContext(), X5WebViewActivity.class);
            intent.putExtra("url", url);
            start(intent);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Sends the current URL to the share dialog, with the college mobile site replaced by its web
     * site, together with the header title and the bridge's description and image URL.
     */
    private void share() {
        String shareUrl = webView.getUrl();
        //大学那边是手机站,把手机站转成网站
        if (shareUrl.equals(APP.get(R.string.COLLEGE_SITE))) {
            shareUrl = APP.get(R.string.COLLEGE_WEB_SITE);
        }
        String content = titleText.getText().toString() + " \n\n " + shareUrl + " \n\n（全景站）";
        ShareWXUtil.getInstance().shareWithDialog(this, shareUrl, titleText.getText().toString(), jsBridge.getDescription(), jsBridge.getImgUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // The overlay fades only while it is still visible, that is while its alpha is above 0.
        if (cacheLayout != null && cacheLayout.getAlpha() > 0) {
            ViewAnimator.getInstance().fadeOut(cacheLayout, 500, 200);
        }
    }

    /**
     * Blanks the page and clears the shared Config.webViewOpen flag before the base class closes
     * the screen.
     */
    @Override
    protected void exitWithAnimation() {
        webView.loadData("", "text/html", "utf-8");
        Config.webViewOpen = false;
        super.exitWithAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the VR poll loop and the local server so neither outlives the activity.
        handler.removeCallbacks(vrPollTask);
        if (httpServer != null) {
            httpServer.stop();
        }
        exitWithAnimation();
    }


    @Override
    public void show(String content) {
        // Implements Toaster with a long Snackbar anchored on the WebView.
        Snackbar.make(webView, content, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Posts the launch to the handler so start can be called from any thread and still launch on
     * the UI thread. The catch retries the same intent once, with the same slide transition.
     */
    @Override
    public void start(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } catch (Exception e) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
    }

    /**
     * Renders the WebView to a bitmap and writes it as a quality-50 JPEG into Config.htmlCacheDir,
     * named by cacheFileName of the current URL; setupHeader reads the same file back. Every
     * failure is swallowed.
     */
    Runnable cacheSnapshotTask = new Runnable() {
        @Override
        public void run() {
            try {
                File cacheFile = new File(Config.htmlCacheDir, cacheFileName(webView.getUrl()));
                Bitmap cache = BitmapUtil.fromView(webView);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(cacheFile);
                    cache.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Debounces snapshots: each call cancels any pending one and reschedules it 800 ms later, so a
     * burst of calls produces one snapshot. Nothing is scheduled when isBackEnabled() is false.
     */
    private void scheduleCacheSnapshot() {
        if (isBackEnabled()) {
            handler.removeCallbacks(cacheSnapshotTask);
            handler.postDelayed(cacheSnapshotTask, 800);
        }
    }

    /**
     * The same URL always yields the same name, which links the snapshot writer to setupHeader's
     * reader.
     */
    private String cacheFileName(String url) {
        return HashUtil.hash(url) + ".jpg";
    }


    @Override
    public Context context() {
        return this;
    }


}
