/*
 * Builds one shopping-list row in code: the item text on the left, and on the right a delete icon
 * and, to its left, a buy icon that opens the stored URL in OpenWeb. Its two setters let a
 * recycled row be rebound to another item without rebuilding its children.
 */
package es.quadatra.publicaciones.lista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.quadatra.publicaciones.OpenWeb;
import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.globales.Auxiliar;

public class MiItemListaView extends RelativeLayout {

    public static final String TAG_ELIMINAR_ITEM = "DropItem";
    /**
     * Request code passed to startActivityForResult when the buy icon opens OpenWeb.
     */
    protected static final int ACTIVITY_WEB = 1;
	private TextView mText;
	private String mUrl;

	public MiItemListaView(Context context, MiItemLista aEntry) 
	{
		super(context);
		
        RelativeLayout contenedor = new RelativeLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contenedor.setLayoutParams(lp);
        addView(contenedor);

		mText = new TextView(context);
		mText.setText(aEntry.getText());
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		mText.setTypeface(Auxiliar.getFont(getContext()));
		mText.setTextColor(Color.parseColor("#151515"));
		mText.setPadding(10, 10, 30, 10);
		contenedor.addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		ImageView imgE = new ImageView(context);
		// The id is needed because the buy icon is placed with LEFT_OF this view, so it must be
		// set before that rule is built.
		imgE.setId(10101);
		// The adapter finds the delete icon through this tag and attaches its own click listener
		// to it.
		imgE.setTag(TAG_ELIMINAR_ITEM);
		imgE.setImageResource(R.drawable.milista_eliminar);
		RelativeLayout.LayoutParams pIE = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the verb rule on.
		pIE.addRule(ALIGN_PARENT_RIGHT,-1);
		pIE.addRule(CENTER_VERTICAL,-1);
        contenedor.addView(imgE, pIE);
				
		ImageView imgC = new ImageView(context);
		imgC.setImageResource(R.drawable.milista_comprar);
		// The listener reads the field when it is clicked rather than capturing the value here, so
		// a later setUrl changes which page opens.
		mUrl=aEntry.getUrl();
		RelativeLayout.LayoutParams pI = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pI.addRule(RelativeLayout.LEFT_OF, imgE.getId());
		pI.addRule(CENTER_VERTICAL,-1);
		
		imgC.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// getContext() must be an Activity, because the next line casts it to start
				// OpenWeb for a result; any other Context throws ClassCastException.
				Intent intent = new Intent(getContext(), OpenWeb.class);
				intent.putExtra("url", mUrl);
				intent.putExtra("abrirNavegador", false);
				((Activity)getContext()).startActivityForResult(intent,ACTIVITY_WEB);
			}
		});			
		contenedor.addView(imgC, pI);			
	}

    /**
     * Called by the adapter when it reuses this row for another item.
     */
    public void setText(String text) {
        mText.setText(text);
    }
    
    public void setUrl(String url)
    {
    	mUrl=url;
    }
}
