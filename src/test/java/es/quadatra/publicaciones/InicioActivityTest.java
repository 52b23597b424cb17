package es.quadatra.publicaciones;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

	@Test
	public void seCreaYSeReanuda() {
		InicioActivity actividad = Robolectric.buildActivity(InicioActivity.class).setup().get();
		assertNotNull(actividad.inicio.findViewWithTag("Fondo_Scroll_inicio"));
	}
}
