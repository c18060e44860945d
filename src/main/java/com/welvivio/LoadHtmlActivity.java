/*
 * Builds its WebView in code, puts a custom action bar carrying the title on top, and loads the
 * URL from the intent. Subclasses such as LoadCertificateActivity use the webView field after
 * super.onCreate to add their own listeners.
 */
package com.welvivio;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivio.utils.Constants;

/**
 * Shows a web page in the app: its title (intent_html_page_title) in the action bar and the page
 * itself (intent_html_page_url) in a WebView.
 */
public class LoadHtmlActivity extends BaseActivity {

	/**
	 * Protected so subclasses can reach it; it is assigned in onCreate and is null before then.
	 */
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		setupActionBar(getIntent().getStringExtra(Constants.INTENT_HTML_PAGE_TITLE));

		// Links open inside this WebView rather than in a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(Constants.INTENT_HTML_PAGE_URL));
	}

	/**
	 * This method sets customized action bar for current activity.
	 */
	private void setupActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		// The default icon and title are hidden so the inflated layout's text view and back button
		// fill the bar. The title comes from the caller's extra, and the back button only finishes
		// the activity, without setting a result.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View customNotificationLayout = LayoutInflater.from(this).inflate(
				R.layout.html_page_actionbar_layout, null);
		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);
		((TextView) customNotificationLayout.findViewById(R.id.text)).setText(title);
		ImageButton backButton = (ImageButton) customNotificationLayout.findViewById(R.id.btn_Left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
