/*
 * Shows the full-screen "Mi lista" panel: a black backdrop that swallows clicks, a white ListView
 * with a header row, and an empty-list notice. On construction it rebuilds the item list from the
 * same "QUADATRA" preference keys that MiListaAdapter writes, so every edit made through the
 * adapter shows up the next time the panel opens. rotate resizes the list and moves the notice
 * when the screen dimensions change.
 */
package es.quadatra.publicaciones.lista;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;
import es.quadatra.publicaciones.globales.DestroyInterface;

public class MiListaView  extends RelativeLayout implements DestroyInterface{
    public MiListaView(Context context, int width, int height) {
        super(context);

        MiListaAdapter adapter = new MiListaAdapter(getContext());
        SharedPreferences preferences = getContext().getSharedPreferences("QUADATRA", Context.MODE_PRIVATE);
        // Keys match those written in MiListaAdapter.notifyDataSetChanged; a missing total means
        // an empty list.
        int total = preferences.getInt("total_lista", 0);
        String articulo = "";
        String url = "";
        for (int i=0;i<total;i++)
        {
        	articulo = preferences.getString("articulo"+i,	"");
        	url = preferences.getString("url"+i, "");
        	adapter.addItem(new MiItemLista(articulo, url));
        }
        
        setBackgroundColor(Color.BLACK);
        
        // Swallow clicks so they don't reach views underneath
        setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
        
        int desplazamiento = 50; 
        int tamTexto = 22;
        // On small screens the text shrinks from 22sp to 16sp and the margin around the list drops
        // from 50 to 0.
        boolean smallDevice = Auxiliar.smallDevice(width, Auxiliar.getHeightScreen(getContext()));
        
        if (smallDevice) {tamTexto=16;desplazamiento=0;} 
        
        ListView listView = new ListView(getContext());
        listView.setId(10201);
        LayoutParams layoutParams = new LayoutParams(width, height);
        // Top and bottom margins add the bar height, in dp, to the offset, so the list sits
        // between the bars.
        layoutParams.setMargins(desplazamiento, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)+desplazamiento, desplazamiento, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)+desplazamiento);
        listView.setBackgroundColor(Color.WHITE);
        
        int dimIcono = Auxiliar.getDip(25);

        RelativeLayout cabecera = new RelativeLayout(getContext());
        // The header height is the icon size plus 20 above and 20 below. AbsListView.LayoutParams
        // is used because the header becomes a ListView child.
        cabecera.setLayoutParams(new AbsListView.LayoutParams(width-desplazamiento*2,dimIcono+20*2 ));
          
        ImageView img= new ImageView(getContext());
        img.setBackgroundResource(R.drawable.milista_icono_cesta);
        RelativeLayout.LayoutParams pImg= new RelativeLayout.LayoutParams(dimIcono, dimIcono);
        pImg.leftMargin = 20;
        pImg.topMargin = 20;
        cabecera.addView(img, pImg);

        TextView titulo = new TextView(getContext());
        RelativeLayout.LayoutParams pTit = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title starts 10 past the icon's right edge: 20 + dimIcono + 10.
        pTit.leftMargin = pImg.leftMargin + dimIcono + 10;
        pTit.topMargin = pImg.topMargin;
        titulo.setLayoutParams(pTit);
        titulo.setTypeface(Auxiliar.getFontBold(getContext()));
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP,tamTexto);
        titulo.setText("Mi lista");
        titulo.setTextColor(Color.parseColor("#151515"));          
        cabecera.addView(titulo);
                

        ImageView imgL = new ImageView(getContext());
        imgL.setBackgroundResource(R.drawable.milista_punteado);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        p.leftMargin = 0;
        // The dotted line lies on the header's last pixel row.
        p.topMargin = dimIcono + 20*2 - 1;
        cabecera.addView(imgL, p);
        
        
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(cabecera);
        listView.setAdapter(adapter);
                
        addView(listView, layoutParams);

        // The notice is created only when the stored list is empty at construction time.
        if (total==0)
        {
        	TextView aviso = new TextView(getContext());
        	int desplN = desplazamiento+20;
	        // For example, with width 1000 and offset 50, desplN is 70 and the maximum width is
	        // (1000 - 140) * 0.8 = 688.
	        aviso .setMaxWidth((int)((width-desplN*2)*.80));
	        aviso.setGravity(Gravity.CENTER);
	        aviso.setTag("TEXTO_AVISO");
	        RelativeLayout.LayoutParams pA= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        pA.leftMargin = desplN;
	        pA.topMargin = (int)(height*.50);
	        // The notice is centred horizontally and starts halfway down the given height.
	        pA.addRule(RelativeLayout.CENTER_HORIZONTAL);	        
			aviso.setTypeface(Auxiliar.getFont(getContext()));
			aviso.setTextSize(TypedValue.COMPLEX_UNIT_SP,tamTexto);
			aviso.setText("Puede agregar productos a \"Mi lista\" desde los catálogos y publicaciones");
			aviso.setTextColor(Color.parseColor("#151515"));
	        addView(aviso, pA);
        }
    }
    
    /**
     * Edits the existing LayoutParams in place; the margins keep their construction-time values.
     */
    public void rotate(int width, int height)
    {
        // The tag lookup returns null when no notice was created, so the check is needed.
        TextView aviso = (TextView)findViewWithTag("TEXTO_AVISO");
	    if (aviso!=null)
	    {
	        RelativeLayout.LayoutParams pA= (RelativeLayout.LayoutParams)aviso.getLayoutParams();
	        pA.topMargin = (int)(height*.50);
	    }
        // 10201 is the id given to the ListView in the constructor.
        ListView listView= (ListView) findViewById(10201);
        LayoutParams layoutParams = (LayoutParams)listView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

	@Override
	public void destroy() {}
}
