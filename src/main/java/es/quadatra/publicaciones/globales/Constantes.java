package es.quadatra.publicaciones.globales;

public class Constantes {
	/** Height of the top and bottom bars, in dp. */
	public static final int CON_ALTO_BARRAS = 44;
	/** Alpha of the bars' background, 0-255. */
	public static final int CON_ALPHA_BARRAS = 220;
	/**
	 * Text colours as #rrggbb strings.
	 */
	public static final String amarilloTexto = "#f0ee23";
	public static final String grisTexto = "#b4b4b4";
}
