/*
 * Stand-in for the Google Maps Android API (a map renderer and service that no registry here
 * serves): only the members that the app calls. It keeps what the app sets and prints what it
 * would draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * This needs no initialised maps API, unlike the real factory.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
