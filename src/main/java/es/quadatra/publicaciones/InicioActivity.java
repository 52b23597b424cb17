package es.quadatra.publicaciones;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import es.quadatra.publicaciones.bib.Biblioteca;
import es.quadatra.publicaciones.bib.BigCoverController;
import es.quadatra.publicaciones.bib.BigCoverFourController;
import es.quadatra.publicaciones.bib.BigCoverOneController;
import es.quadatra.publicaciones.bib.BigCoverThreeController;
import es.quadatra.publicaciones.bib.BigCoverTwoController;
import es.quadatra.publicaciones.bib.CatalogoBiblioteca;
import es.quadatra.publicaciones.bib.Cover;
import es.quadatra.publicaciones.bib.ParserBiblioteca;
import es.quadatra.publicaciones.catalogo.CatalogoView;
import es.quadatra.publicaciones.catalogo.ScrollThumb;
import es.quadatra.publicaciones.centros.MapaView;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.CompartirMensaje;
import es.quadatra.publicaciones.globales.Configuracion;
import es.quadatra.publicaciones.globales.Constantes;
import es.quadatra.publicaciones.globales.EnvioCompartirMensaje;
import es.quadatra.publicaciones.globales.ImageDownloadTask;
import es.quadatra.publicaciones.globales.ImageDownloader;
import es.quadatra.publicaciones.globales.Utils;
import es.quadatra.publicaciones.globales.VentanaConfirmacionCaller;
import es.quadatra.publicaciones.globales.VentanaConfirmacion;
import es.quadatra.publicaciones.globales.VentanaMensaje;
import es.quadatra.publicaciones.globales.VentanaTwitter;
import es.quadatra.publicaciones.globales.XMLFunctions;
import es.quadatra.publicaciones.lista.MiListaView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implements the image-download, confirmation and permission callbacks so helper views and tasks
 * can report back here. Most screen state lives in the view tree rather than in fields: the back,
 * rotate and close methods look views up by tag or id and treat a null result as "not open".
 */
public class InicioActivity extends AppCompatActivity implements ImageDownloadTask, VentanaConfirmacionCaller, 
	ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Request code sent with requestPermissions in checkLocationPermission and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	/**
	 * Difference between the window size and the root view's measured size, recomputed in
	 * RaizView.onMeasure; on older APIs getAltoPantalla subtracts it from the display height.
	 */
	private int altoStatusBar;
	
	/**
	 * Tags are the only handle used to find these views again; findViewWithTag returns the first
	 * match, so each tag has to stay unique within the root view.
	 */
	private static final String TAG_BARRA_SUPERIOR = "BarraSuperior";
	private static final String TAG_BOTON_VOLVER = "BotonVolver";
	
	
	/**
	 * Tags of the bottom bar and its children; rotateInicio finds each button and separator by
	 * these to move it when the width changes.
	 */
	private static final String TAG_BARRA_INFERIOR = "BarraInferior";
	private static final String TAG_SEPARADOR_1 = "Separador_1";
	private static final String TAG_SEPARADOR_2 = "Separador_2";
	private static final String TAG_SEPARADOR_3 = "Separador_3";
	private static final String TAG_SEPARADOR_4 = "Separador_4"; 
	private static final String TAG_BOTON_INICIO = "BotonInicio";
	private static final String TAG_BOTON_MAPA = "BotonMapa";
	private static final String TAG_BOTON_MILISTA = "BotonMiLista";
	private static final String TAG_BOTON_COMPARTIR = "BotonCompartir";
	private static final String TAG_BOTON_INFORMACION = "BotonInformacion";
	
	/**
	 * Tags of the home cover area: the big-cover header, its loading layer, the thumbnail strip
	 * and the full-screen container that holds them.
	 */
	private static final String TAG_PORTADAS_GRANDES = "Portadas_Grandes";
	private static final String TAG_CARGANDO_PORTADAS_GRANDES = "Loading_Portadas_Grandes";
	private static final String TAG_SCROLL_PORTADAS_INICIO = "Scroll_portadas_inicio";
	private static final String TAG_FONDO_SCROLL = "Fondo_Scroll_inicio";
	
	private static final String TAG_BOTON_CANCELAR_DESCARGAS = "BotonCancelarDescargas";
	
	private static final String TAG_LINEA_ICONOS_COMPARTIR_CATALOGO = "Linea_Iconos_Compartir_Catalogo";
	private static final String TAG_TIRA_COMPARTIR = "Tita_Iconos_Compartir_catalogo";
	
	/**
	 * Tag of the spinner shown while the library is parsed online; finishReadBiblioteca removes
	 * the view found by it.
	 */
	private static final String TAG_LOADING_BIBLIOTECA_XML = "Loading_Biblioteca_XML";
	
	/**
	 * Tags of the overlay panels; onBackPressed, onResume and the rotate methods use them to tell
	 * whether a panel is open.
	 */
	private static final String TAG_MAPA = "MAPA_VIEW";
	private static final String TAG_MILISTA = "MILISTA_VIEW";
	private static final String TAG_CATALOGO = "CATALOGO_VIEW";
	private static final String TAG_INFORMACION = "Informacion_Creditos";
	private static final String TAG_CONTENEDOR_CATALOGO = "TAG_CONTENEDOR_CATALOGO_VIEW";
	
	public static final String TAG_VENTANA_TWITTER = "Ventana_Twitter_inicio";
	private static final String TAG_COMPARTIR_APP = "Compartir_APP";
	
	private static final String TAG_VENTANA_CONFIRMACION = "Ventana_Confirmacion";
	
	/**
	 * Values stored in VentanaConfirmacion.idConfirmacion and dispatched in confirm() to decide
	 * what a confirmed dialog does.
	 */
	private static final int CON_ID_BORRAR_DESCARGA = 1;
	private static final int CON_ID_DESCARGA_3G = 2;
	
	/**
	 * Set to true only when the catalog share strip is revealed; the share icons send a message
	 * only while it is true, and cerrarCompartirCatalogo resets it.
	 */
	private boolean mostrarCompartirCatalogo = false;
	/**
	 * Same guard for the app-sharing panel: set at the end of abrirCompartirApp and cleared by
	 * cerrarCompartirApp before its closing animation.
	 */
	private boolean mostrarCompartirApp = false;
	
	/**
	 * Usable screen size in pixels, the basis of every layout in this activity; written by
	 * RaizView.onMeasure and by onConfigurationChanged.
	 */
	public int anchoPantalla;
	public int altoPantalla;
	
	/**
	 * Set by leerBibliotecaXml from the connection check; decides whether covers may fetch images
	 * and which buttons the catalog info panel offers.
	 */
	public boolean online;
	/**
	 * Chooses the small share icons and the smaller height reserve in the catalog info panel.
	 */
	public boolean smallDevice;
	
	public RaizView inicio;
	
	/**
	 * Active catalogs in library order, rebuilt by finishReadBiblioteca. An index in this list is
	 * the Cover view id, the idProyecto of the info panel buttons and the auxiliar1 value of
	 * confirmation windows.
	 */
	ArrayList<CatalogoBiblioteca> listaCatalogos;
	ParserBiblioteca parserBiblioteca = null;
	
	/**
	 * Running downloads keyed by catalog id. An entry exists from descargarCatalogo until the
	 * download ends, fails or is cancelled; finishReadBiblioteca uses it to keep a catalog marked
	 * as downloading across a library re-read.
	 */
	Hashtable<String, DescargaProyecto> descargasActivas;
	
	/**
	 * Last share sender created by a share icon; onActivityResult hands it the verifier returned
	 * by the Twitter request.
	 */
	public EnvioCompartirMensaje miEnvio;
	
	/**
	 * Number of leading catalogs shown as big covers instead of in the strip: 3 when
	 * BigCoverController.checkSize allows the header, else 0. getCover uses it to decide whether
	 * to search the header or the strip.
	 */
	private int deltaScroll = 0; 
	
	/**
	 * rotateInicio and rotatePortadas return at once until the library has been read for the first
	 * time, because the bars and covers do not exist before that.
	 */
	private Boolean finishParsingBiblioteca = false;
	
	/**
	 * Created once in onCreate and handed to each MapaView; stays null if its construction threw,
	 * which disables the map button. The activity forwards its lifecycle calls to it.
	 */
	MapView mapView = null;
	

	/**
	 * Closes exactly one layer per press, in fixed priority order: map, visible personal list, app
	 * sharing, credits, catalog info, message window, Twitter window, confirmation, error window.
	 * Only when none is open does the press go to an open catalog, and only without a catalog does
	 * the activity use the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		MapaView mapa = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if(mapa!=null){
			cerrarMapa();
			return;
		}
		

		
		MiListaView milista = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		// The list counts only when visible, matching the visibility check in cerrarMiLista.
		if(milista!=null && milista.getVisibility()==View.VISIBLE){
			cerrarMiLista();
			return;
		}
		
		RelativeLayout compartirApp = (RelativeLayout)inicio.findViewWithTag(TAG_COMPARTIR_APP);
		if(compartirApp!=null){
			cerrarCompartirApp();
			return;
		}
		
		View credits = inicio.findViewWithTag(TAG_INFORMACION);
		if(credits!=null){
			cerrarInformacion();
			return;
		}
		
		
		// The catalog info panel is found by the numeric id given to it in muestraInfoCatalogo
		// rather than by a tag.
		View infoCatalogo = this.findViewById(10003);
		if(infoCatalogo!=null){
			cerrarInfoCatalogo();
			return;
		}
		
		
		
		View ventanaError = inicio.findViewWithTag("Ventana_mensaje_aviso");
		if(ventanaError!=null){
			inicio.removeView(ventanaError);
			return;
		}
		
		View ventana = inicio.findViewWithTag(TAG_VENTANA_TWITTER);
		if(ventana!=null){
			inicio.removeView(ventana);
			return;
		}
		
		View ventanaConfirmacion = inicio.findViewWithTag(TAG_VENTANA_CONFIRMACION);
		if(ventanaConfirmacion!=null){
			inicio.removeView(ventanaConfirmacion);
			return;
		}
		
		View ventanaMensaje = inicio.findViewWithTag("TAG_VENTANA_ERROR");
		if(ventanaMensaje!=null){
			inicio.removeView(ventanaMensaje);
			return;
		}
		
		
		CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if(catalogo!=null){
			// An open catalog consumes the press itself, so back never leaves the activity while a
			// catalog is shown.
			catalogo.backPressed();
		}else{
			super.onBackPressed();	
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (mapView != null) { 
			mapView.onDestroy(); 
		} 
	}
	
	/**
	 * Wall-clock millis of the last onPause; 0 means the activity has never paused, which onResume
	 * treats as a first start.
	 */
	private long timestampPause = 0;
	
	@Override
	protected void onPause() {
		timestampPause = System.currentTimeMillis();
		super.onPause();
		if (mapView != null) { 
			mapView.onPause(); 
		} 
	}
	
	@Override
	protected void onResume() {
		long timestamp = System.currentTimeMillis();
		super.onResume();
		// The storage base paths used by the helper classes are reset to this app's private files
		// folder on every resume.
		Auxiliar.rutaBase = this.getFilesDir().getAbsolutePath();
		Utils.rutaBase = Auxiliar.rutaBase;
		
		if (mapView != null) { 
			mapView.onResume(); 
		}
		
		// Example: paused at 1,000,000 ms and resumed at 1,700,000 ms gives 700,000 > 600,000, so
		// the whole screen is rebuilt; resuming at 1,500,000 keeps it. The first launch also lands
		// here because timestampPause is 0, and this is the only place the library read is
		// started.
		if(timestampPause==0 || timestamp-timestampPause>600000){ //10 minutos
			//cerramos todo
			cerrarCatalogo();
			
			View ventanaError = inicio.findViewWithTag("Ventana_mensaje_aviso");
			if(ventanaError!=null){
				inicio.removeView(ventanaError);
			}
			
			View ventana = inicio.findViewWithTag(TAG_VENTANA_TWITTER);
			if(ventana!=null){
				inicio.removeView(ventana);
			}
			
			View ventanaConfirmacion = inicio.findViewWithTag(TAG_VENTANA_CONFIRMACION);
			if(ventanaConfirmacion!=null){
				inicio.removeView(ventanaConfirmacion);
			}
			
			View ventanaMensaje = inicio.findViewWithTag("TAG_VENTANA_ERROR");
			if(ventanaMensaje!=null){
				inicio.removeView(ventanaMensaje);
			}
			
			
			cerrarInfoCatalogo();
			cerrarMapa();
			cerrarMiLista();
			cerrarInformacion();
			cerrarCompartirApp();
			
			
			// Existing covers are removed before the re-read so cargaPortadas, reached through
			// finishReadBiblioteca, builds them from scratch instead of appending to the old
			// strip.
			cierraPortadas();
			leerBibliotecaXml();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT this instance finishes
		// at once and builds no views; calling finish() inside onCreate skips onResume, which
		// relies on inicio existing.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		
		// The window feature has to be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		
		
		// Configuration values are loaded before any screen is built because muestraPantallaInicio
		// and rotateInicio read the mostrarMiLista parameter.
		Configuracion.cargaValoresStd();
		Configuracion.cargaValores();
		
		Auxiliar.setDensity(this);
		
		// If MapView construction or its onCreate throws, mapView is left null; the map button
		// then gets the disabled image and its click does nothing.
		try {
			mapView = new com.google.android.gms.maps.MapView(this); 
			mapView.onCreate(savedInstanceState);
		} catch (Exception e) {
			mapView = null;
		}
		
		MapsInitializer.initialize(this);
		
		// Initial size; RaizView.onMeasure overwrites both fields once the root view is measured.
		this.anchoPantalla = Auxiliar.getWidthScreen(this);
		this.altoPantalla = Auxiliar.getHeightScreen(this);
		this.smallDevice = Auxiliar.smallDevice(anchoPantalla, altoPantalla);
		
		// Created before any download can start, because finishReadBiblioteca and
		// descargarCatalogo read and write it.
		descargasActivas = new Hashtable<String, InicioActivity.DescargaProyecto>();
		
		inicio = new RaizView(this);
		
		inicio.setId(10001);
		inicio.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		// The background bitmap is tiled in both directions to fill the root at any size.
		Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_trama);
		BitmapDrawable bkg = new BitmapDrawable(getResources(), backgroundImage);
		bkg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);	
		inicio.setBackgroundDrawable(bkg);
		
		setContentView(inicio);
		
		// The cover container is created here, before any cover exists, so cierraPortadas (called
		// in onResume) always finds it; being added first, it draws beneath everything added
		// later.
		RelativeLayout fondoScroll = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		fondoScroll.setTag(TAG_FONDO_SCROLL);
		inicio.addView(fondoScroll,params);
	}
	
	/**
	 * Picks the online or offline path. Online, it shows a centered spinner that stays until
	 * finishReadBiblioteca removes it and parses the library in a background task. Offline, it
	 * depends on a copy of the library saved earlier.
	 */
	private void leerBibliotecaXml(){
		if(Utils.checkConexion(this)){
			//online
			online=true;
			
			ProgressBar cargaBiblioteca = new ProgressBar(this);
			cargaBiblioteca.setTag(TAG_LOADING_BIBLIOTECA_XML);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(70,70);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			inicio.addView(cargaBiblioteca,params);

			parserBiblioteca = new  ParserBiblioteca(this);
			// From API 11 the parser goes to the thread pool so it can run alongside image and
			// catalog download tasks instead of waiting behind them on the default serial
			// executor.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				parserBiblioteca.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				parserBiblioteca.execute();
			}
		}else{
			//offline
			online=false;
			// Three offline outcomes: nothing saved, a saved file without any cover element, or a
			// usable file. Only the last one is parsed, and it still warns that contents may be
			// out of date.
			String xml = Utils.getXmlDownloaded("biblioteca.xml");
			if(xml==""){
				//No se ha leido nunca biblioteca
				RunShowError runShowError = new RunShowError();
				runShowError.titulo = "No hay conexión";
				runShowError.mensaje = "Es necesaria una primera conexión online";
				// Posted to the root view with a 250 ms delay instead of shown inline, so the
				// dialog appears after the current lifecycle call has returned.
				inicio.postDelayed(runShowError,250);
			}else if (xml.indexOf("<cover>")==-1){
				//No se ha leido nunca la biblioteca
				RunShowError runShowError = new RunShowError();
				runShowError.titulo = "No hay conexión";
				runShowError.mensaje = "Es necesaria una primera conexión online";
				inicio.postDelayed(runShowError,250);
			}else{
				//leemos el xml del fichero
				RunShowError runShowError = new RunShowError();
				runShowError.titulo = "No hay conexión";
				runShowError.mensaje = "Solo puede ver los catálogos descargados, cuyos contenidos pueden no estar actualizados";
				inicio.postDelayed(runShowError,250);
				
				parserBiblioteca = new  ParserBiblioteca(this);
				// The saved XML is parsed on the UI thread by RunParserXml; it is posted with the
				// same 250 ms delay after the warning, so the warning runs first.
				RunParserXml runParser = new RunParserXml();
				runParser.xml = xml;
				inicio.postDelayed(runParser,250);
			}
		}
	}
	
	/**
	 * Hides any soft keyboard left by the returning activity; then, for an OK result of the
	 * Twitter request with a sender pending, forwards the oauth_verifier extra to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inicio.getWindowToken(), 0);
		if(requestCode==EnvioCompartirMensaje.REQUEST_TWITTER && resultCode==RESULT_OK && miEnvio!=null)
			miEnvio.recibirVerificador(data.getStringExtra("oauth_verifier"));
	}
	
	
	
	/**
	 * Sizes are recomputed first because every rotate method reads the fields. Each open panel is
	 * relaid out in place, except the app-sharing panel and the catalog info panel, which are
	 * closed afterwards.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		anchoPantalla = getAnchoPantalla();
		altoPantalla = getAltoPantalla();
		rotateInicio();
		rotatePortadas();
		rotateError();
		rotateTwitter();
		rotateMapa();
		rotateMiLista();
		rotateCompartirApp();
		rotateInformacion();
		rotateCatalogo();
		cerrarCompartirApp();
		
		cerrarInfoCatalogo();
		
	}
	
	/**
	 * Repositions the bottom bar for a new width. The width is split into equal slots (5 with the
	 * personal list, 4 without); each 44 dip button is centred in its slot and each separator sits
	 * on a slot boundary. cont counts the slots already used so later buttons shift right.
	 * Example: width 1080 with 5 slots gives 216 px per slot; at density 3 a button is 132 px, so
	 * the home button's margin is (216-132)/2 = 42, the map button's is 216+42 = 258 and the first
	 * separator sits at 216.
	 */
	private void rotateInicio(){
		if(!finishParsingBiblioteca) return;
		
		View catalogo = inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
		if(catalogo!=null){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)catalogo.getLayoutParams();
			params.width = anchoPantalla;
			params.height = altoPantalla;
		}
		
		View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
		if(barraInferior!=null){
			
			// Must match the slot count used when muestraPantallaInicio created the bar, or
			// buttons drift out of their slots.
			int botones;
        	if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista"))){
        		botones = 5;
        	}else{
        		botones = 4;
        	}
        	int cont=0;
        	
        	//boton home
			View botonInicio = barraInferior.findViewWithTag(TAG_BOTON_INICIO);
			if(botonInicio!=null){
				//centramos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)botonInicio.getLayoutParams();
				params.leftMargin = (anchoPantalla/botones - Auxiliar.getDip(44))/2;
				botonInicio.requestLayout();
				cont++;
			}
			
			//separador entre botones
			View separador = barraInferior.findViewWithTag(TAG_SEPARADOR_1);
			if(separador!=null){
				//posicionamos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)separador.getLayoutParams();
				params.leftMargin = (anchoPantalla * cont)/botones;
				separador.requestLayout();
			}			
        	
			//boton de mapa
			View botonMapa = barraInferior.findViewWithTag(TAG_BOTON_MAPA);
			if(botonMapa!=null){
				//centramos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)botonMapa.getLayoutParams();
				params.leftMargin = 
						(anchoPantalla * cont)/botones 
						+ (anchoPantalla/botones - Auxiliar.getDip(44))/2;
				botonMapa.requestLayout();
				cont++;
			}
			
			//separador entre botones
			separador = barraInferior.findViewWithTag(TAG_SEPARADOR_2);
			if(separador!=null){
				//posicionamos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)separador.getLayoutParams();
				params.leftMargin = (anchoPantalla * cont)/botones;
				separador.requestLayout();
			}
			
			
			// With the list disabled, the list button and the third separator are hidden rather
			// than moved and cont is not advanced, so share and information take slots 3 and 4.
			// The null checks cover the usual case where they were never created.
			if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista"))){
				//boton milista
				View botonMiLista = barraInferior.findViewWithTag(TAG_BOTON_MILISTA);
				if(botonMiLista!=null){
					//centramos
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)botonMiLista.getLayoutParams();
					params.leftMargin = 
							(anchoPantalla * cont)/botones 
							+ (anchoPantalla/botones - Auxiliar.getDip(44))/2;
					botonMiLista.requestLayout();
					cont++;
				}
				
				//separador entre botones
				separador = barraInferior.findViewWithTag(TAG_SEPARADOR_3);
				if(separador!=null){
					//posicionamos
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)separador.getLayoutParams();
					params.leftMargin = (anchoPantalla * cont)/botones;
					separador.requestLayout();
				}
			}else{
				//boton milista
				View botonMiLista = barraInferior.findViewWithTag(TAG_BOTON_MILISTA);
				if(botonMiLista!=null){
					botonMiLista.setVisibility(View.INVISIBLE);
				}
				
				//separador entre botones
				separador = barraInferior.findViewWithTag(TAG_SEPARADOR_3);
				if(separador!=null){
					separador.setVisibility(View.INVISIBLE);
				}
			}
			
			//boton de compartir
			View botonCompartir = barraInferior.findViewWithTag(TAG_BOTON_COMPARTIR);
			if(botonCompartir!=null){
				//centramos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)botonCompartir.getLayoutParams();
				params.leftMargin = 
						(anchoPantalla * cont)/botones 
						+ (anchoPantalla/botones - Auxiliar.getDip(44))/2;
				botonCompartir.requestLayout();
				cont++;
			}
			
			//separador entre botones
			separador = barraInferior.findViewWithTag(TAG_SEPARADOR_4);
			if(separador!=null){
				//posicionamos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)separador.getLayoutParams();
				params.leftMargin = (anchoPantalla * cont)/botones;
				separador.requestLayout();
			}
			
			//boton de informacion
			View botonInformacion = barraInferior.findViewWithTag(TAG_BOTON_INFORMACION);
			if(botonInformacion!=null){
				//centramos
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)botonInformacion.getLayoutParams();
				params.leftMargin = 
						(cont * anchoPantalla)/botones 
						+ (anchoPantalla/botones - Auxiliar.getDip(44))/2;
				botonInformacion.requestLayout();
			}
		}
	}
	
	/**
	 * Message windows may carry either of two tags; both are resized to the new screen.
	 */
	private void rotateError(){
		VentanaMensaje ventanaMensaje = (VentanaMensaje)inicio.findViewWithTag("Ventana_mensaje_aviso");
		if(ventanaMensaje!=null){
			ventanaMensaje.rotate(anchoPantalla, altoPantalla);
		}
		
		ventanaMensaje = (VentanaMensaje)inicio.findViewWithTag("TAG_VENTANA_ERROR");
		if(ventanaMensaje!=null){
			ventanaMensaje.rotate(anchoPantalla, altoPantalla);
		}
	}
	
	private void rotateTwitter(){
		VentanaTwitter ventanaTwitter = (VentanaTwitter)inicio.findViewWithTag(TAG_VENTANA_TWITTER);
		if(ventanaTwitter!=null){
			ventanaTwitter.rotate(anchoPantalla, altoPantalla);
		}
	}
	
	/**
	 * Decides, for the new size, whether the big-cover header still fits. Four cases: header
	 * present and fits, so it is resized and the strip pinned above the bottom bar; header present
	 * but no longer fits, so both are freed and rebuilt by cargaPortadas without the header; no
	 * header but now fits, so only the strip is dropped and cargaPortadas adds the header; no
	 * header and still no room, so the strip is only resized and centred vertically.
	 */
	private void rotatePortadas(){
		if(!finishParsingBiblioteca) return;
		
		anchoPantalla = getAnchoPantalla();
		altoPantalla = getAltoPantalla();
		
		RelativeLayout portadasContainer = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		if(portadasContainer!=null){
			
			ScrollThumb scroll = (ScrollThumb)inicio.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
			
			//si estan cargadas
			if(scroll!=null){
				anchoPantalla = getAnchoPantalla();
				altoPantalla = getAltoPantalla();
				
				BigCoverController portadas = (BigCoverController)portadasContainer.findViewWithTag(TAG_PORTADAS_GRANDES);
				// The fit test takes the new width, height and number of active catalogs.
				Boolean caben  = BigCoverController.checkSize(anchoPantalla, altoPantalla,listaCatalogos.size());
				
				//si hay cover largas
				if(portadas!=null){
					if(caben){
						//las ajustamos al tamaño y las posicionamos
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)portadas.getLayoutParams();
						p.width = anchoPantalla;
						p.height = altoPantalla;
						portadas.rotate(anchoPantalla, altoPantalla);
						
						//scroll
						p = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
						p.width = anchoPantalla;
						p.height = Auxiliar.getDip(193);
						p.leftMargin=0;
						// The strip holds the catalogs after the three in the header; when their
						// total width is less than the screen, the margin centres them. Example at
						// density 2: one step is (141+7+5)*2 = 306 px; 5 catalogs leave 2
						// thumbnails, 612 px, so on a 1080 px screen the margin is (1080-612)/2 =
						// 234.
						if((listaCatalogos.size()-3)*scroll.anchoImagenes<anchoPantalla)
							p.leftMargin = (anchoPantalla-(listaCatalogos.size()-3)*scroll.anchoImagenes)/2;
						// Places the 193 dip strip directly above the bottom bar with a 10 dip
						// gap.
						p.topMargin = altoPantalla - Auxiliar.getDip(193) - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(10);
						scroll.checkImagenes();
					}else{
						portadas.free();
						portadasContainer.removeView(portadas);
						scroll.free();
						portadasContainer.removeView(scroll);
						
						cargaPortadas();
					}
				}else{
					//no hay portadas largas
					if(caben){
						scroll.free();
						portadasContainer.removeView(scroll);
						// cargaPortadas then builds a new strip starting at index 3 and, since the
						// header tag is no longer found, a new header.
						cargaPortadas();
					}else{
						//actualizamos el tamaño solamente
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
						p.width = anchoPantalla;
						p.height = Auxiliar.getDip(193);
						p.leftMargin = 0;
						p.addRule(RelativeLayout.CENTER_VERTICAL);
						scroll.checkImagenes();
					}
				}
			}
		}
	}
	
	private void rotateMapa(){
		MapaView mapa = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if(mapa!=null){
			mapa.rotate(anchoPantalla, altoPantalla);
		}
	}
	
	private void rotateMiLista(){
		MiListaView milista = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		if(milista!=null){
			ViewGroup.LayoutParams params = milista.getLayoutParams();
	    	params.width = anchoPantalla;
	    	params.height = altoPantalla;
			milista.rotate(anchoPantalla,altoPantalla);
		}
	}
	
	/**
	 * The container tagged TAG_CONTENEDOR_CATALOGO is the parent that verOnline and verDescarga
	 * add the catalog to, so it exists whenever a catalog does.
	 */
	private void rotateCatalogo(){
		CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if(catalogo!=null){
			View aux = inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
			ViewGroup.LayoutParams params = aux.getLayoutParams();
			params.width = anchoPantalla;
			params.height = altoPantalla;
			catalogo.rotate(anchoPantalla,altoPantalla);
		}
	}
	
	/**
	 * Entry point for a parsed library. It removes the loading spinner, marks the library as read
	 * and drops the parser; deletes local catalog folders and cover files whose names match no
	 * project id; builds listaCatalogos from the projects whose start date has passed, deleting
	 * downloads of expired ones; and finally builds the home screen.
	 */
	public void finishReadBiblioteca(Biblioteca biblioteca){
		
		//quitamos el progreso
		View v = inicio.findViewWithTag(TAG_LOADING_BIBLIOTECA_XML);
		inicio.removeView(v);
		
		
		finishParsingBiblioteca = true;
		
		
		
		parserBiblioteca = null;

		
		// Base folder holding one folder per downloaded catalog plus the portadas folder of cover
		// images.
		String externalPath = Auxiliar.getPathForFile("", null);
		   File proyectoDir = new File(externalPath);
	       File subproyectos[] = proyectoDir.listFiles();
			// listFiles returns null when the folder is missing or not a directory, in which case
			// there is nothing to prune.
			if (subproyectos == null) // Either dir does not exist or is not a directory
			{
			} else {
				for (int j=0; j< subproyectos.length; j++) {
					// The portadas folder is skipped; every other folder survives only when its
					// name equals a project id exactly. The search is linear over the project list
					// for each folder.
					if(subproyectos[j].isDirectory() && !subproyectos[j].getName().equals("portadas")){
						boolean encontrado = false;
						int i=0;
						while(i<biblioteca.listaProyectos.size() && !encontrado){
							if(biblioteca.listaProyectos.get(i).id.equals(subproyectos[j].getName())){
								encontrado=true;
							}else{
								i++;
							}
						}
						if(!encontrado){
							Utils.deleteDirectory(subproyectos[j]);
						}
					}
				}
			}
			
		// In portadas only plain files are compared with project ids and deleted when unmatched;
		// its subfolders are left untouched.
		String pathportadas = externalPath + "/portadas";
		File proyectoPortadas = new File(pathportadas);
		File Portadas[] = proyectoPortadas.listFiles();
			if (Portadas == null) // Either dir does not exist or is not a directory
			{
			} else {
				for (int j=0; j< Portadas.length; j++) {
					if(!Portadas[j].isDirectory()){
						boolean encontrado = false;
						int i=0;
						while(i<biblioteca.listaProyectos.size() && !encontrado){
							if(biblioteca.listaProyectos.get(i).id.equals(Portadas[j].getName())){
								encontrado=true;
							}else{
								i++;
							}
						}
						if(!encontrado){
							Utils.deleteDirectory(Portadas[j]);
						}
					}
				}
			}
		
		
		//asignamos la lista de catalogos
		listaCatalogos = new ArrayList<CatalogoBiblioteca>();
		// Example with today as the 10th: a catalog starting on the 12th is neither listed nor
		// deleted; one running from the 1st to the 5th is expired, so its download is deleted and
		// it is not listed; one running from the 1st to the 20th is checked on disk and listed.
		Date hoy = new Date();
		for(int i=0;i<biblioteca.listaProyectos.size();i++){
			CatalogoBiblioteca actual = biblioteca.listaProyectos.get(i);
			
			
			//si va de fecha a fecha seleccionar los activos
			if(!actual.from.after(hoy)){
				//no mostramos los que ya han caducado y borramos su descarga
				if(actual.to.before(hoy)){
					String internalPath = externalPath + "/" + actual.id;
					File dir = new File(internalPath);
					internalPath += "/catalogo.xml";
					File file = new File(internalPath);
					// An expired download is removed only when its catalogo.xml file is present in
					// the folder.
					if(file.exists()){
						Utils.deleteDirectory(dir);
					}
				}else{
					//comprobamos su descarga
					actual.comprobarDescarga();
					
					if(descargasActivas.get(actual.id)!=null)
						actual.descargado=CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE;
					
					listaCatalogos.add(actual);
				}
			}
		}
		muestraPantallaInicio();
	}
	
	
	
	
	
	
	
	
	/**
	 * Builds the covers, then the catalog container, the bottom bar and the top bar, each only
	 * when its tag is missing, so a repeated call after a library re-read adds nothing twice. The
	 * add order sets drawing order: the container lies under both bars.
	 */
	private void muestraPantallaInicio(){
		cargaPortadas();
		
		if(inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO)==null){
			RelativeLayout contenedorCatalogo = new RelativeLayout(this);
			contenedorCatalogo.setTag(TAG_CONTENEDOR_CATALOGO);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
			inicio.addView(contenedorCatalogo,params);
		}
		
		
		//barra inferior
		BitmapDrawable fondoBarra = null;
		if(inicio.findViewWithTag(TAG_BARRA_INFERIOR)==null){
			RelativeLayout barraInferior = new RelativeLayout(this);
			barraInferior.setTag(TAG_BARRA_INFERIOR);
			Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_barra);
			fondoBarra = new BitmapDrawable(getResources(), backgroundImage);
			fondoBarra.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			barraInferior.setBackgroundDrawable(fondoBarra);
			barraInferior.getBackground().setAlpha(Constantes.CON_ALPHA_BARRAS);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					Auxiliar.getDip(Constantes.CON_ALTO_BARRAS));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inicio.addView(barraInferior,params);
			
			int botones;
        	if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista"))){
        		botones = 5;
        	}else{
        		botones = 4;
        	}
        	int cont=0;
			
        	//boton inicio
        	ImageView botonInicio = new ImageView(this);
        	botonInicio.setTag(TAG_BOTON_INICIO);
        	botonInicio.setBackgroundResource(R.drawable.boton_inicio);
        	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params2.topMargin=0;
        	// Same slot formula as rotateInicio: the button is centred in the first slot, e.g.
        	// (216-132)/2 = 42 px for a 1080 px screen with 5 slots at density 3.
        	params2.leftMargin=(anchoPantalla/botones - Auxiliar.getDip(44))/2;
        	barraInferior.addView(botonInicio,params2);
        	botonInicio.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				abrirInicio();
    			}
    		});
        	
        	cont++;
        	
        	//separador entre botones
        	ImageView separador = new ImageView(this);
        	separador.setTag(TAG_SEPARADOR_1);
        	separador.setBackgroundResource(R.drawable.fondo_separador_barra);
        	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params3.topMargin=0;
        	params3.leftMargin=(anchoPantalla * cont)/botones;
        	barraInferior.addView(separador,params3);
        	
        	
        	
        	//boton mapa
        	ImageView botonMapa = new ImageView(this);
        	botonMapa.setTag(TAG_BOTON_MAPA);
        	// Without a usable MapView the button shows the disabled image, and its click listener
        	// does nothing.
        	if(mapView==null){
        		botonMapa.setBackgroundResource(R.drawable.boton_no_mapa);
        	}else{
        		botonMapa.setBackgroundResource(R.drawable.boton_mapa);	
        	}
        	
        	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params4.topMargin=0;
        	params4.leftMargin=(anchoPantalla * cont)/botones + (anchoPantalla/botones - Auxiliar.getDip(44))/2;
        	barraInferior.addView(botonMapa,params4);
        	botonMapa.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				if(mapView!=null){
	    				abrirMapa();
    				}
    			}
    		});
        	
        	cont++;
        	
        	//separador entre botones
        	separador = new ImageView(this);
        	separador.setTag(TAG_SEPARADOR_2);
        	separador.setBackgroundResource(R.drawable.fondo_separador_barra);
        	RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params9.topMargin=0;
        	params9.leftMargin=(anchoPantalla * cont)/botones;
        	barraInferior.addView(separador,params9);
        	
        	// The list button and the third separator exist only when the configuration enables
        	// the personal list, which is why later code looks them up with null checks.
        	if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista"))){
        		//boton MiLista
        		ImageView botonMiLista = new ImageView(this);
        		botonMiLista.setTag(TAG_BOTON_MILISTA);
        		botonMiLista.setBackgroundResource(R.drawable.boton_milista);
        		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
        				RelativeLayout.LayoutParams.WRAP_CONTENT,
        				RelativeLayout.LayoutParams.WRAP_CONTENT);
        		params5.topMargin=0;
        		params5.leftMargin=(anchoPantalla * cont)/botones + (anchoPantalla/botones - Auxiliar.getDip(44))/2;
        		barraInferior.addView(botonMiLista,params5);
        		botonMiLista.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				abrirMiLista();
				}
        		});

        		cont++;

        		//separador entre botones
        		separador = new ImageView(this);
        		separador.setTag(TAG_SEPARADOR_3);
        		separador.setBackgroundResource(R.drawable.fondo_separador_barra);
        		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
        				RelativeLayout.LayoutParams.WRAP_CONTENT,
        				RelativeLayout.LayoutParams.WRAP_CONTENT);
        		params10.topMargin=0;
        		params10.leftMargin=(anchoPantalla * cont)/botones;
        		barraInferior.addView(separador,params10);
        	}
        	
			//boton de compartir
			ImageView botonCompartir = new ImageView(this);
			botonCompartir.setTag(TAG_BOTON_COMPARTIR);
			botonCompartir.setBackgroundResource(R.drawable.boton_compartir);
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params6.topMargin=0;
			params6.leftMargin=(anchoPantalla * cont)/botones + (anchoPantalla/botones - Auxiliar.getDip(44))/2;
			barraInferior.addView(botonCompartir,params6);
			botonCompartir.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View view) {
	    				abrirCompartirApp();
	    			}
			});
			
			cont++;
			
        	//separador entre botones
        	separador = new ImageView(this);
        	separador.setTag(TAG_SEPARADOR_4);
        	separador.setBackgroundResource(R.drawable.fondo_separador_barra);
        	RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params11.topMargin=0;
        	params11.leftMargin=(anchoPantalla * cont)/botones;
        	barraInferior.addView(separador,params11);
			
			//boton de informacion
			ImageView botonInformacion = new ImageView(this);
			botonInformacion.setTag(TAG_BOTON_INFORMACION);
			botonInformacion.setBackgroundResource(R.drawable.boton_informacion);
			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params7.topMargin=0;
			params7.leftMargin=(cont * anchoPantalla)/botones + (anchoPantalla/botones - Auxiliar.getDip(44))/2;
			barraInferior.addView(botonInformacion,params7);
			botonInformacion.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View view) {
	    				abrirInformacion();
	    			}
			});
		}

		
		
		//barra superior
		if(inicio.findViewWithTag(TAG_BARRA_SUPERIOR)==null){
			RelativeLayout barraSuperior = new RelativeLayout(this);
			barraSuperior.setTag(TAG_BARRA_SUPERIOR);
			barraSuperior.setBackgroundDrawable(fondoBarra);
			barraSuperior.getBackground().setAlpha(Constantes.CON_ALPHA_BARRAS);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					Auxiliar.getDip(Constantes.CON_ALTO_BARRAS));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			inicio.addView(barraSuperior,params);
			
			//logo
			ImageView logo = new ImageView(this);
			logo.setBackgroundResource(R.drawable.logo_eci);
			RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is the value of RelativeLayout.TRUE, so the logo is centred in the top bar.
			paramsLogo.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
			barraSuperior.addView(logo,paramsLogo);
			
			//boton volver
			ImageView botonVolver = new ImageView(this);
			botonVolver.setTag(TAG_BOTON_VOLVER);
			botonVolver.setBackgroundResource(R.drawable.boton_volver);
			// The back button stays hidden until a map, list or credits panel is opened.
			botonVolver.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams paramsBotonVolver = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsBotonVolver.addRule(RelativeLayout.CENTER_VERTICAL,-1);
			barraSuperior.addView(botonVolver,paramsBotonVolver);
			botonVolver.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				volver();
    			}
    		});
		}
	}
	
	
	/**
	 * Fills the thumbnail strip and, when there is room, the big-cover header. With no active
	 * catalogs it only posts a message and builds nothing. Otherwise it sets deltaScroll, reuses
	 * or creates the strip, lays it out, then appends a 5 dip spacer and, for each catalog from
	 * deltaScroll on, one Cover followed by another spacer.
	 */
	private void cargaPortadas(){
		if(listaCatalogos.size()==0){
			RunShowError run = new RunShowError();
			run.titulo = "";
			run.mensaje = "No existen publicaciones activas en este momento";
			inicio.postDelayed(run,250);
			return;
		}
		
		RelativeLayout portadasContainer = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		// Normally created in onCreate; rebuilt here if it has been removed.
		if(portadasContainer==null){
			portadasContainer = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 
					RelativeLayout.LayoutParams.FILL_PARENT);
			portadasContainer.setTag(TAG_FONDO_SCROLL);
			
			inicio.addView(portadasContainer,params);
		}
		
		 //Comprobamos si las portadas grandes se pueden pintar
    	Boolean caben  = BigCoverController.checkSize(anchoPantalla, altoPantalla, listaCatalogos.size());
    	if(caben){
    		deltaScroll = 3;
    	}else{
    		deltaScroll = 0;
    	}
		
		ScrollThumb scroll = (ScrollThumb)portadasContainer.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
		LinearLayout contenidoScroll;
		if(scroll==null){
			
			
			scroll = new ScrollThumb(this);
			scroll.setTag(TAG_SCROLL_PORTADAS_INICIO);
			scroll.numPaginas = listaCatalogos.size();
			// One strip step: a 141 dip cover inside a 148 dip Cover slot plus the 5 dip spacer,
			// 153 dip in all.
			scroll.anchoImagenes = Auxiliar.getDip(141) + Auxiliar.getDip(7) + Auxiliar.getDip(5);
			portadasContainer.addView(scroll);
			
		   	//creamos el contenedor de las imagenes
			contenidoScroll = new LinearLayout(this);
			contenidoScroll.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 
					Auxiliar.getDip(193));
			contenidoScroll.setLayoutParams(params2);
			scroll.addView(contenidoScroll);
		}else{
			//recuperamos el contendio del scroll
			contenidoScroll = (LinearLayout)scroll.getChildAt(0);
		}
		
		//cambiamos tamaño
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
			    anchoPantalla,
			    Auxiliar.getDip(193)
			);
		parms.leftMargin=0;
		// Centring is only considered below six catalogs. Example at density 1 with the header
		// shown: 5 catalogs leave (5-3)*153 = 306 px, less than a 480 px screen, so the margin is
		// (480-306)/2 = 87.
		if(listaCatalogos.size()<6){
			if((listaCatalogos.size()-deltaScroll)*scroll.anchoImagenes<anchoPantalla){
				parms.leftMargin = (anchoPantalla-(listaCatalogos.size()-3)*scroll.anchoImagenes)/2;
			}
		}
		if(caben){
			parms.topMargin = altoPantalla - Auxiliar.getDip(193) - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(10);
		}else{
			// Without a header the strip is centred vertically and starts at the left edge.
			parms.addRule(RelativeLayout.CENTER_VERTICAL);
			parms.leftMargin=0;
		}
		scroll.setLayoutParams(parms);
		
		scroll.delta = deltaScroll;
		
		//margen izquierdo
		View d = new View(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Auxiliar.getDip(5), Auxiliar.getDip(193));
		d.setLayoutParams(p);
		contenidoScroll.addView(d);		

		//portadas
		for(int i=deltaScroll;i<listaCatalogos.size();i++){

			// A catalog counts as new for seven days after its start date. Example: starting on
			// the 1st at 09:00, it is new until the 8th at 09:00.
			Date desde = listaCatalogos.get(i).from;
			Calendar c = Calendar.getInstance();
			c.setTime(desde);
			c.add(Calendar.DAY_OF_MONTH, 7); //le sumamos 7 dias 
			Date hasta = new Date(c.getTimeInMillis());
			
			Date hoy = new Date();
			
			// The thumbnail template's %i is replaced by the 1-based position, so the catalog at
			// index 4 gets 5.
			String rutaCover = listaCatalogos.get(i).thumbnail.replace("%i", "" + (i+1));
			String[] carpetas = {"portadas",listaCatalogos.get(i).id};
			Cover cover = new Cover(this,rutaCover, Auxiliar.getDip(141), Auxiliar.getDip(193), online, carpetas);
			cover.esNovedad = hoy.before(hasta);
			if(listaCatalogos.get(i).descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){
				cover.estadoDescarga=Cover.CON_CATALOGO_DESCARGADO;
			}
			if(listaCatalogos.get(i).descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE){
				cover.estadoDescarga = Cover.CON_CATALOGO_DESCARGANDOSE;
			}
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(Auxiliar.getDip(141) + Auxiliar.getDip(7), Auxiliar.getDip(193));
			cover.setLayoutParams(params3);

			// The view id is the catalog's index in listaCatalogos; the click handler passes it to
			// muestraInfoCatalogo and getCover finds the cover again with findViewById.
			cover.setId(i);
			cover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
						muestraInfoCatalogo(view.getId());
						
				}
			});
			
			contenidoScroll.addView(cover);
			
			//margen derecho
			d = new View(this);
			p = new LinearLayout.LayoutParams(Auxiliar.getDip(5), Auxiliar.getDip(193));
			d.setLayoutParams(p);
			contenidoScroll.addView(d);
				
		}

		scroll.checkImagenes();
		
		//una vez cargadas cargamos las portadas Grandes
		if(caben){
			
			BigCoverController portadas = (BigCoverController)portadasContainer.findViewWithTag(TAG_PORTADAS_GRANDES);
			// The header is built only once. A full-screen layer with a centred 50 px spinner
			// covers the screen until finishCargaPortadas removes it.
			if(portadas==null){
				//progreso de carga
				RelativeLayout capaCarga = new RelativeLayout(this);
				capaCarga.setTag(TAG_CARGANDO_PORTADAS_GRANDES);
				RelativeLayout.LayoutParams p9 = new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
				portadasContainer.addView(capaCarga,p9);
				
				//cargando
				ProgressBar cargando = new ProgressBar(this);
				RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(50, 50);
	        	params5.topMargin = (altoPantalla - 50)/2;
	        	params5.leftMargin = (anchoPantalla - 50)/2;
	        	capaCarga.addView(cargando,params5);

				//portadas grandes
				ArrayList<CatalogoBiblioteca> catalogosPortadas = new ArrayList<CatalogoBiblioteca>();
				// Header layout by count: more than three catalogs use the four-cover controller
				// and exactly three the three-cover one, both fed catalogs 1, 2 and 0 as left,
				// centre and right; two feed 1 and 0; one feeds 0. With the header shown the strip
				// starts at index 3, so catalogs 0 to 2 appear only in the header.
				if(listaCatalogos.size()>3){
					CatalogoBiblioteca catalogoGrandeLeft = listaCatalogos.get(1);
					CatalogoBiblioteca catalogoGrandeCenter = listaCatalogos.get(2);
					CatalogoBiblioteca catalogoGrandeRight = listaCatalogos.get(0);
					catalogosPortadas.add(catalogoGrandeLeft);
					catalogosPortadas.add(catalogoGrandeCenter);
					catalogosPortadas.add(catalogoGrandeRight);

					portadas = new BigCoverFourController(this,anchoPantalla, altoPantalla);
				}
				if(listaCatalogos.size()==3){
					CatalogoBiblioteca catalogoGrandeLeft = listaCatalogos.get(1);
					CatalogoBiblioteca catalogoGrandeCenter = listaCatalogos.get(2);
					CatalogoBiblioteca catalogoGrandeRight = listaCatalogos.get(0);
					catalogosPortadas.add(catalogoGrandeLeft);
					catalogosPortadas.add(catalogoGrandeCenter);
					catalogosPortadas.add(catalogoGrandeRight);

					portadas = new BigCoverThreeController(this,anchoPantalla, altoPantalla);
				}
				if(listaCatalogos.size()==2){
					CatalogoBiblioteca catalogoGrandeLeft = listaCatalogos.get(1);
					CatalogoBiblioteca catalogoGrandeRight = listaCatalogos.get(0);
					catalogosPortadas.add(catalogoGrandeLeft);
					catalogosPortadas.add(catalogoGrandeRight);
					portadas = new BigCoverTwoController(this,anchoPantalla, altoPantalla);
				}	
				if(listaCatalogos.size()==1){
					CatalogoBiblioteca catalogoGrande = listaCatalogos.get(0);
					catalogosPortadas.add(catalogoGrande);
					portadas = new BigCoverOneController(this,anchoPantalla, altoPantalla);
				}
				portadas.setTag(TAG_PORTADAS_GRANDES);
				// finCarga is reset just before the header is added; while it is still false, the
				// header starts one screen width to the right, off-screen, and finishCargaPortadas
				// later slides it to 0,0.
				portadas.finCarga = false;
				RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);

				portadasContainer.addView(portadas,p2);
				if(portadas.finCarga){
					p2.topMargin=0;
					p2.leftMargin=0;
					portadas.setLayoutParams(p2);
				}else{
					p2.leftMargin = anchoPantalla;
					p2.topMargin = 0;
					portadas.setLayoutParams(p2);
				}
				portadas.makeCoverWithCatalog(catalogosPortadas,online);

				portadas.setPortadasFrame();
			}
		}
	}
	
	/**
	 * Elmina las portadas al cambiar de una pantalla a otra
	 */
	private void cierraPortadas(){
		RelativeLayout portadasContainer = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		BigCoverController portadas = (BigCoverController)portadasContainer.findViewWithTag(TAG_PORTADAS_GRANDES);
		if(portadas!=null){
			portadasContainer.removeView(portadas);
			portadas.free();
		}
		
		ScrollThumb scroll = (ScrollThumb)portadasContainer.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
		if(scroll!=null){
			scroll.free();
			portadasContainer.removeView(scroll);
		}
	}
	
	/**
	 * Called when the big covers have loaded: removes the loading layer and animates the header
	 * from its off-screen start to the top left corner.
	 */
	public void finishCargaPortadas(){
		RelativeLayout portadasContainer = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		View loading = portadasContainer.findViewWithTag(TAG_CARGANDO_PORTADAS_GRANDES);
		portadasContainer.removeView(loading);
		
		View bigCover = portadasContainer.findViewWithTag(TAG_PORTADAS_GRANDES);
		if(bigCover!=null){
			Auxiliar.animate(bigCover,0,0);
		}
		
	}
	
	private void cerrarInfoCatalogo(){
		View infoCatalogo = this.findViewById(10003);
		if(infoCatalogo!=null){
			inicio.removeView(infoCatalogo);
		}
	}
	
	/**
	 * Builds a full-screen info panel for the catalog at the given index, unless one is already
	 * open. A tap anywhere on the panel closes it. A centred vertical column (id 101015) holds the
	 * cover image, title, description and action buttons; the share strip goes below the column on
	 * narrow screens or to its right on wide ones.
	 */
	public void muestraInfoCatalogo(final int idProyecto){
		View infoCatalogo = inicio.findViewById(10003);
		if(infoCatalogo!=null)
			return;
		
		final CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);
		
		//layout de la info general
		RelativeLayout infoProject = new RelativeLayout(this);
		infoProject.setId(10003);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				anchoPantalla,
			    altoPantalla
			);
		p.leftMargin=0;
		p.topMargin=0;
		//el click hace ocultar la info
		infoProject.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cerrarInfoCatalogo();
			}
		});
				
		inicio.addView(infoProject,p);
		
		//fondo degradado
		ImageView fondo = new ImageView(this);
	    RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
	    		anchoPantalla, 
	    		altoPantalla);
	    fondo.setBackgroundResource(R.drawable.degradado_fondo);
	    infoProject.addView(fondo,param1);
	    
	    LinearLayout contenido = new LinearLayout(this);
	    contenido.setId(101015);
	    contenido.setOrientation(LinearLayout.VERTICAL);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    infoProject.addView(contenido,params);
	    contenido.setGravity(Gravity.CENTER);
	    
	    int textoMaxWidth = anchoPantalla;
	    Boolean contenidosLadoALado = true;
	    // Side by side needs room for two 135 dip margins and three 85 dip units. Example at
	    // density 2: 540+510 = 1050 px, so a 1080 px screen goes side by side with text width
	    // 1080-540 = 540; a 720 px screen taller than 720 px stacks with full-width text. Screens
	    // no taller than 360 dip stay side by side whatever their width.
	    if(2* Auxiliar.getDip(135) + 3* Auxiliar.getDip(85) > anchoPantalla
	    		&& altoPantalla>Auxiliar.getDip(360)){
	    	contenidosLadoALado=false;
	    }else{
	    	textoMaxWidth = anchoPantalla-2* Auxiliar.getDip(135);
	    }
	    
	    //calculamos el alto que debe tener
	    int altoView = 0;
	    altoView += Auxiliar.getDip(193); //portada
	    altoView += Auxiliar.getTextHeight(proyecto.title,textoMaxWidth,28,Auxiliar.getFont(this)) + 20+20; //titulo
	    altoView += Auxiliar.getTextHeight(proyecto.description,textoMaxWidth,20,Auxiliar.getFont(this)) + 10+10;
	    altoView += Auxiliar.getDip(70); //botones
	    
	    if(!contenidosLadoALado){
	    	altoView += Auxiliar.getDip(20);
	    	if(smallDevice)
	    		altoView += Auxiliar.getDip(50);
	    	else
	    		altoView += Auxiliar.getDip(60);
	    }
	    
	    //cargo la imagen de portada
	    
	    
	    
	    if(altoView<altoPantalla){
	    	ImageView portada = new ImageView(this);
	    	LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
	    			Auxiliar.getDip(141), 
	    			Auxiliar.getDip(193)
	    	);
	    	portada.setTag("imagenProjectShow");
	    	String[] carpetas = {"portadas",proyecto.id};
	    	String ruta = Auxiliar.getPathForFile(proyecto.thumbnail,carpetas);
	    	File file = new File(ruta);
	    	// Uses the cover already saved locally; otherwise, when online, fetches it in the
	    	// background and finishDownloadImage puts it into the view tagged imagenProjectShow.
	    	if(file.exists()){
	    		Bitmap image = BitmapFactory.decodeFile(ruta);
	    		portada.setImageBitmap(image);
	    	}else{
	    		if(online){
		    		ImageDownloader imageDownload = new ImageDownloader(0,this);
				    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				    	imageDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,proyecto.thumbnail);
				    }else{
				    	imageDownload.execute(proyecto.thumbnail);
				    }
	    		}
	    	}
	    	// An empty listener consumes taps on the image so they do not reach the panel's
	    	// listener and close it.
	    	portada.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {}
			});
	    	
	    	contenido.addView(portada,param2);
	    }
	    
	    

	    TextView title = new TextView(this);
	    title.setMaxWidth(textoMaxWidth);
	    title.setTextColor(Color.parseColor(Constantes.amarilloTexto));
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
	    title.setTypeface(Auxiliar.getFont(this));
	    title.setText(proyecto.title);
	    title.setGravity(Gravity.CENTER);
	    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT
	    );
	    // Pixel margins matching the 20+20 added to the title in the height estimate.
	    params2.setMargins(20, 20, 20, 20);
	    contenido.addView(title,params2);
	   	
	    
	    TextView description = new TextView(this);
	    description.setTextColor(Color.parseColor(Constantes.grisTexto));
	    description.setMaxWidth(textoMaxWidth);
	    description.setTextSize(20);
	    description.setTypeface(Auxiliar.getFontItalic(this));
	    description.setText(proyecto.description);
	    description.setGravity(Gravity.CENTER);
	   	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
	   			RelativeLayout.LayoutParams.WRAP_CONTENT,
	   			RelativeLayout.LayoutParams.WRAP_CONTENT
	   	);
	   	params3.setMargins(10, 0, 10, 10);
	   	contenido.addView(description,params3);
	    
	   	
	   	
	   	LinearLayout buttons = new LinearLayout(this);
	   	buttons.setGravity(Gravity.CENTER);
	   	contenido.addView(buttons,new LinearLayout.LayoutParams(
	   			RelativeLayout.LayoutParams.WRAP_CONTENT,
	   			RelativeLayout.LayoutParams.WRAP_CONTENT));
	   	
	   	
	   	//creamos imagen de compartir
	   	
	   	//contenedor
     	ImageView tira = new ImageView(this);
     	tira.setVisibility(View.INVISIBLE);
     	tira.setTag(TAG_TIRA_COMPARTIR);
     	RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
     			RelativeLayout.LayoutParams.WRAP_CONTENT,
     			RelativeLayout.LayoutParams.WRAP_CONTENT);
     	
	   	//iconos
     	LinearLayout lineaIconos = new LinearLayout(this);
     	lineaIconos.setVisibility(View.INVISIBLE);
     	lineaIconos.setTag(TAG_LINEA_ICONOS_COMPARTIR_CATALOGO);
     	ImageView imagenFacebook = new ImageView(this);
     	imagenFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The icon sends a catalog message (type 2 with title, web address and cover) only
				// while the strip is open, then always closes the strip.
				if(mostrarCompartirCatalogo){
		     		CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_FACEBOOK, 2, proyecto.title, proyecto.urlPAW, proyecto.cover);
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirCatalogo();
			}
		});
     	lineaIconos.addView(imagenFacebook,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	ImageView imagenTwitter = new ImageView(this);
     	imagenTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirCatalogo){
		     		CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_TWITTER, 2, proyecto.title, proyecto.urlPAW, proyecto.cover);
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirCatalogo();
			}
		});
     	lineaIconos.addView(imagenTwitter,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	ImageView imagenPinterest = new ImageView(this);
     	imagenPinterest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirCatalogo){
		     		CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_PINTEREST, 2, proyecto.title, proyecto.urlPAW, proyecto.cover);
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirCatalogo();
			}
		});
     	lineaIconos.addView(imagenPinterest,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	ImageView imagenMail = new ImageView(this);
     	imagenMail.setBackgroundResource(R.drawable.compartir_icono_correo_small); 
     	imagenMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirCatalogo){
		     		CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_CORREO, 2, proyecto.title, proyecto.urlPAW, proyecto.cover);
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirCatalogo();
			}
		});
     	lineaIconos.addView(imagenMail,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	
     	// Stacked: the strip and a horizontal icon row are appended to the column. Side by side:
     	// the strip is placed right of the column (id 101015) and a vertical icon row right of the
     	// strip (id 101016), so both ids must be set before the layout pass.
     	if(!contenidosLadoALado){
	     	//posicionamos imagen de compartir
	     	tira.setBackgroundResource(R.drawable.compartir_tira_iconos_small);
	     	paramsRL.addRule(RelativeLayout.CENTER_HORIZONTAL);
	     	contenido.addView(tira,paramsRL);
	     	//colocamos iconos
	     	lineaIconos.setOrientation(LinearLayout.HORIZONTAL);
	     	lineaIconos.setGravity(Gravity.CENTER);
	     	contenido.addView(lineaIconos,new LinearLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	}else{
     		tira.setBackgroundResource(R.drawable.compartir_tira_iconos);
     		tira.setId(101016);
	     	paramsRL.addRule(RelativeLayout.RIGHT_OF,101015);
	     	paramsRL.addRule(RelativeLayout.CENTER_VERTICAL);
	     	infoProject.addView(tira,paramsRL);
	     	//colocamos iconos
	     	lineaIconos.setOrientation(LinearLayout.VERTICAL);
	     	
	     	RelativeLayout.LayoutParams paramsLinea = new RelativeLayout.LayoutParams(
	     			RelativeLayout.LayoutParams.WRAP_CONTENT,
	     			RelativeLayout.LayoutParams.WRAP_CONTENT);
	     	paramsLinea.addRule(RelativeLayout.RIGHT_OF,101016);
	     	paramsLinea.addRule(RelativeLayout.CENTER_VERTICAL);
	     	infoProject.addView(lineaIconos,paramsLinea);
     	}
	   	

	   	// Icon images are chosen by device size here; this overrides the small mail image set when
	   	// the mail icon was created.
	   	if(smallDevice){
	     	imagenFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook_small);   	
	     	imagenTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter_small); 
	     	imagenPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest_small);  
	     	imagenMail.setBackgroundResource(R.drawable.compartir_icono_correo_small);
	   	}else{
	   		imagenFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook);   	
	     	imagenTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter); 
	     	imagenPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest);  
	     	imagenMail.setBackgroundResource(R.drawable.compartir_icono_correo);
	   	}
	     	
	   	
	   	//botonVerOnline
	   	
	 	ImageView vo = new ImageView(this);
	 	vo.setBackgroundResource(R.drawable.boton_ver_online);
	 	vo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				verOnline(idProyecto);
			}
		});
	 	
	 	//boton ver descarga
	 	ImageView vd = new ImageView(this);
	 	vd.setBackgroundResource(R.drawable.boton_ver_descarga);
	 	vd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				verDescarga(idProyecto);
			}
		});
	 		 
	 	//boton descargar
	 	ImageView bd = new ImageView(this);
	 	bd.setBackgroundResource(R.drawable.boton_descargar);
	 	bd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				descargar(idProyecto);
			}
		});
	 	
	 	//boton borrarDescarga
	 	ImageView borrar = new ImageView(this);
	 	borrar.setBackgroundResource(R.drawable.boton_borrar_descarga);
	 	borrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				borrarDescarga(idProyecto);
			}
		});
	 	
	 	//boton cancelarDescarga
	 	ImageView cancelar = new ImageView(this);
	 	cancelar.setTag(TAG_BOTON_CANCELAR_DESCARGAS);
	 	cancelar.setBackgroundResource(R.drawable.boton_cancelar_descarga);
	 	cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelarDescarga(idProyecto);
			}
		});
	 	
	 	//boton actualizarDescarga
	 	ImageView actualizar = new ImageView(this);
	 	actualizar.setBackgroundResource(R.drawable.boton_actualizar_descarga);
	 	actualizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				actualizarDescarga(idProyecto);
			}
		});
	 	
     	//boton compartir
     	
     	ImageView compartir = new ImageView(this);
     	compartir.setBackgroundResource(R.drawable.compartir);
     	compartir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		     	// Lookups by tag on the root find this panel's strip, since only one info panel
		     	// can be open at a time.
		     	View tiraCompartir = inicio.findViewWithTag(TAG_TIRA_COMPARTIR);
		     	if(tiraCompartir.getVisibility()==View.INVISIBLE){
		     		//la ensenamos y dejamos abajo la ventana
			     	mostrarCompartirCatalogo = true;
			     	tiraCompartir.setVisibility(View.VISIBLE);
			     	View lineaIconos = inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_CATALOGO);
			     	lineaIconos.setVisibility(View.VISIBLE);
		     	}else{
		     		cerrarCompartirCatalogo();
		     	}
		     	
			}
		});
     	
     	
	   	
		// Button set by state. Online: downloaded gives view-download, delete (not while the cover
		// is downloading or installing) and share; outdated gives view-online, then cancel while
		// downloading or update unless installing, then share; not downloaded or downloading gives
		// view-online, then cancel or download on the same rule, then share. Offline: downloaded
		// gives view-download and delete, outdated gives delete only, and other states get no
		// buttons.
		if(online){
			
			Cover coverIcons = getCover(idProyecto);
			
			//para los descargados
			if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){
				buttons.addView(vd);
				if(coverIcons.estadoDescarga==Cover.CON_CATALOGO_DESCARGANDOSE || coverIcons.estadoDescarga==Cover.CON_CATALOGO_INSTALANDOSE){
				}else{
					buttons.addView(borrar);
				}
				buttons.addView(compartir);
			}

			//para los actualizados
			if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESFASADO){
				buttons.addView(vo);
				if(coverIcons.estadoDescarga==Cover.CON_CATALOGO_DESCARGANDOSE){
					buttons.addView(cancelar);
				}else{
					if(coverIcons.estadoDescarga==Cover.CON_CATALOGO_INSTALANDOSE){
					}else{
						buttons.addView(actualizar);
					}
				}
				buttons.addView(compartir);
			}
			
			//para los pendientes o en descarga
			if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_NO_DESCARGADO || proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE){
				buttons.addView(vo);
				if(coverIcons.estadoDescarga==Cover.CON_CATALOGO_DESCARGANDOSE){
					buttons.addView(cancelar);
				}else{
					if(coverIcons.estadoDescarga==Cover.CON_CATALOGO_INSTALANDOSE){
					}else{
						buttons.addView(bd);					
					}
				}
				buttons.addView(compartir);
			}
		}else{
			if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){
				buttons.addView(vd);
				buttons.addView(borrar);
			}

			if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESFASADO){
				buttons.addView(borrar);
			}
		}
	}
	
	/**
	 * Clears the send guard first so icon taps after closing send nothing, then hides the strip
	 * and the icon row if present.
	 */
	private void cerrarCompartirCatalogo(){
		mostrarCompartirCatalogo = false;
		View tiraCompartirCatalogo = inicio.findViewWithTag(TAG_TIRA_COMPARTIR);
		if(tiraCompartirCatalogo!=null)
			tiraCompartirCatalogo.setVisibility(View.INVISIBLE);
		
		View lineaCompartirCatalogo = inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_CATALOGO);
		if(lineaCompartirCatalogo!=null)
			lineaCompartirCatalogo.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * An outdated local copy is deleted first so the catalog opens from the network. The catalog
	 * view goes into the catalog container, the covers are removed and the top bar is hidden;
	 * cerrarCatalogo later restores them.
	 */
	private void verOnline(int idProyecto){
		CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);
		if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESFASADO){
    		borrarDescargaConfirmada(idProyecto);
    	}
		
		cerrarInfoCatalogo();
		
		CatalogoView catologo = new CatalogoView(this,proyecto.url,online,proyecto.xml,false,proyecto.id,anchoPantalla,altoPantalla);
    	catologo.setTag(TAG_CATALOGO);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
    	params.topMargin=0;
    	RelativeLayout contenedorCatalogo = 
    			(RelativeLayout)inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
    	contenedorCatalogo.addView(catologo,params);
    	cierraPortadas();
    	
    	ocultarBarraSuperior();
	}
	
	/**
	 * Same as verOnline but opens the downloaded copy (true flag) and keeps the local files.
	 */
	private void verDescarga(int idProyecto){
		CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);

		
		cerrarInfoCatalogo();
		CatalogoView catologo = new CatalogoView(this,proyecto.url,online,proyecto.xml,true,proyecto.id,anchoPantalla,altoPantalla);
    	catologo.setTag(TAG_CATALOGO);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
    	params.topMargin=0;
    	RelativeLayout contenedorCatalogo = 
    			(RelativeLayout)inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
    	contenedorCatalogo.addView(catologo,params);
    	cierraPortadas();
    	
    	ocultarBarraSuperior();
	}
	
	/**
	 * Both a first download and an update go through confirmarDescarga.
	 */
	private void descargar(int idProyecto){
		//Comprobamos en que red estamos
		confirmarDescarga(idProyecto);
	}
	
	/**
	 * Asks before deleting; the catalog index travels in auxiliar1 and comes back through
	 * confirm() as CON_ID_BORRAR_DESCARGA.
	 */
	private void borrarDescarga(int idProyecto){
		cerrarInfoCatalogo();
		VentanaConfirmacion ventanaConfirmacion = new VentanaConfirmacion(
				this, 
				anchoPantalla, 
				altoPantalla, 
				"Borrar descarga",
				"¿Desea eliminar la versión descargada de la publicación?");
		ventanaConfirmacion.setTag(TAG_VENTANA_CONFIRMACION);
		ventanaConfirmacion.caller = this;
		ventanaConfirmacion.idConfirmacion = CON_ID_BORRAR_DESCARGA;
		ventanaConfirmacion.auxiliar1 = idProyecto;
		inicio.addView(ventanaConfirmacion);
		ventanaConfirmacion.animateIn();
	}
	
	/**
	 * Borra la versión descargada de un catálogo
	 */
	private void borrarDescargaConfirmada(int idProyecto){
		CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);
		String[] carpetas = {proyecto.id};
		String rutaExterna = Auxiliar.getPathForFile("",carpetas);
    	File directorioProyectoDescargado = new File(rutaExterna);
    	if(directorioProyectoDescargado.exists()){
    		Utils.deleteDirectory(directorioProyectoDescargado);
    		
    		Cover cover = getCover(idProyecto);
    		
    		descargasActivas.remove(proyecto.id);
    		cover.setText("",0);
    		cover.setProgress(0);
    		cover.estadoDescarga=Cover.CON_CATALOGO_NO_INSTALADO;
	    	proyecto.descargado=CatalogoBiblioteca.CON_CATALOGO_NO_DESCARGADO;
	    	listaCatalogos.set(idProyecto, proyecto);
	    	cover.hideDownloadedIcon();
    	}
	}
	
	/**
	 * Acts only while the cover shows a download in progress: cancel(true) interrupts the worker,
	 * whose onPostExecute is then skipped, so the cleanup is done here. The catalog's state is
	 * then derived again from disk.
	 */
	private void cancelarDescarga(int idProyecto){ 
		CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);
		
		Cover cover = getCover(idProyecto);
		if(cover.estadoDescarga==Cover.CON_CATALOGO_DESCARGANDOSE){
			DescargaProyecto d = descargasActivas.get(proyecto.id);
			if(d!=null){
				d.cancel(true);
				descargasActivas.remove(proyecto.id);
			}
			cover.estadoDescarga=Cover.CON_CATALOGO_NO_INSTALADO;
			cover.setProgress(0);
			cover.setText("",0);
		}
		proyecto.comprobarDescarga();
		listaCatalogos.set(idProyecto, proyecto);
		cerrarInfoCatalogo();
	}
	
	private void actualizarDescarga(int idProyecto){
		confirmarDescarga(idProyecto);		
	}
	
	/**
	 * On a mobile-data connection the download waits for confirmation, and confirm() then calls
	 * descargarCatalogo with the index from auxiliar1; otherwise it starts at once.
	 */
	private void confirmarDescarga(int idProyecto){

		cerrarInfoCatalogo();
		
		if(Auxiliar.check3G(this)){
			VentanaConfirmacion ventanaConfirmacion = new VentanaConfirmacion(
					this, 
					anchoPantalla, 
					altoPantalla, 
					"Conexión mediante 3G",
					"La descarga de una publicación completa puede consumir gran cantidad de ancho de banda. ¿Desea contiuar?");
			ventanaConfirmacion.setTag(TAG_VENTANA_CONFIRMACION);
			ventanaConfirmacion.caller = this;
			ventanaConfirmacion.idConfirmacion = CON_ID_DESCARGA_3G;
			ventanaConfirmacion.auxiliar1 = idProyecto;
			inicio.addView(ventanaConfirmacion);
			ventanaConfirmacion.animateIn();
		}else{
			descargarCatalogo(idProyecto);
		}
	}
	
	/**
	 * Ignored while a catalog is open, since the covers are removed then. The catalog is found by
	 * id on each update because the task holds the id, not the index. At 100% the download has
	 * ended and unzipping follows, so the cancel button of an open info panel is hidden.
	 */
	private void mostrarProgresoDescarga(int progreso, String id){
		CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if(catalogo!=null){
			return;
		}
		CatalogoBiblioteca proyecto = null;
		int idCatalogo = -1;
		for(int i=0;i<listaCatalogos.size();i++){
			if(listaCatalogos.get(i).id.compareTo(id)==0){
				proyecto = listaCatalogos.get(i);
				idCatalogo = i;
				break;
			}
		}
		if(proyecto == null){
			return;
		}
		
		Cover cover = getCover(idCatalogo);
		if(cover==null){
			return;
		}
		
		cover.setProgress(progreso);		
		if(progreso>=100){
			View dialog = this.findViewById(10003);
			if(dialog!=null){
				View botonCancelarDescargas = dialog.findViewWithTag(TAG_BOTON_CANCELAR_DESCARGAS);
				if(botonCancelarDescargas!=null){
					botonCancelarDescargas.setVisibility(View.INVISIBLE);	
				}
			}
		}
	}
	
	/**
	 * Shows the error, then runs the same cleanup as a successful download so the cover and state
	 * match what is on disk.
	 */
	private void errorDescargarCatalogo(String idProyecto, String error){
		Auxiliar.showError(this, "Error al descargar catalogo", error);
		finDescargarCatalogo(idProyecto);
	}
	
	/**
	 * Unregisters the task, derives the state again from disk (a failed unzip leaves it not
	 * downloaded) and updates the cover's icon. An id no longer in the list, e.g. after a re-read,
	 * is ignored.
	 */
	private void finDescargarCatalogo(String id){
		CatalogoBiblioteca proyecto = null;
		int idCatalogo = -1;
		for(int i=0;i<listaCatalogos.size();i++){
			if(listaCatalogos.get(i).id.compareTo(id)==0){
				proyecto = listaCatalogos.get(i);
				idCatalogo = i;
				break;
			}
		}
		if(proyecto == null){
			return;
		}
		
		descargasActivas.remove(proyecto.id);
		
		proyecto.comprobarDescarga();
		
		listaCatalogos.set(idCatalogo, proyecto);
		Cover cover = getCover(idCatalogo);
		if(cover!=null){
			cover.setText("",0);
			cover.setProgress(0);
			if(proyecto.descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){
				cover.estadoDescarga=Cover.CON_CATALOGO_DESCARGADO;
				cover.showDownloadedIcon();
			}else{
				cover.estadoDescarga=Cover.CON_CATALOGO_NO_INSTALADO;
				cover.hideDownloadedIcon();
			}
		}
	}
	
	/**
	 * Marks the catalog as downloading and picks the zip address: the catalog's own urlZip when it
	 * starts with http and is longer than 4 characters, else a fixed default address built from
	 * the catalog id plus .zip. The task is registered before it starts so a library re-read
	 * during the download still sees it.
	 */
	private void descargarCatalogo(int idProyecto){
		CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);
		
		proyecto.descargado = CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE;
		
		String rutaZip;
		if(proyecto.urlZip!="" && proyecto.urlZip.length()>4 && proyecto.urlZip.startsWith("http"))
			rutaZip = proyecto.urlZip;
		else
			rutaZip = "http://descargas.example/app/zip/" + proyecto.id + ".zip";
		
		DescargaProyecto downloadProject = new DescargaProyecto(idProyecto);
		
		
		descargasActivas.put(proyecto.id, downloadProject);
		
		Cover cover = getCover(idProyecto);
		cover.estadoDescarga=Cover.CON_CATALOGO_DESCARGANDOSE;
		
		downloadProject.descarga(rutaZip);
	}
	
	/**
	 * Downloads the catalog zip to <id>.zip in the base folder while publishing percentages,
	 * unzips it, fetches the catalog XML, saves it as <id>/catalogo.xml and deletes the zip. An
	 * empty error string means success; onPostExecute, on the UI thread, routes to
	 * finDescargarCatalogo or errorDescargarCatalogo. The running flag ends the work loop.
	 */
	public class DescargaProyecto extends AsyncTask<String, Integer, String> {
		private CatalogoBiblioteca catalogo;
		
		private String error = "";
		
		private Boolean running = true; 
		
		/**
		 * The catalog object is captured at construction, so later rebuilds of listaCatalogos do
		 * not change which catalog this task works on.
		 */
		public DescargaProyecto(int idProject){
			catalogo = listaCatalogos.get(idProject);
		}
		
		 public void descarga(String url){
			 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
		    	 executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
		     }else{
		    	 execute(url);
		     }
		 }
		
		 /**
		  * Runs on the worker thread from doInBackground. Any previous copy of the catalog folder
		  * is deleted and recreated empty before extracting; any exception, including one while
		  * fetching the XML, ends with the unzip error message.
		  */
		 public void descomprime(){
	     	try{	
		     	
		     	String pathLocal = Auxiliar.getPathForFile("",null);
		     	String[] carpetas = {catalogo.id};
		     	File proyectoDescargado = new File(Auxiliar.getPathForFile("",carpetas));
		     	if(proyectoDescargado.exists()){
		     		//si existe lo eliminamos
		     		Utils.deleteDirectory(proyectoDescargado);
		     	}
		     	//descomprimimos
	 		
		        proyectoDescargado.mkdir();
		        
		        File zip = new File(Auxiliar.getPathForFile(catalogo.id + ".zip", null));
		       
	
		        FileInputStream fis = new FileInputStream(zip);
	            ZipInputStream zis = new ZipInputStream(fis);
	           
	            ZipEntry ze = null;
	            
	            while ((ze = zis.getNextEntry()) != null) {
	                
	                String rutaRelativa = ze.getName();
	                // Entry names are resolved against the base folder, not the catalog folder, so
	                // files land wherever the archive's own paths point below the base.
	                rutaRelativa = pathLocal + File.separator + rutaRelativa;
	                
	                File fotmp = new File(rutaRelativa);
	                // Entries whose canonical path falls outside the base folder are skipped
	                // without being written.
	                if(!dentroDeCarpeta(new File(pathLocal), fotmp)){
	                	zis.closeEntry();
	                	continue;
	                }
	                // An existing file is deleted before writing; an existing directory is only
	                // deleted if empty and mkdirs recreates it anyway.
	                if(fotmp.exists()){
	                	fotmp.delete();
	                }
	                if(!ze.isDirectory()){
	                	 FileOutputStream fout = new FileOutputStream(rutaRelativa);
	                     BufferedOutputStream bufout = new BufferedOutputStream(fout,2048);
	                     byte[] buffer = new byte[2048];
	                     int read = 0;
	                     // Copies the entry in 2048-byte chunks until the zip stream reports the
	                     // end of the current entry.
	                     while ((read = zis.read(buffer, 0, 2048)) != -1) {
	                         bufout.write(buffer, 0, read);
	                     }
	                     bufout.flush();
		                 bufout.close();
	                }else{
	                	File f = new File(rutaRelativa);
	       	            f.mkdirs(); 
	                }
	               
	                zis.closeEntry();
	            }
	            
	            zis.close();
	            fis.close();
	            
	            //si el catalogo trae su propia ruta xml se usa; si no, catalogo.xml en su url
	            String urlXml;
	            // A catalog that carries its own absolute XML address uses it; otherwise
	            // catalogo.xml is appended to the catalog's base url, which is assumed to end with
	            // a slash.
	            if(catalogo.xml!=null && catalogo.xml.length()>4 && catalogo.xml.startsWith("http")){
	            	urlXml=catalogo.xml;
	            }
	            else{
	            	urlXml = catalogo.url + "catalogo.xml";
	            }
	            
	         
	            String xml = XMLFunctions.getXML(urlXml);
	            Auxiliar.saveXml(xml, catalogo.id + "/catalogo.xml");
	             
	            
	             // Reached only when every step succeeded; after a failure the zip stays on disk,
	             // and the next download deletes it before writing.
	             zip.delete();
	        }catch (Exception e) {
	        	error = "Se ha producido un error en la descompresión del catálogo";
	        }
	     	// Ends the outer loop of doInBackground after this single pass, whether the unzip
	     	// succeeded or not.
	     	running=false;
	     }
		 
		 /**
		  * Canonical paths resolve .. segments and links before comparing. The separator is
		  * appended so a sibling like /files/base2 is not taken as lying inside /files/base.
		  */
		 private boolean dentroDeCarpeta(File base, File destino) throws IOException {
			 String rutaBase = base.getCanonicalPath();
			 String ruta = destino.getCanonicalPath();
			 if(!rutaBase.endsWith(File.separator)){
				 rutaBase = rutaBase + File.separator;
			 }
			 return ruta.startsWith(rutaBase);
		 }
		
		/**
		 * The outer loop normally runs once: a finished unzip or any exception clears running.
		 * Percent is computed in long arithmetic, e.g. 512,000 of 2,048,000 bytes gives 25; when
		 * the server reports no length (-1), no progress is published.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			while(!isCancelled() && running){
				try{
		        	//INDICAMOS LA RUTA DEL ZIP A DESCARGAR            
		        	URL url = new URL(sUrl[0]);        	
		        	URLConnection conexion = url.openConnection();
					conexion.connect();
					
					
					// ESTA LINEA ES LA QUE TOMA EL VALOR Y LO DEVUELVE EN BYTES
					int lenghtOfFile = conexion.getContentLength();
	
					// ABRIMOS EL CANAL DE ENTRADA   
					InputStream input = conexion.getInputStream();
	
			       	// ABRIMOS EL CANAL DE SALIDA
					String pathLocal = Auxiliar.getPathForFile(catalogo.id + ".zip", null);
			        File fot = new File(pathLocal);
			        if(fot.exists()){
			        	fot.delete();
			        }
					OutputStream output = new FileOutputStream(fot);
	
					byte data[] = new byte[1024];
					       		
		       		long total = 0;
		
			       	int count; 
			       	
			        // cancel(true) interrupts the thread, so the 1 ms sleep per chunk throws
			        // InterruptedException and the catch below ends the task; a cancelled task
			        // then gets onCancelled instead of onPostExecute.
			        while ((running) && (count = input.read(data)) != -1) {
			               total += count;
			               if (lenghtOfFile > 0) publishProgress((int) ((total * 100) / lenghtOfFile));
			               output.write(data, 0, count);
			       		Thread.sleep(1);
			        }
			               
			        // BORRAMOS LOS BUFFER DE ENTRADA Y DE SALIDA
			        output.flush();
			        output.close();
			        input.close();
			       		
			        // Unzipping starts only when the transfer ended with running still set.
			        if(fot.exists() && running){
			        	descomprime();
		            }
				}catch (Exception e) {
					error = "Se ha producido un error en la descarga del catálogo";
		        	running=false;
		        }	
			}
	    	return null;
		}
		
		/**
		 * Runs on the UI thread after doInBackground returns for a cancelled task; the caller of
		 * cancel has already done the cleanup.
		 */
		@Override
		protected void onCancelled() {
			 running = false;
		} 
		
		/**
		 * Runs on the UI thread; the catalog id lets mostrarProgresoDescarga find the current
		 * index of the cover.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			mostrarProgresoDescarga(values[0],catalogo.id);
		}

		@Override
		protected void onPostExecute(String result) { 
			if(error==""){
	        	//MENSAJE DE DESCARGA CORRECTA
				finDescargarCatalogo(catalogo.id);
	        }else{
	        	errorDescargarCatalogo(catalogo.id,error);
	        }
		}
	}
	
	/**
	 * Carries the title and message so an error dialog can be posted with a delay on the root
	 * view.
	 */
	class RunShowError implements Runnable {
		String titulo;
		String mensaje;
		@Override
		public void run() {
			Auxiliar.showError(
					inicio.getContext(),
					titulo,
					mensaje);
		}
	}
	
	/**
	 * Parses the saved library on the UI thread when run; parserBiblioteca has to be assigned
	 * before this is posted, as leerBibliotecaXml does.
	 */
	class RunParserXml implements Runnable {
		String xml;
		@Override
		public void run() {
			parserBiblioteca.parsearXML(xml);
		}
	}

	/**
	 * Callback of the cover download started by muestraInfoCatalogo; the result code is not used,
	 * and if the panel has been closed meanwhile the image is dropped.
	 */
	@Override
	public void finishDownloadImage(int codResult, Bitmap image) {
		View imagenPreview = inicio.findViewWithTag("imagenProjectShow");
		if(imagenPreview!=null){
			((ImageView)imagenPreview).setImageBitmap(image);
		}
	}


	/**
	 * auxiliar1 holds the catalog index stored when the confirmation window was opened.
	 */
	@Override
	public void confirm(int idConfirmacion, int auxiliar1, int auxiliar2) {
		if(idConfirmacion==CON_ID_BORRAR_DESCARGA){
			borrarDescargaConfirmada(auxiliar1);
		}
		if(idConfirmacion==CON_ID_DESCARGA_3G){
			descargarCatalogo(auxiliar1);
		}
		
	}
	
	
	/**
	 * Root layout that, on every measure, recomputes the usable window size and writes it into the
	 * activity's fields, so code running after a layout pass uses current values.
	 */
	public class RaizView extends RelativeLayout {
		
		public RaizView(Context context) {
	         super(context);
	    }
	    
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        
	        int realWidth;
	        int realHeight;
	        
	        // From API 30 the size is the window bounds minus navigation bar and display cutout
	        // insets; older versions use the display size.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
	            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
	            WindowInsets windowInsets = windowMetrics.getWindowInsets();

	            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
	                    | WindowInsets.Type.displayCutout());

	            int insetsWidth = insets.right + insets.left;
	            int insetsHeight = insets.top + insets.bottom;

	            Rect bounds = windowMetrics.getBounds();
	            Size size = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
	            realWidth = size.getWidth();
	            realHeight = size.getHeight();
	        }else{
	            Display display = getWindowManager().getDefaultDisplay();
	            realWidth = display.getWidth();
	            realHeight = display.getHeight();
	        }
	        
	        int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			
	        // The larger gap between full size and measured size on either axis is taken as the
	        // status bar height, which works in both orientations. Example: real height 1920 and
	        // measured 1845 give 75, the width gap is 0, so altoStatusBar is 75 and altoPantalla
	        // 1845.
	        altoStatusBar = Math.max(realWidth - width, realHeight - height);
	        
	        anchoPantalla = realWidth;
		    altoPantalla = realHeight - altoStatusBar;
	    }
	}
	
	/**
	 * Returns true below API 23 or when both fine and coarse location are granted. Otherwise it
	 * requests both and returns false; the answer arrives later in onRequestPermissionsResult.
	 */
	public boolean checkLocationPermission() {

	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

	    if (
	    		(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	    		&&
	    		(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	    	){
	        return true;
	    } else {
			requestPermissions(
			    			new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}
			    			,
			    			MY_PERMISSIONS_REQUEST_LOCATION);
			
			return false;
	    }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // Only the first result (fine location) is checked; when granted, an open map is told
            // to show the user's position.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	
            	MapaView mapa = (MapaView)inicio.findViewWithTag(TAG_MAPA);
			 	if(mapa!=null){
					mapa.mostrarUsuario();
				}
            }
        }
    }
	
	/**
	 * Assumes the top bar exists; muestraPantallaInicio creates it before any panel can be opened.
	 */
	private void mostrarBotonVolver(){
		View boton = inicio.findViewWithTag(TAG_BOTON_VOLVER);
		boton.setVisibility(View.VISIBLE);
	}
	
	private void ocultarBotonVolver(){
		View boton = inicio.findViewWithTag(TAG_BOTON_VOLVER);
		boton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The bar show and hide helpers assume the bars exist, i.e. that the library has been read at
	 * least once.
	 */
	public void mostrarBarraSuperior(){
		inicio.findViewWithTag(TAG_BARRA_SUPERIOR).setVisibility(View.VISIBLE);
	}
	
	public void ocultarBarraSuperior(){
		inicio.findViewWithTag(TAG_BARRA_SUPERIOR).setVisibility(View.INVISIBLE);
	}
	
	public void mostrarBarraInferior(){
		inicio.findViewWithTag(TAG_BARRA_INFERIOR).setVisibility(View.VISIBLE);
	}
	
	public void ocultarBarraInferior(){
		inicio.findViewWithTag(TAG_BARRA_INFERIOR).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns to the home covers: closes map, list, catalog and credits and hides the back button;
	 * cerrarCatalogo rebuilds the covers when a catalog was open.
	 */
	public void abrirInicio(){
		cerrarMapa();
		cerrarMiLista();
		cerrarCatalogo();
		cerrarInformacion();
		ocultarBotonVolver();
	}
	
	/**
	 * Closes the panels but keeps an open catalog; the top bar is hidden again in that case, since
	 * catalogs are shown without it.
	 */
	public void volver(){
		cerrarMapa();
		cerrarMiLista();
		cerrarInformacion();
		ocultarBotonVolver();
		
		CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if(catalogo!=null){
			ocultarBarraSuperior();
		}
	}
	
	
	//MAPA--------------------------------------------
	private void abrirMapa(){
		cerrarMiLista();
		cerrarInformacion();
		
		MapaView mapa = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if(mapa==null){
			View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
			int vistaMapaIndex = inicio.indexOfChild(barraInferior);
	
			MapaView vistaMapa = new MapaView(this,mapView,anchoPantalla,altoPantalla);
			vistaMapa.setTag(TAG_MAPA);
	
			
			RelativeLayout.LayoutParams vistaMapaParams = 
					new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
			
			vistaMapaParams.topMargin=0;
			vistaMapaParams.bottomMargin=0;
			
			inicio.addView(vistaMapa,vistaMapaIndex,vistaMapaParams);
			
			
			mostrarBarraSuperior();
			mostrarBotonVolver();
		}else{
			cerrarMapa();
		}
	}
	
	/**
	 * Removes the map without animation. With no catalog open only the back button is hidden; with
	 * a catalog open the top bar is hidden again.
	 */
	public void cerrarMapa(){
		MapaView mapa = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if(mapa!=null){
			Auxiliar.noAnimateDestroy(mapa,0,altoPantalla,inicio);
			CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
			if(catalogo==null){
				ocultarBotonVolver();	
			}else{
				ocultarBarraSuperior();
			}
		}
	}
	
	/**
	 * Toggles the personal list. It starts one pixel above the bottom edge (top margin height-1,
	 * bottom margin -height) and is animated to 0,0, sliding up above the covers but below the
	 * bottom bar.
	 */
	public void abrirMiLista(){
		cerrarMapa();
		cerrarInformacion();
		
		MiListaView miLista = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		if(miLista==null){
			View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
			int indexMiLista = inicio.indexOfChild(barraInferior);
			miLista = new MiListaView(this,anchoPantalla,altoPantalla);
			miLista.setDrawingCacheEnabled(true);
			miLista.setTag(TAG_MILISTA);
			RelativeLayout.LayoutParams miListaParams = 
					new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
			miListaParams.topMargin=altoPantalla-1;
			miListaParams.bottomMargin=-altoPantalla;
			inicio.addView(miLista,indexMiLista,miListaParams);
			Auxiliar.animate(miLista,0,0);
			mostrarBarraSuperior();
			mostrarBotonVolver();
		}else{
			cerrarMiLista();
		}
	}
	
	/**
	 * Acts only on a visible list; like the other close methods it hides the back button, or the
	 * top bar when a catalog is open.
	 */
	private void cerrarMiLista(){
		MiListaView miLista = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		if(miLista!=null && miLista.getVisibility()==View.VISIBLE){
			Auxiliar.animateDestroy(miLista,0,altoPantalla,inicio);
			CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
			if(catalogo==null){
				ocultarBotonVolver();	
			}else{
				ocultarBarraSuperior();
			}
		}
	}
	
	/**
	 * Only when a catalog is open: removes and frees it, shows both bars, repositions the bottom
	 * bar and rebuilds the covers removed when the catalog opened.
	 */
	public void cerrarCatalogo(){
		CatalogoView catologo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if(catologo!=null){
			RelativeLayout contenedorCatalogo = (RelativeLayout)inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
			contenedorCatalogo.removeView(catologo);
			catologo.free();
			
			mostrarBarraSuperior();
			mostrarBarraInferior();
			rotateInicio();
			cargaPortadas();
		}
	}
	
	/**
	 * The send guard is cleared before the slide-down animation, so icon taps during it send
	 * nothing.
	 */
	private void cerrarCompartirApp(){
		RelativeLayout compartirApp = (RelativeLayout)inicio.findViewWithTag(TAG_COMPARTIR_APP);		
		if(compartirApp!=null){
	    	mostrarCompartirApp = false;
			Auxiliar.animateRemove(compartirApp, 0, altoPantalla, inicio);
		}
	}
	
	private void rotateCompartirApp(){
		RelativeLayout compartirApp = (RelativeLayout)inicio.findViewWithTag(TAG_COMPARTIR_APP);		
		if(compartirApp!=null){
	    	ViewGroup.LayoutParams params = compartirApp.getLayoutParams();
	    	params.width = anchoPantalla;
	    	params.height = altoPantalla;
		}
	}
	
	/**
	 * Builds the app-sharing panel once (a second call returns while it exists): it starts just
	 * below the screen, holds an icon, a label and four share icons, and slides up. The send guard
	 * is set only after the panel is built.
	 */
	private void abrirCompartirApp(){
		View compartirApp = inicio.findViewWithTag(TAG_COMPARTIR_APP);
		if(compartirApp!=null){
			return;
		}
		cerrarMapa();
		cerrarMiLista();
		cerrarInformacion();
		
		//layout de la info general
		RelativeLayout compartirAppLayout = new RelativeLayout(this);
		compartirAppLayout.setTag(TAG_COMPARTIR_APP);
		compartirAppLayout.setBackgroundResource(R.drawable.degradado_fondo);
		

		compartirAppLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cerrarCompartirApp();
			}
		});
		
		RelativeLayout.LayoutParams compartirAppParams = 
				new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
		compartirAppParams.topMargin=altoPantalla-1;
		compartirAppParams.bottomMargin=-altoPantalla;
		inicio.addView(compartirAppLayout,compartirAppParams);

		LinearLayout infoContainer = new LinearLayout(this);
		infoContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contContainer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
		compartirAppLayout.addView(infoContainer,contContainer);
		
		//icono
		RelativeLayout iconoContainer = new RelativeLayout(this);
		infoContainer.addView(iconoContainer,new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT));
		
		ImageView icono = new ImageView(this);
		icono.setBackgroundResource(R.drawable.compartir_app_icono);
		// An empty listener consumes taps on the icon so they do not close the panel.
		icono.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {}
		});
		
		RelativeLayout.LayoutParams iconoParams = new RelativeLayout.LayoutParams(
				Auxiliar.getDip(120),
				Auxiliar.getDip(120));
		iconoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
	    iconoContainer.addView(icono,iconoParams);
		
		//titulo		
		RelativeLayout labelContainer = new RelativeLayout(this);
		infoContainer.addView(labelContainer,new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT));
		
		TextView label = new TextView(this);
		label.setText("Compartir aplicación");
		label.setTextColor(Color.parseColor(Constantes.amarilloTexto));
		label.setTypeface(Auxiliar.getFont(this));
		label.setTextSize(22);
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		labelParams.setMargins(20, 20, 20, 20);
	    labelContainer.addView(label,labelParams);
		

     	//iconos
     	LinearLayout lineaIconos = new LinearLayout(this);
     	infoContainer.addView(lineaIconos,new LinearLayout.LayoutParams(
     			RelativeLayout.LayoutParams.WRAP_CONTENT,
     			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	
     	ImageView imagenFacebook = new ImageView(this);
     	if(smallDevice)
     		imagenFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook_small);
     	else
     		imagenFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook);
     	   
     	imagenFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirApp){
					// App messages use type 1 with empty title, address and cover.
					CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_FACEBOOK, 1, "", "", "");
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();	
		     	}
		     	cerrarCompartirApp();
			}
		});
     	lineaIconos.addView(imagenFacebook,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	ImageView imagenTwitter = new ImageView(this);
     	if(smallDevice)
     		imagenTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter_small);
     	else
     		imagenTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter);
     	
     	imagenTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirApp){
					CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_TWITTER, 1, "", "", "");
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirApp();
			}
		});
     	lineaIconos.addView(imagenTwitter,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	   
     	ImageView imagenPinterest = new ImageView(this);
     	if(smallDevice)
     		imagenPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest_small);
     	else
     		imagenPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest);
     	
     	imagenPinterest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirApp){
					CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_PINTEREST, 1, "", "", "");
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirApp();
			}
		});
     	lineaIconos.addView(imagenPinterest,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	
     	ImageView imagenMail = new ImageView(this);
     	if(smallDevice)
     		imagenMail.setBackgroundResource(R.drawable.compartir_icono_correo_small);
     	else
     		imagenMail.setBackgroundResource(R.drawable.compartir_icono_correo);
     	 
     	imagenMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mostrarCompartirApp){
					CompartirMensaje miMensaje = new CompartirMensaje(CompartirMensaje.RED_CORREO, 1, "", "", "");
		     		miEnvio = new EnvioCompartirMensaje(miMensaje,(Activity)view.getContext());
		     		miEnvio.enviarMensaje();
		     	}
		     	cerrarCompartirApp();
			}
		});
     	lineaIconos.addView(imagenMail,new LinearLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
     	
		Auxiliar.animate(compartirAppLayout,0,0);
	    mostrarCompartirApp = true;
	}
	
	/**
	 * Slides the credits panel down and off; afterwards the back button or the top bar is hidden
	 * depending on whether a catalog is open.
	 */
	private void cerrarInformacion(){
		View creditos = inicio.findViewWithTag(TAG_INFORMACION);
		if(creditos!=null){
			Auxiliar.animateRemove(creditos, 0, altoPantalla, inicio);
			CatalogoView catalogo = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
			if(catalogo==null){
				ocultarBotonVolver();	
			}else{
				ocultarBarraSuperior();
			}
		}
	}
	
	private void rotateInformacion(){
		CreditosView creditos = (CreditosView)inicio.findViewWithTag(TAG_INFORMACION);
		if(creditos!=null){
			creditos.rotate(anchoPantalla, altoPantalla);
		}
	}
	
	/**
	 * Toggles the credits panel, inserted below the bottom bar and slid up from the bottom edge
	 * like the personal list.
	 */
	private void abrirInformacion(){
		cerrarMapa();
		cerrarMiLista();
		
		CreditosView creditos = (CreditosView)inicio.findViewWithTag(TAG_INFORMACION);
		if(creditos==null){
			View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
			int vistaCreditosIndex = inicio.indexOfChild(barraInferior);
	
			CreditosView vistaCreditos = new CreditosView(this,anchoPantalla,altoPantalla);
			vistaCreditos.setTag(TAG_INFORMACION);
			
			RelativeLayout.LayoutParams vistaCreditosParams = 
					new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
			
			
			vistaCreditosParams.topMargin=altoPantalla-1;
			vistaCreditosParams.bottomMargin=-altoPantalla;
			
			
			inicio.addView(vistaCreditos,vistaCreditosIndex,vistaCreditosParams);
			Auxiliar.animate(vistaCreditos,0,0);
			mostrarBarraSuperior();
			mostrarBotonVolver();
		}else{
			cerrarInformacion();
		}
	}



	/**
	 * Same calculation as RaizView.onMeasure; used by onConfigurationChanged and rotatePortadas
	 * before the next measure runs.
	 */
	public int getAnchoPantalla(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();

            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                    | WindowInsets.Type.displayCutout());

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            Rect bounds = windowMetrics.getBounds();
            Size size = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
            return size.getWidth();
		}else{
			@SuppressWarnings("deprecation")
			int anchoPantalla = getWindowManager().getDefaultDisplay().getWidth();
			return anchoPantalla;
		}
	}
	
	/**
	 * From API 30 the insets are already excluded and nothing more is subtracted; older versions
	 * subtract altoStatusBar as last measured by RaizView.
	 */
	public int getAltoPantalla(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();

            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                    | WindowInsets.Type.displayCutout());

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            Rect bounds = windowMetrics.getBounds();
            Size size = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
            return size.getHeight();
		}else{
			@SuppressWarnings("deprecation")
			int altoPantalla = getWindowManager().getDefaultDisplay().getHeight() - altoStatusBar;
			return altoPantalla;
		}
	}

	
	/**
	 * Indexes below deltaScroll are looked up in the big-cover header, the rest in the strip by
	 * view id. Example with deltaScroll 3: index 1 comes from the header and index 4 is the strip
	 * view with id 4. Returns null when the header or strip is not in the tree.
	 */
	private Cover getCover(int idCatalog){
		Cover cover = null;
		if(idCatalog<deltaScroll){
			//estan el catálogo grande
			BigCoverController portadasGrandes = (BigCoverController)inicio.findViewWithTag(TAG_PORTADAS_GRANDES);
			if(portadasGrandes!=null){
				
				cover = portadasGrandes.getCoverWithIdCatalog(idCatalog);
			}
		}else{
			View portadasScroll = inicio.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
			if(portadasScroll!=null){
				cover = (Cover)portadasScroll.findViewById(idCatalog);
			}		
		}
		
		return cover;
	}

}
