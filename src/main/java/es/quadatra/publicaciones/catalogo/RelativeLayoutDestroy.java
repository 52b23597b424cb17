/*
 * RelativeLayout that fulfils DestroyInterface with a destroy method that does nothing, for
 * containers that need no cleanup.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.globales.DestroyInterface;

public class RelativeLayoutDestroy extends RelativeLayout implements DestroyInterface
{

	public RelativeLayoutDestroy(Context context)
	{
		super(context);
	}

	public void destroy()
	{
		
	}
}
