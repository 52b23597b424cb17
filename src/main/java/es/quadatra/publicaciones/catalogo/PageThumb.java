/*
 * Thumbnail cell that loads its image through ImageDownloaderView and, for a page number of zero
 * or more, adds a bold grey page label in a 30 dip box centred along the bottom edge. Passing -1
 * gives a thumbnail with no label.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.ImageDownloaderView;

public class PageThumb extends ImageDownloaderView
{
	public PageThumb(Context context, int numPage, String url, int width, int height, Boolean online, String[] carpetas)
	{
		super(context, url, width, height, online, carpetas);
		
		if (numPage > -1)
		{
			TextView viewNumPage = new TextView(this.getContext());
			SpannableString stringPage = new SpannableString("" + numPage);
			// The bold span covers the whole number, and the final 0 flag sets no special span
			// behaviour.
			stringPage.setSpan(new StyleSpan(Typeface.BOLD), 0, stringPage.length(), 0);
			viewNumPage.setText(stringPage);
			viewNumPage.setTextSize(12f);
			viewNumPage.setTextColor(Color.parseColor("#6F6F6F"));
			RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(Auxiliar.getDip(30), Auxiliar.getDip(30));
			infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			infoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(viewNumPage, infoLayoutParams);
		}
	}

}
