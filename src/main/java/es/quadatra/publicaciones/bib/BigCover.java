/*
 * Shows one large catalog cover: a cover picture cut out by a separate mask picture, with a shadow
 * behind it and a download-status icon. startDownloadImage fetches any missing thumbnail, cover
 * and mask into the portadas/<catalog id> folder. Downloads report back through
 * finishDownloadImage, which saves each file and chains the cover download into the mask download.
 * Once both files are on disk, getDownloadedImage reads them and imageProcess composes the masked
 * bitmap, lays out the views and calls caller.endImageProcess. setMult rescales the laid-out
 * views, and free recycles bitmaps, cancels downloads and drops the catalog and caller.
 */
package es.quadatra.publicaciones.bib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.ImageDownloader;
import es.quadatra.publicaciones.globales.ScalingBitmap;

import java.io.File;

public class BigCover extends Cover {

	/**
	 * Bounds for the FIT scaling in imageProcess; the owner must set these before composition,
	 * since they otherwise stay 0.
	 */
	public int altoMaxImagenes;
	public int anchoMaxImagenes;
	/**
	 * Receives endImageProcess once composition finishes; free sets it to null.
	 */
	BigCoverCaller caller;
	int ancho;
	int alto;
	/**
	 * Scale factor the current sizes were laid out for; setMult divides by it to get the resize
	 * ratio.
	 */
	float mult;
	/**
	 * Supplies the folder id and the cover, mask and thumbnail names; it must be assigned before
	 * startDownloadImage, which dereferences it at once.
	 */
	CatalogoBiblioteca catalogo;
	private ImageDownloader imageDownloaderPortada = null;
	private ImageDownloader imageDownloaderMascara = null;
	private ImageDownloader imageDownloaderThumb = null;

	/**
	 * Request codes handed to ImageDownloader and passed back as tipo in finishDownloadImage to
	 * tell the three downloads apart.
	 */
	static final int CON_DOWNLOAD_PORTADA = 1;
	static final int CON_DOWNLOAD_MASCARA = 2;
	static final int CON_DOWNLOAD_THUMB = 3;


	public BigCover(Context context, String nombre, int ancho, int alto, Boolean online,
			float mult) {

		super(context, nombre, ancho, alto, online, null);
		this.ancho = ancho;
		this.alto = alto;
		this.mult = mult;

	}

	/**
	 * Decodes the stored cover and mask at ancho×alto. It composes them only if both decoded and
	 * neither is recycled; otherwise nothing happens and the caller is never notified.
	 */
	void getDownloadedImage() {
		String[] carpeta = {"portadas", catalogo.id};
		String nombreFichero = Auxiliar.getPathForFile(catalogo.cover, carpeta);
		Bitmap src = Auxiliar.getImageDownloaded(nombreFichero, ancho, alto);
		nombreFichero = Auxiliar.getPathForFile(catalogo.coverMask, carpeta);
		Bitmap dest = Auxiliar.getImageDownloaded(nombreFichero, ancho, alto);
		if (dest != null && src != null && !dest.isRecycled() && !src.isRecycled())
			imageProcess(src, dest);
	}

	/**
	 * The thumbnail download runs on its own and never triggers composition. If the cover and mask
	 * files are both present, composition runs synchronously on this thread. If either is missing,
	 * only the cover is requested, and the mask follows from finishDownloadImage, so a cached mask
	 * is fetched again in that case.
	 */
	public void startDownloadImage() {

		String[] carpeta = {"portadas", catalogo.id};

		String nombreFichero = Auxiliar.getPathForFile(catalogo.thumbnail, carpeta);
		if (!new File(nombreFichero).exists()) {
			imageDownloaderThumb = new ImageDownloader(CON_DOWNLOAD_THUMB, this);
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread-pool
			// executor lets the downloads proceed in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageDownloaderThumb.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, catalogo.thumbnail);
			} else {
				imageDownloaderThumb.execute(catalogo.thumbnail);
			}
		}
		String nombreFichero1 = Auxiliar.getPathForFile(catalogo.cover, carpeta);
		String nombreFichero2 = Auxiliar.getPathForFile(catalogo.coverMask, carpeta);
		boolean existe1 = new File(nombreFichero1).exists();
		boolean existe2 = new File(nombreFichero2).exists();
		if (existe1 && existe2) {
			getDownloadedImage();

		} else {

			imageDownloaderPortada = new ImageDownloader(CON_DOWNLOAD_PORTADA, this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageDownloaderPortada.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, catalogo.cover);
			} else {
				imageDownloaderPortada.execute(catalogo.cover);
			}
		}

	}

	/**
	 * Scales the image and shadow by the ratio m/mult. For example, with mult 1.0 and m 1.5, a
	 * width of 200 becomes 300.
	 */
	public void setMult(float m) {

		ImageView img = (ImageView) findViewWithTag("Imagen");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
		params.width = Math.round(params.width * m / mult);
		params.height = Math.round(params.height * m / mult);
		ImageView sombra = (ImageView) findViewWithTag("SOMBRA");
		if (sombra != null) {
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sombra.getLayoutParams();
			params2.width = Math.round(params2.width * m / mult);
			params2.height = Math.round(params2.height * m / mult);
			// Uses the new image height but the old alto, which is only updated further down: a
			// height of 300 and alto 200 give (300-200)/2 = 50.
			params2.topMargin = Math.round(params.height - alto) / 2;
		}


		ImageView p = (ImageView) findViewWithTag(TAG_AVISO_DESCARGA_Cover);
		params = (RelativeLayout.LayoutParams) p.getLayoutParams();
		params.topMargin = img.getLayoutParams().height - Auxiliar.getDip(size_imagen_descarga);
		// Anchors the icon at the image's bottom-right corner, inset by the icon size plus 82
		// units scaled by the new factor.
		params.leftMargin = img.getLayoutParams().width - Auxiliar.getDip(size_imagen_descarga) - Math.round(82.0f * m);


		posicionaCirculos(img.getLayoutParams().width, img.getLayoutParams().height);
		ancho = img.getLayoutParams().width;
		alto = img.getLayoutParams().height;

		mult = m;
	}


	/**
	 * Both inputs are fitted into the max bounds, and the output canvas takes the scaled mask's
	 * size. The originals are recycled once the scaled copies exist.
	 */
	private void imageProcess(Bitmap portada, Bitmap mask) {
		Bitmap s = ScalingBitmap.createScaledBitmap(portada, anchoMaxImagenes,
				altoMaxImagenes, "FIT");
		Bitmap m = ScalingBitmap.createScaledBitmap(mask, anchoMaxImagenes,
				altoMaxImagenes, "FIT");
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(),
				Bitmap.Config.ARGB_8888);
		if (!portada.isRecycled()) {
			portada.recycle();
		}
		if (!mask.isRecycled()) {
			mask.recycle();
		}
		Canvas mCanvas = new Canvas(b);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Zeroes the colour channels and sets alpha to A−R−G−B. An opaque white mask pixel gets
		// alpha 255−765, clamped to 0, so that cover pixel is cleared under DST_IN; an opaque
		// black pixel keeps alpha 255, and the cover shows through.
		ColorMatrix matrix = new ColorMatrix(new float[]{0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, -1, -1, -1, 1, 0,});
		ColorFilter filter = new ColorMatrixColorFilter(matrix);
		mPaint.setColorFilter(filter);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawBitmap(s, 0, 0, null);
		mCanvas.drawBitmap(m, 0, 0, mPaint);
		mPaint.setXfermode(null);
		if (!m.isRecycled()) m.recycle();
		if (!s.isRecycled()) s.recycle();

		ImageView imageShadw = new ImageView(getContext());
		imageShadw.setTag("SOMBRA");
		Bitmap imageS = Auxiliar.getDrawable(getContext(),
				R.drawable.sombra, ancho, alto);
		imageShadw.setImageBitmap(imageS);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ancho, alto);
		params2.topMargin = Math.round(b.getHeight() - alto) / 2;

		// Index 0 puts the shadow first among the children, so it is drawn behind the cover image.
		addView(imageShadw, 0, params2);

		ImageView imageView = (ImageView) findViewWithTag("Imagen");
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(ancho, alto));
		if (imageView != null) imageView.setImageBitmap(b);


		ImageView p = (ImageView) findViewWithTag(TAG_AVISO_DESCARGA_Cover);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = alto - Auxiliar.getDip(size_imagen_descarga);
		params.leftMargin = ancho - Auxiliar.getDip(size_imagen_descarga) - Math.round(mult * 82.0f) + 1;
		p.setLayoutParams(params);

		if (catalogo.descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGADO) {
			showDownloadedIcon();
		}

		if (catalogo.descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE) {
			estadoDescarga = CON_CATALOGO_DESCARGANDOSE;
		}

		// This notification lets the controller count finished covers.
		caller.endImageProcess();
	}

	@Override
	public void free() {
		ImageView img = (ImageView) findViewWithTag("SOMBRA");
		if (img != null && img.getDrawable() != null) {
			Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
			if (b != null && !b.isRecycled()) b.recycle();
		}
		img = (ImageView) findViewWithTag("Imagen");
		if (img != null && img.getDrawable() != null) {
			Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();

			if (b != null && !b.isRecycled()) b.recycle();
		}
		caller = null;
		if (imageDownloaderPortada != null)
			imageDownloaderPortada.cancel(true);
		imageDownloaderPortada = null;
		if (imageDownloaderMascara != null)
			imageDownloaderMascara.cancel(true);
		imageDownloaderMascara = null;
		if (imageDownloaderThumb != null)
			imageDownloaderThumb.cancel(true);
		imageDownloaderThumb = null;
		catalogo = null;
	}

	@Override
	public void finishDownloadImage(int tipo, Bitmap b) {
		String[] carpeta = {"portadas", catalogo.id};
		if (tipo == CON_DOWNLOAD_PORTADA) {
			imageDownloaderPortada = null;
			Auxiliar.saveToFile(b, catalogo.cover, carpeta);
			imageDownloaderMascara = new ImageDownloader(CON_DOWNLOAD_MASCARA, this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageDownloaderMascara.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, catalogo.coverMask);
			} else {
				imageDownloaderMascara.execute(catalogo.coverMask);
			}
		}
		if (tipo == CON_DOWNLOAD_MASCARA) {
			imageDownloaderMascara = null;
			Auxiliar.saveToFile(b, catalogo.coverMask, carpeta);
			getDownloadedImage();

		}
		if (tipo == CON_DOWNLOAD_THUMB) {
			imageDownloaderThumb = null;
			Auxiliar.saveToFile(b, catalogo.thumbnail, carpeta);

		}

	}

}
