/*
 * Horizontal thumbnail strip whose children are looked up by id, each id being a page index from
 * delta up to numPaginas. Flings are driven by its own Scroller through the gesture listener and
 * advanced in onDraw. After each release or fling step, checkImagenes starts loading thumbnails
 * that have come into view, and free releases them and removes them from the strip.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import es.quadatra.publicaciones.bib.Cover;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.ImageDownloaderView;

public class ScrollThumb extends HorizontalScrollView
{
	public int numPaginas = 0;
	/**
	 * First page index used as a child view id; positions are measured from it, so the thumbnail
	 * for delta sits at x 0.
	 */
	public int delta = 0;
	public int anchoImagenes = 0; 
	Scroller mScroller = new Scroller(getContext());
	GestureDetector miGestureDetector;
	
	public ScrollThumb(Context context)
	{
		super(context);
	
		MiGestureListener listener = new MiGestureListener();
        miGestureDetector = new GestureDetector(context, listener);
	}

	// Starts loading the thumbnails that are currently visible on screen
	public void checkImagenes()
	{
		int deltaX = this.getScrollX();
		int ancho_pantalla = Auxiliar.getWidthScreen(this.getContext());
		
		for(int i = this.delta; i < this.numPaginas; i++)
		{
			// Position on screen of thumbnail i; for example with width 100, delta 0 and scroll
			// 250, thumbnail 2 is at -50 and still partly visible, while thumbnail 0 at -250 is
			// skipped.
			int posicionX = (i-this.delta)*this.anchoImagenes - deltaX;
			ImageDownloaderView elemento = (ImageDownloaderView)this.findViewById(i);
			
			if (this.anchoImagenes + posicionX >= 0)
			{
				// The first thumbnail past the right edge of the screen, or a missing view in the
				// visible range, ends the scan. Only views with estado 0 are asked to load.
				if (posicionX <= ancho_pantalla && elemento != null)
				{
					if (elemento.estado == 0)
					{
						elemento.getImage();
					}
				}
				else
				{
					return;
				}
			}
		}
	}
	
	public void free()
	{
		for(int i = this.delta; i < this.numPaginas; i++)
		{
			View v = this.findViewById(i);
			
			// Cover children are freed but stay attached. Every other child is cast to
			// ImageDownloaderView and removed, and only those with estado 0 are also freed.
			if (v instanceof Cover)
			{
				((Cover)v).free();
	
			}
			else
			{
				ImageDownloaderView elemento = (ImageDownloaderView)this.findViewById(i);
				
				if (elemento != null)
				{
					if (elemento.estado == 0)
					{
						elemento.free();
					}
					this.removeView(elemento);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// onDown returns true, so the detector consumes every press. Moves reach super because
		// onScroll returns false, and a release with no fling falls through to the image check
		// below.
		if( this.miGestureDetector.onTouchEvent(ev) )
		{
			return true;
		}
		else
		{
			if (ev.getAction() == MotionEvent.ACTION_CANCEL || (ev.getAction() == MotionEvent.ACTION_UP))
			{
				checkImagenes();
				return true;
			}
			return super.onTouchEvent(ev);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// scrollTo redraws the view, so each frame moves the fling one step further until the
		// Scroller finishes, loading newly visible thumbnails as it goes.
		if(mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			checkImagenes();
		}
	}
	
	class MiGestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent arg0)
		{
			// A new touch stops a running fling where it is.
			if (!mScroller.isFinished())
			{
				mScroller.forceFinished(true);
			}
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Velocity is negated because a leftward swipe must raise scrollX. Horizontal travel
			// is limited to 0 through numPaginas*anchoImagenes, and vertical travel is fixed at 0.
			mScroller.fling(ScrollThumb.this.getScrollX(), ScrollThumb.this.getScrollY(), -(int)velocityX, -(int)velocityY, 0, numPaginas*anchoImagenes, 0, 0);
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e)
		{
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e)
		{
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	}
	
}
