package es.quadatra.publicaciones.globales;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import es.quadatra.publicaciones.InicioActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Storage under the app's cache folder, screen sizes, fonts, messages and the slide animations.
 */
public class Auxiliar {
	/**
	 * Prefix of every stored path. Set it before any storage method is used.
	 */
	public static String rutaBase = "";
	/**
	 * Both scales stay at 1 until setDensity is called.
	 */
	private static float density = 1.0f;
	private static float escalaTexto = 1.0f;
	private static final int DURACION_ANIMACION = 300;

	private static String getBase() {
		return rutaBase + "/Android/data/es.quadatra/cache/QUADATRA";
	}

	/**
	 * The path of fichero (a name, or a URL that counts by its last segment) in the folders
	 * carpetas below the storage base, which is made when missing.
	 */
	public static String getPathForFile(String fichero, String... carpetas) {
		StringBuilder ruta = new StringBuilder(getBase());
		// Only the base is made here. The folders in carpetas are made by the callers that write
		// (saveToFile).
		new File(ruta.toString()).mkdirs();
		if (carpetas != null) {
			for (String carpeta : carpetas) {
				ruta.append(File.separator).append(carpeta);
			}
		}
		// Only the part after the last '/' is kept: "a/b/c.jpg" gives "c.jpg". A name ending in
		// '/' adds nothing.
		String nombre = fichero.substring(fichero.lastIndexOf('/') + 1);
		if (nombre.length() > 0)
			ruta.append(File.separator).append(nombre);
		return ruta.toString();
	}

	public static void saveXml(String xml, String rutaRelativa) {
		File fichero = new File(getBase(), rutaRelativa);
		// rutaRelativa may hold folders, so its parents are made first.
		fichero.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(fichero)) {
			out.write(xml.getBytes("UTF-8"));
		} catch (IOException e) {
			// A file half written by a failed write is removed, so it is not read later as
			// complete.
			fichero.delete();
		}
	}

	/**
	 * The text of a file, or "" when it can't be read.
	 */
	public static String readFile(String ruta) {
		try {
			// leer closes the stream.
			return XMLFunctions.leer(new FileInputStream(ruta));
		} catch (IOException e) {
			return "";
		}
	}

	public static void saveToFile(Bitmap bitmap, String nombre, String[] carpetas) {
		if (bitmap == null)
			return;
		File fichero = new File(getPathForFile(nombre, carpetas));
		fichero.getParentFile().mkdirs();
		// PNG only for a name ending in ".png" in any case. Anything else is JPEG at quality 90.
		Bitmap.CompressFormat formato = nombre.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream out = new FileOutputStream(fichero)) {
			bitmap.compress(formato, 90, out);
		} catch (IOException e) {
			fichero.delete();
		}
	}

	/**
	 * A saved image, ruta relative to the storage base (a downloaded catalogue's pages).
	 */
	public static Bitmap getImageDownloaded(String ruta) {
		// Null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(getBase() + File.separator + ruta);
	}

	/**
	 * A saved image, decoded at the smallest power-of-two reduction still as large as ancho x alto.
	 */
	public static Bitmap getImageDownloaded(String ruta, int ancho, int alto) {
		// Unlike the overload above, ruta here is a full path, not relative to the storage base.
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		// This first pass reads only the size, with no pixels.
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ruta, opciones);
		int reduccion = 1;
		// Example: 2000x1500 asked at 400x300 gives 1000x750 (still large enough), then 500x375
		// (still large enough), then 250 is under 400, so it stops. Reduction 4, decoded at
		// 500x375.
		while (opciones.outWidth / (reduccion * 2) >= ancho && opciones.outHeight / (reduccion * 2) >= alto) {
			reduccion *= 2;
		}
		// New options, so inJustDecodeBounds is off for the real decode.
		opciones = new BitmapFactory.Options();
		opciones.inSampleSize = reduccion;
		return BitmapFactory.decodeFile(ruta, opciones);
	}

	public static Bitmap getDrawable(Context context, int resId, int ancho, int alto) {
		Bitmap original = BitmapFactory.decodeResource(context.getResources(), resId);
		// Stretched to exactly ancho x alto. The aspect ratio is not kept.
		return Bitmap.createScaledBitmap(original, ancho, alto, true);
	}

	public static void setDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		escalaTexto = context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int getDip(int dip) {
		// Rounded: 10 dp at density 1.5 gives 15 px.
		return Math.round(dip * density);
	}

	public static int getWidthScreen(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightScreen(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Screens under 500 pixels on either side.
	 */
	public static boolean smallDevice(int ancho, int alto) {
		return ancho < 500 || alto < 500;
	}

	/**
	 * True on a mobile data connection.
	 */
	public static boolean check3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static Typeface getFont(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getFontBold(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getFontItalic(Context context) {
		return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	}

	/**
	 * Height in pixels of text wrapped at maxWidth, at sizeSp in the given face.
	 */
	public static int getTextHeight(String texto, int maxWidth, int sizeSp, Typeface typeface) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		// sp times scaledDensity gives pixels that follow the user's font size setting.
		paint.setTextSize(sizeSp * escalaTexto);
		// The width is kept at 1 or more, so a zero or negative maxWidth still builds a layout.
		StaticLayout layout = StaticLayout.Builder.obtain(texto, 0, texto.length(), paint, Math.max(1, maxWidth))
				.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		return layout.getHeight();
	}

	/**
	 * A message window slid in over the start screen.
	 */
	public static void showError(Context context, String titulo, String mensaje) {
		// context must be the InicioActivity. Any other context throws ClassCastException.
		InicioActivity actividad = (InicioActivity) context;
		VentanaMensaje ventana = new VentanaMensaje(context, actividad.anchoPantalla, actividad.altoPantalla, titulo, mensaje);
		actividad.inicio.addView(ventana);
		ventana.animateIn();
	}

	/**
	 * Slides a view from its margins to leftMargin x, topMargin y.
	 */
	public static void animate(View view, int x, int y) {
		desliza(view, x, y, null);
	}

	/**
	 * Slides a view to x, y and then takes it out of parent.
	 */
	public static void animateRemove(final View view, int x, int y, final ViewGroup parent) {
		desliza(view, x, y, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				parent.removeView(view);
			}
		});
	}

	/**
	 * Slides a view to x, y, then lets it release what it holds and takes it out of parent.
	 */
	public static void animateDestroy(final View view, final int x, final int y, final ViewGroup parent) {
		desliza(view, x, y, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				noAnimateDestroy(view, x, y, parent);
			}
		});
	}

	public static void noAnimateDestroy(View view, int x, int y, ViewGroup parent) {
		((DestroyInterface) view).destroy();
		parent.removeView(view);
	}

	private static void desliza(final View view, final int x, final int y, AnimatorListenerAdapter alFinal) {
		// The params must be margin params. Every frame writes into this same object.
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// The start position is taken now, when the slide begins.
		final int x0 = params.leftMargin;
		final int y0 = params.topMargin;
		ValueAnimator animador = ValueAnimator.ofFloat(0f, 1f);
		animador.setDuration(DURACION_ANIMACION);
		animador.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Example: from 0 to 300, at f 0.5 the margin is 150.
				params.leftMargin = Math.round(x0 + (x - x0) * f);
				params.topMargin = Math.round(y0 + (y - y0) * f);
				// Setting the params again makes the new margins take effect.
				view.setLayoutParams(params);
			}
		});
		if (alFinal != null)
			animador.addListener(alFinal);
		animador.start();
	}
}
