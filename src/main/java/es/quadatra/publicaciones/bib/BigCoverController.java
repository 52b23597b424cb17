/*
 * Lays out large covers in a RelativeLayout with left, centre and right BigCover slots, and counts
 * the covers' endImageProcess callbacks. makeCoverWithCatalog records how many covers to expect;
 * when the count reaches that number, finCarga is set and the hosting InicioActivity is told that
 * loading finished. rotate stores the new screen size before recomputing positions and the frame.
 * free resets the counter and flag before freeing each slot.
 */
package es.quadatra.publicaciones.bib;

import android.content.Context;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.InicioActivity;

import java.util.ArrayList;

public class BigCoverController extends RelativeLayout implements BigCoverCaller {

    private static final Object TAG_BOTON_GIRAR_IZQ = "BOTON_GIRAR_DER";
    private static final String TAG_BOTON_GIRAR_DER = "BOTON_GIRAR_IZQ";
    private static final Object TAG_BOTON_ABRIR = "BOTON_ABRIR";


    private static final String CON_GIRAR_IZQ = "GIRAR_IZQ";
    private static final String CON_GIRAR_DER = "GIRAR_DER";

    private float mult = 0.0f;
    protected int anchoPantalla;
    protected int altoPantalla;
    public boolean online;
    public Boolean finCarga;
    int posicion_portadas = 0;
    Boolean finCargaPortada1 = false;
    Boolean finCargaPortada2 = false;
    Boolean finCargaPortada3 = false;
    int countImageProcess = 0;
    private int totalImagenes = 0;
    BigCover portadaIzq;
    BigCover portadaDer;
    BigCover portadaCen;

    /**
     * A count of 3 defers to the three-cover check, and any larger count to the four-cover check;
     * for example, 5 uses BigCoverFourController. Counts of 0 to 2 always pass.
     */
    public static boolean checkSize(int ancho, int alto, int count) {
        if (count == 3) return BigCoverThreeController.checkSize(ancho, alto);
        else if (count > 3) return BigCoverFourController.checkSize(ancho, alto);
        return true;
    }


    public BigCoverController(Context con, int w, int h) {
        super(con);

        anchoPantalla = w;
        altoPantalla = h;

    }


    @Override
    public void endImageProcess() {
        countImageProcess++;
        if (countImageProcess == totalImagenes) {
            finCarga = true;
            ((InicioActivity) getContext()).finishCargaPortadas();
        }
    }

    /**
     * Stores only the online flag and the expected number of covers, which endImageProcess
     * compares against.
     */
    public void makeCoverWithCatalog(ArrayList catalogoBiblioteca, boolean con) {
        online = con;
        totalImagenes = catalogoBiblioteca.size();
    }

    public Cover getCoverWithIdCatalog(int idCatalog) {

        return null;
    }

    public void setPortadasFrame() {
        obtenerPortadas();
    }

    /**
     * Passes the current cover position index to the activity.
     */
    private void abrirCatalogo() {
        ((InicioActivity) getContext()).muestraInfoCatalogo(posicion_portadas);
    }

    public void calculaPosiciones() {
    }

    private void obtenerPortadas() {
    }

    public void rotate(int ancho, int alto) {
        anchoPantalla = ancho;
        altoPantalla = alto;
        calculaPosiciones();
        setPortadasFrame();
    }

    public void free() {
        countImageProcess = 0;
        finCarga = false;
        obtenerPortadas();
        portadaIzq.free();
        portadaDer.free();
        portadaCen.free();
    }

}
