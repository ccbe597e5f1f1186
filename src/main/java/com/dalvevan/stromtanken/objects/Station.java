/*
 * Models one charging station row and formats it for display. The constructor copies the cursor's
 * current row. distanceToCenter must then be called with a reference point so that
 * currentDistanceToStart holds the distance in kilometres, which subtitle, detailedInfo and
 * compare all read. title looks up the station's partner by partnerId in the application-wide
 * partner map.
 */
package com.dalvevan.stromtanken.objects;

import android.database.Cursor;
import android.location.Location;

import com.dalvevan.stromtanken.ApplicationContextProvider;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class Station {

	public String ident = null;
	public String partnerId = null;
	public String street = null;
	public String plz = null;
	public String city = null;
	public LatLng coordinate = null;
	public boolean parkingSpacesCar = false;
	public int parkingSpacesNoCar = 0;
	public boolean parkingSpacesZweirad = false;
	public int parkingSpacesNoZweirad = 0;
	public int plugSchuko = 0;
	public int plugCeeBlau = 0;
	public int plugCeeRot = 0;
	public int plugMennekes = 0;
	public String desc = null;
	public boolean kostenpflichtig = true;
	public String kostenDesc = null;
	public String paymentWays = null;


	/**
	 * Kilometres to the last point passed to distanceToCenter; stays 0 until that call.
	 */
	public double currentDistanceToStart = 0.;

	public Station(Cursor c) {
		ident = c.getString(c.getColumnIndex("id"));
		partnerId = c.getString(c.getColumnIndex("partner_id"));
		street = c.getString(c.getColumnIndex("street"));
		plz = c.getString(c.getColumnIndex("plz"));
		city = c.getString(c.getColumnIndex("city"));
		// The latitude and longitude columns are combined into one LatLng, which distanceTo and
		// toString read.
		coordinate = new LatLng(c.getDouble(c.getColumnIndex("latitude")), c.getDouble(c.getColumnIndex("longitude")));
		parkingSpacesCar = c.getInt(c.getColumnIndex("parking_spaces_car")) == 1;
		parkingSpacesNoCar = c.getInt(c.getColumnIndex("parking_spaces_no_car"));
		parkingSpacesZweirad = c.getInt(c.getColumnIndex("parking_spaces_zweirad")) == 1;
		parkingSpacesNoZweirad = c.getInt(c.getColumnIndex("parking_spaces_no_zweirad"));
		plugSchuko = c.getInt(c.getColumnIndex("plug_schuko"));
		plugCeeBlau = c.getInt(c.getColumnIndex("plug_cee_blau"));
		plugCeeRot = c.getInt(c.getColumnIndex("plug_cee_rot"));
		plugMennekes = c.getInt(c.getColumnIndex("plug_mennekes"));
		desc = c.getString(c.getColumnIndex("description"));
		kostenpflichtig = c.getInt(c.getColumnIndex("kostenpflichtig")) == 1;
		kostenDesc = c.getString(c.getColumnIndex("kostenDesc"));
		paymentWays = c.getString(c.getColumnIndex("paymentWays"));
	}

	public String title() {
		return "Partner: " + ApplicationContextProvider.instance().partner.get(partnerId).name;
	}

	public String subtitle() {
		// "#.##" keeps at most two decimals and drops trailing zeros, so 3.456 km gives "3.46 km -
		// ..." and 2.0 gives "2 km - ...".
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(currentDistanceToStart) + " km - " + street + ", " + plz + " " + city;
	}
	/**
	 * Builds a multi-line German text in a fixed order. It starts with the cost status, then gives
	 * cost details and payment ways only for paid stations, then the address and distance. After
	 * that comes one line for each parking or plug count above zero, and last the free description
	 * if it is not empty.
	 */
	public String detailedInfo() {
		DecimalFormat df = new DecimalFormat("#.##");
		return "Stromtanken "+ (kostenpflichtig ? "kostenpflichtig." :"kostenlos")
		+"\n\n"
		+ (kostenpflichtig ? kostenDesc+"\n\n" + "Bezahlm\u00F6glichkeiten" +"\n" +paymentWays+"\n\n" : "")
		+ street+ "\n" +plz+ " " +city+"\n" + df.format(currentDistanceToStart)+" km entfernt.\n"
		+(parkingSpacesNoCar > 0 ? "\n" + parkingSpacesNoCar + " Stellpl\u00E4tze (Auto)":"")
		+(parkingSpacesNoZweirad > 0 ? "\n" + parkingSpacesNoZweirad + " Stellpl\u00E4tze (Zweirad)":"")
		+(plugSchuko > 0 ? "\n" + plugSchuko + "x Schuko 1~230V" : "")
		+(plugCeeBlau > 0 ? "\n" + plugCeeBlau + "x CEE 3pol. 1~230V (blau)" : "")
		+(plugCeeRot > 0 ? "\n" +plugCeeRot + "x CEE 5pol. 3~400V (rot)" : "")
		+(plugMennekes > 0 ? "\n" + plugMennekes + "x Typ 2 eMobilit\u00E4t (Mennekes)" : "")
		+(desc != null && desc.length() > 0 ? "\n\n" + desc : "");
	}

	/**
	 * Location.distanceTo returns metres, so dividing by 1000 gives kilometres: 1500 m yields 1.5.
	 */
	public double distanceTo(LatLng point) 
	{
		Location locationA = new Location("own");
		locationA.setLatitude(this.coordinate.latitude);
		locationA.setLongitude(this.coordinate.longitude);

		Location locationB = new Location("to");
		locationB.setLatitude(point.latitude);
		locationB.setLongitude(point.longitude);

		float distance = locationA.distanceTo(locationB);
		return distance / 1000;
	}

	public void distanceToCenter(LatLng center)
	{
		this.currentDistanceToStart = this.distanceTo(center);

	}
	/**
	 * Orders by distance. The km difference is scaled by 100000 and rounded, so 1.2 km against 1.0
	 * km gives 20000. Differences under 0.000005 km round to 0 and count as equal.
	 */
	public int compare(Station anotherStation) {
		return (int) Math.round(currentDistanceToStart*100000 - anotherStation.currentDistanceToStart*100000);
	}


	@Override
	public String toString() {
		return "id: " + ident + ", partner: " + partnerId + ", lat: " + coordinate.latitude + " long: " +coordinate.longitude+ ", currentDist: "+ this.currentDistanceToStart + " " + title() + " " + subtitle();
	}
}
