/*
 * Shows a catalogue cover image and lays a download indicator over it: two translucent white
 * circles, a yellow pie arc and a text label, all centred on the cover. It also adds a
 * bottom-right "downloaded" badge and, later, a "new" badge. The constructor builds every overlay
 * hidden and tags it, and the other methods find their child again through findViewWithTag.
 * setProgress switches the overlay on and off and moves estadoDescarga from downloading to
 * installing. putImage runs after the superclass delivers the bitmap and shows the badges that the
 * flags call for. free releases everything once and then removes every child, so the lookup
 * methods can no longer find their views.
 */
package es.quadatra.publicaciones.bib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.ImageDownloaderView;

// covers de catalogos
public class Cover extends ImageDownloaderView {
	/**
	 * Each tag must stay unique inside this view, because every later method reaches its overlay
	 * child only through findViewWithTag with these strings.
	 */
	static private String TAG_CIRCULO_EXTERNO_Cover = "CIRCULO_EXTERNO_COVER";
	static private String TAG_CIRCULO_INTERNO_Cover = "CIRCULO_INTERNO_COVER";
	static private String TAG_ANGULO_Cover = "ANGULO_COVER";
	static private String TAG_TEXTO_Cover = "TEXTO_COVER";
	static protected String TAG_AVISO_DESCARGA_Cover = "AVISO_DESCARGA_COVER";
	private static final String TAG_ES_NOVEDAD = "ES_NOVEDAD_COVER";

	public static final int CON_CATALOGO_NO_INSTALADO = 0;
	public static final int CON_CATALOGO_DESCARGANDOSE = 2;
	public static final int CON_CATALOGO_INSTALANDOSE = 3;
	public static final int CON_CATALOGO_DESCARGADO = 4;

	public static final int size_imagen_descarga = 45; // en dp

	/**
	 * In the code shown, only setProgress writes this field, moving it from DESCARGANDOSE to
	 * INSTALANDOSE at 100%; putImage only reads it to check for DESCARGADO.
	 */
	public int estadoDescarga = CON_CATALOGO_NO_INSTALADO; // que hacer si
															// pulsa sobre el
															// cover
	public boolean esNovedad = false;
	/**
	 * Set by free so that a second call returns at once instead of releasing the views again.
	 */
	public boolean esFree = false;

	public Cover(Context context, String url, int sizeX, int sizeY, Boolean online,
			String[] carpetas) {
		// The next statement relies on the superclass having added a child tagged "Imagen"; if the
		// lookup found nothing, the cast call would throw.
		super(context, url, sizeX, sizeY, online, carpetas);

		// modifica el componente ImageView "Imagen" para que quede alineado a
		// la derecha
		((LayoutParams) ((ImageView) findViewWithTag("Imagen"))
				.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// componente para dibujar la parte exterior del circulo
		Bitmap bitmap = Bitmap.createBitmap(Auxiliar.getDip(100),
				Auxiliar.getDip(100), Bitmap.Config.ARGB_8888);
		// The outer disc fills the whole 100dp square with radius 50dp, at alpha 180 of 255, which
		// is about 70% opaque white.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setAlpha(180);
		paint.setAntiAlias(true);
		canvas.drawCircle(Auxiliar.getDip(100) / 2, Auxiliar.getDip(100) / 2,
				Auxiliar.getDip(100) / 2, paint);

		ImageView circulo = new ImageView(context);

		LayoutParams layoutParams = new LayoutParams(Auxiliar.getDip(100),
				Auxiliar.getDip(100));
		// Centring example: with sizeX 300 and getDip(100) returning 200, leftMargin is (300 -
		// 200) / 2 = 50, so the 100dp box sits in the middle; the same formula is repeated in
		// posicionaCirculos.
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(100)) / 2;
		circulo.setLayoutParams(layoutParams);
		circulo.setImageBitmap(bitmap);
		// Every overlay starts hidden; only setProgress, setText and showDownloadedIcon make them
		// visible.
		circulo.setVisibility(View.INVISIBLE);
		circulo.setTag(TAG_CIRCULO_EXTERNO_Cover);
		addView(circulo);

		// componente para dibujar la parte interior del circulo
		bitmap = Bitmap.createBitmap(Auxiliar.getDip(100),
				Auxiliar.getDip(100), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setAlpha(200);
		paint.setAntiAlias(true);
		// The inner disc has radius 40dp on the same canvas, so a 10dp rim of the paler outer disc
		// stays around it. Children added later draw on top, so the yellow pie covers both discs
		// where it has swept, and the label sits above everything.
		canvas.drawCircle(Auxiliar.getDip(100) / 2, Auxiliar.getDip(100) / 2,
				Auxiliar.getDip(40), paint);

		circulo = new ImageView(context);

		layoutParams = new LayoutParams(Auxiliar.getDip(100),
				Auxiliar.getDip(100));
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(100)) / 2;
		circulo.setLayoutParams(layoutParams);
		circulo.setImageBitmap(bitmap);
		circulo.setVisibility(View.INVISIBLE);
		circulo.setTag(TAG_CIRCULO_INTERNO_Cover);
		addView(circulo);

		// componente para dibujar el progreso
		Angulo progreso = new Angulo(context);
		layoutParams = new LayoutParams(Auxiliar.getDip(100), Auxiliar
				.getDip(100));
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(100)) / 2;
		progreso.setLayoutParams(layoutParams);
		// This starting sweep never shows, because setProgress sets ang before it first makes the
		// arc visible.
		progreso.ang = Auxiliar.getDip(90);
		progreso.setVisibility(View.INVISIBLE);
		progreso.setTag(TAG_ANGULO_Cover);
		addView(progreso);

		// componente para dibujar el texto dentro del progreso
		TextView texto = new TextView(context);
		layoutParams = new LayoutParams(Auxiliar.getDip(100), Auxiliar
				.getDip(50));
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		// The label is only 50dp tall, so its top margin is centred with 50dp, while the circles
		// use 100dp.
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(50)) / 2;
		texto.setLayoutParams(layoutParams);
		texto.setVisibility(View.INVISIBLE);
		texto.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		texto.setTextColor(Color.BLACK);
		texto.setTextSize(20);
		// The label stays hidden, and setProgress and setText both replace this text whenever they
		// make it visible.
		texto.setText("25%");
		texto.setTag(TAG_TEXTO_Cover);
		addView(texto);
		// componente para mostrar el icono de catalogo descargado
		ImageView avisoDescarga = new ImageView(context);
		avisoDescarga.setBackgroundResource(R.drawable.aviso_descarga);
		avisoDescarga.getBackground().setAlpha(220);
		LayoutParams rlp1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The badge is placed by layout rules, not margins, which is why posicionaCirculos leaves
		// it alone.
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		avisoDescarga.setVisibility(View.INVISIBLE);
		avisoDescarga.setTag(TAG_AVISO_DESCARGA_Cover);
		addView(avisoDescarga, rlp1);
	}

	/**
	 * Changes the existing LayoutParams in place without calling requestLayout, so the new margins
	 * apply on the next layout pass. Each lookup throws once free has removed the children.
	 */
	public void posicionaCirculos(int sizeX, int sizeY) {
		// posiciona los componentes de progreso
		LayoutParams layoutParams = (LayoutParams) ((ImageView) findViewWithTag(TAG_CIRCULO_EXTERNO_Cover))
				.getLayoutParams();
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(100)) / 2;

		layoutParams = (LayoutParams) ((ImageView) findViewWithTag(TAG_CIRCULO_INTERNO_Cover))
				.getLayoutParams();
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(100)) / 2;

		layoutParams = (LayoutParams) ((Angulo) findViewWithTag(TAG_ANGULO_Cover))
				.getLayoutParams();
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(100)) / 2;

		layoutParams = (LayoutParams) ((TextView) findViewWithTag(TAG_TEXTO_Cover))
				.getLayoutParams();
		layoutParams.leftMargin = (sizeX - Auxiliar.getDip(100)) / 2;
		layoutParams.topMargin = (sizeY - Auxiliar.getDip(50)) / 2;
	}

	/**
	 * A null text hides and clears the label. size goes to TextView.setTextSize, which reads it as
	 * scaled sp.
	 */
	public void setText(String t, int size) {
		TextView caratula = (TextView) findViewWithTag(TAG_TEXTO_Cover);
		if (caratula != null) {
			if (t == null) {
				caratula.setVisibility(View.INVISIBLE);
				caratula.setText("");
			} else {
				caratula.setVisibility(View.VISIBLE);
				caratula.setTextSize(size);
				caratula.setText(t);
			}
		}
	}

	// PROGRESS animar la descarga
	public void setProgress(int avance) {
		// These lookups assume free has not run, because after removeAllViews they return null.
		View circuloExterno = findViewWithTag(TAG_CIRCULO_EXTERNO_Cover);
		View circuloInterno = findViewWithTag(TAG_CIRCULO_INTERNO_Cover);
		Angulo arco = ((Angulo) findViewWithTag(TAG_ANGULO_Cover));
		TextView texto = (TextView) findViewWithTag(TAG_TEXTO_Cover);

		// Multiplying before dividing keeps integer precision: 25 gives 90 degrees, and 33 gives
		// 11880 / 100 = 118.
		arco.ang = avance * 360 / 100;
		arco.invalidate();

		// Once 100 flips the state to INSTALANDOSE, later positive values skip this block, so
		// "Instalando" stays shown while the arc angle above keeps updating.
		if (avance > 0 && estadoDescarga == CON_CATALOGO_DESCARGANDOSE) {
			arco.setVisibility(View.VISIBLE);
			circuloExterno.setVisibility(View.VISIBLE);
			circuloInterno.setVisibility(View.VISIBLE);

			arco.setVisibility(View.VISIBLE);
			texto.setVisibility(View.VISIBLE);

			if (avance >= 100) {
				estadoDescarga = CON_CATALOGO_INSTALANDOSE;
				texto.setTextSize(14);
				texto.setText("Instalando");
			} else {
				texto.setTextColor(Color.BLACK);
				texto.setTextSize(20);
				texto.setText(avance + "%");
			}
		}
		// si el progreso es 0 > arco invisible
		if (avance == 0) {
			arco.setVisibility(View.INVISIBLE);
			circuloExterno.setVisibility(View.INVISIBLE);
			circuloInterno.setVisibility(View.INVISIBLE);
			texto.setVisibility(View.INVISIBLE);
		}
	}

	// para que se vea el icono de abajo a la derecha
	public void showDownloadedIcon() {
		// The badge must still exist, so this may not run after free.
		View avisoDescarga = findViewWithTag(TAG_AVISO_DESCARGA_Cover);
		avisoDescarga.setVisibility(View.VISIBLE);
	}

	// muestra el icono de nuevo catalogo, centrado en vertical
	public void setEsNovedad() {
		// busca la posicion de la imagen entre los hijos para colocar el
		// icono encima de la imagen
		int posicionImagen;
		ImageView iViewImagen = (ImageView) findViewWithTag("Imagen");
		// Inserting at the image index + 1 draws the new badge just above the image and below the
		// overlays that were added after it.
		posicionImagen = indexOfChild(iViewImagen);
		// crea el layout de la imagen
		ImageView iv = new ImageView(getContext());
		iv.setTag(TAG_ES_NOVEDAD);
		iv.setBackgroundResource(R.drawable.aviso_nuevo);
		LayoutParams rlp1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Only a vertical rule is set, so RelativeLayout leaves the badge at the left edge.
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(iv, posicionImagen + 1, rlp1);
	}

	// oculta el icono en el cover
	public void hideDownloadedIcon() {
		View avisoDescarga = findViewWithTag(TAG_AVISO_DESCARGA_Cover);
		avisoDescarga.setVisibility(View.INVISIBLE);
	}

	public void putImage(int status, Bitmap bitmap) {
		// The status is passed on without being read here, and the badges depend only on
		// estadoDescarga and esNovedad.
		super.putImage(status, bitmap);
		if (estadoDescarga == CON_CATALOGO_DESCARGADO)
			showDownloadedIcon();

		// si es nuevo muestra el icono pasado 250 ms para que se vea la imagen
		// antes
		if (esNovedad)
			postDelayed(new RunSetEsNovedad(), 250);
	}

	/**
	 * Draws, over its own ImageView content, a filled yellow wedge that starts at 12 o'clock
	 * (-90°) and sweeps clockwise through ang degrees. Its fixed 100dp rect matches the layout
	 * size the constructor gives it.
	 */
	class Angulo extends ImageView {
		public int ang;

		public Angulo(Context context) {
			super(context);

		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint2 = new Paint();
			paint2.setColor(Color.YELLOW);
			paint2.setAntiAlias(true);
			paint2.setStrokeWidth(0);
			RectF rect = new RectF(0, 0, Auxiliar.getDip(100), Auxiliar
					.getDip(100));
			// useCenter true joins the arc to the centre, which turns it into a pie slice instead
			// of a curved line.
			canvas.drawArc(rect, -90, ang, true, paint2);
		}
	}

	/**
	 * Lets setEsNovedad run through postDelayed, so it runs on this view's UI thread after the
	 * delay.
	 */
	class RunSetEsNovedad implements Runnable {
		public RunSetEsNovedad() {
		}

		public void run() {
			setEsNovedad();
		}
	}

	public void free() {
		if (esFree)
			return;
		esFree = true;
		
		// Cancels the pending image download first, so that no late result is put into a view that
		// is being torn down.
		if(imageDownload!=null)
		{
			imageDownload.cancel(true);
			imageDownload = null;
		}
		

		ImageView image = (ImageView) findViewWithTag("Imagen");

		if (image.getDrawable()!=null) {
			// The cast assumes the drawable is a BitmapDrawable, which setImageBitmap provides.
			BitmapDrawable bitmapDrawable = ((BitmapDrawable) image
					.getDrawable());
			Bitmap bitmap = bitmapDrawable.getBitmap();

			if (bitmap != null) {

				bitmap.recycle();
				// After recycle the bitmap can no longer be drawn, so the ImageView lets go of it
				// right away.
				image.setImageBitmap(null);

			}
		}
		View loading = findViewWithTag("Loading");
		if (loading != null)
			loading.setVisibility(View.VISIBLE);

		estado = 0;

		View novedad = findViewWithTag(TAG_ES_NOVEDAD);
		if (novedad != null)
			removeView(novedad);
		hideDownloadedIcon();

		// Removes every child, including those the earlier steps just hid, which leaves the cover
		// empty.
		removeAllViews();

	}

}
