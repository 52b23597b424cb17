/*
 * Holds one search hit parsed by the search view: relevance, page number, hit rectangle, title and
 * text.
 */
package es.quadatra.publicaciones.catalogo.search;

public class SearchResultado {
	// se cargan desde XML
	public int relevancia = 0;
	public int pagina = 0;
	public double x = 0d;
	public double y = 0d;
	public double ancho = 0d;
	public double alto = 0d;
	
	public String titulo = "";
	public String texto = "";
}
