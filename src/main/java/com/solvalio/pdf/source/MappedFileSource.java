package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io2.ByteBufferDataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * A PDF Document Source from a File on this system.
 * 
 */
public class MappedFileSource implements DocumentSource {
	/**
	 * The File.
	 */
	private File file;
	
	/**
	 * Our cached data container.
	 */
	private RandomAccessSource data;

	/**
	 * Constructs a MappedFileSource.
	 * 
	 * @throws PDFException
	 */
	public MappedFileSource(File f) throws PDFException {
		if (f == null)
			throw new PDFException("File is null."); //$NON-NLS-1$
		
		file = f;
		// Existence is checked only here. The file can still be gone when openData runs.
		if (!file.exists())
			throw new PDFException("File does not exist: " + f.getName()); //$NON-NLS-1$
	}

	public MappedFileSource(String filename) throws PDFException {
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
		if (source instanceof MappedFileSource) {
			// File.equals compares the paths as given, so two spellings of one file are different
			// sources.
			return (((MappedFileSource)source).file).equals(file);  
		} else {
			return false;
		}
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns a DataSource that accesses the File with
	 * a memory-mapped ByteBuffer.
	 */
	@Override
	public RandomAccessSource openData() throws IOException  {
		if (data == null) {
			RandomAccessFile rf = new RandomAccessFile(file, "r");
			// The mapping stays valid after the file is closed. FileChannel.map limits a mapping
			// to Integer.MAX_VALUE bytes, so larger files fail here.
			data = new ByteBufferDataSource(rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, rf.length()));
			rf.close();
		}
		return data;
	}

}
