package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io2.FileDataSource;

import java.io.File;
import java.io.IOException;

/**
 * A PDF Document Source from a File on this system.
 * 
 */
public class CachedFileSource extends FileSource {	

	/**
	 * Kept apart from FileSource's private data, so the parent's whole-file load is never used.
	 */
	private FileDataSource fileDataSource = null;
	private boolean cached = false;
	
	public CachedFileSource (File f) throws PDFException {
		super(f);
	}

	public CachedFileSource (String filename) throws PDFException {
		super(filename);
	}
	
	/**
	 * File Data Source with optional caching.
	 * @param filename
	 * @param cached
	 * @throws PDFException
	 */
	public CachedFileSource (String filename, boolean cached) throws PDFException {
		super(filename);
		
		this.cached = cached;
	}
	
	/**
	 * File Data Source with optional caching.
	 * @param f
	 * @param cached
	 * @throws PDFException
	 */
	public CachedFileSource (File f, boolean cached) throws PDFException {
		super(f);
		
		this.cached = cached;
	}

	/**
	 * Synchronized so concurrent first calls create only one FileDataSource.
	 */
	@Override
	public synchronized RandomAccessSource openData () throws IOException {
		if (fileDataSource == null) {
			// cached is false unless a constructor with the flag set it.
			fileDataSource = new FileDataSource(getFile(), cached);
		}
		return fileDataSource;
	}
	
}
