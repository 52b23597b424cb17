package es.quadatra.publicaciones.globales;

/**
 * Told when the user accepts a VentanaConfirmacion.
 */
public interface VentanaConfirmacionCaller {
	/**
	 * Receives the values set on the window, unchanged.
	 */
	void confirm(int idConfirmacion, int auxiliar1, int auxiliar2);
}
