/*
 * Horizontal pager for catalogue pages that snaps to whole pages when a finger lifts. actualPage
 * is moved one step past a 20 px threshold and then clamped, and the parent CatalogoView is told
 * to update its search state, page text and current page. Touch handling is switched off while
 * hayZoom or hayThumb is set, so the children get the touches.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MiScroll extends HorizontalScrollView
{
	
	public boolean hayZoom = false;
	public boolean hayThumb = false;
	public int actualPage = 0;
	public int numPaginas = 0;
	/**
	 * Must be set before the first snap, because checkActualPage unboxes it and a null value
	 * throws.
	 */
	public Boolean isPortrait;

	
	class RunScroll implements Runnable
	{
		/**
		 * X offset to smooth-scroll to when this runnable is run, for example after being posted
		 * to the view.
		 */
		int scroll_x = 0;
		
		@Override
		public void run()
		{
			smoothScrollTo(scroll_x, 0);
		}
		
	}
	
	
	public MiScroll(Context context)
	{
		super(context);
	}
	
	
	private void checkActualPage()
	{
		if (isPortrait)
		{
			if (actualPage >= numPaginas)
			{
				actualPage = numPaginas - 1;
			}
		}
		else
		{
			// In landscape the last index allowed is numPaginas/2 + 1; for example 10 pages allow
			// indexes 0 to 6.
			if (actualPage >= (numPaginas/2)+1 )
			{
				actualPage = (numPaginas/2) + 1;
			}
		}
		
		if (actualPage < 0)
		{
			actualPage = 0;
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// With no pages the scroller consumes every touch and never moves.
		if (this.numPaginas == 0)
		{
			return true;
		}
			if( !hayZoom && !hayThumb)
			{
				// On release, snap to the previous/next page if moved more than 20px
				if (ev.getAction() == MotionEvent.ACTION_CANCEL || (ev.getAction() == MotionEvent.ACTION_UP))
				{
					final int desplazamiento = this.getScrollX();
					// Compares the scroll offset with the current page's left edge; for example
					// with width 1000 on page 2, releasing at 2030 goes to page 3, at 1970 goes to
					// page 1, and at 2010 stays on page 2.
					if (desplazamiento > getMeasuredWidth()*actualPage + 20)
					{
						actualPage = actualPage + 1;
					}
					else if (desplazamiento < getMeasuredWidth()*actualPage - 20)
					{
						actualPage = actualPage - 1;
					}

					checkActualPage();
			
					((CatalogoView)this.getParent()).checkSearch();
					((CatalogoView)this.getParent()).updateTextPages();
					smoothScrollTo(actualPage*getMeasuredWidth(), 0);
					((CatalogoView)this.getParent()).checkPage(actualPage);
			
					return true;
				}
			return super.onTouchEvent(ev);
			}
			else
			{
				return true;
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			if( !hayZoom && !hayThumb )
			{
				return super.onInterceptTouchEvent(ev);
			}
			else
			{
				// Not intercepting lets zoomed pages or the thumbnail strip handle their own
				// gestures.
				return false;
			}
		}
	
}
