/*
 * Opens the first sample catalogue from its info screen and works its reader, CatalogoView,
 * through tagged views, view ids, clicks and raw touch events. The fields a and c are set by abre
 * or abreOnlineSobre, and every helper that reads pages, images or the counter goes through c, so
 * one of them must run first. Some tests serve a changed copy of the data from their own server.
 * Others rotate by setting portrait qualifiers and calling onConfigurationChanged, then check
 * sizes and the page counter.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.quadatra.publicaciones.catalogo.CatalogoView;
import es.quadatra.publicaciones.catalogo.ImageTouch;
import es.quadatra.publicaciones.catalogo.ItemViewPuntual;
import es.quadatra.publicaciones.catalogo.ItemViewRectangle;
import es.quadatra.publicaciones.catalogo.ItemViewSearch;
import es.quadatra.publicaciones.catalogo.MiScroll;
import es.quadatra.publicaciones.catalogo.PageThumb;
import es.quadatra.publicaciones.catalogo.search.SearchView;
import es.quadatra.publicaciones.globales.Configuracion;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ServidorStandIn;


/**
 * Reading a catalogue: pages, counter, strips, swipe, zoom with the hi-res page, offline reading,
 * sections, thumbnails, help, products, rectangles, search and the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
	/**
	 * A fresh server on the sample data for each test.
	 */
	@Rule
	public App.Servidor servidor = new App.Servidor();
	/**
	 * a is the activity and c its open reader. Both are null until a test opens a catalogue.
	 */
	InicioActivity a;
	CatalogoView c;


	/** Opens the first catalogue with a button of its info screen, once its first page shows. */
	void abre(int boton) throws Exception {
		// abre waits up to 20 s until page 0's image has a drawable, so tests start with the first
		// screen drawn.
		a = App.arranca();
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, boton);
		c = (CatalogoView) a.inicio.findViewWithTag("CATALOGO_VIEW");
		App.espera(() -> imagen(0) != null && imagen(0).getDrawable() != null, 20);
		App.idle(1);
	}

	/** Opens the first catalogue online from a changed copy of the data, served on its own. */
	void abreOnlineSobre(File datos) throws Exception {
		// Started after the rule's server, so the app reads the changed copy. It is stopped as
		// soon as the online button is pressed; tests that use it only check what the reader built
		// while opening.
		ServidorStandIn propio = App.servidor(datos);
		a = App.arranca();
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_ver_online);
		propio.stop();
		c = (CatalogoView) a.inicio.findViewWithTag("CATALOGO_VIEW");
	}

	/**
	 * The child id is a screen slot, not a page number. In landscape, slot 0 holds page 1, slot 1
	 * holds pages 2–3 (counter "2-3/4") and slot 2 holds page 4.
	 */
	View pagina(int i) {
		return c.findViewWithTag("TAG_CONTENEDOR_IMAGENES_Catalogo").findViewById(i);
	}

	/**
	 * Returns null while the slot is not built yet, so espera conditions can poll it.
	 */
	ImageTouch imagen(int i) {
		View p = pagina(i);
		return p == null ? null : (ImageTouch) p.findViewWithTag("IMAGEN_Catalogo");
	}

	/**
	 * Width of the bitmap shown. The tests compare it with 600 and 1200 to tell which page image
	 * is loaded.
	 */
	int anchoImagen(int i) {
		return ((BitmapDrawable) imagen(i).getDrawable()).getBitmap().getWidth();
	}

	String contador() {
		return ((TextView) c.findViewWithTag("TAG_PAGINAS_TEXT_Catalogo")).getText().toString();
	}

	void pulsa(View v) throws Exception {
		v.performClick();
		App.idle(1);
	}

	/**
	 * A down and an up at the same point, both with time 0. Two calls in a row make the double tap
	 * in the zoom test.
	 */
	static void toca(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void leeOnlineConContadorTirasYDeslizando() throws Exception {
		abre(R.drawable.boton_ver_online);
		// Landscape pairs pages after the cover: "1/4", then "2-3/4", then "4/4".
		assertEquals("1/4", contador());
		pulsa(pagina(0).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		App.espera(() -> imagen(1).getDrawable() != null, 10);
		assertEquals("2-3/4", contador());
		assertEquals(1200, anchoImagen(1));
		pulsa(pagina(1).findViewWithTag("TAG_BUTTON_PREVIOUS_PAGE"));
		assertEquals("1/4", contador());
		MiScroll scroll = (MiScroll) c.findViewWithTag("TAG_HORIZONTAL_SCROLL_Catalogo");
		// Scrolls one screen width plus 100 px and releases. MiScroll must settle on the next
		// screen, shown by the counter moving to "2-3/4".
		scroll.scrollTo(scroll.getMeasuredWidth() + 100, 0);
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		App.idle(1);
		assertEquals("2-3/4", contador());
		pulsa(pagina(1).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		App.espera(() -> pagina(2).findViewWithTag("TAG_BUTTON_PREVIOUS_PAGE") != null, 10);
		assertEquals("4/4", contador());
		assertNotNull(pagina(2).findViewWithTag("TAG_BUTTON_PREVIOUS_PAGE"));
		// The last screen has a previous button but no next one.
		assertNull(pagina(2).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-port")
	public void enVerticalCadaPantallaEsUnaPagina() throws Exception {
		abre(R.drawable.boton_ver_online);
		assertEquals("1/4", contador());
		assertEquals(600, anchoImagen(0));
		pulsa(pagina(0).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		assertEquals("2/4", contador());
	}

	@Test
	public void sinSuXmlElCatalogoSigueAbiertoAlGirar() throws Exception {
		File datos = App.datos(4);
		// With c1's catalogue.xml removed from the copy, the reader must still open online and,
		// after rotating, stay open at the new width of 800.
		new File(datos, "publicaciones.example/catalogos/c1/catalogo.xml").delete();
		abreOnlineSobre(datos);
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
		a.onConfigurationChanged(a.getResources().getConfiguration());
		assertEquals(800, c.getLayoutParams().width);
		assertNotNull(a.inicio.findViewWithTag("CATALOGO_VIEW"));
	}

	@Test
	public void unaBaseSeguraDaLaRutaDeLasPaginas() throws Exception {
		File datos = App.datos(4);
		Path xml = datos.toPath().resolve("publicaciones.example/catalogos/c1/catalogo.xml");
		// Changes the catalogue's urlBase to https. The route for normal page images must then
		// begin with that https base.
		Files.writeString(xml, Files.readString(xml).replace("<urlBase>http:", "<urlBase>https:"));
		abreOnlineSobre(datos);
		assertTrue(c.rutaImagenesNormal, c.rutaImagenesNormal.startsWith("https://publicaciones.example/catalogos/c1/"));
	}

	@Test
	public void elDobleToqueAmpliaConLaPaginaEnAltaYVuelve() throws Exception {
		abre(R.drawable.boton_ver_online);
		ImageTouch img = imagen(0);
		MiScroll scroll = (MiScroll) c.findViewWithTag("TAG_HORIZONTAL_SCROLL_Catalogo");
		// The first double tap at one point turns zoom on (hayZoom) and swaps in the 1200-wide
		// high-resolution page. The second double tap turns zoom off.
		toca(img, 900, 400);
		toca(img, 900, 400);
		assertTrue(scroll.hayZoom);
		App.espera(() -> anchoImagen(0) == 1200 && imagen(0).getDrawable() != null, 10);
		App.idle(1);
		assertEquals(1200, anchoImagen(0));
		toca(img, 900, 400);
		toca(img, 900, 400);
		assertFalse(scroll.hayZoom);
	}

	@Test
	public void unCatalogoDescargadoSeLeeSinConexion() throws Exception {
		// Wifi lets the download start without confirmation.
		App.wifi();
		a = App.arranca();
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_descargar);
		App.espera(() -> a.descargasActivas.isEmpty(), 20);
		App.idle(1);
		// Stops the server and removes the network, then builds a new activity. The list must
		// still load, and the downloaded pages must open from disk.
		servidor.s.stop();
		App.sinConexion();
		a = Robolectric.buildActivity(InicioActivity.class).setup().get();
		App.espera(() -> a.listaCatalogos != null, 5);
		App.idle(1);
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_ver_descarga);
		c = (CatalogoView) a.inicio.findViewWithTag("CATALOGO_VIEW");
		App.espera(() -> imagen(0) != null && imagen(0).getDrawable() != null, 10);
		assertEquals("1/4", contador());
		pulsa(pagina(0).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		assertNotNull(imagen(1).getDrawable());
		// Puts a running server back in the rule's field, since the rule stops it after the test.
		servidor.s = App.servidor(App.DATOS);
	}

	@Test
	public void lasSeccionesLlevanASuPagina() throws Exception {
		abre(R.drawable.boton_ver_online);
		// The click on view 10104 opens the sections overlay, whose three texts are the section
		// names. The entry tagged 2, "Ofertas", goes to page 4 and closes the overlay.
		pulsa(c.findViewById(10104));
		View secciones = a.inicio.findViewWithTag("TAG_FONDO_SECCIONES_Catalogo");
		assertEquals(java.util.List.of("Portada", "Novedades", "Ofertas"), App.textos(secciones));
		pulsa(secciones.findViewWithTag(Integer.valueOf(2)));
		assertEquals("4/4", contador());
		assertNull(a.inicio.findViewWithTag("TAG_FONDO_SECCIONES_Catalogo"));
	}

	@Test
	public void laTiraDeMiniaturasCargaYLlevaALaPagina() throws Exception {
		abre(R.drawable.boton_ver_online);
		// In the thumbnail strip, child id 2 is the third thumbnail. Its estado reaches 2 once its
		// image has loaded and been cached as t3.png; clicking it closes the strip and shows page
		// 3 beside page 2.
		pulsa(c.findViewById(101019));
		View tira = c.findViewWithTag("TAG_SCROLL_THUMBS_Catalogo");
		PageThumb tercera = (PageThumb) tira.findViewById(2);
		App.espera(() -> tercera.estado == 2, 10);
		assertNotNull(((ImageView) tercera.findViewWithTag("Imagen")).getDrawable());
		assertTrue(new File(App.base(), "c1/thum/t3.png").isFile());
		pulsa(tercera);
		assertNull(c.findViewWithTag("TAG_FONDO_THUMB_Catalogo"));
		assertEquals("2-3/4", contador());
	}

	@Test
	public void laAyudaSeAbreYSeCierraAlTocarla() throws Exception {
		abre(R.drawable.boton_ver_online);
		// The help overlay closes when it is touched.
		pulsa(c.findViewById(10103));
		View ayuda = c.findViewWithTag("TAG_AYUDA_Catalogo");
		assertNotNull(App.conFondo(ayuda, R.drawable.ayuda_lista));
		pulsa(ayuda);
		assertNull(c.findViewWithTag("TAG_AYUDA_Catalogo"));
	}

	@Test
	public void unProductoMuestraSuImagenSuWebYSeAnadeAMiLista() throws Exception {
		abre(R.drawable.boton_ver_online);
		pulsa(pagina(0).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		// Product pins on slot 1 appear only after that screen loads.
		App.espera(() -> App.de(pagina(1), ItemViewPuntual.class) != null, 10);
		pulsa(App.de(pagina(1), ItemViewPuntual.class));
		View producto = a.inicio.findViewWithTag("FONDO_SHOW_ITEM");
		ImageView foto = (ImageView) producto.findViewWithTag("TAG_IMAGEN_ITEM_SHOW");
		// The product's photo shows only once loaded; it must be 200 px wide. Its more-info button
		// opens the product page through the "url" extra.
		App.espera(() -> foto.getVisibility() == View.VISIBLE, 10);
		assertEquals(200, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
		pulsa(App.conFondo(producto, R.drawable.boton_mas_info));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://publicaciones.example/productos/c1-silla.html", web.getStringExtra("url"));
		// Lets the web start settle before the pin is clicked again.
		App.idle(1);
		pulsa(App.de(pagina(1), ItemViewPuntual.class));
		pulsa(App.conFondo(a.inicio.findViewWithTag("FONDO_SHOW_ITEM"), R.drawable.boton_add_lista));
		// Adding to the list stores it in the "QUADATRA" preferences as a count plus one name per
		// index (articulo0 …), and opens the list view.
		SharedPreferences lista = a.getSharedPreferences("QUADATRA", 0);
		assertEquals(1, lista.getInt("total_lista", 0));
		assertEquals("Silla nórdica", lista.getString("articulo0", ""));
		assertNotNull(a.inicio.findViewWithTag("MILISTA_VIEW"));
	}

	@Test
	public void unRectanguloLlevaASuPagina() throws Exception {
		abre(R.drawable.boton_ver_online);
		// The rectangle on the first screen links to page 4.
		pulsa(App.de(pagina(0), ItemViewRectangle.class));
		assertEquals("4/4", contador());
	}

	/**
	 * Types into the search view and presses search. pulsa already idles one second, and a second
	 * one follows for the results.
	 */
	void busca(String texto) throws Exception {
		View busqueda = c.findViewWithTag("TAG_SEARCH_VIEW_Catalogo");
		((EditText) busqueda.findViewWithTag("TEXTO")).setText(texto);
		pulsa(busqueda.findViewWithTag("BotonBuscar"));
		App.idle(1);
	}

	@Test
	public void laBusquedaMuestraResultadosYLlevaAlResaltado() throws Exception {
		abre(R.drawable.boton_ver_online);
		// The search view opens from the top bar's search button, found by its drawable.
		pulsa(App.conFondo(c.findViewWithTag("TAG_BARRA_SUP_Catalogo"), R.drawable.boton_busqueda));
		busca("lampara");
		View resultados = c.findViewWithTag("TAG_SEARCH_VIEW_Catalogo").findViewWithTag("RESULTADOS");
		assertTrue(App.textos(resultados).contains("Lámpara de pie"));
		// The first result row (id 0) closes the search and goes to the screen with pages 2–3,
		// where an ItemViewSearch marks the match. After rotating to portrait, the mark sits on
		// slot 2 with the counter at "3/4", so the match is on page 3.
		pulsa(resultados.findViewById(0));
		assertNull(c.findViewWithTag("TAG_SEARCH_VIEW_Catalogo"));
		assertEquals("2-3/4", contador());
		App.espera(() -> App.de(pagina(1), ItemViewSearch.class) != null, 10);
		assertNotNull(App.de(pagina(1), ItemViewSearch.class));
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
		a.onConfigurationChanged(a.getResources().getConfiguration());
		App.espera(() -> imagen(2) != null && App.de(pagina(2), ItemViewSearch.class) != null, 10);
		assertEquals("3/4", contador());
		assertNotNull(App.de(pagina(2), ItemViewSearch.class));
	}

	@Test
	public void unaBusquedaVaciaNoBuscaYSinCoincidenciasLoDice() throws Exception {
		abre(R.drawable.boton_ver_online);
		pulsa(App.conFondo(c.findViewWithTag("TAG_BARRA_SUP_Catalogo"), R.drawable.boton_busqueda));
		// A blank query searches nothing: no message, and the loading indicator stays hidden.
		busca("  ");
		assertNull(App.mensaje(a));
		assertEquals(View.INVISIBLE, c.findViewWithTag("TAG_SEARCH_VIEW_Catalogo").findViewWithTag("loading").getVisibility());
		busca("zzz");
		assertEquals("Su búsqueda no produjo resultados", App.mensaje(a));
		// A query of "a" is sent without idling. The loop polls up to 10 s until results arrive,
		// and then the back button must close the search while results are listed.
		SearchView busqueda = (SearchView) c.findViewWithTag("TAG_SEARCH_VIEW_Catalogo");
		((EditText) busqueda.findViewWithTag("TEXTO")).setText("a");
		busqueda.findViewWithTag("BotonBuscar").performClick();
		for (int i = 0; i < 200 && busqueda.listaResultados.isEmpty(); i++)
			Thread.sleep(50);
		App.conFondo(busqueda, R.drawable.boton_volver).performClick();
		App.idle(1);
		assertNull(c.findViewWithTag("TAG_SEARCH_VIEW_Catalogo"));
	}

	@Test
	public void alGirarSeCierraLaTiraSeRehaceEnVerticalYAtrasCierraCapaACapa() throws Exception {
		abre(R.drawable.boton_ver_online);
		pulsa(pagina(0).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		// Opens the thumbnail strip from the screen with pages 2–3; hayThumb records that it is
		// open.
		pulsa(c.findViewById(101019));
		MiScroll scroll = (MiScroll) c.findViewWithTag("TAG_HORIZONTAL_SCROLL_Catalogo");
		assertTrue(scroll.hayThumb);
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
		// Rotating closes the strip and clears hayThumb. It rebuilds the pages one per screen at
		// width 800, keeping page 2 ("2/4").
		a.onConfigurationChanged(a.getResources().getConfiguration());
		assertNull(c.findViewWithTag("TAG_FONDO_THUMB_Catalogo"));
		assertFalse(scroll.hayThumb);
		App.espera(() -> imagen(1) != null && imagen(1).getDrawable() != null, 10);
		assertEquals(800, c.getLayoutParams().width);
		assertEquals("2/4", contador());
		pulsa(c.findViewById(10104));
		// Back closes the sections first and then the reader, which leaves the covers showing.
		a.onBackPressed();
		assertNull(a.inicio.findViewWithTag("TAG_FONDO_SECCIONES_Catalogo"));
		a.onBackPressed();
		assertNull(a.inicio.findViewWithTag("CATALOGO_VIEW"));
		assertNotNull(a.inicio.findViewWithTag("Portadas_Grandes"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sinMiListaElCarritoAbreSuWeb() throws Exception {
		a = App.arranca();
		// After the start, puts mostrarMiLista = "false" into Configuracion's static map through
		// reflection, before the catalogue opens. The reader then shows the cart button, which
		// opens the cart page through the "url" extra.
		java.lang.reflect.Field valores = Configuracion.class.getDeclaredField("valores");
		valores.setAccessible(true);
		((Map<String, String>) valores.get(null)).put("mostrarMiLista", "false");
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.boton_ver_online);
		c = (CatalogoView) a.inicio.findViewWithTag("CATALOGO_VIEW");
		App.idle(2);
		View carrito = c.findViewWithTag("TAG_BUTTON_CARRITO");
		assertEquals(View.VISIBLE, carrito.getVisibility());
		pulsa(carrito);
		assertEquals("http://publicaciones.example/carrito/", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}
}
