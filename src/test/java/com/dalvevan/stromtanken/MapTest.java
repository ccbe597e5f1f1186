/*
 * Checks the map screen that the launcher opens. Each station marker carries its index into
 * app().stations as its snippet, and markers without one, such as the start marker, are skipped
 * when reading them back. Tests cover which stations get markers under each result and partner
 * selection, the start marker of a searched place, the station dialog, switching map type or to
 * the list from the action bar, and a GPS position moving the search centre.
 */
package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.widget.TextView;

import com.dalvevan.stromtanken.objects.Station;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapTest extends AppTestBase {

	static GoogleMap map(MyMapActivity activity) {
		return SyncTest.map(activity).getMap();
	}

	/** The stations behind the markers, by the index each marker carries. */
	static List<String> stations(MyMapActivity activity) {
		List<String> idents = new ArrayList<String>();
		for (Marker marker : map(activity).getMarkers()) {
			if (marker.getSnippet() != null) {
				// For example, snippet "0" stands for app().stations.get(0).
				idents.add(app().stations.get(Integer.parseInt(marker.getSnippet())).ident);
			}
		}
		return idents;
	}

	static List<String> redraw(MyMapActivity activity) {
		// The home menu item makes the screen draw its markers again from the current settings.
		shadowOf(activity).clickMenuItem(R.id.action_home);
		return stations(activity);
	}

	@Test
	public void markersFollowTheResultSelectionAndTheSelectedPartners() {
		MyMapActivity activity = (MyMapActivity) launch();
		assertEquals(12, stations(activity).size());

		app().setResultSelection(ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS);
		app().setRadius(5);
		// Within 5 km, six stations remain, in the order their markers were added.
		assertEquals(List.of("109", "101", "104", "102", "110", "111"), redraw(activity));

		app().setResultSelection(ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS);
		app().setNofResults(3);
		// The three nearest are the first three of the 5 km list.
		assertEquals(List.of("109", "101", "104"), redraw(activity));

		write("UPDATE partner SET selected=? WHERE id=?", 0, "3");
		// Hiding partner 3 drops its station 109, and 102 moves up to third.
		assertEquals(List.of("101", "104", "102"), redraw(activity));
	}

	@Test
	public void aSearchedPlaceGetsAStartMarkerThatShowsThePlace() {
		MyMapActivity activity = (MyMapActivity) launch();
		app().setPosition("München, Bayern");
		app().setLocation(new LatLng(48.1374, 11.5755), true);
		// The map picks up the new position only when it comes back to the front.
		restart(activity);

		Marker start = map(activity).getMarkers().get(0);
		assertEquals("Ausgangspunkt der Suche", start.getTitle());
		assertEquals(11.5755, start.getPosition().longitude, 0);
		// Measured from the searched place, station 105 is nearest.
		assertEquals("105", stations(activity).get(0));
		map(activity).tap(start);
		assertEquals("München, Bayern", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aStationMarkerOpensItsDetails() {
		MyMapActivity activity = (MyMapActivity) launch();
		Marker marker = map(activity).getMarkers().get(0);
		Station station = app().stations.get(Integer.parseInt(marker.getSnippet()));
		map(activity).tap(marker);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Partner: Schwaben Energie", shadowOf(dialog).getTitle());
		assertEquals(station.detailedInfo(), ((TextView) dialog.findViewById(R.id.subTitel)).getText().toString());
		assertTrue(station.detailedInfo().contains("Parkhaus Wertach"));
		// Payment ways come before the address in the detail text.
		assertTrue(station.detailedInfo().contains("Bezahlmöglichkeiten\nLadekarte, Bargeld\n\nWertachstraße 30"));
		assertTrue(station.detailedInfo().contains("3 Stellplätze (Auto)\n3 Stellplätze (Zweirad)\n1x Schuko 1~230V\n1x CEE 3pol. 1~230V (blau)\n1x Typ 2 eMobilität (Mennekes)"));
	}

	@Test
	public void theActionBarListSwitchesMapTypeAndToTheList() {
		MyMapActivity activity = (MyMapActivity) launch();
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
		// count reads the first column, here the stored value 1 for satellite.
		assertEquals(1, count("SELECT value FROM config WHERE key=?", "mapType"));

		// Navigation item 3 hands over to MyListActivity.
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		idle();
		assertTrue(next() instanceof MyListActivity);
		assertEquals(ApplicationContextProvider.DISPLAY_LIST, app().getDisplayMode());
	}

	@Test
	public void aGpsFixInCurrentPlaceModeMovesTheSearchCentre() {
		MyMapActivity activity = (MyMapActivity) launch();
		Location fix = new Location("gps");
		fix.setLatitude(48.14);
		fix.setLongitude(11.56);
		// Under the default current-place position, a GPS position moves the centre, is saved to
		// config and re-sorts the markers so 112 is nearest.
		map(activity).locate(fix);

		assertEquals(48.14, app().getLocation().latitude, 0);
		assertEquals(1, count("SELECT count(*) FROM config WHERE key=? AND value=?", "longitude", "11.56"));
		assertEquals("112", stations(activity).get(0));
	}
}
