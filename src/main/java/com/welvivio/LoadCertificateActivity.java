/*
 * Reuses the parent's WebView screen and adds only a download listener that turns a PDF download
 * into this activity's result.
 */
package com.welvivio;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;

import com.welvivio.utils.Constants;

/**
 * Shows the certificate page, where incomplete CMEs are paid for. When the page leads to the
 * certificate PDF, it finishes with RESULT_OK and the PDF's address in intent_html_page_url, for
 * the caller to download.
 */
public class LoadCertificateActivity extends LoadHtmlActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Other downloads are ignored and the page stays open; only a PDF ends the screen,
				// and its address is handed to the caller rather than fetched here.
				if ("application/pdf".equals(mimetype)) {
					Intent data = new Intent();
					data.putExtra(Constants.INTENT_HTML_PAGE_URL, url);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
