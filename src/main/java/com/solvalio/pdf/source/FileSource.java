package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.io2.ByteArrayDataSource;

import java.io.File;
import java.io.IOException;

/**
 * A PDF Document Source from a File on this system.
 * 
 */
public class FileSource implements DocumentSource {
	/**
	 * The File.
	 */
	private File file;

	/**
	 * Our cached data container.
	 */
	private RandomAccessSource data;

	/**
	 * Constructs a FileSource.
	 * 
	 * @throws PDFException
	 */
	public FileSource(File f) throws PDFException {
		if (f == null)
			throw new PDFException("File is null."); //$NON-NLS-1$

		file = f;
		// Existence is checked only here. The file can still be gone when openData runs.
		if (!file.exists())
			throw new PDFException("File does not exist: " + f.getName()); //$NON-NLS-1$
	}

	public FileSource(String filename) throws PDFException {
		if (filename == null)
			throw new PDFException("File name is null."); //$NON-NLS-1$

		file = new File(filename);
		if (!file.exists())
			throw new PDFException("File does not exist: " + filename); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getLocation() {
		try {
			// Falls back to the absolute path when the canonical path can't be resolved.
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	@Override
	public boolean isSameAs(DocumentSource source) {
		if (source instanceof FileSource) {
			// instanceof also matches CachedFileSource, so a cached and an uncached source on the
			// same path compare as the same.
			return (((FileSource)source).file).equals(file);
		} else {
			return false;
		}
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns a RandomAccessSource holding the contents of the File. 
	 */
	@Override
	public RandomAccessSource openData() throws IOException  {
		if (data == null) {
			// The whole file is loaded into memory once. Later calls return that copy, so file
			// changes after the first call are not seen.
			data = new ByteArrayDataSource(StreamUtils.readFile(file));
		}
		return data;
	}

}
