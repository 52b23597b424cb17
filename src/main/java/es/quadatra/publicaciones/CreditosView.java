/*
 * Full-screen credits panel that shows a credits image centered on a tiled background, with an
 * invisible "more info" hotspot laid over a fixed spot of that image. The constructor builds both
 * child views and tags them so posiciona can find them again. rotate stores a new screen size and
 * calls posiciona again. posiciona picks one of several pre-drawn images by orientation and width,
 * scales it to fit the screen, and maps the hotspot's reference rectangle onto the scaled image.
 * Tapping the hotspot starts OpenWeb for a help page with the external-browser button hidden.
 */
package es.quadatra.publicaciones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;

public class CreditosView extends RelativeLayout {

	/**
	 * Last screen size in pixels given to the constructor or to rotate; posiciona reads both to
	 * choose the image and to center it.
	 */
	private int anchoPantalla = 0;
	private int altoPantalla = 0;

	//---------------------------------------------------------------------------------------------------

    public CreditosView(Context context, int pixelsAncho, int pixelsAlto) {
        super(context);
        
        anchoPantalla = pixelsAncho;
        altoPantalla = pixelsAlto;

        //Cargamos en memoria la imagen de fondo y la repetimos
    	Bitmap tementxuraBMP =  BitmapFactory.decodeResource(getResources(), R.drawable.fondo_trama);
    	BitmapDrawable tementxura = new BitmapDrawable(getResources(),tementxuraBMP);
    	// Tiling in both directions repeats the small pattern over the whole panel instead of
    	// stretching it.
    	tementxura.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	this.setBackgroundDrawable(tementxura);

    	this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Consume los clics para que no lleguen a las vistas de debajo
			}
		});

    	//Imagen de los créditos
    	ImageView imagenCreditos = new ImageView(getContext());
    	// posiciona finds the two children by these tags, so the strings must match the ones used
    	// there.
    	imagenCreditos.setTag("IMAGEN_CREDITOS");

    	RelativeLayout.LayoutParams lpImageCreditos = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lpImageCreditos.addRule(RelativeLayout.CENTER_IN_PARENT);
    	this.addView(imagenCreditos,  lpImageCreditos);

    	// Botón "Más información" y lo posicionamos en el punto relativo en función de la imagen para adaptar a tablets también
    	ImageView masInfo = new ImageView(getContext());
    	masInfo.setTag("MAS_INFO_CREDITOS");
    	// This view has no image of its own; the button the user sees is drawn inside the credits
    	// image, and this view only receives the tap.
    	masInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				Intent intent = new Intent(getContext(), OpenWeb.class);
				intent.putExtra("url", "https://tienda.example/ayuda/como-comprar/"); // Ayuda "cómo comprar"
				// false hides the open-in-browser button in OpenWeb, which shows it when the extra
				// is absent.
				intent.putExtra("abrirNavegador", false);
				((Activity)getContext()).startActivityForResult(intent, 1);
			}			
		});

    	// Added without layout params because posiciona assigns its size and margins right after.
    	this.addView(masInfo);

    	posiciona ();
 
    }

	//---------------------------------------------------------------------------------------------------

    public void rotate(int pixelsAncho, int pixelsAlto) {
        
        anchoPantalla = pixelsAncho;
        altoPantalla = pixelsAlto;

        // The fields are updated first because posiciona reads them, and the panel is resized to
        // the new screen so that centering matches it.
        this.setLayoutParams(new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla));
        posiciona ();

    }

	//---------------------------------------------------------------------------------------------------

    private void posiciona ()
    {
    	int fondo = 0;
    	int anchoPantalla_ = 0;
    	int altoPantalla_ = 0;
    	int anchoBoton_ = 0;
    	int altoBoton_ = 0;
    	int left_ = 0;
    	int top_ = 0;

    	View imagenCreditos = this.findViewWithTag("IMAGEN_CREDITOS");
        
        // Square or landscape screens (width >= height) take the else branch. Inside each branch
        // the ifs run from largest to smallest, and each later match overwrites the earlier one,
        // so the smallest threshold the width still meets wins; for example, a 300 px wide
        // portrait screen ends with the 320 set.
        if (anchoPantalla < altoPantalla) {
        	//Orientación vertical
        	fondo = R.drawable.info_port_600;
        	// These values are the image's design size and the hotspot rectangle within it, all in
        	// that image's own pixels.
        	anchoPantalla_ = 600;
        	altoPantalla_ = 848;
        	anchoBoton_ = 166;
        	altoBoton_ = 80;
        	left_ = 404;
        	top_ = 499;

        	if (anchoPantalla <= 480) {
        		fondo = R.drawable.info_port_480;
        		anchoPantalla_ = 480;
        		altoPantalla_ = 624;
        		anchoBoton_ = 140;
        		altoBoton_ = 70;
        		left_ = 315;
        		top_ = 385;
        	}
        	if (anchoPantalla <= 320) {
        		//Médio
        		fondo = R.drawable.info_port_320; 
        		anchoPantalla_ = 320;
        		altoPantalla_ = 348;
        		anchoBoton_ = 110;
        		altoBoton_ = 60;
        		left_ = 203;
        		top_ = 218;
        	}
        	if (anchoPantalla <= 240) {
        		//Pequeño
        		fondo = R.drawable.info_port_240;
        		anchoPantalla_ = 240;
        		altoPantalla_ = 254;
        		anchoBoton_ = 60;
        		altoBoton_ = 30;
        		left_ = 121;
        		top_ = 167;
        	}

        } else {
        	//Orientación horizontal
        	fondo = R.drawable.info_land_1024;
        	anchoPantalla_ = 1024;
        	altoPantalla_ = 424;
        	anchoBoton_ = 170;
        	altoBoton_ = 90;
        	left_ = 855;
        	top_ = 266;

        	if (anchoPantalla <= 800) {
        		fondo = R.drawable.info_land_800;
            	anchoPantalla_ = 800;
            	altoPantalla_ = 304;
            	anchoBoton_ = 130;
            	altoBoton_ = 70;
            	left_ = 669;
            	top_ = 192;
        	}
        	if (anchoPantalla <= 480) {
        		fondo = R.drawable.info_land_480; 
            	anchoPantalla_ = 480;
            	altoPantalla_ = 188;
            	anchoBoton_ = 70;
            	altoBoton_ = 40;
            	left_ = 383;
            	top_ = 115;
        	}
        	if (anchoPantalla <= 320) {
        		//Médio
        		fondo = R.drawable.info_land_320;
            	anchoPantalla_ = 320;
            	altoPantalla_ = 174;
            	anchoBoton_ = 50;
            	altoBoton_ = 40;
            	left_ = 0;
            	top_ = 105;
        	}
        }

        //---------Pantalla

    	int altoBarraEscalado = Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
    	// This is the room left after subtracting two bar heights, and the image must fit in it.
    	int altoDisponible = altoPantalla - (altoBarraEscalado * 2);

        int anchoImag_ = anchoPantalla;
    	// Scales the image to the full screen width while keeping its aspect ratio; for example,
    	// portrait 480x800 picks the 480x624 image, so altoImag_ = 480*624/480 = 624.
    	int altoImag_ = anchoImag_ * altoPantalla_ / anchoPantalla_;

    	//Caso extremo. Pantallas muy anchas que se salen por el alto
    	if (altoImag_ > altoDisponible) {
    		// When the width-fitted image is too tall, it is fitted to the available height
    		// instead, and the width is derived from the same ratio.
    		anchoImag_ = altoDisponible * anchoPantalla_ / altoPantalla_;
    		altoImag_ = altoDisponible;
    	}

    	// The hotspot size scales by the same factors as the image; integer division truncates, so
    	// it can come out a pixel short.
    	anchoBoton_ = anchoBoton_ * anchoImag_ / anchoPantalla_;
    	altoBoton_ = altoBoton_ * altoImag_ / altoPantalla_;

    	//Calculamos la posición del botón sobre la imagen centrada
    	left_ = left_ * anchoImag_ / anchoPantalla_ + ((anchoPantalla - anchoImag_) / 2);
    	top_ = top_ * altoImag_ / altoPantalla_ + ((altoPantalla - altoImag_) / 2);

    	LayoutParams params = new LayoutParams(anchoImag_, altoImag_);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	imagenCreditos.setLayoutParams(params); 
    	imagenCreditos.setBackgroundResource(fondo);

    	LayoutParams params2 = new LayoutParams(anchoBoton_, altoBoton_);
    	params2.topMargin = top_;
    	params2.leftMargin = left_;
    	// Plain margins from the panel's top-left corner place the hotspot over the centered
    	// image.
    	this.findViewWithTag("MAS_INFO_CREDITOS").setLayoutParams(params2);

    }

}
