/*
 * Stand-in for the Google Maps SDK's marker. Showing its info window asks the map's
 * InfoWindowAdapter for the window, or else for its contents, as a real map does.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private final MarkerOptions mOptions;
	private View mInfoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}

	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
		mInfoWindow = adapter == null ? null : adapter.getInfoWindow(this);
		if (mInfoWindow == null && adapter != null) {
			mInfoWindow = adapter.getInfoContents(this);
		}
	}

	public boolean isInfoWindowShown() {
		return mInfoWindow != null;
	}
}
