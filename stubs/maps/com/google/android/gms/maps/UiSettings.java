/*
 * Stand-in for Google Maps (Google Play services), which no machine here has: only what the app
 * calls. It draws no map; it records markers and camera moves so that a run can read them.
 */
package com.google.android.gms.maps;

public class UiSettings {
	public boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
