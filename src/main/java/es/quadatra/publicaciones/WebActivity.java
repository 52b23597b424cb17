package es.quadatra.publicaciones;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Navegador interno; devuelve el oauth_verifier al llegar a la URL de retorno de OAuth.
 */
public class WebActivity extends Activity {

	Intent mIntent;

	@Override
    protected void onPause() {
		// Any pause ends this activity, so leaving it (for example, switching apps) abandons the
		// flow without setting a result.
		finish();
    	super.onPause();
    }
    
	//---------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        
    	// Obtenemos el intent que arranca esta Activity para sacar los datos que se le envían en el Bundle
    	mIntent = this.getIntent();
    	// The intent must carry extras including "URL". getExtras() returns null when there are
    	// none.
    	String lsURL = (String) mIntent.getExtras().get("URL");
    	
    	WebView w = (WebView) findViewById(R.id.webview);
    	w.setWebViewClient(new WebViewClient() {
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			// Match anywhere in the URL. Any other page returns false, so the WebView loads it
    			// normally.
    			if (!url.contains("oauth://t4jsample")) {
    				return false;
    			}
    			
	           	Uri uri = Uri.parse(url);
	        	String verifier = uri.getQueryParameter("oauth_verifier");
	        	// The original intent is reused as the result, so the caller gets its own extras
	        	// back along with the verifier, which is null if the parameter is absent.
	        	mIntent.putExtra("oauth_verifier", verifier);
	        	setResult(RESULT_OK, mIntent);
	            finish();

	        	return true;
    		}
    	}
    	);
    	
    	w.loadUrl(lsURL);

	}

}
