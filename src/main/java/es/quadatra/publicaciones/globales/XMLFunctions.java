package es.quadatra.publicaciones.globales;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLFunctions {

	/**
	 * "&amp;" comes last, so "&amp;aacute;" becomes "&aacute;" and not "á".
	 */
	private static final String[][] ACENTOS = {
		{"&aacute;", "á"}, {"&eacute;", "é"}, {"&iacute;", "í"}, {"&oacute;", "ó"}, {"&uacute;", "ú"},
		{"&Aacute;", "Á"}, {"&Eacute;", "É"}, {"&Iacute;", "Í"}, {"&Oacute;", "Ó"}, {"&Uacute;", "Ú"},
		{"&ntilde;", "ñ"}, {"&Ntilde;", "Ñ"}, {"&uuml;", "ü"}, {"&Uuml;", "Ü"},
		{"&iquest;", "¿"}, {"&iexcl;", "¡"}, {"&amp;", "&"}};

	/**
	 * The parsed document, or null when the text is not XML.
	 */
	public static Document XMLfromString(String xml) {
		try {
			// Any failure, a null xml included, gives null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The text of the first element named tag inside e, or "".
	 */
	public static String getValue(Element e, String tag) {
		// This searches every descendant in document order, not only direct children.
		NodeList n = e.getElementsByTagName(tag);
		if (n.getLength() == 0)
			return "";
		return getElementValue(n.item(0));
	}

	/**
	 * The text and CDATA children of a node joined, or "".
	 */
	public static String getElementValue(Node elem) {
		if (elem == null || !elem.hasChildNodes())
			return "";
		StringBuilder texto = new StringBuilder();
		for (Node hijo = elem.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
			// Only direct children count. Text inside nested elements is left out.
			if (hijo.getNodeType() == Node.TEXT_NODE || hijo.getNodeType() == Node.CDATA_SECTION_NODE)
				texto.append(hijo.getNodeValue());
		}
		if (texto.length() == 0)
			return "";
		return texto.toString();
	}

	/**
	 * Turns the HTML entities of Spanish accents and signs into their letters.
	 */
	public static String convierteAcentos(String texto) {
		for (String[] acento : ACENTOS) {
			// Replaced in table order, all occurrences of each one.
			texto = texto.replace(acento[0], acento[1]);
		}
		return texto;
	}

	/**
	 * Downloads the text at url, or "" when it can't be had.
	 */
	public static String getXML(String url) {
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			// Any answer other than 200 gives "", the same as a network failure.
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			return leer(conexion.getInputStream());
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The text of a saved file, or "" when there is none.
	 */
	public static String readXML(String path) {
		// A missing file gives "", the same as an unreadable one.
		if (!new File(path).exists())
			return "";
		return Auxiliar.readFile(path);
	}

	/**
	 * Reads everything into memory and decodes it as UTF-8. The stream is closed even when reading
	 * fails.
	 */
	static String leer(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			if (out.size() == 0)
				return "";
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
