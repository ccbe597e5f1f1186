/*
 * Checks the other screens reachable from the map: navigation to a station, settings, the partner
 * list and details, the info and imprint pages, and place search. The handle helper registers an
 * activity of another package for a URI scheme, so the navigation target can be tested with no
 * handler, a web handler or a navigation handler. Each test launches the app, drives it through
 * menus or listeners, and follows the next started intent with next().
 */
package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.dalvevan.stromtanken.objects.Station;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

	/**
	 * Registers the activity with a VIEW filter for the given scheme, so intent queries for that
	 * scheme find a handler.
	 */
	static void handle(String activity, String scheme) {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		ComponentName component = new ComponentName("com.example.nav", activity);
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(component, filter);
	}

	@Test
	public void theDetailsButtonNavigatesByAppThenWebMapsElseSaysSo() {
		MyMapActivity activity = (MyMapActivity) launch();
		MapTest.map(activity).tap(MapTest.map(activity).getMarkers().get(0));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.detailsButton).performClick();
		// With no handler registered, the details button only shows a toast.
		assertEquals("Leider ist keine App installiert, die angibt, dass sie zur Navigation verwendet werden könnte!", ShadowToast.getTextOfLatestToast());

		Station station = app().stations.get(0);
		handle("Maps", "http");
		// With only an http handler, navigation opens a web map with the station's latitude as
		// destination.
		app().navigateTo(station);
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertTrue(web.getDataString().startsWith("http://maps.google.com/maps?daddr=" + station.coordinate.latitude));

		handle("Navigation", "google.navigation");
		app().navigateTo(station);
		// Once a google.navigation handler exists it is chosen over the web map. The URI carries
		// latitude and longitude separated by a space.
		assertEquals("google.navigation:q=48.379 10.888", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsStoreTheSelectionAndWhichPartnersShow() {
		MyMapActivity map = (MyMapActivity) launch();
		shadowOf(map).clickMenuItem(R.id.action_settings);
		MyPreferenceActivity settings = next();
		ListPreference results = (ListPreference) settings.findPreference("pref_key_ergebnisse");
		assertEquals("Alle Ergebnisse", results.getSummary());
		// Values have the form "selection:amount". "1:10" stores selection 1 with radius 10, and
		// the summary names 10 km; "2:25" stores 25 as the number of results.
		results.getOnPreferenceChangeListener().onPreferenceChange(results, "1:10");
		assertEquals("Im Umkreis von 10 km", results.getSummary());
		assertEquals(10, count("SELECT value FROM config WHERE key=?", "radius"));
		assertEquals(1, count("SELECT value FROM config WHERE key=?", "resultSelection"));
		results.getOnPreferenceChangeListener().onPreferenceChange(results, "2:25");
		assertEquals("Die nächsten 25 Stationen", results.getSummary());
		assertEquals(25, app().getNofResults());

		// Each partner has a checkbox keyed "partner_" plus its id.
		CheckBoxPreference isar = (CheckBoxPreference) settings.findPreference("partner_2");
		isar.getOnPreferenceChangeListener().onPreferenceChange(isar, false);
		// Unticking writes selected=0 straight away.
		assertEquals(0, count("SELECT selected FROM partner WHERE id=?", "2"));
		settings.finish();
		restart(map);
		assertFalse(MapTest.stations(map).contains("105"));
		// Hiding partner 2 removes its stations, 105 among them, leaving 8 of 12.
		assertEquals(8, MapTest.stations(map).size());
	}

	@Test
	public void partnersAreListedByNameAndATapShowsThePartner() {
		shadowOf(launch()).clickMenuItem(R.id.action_partner);
		PartnerListActivity list = next();
		ListAdapter rows = list.getListAdapter();
		// Three partners, sorted by name.
		assertEquals(3, rows.getCount());
		assertEquals("Isar Mobil", ((TextView) rows.getView(0, null, list.getListView()).findViewById(R.id.title)).getText().toString());
		assertEquals("Schwaben Energie", ((TextView) rows.getView(2, null, list.getListView()).findViewById(R.id.title)).getText().toString());

		shadowOf(list.getListView()).performItemClick(1);
		PartnerDetailsActivity details = next();
		assertEquals("Lechwerk Strom", details.getSupportActionBar().getTitle());
		String text = ((TextView) details.findViewById(R.id.details)).getText().toString();
		// Empty fields are skipped, so street, postcode with city, and phone are each separated by
		// one blank line.
		assertTrue(text.contains("Am Lechufer 12\n\n86150 Augsburg\n\n0821 100200"));
		assertTrue(text.contains("info@lechwerk-strom.example"));
	}

	@Test
	public void infosAndImpressumShowTheirTitleAndText() {
		MyMapActivity map = (MyMapActivity) launch();
		shadowOf(map).clickMenuItem(R.id.action_infos);
		SimpleTextActivity infos = next();
		assertEquals("Infos", infos.getSupportActionBar().getTitle());
		assertEquals(app().getString(R.string.infos), ((TextView) infos.findViewById(R.id.content)).getText().toString());

		shadowOf(map).clickMenuItem(R.id.action_impressum);
		SimpleWebActivity impressum = next();
		assertEquals("Impressum", impressum.getSupportActionBar().getTitle());
		// The imprint is HTML shown in SimpleWebActivity, while infos is plain text shown in
		// SimpleTextActivity.
		assertEquals(app().getString(R.string.impressum), RegisterTest.page((WebView) impressum.findViewById(R.id.webview)));
	}

	static SearchListActivity search(String query) {
		return start(new Intent(Intent.ACTION_SEARCH).setClass(app(), SearchListActivity.class).putExtra(SearchManager.QUERY, query));
	}

	@Test
	public void placeSearchListsTheCurrentPlaceAndMatchesAndAPickMovesTheMap() {
		MyMapActivity map = (MyMapActivity) launch();
		// A fresh MenuBuilder gives access to the map's search view without a real action bar.
		// Submitting the query starts the search screen.
		MenuBuilder menu = new MenuBuilder(map);
		map.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("burg", true);
		SearchListActivity places = next();
		assertEquals(Intent.ACTION_SEARCH, places.getIntent().getAction());
		// A query with an apostrophe runs and matches nothing, leaving only the current-place row.
		assertEquals(1, search("O'Brien").getListAdapter().getCount());
		// Row 0 is the current-place entry, and "burg" matches six places after it.
		assertEquals(7, places.getListAdapter().getCount());
		assertEquals(ApplicationContextProvider.POSITION_CURRENT, ((TextView) places.getListAdapter().getView(0, null, null)).getText().toString());

		places = search("Münch");
		assertEquals("München, Bayern", ((TextView) places.getListAdapter().getView(1, null, null)).getText().toString());
		// Picking a place stores its name as position and its coordinates in config, then closes
		// the search.
		shadowOf(places.getListView()).performItemClick(1);
		assertTrue(places.isFinishing());
		assertEquals("München, Bayern", app().getPosition());
		assertEquals(1, count("SELECT count(*) FROM config WHERE key=? AND value=?", "latitude", "48.1374"));

		// Back on the map, the searched place gets the start marker and 105 is nearest.
		restart(map);
		assertEquals("Ausgangspunkt der Suche", MapTest.map(map).getMarkers().get(0).getTitle());
		assertEquals("105", MapTest.stations(map).get(0));
	}
}
