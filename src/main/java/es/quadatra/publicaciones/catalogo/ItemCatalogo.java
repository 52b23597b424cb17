/*
 * Plain record for one clickable item on a catalogue page: its page, its rectangle, the optional
 * cx and cy values, and the link URL, target page or thumbnail it carries.
 */
package es.quadatra.publicaciones.catalogo;

public class ItemCatalogo
{
	/**
	 * Package-private values copied as given from the XML attributes, with no unit conversion
	 * here.
	 */
	double x = 0, y = 0, width = 0, height = 0, cx = 0, cy = 0;
	public String url = "", name = "", thumb = "";
	public int pageCatalog = 0, gotoPage = 0;
	
	public ItemCatalogo(String name, int pageCatalog, double x, double y, double width, double height, double cx, double cy, String url, int gotoPage, String thumb)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.cx = cx;
		this.cy = cy;
		this.url = url;
		this.gotoPage = gotoPage;
		this.name = name;
		this.pageCatalog = pageCatalog;
		this.thumb = thumb;
	}
}
