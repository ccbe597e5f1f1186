/*
 * Shows the stations in a list, ordered by StationComparator and cut to a count that update
 * derives from the result selection setting. onCreate first asks the application to sync, then
 * computes that count. It also wires the action bar spinner, which switches to the map activity or
 * stays on the list. It installs an adapter that reads the shared station list by position and
 * opens a details dialog on tap. The adapter's size is nofResultsInRadius, so only that many
 * leading stations appear. onRestart resets the search view and recomputes the count when a
 * setting changed.
 */
package com.dalvevan.stromtanken;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalvevan.stromtanken.objects.Partner;
import com.dalvevan.stromtanken.objects.Station;

import java.text.DecimalFormat;
import java.util.Collections;

public class MyListActivity extends SherlockListActivity {

	/**
	 * Dialogs need an activity context, so this holds the activity itself.
	 */
	Context mContext;

	/**
	 * Number of leading stations the adapter shows; set by update.
	 */
	private int nofResultsInRadius;

	private SearchView mSearchView;

	private MenuItem mSearchItem;
	/**
	 * update recomputes only while this is false; onRestart clears it when settings changed.
	 */
	private boolean initalized;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sync runs before the layout, so stale or missing data is requested as soon as the list
		// opens.
		ApplicationContextProvider.instance().sync(this);

		setContentView(R.layout.my_list_activity_layout);
		
		mContext = this;
		ApplicationContextProvider.instance().setCurrentActivity(this);
		nofResultsInRadius = 0;
		// Runs before setListAdapter, so getListAdapter is still null here and update skips the
		// notify.
		update();
		
		ApplicationContextProvider.instance().customizeActionbar(getSupportActionBar(), new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Items 0 to 2 are map types: the choice is stored and the map activity is started
				// through the application context, hence the new-task flag.
				if (itemPosition == ApplicationContextProvider.MAPTYPE_MAP || itemPosition == ApplicationContextProvider.MAPTYPE_SATELLITE || itemPosition == ApplicationContextProvider.MAPTYPE_HYBRID) {
					ApplicationContextProvider.instance().setDisplay(ApplicationContextProvider.DISPLAY_MAP);
					ApplicationContextProvider.instance().setMapType(itemPosition);
					Intent intent = new Intent(ApplicationContextProvider.getContext(), MyMapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContextProvider.instance().startActivity(intent);
				} else if (itemPosition == 3) {
					ApplicationContextProvider.instance().setDisplay(ApplicationContextProvider.DISPLAY_LIST);
					update();
				}
				return false;
			}
		});

		setListAdapter(new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
				ApplicationContextProvider appDelegate = ApplicationContextProvider.instance();
				// Positions index straight into the shared list, so getCount must not exceed its
				// size.
				Station station = appDelegate.stations.get(position);
				View view = convertView;
				if (view == null) {
					LayoutInflater vi = LayoutInflater.from(appDelegate);
					view = vi.inflate(R.layout.my_list_row, null);
				}
				ImageView img = (ImageView) view.findViewById(R.id.partnerColorImg);
				img.setImageResource(
	            appDelegate.getResources().getIdentifier("dot_"+appDelegate.partner.get(station.partnerId).ident + (station.kostenpflichtig ? "_e" : ""), "drawable", appDelegate.getPackageName()));
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(appDelegate.partner.get(station.partnerId).name);
				TextView address = (TextView) view.findViewById(R.id.address);
				address.setText(station.street+"\n"+station.plz+" "+station.city);
				TextView distance = (TextView) view.findViewById(R.id.distance);
				DecimalFormat df = new DecimalFormat("#.##");
				// Shows up to two decimals, so 3.456 displays as 3.46 km.
				distance.setText(df.format(station.currentDistanceToStart)+" km");
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
				// A freshly inflated row has no list layout params, so one is built with full
				// width and the summed heights of the title and address views.
				if (params == null) {
					params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, title.getLayoutParams().height+address.getLayoutParams().height);
				}
				view.setLayoutParams(params);
				return view;
			}

			public long getItemId(int position) {
				// Every row reports id 0, so the click listener works by position.
				return 0;
			}

			public Object getItem(int position) {
				return ApplicationContextProvider.instance().stations.get(position);
			}

			public int getCount() {
				return nofResultsInRadius;
			}
		});
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApplicationContextProvider appDelegate = ApplicationContextProvider.instance();
				Station station = appDelegate.stations.get(position);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(station.title());
				// Details and the navigation button are added only when the station has a
				// subtitle; otherwise the dialog shows just the title.
				if (station.subtitle() != null) {
		            dialog.setIcon(appDelegate.getResources().getIdentifier("dot_"+appDelegate.partner.get(station.partnerId).ident, "drawable", appDelegate.getPackageName()));
		    		View child = LayoutInflater.from(appDelegate).inflate(R.layout.alert_content, null);
		    		TextView text = (TextView) child.findViewById(R.id.subTitel);
		    		text.setText(station.detailedInfo());
		    		ImageButton imgbtn = (ImageButton) child.findViewById(R.id.detailsButton);
		    		// The tag carries the station to the click handler, which starts navigation.
		    		imgbtn.setTag(station);
		    		imgbtn.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							ApplicationContextProvider.instance().navigateTo((Station) v.getTag());
						}
					});
		    		dialog.setView(child);
				}
	    		dialog.show();

			}
		});
	
	}

	protected void onRestart() {
		super.onRestart();
		ApplicationContextProvider.instance().setCurrentActivity(this);

		// mSearchView and mSearchItem are set in onCreateOptionsMenu, so this relies on the menu
		// having been created before a restart.
		mSearchView.setQuery("", false);
		mSearchView.setIconified(true);
		mSearchItem.collapseActionView();

		// Settings changed in another activity are picked up here by clearing initalized so that
		// update recomputes.
		if (ApplicationContextProvider.instance().mapConfigChanged) {
			initalized = false;
			update();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.list, menu);

		mSearchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) mSearchItem.getActionView();

		mSearchView.setIconified(true);

		ApplicationContextProvider.instance().setupSearchView(mSearchView, this);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			// Each menu target is started from the application context, so each intent needs
			// FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(ApplicationContextProvider.getContext(), MyPreferenceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (item.getItemId() == R.id.action_partner) {
			Intent intent = new Intent(ApplicationContextProvider.getContext(), PartnerListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (item.getItemId() == R.id.action_infos) {
			Intent intent = new Intent(ApplicationContextProvider.getContext(), SimpleTextActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Text and title travel as CONTENT and TITLE extras, the keys defined on the
			// application class.
			intent.putExtra(ApplicationContextProvider.CONTENT, ApplicationContextProvider.instance().getString(R.string.infos));
			intent.putExtra(ApplicationContextProvider.TITLE, ApplicationContextProvider.instance().getString(R.string.infoTitle));
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (item.getItemId() == R.id.action_impressum) {
			Intent intent = new Intent(ApplicationContextProvider.getContext(), SimpleWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ApplicationContextProvider.CONTENT, ApplicationContextProvider.instance().getString(R.string.impressum));
			intent.putExtra(ApplicationContextProvider.TITLE, ApplicationContextProvider.instance().getString(R.string.impressumTitle));
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (item.getItemId() == R.id.action_register) {
			Intent intent = new Intent(ApplicationContextProvider.getContext(), RegisterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (item.getItemId() == R.id.action_update) {
			// The update item reuses sync, which fetches only when data is over a day old or
			// empty.
			ApplicationContextProvider.instance().sync(this);
		} 
		
		return super.onOptionsItemSelected(item);
	}

	public void update() {
		if (!initalized) {
			ApplicationContextProvider appDelegate = ApplicationContextProvider.instance();
			appDelegate.updateStations();
			// updateStations rebuilds the list first, so the sort and the count work on current
			// data.
			Collections.sort(appDelegate.stations, new StationComparator());
			Station station;
			nofResultsInRadius = 0;
			// With RESULT_SELECTION_ALL the count is the whole list, and the loop below adds
			// nothing because neither branch matches.
			if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_ALL) {
				nofResultsInRadius = ApplicationContextProvider.instance().stations.size();
			}
			for (int i = 0; i < appDelegate.stations.size(); i++) {
				station = appDelegate.stations.get(i);
				Partner partner = appDelegate.partner.get(station.partnerId);
				// Stations of unselected partners are skipped without stopping the loop.
				if (partner.isSelected()) {
					if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS) {
						// The break relies on the comparator order putting stations inside the
						// radius first. Example: radius 10 with distances 2, 7 and 12 counts 2,
						// then stops at 12.
						if (appDelegate.getRadius() > station.currentDistanceToStart) {
							nofResultsInRadius++;
						} else {
							break;
						}
					} else if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS) {
						nofResultsInRadius++;
						// Stops once the count reaches nofResults, so 5 with 12 matching stations
						// shows 5. A setting of 0 never matches, so every matching station is
						// counted.
						if(nofResultsInRadius == appDelegate.getNofResults()) {
							break;
						}
					}
				}
			}
			// The adapter is null on the first call from onCreate; later calls refresh the visible
			// rows.
			if (getListAdapter() != null) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}
}
