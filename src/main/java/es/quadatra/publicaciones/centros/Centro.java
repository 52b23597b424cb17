/*
 * One map point: coordinates in millionths of a degree, plus marker texts.
 */
package es.quadatra.publicaciones.centros;

public class Centro  {
	public int latitud=0;
	public int longitud=0;
	public String titulo="";
	public String subtitulo="";
}
