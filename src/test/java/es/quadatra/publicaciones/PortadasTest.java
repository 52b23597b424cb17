/*
 * For 1 to 4 catalogues, starts a server on data with that many catalogues and checks which cover
 * controller the start screen chose. Each of the first three covers must carry its SOMBRA mask.
 * The tests then turn the covers with the rotate buttons and open the front one. A cover's place
 * is read as its left margin, so a turn is proven when another catalogue's cover takes the margin
 * the front one had.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import es.quadatra.publicaciones.bib.BigCoverController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServidorStandIn;

/**
 * The big covers for 1, 2, 3 and 4+ catalogues: masked images, turning, opening the front one.
 */
@RunWith(RobolectricTestRunner.class)
public class PortadasTest {
	ServidorStandIn servidor;
	InicioActivity a;
	BigCoverController portadas;

	@After
	public void para() {
		servidor.stop();
	}

	void arranca(int catalogos, String controlador) throws Exception {
		servidor = App.servidor(App.datos(catalogos));
		a = App.arranca();
		portadas = (BigCoverController) a.inicio.findViewWithTag("Portadas_Grandes");
		assertEquals(controlador, portadas.getClass().getSimpleName());
		// At most three covers are big; a fourth goes into the scroll strip instead.
		for (int i = 0; i < Math.min(catalogos, 3); i++)
			assertNotNull("cover " + i + " masked", portadas.getCoverWithIdCatalog(i).findViewWithTag("SOMBRA"));
	}

	/**
	 * Returns the left margin of the big cover of the given catalogue index; equal margins mean
	 * the same place on screen.
	 */
	int x(int catalogo) {
		return ((ViewGroup.MarginLayoutParams) portadas.getCoverWithIdCatalog(catalogo).getLayoutParams()).leftMargin;
	}

	/** Opens the front cover's info screen, reads its title and closes it. */
	String abre(String boton) throws Exception {
		App.pulsa(portadas, boton);
		// The info screen is found by its id. Its first text is the catalogue title, and clicking
		// it closes the screen so the next call starts clean.
		View info = a.findViewById(10003);
		String titulo = App.textos(info).get(0);
		info.performClick();
		return titulo;
	}

	/** Turns the left cover to the front and opens it, then the right one twice over. */
	void giraAAmbosLados() throws Exception {
		int centro = x(0);
		// Turning right brings catalogue 1 to the front. Two left turns then go from 1 to 0 and,
		// wrapping around, from 0 to 2.
		App.pulsa(portadas, "BOTON_GIRAR_DER");
		assertEquals(centro, x(1));
		assertEquals("Hogar y jardín", abre("BOTON_ABRIR"));
		App.pulsa(portadas, "BOTON_GIRAR_IZQ");
		App.pulsa(portadas, "BOTON_GIRAR_IZQ");
		assertEquals(centro, x(2));
		assertEquals("Electrónica", abre("BOTON_ABRIR"));
	}

	@Test
	public void unaPortadaAbre() throws Exception {
		arranca(1, "BigCoverOneController");
		assertEquals("Moda primavera", abre("BOTON_ABRIR"));
	}

	@Test
	public void dosPortadasGiranAlPulsarLaDeAtras() throws Exception {
		arranca(2, "BigCoverTwoController");
		// With two covers, the turn buttons open an info screen themselves: right gives catalogue
		// 1 both times, and left gives catalogue 0.
		assertEquals("Hogar y jardín", abre("BOTON_GIRAR_DER"));
		assertEquals("Hogar y jardín", abre("BOTON_GIRAR_DER"));
		assertEquals("Moda primavera", abre("BOTON_GIRAR_IZQ"));
	}

	@Test
	public void tresPortadasGiranAAmbosLados() throws Exception {
		arranca(3, "BigCoverThreeController");
		giraAAmbosLados();
	}

	@Test
	public void cuatroPortadasGiranAAmbosLadosYLaCuartaVaEnElScroll() throws Exception {
		arranca(4, "BigCoverFourController");
		// The cover scroll must hold a view with id 3.
		assertNotNull(a.inicio.findViewWithTag("Scroll_portadas_inicio").findViewById(3));
		giraAAmbosLados();
	}
}
