/*
 * Holds one library catalogue's metadata and works out, from the catalogo.xml stored for its id,
 * whether that copy is missing, current or outdated; comprobarDescarga sets descargado
 * accordingly.
 */
package es.quadatra.publicaciones.bib;

import es.quadatra.publicaciones.globales.Auxiliar;

import java.io.File;
import java.util.Date;

// datos de un catalogo de la biblioteca y estado de su descarga
public class CatalogoBiblioteca {

	public static final int CON_CATALOGO_NO_DESCARGADO = 0;
	public static final int CON_CATALOGO_DESCARGADO = 1;
	public static final int CON_CATALOGO_DESFASADO = 4;
	public static final int CON_CATALOGO_DESCARGANDOSE = 5;

	public String id = "";
	public String url = "";
	public String urlPAW = "";
	public String name= "";
	public String title="";
	public String description="";
	public Date from = null;
	public Date to = null;
	public String thumbnail="";
	public String cover="";
	public String coverMask="";
	public int version=0;
	public int versionDescargada=0;
	public int descargado;

	public String urlZip="";
	public String xml="";

	public void comprobarDescarga(){
		String ficheroCatalogo = Auxiliar.getPathForFile("catalogo.xml", id);
		File catalogo = new File(ficheroCatalogo);
		if (catalogo.exists()){
			String xmlCatalogoDescargado = Auxiliar.readFile(ficheroCatalogo);
			int versionXml = 0;
			// Takes the text between the first <version> and </version>; a tag at index 0 is
			// rejected by the > 0 test, and 9 is the length of "<version>", so
			// "<c><version>3</version>" gives "3".
			int pos1 = xmlCatalogoDescargado.indexOf("<version>");
			int pos2 = xmlCatalogoDescargado.indexOf("</version>");
			if (pos1 > 0 && pos2 > 0){
				pos1 = pos1+9;
				String stVersion = xmlCatalogoDescargado.substring(pos1,pos2);
				// Empty text counts as 0; non-numeric text makes parseInt throw
				// NumberFormatException.
				if (!stVersion.equals("")) versionXml = Integer.parseInt(stVersion);
			}
			descargado =  (versionXml == version) ? CON_CATALOGO_DESCARGADO: CON_CATALOGO_DESFASADO;
		}
		else descargado = CON_CATALOGO_NO_DESCARGADO;
	}



}//Catalogo
