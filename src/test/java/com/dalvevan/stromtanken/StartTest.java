/*
 * Checks start-up. The launcher opens the map, and the first sync from FeedServer fills a new
 * database. A stored list display hands over to the list. The application's onCreate reloads
 * settings, partners and selected partners' stations from the database. A new database holds its
 * default config and the places asset.
 */
package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;


import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTheMapAndAnEmptyDatabaseSyncs() {
		Activity activity = launch();
		assertTrue(activity instanceof MyMapActivity);
		assertEquals(12, app().stations.size());
		assertEquals(3, app().partner.size());
	}

	@Test
	public void storedListDisplayHandsOverToTheList() {
		app().setDisplay(ApplicationContextProvider.DISPLAY_LIST);
		assertTrue(launch().isFinishing());
		assertTrue(next() instanceof MyListActivity);
	}

	@Test
	public void applicationLoadsConfigPartnersAndSelectedStations() {
		// Partner 2 is unselected, so only station 7 of partner 1 should be loaded.
		write("INSERT INTO partner (id, name, imgUrl, selected) VALUES (?, ?, ?, ?), (?, ?, ?, ?)", "1", "Eins", "", 1, "2", "Zwei", "", 0);
		write("INSERT INTO station (id, partner_id, latitude, longitude, kostenpflichtig) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				"7", "1", 48.0, 11.0, 1, "8", "2", 48.0, 11.0, 0);
		app().setMapType(ApplicationContextProvider.MAPTYPE_HYBRID);
		app().setRadius(50);
		app().setNofResults(25);
		app().setResultSelection(ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS);
		app().setPosition("Kaufbeuren's Mitte");
		app().setLocation(new com.google.android.gms.maps.model.LatLng(48.0, 10.0), false);

		// Calling onCreate again re-reads everything written above.
		app().onCreate();

		assertEquals(ApplicationContextProvider.MAPTYPE_HYBRID, app().getMapType());
		assertEquals(50, app().getRadius());
		assertEquals(25, app().getNofResults());
		assertEquals(ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS, app().getResultSelection());
		assertEquals("Kaufbeuren's Mitte", app().getPosition());
		assertEquals(10.0, app().getLocation().longitude, 0);
		assertEquals(2, app().partner.size());
		assertFalse(app().partner.get("2").isSelected());
		assertEquals(1, app().stations.size());
		// The station is one degree of longitude east at latitude 48: about 111.3 km × cos 48° ≈
		// 74.5 km, within the 0.5 tolerance of 74.4.
		assertEquals(74.4, app().stations.get(0).currentDistanceToStart, 0.5);
		assertTrue(app().mapConfigChanged);
	}

	@Test
	public void newDatabaseHoldsEveryConfigKeyAnOldLastSyncAndThePlaces() {
		assertEquals(9, count("SELECT count(*) FROM config"));
		// The seeded lastSync value sorts as text before "2001".
		assertEquals(1, count("SELECT count(*) FROM config WHERE key=? AND value < ?", "lastSync", "2001"));
		assertTrue(count("SELECT count(*) FROM places WHERE fc=?", "P") > 30);
		assertEquals(1, count("SELECT count(*) FROM places WHERE fullname=? AND adm=?", "Augsburg", "Bayern"));
	}
}
