package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;

import java.io.IOException;
import java.io.OutputStream;

public class PdfContentBase extends PdfStream {
	protected ChunkedByteArray buffer;
	
	public PdfContentBase() {
		super();
		buffer = new ChunkedByteArray(512);
	}

	public PdfContentBase(PdfDictionary encode) {
		super(encode);
	}

	public void writeString(String s) {
		// getBytes uses the platform default charset.
		buffer.write(s.getBytes());
	}

	public void writeChars(char[] chars) {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		buffer.write(bytes);
	}

	public void writeBytes(byte[] b) {
		buffer.write(b);
	}

	/**
	 * Only the low 8 bits of b are written.
	 */
	public void writeByte(int b) {
		buffer.write((byte) b);
	}

	public void writeStringAndByte(String string, byte delim) {
		buffer.write(string.getBytes());
		buffer.write(delim);
	}

	public void writeNumber(double d) {
		writeString(PdfNumber.FORMAT.format(d));
	}
	
	@Override
	public int getLength() throws PDFException {
		// The length is the number of bytes written so far.
		return buffer.size();
	}
	
	public void writeTo(OutputStream out) throws IOException {
		buffer.writeTo(out);
	}
}
