/*
 * Builds a full-screen compose window: an optional title, a separator line, an editable field
 * limited to 140 characters with a live remaining-character counter, and Cancel and Accept buttons
 * side by side below the box. The box height is first estimated from a fixed sample string in the
 * field's font. RunVentanaMensaje, posted to run after layout, then resizes the box from the
 * field's actual line count and moves both buttons. Accept passes the field's text to
 * caller.aceptarTwitter; both buttons then go through cerrarAviso, which hides the soft keyboard
 * and animates the window out. Views are looked up by string tags.
 */
package es.quadatra.publicaciones.globales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.quadatra.publicaciones.R;

public class VentanaTwitter extends RelativeLayout {

	/**
	 * These tag strings equal the ones in VentanaMensaje, so a findViewWithTag with them on a
	 * shared parent matches either window.
	 */
	public static final String TAG_VENTANA_MENSAJE = "Ventana_mensaje_aviso";
	static final String TAG_CAJA_Aviso = "Caja_aviso";
	private static final String TAG_FONDO_Aviso = "Fondo_aviso";
	
	/*PARÁMETROS DE LA VENTANA*/
	protected int margen;
	protected static final int CON_alto_botones = 35;
	protected static final int CON_ancho_botones = 105;
	private static final int CON_size_exclamacion = 44;
	private static final String TAG_BOTON_Aceptar = "BotonAceptarTwitter";
	private static final String TAG_BOTON_Cancelar = "BotonCancelarTwitter";
	private static final String TAG_TOTAL_CARAC = "TextoTotalCaracteres";
	
	/**
	 * Receives the text when Accept is pressed; the constructor leaves it null, so it has to be
	 * assigned before the user can press Accept.
	 */
	public VentanaTwitterCaller caller;
	private int screenWidth;
	private int screenHeight;
	public VentanaTwitter(Context context, int width, int height, String title, String text) {
		super(context);
		screenWidth = width;
		screenHeight = height;
		setTag(TAG_VENTANA_MENSAJE);
		
		setClickable(true);
		
		int minWidth = (int) Math.min(Auxiliar.getDip(265),screenWidth*0.8);
		//Inicialmente la ventana queda fuera de la pantalla, por debajo
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		params.topMargin = screenHeight-1;
		this.setLayoutParams(params);
		
		//Calculamos el tamaño de la ventana del mensaje a partir del texto que nos enviaron
		int maxwidth = minWidth-(Auxiliar.getDip(3)*2);
		margen = Auxiliar.getDip(20);
		int alto =  margen + (Auxiliar.getDip(CON_size_exclamacion)/2);
		int ahEncabezado = 0;
		if(!"".equals(title)){
			ahEncabezado = Auxiliar.getTextHeight(title, maxwidth, 18, Auxiliar.getFontBold(context));
			alto +=ahEncabezado+ margen;
		}
		// Height is reserved for a fixed sample string measured at the field's width and text
		// size, not for the initial text, so the estimate does not depend on the text passed in.
		int altonueve = Auxiliar.getTextHeight("12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890", maxwidth, 16, Auxiliar.getFont(context));
		alto += altonueve + margen;	
		int ancho = minWidth;
		
		int left = Math.round((screenWidth - ancho)/2);
		int top = Math.round((screenHeight - (alto + margen + Auxiliar.getDip(CON_alto_botones)))/2);
		
		//Fondo Ventana de Mensaje
		ImageView fondo = new ImageView(context);
		fondo.setBackgroundColor(Color.BLUE);
		fondo.setTag(TAG_FONDO_Aviso);
		fondo.setBackgroundResource(R.drawable.degradado_fondo);	
		this.addView(fondo, new RelativeLayout.LayoutParams(this.getLayoutParams().width, this.getLayoutParams().height));
		
		//Cuadro de Fondo de la ventana de mensaje
		RelativeLayout box = new RelativeLayout(context);
		box.setTag("Caja_aviso");
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(ancho, alto);
		boxParams.leftMargin = left;
		boxParams.topMargin = top;
		box.setLayoutParams(boxParams);		
		this.addView(box);
		
		//Estilo de la caja del mensaje			
			GradientDrawable widgetCorners=new GradientDrawable();
	      	widgetCorners.setColor(Color.BLACK);
	      	widgetCorners.setCornerRadius((float) 20);
	      	widgetCorners.setStroke(Auxiliar.getDip(3), Color.parseColor("#818181"));	      	
      		box.setBackgroundDrawable(widgetCorners);      	
	      	
        //Titulo del mensaje
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(!"".equals(title)){
			TextView titulo = new TextView(context);
			titulo.setTag("titulo_ventana_mensaje");
			titulo.setMaxWidth(maxwidth); //margen izquierdo y derecho
			paramsTitle.topMargin = (Auxiliar.getDip(CON_size_exclamacion))/2;
			paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titulo.setGravity(Gravity.CENTER);
			titulo.setTextColor(Color.parseColor("#61e7ff"));
			titulo.setText(title);
			titulo.setTypeface(Auxiliar.getFontBold(context));
			titulo.setTextSize(18);
			box.addView(titulo, paramsTitle);
		}	
		//Separador entre el titulo y los textos
		Context c = getContext();
		View separador = new View(c);
		double sepwidth= boxParams.width * 0.80;
		int sepHeight 	= Auxiliar.getDip(2);
		RelativeLayout.LayoutParams paramSeparador= new RelativeLayout.LayoutParams((int)sepwidth,sepHeight);
		paramSeparador.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The separator is 80% of the box width and getDip(2) high, centred in the margen gap
		// under the title: with title offset 22, margen 20, sepHeight 2 and title height 24, its
		// top is 22 + 9 + 24 = 55, midway between 46 and the text's top at 66. Without a title,
		// both offsets are 0, so it sits (margen - sepHeight) / 2 from the box top.
		paramSeparador.topMargin = paramsTitle.topMargin + ((margen-sepHeight)/2) + ahEncabezado;
		separador.setBackgroundColor(Color.parseColor("#61e7ff"));
		box.addView(separador,paramSeparador);		
		
		//Caja de textos
		
		
				
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(!"".equals(title)){
			paramsText.topMargin = paramsTitle.topMargin +  margen + ahEncabezado;
		}else{
			paramsText.topMargin = (Auxiliar.getDip(CON_size_exclamacion))/2;
		}
		paramsText.leftMargin = Auxiliar.getDip(3);
		
		paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		// ActionEditText keeps the keyboard's Done action available for this multi-line field; at
		// most 5 lines are shown, and the LengthFilter stops input past 140 characters.
		ActionEditText textmensaje = new ActionEditText(context);
		textmensaje.setMaxLines(5);	
		textmensaje.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		textmensaje.setBackgroundColor(Color.BLACK);
		textmensaje.setTag("descripcion_ventana_mensaje");
		textmensaje.setMaxWidth(maxwidth); //margen izquierdo y derecho
		textmensaje.setText(text);
		textmensaje.setTextSize(16);
		textmensaje.setTextColor(Color.WHITE);
		textmensaje.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Done only hides the keyboard; the text is sent only through the Accept button.
		textmensaje.setOnEditorActionListener(new DoneOnEditorActionListener());
		// Registered after setText, so the initial text does not trigger it while the counter
		// view, added further down, does not exist yet. Each later edit shows 140 minus the
		// length; for example, 25 characters give 115.
		textmensaje.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				((TextView)findViewWithTag(TAG_TOTAL_CARAC)).setText((140-s.length())+"");
			}
		});
		
		
		
		box.addView(textmensaje, paramsText);
		
		TextView totalCaract = new TextView(context);
		totalCaract.setTag(TAG_TOTAL_CARAC);
		// The counter starts from the length of the field, which the filter has already cut to 140.
		int total_car = 140-textmensaje.getText().length();
		totalCaract.setText(total_car+"");
		totalCaract.setTextColor(Color.parseColor("#61e7ff"));
		RelativeLayout.LayoutParams  paramTextCarac= new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramTextCarac.addRule(RelativeLayout.ALIGN_BOTTOM);
		paramTextCarac.addRule(RelativeLayout.ALIGN_RIGHT);
		paramTextCarac.setMargins(Auxiliar.getDip(15), Auxiliar.getDip(5), 0, 0);
		box.addView(totalCaract, paramTextCarac);
		
		//Botón Cancelar de la ventana Twitter
		ImageView boton = new ImageView(context);
		boton.setTag(TAG_BOTON_Cancelar);
		boton.setBackgroundResource(R.drawable.aviso_boton_cancelar);
		RelativeLayout.LayoutParams paramsboton = new RelativeLayout.LayoutParams(Auxiliar.getDip(CON_ancho_botones), Auxiliar.getDip(CON_alto_botones));
		// Buttons split the leftover width into three equal gaps, (box width - 2 × button width) /
		// 3; with a 265-pixel box and 105-pixel buttons the gap is 18, so Cancel starts at left +
		// 18 and Accept at left + 18 + 105 + 18 = left + 141.
		paramsboton.leftMargin = boxParams.leftMargin + ((boxParams.width- (2*Auxiliar.getDip(CON_ancho_botones)))/3);
		paramsboton.topMargin = top + alto + margen;
		boton.setLayoutParams(paramsboton);
		boton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cerrarAviso();				
			}
		});
		this.addView(boton);
		
		//Botón Aceptar del mensaje
		ImageView boton1 = new ImageView(context);
		boton1.setTag(TAG_BOTON_Aceptar);
		boton1.setBackgroundResource(R.drawable.aviso_boton);
		RelativeLayout.LayoutParams paramsboton1 = new RelativeLayout.LayoutParams(Auxiliar.getDip(CON_ancho_botones), Auxiliar.getDip(CON_alto_botones));
		paramsboton1.leftMargin = paramsboton.leftMargin + Auxiliar.getDip(CON_ancho_botones)+ ((boxParams.width- (2*Auxiliar.getDip(CON_ancho_botones)))/3);
		paramsboton1.topMargin = paramsboton.topMargin;
		boton1.setLayoutParams(paramsboton1);
		boton1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {	
				// The field is read by tag at click time, so the latest edits are included, and
				// caller gets the text before the window closes.
				EditText texto = (EditText) findViewWithTag( "descripcion_ventana_mensaje");
				caller.aceptarTwitter(texto.getText().toString());
				cerrarAviso();				
			}
		});
		this.addView(boton1);
		
		//Relayout de Mensaje, para ajustar el tamaño al contenido
    	this.postDelayed(new RunVentanaMensaje(), 100);
		
	}
	class ActionEditText extends EditText{

		public ActionEditText(Context context) {
			super(context);
		}
		 public ActionEditText(Context context, AttributeSet attrs)
		    {
		        super(context, attrs);
		    }
		    public ActionEditText(Context context, AttributeSet attrs, int defStyle)
		    {
		        super(context, attrs, defStyle);
		    }
		    @Override
		    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
		    {             
		        InputConnection conn = super.onCreateInputConnection(outAttrs);
		        // The framework sets IME_FLAG_NO_ENTER_ACTION for multi-line fields, which makes
		        // the keyboard show Enter instead of the configured action; clearing it after
		        // super has filled outAttrs lets IME_ACTION_DONE appear.
		        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		        return conn;
		    }
		
	}
	public void animateIn(){
		Auxiliar.animate(VentanaTwitter.this, 0, 0);
	}

	protected void cerrarAviso(){
		// The soft keyboard is hidden with this view's window token before the removal animation
		// starts.
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
		Auxiliar.animateRemove(VentanaTwitter.this, 0, screenHeight, (ViewGroup)getParent());
	}
	
	/**
	 * Same re-centring as in the message window, without an icon: both buttons keep the three-gap
	 * split of paramsCaja.width below the box, and the new params for this view carry no top
	 * margin.
	 */
	public void rotate(int width, int height){
		screenWidth = width;
		screenHeight = height;
		View fondoMensaje = this.findViewWithTag(TAG_FONDO_Aviso);
		RelativeLayout caja = (RelativeLayout)findViewWithTag(TAG_CAJA_Aviso);	
		this.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
		fondoMensaje.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
		MarginLayoutParams paramsCaja = (MarginLayoutParams) caja.getLayoutParams();
		paramsCaja.leftMargin = (screenWidth - caja.getWidth())/2;
		paramsCaja.topMargin = (screenHeight - caja.getHeight())/2;
		
		RelativeLayout.LayoutParams paramsboton = (RelativeLayout.LayoutParams) this.findViewWithTag(TAG_BOTON_Cancelar).getLayoutParams();
		paramsboton.leftMargin = paramsCaja.leftMargin + ((paramsCaja.width- (2*Auxiliar.getDip(CON_ancho_botones)))/3);
		paramsboton.topMargin = paramsCaja.topMargin + paramsCaja.height + margen;
		
		RelativeLayout.LayoutParams paramsboton1 = (RelativeLayout.LayoutParams) this.findViewWithTag(TAG_BOTON_Aceptar).getLayoutParams();
		paramsboton1.leftMargin = paramsboton.leftMargin + Auxiliar.getDip(CON_ancho_botones)+ ((paramsCaja.width- (2*Auxiliar.getDip(CON_ancho_botones)))/3);
		paramsboton1.topMargin = paramsboton.topMargin;
			
		//Relayout de Mensaje, para ajustar el tamaño al contenido
		this.postDelayed(new RunVentanaMensaje(), 100);
		
	}
	
	/**
	 * 
	 * Recalcula las posiciones de los elementos de la ventana una vez insertado el el dibujo del texto
	 *
	 */
	class RunVentanaMensaje implements Runnable{
		/**
		 * Rebuilds the box height from the field's laid-out line count times its line height; a
		 * title always counts as five of its line heights plus a margen. With a 24-pixel title
		 * line, margen 20 and three 19-pixel text lines: header 22 + 120 + 20 = 162, total 162 +
		 * 57 + 20 = 239.
		 */
		@Override
		public void run() {
			TextView textMensaje = (TextView)findViewWithTag("descripcion_ventana_mensaje");
			int lineCount = textMensaje.getLineCount();
			int lineHeight = textMensaje.getLineHeight();
			final int altoTexto = lineCount*lineHeight;
			int altoTitulo = 0;
			TextView titulo = (TextView)findViewWithTag("titulo_ventana_mensaje");
			if(titulo!=null){
				altoTitulo = 5*titulo.getLineHeight();
			}
			int altoHeader = Auxiliar.getDip(CON_size_exclamacion)/2;
			//Si existe titulo debemos incluirlo en la composicionde la altura
			if(altoTitulo>0) altoHeader += altoTitulo + margen;
			final int altoMensaje = altoHeader + altoTexto + margen;
			
			int top;				
			
			RelativeLayout caja = (RelativeLayout)findViewWithTag(TAG_CAJA_Aviso);	
			RelativeLayout.LayoutParams paramsCaja = (RelativeLayout.LayoutParams) caja.getLayoutParams();
			paramsCaja.height = altoMensaje;
			paramsCaja.topMargin = top = Math.round((screenHeight - (altoMensaje + margen + Auxiliar.getDip(CON_alto_botones)))/2);
			caja.requestLayout();
			
			
			// Accept is placed one margen below the resized box, and Cancel then copies its top so
			// the two stay aligned.
			View botonAceptar = findViewWithTag(TAG_BOTON_Aceptar);
			MarginLayoutParams paramsboton = (MarginLayoutParams) botonAceptar.getLayoutParams();
			paramsboton.topMargin = top + altoMensaje + margen;
			botonAceptar.requestLayout();
			
			//Botón Cancelar, alineado con el botón Aceptar
			View boton1 = findViewWithTag(TAG_BOTON_Cancelar);
			MarginLayoutParams paramsboton1 = (MarginLayoutParams) boton1.getLayoutParams();
			paramsboton1.topMargin = paramsboton.topMargin;
			boton1.requestLayout();
		}
    }
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		  @Override
		  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    // Only the Done action is consumed after hiding the keyboard; returning false for any
		    // other action leaves it to default handling.
		    if (actionId == EditorInfo.IME_ACTION_DONE) {
		    	InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		      return true;
		    }
		    return false;
		  }
		}
	
	
}
