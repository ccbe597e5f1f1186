/*
 * Stand-in for the Google Maps Android API (a map renderer and service that no registry here
 * serves): only the members that the app calls. It keeps what the app sets and prints what it
 * would draw.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraUpdate camera;
	private OnMyLocationChangeListener myLocationChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap() {
	}

	private static void draw(String what) {
		System.out.println("[map] " + what);
	}

	public void setMapType(int type) {
		mapType = type;
		draw("map type " + (type == MAP_TYPE_SATELLITE ? "satellite" : type == MAP_TYPE_HYBRID ? "hybrid" : "normal"));
	}

	public int getMapType() {
		return mapType;
	}

	public void clear() {
		markers.clear();
		draw("cleared");
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		draw(marker.toString());
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		draw("camera " + update);
	}

	/**
	 * This only prints; the real map throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		draw("my location " + (enabled ? "on" : "off"));
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Stand-in only: the markers on the map, as a screen would show them. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** Stand-in only: the last camera move. */
	public CameraUpdate getCamera() {
		return camera;
	}

	/** Stand-in only: a tap on a marker. */
	public boolean tap(Marker marker) {
		// This only calls the listener; on false the real map also centres the camera and opens
		// the info window.
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Stand-in only: a fix from the device's location provider. */
	public void locate(Location location) {
		if (myLocationChangeListener != null) {
			myLocationChangeListener.onMyLocationChange(location);
		}
	}
}
