/*
 * Holds a mutable list of CatalogoBiblioteca entries that starts empty.
 */
package es.quadatra.publicaciones.bib;

import java.util.ArrayList;

public class Biblioteca {
	public ArrayList<CatalogoBiblioteca> listaProyectos;

	public Biblioteca() {
		listaProyectos = new ArrayList<CatalogoBiblioteca>();

	}

}
