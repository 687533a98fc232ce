/*
 * Wraps a URL as a document source. On the first openData call it downloads the whole resource
 * into memory and then serves that copy. The name and location come from the URL, and two sources
 * match when their URLs are equal.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UrlConnectionFactory;
import com.solvalio.pdf.io2.ByteArrayDataSource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A PDF Document Source from a URL.
 * 
 */
public class UrlStreamSource implements DocumentSource {
	/**
	 * The URL document source.
	 */
	private URL url;

	/**
	 * The name of the URL resource.
	 */
	private String name;
	
	/**
	 * Our cached data container.
	 */
	private RandomAccessSource data;
	
	/**
	 * Constructs a UrlStreamSource.
	 * 
	 * @throws PDFException
	 */
	public UrlStreamSource(URL url) throws PDFException {
		if (url == null) {
			throw new PDFException("Invalid URL: null");
		}
		
		this.url = url;
		StringBuffer nameBuf = new StringBuffer(url.getPath());
		int slashIdx = nameBuf.lastIndexOf("/"); //$NON-NLS-1$
		// Keeps only the last path segment, so "/docs/a.pdf" becomes "a.pdf". A path such as
		// "/docs/" stays whole because nothing follows its last slash.
		if (slashIdx >= 0 && slashIdx + 1 < nameBuf.length()) {
			nameBuf.delete(0, slashIdx + 1);
		}
		
		name = nameBuf.toString();		
	}

	@Override
	public boolean isSameAs(DocumentSource source) {
		if (source instanceof UrlStreamSource) {
			return StringUtil.areEqual(url, ((UrlStreamSource)source).url);
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLocation() {
		return url.toString();
	}

	public URL getUrl () {
		return url;
	}
	
	@Override
	public RandomAccessSource openData() throws IOException  {
		if (data == null) {			
			try {
				// The download happens once and later calls return the cached source. A
				// PDFException from this block is rethrown wrapped in an IOException.
				URLConnection connection = new UrlConnectionFactory(url).openConnection();
				// Disable caching.
				connection.setUseCaches(false);
				// Read the entire PDF.
				data = new ByteArrayDataSource(StreamUtils.readBytes(connection.getInputStream()));
			} catch (PDFException e) {
				throw new IOException(e);
			}
		}
		return data;
	}
	
}
