package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.UrlDataSource;
import com.solvalio.pdf.io2.UrlRangeDataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * A PDF Document Source from a URL.
 * 
 */
public class UrlSource implements DocumentSource {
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
	 * Default mode. No temp file will be used.
	 */
	public final static int MODE_DIRECT = 0;

	/**
	 * A temp file will be used in the read mode.
	 */
	public final static int MODE_TEMP_FILE = 1;

	/**
	 * Specified mode (no temp file or a temp file).
	 */
	private int mode = MODE_DIRECT;

	/**
	 * Default cache size, 64k.
	 */
	private final static int DEFAULT_CACHE_SIZE = 64 * 1024;
	private int cacheSize = DEFAULT_CACHE_SIZE;

	/**
	 * The temp file.
	 */
	private File tempFile;

	/**
	 * Constructs a UrlSource with a URL. The data container is created once
	 * by openData() and cached.
	 */
	private UrlSource(URL url) throws PDFException {
		// Checked before name derivation, since url.getFile() needs a non-null url.
		if (url == null) {
			throw new PDFException("Invalid URL: null");
		}

		this.url = url;
		// getFile includes any query, and the name is the text after the last slash.
		// "/docs/a.pdf?x=1" gives "a.pdf?x=1". A path ending in "/" is kept whole.
		StringBuffer nameBuf = new StringBuffer(url.getFile());
		int slashIdx = nameBuf.lastIndexOf("/"); //$NON-NLS-1$
		if (slashIdx >= 0 && slashIdx + 1 < nameBuf.length()) {
			nameBuf.delete(0, slashIdx + 1);
		}

		name = nameBuf.toString();

	}

	/**
	 * Constructs a UrlSource with the given mode.
	 * 
	 * @param url
	 * @throws PDFException
	 */
	public UrlSource (URL url, int mode) throws PDFException {
		this(url);

		this.mode = mode;
		// A null tempFile lets openData create a temp file on demand in MODE_TEMP_FILE.
		tempFile = null;
	}

	/**
	 * Constructs a UrlSource in temp file mode that uses the specified file.
	 * 
	 * @param url
	 * @param tempFile
	 * @throws PDFException
	 */
	public UrlSource(URL url, File tempFile) throws PDFException {
		this(url);

		this.mode = MODE_TEMP_FILE;
		this.tempFile = tempFile;
	}

	/**
	 * Sets the cache size handed to the data source.
	 * 
	 * @param size	The number of bytes, by default it's 64k.
	 */
	public void setCacheSize (int size) {
		// Read only when openData first builds the data source. Later changes don't affect
		// existing data.
		cacheSize = size;
	}

	/**
	 * Returns the size of the initial buffer used for caching.
	 * @return
	 */
	public int getCacheSize () {
		return cacheSize;
	}

	@Override
	public boolean isSameAs(DocumentSource source) {
		if (source instanceof UrlSource) {
			// Mode is part of identity, so the same URL in direct and temp-file mode is not the
			// same source. tempFile and cacheSize are ignored.
			if (!StringUtil.areEqual(url, ((UrlSource)source).url)) {
				return false;
			}

			if (mode != ((UrlSource)source).mode) {
				return false;
			}

			return true;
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
		// If creation throws, data stays null and the next call retries.
		if (data == null) {
			try {
				if (mode == MODE_TEMP_FILE) {
					if (tempFile == null) {
						// Only a temp file created here is marked for deletion at exit. A
						// caller-supplied file is left alone.
						tempFile = File.createTempFile("pdfsrc", ".pdf");
						tempFile.deleteOnExit();
					}
					data = new UrlRangeDataSource(url, tempFile, cacheSize);
				} else { // regular download mode
					data = new UrlDataSource(url, cacheSize);
				}
			} catch (PDFException ex) {
				// Wrapped to fit the IOException signature of DocumentSource.
				throw new IOException(ex);
			}
		}
		return data;
	}

}
