package es.quadatra.publicaciones;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.quadatra.publicaciones.globales.Auxiliar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ServidorStandIn;

/**
 * What the tests share: the stand-in server on the sample data (or on a copy with fewer
 * catalogues), the app started and idled, the network, and looking things up on the screen.
 */
class App {
	/**
	 * The tests read the sample library from this folder, relative to the working directory.
	 * App.datos copies it so that a test can change its copy without touching the original.
	 */
	static final File DATOS = new File("stubs/data");

	static ServidorStandIn servidor(File datos) throws IOException {
		ServidorStandIn s = new ServidorStandIn(datos);
		// Points the JVM's http proxy at the server that was just started, so the app's requests
		// to the sample hosts reach it. A later call re-points the proxy at the newer server.
		s.comoProxy(s.start());
		return s;
	}

	/** The stand-in server on the sample data, started before each test and stopped after. */
	static class Servidor extends org.junit.rules.ExternalResource {
		ServidorStandIn s;

		@Override
		protected void before() throws IOException {
			s = servidor(DATOS);
		}

		@Override
		protected void after() {
			s.stop();
		}
	}

	/** A copy of the sample data whose library keeps its first n catalogues. */
	static File datos(int n) throws IOException {
		Path copia = Files.createTempDirectory("datos");
		try (Stream<Path> todo = Files.walk(DATOS.toPath())) {
			for (Path p : (Iterable<Path>) todo::iterator) {
				Path destino = copia.resolve(DATOS.toPath().relativize(p).toString());
				// Files.walk lists a directory before its contents, so each directory is created
				// before any file is copied into it.
				if (Files.isDirectory(p))
					Files.createDirectories(destino);
				else
					Files.copy(p, destino);
			}
		}
		Path bib = copia.resolve(ServidorStandIn.BIBLIOTECA);
		// The lookahead split keeps "  <catalog>" at the start of each part. partes[0] is the
		// header before the first catalogue. Each catalogue must begin with exactly two spaces of
		// indentation. With five catalogues and n = 4, parts 1 to 4 are kept and part 5 is
		// dropped. An n above the catalogue count throws.
		String[] partes = new String(Files.readAllBytes(bib), StandardCharsets.UTF_8).split("(?=  <catalog>)");
		StringBuilder xml = new StringBuilder(partes[0]);
		for (int i = 1; i <= n; i++)
			xml.append(partes[i].replace("</biblioteca>", ""));
		Files.write(bib, xml.append("</biblioteca>\n").toString().getBytes(StandardCharsets.UTF_8));
		return copia.toFile();
	}

	static InicioActivity arranca() throws Exception {
		InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
		// Each wait gives up silently after 20 s, so a slow load shows up as a failed assertion
		// later on. After the catalogue list arrives, the big covers' loading view must go, and
		// one more second runs any posted work.
		espera(() -> a.listaCatalogos != null, 20);
		espera(() -> a.inicio.findViewWithTag("Loading_Portadas_Grandes") == null, 20);
		idle(1);
		return a;
	}

	static void espera(java.util.function.BooleanSupplier hecho, int segundos) throws InterruptedException {
		Arranque.espera(hecho, segundos);
	}

	static void idle(int segundos) throws InterruptedException {
		// The condition is never met, so the looper runs for the full time.
		Arranque.espera(() -> false, segundos);
	}

	static ConnectivityManager cm() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void sinConexion() {
		// With no active network, the app sees no connection.
		shadowOf(cm()).setActiveNetworkInfo(null);
	}

	static void wifi() {
		// Tests that download set Wi-Fi first. On the default network the download asks for
		// confirmation first, as the 3G test expects.
		shadowOf(cm()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The storage base of the app's files. */
	static File base() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Android/data/es.quadatra/cache/QUADATRA");
	}

	static void guardaBiblioteca() throws IOException {
		// rutaBase must be set before saveXml so that the library file lands in the test
		// application's files directory.
		Auxiliar.rutaBase = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		Auxiliar.saveXml(new String(Files.readAllBytes(new File(DATOS, ServidorStandIn.BIBLIOTECA).toPath()),
				StandardCharsets.UTF_8), "biblioteca.xml");
	}

	static String mensaje(InicioActivity a) {
		TextView texto = (TextView) a.inicio.findViewWithTag("descripcion_ventana_mensaje");
		// This is null when no message window is open.
		return texto == null ? null : texto.getText().toString();
	}

	/** The drawable resource a view's background was made from. */
	static int fondo(View v) {
		return org.robolectric.Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The first view below raiz, raiz included, that cumple, or null. */
	static View busca(View raiz, java.util.function.Predicate<View> cumple) {
		// The search is depth-first with the parent first, so "first" means the raiz itself, then
		// earlier children and their subtrees before later ones.
		if (cumple.test(raiz))
			return raiz;
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = busca(((ViewGroup) raiz).getChildAt(i), cumple);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The first view below raiz whose background was made from drawable, or null. */
	static View conFondo(View raiz, int drawable) {
		return busca(raiz, v -> v.getBackground() != null && fondo(v) == drawable);
	}

	/** The first TextView below raiz that shows texto, or null. */
	static TextView conTexto(View raiz, String texto) {
		return (TextView) busca(raiz, v -> v instanceof TextView && texto.contentEquals(((TextView) v).getText()));
	}

	/** The first view below raiz of the class, or null. */
	static <T extends View> T de(View raiz, Class<T> clase) {
		// Class.cast(null) returns null, so "not found" comes back as null.
		return clase.cast(busca(raiz, clase::isInstance));
	}

	/** The row of buttons of the open catalogue info screen: its first LinearLayout. */
	static ViewGroup botonera(InicioActivity a) {
		// This expects the info screen to be open with a LinearLayout among the children of this
		// view.
		ViewGroup contenido = (ViewGroup) a.findViewById(101015);
		int i = 0;
		while (!(contenido.getChildAt(i) instanceof android.widget.LinearLayout))
			i++;
		return (ViewGroup) contenido.getChildAt(i);
	}

	/** The buttons of the open catalogue info screen, by their drawables. */
	static List<Integer> botonesInfo(InicioActivity a) {
		ViewGroup botones = botonera(a);
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < botones.getChildCount(); i++)
			r.add(fondo(botones.getChildAt(i)));
		return r;
	}

	/** Clicks the button of the open info screen made from drawable. */
	static void pulsaBotonInfo(InicioActivity a, int drawable) throws InterruptedException {
		ViewGroup botones = botonera(a);
		// There is no break, so every button made from this drawable gets clicked.
		for (int i = 0; i < botones.getChildCount(); i++)
			if (fondo(botones.getChildAt(i)) == drawable)
				botones.getChildAt(i).performClick();
		idle(1);
	}

	/** Clicks the view tagged tag and lets what it started run. */
	static void pulsa(View raiz, Object tag) throws InterruptedException {
		raiz.findViewWithTag(tag).performClick();
		idle(1);
	}

	/** The texts shown below a view, in order. */
	static List<String> textos(View v) {
		List<String> t = new ArrayList<String>();
		// Only a TextView's own visibility is checked. Children of a hidden group are still
		// walked.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			t.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return t;
	}
}
