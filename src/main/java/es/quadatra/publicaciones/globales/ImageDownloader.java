package es.quadatra.publicaciones.globales;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes one image, then hands it to its caller with the action it was started
 * for. An image that can't be had, or a cancelled task, reaches no caller.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	private final int action;
	private final ImageDownloadTask caller;

	public ImageDownloader(int action, ImageDownloadTask caller) {
		this.action = action;
		this.caller = caller;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		// Only the first url is used.
		try (InputStream in = new URL(url[0]).openStream()) {
			// Null when the stream is not an image. Such a result is dropped in onPostExecute.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the main thread. It does not run for a cancelled task.
		if (bitmap != null)
			caller.finishDownloadImage(action, bitmap);
	}
}
