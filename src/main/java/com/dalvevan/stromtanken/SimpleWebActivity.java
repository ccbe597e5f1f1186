/*
 * Shows an HTML string in a WebView under an action-bar title. Both come from string extras of the
 * starting intent, and the up arrow closes the screen.
 */
package com.dalvevan.stromtanken;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the HTML passed as CONTENT under the title passed as TITLE.
 */
public class SimpleWebActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_web_activity);

		getSupportActionBar().setTitle(getIntent().getStringExtra(ApplicationContextProvider.TITLE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView) findViewById(R.id.webview);
		// With no base URL, relative links in the page have nothing to resolve against. The extra
		// is rendered as UTF-8 HTML, so its markup is interpreted, not shown as text.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(ApplicationContextProvider.CONTENT), "text/html", "UTF-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
