/*
 * Loads catalogue XML off the UI thread, from the network or a local file depending on online, and
 * then parses it on the UI thread in onPostExecute. Parsing fills a fresh Catalogo, rewrites the
 * cached copy only if one already exists, and hands the result to the calling CatalogoView through
 * finishReadCatalog. online must be set before execute because doInBackground unboxes it.
 */
package es.quadatra.publicaciones.catalogo;

import android.os.AsyncTask;

import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Configuracion;
import es.quadatra.publicaciones.globales.XMLFunctions;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserCatalogo extends AsyncTask<String, Void, String>
{
	Catalogo catalogo = null;
	private CatalogoView caller = null;
	static final String TAG_LOG = "ParserCatalogo";
	public Boolean online;
	
	public ParserCatalogo(CatalogoView caller)
	{
		super();
		catalogo = new Catalogo();
		this.caller = caller;
	}
	
	public void parsearXML(String str)
	{
		Document doc = XMLFunctions.XMLfromString(str);

		// The id, numPages, thumbnail, thumbnails (with width and height attributes), widthSearch
		// and heightSearch elements are required. A missing one gives a null node or a bad number
		// and throws, and finishReadCatalog is then never called.
		catalogo.id = XMLFunctions.getElementValue(doc.getElementsByTagName("id").item(0));
		catalogo.numPages =  Integer.valueOf(XMLFunctions.getElementValue(doc.getElementsByTagName("numPages").item(0))) ;
		catalogo.thumbnail = XMLFunctions.getElementValue(doc.getElementsByTagName("thumbnail").item(0));

		if (doc.getElementsByTagName("urlBase").getLength() > 0)
		{
			catalogo.urlBase = XMLFunctions.getElementValue(doc.getElementsByTagName("urlBase").item(0));
		}
		

		NamedNodeMap mapThumb = doc.getElementsByTagName("thumbnails").item(0).getAttributes();
		catalogo.widthThumbnail = Integer.valueOf(mapThumb.getNamedItem("width").getNodeValue());
		catalogo.heightThumbnail = Integer.valueOf(mapThumb.getNamedItem("height").getNodeValue());

		
		catalogo.widthSearch = Integer.valueOf(XMLFunctions.getElementValue(doc.getElementsByTagName("widthSearch").item(0)));
		catalogo.heightSearch = Integer.valueOf(XMLFunctions.getElementValue(doc.getElementsByTagName("heightSearch").item(0)));

		// The cart flag is set only when a mostrarCarrito element exists and the mostrarMiLista
		// setting is not "true"; the element's value is ignored.
		if (!Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista")) && doc.getElementsByTagName("mostrarCarrito").getLength() > 0)
		{
			catalogo.mostrarCarrito = true;
		}

		NodeList nodeSecciones = doc.getElementsByTagName("section");
		for (int i=0; i<nodeSecciones.getLength(); i++)
		{
			Node n = nodeSecciones.item(i);

			String strSecc = XMLFunctions.getElementValue(n);
			// Each section must have a numeric page attribute. Its title and page are added
			// together so both lists keep matching indexes.
			int atributo = Integer.valueOf(n.getAttributes().getNamedItem("page").getNodeValue());
			catalogo.listaSecciones.add(strSecc);
	  		catalogo.listaPageSecciones.add(Integer.valueOf(atributo));				
		}
		
		
		NodeList nodeItems = doc.getElementsByTagName("item");
		for (int i=0; i<nodeItems.getLength(); i++)
		{
			NamedNodeMap n = nodeItems.item(i).getAttributes();
			// name, page, x, y, width and height are required. cx and cy default to 0, url and
			// thumb to an empty string, and gotoPage to 0.
			String name = n.getNamedItem("name").getNodeValue();
			int page = Integer.valueOf(n.getNamedItem("page").getNodeValue());
			double x = Double.valueOf(n.getNamedItem("x").getNodeValue());
			double y = Double.valueOf(n.getNamedItem("y").getNodeValue());
			double width = Double.valueOf(n.getNamedItem("width").getNodeValue());
			double height = Double.valueOf(n.getNamedItem("height").getNodeValue());
			Double cx = 0.0;
			if (n.getNamedItem("cx") != null)
			{
				cx = Double.valueOf(n.getNamedItem("cx").getNodeValue());
			}
			Double cy = 0.0;
			if (n.getNamedItem("cy") != null)
			{
				cy = Double.valueOf(n.getNamedItem("cy").getNodeValue());
			}
			
			String url = "";
			if (n.getNamedItem("url") != null)
			{
				url = n.getNamedItem("url").getNodeValue();
			}
			
			int gotoPage = 0;
			if (n.getNamedItem("gotoPage") != null)
			{
				gotoPage = Integer.valueOf(n.getNamedItem("gotoPage").getNodeValue());
			}

			String thumb = "";
			if (n.getNamedItem("thumb") != null)
			{
				thumb = n.getNamedItem("thumb").getNodeValue();
			}
			
			catalogo.addItem(name, page, x, y, width, height, cx, cy, url, gotoPage, thumb);
		}
		
		NodeList nodePages = doc.getElementsByTagName("pages");
		
		// Walks backwards, so listaPages ends in reverse document order; for example pages A then
		// B are stored as B, A. The i-th pages element takes its path from the i-th page element
		// in document order, so the two counts must match.
		for (int i=nodePages.getLength()-1; i>=0; i--)
		{
			NamedNodeMap n = nodePages.item(i).getAttributes();
			int width = Integer.valueOf(n.getNamedItem("width").getNodeValue());
			int height = Integer.valueOf(n.getNamedItem("height").getNodeValue());
			String rutaPage = XMLFunctions.getElementValue(doc.getElementsByTagName("page").item(i)); 
			
			
			catalogo.addPages(width, height, rutaPage);
		}
		
		NodeList nodePagesLand = doc.getElementsByTagName("pagesLand");
		
		// Same backward pairing as the portrait loop, matching pagesLand attributes with pageLand
		// paths.
		for (int i=nodePagesLand.getLength()-1; i>=0; i--)
		{
			NamedNodeMap n = nodePagesLand.item(i).getAttributes();
			int width = Integer.valueOf(n.getNamedItem("width").getNodeValue());
			int height = Integer.valueOf(n.getNamedItem("height").getNodeValue());
			String rutaPage = XMLFunctions.getElementValue(doc.getElementsByTagName("pageLand").item(i)); 
			 
			
			catalogo.addPagesLand(width, height, rutaPage);
		}
		
		String ruta_catalog = Auxiliar.rutaBase + "/Android/data/es.quadatra/cache/QUADATRA" + File.separator + catalogo.id + File.separator + "catalogo.xml";
		File path_catalog = new File(ruta_catalog);

		// Only refreshes a catalogue already cached under its id; a first load does not create the
		// file here.
		if(path_catalog.exists())
		{
			Auxiliar.saveXml(str, catalogo.id + File.separator + "catalogo.xml");
		}
		
		
		// Runs on the UI thread because parsearXML is called from onPostExecute.
		caller.finishReadCatalog(catalogo);
	}
	
	@Override
	protected String doInBackground(String... path_xml)
	{
		String str = "";
		
		// With several paths each read replaces the previous one, so only the last path's XML is
		// returned.
		for (String s : path_xml)
		{
			if (online)
				str = XMLFunctions.getXML(s);
			else
				str = XMLFunctions.readXML(s);
		}
		
		return str;
	}
	
	@Override
	protected void onPostExecute(String str)
	{
		// An empty argument list leaves the initial empty string, which ends here without parsing
		// or calling back.
		if (str == "")
		{
			return;
		}
		
		parsearXML(str);
	}
}
