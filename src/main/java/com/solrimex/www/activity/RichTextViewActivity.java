/*
 * Shows a page, named by the intent's "url" extra, as rich text in a TextView. The cached copy is
 * rendered first, then a fresh copy is requested through Volley with HtmlRequest. Article URLs are
 * rewritten to an API endpoint whose JSON "content" field holds the HTML; that HTML is adjusted,
 * rendered and cached under the original url key, so the next visit starts from the processed
 * copy. Flash or .mp4 content hands the url to X5WebViewActivity and closes this screen. The title
 * can come from the intent, the JSON "title" field or the page's title elements, and tapping an
 * image opens PictureV2Acitvity with that image's URL.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;
import com.solrimex.www.util.HtmlRequest;
import com.solrimex.www.util.RichTextBuilder;
import com.solrimex.www.util.ShareWXUtil;
import com.solrimex.www.v2Activity.activity.PictureV2Acitvity;
import com.ralvino.util.NoSqlHelper;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

@SuppressLint("WrongConstant")
public class RichTextViewActivity extends BaseActivity implements Response.ErrorListener, Response.Listener {
    TextView contentView;
    ProgressBar progressBar;
    Button backButton;
    Button shareButton;
    TextView titleText;
    RichTextBuilder builder;
    /**
     * loadContent replaces this with the intent's "url" extra. It then serves as the cache key, as
     * the target of the .txt check in renderHtml, and as the link that share() sends.
     */
    String url = "";
    String title;
    /**
     * Chooses the JSON path in onResponse. It is set only in loadContent, before the request is
     * queued, so it is fixed before any response arrives.
     */
    boolean isArticle = false;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Must run before loadContent, because every renderHtml call passes this builder as the
        // image getter, and the cached render happens right away.
        builder=new RichTextBuilder().init(this);
        initViews();
        loadContent();
    }

    private void initViews() {
        setContentView(R.layout.activity_richtextview);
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
        shareButton.setVisibility(View.INVISIBLE);
        titleText.setText("");

        contentView = (TextView) findViewById(R.id.richText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void loadContent() {
        try {
            url = getIntent().getStringExtra("url");
            // The cached copy is painted before the network request is made, so a failed fetch
            // still leaves the older content on screen.
            loadCachedContent();
            try {
                title = getIntent().getStringExtra("title");
            } catch (Exception ex) {
                title = null;
            }
            if (title != null) {
                setTitle(titleText, title);
            }
            String requestUrl = url;
            // Example: a url ending "?c=article&id=88" gives id "88", taken from everything after
            // the last "id=", and requestUrl becomes the API_ARTICLE string plus "88". Any text
            // after the id, such as "&x=1", would be carried into the id.
            if (url.contains("article") && url.contains("id=")) {
                shareButton.setVisibility(View.VISIBLE);
                isArticle = true;
                String id = url.substring(url.lastIndexOf("id=") + 3, url.length());
                Log.i(TAG, "loadHtml:" + id);
                requestUrl = APP.get(R.string.API_ARTICLE) + id;
                Log.i(TAG, "loadHtml:" + requestUrl);
            } else if (url.contains(APP.get(R.string.API_ARTICLE_HTML))) {
                // Replaces every occurrence of "details" in the url, not only the first.
                requestUrl = url.replace("details", "detail");

                shareButton.setVisibility(View.VISIBLE);
                isArticle = true;
            }
            HtmlRequest request = new HtmlRequest(requestUrl, this, this);
            // A new queue is made for each activity instance and is stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(request);

        } catch (Exception ex) {
            // Any exception in the setup, including one thrown by the cached render, ends here and
            // shows failure message #3 with the exception text.
            renderHtml("<br><br>加载失败#3.<br><br>" + ex.getMessage());
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        showSnackbar(contentView, "网络连接失败.");
    }

    @Override
    public void onResponse(Object obj) {
        String response = obj.toString();
        String content = "";
        try {
            if (isArticle) {
                JSONObject jsonObject = new JSONObject(response);
                content = "<br>" + jsonObject.getString("content") + "<br>";
                // Adds blank lines after each preformatted block so the following text does not
                // butt against it.
                content = content.replace("</pre>", "</pre><br><br>");
                // Turns relative "upload" image sources into absolute URLs on the site host, so
                // the image getter can fetch them.
                content = content.replace("src=\"upload", "src=\"http://www.panocam.example/upload");
                if (content.contains("application/x-shockwave-flash") || content.contains(".mp4")) {
                    // Flash or video content cannot be shown as rich text, open it in the web view instead
                    fallbackToWebView();
                    return;
                } else {
                    setTitle(titleText, jsonObject.getString("title"));
                    try {
                        renderHtml(content);
                    } catch (Exception ex) {
                        fallbackToWebView();
                    }
                    // Stores the processed HTML, not the raw JSON. This happens even after a
                    // render failure has started the web-view fallback.
                    NoSqlHelper.putString(url, content);
                }
            } else {
                // Non-article responses are rendered and cached exactly as received.
                renderHtml(response);
                NoSqlHelper.putString(url, response);
            }
        } catch (Exception ex) {
            // A failure before content was built leaves any cached render on screen and shows a
            // short message. Otherwise message #1 is rendered.
            if (content.length() == 0 && contentView.getText().length() > 0) {
                content = response.toString();
                showSnackbar(contentView, "加载失败#1.");
            } else {
                renderHtml("<br><br>加载失败#1<br><br>" + ex.getMessage());
            }
        }
        // Reached on success and on both failure branches. Only the Flash or video return skips
        // it, and in that case the activity is finishing.
        progressBar.setVisibility(View.GONE);
    }

    private void loadCachedContent() {
        // On a cache miss the value is null, and renderHtml ignores null.
        renderHtml(NoSqlHelper.getString(url));
    }

    /**
     * Null content is ignored, which covers a cache miss. When several title elements exist, the
     * last one sets the title. URLs ending in .txt take RichText.fromMarkdown; all others take RichText.fromHtml.
     */
    private void renderHtml(String content) {
        if (content != null) {
            try {
                for (Element element : Jsoup.parse(content).select("title")) {
                    setTitle(titleText, element.text());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            (url.endsWith(".txt") ? RichText.fromMarkdown(content) : RichText.fromHtml(content)).imageClick(new OnImageClickListener() {
                @Override
                public void imageClicked(List<String> urls, int position) {
                    Intent intent = new Intent(RichTextViewActivity.this.getApplicationContext(), PictureV2Acitvity.class);
                    // Passes only the tapped image's URL, picked by position from the list the
                    // library supplies.
                    intent.putExtra("url", urls.get(position));
                    startActivity(intent);
                }
            }).imageGetter(builder).scaleType(2).into(contentView);
        }
    }

    private void fallbackToWebView() {
        openWebView(url);
        // Finishing after the web view starts means Back in the web view does not return to this
        // screen.
        finish();
    }

    private void openWebView(String url) {
        Intent intent = new Intent(getApplicationContext(), X5WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The delimiter is a regular expression because String.split is used. Example: ("#",
     * "page#top") gives "page". A subject that starts with the delimiter gives "".
     */
    private String substringBefore(String delimiter, String subject) {
        String[] values = subject.split(delimiter);
        subject = values[0];
        return subject;
    }


    private void share() {
        // Swaps one configured site URL for its web counterpart before sharing. This overwrites
        // the url field for the rest of the activity.
        if (url.equals(APP.get(R.string.COLLEGE_SITE))) {
            url = APP.get(R.string.COLLEGE_WEB_SITE);
        }
        String shareDetail = "这里是关于如何制作云景全景的所有方法，如果您对本平台有任何不了解的地方，不妨看看这里吧！";
        // The share title is the title view's tag with a fixed suffix appended, and the
        // description is a fixed promotional sentence.
        ShareWXUtil.getInstance().shareWithDialog(this, url, titleText.getTag().toString() + " -云景学堂", shareDetail, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // 当前为竖屏，退出全屏
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (newConfig.orientation
                == Configuration.ORIENTATION_LANDSCAPE) { // 当前为横屏，进入全屏
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    @Override
    protected boolean isBackEnabled() {
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Back is consumed and routed through exitWithAnimation so it plays the same slide-out as
        // the back button. All other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, ev);
        }
        exitWithAnimation();
        return true;
    }

    @Override
    protected void exitWithAnimation() {
        finish();
        // Called after finish so the exit uses the push animations instead of the default
        // transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // The queue is null when loadContent threw before creating it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
