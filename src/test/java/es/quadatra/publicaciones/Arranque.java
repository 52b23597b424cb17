package es.quadatra.publicaciones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ServidorStandIn;

/**
 * Starts the app (README): the stand-in server on the data folder given, the JVM's http proxy at
 * it, InicioActivity through Robolectric on a tablet screen. Prints the catalogues the start
 * screen shows and writes target/arranque.png. Not part of the test suite.
 */
public class Arranque {

	public static void main(String[] args) throws Exception {
		// The data folder comes from the first argument, or from stubs/data.
		ServidorStandIn servidor = new ServidorStandIn(new File(args.length > 0 ? args[0] : "stubs/data"));
		servidor.comoProxy(servidor.start());
		// Running Pantalla through JUnit lets the Robolectric runner set up the Android
		// environment that the activity needs.
		Result r = JUnitCore.runClasses(Pantalla.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		servidor.stop();
		// The exit status is 1 when the screen test failed.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Idles the main looper while background tasks run, until done or after segundos. */
	static void espera(java.util.function.BooleanSupplier hecho, int segundos) throws InterruptedException {
		// Multiplying by 1000L keeps the product a long, so large segundos values don't overflow
		// an int.
		long fin = System.currentTimeMillis() + segundos * 1000L;
		while (!hecho.getAsBoolean() && System.currentTimeMillis() < fin) {
			// The paused main looper only moves forward when told to. Each pass advances it 100
			// ms, and the sleep gives background threads real time to deliver.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Pantalla {
		@Test
		public void arranca() throws Exception {
			InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
			// These waits allow 30 s, longer than the tests' 20 s.
			espera(() -> a.listaCatalogos != null, 30);
			espera(() -> a.inicio.findViewWithTag("Loading_Portadas_Grandes") == null, 30);
			espera(() -> false, 2);
			System.out.println("Catálogos en la pantalla de inicio:");
			for (int i = 0; i < a.listaCatalogos.size(); i++) {
				System.out.println("  " + a.listaCatalogos.get(i).title);
			}
			View raiz = a.getWindow().getDecorView();
			// This relies on NATIVE graphics mode for draw to produce real pixels. The qualifiers
			// give the decor view a 1280x800 size.
			Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
			raiz.draw(new Canvas(imagen));
			File png = new File("target/arranque.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Pantalla: " + png.getAbsolutePath());
		}
	}
}
