/*
 * Lays out three catalog covers as a carousel of left, center and right slots, scaled from a
 * reference layout to fit the screen, with an invisible tap area over each slot. calculaPosiciones
 * turns the calibration constants into screen positions. makeCoverWithCatalog builds the covers
 * and tap views and starts loading their images, and setPortadasFrame places them according to
 * posicion_portadas. Tapping a side cover runs a two-phase animation through animate, whose end
 * callbacks count to three before the second phase moves every cover into its new slot. The
 * rotation index, the slot fields and the counters are state shared across these calls.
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

/**
 * Adds a three-cover arrangement to the base cover controller and receives callbacks from its
 * covers, since it is set as each cover's caller.
 */
public class BigCoverThreeController extends BigCoverController implements BigCoverCaller{
        /**
         * Shadow width at scale 1; tap areas are inset by this amount on both sides of a cover.
         */
        static final int CON_ancho_sombra = 82;

	/**
	 * Constantes de calibración
	 */
	static final int CON_x_portadaIzquierda_hor = 0;
	static final int CON_y_portadaIzquierda_hor = 0;
	static final int CON_x_portadaCentro_hor = 295;
	static final int CON_y_portadaCentro_hor = 16;
	static final int CON_x_portadaDerecha_hor = 665;
	static final int CON_y_portadaDerecha_hor = 3;

	/**
	 * Portrait offsets in reference units within a 752x637 box; the horizontal set above uses a
	 * 1210x546 box.
	 */
	static final int CON_x_portadaIzquierda_ver = 0;
	static final int CON_y_portadaIzquierda_ver = 38;
	static final int CON_x_portadaCentro_ver = 99;
	static final int CON_y_portadaCentro_ver = 107;
	static final int CON_x_portadaDerecha_ver = 207;
	static final int CON_y_portadaDerecha_ver = 0;
	
	/**
	 * Cover size at scale 1, shared by both orientations and multiplied by mult into anchoPortada
	 * and altoPortada.
	 */
	static final int CON_anchoPortada = 545;
	static final int CON_altoPortada = 530;

        /**
         * Zero, so every margin term in the layout math adds nothing.
         */
        static final int CON_MARGEN = 0;
        
    /* Tags para portadas a dibujar */
    private static final String TAG_PORTADA_1_Portadas = "PORTADA_1";
    private static final String TAG_PORTADA_2_Portadas = "PORTADA_2";
    private static final String TAG_PORTADA_3_Portadas = "PORTADA_3";
    /**
     * makeCoverWithCatalog tags each direction's tap view with these constants and
     * setPortadasFrame finds it through the same constants, so the pairing depends on the constant
     * names, not their string values.
     */
    private static final String TAG_BOTON_GIRAR_IZQ = "BOTON_GIRAR_DER";
    private static final String TAG_BOTON_GIRAR_DER  = "BOTON_GIRAR_IZQ";
    private static final String TAG_BOTON_ABRIR  = "BOTON_ABRIR";

    /**
     * Passed as the extra argument of animate to mark first-phase moves; animate compares by
     * reference, so only these constants trigger the turn callbacks.
     */
    private static final String CON_GIRAR_IZQ    = "GIRAR_IZQ";
    private static final String CON_GIRAR_DER  = "GIRAR_DER";

        /**
         * Screen positions in pixels filled by calculaPosiciones: scaled calibration offsets plus
         * the centering offset, and one bar height added vertically.
         */
        int x_portadaIzquierda, y_portadaIzquierda;
	int x_portadaCentro, y_portadaCentro;
	int x_portadaDerecha, y_portadaDerecha;
	int anchoPortada, altoPortada;
        int anchoSombra;

	/**
	 * Which cover sits in each slot; obtenerPortadas refreshes these, and the finGirar methods
	 * read them during the second animation phase.
	 */
	BigCover portadaIzq, portadaCen, portadaDer;/* Imagen de las portadas a dibujar */

    public Boolean finCarga;

    /**
     * Count first-phase animation ends for a turn; each reaches 3 once all covers have finished,
     * then resets to 0.
     */
    private int contIzq = 0;
    private int contDer = 0;
    
    /**
     * Rotation index kept in 0..2; it selects the slot mapping in obtenerPortadas and is the
     * catalog index passed when opening.
     */
    int posicion_portadas = 0;
    Boolean finCargaPortada1 = false;
    Boolean finCargaPortada2 = false;
    Boolean finCargaPortada3 = false;

    int countImageProcess = 0;

    public BigCoverThreeController(Context cont, int anchPantalla, int altPantalla) {
        super(cont,anchPantalla,altPantalla);
    }

    /**
     * Reports whether, at the scale getMult gives for this screen, the cover height of 530
     * reference units exceeds 193 dp; e.g. at mult 0.5 the cover is 265 px, which must be greater
     * than getDip(193).
     */
    public static boolean checkSize(int anchoPant, int altoPant) {
        int MIN_ALTO_PORTADA = 193;

        float myMul = getMult(anchoPant, altoPant);

        /* Comprobar si se verá correctamente */
        float altoFpp = CON_altoPortada * myMul;
        return altoFpp > Auxiliar.getDip(MIN_ALTO_PORTADA);
    }

    /**
     * Returns the scale that fits the reference box into the screen minus two bar heights, using
     * width first and height if the width-based height overflows, capped at 2; e.g. portrait 800
     * wide gives 800*637/752 = 677 tall and mult = 800/752 ≈ 1.064 unless 677 exceeds the usable
     * height.
     */
    public static float getMult(int anchoPant, int altoPant) {
        float mult = 0;
        int anchoUtil,altoUtil;
        /* Comprobar si cabe en ancho o alto y ajustarla (referencia 752x637 en vertical, 1210x546 en horizontal) */
        if (anchoPant < altoPant) {
            anchoUtil = anchoPant - CON_MARGEN*2;
            altoUtil  = altoPant  - CON_MARGEN*2 -  Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2);

            int altoCalc = anchoUtil * 637 / 752;

            // Float division, because the int is multiplied by 1.0f first; the trailing *(1.0f)
            // changes nothing.
            mult  = (anchoUtil*(1.0f) / 752*(1.0f));

            if (altoCalc>altoUtil) {
                mult = (altoUtil*(1.0f) / 637*(1.0f));
            }
        } else {
            anchoUtil = anchoPant - CON_MARGEN*2;
            altoUtil  = altoPant  - CON_MARGEN*2 -  Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2);

            int altoCalc = anchoUtil * 546 / 1210;
            mult  = (anchoUtil*(1.0f) / 1210*(1.0f));

            if (altoCalc>altoUtil) {
                mult = (altoUtil*(1.0f) / 546*(1.0f));
            }
        }

        // Capped so covers never exceed twice the reference size on large screens.
        if (mult>2)
            mult = 2;

        return mult;
    }

    /**
     * Same fit as getMult, but it also keeps the fitted box size in anchoUtil/altoUtil, scales
     * every calibration offset and size into the fields, and then centers the box; it must run
     * before setPortadasFrame reads the fields.
     */
    @Override
    public void calculaPosiciones(){
        int anchoUtil,altoUtil;


        int altoCalc;
        /* Comprobar si cabe en ancho o alto y ajustarla */
        if (anchoPantalla<altoPantalla)	{
            anchoUtil = anchoPantalla  - CON_MARGEN*2;
            altoUtil  = altoPantalla   - CON_MARGEN*2 -  Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2);
            altoCalc = anchoUtil * 637 / 752;

            mult = (anchoUtil*(1.0f) / 752*(1.0f));

            if (altoCalc>altoUtil)	{
                // When height limits, width is recomputed to keep the reference aspect, so the
                // centering below uses the real box width.
                anchoUtil = altoUtil * 752 / 637;
                mult = (altoUtil*(1.0f) / 637*(1.0f));
            }
            else {
                // When width limits, the box height becomes the aspect-derived height rather than
                // the full usable height.
                altoUtil = altoCalc;
            }
            /* Si está más de 2 veces ajustar al máximo */
            if (mult>2) {
                mult = 2;
                // At the cap the box is exactly twice the reference, so the offset below centers a
                // 1504x1274 box.
                anchoUtil = 752*2;
                altoUtil = 637*2;
            }

            x_portadaIzquierda = Math.round(CON_x_portadaIzquierda_ver*mult);
            y_portadaIzquierda = Math.round(CON_y_portadaIzquierda_ver*mult);
            x_portadaCentro 	  = Math.round(CON_x_portadaCentro_ver*mult);
            y_portadaCentro 	  = Math.round(CON_y_portadaCentro_ver*mult);
            x_portadaDerecha 	  = Math.round(CON_x_portadaDerecha_ver*mult);
            y_portadaDerecha 	  = Math.round(CON_y_portadaDerecha_ver*mult);

            anchoPortada = Math.round(CON_anchoPortada*mult);
            altoPortada = Math.round(CON_altoPortada*mult);
            anchoSombra = Math.round(CON_ancho_sombra*mult);
        }
        else {
            anchoUtil = anchoPantalla  - CON_MARGEN*2;
            altoUtil  = altoPantalla   - CON_MARGEN*2 -  Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2);
            // Landscape example: 1280 wide gives 1280*546/1210 = 577 tall and mult ≈ 1.058 if 577
            // fits.
            altoCalc = anchoUtil * 546 / 1210;

            mult  = (anchoUtil*(1.0f) / 1210*(1.0f));

            if (altoCalc>altoUtil)		{
                anchoUtil = altoUtil*1210/546;
                mult = (altoUtil*(1.0f) / 546*(1.0f));
            }
            else {
                altoUtil = altoCalc;
            }

            if (mult>2) {
                mult = 2;
                anchoUtil = 1210*2;
                altoUtil = 546*2;
            }

            x_portadaIzquierda = Math.round(CON_x_portadaIzquierda_hor*mult);
            y_portadaIzquierda = Math.round(CON_y_portadaIzquierda_hor*mult);
            x_portadaCentro 	  = Math.round(CON_x_portadaCentro_hor*mult);
            y_portadaCentro 	  = Math.round(CON_y_portadaCentro_hor*mult);
            x_portadaDerecha 	  = Math.round(CON_x_portadaDerecha_hor*mult);
            y_portadaDerecha 	  = Math.round(CON_y_portadaDerecha_hor*mult);

            anchoPortada = Math.round(CON_anchoPortada*mult);
            altoPortada = Math.round(CON_altoPortada*mult);
            anchoSombra = Math.round(CON_ancho_sombra*mult);

        }/* Fin comprobación */

        // Posicionar en el centro
        int offsetX = ((anchoPantalla + CON_MARGEN*2) - anchoUtil)/2;
        // The vertical space left after the box and both bars is split evenly; adding one bar
        // height below then centers the box between the top and bottom bars.
        int offsetY = ((altoPantalla  + CON_MARGEN*2) - altoUtil - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2))/2;


        // Adds the same centering offset to each scaled calibration point, so all three slots
        // shift together.
        x_portadaIzquierda   = x_portadaIzquierda   + CON_MARGEN + offsetX;
        y_portadaIzquierda   = y_portadaIzquierda   + CON_MARGEN + offsetY + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
        x_portadaCentro		= x_portadaCentro		   + CON_MARGEN + offsetX;
        y_portadaCentro		= y_portadaCentro		   + CON_MARGEN + offsetY + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
        x_portadaDerecha	= x_portadaDerecha	   + CON_MARGEN + offsetX;
        y_portadaDerecha	= y_portadaDerecha	   + CON_MARGEN + offsetY + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) ;
    }

    /**
     * Expects at least three catalogs, since get(0..2) throws otherwise. Positions are computed
     * first because the cover sizes passed to each BigCover come from them.
     */
    @Override
    public void makeCoverWithCatalog(ArrayList catalogos, boolean bloqDownload) {
        super.makeCoverWithCatalog(catalogos, bloqDownload);
        /* Array de tres catalogos */
        CatalogoBiblioteca catalogo1 = (CatalogoBiblioteca) catalogos.get(0);
        CatalogoBiblioteca catalogo2 = (CatalogoBiblioteca) catalogos.get(1);
        CatalogoBiblioteca catalogo3 = (CatalogoBiblioteca) catalogos.get(2);

        calculaPosiciones();
        /* Calculamos el multiplicador necesario para el ancho pantalla*/
        float multiplo_portada = getMult(anchoPantalla, altoPantalla);

        /* Obtenemos el mult por si no estuviera en vertical y viceversa*/
        float multiplo_portada_OtraOrientacion = getMult(altoPantalla, anchoPantalla);

        // The larger of the two orientation scales sets the maximum image size, so images loaded
        // now are big enough after a rotation, while the view itself is sized with the current
        // mult.
        float mayorMult = Math.max(multiplo_portada,multiplo_portada_OtraOrientacion);

        /* Calculamos el parametro anchoMaximo y alto Máximo */
        int anchoMaximo = Math.round(CON_anchoPortada*mayorMult);
        int altoMaximo = Math.round(CON_altoPortada*mayorMult);

        /* portadas */
        /* Nos aseguramos de pasarle el catalogo, el mult y el anchoMAx y altoMaximo*/
        /* Acompañado en cada objeto del multiplicador correspondiente a su orientación actual */
        BigCover portada1 = new BigCover(getContext(), "", anchoPortada, altoPortada, bloqDownload,mult);
        portada1.anchoMaxImagenes = anchoMaximo;
        portada1.altoMaxImagenes = altoMaximo;
        portada1.setTag(TAG_PORTADA_1_Portadas);
        portada1.caller = this;
        portada1.catalogo = catalogo1;
        portada1.setClipToPadding(false);
        portada1.setClipChildren(false);
        addView(portada1);

        /* nos aseguramos de pasar el mult de la orientacion actual*/
        /* Portada de la portada 2*/
        BigCover portada2 = new BigCover(getContext(), "", anchoPortada, altoPortada, bloqDownload, mult);
        portada2.anchoMaxImagenes = anchoMaximo;
        portada2.altoMaxImagenes = altoMaximo;
        portada2.setTag(TAG_PORTADA_2_Portadas);
        portada2.caller = this;
        portada2.catalogo = catalogo2;
        portada2.setClipChildren(false);
        portada2.setClipToPadding(false);
        addView(portada2);
        /* nos aseguramos de pasar el mult de la orientacion actual*/
        /* Portada para la portada 3*/
        BigCover portada3 = new BigCover(getContext(), "", anchoPortada, altoPortada, bloqDownload,mult);
        portada3.anchoMaxImagenes = anchoMaximo;
        portada3.altoMaxImagenes = altoMaximo;
        portada3.setTag(TAG_PORTADA_3_Portadas);
        portada3.caller = this;
        portada3.catalogo = catalogo3;
        portada3.setClipChildren(false);
        portada3.setClipToPadding(false);
        addView(portada3);

        /* fin portadas */

        /* botones ocultos */
        View botonGirarDer = new View(getContext());
        botonGirarDer.setTag(TAG_BOTON_GIRAR_DER);
        botonGirarDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girarDer();
            }
        });
        // Width is the cover width less one shadow on each side, e.g. 545 - 2*82 = 381 at scale 1.
        addView(botonGirarDer,new RelativeLayout.LayoutParams(anchoPortada-(anchoSombra*2),altoPortada));

        View botonGirarIzq = new View(getContext());
        botonGirarIzq.setTag(TAG_BOTON_GIRAR_IZQ);
        botonGirarIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girarIzq();
            }
        });
        addView(botonGirarIzq,new RelativeLayout.LayoutParams(anchoPortada-(anchoSombra*2),altoPortada));

        View botonAbrir = new View(getContext());
        botonAbrir.setTag(TAG_BOTON_ABRIR);
        botonAbrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirCatalogo();
            }
        });
        addView(botonAbrir,new RelativeLayout.LayoutParams(anchoPortada-(anchoSombra*2),altoPortada));
        /* fin botones ocultos */


        /* Generamos una imagen de cada portada */
        if (bloqDownload) {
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
	 * Maps posicion_portadas to the tagged cover in each slot: 0 gives 1/3/2 for
	 * left/center/right, 1 gives 2/1/3, and 2 gives 3/2/1. These mappings match the slot moves
	 * done by girarDer and girarIzq, so the fields agree with the screen after each turn.
	 */
	private void obtenerPortadas() {
		if (posicion_portadas==0) {		
			portadaIzq = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);		
			portadaCen = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);		
			portadaDer = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);		
		} 
		if (posicion_portadas==1) {
			portadaIzq = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);		
			portadaCen = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);		
			portadaDer = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);		
		}
		if (posicion_portadas==2) {
			portadaIzq = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);		
			portadaCen = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);		
			portadaDer = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);
		}
	}

	/**
	 * Needs the views from makeCoverWithCatalog and the positions from calculaPosiciones; it edits
	 * each view's existing layout params in place and applies mult to each cover.
	 */
	@Override
	public void setPortadasFrame() {
		RelativeLayout.LayoutParams params;
		obtenerPortadas();

                portadaIzq.ancho = anchoPortada;
                portadaIzq.alto = altoPortada;
                params = (RelativeLayout.LayoutParams) portadaIzq.getLayoutParams();
                params.leftMargin = x_portadaIzquierda;
                params.topMargin  = y_portadaIzquierda;
                params.width = anchoPortada;
                params.height = altoPortada;
                portadaIzq.setMult(mult);

                portadaCen.ancho = anchoPortada;
                portadaCen.alto = altoPortada;
                params = (RelativeLayout.LayoutParams) portadaCen.getLayoutParams();
                params.leftMargin = x_portadaCentro;
                params.topMargin  = y_portadaCentro;
                params.width = anchoPortada;
                params.height = altoPortada;
                portadaCen.setMult(mult);

                portadaDer.ancho = anchoPortada;
                portadaDer.alto = altoPortada;
                params = (RelativeLayout.LayoutParams) portadaDer.getLayoutParams();
                params.leftMargin = x_portadaDerecha;
                params.topMargin  = y_portadaDerecha;
                params.width = anchoPortada;
                params.height = altoPortada;
                portadaDer.setMult(mult);

                // Each tap view starts one shadow width inside its slot and has the cover height,
                // so the right one triggers girarDer, the left one girarIzq and the center one
                // opens the catalog.
                params = (RelativeLayout.LayoutParams) findViewWithTag(TAG_BOTON_GIRAR_DER).getLayoutParams();
                params.leftMargin = x_portadaDerecha + anchoSombra;
                params.topMargin  = y_portadaDerecha;
                params.width = anchoPortada-(anchoSombra*2);
                params.height = altoPortada;

                params = (RelativeLayout.LayoutParams) findViewWithTag(TAG_BOTON_GIRAR_IZQ).getLayoutParams();
                params.leftMargin = x_portadaIzquierda + anchoSombra;
                params.topMargin  = y_portadaIzquierda;
                params.width = anchoPortada-(anchoSombra*2);
                params.height = altoPortada;

                params = (RelativeLayout.LayoutParams) findViewWithTag(TAG_BOTON_ABRIR).getLayoutParams();
                params.leftMargin = x_portadaCentro + anchoSombra;
                params.topMargin  = y_portadaCentro;
                params.width = anchoPortada-(anchoSombra*2);
                params.height = altoPortada;
	}

	/**
	 * Casts the context to InicioActivity, so this controller must be hosted by that activity; the
	 * rotation index serves as the catalog index.
	 */
	private void abrirCatalogo() {
            /* Al pulsar sobre una portada se muestra la informacion del catalogo*/
            InicioActivity padre = (InicioActivity)getContext();
            padre.muestraInfoCatalogo(posicion_portadas);
	}

    /**
     * Called once per cover from animate, and only the third call, after every first-phase move
     * has ended, starts the second phase. The slot fields still hold the assignment from before
     * the turn, so the old right cover moves to the center and is drawn on top.
     */
    protected void finGirarDer() {
        contDer=contDer+1;
        if (contDer==3) {
            invalidate();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)portadaDer.getLayoutParams();
            params.rightMargin = -1000;
            portadaDer.invalidate();
            portadaDer.bringToFront();

            // The empty extra means these 360 ms moves end without a further callback.
            animate(portadaIzq,x_portadaDerecha	   , y_portadaDerecha	    - 0		,"",360);
            animate(portadaCen,x_portadaIzquierda   , y_portadaIzquierda    - 0		,"",360);
            animate(portadaDer,x_portadaCentro	, y_portadaCentro		- 0		,"",360);
            contDer = 0;
        }
    }

    /**
     * Current scale, set by calculaPosiciones and passed to every cover.
     */
    private float mult = 0;

    /**
     * First phase of a turn: the left and center covers move a quarter of the way toward the slots
     * they will take, and the right cover jumps beside the left one; e.g. at scale 1 with no
     * offset, left goes 0→166, center 295→222 (integer division rounds toward zero), and right
     * goes to 166+545 = 711.
     */
    private void girarDer(){
        obtenerPortadas();
        int nx_portadaIzquierda = x_portadaIzquierda + (x_portadaDerecha-x_portadaIzquierda)/4;
        int ny_portadaIzquierda = y_portadaIzquierda + (y_portadaDerecha-y_portadaIzquierda)/4;
        int nx_portadaCentro 	= x_portadaCentro + (x_portadaIzquierda-x_portadaCentro)/4;
        int ny_portadaCentro 	= y_portadaCentro + (y_portadaIzquierda-y_portadaCentro)/4;
        int nx_portadaDerecha   = nx_portadaIzquierda + anchoPortada;
        int ny_portadaDerecha   = y_portadaDerecha + (y_portadaCentro-y_portadaDerecha)/4;


        animate(portadaIzq, 	nx_portadaIzquierda	, ny_portadaIzquierda	,CON_GIRAR_DER,140);
        animate(portadaCen, 	nx_portadaCentro 	, ny_portadaCentro		,CON_GIRAR_DER,140);
        animate(portadaDer, 	nx_portadaDerecha   , ny_portadaDerecha	,CON_GIRAR_DER,140);

        // The index changes at once, before the animation ends, and wraps from 0 to 2.
        posicion_portadas--;
        if (posicion_portadas<0) posicion_portadas = 2;
    }


    /**
     * Mirror of finGirarDer: after three ends, the old left cover is drawn on top and moves to the
     * center, the center moves to the right and the right moves to the left.
     */
    protected void finGirarIzq(){
        contIzq=contIzq+1;
        if (contIzq==3) {
            portadaIzq.bringToFront();

            animate(portadaIzq,x_portadaCentro  ,y_portadaCentro	- 0,"",360);
            animate(portadaCen,x_portadaDerecha ,y_portadaDerecha	- 0,"",360);
            animate(portadaDer,x_portadaIzquierda ,y_portadaIzquierda - 0,"",360);
            contIzq = 0;
        }
    }

    /**
     * First phase of the opposite turn: center and right move a quarter of the way toward the
     * right and left slots, and the left cover is placed one cover width left of the center's
     * interim spot.
     */
    private void girarIzq(){
        obtenerPortadas();
        int nx_portadaCentro 	= x_portadaCentro - (x_portadaCentro-x_portadaDerecha)/4;
        int ny_portadaCentro 	= y_portadaCentro + (y_portadaDerecha-y_portadaCentro)/4;
        int nx_portadaDerecha 	= x_portadaDerecha - (x_portadaDerecha-x_portadaIzquierda)/4;
        int ny_portadaDerecha 	= y_portadaDerecha + (y_portadaIzquierda-y_portadaDerecha)/4;
        int nx_portadaIzquierda = nx_portadaCentro - anchoPortada;
        int ny_portadaIzquierda = y_portadaIzquierda + (y_portadaCentro-y_portadaIzquierda)/4;

        animate(portadaIzq, nx_portadaIzquierda	, ny_portadaIzquierda	,CON_GIRAR_IZQ,	140);
        animate(portadaCen, nx_portadaCentro 	, ny_portadaCentro 	,	CON_GIRAR_IZQ,	140);
        animate(portadaDer, nx_portadaDerecha   , ny_portadaDerecha     ,CON_GIRAR_IZQ,	140);

        // Wraps from 2 back to 0, the inverse of girarDer.
        posicion_portadas++;
        if (posicion_portadas==3) posicion_portadas = 0;
    }

    /**
     * Returns the cover that sits in the center when posicion_portadas equals id, matching
     * obtenerPortadas; any id outside 0..2 returns null.
     */
    @Override
    public BigCover getCoverWithIdCatalog(int id) {
        /* return one of the three portadas by id*/

        BigCover cover = null;

        if (id == 0)
            cover =  (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);
        if (id == 1)
            cover = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);
        if (id == 2)
            cover = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);

        return cover;
    }

    /**
     * Moves v to margins (x, y) by animating the difference from its current margins, then commits
     * that difference into the margins at the end so the view stays put once the animation is
     * cleared; e.g. leftMargin 295 to x 222 animates by -73.
     */
    public void animate(final View v,final int x,final int y,final String extra, int duracion){
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        final int desplazo_x =  x-p.leftMargin;
        final int desplazo_y =  y-p.topMargin;

        TranslateAnimation myAnim = new TranslateAnimation(0, desplazo_x, 0, desplazo_y);

        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The animation is cleared before the margins change, so the view is not drawn
                // offset twice.
                v.clearAnimation();
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                p.topMargin += desplazo_y;
                p.leftMargin += desplazo_x;
                v.requestLayout();
                v.invalidate();
                // Reference comparison: only the exact constant strings continue the turn.
                if (extra==CON_GIRAR_IZQ)
                    finGirarIzq();
                if (extra==CON_GIRAR_DER)
                    finGirarDer();
            }
        });
        myAnim.setDuration(duracion);
        // Keeps the final translated frame visible until onAnimationEnd moves the margins.
        myAnim.setFillAfter(true);
        myAnim.setFillEnabled(true);

        v.startAnimation(myAnim);
    }

    /**
     * Takes the new screen size, recomputes positions and reapplies them to the current slots.
     */
    @Override
    public void rotate(int anchoNuevo, int altoNuevo) {
        anchoPantalla = anchoNuevo;
        altoPantalla  = altoNuevo;

        calculaPosiciones();
        setPortadasFrame();
    }

    /**
     * Resets the image counter and load flag and frees each cover; the covers must already exist,
     * since the slot fields are filled from findViewWithTag.
     */
    @Override
    public void free() {
        countImageProcess = 0;
        finCarga = false;
        obtenerPortadas();
        portadaIzq.free();
        portadaDer.free();
        portadaCen.free();
    }
}
