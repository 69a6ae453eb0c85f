/* Stand-in for the Google Maps SDK's map settings: the stand-in map draws nothing, so they change nothing. */
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}
}
