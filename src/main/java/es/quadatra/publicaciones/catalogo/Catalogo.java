/*
 * Holds one catalogue as parsed from XML: its identity, thumbnail and search sizes, base URL,
 * sections, page image variants for portrait and landscape, and the clickable items. The parser
 * fills the public fields and calls the add methods, and the views read them back. getHiResURLPage
 * turns the widest portrait variant into a page path or URL.
 */
package es.quadatra.publicaciones.catalogo;

import java.util.ArrayList;

public class Catalogo
{
	static final String TAG_LOG = "Catalogo"; 
	public String id = "";
	public int numPages = 0;
	public String thumbnail = "";
	public int widthThumbnail = 0;
	public int heightThumbnail = 0;
	public int widthSearch = 0;
	public int heightSearch = 0;
	public String urlBase = "";
	public boolean mostrarCarrito = false;
	
	/**
	 * Parallel to listaPageSecciones: the section title at index i starts at the page stored at
	 * the same index there.
	 */
	public ArrayList<String> listaSecciones = new ArrayList<String>();
	public ArrayList<Integer> listaPageSecciones = new ArrayList<Integer>();
	public ArrayList<PageCatalog> listaPages = new ArrayList<Catalogo.PageCatalog>();
	public ArrayList<PageCatalog> listaPagesLand = new ArrayList<Catalogo.PageCatalog>();
	public ArrayList<ItemCatalogo> listaItems = new ArrayList<ItemCatalogo>();

	
	public void addItem(String name, int numPage, double x, double y, double width, double height, double cx, double cy, String url, int gotoPage, String thumb)
	{
		listaItems.add(new ItemCatalogo(name, numPage, x, y, width, height, cx, cy, url, gotoPage, thumb));
	}
	
	public void addPages(int width, int height, String rutaPage)
	{
		listaPages.add(new PageCatalog(width, height, rutaPage));
	}
	
	public void addPagesLand(int width, int height, String rutaPage)
	{
		listaPagesLand.add(new PageCatalog(width, height, rutaPage));
	}
	
	// Builds the page URL from the widest available page variant
	public String getHiResURLPage(int pageCatalog)
	{
		// At least one page variant with a width above zero is needed; otherwise posMax stays -1
		// and the get call below throws. The strict comparison keeps the first variant when two
		// share the widest width.
		int posMax = -1;
		int maxSize = 0;
		
		for (int i=0; i<this.listaPages.size(); i++)
		{
			if (this.listaPages.get(i).width > maxSize)
			{
				maxSize = this.listaPages.get(i).width;
				posMax = i;
			}
		}
		
		// The page number replaces the "%i" token; for example "img/%i.jpg" for page 7 becomes
		// "img/7.jpg". The base is prepended only when urlBase is longer than four characters and
		// starts with "http", so a local path is returned as it is.
		String ruta = listaPages.get(posMax).rutaPage.replace("%i", "" + pageCatalog);
		if ((urlBase != null) && (urlBase.length() > 4) && (urlBase.substring(0, 4).compareTo("http") == 0))
		{
			ruta = urlBase + ruta;
		}
		
		return ruta;
	}
	
	class PageCatalog
	{
		int width = 0;
		int height = 0;
		String rutaPage = "";
		
		public PageCatalog (int width, int height, String rutaPage)
		{
			this.width = width;
			this.height = height;
			this.rutaPage = rutaPage;
		}
	}
}
