/* Stand-in for the Google Maps SDK's map settings: it keeps the flags it is given. */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean mZoomControlsEnabled;
	private boolean mMapToolbarEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mMapToolbarEnabled = enabled;
	}
}
