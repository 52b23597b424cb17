/*
 * Requests updates from whichever of the GPS and network providers are enabled, and arms a timer.
 * If an update arrives first, listening stops and that fix goes to the LocationResult. If the
 * timer fires first, listening stops and the newer of the two last known positions is reported
 * instead. getLocation must run before either callback, because both use the manager, result and
 * handler it stores.
 */
package es.quadatra.publicaciones.centros;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks the GPS and network providers for the user's position. The first fix goes to the
 * LocationResult; with none in TIEMPO_ESPERA ms the newest last known position does, and with
 * none at all (or no provider on) a message goes to the caller's handler.
 */
public class MyLocation {
	/**
	 * The wait in milliseconds (20 s) before falling back to last known positions.
	 */
	static final long TIEMPO_ESPERA = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private Handler handler;
	/**
	 * Made on the thread that builds this object, and runs sinRespuesta there after the wait.
	 */
	private final Handler espera = new Handler();
	private final Runnable sinRespuesta = new Runnable() {
		@Override
		public void run() {
			parar();
			Location ultima = null;
			for (String proveedor : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location l = lm.getLastKnownLocation(proveedor);
				// Keeps the fix with the larger timestamp, so a GPS fix at time 5000 loses to a
				// network fix at 9000.
				if (l != null && (ultima == null || l.getTime() > ultima.getTime()))
					ultima = l;
			}
			if (ultima != null)
				locationResult.gotLocation(ultima);
			else
				handler.sendEmptyMessage(0);
		}
	};
	private final LocationListener escucha = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			parar();
			// Cancelling the timer stops the fallback from reporting a second position.
			espera.removeCallbacks(sinRespuesta);
			locationResult.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	public boolean getLocation(Context context, LocationResult result, Handler handler) {
		this.locationResult = result;
		this.handler = handler;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean alguno = false;
		try {
			for (String proveedor : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (lm.isProviderEnabled(proveedor)) {
					lm.requestLocationUpdates(proveedor, 0, 0, escucha);
					alguno = true;
				}
			}
		} catch (SecurityException e) {
			// A request refused for lack of permission counts as no provider, so the handler gets
			// the message.
			alguno = false;
		}
		if (!alguno) {
			handler.sendEmptyMessage(0);
			return false;
		}
		espera.postDelayed(sinRespuesta, TIEMPO_ESPERA);
		return true;
	}

	private void parar() {
		lm.removeUpdates(escucha);
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
