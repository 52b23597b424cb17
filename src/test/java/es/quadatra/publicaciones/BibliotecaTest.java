/*
 * Drives InicioActivity through Robolectric against a local server that serves the sample data,
 * and checks what the start screen does with each catalogue. A test first sets a catalogue's
 * download state by writing a saved catalogo.xml under App.base(), then starts the app with
 * App.arranca, which waits for the list and the covers. It then opens the info screen with
 * muestraInfoCatalogo and reads its buttons through their drawables with App.botonesInfo. Outcomes
 * are read from files on disk, descargasActivas, listaCatalogos and tagged views. To catch a
 * download while it runs, a test sets a latch on the server and counts it down only after it has
 * checked or cancelled.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.quadatra.publicaciones.bib.BigCoverController;
import es.quadatra.publicaciones.bib.CatalogoBiblioteca;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServidorStandIn;


/**
 * The start screen's jobs: a catalogue's info screen, download, cancel, delete, update, expired
 * catalogues, credits, back, rotation and the reload after ten minutes away.
 */
@RunWith(RobolectricTestRunner.class)
public class BibliotecaTest {
	/**
	 * Buttons of a catalogue with nothing saved, left to right. App.botonesInfo returns them in
	 * child order, so the order of this list matters.
	 */
	static final List<Integer> PENDIENTE = List.of(R.drawable.boton_ver_online, R.drawable.boton_descargar, R.drawable.compartir);
	/**
	 * Buttons of a catalogue whose saved copy is current: view the download, delete it, share.
	 */
	static final List<Integer> DESCARGADO = List.of(R.drawable.boton_ver_descarga, R.drawable.boton_borrar_descarga, R.drawable.compartir);

	/**
	 * A new server on App.DATOS runs for each test. Tests that need other data start a second one
	 * with App.servidor after it, and the app then reads from that one.
	 */
	@Rule
	public App.Servidor servidor = new App.Servidor();


	/**
	 * The app keeps a downloaded catalogue's xml at this path. The tests read its presence as
	 * "download finished", and its absence as "not saved" or "removed".
	 */
	static File catalogoGuardado(String id) {
		return new File(App.base(), id + "/catalogo.xml");
	}

	/**
	 * Writes a catalogue.xml that holds only a version, and it must come before App.arranca so the
	 * start reads it. In the tests, c2 at version 2 gives DESCARGADO, and c3 at version 0 gives
	 * the update button. c1 at version 0 gives CON_CATALOGO_DESFASADO, because the served copy is
	 * at version 1.
	 */
	static void guardaCatalogo(String id, int version) throws Exception {
		catalogoGuardado(id).getParentFile().mkdirs();
		Files.write(catalogoGuardado(id).toPath(), ("<catalog>\n<version>" + version + "</version>\n</catalog>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Downloads the first catalogue. Callers set App.wifi() first; without it, the button opens a
	 * confirmation window instead, no download starts, and the wait below runs for its full 20 s.
	 */
	static void descarga(InicioActivity a) throws Exception {
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_descargar);
		// An empty descargasActivas marks the end of the background work. The extra second lets
		// the main looper run the UI updates that work posted.
		App.espera(() -> a.descargasActivas.isEmpty(), 20);
		App.idle(1);
	}

	/**
	 * The big cover of catalogue 0. Its progress text and its downloaded badge are found inside it
	 * by tag.
	 */
	static View cover(InicioActivity a) {
		return ((BigCoverController) a.inicio.findViewWithTag("Portadas_Grandes")).getCoverWithIdCatalog(0);
	}

	static View iconoDescargado(InicioActivity a) {
		return cover(a).findViewWithTag("AVISO_DESCARGA_COVER");
	}

	@Test
	public void laInfoMuestraLaPortadaGuardadaYLosBotonesDeSuEstado() throws Exception {
		// Only c2 and c3 are saved. So positions 0, 1 and 2 show the three button sets: nothing
		// saved, current, and stale.
		guardaCatalogo("c2", 2);
		guardaCatalogo("c3", 0);
		InicioActivity a = App.arranca();
		a.muestraInfoCatalogo(0);
		// App.textos collects the visible texts in tree order, so the title comes before the
		// description.
		assertEquals(List.of("Moda primavera", "Las prendas de la temporada"), App.textos(a.findViewById(10003)));
		assertNotNull(((ImageView) a.inicio.findViewWithTag("imagenProjectShow")).getDrawable());
		assertEquals(PENDIENTE, App.botonesInfo(a));
		a.findViewById(10003).performClick();
		a.muestraInfoCatalogo(1);
		assertEquals(DESCARGADO, App.botonesInfo(a));
		a.findViewById(10003).performClick();
		a.muestraInfoCatalogo(2);
		assertEquals(List.of(R.drawable.boton_ver_online, R.drawable.boton_actualizar_descarga, R.drawable.compartir),
				App.botonesInfo(a));
	}

	@Test
	public void descargaConfirmadaEn3GMuestraElProgresoDescomprimeYGuardaElCatalogo() throws Exception {
		// The network is not wifi here, so pressing download only asks for confirmation; until it
		// is confirmed, no download is active.
		InicioActivity a = App.arranca();
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_descargar);
		assertTrue(a.descargasActivas.isEmpty());
		assertEquals("La descarga de una publicación completa puede consumir gran cantidad de ancho de banda. ¿Desea contiuar?",
				App.mensaje(a));
		a.inicio.findViewWithTag("Boton_confirmar").performClick();
		// Polls the real clock for up to 10 s (200 × 50 ms) until the background thread has
		// written catalogo.xml. It does not idle the main looper, so the progress updates stay
		// queued.
		for (int i = 0; i < 200 && !catalogoGuardado("c1").exists(); i++)
			Thread.sleep(50);
		TextView progreso = (TextView) cover(a).findViewWithTag("TEXTO_COVER");
		// Runs the queued main-looper tasks one by one, at most 1000, until the progress text
		// shows. This catches it during the work, when it must read a percentage such as "37%" or
		// "Instalando".
		for (int i = 0; i < 1000 && progreso.getVisibility() != View.VISIBLE; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(progreso.getText().toString(), progreso.getText().toString().matches("\\d+%|Instalando"));
		App.espera(() -> a.descargasActivas.isEmpty(), 20);
		App.idle(1);
		// Once the work ends: the progress is hidden, the pages are unpacked, the full xml with 4
		// pages is saved, and the zip is gone.
		assertEquals(View.INVISIBLE, progreso.getVisibility());
		assertTrue(new File(App.base(), "c1/pages/600/p4.png").isFile());
		assertTrue(Files.readString(catalogoGuardado("c1").toPath()).contains("<numPages>4</numPages>"));
		assertFalse(new File(App.base(), "c1.zip").exists());
		assertEquals(CatalogoBiblioteca.CON_CATALOGO_DESCARGADO, a.listaCatalogos.get(0).descargado);
		assertEquals(View.VISIBLE, iconoDescargado(a).getVisibility());
		a.muestraInfoCatalogo(0);
		assertEquals(DESCARGADO, App.botonesInfo(a));
	}

	@Test
	public void laDescargaSeCancelaMientrasSeHace() throws Exception {
		App.wifi();
		InicioActivity a = App.arranca();
		// Zip responses wait on this latch. The download therefore stays active while the test
		// sees the cancel button and presses it.
		servidor.s.retenZips = new CountDownLatch(1);
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_descargar);
		assertFalse(a.descargasActivas.isEmpty());
		a.muestraInfoCatalogo(0);
		assertEquals(List.of(R.drawable.boton_ver_online, R.drawable.boton_cancelar_descarga, R.drawable.compartir),
				App.botonesInfo(a));
		App.pulsaBotonInfo(a, R.drawable.boton_cancelar_descarga);
		// Releases the held response after the cancel. The two idle seconds let the cancelled task
		// end; nothing may be saved, and the buttons return to PENDIENTE.
		servidor.s.retenZips.countDown();
		App.idle(2);
		assertTrue(a.descargasActivas.isEmpty());
		assertFalse(catalogoGuardado("c1").exists());
		a.muestraInfoCatalogo(0);
		assertEquals(PENDIENTE, App.botonesInfo(a));
	}

	@Test
	public void borrarPideConfirmacionYQuitaLaDescarga() throws Exception {
		App.wifi();
		InicioActivity a = App.arranca();
		descarga(a);
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_borrar_descarga);
		assertEquals("¿Desea eliminar la versión descargada de la publicación?", App.mensaje(a));
		assertTrue(catalogoGuardado("c1").exists());
		App.pulsa(a.inicio, "Boton_confirmar");
		assertFalse(new File(App.base(), "c1").exists());
		assertEquals(View.INVISIBLE, iconoDescargado(a).getVisibility());
		a.muestraInfoCatalogo(0);
		assertEquals(PENDIENTE, App.botonesInfo(a));
	}

	@Test
	public void unaDescargaDesfasadaSeActualiza() throws Exception {
		App.wifi();
		guardaCatalogo("c1", 0);
		InicioActivity a = App.arranca();
		assertEquals(CatalogoBiblioteca.CON_CATALOGO_DESFASADO, a.listaCatalogos.get(0).descargado);
		servidor.s.retenZips = new CountDownLatch(1);
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_actualizar_descarga);
		a.muestraInfoCatalogo(0);
		// Taken while the update is held, so the same view can be checked as hidden once it
		// finishes.
		View cancelar = App.conFondo(a.findViewById(10003), R.drawable.boton_cancelar_descarga);
		servidor.s.retenZips.countDown();
		App.espera(() -> a.descargasActivas.isEmpty(), 20);
		App.idle(1);
		assertEquals(View.INVISIBLE, cancelar.getVisibility());
		// The update replaces the version 0 file with the served one.
		assertTrue(Files.readString(catalogoGuardado("c1").toPath()).contains("<version>1</version>"));
		assertEquals(CatalogoBiblioteca.CON_CATALOGO_DESCARGADO, a.listaCatalogos.get(0).descargado);
	}

	@Test
	public void unCatalogoCaducadoNoSeMuestraYSeBorraSuDescarga() throws Exception {
		// c5 is saved, yet the start lists only 4 catalogues and removes c5's saved folder.
		guardaCatalogo("c5", 1);
		InicioActivity a = App.arranca();
		assertEquals(4, a.listaCatalogos.size());
		assertFalse(new File(App.base(), "c5").exists());
	}

	@Test
	public void unCatalogoSinFechaDeFinNoSeMuestra() throws Exception {
		// Works on a copy with four catalogues. replaceFirst drops only the first <to> element in
		// the file; the app then lists 3, starting with c2.
		File datos = App.datos(4);
		Path bib = datos.toPath().resolve(ServidorStandIn.BIBLIOTECA);
		Files.writeString(bib, Files.readString(bib).replaceFirst("<to>[^<]*</to>", ""));
		// Stopped once arranca has loaded the list. The rule stops its own server after the test.
		ServidorStandIn sinFecha = App.servidor(datos);
		InicioActivity a = App.arranca();
		sinFecha.stop();
		assertEquals(3, a.listaCatalogos.size());
		assertEquals("c2", a.listaCatalogos.get(0).id);
	}

	@Test
	public void losCreditosAbrenSuEnlaceEnOpenWeb() throws Exception {
		InicioActivity a = App.arranca();
		App.pulsa(a.inicio, "BotonInformacion");
		View creditos = a.inicio.findViewWithTag("Informacion_Creditos");
		// The default screen is landscape, so the credits show the landscape image.
		assertEquals(R.drawable.info_land_1024, App.fondo(creditos.findViewWithTag("IMAGEN_CREDITOS")));
		creditos.findViewWithTag("MAS_INFO_CREDITOS").performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(OpenWeb.class.getName(), web.getComponent().getClassName());
		// OpenWeb gets the link in its "url" extra.
		assertEquals("https://tienda.example/ayuda/como-comprar/", web.getStringExtra("url"));
	}

	@Test
	public void atrasCierraPrimeroLaCapaDeArriba() throws Exception {
		// Each back press closes only the top layer, in this order: credits, the confirmation
		// window, the info screen. Only when nothing is open does a back press finish the
		// activity.
		InicioActivity a = App.arranca();
		App.pulsa(a.inicio, "BotonInformacion");
		a.onBackPressed();
		App.idle(1);
		assertNull(a.inicio.findViewWithTag("Informacion_Creditos"));
		a.muestraInfoCatalogo(0);
		// No wifi is set, so this opens the confirmation window rather than a download.
		App.pulsaBotonInfo(a, R.drawable.boton_descargar);
		a.onBackPressed();
		assertNull(a.inicio.findViewWithTag("Ventana_Confirmacion"));
		a.muestraInfoCatalogo(0);
		a.onBackPressed();
		assertNull(a.findViewById(10003));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void alGirarSeRecolocaCadaPantallaAbierta() throws Exception {
		// The controller is kept so a configuration change can be sent. The wait needs the covers
		// to be present and also loaded.
		ActivityController<InicioActivity> c = Robolectric.buildActivity(InicioActivity.class).setup();
		InicioActivity a = c.get();
		App.espera(() -> a.inicio.findViewWithTag("Portadas_Grandes") != null
				&& a.inicio.findViewWithTag("Loading_Portadas_Grandes") == null, 20);
		App.pulsa(a.inicio, "BotonInformacion");
		// Switches to a portrait screen 800dp wide and passes a copy of the new configuration. The
		// open credits, the covers and their scroll must all take a width of 800, and the credits
		// must switch to the portrait image.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
		Configuration girada = new Configuration(a.getResources().getConfiguration());
		c.configurationChange(girada);
		App.idle(1);
		assertEquals(800, a.anchoPantalla);
		View creditos = a.inicio.findViewWithTag("Informacion_Creditos");
		assertEquals(800, creditos.getLayoutParams().width);
		assertEquals(R.drawable.info_port_600, App.fondo(creditos.findViewWithTag("IMAGEN_CREDITOS")));
		assertEquals(800, a.inicio.findViewWithTag("Portadas_Grandes").getLayoutParams().width);
		assertEquals(800, a.inicio.findViewWithTag("Scroll_portadas_inicio").getLayoutParams().width);
	}

	@Test
	public void volverTrasDiezMinutosCierraTodoYReleeLaBiblioteca() throws Exception {
		// The controller is kept so the test can pause and resume the activity.
		ActivityController<InicioActivity> c = Robolectric.buildActivity(InicioActivity.class).setup();
		InicioActivity a = c.get();
		App.espera(() -> a.listaCatalogos != null, 20);
		App.idle(1);
		List<CatalogoBiblioteca> antes = a.listaCatalogos;
		App.pulsa(a.inicio, "BotonInformacion");
		c.pause();
		// Backdates the private pause time to 11 minutes ago, so the resume finds more than ten
		// minutes away. The app then closes the credits and reloads the library.
		java.lang.reflect.Field pausa = InicioActivity.class.getDeclaredField("timestampPause");
		pausa.setAccessible(true);
		pausa.setLong(a, System.currentTimeMillis() - Duration.ofMinutes(11).toMillis());
		c.resume();
		// Compares references: the reload must set a new list object, here again with 4
		// catalogues.
		App.espera(() -> a.listaCatalogos != antes, 20);
		App.idle(1);
		assertNull(a.inicio.findViewWithTag("Informacion_Creditos"));
		assertNotSame(antes, a.listaCatalogos);
		assertEquals(4, a.listaCatalogos.size());
	}
}
