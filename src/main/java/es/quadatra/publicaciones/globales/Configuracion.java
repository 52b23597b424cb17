/*
 * Keeps settings as string pairs in one shared table. cargaValoresStd resets it to two defaults,
 * and cargaValores then overlays the entries of a properties file that sits beside this class.
 * Called in that order, the file overrides the defaults.
 */
package es.quadatra.publicaciones.globales;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The app's settings: defaults, then the values of configuracion.properties shipped with the app.
 */
public class Configuracion {
	private static final Hashtable<String, String> valores = new Hashtable<String, String>();

	public static void cargaValoresStd() {
		valores.clear();
		valores.put("mostrarMiLista", "true");
		valores.put("urlCarrito", "");
	}

	public static void cargaValores() {
		Properties fichero = new Properties();
		try (InputStream in = Configuracion.class.getResourceAsStream("configuracion.properties")) {
			// A missing or unreadable file leaves the table as it was.
			if (in == null)
				return;
			fichero.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			return;
		}
		for (String nombre : fichero.stringPropertyNames()) {
			valores.put(nombre, fichero.getProperty(nombre));
		}
	}

	public static String getParameter(String nombre) {
		return valores.get(nombre);
	}
}
