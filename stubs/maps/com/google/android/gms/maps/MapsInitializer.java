/*
 * Stand-in for Google Maps (Google Play services), which no machine here has: only what the app
 * calls. It draws no map; it records markers and camera moves so that a run can read them.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static synchronized int initialize(Context context) {
		// Always 0, meaning success; Google Maps can return an error code.
		return 0;
	}
}
