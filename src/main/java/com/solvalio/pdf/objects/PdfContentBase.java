package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;

import java.io.IOException;
import java.io.OutputStream;

public class PdfContentBase extends PdfStream {
	protected ChunkedByteArray data = new ChunkedByteArray(512);
	
	public PdfContentBase() {
		super();
	}

	public PdfContentBase(PdfDictionary encode) {
		super(encode);
	}

	public void writeString(String s) {
		// Each char is written as a single byte, as in writeChars.
		writeChars(s.toCharArray());
	}

	/** Other names of writeString, writeBytes and writeStringAndByte. */
	public void writeText(String s) {
		writeString(s);
	}

	public void append(String s) {
		writeString(s);
	}

	public void writeRaw(String s) {
		writeString(s);
	}

	public void appendText(String s) {
		writeString(s);
	}

	public void appendBytes(byte[] bytes) {
		writeBytes(bytes);
	}

	public void appendOperator(String operator, byte delimiter) {
		writeStringAndByte(operator, delimiter);
	}

	public void writeChars(char[] chars) {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		data.write(bytes);
	}

	public void writeBytes(byte[] b) {
		data.write(b);
	}

	/**
	 * Only the low 8 bits of b are written.
	 */
	public void writeByte(int b) {
		data.write((byte) b);
	}

	public void writeStringAndByte(String string, byte delim) {
		data.write(string.getBytes());
		data.write(delim);
	}

	public void writeNumber(double d) {
		writeString(PdfNumber.FORMAT.format(d));
	}
	
	@Override
	public int getLength() throws PDFException {
		// The length is the number of bytes written so far.
		return data.size();
	}
	
	/** Other name of writeBytes. */
	public void writeData(byte[] b) {
		writeBytes(b);
	}

	/** Records ref as the reference that holds this stream, once the stream has been put at ref. */
	public void addReference(PdfReference ref) {
		setReference(ref);
	}

	public void writeTo(OutputStream out) throws IOException {
		data.writeTo(out);
	}
}
