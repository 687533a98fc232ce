package com.solvalio.pdf.jpeg;

import com.solvalio.pdf.image.jpeg.StreamSource;

import java.awt.image.Raster;

/**
 * State of one JPEG decompression: the header values read by JpegDecoder.readHeader, the output
 * parameters set before ScanlineReader.startDecompress, and the scanline position. Colour spaces
 * use the codes of ColorSpaceCodes.
 */
public class DecodeContext {
	/** The compressed data. */
	public StreamSource source;

	/** Library version the context was created for. */
	public int version;

	/** Image size and number of components as stored in the frame header. */
	public int imageWidth;
	public int imageHeight;
	public int numComponents;

	/** Colour space of the compressed data, guessed from the markers as a JPEG decoder does. */
	public int jpegColorSpace;

	/** Colour space the scanlines are delivered in. */
	public int outColorSpace;

	/** Colour space an Adobe marker declares once the transform flag is looked at, 0 if none. */
	public int adobeColorSpace;

	/** Whether an Adobe APP14 marker was seen, and its transform flag. */
	public boolean sawAdobeMarker;
	public int adobeTransform;

	/** Whether a JFIF APP0 marker was seen. */
	public boolean sawJfifMarker;

	/** Largest vertical sampling factor of the components and the DCT block size. */
	public int maxVerticalSampling = 1;
	public int blockSize = 8;

	/** Output size and components per pixel, valid after startDecompress. */
	public int outputWidth;
	public int outputHeight;
	public int outputComponents;
	public int outColorComponents;

	/** Number of scanlines delivered so far. */
	public int outputScanline;

	/** Decoded samples of the whole image, in the colour space of the data. */
	public Raster samples;

	/** Colour space code of the samples in the raster. */
	public int samplesColorSpace;

	/**
	 * Releases the decoded samples and the compressed data.
	 */
	public void close() {
		samples = null;
		source = null;
	}
}
