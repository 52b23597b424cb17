/*
 * Opens the centres map and reads what the app did to the recording GoogleMap in the activity's
 * mapView.map: the markers added, each framing appended to cameraMoves, and whether my-location
 * was switched on. Permission is granted through Robolectric's shadow application, and positions
 * are fed with simulateLocation on the GPS provider. A grant must come before the map opens to
 * count as held. The last entry of cameraMoves is taken as the current framing.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServidorStandIn;


/**
 * The map of centres: markers, framing, the user's position, permission, no connection, closing.
 */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {
	/**
	 * Fine and coarse location are granted or reported together in these tests.
	 */
	static final String[] PERMISOS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	@Rule
	public App.Servidor servidor = new App.Servidor();
	InicioActivity a;
	GoogleMap mapa;


	/**
	 * Markers are only added once the centres have been fetched, so the test polls for them for up
	 * to 10. It then idles once more so any framing posted alongside has run.
	 */
	void abreMapa() throws Exception {
		a = App.arranca();
		mapa = a.mapView.map;
		App.pulsa(a.inicio, "BotonMapa");
		App.espera(() -> !mapa.markers.isEmpty(), 10);
		App.idle(1);
	}

	static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static Location en(double latitud, double longitud) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Within the bounds, give or take the float rounding of the centres' coordinates. */
	static boolean contiene(LatLngBounds b, double latitud, double longitud) {
		// Allows about 1e-5 degrees beyond each edge, so a centre that lies exactly on an edge
		// still counts as inside.
		double e = 1e-5;
		return b.southwest.latitude - e <= latitud && latitud <= b.northeast.latitude + e
				&& b.southwest.longitude - e <= longitud && longitud <= b.northeast.longitude + e;
	}

	/**
	 * Returns the last framing; it throws if the camera has not moved yet.
	 */
	LatLngBounds camara() {
		return mapa.cameraMoves.get(mapa.cameraMoves.size() - 1);
	}

	@Test
	public void sinPosicionATiempoLoDiceYEncuadraLosCentros() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		abreMapa();
		List<String> titulos = new ArrayList<String>();
		for (MarkerOptions m : mapa.markers)
			titulos.add(m.title + " / " + m.snippet);
		assertEquals(List.of("Centro Madrid / Calle de Preciados 1", "Centro Barcelona / Plaça de Catalunya 14",
				"Centro Sevilla / Plaza del Duque 10", "Centro Valencia / Calle Colón 27"), titulos);
		assertEquals(40.4183, mapa.markers.get(0).position.latitude, 1e-4);
		// While the app still waits for a position, the map is not framed at all.
		assertTrue(mapa.cameraMoves.isEmpty());
		// Advances the main looper 21 seconds, so a wait for a position shorter than that runs out
		// and the fallback framing happens.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
		assertEquals("No se pudo establecer su ubicación", App.mensaje(a));
		LatLngBounds b = camara();
		// This is the box around the four centres. Sevilla (37.3953, -5.9956) gives the south and
		// west edges, and Barcelona (41.3874, 2.1686) gives the north and east.
		assertEquals(37.3953, b.southwest.latitude, 1e-4);
		assertEquals(-5.9956, b.southwest.longitude, 1e-4);
		assertEquals(41.3874, b.northeast.latitude, 1e-4);
		assertEquals(2.1686, b.northeast.longitude, 1e-4);
	}

	@Test
	public void conPosicionEncuadraAlUsuarioYSuCentroMasCercano() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		abreMapa();
		assertTrue(mapa.myLocationEnabled);
		// A position near Barcelona must be framed together with the Barcelona centre, but not
		// with Madrid at 40.4183, -3.7052.
		shadowOf(lm()).simulateLocation(en(41.40, 2.15));
		App.idle(1);
		LatLngBounds b = camara();
		assertTrue(contiene(b, 41.40, 2.15));
		assertTrue(contiene(b, 41.3874, 2.1686));
		assertTrue(!contiene(b, 40.4183, -3.7052));
	}

	@Test
	public void sinCentrosConPosicionEncuadraEspana() throws Exception {
		// Uses data for 4 catalogues with the centres file replaced by an empty <puntos/>, so the
		// map gets no markers.
		File datos = App.datos(4);
		Files.writeString(new File(datos, "centros.example/biblioteca/eciMapa.xml").toPath(), "<puntos/>");
		ServidorStandIn vacio = App.servidor(datos);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a = App.arranca();
		mapa = a.mapView.map;
		App.pulsa(a.inicio, "BotonMapa");
		// With no markers to wait for, the test waits for my-location to be switched on instead.
		App.espera(() -> mapa.myLocationEnabled, 10);
		vacio.stop();
		shadowOf(lm()).simulateLocation(en(41.40, 2.15));
		App.idle(1);
		// With no centres, a position still gives the fixed frame for Spain, whose south edge is
		// 28.10.
		assertEquals(28.10, camara().southwest.latitude, 1e-9);
	}

	@Test
	public void sinPermisoLoPideYAlConcederloMuestraAlUsuario() throws Exception {
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		abreMapa();
		// Without the grant, the app asks for fine location first and keeps my-location off.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(!mapa.myLocationEnabled);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		// Robolectric does not answer the permission request, so after granting, the test delivers
		// the result itself with the app's request code.
		a.onRequestPermissionsResult(InicioActivity.MY_PERMISSIONS_REQUEST_LOCATION, PERMISOS,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertTrue(mapa.myLocationEnabled);
		shadowOf(lm()).simulateLocation(en(37.40, -6.00));
		App.idle(1);
		assertTrue(contiene(camara(), 37.40, -6.00));
		assertTrue(contiene(camara(), 37.3953, -5.9956));
	}

	@Test
	public void sinConexionLoDiceYEncuadraEspana() throws Exception {
		a = App.arranca();
		mapa = a.mapView.map;
		// The connection is cut only after a successful start, so it is the centres download that
		// fails.
		App.sinConexion();
		App.pulsa(a.inicio, "BotonMapa");
		assertEquals("No se pueden mostrar centros", App.mensaje(a));
		assertTrue(mapa.markers.isEmpty());
		// Without centres or a position, the frame is Spain's: 28.10 south and 2.81 east.
		assertEquals(28.10, camara().southwest.latitude, 1e-9);
		assertEquals(2.81, camara().northeast.longitude, 1e-9);
	}

	@Test
	public void atrasYElBotonDeInicioCierranElMapa() throws Exception {
		abreMapa();
		// Back must close the map. It is then reopened and closed again through the home button.
		a.onBackPressed();
		assertNull(a.inicio.findViewWithTag("MAPA_VIEW"));
		App.pulsa(a.inicio, "BotonMapa");
		App.pulsa(a.inicio, "BotonInicio");
		assertNull(a.inicio.findViewWithTag("MAPA_VIEW"));
	}
}
