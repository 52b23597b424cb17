/*
 * Pulses the item highlight views registered in listaItems: a short fade in from transparent to
 * half opacity, then a long fade down to 0.1. The first animation's end listener starts the
 * second, and both animations are shared by every view in the list. The listeners also set each
 * view's own alpha: 255 when the fade in starts and 5 with a redraw when the fade out ends.
 */
package es.quadatra.publicaciones.catalogo;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;

public class ItemAnimation 
{
	public ArrayList<ItemViewRectangle> listaItems = new ArrayList<ItemViewRectangle>();
    private AlphaAnimation animationInicial;
    private AlphaAnimation animationFinal;
	
	public ItemAnimation()
	{
		// 50 ms delay, then 100 ms from 0 to 0.5 opacity; the fade out then runs from 0.5 to 0.1
		// over 2400 ms.
		animationInicial = new AlphaAnimation(0.0f, 0.50f);
		animationInicial.setDuration(100);
		animationInicial.setStartOffset(50);
        animationFinal = new AlphaAnimation(0.5f, 0.1f);
        animationFinal.setDuration(2400);

		animationInicial.setAnimationListener(new Animation.AnimationListener()
		{
            public void onAnimationEnd(Animation animation)
            {
        		startAnimationFinal();
            }
            public void onAnimationRepeat(Animation animation)
            {}
			public void onAnimationStart(Animation animation)
			{
				for (int i=0; i<listaItems.size(); i++)
				{
					listaItems.get(i).setMyAlpha(255);
				}
			}

        });

        animationFinal.setAnimationListener(new Animation.AnimationListener()
		{

			public void onAnimationRepeat(Animation animation)
			{}
			
			public void onAnimationStart(Animation animation)
			{}

			public void onAnimationEnd(Animation animation)
			{
				for (int i=0; i<listaItems.size(); i++)
				{
					listaItems.get(i).setMyAlpha(5);
					listaItems.get(i).invalidate();
				}
			}

        });
	}
	
	public void startAnimation()
	{
		for (int i=0; i<listaItems.size(); i++)
		{
			listaItems.get(i).startAnimation(animationInicial);
		}
	}

	public void startAnimationFinal()
	{
		for (int i=0; i<listaItems.size(); i++)
		{
			listaItems.get(i).startAnimation(animationFinal);
		}
	}
		
	/**
	 * Drops both animations and empties the list, so later calls to startAnimation loop over
	 * nothing.
	 */
	public void free()
	{
		animationFinal = null;
		animationInicial = null;
		listaItems.clear();
	}

}
