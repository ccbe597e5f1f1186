package com.dalvevan.stromtanken;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalvevan.stromtanken.objects.Partner;
import com.dalvevan.stromtanken.objects.Station;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;

/**
 * Map screen showing charging stations as markers; it hands over to the list activity when the
 * stored display mode is 1.
 */
public class MyMapActivity extends SherlockFragmentActivity {
	private GoogleMap map;
	/**
	 * Cleared whenever markers must be rebuilt; update only redraws the markers and repositions
	 * the camera while this is false or mapConfigChanged is set.
	 */
	private boolean initalized;
	private SearchView mSearchView;
	private Context mContext;
	private MenuItem mSearchItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the marker dialog's builder gets the activity context, not the application
		// context.
		mContext = this;
		ApplicationContextProvider.instance().setCurrentActivity(this);

		// check if list activity is currently displayed
		// if the list activity is to be displayed - simply open a new intent
		// instance of my list activity and finish this one
		if (ApplicationContextProvider.instance().getDisplayMode() == ApplicationContextProvider.DISPLAY_LIST) {
			// finish() does not return, so the rest of onCreate still runs for this activity
			// before it is torn down.
			final Intent intent = new Intent(getApplicationContext(),
					MyListActivity.class);
			startActivity(intent);
			finish();
		}

		// synchronize data
		ApplicationContextProvider.instance().sync(this);

		// set layout
		setContentView(R.layout.my_map_activity_layout);

		// create the action bar
		ApplicationContextProvider.instance().customizeActionbar(
				getSupportActionBar(), new ActionBar.OnNavigationListener() {
					// Returning false leaves the selection event unconsumed; positions beyond 3
					// are ignored.
					@Override
					public boolean onNavigationItemSelected(int itemPosition,
							long itemId) {
						// positions 0-2 select the map type, position 3
						// switches to the list activity
						if (itemPosition == ApplicationContextProvider.MAPTYPE_MAP || itemPosition == ApplicationContextProvider.MAPTYPE_SATELLITE
								|| itemPosition == ApplicationContextProvider.MAPTYPE_HYBRID) {
							ApplicationContextProvider.instance().setDisplay(ApplicationContextProvider.DISPLAY_MAP);
							ApplicationContextProvider.instance().setMapType(
									itemPosition);
							// Passing false keeps the zoom and only recenters the camera on the
							// stored location.
							update(false);
						} else if (itemPosition == 3) {
							ApplicationContextProvider.instance().setDisplay(ApplicationContextProvider.DISPLAY_LIST);

							final Intent intent = new Intent(
									ApplicationContextProvider.getContext(),
									MyListActivity.class);
							// Needed because the application context, not an activity, starts the
							// intent.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ApplicationContextProvider.instance()
									.startActivity(intent);
						}
						return false;
					}
				});

		// retrieve the google map object
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview)).getMap();
		// without the map service there is no map to set up, and update would do nothing
		if (map == null)
			return;

		// enable the my-location layer
		map.setMyLocationEnabled(true);

		// the Listener for location change is needed to update the results
		// on a GPS position change
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location loc) {
				// Get a reference to the application context
				final ApplicationContextProvider appDelegate = ApplicationContextProvider
						.instance();

				// update location if we are in GPS mode and location has changed
				// but not if the location is the same as before
				if (appDelegate.getPosition().equalsIgnoreCase(ApplicationContextProvider.POSITION_CURRENT)
						&& (appDelegate.getLocation().latitude != loc
								.getLatitude() || appDelegate.getLocation().longitude != loc
								.getLongitude())) {
					// if the distance exceeds a threshold of 10 update
					// the results as well
					boolean forceUpdate = false;

					// calculate the distance to the previous location
					if (ApplicationContextProvider.distance(appDelegate
							.getLocation().latitude, appDelegate
							.getLocation().longitude, loc.getLatitude(), loc
							.getLongitude()) > 10.0) {
						// The threshold is compared against whatever unit the distance helper
						// returns; any smaller move stores the new location without redrawing.
						forceUpdate = true;
					}

					// set location
					appDelegate.setLocation(new LatLng(loc.getLatitude(), loc
							.getLongitude()), false);

					// set variables to reinitialize the map view on behalf GPS
					// position change
					initalized = false;

					// check if results should be updated
					if (forceUpdate) {
						// Only large moves rebuild the map right away; smaller ones wait for the
						// next update call, since initalized is already false.
						update(false);
					}
				}
			}
		});

		// on marker click
		// show a dialog with a title, a subtitle and a detailed info image
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Retrieve the app delegate object
				final ApplicationContextProvider appDelegate = ApplicationContextProvider
						.instance();

				// Create the dialog
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						mContext);
				dialogBuilder.setTitle(marker.getTitle());
				if (marker.getSnippet() != null) {
					// The snippet holds the station's index in the station list at the time the
					// marker was drawn, so the list must not be reordered before the marker is
					// clicked.
					final Station station = appDelegate.stations.get(Integer
							.parseInt(marker.getSnippet()));
					// The icon is looked up by the name "dot_" plus the partner ident; a missing
					// drawable yields 0 from getIdentifier.
					dialogBuilder.setIcon(appDelegate
							.getResources()
							.getIdentifier(
									"dot_"
											+ appDelegate.partner
													.get(station.partnerId).ident,
									"drawable", appDelegate.getPackageName()));

					// determine view
					final View innerView = LayoutInflater.from(appDelegate)
							.inflate(R.layout.alert_content, null);

					// detailed info
					final TextView view = (TextView) innerView
							.findViewById(R.id.subTitel);
					view.setText(station.detailedInfo());

					// details button navigates to the station
					final ImageButton imgbtn = (ImageButton) innerView
							.findViewById(R.id.detailsButton);
					// The station travels on the button tag, so the click handler does not depend
					// on the captured marker.
					imgbtn.setTag(station);
					imgbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appDelegate.navigateTo((Station) v.getTag());
						}
					});

					dialogBuilder.setView(innerView);
				} else {
					// Markers without a snippet are the start point marker, whose dialog shows
					// only the position text.
					dialogBuilder.setMessage(appDelegate.getPosition());
				}

				// Show the dialog
				dialogBuilder.show();
				// Returning true suppresses the default info window and camera move on marker
				// click.
				return true;
			}
		});

		// initially set the map to uninitialized state
		initalized = false;
		// The first draw zooms in, so the camera fits the results.
		update(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ApplicationContextProvider.instance().setCurrentActivity(this);

		// this code is needed to fix the hide action bar if back button was
		// oppressed
		mSearchView.setQuery("", false);
		mSearchView.setIconified(true);
		mSearchItem.collapseActionView();

		// load map if it is not available
		if (map == null
				&& getSupportFragmentManager() != null
				&& getSupportFragmentManager()
						.findFragmentById(R.id.mapview) != null) {
			// getMap may still return null; update guards against this.
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapview)).getMap();
		}

		// check if a configuration or filter change shall force an update
		// if settings is entered
		if (ApplicationContextProvider.instance().mapConfigChanged) {
			// Forces a full rebuild with rezoom after settings or partner selection changed.
			initalized = false;
			update(true);
		}

	}

	// update the google map view
	public void update(boolean zoomIn) {
		// The map can be null when the play services map is unavailable; every update is then a
		// no-op.
		if (map == null)
			return;

		// Get a reference to the application context
		final ApplicationContextProvider appDelegate = ApplicationContextProvider
				.instance();

		// set map type
		if (appDelegate.getMapType() == ApplicationContextProvider.MAPTYPE_MAP) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (appDelegate.getMapType() == ApplicationContextProvider.MAPTYPE_SATELLITE) {
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (appDelegate.getMapType() == ApplicationContextProvider.MAPTYPE_HYBRID) {
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}

		// check if map was not yet initialized, or a sync or setting asks for a redraw
		if (!initalized || appDelegate.mapConfigChanged) {
			// Clearing also removes the start point marker, so it is re-added below unless GPS
			// mode is active.
			map.clear();
			if (!appDelegate.getPosition().equalsIgnoreCase(ApplicationContextProvider.POSITION_CURRENT)) {
				map.addMarker(new MarkerOptions()
						.position(appDelegate.getLocation())
						.title("Ausgangspunkt der Suche")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.dot_big))
						.draggable(false));
			}

			// no stations yet: show the last GPS position
			if (appDelegate.stations.size() == 0) {
				// 50.0 is passed as kilometres to calculateZoomLevel.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(
						ApplicationContextProvider.getLastGPS(),
						calculateZoomLevel(50.0)));
			}

			// only do something if we know about partners
			if (appDelegate.partner.size() != 0) {
				// refresh the stations
				appDelegate.updateStations();

				// sort results accordingly
				Collections.sort(appDelegate.stations,
						new StationComparator());

				// initialize counter variable - counts the number of results in the map
				int nofResultsInRadius = 0;

				// create the latBounds array and set the state variable
				final LatLngBounds.Builder latBounds = new LatLngBounds.Builder();

				// foreach station
				boolean someStations = false;
				// The loop relies on the sort by distance from the start done just above.
				for (Station station : appDelegate.stations) {
					// anything produced some result
					someStations = true;

					/*
					 * check whether the station has a partner that is selected.
					 * Unselected partners shall not be considered at all.
					 */
					final Partner partner = appDelegate.partner
							.get(station.partnerId);
					// The partner lookup expects every station's partnerId to exist in the partner
					// map.
					if (partner.isSelected()) {
						// Result selection: 1 is radius, 2 is a fixed number of results, any other
						// value means all results.
						if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS) {
							/*
							 * this is done in case the number of results is
							 * limited to those in a given radius. because the
							 * stations are ordered by the actual distance from
							 * the starting location, all stations that fail the
							 * check on the radius are out of scope. therefore -
							 * we can quit the loop here
							 */
							if (appDelegate.getRadius() > station.currentDistanceToStart) {
								// Resolves names like "pin_" plus ident, with "_e" appended for
								// paid stations.
								final int markerIcon = getResources()
										.getIdentifier(
												"pin_"
														+ partner.ident
														+ (station.kostenpflichtig ? "_e"
																: ""),
												"drawable",
												getPackageName());
								map.addMarker(new MarkerOptions()
										.position(station.coordinate)
										.title(station.title())
										.snippet(
												appDelegate.stations
														.indexOf(station) + "")
										.icon(BitmapDescriptorFactory
												.fromResource(markerIcon))
										.draggable(false));
								// Radius mode adds no points to latBounds; its camera centres on
								// the location instead.
								nofResultsInRadius++;
							} else {
								// Stations are sorted by distance, so the first one outside the
								// radius ends the loop.
								break;
							}
						} else {
							/*
							 * either all results or a given number of results
							 * shall be displayed. every displayed station is
							 * included in the camera bounds
							 */
							final int markerIcon = getResources()
									.getIdentifier(
											"pin_"
													+ partner.ident
													+ (station.kostenpflichtig ? "_e"
															: ""),
											"drawable", getPackageName());
							// Uses the same icon naming as the radius branch.
							map.addMarker(new MarkerOptions()
									.position(station.coordinate)
									.title(station.title())
									.snippet(
											appDelegate.stations
													.indexOf(station) + "")
									.icon(BitmapDescriptorFactory
											.fromResource(markerIcon))
									.draggable(false));
							latBounds.include(station.coordinate);

							// update result counter on demand
							if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS) {
								nofResultsInRadius++;
							}
						}
					}

					// break down in case the desired numer of results was achieved
					if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS
							&& nofResultsInRadius == appDelegate
									.getNofResults()) {
						// The count only grows for selected partners, so skipped stations do not
						// use up the limit.
						break;
					}
				}

				// update camera view on demand
				if (zoomIn) {
					/*
					 * in radius modus the camera is centered on the current
					 * location and zoomed to the radius if the configuration
					 * changed or the map is not yet initialized
					 */
					if ((appDelegate.mapConfigChanged || !initalized)
							&& appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS) {
						// Radius times two gives the diameter that must fit across the screen
						// width.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(
								ApplicationContextProvider.instance()
										.getLocation(),
								calculateZoomLevel(appDelegate.getRadius() * 2)));

						// mapConfig was adjusted
						appDelegate.mapConfigChanged = false;
					} else if ((appDelegate.mapConfigChanged || !initalized) && someStations
							&& (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_ALL
							|| appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS)) {
						// someStations is checked because build() throws when no point was
						// included, for example while a sync has emptied the station table.
						final LatLngBounds bounds = latBounds.build();
						final DisplayMetrics outMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								outMetrics);

						/*
						 * fit the camera to the bounds of all displayed results
						 */
						final int padding = 10;
						// Passing explicit screen size lets this run before the map view has been
						// laid out.
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bounds, outMetrics.widthPixels,
								outMetrics.heightPixels, padding));
					}
				} else {
					// center map on the current location
					map.moveCamera(CameraUpdateFactory
							.newLatLng(ApplicationContextProvider.instance()
									.getLocation()));
				}

				// things are now initialized
				initalized = someStations;

				// reset config
				appDelegate.mapConfigChanged = false;
			}
		}
	}

	// create the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu options_menu) {
		// The views stored here are used later in onRestart.
		getSupportMenuInflater().inflate(R.menu.map, options_menu);

		// store the search menu item for later use
		mSearchItem = options_menu.findItem(R.id.action_search);

		//  actionview for search field
		mSearchView = (SearchView) mSearchItem.getActionView();
		mSearchView.setIconified(true);
		ApplicationContextProvider.instance().setupSearchView(mSearchView, this);

		return true;
	}

	// item selected listener
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_home) {
			// force the location to the current geo coordinates
			initalized = false;
			// Clearing initalized forces a full redraw and recentres the camera.
			update(true);
		} else if (menuItem.getItemId() == R.id.action_settings) {
			// open settings
			final Intent intent = new Intent(
					ApplicationContextProvider.getContext(),
					MyPreferenceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (menuItem.getItemId() == R.id.action_partner) {
			// open partner activity
			final Intent intent = new Intent(
					ApplicationContextProvider.getContext(),
					PartnerListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (menuItem.getItemId() == R.id.action_infos) {
			// show infos
			final Intent intent = new Intent(
					ApplicationContextProvider.getContext(),
					SimpleTextActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ApplicationContextProvider.CONTENT, ApplicationContextProvider.instance()
					.getString(R.string.infos));
			intent.putExtra(ApplicationContextProvider.TITLE, ApplicationContextProvider.instance()
					.getString(R.string.infoTitle));
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (menuItem.getItemId() == R.id.action_impressum) {
			// show the impressum
			final Intent intent = new Intent(
					ApplicationContextProvider.getContext(),
					SimpleWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ApplicationContextProvider.CONTENT, ApplicationContextProvider.instance()
					.getString(R.string.impressum));
			intent.putExtra(ApplicationContextProvider.TITLE, ApplicationContextProvider.instance()
					.getString(R.string.impressumTitle));
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (menuItem.getItemId() == R.id.action_register) {
			// open the user registration dialog
			final Intent intent = new Intent(
					ApplicationContextProvider.getContext(),
					RegisterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContextProvider.instance().startActivity(intent);
		} else if (menuItem.getItemId() == R.id.action_update) {
			// synchronize data
			ApplicationContextProvider.instance().sync(this);
		}
		// Always delegates to super, so every item is also reported as not consumed by this
		// method.
		return super.onOptionsItemSelected(menuItem);
	}

	// calculate the zoom level that is needed to display a given distance
	private int calculateZoomLevel(final double distance) {
		// Worked example: a 1080 px wide display with 10 km is about 1.69e8 m at step 0; halving
		// it 14 times reaches about 10300 m, and step 15 reaches about 5150 m, which is under
		// 10000, so 15 is returned.
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// halve the meters per pixel until the distance fits the display width
		final double L = 40075004; // in Meters
		// Metres per pixel at zoom 0, where the equator spans 256 pixels.
		double mPerPixel = L / 256;
		final double displayLength = metrics.widthPixels;
		int steps = 0;
		while (mPerPixel * displayLength > distance * 1000) {
			steps++;
			mPerPixel = mPerPixel / 2;
		}
		// The loop ends when the width fits, so a distance of zero or less never ends the loop.
		return steps;
	}
}
