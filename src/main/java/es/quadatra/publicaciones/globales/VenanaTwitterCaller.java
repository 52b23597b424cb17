package es.quadatra.publicaciones.globales;

/**
 * Told the text to post when the user accepts a VentanaTwitter.
 */
public interface VenanaTwitterCaller {
	void aceptarTwitter(String texto);
}
