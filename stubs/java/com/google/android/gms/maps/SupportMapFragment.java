/*
 * Stand-in for the Google Maps Android API (a map renderer and service that no registry here
 * serves): only the members that the app calls. It keeps what the app sets and prints what it
 * would draw.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * This is never null, unlike the real fragment, whose map is null until its view is ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
