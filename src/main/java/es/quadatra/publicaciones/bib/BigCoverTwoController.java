/*
 * Lays out two library catalogue covers, with an invisible tap area over each, and animates a swap
 * between them. makeCoverWithCatalog must run first: it computes scale and positions in
 * calculaPosiciones, adds both BigCover views and both tap views, and starts loading their images.
 * setPortadasFrame, also reached through rotate, writes those positions into the views' layout
 * params. A tap either opens the selected catalogue at once or plays a two-stage swap. In the
 * first stage both covers move apart; when both have finished, the second stage raises the tapped
 * cover and settles both back, then opens the catalogue. posicion_portadas, portadaCen and
 * portadaDer are the state these steps share.
 */
package es.quadatra.publicaciones.bib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.InicioActivity;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;

import java.util.ArrayList;

// clase gestora de las portadas de Biblioteca para dos portadas
public class BigCoverTwoController extends BigCoverController implements BigCoverCaller {
	/**
	 * Selected cover, 0 or 1: girarPortadaDerecha turns 0 into 1 by decrementing and wrapping -1,
	 * girarIzq turns 1 into 0 by incrementing and wrapping 2, and abrirCatalogo passes this value
	 * to the activity.
	 */
	int posicion_portadas = 0; // indica que portada esta seleccionada actualmente (0 o 1)
	/**
	 * Covers for the centre and right slots, looked up by tag before each swap, in
	 * setPortadasFrame and in free; null until one of those runs.
	 */
	BigCover portadaCen;
	BigCover portadaDer;
	Boolean finCargaPortada1 = false;
	Boolean finCargaPortada2 = false;
	Boolean finCargaPortada3 = false;
	public Boolean finCarga;
	int countImageProcess = 0;

	/**
	 * Scaled cover size, shadow width and slot origins, filled by calculaPosiciones; the y values
	 * already include the centring offset and one bar height.
	 */
	int altoPortada;
	int anchoPortada;
	int anchoSombra;
	int x_portadaCentro;
	int x_portadaDerecha;
	int x_portadaIzquierda;
	int y_portadaCentro;
	int y_portadaDerecha;
	int y_portadaIzquierda;
	/**
	 * Scale of the last calculaPosiciones run, handed to each BigCover through its constructor and
	 * setMult.
	 */
	private float mult = 0.0f;
	/**
	 * Counts finished first-stage animations of a leftward swap; the second stage starts when it
	 * reaches 2, one per cover.
	 */
	private int contIzq = 0;

	public BigCoverTwoController(Context context, int ancho_max, int alto_max) {
		super(context, ancho_max,alto_max);
	}

	/**
	 * Added around the layout; being 0, every + CON_MARGEN term changes nothing.
	 */
	static final int CON_MARGEN = 0;

	// medidas de la portada y de su sombra
	static final int CON_altoPortada = 530;
	/**
	 * Cover size at scale 1; the shadow width is taken off twice to size the tap areas.
	 */
	static final int CON_anchoPortada = 545;
	static final int CON_ancho_sombra = 82;

	// indica si la portada escalada supera el alto minimo
	public static boolean checkSize(int anchoPantalla, int altoPantalla){
		// Example: scale 0.957 gives 530 × 0.957 ≈ 507 px, which passes if 193 dip converts to
		// fewer pixels than that.
		return  (getMult(anchoPantalla,altoPantalla) * CON_altoPortada) > Auxiliar.getDip(193);
	}//checkSize

	// factor de escala de las portadas para el tamaño de pantalla dado (maximo 2)
	public static float getMult(int ancho, int alto){
		// Portrait screens fit a 752 × 637 reference layout, landscape ones an 895 × 546 layout,
		// into the screen minus two bar heights: the scale is width over reference width unless
		// that makes the layout too tall, then height over reference height. Example, portrait 720
		// × 1280 with bars taking 200 px: 1080 left, 720 × 637 / 752 = 609 fits, so scale 720/752
		// ≈ 0.957. Landscape 1280 × 720: 520 left, 1280 × 546 / 895 = 780 is too tall, so scale
		// 520/546 ≈ 0.952.
		float aux_mult;
		int alto_total;
		if (ancho < alto) {
			int ancho_total = ancho + 2* CON_MARGEN;
			alto_total = alto - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) + 2* CON_MARGEN;
			aux_mult = (ancho_total * 1.0f / 752) * 1.0f;
			if ((ancho_total * 637 / 752) > alto_total) {
				aux_mult = ((alto_total * 1.0f) / 637) * 1.0f;
			}
		}
		else {
			int ancho_total = ancho + 2* CON_MARGEN;
			alto_total = alto-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) + 2* CON_MARGEN;
			aux_mult = (ancho_total * 1.0f / 895) * 1.0f;
			if ((ancho_total * 546 / 895) > alto_total) {
				aux_mult = ((alto_total * 1.0f) / 546) * 1.0f;
			}
		}
		// Capped so covers never exceed twice their reference size.
		if (aux_mult > 2.0f) aux_mult = 2.0f;

		return aux_mult;
	}

	@Override
	public void calculaPosiciones(){
		// Repeats getMult's choice but keeps the scaled layout size in ancho_total and alto_total
		// for the centring below, so both methods must stay in step.
		int ancho_total = 0;
		int alto_total = 0;

		if (anchoPantalla < altoPantalla) {
			ancho_total = anchoPantalla + 2* CON_MARGEN;
			alto_total = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) + 2* CON_MARGEN;
			mult = (ancho_total * 1.0f / 752) * 1.0f;
			if ((ancho_total * 637 / 752) > alto_total) {
				// Height-bound case: the width shrinks to keep the 752:637 proportion, so the
				// layout is centred horizontally.
				ancho_total = alto_total * 752 / 637;
				mult = ((alto_total * 1.0f) / 637) * 1.0f;
			}
			else {
				alto_total = ancho_total * 637/752;
			}
			// With the cap the layout is fixed at twice the reference size, leaving free space
			// around it.
			if (mult > 2.0f) {
				mult = 2.0f;
				ancho_total = 752*2;
				alto_total = 637*2;
			}

			x_portadaIzquierda = Math.round(CON_x_portadaIzquierda_ver * mult);
			y_portadaIzquierda = Math.round(CON_y_portadaIzquierda_ver * mult);
			x_portadaCentro  = Math.round(CON_x_portadaCentro_ver * mult);
			y_portadaCentro = Math.round(CON_y_portadaCentro_ver * mult);
			x_portadaDerecha = Math.round(CON_x_portadaDerecha_ver * mult);
			y_portadaDerecha  = Math.round(CON_y_portadaDerecha_ver * mult);
			anchoPortada = Math.round(CON_anchoPortada * mult);
			altoPortada = Math.round(CON_altoPortada * mult);
			anchoSombra = Math.round(CON_ancho_sombra * mult);
		}
		else {
			ancho_total = anchoPantalla + 2* CON_MARGEN;
			alto_total = altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) + 2* CON_MARGEN;
			mult = (ancho_total * 1.0f / 895) * 1.0f;
			if ((ancho_total * 546 / 895) > alto_total) {
				ancho_total = alto_total * 895 / 546;
				mult = ((alto_total * 1.0f) / 546) * 1.0f;
			} else {
				alto_total = ancho_total * 546/895;
			}
			if (mult > 2.0f) {
				mult = 2.0f;
				ancho_total = 895*2;
				alto_total = 546*2;
			}

			x_portadaIzquierda = Math.round(CON_x_portadaIzquierda_hor * mult);
			y_portadaIzquierda = Math.round(CON_y_portadaIzquierda_hor * mult);
			x_portadaCentro  = Math.round(CON_x_portadaCentro_hor * mult);
			y_portadaCentro = Math.round(CON_y_portadaCentro_hor * mult);
			x_portadaDerecha = Math.round(CON_x_portadaDerecha_hor * mult);
			y_portadaDerecha  = Math.round(CON_y_portadaDerecha_hor * mult);
			anchoPortada = Math.round(CON_anchoPortada * mult);
			altoPortada = Math.round(CON_altoPortada * mult);
			anchoSombra = Math.round(CON_ancho_sombra * mult);
		}
		// Centres the scaled layout between the bars; e.g. the 0.952 landscape case gives
		// ancho_total 520 × 895 / 546 = 852 and aux_x (1280 − 852) / 2 = 214, while the 0.957
		// portrait case gives aux_x 0.
		int aux_x = (anchoPantalla + 2 * CON_MARGEN - ancho_total - 0) / 2;
		int aux_y = (altoPantalla  + 2 * CON_MARGEN - alto_total - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2)) / 2 ;
		x_portadaIzquierda  = x_portadaIzquierda + CON_MARGEN  + aux_x;
		// Each y is also pushed below the top bar by one bar height.
		y_portadaIzquierda = y_portadaIzquierda + CON_MARGEN + aux_y + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		x_portadaCentro   = x_portadaCentro + CON_MARGEN  + aux_x;
		y_portadaCentro = y_portadaCentro + CON_MARGEN + aux_y + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		x_portadaDerecha = x_portadaDerecha + CON_MARGEN  + aux_x;
		y_portadaDerecha  = y_portadaDerecha + CON_MARGEN + aux_y + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
	}//calculaPosiciones

	// crea las portadas
	@Override
	public void makeCoverWithCatalog(ArrayList listaCatalogos, boolean bConDescarga) {
		// listaCatalogos needs at least two CatalogoBiblioteca entries; get(1) throws on a shorter
		// list and the casts fail for other types.
		super.makeCoverWithCatalog(listaCatalogos,bConDescarga);

		CatalogoBiblioteca catalogoIzq = (CatalogoBiblioteca)listaCatalogos.get(0);
		CatalogoBiblioteca catalogoDer = (CatalogoBiblioteca)listaCatalogos.get(1);

		this.calculaPosiciones();

		// Image limits use the larger of the portrait and landscape scales for this screen, so
		// they do not depend on the current orientation.
		float aux_mult = Math.max(getMult(anchoPantalla,altoPantalla), getMult(altoPantalla,anchoPantalla));

		int anchoMax = Math.round(545 * aux_mult);
		int altoMax = Math.round(530 * aux_mult);

		// Both covers start with the same size and scale; positions are applied later by
		// setPortadasFrame, and turning clipping off lets their content draw outside their bounds.
		BigCover portada2 = new BigCover(getContext(), "", anchoPortada, altoPortada, bConDescarga, mult);
		portada2.anchoMaxImagenes = anchoMax;
		portada2.altoMaxImagenes = altoMax;
		portada2.setTag(TAG_PORTADA_2_Portadas);
		portada2.caller = this;
		portada2.catalogo = catalogoIzq;
		portada2.setClipChildren(false);
		portada2.setClipToPadding(false);
		addView(portada2);

		BigCover portada3 = new BigCover(getContext(), "", anchoPortada, altoPortada, bConDescarga, mult);
		portada3.anchoMaxImagenes = anchoMax;
		portada3.altoMaxImagenes = altoMax;
		portada3.setTag(TAG_PORTADA_3_Portadas);
		portada3.caller = this;
		portada3.catalogo = catalogoDer;
		portada3.setClipChildren(false);
		portada3.setClipToPadding(false);
		addView(portada3);

		// Invisible view over the right-slot cover; its width leaves out a shadow strip on each
		// side, and setPortadasFrame places it.
		final View btn_giro = new View(getContext());
		btn_giro.setTag(TAG_BOTON_GIRAR_DER);
		btn_giro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				girarPortadaDerecha();
			}
		});
		addView(btn_giro, new RelativeLayout.LayoutParams(anchoPortada-2*anchoSombra, altoPortada));

		final View btn_giro2 = new View(getContext());
		btn_giro2.setTag(TAG_BOTON_GIRAR_IZQ);
		btn_giro2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				girarIzq();
			}
		});
		addView(btn_giro2, new RelativeLayout.LayoutParams(anchoPortada-2*anchoSombra, altoPortada));


		// With bConDescarga the images are fetched, otherwise the already downloaded ones are
		// loaded.
		if (bConDescarga) {
			portada2.startDownloadImage();
			portada3.startDownloadImage();
		}
		else{
			portada2.getDownloadedImage();
			portada3.getDownloadedImage();
		}
	}

	// coordenadas en vertical
	static final int CON_x_portadaIzquierda_ver = 0;
	/**
	 * Slot origins in reference units, multiplied by the scale in calculaPosiciones; in portrait
	 * the right slot sits above and to the right of the centre one.
	 */
	static final int CON_y_portadaIzquierda_ver = 38;
	static final int CON_x_portadaCentro_ver = 0;
	static final int CON_y_portadaCentro_ver = 107;
	static final int CON_x_portadaDerecha_ver = 207;
	static final int CON_y_portadaDerecha_ver = 0;

	// coordenadas en horizontal
	static final int CON_x_portadaIzquierda_hor = 0;
	static final int CON_y_portadaIzquierda_hor = 0;
	static final int CON_x_portadaCentro_hor = 50;
	static final int CON_y_portadaCentro_hor = 16;
	static final int CON_x_portadaDerecha_hor = 350;
	static final int CON_y_portadaDerecha_hor = 3;

	@Override
	//guardo la posciciones actuales
	public void setPortadasFrame(){
		// PORTADA_3 always takes the centre slot and PORTADA_2 the right slot here, whatever
		// posicion_portadas is; both must have been added by makeCoverWithCatalog or the lookups
		// return null.
		portadaCen = (BigCover)this.findViewWithTag(TAG_PORTADA_3_Portadas);
		portadaDer = (BigCover)this.findViewWithTag(TAG_PORTADA_2_Portadas);

		 portadaCen.ancho=anchoPortada;
		 portadaCen.alto=altoPortada;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portadaCen.getLayoutParams();
		params.leftMargin = CON_MARGEN + x_portadaCentro;
		params.topMargin = CON_MARGEN + y_portadaCentro;
		params.width = anchoPortada;
		params.height = altoPortada;

		portadaCen.setMult(mult);

		portadaDer.ancho=anchoPortada;
		portadaDer.alto=altoPortada;
		RelativeLayout.LayoutParams paramsDer = (RelativeLayout.LayoutParams) portadaDer.getLayoutParams();
		paramsDer.leftMargin = CON_MARGEN + x_portadaDerecha;
		paramsDer.topMargin = CON_MARGEN + y_portadaDerecha;
		paramsDer.width = anchoPortada;
		paramsDer.height = altoPortada;

		portadaDer.setMult(mult);


		//Botón derecho
		View getBoton_der_view = this.findViewWithTag(TAG_BOTON_GIRAR_DER);

		RelativeLayout.LayoutParams params_der = (RelativeLayout.LayoutParams) getBoton_der_view.getLayoutParams();
		// Tap areas are inset by one shadow width so only the cover face, not its shadow, takes
		// taps.
		params_der.leftMargin = x_portadaDerecha+anchoSombra;
		params_der.topMargin = y_portadaDerecha;
		params_der.width = anchoPortada-2*anchoSombra;
		params_der.height = altoPortada;


		//Botón izquiero
		View getBoton_izq_view = this.findViewWithTag(TAG_BOTON_GIRAR_IZQ);

		RelativeLayout.LayoutParams params_izq = (RelativeLayout.LayoutParams) getBoton_izq_view.getLayoutParams();
		params_izq.leftMargin = x_portadaCentro+anchoSombra;
		params_izq.topMargin = y_portadaCentro;
		params_izq.width = anchoPortada-2*anchoSombra;
		params_izq.height = altoPortada;

	}

	// mete la Biblioteca en el modo lectura.
	private void abrirCatalogo() {
		((InicioActivity)getContext()).muestraInfoCatalogo(posicion_portadas);
	}

	private static final String TAG_PORTADA_3_Portadas = "PORTADA_3";
	private static final String TAG_PORTADA_2_Portadas = "PORTADA_2";
	private static final String TAG_BOTON_GIRAR_IZQ = "BOTON_GIRAR_IZQ";
	private static final String TAG_BOTON_GIRAR_DER = "BOTON_GIRAR_DER";

	// gira la portada de la derecha y va para el centro
	protected void finGirarDer() {
		// Runs once per cover at the end of the first stage; only the second call, when both have
		// landed, starts the second stage.
		contDer++;
		if (contDer>=2) {
			ViewGroup.MarginLayoutParams params_portadaDer = (ViewGroup.MarginLayoutParams) portadaDer.getLayoutParams();
			params_portadaDer.rightMargin = -1000;
			portadaDer.invalidate();
			portadaDer.forceLayout();
			// Raising the cover and then its tap area draws the swapped cover on top while its tap
			// area stays above it.
			portadaDer.bringToFront();

			View getBoton = this.findViewWithTag(TAG_BOTON_GIRAR_DER);
			getBoton.bringToFront();

			// Both covers return to their slot origins; only the GIRAR_DER2 end opens the
			// catalogue, the other tag triggers nothing.
			animate(portadaDer, x_portadaDerecha, y_portadaDerecha, "GIRAR_DER2", 360);
			animate(portadaCen, x_portadaCentro, y_portadaCentro, "aAAA", 360);
			contDer = 0;
		}
	}

	private static final String CON_GIRAR_DER = "GIRAR_DER";
	private static final String CON_GIRAR_DER2 = "GIRAR_DER2";

	private int contDer=0;
	private void girarPortadaDerecha() {
		// Already selected, so the tap opens the catalogue without animating.
		if (posicion_portadas==1) {
			abrirCatalogo();
			return;
		}

		portadaCen = (BigCover)this.findViewWithTag(TAG_PORTADA_3_Portadas);
		portadaDer = (BigCover)this.findViewWithTag(TAG_PORTADA_2_Portadas);

		// Distance from the right cover's left edge to the centre cover's right edge; e.g.
		// landscape at scale 1, 50 + 545 − 350 = 245, so the centre cover moves 122 left and the
		// right one 245 right.
		int aux_x = x_portadaCentro + anchoPortada - x_portadaDerecha;

		ViewGroup.MarginLayoutParams params_portadaDer = (ViewGroup.MarginLayoutParams) portadaDer.getLayoutParams();
		params_portadaDer.rightMargin = -1000;
		portadaDer.invalidate();

		// Both animations carry CON_GIRAR_DER so each end calls finGirarDer.
		animate(portadaCen, x_portadaCentro - aux_x / 2, y_portadaCentro, CON_GIRAR_DER, 140);
		animate(portadaDer, x_portadaDerecha + aux_x, y_portadaDerecha, CON_GIRAR_DER, 140);

		// Updated before the animations end, so abrirCatalogo after the second stage sees the new
		// value.
		posicion_portadas--;
		if (posicion_portadas < 0) posicion_portadas =1;
	}

	// gira la portada de la izquierda y va para el centro
	protected void finGirarIzq() {
		contIzq++;
		if (contIzq>=2) {
			invalidate();
			ViewGroup.MarginLayoutParams params_portadaDer = (ViewGroup.MarginLayoutParams) portadaCen.getLayoutParams();
			params_portadaDer.rightMargin = -1000;
			portadaCen.invalidate();
			portadaCen.bringToFront();

			View getBoton = this.findViewWithTag(TAG_BOTON_GIRAR_IZQ);
			getBoton.bringToFront();

			// Only the centre cover's GIRAR_IZQ2 end opens the catalogue; the empty tag on the
			// other triggers nothing.
			animate(portadaCen, x_portadaCentro, y_portadaCentro, "GIRAR_IZQ2", 360);
			animate(portadaDer, x_portadaDerecha, y_portadaDerecha, "", 360);
			contIzq = 0;
		}
	}

	private static final String CON_GIRAR_IZQ = "GIRAR_IZQ";
	private static final String CON_GIRAR_IZQ2 = "GIRAR_IZQ2";

	private void girarIzq() {
		if (posicion_portadas==0) {
			abrirCatalogo();
			return;
		}
		portadaCen = (BigCover)this.findViewWithTag(TAG_PORTADA_3_Portadas);
		portadaDer = (BigCover)this.findViewWithTag(TAG_PORTADA_2_Portadas);

		int aux_x = x_portadaCentro + anchoPortada - x_portadaDerecha;
		// Mirror of the rightward swap: the centre cover moves the full aux_x left and the right
		// cover half of it right.
		animate(portadaCen, x_portadaCentro - aux_x, y_portadaCentro, CON_GIRAR_IZQ, 140);
		animate(portadaDer, x_portadaDerecha + aux_x / 2, y_portadaDerecha, CON_GIRAR_IZQ, 140);

		posicion_portadas++;
		if (posicion_portadas > 1 ) posicion_portadas =0;
	}

	@Override
	public BigCover getCoverWithIdCatalog(int idCatalog){
		// Ids other than 0 and 1 give null.
		BigCover portada = null;
		if (idCatalog==0){
			portada = (BigCover)this.findViewWithTag(TAG_PORTADA_3_Portadas);
		}
		if (idCatalog==1){
			portada = (BigCover)this.findViewWithTag(TAG_PORTADA_2_Portadas);
		}

		return portada;
	}

	public void animate(final View vista, int x, int y, final String tipo, int time) {
		android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) vista.getLayoutParams();
		// The animation only draws the view shifted; the offset from the current margins is worked
		// out here and committed to the margins when it ends.
		final int desplazo_x = x - lp.leftMargin;
		final int desplazo_y = y - lp.topMargin;
		TranslateAnimation animation = new TranslateAnimation(0, desplazo_x, 0, desplazo_y);
		final Animation.AnimationListener listener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation Animation) {
			}
			public void onAnimationRepeat(Animation Animation) {
			}
			public void onAnimationEnd(Animation Animation) {
				// Clearing the filled animation before adding the offset to the margins keeps the
				// view from being shifted twice.
				vista.clearAnimation();
				android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) vista.getLayoutParams();
				lp.topMargin += desplazo_y;
				lp.leftMargin += desplazo_x;
				vista.requestLayout();
				vista.invalidate();
				// == works because every tag passed in is a string literal or one of these
				// constants, and equal literals are one interned instance; a string built at
				// runtime would never match.
				if (tipo == CON_GIRAR_DER) {
					finGirarDer();

				}
				if (tipo == CON_GIRAR_IZQ) {
					finGirarIzq();
				}
				if ((tipo == CON_GIRAR_DER2) || (tipo == CON_GIRAR_IZQ2)) {
					abrirCatalogo();
				}
			}
		};
		animation.setAnimationListener(listener);
		animation.setDuration(time);
		animation.setFillAfter(true); // make sure the animation sticks
		animation.setFillEnabled(true);
		vista.startAnimation(animation);
	}

	// recoloca y da tamaño a los controles
	@Override
	public void rotate(int ancho, int alto){
		// Needs makeCoverWithCatalog to have run, since setPortadasFrame looks up the views it
		// adds.
		this.anchoPantalla = ancho;
		this.altoPantalla = alto;
		calculaPosiciones();

		this.setPortadasFrame();
	}

	@Override
	public void free() {
		countImageProcess = 0;
		finCarga = false;
		// Picks the pair by posicion_portadas before both covers release their resources.
		this.obtenerPortadas();
		portadaDer.free();
		portadaCen.free();
	}

	private void obtenerPortadas(){
		if (posicion_portadas==0) {
			portadaCen = (BigCover) this.findViewWithTag(TAG_PORTADA_3_Portadas);
			portadaDer = (BigCover) this.findViewWithTag(TAG_PORTADA_2_Portadas);
		}
		if (posicion_portadas==1) {
			portadaCen = (BigCover) this.findViewWithTag(TAG_PORTADA_2_Portadas);
			portadaDer = (BigCover) this.findViewWithTag(TAG_PORTADA_3_Portadas);
		}
	}
}//BigCoverTwoController
