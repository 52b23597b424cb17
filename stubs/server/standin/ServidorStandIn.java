/*
 * Stand-in for the servers the app names (publicaciones.example, descargas.example,
 * busqueda.example, centros.example), which can't be had here. One HTTP server on 127.0.0.1,
 * reached as the JVM's http proxy: it answers by Host header and path from a data folder
 * (<data>/<host>/<path>): files as they are; descargas.example/app/zip/<id>.zip built from that
 * catalogue's folder; the search computed from that catalogue's own items. It also stands in for
 * Twitter (api.twitter.example) as twitter4j calls it: request_token, authenticate (redirecting
 * to the app's callback with a verifier), access_token and statuses/update, whose posts it keeps.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorStandIn {
	static final String TWITTER = "api.twitter.example";
	public static final String BIBLIOTECA = "publicaciones.example/biblioteca/biblioteca.xml";

	private final File datos;
	private HttpServer server;
	/** What was posted to Twitter, in order. */
	public final List<String> publicados = new CopyOnWriteArrayList<String>();
	private final Map<String, String[]> tokensPedidos = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> accesos = new ConcurrentHashMap<String, String>();
	private final SecureRandom azar = new SecureRandom();
	/** While set, zip downloads wait for it: how a run catches a download under way. */
	public volatile CountDownLatch retenZips;

	public ServidorStandIn(File datos) {
		this.datos = datos;
	}

	/** Starts on a free port of 127.0.0.1 and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::atiende);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's http requests, and twitter4j's own settings, at the server. */
	public void comoProxy(int puerto) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(puerto));
		System.setProperty("http.nonProxyHosts", "");
		// Empty: twitter4j leaves the proxy to the JVM's setting, read afresh at each request.
		System.setProperty("twitter4j.http.proxyHost", "");
		String twitter = "http://" + TWITTER;
		System.setProperty("twitter4j.restBaseURL", twitter + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", twitter + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", twitter + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "/oauth/access_token");
	}

	private void atiende(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			URI uri = ex.getRequestURI();
			String ruta = uri.getPath();
			byte[] cuerpo = null;
			if (host.equals(TWITTER)) {
				twitter(ex, ruta);
				return;
			}
			if (host.equals("descargas.example") && ruta.matches("/app/zip/[^/]+\\.zip")) {
				if (retenZips != null)
					retenZips.await();
				File carpeta = carpetaCatalogo(ruta.substring(9, ruta.length() - 4));
				if (carpeta != null)
					cuerpo = zip(carpeta, carpeta.getName());
			} else if (host.equals("busqueda.example") && ruta.equals("/busqueda/searchiPad.php")) {
				cuerpo = busca(parametros(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
			} else {
				File f = new File(new File(datos, host), ruta);
				if (f.isFile() && f.getCanonicalPath().startsWith(datos.getCanonicalPath()))
					cuerpo = Files.readAllBytes(f.toPath());
			}
			responde(ex, cuerpo);
		} catch (Exception e) {
			responde(ex, null);
		}
	}

	static void responde(HttpExchange ex, byte[] cuerpo) throws IOException {
		if (cuerpo == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(cuerpo);
			}
		}
		ex.close();
	}

	/** Query parameters, decoded as the app encodes them (Latin-1 escapes). */
	static Map<String, String> parametros(String query) {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null) {
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0)
					p.put(par.substring(0, igual),
							URLDecoder.decode(par.substring(igual + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return p;
	}

	static Document xml(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	static String texto(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	/** The data folder of a catalogue, from its url in the library. */
	File carpetaCatalogo(String id) throws Exception {
		NodeList catalogos = xml(new File(datos, BIBLIOTECA)).getElementsByTagName("catalog");
		for (int i = 0; i < catalogos.getLength(); i++) {
			Element c = (Element) catalogos.item(i);
			if (texto(c, "id").equals(id)) {
				URI url = URI.create(texto(c, "url"));
				File carpeta = new File(new File(datos, url.getHost()), url.getPath());
				return carpeta.isDirectory() ? carpeta : null;
			}
		}
		return null;
	}

	/** The folder zipped with entries "<nombre>/...", folders before what they hold. */
	static byte[] zip(File carpeta, String nombre) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			anade(zip, carpeta, nombre + "/");
		}
		return bytes.toByteArray();
	}

	private static void anade(ZipOutputStream zip, File f, String entrada) throws IOException {
		if (f.isDirectory()) {
			zip.putNextEntry(new ZipEntry(entrada));
			zip.closeEntry();
			File[] hijos = f.listFiles();
			java.util.Arrays.sort(hijos);
			for (File hijo : hijos) {
				anade(zip, hijo, entrada + hijo.getName() + (hijo.isDirectory() ? "/" : ""));
			}
		} else {
			zip.putNextEntry(new ZipEntry(entrada));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
	}

	static String sinAcentos(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/**
	 * The items of catalogue idproject whose name holds cadena, best match first, with their page
	 * and rectangle in the units of widthSearch x heightSearch.
	 */
	String busca(Map<String, String> p) throws Exception {
		String cadena = sinAcentos(p.getOrDefault("cadena", "").trim());
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resultados>\n");
		File carpeta = carpetaCatalogo(p.getOrDefault("idproject", ""));
		if (carpeta != null && !cadena.isEmpty()) {
			Document doc = xml(new File(carpeta, "catalogo.xml"));
			double ancho = Double.parseDouble(texto(doc.getDocumentElement(), "widthSearch"));
			double alto = Double.parseDouble(texto(doc.getDocumentElement(), "heightSearch"));
			NodeList items = doc.getElementsByTagName("item");
			List<String[]> resultados = new ArrayList<String[]>();
			for (int i = 0; i < items.getLength(); i++) {
				Element it = (Element) items.item(i);
				String nombre = it.getAttribute("name");
				if (!sinAcentos(nombre).contains(cadena))
					continue;
				int relevancia = Math.round(100f * cadena.length() / nombre.length());
				resultados.add(new String[] {String.valueOf(relevancia), it.getAttribute("page"),
						medida(it, "x", ancho), medida(it, "y", alto), medida(it, "width", ancho),
						medida(it, "height", alto), nombre});
			}
			resultados.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
			for (String[] r : resultados) {
				out.append(String.format("<resultado relevancia=\"%s\" pagina=\"%s\" x=\"%s\" y=\"%s\" ancho=\"%s\" alto=\"%s\"><texto>%s</texto></resultado>\n",
						r[0], r[1], r[2], r[3], r[4], r[5], r[6].replace("&", "&amp;").replace("<", "&lt;")));
			}
		}
		return out.append("</resultados>\n").toString();
	}

	private static String medida(Element it, String atributo, double escala) {
		return String.valueOf(Math.round(Double.parseDouble(it.getAttribute(atributo)) * escala));
	}

	private String nuevoToken() {
		return Long.toHexString(azar.nextLong() & Long.MAX_VALUE);
	}

	/** The oauth_* values of an OAuth Authorization header (a form body may carry more). */
	static Map<String, String> oauth(HttpExchange ex) {
		Map<String, String> p = new HashMap<String, String>();
		String cabecera = ex.getRequestHeaders().getFirst("Authorization");
		if (cabecera != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(cabecera);
			while (m.find())
				p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return p;
	}

	private void twitter(HttpExchange ex, String ruta) throws IOException {
		Map<String, String> auth = oauth(ex);
		Map<String, String> form = parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
				.replace("+", "%20"));
		for (Map.Entry<String, String> p : form.entrySet())
			if (p.getKey().startsWith("oauth_"))
				auth.putIfAbsent(p.getKey(), p.getValue());
		String respuesta = null;
		// Twitter's request_token also checks the consumer key and the request's OAuth signature.
		// Here any request naming an oauth_callback gets a fresh token pair, with no signature
		// check.
		if (ruta.equals("/oauth/request_token") && auth.containsKey("oauth_callback")) {
			String token = nuevoToken();
			tokensPedidos.put(token, new String[] {auth.get("oauth_callback"), null});
			respuesta = "oauth_token=" + token + "&oauth_token_secret=" + nuevoToken() + "&oauth_callback_confirmed=true";
		} else if (ruta.equals("/oauth/authenticate") || ruta.equals("/oauth/authorize")) {
			String token = parametros(ex.getRequestURI().getRawQuery()).get("oauth_token");
			String[] pedido = token == null ? null : tokensPedidos.get(token);
			if (pedido != null) {
				pedido[1] = nuevoToken();
				// Twitter first shows its sign-in and approval page. Here the request is
				// redirected to the callback at once, with a new verifier.
				ex.getResponseHeaders().add("Location", pedido[0] + "?oauth_token=" + token + "&oauth_verifier=" + pedido[1]);
				ex.sendResponseHeaders(302, -1);
				ex.close();
				return;
			}
		} else if (ruta.equals("/oauth/access_token")) {
			String[] pedido = tokensPedidos.get(String.valueOf(auth.get("oauth_token")));
			// Twitter also verifies the signature against the consumer and token secrets. Here it
			// is enough to send back the verifier that authenticate handed out for that token.
			if (pedido != null && pedido[1] != null && pedido[1].equals(auth.get("oauth_verifier"))) {
				tokensPedidos.remove(auth.get("oauth_token"));
				String acceso = "1-" + nuevoToken();
				accesos.put(acceso, "usuario");
				respuesta = "oauth_token=" + acceso + "&oauth_token_secret=" + nuevoToken() + "&user_id=1&screen_name=usuario";
			}
		} else if (ruta.equals("/1.1/statuses/update.json") && accesos.containsKey(String.valueOf(auth.get("oauth_token")))) {
			String texto = form.get("status");
			if (texto != null) {
				texto = new String(texto.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				publicados.add(texto);
				String fecha = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
				String json = texto.replace("\\", "\\\\").replace("\"", "\\\"");
				respuesta = "{\"id\":" + publicados.size() + ",\"id_str\":\"" + publicados.size() + "\",\"text\":\"" + json
						+ "\",\"created_at\":\"" + fecha + "\",\"user\":{\"id\":1,\"name\":\"Usuario\",\"screen_name\":\"usuario\",\"created_at\":\""
						+ fecha + "\"}}";
			}
		}
		if (respuesta == null) {
			ex.sendResponseHeaders(401, -1);
			ex.close();
		} else {
			responde(ex, respuesta.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Runs alone: java standin.ServidorStandIn <data folder>; prints the port. */
	public static void main(String[] args) throws IOException {
		ServidorStandIn s = new ServidorStandIn(new File(args[0]));
		System.out.println("stand-in server on 127.0.0.1:" + s.start());
	}
}
