package com.solvalio.pdf.io;

/**
 * Escaping of text written into XML and HTML.
 */
public class StringUtils {

	private StringUtils() {
	}

	/** The text with &lt; &gt; &amp; &quot; and &apos; replaced by entities; "" for null. */
	public static String escapeXml(String s) {
		if (s == null)
			return "";
		// Sixteen extra characters leave room for a few entities before the builder has to grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Text content for XML: like escapeXml, and characters XML cannot hold are left out. */
	public static String escapeText(String s) {
		String e = escapeXml(s);
		StringBuilder sb = new StringBuilder(e.length());
		for (int i = 0; i < e.length(); i++) {
			char c = e.charAt(i);
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				sb.append(c);
		}
		return sb.toString();
	}

	public static String escape(String s) {
		return escapeXml(s);
	}
}
