/*
 * Lists all partners as rows with a coloured dot icon and the partner name. In onCreate it copies
 * the partner map into a list sorted with PartnerComparator. The adapter and the click listener
 * both index that list by position. Tapping a row passes the chosen Partner as an extra under
 * PARTNER to PartnerDetailsActivity.
 */
package com.dalvevan.stromtanken;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvevan.stromtanken.objects.Partner;

import java.util.ArrayList;
import java.util.Collections;

public class PartnerListActivity extends SherlockListActivity {
	/**
	 * Extra key under which the tapped Partner is put into the intent for the details screen.
	 */
	public final static String PARTNER = "com.dalvevan.stromtanken.objects.partner";
	/**
	 * Sorted snapshot taken in onCreate; row positions in getView, getItem and onItemClick index
	 * into this list.
	 */
	ArrayList<Partner> partners;
	
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.my_list_activity_layout);
		mContext = this;
		
		// sort the existing partner objects into an array list
		partners = new ArrayList<Partner>(ApplicationContextProvider.instance().partner.values());
		Collections.sort(partners, new PartnerComparator());
		
		getSupportActionBar().setTitle("Partner");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// list adapter
		setListAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Get a reference to the application context
				final ApplicationContextProvider appDelegate = ApplicationContextProvider
						.instance();

				// retrieve the current partner
				final Partner partner = partners.get(position);

				View v;
				// Recycled row views are reused, and a new row is inflated only when the list has
				// none to offer.
				if (convertView == null) {
					// Inflating without a parent leaves the new row with no layout params, which
					// the check further down makes up for.
					v = (LayoutInflater.from(appDelegate)).inflate(R.layout.partner_list_row, null);
				} else {
					v = convertView;
				}

				// set the icon
				ImageView img = (ImageView) v.findViewById(R.id.partnerColorImg);
				// The icon drawable is found by the name "dot_" plus the partner ident, the same
				// naming the map's marker dialog uses.
				img.setImageResource(appDelegate.getResources().getIdentifier(
						"dot_" + partner.ident, "drawable",
						appDelegate.getPackageName()));
				
				// set partner name
				TextView title = (TextView) v.findViewById(R.id.title);
				title.setText(partner.name);

				// set layout parms
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
				// A freshly inflated row has no params yet, so it gets full width and the height
				// of its title view.
				if (params == null) {
					params = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, title.getLayoutParams().height);
				}
				v.setLayoutParams(params);
				

				return v;
			}
			
			@Override
			public long getItemId(int position) { return 0; }
			@Override
			public Object getItem(int position) {
				return partners.get(position);
			}
			@Override
			public int getCount() {
				return ApplicationContextProvider.instance().partner.size();
			}
		});
		
		// open the partner details on click
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
				// The activity is started through ApplicationContextProvider rather than this
				// activity, and the intent carries FLAG_ACTIVITY_NEW_TASK.
				final Intent intent = new Intent(ApplicationContextProvider.getContext(), PartnerDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(PARTNER, partners.get(position));
				ApplicationContextProvider.instance().startActivity(intent);
			}
		});
	}

	// item selected listener
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the action bar home button is handled; it closes the list.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item is reported as handled, whichever it is.
		return true;
	}
}
