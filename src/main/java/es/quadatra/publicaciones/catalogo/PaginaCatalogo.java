/*
 * Layout container for one catalogue page that stores its page number, readable from within the
 * package.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.widget.RelativeLayout;

public class PaginaCatalogo extends RelativeLayout
{

	int numPage = 0;
	
	public PaginaCatalogo(Context context, int numPage)
	{
		super(context);
		this.numPage = numPage;
	}

}
