/*
 * Draws a solid rectangle of the size given at construction, starting almost see-through.
 * setMyAlpha only changes the paint, so a new alpha shows at the next draw.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A page area that leads to another page: a filled rectangle that ItemAnimation fades.
 */
public class ItemViewRectangle extends View {
	private final Paint paint = new Paint();
	private final int ancho;
	private final int alto;

	public ItemViewRectangle(Context context, int ancho, int alto) {
		super(context);
		this.ancho = ancho;
		this.alto = alto;
		paint.setColor(Color.parseColor("#2E6DA4"));
		// Alpha 5 of 255 leaves the area nearly invisible until setMyAlpha raises it.
		paint.setAlpha(5);
	}

	public void setMyAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, ancho, alto, paint);
	}
}
