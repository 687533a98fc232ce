/*
 * Keeps bytes compressed in memory together with their uncompressed length; both constructors
 * compress once up front, getData hands back the compressed bytes and writeTo inflates them onto
 * the given stream.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.io.EncodedSource;
import com.solvalio.pdf.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressedStream extends EncodedSource {

	private byte[] data;
	/**
	 * Uncompressed byte count, so getLength reports the decoded size rather than data.length.
	 */
	private int length;

	public CompressedStream(byte[] decodedData) throws IOException {
		length = decodedData.length;
		data = FileUtils.compress(decodedData);
	}

	public CompressedStream(InputStream sin) throws IOException {
		int l;
		
		ByteArrayOutputStream encodedBytes = new ByteArrayOutputStream();
		DeflaterOutputStream defOut = new DeflaterOutputStream(encodedBytes);

		byte[] buf = new byte[1024];
		l = sin.read(buf);
		length = 0;
		// Stops on any non-positive read result; length sums only bytes actually written.
		while (l > 0) {
			length += l;
			defOut.write(buf, 0, l);

			l = sin.read(buf);
		}

		// finish must come before toByteArray, or the final deflate block would be missing from
		// data.
		defOut.finish();
		data = encodedBytes.toByteArray();
	}

	@Override
	public byte[] getData() {
		return data;
	}
	
	@Override
	public int getLength() {
		return length;
	}

	@Override
	public void writeTo(OutputStream sout) throws IOException { 
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(getData()));
		FileUtils.copyStream(in, sout);
	}
}
