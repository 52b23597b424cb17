/*
 * Drives each sharing route from the start screen and checks what leaves the app. For Facebook and
 * Pinterest that is the URL handed to OpenWeb. For mail it is the send intent carried inside the
 * started intent. For Twitter it is a full OAuth round trip against the HTTP server of the
 * servidor rule, ending in the text that server records as posted. Robolectric records every
 * started activity, and the tests take those intents in order.
 */
package es.quadatra.publicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import es.quadatra.publicaciones.catalogo.CatalogoView;
import es.quadatra.publicaciones.catalogo.ItemViewPuntual;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/**
 * Sharing the app, a catalogue and a product by Facebook, Twitter, Pinterest and mail.
 */
@RunWith(RobolectricTestRunner.class)
public class CompartirTest {
	@Rule
	public App.Servidor servidor = new App.Servidor();
	InicioActivity a;

	/**
	 * Runs before every test, so each test gets a fresh activity and no screen state carries over
	 * from an earlier test.
	 */
	@Before
	public void arranca() throws Exception {
		a = App.arranca();
	}

	/** Opens the first catalogue's info screen and its share strip. */
	void compartirCatalogo() throws Exception {
		a.muestraInfoCatalogo(0);
		App.pulsaBotonInfo(a, R.drawable.compartir);
	}

	/**
	 * Consumes the next activity Robolectric recorded as started and fails unless it is OpenWeb.
	 * It returns that intent's "url" extra, so a second call would look at the following start,
	 * not the same one.
	 */
	String webAbierta() {
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(OpenWeb.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("url");
	}

	@Test
	public void laAppSeCompartePorFacebookEnOpenWeb() throws Exception {
		App.pulsa(a.inicio, "BotonCompartir");
		App.conFondo(a.inicio.findViewWithTag("Compartir_APP"), R.drawable.compartir_icono_facebook).performClick();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fpublicaciones.example%2Fapp%2F", webAbierta());
	}

	@Test
	public void unCatalogoSeComparteEnTwitterTrasAutorizarYSoloAlAceptar() throws Exception {
		compartirCatalogo();
		App.conFondo(a.inicio, R.drawable.compartir_icono_twitter).performClick();
		// The result-bound start does not happen during the click itself, so the test polls for
		// it, for up to 10, before taking it.
		App.espera(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10);
		ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
		// Builds WebActivity from the very intent the app sent, so it loads the authorization URL
		// the app chose.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, pedido.intent).setup().get();
		WebView vista = (WebView) web.findViewById(R.id.webview);
		HttpURLConnection conexion = (HttpURLConnection) new URL(shadowOf(vista).getLastLoadedUrl()).openConnection();
		conexion.setInstanceFollowRedirects(false);
		String vuelta = conexion.getHeaderField("Location");
		assertTrue(vuelta, vuelta.startsWith("oauth://t4jsample?"));
		// Hands the callback to the page's WebViewClient as a real navigation would. This must
		// make WebActivity finish with RESULT_OK and put the verifier in its result intent.
		shadowOf(vista).getWebViewClient().shouldOverrideUrlLoading(vista, vuelta);
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		// Robolectric does not route a finished activity's result back by itself. receiveResult
		// delivers WebActivity's result to the start activity as onActivityResult would.
		shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		App.espera(() -> a.inicio.findViewWithTag(InicioActivity.TAG_VENTANA_TWITTER) != null, 10);
		// Lets queued main-thread work settle after the window appears, before its text field is
		// read.
		App.idle(1);
		View ventana = a.inicio.findViewWithTag(InicioActivity.TAG_VENTANA_TWITTER);
		EditText texto = (EditText) ventana.findViewWithTag("descripcion_ventana_mensaje");
		// The proposed tweet is the catalogue title, a space, and the catalogue's web page URL.
		assertEquals("Moda primavera http://publicaciones.example/paw/c1.html", texto.getText().toString());
		texto.setText("Mirad el catálogo");
		App.pulsa(ventana, "BotonAceptarTwitter");
		// The post does not arrive during the click, so the test polls until publicados has an
		// entry. It then checks that the edited text, not the default one, was sent exactly once.
		App.espera(() -> !servidor.s.publicados.isEmpty(), 10);
		assertEquals(List.of("Mirad el catálogo"), servidor.s.publicados);
		assertNull(App.mensaje(a));
	}

	@Test
	public void cancelarElTweetNoPublicaNada() throws Exception {
		App.pulsa(a.inicio, "BotonCompartir");
		App.conFondo(a.inicio.findViewWithTag("Compartir_APP"), R.drawable.compartir_icono_twitter).performClick();
		App.espera(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10);
		ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
		// This test skips WebActivity. It reads the authorization URL from the "URL" extra, takes
		// the verifier from the 302 Location, and hands it back as the activity result itself.
		String autorizar = pedido.intent.getStringExtra("URL");
		HttpURLConnection conexion = (HttpURLConnection) new URL(autorizar).openConnection();
		conexion.setInstanceFollowRedirects(false);
		String verificador = conexion.getHeaderField("Location").replaceFirst(".*oauth_verifier=", "");
		shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("oauth_verifier", verificador));
		App.espera(() -> a.inicio.findViewWithTag(InicioActivity.TAG_VENTANA_TWITTER) != null, 10);
		App.idle(1);
		App.pulsa(a.inicio.findViewWithTag(InicioActivity.TAG_VENTANA_TWITTER), "BotonCancelarTwitter");
		App.idle(1);
		// Cancelling must remove the tweet window and leave the server's list of posts empty.
		assertNull(a.inicio.findViewWithTag(InicioActivity.TAG_VENTANA_TWITTER));
		assertTrue(servidor.s.publicados.isEmpty());
	}

	@Test
	public void unProductoSeComparteEnPinterestConLaImagenDeSuPagina() throws Exception {
		a.muestraInfoCatalogo(0);
		// Opens the catalogue online from its info screen. Its item hotspots only appear once the
		// catalogue has loaded, hence the wait that follows.
		App.pulsaBotonInfo(a, R.drawable.boton_ver_online);
		CatalogoView c = (CatalogoView) a.inicio.findViewWithTag("CATALOGO_VIEW");
		App.espera(() -> App.de(c, ItemViewPuntual.class) != null, 10);
		App.de(c, ItemViewPuntual.class).performClick();
		App.idle(1);
		View producto = a.inicio.findViewWithTag("FONDO_SHOW_ITEM");
		App.conFondo(producto, R.drawable.compartir).performClick();
		App.conFondo(producto, R.drawable.compartir_icono_pinterest).performClick();
		// The parameters are url (the product page), media (the image of the item's page) and
		// description (the product name). They are form-encoded, so a space becomes + and ó
		// becomes its UTF-8 escape %C3%B3.
		assertEquals("https://www.pinterest.com/pin/create/button/?url=http%3A%2F%2Fpublicaciones.example%2Fproductos%2Fc1-silla.html"
				+ "&media=http%3A%2F%2Fpublicaciones.example%2Fcatalogos%2Fc1%2Fpages%2F600%2Fp2.png&description=Silla+n%C3%B3rdica",
				webAbierta());
	}

	@Test
	public void unCatalogoSeEnviaPorCorreo() throws Exception {
		compartirCatalogo();
		App.conFondo(a.inicio, R.drawable.compartir_icono_correo).performClick();
		// The activity actually started wraps the mail intent in its EXTRA_INTENT extra. The
		// subject is the catalogue title, and the body is the title plus the web page URL.
		Intent correo = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("Moda primavera", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Moda primavera http://publicaciones.example/paw/c1.html", correo.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void laTiraCerradaNoComparte() throws Exception {
		a.muestraInfoCatalogo(0);
		// The share strip was never opened, so the Facebook icon found in the hierarchy must start
		// nothing when clicked.
		App.conFondo(a.inicio, R.drawable.compartir_icono_facebook).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
