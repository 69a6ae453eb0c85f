/*
 * Stand-in for the StartApp ad object (an ad service, not rebuilt): it shows no ad, and only
 * follows the screen's resume, pause and back.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	private boolean mResumed;

	public StartAppAd(Context context) {
	}

	public void onResume() {
		mResumed = true;
	}

	public void onPause() {
		mResumed = false;
	}

	public void onBackPressed() {
	}

	public boolean isResumed() {
		return mResumed;
	}
}
