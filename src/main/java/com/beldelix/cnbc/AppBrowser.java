/*
 * Shows content passed in the launching intent inside a WebView with JavaScript enabled. The
 * intent's string extra is either loaded as an http/https address or rendered as inline HTML, and
 * its boolean flag picks the header logo. A WebViewClient subclass shows the progress bar while a
 * page loads and hides it when loading ends. Back presses step through the WebView history before
 * leaving, and the activity finishes whenever it is paused.
 */
package com.beldelix.cnbc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

@SuppressLint("SetJavaScriptEnabled")
public class AppBrowser extends Activity {

	private WebView mWebview;
	/**
	 * These are the extra keys callers put on the launching Intent: the address or HTML goes under
	 * this key and the logo flag under the next.
	 */
	public static String URL_BUNDLE_TO_LOAD = "url";
	public static String BUNDLE_IS_NBC = "isNBC";

	private ProgressBar progressBar;

	private String URL_TO_LOAD = "";

	private boolean isNBC = false;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isNBC = getIntent().getBooleanExtra(BUNDLE_IS_NBC, false);
		URL_TO_LOAD = getIntent().getStringExtra(URL_BUNDLE_TO_LOAD);
		// A blank or whitespace-only string sets no content view, so mWebview and progressBar stay
		// null; the null check in onBackPressed covers that case.
		if (URL_TO_LOAD.trim().length() > 0) {
			setContentView(R.layout.webview);
			if (!isNBC)
				((ImageView) findViewById(R.id.header_logo)).setImageResource(R.drawable.cnbc_logo);
			else
				((ImageView) findViewById(R.id.header_logo)).setImageResource(R.drawable.cnbc_logo_web);
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);

			mWebview = (WebView) findViewById(R.id.customwebview);
			// http and https addresses are loaded directly, anything else is treated as HTML content
			if (URL_TO_LOAD.startsWith("http://") || URL_TO_LOAD.startsWith("https://"))
				mWebview.loadUrl(URL_TO_LOAD);
			else
				mWebview.loadData(URL_TO_LOAD, "text/html", Xml.Encoding.UTF_8.toString());

			mWebview.setWebViewClient(new WebViewClients());
			WebSettings webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {

		if (mWebview != null && mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// Because the activity finishes on every pause, returning to the app never restores this
		// page, and callers must relaunch it with a fresh intent.
		finish();
		super.onPause();
	}

	class WebViewClients extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	}

}
