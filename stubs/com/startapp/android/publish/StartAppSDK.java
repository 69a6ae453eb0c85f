/* Stand-in for the StartApp ad service's set-up (an ad service, not rebuilt): it takes the ids and does nothing. */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

	private StartAppSDK() {
	}

	public static void init(Context context, String developerId, String appId) {
	}
}
