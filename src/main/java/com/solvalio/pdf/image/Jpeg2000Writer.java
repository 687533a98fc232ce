/*
 * Encodes a BufferedImage as JPEG 2000 through ImageEncoder, writing either to an OutputStream
 * wrapped in a StreamOutput or to an OutputSink directly. Each overload turns a CodecException
 * into a PDFException, while an IOException propagates to the caller.
 */
package com.solvalio.pdf.image;

import com.solvalio.jpeg2000.CodecException;
import com.solvalio.jpeg2000.EncodeOptions;
import com.solvalio.jpeg2000.ImageEncoder;
import com.solvalio.jpeg2000.OutputSink;
import com.solvalio.jpeg2000.StreamOutput;
import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class Jpeg2000Writer {

	public static void write(OutputStream os, BufferedImage image, int width, int height, float ratio) throws PDFException, IOException {
		try {
			StreamOutput sos = new StreamOutput(os);
			// EncodeOptions gets 0 as its first argument here, the same slot the levels overload
			// fills with its levels parameter.
			ImageEncoder.encode(image, new EncodeOptions(0, ratio), sos, null);
		} catch (CodecException e) {
			throw new PDFException("Error saving JPEG 2000 image", e);
		}
	}

	public static void write(OutputSink os, BufferedImage image, int width, int height, float ratio) throws PDFException, IOException {
		try {
			ImageEncoder.encode(image, new EncodeOptions(0, ratio), os, null);
		} catch (CodecException e) {
			throw new PDFException("Error saving JPEG 2000 image", e);
		}
	}

	public static void write(OutputSink sink, BufferedImage image, int width, int height, float ratio, int levels) throws PDFException, IOException {
		try {
			// The caller's levels value goes where the other two overloads pass 0.
			ImageEncoder.encode(image, new EncodeOptions(levels, ratio), sink, null);
		} catch (CodecException e) {
			throw new PDFException("Error saving JPEG 2000 image", e);
		}
	}

}
