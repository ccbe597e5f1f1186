/*
 * Acts as the Android Application object and holds the app's shared state: the stations and
 * partners loaded from the local database, and the user's display, map, filter and location
 * settings. onCreate reads the config table into fields and loads the partner table into a map. It
 * then fills the station list, with each station's distance to the stored location. The setters
 * write each change back to config and raise mapConfigChanged when it affects which stations are
 * shown. Activities reach it through the static instance(), which works only after onCreate has
 * set sContext. It also decides when to resync from the server, builds the action bar spinner and
 * launches navigation to a station.
 */
package com.dalvevan.stromtanken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.widget.SearchView;
import com.dalvevan.stromtanken.objects.Partner;
import com.dalvevan.stromtanken.objects.Station;
import com.dalvevan.stromtanken.util.DataBaseManager;
import com.dalvevan.stromtanken.util.Synchro;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ApplicationContextProvider extends Application {

    /**
     * Stations of selected partners, rebuilt by updateStations and read by position from the list
     * adapter; each entry carries its distance to the stored location.
     */
    public ArrayList<Station> stations;

    /**
     * Partners loaded at start, keyed by their ident field.
     */
    public HashMap<String, Partner> partner;

    /**
     * Set in onCreate; instance(), getContext() and getLastGPS() depend on it, so they work only
     * after the application has been created.
     */
    private static Context sContext;

    public static final String CONTENT = "content";
	public static final String TITLE = "title";
	public static final String OTHERS_KEY_INFOS = "infos";
	public static final String OTHERS_KEY_IMPRESSUM = "impressum";
	/**
	 * Values of resultSelection: all stations, those inside the radius, or the first nofResults of
	 * them.
	 */
	public static final int RESULT_SELECTION_ALL = 0;
	public static final int RESULT_SELECTION_BY_RADIUS = 1;
	public static final int RESULT_SELECTION_BY_NOF_RESULTS = 2;
	public static final String POSITION_CURRENT = "Aktueller Ort";
	public static final int DISPLAY_MAP = 0;
	public static final int DISPLAY_LIST = 1;
	/**
	 * Map types 0 to 2 equal the first three indexes of sActions, so a stored map type doubles as
	 * the selected navigation item.
	 */
	public static final int MAPTYPE_MAP = 0;
	public static final int MAPTYPE_SATELLITE = 1;
	public static final int MAPTYPE_HYBRID = 2;
    public static final int NUMBER_OF_COLORS = 10;

	/**
	 * Shared by the write in updateLastSync and the parse in onCreate, so both use the same
	 * pattern; it keeps minute precision.
	 */
	private static final String LASTSYNC_DATE_FORMAT = "yyyy-MM-dd-HH-mm";

	/**
	 * Index 3, the list entry, is the item customizeActionbar selects for DISPLAY_LIST.
	 */
	public static final String[] sActions = new String[] {"Karte", "Satellit", "Hybrid", "Liste" };
	
	private String response;
	
	private static DataBaseManager sDatabase;
	
	private int display;
	private int mapType;
	private int radius;
	private int nofResults;
	private int resultSelection;
	
	private String position;
	private LatLng location;
	private Date lastSync;
	
	/**
	 * Raised when a setting that changes which stations are shown is written; the list activity
	 * checks it on restart to decide whether to recompute.
	 */
	public boolean mapConfigChanged;
	
	private Activity currentActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		sDatabase = DataBaseManager.instance();
		double latitude = 0;
		double longitude = 0;
		// Each config row is a key/value pair; keys match case-insensitively, unknown keys are
		// ignored, and a missing latitude or longitude leaves that coordinate at 0.
		Cursor result = sDatabase.select("SELECT key,value FROM config");
		while (result.moveToNext()) {
			if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("display")) {
				display = result.getInt(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("mapType")) {
				mapType = result.getInt(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("position")) {
				position = result.getString(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("latitude")) {
				latitude = result.getDouble(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("longitude")) {
				longitude = result.getDouble(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("resultSelection")) {
				resultSelection = result.getInt(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("radius")) {
				radius = result.getInt(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("nofResults")) {
				nofResults = result.getInt(result.getColumnIndex("value"));
			} else if (result.getString(result.getColumnIndex("key")).equalsIgnoreCase("lastSync")) {
				// A parse failure is swallowed, leaving lastSync unchanged.
				SimpleDateFormat sdf = new SimpleDateFormat(LASTSYNC_DATE_FORMAT, new Locale("de"));
				try {
					lastSync = sdf.parse(result.getString(result.getColumnIndex("value")));
				} catch (ParseException e) {
				}
			}
		}
		result.close();
		// The location must be built before updateStations, which measures each station's distance
		// from it.
		location = new LatLng(latitude, longitude);
		stations = new ArrayList<Station>();
		partner = new HashMap<String, Partner>();
		Cursor resultPartner = sDatabase.select("SELECT * FROM partner");
		// The count check skips the loop for an empty partner table; a later row with the same
		// ident replaces an earlier one in the map.
		while (resultPartner.getCount() > 0 && resultPartner.moveToNext()) {
			Partner aPartner = new Partner(resultPartner);
			partner.put(aPartner.ident, aPartner);
		}
		resultPartner.close();
		updateStations();
		// Set so the first screen computes its result count.
		mapConfigChanged = true;
	}

	public static ApplicationContextProvider instance() {
		// getApplicationContext() on an Application returns the object itself, which is what makes
		// this cast hold.
		return (ApplicationContextProvider) sContext;
	}

	public static Context getContext() {
		return sContext;
	}

	public static DataBaseManager getDataBase() {
		return sDatabase;
	}

	public static String[] getActionList() {
		return sActions;
	}

	public int getDisplayMode() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
		// Each setter writes the new value into its config row so onCreate restores it on the next
		// start.
		sDatabase.execute("UPDATE config SET value='"+ this.display+"' WHERE key='display'");
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		sDatabase.execute("UPDATE config SET value='"+ this.mapType+"' WHERE key='mapType'");
	}

	public int getResultSelection() {
		return resultSelection;
	}

	public void setResultSelection(int resultSelection) {
		this.resultSelection = resultSelection;
		sDatabase.execute("UPDATE config SET value='"+ this.resultSelection+"' WHERE key='resultSelection'");
		// Result selection, radius, count and position all affect which stations qualify, so these
		// setters flag the change.
		mapConfigChanged = true;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		sDatabase.execute("UPDATE config SET value='"+ this.radius+"' WHERE key='radius'");
		mapConfigChanged = true;
	}

	public int getNofResults() {
		return nofResults;
	}

	public void setNofResults(int nofResults) {
		this.nofResults = nofResults;
		sDatabase.execute("UPDATE config SET value='"+ this.nofResults+"' WHERE key='nofResults'");
		mapConfigChanged = true;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
		// Escape single quotes so the place name cannot break the SQL literal
		String escapedPosition = this.position == null ? null : this.position.replace("'", "''");
		sDatabase.execute("UPDATE config SET value='"+ escapedPosition+"' WHERE key='position'");
		mapConfigChanged = true;
	}

	public LatLng getLocation() {
		return location;
	}

	/**
	 * The caller decides whether moving the location counts as a map change; passing false clears
	 * a pending flag.
	 */
	public void setLocation(LatLng location, boolean mapConfigChanged) {
		this.location = location;
		sDatabase.execute("UPDATE config SET value='"+ this.location.latitude+"' WHERE key='latitude'");
		sDatabase.execute("UPDATE config SET value='"+ this.location.longitude+"' WHERE key='longitude'");
		this.mapConfigChanged = mapConfigChanged;
	}

	private void updateLastSync() {
		// Stamps the current time and stores it in the format onCreate parses, so the one-day
		// check in sync survives restarts.
		lastSync = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(LASTSYNC_DATE_FORMAT, new Locale("de"));
		String last = sdf.format(lastSync);
		sDatabase.execute("UPDATE config SET value='"+ last +"' WHERE key='lastSync'");
	}

	public void updateStations() {
		stations.clear();
		// Only stations whose partner has selected = '1' are loaded; the list is cleared first, so
		// callers see a fresh set.
		Cursor resultStations = sDatabase.select("SELECT * FROM station WHERE partner_id in (SELECT id FROM partner WHERE selected = '1')");
		while (resultStations.moveToNext()) {
			Station station = new Station(resultStations);
			// Distance is measured from the stored location, not from the device's GPS.
			station.distanceToCenter(location);
			stations.add(station);
		}
		resultStations.close();
	}
	
	public void sync(Activity activity) {
		// Data is refetched when the last sync is more than a day old (86,400,000 ms), or when the
		// station list or the partner map is empty.
		if ((new Date().getTime() - lastSync.getTime()  > 24 * 60 * 60 * 1000 /* 1 day = 24 h * 60 min * 60 sec * 1000 ms  */) || stations.size() == 0 || partner.size() == 0) {
			if (Synchro.instance(sContext).isConnected()) {
				// Stations are deleted before both downloads are requested, and the sync time is
				// stamped once the calls return.
				sDatabase.execute("DELETE FROM station");
				Synchro.instance(sContext).get("http://www.ich-tanke-strom.com/app/station.php?version=1.3", activity);
				Synchro.instance(sContext).get("http://www.ich-tanke-strom.com/app/partner.php?version=1.3", activity);
				updateLastSync();
			} else {
				// Without a connection nothing is deleted; only a cancelable dialog is shown.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
				dialogBuilder.setTitle("Keine Internetverbindung");
				dialogBuilder.setMessage("Bitte stellen Sie eine Verbindung mit dem Internet her, und gehen Sie dann im Menu auf 'Aktualisieren'.");
				dialogBuilder.setCancelable(true);
				dialogBuilder.show();
			}
		}
	}

	public void customizeActionbar(ActionBar actionBar, ActionBar.OnNavigationListener navigationListener) {
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The spinner lists sActions, so navigation indexes 0 to 2 are map types and 3 is the
		// list.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.sherlock_spinner_item, ApplicationContextProvider.getActionList());
		spinnerArrayAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item); 
		actionBar.setListNavigationCallbacks(spinnerArrayAdapter, navigationListener);
		// Example: DISPLAY_LIST selects item 3; a map display with mapType 2 selects item 2, the
		// hybrid entry.
		if (display == DISPLAY_LIST) {
			actionBar.setSelectedNavigationItem(3);
		} else {
			actionBar.setSelectedNavigationItem(mapType);
		}
	}

	public void setupSearchView(SearchView searchView, Activity activity) {
		if (searchView != null) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

				// Try to use the "applications" global search provider
				SearchableInfo info = searchManager.getSearchableInfo(activity.getComponentName());
				// A later provider whose suggest authority starts with applications overrides an
				// earlier one.
				for (SearchableInfo inf : searchables) {
					if (inf.getSuggestAuthority() != null && inf.getSuggestAuthority().startsWith("applications")) {
						info = inf;
					}
				}
				searchView.setSearchableInfo(info);
			}
			searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
		}
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	private boolean isCallable(Intent intent) {
		// True when at least one activity can handle the intent with the default category.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public void navigateTo(Station station) {
        // The navigation scheme with the station's coordinates is tried first.
        Intent intentNavigation = new Intent(android.content.Intent.ACTION_VIEW, 
                Uri.parse("google.navigation:q="+ station.coordinate.latitude +" "+ station.coordinate.longitude));
		// The activity is started from the application context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		intentNavigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (isCallable(intentNavigation)) {
			startActivity(intentNavigation);
		} else {
			// Fallback: a web maps route from the stored location to the station, with the stored
			// map type as the t parameter.
			Intent intentMaps = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?daddr="+ station.coordinate.latitude +" "+ station.coordinate.longitude +"&saddr="+ getLocation().latitude +" "+ getLocation().longitude +"&t="+ getMapType()));
	        intentMaps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isCallable(intentMaps)) {
				startActivity(intentMaps);
			} else {
				// Shown only when neither intent resolves.
				Toast.makeText(this, "Leider ist keine App installiert, die angibt, dass sie zur Navigation verwendet werden k\u00f6nnte!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Haversine great-circle distance: earthRadius is in miles and 1609 converts miles to meters,
	 * so the result is in meters. Example: points 0.01 degree of latitude apart give about
	 * 0.000175 rad, times 3958.75 is about 0.69 miles, or about 1112 m.
	 */
	public static double distance(double lat_a, double lng_a, double lat_b, double lng_b) {
		double earthRadius = 3958.75;
		double latDiff = Math.toRadians(lat_b - lat_a);
		double lngDiff = Math.toRadians(lng_b - lng_a);
		double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
		Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) *
		Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double distance = earthRadius * c;

		int meterConversion = 1609;

		return distance * meterConversion;
	}

	public static LatLng getLastGPS() {
	    LocationManager lM = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
	    List<String> providers = lM.getProviders(true);

	    Location l = null;
	    
	    // Only enabled providers are listed; they are tried from last to first, and the first
	    // non-null last known location wins.
	    for (int i=providers.size()-1; i>=0; i--) {
	    	l = lM.getLastKnownLocation(providers.get(i));
	    	if (l != null) break;
	    }
	   
	    if(l==null) {
	    	// Fallback position when no provider has a last known location
	    	return  new LatLng(48.38909, 10.90097);
		}
	   
	    return new LatLng(l.getLatitude(), l.getLongitude());
	}
}
