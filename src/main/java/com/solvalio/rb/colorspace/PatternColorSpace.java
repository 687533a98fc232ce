/*
 * Wraps an optional ColorConverter for the Pattern color space, forwarding conversions, component
 * count, default color and color space to it. When the converter is null, the scalar calls return
 * fixed fallbacks: opaque black, ZERO_RGB, one component and a single zero default. This keeps the
 * count and the default consistent with each other.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;

public class PatternColorSpace extends ComponentColorSpace {
	private ColorConverter pattern;
	private static final float[] fallbackColor = { 0 };

	public PatternColorSpace(ColorConverter pattern) {
		this.pattern = pattern;
	}

	@Override
	public String getName() {
		return "Pattern";
	}

	@Override
	public String getShortName() {
		return "Pattern";
	}

	@Override
	public int toRgb(float[] fs) {
		// Fewer components than the converter needs also give opaque black, without reaching the converter.
		if (pattern != null && fs.length >= pattern.getNumComponents()) {
			return pattern.toRgb(fs);
		}
		return 0xFF000000;
	}

	@Override
	public float[] toCieXyz(float[] components) throws PDFException {
		if (pattern != null) {
			return pattern.toCieXyz(components);
		}
		return ZERO_RGB;
	}

	@Override
	public int getNumComponents() {
		// Delegates so the count matches whatever the wrapped converter expects in toRgb.
		if (pattern != null) {
			return pattern.getNumComponents();
		}
		// One component, matching the length of fallbackColor.
		return 1;
	}

	/**
	 * 
	 * @return the pattern for this color space.
	 */
	public ColorConverter getPattern() {
		return pattern;
	}

	@Override
	public void convertToArgb(int[] imageRaster, int imageWidth, int imageHeight, int scale, int[] outRaster, int outputMinX) throws PDFException {
		// Not implemented.
		return;
	}

	@Override
	public void convertToRgbBytesWithPad(int[] componentRaster, int imageWidth, int imageHeight, int scale, byte[] outRaster, int outputMinX, boolean hasAlpha) throws PDFException {
		// Not implemented.
		return;
	}

	@Override
	public ColorConverter getDelegate() {
		// Returns the same object as getPattern.
		return pattern;
	}

	@Override
	public void convertToGray(int[] samples, int w, int h, int intent, byte[] dataOut, int ptr) {
		throw new RuntimeException("Not implemented yet.");
	}

	@Override
	public void convertToRgbBytes(int[] samples, int w, int h, int intent, byte[] dataOut, int ptr) {
		throw new RuntimeException("Not implemented yet.");
	}

	@Override
	public void convertToSpaceBytes(int[] samples, int w, int h, int intent, byte[] dataOut, int ptr, ColorSpace destCs) {
		throw new RuntimeException("Not implemented yet.");
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return pattern.getColorSpace();
	}

	@Override
	public void convertImage(int[] samples, int width, int height, int depth, byte[] targetData, int targetOffset, boolean hasAlpha) throws PDFException {
		// Not implemented.
	}

	@Override
	public float[] getDefaultColor() {
		// Delegates so the default has the wrapped converter's component count.
		if (pattern != null)
			return pattern.getDefaultColor();
		else
			return fallbackColor;
	}
}
