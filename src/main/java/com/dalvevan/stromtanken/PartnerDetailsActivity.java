/*
 * Builds a detail screen for one Partner taken from the starting intent. The action bar shows the
 * partner's name with an up arrow, and the logo view gets the partner's drawable when there is
 * one. A single text view holds the name followed by each non-empty address, contact and
 * description field. Tapping up finishes the screen.
 */
package com.dalvevan.stromtanken;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvevan.stromtanken.objects.Partner;

/**
 * Shows the partner passed as PartnerListActivity.PARTNER: its logo, address, contacts and
 * description.
 */
public class PartnerDetailsActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_details_activity);

		// The extra must be present, because the next lines read partner fields without a null
		// check.
		Partner partner = (Partner) getIntent().getSerializableExtra(PartnerListActivity.PARTNER);

		getSupportActionBar().setTitle(partner.name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// without a downloaded logo the layout's placeholder stays
		Drawable logo = partner.getLogo();
		if (logo != null) {
			((ImageView) findViewById(R.id.logo)).setImageDrawable(logo);
		}

		StringBuilder details = new StringBuilder(partner.name);
		// This array fixes the display order. An empty or null field is skipped, so if fax is
		// empty, phone is followed directly by the e-mail, one blank line apart.
		for (String line : new String[] { partner.strasse, partner.plzOrt, partner.telefon, partner.fax, partner.email,
				partner.url, partner.description }) {
			if (line != null && line.length() > 0) {
				details.append("\n\n").append(line);
			}
		}
		((TextView) findViewById(R.id.details)).setText(details);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
