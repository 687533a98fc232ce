/*
 * Supplies a PDF stream's bytes as an array, through a crypt filter with a length, or as an
 * InputStream, each call given a decryption filter number.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.CryptFilter;

import java.io.InputStream;

public interface PdfStreamSource {
	public byte[] readBytes(int iDecryptionFilter) throws PDFException;

	public void readInto(CryptFilter cryptFilter, int iDecryptionFilter,
			int length);

	public InputStream openStream(int iDecryptionFilter) throws PDFException;
}
