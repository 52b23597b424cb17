/*
 * Mutable holder for the point list that the parser fills and the map view reads.
 */
package es.quadatra.publicaciones.centros;

import java.util.ArrayList;

public class Centros  {
	
	public ArrayList<Centro> listaCentros = new ArrayList<Centro>();
}
