package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dalvevan.stromtanken.objects.Station;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SyncTest extends AppTestBase {

	static SupportMapFragment map(MyMapActivity activity) {
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview);
	}

	@Test
	public void syncFromTheLauncherFillsTheTablesSavesLogosAndDrawsTheMarkers() {
		// The first launch runs a full sync: 12 stations, 3 selected partners, one marker per
		// station, and a non-empty logo file for each partner, with the logo also loaded on the
		// partner object.
		MyMapActivity activity = (MyMapActivity) launch();
		assertEquals(12, count("SELECT count(*) FROM station"));
		assertEquals(3, count("SELECT count(*) FROM partner WHERE selected = ?", 1));
		assertEquals(12, map(activity).getMap().getMarkers().size());
		for (String ident : new String[] { "1", "2", "3" }) {
			assertTrue(new File(app().getFilesDir(), ident + ".png").length() > 0);
			assertTrue(app().partner.get(ident).getLogo() != null);
		}
	}

	@Test
	public void aLaterSyncUpdatesKnownRowsAndStoresNewPartnersSelected() {
		launch();
		// Partner 1 is renamed and deselected and partner 3 is deleted. The next sync must put the
		// feed's name back, keep the deselection and add partner 3 again as selected.
		write("UPDATE partner SET name=?, selected=? WHERE id=?", "Alt", 0, "1");
		write("DELETE FROM partner WHERE id=?", "3");
		write("UPDATE config SET value=? WHERE key=?", "2001-01-01-00-00", "lastSync");
		app().onCreate();

		launch();

		assertEquals(3, count("SELECT count(*) FROM partner"));
		assertEquals(1, count("SELECT count(*) FROM partner WHERE id=? AND name=? AND selected=?", "1", "Lechwerk Strom", 0));
		assertEquals(1, count("SELECT count(*) FROM partner WHERE id=? AND selected=?", "3", 1));
		assertEquals(12, count("SELECT count(*) FROM station"));
		// With partner 1 deselected, app().stations holds 8 of the 12 stored rows.
		assertEquals(8, app().stations.size());
	}

	@Test
	public void aSyncFromTheMenuRedrawsTheMapShown() {
		MyMapActivity activity = (MyMapActivity) launch();
		write("UPDATE station SET latitude=?, longitude=? WHERE id=?", 48.0, 11.0, "101");
		write("DELETE FROM station WHERE id=?", "112");
		// 25 hours is 90,000,000 ms, so lastSync is more than a day old.
		String dayBack = new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date(new Date().getTime() - 25 * 60 * 60 * 1000L));
		write("UPDATE config SET value=? WHERE key=?", dayBack, "lastSync");
		app().onCreate();
		// Before the menu sync, the map shows 11 markers, because station 112 was deleted.
		assertEquals(11, MapTest.redraw(activity).size());

		shadowOf(activity).clickMenuItem(R.id.action_update);
		idle();

		Set<String> shown = new HashSet<String>();
		for (Marker marker : map(activity).getMap().getMarkers()) {
			map(activity).getMap().tap(marker);
			// A marker tap opens the details dialog, and its button's tag holds the station. This
			// lets each marker's position be compared with the station it stands for.
			Station station = (Station) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.detailsButton).getTag();
			assertEquals(marker.getPosition().toString(), station.coordinate.toString());
			shown.add(station.ident + " " + station.coordinate.latitude);
		}
		// 12 distinct entries means every station is back, with 101 at its feed latitude and not
		// the 48.0 written above.
		assertEquals(12, shown.size());
		assertTrue(shown.contains("101 48.3689"));
		assertTrue(shown.contains("112 48.135"));
	}

	@Test
	public void withoutNetworkSyncSaysSoAndDeletesNothing() {
		// Station 9 is stored before launch so the test can show that an offline sync removes
		// nothing.
		write("INSERT INTO station (id, partner_id) VALUES (?, ?)", "9", "1");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keine Internetverbindung", shadowOf(dialog).getTitle());
		assertEquals(1, count("SELECT count(*) FROM station"));
	}
}
