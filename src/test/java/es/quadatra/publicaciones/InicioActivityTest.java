package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import es.quadatra.publicaciones.bib.CatalogoBiblioteca;
import es.quadatra.publicaciones.globales.Auxiliar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {
	static ServidorStandIn servidor;

	@BeforeClass
	public static void arrancaServidor() throws Exception {
		servidor = new ServidorStandIn(new File("stubs/data"));
		servidor.comoProxy(servidor.start());
	}

	@AfterClass
	public static void paraServidor() {
		servidor.stop();
	}

	static InicioActivity arranca() throws Exception {
		InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
		Arranque.espera(() -> a.listaCatalogos != null, 20);
		Arranque.espera(() -> false, 1);
		return a;
	}

	static void sinConexion() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static String mensaje(InicioActivity a) {
		TextView texto = (TextView) a.inicio.findViewWithTag("descripcion_ventana_mensaje");
		return texto == null ? null : texto.getText().toString();
	}

	static List<String> titulos(InicioActivity a) {
		List<String> t = new ArrayList<String>();
		for (CatalogoBiblioteca c : a.listaCatalogos)
			t.add(c.title);
		return t;
	}

	@Test
	public void seCreaYSeReanuda() {
		InicioActivity actividad = Robolectric.buildActivity(InicioActivity.class).setup().get();
		assertNotNull(actividad.inicio.findViewWithTag("Fondo_Scroll_inicio"));
	}

	@Test
	public void muestraLosCatalogosVigentesDelServidor() throws Exception {
		InicioActivity a = arranca();
		assertEquals(List.of("Moda primavera", "Hogar y jardín", "Electrónica", "Juguetes"), titulos(a));
		assertNotNull(a.inicio.findViewWithTag("Portadas_Grandes"));
		assertNull(mensaje(a));
	}

	@Test
	public void sinConexionNiBibliotecaGuardadaPideConexion() throws Exception {
		sinConexion();
		InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
		Arranque.espera(() -> false, 1);
		assertNull(a.listaCatalogos);
		assertEquals("Es necesaria una primera conexión online", mensaje(a));
	}

	@Test
	public void sinConexionMuestraLaBibliotecaGuardada() throws Exception {
		Auxiliar.rutaBase = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		Auxiliar.saveXml(new String(Files.readAllBytes(new File(
				"stubs/data/" + ServidorStandIn.BIBLIOTECA).toPath()), StandardCharsets.UTF_8), "biblioteca.xml");
		sinConexion();
		InicioActivity a = arranca();
		assertEquals(4, a.listaCatalogos.size());
		assertEquals("Solo puede ver los catálogos descargados, cuyos contenidos pueden no estar actualizados", mensaje(a));
	}
}
