/*
 * newInstance stores the section id and the bar's view id in the arguments, and also keeps the bar
 * view itself in a field. After the fragment is recreated only the arguments remain, so
 * onScrollChanged falls back to findBar, which looks the id up in the activity. onCreateView
 * builds the view in code: a WebView filling a FrameLayout, with a centered ProgressBar shown from
 * onPageStarted until onPageFinished. The WebViewClient keeps only the section URL itself in the
 * WebView and sends any other navigation to X5WebViewActivity under the extra "url". onDestroyView
 * destroys the WebView.
 */
package com.ralvino.panoview.dbmz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrimex.www.R;
import com.solrimex.www.activity.X5WebViewActivity;

/**
 * One section (category) of the panorama site: its list page (R.string.section_list_url with the
 * section id) in a WebView. A link opens in X5WebViewActivity. The bar given by the host (a
 * toolbar or the tab bar) is hidden while the page scrolls down and shown again when it scrolls
 * up.
 */
public class PageSectionFragment extends Fragment {
    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_BAR_ID = "bar_id";

    private View bar;
    private WebView webView;

    public static PageSectionFragment newInstance(String sectionId, String title, View bar, Context context) {
        PageSectionFragment fragment = new PageSectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, sectionId);
        // A missing bar is stored as View.NO_ID, which makes findBar return null.
        args.putInt(ARG_BAR_ID, bar == null ? View.NO_ID : bar.getId());
        fragment.setArguments(args);
        // The view is kept only in this field, not in the arguments.
        fragment.bar = bar;
        return fragment;
    }

    public static PageSectionFragment newInstance(String sectionId, View bar, Context context) {
        return newInstance(sectionId, null, bar, context);
    }

    private String getSectionId() {
        return getArguments() == null ? null : getArguments().getString(ARG_SECTION_ID);
    }

    private View findBar() {
        int barId = getArguments() == null ? View.NO_ID : getArguments().getInt(ARG_BAR_ID, View.NO_ID);
        // Returns null when there is no bar id or the fragment is not attached to an activity.
        return barId == View.NO_ID || getActivity() == null ? null : getActivity().findViewById(barId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        final ProgressBar progressBar = new ProgressBar(context);
        webView = new WebView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (bar == null) {
                    // Resolved lazily on the first scroll, once the activity's views exist.
                    bar = findBar();
                }
                if (bar != null) {
                    // Scrolling down past the top hides the bar: t 120 after oldt 100 gives GONE,
                    // while t 100 after oldt 120, or any t of 0, gives VISIBLE.
                    bar.setVisibility(t > oldt && t > 0 ? View.GONE : View.VISIBLE);
                }
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        // The section id is formatted into the list URL resource; this needs the fragment
        // attached, since it reads resources.
        final String sectionUrl = getString(R.string.section_list_url, getSectionId());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the exact list URL stays in this WebView; a different query string counts
                // as another link.
                if (url.equals(sectionUrl)) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                // Returning true tells the WebView not to load the URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = android.view.Gravity.CENTER;
        root.addView(progressBar, progressParams);
        webView.loadUrl(sectionUrl);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Cleared so nothing later touches the destroyed WebView.
            webView = null;
        }
        super.onDestroyView();
    }
}
