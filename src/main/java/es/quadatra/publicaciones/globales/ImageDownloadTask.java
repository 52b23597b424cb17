package es.quadatra.publicaciones.globales;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that an ImageDownloader fetched, with the action it was started for.
 */
public interface ImageDownloadTask {
	/**
	 * Called on the main thread and only with a non-null bitmap.
	 */
	void finishDownloadImage(int action, Bitmap bitmap);
}
