/*
 * Seeds the QUADATRA shared preferences with a two-item list before the start screen opens. It
 * then works the Mi lista screen: its rows, the buy button that opens an item's URL, and the
 * delete button that rewrites the stored list. Separately it starts OpenWeb directly and checks
 * cookie clearing, the hand-off to the browser and closing.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * "Mi lista" (its saved products, buying, deleting) and OpenWeb.
 */
@RunWith(RobolectricTestRunner.class)
public class MiListaYWebTest {
	@Rule
	public App.Servidor servidor = new App.Servidor();


	@Test
	public void miListaMuestraLosProductosGuardadosLosCompraYLosBorra() throws Exception {
		// Items are stored as articuloN and urlN for N from 0, plus a total_lista count. commit
		// writes them before the activity reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("QUADATRA", 0).edit()
				.putString("articulo0", "Silla nórdica").putString("url0", "http://publicaciones.example/productos/c1-silla.html")
				.putString("articulo1", "Mesa de roble").putString("url1", "http://publicaciones.example/productos/c1-mesa.html")
				.putInt("total_lista", 2).commit();
		InicioActivity a = App.arranca();
		App.pulsa(a.inicio, "BotonMiLista");
		ListView lista = (ListView) a.inicio.findViewWithTag("MILISTA_VIEW").findViewById(10201);
		// Header rows are not items, so 2 rows must remain once they are subtracted.
		assertEquals(2, lista.getCount() - lista.getHeaderViewsCount());
		assertTrue(App.textos(lista).contains("Mesa de roble"));
		// The row at one past the headers is the second stored item, Mesa de roble. The third
		// child of the parent of its 10101 view must open that item's URL.
		View fila = lista.getChildAt(lista.getHeaderViewsCount() + 1);
		((ViewGroup) fila.findViewById(10101).getParent()).getChildAt(2).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://publicaciones.example/productos/c1-mesa.html", web.getStringExtra("url"));
		// Deleting the second item must leave total_lista at 1, with articulo0 still Silla
		// nórdica.
		fila.findViewById(10101).performClick();
		App.idle(1);
		SharedPreferences guardada = a.getSharedPreferences("QUADATRA", 0);
		assertEquals(1, guardada.getInt("total_lista", 0));
		assertEquals("Silla nórdica", guardada.getString("articulo0", ""));
		a.onBackPressed();
		App.idle(1);
		assertNull(a.inicio.findViewWithTag("MILISTA_VIEW"));
	}

	@Test
	public void openWebCargaLaPaginaBorraCookiesAbreElNavegadorYVuelve() throws Exception {
		// The cookie is set first, so its absence afterwards shows that borrarCookies took effect.
		CookieManager.getInstance().setCookie("http://publicaciones.example/", "sesion=1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenWeb.class)
				.putExtra("url", "http://publicaciones.example/carrito/").putExtra("borrarCookies", true);
		OpenWeb web = Robolectric.buildActivity(OpenWeb.class, intent).setup().get();
		View raiz = web.getWindow().getDecorView();
		assertEquals("http://publicaciones.example/carrito/", shadowOf(App.de(raiz, WebView.class)).getLastLoadedUrl());
		assertNull(CookieManager.getInstance().getCookie("http://publicaciones.example/"));
		App.conTexto(raiz, "Abrir en navegador").performClick();
		Intent navegador = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals("http://publicaciones.example/carrito/", navegador.getDataString());
		App.conFondo(raiz, R.drawable.boton_volver).performClick();
		// The back button must finish OpenWeb.
		assertTrue(web.isFinishing());
	}
}
