/*
 * Builds a full-screen modal notice inside this RelativeLayout: a background layer, a rounded
 * black box with an optional title and the message text, an exclamation icon over the box's
 * top-right corner and an accept button below it, all placed by pixel margins. The constructor
 * estimates the box height with Auxiliar.getTextHeight, then posts RunVentanaMensaje to resize the
 * box and move the icon and button from the laid-out TextViews. Children are found again by string
 * tags, which rotate and the runnable rely on. The accept button calls cerrarAviso, which hands
 * the view and its parent to Auxiliar.animateRemove.
 */
package es.quadatra.publicaciones.globales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.quadatra.publicaciones.R;

public class VentanaMensaje extends RelativeLayout {


	public static final String TAG_VENTANA_MENSAJE = "Ventana_mensaje_aviso";
	static final String TAG_CAJA_Aviso = "Caja_aviso";
	private static final String TAG_FONDO_Aviso = "Fondo_aviso";
	
	/*PARÁMETROS DE LA VENTANA*/
	protected int margen;
	protected static final int CON_alto_botones = 35;
	protected static final int CON_ancho_botones = 105;
	private static final int CON_size_exclamacion = 44;
	static final String TAG_BOTON_Aviso = "Boton_aviso";
	private static final String TAG_EXCLAMACION_IMAGEN = "ImagenExclamacion";
	
	/**
	 * Screen size in pixels; rotate replaces it and cerrarAviso and RunVentanaMensaje read it, so
	 * it must match the parent's current size.
	 */
	private int screenWidth;
	private int screenHeight;
	public VentanaMensaje(Context context, int width, int height, String title, String text) {
		super(context);
		screenWidth = width;
		screenHeight = height;
		setTag(TAG_VENTANA_MENSAJE);
		
		// A clickable full-screen view consumes touches, so taps outside the box do not reach
		// views underneath.
		setClickable(true);
		
		// Box width is the smaller of getDip(265) and 80% of the screen width; with getDip(265) =
		// 530 on a 480-pixel-wide screen, 384 wins.
		int minWidth = (int) Math.min(Auxiliar.getDip(265),screenWidth*0.8);
		//Inicialmente la ventana queda fuera de la pantalla, por debajo
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		params.topMargin = screenHeight-1;
		this.setLayoutParams(params);
		
		//Calculamos el tamaño de la ventana del mensaje a partir del texto que nos enviaron
		int maxwidth = minWidth-(Auxiliar.getDip(3)*2);
		margen = Auxiliar.getDip(20);
		// Estimated height is a margen plus half the icon size, then the title height and a margen
		// when there is a title, then the text height and a margen; text is measured at the box
		// width minus the two 3-dip borders, with sizes 15 and 16 matching the TextViews below.
		int alto =  margen + (Auxiliar.getDip(CON_size_exclamacion)/2);
		int ahEncabezado = 0;
		// Only the empty string means no title; null is not equal to it and takes the title path.
		if(!"".equals(title)){
			ahEncabezado = Auxiliar.getTextHeight(title, maxwidth, 15, Auxiliar.getFontBold(context));
			alto +=ahEncabezado+ margen;
		}
		int altotext = Auxiliar.getTextHeight(text, maxwidth, 16, Auxiliar.getFont(context));
		alto += altotext + margen;		
		int ancho = minWidth;
		
		int left = Math.round((screenWidth - ancho)/2);
		// Centres the box, the gap and the button row together: with screen height 800, alto 300,
		// margen 40 and button height 70, top is (800 - 410) / 2 = 195.
		int top = Math.round((screenHeight - (alto + margen + Auxiliar.getDip(CON_alto_botones)))/2);
		
		//Fondo Ventana de Mensaje
		ImageView fondo = new ImageView(context);
		fondo.setBackgroundColor(Color.BLUE);
		fondo.setTag(TAG_FONDO_Aviso);
		fondo.setBackgroundResource(R.drawable.degradado_fondo);	
		this.addView(fondo, new RelativeLayout.LayoutParams(this.getLayoutParams().width, this.getLayoutParams().height));
		
		//Cuadro de Fondo de la ventana de mensaje
		RelativeLayout box = new RelativeLayout(context);
		box.setTag(TAG_CAJA_Aviso);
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
        //Icono de Exclamación
        ImageView exclamacion = new ImageView(context);
        exclamacion.setTag(TAG_EXCLAMACION_IMAGEN);
        exclamacion.setBackgroundResource(R.drawable.exclamacion_mensaje);
        RelativeLayout.LayoutParams paramsExclamacion = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon is shifted left and up by half of getDip(CON_size_exclamacion) from the box's
        // top-right corner; as a sibling of the box rather than a child, it can extend past the
        // box edge.
        paramsExclamacion.leftMargin = left - (Auxiliar.getDip(CON_size_exclamacion)/2) + ancho;
        paramsExclamacion.topMargin = top - (Auxiliar.getDip(CON_size_exclamacion)/2);
        this.addView(exclamacion, paramsExclamacion);
		
		//Titulo del mensaje
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(!"".equals(title)){
			TextView titulo = new TextView(context);
			titulo.setTag("titulo_ventana_mensaje");
			titulo.setMaxWidth(maxwidth); //margen izquierdo y derecho
			// The title starts half an icon size down, below the part of the icon that overlaps
			// the box.
			paramsTitle.topMargin = (Auxiliar.getDip(CON_size_exclamacion))/2;
			paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titulo.setGravity(Gravity.CENTER);
			titulo.setTextColor(Color.parseColor("#f0ee23"));
			titulo.setText(title);
			titulo.setTypeface(Auxiliar.getFontBold(context));
			titulo.setTextSize(15);
			box.addView(titulo, paramsTitle);
		}		
		
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(!"".equals(title)){
			paramsText.topMargin = paramsTitle.topMargin +  margen + ahEncabezado;
		}else{
			paramsText.topMargin = (Auxiliar.getDip(CON_size_exclamacion))/2;
		}
		paramsText.leftMargin = Auxiliar.getDip(3);
		
		paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		TextView textmensaje = new TextView(context);
		textmensaje.setTag("descripcion_ventana_mensaje");
		textmensaje.setMaxWidth(maxwidth); //margen izquierdo y derecho
		textmensaje.setText(text);
		textmensaje.setTextSize(16);
		textmensaje.setGravity(Gravity.CENTER);
		textmensaje.setTextColor(Color.WHITE);
		box.addView(textmensaje, paramsText);
		
		
		//Botón Aceptar del mensaje
		ImageView boton = new ImageView(context);
		boton.setTag(TAG_BOTON_Aviso);
		boton.setBackgroundResource(R.drawable.aviso_boton);
		RelativeLayout.LayoutParams paramsboton = new RelativeLayout.LayoutParams(Auxiliar.getDip(CON_ancho_botones), Auxiliar.getDip(CON_alto_botones));
		// The button is centred under the box, one margen below its bottom edge.
		paramsboton.leftMargin = left + ((ancho - Auxiliar.getDip(CON_ancho_botones))/2);
		paramsboton.topMargin = top + alto + margen;
		boton.setLayoutParams(paramsboton);
		boton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cerrarAviso();				
			}
		});
		// Every tagged child must be added before the posted RunVentanaMensaje runs, since it
		// looks each one up by tag and dereferences it.
		this.addView(boton);
		
		//Relayout de Mensaje, para ajustar el tamaño al contenido
    	this.postDelayed(new RunVentanaMensaje(), 100);
		
	}
	
	public void animateIn(){
		Auxiliar.animate(this, 0, 0);
	}

	protected void cerrarAviso(){
		Auxiliar.animateRemove(VentanaMensaje.this, 0, screenHeight, (ViewGroup)getParent());
	}
	
	/**
	 * Re-centres for a new screen size from the box's last drawn width and height; the fresh
	 * LayoutParams for this view carry no top margin, so the window ends at the top of its parent.
	 * The icon and button params are edited in place and applied by the layout that
	 * setLayoutParams requests.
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
		
		RelativeLayout.LayoutParams paramsExclamation = (RelativeLayout.LayoutParams) this.findViewWithTag(TAG_EXCLAMACION_IMAGEN).getLayoutParams();
		paramsExclamation.leftMargin = paramsCaja.leftMargin -(Auxiliar.getDip(CON_size_exclamacion)/2) + paramsCaja.width;
		paramsExclamation.topMargin = paramsCaja.topMargin - (Auxiliar.getDip(CON_size_exclamacion)/2);
		RelativeLayout.LayoutParams paramsboton = (RelativeLayout.LayoutParams) this.findViewWithTag(TAG_BOTON_Aviso).getLayoutParams();
		paramsboton.leftMargin = paramsCaja.leftMargin + ((paramsCaja.width - Auxiliar.getDip(CON_ancho_botones))/2);
		paramsboton.topMargin = paramsCaja.topMargin + paramsCaja.height + margen;
		
			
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
		 * TextView.getLineCount returns 0 until a layout exists, which is why this runs 100 ms
		 * after posting. Height is half the icon size, plus title lines × line height and a margen
		 * if there is a title, plus text height and a margen; with getDip(44) = 44, margen 20, one
		 * 20-pixel title line and three 19-pixel text lines, that gives 22 + 40 + 57 + 20 = 139.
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
				altoTitulo = titulo.getLineCount()*titulo.getLineHeight();
			}
			int altoHeader = Auxiliar.getDip(CON_size_exclamacion)/2;
			//Si existe titulo debemos incluirlo en la composicionde la altura
			if(altoTitulo>0) altoHeader += altoTitulo + margen;
			final int altoMensaje = altoHeader + altoTexto + margen;
			
			int top;				
			
			RelativeLayout caja = (RelativeLayout)findViewWithTag(TAG_CAJA_Aviso);	
			RelativeLayout.LayoutParams paramsCaja = (RelativeLayout.LayoutParams) caja.getLayoutParams();
			paramsCaja.height = altoMensaje;
			// With screen height 640 and button height 35, the 139-pixel box gets top (640 - 194)
			// / 2 = 223, and the button top becomes 223 + 139 + 20 = 382.
			paramsCaja.topMargin = top = Math.round((screenHeight - (altoMensaje + margen + Auxiliar.getDip(CON_alto_botones)))/2);
			caja.requestLayout();
			
			ImageView exclamacion = (ImageView) findViewWithTag(TAG_EXCLAMACION_IMAGEN);
			MarginLayoutParams paramsExclamation = (MarginLayoutParams) exclamacion.getLayoutParams();
			paramsExclamation.topMargin = paramsCaja.topMargin - (Auxiliar.getDip(CON_size_exclamacion)/2);
			exclamacion.requestLayout();
			
			View botonAceptar = findViewWithTag(TAG_BOTON_Aviso);
			MarginLayoutParams paramsboton = (MarginLayoutParams) botonAceptar.getLayoutParams();
			paramsboton.topMargin = top + altoMensaje + margen;
			botonAceptar.requestLayout();
			
			//Boton 1 de la ventana de confirmacion
			View boton1 = findViewWithTag(VentanaConfirmacion.TAG_BOTON_CONFIRMAR);
			// A view tagged VentanaConfirmacion.TAG_BOTON_CONFIRMAR is aligned with the accept
			// button only when it is among this window's descendants.
			if(boton1!=null){
				MarginLayoutParams paramsboton1 = (MarginLayoutParams) boton1.getLayoutParams();
				paramsboton1.topMargin = paramsboton.topMargin;
				boton1.requestLayout();
			}
		}
    }
	
}
