/*
 * Lays out a single large catalog cover, centred between the top and bottom bars, with a click
 * target over it that opens the catalog info in the hosting activity. A fixed design size is
 * scaled by a factor that fits the cover into the screen space left after the bars, capped at 2.
 * makeCoverWithCatalog must run first: it computes the layout, then adds the cover view and the
 * button, which the other methods later find by tag. setPortadasFrame, rotate and free all depend
 * on those tagged views existing. rotate recomputes the layout for new screen dimensions and
 * reapplies it.
 */
package es.quadatra.publicaciones.bib;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.InicioActivity;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;

import java.util.ArrayList;

public class BigCoverOneController extends BigCoverController implements BigCoverCaller {
    /**
     * Tags used to find the cover view and the open button among this layout's children.
     */
    private static final String TAG_PORTADA_2_Portadas = "PORTADA_2";
    private static final Object TAG_BOTON_ABRIR = "BOTON_ABRIR";


    /**
     * Design-size values; each is multiplied by mult to get pixel sizes.
     */
    static final int CON_x_portadaCentro_hor = 1;
    static final int CON_x_portadaCentro_ver = 1;
    static final int CON_y_portadaCentro_hor = 1;
    static final int CON_y_portadaCentro_ver = 1;
    static final int CON_anchoPortada = 545;
    static final int CON_altoPortada = 530;
    static final int CON_ancho_sombra = 82;
    static final int CON_MARGEN = 0;


    int x_portadaCentro;
    int y_portadaCentro;
    int anchoPortada;
    int altoPortada;
    int anchoSombra;
    int posicion_portadas = 0;
    public Boolean finCarga;

    Boolean finCargaPortada1 = false;
    Boolean finCargaPortada2 = false;
    Boolean finCargaPortada3 = false;
    BigCover portadaCen;
    int countImageProcess = 0;
    private float mult = 0;

    public BigCoverOneController(Context context, int anchoPantalla, int altoPantalla) {
        super(context, anchoPantalla, altoPantalla);
    }


    /**
     * True only when the cover height scaled for these dimensions exceeds 193 dip.
     */
    public static boolean checkSize(int anchoPantalla, int altoPantalla) {
        float mult = getMult(anchoPantalla, altoPantalla);
        if (CON_altoPortada * mult > Auxiliar.getDip(193))
            return true;
        return false;
    }

    /**
     * Static version of the scale computation in calculaPosiciones, so callers can test sizes
     * without an instance.
     */
    public static float getMult(int anchoPantalla, int altoPantalla) {
        int ancho_disponible = 0;
        int alto_disponible = 0;
        float mult = 0;
        if (anchoPantalla < altoPantalla) // VERTICAL
        {
            ancho_disponible = (anchoPantalla + CON_MARGEN);
            alto_disponible = (altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS * 2) + CON_MARGEN);
            // Integer division of the available width by the 531/546 ratio gives the height the
            // cover would need at full width. If that height overflows the available height,
            // height limits the scale; otherwise width does.
            if (((ancho_disponible * 531) / 546) > alto_disponible) {
                mult = ((1.0f * alto_disponible) / (1.0f * 531));
            } else mult = ((1.0f * ancho_disponible) / (1.0f * 546));
        } else {

            ancho_disponible = (anchoPantalla + CON_MARGEN);
            alto_disponible = (altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS * 2) + CON_MARGEN);
            if (((ancho_disponible * 531) / 546) > alto_disponible) {
                mult = ((1.0f * alto_disponible) / (1.0f * 531));
            } else mult = ((1.0f * ancho_disponible) / (1.0f * 546));
        }
        // The cap keeps covers from growing past twice the design size on large screens.
        if (mult > 2.0f) mult = 2.0f;


        return mult;
    }


    @Override
    public void calculaPosiciones() {
        int ancho_disponible = 0;
        int alto_disponible = 0;
        if (anchoPantalla < altoPantalla) // VERTICAL
        {
            // Both orientation branches compute the same values. Example: 1080x1920 with bars
            // totalling 200 px gives alto_disponible 1720 and 1080*531/546 = 1050. Since 1050 is
            // not above 1720, mult = 1080/546 ≈ 1.978.
            ancho_disponible = (anchoPantalla + CON_MARGEN);
            alto_disponible = (altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS * 2) + CON_MARGEN);
            if (((ancho_disponible * 531) / 546) > alto_disponible) {
                mult = ((1.0f * alto_disponible) / (1.0f * 531));
            } else mult = ((1.0f * ancho_disponible) / (1.0f * 546));
        } else {

            ancho_disponible = (anchoPantalla + CON_MARGEN);
            alto_disponible = (altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS * 2) + CON_MARGEN);
            if (((ancho_disponible * 531) / 546) > alto_disponible) {
                mult = ((1.0f * alto_disponible) / (1.0f * 531));
            } else mult = ((1.0f * ancho_disponible) / (1.0f * 546));
        }
        if (mult > 2.0f) mult = 2.0f;


        // With mult ≈ 1.978: width 1078, height 1048, x 2, y 2.
        x_portadaCentro = Math.round(CON_x_portadaCentro_hor * mult);
        y_portadaCentro = Math.round(CON_y_portadaCentro_hor * mult);
        anchoPortada = Math.round(CON_anchoPortada * mult);
        altoPortada = Math.round(CON_altoPortada * mult);
        anchoSombra = Math.round(CON_ancho_sombra * mult);

        // Centra la portada en el espacio libre entre las barras
        int margenWidth = (anchoPantalla - x_portadaCentro - anchoPortada) / 2;
        // Continuing the example: margenWidth = (1080-2-1078)/2 = 0 and margenHeight =
        // (1920-2-1048-200)/2 = 335. If one bar is 100 px, the top bar's height is added back, so
        // y = 2+335+100 = 437.
        int margenHeight = (altoPantalla - y_portadaCentro - altoPortada - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS * 2)) / 2;
        x_portadaCentro = x_portadaCentro + margenWidth;
        y_portadaCentro = y_portadaCentro + margenHeight + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);

    }

    @Override
    public void makeCoverWithCatalog(ArrayList catalogo, boolean descargarImagen) {
        super.makeCoverWithCatalog(catalogo, descargarImagen);
        // Only the first catalog entry is shown, so an empty list throws here.
        CatalogoBiblioteca cat = (CatalogoBiblioteca) catalogo.get(0);
        // Must run before the cover is built, because the constructor receives anchoPortada,
        // altoPortada and mult.
        calculaPosiciones();


        // Uses the larger of the portrait and landscape scales, so the image limits still suit the
        // cover after a rotation.
        float multCoverCen = Math.max(getMult(anchoPantalla, altoPantalla), getMult(altoPantalla, anchoPantalla));
        int anchoPortadaMax = Math.round(CON_anchoPortada * multCoverCen);
        int altoPortadaMax = Math.round(CON_altoPortada * multCoverCen);
        BigCover largeCover = new BigCover(getContext(), "", anchoPortada, altoPortada, descargarImagen, mult);
        largeCover.anchoMaxImagenes = anchoPortadaMax;
        largeCover.altoMaxImagenes = altoPortadaMax;
        largeCover.setTag(TAG_PORTADA_2_Portadas);
        largeCover.caller = this;
        largeCover.catalogo = cat;
        largeCover.setClipChildren(false);
        largeCover.setClipToPadding(false);
        this.addView(largeCover);

        View botonAbrir = new View(this.getContext());
        botonAbrir.setTag(TAG_BOTON_ABRIR);
        botonAbrir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                abrirCatalogo();
            }
        });

        // The button is narrower than the cover by one shadow width on each side. setPortadasFrame
        // shifts it right by anchoSombra so that it covers only the area between the shadows.
        RelativeLayout.LayoutParams layoutBoton = new RelativeLayout.LayoutParams(anchoPortada - (anchoSombra * 2), altoPortada);

        this.addView(botonAbrir, layoutBoton);
        // Either fetches the image or loads the one already downloaded.
        if (descargarImagen) {
            largeCover.startDownloadImage();
        } else {
            largeCover.getDownloadedImage();
        }

    }

    private void obtenerPortadas() {
        portadaCen = (BigCover) this.findViewWithTag(TAG_PORTADA_2_Portadas);
    }

    /**
     * Edits the existing layout params in place. Requires the tagged views added by
     * makeCoverWithCatalog, or the lookups return null.
     */
    @Override
    public void setPortadasFrame() {
        obtenerPortadas();


        portadaCen.ancho = anchoPortada;
        portadaCen.alto = altoPortada;
        RelativeLayout.LayoutParams layoutParams;

        layoutParams = (RelativeLayout.LayoutParams) portadaCen.getLayoutParams();
        layoutParams.leftMargin = x_portadaCentro;
        layoutParams.topMargin = y_portadaCentro;
        layoutParams.width = anchoPortada;
        layoutParams.height = altoPortada;
        portadaCen.setMult(mult);
        RelativeLayout.LayoutParams layoutParamsBoton = (RelativeLayout.LayoutParams) this.findViewWithTag(TAG_BOTON_ABRIR).getLayoutParams();
        layoutParamsBoton.leftMargin = x_portadaCentro + anchoSombra;
        layoutParamsBoton.topMargin = y_portadaCentro;
        layoutParamsBoton.width = anchoPortada - (anchoSombra * 2);
        layoutParamsBoton.height = altoPortada;

    }


    private void abrirCatalogo() {
        InicioActivity padre = (InicioActivity) this.getContext();
        // posicion_portadas is never changed in this class, so the index passed here stays 0.
        padre.muestraInfoCatalogo(posicion_portadas);
    }


    @Override
    public BigCover getCoverWithIdCatalog(int idCatalogo) {
        return (BigCover) this.findViewWithTag(TAG_PORTADA_2_Portadas);
    }

    @Override
    public void rotate(int anchoPantalla, int altoPantalla) {
        // The fields must be updated before calculaPosiciones reads them.
        this.anchoPantalla = anchoPantalla;
        this.altoPantalla = altoPantalla;

        calculaPosiciones();
        setPortadasFrame();
    }

    @Override
    public void free() {
        // Resets the load-tracking state, then releases the cover's resources.
        countImageProcess = 0;
        finCarga = false;
        this.obtenerPortadas();
        portadaCen.free();
    }
}
