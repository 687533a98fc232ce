/*
 * Renders a single-component Separation (spot color) through an alternate color space. The
 * constructor sets a mode from the colorant name, and every conversion method branches on it. The
 * colorant "all" uses the tint value directly as an inverted gray, or copies it into each
 * alternate component. The colorant "none" yields black, zero, nothing or an exception, depending
 * on the method. Any other colorant goes through the tint transform: applyTintLookup turns the
 * image samples into 8-bit alternate-space samples, which the alternate space then converts, so
 * every delegated call passes 8 as bitsPerChannel.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.function.PDFFunction;

import java.awt.color.ColorSpace;
import java.util.Arrays;

/**
 * The color space used to support device independent spot colors.
 * 
 */
public class SeparationColorSpace extends ComponentColorSpace {
	/**
	 * This is the color space used as the alternative color space to the
	 * Separation color space. Component values are converted into this space
	 * for rendering.
	 */
	private ColorConverter alternateSpace;

	/**
	 * The tint transform mapping the Separation component value to the
	 * alternate color space.
	 */
	private PDFFunction tintTransform;

	/**
	 * These names are compared with the colorant name in the constructor to choose the mode.
	 */
	private static final String ALL_NAME = "all"; //$NON-NLS-1$
	private static final String NONE_NAME = "none"; //$NON-NLS-1$

	/**
	 * The mode is set only in the constructor; MODE_DEFAULT means the tint transform and alternate
	 * space do the conversion.
	 */
	private static final int MODE_DEFAULT = 0;
	private static final int MODE_ALL = 1;
	private static final int MODE_NONE = 2;

	private int mode = MODE_DEFAULT;
	/**
	 * This is one static array, so getDefaultColor returns the same instance for every Separation
	 * space.
	 */
	private static final float[] unitRange = new float[] { 1f };

	private String colorantName;
	/**
	 * Created on first use by applyTintLookup and then kept, so later images from the same space
	 * reuse its entries.
	 */
	private ColorCache cache;

	public SeparationColorSpace(String colorantName, ColorConverter altSpace, PDFFunction tintTrans) {

		this.alternateSpace = altSpace;
		this.tintTransform = tintTrans;

		// Determine the processing mode
		if (StringUtil.isEqual(colorantName, ALL_NAME)) {
			// If the name matches neither constant, mode keeps its MODE_DEFAULT initializer.
			mode = MODE_ALL;
		} else if (StringUtil.isEqual(colorantName, NONE_NAME)) {
			mode = MODE_NONE;
		}

		this.colorantName = colorantName;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "Separation";
	}

	public String getColorantName() {
		return colorantName;
	}

	/** {@inheritDoc} */
	@Override
	public String getShortName() {
		return "Separation";
	}

	/** {@inheritDoc} */
	@Override
	public int toRgb(float[] comps) {
		if (mode == MODE_ALL) {
			// The tint is inverted into a gray level: tint 0.25 gives (0.75 * 255 + 0.5) = 191.75,
			// truncated to 191, and full tint 1.0 gives 0, black. The same byte fills red, green
			// and blue under opaque alpha.
			int c = (int) ((1f - comps[0]) * 255f + 0.5);
			return (255 << 24) | (c << 16) | (c << 8) | (c);
		} else if (mode == MODE_NONE) {
			return 0;
		} else {
			try {
				// Evaluate the tint transform to get the color in
				// the alternate color space
				float[] f = tintTransform.createEvaluator().evaluate(comps, null);
				// A PDFException from building or evaluating the transform is swallowed here, and
				// control falls through to the opaque black return.
				return alternateSpace.toRgb(f);
			} catch (PDFException e) {
			}

			// Default to black.
			return 0xff000000;
		}
	}

	/** {@inheritDoc} */
	@Override
	public float[] toCieXyz(float[] comps) throws PDFException {
		if (mode == MODE_ALL) {
			// Every alternate component gets the same value. It is inverted when the alternate
			// space reports RGB support, so tint 0.3 gives 0.7 in each slot, and it is passed
			// through unchanged otherwise.
			float[] c = new float[alternateSpace.getNumComponents()];
			boolean rgb = alternateSpace.supportsRgb();
			for (int i = 0; i < c.length; i++) {
				c[i] = rgb ? (1f - comps[0]) : comps[0];
			}

			return alternateSpace.toCieXyz(c);
		} else if (mode == MODE_NONE) {
			// ZERO_RGB comes from the superclass; "none" returns it whatever the input.
			return ZERO_RGB;
		} else {
			float[] f = tintTransform.createEvaluator().evaluate(comps, null);
			return alternateSpace.toCieXyz(f);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void convertToArgb(int[] samples, int width, int height, int bitsPerChannel, int[] data, int offset)
			throws PDFException {
		if (mode == MODE_ALL) {
			int index = 0, numComp = alternateSpace.getNumComponents();
			// One pixel becomes numComp samples, so a 2x2 image with a three-component alternate
			// space needs 12 entries.
			int[] newSamples = new int[width * height * numComp];

			// Replicate each sample across the alternate space's components
			for (int i = 0; i < width * height; i++) {
				if (bitsPerChannel == 8) {
					for (int j = 0; j < numComp; j++) {
						newSamples[index++] = samples[i];
					}
				} else if (bitsPerChannel < 8) {
					// Samples under 8 bits are widened to the 0-255 range through the shared scale
					// table, so the alternate space always receives 8-bit data.
					int[] scale = ImageConversions.scaleTables[bitsPerChannel];

					for (int j = 0; j < numComp; j++) {
						newSamples[index++] = scale[samples[i]];
					}
				} else {
					// This fires on the first pixel when samples are wider than 8 bits, before
					// anything is written to data.
					throw new PDFException("Unimplemented feature: 16 bit separation colors not supported.");
				}
			}

			alternateSpace.convertToArgb(newSamples, width, height, 8, data, offset);
		} else if (mode == MODE_NONE) {
			// Fill the samples with opaque black
			Arrays.fill(data, offset, offset + width * height, 0xff000000);
		} else {
			samples = applyTintLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToArgb(samples, width, height, 8, data, offset);
		}
	}

	/**
	 * Unlike convertToArgb, the "none" mode writes nothing here and leaves the buffer's bytes as
	 * they were.
	 */
	@Override
	public void convertToRgbBytesWithPad(int[] samples, int width, int height, int bitsPerChannel, byte[] data,
			int offset, boolean padData) throws PDFException {
		if (mode == MODE_ALL) {
			int index = 0, numComp = alternateSpace.getNumComponents();
			int[] newSamples = new int[width * height * numComp];

			// Replicate each sample across the alternate space's components
			for (int i = 0; i < width * height; i++) {
				if (bitsPerChannel == 8) {
					for (int j = 0; j < numComp; j++) {
						newSamples[index++] = samples[i];
					}
				} else if (bitsPerChannel < 8) {
					int[] scale = ImageConversions.scaleTables[bitsPerChannel];

					for (int j = 0; j < numComp; j++) {
						newSamples[index++] = scale[samples[i]];
					}
				} else {
					throw new PDFException("Unimplemented feature: 16 bit separation colors not supported.");
				}
			}

			alternateSpace.convertToRgbBytesWithPad(newSamples, width, height, 8, data, offset, padData);
		} else if (mode != MODE_NONE) {
			// The tint lookup has already produced 8-bit samples in the alternate layout, so the
			// original bit depth is not passed on.
			samples = applyTintLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToRgbBytesWithPad(samples, width, height, 8, data, offset, padData);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getNumComponents() {
		return 1;
	}

	/**
	 * @return Returns the alternateSpace.
	 */
	public ColorConverter getAlternateSpace() {
		return alternateSpace;
	}

	/** {@inheritDoc} */
	@Override
	public ColorConverter getDelegate() {
		return alternateSpace;
	}

	/** {@inheritDoc} */
	@Override
	public void convertToGray(int[] samples, int width, int height, int bitsPerChannel, byte[] data, int offset)
			throws PDFException {

		// Gray output is produced only in the default mode; the "all" and "none" modes throw an
		// unchecked exception.
		if (mode == MODE_ALL) {
			throw new RuntimeException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			samples = applyTintLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToGray(samples, width, height, 8, data, offset);
		}

	}

	/** {@inheritDoc} */
	@Override
	public void convertToRgbBytes(int[] samples, int width, int height, int bitsPerChannel, byte[] data, int offset)
			throws PDFException {

		if (mode == MODE_ALL) {
			// If this is a 'all' color space, invert the input sample
			// data
			if (bitsPerChannel == 8) {
				int index = 0;
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Samples are inverted, as in toRgb: sample 200 becomes 55, written three
						// times as R, G and B without going through the alternate space.
						int value = 255 - samples[index++];
						data[offset++] = (byte) value;
						data[offset++] = (byte) value;
						data[offset++] = (byte) value;
					}
				}
			} else if (bitsPerChannel < 8) {
				int[] scale = ImageConversions.scaleTables[bitsPerChannel];
				int index = 0;

				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int value = 255 - scale[samples[index++]];
						data[offset++] = (byte) value;
						data[offset++] = (byte) value;
						data[offset++] = (byte) value;
					}
				}
			} else {
				throw new RuntimeException("Not implemented yet.");
			}
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			samples = applyTintLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToRgbBytes(samples, width, height, 8, data, offset);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void convertToSpaceBytes(int[] samples, int width, int height, int bps, byte[] dataBuffer, int offset,
			ColorSpace CS) throws PDFException {
		// Only the tint-transform path is supported when converting into an arbitrary AWT color
		// space.
		if (mode == MODE_ALL) {
			throw new PDFException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new PDFException("Not implemented yet.");
		} else {
			ImageConversions.toColorSpaceCached(samples, width, height, bps, dataBuffer, offset, 1, alternateSpace,
					tintTransform, CS);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return alternateSpace.getColorSpace();
	}

	@Override
	public void convertImage(int[] samples, int width, int height, int bitsPerChannel, byte[] data,
			int offset, boolean allowBIS) throws PDFException {
		if (mode == MODE_ALL) {
			throw new RuntimeException("Not implemented yet.");
		} else if (mode == MODE_NONE) {
			throw new RuntimeException("Not implemented yet.");
		} else {
			samples = applyTintLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertImage(samples, width, height, 8, data, offset, allowBIS);
		}
	}

	/**
	 * Create samples for the alternate color space
	 */
	private int[] applyTintLookup(int[] samples, int width, int height, int bitsPerChannel) throws PDFException {
		// Lazy creation means the first image converted by this object allocates the cache.
		if (cache == null) {
			// always use 256 size cache for a separation color space
			cache = new ColorCache(256);
		}

		// Passing 1 as the component count matches getNumComponents; the cache maps each input
		// value to its alternate-space result.
		int[] data = ImageConversions.toSamplesCached(samples, width, height, bitsPerChannel, 1, tintTransform,
				alternateSpace, cache);
		return data;
	}

	/** {@inheritDoc} */
	@Override
	public float[] getDefaultColor() {
		return unitRange;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsRgb() {
		// This returns false even though toRgb works, so callers such as the "all" branch of
		// toCieXyz treat this space as non-RGB.
		return false;
	}
}
