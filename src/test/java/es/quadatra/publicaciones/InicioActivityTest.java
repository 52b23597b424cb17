/*
 * Checks the start screen's three ways in: online against the HTTP server started once for the
 * class, offline with nothing saved, and offline with a library saved earlier. Each case is judged
 * by the activity's catalogue list and the message it shows.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import es.quadatra.publicaciones.bib.CatalogoBiblioteca;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServidorStandIn;

/**
 * The start: online against the stand-in server, and offline with and without a saved library.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {
	static ServidorStandIn servidor;

	@BeforeClass
	public static void arrancaServidor() throws Exception {
		servidor = App.servidor(App.DATOS);
	}

	@AfterClass
	public static void paraServidor() {
		servidor.stop();
	}

	@Test
	public void seCreaYSeReanuda() {
		InicioActivity actividad = Robolectric.buildActivity(InicioActivity.class).setup().get();
		assertNotNull(actividad.inicio.findViewWithTag("Fondo_Scroll_inicio"));
	}

	@Test
	public void muestraLosCatalogosVigentesDelServidor() throws Exception {
		InicioActivity a = App.arranca();
		List<String> titulos = new ArrayList<String>();
		for (CatalogoBiblioteca c : a.listaCatalogos)
			titulos.add(c.title);
		// The titles must come in the server library's order.
		assertEquals(List.of("Moda primavera", "Hogar y jardín", "Electrónica", "Juguetes"), titulos);
		assertNotNull(a.inicio.findViewWithTag("Portadas_Grandes"));
		assertNull(App.mensaje(a));
	}

	@Test
	public void sinConexionNiBibliotecaGuardadaPideConexion() throws Exception {
		App.sinConexion();
		InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
		// Lets queued work run so the no-connection message is already shown when it is read.
		App.idle(1);
		assertNull(a.listaCatalogos);
		assertEquals("Es necesaria una primera conexión online", App.mensaje(a));
	}

	@Test
	public void sinConexionMuestraLaBibliotecaGuardada() throws Exception {
		App.guardaBiblioteca();
		App.sinConexion();
		InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
		// The saved library loads asynchronously, so the test polls for up to 5 before counting
		// the four catalogues.
		App.espera(() -> a.listaCatalogos != null, 5);
		App.idle(1);
		assertEquals(4, a.listaCatalogos.size());
		assertEquals("Solo puede ver los catálogos descargados, cuyos contenidos pueden no estar actualizados", App.mensaje(a));
	}
}
