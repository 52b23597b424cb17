/*
 * Paints a box of the size given at construction: a translucent fill over the whole area, and a
 * 3-pixel opaque outline in the same colour drawn just inside it.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The highlight of a search result on its page: a translucent yellow box with a border.
 */
public class ItemViewSearch extends View {
	private final Paint relleno = new Paint();
	private final Paint borde = new Paint();
	private final int ancho;
	private final int alto;

	public ItemViewSearch(Context context, int ancho, int alto) {
		super(context);
		this.ancho = ancho;
		this.alto = alto;
		relleno.setColor(Color.argb(90, 240, 238, 35));
		borde.setColor(Color.rgb(240, 238, 35));
		borde.setStyle(Paint.Style.STROKE);
		borde.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, ancho, alto, relleno);
		// The stroke is centred on its path, so insetting the outline by 1 keeps it mostly within
		// the view's bounds.
		canvas.drawRect(1, 1, ancho - 1, alto - 1, borde);
	}
}
