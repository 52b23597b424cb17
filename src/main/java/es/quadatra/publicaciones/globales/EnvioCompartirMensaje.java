/*
 * Routes a share request by its network code. Facebook and Pinterest become share-page URLs opened
 * in OpenWeb, and mail becomes a chooser for a send intent. Twitter runs an OAuth exchange in
 * three background tasks that share the twitter client and requestToken fields, and these must run
 * in order. enviarMensaje creates the client and PideAutorizacion fetches the request token.
 * recibirVerificador then trades it for access in ObtieneAcceso, which shows the tweet window, and
 * aceptarTwitter posts through Publica. A network failure at any step shows an error window.
 */
package es.quadatra.publicaciones.globales;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import es.quadatra.publicaciones.InicioActivity;
import es.quadatra.publicaciones.OpenWeb;
import es.quadatra.publicaciones.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Sends a CompartirMensaje: Facebook and Pinterest through their share pages in OpenWeb, mail as
 * an ACTION_SEND intent, Twitter through twitter4j (authorisation in WebActivity, whose verifier
 * InicioActivity hands back to recibirVerificador, then a VentanaTwitter to write the tweet).
 */
public class EnvioCompartirMensaje implements VentanaTwitterCaller {
	/**
	 * Request code given to startActivityForResult, so the activity can tell the authorisation
	 * result apart from others.
	 */
	public static final int REQUEST_TWITTER = 103;
	static final String CALLBACK_TWITTER = "oauth://t4jsample";

	private final CompartirMensaje mensaje;
	private final Activity actividad;
	private Twitter twitter;
	private RequestToken requestToken;

	public EnvioCompartirMensaje(CompartirMensaje mensaje, Activity actividad) {
		this.mensaje = mensaje;
		this.actividad = actividad;
	}

	public void enviarMensaje() {
		switch (mensaje.red) {
		case CompartirMensaje.RED_FACEBOOK:
			abrirWeb("https://www.facebook.com/sharer/sharer.php?u=" + codifica(getUrl()));
			break;
		case CompartirMensaje.RED_PINTEREST:
			// Every parameter is URL-encoded, so an & or a space in the title or image URL can't
			// break the query.
			abrirWeb("https://www.pinterest.com/pin/create/button/?url=" + codifica(getUrl())
					+ "&media=" + codifica(mensaje.imagen) + "&description=" + codifica(getTitulo()));
			break;
		case CompartirMensaje.RED_CORREO:
			Intent correo = new Intent(Intent.ACTION_SEND);
			correo.setType("message/rfc822");
			correo.putExtra(Intent.EXTRA_SUBJECT, getTitulo());
			correo.putExtra(Intent.EXTRA_TEXT, getTexto());
			actividad.startActivity(Intent.createChooser(correo, "Enviar por correo"));
			break;
		case CompartirMensaje.RED_TWITTER:
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(Configuracion.getParameter("twitterConsumerKey"),
					Configuracion.getParameter("twitterConsumerSecret"));
			// Fetching the request token is network work, so it runs on the pool rather than the
			// UI thread.
			new PideAutorizacion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	/**
	 * The oauth_verifier that WebActivity brought back; null when the user did not authorise.
	 */
	public void recibirVerificador(String verificador) {
		// Without a request token there is nothing to exchange, as when authorisation never
		// started or failed.
		if (verificador != null && requestToken != null)
			new ObtieneAcceso().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verificador);
	}

	@Override
	public void aceptarTwitter(String texto) {
		new Publica().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, texto);
	}

	private String getTitulo() {
		// Type 1 shares the app itself, so its title and URL come from the settings rather than
		// the message.
		return mensaje.tipo == 1 ? Configuracion.getParameter("tituloApp") : mensaje.titulo;
	}

	private String getUrl() {
		return mensaje.tipo == 1 ? Configuracion.getParameter("urlApp") : mensaje.url;
	}

	private String getTexto() {
		return getTitulo() + " " + getUrl();
	}

	private void abrirWeb(String url) {
		Intent intent = new Intent(actividad, OpenWeb.class);
		intent.putExtra("url", url);
		actividad.startActivity(intent);
	}

	private static String codifica(String texto) {
		try {
			// Null becomes an empty parameter instead of an exception.
			return URLEncoder.encode(texto == null ? "" : texto, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private void error() {
		Auxiliar.showError(actividad, "Twitter", "No se pudo conectar con Twitter");
	}

	class PideAutorizacion extends AsyncTask<Void, Void, RequestToken> {
		@Override
		protected RequestToken doInBackground(Void... nada) {
			try {
				return twitter.getOAuthRequestToken(CALLBACK_TWITTER);
			} catch (TwitterException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken token) {
			// Stored even when null, so a later recibirVerificador sees the failure and does
			// nothing.
			requestToken = token;
			if (token == null) {
				error();
				return;
			}
			Intent intent = new Intent(actividad, WebActivity.class);
			intent.putExtra("URL", token.getAuthenticationURL());
			actividad.startActivityForResult(intent, REQUEST_TWITTER);
		}
	}

	class ObtieneAcceso extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... verificador) {
			try {
				// On success the client keeps the access token, which Publica then uses to post.
				twitter.getOAuthAccessToken(requestToken, verificador[0]);
				return true;
			} catch (TwitterException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean autorizado) {
			if (!autorizado) {
				error();
				return;
			}
			InicioActivity inicio = (InicioActivity) actividad;
			// The window is pre-filled with the title and URL, and reports the final text back
			// through aceptarTwitter.
			VentanaTwitter ventana = new VentanaTwitter(actividad, inicio.anchoPantalla, inicio.altoPantalla,
					"Twitter", getTexto());
			ventana.setTag(InicioActivity.TAG_VENTANA_TWITTER);
			ventana.caller = EnvioCompartirMensaje.this;
			inicio.inicio.addView(ventana);
			ventana.animateIn();
		}
	}

	class Publica extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... texto) {
			try {
				twitter.updateStatus(texto[0]);
				return true;
			} catch (TwitterException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean publicado) {
			if (!publicado)
				error();
		}
	}
}
