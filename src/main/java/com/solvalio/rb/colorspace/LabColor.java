package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;

/**
 * This class models the Lab color space and converts Lab color values to RGB,
 * gray, CIEXYZ and other color spaces.
 */
public class LabColor extends ColorSpaceBase {
	/**
	 * Each instance gets its own range arrays, so the constructor can overwrite them without
	 * affecting other LabColor objects.
	 */
	private float[] aRange = { -100f, 100f };
	private float[] bRange = { -100, 100 };
	/**
	 * The same array is returned by every getDefaultColor call, so a caller that writes into it
	 * changes the default for all instances.
	 */
	private static final float[] defaultValues = new float[] { 0, 0, 0 };
	private CieLabSpace colorSpace = new CieLabSpace();

	// Constants of the inverse Lab function:
	// if (x >= labThreshold) y = x**3; else y = labSlope * (x - labOffset);
	private static final float labThreshold = 0.20689656f;
	private static final float labSlope = 0.12841855f;
	private static final float labOffset = 0.13793103f;

	/**
	 * Initialize a color model for Lab colors.
	 * 
	 * @param whitePoint
	 *            the reference white point; not used
	 * @param blackPoint
	 *            the reference black point; not used
	 * @param aValues
	 *            minimum and maximum a* component, or null for the default range
	 * @param bValues
	 *            minimum and maximum b* component, or null for the default range
	 */
	public LabColor(float[] whitePoint, float[] blackPoint, float[] aValues, float[] bValues) {		
		// Set a* and b* value ranges if specified
		if (aValues != null) {
			aRange[0] = aValues[0];
			aRange[1] = aValues[1];
		}

		if (bValues != null) {
			bRange[0] = bValues[0];
			bRange[1] = bValues[1];
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#getName()
	 */
	@Override
	public String getName() {
		return LAB_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#getShortName()
	 */
	@Override
	public String getShortName() {
		return "Lab";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#toRgb(float[])
	 */
	@Override
	public int toRgb(float[] components) {
		// The input is in Lab units. L is clamped to 0..100 and a and b to the configured ranges
		// before conversion. For example, L = 150 is treated as 100.
		float chromaticValue1 = Math.min(Math.max(0, components[0]), 100);
		float chromaticValue2 = Math.min(Math.max(aRange[0], components[1]), aRange[1]);
		float chromaticValue3 = Math.min(Math.max(bRange[0], components[2]), bRange[1]);
		
		float constantForD65[] = WHITE_POINT_D65;
		// For L = 100, fy = 116 / 116 = 1. For L = 0, fy = 16 / 116 ≈ 0.13793, which equals
		// labOffset, so labInverse(fy) returns 0 and Y becomes 0.
		float fy = (chromaticValue1 + 16) / 116;
		float fx = fy + (chromaticValue2 / 500);
		float fz = fy - (chromaticValue3 / 200);
		
		float fxyz[] = new float[3];		
		fxyz[0] = constantForD65[0] * labInverse(fx);
		fxyz[1] = constantForD65[1] * labInverse(fy);
		fxyz[2] = constantForD65[2] * labInverse(fz);
		
		float rgbVals[] = new float[3];
		xyzToSrgb(fxyz[0], fxyz[1], fxyz[2], rgbVals);
				
		// Adding 0.5 before the int cast rounds to the nearest value. For example, 0.5 * 255 =
		// 127.5 becomes 128.
		int red = (int) (rgbVals[0] * 255f + 0.5);
		int green = (int) (rgbVals[1] * 255f + 0.5);
		int blue = (int) (rgbVals[2] * 255f + 0.5);

		// Alpha is always 0xFF, so the packed result is an opaque ARGB pixel.
		return (0xFF << 24) | (red << 16) | (green << 8) | blue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#toCieXyz(float[])
	 */
	@Override
	public float[] toCieXyz(float[] components) {
		float L = Math.min(Math.max(0, components[0]), 100);
		float a = Math.min(Math.max(aRange[0], components[1]), aRange[1]);
		float b = Math.min(Math.max(bRange[0], components[2]), bRange[1]);
		
		float constantForD50[] = WHITE_POINT_D50;
		float fy = (L + 16) / 116;
		float fx = fy + (a / 500);
		float fz = fy - (b / 200);
		
		return new float[] { constantForD50[0] * labInverse(fx), constantForD50[1] * labInverse(fy), constantForD50[2] * labInverse(fz) };
	}

	/**
	 * Get the numbers of components.
	 * 
	 * @return the number of components.
	 */
	@Override
	public int getNumComponents() {
		return 3;
	}

	/**
	 * Below the threshold, a linear segment replaces the cube. Values under labOffset therefore
	 * give a negative result.
	 */
	private float labInverse(float vl) {
		return vl >= labThreshold ? (float) Math.pow(vl, 3L) : labSlope * (vl - labOffset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvalio.rb.colorspace.ColorConverter#convertToArgb(int[], int, int, int,
	 * int[], int)
	 */
	@Override
	public void convertToArgb(int[] c, int w, int h, int bs, int []ds, int off) throws PDFException {
		// maxVal is the largest sample for the bit depth. With bs = 8 it is 255, so sample 255
		// maps to L = 100 and to aRange[1].
		int maxVal = (int) (Math.pow(2d, (double)bs) - 1d);
		float fy, fx, fz;
		float[] rgbVals = new float[3];
		float chromaticValue1, chromaticValue2, chromaticValue3;

		// c holds three interleaved samples per pixel (L, a, b), so i advances by 3 per pixel. ds
		// receives one int per pixel, starting at off.
		for (int i = 0, y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				chromaticValue1 = 100f * (c[i++] / (float) maxVal);
				// Unlike toRgb, samples are scaled linearly into the range with no clamping. With
				// the default range and 8 bits, sample 0 gives -100 and sample 255 gives 100.
				chromaticValue2 = aRange[0] + c[i++] / (float) maxVal * (aRange[1]- aRange[0]);
				chromaticValue3 = bRange[0] + c[i++] / (float) maxVal * (bRange[1]- bRange[0]);

				fy = (chromaticValue1 + 16f) / 116f;
				fx = fy + (chromaticValue2 / 500f);
				fz = fy - (chromaticValue3 / 200f);

				float[] constantForD65 = WHITE_POINT_D65;
				chromaticValue1 = constantForD65[0] * labInverse(fx);
				chromaticValue2 = constantForD65[1] * labInverse(fy);
				chromaticValue3 = constantForD65[2] * labInverse(fz);

				xyzToSrgb(chromaticValue1, chromaticValue2, chromaticValue3, rgbVals);

				int red = (int) (rgbVals[0] * 255f + 0.5f);
				int green = (int) (rgbVals[1] * 255f + 0.5f);
				int blue = (int) (rgbVals[2] * 255f + 0.5f);

				ds[off++] = (0xFF << 24) | (red << 16) | (green << 8) | blue;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#convertToRgbBytesWithPad(int[], int, int, int, byte[], int, boolean)
	 */
	@Override
	public void convertToRgbBytesWithPad(int[] components, int width, int height, int bitsPerSample, byte[] dest, int offset, boolean padAlpha) throws PDFException {
		int maxVal = (int) (Math.pow(2d, (double)bitsPerSample) - 1d);
		float chromaticValue1, chromaticValue2, chromaticValue3;

		// Three bytes are written per pixel. When padAlpha is set, one more byte is skipped
		// without being written, giving a stride of 4.
		for (int x, i = 0, y = 0; y < height; ++y) {
			for (x = 0; x < width; ++x) {
				// Scale into a range valid for Lab
				chromaticValue1 = 100f * (components[i++] / (float) maxVal);
				chromaticValue2 = aRange[0] + components[i++] / (float) maxVal * (aRange[1]- aRange[0]);
				chromaticValue3 = bRange[0] + components[i++] / (float) maxVal * (bRange[1]- bRange[0]);

				float fy = (chromaticValue1 + 16f) / 116f;
				float fx = fy + (chromaticValue2 / 500f);
				float fz = fy - (chromaticValue3 / 200f);

				chromaticValue1 = WHITE_POINT_D50[0] * labInverse(fx);
				chromaticValue2 = WHITE_POINT_D50[1] * labInverse(fy);
				chromaticValue3 = WHITE_POINT_D50[2] * labInverse(fz);

				// Each XYZ value is divided by the maximum of the matching LINEAR_RGB_SPACE
				// component before scaling to 0..255.
				dest[offset++] = (byte) (chromaticValue1 / maxRed * 255 + 0.5f);
				dest[offset++] = (byte) (chromaticValue2 / maxGreen * 255 + 0.5f);
				dest[offset++] = (byte) (chromaticValue3 / maxBlue * 255 + 0.5f);

				// See if we need to pad
				if (padAlpha)
					++offset;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#convertToGray(int[], int, int, int, byte[], int)
	 */
	@Override
	public void convertToGray(int[] c, int w, int h, int bs, byte[] ds, int off) {
		float[] fcs = new float[3];
		// maxval is truncated to an int first and then held as a float, so the divisions below are
		// floating point.
		float maxval = (int) (Math.pow(2d, (double) bs) - 1d);

		for (int i = 0, y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				// The samples are rescaled to Lab units so that toRgb can clamp and convert them
				// like any other Lab value.
				fcs[0] = c[i++] / maxval * 100f;
				fcs[1] = aRange[0] + c[i++] / maxval * (aRange[1] - aRange[0]);
				fcs[2] = bRange[0] + c[i++] / maxval * (bRange[1] - bRange[0]);
				
				int argbVal = toRgb(fcs);
				// The gray value is a weighted sum of R, G and B using the 0.299 / 0.587 / 0.114
				// luma weights. The weights add up to 1, so white stays 255.
				ds[off++] = (byte) (0.299 * ((argbVal >> 16) & 0xFF) + 0.587 * ((argbVal >> 8) & 0xFF) + 0.114 * (argbVal & 0xFF));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.rb.colorspace.ColorConverter#convertToRgbBytes(int[], int, int, int, byte[], int)
	 */
	@Override
	public void convertToRgbBytes(int[] c, int w, int h, int bs, byte[] ds, int off) {
		
		float[] fcs = new float[3];
		float maxval = (int) (Math.pow(2d, (double) bs) - 1d);
		
		for (int i = 0, y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				fcs[0] = c[i++] / maxval * 100f;
				fcs[1] = aRange[0] + c[i++] / maxval * (aRange[1] - aRange[0]);
				fcs[2] = bRange[0] + c[i++] / maxval * (bRange[1] - bRange[0]);
								
				int argbVal = toRgb(fcs);
				ds[off++] = (byte) (argbVal >> 16 & 0xFF); //get RED value
				ds[off++] = (byte) ((argbVal >> 8) & 0xFF); //get GREEN value
				ds[off++] = (byte) (argbVal & 0xFF); //get BLUE value
			}
		}
	}

	/**
	 * From the given color components this method will produce an array of bytes
	 * representing the samples in the given color space.
	 * 
	 * @param c
	 *            the color components
	 * @param width
	 *            the width of the region
	 * @param height
	 *            the height of the region
	 * @param bitsPerSample
	 *            the bits per sample
	 * @param dest
	 *            the array of bytes to fill
	 * @param offset
	 *            the offset for the region
	 * @param cs
	 *            the target color space
	 */
	@Override
	public void convertToSpaceBytes(int[] c, int width, int height, int bitsPerSample, byte[] dest, int offset, ColorSpace cs) {
		// The number of bytes written per pixel equals cs.getNumComponents(), so dest must be
		// sized for the target space, not for Lab.
		float[] fcs = new float[3];
		float maxval = (int) (Math.pow(2d, (double) bitsPerSample) - 1d);
		float[] converted = null;
		float[] rgb = new float[3];
		int argbVal;

		for (int i = 0, y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				fcs[0] = c[i++] / maxval * 100f;
				fcs[1] = aRange[0] + c[i++] / maxval * (aRange[1] - aRange[0]);
				fcs[2] = bRange[0] + c[i++] / maxval * (bRange[1] - bRange[0]);

				// Determine an approximate RGB value
				argbVal = toRgb(fcs);

				rgb[0] = ((argbVal >> 16) & 0xFF) / 255f;
				rgb[1] = ((argbVal >> 8) & 0xFF) / 255f;
				rgb[2] = (argbVal & 0xFF) / 255f;
				converted = cs.fromRGB(rgb);
				for (int cvt = 0; cvt < cs.getNumComponents(); cvt++) {
					// Values are capped at 255 only. The cast then keeps the low 8 bits.
					dest[offset++] = (byte) Math.min(255, converted[cvt] * 255f);
				}
			}
		}
	}

	/**
	 * Get the ranges of the L*, a* and b* components as (min, max) pairs.
	 * 
	 * @return the range of values
	 */
	public  float[] getRange() {
		// L is fixed at 0..100. A new array is built on each call, so callers may change it
		// freely.
		return new float[] { 0, 100, aRange[0], aRange[1], bRange[0], bRange[1] };
	}

	/*
	 * @see com.solvalio.rb.colorspace.ColorConverter#getColorSpace()
	 */
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return colorSpace;
	}

	/*
	 * @see com.solvalio.rb.colorspace.ColorConverter#convertImage(int[], int, int,
	 * int, byte[], int, boolean)
	 */
	@Override
	public void convertImage(int[] decodedData, int width, int height, int bits, byte[] des, int desOff, boolean imageHasSoftMask) throws PDFException {
		// The raw samples are packed as three components per pixel without any color conversion.
		ImageConversions.packSamples(decodedData, width, height, bits, 3, des, desOff, imageHasSoftMask);
	}

	/**
	 * @see com.solvalio.rb.colorspace.ColorConverter#getDefaultColor()
	 */
	@Override
	public float[] getDefaultColor() {
		return defaultValues;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.colorspace.ColorConverter#supportsRgb()
	 */
	@Override
	public boolean supportsRgb() {
		return true;
	}

	/**
	 * An AWT ColorSpace view whose conversions use the enclosing instance's a and b ranges.
	 */
	private class CieLabSpace extends ColorSpace {

		/**
		 * Constructs a three-component Lab <code>ColorSpace</code>.
		 */
		
		public CieLabSpace() {
			super(ColorSpace.TYPE_Lab, 3);			
		}
		
		/**
		 * Transform a CIEXYZ color value into a color value of this
		 * <code>ColorSpace</code>.
		 * 
		 * @param colorvalue
		 *            The CIEXYZ color value to be transformed.
		 * 
		 * @return The Lab value of colorvalue.
		 */
		@Override
		public float[] fromCIEXYZ(float colorvalue[]) {
			// ty is computed first because L, a and b all depend on it.
			double ty = labForward(colorvalue[1] / WHITE_POINT_D50[1]);
			double tz = labForward(colorvalue[2] / WHITE_POINT_D50[2]);
			double tL = (116.0 * ty) - 16.0;
			double ta = 500.0 * (labForward(colorvalue[0] / WHITE_POINT_D50[0]) - ty);
			double tb = 200.0 * (ty - tz);
			
			return new float[] { (float) tL, (float) ta, (float) tb };		
		}

		@Override
		public float[] toRGB(float[] colorvalue) {
			// Unlike toRgb, this method expects components normalized to 0..1. For example, 0.5
			// gives L = 50, and with the default range a = 0.
			float chromaticValue1 = colorvalue[0]*100;
			float chromaticValue2 = aRange[0] + colorvalue[1]* (aRange[1]- aRange[0]);
			float chromaticValue3 = bRange[0] + colorvalue[2]* (bRange[1]- bRange[0]);
			float fy = (chromaticValue1 + 16) / 116;
			float fx = fy + (chromaticValue2 / 500);
			float fz = fy - (chromaticValue3 / 200);
			
			float[] fxYz = new float[3];
			fxYz[0] = WHITE_POINT_D65[0] * labInverse(fx);
			fxYz[1] = WHITE_POINT_D65[1] * labInverse(fy);
			fxYz[2] = WHITE_POINT_D65[2] * labInverse(fz);
			
			float[] rgbVals = new float[3];
			xyzToSrgb(fxYz[0], fxYz[1], fxYz[2], rgbVals);
		  	return rgbVals;					
		}
		
		@Override
		public float[] toCIEXYZ(float[] colorvalue) {
			float chromaticValue1 = colorvalue[0]*100;
			float chromaticValue2 = aRange[0] + colorvalue[1]* (aRange[1]- aRange[0]);
			float chromaticValue3 = bRange[0] + colorvalue[2]* (bRange[1]- bRange[0]);
			
			float[] constantForD50 = WHITE_POINT_D50;
			float fy = (chromaticValue1 + 16) / 116;
			float fx = fy + (chromaticValue2 / 500);
			float fz = fy - (chromaticValue3 / 200);
			
			return new float[] { constantForD50[0] * labInverse(fx), constantForD50[1] * labInverse(fy), constantForD50[2] * labInverse(fz) };
		}

		/**
		 * Above the cutoff a cube root is taken. Below it, a linear segment starting at
		 * 0.13793103448275862 is used.
		 */
		private double labForward(double vl) {
			return vl > 0.008856451679035631 ? Math.pow(vl, 0.3333) : (7.787037037037037 * vl) + 0.13793103448275862;
		}

		/**
		 * Transforms an RGB color value into a color value of this
		 * <code>ColorSpace</code>.
		 * 
		 * @param rgbvalue
		 *            The RGB color value to be transformed.
		 * 
		 * @return The Lab value of <code>rgbvalue</code>.
		 */
		@Override
		public float[] fromRGB(float rgbvalue[]) {
			// RGB is converted to XYZ by LINEAR_RGB_SPACE and then to Lab by fromCIEXYZ.
			return fromCIEXYZ(LINEAR_RGB_SPACE.fromRGB(rgbvalue));
		}
	}
}
