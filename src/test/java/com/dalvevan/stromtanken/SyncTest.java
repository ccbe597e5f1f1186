package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SyncTest extends AppTestBase {

	static SupportMapFragment map(MyMapActivity activity) {
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview);
	}

	@Test
	public void syncFromTheLauncherFillsTheTablesSavesLogosAndDrawsTheMarkers() {
		MyMapActivity activity = (MyMapActivity) launch();
		assertEquals(12, count("SELECT count(*) FROM station"));
		assertEquals(3, count("SELECT count(*) FROM partner WHERE selected = 1"));
		assertEquals(12, map(activity).getMap().getMarkers().size());
		for (String ident : new String[] { "1", "2", "3" }) {
			assertTrue(new File(app().getFilesDir(), ident + ".png").length() > 0);
			assertTrue(app().partner.get(ident).getLogo() != null);
		}
	}

	@Test
	public void aLaterSyncUpdatesKnownRowsAndStoresNewPartnersSelected() {
		launch();
		ApplicationContextProvider.getDataBase().execute("UPDATE partner SET name='Alt', selected=0 WHERE id='1'");
		ApplicationContextProvider.getDataBase().execute("DELETE FROM partner WHERE id='3'");
		ApplicationContextProvider.getDataBase().execute("UPDATE config SET value='2001-01-01-00-00' WHERE key='lastSync'");
		app().onCreate();

		launch();

		assertEquals(3, count("SELECT count(*) FROM partner"));
		assertEquals(1, count("SELECT count(*) FROM partner WHERE id='1' AND name='Lechwerk Strom' AND selected=0"));
		assertEquals(1, count("SELECT count(*) FROM partner WHERE id='3' AND selected=1"));
		assertEquals(12, count("SELECT count(*) FROM station"));
		assertEquals(8, app().stations.size());
	}

	@Test
	public void withoutNetworkSyncSaysSoAndDeletesNothing() {
		ApplicationContextProvider.getDataBase().execute("INSERT INTO station (id, partner_id) VALUES ('9', '1')");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keine Internetverbindung", shadowOf(dialog).getTitle());
		assertEquals(1, count("SELECT count(*) FROM station"));
	}
}
