/*
 * Shows plain text in a screen whose action-bar title and body both come from string extras of the
 * starting intent, under keys that ApplicationContextProvider defines. The up arrow closes the
 * screen.
 */
package com.dalvevan.stromtanken;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the text passed as CONTENT under the title passed as TITLE.
 */
public class SimpleTextActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_text_activity);

		getSupportActionBar().setTitle(getIntent().getStringExtra(ApplicationContextProvider.TITLE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView content = (TextView) findViewById(R.id.content);
		content.setText(getIntent().getStringExtra(ApplicationContextProvider.CONTENT));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		// Every menu item is reported as handled, not only home.
		return true;
	}
}
