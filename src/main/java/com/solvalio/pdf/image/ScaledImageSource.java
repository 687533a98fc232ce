package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image2.DefaultResampleFilter;
import com.solvalio.pdf.image2.ResampleFilter;
import com.solvalio.rb.colorspace.ImageConversions;

import java.awt.Rectangle;

/**
 * A PixelSource that scales another PixelSource.
 */

public abstract class ScaledImageSource implements PixelSource
{
	/**
	 * The size of the source image.
	 */
	private int sourceHeight, sourceWidth;

	/**
	 * The source of pixel data.
	 */
	protected PixelSource source;

	/**
	 * The ratio of destination size to source size in each direction.
	 */
	protected float scaleX, scaleY;

	/**
	 * The requested bounds of the target image.
	 */
	protected Rectangle targetBounds;

	/**
	 * The actual bounds needed from the source.
	 */
	protected Rectangle sourceBounds;

	/**
	 * The sampler used for caclualting scaling.
	 */
	private ResampleFilter sampler = new DefaultResampleFilter ();

	/**
	 * The current row being read in the target image.
	 */
	private int currentRow;

	/**
	 * The next row to read from the source.
	 */
	protected int nextSourceRow;

	/**
	 * The horizontal weights for each column of the target image.
	 */
	protected ResampleWeights[] columnWeights;

	/**
	 * The number of samples in each row of the output buffer.
	 */
	protected int rowStride;

	/**
	 * The number of entries needed in the output buffer at one time.
	 */
	protected int kernelSize;

	/**
	 * The output buffer that gets filled with scale factor rows of source, and has the
	 * same width as the target.
	 */
	protected int[] outputRow;

	/**
	 * The row read from the source.
	 */
	private int[] sourceRow;

	/**
	 * The bit depth of the target image.
	 */
	private int bitDepth;

	/**
	 * Maximum value for the the bit depth of the image.
	 */
	protected int maxValue;

	/*
	 * lookup table used to scale bit depths < 8 up to the 0-255 range. Only defined if depth < 8. Otherwise, the
	 * decoded value is used as is.
	 */
	private LookupTable lookupTable = null;

	/**
	 * Creates a resampling PixelSource to scale the given PixelSource. The returned PixelSource will have
	 * the same number of components per pixel as the source image. Use the <code>setBounds()</code> method
	 * to set the actual size of the image that is needed.
	 * @param image Source for the resampler.
	 * @param bounds The size of the scaled image.
	 * @param scaleX horizontal scaling ratio.
	 * @param scaleY vertical scaling ratio.
	 */
	public static ScaledImageSource create (PixelSource image, Rectangle bounds, float scaleX, float scaleY) throws PDFException {
		// The resampler is picked only by component count: 1 gray, 3 RGB, 4 CMYK, anything else
		// the generic kernel resampler.
		if (image.getNumComponents () == 1) {
			return new GrayScaler (image, bounds, scaleX, scaleY);
		} else if (image.getNumComponents () == 3) {
			return new RgbResampler2 (image, bounds, scaleX, scaleY);
		} else if (image.getNumComponents () == 4) {
			return new CmykScaler (image, bounds, scaleX, scaleY);
		} else {
			return new KernelResampler (image, bounds, scaleX, scaleY);
		}
	}

	/**
	 * Initializes a new resampler for the given source. Set the target size via <code>setBounds()</code>.
	 * @throws PDFException 
	 */
	protected ScaledImageSource (PixelSource source, Rectangle bounds, float scaleX, float scaleY) throws PDFException {
		this.source = source;
		// Source size is read once here; the column and row weights computed later are clamped to
		// these last indices.
		sourceHeight = this.source.getHeight ();
		sourceWidth = this.source.getWidth ();

		this.scaleX = scaleX;
		this.scaleY = scaleY;

		// setBounds needs source, scaleX and scaleY already set, so it must stay after those
		// assignments.
		setBounds (bounds);

		bitDepth = 8;
		// Output defaults to 8 bits (maxValue 255); sources below 8 bits are stretched to that
		// range through the lookup table.
		maxValue = (1 << bitDepth) - 1;

		/* if the bit depth of source is < 8, create a lookup table to translate decoded values into 0-255 range,
		 * since GrayScaler and RGB resamplers require values in 0-255 range. */
		if (this.source.getBitsPerComponent () < 8) {
			// The table is indexed by the source bit depth, so it only covers depths below 8.
			lookupTable = new LookupTable (ImageConversions.scaleTables [this.source.getBitsPerComponent ()]);
		} else if (this.source.getBitsPerComponent () == 16) {
			// 16-bit sources keep their full value range.
			bitDepth = 16;
			// For 16 bits maxValue becomes 65535 and no lookup table is used.
			maxValue = (1 << bitDepth) - 1;
		} 
	}

	/**
	 * Scales the rows of the given chunk to the output buffer.
	 * @param sourceRow source for the scaling.
	 * @param weights weights for values in the source row.
	 */
	protected abstract void filterRow (int [] sourceRow, ResampleWeights[] weights);

	/**
	 * Copys the values for output from the kernel buffer to the target array. Applies vertical scaling
	 * if needed.
	 * @param row the row that was read from the source image.
	 * @param target the array to fill with data for the RasterOut.
	 * @param offset the offset in the target array to fill.
	 * @param weights weights for the output row.
	 */
	protected abstract void emitRow (int row, int [] target, int offset, ResampleWeights weights);

	/**
	 * Sets the region of the scaled image that will be read by the RasterOut.
	 * @param bounds the region to resample.
	 */
	@Override
	public void setBounds (Rectangle bounds) throws PDFException {
		this.targetBounds = bounds;

		// Calculate width weights.  Only calculate the horizontal scaling here.  Vertical scaling will happen
		// for each row that is emitted.

		columnWeights = new ResampleWeights [targetBounds.width];
		for (int i = 0; i < targetBounds.width; i++) {
			// Weights are built for absolute target columns (i plus bounds.x), clamped to the last
			// source column.
			columnWeights [i] = new ResampleWeights (sampler, scaleX, i + targetBounds.x, sourceWidth - 1);
		}

		// Which row from the source will be the first needed to generate the first row of the target?
		ResampleWeights zw1 = new ResampleWeights (sampler, scaleY, bounds.y, sourceHeight - 1);
		// The first output row's weights give both the first source row needed and, under
		// shrinking, how many source rows feed one output row.
		int startY = zw1.start;
		int numRows = zw1.indices.length;
		// Which row from the source will be the last needed to generate the last row of the target?
		ResampleWeights zw2 = new ResampleWeights (sampler, scaleY, bounds.y + bounds.height - 1, sourceHeight - 1);
		// The last output row's weights give the last source row, so sourceBounds spans every row
		// any output row touches.
		int endY = zw2.end;

		int startX = new ResampleWeights (sampler, scaleX, bounds.x, sourceWidth - 1).start;
		int endX = new ResampleWeights (sampler, scaleX, bounds.x + bounds.width - 1, sourceWidth - 1).end;

		// Set the region to read from the source.
		sourceBounds = new Rectangle (startX, startY, endX - startX + 1, endY - startY + 1);
		// The wrapped source is narrowed to just the needed region, so its rows start at
		// sourceBounds.x, not at zero.
		source.setBounds (sourceBounds);

		// Create the buffer that will be used during scaling.  It holds at most multiple source rows scaled
		// horizontally before is the vertical scaling has been done for a row in the output.
		if (scaleY > 1) {
			// Enlarging needs at most two neighbouring source rows buffered; shrinking needs as
			// many as feed one output row.
			kernelSize = 2;
		} else if (scaleY == 1) {
			kernelSize = 1;
		} else {
			// Use the number of source rows that feed the first target row.
			kernelSize = numRows;
		}

		rowStride = targetBounds.width * source.getNumComponents ();
		// The buffer is a ring of kernelSize rows, each targetBounds.width times components wide;
		// row n lives at slot n % kernelSize.
		outputRow = new int [targetBounds.width * source.getNumComponents () * kernelSize];
		sourceRow = new int [sourceBounds.width * source.getNumComponents ()];

		nextSourceRow = startY;
		// currentRow is reset to the top edge, so calling setBounds a second time starts from the
		// new position.
		currentRow = bounds.y;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public void readRow (int[] data, int offset) throws PDFException {
		ResampleWeights zw = new ResampleWeights (sampler, scaleY, currentRow, sourceHeight - 1);

		// Gets the next row to be written to the target image.  Store scaled rows until they are
		// needed to produce the next row for the output image.
		while (zw.end >= nextSourceRow) {
			source.readRow (sourceRow, 0);

			if (lookupTable != null) {
				// Lookup must run before filtering so sub-8-bit values are averaged in the 0-255
				// range.
				lookupTable.apply (sourceRow);
			}

			filterRow (sourceRow, columnWeights);
			nextSourceRow++;
		}

		emitRow (currentRow, data, offset, zw);

		currentRow++;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int readRows (int[] data, int offset, int numRows) throws PDFException {
		int read;

		// Stops early at the bottom of the target, so the return may be less than numRows.
		for (read = 0; read < numRows && currentRow < targetBounds.getMaxY (); read++) {
			readRow (data, offset);
			// Each output row is width times components samples, packed with no padding.
			offset += targetBounds.width * getNumComponents ();
		}

		return read;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public void close () {
		source.close ();
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getHeight () {
		return targetBounds.height;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getWidth () {
		return targetBounds.width;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getBitsPerComponent () {
		return bitDepth;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getNumComponents () {
		return source.getNumComponents ();
	}
}
