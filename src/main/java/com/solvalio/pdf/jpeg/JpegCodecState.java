package com.solvalio.pdf.jpeg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * State shared by the JPEG encoder and the controllers of its passes.
 *
 */
public class JpegCodecState {
	boolean headerWritten;

	int bufferOffset;

	/** Destination for JPEG output. */
	public OutputStream output;

	public int imageWidth;

	public int imageHeight;

	public int numComponents;

	/** Quality from 0 to 100 given to create. */
	int quality;

	/** Density written to the JFIF marker and its unit (1 dots per inch, 2 dots per cm). */
	int xDensity = 72;
	int yDensity = 72;
	int densityUnit = 1;

	/** Colour space of the samples handed to the compressor. */
	java.awt.color.ColorSpace colorSpace;

	/** Samples written so far, imageWidth by imageHeight, numComponents bytes each. */
	java.awt.image.WritableRaster samples;

	public int precision;

	double scale;

	int restartInterval;

	int mcusPerRow;

	int mcusPerColumn;

	int blockRow;

	int lastMarker;

	int restartCounter;

	int pendingCount;

	ComponentInfo[] componentInfos;

	/**
	 * Arrays of four, indexed by table number, one slot for each of the four possible table ids.
	 */
	QuantizationTable[] quantizationTables = new QuantizationTable[4];

	int[] dcTableIds = new int[4];

	EntropyTable[] acTables = new EntropyTable[4];

	EntropyTable[] quantTables = new EntropyTable[4];

	/**
	 * Sixteen per-scan slots for component and table ids.
	 */
	int[] quantTableIds = new int[16];

	int[] componentIds = new int[16];

	int[] coefIds = new int[16];

	int numScans;

	CoefficientBlock[] coefBuffers;

	boolean arithmeticCoding;

	boolean finished;

	boolean optimizeCoding;

	boolean wroteHeader;

	boolean progressive;

	int markerCode;

	int bufferedBytes;

	int bitBuffer;

	int scaleSize;

	boolean trellis;

	int markerBytes;

	int codeBuffer;

	int restartSlots;

	int markerLength;

	int sourceData;

	boolean smoothing;

	int loopCount;

	public int lines;

	boolean interlaced;

	int stateFlag;

	int sampleSlots;

	int maxLines;

	int dataUnits;

	int gridIndex;

	int jfifMarker;

	/**
	 * At most four components take part in a single scan.
	 */
	ComponentInfo[] scanComponents = new ComponentInfo[4];

	int overflow;

	int scanNumber;

	int passNumber;

	int[] tableCache = new int[10];

	int pendingBits;

	int scanProgress;

	int blockIndex;

	int entropyState;

	int lastDc;

	int[] histogram;

	int blockCount;

	EntropyEncoder entropy;

	PrepController prep;

	PostController post;

	PassController passController;

	MarkerWriter marker;

	MainController mainController;

	CoefficientController coefficientController;

	ComponentConverterBase converter;

	MarkerHandler markerHandler;

	CoefficientBlock coefBuffer;

	int coefBufferSize;

	/**
	 * Writes one block of a component at the given scan and block position.
	 */
	public interface BlockWriter {
		void writeBlock(JpegCodecState ctx, ComponentInfo compinfo, SampleBuffers.RowBuffer sampleData,
				ScanData.ScanComponent[] yscanInfo, int yscan, int yblock, int xscan, int xblock);
	}

	/**
	 * Buffering modes for a pass: pass through directly, save the source, fill the destination
	 * from saved data, or save and pass through at once.
	 */
	public enum BufferMode {
		JBUF_PASS_THRU,
		JBUF_SAVE_SOURCE,
		JBUF_CRANK_DEST,
		JBUF_SAVE_AND_PASS
	}

	public interface PassController {
		void startPass(JpegCodecState ctx, BufferMode pass_mode) throws JpegException;

		/**
		 * The boolean result is defined by the implementation; callers have to check it.
		 */
		boolean processData(JpegCodecState ctx, SampleBuffers.BufferSet input_buf) throws IOException, JpegException;
	}

	public interface PrepController {
		void startPass(JpegCodecState ctx, BufferMode pass_mode) throws JpegException;

		void processRows(JpegCodecState ctx, SampleBuffers.RowBuffer input_buf, int[] in_row_group_ctr,
				int in_row_groups_avail) throws IOException, JpegException;
	}

	public interface PostController {
		void startPass(JpegCodecState ctx, BufferMode pass_mode) throws JpegException;

		void compressRows(JpegCodecState ctx, SampleBuffers.RowBuffer in_buf, int[] in_row_group_ctr,
				int in_row_groups_avail, SampleBuffers.BufferSet out_buf, int[] out_row_ctr, int out_rows_avail);
	}

	public interface MainController {
		void startPass(JpegCodecState ctx);

		void processRows(JpegCodecState ctx, SampleBuffers.RowBuffer input_buf, int in_row_ctr,
				SampleBuffers.BufferSet output_buf, int out_row_group_ctr, int out_row_groups_avail);
	}

	public interface EntropyEncoder {
		void startPass(JpegCodecState ctx) throws IOException, JpegException;

		void finishEncoding(JpegCodecState ctx) throws IOException, JpegException;

		void flushBits(JpegCodecState ctx) throws IOException, JpegException;

		/**
		 * The flushed and suspended flags hold entropy coder state between calls.
		 */
		boolean isFlushed();

		void setFlushed(boolean suspended);

		boolean isSuspended();

		void setSuspended(boolean b);
	}

	public interface CoefficientController {
		void startPass(JpegCodecState ctx);

		void compressData(JpegCodecState ctx, SampleBuffers.BufferSet input_buf, int in_row_ctr,
				SampleBuffers.BufferSet output_buf, int out_row_ctr);

		/**
		 * Tells whether coefficient output is still waiting to be written.
		 */
		boolean isPending();

		void setPending(boolean set);
	}

	public interface MarkerHandler {
		void writeMarker(JpegCodecState ctx, boolean thisscan) throws JpegException;

		boolean encodeScan(JpegCodecState ctx, ScanData.ScanComponent[] scanInfo) throws IOException, JpegException;

		void finishScan(JpegCodecState ctx) throws IOException, JpegException;
	}

	/**
	 * One BlockWriter slot per component, indexed like componentInfos.
	 */
	public abstract static class ComponentConverterBase {
		/** Block writer for each component. */
		BlockWriter[] handlers = new BlockWriter[JpegConstants.MAX_COMPONENTS];
		/** Prepares the forward DCT of each component (its divisors) before a pass. */
		public abstract void startPass(JpegCodecState ctx);

		public abstract void writeSection(JpegCodecState ctx) throws JpegException;
	}

	public interface MarkerWriter {
		void writeFileHeader(JpegCodecState ctx) throws IOException;

		void writeFrameHeader(JpegCodecState ctx) throws IOException, JpegException;

		void writeScanHeader(JpegCodecState ctx) throws IOException, JpegException;

		void writeEndOfImage(JpegCodecState ctx) throws IOException;

		void writeTables(JpegCodecState ctx) throws IOException, JpegException;

		/**
		 * Writes a marker header with the given code and data length.
		 */
		void writeMarker(JpegCodecState state, int mark, int datalen) throws IOException, JpegException;

		void writeMarkerCode(JpegCodecState state, final int code) throws IOException;
	}

	/** Components of the current scan and their count. */
	int rowOffset;
	/** Number of scans of the scan script. */
	int scanCount;
	/** Blocks in one MCU of the current scan. */
	int bufferSize;
	/** MCU rows of the current scan. */
	int mcuRowsInScan;
	/** Restart interval given in MCU rows (0 = none). */
	int restartInRows;

	/** Colour conversion of the input rows, started before each pass. */
	PassStarter mainCtl;
	/** Downsampling of the converted rows, started before each pass. */
	PassStarter coefCtl;

	/** A processing step that is set up at the start of each pass. */
	public interface PassStarter {
		void startPass(JpegCodecState ctx);
	}
}
