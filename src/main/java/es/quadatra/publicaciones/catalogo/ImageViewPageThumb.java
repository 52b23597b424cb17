/*
 * Shows a page thumbnail and, when borde is above zero, draws a grey frame around where the scaled
 * image sits inside a maxWidth by maxHeight box. maxWidth and maxHeight are static, so changing
 * them affects every instance.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class ImageViewPageThumb extends ImageView
{
	public static int maxWidth = 150;
	public static int maxHeight = 200;
	
	public int imagenWidth = 0;
	public int imagenHeight = 0;
	
	public int borde = 0;
	
	public ImageViewPageThumb(Context context) 
	{
		super(context);
	}
	

	@Override
    public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (borde>0)
		{
			
		// Only width is capped and height follows the aspect ratio; for example 300x400 with
		// maxWidth 150 becomes 150x200. A result taller than maxHeight is not reduced here.
		int ancho_real = imagenWidth, alto_real = imagenHeight;
		if(ancho_real > maxWidth)
		{
			ancho_real = maxWidth;
			alto_real = (maxWidth*imagenHeight)/imagenWidth;
		}

		Paint mypaint = new Paint();
		mypaint.setColor(Color.parseColor("#363636"));
		mypaint.setStrokeWidth(borde);
		// Centres the image in the box; the clamps below pull each edge in by half the stroke so
		// the line is not cut off at the view border.
		int x0 = (maxWidth-ancho_real)/2;
		int x1 = x0 + ancho_real;
		int y0 = (maxHeight-alto_real)/2;
		int y1 = y0 + alto_real ;
		
		if(x0<borde/2)
			x0 = borde/2;
		if(y0<borde/2)
			y0 = borde/2;
		if(x1>maxWidth-borde/2)
			x1 = maxWidth-borde/2;
		if(y1>maxHeight-borde/2)
			y1 = maxHeight-borde/2;
			
		// Draws only for an image with a size. The division above runs only when imagenWidth is
		// above maxWidth, so it never divides by zero.
		if (imagenWidth > 0 && imagenHeight > 0)
		{
		// When the image fills the height, the vertical lines span the whole box height. Otherwise
		// the horizontal lines span the whole box width, framing a letterboxed image.
		if (alto_real >= maxHeight)
		{
			canvas.drawLine(x0, y0, x1, y0,  mypaint);
			canvas.drawLine(x1, 0,  x1, maxHeight,  mypaint);
			canvas.drawLine(x1, y1,  x0, y1,  mypaint);
			canvas.drawLine(x0, maxHeight, x0, 0,  mypaint);
		}
		else
		{
			canvas.drawLine(0, y0, maxWidth, y0,  mypaint);
			canvas.drawLine(x1, y0,  x1, y1,  mypaint);
			canvas.drawLine(maxWidth, y1,  0, y1,  mypaint);
			canvas.drawLine(x0, y1, x0, y0,  mypaint);
	    }
      }
	
	}
	}
}
