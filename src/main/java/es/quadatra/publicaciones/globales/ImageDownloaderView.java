package es.quadatra.publicaciones.globales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.catalogo.ImageViewPageThumb;

import java.io.File;

/**
 * An image of width x height that loads itself when asked (getImage): from the cache folders
 * carpetas when it is there, else from its http url while online; a url that is not http is a
 * file relative to the storage base. Children tagged "Imagen" and "Loading".
 */
public class ImageDownloaderView extends RelativeLayout implements ImageDownloadTask {
	/** 0 not asked, 1 loading, 2 shown. */
	public int estado = 0;
	public int borderWidth = 0;
	public String borderColor = "";
	protected ImageDownloader imageDownload = null;
	private final String url;
	private final int width;
	private final int height;
	/**
	 * Must not be null: getImage unboxes it.
	 */
	private final Boolean online;
	/**
	 * With null carpetas, the cache path is the base plus the file name, and downloads are not
	 * saved.
	 */
	private final String[] carpetas;

	public ImageDownloaderView(Context context, String url, int width, int height, Boolean online, String[] carpetas) {
		super(context);
		this.url = url;
		this.width = width;
		this.height = height;
		this.online = online;
		this.carpetas = carpetas;

		ImageViewPageThumb imagen = new ImageViewPageThumb(context);
		imagen.setTag("Imagen");
		imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imagen, new RelativeLayout.LayoutParams(width, height));

		ProgressBar loading = new ProgressBar(context);
		loading.setTag("Loading");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Auxiliar.getDip(30), Auxiliar.getDip(30));
		// Centres the 30 dp spinner: in a 300 px box at density 1 it sits at 135.
		params.leftMargin = (width - Auxiliar.getDip(30)) / 2;
		params.topMargin = (height - Auxiliar.getDip(30)) / 2;
		addView(loading, params);
	}

	public void getImage() {
		estado = 1;
		// Any url not starting with "http" (https included) is read from storage.
		if (!url.startsWith("http")) {
			// A missing file gives null. putImage then does nothing, estado stays 1 and the
			// spinner stays.
			putImage(2, Auxiliar.getImageDownloaded(url));
			return;
		}
		String cache = Auxiliar.getPathForFile(url, carpetas);
		// A cached copy wins even online, so the image is not downloaded again.
		if (new File(cache).exists()) {
			putImage(2, BitmapFactory.decodeFile(cache));
		} else if (online) {
			imageDownload = new ImageDownloader(0, this);
			imageDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	@Override
	public void finishDownloadImage(int action, Bitmap bitmap) {
		imageDownload = null;
		// Saved only with carpetas, so the next getImage finds it in the cache.
		if (carpetas != null)
			Auxiliar.saveToFile(bitmap, url, carpetas);
		putImage(2, bitmap);
	}

	public void putImage(int status, Bitmap bitmap) {
		if (bitmap == null)
			return;
		estado = status;
		ImageViewPageThumb imagen = (ImageViewPageThumb) findViewWithTag("Imagen");
		if (borderWidth > 0) {
			// The border frames the image as FIT_CENTER shows it in the width x height box.
			float escala = Math.min(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
			// These are set on the class, so they hold for every ImageViewPageThumb.
			ImageViewPageThumb.maxWidth = width;
			ImageViewPageThumb.maxHeight = height;
			imagen.borde = borderWidth;
			imagen.imagenWidth = Math.round(bitmap.getWidth() * escala);
			imagen.imagenHeight = Math.round(bitmap.getHeight() * escala);
		}
		imagen.setImageBitmap(bitmap);
		View loading = findViewWithTag("Loading");
		if (loading != null)
			loading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops the download and lets go of the image, so that getImage can load it again.
	 */
	public void free() {
		if (imageDownload != null) {
			// A cancelled task never calls back, so no image arrives after free.
			imageDownload.cancel(true);
			imageDownload = null;
		}
		ImageView imagen = (ImageView) findViewWithTag("Imagen");
		if (imagen != null && imagen.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
			// The bitmap is detached before it is recycled, so the view never draws a recycled
			// bitmap.
			imagen.setImageBitmap(null);
			bitmap.recycle();
		}
		// The spinner hidden by putImage stays hidden.
		estado = 0;
	}
}
