/*
 * Downloads the point XML off the main thread, turns each punto element into a Centro, and hands
 * the list to the calling MapaView. The constructor creates the list, doInBackground fetches the
 * XML and fills it, and onPostExecute passes that same list to finishReadCentros.
 */
package es.quadatra.publicaciones.centros;

import android.os.AsyncTask;

import es.quadatra.publicaciones.globales.XMLFunctions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParserCentros extends AsyncTask<Void, Void, Boolean> {
	Centros centros = null;
	private MapaView caller=null;
	
	static final String TAG_LOG = "ParserBiblioteca";
	
	public ParserCentros(MapaView caller) {		
		centros = new Centros();
		this.caller=caller;
	}
	
	public void parsearXML(String cadena){
		
		Document doc = XMLFunctions.XMLfromString(cadena);
		
		NodeList listaNodos = doc.getElementsByTagName("punto");
		for (int i=0; i<listaNodos.getLength();i++){
			Element e = (Element) listaNodos.item(i);
			
			Centro c = new Centro();
			
			Float latitud = Float.valueOf(XMLFunctions.getValue(e, "latitud"));
			// Parsed as a float and truncated to micro-degrees, e.g. 40.4168 becomes roughly
			// 40416800; float precision at this size is a few micro-degrees.
			c.latitud = (int) (latitud*1E6);
			Float longitud = Float.valueOf(XMLFunctions.getValue(e, "longitud"));
			c.longitud = (int) (longitud*1E6);
			c.titulo = XMLFunctions.getValue(e, "titulo");
			c.subtitulo = XMLFunctions.getValue(e, "subtitulo");
			
			centros.listaCentros.add(c);		
		}
		
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		String cadena = XMLFunctions.getXML("http://centros.example/biblioteca/eciMapa.xml");
		parsearXML(cadena);
		// The result is always true, and onPostExecute ignores it.
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		caller.finishReadCentros(centros);
	}
}
