package es.quadatra.publicaciones.lista;

/**
 * One product of "Mi lista": its name and the page where it is bought.
 */
public class MiItemLista {
	/**
	 * Both fields are set once and never change.
	 */
	private final String texto;
	private final String url;

	public MiItemLista(String texto, String url) {
		this.texto = texto;
		this.url = url;
	}

	public String getText() {
		return texto;
	}

	public String getUrl() {
		return url;
	}
}
