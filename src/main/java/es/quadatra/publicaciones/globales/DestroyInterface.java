package es.quadatra.publicaciones.globales;

/**
 * A view that releases what it holds before it is taken off the screen.
 */
public interface DestroyInterface {
	/**
	 * Auxiliar.noAnimateDestroy calls this just before removing the view from its parent.
	 */
	void destroy();
}
