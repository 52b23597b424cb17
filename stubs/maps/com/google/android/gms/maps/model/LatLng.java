/*
 * Stand-in for Google Maps (Google Play services), which no machine here has: only what the app
 * calls. It draws no map; it records markers and camera moves so that a run can read them.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		// Longitude isn't wrapped into -180..180, unlike Google Maps.
		this.longitude = longitude;
	}
}
