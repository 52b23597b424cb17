package es.quadatra.publicaciones.globales;

import android.graphics.Bitmap;

public class ScalingBitmap {
	/**
	 * "FIT": the whole bitmap scaled, aspect kept, to the largest size inside width x height.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, String scalingLogic) {
		float escala = Math.min(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
		// Kept at 1 or more, because createScaledBitmap rejects a size of 0. A 1000x4 bitmap into
		// 100x100 scales by 0.1, giving 100x1 rather than 100x0.
		int ancho = Math.max(1, Math.round(bitmap.getWidth() * escala));
		int alto = Math.max(1, Math.round(bitmap.getHeight() * escala));
		return Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
	}
}
