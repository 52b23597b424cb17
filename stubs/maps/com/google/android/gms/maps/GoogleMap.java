/*
 * Stand-in for Google Maps (Google Play services), which no machine here has: only what the app
 * calls. It draws no map; it records markers and camera moves so that a run can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<LatLngBounds> cameraMoves = new ArrayList<LatLngBounds>();
	public boolean myLocationEnabled;
	private final UiSettings uiSettings = new UiSettings();

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		return new Marker(options);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// Finishes at once, ignoring durationMs; Google Maps calls onFinish after animating.
		cameraMoves.add(update.bounds);
		if (callback != null)
			callback.onFinish();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
