package com.solvalio.pdf.io;

import com.solvalio.pdf.objects.PdfName;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream PDF objects are written to. It counts the bytes written, so writers
 * can record object offsets for the cross-reference table. Text is written one
 * byte per character (the low 8 bits), as PDF syntax is.
 */
public class ContentWriter extends OutputStream {

	private final OutputStream out;
	private long position;

	public ContentWriter(OutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		position++;
	}

	@Override
	public void write(byte[] b) throws IOException {
		// This goes through the three-argument write, so the count is kept in one place.
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		// len is counted only after the underlying write returns, so a write that throws leaves
		// the position unchanged.
		position += len;
	}

	/** Writes the characters of s, one byte each. */
	public void write(String s) throws IOException {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		write(b, 0, b.length);
	}

	public void writeText(String s) throws IOException {
		write(s);
	}

	public void writeString(String s) throws IOException {
		write(s);
	}

	public void print(String s) throws IOException {
		write(s);
	}

	/** Writes a name object: a slash and the name with its special characters escaped. */
	public void writeName(String name) throws IOException {
		// Callers give the name as it stands in PDF ("/V"); its leading slash is the name's
		// marker, not part of the name, so it is not escaped.
		PdfName.writeEscaped(this, name.startsWith("/") ? name.substring(1) : name);
	}

	/** The number of bytes written so far. */
	public long getPosition() {
		return position;
	}

	public long getBytesWritten() {
		return position;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
