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
	/**
	 * The defaults describe an unsubsampled 8x8 frame until the header is read.
	 */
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
		// Only drops the references; close is not called on the source here.
		samples = null;
		source = null;
	}

	/** Components of the frame. */
	public int componentCount;
	public ComponentInfo[] components;
	public ComponentInfo[] componentInfos;
	/** Largest sampling factors of the components. */
	public int maxHSampFactor = 1;
	/**
	 * A default of 1 means no subsampling until the components are read.
	 */
	public int maxVSampFactor = 1;
	/** Smallest inverse-DCT output size of the components. */
	public int minDctHScaledSize = 8;
	/**
	 * A default of 8 means no DCT scaling until the output size is chosen.
	 */
	public int minDctVScaledSize = 8;
	/** True for CCIR 601 (co-sited) chroma sampling. */
	public boolean ccir601Sampling;
	/** Range-limit table of the inverse DCTs (see DctTables.buildRangeTable). */
	public byte[] rangeTable = DctTables.buildRangeTable();
	/** MCU grid of the scan being decoded and the position in it. */
	public int mcuColumns;
	public int mcuRows;
	public int mcuRowIndex;
	public int mcuCount;
	/** MCUs left before the next restart marker (0 = no restarts). */
	public int restartCountdown;
	/** MCU position and blocks of the scan being decoded. */
	public McuRange mcuRange;
	/** Entropy decoder of the scan. */
	public McuDecoder entropyDecoder;
	/** Inverse DCT of each component. */
	public IdctController idctController = new IdctController();
	/** Finishes the input of a scan after its last MCU row. */
	public ScanFinisher finisher;
	/** Turns the upsampled component rows into output rows. */
	public ColorConverter colorConverter = ColorConverter.INTERLEAVE;
	/** Number of blocks in one MCU. */
	public int stateCount;
}
