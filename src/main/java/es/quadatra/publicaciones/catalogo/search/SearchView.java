/*
 * Builds a full-screen search screen: a top bar with a back button, a text field and a search
 * button, above a scrolling results area with a centred progress spinner. doSearch builds a query
 * URL from the field text and idSearch, clears the previous results and starts the DoSearch task,
 * which downloads and parses XML into listaResultados on a background thread. onPostExecute then
 * calls finDoSearch, which re-enables input and renders one clickable row with a page thumbnail
 * for each result. miDoSearch is non-null while a task is pending and blocks new searches. Tapping
 * a row or the back button reports to the parent, which must be a CatalogoView.
 */
package es.quadatra.publicaciones.catalogo.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.catalogo.CatalogoView;
import es.quadatra.publicaciones.catalogo.PageThumb;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;
import es.quadatra.publicaciones.globales.XMLFunctions;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchView extends LinearLayout {
	/**
	 * Set by doSearch and cleared by finDoSearch or free; while it is set, doSearch returns at
	 * once, so only one search task runs per view.
	 */
	public DoSearch miDoSearch; 	// controla si se esta realizando una busqueda ahora mismo
	static final String TAG_LOG = "SearchView";
	private final String TAG_LOADING = "loading";
	private final String TAG_BOTON_BUSCAR = "BotonBuscar"; 
	
	/**
	 * widthSearch and heightSearch are the divisors in gotoPageSearch that turn a hit's x, y,
	 * ancho and alto into fractions: x = 200 with widthSearch 800 gives 0.25. A double divided by
	 * an int zero yields Infinity or NaN rather than an exception.
	 */
	public int widthSearch = 0;
	public int heightSearch = 0;
	/**
	 * Sent, escaped, as the idproject parameter of every query.
	 */
	public String idSearch = "";
	
	/**
	 * Thumbnail URL template: every "%i" is replaced by the result's page number in finDoSearch.
	 */
	public String urlThumb = "";
	/**
	 * Aspect ratio of the page thumbnails. widthThumb is a divisor in integer arithmetic while
	 * rows are rendered, so it must be non-zero before any search returns results.
	 */
	public int widthThumb = 0;
	public int heightThumb = 0;
	/**
	 * Passed unchanged to each PageThumb.
	 */
	public boolean online = false;
	/**
	 * First folder name handed to each PageThumb, followed by "thum".
	 */
	public String catalogoId = "";
	
	/**
	 * Query of the last search started; shown in the results header and passed on to searchResult.
	 */
	public String cadenaBuscada = "";
	/**
	 * Kept as a field so volver and the enable/disable steps reach the field without a tag lookup;
	 * free sets it to null.
	 */
	EditText editText = null;
	
	// url del servicio de busqueda
	static final String urlSearch = "http://busqueda.example/busqueda/searchiPad.php?cadena=";
	
	/**
	 * Filled by DoSearch on a background thread and read on the UI thread in finDoSearch; each
	 * result row's view id is its index in this list.
	 */
	public ArrayList<SearchResultado> listaResultados;
	
	/**
	 * A non-empty cadena is searched at once; idpaginas becomes idSearch.
	 */
	public SearchView(Context context, String cadena, String idpaginas) {
		super(context);
		this.cadenaBuscada = cadena;
		this.idSearch = idpaginas;
		
		// creo la barra con el campo y el boton
		setBackgroundColor(Color.BLACK);
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listaResultados = new ArrayList<SearchResultado>();
		
		RelativeLayout barra = new RelativeLayout(getContext());
		barra.setBackgroundColor(Color.GREEN);
		Bitmap bgbarra = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_barra);
		BitmapDrawable fondo = new BitmapDrawable(getResources(), bgbarra);
		fondo.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		barra.setBackgroundDrawable(fondo);
		barra.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)));
		addView(barra);
		
		// el boton de volver
		ImageView botonVolver = new ImageView(getContext());
		botonVolver.setBackgroundResource(R.drawable.boton_volver);
		botonVolver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	volver();
            }
        });
		RelativeLayout.LayoutParams s = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		s.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        barra.addView(botonVolver, s);
        
        
        // en campo de texto
        editText = new EditText(getContext());
        editText.setTag("TEXTO");
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackgroundResource(R.drawable.background_search_text);
        editText.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams sText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Keeps 44 + 10 dip free at each side, where the back button sits on the left and the
        // search button on the right.
        sText.leftMargin = (Auxiliar.getDip(44) + Auxiliar.getDip(10));
        sText.rightMargin = (Auxiliar.getDip(44) + Auxiliar.getDip(10));
        sText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        sText.addRule(RelativeLayout.ALIGN_RIGHT);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        editText.setTextColor(Color.WHITE);
        barra.addView(editText, sText);
        // The keyboard's search or done key starts the same search as the button; returning true
        // consumes the action, and any other action is left to the default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	            	doSearch();
	            	return true;
	            }
	            return false;
	        }
        });
        
        
        // y por ultimo el boton de buscar
        ImageView botonBuscar = new ImageView(getContext());
        botonBuscar.setTag(TAG_BOTON_BUSCAR);
        botonBuscar.setBackgroundResource(R.drawable.boton_busqueda);
        RelativeLayout.LayoutParams ss = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ss.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ss.addRule(RelativeLayout.CENTER_VERTICAL);
        botonBuscar.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				doSearch(); //se hara cuando el usuario quiera hacerlo
			}
        });
		barra.addView(botonBuscar, ss);

		
		// contenedor para resultados y progress dialog
		RelativeLayout contenedor = new RelativeLayout(getContext());
		contenedor.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contenedor);
        
		// el layout donde incluiremos los resultados
		ScrollView resultados = new ScrollView(getContext());
		resultados.setTag("RESULTADOS");
		resultados.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contenedor.addView(resultados);
		
		// el indicador de progreso
		ProgressBar bar = new ProgressBar(getContext());
		// Starts hidden; doSearch shows it and finDoSearch hides it again.
		bar.setTag(TAG_LOADING);
		RelativeLayout.LayoutParams sss = new RelativeLayout.LayoutParams(70, 70);
		sss.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setVisibility(View.INVISIBLE);
		contenedor.addView(bar, sss);
		
		// compruebo si he recibido una cadena a buscar
		if (this.cadenaBuscada != "") {
			editText.setText(this.cadenaBuscada);
			doSearch();
		}
	}
	
	/**
	 * Gives the field focus and asks for the soft keyboard implicitly.
	 */
	public void focusEditText() {
		EditText texto = (EditText)findViewWithTag("TEXTO");
		texto.requestFocus();
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService (Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(texto, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Puts cadena into the field and searches; if a search is already running, doSearch drops the
	 * request, but the field text still changes.
	 */
	public void doSearchWithString(String cadena) {
		EditText texto = (EditText)findViewWithTag("TEXTO");
		
		// metemos el texto en el editText
		texto.setText(cadena);
		
		doSearch();
		// esperamos para cerrar el teclado
		HideSoftInput h = new HideSoftInput();
		h.view = this;
		postDelayed(h, 250);	
	}
	
	// esta funcion marca el inicio de una busqueda
	// hace las llamadas pertienentes para obtener y cargar los datos
	public void doSearch() {
		// Calls made while a task is pending are dropped, not queued.
		if (miDoSearch != null) return;
		
		// Cleared before the blank check, so a blank query leaves no earlier query in this field.
		cadenaBuscada = "";
		
		ScrollView resultados = (ScrollView)findViewWithTag("RESULTADOS");
		EditText texto = (EditText)findViewWithTag("TEXTO");

		final String cadena = texto.getText().toString();
		
		// cerramos el teclado
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(texto.getWindowToken(), 0);
		
		// For a blank or whitespace-only query, the keyboard is hidden but there is no spinner,
		// request or clearing, so the previous results stay on screen.
		if (cadena.trim().equals("")) return;
		
		// iniciamos el loading y nos conectamos
		findViewWithTag(TAG_LOADING).setVisibility(View.VISIBLE);
		
		cadenaBuscada = cadena;
		// The query is trimmed and escaped, and idSearch is escaped too: a field holding "  café "
		// yields cadena=caf%E9 followed by &idproject= and the escaped id.
		String urlBusqueda = urlSearch+convertirUrl(cadena.trim())+"&idproject="+convertirUrl(idSearch);
		
		// eliminamos posibles referencias a thumbs
		clearResultados();
		
		// borramos la lista de resultados anterior
		listaResultados.clear();
		
		// borramos los resultados anteriores
		resultados.removeAllViews();
				
		// no permitiremos que se sobree por nachas una anterior
		editText.setEnabled(false);
		// Re-enabled together with the text field in finDoSearch.
		findViewWithTag(TAG_BOTON_BUSCAR).setEnabled(false);
		
		// y finalmente hacemos la transaccion XML para extraer datos
		miDoSearch = new DoSearch();
		 // permitimos el uso de varios procesos en segundo plano	
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 miDoSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlBusqueda);
		 }
		 else {
			 miDoSearch.execute(urlBusqueda);
		 }
	}
	
	// sera llamada desde DoSearch ya sea porque se ha encontrado algo o no
	public void finDoSearch() {
		// Cleared first, so a new search can be started from here on.
		miDoSearch = null;
		
		editText.setEnabled(true);
		findViewWithTag(TAG_BOTON_BUSCAR).setEnabled(true);
		
		findViewWithTag(TAG_LOADING).setVisibility(View.INVISIBLE);
		
		// si no encontro nada no tiene sentido inicial el resto
		if (listaResultados.size() == 0)
	    	Auxiliar.showError(getContext(), "", "Su búsqueda no produjo resultados");
		else {
			ScrollView resultados = (ScrollView)findViewWithTag("RESULTADOS");
			
			// vamos preparando el general de lo resultados
			LinearLayout contenedorTotal = new LinearLayout(getContext());
			contenedorTotal.setPadding(10, 10, 10, 10);
			contenedorTotal.setOrientation(LinearLayout.VERTICAL);
			// A ScrollView accepts one child, so the header, the separators and all rows go into
			// this vertical container.
			resultados.addView(contenedorTotal);
			
			RelativeLayout cabeceraResultado = new RelativeLayout(getContext());
			cabeceraResultado.setPadding(10, 10, 10, 10);
			cabeceraResultado.setBackgroundColor(Color.WHITE);
			contenedorTotal.addView(cabeceraResultado, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			ImageView logo = new ImageView(getContext());
			logo.setBackgroundResource(R.drawable.lupa_resultado);
			RelativeLayout.LayoutParams slogo = new RelativeLayout.LayoutParams(Auxiliar.getDip(20), Auxiliar.getDip(20));
			slogo.addRule(RelativeLayout.CENTER_VERTICAL);
	        cabeceraResultado.addView(logo, slogo);
			
			TextView textoBuscado = new TextView(getContext());
			// Fixed id so that the highlighted query can be placed with RIGHT_OF; the rows below
			// use ids 0..n-1.
			textoBuscado.setId(10301); // id que usare luego
	        RelativeLayout.LayoutParams stext = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        stext.leftMargin = (10+Auxiliar.getDip(20));
	        stext.addRule(RelativeLayout.CENTER_VERTICAL);
	        textoBuscado.setTextSize(16);
	        textoBuscado.setTypeface(Auxiliar.getFontBold(getContext()));
	        textoBuscado.setTextColor(Color.parseColor("#151515"));
	        textoBuscado.setText("Resultados para: ");
	        cabeceraResultado.addView(textoBuscado, stext);
	        
	        
	    	TextView textoBuscadoResaltado = new TextView(getContext());
	    	RelativeLayout.LayoutParams stexts = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        stexts.addRule(RelativeLayout.CENTER_VERTICAL);
	        stexts.addRule(RelativeLayout.RIGHT_OF, 10301);
	    	textoBuscadoResaltado.setTextSize(16);
	    	textoBuscadoResaltado.setTypeface(Auxiliar.getFontBold(getContext()));
	    	// Shows the query as typed, untrimmed.
	    	textoBuscadoResaltado.setText(cadenaBuscada);
	    	textoBuscadoResaltado.setTextColor(Color.parseColor("#ce473e"));
	    	cabeceraResultado.addView(textoBuscadoResaltado, stexts);

	        
	        
	        // y ponemos una separacion
	        View separador = new View(getContext());
	        separador.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(1)));
	        separador.setBackgroundColor(Color.rgb(51, 51, 51));
	        contenedorTotal.addView(separador);
			
			
			
			// ahora vamos cargando grafica y texto con los datos recibidos
			for(int i = 0; i < listaResultados.size(); i++) {
				
				// obtenemos todos los datos en variables para facilitar posteriores lecturas
				int pagina = listaResultados.get(i).pagina;
				String titulo = listaResultados.get(i).titulo;
				int relevancia = listaResultados.get(i).relevancia;
				
				LinearLayout cuadroResultados = new LinearLayout(getContext());
				// The id doubles as the index into listaResultados, which the click handler and
				// clearResultados both rely on.
				cuadroResultados.setId(i);
				cuadroResultados.setPadding(10, 10, 10, 10);
				LayoutParams s = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				cuadroResultados.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
			            // v.getId() is the row's index i in the list.
			            gotoPageSearch(v.getId());
					}
				});
				
				// y lo pintamos claro u oscuro
				if (i%2 == 0)
					cuadroResultados.setBackgroundColor(Color.WHITE);
				else 
					cuadroResultados.setBackgroundColor(Color.parseColor("#e7e7e7"));
				contenedorTotal.addView(cuadroResultados, s);

				
				// borde del thumb
				int border = Auxiliar.getDip(4);	
				
				// calculamos aqui el ancho y alto del thumb para que PageThumb lo cargue ya correctamente
				// width = 94 dips  heigth = 125 dips
				int wThumb = Auxiliar.getDip(94)-border;
				// Keeps the page aspect ratio using integer division: with wThumb 90, border 4,
				// heightThumb 1000 and widthThumb 750, hThumb = 1000*90/750 + 4 = 124.
				int hThumb = heightThumb*wThumb/widthThumb + border;
				
				// A template ending in "%i.jpg" with pagina 12 yields a path ending in "12.jpg".
				String rutaThumb = urlThumb.replace("%i", ""+pagina);

				String carpetas[] = new String[2];
				carpetas[0] = catalogoId;
				carpetas[1] = "thum";
				
				PageThumb thumb = new PageThumb(getContext(), -1, rutaThumb, wThumb, hThumb, online, carpetas);
		        thumb.borderWidth = border;
		        thumb.borderColor = "#363636";
		        thumb.getImage(); //para forzar la carga
		        // clearResultados finds the thumbnail by this tag.
		        thumb.setTag("TAG_THUMB");
		        // The slot is 94 x 125 dip, while the image was sized to wThumb x hThumb.
		        cuadroResultados.addView(thumb, Auxiliar.getDip(94), Auxiliar.getDip(125));
		        
		        LinearLayout cuadroTextos = new LinearLayout(getContext());
		        cuadroTextos.setPadding(20, 10, 5, 10);
		        cuadroTextos.setOrientation(LinearLayout.VERTICAL);
		        cuadroResultados.addView(cuadroTextos);

		        TextView textoRelevancia = new TextView(getContext());
		        textoRelevancia.setTextColor(Color.RED);
		        textoRelevancia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);		        
		        textoRelevancia.setTypeface(Typeface.DEFAULT_BOLD);
		        // relevancia 87 and pagina 12 give "[87 %] Página: 12".
		        textoRelevancia.setText("["+relevancia+" %] Página: "+pagina);
		        cuadroTextos.addView(textoRelevancia);
		        
		        TextView textoTitulo = new TextView(getContext());
		        textoTitulo.setTextColor(Color.BLACK);
		        textoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		        textoTitulo.setText(titulo);
		        cuadroTextos.addView(textoTitulo);
		        
		        // y ponemos una separacion
		        View separador2 = new View(getContext());
		        separador2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(1)));
		        separador2.setBackgroundColor(Color.rgb(51, 51, 51));
		        contenedorTotal.addView(separador2);
			}
		}
	}
	
	
	// limpia todas las referencias a thumbs
	private void clearResultados() {
		// Looks up ids 0..size-1 in the whole view tree, so it must run while the list still holds
		// one entry per displayed row.
		for(int i = 0; i < listaResultados.size(); i++) {
			LinearLayout c = (LinearLayout)findViewById(i);
			// A search still under way adds results that have no view yet.
			if (c == null) continue;
			PageThumb thumb = (PageThumb)c.findViewWithTag("TAG_THUMB");
			// cancela, la precarga y libera la referencia al bitmap
			thumb.free();
		}
	}
	
	// libera las referencias
	public void free() {
		// cancel(true) interrupts the task, and a cancelled AsyncTask gets no onPostExecute, so
		// finDoSearch does not run afterwards. After free the list and editText are null, so
		// doSearch, finDoSearch and volver must not be called again.
		if (miDoSearch != null) {
			miDoSearch.cancel(true);
		}
		miDoSearch = null;
		editText = null;
		
		// Runs before the list is cleared because it uses the list size to find the rows.
		clearResultados();
		listaResultados.clear();
		listaResultados = null;
	}
	
	// baja el layout correspondiente y abre la pagina en la posicion adecuada
	private void gotoPageSearch(int posicion) {
		// nos colocamos en la categoria y la posicion correcta
		CatalogoView pagcontent = (CatalogoView)getParent();
		int pagina = listaResultados.get(posicion).pagina;
		pagcontent.searchResult(
				pagina, 
				(listaResultados.get(posicion).x/widthSearch),
				(listaResultados.get(posicion).y/heightSearch),
				(listaResultados.get(posicion).ancho/widthSearch),
				(listaResultados.get(posicion).alto/heightSearch),
				cadenaBuscada);
	}

	// cuando se quiere volver atras
	public void volver() {
		// Uses editText's window token, so it has to run before free. The parent CatalogoView is
		// then asked to close the search.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		
		// informamos al padre
		CatalogoView pagcontent = (CatalogoView)getParent();
		pagcontent.cerrarBusqueda();
	}

	// codifica para la url los caracteres especiales de la cadena
	private String convertirUrl(String caracteres) {
		String nuevaCadena = caracteres.replaceAll("ñ", "%F1");
		nuevaCadena = nuevaCadena.replaceAll("ç", "%E7");
		nuevaCadena = nuevaCadena.replaceAll("á", "%E1");
		nuevaCadena = nuevaCadena.replaceAll("é", "%E9");
		nuevaCadena = nuevaCadena.replaceAll("í", "%ED");
		nuevaCadena = nuevaCadena.replaceAll("ó", "%F3");
		nuevaCadena = nuevaCadena.replaceAll("ú", "%FA");
		nuevaCadena = nuevaCadena.replaceAll("Ñ", "%D1");
		nuevaCadena = nuevaCadena.replaceAll("Ç", "%C7");
		nuevaCadena = nuevaCadena.replaceAll("Á", "%C1");
		nuevaCadena = nuevaCadena.replaceAll("É", "%C9");
		nuevaCadena = nuevaCadena.replaceAll("Í", "%CD");
		nuevaCadena = nuevaCadena.replaceAll("Ó", "%D3");
		nuevaCadena = nuevaCadena.replaceAll("Ú", "%DA");
		nuevaCadena = nuevaCadena.replaceAll("\"", "%22");
		nuevaCadena = nuevaCadena.replaceAll(" ", "%20");
		nuevaCadena = nuevaCadena.replaceAll("/", "%2F");
		nuevaCadena = nuevaCadena.replaceAll(":", "%3A");
		nuevaCadena = nuevaCadena.replaceAll("=", "%3D");
		nuevaCadena = nuevaCadena.replaceAll("'", "%27");
		nuevaCadena = nuevaCadena.replaceAll("@", "%40");
		nuevaCadena = nuevaCadena.replaceAll("&", "%26");
		nuevaCadena = nuevaCadena.replaceAll("~", "%7E");
		
		return nuevaCadena;
	}
	
	//-------------------------------------------------------------------------------------------
	// RUN
	//-------------------------------------------------------------------------------------------
	class HideSoftInput implements Runnable {
		protected View view;

		public void run() {
	        EditText texto = (EditText)view.findViewWithTag("TEXTO");
	    	InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService (Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(texto.getWindowToken(), 0);
		}
	}
	
	
	//-------------------------------------------------------------------------------------------
	// ASYNC TASKS
	//-------------------------------------------------------------------------------------------
	class DoSearch extends AsyncTask<String, Void, Void> {
	        @Override
	        protected Void doInBackground(String... s) {
	        	String xml;
	        	
	        	try {
	        		// An IllegalArgumentException from the download ends the task with the list
	        		// left empty.
	        		xml = XMLFunctions.getXML(s[0]);	
	        	}
	        	catch(IllegalArgumentException e) {
	        		return null;
	        	}
	        	
	        	// compruebo el valor de lo contenido que contiene
	        	if (xml != "") {
	
	        		Document doc = XMLFunctions.XMLfromString(xml);
	        		// An unparsable reply ends the task the same way as no results.
	        		if (doc == null) return null;
	        		
	        		NodeList nodes = doc.getElementsByTagName("resultado");
	        		// For each resultado element, the title comes from its child texto, and the
	        		// numbers come from attributes. A missing attribute makes getNamedItem return
	        		// null and the call throw, and a non-numeric value makes valueOf throw.
	        		for (int i = 0; i < nodes.getLength(); i++) {
            			SearchResultado resultado = new SearchResultado();

            			Node nNode = nodes.item(i);
            			
            			// la información la extraremos de los valores
            			
            			// CADENA DE BUSQUEDA
            			Element e = (Element)nodes.item(i);
            			// The child's text goes through convierteAcentos before being stored as
            			// the title.
            			resultado.titulo = XMLFunctions.convierteAcentos(getTagValue("texto", e));
            			
            			// las variables las recoje de los atributos
            			// RELEVANCIA
            			resultado.relevancia = Integer.valueOf(nNode.getAttributes().getNamedItem("relevancia").getNodeValue());
            			// PAGINA
            			resultado.pagina = Integer.valueOf(nNode.getAttributes().getNamedItem("pagina").getNodeValue());
            			// X
            			resultado.x = Double.valueOf(nNode.getAttributes().getNamedItem("x").getNodeValue());
            			// Y
            			resultado.y = Double.valueOf(nNode.getAttributes().getNamedItem("y").getNodeValue());
            			// ANCHO
            			resultado.ancho = Double.valueOf(nNode.getAttributes().getNamedItem("ancho").getNodeValue());
            			// ALTO
            			resultado.alto = Double.valueOf(nNode.getAttributes().getNamedItem("alto").getNodeValue());
            			
            			// guardamos esta busqueda
            			listaResultados.add(resultado);

	            	}
	        	}
	        	
	        	return null;
	        }
	        
	        @Override
	        protected void onPostExecute(Void result) {
	        	finDoSearch();
	        }
	            
	        /**
	         * Returns the text of the first child of the first sTag descendant. If there is no
	         * such element, or it is empty, item(0) returns null and the next call throws
	         * NullPointerException.
	         */
	        private String getTagValue(String sTag, Element eElement) {
	        	NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
	        	Node nValue = nlList.item(0);
	        	return nValue.getNodeValue();
	        }
	}
}
