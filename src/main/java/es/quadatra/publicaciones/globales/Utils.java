package es.quadatra.publicaciones.globales;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {
	/**
	 * Kept apart from Auxiliar.rutaBase. Both must hold the same base for getXmlDownloaded to find
	 * what Auxiliar saved.
	 */
	public static String rutaBase = "";

	public static boolean checkConexion(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected();
	}

	/**
	 * Deletes a folder with all it holds, or a plain file.
	 */
	public static void deleteDirectory(File path) {
		// Null for a plain file, which is then deleted directly.
		File[] hijos = path.listFiles();
		if (hijos != null) {
			for (File hijo : hijos) {
				deleteDirectory(hijo);
			}
		}
		// Children go first, because File.delete fails on a folder that is not empty.
		path.delete();
	}

	/**
	 * The text of a file saved under the storage base, or "" when there is none.
	 */
	public static String getXmlDownloaded(String nombre) {
		File fichero = new File(rutaBase + "/Android/data/es.quadatra/cache/QUADATRA", nombre);
		if (!fichero.exists())
			return "";
		return Auxiliar.readFile(fichero.getAbsolutePath());
	}
}
