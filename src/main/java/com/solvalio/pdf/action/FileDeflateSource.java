/*
 * Provides a file as a content source: getData reads the whole file and returns its bytes deflated
 * in memory, getLength reports the file size taken when the source was created, and writeTo copies
 * the file's bytes to the given stream.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentSource;
import com.solvalio.pdf.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public class FileDeflateSource extends ContentSource {

	private File inputFile;
	private int size;
	
	public FileDeflateSource(File f){
		// The size is taken once here and cast to int, so later changes to the file do not change
		// what getLength returns.
		size = (int) f.length();
		inputFile = f;
	}

	@Override
	public byte[] getData() throws PDFException, IOException {
		ByteArrayOutputStream boa = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(boa);
		
		FileInputStream fis = new FileInputStream(inputFile);
		
		FileUtils.copyStream(fis, dos);	
		// finish writes the rest of the deflated data into the buffer without closing it, so the
		// complete result can be read from the byte array.
		dos.finish();
		fis.close();
		return boa.toByteArray();
	}

	@Override
	public int getLength() throws PDFException, IOException {
		return size;
	}

	@Override
	public void writeTo(OutputStream o) throws IOException {
		FileInputStream fis = new FileInputStream(inputFile);	
		FileUtils.copyStream(fis, o);	
		o.flush();
		fis.close();
	}
}
