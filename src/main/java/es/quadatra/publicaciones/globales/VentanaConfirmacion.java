/*
 * Turns the one-button message window into a two-button confirmation. The inherited button becomes
 * cancel and moves left, and a new confirm button sits to its right on the same row. Pressing
 * confirm closes the window and passes idConfirmacion with the two auxiliary values to caller,
 * which must be set before then.
 */
package es.quadatra.publicaciones.globales;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import es.quadatra.publicaciones.R;

/**
 * A VentanaMensaje whose button cancels, with a second button that tells caller the user
 * confirmed idConfirmacion.
 */
public class VentanaConfirmacion extends VentanaMensaje {
	public static final String TAG_BOTON_CONFIRMAR = "Boton_confirmar";

	public VentanaConfirmacionCaller caller;
	public int idConfirmacion;
	public int auxiliar1;
	public int auxiliar2;

	public VentanaConfirmacion(Context context, int width, int height, String title, String text) {
		super(context, width, height, title, text);

		RelativeLayout.LayoutParams paramsCaja = (RelativeLayout.LayoutParams) findViewWithTag(TAG_CAJA_Aviso).getLayoutParams();
		// Splits the box's spare width into three equal gaps: left, between and right. A 300-pixel
		// box with 100-pixel buttons gives gaps of 33.
		int hueco = (paramsCaja.width - 2 * Auxiliar.getDip(CON_ancho_botones)) / 3;

		View cancelar = findViewWithTag(TAG_BOTON_Aviso);
		cancelar.setBackgroundResource(R.drawable.aviso_boton_cancelar);
		RelativeLayout.LayoutParams paramsCancelar = (RelativeLayout.LayoutParams) cancelar.getLayoutParams();
		paramsCancelar.leftMargin = paramsCaja.leftMargin + hueco;

		ImageView confirmar = new ImageView(context);
		confirmar.setTag(TAG_BOTON_CONFIRMAR);
		confirmar.setBackgroundResource(R.drawable.aviso_boton);
		RelativeLayout.LayoutParams paramsConfirmar = new RelativeLayout.LayoutParams(
				Auxiliar.getDip(CON_ancho_botones), Auxiliar.getDip(CON_alto_botones));
		paramsConfirmar.leftMargin = paramsCancelar.leftMargin + Auxiliar.getDip(CON_ancho_botones) + hueco;
		paramsConfirmar.topMargin = paramsCancelar.topMargin;
		confirmar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is closed before caller hears of the confirmation.
				cerrarAviso();
				caller.confirm(idConfirmacion, auxiliar1, auxiliar2);
			}
		});
		addView(confirmar, paramsConfirmar);
	}
}
