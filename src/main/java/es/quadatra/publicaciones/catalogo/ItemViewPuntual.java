/*
 * Image view whose background is always the R.drawable.item resource, set when it is created.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.widget.ImageView;

import es.quadatra.publicaciones.R;

public class ItemViewPuntual extends ImageView
{
	public ItemViewPuntual(Context context)
	{
		super(context);
		setBackgroundResource(R.drawable.item);
	}
}
