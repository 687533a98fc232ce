package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ImageConversions;

import java.awt.Rectangle;

/**
 * Streams a scaled image one target row at a time. Source rows are consumed strictly in order into
 * a window of kernelHeight rows.
 */
public abstract class Resampler implements PixelSource {

	protected PixelSource source;
	protected float scaleX;
	protected float scaleY;
	protected Rectangle targetRect;
	protected Rectangle sourceRect;
	int kernelWidth;
	int kernelHeight;
	private int currentRow;
	protected int nextSourceRow;
	protected int rowStride;
	protected int windowHeight;
	protected int[] window;
	private int[] sourceRowBuffer;
	private final int sourceFullWidth;
	private final int sourceFullHeight;
	private static final float HALF = 0.5F;

	protected final float invScaleX;
	protected final float invScaleY;

	private int bitsPerComponent;
	protected int maxValue;

	private LookupTable lookupTable = null;

	public static Resampler create(PixelSource source, Rectangle fullSize, float hscale, float vscale) throws PDFException {
		// Chosen by component count; counts other than 1, 3 or 4 use the generic multi-channel
		// resampler.
		if (source.getNumComponents() == 1)
			return new ScaledRaster(source, fullSize, hscale, vscale);
		else if (source.getNumComponents() == 3)
			return new RgbResampler(source, fullSize, hscale, vscale);
		else if (source.getNumComponents() == 4)
			return new ResamplingTile(source, fullSize, hscale, vscale);
		return new MultiChannelResampler(source, fullSize, hscale, vscale);
	}

	/**
	 * Kernel resampling object.
	 * 
	 * @param source
	 *            Pixel source for the unscaled image.
	 * @param fullSize
	 *            Bounds of the scaled image.
	 * @param hscale
	 *            scale in the horizontal direction (x).
	 * @param vscale
	 *            scale in the vertical direction (y).
	 * @throws PDFException
	 */
	protected Resampler(PixelSource source, Rectangle fullSize, float hscale, float vscale) throws PDFException {
		this.source = source;
		this.sourceFullWidth = source.getWidth();
		this.sourceFullHeight = source.getHeight();
		this.scaleX = hscale;
		this.scaleY = vscale;
		this.kernelWidth = kernelSize(scaleX);
		this.kernelHeight = kernelSize(scaleY);

		// Half the source span of one target pixel, used as the kernel radius in computeRange. For
		// example, a scale of 0.25 gives 2.0 source rows on each side.
		invScaleX = HALF / scaleX;
		invScaleY = HALF / scaleY;

		this.targetRect = fullSize;

		// Determine the bounds needed for the source raster. This must
		// not extend past the bounds of the source raster, so each
		// value must be clamped.
		sourceRect = new Rectangle();
		// Target bounds mapped back to source space, widened by half the kernel (integer division)
		// and rounded. For example, y = 10, scaleY = 0.5 and kernelHeight = 3 give 20 - 1 + 0.5,
		// so row 19.
		int y = (int) (targetRect.y / scaleY - kernelHeight / 2 + HALF);
		y = y < 0 ? 0 : y;

		int bottom = (int) ((targetRect.y + targetRect.height - 1) / scaleY + kernelHeight / 2 + HALF);
		bottom = bottom > source.getHeight() - 1 ? source.getHeight() - 1 : bottom;

		int left = (int) (targetRect.x / scaleX - kernelWidth / 2 + HALF);
		left = left < 0 ? 0 : left;

		int right = (int) ((targetRect.x + targetRect.width - 1) / scaleX + kernelWidth / 2 + HALF);
		right = right > source.getWidth() - 1 ? source.getWidth() - 1 : right;

		// Right and bottom are inclusive, hence the + 1.
		sourceRect = new Rectangle(left, y, right - left + 1, bottom - y + 1);

		// Set the source to read only the rows needed for the scaled image.
		this.source.setBounds(sourceRect);

		// Create storage needed for the sampling kernel
		rowStride = targetRect.width * source.getNumComponents();
		windowHeight = kernelHeight;
		// The window stores kernelHeight rows already at target width, not source width.
		window = new int[targetRect.width * source.getNumComponents() * windowHeight];

		// Create storage for the row read from the source image.
		sourceRowBuffer = new int[sourceRect.width * source.getNumComponents()];
		nextSourceRow = sourceRect.y;
		currentRow = targetRect.y;

		bitsPerComponent = 8;
		maxValue = 255;

		// Samples under 8 bits are expanded through a lookup table and reported as 8 bits. Only
		// 16-bit input keeps 16 bits with maxValue 0xffff.
		if (this.source.getBitsPerComponent() < 8) {
			this.lookupTable = new LookupTable(ImageConversions.scaleTables[this.source.getBitsPerComponent()]);
		} else if (this.source.getBitsPerComponent() == 16) {
			bitsPerComponent = 16;
			maxValue = 0xffff;
		}
	}

	/**
	 * Process a row of image data.
	 * 
	 * @param values
	 *            Image data.
	 */
	protected abstract void processRow(int[] values);

	/**
	 * Decode an image row.
	 * 
	 * @param imageRow
	 *            Image row number being decoded.
	 * @param values
	 *            Storage for the decoded image data.
	 * @param offset
	 *            Starting index for where to store the decoded data in 'data'
	 */
	protected abstract void decodeRow(int imageRow, int[] values, int offset);

	/**
	 * Compute the size of the resampling kernel for the specified scale.
	 * 
	 * @param scale
	 * 
	 */
	private int kernelSize(float scale) {

		// A downsampling kernel covers 1/scale source pixels plus one. For example, a scale of
		// 0.25 gives (int)(2.0 * 2 + 1) = 5.
		if (scale < 1.0f)
			return (int) (HALF / scale * 2 + 1);

		// For upsampled images, the kernel is fixed as 2 wide by 2 high centered on
		// the interpolation point.
		return 2;
	}

	/**
	 * Compute the range of values to interpolate for the resampling kernel.
	 * 
	 * @param imagePos
	 *            Image position to interpolate around.
	 * @param scale
	 *            Resolution scale for the image.
	 * @param length
	 *            Distance from the image position at which to interpolate source values for the resampling kernel.
	 * @param base
	 *            Base position for the scaled image. Minimum value of the range will be clamped to this value if it is
	 *            less than this value.
	 * @param clampVal
	 *            Largest allowed value for the end of the range. May be used to clamp large values to this value.
	 * @param values
	 *            Storage for the computed range. Minimum will be in values[0] and maximum in values[1].
	 */
	protected void computeRange(int imagePos, float scale, float length, int base, int clampVal, int values[]) {
		// image position in original space
		float sourcePos = imagePos / scale;

		// minimum image position to interpolate
		values[0] = (int) (sourcePos - length);
		// The cast truncates toward zero before clamping to base.
		values[0] = values[0] < base ? base : values[0];

		// maximum image position to interpolate
		values[1] = (int) (sourcePos + length);
		values[1] = values[1] > clampVal ? clampVal : values[1];
	}

	@Override
	public void readRow(int[] data, int offset) throws PDFException {
		// Target rows must be requested in order, since each call emits currentRow and then
		// advances it. With scaleY = 0.5, row 10 needs source rows 19 to 21.
		int range[] = new int[2];

		// Process source image data into the resampling window to
		// ensure that it holds the rows needed to generate the next
		// row of target image data.
		computeRange(currentRow, scaleY, invScaleY, sourceRect.y, sourceRect.y + sourceRect.height - 1, range);

		// Read input rows until we have enough to generate the target scanline.
		while (range[1] >= nextSourceRow) {
			// Read the next row from the source image
			source.readRow(sourceRowBuffer, 0);

			// The expansion runs before processRow, so the window only ever holds 8-bit or 16-bit
			// values.
			if (lookupTable != null)
				lookupTable.apply(sourceRowBuffer);

			// Process the row into the resampling window.
			processRow(sourceRowBuffer);

			nextSourceRow++;

		}

		// We have enough rows in the window to decode the target scanline.
		decodeRow(currentRow, data, offset);
		currentRow++;
	}

	@Override
	public int readRows(int[] data, int offset, int nrows) throws PDFException {
		int retVal = 0;
		// Stops at the target bottom, so fewer than nrows may be returned. Rows are packed width *
		// components apart.
		while (retVal < nrows && currentRow < targetRect.getMaxY()) {
			readRow(data, offset);
			retVal++;
			offset += targetRect.width * getNumComponents();
		}
		return retVal;
	}

	@Override
	public void setBounds(Rectangle bounds) throws PDFException {
		// Repeats the constructor's bounds math against the source size captured at construction,
		// then restarts reading from the new top row. The lookup table and bit depth are kept.
		targetRect = bounds;
		// Determine the bounds needed for the source raster.
		int y = (int) (targetRect.y / scaleY - kernelHeight / 2 + HALF);
		y = y < 0 ? 0 : y;
		int bottom = (int) ((targetRect.y + targetRect.height - 1) / scaleY + kernelHeight / 2 + HALF);
		bottom = bottom > sourceFullHeight - 1 ? sourceFullHeight - 1 : bottom;
		int left = (int) (targetRect.x / scaleX - kernelWidth / 2 + HALF);
		left = left < 0 ? 0 : left;
		int right = (int) ((targetRect.x + targetRect.width - 1) / scaleX + kernelWidth / 2 + HALF);
		right = right > sourceFullWidth - 1 ? sourceFullWidth - 1 : right;
		sourceRect = new Rectangle(left, y, right - left + 1, bottom - y + 1);
		this.source.setBounds(sourceRect);

		rowStride = targetRect.width * source.getNumComponents();
		windowHeight = kernelHeight;
		window = new int[targetRect.width * source.getNumComponents() * windowHeight];

		sourceRowBuffer = new int[sourceRect.width * source.getNumComponents()];
		nextSourceRow = y;
		currentRow = targetRect.y;
	}

	@Override
	public void close() {
		// Nothing to do here

	}

	@Override
	public int getHeight() {
		// The size reported is the target rectangle, not the source image.
		return targetRect.height;
	}

	@Override
	public int getWidth() {
		return targetRect.width;
	}

	@Override
	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

	@Override
	public int getNumComponents() {
		return source.getNumComponents();
	}

}
