/*
 * Downloads the library XML on a background thread, saves a copy, and then on the UI thread builds
 * a Biblioteca from the catalog nodes whose date window contains the current time. The result goes
 * to the caller's finishReadBiblioteca. Catalogue nodes whose end date has passed get their cached
 * folder deleted. obtenerVersionDescargada reads the version tag of a cached catalogue. Both file
 * paths are first checked with estaDentroDe against the cache root.
 */
package es.quadatra.publicaciones.bib;

import android.os.AsyncTask;

import es.quadatra.publicaciones.InicioActivity;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Utils;
import es.quadatra.publicaciones.globales.XMLFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParserBiblioteca extends AsyncTask<Void, Void, String> {

	static final String TAG_LOG = "ParserBiblioteca";
	
	/**
	 * Needed for display density and for the result callback, so parsearXML needs it to be
	 * non-null.
	 */
	private InicioActivity caller = null;


	public ParserBiblioteca(InicioActivity _caller) {
		caller = _caller;
	}

	public void parsearXML(String xml) {
		Biblioteca biblioteca = new Biblioteca();

		// A density above 1 picks the 2x thumbnail: 1.5 or 2.0 read "thumbnail2x20", and 1.0 reads
		// "thumbnail20".
		float factorEscala = caller.getResources().getDisplayMetrics().density;

		Document doc = XMLFunctions.XMLfromString(xml);
		Date currentDate = new Date();

		NodeList nodesCatalog = doc.getElementsByTagName("catalog");

		// recorre todos los nodos catalog dentro del xml
		for (int i = 0; i < nodesCatalog.getLength(); i++) {

			Element node = (Element) nodesCatalog.item(i);

			// Pattern: two-digit day, two-digit month and four-digit year, separated by slashes.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

			Date from = null;
			Date to = null;

			try {
				from = (Date) dateFormat.parse(XMLFunctions.getValue(node,
						"from"));
				to = (Date) dateFormat.parse(XMLFunctions.getValue(node, "to"));
			} catch (ParseException e) {

				e.printStackTrace();
				// A node without both dates in that form has no period to show it in.
				continue;
			}


			// si la fecha actual > FROM
			if (from.before(currentDate)) {
				// Both comparisons are strict, so a catalogue is listed only when from < now < to.
				// Nodes whose start has not come yet are neither listed nor deleted.
				if (to.after(currentDate)) {
					// añadir al array de catalogos
					CatalogoBiblioteca catalogo = new CatalogoBiblioteca();

					catalogo.id = XMLFunctions.getValue(node, "id");
					catalogo.url = XMLFunctions.getValue(node, "url");

					catalogo.urlPAW = XMLFunctions.getValue(node, "urlPAW");
					catalogo.name = XMLFunctions.convierteAcentos(XMLFunctions
							.getValue(node, "name"));

					// These are the same strings that already parsed above, so the dates match
					// what the window test used.
					try {
						catalogo.from = (Date) dateFormat.parse(XMLFunctions
								.getValue(node, "from"));
						catalogo.to = (Date) dateFormat.parse(XMLFunctions
								.getValue(node, "to"));
					} catch (ParseException e) {

						e.printStackTrace();
					}
					catalogo.title = XMLFunctions.getValue(node, "title");
					catalogo.description = XMLFunctions.getValue(node,
							"description");
					catalogo.cover = XMLFunctions.convierteAcentos((XMLFunctions
							.getValue(node, "cover")));
					catalogo.coverMask = XMLFunctions
							.convierteAcentos((XMLFunctions.getValue(node,
									"coverMask")));

					if (factorEscala > 1)
						catalogo.thumbnail = XMLFunctions.getValue(node,
								"thumbnail2x20");
					else
						catalogo.thumbnail = XMLFunctions.getValue(node,
								"thumbnail20");

					String version = XMLFunctions.getValue(node, "version");
					if (version != "")
						catalogo.version = Integer.valueOf(version);

					// -1 means no downloaded version is known yet for this entry.
					catalogo.versionDescargada = -1;

					String urlZip = XMLFunctions.getValue(node, "urlZip");
					if (urlZip != "")
						catalogo.urlZip = urlZip;

					catalogo.xml = XMLFunctions.getValue(node, "xml");

					biblioteca.listaProyectos.add(catalogo);

				} else // si la fecha de fin de catalogo extemporea
				{
					String ruta = Auxiliar.rutaBase
							+ "/Android/data/es.quadatra/cache/QUADATRA";

					File carpetaCatalogo = new File(ruta + File.separator
							+ XMLFunctions.getValue(node, "id"));
					// estaDentroDe rejects an id such as "../x" that would resolve outside the
					// cache root, so only folders under it are deleted.
					if (estaDentroDe(new File(ruta), carpetaCatalogo)
							&& carpetaCatalogo.exists())
						Utils.deleteDirectory(carpetaCatalogo);

				}

			}

		}

		// Called once after the loop, even when no catalogue qualified and the list is empty.
		caller.finishReadBiblioteca(biblioteca);

	}

	// descarga biblioteca.xml al cache del telefono
	@Override
	protected String doInBackground(Void... params) {
		String url = "http://publicaciones.example/biblioteca/biblioteca.xml";
		// Runs off the UI thread; the returned text is also written to "biblioteca.xml" before
		// parsing.
		String xml = XMLFunctions.getXML(url);

		Auxiliar.saveXml(xml, "biblioteca.xml");

		return xml;
	}

	@Override
	protected void onPostExecute(String xml) {

		if (xml == "")
			return;

		parsearXML(xml);

	}

	// obtiene la version descargada del catalogo
	public static int obtenerVersionDescargada(String id) {

		// Stays 0 when the file is missing, fails the path check, has no tag, or cannot be read.
		int version = 0;
		String ruta = Auxiliar.rutaBase
				+ "/Android/data/es.quadatra/cache/QUADATRA";

		File carpetaCatalogo = new File(ruta + File.separator + id
				+ File.separator + "catalogo.xml");
		if (estaDentroDe(new File(ruta), carpetaCatalogo)
				&& carpetaCatalogo.exists()) {
			try (FileInputStream in = new FileInputStream(carpetaCatalogo)) {

				StringBuffer sb = new StringBuffer("");

				int ch;
				while ((ch = in.read()) != -1) {
					// Each byte becomes one char, which is enough for the ASCII digits of the
					// version value.
					sb.append((char) ch);
				}

				String xmlStr = sb.toString();

				// extrae el valor de la etiqueta version
				String etiquetaInicio = "<version>";
				String etiquetaFin = "</version>";
				int inicio = xmlStr.indexOf(etiquetaInicio);
				int fin;
				// A tag found at index 0 is treated as absent.
				if (inicio > 0) {
					fin = xmlStr.indexOf(etiquetaFin);
					inicio = inicio + etiquetaInicio.length();
					// Example: for "<catalog><version>7</version>", inicio is 9 + 9 = 18 and fin
					// is 19, so the substring "7" gives 7. A non-numeric value throws
					// NumberFormatException, which these catch blocks do not handle.
					version = Integer.valueOf(xmlStr.substring(inicio, fin));
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return version;
	}

	// comprueba que el fichero queda dentro de la carpeta base
	private static boolean estaDentroDe(File base, File fichero) {
		// Canonical paths may need disk access; on IOException the answer is false, so the caller
		// skips the file.
		try {
			// The trailing separator stops a sibling such as "QUADATRA2" from matching base
			// "QUADATRA". Canonical paths resolve ".." and links before the comparison.
			String rutaBaseCanonica = base.getCanonicalPath() + File.separator;
			return fichero.getCanonicalPath().startsWith(rutaBaseCanonica);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
