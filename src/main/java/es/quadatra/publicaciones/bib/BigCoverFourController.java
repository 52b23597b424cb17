/*
 * Lays out three catalogue covers in a staggered left, centre and right arrangement scaled to the
 * screen, and rotates them through those slots when tapped. makeCoverWithCatalog first has
 * calculaPosiciones compute the scale factor and slot coordinates, then builds the three BigCover
 * views and three invisible tap targets. setPortadasFrame places each of them, using
 * obtenerPortadas to map posicion_portadas (0 to 2) to the cover in each slot. A side tap runs a
 * two-phase animation: girarIzq or girarDer nudges the covers part of the way and updates
 * posicion_portadas, and once all three nudges have ended, finGirarIzq or finGirarDer moves them
 * to their final slots. The centre tap opens the catalogue for the current position.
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

public class BigCoverFourController extends BigCoverController implements BigCoverCaller {

	/**
	 * Reference cover size at scale 1; cover and tap-target sizes are these times mult, e.g. 545 x
	 * 530 becomes 1090 x 1060 at the cap of 2.
	 */
	static final int CON_anchoPortada = 545;
	static final int CON_altoPortada = 530;
	static final int CON_MARGEN = 20;
	/**
	 * Shadow width on each side of a cover; tap targets start this far inside a slot and are twice
	 * this narrower than the cover.
	 */
	static final int CON_ancho_sombra = 82;

	/**
	 * Unscaled slot offsets inside the reference frame; the _hor set is used when the screen is at
	 * least as wide as it is tall, the _ver set otherwise.
	 */
	static final int CON_x_portadaIzquierda_hor = 0;
	static final int CON_y_portadaIzquierda_hor = 0;

	static final int CON_x_portadaCentro_hor = 295;
	static final int CON_y_portadaCentro_hor = 16;

	static final int CON_x_portadaDerecha_hor = 665;
	static final int CON_y_portadaDerecha_hor = 3;

	static final int CON_x_portadaIzquierda_ver = 0;
	static final int CON_y_portadaIzquierda_ver = 38;

	static final int CON_x_portadaCentro_ver = 99;
	static final int CON_y_portadaCentro_ver = 107;

	static final int CON_x_portadaDerecha_ver = 207;
	static final int CON_y_portadaDerecha_ver = 0;

	/**
	 * Covers and tap targets are found again through these tags with findViewWithTag, so each tag
	 * must stay unique among the children.
	 */
	private static final String TAG_PORTADA_1_Portadas = "PORTADA_1";
	private static final String TAG_PORTADA_2_Portadas = "PORTADA_2";
	private static final String TAG_PORTADA_3_Portadas = "PORTADA_3";
	private static final String TAG_BOTON_GIRAR_DER = "BOTON_GIRAR_IZQ";
	private static final String TAG_BOTON_GIRAR_IZQ = "BOTON_GIRAR_DER";
	private static final String TAG_BOTON_ABRIR = "BOTON_ABRIR";
	/**
	 * Animation type markers; animate compares them by reference, so callers must pass these same
	 * constants for the end-of-phase callbacks to run.
	 */
	private static final String CON_GIRAR_IZQ = "GIRAR_IZQ";
	private static final String CON_GIRAR_DER = "GIRAR_DER";

	/**
	 * Rotation state, kept in 0..2 by girarIzq and girarDer; each value fixes which tagged cover
	 * sits in which slot and is the index passed when the centre cover is opened.
	 */
	int posicion_portadas = 0;
	/**
	 * Covers in each slot as of the last obtenerPortadas call; the second animation phase relies
	 * on these still holding the assignment from before the rotation.
	 */
	BigCover portadaIzq;
	BigCover portadaDer;
	BigCover portadaCen;

	/**
	 * Absolute slot positions in pixels from calculaPosiciones, applied as left and top layout
	 * margins.
	 */
	int x_portadaIzquierda;
	int y_portadaIzquierda;

	int x_portadaDerecha;
	int y_portadaDerecha;

	int x_portadaCentro;
	int y_portadaCentro;

	int anchoPortada;
	int altoPortada;
	int anchoSombra;

	Boolean finCargaPortada1 = false;
	Boolean finCargaPortada2 = false;
	Boolean finCargaPortada3 = false;

    public Boolean finCarga;

	int countImageProcess = 0;
	/**
	 * Scale factor set by calculaPosiciones and handed to each cover; the local mult in
	 * makeCoverWithCatalog is a separate value.
	 */
	private float mult = 0.0F;

	public BigCoverFourController(Context context, int anchoPantalla, int altoPantalla) {
		super(context, anchoPantalla, altoPantalla);

	}

	@Override
	public void makeCoverWithCatalog(ArrayList listCatalogo, boolean cache) {
		// calculaPosiciones must run before the covers are built, because anchoPortada,
		// altoPortada and the field mult come from it. The list must hold at least three
		// catalogues or get throws; entries past the third are ignored.
		super.makeCoverWithCatalog(listCatalogo, cache);
		calculaPosiciones();
		int n = 0;
		CatalogoBiblioteca catalogo1 = (CatalogoBiblioteca) listCatalogo.get(n++);
		CatalogoBiblioteca catalogo2 = (CatalogoBiblioteca) listCatalogo.get(n++);
		CatalogoBiblioteca catalogo3 = (CatalogoBiblioteca) listCatalogo.get(n++);

		// Image limits use the larger of the portrait and landscape factors, so the images are
		// sized for whichever orientation needs the bigger cover.
		float mult1 = getMult(anchoPantalla,altoPantalla);
		float mult2 = getMult(altoPantalla,anchoPantalla);
		float mult = Math.max(mult1, mult2);
		int anchoMax = Math.round(CON_anchoPortada * mult);
		int altoMax = Math.round(CON_altoPortada * mult);

		// Clipping is turned off on each cover so content it draws outside its own bounds stays
		// visible.
		BigCover portada1 = new BigCover(getContext(),"",anchoPortada,altoPortada,cache, this.mult);
		portada1.anchoMaxImagenes = anchoMax;
		portada1.altoMaxImagenes = altoMax;
		portada1.setTag(TAG_PORTADA_1_Portadas);
		portada1.caller = this;
		portada1.catalogo = catalogo1;
		portada1.setClipToPadding(false);
		portada1.setClipChildren(false);
		addView(portada1);

		BigCover portada2 = new BigCover(getContext(),"",anchoPortada,altoPortada,cache, this.mult);
		portada2.anchoMaxImagenes = anchoMax;
		portada2.altoMaxImagenes = altoMax;
		portada2.setTag(TAG_PORTADA_2_Portadas);
		portada2.caller = this;
		portada2.catalogo = catalogo2;
		portada2.setClipChildren(false);
		portada2.setClipToPadding(false);
		addView(portada2);

		BigCover portada3 = new BigCover(getContext(),"",anchoPortada,altoPortada,cache, this.mult);
		portada3.anchoMaxImagenes = anchoMax;
		portada3.altoMaxImagenes = altoMax;
		portada3.setTag(TAG_PORTADA_3_Portadas);
		portada3.caller = this;
		portada3.catalogo = catalogo3;
		portada3.setClipChildren(false);
		portada3.setClipToPadding(false);
		addView(portada3);

		// Transparent views act as tap targets over the right, left and centre covers; only their
		// size is set here, and setPortadasFrame positions them.
		View botonGirarDer = new View(getContext());
		botonGirarDer.setTag(TAG_BOTON_GIRAR_DER);
		botonGirarDer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girarDer();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(anchoPortada - anchoSombra * 2, altoPortada);
		addView(botonGirarDer, lp);

		View botonGirarIzq = new View(getContext());
		botonGirarIzq.setTag(TAG_BOTON_GIRAR_IZQ);
		botonGirarIzq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girarIzq();
			}
		});
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(anchoPortada - anchoSombra * 2, altoPortada );
		addView(botonGirarIzq, lp2);

		View botonAbrir = new View(getContext());
		botonAbrir.setTag(TAG_BOTON_ABRIR);
		botonAbrir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirCatalogo();
			}
		});
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(anchoPortada - anchoSombra * 2, altoPortada);
		addView(botonAbrir, lp3);

		// online is inherited; covers either start downloading their images or load stored copies.
		if (online) {
			portada1.startDownloadImage();
			portada2.startDownloadImage();
			portada3.startDownloadImage();
		} else {
			portada1.getDownloadedImage();
			portada2.getDownloadedImage();
			portada3.getDownloadedImage();

		}
	}

	/**
	 * True only when a scaled cover would be taller than 193 dip, the same height that getMult
	 * subtracts from the usable area.
	 */
	public static boolean checkSize(int anchoPantalla, int altoPantalla) {
		float mult = getMult(anchoPantalla,altoPantalla);
		boolean mayorPortada = CON_altoPortada*mult > Auxiliar.getDip(193);
		return  mayorPortada;
	}

	// Scale factor that fits the cover set into the available screen area, capped at 2
	public static float getMult(int anchoPantalla, int altoPantalla){
		// The reference frame is 752 x 637 in portrait and 1210 x 546 in landscape. The usable
		// width is the screen minus 40 px; the usable height also loses two bar heights and 193
		// dip. Width is fitted first, and if the proportional height overflows, height is fitted
		// instead. Example: a portrait width of 792 gives anchoDisp 752, a factor of 1.0 and
		// altoNuevo 637, which is kept when the usable height is at least 637.
		float multResult = 0;
		if(anchoPantalla<altoPantalla){
			final int anchoPortada = 752;
			final int altoPortada = 637;
			final int margen = 40;

			int anchoDisp = anchoPantalla - margen;
			int altoDisp = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - margen;

			int altoNuevo = anchoDisp*altoPortada/anchoPortada;

			multResult = anchoDisp*1f/anchoPortada*1f;

			if(altoNuevo > altoDisp){
				multResult = altoDisp*1f/altoPortada*1f;
			}

			if(multResult > 2) multResult = 2f;



		}else{
			final int anchoPortada = 1210;
			final int altoPortada = 546;
			final int margen = 40;

			int anchoDisp = anchoPantalla - margen;
			int altoDisp = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - margen;

			int altoNuevo = anchoDisp*altoPortada/anchoPortada;

			multResult = anchoDisp*1f/anchoPortada*1f;

			if(altoNuevo > altoDisp){
				multResult = altoDisp*1f/altoPortada*1f;
			}

			if(multResult > 2) multResult = 2f;
		}
		return multResult;
	}

	@Override
	public void calculaPosiciones(){
		// Repeats getMult's fit but also keeps anchoDisp and altoDisp as the scaled frame size,
		// which is then centred on the screen.
		int anchoDisp;
		int altoDisp;
		if(anchoPantalla < altoPantalla)
		{
			final int anchoPortada = 752;
			final int altoPortada = 637;
			final int margen = 40;

			anchoDisp = anchoPantalla - margen;
			altoDisp = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - margen;

			int altoNuevo = anchoDisp*altoPortada/anchoPortada;

			mult = anchoDisp*1f/anchoPortada*1f;

			if(altoNuevo > altoDisp){
				anchoDisp = altoDisp*anchoPortada/altoPortada;
				mult = altoDisp*1f/altoPortada*1f;
			} else {
				// When width decides the fit, the frame height shrinks to the proportional height,
				// so vertical centring uses the real frame.
				altoDisp = altoNuevo;
			}

			// At the cap the frame is exactly twice the reference, and the extra screen space goes
			// to the centring margins.
			if(mult > 2) {
				mult = 2f;
				anchoDisp = anchoPortada*2;
				altoDisp = altoPortada*2;
			}

			x_portadaIzquierda = Math.round(CON_x_portadaIzquierda_ver * mult);
			y_portadaIzquierda = Math.round(CON_y_portadaIzquierda_ver * mult);

			x_portadaCentro = Math.round(CON_x_portadaCentro_ver * mult);
			y_portadaCentro = Math.round(CON_y_portadaCentro_ver * mult);

			x_portadaDerecha = Math.round(CON_x_portadaDerecha_ver * mult);
			y_portadaDerecha = Math.round(CON_y_portadaDerecha_ver * mult);

			this.anchoPortada = Math.round(CON_anchoPortada * mult);
			this.altoPortada = Math.round(CON_altoPortada * mult);

			anchoSombra = Math.round(CON_ancho_sombra * mult);


		}else{

			final int anchoPortada = 1210;
			final int altoPortada = 546;
			final int margen = 40;

			anchoDisp = anchoPantalla - margen;
			altoDisp = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - margen;

			int altoNuevo = anchoDisp*altoPortada/anchoPortada;


			mult = anchoDisp*1f/anchoPortada*1f;

			if(altoNuevo > altoDisp){
				anchoDisp = altoDisp*anchoPortada/altoPortada;
				mult = altoDisp*1f/altoPortada*1f;
			} else {
				altoDisp = altoNuevo;
			}

			if(mult > 2) {
				mult = 2f;
				anchoDisp = anchoPortada*2;
				altoDisp = altoPortada*2;
			}

			x_portadaIzquierda = Math.round(CON_x_portadaIzquierda_hor * mult);
			y_portadaIzquierda = Math.round(CON_y_portadaIzquierda_hor * mult);

			x_portadaCentro = Math.round(CON_x_portadaCentro_hor * mult);
			y_portadaCentro = Math.round(CON_y_portadaCentro_hor * mult);

			x_portadaDerecha = Math.round(CON_x_portadaDerecha_hor * mult);
			y_portadaDerecha = Math.round(CON_y_portadaDerecha_hor * mult);

			this.anchoPortada = Math.round(CON_anchoPortada * mult);
			this.altoPortada = Math.round(CON_altoPortada * mult);

			anchoSombra = Math.round(CON_ancho_sombra * mult);
		}

		// Centring example: a portrait width of 792 fitted by width gives anchoDisp 752 and
		// margenHorizontal (792-40-752)/2 = 0, so at mult 1 the covers land at x 20, 119 and 227.
		// The vertical offset is also shifted down by one bar height.
		int margenHorizontal = (anchoPantalla -  CON_MARGEN*2 -anchoDisp)/2;

		int margenVertical = (altoPantalla -  CON_MARGEN*2 -altoDisp - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193))/2;

		x_portadaIzquierda += CON_MARGEN+margenHorizontal;
		y_portadaIzquierda += CON_MARGEN+margenVertical+Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);

		x_portadaCentro += CON_MARGEN+margenHorizontal;
		y_portadaCentro += CON_MARGEN+margenVertical+Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);

		x_portadaDerecha += CON_MARGEN+margenHorizontal;
		y_portadaDerecha += CON_MARGEN+margenVertical+Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);

	}

    private void obtenerPortadas(){

        // Example: from 0, a left rotation gives 1, moving cover 1 from left to centre, cover 3
        // from centre to right and cover 2 from right to left, which matches the final moves in
        // finGirarIzq. Any other value leaves the fields unchanged.
        if (posicion_portadas == 0){
            portadaIzq = (BigCover) findViewWithTag(TAG_PORTADA_1_Portadas);
            portadaCen = (BigCover) findViewWithTag(TAG_PORTADA_3_Portadas);
            portadaDer = (BigCover) findViewWithTag(TAG_PORTADA_2_Portadas);
        }

        if (posicion_portadas == 1){
            portadaIzq = (BigCover) findViewWithTag(TAG_PORTADA_2_Portadas);
            portadaCen = (BigCover) findViewWithTag(TAG_PORTADA_1_Portadas);
            portadaDer = (BigCover) findViewWithTag(TAG_PORTADA_3_Portadas);
        }

        if (posicion_portadas == 2){
            portadaIzq = (BigCover) findViewWithTag(TAG_PORTADA_3_Portadas);
            portadaCen = (BigCover) findViewWithTag(TAG_PORTADA_2_Portadas);
            portadaDer = (BigCover) findViewWithTag(TAG_PORTADA_1_Portadas);
        }
    }

	@Override
	public void setPortadasFrame(){

        // The covers must already exist from makeCoverWithCatalog, and their layout params must be
        // RelativeLayout params, or the casts fail.
        obtenerPortadas();

		portadaIzq.ancho = anchoPortada;
		portadaIzq.alto = altoPortada;
		RelativeLayout.LayoutParams lpIzq = (RelativeLayout.LayoutParams) portadaIzq.getLayoutParams();
		lpIzq.leftMargin = x_portadaIzquierda;
		lpIzq.topMargin = y_portadaIzquierda;
		lpIzq.width = anchoPortada;
		lpIzq.height= altoPortada;
		portadaIzq.setMult(mult);

		portadaCen.ancho = anchoPortada;
		portadaCen.alto = altoPortada;
		RelativeLayout.LayoutParams lpCen = (RelativeLayout.LayoutParams) portadaCen.getLayoutParams();
		lpCen.leftMargin = x_portadaCentro;
		lpCen.topMargin = y_portadaCentro;
		lpCen.width = anchoPortada;
		lpCen.height= altoPortada;
		portadaCen.setMult(mult);

		portadaDer.ancho = anchoPortada;
		portadaDer.alto = altoPortada;
		RelativeLayout.LayoutParams lpDer = (RelativeLayout.LayoutParams) portadaDer.getLayoutParams();
		lpDer.leftMargin = x_portadaDerecha;
		lpDer.topMargin = y_portadaDerecha;
		lpDer.width = anchoPortada;
		lpDer.height= altoPortada;
		portadaDer.setMult(mult);

		// The target found by TAG_BOTON_GIRAR_DER goes over the right slot and the other rotate
		// target over the left slot, matching their click handlers.
		View botonGirarDer = findViewWithTag(TAG_BOTON_GIRAR_DER);
		RelativeLayout.LayoutParams lpBotonGi = (RelativeLayout.LayoutParams) botonGirarDer.getLayoutParams();
		lpBotonGi.leftMargin = x_portadaDerecha+anchoSombra;
		lpBotonGi.topMargin = y_portadaDerecha;
		lpBotonGi.width = anchoPortada-anchoSombra*2;
		lpBotonGi.height= altoPortada;

		View botonGirarIzq= findViewWithTag(TAG_BOTON_GIRAR_IZQ);
		RelativeLayout.LayoutParams lpBotonGd = (RelativeLayout.LayoutParams) botonGirarIzq.getLayoutParams();
		lpBotonGd.leftMargin = x_portadaIzquierda+anchoSombra;
		lpBotonGd.topMargin = y_portadaIzquierda;
		lpBotonGd.width = anchoPortada-anchoSombra*2;
		lpBotonGd.height= altoPortada;

		View botonAbrir = findViewWithTag(TAG_BOTON_ABRIR);
		RelativeLayout.LayoutParams lpBotonAbrir = (RelativeLayout.LayoutParams) botonAbrir.getLayoutParams();
		lpBotonAbrir.leftMargin = x_portadaCentro+anchoSombra;
		lpBotonAbrir.topMargin = y_portadaCentro;
		lpBotonAbrir.width = anchoPortada-anchoSombra*2;
		lpBotonAbrir.height= altoPortada;

    }


    /**
     * posicion_portadas equals the idCatalog under which getCoverWithIdCatalog returns the centred
     * cover. The context must be an InicioActivity for the cast.
     */
    private void abrirCatalogo(){
		((InicioActivity) getContext()).muestraInfoCatalogo(posicion_portadas);
	}

    /**
     * Counts end callbacks of the three first-phase animations; only the third starts the second
     * phase and resets the count.
     */
    private int contIzq = 0;
	protected void finGirarIzq(){
		contIzq++;
		if(contIzq == 3){
			// The cover moving into the centre is brought to front so it is drawn above the others
			// while it passes.
			portadaIzq.bringToFront();
			animate(portadaIzq, x_portadaCentro, y_portadaCentro, "", 360);
			animate(portadaCen, x_portadaDerecha, y_portadaDerecha, "", 360);
			animate(portadaDer, x_portadaIzquierda, y_portadaIzquierda, "", 360);
			contIzq=0;
		}
	}

    private void girarIzq(){

        obtenerPortadas();

		// First phase, 140 ms: each cover moves a quarter of the way toward its destination slot,
		// and the left cover's x is set one cover width left of the centre's nudged x. Landscape
		// example at mult 1, frame coordinates: centre 295 goes to 295-(-370/4) = 387, right 665
		// goes to 499, left goes to 387-545 = -158.
		int x_portadaCentroDespl = x_portadaCentro-(x_portadaCentro-x_portadaDerecha)/4;
		int y_portadaCentroDespl = y_portadaCentro+(y_portadaDerecha-y_portadaCentro)/4;

		int x_portadaDerechaDespl = x_portadaDerecha-(x_portadaDerecha-x_portadaIzquierda)/4;
		int y_portadaDerechaDespl = y_portadaDerecha+(y_portadaIzquierda-y_portadaDerecha)/4;

		int x_portadaIzquierdaDespl = x_portadaCentroDespl-anchoPortada;
		int y_portadaIzquierdaDespl = y_portadaIzquierda+(y_portadaCentro-y_portadaIzquierda)/4;

		animate(portadaIzq, x_portadaIzquierdaDespl, y_portadaIzquierdaDespl, CON_GIRAR_IZQ, 140);
		animate(portadaCen, x_portadaCentroDespl, y_portadaCentroDespl, CON_GIRAR_IZQ, 140);
		animate(portadaDer, x_portadaDerechaDespl, y_portadaDerechaDespl, CON_GIRAR_IZQ, 140);
		// The index advances now, before the animations end, wrapping from 2 back to 0.
		posicion_portadas++;
		if(posicion_portadas == 3) {
			posicion_portadas = 0;
		}
	}

	private int contDer = 0;
	protected void finGirarDer(){
		contDer++;
		if(contDer == 3) {
			// The cover heading for the centre gets a right margin of -1000 and is brought to
			// front before the final moves start.
			this.invalidate();

			ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) portadaDer.getLayoutParams();
			llp.rightMargin = -1000;
			portadaDer.invalidate();
			portadaDer.bringToFront();
			animate(portadaIzq, x_portadaDerecha, y_portadaDerecha, "", 360);
			animate(portadaCen, x_portadaIzquierda, y_portadaIzquierda, "", 360);
			animate(portadaDer, x_portadaCentro, y_portadaCentro, "", 360);
			contDer = 0;
		}
	}

	private void girarDer(){
        obtenerPortadas();
		// First phase, 140 ms: mirror of girarIzq, with the right cover placed one cover width
		// right of the left cover's nudged x. Landscape example at mult 1: left 0 goes to 166,
		// centre 295 goes to 295+(-295/4) = 222, right goes to 166+545 = 711.
		int x_portadaIzquierdaDespl = x_portadaIzquierda+(x_portadaDerecha-x_portadaIzquierda)/4;
		int y_portadaIzquierdaDespl = y_portadaIzquierda+(y_portadaDerecha - y_portadaIzquierda)/4;

		int x_portadaCentroDespl = x_portadaCentro+(x_portadaIzquierda-x_portadaCentro)/4;
		int y_portadaCentroDespl = y_portadaCentro+(y_portadaIzquierda-y_portadaCentro)/4;

		int x_portadaDerechaDespl = x_portadaIzquierdaDespl+anchoPortada;
		int y_portadaDerechaDespl = y_portadaDerecha+(y_portadaCentro - y_portadaDerecha)/4;

		animate(portadaIzq, x_portadaIzquierdaDespl, y_portadaIzquierdaDespl, CON_GIRAR_DER, 140);
		animate(portadaCen, x_portadaCentroDespl, y_portadaCentroDespl, CON_GIRAR_DER, 140);
		animate(portadaDer, x_portadaDerechaDespl, y_portadaDerechaDespl, CON_GIRAR_DER, 140);

		// Steps back, wrapping from 0 to 2.
		posicion_portadas--;
		if(posicion_portadas < 0) posicion_portadas = 2;
		
	}

	@Override
	public BigCover getCoverWithIdCatalog(int idCatalog) {
		BigCover result = null;
		
		// Each id maps to the cover that sits in the centre when posicion_portadas equals that id;
		// any other id returns null.
		if(idCatalog==0) result = (BigCover) findViewWithTag(TAG_PORTADA_3_Portadas);
		if(idCatalog==1) result = (BigCover) findViewWithTag(TAG_PORTADA_1_Portadas);
		if(idCatalog==2) result = (BigCover) findViewWithTag(TAG_PORTADA_2_Portadas);
		return result;
	}

	public void animate(final View view, final int x, final int y, final String tipo, int duracion){
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// The translation is the gap between the target and the view's current margins.
		final int desplazo_x = x - params.leftMargin;
		final int desplazo_y = y - params.topMargin;


		TranslateAnimation anim = new TranslateAnimation(0, desplazo_x, 0, desplazo_y);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animationFin) {
				// fillAfter keeps the view drawn at its end point until the margins are moved here
				// by the same delta and the animation is cleared, so the view does not jump back.
				// Because margins change only at this point, the second phase starts only after
				// the third callback, when all three covers have their margins updated.
				view.clearAnimation();
				ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				llp.topMargin += desplazo_y;
				llp.leftMargin += desplazo_x;
				view.requestLayout();
				view.invalidate();
				// Reference comparison: only the marker constants match, so the second-phase
				// calls, which pass "", trigger no further phase.
				if(tipo == CON_GIRAR_IZQ)
					finGirarIzq();
				if(tipo == CON_GIRAR_DER)
					finGirarDer();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		anim.setDuration(duracion);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		view.startAnimation(anim);



	}

    @Override
    public void free(){
        // Resets the load state, then frees the three covers found through the current slot
        // mapping; makeCoverWithCatalog must have added them first.
        countImageProcess = 0;
        finCarga = false;

        obtenerPortadas();

        portadaIzq.free();
        portadaDer.free();
        portadaCen.free();

    }
}
