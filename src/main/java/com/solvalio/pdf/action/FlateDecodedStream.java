package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.EncodedSource;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Defines an input stream that holds FlateDecode data
 */
public class FlateDecodedStream extends EncodedSource {

	private int decodedLength;
	private PdfStream stream;
	
	private byte[] decodedData;
	
	/**
	 * A decodedLength of -1 means unknown. The Size entry in Params sets it when present.
	 */
	public FlateDecodedStream(PdfStream stream) throws PDFException {
		this.stream = stream;
		
		decodedLength = -1;
		if (stream != null) {
			PdfDictionary params = (PdfDictionary) stream.getResolved("Params");
			if (params != null && params.getResolved("Size") != null)
				decodedLength = StringUtil.toInt(params.getResolved("Size"));		
		}
	}

	/**
	 * Returns the length of this stream when decoded.  This is the
	 * value of the "Size" entry in the "Params" dictionary.  If the entry
	 * doesn't exist, the value is calculated by inflating the data.
	 * @return Decoded length of this stream
	 */
	@Override
	public int getLength() throws PDFException, IOException {
		byte[] encodedBuf;
		InflaterInputStream in;
		
		// The whole stream is inflated just to count bytes, and the count is cached.
		if (decodedLength == -1) {
			encodedBuf = getData();
			
			// getData's fallback may already have set the exact length, so it is checked again.
			if (decodedLength == -1) {
				in = new InflaterInputStream(new ByteArrayInputStream(encodedBuf));
				
				byte[] buf = new byte[1024];
				int total = 0;
				int l = in.read(buf);
				while (l != -1) {
					total += l;
					l = in.read(buf);
				}
				decodedLength = total;
			}
		}
		
		return decodedLength;
	}

	/**
	 * Returns the data of this stream decoded through the filters before
	 * FlateDecode, so the result is still Flate-compressed.
	 *  
	 * @return Flate-compressed data
	 */
	@Override
	public byte[] getData() throws PDFException, IOException {
		// The result is cached after the first call. A null stream returns null and caches
		// nothing.
		if (decodedData == null) {
			if (stream == null)
				return null;

			try {
				decodedData = stream.decodeBytesUntil("FlateDecode");
				
			} catch (PDFException pdfe) {
				//	Fall back to the fully decoded data and re-encode it
				byte[] d = stream.getDecodedData();
				decodedData = FileUtils.compress(d);
				decodedLength = d.length;
			}
		}
		
		return decodedData;
	}
	
	@Override
	public void writeTo(OutputStream sout) throws IOException {
		// This writes the fully decoded data, not the Flate bytes from getData.
		try {
			sout.write(stream.getDecodedData());
		} catch (PDFException pdfe) {
			throw new IOException(pdfe.getMessage());
		}
	}

	public PdfStream getStream() {
		return stream;
	}
}
