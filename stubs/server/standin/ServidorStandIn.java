/*
 * Stand-in for the servers the app names (publicaciones.example, descargas.example,
 * busqueda.example, centros.example), which can't be had here. One HTTP server on 127.0.0.1,
 * reached as the JVM's http proxy: it answers by Host header and path from a data folder
 * (<data>/<host>/<path>): files as they are; descargas.example/app/zip/<id>.zip built from that
 * catalogue's folder; the search computed from that catalogue's own items.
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
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorStandIn {
	public static final String BIBLIOTECA = "publicaciones.example/biblioteca/biblioteca.xml";

	private final File datos;
	private HttpServer server;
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

	/** Points this JVM's http requests at the server. */
	public void comoProxy(int puerto) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(puerto));
		System.setProperty("http.nonProxyHosts", "");
	}

	private void atiende(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			URI uri = ex.getRequestURI();
			String ruta = uri.getPath();
			byte[] cuerpo = null;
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

	/** Runs alone: java standin.ServidorStandIn <data folder>; prints the port. */
	public static void main(String[] args) throws IOException {
		ServidorStandIn s = new ServidorStandIn(new File(args[0]));
		System.out.println("stand-in server on 127.0.0.1:" + s.start());
	}
}
