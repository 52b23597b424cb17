package es.quadatra.publicaciones.globales;

/**
 * What to share and where: red 1 Twitter, 2 Facebook, 4 Pinterest, 6 mail; tipo 1 the app,
 * 2 a catalogue (imagen its cover), 3 a product (imagen the page, for Pinterest).
 */
public class CompartirMensaje {
	public static final int RED_TWITTER = 1;
	public static final int RED_FACEBOOK = 2;
	public static final int RED_PINTEREST = 4;
	public static final int RED_CORREO = 6;

	/**
	 * Any red outside these four makes enviarMensaje do nothing.
	 */
	public int red;
	/**
	 * With tipo 1 the app's configured title and url replace titulo and url.
	 */
	public int tipo;
	public String titulo;
	public String url;
	public String imagen;

	public CompartirMensaje(int red, int tipo, String titulo, String url, String imagen) {
		this.red = red;
		this.tipo = tipo;
		this.titulo = titulo;
		this.url = url;
		this.imagen = imagen;
	}
}
