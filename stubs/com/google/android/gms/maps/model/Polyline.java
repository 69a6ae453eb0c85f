/* Stand-in for the Google Maps SDK's line on the map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final PolylineOptions mOptions;

	public Polyline(PolylineOptions options) {
		mOptions = options;
	}

	public List<LatLng> getPoints() {
		return mOptions.getPoints();
	}
}
