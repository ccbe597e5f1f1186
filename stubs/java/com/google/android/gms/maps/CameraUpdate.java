/*
 * Stand-in for the Google Maps Android API (a map renderer and service that no registry here
 * serves): only the members that the app calls. It keeps what the app sets and prints what it
 * would draw.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
	private final String description;

	CameraUpdate(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
