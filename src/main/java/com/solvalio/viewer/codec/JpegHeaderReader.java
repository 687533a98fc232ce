package com.solvalio.viewer.codec;

import com.solvalio.pdf.image.jpeg.JpegDecoder;
import com.solvalio.pdf.image.jpeg.StreamSource;
import com.solvalio.pdf.jpeg.DecodeContext;
import com.solvalio.pdf.jpeg.JpegException;

import java.io.InputStream;

/**
 * Reads only the header of a JPEG stream to learn the image size, without decoding the pixels.
 */
public class JpegHeaderReader {

	/** Size of a JPEG image in pixels, as declared in its frame header. */
	public static class JpegHeader {
		public double width;
		public double height;
	}

	/**
	 * Throws JpegException when the header cannot be read. The stream is left open for the caller.
	 */
	public static JpegHeader readHeader(InputStream in) throws JpegException {
		DecodeContext dc = JpegDecoder.createContext(90);
		dc.source = new StreamSource(in);
		JpegDecoder.readHeader(dc, true);
		JpegHeader header = new JpegHeader();
		header.width = dc.imageWidth;
		header.height = dc.imageHeight;
		return header;
	}
}
