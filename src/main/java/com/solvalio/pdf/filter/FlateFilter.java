package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The FlateDecode filter: zlib data, optionally followed by a PNG or TIFF predictor
 * given in the decode parameters.
 */
public class FlateFilter {

	private FlateFilter() {
	}

	/** A stream that decodes data while it is read. */
	public static InputStream createInputStream(InputStream data, PdfDictionary decodeParams) throws PDFException {
		InputStream in = new FlateInputStream(data);
		// The presence of Predictor decides whether the predictor stream is added, not its value.
		if (decodeParams != null && decodeParams.getResolved("Predictor") != null)
			in = new PredictorInputStream(in, decodeParams);
		return in;
	}

	/** The decoded bytes. Data cut short is decoded as far as it goes. */
	public static byte[] decode(byte[] data, PdfDictionary decodeParams) throws PDFException {
		InputStream in = createInputStream(new ByteArrayInputStream(data), decodeParams);
		try {
			// The capacity assumes about threefold expansion; it only sizes the first buffer.
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(data.length * 3 + 64);
			byte[] buf = new byte[8192];
			int n;
			try {
				// Other IOExceptions always fail, even when some output was already produced.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} catch (java.util.zip.ZipException e) {
				// a damaged tail: keep what was decoded
				if (out.size() == 0)
					throw new PDFException("Error decoding FlateDecode data: " + e.getMessage(), e);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Error decoding FlateDecode data: " + e.getMessage(), e);
		}
	}
}
