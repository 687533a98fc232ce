package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;

import java.awt.color.ColorSpace;
import java.util.Arrays;

/**
 * A DeviceN color space.
 */
public class DeviceNColorSpace extends ComponentColorSpace {
	/**
	 * This is the color space used as the alternative color space to this one.
	 * Component values are converted into this space for rendering.
	 */
	private ColorConverter alternateSpace;

	/**
	 * The tint transform mapping the DeviceN component values to the
	 * alternate color space.
	 */
	private PDFFunction tintTransform;

	/** The number of components this color space has */
	private int componentCount;

	/**
	 * flag indicating all components from this DeviceN color space are set to
	 * None
	 */
	private boolean allNone;

	/** A list of components in the DeviceN color space */
	private String componentNames;

	/**
	 * A simple cache for storing value conversions. 
	 */
	private ColorCache cache;

	// used when rendering a single channel of this color space and sample data
	// is 8 bit.
	// single channel map to RGB value.
	private int[] lookupTable;

	// Default decode range, one entry per component
	private float[] defaultRange;

	/**
	 * Create a DeviceNColorSpace.
	 * 
	 * @param argNames
	 *            the component names
	 * @param argAlt
	 *            the alternate color space
	 * @param argTint
	 *            the tint transform
	 */
	public DeviceNColorSpace(PdfArray argNames, ColorConverter argAlt, PDFFunction argTint) throws PDFException {
		// Samples are handed on to alternateSpace as 8-bit data after the tint transform.
		alternateSpace = argAlt;
		tintTransform = argTint;

		// Set an array for default normalizing and cache it
		componentCount = argNames.size();
		defaultRange = new float[componentCount];
		// Each component decodes over 0-1.
		Arrays.fill(defaultRange, 1f);

		// Assume true unless we know otherwise
		allNone = true;

		// Determine if all are None.
		for (int i = 0; i < argNames.size(); i++) {
			String value = ((PdfName) argNames.get(i)).getName();

			// allNone stays true only if every name is exactly None; an empty names array also
			// leaves it true and componentNames null.
			if (!StringUtil.isEqual(value, "None")) //$NON-NLS-1$
			{
				allNone = false;
			}

			// Build componentNames string
			if (i == 0) {
				componentNames = "["; //$NON-NLS-1$
			}
			// For the names A and B this builds "[A, B]".
			componentNames = componentNames + value;
			if (i < (argNames.size() - 1)) {
				componentNames = componentNames + ", "; //$NON-NLS-1$
			} else if (i == (argNames.size() - 1)) {
				componentNames = componentNames + "]"; //$NON-NLS-1$
			}

		}

	}

	public String getComponentNames() {
		return componentNames;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "DeviceN";
	}

	/** {@inheritDoc} */
	@Override
	public String getShortName() {
		return "DeviceN(" + componentCount + " components)";
	}

	/** {@inheritDoc} */
	@Override
	public void convertToArgb(int[] samples, int width, int height, int bitsPerChannel, int[] dataBuffer, int offset)
			throws PDFException {
		// When every component is None, every conversion except toRgb throws.
		if (allNone) {
			throw new PDFException("Not implemented yet.");
		} else if (componentCount == 1 && bitsPerChannel == 8) {
			// custom component color space mapping results
			// can be cached, save us from doing a ton
			// of extraneous color conversions.
			int[] lookup = buildComponentLookup();
			// The single-component 8-bit fast path indexes a 256-entry lookup with each sample.
			int i = 0;

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					dataBuffer[offset++] = lookup[samples[i++]];
				}
			}
		} else {
			// Map the samples to 8 bit alternate space samples and let the
			// alternate space convert them.
			int[] data = applyLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToArgb(data, width, height, 8, dataBuffer, offset);
		}
	}

	/**
	 * Builds a lookup table for mapping a given sample (assume 8 bit) to a
	 * Color. This method only works for single component spaces.
	 * 
	 * @return RGB lookup table for mapping
	 * @throws PDFException
	 *             if evaluating the tint transform fails.
	 */
	private int[] buildComponentLookup() throws PDFException {

		if (lookupTable == null) {
			lookupTable = new int[256];
			float[] in = new float[1], out = null;

			// The evaluator's output array is reused across iterations through out.
			FunctionEvaluator eval = tintTransform.createEvaluator();
			for (int i = 0; i < 256; i++) {
				// Entry i stands for the tint i/255.
				in[0] = i / 255f;
				out = eval.evaluate(in, out);

				lookupTable[i] = alternateSpace.toRgb(out);
			}
		}
		return lookupTable;
	}

	/** {@inheritDoc} */
	@Override
	public void convertToRgbBytesWithPad(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer,
			int offset, boolean padData) throws PDFException {
		if (allNone) {
			throw new PDFException("Not implemented yet.");
		} else {
			int[] data = applyLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToRgbBytesWithPad(data, width, height, 8, dataBuffer, offset, padData);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int toRgb(float[] comps) {
		if (allNone) {
			// With all components None, toRgb returns fully transparent 0 instead of throwing.
			return 0;
		}

		try {
			// Evaluate the tint transform to get the color in the alternate
			// color space
			float[] altComps = tintTransform.createEvaluator().evaluate(comps, null);

			return alternateSpace.toRgb(altComps);
		} catch (PDFException e) {
		}

		// If the tint transform fails, the result falls back to opaque black.
		return 0xff000000;
	}

	/** {@inheritDoc} */
	@Override
	public float[] toCieXyz(float[] comps) throws PDFException {
		if (allNone) {
			throw new PDFException("Not implemented yet.");
		}

		float[] altComps = tintTransform.createEvaluator().evaluate(comps, null);
		return alternateSpace.toCieXyz(altComps);
	}

	/** {@inheritDoc} */
	@Override
	public int getNumComponents() {
		return componentCount;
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
	public void convertToGray(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer,
			int offset) throws PDFException {
		if (allNone) {
			throw new PDFException("Not implemented yet.");
		} else {

			// The alternate space always receives 8 bit samples
			int[] data = applyLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToGray(data, width, height, 8, dataBuffer, offset);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void convertToRgbBytes(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer, int offset)
			throws PDFException {

		if (allNone) {
			throw new PDFException("Not implemented yet.");
		} else {
			// The alternate space always receives 8 bit samples
			int[] data = applyLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertToRgbBytes(data, width, height, 8, dataBuffer, offset);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void convertToSpaceBytes(int[] samples, int width, int height, int bps, byte[] dataBuffer, int offset,
			ColorSpace CS) throws PDFException {
		if (allNone) {
			throw new PDFException("Not implemented yet.");
		} else {
			// The cached conversion takes componentCount input channels per pixel.
			ImageConversions.toColorSpaceCached(samples, width, height, bps, dataBuffer, offset, componentCount,
					alternateSpace, tintTransform, CS);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return alternateSpace.getColorSpace();
	}

	/** {@inheritDoc} */
	@Override
	public void convertImage(int[] samples, int width, int height, int bitsPerChannel,
			byte[] dataBuffer, int offset, boolean padData) throws PDFException {
		if (allNone) {
			throw new PDFException("Not implemented yet.");
		} else {

			int[] data = applyLookup(samples, width, height, bitsPerChannel);
			alternateSpace.convertImage(data, width, height, 8, dataBuffer, offset, padData);
		}
	}

	/**
	 * Create samples for the alternate color space
	 */
	private int[] applyLookup(int[] samples, int width, int height, int bitsPerChannel) throws PDFException {
		// create our cache if needed to project our data to the alternate color
		// space samples
		if (cache == null) {
			// always use 256 size cache for DeviceN
			cache = new ColorCache(256);
		}

		// The result holds 8-bit alternate-space samples, which is why callers pass 8 as the bit
		// depth.
		int[] data = ImageConversions.toSamplesCached(samples, width, height, bitsPerChannel, componentCount,
				tintTransform, alternateSpace, cache);
		return data;
	}

	/** {@inheritDoc} */
	@Override
	public float[] getDefaultColor() {
		return defaultRange;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsRgb() {
		// Callers get false, so they do not treat this space as RGB.
		return false;
	}
}
