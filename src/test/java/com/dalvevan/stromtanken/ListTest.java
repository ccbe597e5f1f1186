/*
 * Checks the station list screen. It is reached by storing list display mode and launching, which
 * hands over to MyListActivity. Tests cover row content and nearest-first order, reloading after
 * the result or partner selection changes while the list is covered, the detail dialog on a tap,
 * and switching to the map from the action-bar list.
 */
package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListTest extends AppTestBase {

	static MyListActivity openList() {
		// Stored before launch so the launcher screen hands over. next() then starts the list it
		// asked for.
		app().setDisplay(ApplicationContextProvider.DISPLAY_LIST);
		launch();
		return next();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowPartnerAddressAndDistanceNearestFirst() {
		ListView list = openList().getListView();
		// All 12 stations from the server appear under the default selection.
		assertEquals(12, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Schwaben Energie", text(row, R.id.title));
		assertEquals("Wertachstraße 30\n86153 Augsburg", text(row, R.id.address));
		assertEquals("1.48 km", text(row, R.id.distance));
		assertTrue(text(list.getAdapter().getView(11, null, list), R.id.address).endsWith("München"));
	}

	@Test
	public void theListFollowsTheSelectionWhenShownAgain() {
		MyListActivity activity = openList();
		app().setResultSelection(ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS);
		app().setRadius(5);
		// The list only reloads when it comes back to the front: within 5 km, 6 stations remain.
		restart(activity);
		assertEquals(6, activity.getListView().getCount());

		app().setResultSelection(ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS);
		app().setNofResults(3);
		// With partner 3 hidden and the 3 nearest selected, station 101 comes first.
		write("UPDATE partner SET selected=? WHERE id=?", 0, "3");
		restart(activity);
		assertEquals(3, activity.getListView().getCount());
		assertEquals("101", app().stations.get(0).ident);
	}

	@Test
	public void aTapOpensTheStationDetails() {
		ListView list = openList().getListView();
		shadowOf(list).performItemClick(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Partner: Lechwerk Strom", shadowOf(dialog).getTitle());
		assertEquals(app().stations.get(1).detailedInfo(), ((TextView) dialog.findViewById(R.id.subTitel)).getText().toString());
	}

	@Test
	public void theActionBarListSwitchesToTheMap() {
		MyListActivity activity = openList();
		// Navigation item 2 selects the hybrid map and opens the map screen.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		assertTrue(next() instanceof MyMapActivity);
		assertEquals(ApplicationContextProvider.MAPTYPE_HYBRID, app().getMapType());
		assertEquals(ApplicationContextProvider.DISPLAY_MAP, app().getDisplayMode());
	}
}
