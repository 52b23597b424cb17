/*
 * Shows a page catalogue full screen. The constructor builds a horizontal page scroller, a top
 * button bar and a loading layer, then parses the catalogue XML in the background with
 * ParserCatalogo. finishReadCatalog takes the parsed Catalogo, and crearContenedores picks image
 * resolutions, builds path templates and adds one page view per portrait page or one per landscape
 * spread. checkPage keeps a window of pages around the current one loaded and frees the rest. Once
 * a page bitmap is set, finishDownloadImage or finishDownloadLandscape lays navigation strips,
 * item hotspots and any search highlight over it, while rotate rebuilds all pages for the new
 * orientation.
 */
package es.quadatra.publicaciones.catalogo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import es.quadatra.publicaciones.InicioActivity;
import es.quadatra.publicaciones.OpenWeb;
import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.catalogo.search.SearchView;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.CompartirMensaje;
import es.quadatra.publicaciones.globales.Configuracion;
import es.quadatra.publicaciones.globales.Constantes;
import es.quadatra.publicaciones.globales.DestroyInterface;
import es.quadatra.publicaciones.globales.EnvioCompartirMensaje;
import es.quadatra.publicaciones.globales.ImageDownloadTask;
import es.quadatra.publicaciones.globales.ImageDownloader;

import java.io.File;

public class CatalogoView extends RelativeLayout implements DestroyInterface, ImageDownloadTask {
	/**
	 * Screen size in pixels. Every portrait-or-landscape decision in this class is
	 * anchoPantalla<altoPantalla, so rotate must update both before crearContenedores runs.
	 */
	int altoPantalla=0;
	int anchoPantalla=0;
	
	/**
	 * Zero while the constructor runs, so the scroller and the counter start from 0 (the text
	 * reads "1/0"). finishReadCatalog sets it from catalogo.numPages.
	 */
	int numPaginas=0;

	/**
	 * Preload radius. In portrait, pages from actualPage-2 to actualPage+2 stay loaded; in
	 * landscape checkPage halves it and keeps spreads actualPage-1 to actualPage+1.
	 */
	int PAGINAS_PRECARGADAS=2;
	
	/**
	 * Copied from the constructor's vivo flag. It chooses the remote or default XML source and is
	 * handed on to SearchView.
	 */
	boolean online=false;
	
	/**
	 * Prefix for the default catalogo.xml path, and for image paths when the catalogue is neither
	 * downloaded nor given an http urlBase.
	 */
	public String rutaProyecto="";
	/**
	 * Path templates chosen in crearContenedores. Each keeps a "%i" that is replaced by a page
	 * number when a page or thumbnail is requested.
	 */
	public String rutaImagenesNormal="";
	public String rutaImagenesHires="";
	public String rutaImagenesHiresLand="";
	
	public String rutaImagenesThumb="";
	/**
	 * Pixel size of the listaPages entries picked for the normal and hires templates, recorded
	 * while they are selected.
	 */
	public int anchoImagenesNormal=0;
	public int altoImagenesNormal=0;
	public int anchoImagenesHires=0;
	public int altoImagenesHires=0;
	public int anchoImagenesSuperHires=0;
	public int altoImagenesSuperHires=0;
	
	
	/**
	 * Request code that openWeb passes to startActivityForResult.
	 */
	static final int ACTIVITY_AYUDA = 102;
	public static final int RESULT_FINISH = 2;
	public static final String TAG_FONDO_SECCIONES = "TAG_FONDO_SECCIONES_Catalogo";
	protected static final String TAG_TIRA_COMPARTIR_PRODUCTO = "TAG_TIRA_COMPARTIR_PRODUCTO";
	protected static final String TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO = "TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO";
	public static final String TAG_HORIZONTAL_SCROLL = "TAG_HORIZONTAL_SCROLL_Catalogo";
	public static final Object TAG_FONDO_SHOW_ITEM = null;
	private static final String TAG_BOTON_CARRITO = "TAG_BUTTON_CARRITO";
	private static final String TAG_BARRA_SUP = "TAG_BARRA_SUP_Catalogo";
	/**
	 * Set on a page view while its image request is outstanding, so checkPage does not request it
	 * twice. freePage resets the tag to "".
	 */
	private static final String TAG_DOWNLOADING = "DOWNLOADING_Catalogo";
	private static final String TAG_AYUDA = "TAG_AYUDA_Catalogo";
	private static final String TAG_IMAGEN = "IMAGEN_Catalogo";
	private static final String TAG_SCROLL_THUMBS = "TAG_SCROLL_THUMBS_Catalogo";
	private static final String TAG_FONDO_THUMBS = "TAG_FONDO_THUMB_Catalogo";
	private static final String TAG_SEARCH_VIEW = "TAG_SEARCH_VIEW_Catalogo";
	/**
	 * Full-screen black layer with a spinner, removed when finishReadCatalog runs.
	 */
	private static final String TAG_CARGANDO_CATALOGO_XML = "TAG_CARGANDO_CATALOGO_XML_Catalogo";
	private static final String TAG_PAGINAS_TEXT = "TAG_PAGINAS_TEXT_Catalogo";
	private static final String TAG_CONTENEDOR_IMAGENES = "TAG_CONTENEDOR_IMAGENES_Catalogo";
	private static final String TAG_LOADING = "LOADING_Catalogo";
	private static final String TAG_IMAGEN_ITEM_SHOW = "TAG_IMAGEN_ITEM_SHOW";
	/**
	 * Side in dp of the item image box in showItem: 112 on small devices, 225 otherwise. The
	 * downloaded item bitmap is scaled to fit it.
	 */
	private int tamanoImagen;
	private static final String TAG_BUTTON_PREVIOUS_PAGE = "TAG_BUTTON_PREVIOUS_PAGE";
	private static final String TAG_BUTTON_NEXT_PAGE = "TAG_BUTTON_NEXT_PAGE";
	/**
	 * Download of the item image started by showItem. hideItem cancels it, and the action-0
	 * callback clears it.
	 */
	private ImageDownloader descargaImagenProducto;
	
	/**
	 * Last position before a rotation, both taken from scroll.actualPage. crearContenedores reads
	 * paginaLandscape as a spread index when going to portrait, and paginaPortrait as a page index
	 * when going to landscape.
	 */
	private int paginaPortrait=0;
	private int paginaLandscape=0;
	
	public Catalogo catalogo;

	/**
	 * Height of the thumbnail strip. showThumbs sets it, and closeThumbs reuses it as the upward
	 * slide distance.
	 */
	private int alto_pagina_thumbs;
	/**
	 * True when the catalogue is stored locally. Image paths are then built from catalogo.id
	 * instead of a URL base or rutaProyecto.
	 */
	Boolean descargado=false;
	
	/**
	 * ancho and alto are the screen width and height in pixels. ruta is the project path used when
	 * reading catalogo.xml and building non-downloaded image paths. The layout is built first, and
	 * the catalogue XML is then parsed asynchronously; pages are only created in
	 * finishReadCatalog.
	 */
	public CatalogoView(Context context,String ruta,Boolean vivo,String urlCatalogo,Boolean local,String rutaCatalogo,int ancho,int alto){
		super(context);

		this.setBackgroundColor(Color.BLACK);

		anchoPantalla=ancho;
		altoPantalla=alto;
		
		//pantallas chicas si el ancho o el alto es menor de 500 pixels
		if(anchoPantalla<500 || altoPantalla<500)smallDevice=true;
		else smallDevice=false;
		
		
		RelativeLayout.LayoutParams params;
		
		// The scroller holds all pages and is found again everywhere by TAG_HORIZONTAL_SCROLL.
		// numPaginas is still 0 here; crearContenedores resets it.
		MiScroll scroll=new MiScroll(this.getContext());
		scroll.numPaginas=numPaginas;
		scroll.setTag(TAG_HORIZONTAL_SCROLL);
		params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(scroll,params);
		
		// Row of page views inside the scroller. Every child is screen-sized and its view id
		// equals its page or spread index, which is how other methods find a page with
		// findViewById.
		LinearLayout contenedorPaginas=new LinearLayout(this.getContext());
		contenedorPaginas.setTag(TAG_CONTENEDOR_IMAGENES);
		contenedorPaginas.setOrientation(LinearLayout.HORIZONTAL);
		scroll.addView(contenedorPaginas,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		// Top bar with a tiled, semi-transparent background, shown and hidden by hideShowBarras.
		RelativeLayout barra=new RelativeLayout(this.getContext());
		barra.setTag(TAG_BARRA_SUP);
		params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,Auxiliar.getDip(Constantes.CON_ALTO_BARRAS));
		barra.setBackgroundColor(Color.BLACK);
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.fondo_barra);
		BitmapDrawable bmpDrawable=new BitmapDrawable(getResources(),bmp);
		bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		barra.setBackgroundDrawable(bmpDrawable);
		barra.getBackground().setAlpha(Constantes.CON_ALPHA_BARRAS);
		this.addView(barra, params);
		
		ImageView imagen=new ImageView(this.getContext());
		// The ids on bar buttons serve as anchors for RelativeLayout rules. Back sits at the left
		// and search to its right; help sits at the right edge, sections left of help, thumbs left
		// of sections, and the cart left of thumbs (or left of sections when thumbs is absent).
		imagen.setId(10102);
		imagen.setBackgroundResource(R.drawable.boton_volver);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		barra.addView(imagen,params);
		imagen.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((InicioActivity)v.getContext()).cerrarCatalogo();
			}});
		
		// The search button is only added for online catalogues.
		if(vivo) {
			imagen=new ImageView(this.getContext());
			imagen.setBackgroundResource(R.drawable.boton_busqueda);
			params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.RIGHT_OF,10102);
			barra.addView(imagen,params);
			imagen.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					abrirBusqueda();
				}});
		}
		
		TextView texto=new TextView(this.getContext());
		texto.setTextColor(Color.WHITE);
		texto.setTag(TAG_PAGINAS_TEXT);
		texto.setTextSize(25);
		texto.setTypeface(Auxiliar.getFontBold(this.getContext()));
		// Shows "1/0" until the catalogue is read. updateTextPages rewrites it on each page
		// change.
		texto.setText("1/"+numPaginas);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		barra.addView(texto,params);
		
		imagen=new ImageView(this.getContext());
		imagen.setId(10103);
		imagen.setBackgroundResource(R.drawable.boton_ayuda);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		barra.addView(imagen,params);
		imagen.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				abrirAyuda();
			}});
		
		imagen=new ImageView(this.getContext());
		imagen.setId(10104);
		imagen.setBackgroundResource(R.drawable.boton_secciones);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.LEFT_OF, 10103);
		barra.addView(imagen,params);
		imagen.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					showSections();
			}});
		
		
		// Small devices get no thumbnail button, so the cart is anchored to the sections button
		// instead.
		if(!smallDevice){
			imagen=new ImageView(this.getContext());
			imagen.setId(101019);
			imagen.setBackgroundResource(R.drawable.boton_thumbs);
			params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.LEFT_OF, 10104);
			barra.addView(imagen,params);
			imagen.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
						showThumbs();
				}});
		}
		
		imagen=new ImageView(this.getContext());
		imagen.setTag(TAG_BOTON_CARRITO);
		imagen.setId(101020);
		imagen.setBackgroundResource(R.drawable.boton_carrito);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		if(!smallDevice)params.addRule(RelativeLayout.LEFT_OF, 101019);
		else params.addRule(RelativeLayout.LEFT_OF, 10104);
		barra.addView(imagen,params);
		// Hidden until finishReadCatalog finds mostrarCarrito set.
		imagen.setVisibility(View.INVISIBLE);
		imagen.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
						openCarrito();
			}});
		
				
		// Added after the scroller and bar, so it covers both until the catalogue is parsed.
		RelativeLayout capaCargando=new RelativeLayout(this.getContext());
		params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		capaCargando.setBackgroundColor(Color.BLACK);
		capaCargando.setTag(TAG_CARGANDO_CATALOGO_XML);
		this.addView(capaCargando,params);
		
		ProgressBar cargando=new ProgressBar(this.getContext());
		params=new RelativeLayout.LayoutParams(70,70);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		capaCargando.addView(cargando,params);
		
		paginaPortrait=0;
		paginaLandscape=0;
		
		rutaProyecto=ruta;
		
		
		online=vivo;
		descargado=local;
		
		// The parser receives this view so that the parsed catalogue can come back through
		// finishReadCatalog.
		ParserCatalogo parsing=new ParserCatalogo(this);
		parsing.online=vivo;
		
		// Online catalogues read rutaProyecto+"catalogo.xml" unless urlCatalogo starts with "http"
		// and is longer than 4 characters. A downloaded catalogue is read from the path
		// Auxiliar.getPathForFile builds for rutaCatalogo. Otherwise an error is shown, nothing is
		// parsed and the loading layer stays.
		String rutaFile=rutaProyecto+"catalogo.xml";
		if(online){ 
			
			if(urlCatalogo!="" && urlCatalogo.length()>4 && urlCatalogo.startsWith("http"))rutaFile=urlCatalogo;
			// On Honeycomb and later, executeOnExecutor runs the parser on the thread pool,
			// because plain execute there runs tasks one at a time.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)parsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,rutaFile);
			else parsing.execute(rutaFile);
		}
		else if(descargado){
			rutaFile=Auxiliar.getPathForFile("catalogo.xml",new String[]{rutaCatalogo});
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)parsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,rutaFile);
			else parsing.execute(rutaFile);
		}
		else {
			Auxiliar.showError(this.getContext(), "Error", "No se puede mostrar un cat\u00e1logo no descargado");
		}
	}
	

	void finishReadCatalog(Catalogo catalog){

		View vistaLoading=findViewWithTag(TAG_CARGANDO_CATALOGO_XML);
		if(vistaLoading!=null)this.removeView(vistaLoading);
		
		catalogo=catalog;
		numPaginas=catalogo.numPages;
		
		// The cart joins the buttons on the right, so the counter leaves the centre when they
		// reach into its space. The width counts two 44dp buttons, or three when thumbs is
		// present. With getDip(44)=88 and getDip(120)=240 on a 720-pixel-wide screen, 264 exceeds
		// 360-240=120, so the counter moves left of the cart with a 10dp margin.
		if(catalogo.mostrarCarrito) {
			View bCarrito=findViewWithTag(TAG_BOTON_CARRITO);
			bCarrito.setVisibility(View.VISIBLE);
			int width=2*Auxiliar.getDip(44);
			if(!smallDevice) width=width+Auxiliar.getDip(44);
			if(width>anchoPantalla/2-Auxiliar.getDip(120)) {
				View tPaginas=findViewWithTag(TAG_PAGINAS_TEXT);
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF,bCarrito.getId());
				params.rightMargin=Auxiliar.getDip(10);
				tPaginas.setLayoutParams(params);
			}
		}
		
		// Pages are only built once the catalogue and numPaginas are known.
		crearContenedores();
	}
	
	private void crearContenedores(){
		
		// Returns early after free or destroy have removed the scroller, and when no catalogue has
		// been read.
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		if(scroll==null)return;
		scroll.numPaginas=numPaginas;
		if(catalogo==null)return;

		// The first listaPages entry gives the page aspect ratio, so the list must not be empty.
		int anchoActual=catalogo.listaPages.get(0).width;
		int altoActual=catalogo.listaPages.get(0).height;
		int altoNormal=0;
		int anchoNormal=0;
		int anchoRef1=0;
		int altoRef1=0;
		
		//calculamos cual el ancho y el alto normal de nuestra pagina
		if(anchoPantalla<altoPantalla) {
			if((1.0f*anchoPantalla/anchoActual*1.0f)<=(altoPantalla*1.0f/altoActual*1.0f)) {
				anchoNormal=anchoPantalla;
				altoNormal=Math.round(altoActual*anchoPantalla/anchoActual);
			}
			else {
				anchoNormal=Math.round(anchoActual*altoPantalla/altoActual);
				altoNormal=altoPantalla;
			}
		}
		else {
			// Landscape 1280x800 with the same page: 640/1000 = 0.64 is not <= 800/1500 = 0.533,
			// so the page is 800 high and 1000*800/1500 = 533 wide.
			if(((1.0f*anchoPantalla/2)/(1.0f*anchoActual)*1.0f)<=(1.0f*altoPantalla/(1.0f*altoActual)*1.0f)) {
				anchoNormal=anchoPantalla/2;
				altoNormal=Math.round(altoActual*(anchoPantalla/2.0f)/anchoActual);
			}
			else {
				anchoNormal=Math.round(anchoActual*altoPantalla/altoActual);
				altoNormal=altoPantalla;
			}
		}
		
		
		// The VM heap limit is compared with 16 MB to decide how large a hires image small screens
		// may ask for.
		long memoria=16*1024*1024;
		long memoriaVM=Runtime.getRuntime().maxMemory();
		
		// The hires target is twice the fitted size on screens of at least 500 pixels both ways.
		// On smaller screens it is four times, or twice when the VM heap is 16 MB or less.
		boolean alta=false;
		boolean hires_escalar=false;
		
		//en pantallas chicas las hires buscadas son 4 veces la normal, o 2 veces si hay poca memoria
		if(altoPantalla>=500 && anchoPantalla>=500)hires_escalar=false;
		else {
			alta=true;
			if(memoriaVM<=memoria)hires_escalar=true;
		}
		
		
		//elegimos la imagen normal mas cercana a la resolución necesaria
		float ref=9999;
		rutaImagenesNormal="";
		// An entry qualifies when 1.25 times its size reaches the target, so it must be at least
		// 80% of the target each way. The qualifying entry with the smallest summed excess wins:
		// for a target of 800x1200, a 640x960 entry scores 0 and a 1024x1536 entry scores
		// 480+720=1200, so 640x960 is taken.
		for(int i=0; i<catalogo.listaPages.size(); i++) {
			if(catalogo.listaPages.get(i).width*1.25f>=anchoNormal && catalogo.listaPages.get(i).height*1.25f>=altoNormal) { 
				float refActual=(catalogo.listaPages.get(i).width*1.25f-anchoNormal)+(catalogo.listaPages.get(i).height*1.25f-altoNormal);
				if(refActual<ref){
					anchoImagenesNormal=catalogo.listaPages.get(i).width;
					altoImagenesNormal=catalogo.listaPages.get(i).height;
					rutaImagenesNormal=catalogo.listaPages.get(i).rutaPage;
					ref=refActual;
				}
			}
		}
		// When no entry qualifies, the widest one is used.
		if(rutaImagenesNormal=="") {
			int anchoMax=0;
			for(int i=0; i<catalogo.listaPages.size(); i++) {
				if(catalogo.listaPages.get(i).width>anchoMax) {
					anchoMax=catalogo.listaPages.get(i).width;
					anchoImagenesNormal=catalogo.listaPages.get(i).width;
					altoImagenesNormal=catalogo.listaPages.get(i).height;
					rutaImagenesNormal=catalogo.listaPages.get(i).rutaPage;
				}
			}
		}
		
		rutaImagenesHires="";
		if(alta){ 
			if(hires_escalar){
				anchoRef1=anchoNormal*2;
				altoRef1=altoNormal*2;
			}
			else {
				anchoRef1=anchoNormal*4;
				altoRef1=altoNormal*4;
			}
		}
		else {
			anchoRef1=anchoNormal*2;
			altoRef1=altoNormal*2;
		}
			
			
		ref=9999;
		// Same scoring, against the hires target.
		for(int i=0; i<catalogo.listaPages.size(); i++) {
			if(catalogo.listaPages.get(i).width*1.25f>=anchoRef1 && catalogo.listaPages.get(i).height*1.25f>=altoRef1) {
				
				float refActual=(catalogo.listaPages.get(i).width*1.25f-anchoRef1)+(catalogo.listaPages.get(i).height*1.25f-altoRef1);
				if(refActual<ref){
					anchoImagenesHires=catalogo.listaPages.get(i).width;
					altoImagenesHires=catalogo.listaPages.get(i).height;
					rutaImagenesHires=catalogo.listaPages.get(i).rutaPage;
					ref=refActual;
				}
			}
		}
		
		// Falls back to the widest entry, as for normal images.
		if(rutaImagenesHires=="") {
			int anchoMax=0;
			for(int i=0; i<catalogo.listaPages.size(); i++) {
				if(catalogo.listaPages.get(i).width>anchoMax) {
					anchoMax=catalogo.listaPages.get(i).width;
					anchoImagenesHires=catalogo.listaPages.get(i).width;
					altoImagenesHires=catalogo.listaPages.get(i).height;
					rutaImagenesHires=catalogo.listaPages.get(i).rutaPage;
				}
			}
		}
		
		//elegimos la imagen apaisada hires mas cercana a la resolución de referencia
		
		ref=9999;
		// Landscape hires comes from listaPagesLand with the same target and fallback; only its
		// path is kept.
		rutaImagenesHiresLand="";
		for(int i=0; i<catalogo.listaPagesLand.size(); i++) {
			if(catalogo.listaPagesLand.get(i).width*1.25f>=anchoRef1 && catalogo.listaPagesLand.get(i).height*1.25f>=altoRef1) {
				float refActual=(catalogo.listaPagesLand.get(i).width*1.25f-anchoRef1)+(catalogo.listaPagesLand.get(i).height*1.25f-altoRef1);
				if(refActual<ref){
					rutaImagenesHiresLand=catalogo.listaPagesLand.get(i).rutaPage;
					ref=refActual;
				}
			}
		}
		if(rutaImagenesHiresLand=="") {
			int anchoMax=0;
			for(int i=0; i<catalogo.listaPagesLand.size(); i++) {
				if(catalogo.listaPagesLand.get(i).width>anchoMax) {
					anchoMax=catalogo.listaPagesLand.get(i).width;
					rutaImagenesHiresLand=catalogo.listaPagesLand.get(i).rutaPage;
				}
			}
		}
		
		
		//creamos nuestras rutas dependiendo de la ruta donde tengamos las imagenes/thumbnails
		if(descargado){
			rutaImagenesNormal=catalogo.id+File.separator+rutaImagenesNormal;
			rutaImagenesHires=catalogo.id+File.separator+rutaImagenesHires;
			rutaImagenesThumb=catalogo.id+File.separator+catalogo.thumbnail;
			rutaImagenesHiresLand=catalogo.id+File.separator+rutaImagenesHiresLand;
		}
		else{
			if(catalogo.urlBase!="" && catalogo.urlBase.length()>4 && catalogo.urlBase.startsWith("http")){
				rutaImagenesNormal=catalogo.urlBase+rutaImagenesNormal;
				rutaImagenesHires=catalogo.urlBase+rutaImagenesHires;
				rutaImagenesThumb=catalogo.urlBase+catalogo.thumbnail;
				rutaImagenesHiresLand=catalogo.urlBase+rutaImagenesHiresLand;
			}
			else {
				rutaImagenesNormal=rutaProyecto+rutaImagenesNormal;
				rutaImagenesHires=rutaProyecto+rutaImagenesHires;
				rutaImagenesThumb=rutaProyecto+catalogo.thumbnail;
				rutaImagenesHiresLand=rutaProyecto+rutaImagenesHiresLand;
			}
		}
		
		// Old pages are freed and every child of the row is removed before the new set is added.
		removePages();

		
		// A landscape spread k maps to portrait index 2k-1: spread 3 ("6-7") becomes index 5,
		// shown as page 6. A pending 1-based search page overrides this.
		if(anchoPantalla<altoPantalla) {
			
			scroll.isPortrait=true;
			paginaPortrait=0;
			if(paginaLandscape>0)paginaPortrait=paginaLandscape*2-1;
			
			scroll.actualPage=paginaPortrait;       
			if(pageSearch>-1)scroll.actualPage=pageSearch-1;
			
				
			addPaginasPortrait();
		}
		else {
			
			
			scroll.isPortrait=false;
			// Odd portrait indices round up, then halve: index 5 (page 6) gives spread 3, and
			// index 4 (page 5) gives spread 2.
			if(paginaPortrait%2==1)paginaPortrait++;
			scroll.actualPage=paginaPortrait/2;
			
			
			
			// A pending search page maps as in gotoPage, so pages 6 and 7 both give spread 3.
			if(pageSearch>-1){
				if(pageSearch%2==0)scroll.actualPage=pageSearch/2;
				else scroll.actualPage=(pageSearch-1)/2;
			}
			

			
			addPaginasLandscape();
		}
		
		
		// Loads the window around the chosen page and refreshes the counter.
		checkPage(scroll.actualPage);
		
		
		// The scroller stays invisible until RunHorizontalScroll jumps to actualPage*anchoPantalla
		// 2 seconds later, so the rebuilt row is not seen at offset 0 first.
		int scroll_x=scroll.actualPage*anchoPantalla;
		RunHorizontalScroll run=new RunHorizontalScroll();
		run.scroll_x=scroll_x;
		scroll.setVisibility(View.INVISIBLE);
		scroll.postDelayed(run,2000);
	}
	
	public void rotate(int width,int height){

		// Returns when the new size keeps the orientation, so only a real portrait/landscape
		// switch rebuilds pages.
		if(this.anchoPantalla>this.altoPantalla && width>height)return;
		if(this.anchoPantalla<this.altoPantalla && width<height)return;

		// The item and section overlays are sized for the old screen, so they are closed first.
		hideItem();
		hideSections();

		this.anchoPantalla=width;
		this.altoPantalla=height;
		
		// The view's own layout params are changed in place to the new size.
		RelativeLayout.LayoutParams params=(android.widget.RelativeLayout.LayoutParams)this.getLayoutParams();
		params.height=this.altoPantalla;
		params.width=this.anchoPantalla;
	
		
		freeThumbs();
		
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		if(scroll==null)return;
		
		// actualPage is still in the old orientation's units; crearContenedores converts it.
		paginaPortrait=scroll.actualPage;
		paginaLandscape=scroll.actualPage;
		// Pages are freed with the loop bounds of the orientation the scroller was last built for.
		if(scroll!=null && scroll.isPortrait!=null) {
			if(scroll.isPortrait) {
				for(int i=0; i<numPaginas; i++)freePage(i);
			}
			else {		
				for(int i=0; i<numPaginas/2+1; i++)freePage(i);
			}
		}
		
		closeThumbs();

    	cerrarAyuda();
    	// Same counter placement as in finishReadCatalog, recomputed for the new width. The
    	// counter goes back to the centre when the buttons leave it room.
    	if(catalogo!=null && catalogo.mostrarCarrito){
    		View tPaginas=findViewWithTag(TAG_PAGINAS_TEXT);
    		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	
			int width2=2*Auxiliar.getDip(44);
			if(!smallDevice) width2=width2+Auxiliar.getDip(44);
			if(width2>this.anchoPantalla/2-Auxiliar.getDip(120)) {
				params2.addRule(RelativeLayout.LEFT_OF,101020);
				params2.rightMargin=Auxiliar.getDip(10);
	    	}
			else params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tPaginas.setLayoutParams(params2);
    	}
    	
		crearContenedores();
	}
	
	public void hideShowBarras(){
		// Toggles the top bar and asks InicioActivity to hide or show its bottom bar to match. The
		// thumbnail strip is dropped on every call.
		View barra=findViewWithTag(TAG_BARRA_SUP);
		if(barra.getVisibility()==View.VISIBLE){
			
			barra.setVisibility(View.INVISIBLE);
			((InicioActivity)this.getContext()).ocultarBarraInferior();
		}
		else {
			barra.setVisibility(View.VISIBLE);
			((InicioActivity)this.getContext()).mostrarBarraInferior();
		}
		freeThumbs();
	}
	
	public void updateTextPages(){
		TextView texto=(TextView)findViewWithTag(TAG_PAGINAS_TEXT);
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// Clamps actualPage to the last page index before the label is built.
		if(scroll.actualPage>=numPaginas)scroll.actualPage=numPaginas-1;
		String pagina="";
		if(anchoPantalla<altoPantalla) pagina+=(scroll.actualPage+1)+"/"+numPaginas;
		else {
			// Spread 0 is the cover alone, spread k shows pages 2k and 2k+1, and the spread where
			// 2k equals numPaginas is the last page alone. With 10 pages, spread 0 reads "1/10", 1
			// "2-3/10", 4 "8-9/10" and 5 "10/10".
			if(scroll.actualPage==0) pagina+="1/"+numPaginas;
			else {
				if(scroll.actualPage*2==numPaginas)pagina+=numPaginas+"/"+numPaginas;
				else pagina+=(scroll.actualPage*2)+"-"+(scroll.actualPage*2+1)+"/"+numPaginas;
			}
		}
		if(texto!=null)texto.setText(pagina);
		
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		// Page views use their index as id. The current page's item animation is restarted each
		// time the label changes.
		RelativeLayout pagina2=(RelativeLayout)contenedorPaginas.findViewById(scroll.actualPage);
		
		if(pagina2!=null){
			ImageTouch itemAnimacion=(ImageTouch)pagina2.findViewWithTag(TAG_IMAGEN);
			if(itemAnimacion!=null)itemAnimacion.itemAnimation.startAnimation();
		}
		
	}
	
	public void gotoPage(int page){

		// Drops the thumbnail strip before moving.
		freeThumbs();
		
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// page is 1-based, so the portrait index is page-1. In landscape an even page p goes to
		// spread p/2 and an odd one to (p-1)/2: pages 6 and 7 both open spread 3, and page 1 opens
		// spread 0.
		if(anchoPantalla<altoPantalla)scroll.actualPage=page-1;
		else {
			if(page%2==0) scroll.actualPage=page/2;
			else scroll.actualPage=(page-1)/2;
		}
		// checkPage loads the window before the smooth scroll reaches the page at
		// actualPage*anchoPantalla.
		checkPage(scroll.actualPage);
		
		scroll.smoothScrollTo(scroll.actualPage*anchoPantalla, 0);
		
	}
	
	public void setZoom(boolean isZoom){
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// Stored on the scroller as hayZoom.
		scroll.hayZoom=isZoom;
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(scroll.actualPage);
		
		// The finishDownload methods placed hotspots, the search box and the navigation strips for
		// the centred, unzoomed image. They are therefore hidden while zoomed and shown again
		// afterwards. The current page view must exist.
		for(int i=0; i<pagina.getChildCount(); i++) {
			View item=pagina.getChildAt(i);
			if(item instanceof ItemViewRectangle || item instanceof ItemViewPuntual || item instanceof ItemViewSearch){
				if(isZoom) item.setVisibility(View.INVISIBLE);
				else item.setVisibility(View.VISIBLE);
			}
		}
		View botonAnterior=pagina.findViewWithTag(TAG_BUTTON_PREVIOUS_PAGE);
		if(botonAnterior!=null)
		{
			if(isZoom) botonAnterior.setVisibility(View.INVISIBLE);
			else botonAnterior.setVisibility(View.VISIBLE);
		}
		View botonSiguiente=pagina.findViewWithTag(TAG_BUTTON_NEXT_PAGE);
		if(botonSiguiente!=null)
		{
			if(isZoom) botonSiguiente.setVisibility(View.INVISIBLE);
			else botonSiguiente.setVisibility(View.VISIBLE);
		}
	}
	
	private void removePages(){
		// Portrait frees ids 0 to numPaginas-1; landscape frees 0 to numPaginas/2, matching the
		// spreads addPaginasLandscape made. The row is emptied afterwards.
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);

		if(anchoPantalla<altoPantalla) {
			for(int i=0; i<numPaginas; i++) {
				freePage(i);
				RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(i);
				if(pagina!=null)pagina.removeAllViews();
			}
		}
		else {
			for(int i=0; i<=numPaginas/2; i++) {
				freePage(i);
				RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(i);
				if(pagina!=null)pagina.removeAllViews();
			}
		}
		contenedorPaginas.removeAllViews();
		
	}
	
	private void addPaginasPortrait(){
		
		// Adds one screen-sized page per catalogue page with id i, so page i starts at scroll
		// offset i*anchoPantalla.
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		
		for(int i=0; i<numPaginas; i++) {
			PaginaCatalogo pagina=new PaginaCatalogo(this.getContext(),i);
			pagina.setId(i);
			contenedorPaginas.addView(pagina,anchoPantalla,altoPantalla);
		}
	}
	
	protected void crearPaginaChild(RelativeLayout pagina){
		
		// Only builds children when the page has no image yet: a spinner, and an invisible
		// ImageTouch that shares the page's id. freePage removes both, so the next checkPage
		// rebuilds them.
		if(pagina.findViewWithTag(TAG_IMAGEN)==null) {
			ProgressBar cargando=new ProgressBar(this.getContext());
			cargando.setTag(TAG_LOADING);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(70,70);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			pagina.addView(cargando,params);
			
			ImageTouch image=new ImageTouch(this.getContext(),anchoPantalla,altoPantalla,this);
			image.setTag(TAG_IMAGEN);
			image.setId(pagina.getId());
			image.setScaleType(ImageView.ScaleType.MATRIX);
			image.setVisibility(View.INVISIBLE);
			pagina.addView(image,anchoPantalla,altoPantalla);
		
		}
	}
	
	private void addPaginasLandscape(){
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		
		// Adds spread 0 (the cover), spreads 1 to numPaginas/2-1, then spread numPaginas/2, giving
		// numPaginas/2+1 spreads. For example, 10 pages give ids 0 to 5 and 9 pages give ids 0 to
		// 4.
		PaginaCatalogo pagina=new PaginaCatalogo(this.getContext(),0);
		pagina.setId(0);
		contenedorPaginas.addView(pagina,anchoPantalla,altoPantalla);
		
		for(int i=1; i<numPaginas/2; i++) {
			PaginaCatalogo p=new PaginaCatalogo(this.getContext(),i);
			p.setId(i);
			contenedorPaginas.addView(p,anchoPantalla,altoPantalla);
		}
		
		PaginaCatalogo pf=new PaginaCatalogo(this.getContext(),numPaginas/2);
		pf.setId(numPaginas/2);
		contenedorPaginas.addView(pf,anchoPantalla,altoPantalla);
		
	}
	

	public void checkPage(int actualPage){

		// Portrait keeps indices within PAGINAS_PRECARGADAS of actualPage. With actualPage 5 and
		// 10 pages it loads 3 to 7 and frees 0-2 and 8-9. Neighbours get ponerNormales; the
		// current page skips it.
		if(anchoPantalla<altoPantalla) {
			for(int i=0; i<numPaginas; i++) {
				if(i>=actualPage-PAGINAS_PRECARGADAS && i<=actualPage+PAGINAS_PRECARGADAS) {
					if(i!=actualPage)ponerNormales(i);
					checkPageImageLoaded(i);
				}
				else {
					freePage(i);
				}
			}
		}
		else{
			// Landscape keeps spreads actualPage-1 through actualPage+1 and frees the rest.
			for(int i=0; i<numPaginas/2+1; i++) {

				if(i>=actualPage-PAGINAS_PRECARGADAS/2 && i<actualPage+PAGINAS_PRECARGADAS/2+1) {
					if(i!=actualPage)ponerNormales(i);
					checkPageImageLoadedLandscape(i);
				}
				else {
					freePage(i);
				}
			}
		}
		
		updateTextPages();
	}
	
	private void checkPageImageLoadedLandscape(int i){
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(i);
		
		this.crearPaginaChild(pagina);
		
		// A spinner means no image is loaded yet. The downloading tag prevents a second request
		// while one is pending.
		if(pagina.findViewWithTag(TAG_LOADING)!=null && pagina.getTag()!=TAG_DOWNLOADING) {
			pagina.setTag(TAG_DOWNLOADING);
			ImageTouch image=(ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
			// A spread shows pages 2i and 2i+1 through "%i". Spread 0 loads only its right half
			// (page 1), and a final spread where 2i equals numPaginas loads only its left half.
			String imagenX=rutaImagenesNormal.replace("%i", ""+(i*2));
			if(i*2>0)image.downloadImage(ImageTouch.TIPO_NORMAL_IZQ,imagenX);
			if(i*2+1<=numPaginas)image.downloadImage(ImageTouch.TIPO_NORMAL_DER,rutaImagenesNormal.replace("%i", ""+(i*2+1)));
		}
		
	}
	
	private void checkPageImageLoaded(int i){
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(i);
		
		this.crearPaginaChild(pagina);
		
		if(pagina.findViewWithTag(TAG_LOADING)!=null && pagina.getTag()!=TAG_DOWNLOADING) {
			pagina.setTag(TAG_DOWNLOADING);
			ImageTouch image=(ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
			// Portrait pages use the 1-based number, so index i loads page i+1.
			image.downloadImage(ImageTouch.TIPO_NORMAL,rutaImagenesNormal.replace("%i", ""+(i+1)));
		}
		
	}
	
	public void finishDownloadImage(int pos){
		
		// Any missing view (row, page or image) ends the method, since the page may have been
		// freed while its bitmap was loading.
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		if(contenedorPaginas==null)return;
		PaginaCatalogo pagina=(PaginaCatalogo)contenedorPaginas.findViewById(pos);
		if(pagina==null)return;
		ImageTouch image=(ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if(image==null)return;
		image.setVisibility(View.VISIBLE);
		// The spinner is removed even when no bitmap arrived. checkPage then makes no new request
		// until freePage rebuilds the page.
		pagina.removeView((ProgressBar)pagina.findViewWithTag(TAG_LOADING));
		if(image.getDrawable()==null)return;
		BitmapDrawable bDrawable=(BitmapDrawable)image.getDrawable();
		if(bDrawable.getBitmap()==null)return;
		
		image.init();
		image.centrarImagen();
		// After centring, getActualX and getActualY are the image's left and top margins, and the
		// displayed image size is the screen minus twice each. An 800x1280 screen showing a
		// 1200-high image gives a top margin of 40 and newAlto 1200.
		int newAltoVisible=Math.round(image.getActualY());
		int newAnchoVisible=Math.round(image.getActualX());
		int newAncho=anchoPantalla-newAnchoVisible*2;
		int newAlto=altoPantalla-newAltoVisible*2;
		
		// Navigation strips 40dp wide cover the image's left and right edges. numPage is the
		// 0-based index while gotoPage takes a 1-based page, so gotoPage(numPage) goes back one
		// page and gotoPage(numPage+2) forward one.
		if(pos>0){
			ImageView imageBack=new ImageView(this.getContext());
			imageBack.setTag(TAG_BUTTON_PREVIOUS_PAGE);
			imageBack.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					gotoPage(pagina.numPage);
				}});

			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(Auxiliar.getDip(40),newAlto);
			
			params2.leftMargin=newAnchoVisible;
			params2.topMargin=newAltoVisible;
			
			pagina.addView(imageBack,params2);
		}
		
		if(pos<numPaginas-1){
			ImageView imageNext=new ImageView(this.getContext());
			imageNext.setTag(TAG_BUTTON_NEXT_PAGE);
			imageNext.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoPage(pagina.numPage+2);
				}});
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(Auxiliar.getDip(40),newAlto);
			params2.leftMargin=newAnchoVisible+newAncho-Auxiliar.getDip(40);
			params2.topMargin=newAltoVisible;
			
			pagina.addView(imageNext,params2);
		}
		
		// Draws the items whose pageCatalog equals pos+1. Their x, y, width, height, cx and cy are
		// fractions of the displayed image.
		for(int i=0; i<catalogo.listaItems.size(); i++) {
			
			if(catalogo.listaItems.get(i).pageCatalog==pos+1) {
			
				int posX=(int)Math.round(catalogo.listaItems.get(i).x*newAncho);
				int posCX=(int)Math.round(catalogo.listaItems.get(i).cx*newAncho);
				int itemW=(int)Math.round(catalogo.listaItems.get(i).width*newAncho);
				int posY=(int)Math.round(catalogo.listaItems.get(i).y*newAlto);
				int posCY=(int)Math.round(catalogo.listaItems.get(i).cy*newAlto);
				
				int item_h=(int)Math.round(catalogo.listaItems.get(i).height*newAlto);
				final int idItem=i;
				final int gotoPage=catalogo.listaItems.get(i).gotoPage;
				
				// Items with a url become markers that open showItem. The rest become rectangles
				// that jump to their gotoPage and join the page's item animation.
				if(catalogo.listaItems.get(i).url!=""){
					ItemViewPuntual item=new ItemViewPuntual(this.getContext());
					
					item.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							showItem(idItem);
						}});
					
					// Marker size grows with image height, capped at 50 before the 0.75 factor.
					// With newAlto 1200 this gives min(100, 50) = 50, then 37, then getDip(37).
					int measureSize=(int)Math.min(50*newAlto/596,50);
					int itemWidth=(int)(measureSize*0.75);
					
					measureSize=Auxiliar.getDip(itemWidth);
					
					RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(measureSize,measureSize);
					// cx and cy both 0 means no centre was given, so the rectangle's centre is
					// used instead.
					if(posCX==0 && posCY==0){
						posCX=posX+itemW/2;
						posCY=posY+item_h/2;
					}
					// The marker is centred on that point in screen coordinates and kept inside
					// the right and bottom edges.
					posX=posCX+Math.round(image.getActualX())-measureSize/2;
					if(posX>this.anchoPantalla-measureSize)posX=this.anchoPantalla-measureSize;
					posY=posCY+Math.round(image.getActualY())-measureSize/2;
					if(posY>this.altoPantalla-measureSize)posY=this.altoPantalla-measureSize;
				    params2.leftMargin = posX;
				    params2.topMargin = posY;
					
					pagina.addView(item,params2);
				}
				else {
					ItemViewRectangle itemRec=new ItemViewRectangle(this.getContext(),itemW,item_h);

					itemRec.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							gotoPage(gotoPage);
						}});
					RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(itemW,item_h);
					params2.leftMargin=posX+Math.round(image.getActualX());
					params2.topMargin=posY+Math.round(image.getActualY());
					
					pagina.addView(itemRec,params2);
					image.itemAnimation.listaItems.add(itemRec);
				}
			}
		}

		// The search result box for this page is drawn over the image like a rectangle item, with
		// no click action.
		if(pos+1==pageSearch) {
			int posX=(int)Math.round(xSearch*newAncho);
			int itemW=(int)Math.round(widthSearch*newAncho);
			int posY=(int)Math.round(ySearch*newAlto);
			
			int item_h=(int)Math.round(heightSearch*newAlto);
			
			ItemViewSearch itemRec=new ItemViewSearch(this.getContext(),itemW,item_h);
			
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(itemW,item_h);
			params2.leftMargin=posX+Math.round(image.getActualX());
			params2.topMargin=posY+Math.round(image.getActualY());
			
			pagina.addView(itemRec,params2);
		}
		
		image.itemAnimation.startAnimation();
	}
	
	public void checkSearch(){
		// Returns unless a search result is pending.
		if(pageSearch==-1)return;
		
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// Nothing changes while the result page is still shown. Once another page or spread is
		// current, the first ItemViewSearch on the result page is removed and pageSearch is reset
		// to -1, so the highlight lasts only until the reader moves on.
		if(anchoPantalla<altoPantalla) {
			if(scroll.actualPage+1!=pageSearch) {
				LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
				if(contenedorPaginas==null)return;
				RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(pageSearch-1);
				if(pagina==null)return;
				for(int i=0; i<pagina.getChildCount(); i++) {
					View v=pagina.getChildAt(i);
					if(v instanceof ItemViewSearch){
						pagina.removeView(v);
						break;
					}
				}
				pageSearch=-1;
				return;
			}
		}
		else {
			int actPage=0;
			if(pageSearch%2==0) actPage=pageSearch/2;
			else actPage=(pageSearch-1)/2;
			if(scroll.actualPage!=actPage) {
				LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
				if(contenedorPaginas==null)return;
				RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(actPage);
				if(pagina==null)return;
				for(int i=0; i<pagina.getChildCount(); i++) {
					View v=pagina.getChildAt(i);
					if(v instanceof ItemViewSearch){
						pagina.removeView(v);
						break;
					}
				}
				pageSearch=-1;
				return;
			}
		}
	}
	
	public void finishDownloadLandscape(int pos) {
		// Same sequence as finishDownloadImage, for a spread that holds two catalogue pages.
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		if(contenedorPaginas==null)return;
		PaginaCatalogo pagina=(PaginaCatalogo)contenedorPaginas.findViewById(pos);
		if(pagina==null)return;
		ImageTouch image=(ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if(image==null)return;
		
		image.setVisibility(View.VISIBLE);
		pagina.removeView((ProgressBar)pagina.findViewWithTag(TAG_LOADING));
		if(image.getDrawable()==null)return;
		BitmapDrawable bDrawable=(BitmapDrawable)image.getDrawable();
		if(bDrawable.getBitmap()==null)return;
		
		image.init();
		image.centrarImagen();
		
		// pageBase is the left page (2*pos) and pageBase2 the right one (2*pos+1), matching the
		// "%i" numbers requested in checkPageImageLoadedLandscape.
		int pageBase=pos*2;
		int pageBase2=pageBase+1;
		
		int newAltoVisible=Math.round(image.getActualY());
		int newAnchoVisible=Math.round(image.getActualX());
		int newAncho=anchoPantalla-newAnchoVisible*2;
		int newAlto=altoPantalla-newAltoVisible*2;
		
		// The previous strip sends spread k to page 2k-1, which gotoPage maps to spread k-1; the
		// next strip sends it to page 2(k+1), which maps to spread k+1. The next strip is only
		// added while pos is below numPages/2.
		if(pos>0){
			ImageView imageBack=new ImageView(this.getContext());
			imageBack.setTag(TAG_BUTTON_PREVIOUS_PAGE);
			imageBack.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoPage(pagina.numPage*2-1);
				}});

			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(Auxiliar.getDip(40),newAlto);
			
			params2.leftMargin=newAnchoVisible;
			params2.topMargin=newAltoVisible;
			
			pagina.addView(imageBack,params2);
		}
		
		if(pos<catalogo.numPages/2){
			ImageView imageNext=new ImageView(this.getContext());
			imageNext.setTag(TAG_BUTTON_NEXT_PAGE);
			imageNext.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoPage((pagina.numPage+1)*2);
				}});
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(Auxiliar.getDip(40),newAlto);
			params2.leftMargin=newAnchoVisible+newAncho-Auxiliar.getDip(40);
			params2.topMargin=newAltoVisible;
			
			pagina.addView(imageNext,params2);
		}
		
		for(int i=0; i<this.catalogo.listaItems.size(); i++) {
			
			if(this.catalogo.listaItems.get(i).pageCatalog==pageBase || this.catalogo.listaItems.get(i).pageCatalog==pageBase2) { 
			
				// Horizontal values are fractions of one page, which is half the displayed width.
				// Right-page items are then shifted by half: with newAncho 1200, x 0.5 on the
				// right page gives 300+600 = 900.
				int posX=(int)Math.round(this.catalogo.listaItems.get(i).x*newAncho/2);
				int posY=(int)Math.round(this.catalogo.listaItems.get(i).y*newAlto);
				int itemW=(int)Math.round(this.catalogo.listaItems.get(i).width*newAncho/2);
				int item_h=(int)Math.round(this.catalogo.listaItems.get(i).height*newAlto);
				int posCX=(int)Math.round(this.catalogo.listaItems.get(i).cx*newAncho/2);
				int posCY=(int)Math.round(this.catalogo.listaItems.get(i).cy*newAlto);
				
				// The centre fallback is computed before the shift, so the box and its centre move
				// together.
				if(posCX==0 && posCY==0){
					posCX=posX+itemW/2;
					posCY=posY+item_h/2;
				}
				
				if(this.catalogo.listaItems.get(i).pageCatalog==pageBase2) {
					posX=posX+newAncho/2;
					posCX=posCX+newAncho/2;
				}
				
				final int idItem=i;
				final int gotoPage=this.catalogo.listaItems.get(i).gotoPage;
				
				if(this.catalogo.listaItems.get(i).url!=""){
					ItemViewPuntual item=new ItemViewPuntual(this.getContext());
					
					item.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							showItem(idItem);
						}});
					
					// Marker size, placement and edge clamping follow the same rules as in
					// finishDownloadImage.
					int measureSize=(int)Math.min(50*newAlto/596,50);
					int itemWidth=(int)(measureSize*0.75);
					
					measureSize=Auxiliar.getDip(itemWidth);
					
					
					RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(measureSize,measureSize);
					posX=posCX+Math.round(image.getActualX())-measureSize/2;
					if(posX>this.anchoPantalla-measureSize)posX=this.anchoPantalla-measureSize;
					posY=posCY+Math.round(image.getActualY())-measureSize/2;
					if(posY>this.altoPantalla-measureSize)posY=this.altoPantalla-measureSize;
				    params2.leftMargin = posX;
				    params2.topMargin = posY;
					
					pagina.addView(item,params2);
				}
				else {
					ItemViewRectangle itemRec=new ItemViewRectangle(this.getContext(),itemW,item_h);

					itemRec.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							gotoPage(gotoPage);
						}});
					RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(itemW,item_h);
					params2.leftMargin=posX+Math.round(image.getActualX());
					params2.topMargin=posY+Math.round(image.getActualY());
					
					pagina.addView(itemRec,params2);
					image.itemAnimation.listaItems.add(itemRec);
				}
			}
		}

		// The search box is placed on whichever half holds pageSearch.
		if(pageSearch==pageBase || pageSearch==pageBase2) {
			
			int posX=(int)Math.round(xSearch*newAncho/2);
			int itemW=(int)Math.round(widthSearch*newAncho/2);
			int posY=(int)Math.round(ySearch*newAlto);
			int item_h=(int)Math.round(heightSearch*newAlto);
			
			if(pageSearch==pageBase2) posX=posX+newAncho/2;

			
			ItemViewSearch itemRec=new ItemViewSearch(this.getContext(),itemW,item_h);
			
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(itemW,item_h);
			params2.leftMargin=posX+Math.round(image.getActualX());
			params2.topMargin=posY+Math.round(image.getActualY());
			
			pagina.addView(itemRec,params2);
		}

		image.itemAnimation.startAnimation();
	}
	
	
	
	
	
	/**
	 * Frees every page using the current orientation's bounds, detaches drawable callbacks across
	 * the scroller tree, empties this view and requests a garbage collection.
	 */
	@Override
	public void destroy(){
		
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		if(scroll!=null){
		
			if(anchoPantalla<altoPantalla) {
				for(int i=0; i<numPaginas; i++)this.freePage(i);
			}
			else {
				for(int i=0; i<numPaginas/2+1; i++)this.freePage(i);
			}
			unbindDrawables(scroll);
		}
		removeAllViews();
		System.gc();
	}
	
	/**
	 * Walks the tree depth-first, clearing each background's callback so the drawable no longer
	 * refers to its view. Each group is emptied after its children.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
	public void freePageSearch(int page){
		
		// Frees the page or spread holding a 1-based page so it is rebuilt with the search box. In
		// landscape the index is page-1; an even index is halved and an odd one has 1 added, then
		// halved. So pages 6 and 7 (indices 5 and 6) both free spread 3.
		int actualPage=page-1;
		if(anchoPantalla<altoPantalla) {
			freePage(actualPage);
		}
		else {
			int newPage=0;
			
			if(actualPage%2==0) newPage=actualPage/2;
			else newPage=(actualPage+1)/2;
			freePage(newPage);
		}
	}
	
	public void freePage(int pos){
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(pos);
		if(pagina==null)return;
		// Resets the downloading tag, releases the image and removes all children, so the next
		// checkPage recreates the spinner and image and requests the bitmap again. A page with no
		// image only has its tag reset.
		pagina.setTag("");
		ImageTouch image=(ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if(image==null)return;
		image.free();
		pagina.removeAllViews();
	}
	
	public void ponerNormales(int pos) {
		LinearLayout contenedorPaginas=(LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		RelativeLayout pagina=(RelativeLayout)contenedorPaginas.findViewById(pos);
		if(pagina==null)return;
		ImageTouch image=(ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if(image==null)return;
		// ImageTouch.ponerNormales is only called when that image has a lowImage set.
		if(image.lowImage!=null) { 
			image.ponerNormales();
		}
	}
	
	/*
	 * 
	 * Ayuda
	 * 
	 */
	
	private void cerrarAyuda(){
		// Removes the help overlay if it is open; rotate and free also call this.
		View ayuda=findViewWithTag(TAG_AYUDA);
		if(ayuda!=null)this.removeView(ayuda);
	}
	
	private void abrirAyuda() {
		// Full-screen help overlay; a tap anywhere on it closes it.
		RelativeLayout fondoAyuda=new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams params;
		fondoAyuda.setTag(TAG_AYUDA);
		fondoAyuda.setBackgroundResource(R.drawable.degradado_fondo);
		
		fondoAyuda.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				cerrarAyuda();
			}});
		
		this.addView(fondoAyuda, anchoPantalla, altoPantalla);
		
		// Bottom hints sit in numAyudas equal columns: 5 when the mostrarMiLista parameter parses
		// as true, 4 otherwise. Each is centred using a fixed 62dp half-width, so on an 800-pixel
		// screen with 4 columns the second hint starts at 200+100-getDip(62).
		int numAyudas=4;
		
		if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista")))numAyudas=5;
		
		ImageView imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_inicio);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin=altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)-Auxiliar.getDip(150);
		params.leftMargin=anchoPantalla*0/numAyudas+anchoPantalla/numAyudas/2-Auxiliar.getDip(62);
		fondoAyuda.addView(imagen,params);
		
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_mapa);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin=altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)-Auxiliar.getDip(150);
		params.leftMargin=anchoPantalla*1/numAyudas+anchoPantalla/numAyudas/2-Auxiliar.getDip(62);
		fondoAyuda.addView(imagen,params);
		
		// pos is the column of the share hint, moved right by one when the list hint is shown.
		int pos=2;
		if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista"))){
			imagen=new ImageView(this.getContext());
			imagen.setBackgroundResource(R.drawable.ayuda_lista);
			params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin=altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)-Auxiliar.getDip(150);
			params.leftMargin=anchoPantalla*2/numAyudas+anchoPantalla/numAyudas/2-Auxiliar.getDip(62);
			fondoAyuda.addView(imagen,params);
			pos=3;
		}
		
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_compartir);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin=altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)-Auxiliar.getDip(150);
		params.leftMargin=anchoPantalla*pos/numAyudas+anchoPantalla/numAyudas/2-Auxiliar.getDip(62);
		fondoAyuda.addView(imagen,params);
		
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_informacion);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin=altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)-Auxiliar.getDip(150);
		// The last hint is centred using a 125dp width.
		params.leftMargin=anchoPantalla*(pos+1)/numAyudas+anchoPantalla/numAyudas/2-Auxiliar.getDip(125)/2;
		params.rightMargin=-125;
		fondoAyuda.addView(imagen,params);
		
		
		// Top hints line up under bar buttons counted from the right in 44dp steps. The index hint
		// sits at 1.5 steps, the pages hint at 2.5, and the cart hint at 2.5 or 3.5 depending on
		// whether thumbs is present.
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_indice);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin=Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		params.leftMargin=anchoPantalla-Auxiliar.getDip(44)*3/2-Auxiliar.getDip(100)/2;
		fondoAyuda.addView(imagen,params);
		
		if(!smallDevice) {
			imagen=new ImageView(this.getContext());
			imagen.setBackgroundResource(R.drawable.ayuda_paginas);
			params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin=Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
			params.leftMargin=anchoPantalla-Auxiliar.getDip(44)*5/2-Auxiliar.getDip(200)/2;
			fondoAyuda.addView(imagen,params);
		}
		
		// Needs catalogo to be loaded.
		if(catalogo.mostrarCarrito){
			imagen=new ImageView(this.getContext());
			imagen.setBackgroundResource(R.drawable.ayuda_carrito);
			params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin=Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
			if(smallDevice)params.leftMargin=anchoPantalla-Auxiliar.getDip(209)*1-Auxiliar.getDip(44)*5/2;
			else params.leftMargin=anchoPantalla-Auxiliar.getDip(209)*1-Auxiliar.getDip(44)*7/2;
			fondoAyuda.addView(imagen,params);
		}
		
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_avanzar);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		fondoAyuda.addView(imagen,params);
		
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_retroceder);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		fondoAyuda.addView(imagen,params);
		
		// On small devices the gesture hint sits at two sevenths of the height rather than centred
		// vertically.
		imagen=new ImageView(this.getContext());
		imagen.setBackgroundResource(R.drawable.ayuda_manos);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		if(smallDevice)params.topMargin=altoPantalla*2/7;
		else params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		fondoAyuda.addView(imagen,params);
	}
	
	private void openCarrito(){
		// Opens the configured urlCarrito in OpenWeb.
		openWeb(Configuracion.getParameter("urlCarrito"));
	}
	
	/*
	 * 
	 * SECCIONES
	 * 
	 */
	
	public void hideSections(){
		// The sections overlay is added to InicioActivity's inicio layout, not to this view, so it
		// is looked up and removed there.
		View fondoSecciones=((InicioActivity)this.getContext()).inicio.findViewWithTag(TAG_FONDO_SECCIONES);
		if(fondoSecciones!=null)((InicioActivity)this.getContext()).inicio.removeView(fondoSecciones); 
	}
	
	public void showSections(){
		
		// Full-screen transparent layer in inicio; a tap outside the list closes it.
		RelativeLayout fondoSecciones=new RelativeLayout(this.getContext());
		fondoSecciones.setTag(TAG_FONDO_SECCIONES);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		fondoSecciones.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSections();
			}
		});
		((InicioActivity)this.getContext()).inicio.addView(fondoSecciones,params);
		
		// Each section takes 54dp, a 50dp row plus a 4dp separator. The total is capped at the
		// screen height minus both bars and 20dp, and the ScrollView handles any overflow.
		int altoSec=Auxiliar.getDip(catalogo.listaSecciones.size()*54);
		int altoMaximo=altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2-Auxiliar.getDip(20);
		
		if(altoSec>altoMaximo)altoSec=altoMaximo;
		
		// Small devices take the smaller of 300dp and 70% of the screen width; others use a fixed
		// 340dp.
		int anchoSec=0;
		if(smallDevice) {
			anchoSec=(int)Math.min(Auxiliar.getDip(300),anchoPantalla*0.7);
		}
		else anchoSec=Auxiliar.getDip(340);
		
		// A semi-transparent white rounded box, 10 pixels larger, sits behind the black one and
		// leaves a 5-pixel light border.
		float[] outerR = new float[] {10,10,10,10,10,10,10,10};
		RelativeLayout cajaBlanca=new RelativeLayout(this.getContext());
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(0xFFFFFFFF);
		cajaBlanca.setBackgroundDrawable(sd);

		cajaBlanca.getBackground().setAlpha(150);
		
		if(smallDevice) {
			
			params=new RelativeLayout.LayoutParams(anchoSec+10, altoSec+10);
			params.leftMargin=(anchoPantalla-(anchoSec+10))/2;
			params.topMargin=(altoPantalla-(altoSec+10))/2;
			fondoSecciones.addView(cajaBlanca,params);
		}
		else {
			// On larger screens the box sits 25dp from the right edge and 50dp from the top. It is
			// centred instead when its width plus 60dp of margins exceeds the screen width.
			params=new RelativeLayout.LayoutParams(anchoSec+10, altoSec+10);
			params.leftMargin=anchoPantalla-(anchoSec+10)-Auxiliar.getDip(25);
			if(Auxiliar.getDip(30)*2+anchoSec>anchoPantalla)params.leftMargin=(anchoPantalla-(anchoSec+10))/2;
			params.topMargin=Auxiliar.getDip(50);
			fondoSecciones.addView(cajaBlanca,params);
		}
		
		RelativeLayout cajaNegra=new RelativeLayout(this.getContext());
		RoundRectShape rr2 = new RoundRectShape(outerR, null, null);
		ShapeDrawable sd2 = new ShapeDrawable(rr2);
		sd2.getPaint().setColor(0xFF000000);
		cajaNegra.setBackgroundDrawable(sd2);


		if(smallDevice) {
			params=new RelativeLayout.LayoutParams(anchoSec, altoSec);
			params.leftMargin=(anchoPantalla-anchoSec)/2;
			params.topMargin=(altoPantalla-altoSec)/2;
			fondoSecciones.addView(cajaNegra,params);
		}
		else {
			params=new RelativeLayout.LayoutParams(anchoSec, altoSec);
			params.leftMargin=anchoPantalla-(anchoSec)-Auxiliar.getDip(25)-5;
			
			if(Auxiliar.getDip(30)*2+anchoSec>anchoPantalla)params.leftMargin=(anchoPantalla-(anchoSec))/2;
			params.topMargin=Auxiliar.getDip(50)+5;
			fondoSecciones.addView(cajaNegra,params);
		}
		
		ScrollView scroll=new ScrollView(this.getContext());
		
		params=new RelativeLayout.LayoutParams(anchoSec-20*2,LayoutParams.MATCH_PARENT);
		params.leftMargin=20;
		params.topMargin=0;
		cajaNegra.addView(scroll,params);
		
		LinearLayout contenedor=new LinearLayout(this.getContext());
		contenedor.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(contenedor);
		
		for(int i=0; i<catalogo.listaSecciones.size(); i++) {

			TextView nSeccion=new TextView(this.getContext());
			LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(anchoSec-20*2,Auxiliar.getDip(50));
			nSeccion.setLayoutParams(params2);
			nSeccion.setGravity(Gravity.CENTER_VERTICAL);
			nSeccion.setTextColor(Color.WHITE);
			nSeccion.setText(catalogo.listaSecciones.get(i));
			nSeccion.setTextSize(15);
			contenedor.addView(nSeccion);
			// Each row keeps its index as tag. A tap closes the overlay and goes to the 1-based
			// page stored at that index in listaPageSecciones.
			nSeccion.setTag(Integer.valueOf(i));
			nSeccion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSections();
					Integer posicion=(Integer)v.getTag();
					gotoPage(catalogo.listaPageSecciones.get(posicion));
				}
			});
			
			// Separators are only placed between rows.
			if(i<catalogo.listaSecciones.size()-1) {
				View separador=new View(this.getContext());
				LinearLayout.LayoutParams params2sep=new LinearLayout.LayoutParams(anchoSec-20*2,Auxiliar.getDip(4));
				separador.setLayoutParams(params2sep);
				separador.setBackgroundColor(Color.GRAY);
				contenedor.addView(separador);
			}
		}
	}
	
	
	private void closeThumbs(){
		// Slides the strip up by its height and lets Auxiliar.animateDestroy remove it, then
		// clears hayThumb on the scroller.
		RelativeLayoutDestroy thumb=(RelativeLayoutDestroy)findViewWithTag(TAG_FONDO_THUMBS);
		if(thumb!=null){		
			Auxiliar.animateDestroy(thumb , 0, -alto_pagina_thumbs, this);
			MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
			scroll.hayThumb=false;
		}
	}
	
	private void cerrarThumbs() {
		// Removes the strip at once, without animation and without freeing its images.
		RelativeLayoutDestroy thumb=(RelativeLayoutDestroy)findViewWithTag(TAG_FONDO_THUMBS);
		if(thumb!=null)this.removeView(thumb);
	}
	
	private void showThumbs() { 
		// Works as a toggle: pressing while a strip is open closes it.
		if((RelativeLayout)findViewWithTag(TAG_FONDO_THUMBS)!=null) {
			closeThumbs();
			return;
		}
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// hayThumb tells the scroller a strip is open.
		scroll.hayThumb=true;
		
		RelativeLayout fondoThumbs=new RelativeLayoutDestroy(this.getContext());
		fondoThumbs.setTag(TAG_FONDO_THUMBS);
	
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla);
		fondoThumbs.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				closeThumbs();
			}});
		this.addView(fondoThumbs,params);
		
		int margenV=4;
		// Thumbnails use 160dp slots minus a 4dp border. Their height follows the catalogue's
		// thumbnail aspect plus the border, and the strip is 30dp taller.
		int anchoThumb=Auxiliar.getDip(160)-Auxiliar.getDip(margenV);
		int altoThumb=catalogo.heightThumbnail*anchoThumb/catalogo.widthThumbnail+Auxiliar.getDip(margenV);
		alto_pagina_thumbs=Auxiliar.getDip(30)+altoThumb;
		
		ScrollThumb s=new ScrollThumb(this.getContext());
		s.setBackgroundColor(Color.BLACK);
		s.setTag(TAG_SCROLL_THUMBS);
		s.numPaginas=numPaginas;
		s.anchoImagenes=Auxiliar.getDip(160)+Auxiliar.getDip(5);
		params=new RelativeLayout.LayoutParams(anchoPantalla,alto_pagina_thumbs);
		params.leftMargin=0;
		// The strip starts above the view (negative top margin) and Auxiliar.animate brings it
		// down to 0.
		params.topMargin=-alto_pagina_thumbs;
		fondoThumbs.addView(s, params);
		
		LinearLayout contenedor=new LinearLayout(this.getContext());
		contenedor.setOrientation(LinearLayout.HORIZONTAL);
		contenedor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,alto_pagina_thumbs));
		s.addView(contenedor);
		
		
		View separador=new View(this.getContext());
		separador.setLayoutParams(new LinearLayout.LayoutParams(Auxiliar.getDip(5),alto_pagina_thumbs));
		contenedor.addView(separador);
		
		for(int i=0; i<numPaginas; i++) {
			
			// "%i" becomes the 1-based page number.
			String rutaPage=rutaImagenesThumb.replace("%i", ""+(i+1));
			
			PageThumb pthumb=new PageThumb(this.getContext(),i+1,rutaPage,anchoThumb,altoThumb,!descargado,new String[]{catalogo.id,"thum"});


			pthumb.borderWidth=Auxiliar.getDip(4);
			pthumb.borderColor="#363636";
			
			
			pthumb.setLayoutParams(new LinearLayout.LayoutParams(Auxiliar.getDip(160),alto_pagina_thumbs));
			pthumb.setId(i);
			// Only slots that start within the first screen width load their image now. Each slot
			// is 160dp plus a 5dp separator.
			if((Auxiliar.getDip(160)+Auxiliar.getDip(5))*i<anchoPantalla) pthumb.getImage();
			
			
			pthumb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The jump runs 100 ms later through RunPageThumbGoto, which does nothing if
					// the strip has closed meanwhile. The slot id is the 0-based index, hence the
					// +1.
					RunPageThumbGoto run=new RunPageThumbGoto();
					run.pagina=v.getId()+1;
					v.postDelayed(run,100);
				}});
			contenedor.addView(pthumb);
			separador=new View(this.getContext());
			separador.setLayoutParams(new LinearLayout.LayoutParams(Auxiliar.getDip(5),alto_pagina_thumbs));
			contenedor.addView(separador);
			
		}
		
		Auxiliar.animate(s , 0, 0);
		
		// The initial scroll centres the current page's slot. In landscape it starts from page
		// 2k-1 of spread k and adds a full thumb plus half a separator. With getDip(160)=320,
		// getDip(5)=10, a 1280-wide screen and spread 3, that is 330*5-640+320+5 = 1335.
		RunScrollThumb run=new RunScrollThumb();
		int posAnterior=0;
		if(anchoPantalla<altoPantalla) posAnterior=(Auxiliar.getDip(160)+Auxiliar.getDip(5))*scroll.actualPage-anchoPantalla/2+(Auxiliar.getDip(160)+Auxiliar.getDip(5))/2;
		else {
			posAnterior=(Auxiliar.getDip(160)+Auxiliar.getDip(5))*(scroll.actualPage*2-1)-anchoPantalla/2+Auxiliar.getDip(160)+Auxiliar.getDip(5)/2;
		}
		run.scrollToX=posAnterior;
		s.postDelayed(run,50);
		
	}
	
	/**
	 * Click listener that frees the thumbnail strip.
	 */
	class CerrarThumbClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			freeThumbs();
		}
		
	}
	
	/**
	 * Releases the thumb images, removes the strip at once and clears hayThumb. gotoPage,
	 * hideShowBarras and rotate call this.
	 */
	void freeThumbs(){
		ScrollThumb s=(ScrollThumb)findViewWithTag(TAG_SCROLL_THUMBS);
		if(s!=null)s.free();
		cerrarThumbs();
		MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		if(scroll!=null)scroll.hayThumb=false;
	}
	
	/**
	 * Scrolls the strip, then lets it load the images now in view. The strip must still exist when
	 * this runs.
	 */
	class RunScrollThumb implements Runnable {
		int scrollToX=0;
		@Override
		public void run() {
			ScrollThumb s=(ScrollThumb)findViewWithTag(TAG_SCROLL_THUMBS);
			s.scrollTo(scrollToX, 0);
			s.checkImagenes();
		}
	}
	
	/**
	 * Delayed thumbnail jump; it only acts while the strip is still present, closing it before
	 * moving.
	 */
	class RunPageThumbGoto implements Runnable {
		int pagina=0;
		
		@Override
		public void run() {	

			if(findViewWithTag(TAG_FONDO_THUMBS)!=null) {
				closeThumbs();				
				gotoPage(pagina);
			}
		}
	}
	
	/*
	 * 
	 * ITEMS
	 * 
	 */

	private Boolean showItem=false;
	/**
	 * showItem is set once showItem has built the overlay and started sliding it in, and
	 * showItemCompartir while the share strip is open; hideItem clears both. Button handlers act
	 * only when their flag is set.
	 */
	private Boolean showItemCompartir=false;
	/**
	 * Set once in the constructor when either screen side is under 500 pixels; rotate does not
	 * recompute it.
	 */
	public Boolean smallDevice;
	/**
	 * Last search text. It is passed to SearchView, set by searchResult and reset by
	 * cerrarBusqueda.
	 */
	public String stringSearch="";

	public void hideItem() {
		// Does nothing when no item overlay is open. Otherwise it clears both flags, cancels a
		// pending item-image download and slides the overlay down by the screen height before
		// Auxiliar.animateRemove removes it.
		View fondoShowItem=((InicioActivity)this.getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM");
		if(fondoShowItem==null)return;
		
		showItem=false;
		showItemCompartir=false;
		if(descargaImagenProducto!=null){
			descargaImagenProducto.cancel(true);
			descargaImagenProducto=null;
		}
		
		Auxiliar.animateRemove(fondoShowItem, 0, altoPantalla, ((InicioActivity)this.getContext()).inicio);
	}
	
	public void cierraItem(){
		// Removes the item overlay at once, without animation and without resetting the flags.
		View fondoShowItem=((InicioActivity)this.getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM");
		if(fondoShowItem!=null)((InicioActivity)this.getContext()).inicio.removeView(fondoShowItem);
	}
	
	public void showItem(int idItem) {
		
		// Opening is refused while an item overlay is already present.
		if(((InicioActivity)this.getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM")!=null)return;
		
		final ItemCatalogo item=catalogo.listaItems.get(idItem);
		
		
		
		// The overlay starts with its top one pixel above the bottom edge, and Auxiliar.animate
		// slides it to 0.
		int fin=altoPantalla-1;
		
		RelativeLayout fondoShowItem=new RelativeLayout(this.getContext());
		// The overlay is tagged with the literal "FONDO_SHOW_ITEM", which every lookup in this
		// class uses.
		fondoShowItem.setTag("FONDO_SHOW_ITEM");
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
		params.leftMargin=0;
		params.topMargin=fin;
		params.bottomMargin=-altoPantalla;
		fondoShowItem.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hideItem();
			}});
		((InicioActivity)this.getContext()).inicio.addView(fondoShowItem,params);
		
		ImageView fondo=new ImageView(this.getContext());
		params=new RelativeLayout.LayoutParams(anchoPantalla,altoPantalla);
		fondo.setBackgroundResource(R.drawable.degradado_fondo);
		fondoShowItem.addView(fondo,params);
		
		LinearLayout contenedor=new LinearLayout(this.getContext());
		// Id 101018 anchors the side share strip.
		contenedor.setId(101018);
		params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		fondoShowItem.addView(contenedor,params);
		contenedor.setGravity(Gravity.CENTER);
		
		if(smallDevice)tamanoImagen=112;
		else tamanoImagen=225;
		
		//altura cajas lateral
		
		Boolean lateral=true;

		// The share strip goes beside the content when 2*135dp plus six icon widths (50dp small,
		// 60dp otherwise) fit the width. Otherwise it goes underneath, and the title may use the
		// full width.
		int margenLateral=Auxiliar.getDip(135)*2;
		if(smallDevice)margenLateral=margenLateral+Auxiliar.getDip(50)*6;
		else margenLateral=margenLateral+Auxiliar.getDip(60)*6;
		
		if(margenLateral>anchoPantalla)lateral=false;
		
		int anchoNombre=anchoPantalla;
		if(lateral)anchoNombre=anchoPantalla-Auxiliar.getDip(135)*2;
		
		// Estimates the content height: image box, title at size 22 with 20dp above and below, the
		// button row (50 or 65dp), plus 85dp when the share strip is underneath. The image box is
		// only added when this estimate stays below the screen height.
		int altoTexto=Auxiliar.getDip(tamanoImagen)+Auxiliar.getDip(20)+Auxiliar.getTextHeight(item.name, anchoNombre, 22, Auxiliar.getFont(this.getContext()))+Auxiliar.getDip(20);
		
		if(smallDevice) altoTexto+=Auxiliar.getDip(50);
		else altoTexto+=Auxiliar.getDip(65);
		
		
		if(!lateral)altoTexto=altoTexto+Auxiliar.getDip(20)+Auxiliar.getDip(65);
		
		if(altoTexto<altoPantalla){	
			final ImageView imagen=new ImageView(this.getContext());
			imagen.setVisibility(View.INVISIBLE);
			imagen.setBackgroundColor(Color.WHITE);
			imagen.setPadding(Auxiliar.getDip(10), Auxiliar.getDip(10), Auxiliar.getDip(10), Auxiliar.getDip(10));
			
			LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(Auxiliar.getDip(tamanoImagen), Auxiliar.getDip(tamanoImagen));
			
			imagen.setTag(TAG_IMAGEN_ITEM_SHOW);
			
				// Action 0 identifies the item image in finishDownloadImage(int, Bitmap).
				descargaImagenProducto=new ImageDownloader(0,this);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)descargaImagenProducto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,item.thumb);
				else descargaImagenProducto.execute(item.thumb);
				
			
			// An empty listener makes the image consume taps, so tapping it does not reach the
			// overlay's hide listener.
			imagen.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {

				}});
			
			contenedor.addView(imagen,params2);
		}
		
		TextView titulo=new TextView(this.getContext());
		titulo.setTypeface(Auxiliar.getFont(this.getContext()));
		titulo.setMaxWidth(anchoNombre);
		titulo.setTextColor(Color.parseColor(Constantes.amarilloTexto));
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		titulo.setText(item.name);
		titulo.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params22=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params22.setMargins(Auxiliar.getDip(20), Auxiliar.getDip(20), Auxiliar.getDip(20), Auxiliar.getDip(20));
		contenedor.addView(titulo,params22);
		
		

		LinearLayout cont=new LinearLayout(this.getContext());
		params22=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cont.setGravity(Gravity.CENTER);
		contenedor.addView(cont,params22);
		
		ImageView bMasInfo=new ImageView(this.getContext());
		params22=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bMasInfo.setBackgroundResource(R.drawable.boton_mas_info);

		cont.addView(bMasInfo,params22);
		bMasInfo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// More-info opens item.url in OpenWeb.
				if(showItem)openWeb(item.url);
				hideItem();
			}});
		
		if(Boolean.parseBoolean(Configuracion.getParameter("mostrarMiLista"))){
			ImageView bAddLista=new ImageView(this.getContext());
			params22=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bAddLista.setBackgroundResource(R.drawable.boton_add_lista);
			cont.addView(bAddLista,params22);
		
			bAddLista.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(showItem){
					
						// Appends the item to a private preferences list: with total_lista 3 it
						// writes articulo3 and url3 and stores 4, then opens the list screen.
						SharedPreferences preferences=v.getContext().getSharedPreferences("QUADATRA", Context.MODE_PRIVATE);
						int contador=preferences.getInt("total_lista", 0);
						SharedPreferences.Editor editor=preferences.edit();
						editor.putString("articulo"+contador, item.name);
				   		editor.putString("url"+contador, item.url);
				   		contador++;
						editor.putInt("total_lista", contador);
						editor.commit();
						((InicioActivity)v.getContext()).abrirMiLista();
					}
					hideItem();
				}});
		}
		

		ImageView bCompartir=new ImageView(this.getContext());
		params22=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bCompartir.setBackgroundResource(R.drawable.compartir);
		
		cont.addView(bCompartir,params22);

		bCompartir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the share strip and icon row; hideCompartir closes them.
				View barraCompartir=((InicioActivity)v.getContext()).inicio.findViewWithTag(TAG_TIRA_COMPARTIR_PRODUCTO);
				if(barraCompartir.getVisibility()==View.INVISIBLE) {
					barraCompartir.setVisibility(View.VISIBLE);
					((InicioActivity)v.getContext()).inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO).setVisibility(View.VISIBLE);
					showItemCompartir=true;
				}
				else hideCompartir();
			}
		});
		
		//////////botones shares
		
		ImageView barra=new ImageView(this.getContext());
		// Strip background and icon row, both invisible until the share button is pressed.
		barra.setVisibility(View.INVISIBLE);
		barra.setTag(TAG_TIRA_COMPARTIR_PRODUCTO);
		
		RelativeLayout.LayoutParams paramsBarra=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		

		
		LinearLayout iconos=new LinearLayout(this.getContext());
		iconos.setVisibility(View.INVISIBLE);
		iconos.setTag(TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO);
		

		ImageView facebook=new ImageView(this.getContext());
		// Each share icon builds a CompartirMensaje for its network with the item name and url,
		// stores the sender in InicioActivity.miEnvio and sends it, then closes the strip.
		facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(showItemCompartir){
					CompartirMensaje compartir=new CompartirMensaje(CompartirMensaje.RED_FACEBOOK,3,item.name, item.url, null);
					((InicioActivity)v.getContext()).miEnvio=new EnvioCompartirMensaje(compartir,(Activity)v.getContext());
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();
				}
				hideCompartir();
			}});
		iconos.addView(facebook,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		ImageView twitter=new ImageView(this.getContext());
		twitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showItemCompartir){
					CompartirMensaje compartir=new CompartirMensaje(CompartirMensaje.RED_TWITTER,3,item.name, item.url, null);
					((InicioActivity)v.getContext()).miEnvio=new EnvioCompartirMensaje(compartir,(Activity)v.getContext());
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();
				}
				hideCompartir();
			}});
	
		iconos.addView(twitter,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		ImageView pinterest=new ImageView(this.getContext());
		pinterest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showItemCompartir){
					// This icon also passes the hires URL of the item's page from
					// catalogo.getHiResURLPage.
					String urlPage=catalogo.getHiResURLPage(item.pageCatalog);
					
					CompartirMensaje compartir=new CompartirMensaje(CompartirMensaje.RED_PINTEREST,3,item.name, item.url, urlPage);
					((InicioActivity)v.getContext()).miEnvio=new EnvioCompartirMensaje(compartir,(Activity)v.getContext());
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();
				}
				hideCompartir();
			}});
		iconos.addView(pinterest,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		ImageView correo=new ImageView(this.getContext());
		correo.setBackgroundResource(R.drawable.compartir_icono_correo_small);
		correo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showItemCompartir){
					CompartirMensaje compartir=new CompartirMensaje(CompartirMensaje.RED_CORREO,3,item.name, item.url, null);
					((InicioActivity)v.getContext()).miEnvio=new EnvioCompartirMensaje(compartir,(Activity)v.getContext());
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();
				}
				hideCompartir();
			}});
		iconos.addView(correo,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		// When underneath, the strip and a horizontal icon row are appended to the content column.
		// When beside, the strip sits right of the content (101018) and a vertical icon row right
		// of the strip (101017).
		if(!lateral){
			barra.setBackgroundResource(R.drawable.compartir_tira_iconos_small);
			paramsBarra.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			contenedor.addView(barra,paramsBarra);
			
			iconos.setOrientation(LinearLayout.HORIZONTAL);
			iconos.setGravity(Gravity.CENTER);
			contenedor.addView(iconos,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		}
		else{
			barra.setBackgroundResource(R.drawable.compartir_tira_iconos);
			barra.setId(101017);
			paramsBarra.addRule(RelativeLayout.RIGHT_OF,101018);
			paramsBarra.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			fondoShowItem.addView(barra,paramsBarra);

			iconos.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams paramsIconos=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsIconos.addRule(RelativeLayout.RIGHT_OF,101017);
			paramsIconos.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			fondoShowItem.addView(iconos,paramsIconos);
		}
		
		// Icon images are chosen by device size.
		if(smallDevice){
			facebook.setBackgroundResource(R.drawable.compartir_icono_facebook_small);
			twitter.setBackgroundResource(R.drawable.compartir_icono_twitter_small);
			pinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest_small);
			correo.setBackgroundResource(R.drawable.compartir_icono_correo_small);
		}
		
		else{
			facebook.setBackgroundResource(R.drawable.compartir_icono_facebook);
			twitter.setBackgroundResource(R.drawable.compartir_icono_twitter);
			pinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest);
			correo.setBackgroundResource(R.drawable.compartir_icono_correo);
		}
		
		
		
		
		Auxiliar.animate(fondoShowItem, 0, 0);
		// Buttons start working only after the slide-in has been started.
		showItem=true;
	}
	
	private void hideCompartir(){
		// Clears the share flag and hides the strip and icons, when present.
		showItemCompartir=false;
		View barraCompartir=((InicioActivity)this.getContext()).inicio.findViewWithTag(TAG_TIRA_COMPARTIR_PRODUCTO);
		if(barraCompartir!=null)barraCompartir.setVisibility(View.INVISIBLE);
		View lineaCompartir=((InicioActivity)this.getContext()).inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO);
		if(lineaCompartir!=null)lineaCompartir.setVisibility(View.INVISIBLE);
	}
	
	
	/*
	 * 
	 * OPEN WEB
	 * 
	 */
	
	
	private void openWeb(String url){
		// Opens url in OpenWeb with request code ACTIVITY_AYUDA.
		Intent intent=new Intent(this.getContext(),OpenWeb.class);
		intent.putExtra("url", url);
		((Activity)this.getContext()).startActivityForResult(intent,ACTIVITY_AYUDA);
	}
	
	static final int ACTIVITY_SEARCH = 101;
	/**
	 * Pending search result: a 1-based page, or -1 for none, plus the box as fractions of the page
	 * image.
	 */
	public int pageSearch=-1;
	public double xSearch=-1;
	public double ySearch=-1;
	public double widthSearch=-1;
	public double heightSearch=-1;

	/**
	 * Opens SearchView full screen with the current text, the catalogue's search and thumbnail
	 * sizes and the thumbnail template. The edit field gets focus when there is no previous text.
	 */
	private void abrirBusqueda() {
		
		//llamar a la vista pasando estos parametros
		
		SearchView search=new SearchView(getContext(),stringSearch,catalogo.id);
		search.setTag(TAG_SEARCH_VIEW);
		search.online=this.online;
		search.widthSearch=this.catalogo.widthSearch;
		search.heightSearch=this.catalogo.heightSearch;
		search.urlThumb=this.rutaImagenesThumb;
		//Thumbs
		search.widthThumb=catalogo.widthThumbnail;
		search.heightThumb=catalogo.heightThumbnail;
		search.catalogoId=catalogo.id;
		
		this.addView(search,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		if(stringSearch=="") search.focusEditText();
	}
	
	public void cerrarBusqueda(){
		
		// Clears the stored text, then frees and removes the search view if it is open.
		stringSearch="";
		
		SearchView search=(SearchView)this.findViewWithTag(TAG_SEARCH_VIEW);
		if(search!=null){
			search.free();
			this.removeView(search);
		}
	}
	public void searchResult(int pageSearch2,double xSearch2,double ySearch2,double widthSearch2, double heightSearch2,String stringSearch2) {
		// cerrarBusqueda runs first because it clears stringSearch; the new values are stored
		// after it. The result page is then freed so it is rebuilt with its highlight, and
		// gotoPage opens it.
		cerrarBusqueda();
		
		this.pageSearch=pageSearch2;
		this.xSearch=xSearch2;
		this.ySearch=ySearch2;
		this.widthSearch=widthSearch2;
		this.heightSearch=heightSearch2;
		this.stringSearch=stringSearch2;
		
		freePageSearch(pageSearch);
		gotoPage(pageSearch);
		
	}
	

	/**
	 * Sets a spread bitmap, then lays out its overlays through finishDownloadLandscape.
	 */
	class RunImagenLandscapePagina implements Runnable {
		ImageView imagenPagina;
		Bitmap bitmap;
		int iPagina;
		
		@Override
		public void run() {
			imagenPagina.setImageBitmap(bitmap);
			finishDownloadLandscape(iPagina);
		}
	}
	
	/**
	 * Sets a page bitmap and centres it, then lays out its overlays through finishDownloadImage.
	 */
	class RunImagenPagina implements Runnable {
		ImageTouch imagenPagina;
		Bitmap bitmap;
		int iPagina;
		
		@Override
		public void run() {
			imagenPagina.setImageBitmap(bitmap);
			imagenPagina.init();
			imagenPagina.centrarImagen();
			finishDownloadImage(iPagina);
		}
	}
	
	/**
	 * Delayed jump used by crearContenedores. It shows the scroller after scrolling, if the
	 * scroller still exists.
	 */
	class RunHorizontalScroll implements Runnable {
		int scroll_x=0;
		@Override
		public void run() {
			MiScroll scroll=(MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
			if(scroll!=null) {
				scroll.scrollTo(scroll_x, 0);
				scroll.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * ImageDownloadTask callback; only action 0, the item image, is handled. The bitmap is scaled
	 * into tamanoImagen keeping its aspect with integer division, so 400x300 into 225 gives
	 * 225x168.
	 */
	@Override
	public void finishDownloadImage(int action,Bitmap bitmap) {
		
		if(action==0){
			descargaImagenProducto=null;
			ImageView imagenItem=(ImageView)((InicioActivity)this.getContext()).inicio.findViewWithTag(TAG_IMAGEN_ITEM_SHOW);
			if(imagenItem==null)return;
			int width=bitmap.getWidth();
			int height=bitmap.getHeight();
			
			int mWidth=0;
			int mHeight=0;
			if(height>width) {
				mHeight=tamanoImagen;
				mWidth=tamanoImagen*width/height;
			}
			else {
				mWidth=tamanoImagen;
				mHeight=tamanoImagen*height/width;
			}
			imagenItem.setLayoutParams(new LinearLayout.LayoutParams(Auxiliar.getDip(mWidth),Auxiliar.getDip(mHeight)));
			imagenItem.setImageBitmap(bitmap);
			imagenItem.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Closes every overlay, removes the pages, drops the catalogue and empties the view.
	 * crearContenedores then returns early because the scroller is gone.
	 */
	public void free(){
		
		cerrarAyuda();
		cerrarBusqueda();
		cerrarThumbs();
		hideSections();
		cierraItem();
		
		this.removePages();
		catalogo=null;
		
		this.removeAllViews();
	}
	
	public void backPressed() {
		// Back closes the topmost open element in this order: search (through SearchView.volver),
		// thumbnails, sections, help, item detail. With none open, the catalogue itself is closed.
		SearchView search=(SearchView)this.findViewWithTag(TAG_SEARCH_VIEW);
		if(search!=null){
			search.volver();
		}
		else{
			RelativeLayoutDestroy thumb=(RelativeLayoutDestroy)this.findViewWithTag(TAG_FONDO_THUMBS);
			if(thumb!=null) {
				this.closeThumbs();
			}
			else {
				if(((InicioActivity)this.getContext()).inicio.findViewWithTag(TAG_FONDO_SECCIONES)!=null) this.hideSections();
				else {
					if(this.findViewWithTag(TAG_AYUDA)!=null) this.cerrarAyuda();
					else {
						if(((InicioActivity)this.getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM")!=null) this.hideItem();
						else ((InicioActivity)this.getContext()).cerrarCatalogo();
					}
				}
			}
		}
	}
    
}
