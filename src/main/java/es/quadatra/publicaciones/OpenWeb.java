/*
 * Full-screen activity that shows one URL in an embedded WebView under a toolbar built in code.
 * The launching intent supplies the URL in "url", whether to offer an external-browser button in
 * "abrirNavegador" (default true), and whether to clear cookies first in "borrarCookies" (default
 * false). The toolbar holds a back button that finishes the activity, a centered logo only when
 * the screen is at least as wide as it is tall, and, optionally, the browser button. Links
 * followed inside the page keep loading in the same WebView through MiWebViewClient.
 */
package es.quadatra.publicaciones;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;

/**
 * Muestra una URL en un WebView, con opción de abrirla en el navegador.
 */
public class OpenWeb extends Activity {

	/**
	 * These lifecycle overrides only pass through to the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//---------------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
    	super.onResume();
    }

	//---------------------------------------------------------------------------------------------------
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }

	//---------------------------------------------------------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes before
		// the layout is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		final String url = intent.getStringExtra("url");
		// When the extra is missing, the browser button stays visible.
		final Boolean abrirNavegador = intent.getBooleanExtra("abrirNavegador", true);

		LinearLayout layoutVertical = new LinearLayout(this);
		layoutVertical.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutVertical.setOrientation(LinearLayout.VERTICAL);
		setContentView (layoutVertical);

		RelativeLayout layout = new RelativeLayout(this);
    	// The toolbar spans the full width and is one bar height tall.
    	layout.setLayoutParams (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)));		

    	//Repetimos el fondo
    	Bitmap tementxuraBMP =  BitmapFactory.decodeResource(getResources(), R.drawable.fondo_barra);
    	BitmapDrawable tementxura = new BitmapDrawable(getResources(),tementxuraBMP);
    	tementxura.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	layout.setBackgroundDrawable(tementxura);

		layoutVertical.addView(layout);

    	// Width >= height counts as landscape here, so a square screen also shows the logo.
    	if (getResources().getDisplayMetrics ().widthPixels >= getResources().getDisplayMetrics().heightPixels)
    	{
	    	//Orientación horizontal. Ponemos el logo. En vertical no se ve
			ImageView logoEci = new ImageView(this);
			logoEci.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_eci));
	    	
	    	RelativeLayout.LayoutParams lpLogoEci = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lpLogoEci.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    	
	    	layout.addView(logoEci, lpLogoEci);
    	}

    	Button btnBack = new Button(this);
    	btnBack.setBackgroundResource(R.drawable.boton_volver);
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Auxiliar.getDip(44), Auxiliar.getDip(44));
    	rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	
    	layout.addView(btnBack, rlp);

    	btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

    	if (abrirNavegador)
    	{
        	Button btnAbrir = new Button(this);
        	btnAbrir.setText("Abrir en navegador");
        	btnAbrir.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        	btnAbrir.setTextColor(Color.WHITE);
        	btnAbrir.setBackgroundColor(Color.BLACK);
        	RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	rlp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        	rlp2.setMargins(2, 2, 2, 2);
        	
        	layout.addView(btnAbrir, rlp2);
    	
    		btnAbrir.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// The URL captured from the intent goes to whichever app handles ACTION_VIEW,
    				// and this activity is not finished.
    				Uri uri = Uri.parse(url);
    				Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
    				startActivity (webIntent);
    			}
    		});
		}

    	WebView web = new WebView(this);
    	web.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    	web.setBackgroundColor(Color.WHITE);
        web.setWebViewClient(new MiWebViewClient());        
        // Wide viewport with overview mode lays the page out at its full width and zooms out to
        // fit the screen; JavaScript and DOM storage are also enabled.
        web.getSettings().setSupportZoom(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
		// This runs before loadUrl is called, so the cookie removal is requested ahead of the page
		// load.
		Boolean deleteCookies = intent.getBooleanExtra("borrarCookies", false);
		if (deleteCookies) {
        	CookieManager.getInstance().removeAllCookie();
		}
    	web.loadUrl(url);
    	// The WebView is added after the toolbar, so it fills the space below it.
    	layoutVertical.addView(web);
	}
    
	//---------------------------------------------------------------------------------------------------
    
    private class MiWebViewClient extends WebViewClient {
       /**
        * Returning true after loading the URL itself keeps every followed link inside this WebView
        * instead of handing it to another app.
        */
       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
}
