/* Stand-in for the Google Maps SDK's camera move: the position the camera goes to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition mCameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		mCameraPosition = cameraPosition;
	}

	CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
