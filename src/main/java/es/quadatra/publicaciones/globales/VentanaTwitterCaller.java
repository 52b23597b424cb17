package es.quadatra.publicaciones.globales;

/**
 * Told the text to post when the user accepts a VentanaTwitter.
 */
public interface VentanaTwitterCaller {
	/**
	 * EnvioCompartirMensaje posts texto as the status, unchanged.
	 */
	void aceptarTwitter(String texto);
}
