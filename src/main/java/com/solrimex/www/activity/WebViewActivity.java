/*
 * Shows one page in a Tencent X5 WebView under a title bar with a back button and a dial button.
 * onCreate wires the views, sends tel: links to the system dialer instead of loading them, and
 * loads the URL held by APP.getInstance().getLeftUrl(). The back button and the hardware back key
 * both go through exitWithAnimation, which blanks the page before the base class closes the
 * screen.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends BaseActivity {

	WebView webView;

	TextView titleText;

	Button backButton;

	Button callButton;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webView1);
		titleText = (TextView) findViewById(R.id.webview_txt_title);
		webView.getSettings().setJavaScriptEnabled(true);
		// Serves a cached copy when one exists and goes to the network only otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true tells the WebView this callback handled the link itself, either
				// by dialing or by calling loadUrl.
				return true;
			}

			@Override
			public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
				super.onPageFinished(webView, s);
				// The header text is a fixed string resource, not the loaded page's own title.
				titleText.setText(getString(R.string.camera_name));
			}
		});
		webView.loadUrl(APP.getInstance().getLeftUrl());

		backButton = (Button) findViewById(R.id.webview_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnimation();
			}
		});
		callButton = (Button) findViewById(R.id.webview_btn_call);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			exitWithAnimation();
		}
		// Returns false even for the back key, leaving the event unconsumed after
		// exitWithAnimation has been called.
		return false;
	}

	@Override
	protected void exitWithAnimation() {
		// Loading empty HTML replaces the current page content before the activity is finished.
		webView.loadData("", "text/html", "utf-8");
		super.exitWithAnimation();
	}
}
