package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens connections to a URL with the settings the library uses: connect and read
 * time-outs and following of HTTP redirects.
 */
public class UrlConnectionFactory {
	/** Time-outs in milliseconds. */
	public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 60000;

	private final URL url;

	public UrlConnectionFactory(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * A new, not yet connected connection. PDFException is part of the contract the library's
	 * URL readers rely on (they report it as an IOException of their own).
	 */
	public URLConnection openConnection() throws IOException, PDFException {
		URLConnection conn = url.openConnection();
		// These give 30 s to connect and 60 s between reads. Without them, the JDK default of 0
		// means no time-out, and a stalled server could block the reading thread.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).setInstanceFollowRedirects(true);
		return conn;
	}

	/** The content at the URL. */
	public InputStream getInputStream() throws IOException, PDFException {
		// Each call opens a new connection, and the caller closes the stream.
		return openConnection().getInputStream();
	}
}
