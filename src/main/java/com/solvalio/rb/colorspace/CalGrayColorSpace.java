package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.color.ColorSpace;

/**
 * Calibrated grayscale color space.
 */
public class CalGrayColorSpace extends ColorSpaceBase {
	/**
	 * Whitepoint tristimulus values (in the CIE 1931 XYZ color space) that
	 * represent the reference white point reflected light for the diffuse
	 * reflecting or transmitting objects
	 */
	float[] whitePoint;

	/** blackpoint: tristimulus values */
	float[] blackPoint;

	/** gamma value */
	double gamma;

	/** Precalculated lookup table */
	private int[] rgbLookup;

	/** The default decode array */
	private final static float[] defaultDecode = new float[] { 0f };

	/**
	 * A wrapper to allow the CalGray color space to be used if absolutely
	 * necessary.
	 */
	private CieAdapter cieAdapter = new CieAdapter();

	/**
	 * Create a new CalGrayColorSpace.
	 * 
	 * @param argWhitePoint
	 *            the white point array
	 * @param argBlackPoint
	 *            the black point array
	 * @param argGamma
	 *            the gamma value, or null for a gamma of 1
	 */
	public CalGrayColorSpace(PdfArray argWhitePoint, PdfArray argBlackPoint, PdfObject argGamma)
			throws PDFException {
		// Read the whitepoint and blackpoint, with defaults
		whitePoint = StringUtil.toFloatArray(argWhitePoint, 3, 1.0f);
		// Missing entries default to 1 for the white point and 0 for the black point, so a null or
		// short array yields white (1,1,1) and black (0,0,0).
		blackPoint = StringUtil.toFloatArray(argBlackPoint, 3, 0f);

		// get the gamma value
		if (argGamma == null) {
			// A gamma of 1 leaves the gray value linear before interpolation.
			gamma = 1.0;
		} else {
			gamma = StringUtil.toDouble(argGamma);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "CalGray"; //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public String getShortName() {
		return "CalGray"; //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public int toRgb(float[] comp) {
		// tmp receives RGB in the 0-1 range from xyzToAdobeRgb; xyz receives the calibrated
		// triple.
		float tmp[] = new float[3], xyz[] = new float[3];

		// Calibrate
		calibrateToXyz(comp, xyz);

		// Convert the XYZ values to RGB
		xyzToAdobeRgb(xyz[0], xyz[1], xyz[2], tmp);

		// Clamp to 0-255 and pack as ARGB
		int r = (int) Math.max(0, Math.min(255, 255f * tmp[0]));
		// Out-of-range results are clamped rather than wrapped, so a value of 1.2 becomes 255, not
		// 50.
		int g = (int) Math.max(0, Math.min(255, 255f * tmp[1]));
		int b = (int) Math.max(0, Math.min(255, 255f * tmp[2]));

		// Alpha is always fully opaque; the result is a packed ARGB int.
		return (255 << 24) | (r << 16) | (g << 8) | b;
	}

	/** {@inheritDoc} */
	@Override
	public int getNumComponents() {
		return 1;
	}

	/** {@inheritDoc} */
	@Override
	public void convertToSpaceBytes(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer,
			int offset, ColorSpace cs) {
		ImageConversions.toColorSpace(samples, width, height, bitsPerChannel, dataBuffer, offset, cs, 1, this);
	}

	/**
	 * Samples at 8 bits index the 256-entry lookup directly, lower depths are first widened to 8
	 * bits through scaleTables, and deeper samples go to the generic conversion.
	 */
	@Override
	public void convertToGray(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer, int offset) {
		if (bitsPerChannel == 8) {
			// The luma below is built from the cached RGB table, so the gray output follows the
			// calibrated color rather than the raw sample.
			int pixel, argb[] = buildLookupTable();
			for (int i = 0; i < width * height; i++) {
				pixel = argb[samples[i]];

				// NTSC color conversion:
				// Y'= 0.299 R + 0.587G + 0.114B
				dataBuffer[offset++] = (byte) (0.299 * ((pixel & 0xff0000) >> 16) + 0.587 * ((pixel & 0xff00) >> 8)
						+ 0.114 * ((pixel & 0xff) >> 0));
			}
		} else if (bitsPerChannel < 8) {
			// scaleTables maps a sample of this bit depth onto 0-255, so it can index the
			// 256-entry lookup.
			int pixel, argb[] = buildLookupTable(), scaleTable[] = ImageConversions.scaleTables[bitsPerChannel];
			for (int i = 0; i < width * height; i++) {
				pixel = argb[scaleTable[samples[i]]];

				// NTSC color conversion:
				// Y'= 0.299 R + 0.587G + 0.114B
				dataBuffer[offset++] = (byte) (0.299 * ((pixel & 0xff0000) >> 16) + 0.587 * ((pixel & 0xff00) >> 8)
						+ 0.114 * ((pixel & 0xff) >> 0));
			}
		} else {
			ImageConversions.toGrayscale(samples, width, height, bitsPerChannel, dataBuffer, offset, 1, this);
		}
	}

	/**
	 * The output takes three bytes per pixel with no padding, so dataBuffer needs offset + 3 *
	 * width * height bytes.
	 */
	@Override
	public void convertToRgbBytes(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer,
			int offset) {
		if (bitsPerChannel == 8) {
			int pixel, argb[] = buildLookupTable();
			for (int i = 0; i < width * height; i++) {
				pixel = argb[samples[i]];

				// RGB extraction
				dataBuffer[offset++] = (byte) ((pixel & 0xff0000) >> 16);
				dataBuffer[offset++] = (byte) ((pixel & 0xff00) >> 8);
				dataBuffer[offset++] = (byte) ((pixel & 0xff) >> 0);
			}
		} else if (bitsPerChannel < 8) {
			int pixel, argb[] = buildLookupTable(), scaleTable[] = ImageConversions.scaleTables[bitsPerChannel];
			for (int i = 0; i < width * height; i++) {
				pixel = argb[scaleTable[samples[i]]];

				// RGB extraction
				dataBuffer[offset++] = (byte) ((pixel & 0xff0000) >> 16);
				dataBuffer[offset++] = (byte) ((pixel & 0xff00) >> 8);
				dataBuffer[offset++] = (byte) ((pixel & 0xff) >> 0);
			}
		} else {
			ImageConversions.toRgb(samples, width, height, bitsPerChannel, dataBuffer, offset, 1, this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		// Always the same adapter instance, which reads this object's white point, black point and
		// gamma on each call.
		return cieAdapter;
	}

	/** {@inheritDoc} */
	@Override
	public void convertImage(int[] samples, int width, int height, int bitsPerPixel, byte[] dataBuffer, int offset,
			boolean hasColorkeyTranparency) throws PDFException {
		ImageConversions.packSamples(samples, width, height, bitsPerPixel, 1, dataBuffer, offset,
				hasColorkeyTranparency);
	}

	/**
	 * Calibrates an array of gray color component values to an array of CIE XYZ
	 * triples.
	 * 
	 * @param in
	 *            Input gray values
	 * @param out
	 *            Output XYZ values
	 */
	public void calibrateToXyz(float[] in, float[] out) {
		// Apply the gamma
		float nx = (float) (Math.pow(in[0], gamma));

		// Interpolate between the black point and the white point
		float adjustedx = blackPoint[0] + nx * (whitePoint[0] - blackPoint[0]);
		// With nx = 0 the result is the black point and with nx = 1 it is the white point, so a
		// gray value of 0.5 with gamma 1 lands halfway between them.
		float adjustedy = blackPoint[1] + nx * (whitePoint[1] - blackPoint[1]);
		float adjustedz = blackPoint[2] + nx * (whitePoint[2] - blackPoint[2]);

		// Scale relative to the reference white point
		out[0] = adjustedx / (whitePoint[0] / WHITE_POINT_D50[0]);
		// Dividing by whitePoint / D50 maps the file's white point onto D50, so a white input
		// comes out as exactly the D50 values.
		out[1] = adjustedy / (whitePoint[1] / WHITE_POINT_D50[1]);
		out[2] = adjustedz / (whitePoint[2] / WHITE_POINT_D50[2]);
	}

	// do the same thing, just return a float array to the calibratetoxyz
	// call above.

	/** {@inheritDoc} */
	@Override
	public float[] toCieXyz(float[] comp) throws PDFException {
		// Apply the gamma
		float nx = (float) (Math.pow(comp[0], gamma)), x, y, z;

		// Interpolate between the black point and the white point
		float adjustedx = blackPoint[0] + nx * (whitePoint[0] - blackPoint[0]);
		// Same arithmetic as calibrateToXyz, but it returns a new array instead of filling one.
		float adjustedy = blackPoint[1] + nx * (whitePoint[1] - blackPoint[1]);
		float adjustedz = blackPoint[2] + nx * (whitePoint[2] - blackPoint[2]);

		// Scale relative to the reference white point
		x = adjustedx / (whitePoint[0] / WHITE_POINT_D50[0]);
		y = adjustedy / (whitePoint[1] / WHITE_POINT_D50[1]);
		z = adjustedz / (whitePoint[2] / WHITE_POINT_D50[2]);

		return new float[] { x, y, z };
	}

	@Override
	public void convertToRgbBytesWithPad(int[] samples, int width, int height, int bitsPerChannel, byte[] dataBuffer,
			int offset, boolean paddingChannel) throws PDFException {
		// count walks samples in row-major order, one sample per pixel.
		int count = 0;
		float in[] = new float[1], xyz[] = new float[3];
		// For 8 bits maxSize is 255, so a sample of 255 becomes 1.0.
		float maxSize = (int) (Math.pow(2, bitsPerChannel) - 1);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				in[0] = samples[count++] / maxSize;
				calibrateToXyz(in, xyz);

				// The XYZ values are scaled by the reference white and rounded, and the result is
				// not clamped, so values above the reference white wrap around when cast to a
				// byte.
				dataBuffer[offset++] = (byte) (xyz[0] / maxRed * 255f + 0.5f);
				dataBuffer[offset++] = (byte) (xyz[1] / maxGreen * 255f + 0.5f);
				dataBuffer[offset++] = (byte) (xyz[2] / maxBlue * 255f + 0.5f);

				// With padding each pixel takes four bytes, and the fourth is skipped without
				// being written.
				if (paddingChannel) {
					offset++;
				}
			}
		}
	}

	@Override
	public void convertToArgb(int[] samples, int width, int height, int bitsPerChannel, int[] dataBuffer, int offset)
			throws PDFException {
		// The table is built even on the deep-sample path, where it is not used.
		int count = 0, argb[] = buildLookupTable();

		if (bitsPerChannel == 8) {
			for (int i = 0; i < width * height; i++) {
				dataBuffer[offset++] = argb[samples[i]];
			}
		} else if (bitsPerChannel < 8) {
			int scaleTable[] = ImageConversions.scaleTables[bitsPerChannel];

			for (int i = 0; i < width * height; i++) {
				dataBuffer[offset++] = argb[scaleTable[samples[i]]];
			}
		} else {
			// Samples deeper than 8 bits bypass the table and are calibrated one by one; for 16
			// bits maxSize is 65535.
			float maxSize = (int) (Math.pow(2, bitsPerChannel) - 1);
			float[] rgb = new float[3], in = new float[1], xyz = new float[3];

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					in[0] = (float) samples[count++] / maxSize;

					calibrateToXyz(in, xyz);
					xyzToAdobeRgb(xyz[0], xyz[1], xyz[2], rgb);

					// convert back to 0-255
					int ir = (int) (rgb[0] * 255 + 0.5f);
					int ig = (int) (rgb[1] * 255 + 0.5f);
					int ib = (int) (rgb[2] * 255 + 0.5f);

					// These channel values are not clamped, so any rgb component outside 0-1
					// spills into the neighbouring channel bits.
					dataBuffer[offset++] = (255 << 24) | (ir << 16) | (ig << 8) | (ib);
				}
			}
		}
	}

	/**
	 * The table is built lazily once and then reused; because it depends on gamma and both points,
	 * it stays valid only while those fields are unchanged.
	 */
	private int[] buildLookupTable() {
		if (rgbLookup == null) {
			float f[] = new float[1], tmp[] = new float[3], xyz[] = new float[3];

			rgbLookup = new int[256];
			for (int i = 0; i < 256; i++) {
				// Entry i stands for the gray value i/255, so entry 0 is the black point and entry
				// 255 is the white point.
				f[0] = (float) i / 255.0f;

				calibrateToXyz(f, xyz);
				xyzToAdobeRgb(xyz[0], xyz[1], xyz[2], tmp);

				// convert back to 0-255
				int cr = (int) (tmp[0] * 255 + 0.5f);
				int cg = (int) (tmp[1] * 255 + 0.5f);
				int cb = (int) (tmp[2] * 255 + 0.5f);

				rgbLookup[i] = (255 << 24) | (cr << 16) | (cg << 8) | (cb);
			}
		}

		return rgbLookup;
	}

	/** {@inheritDoc} */
	@Override
	public float[] getDefaultColor() {
		return defaultDecode;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsRgb() {
		return true;
	}

	/**
	 * A ColorSpace wrapper exposing the CalGray conversions through
	 * java.awt.color.ColorSpace.
	 */
	private class CieAdapter extends ColorSpace {

		/**
		 * Create the CieAdapter.
		 */
		private CieAdapter() {
			// The wrapper is exposed to AWT as a one-component gray space.
			super(ColorSpace.TYPE_GRAY, 1);
		}

		/** {@inheritDoc} */
		@Override
		public float[] fromCIEXYZ(float[] comp) {
			// This undoes the D50 scaling applied in toCIEXYZ.
			float x = comp[0] / (CalGrayColorSpace.WHITE_POINT_D50[0] / whitePoint[0]);
			float y = comp[1] / (CalGrayColorSpace.WHITE_POINT_D50[1] / whitePoint[1]);
			float z = comp[2] / (CalGrayColorSpace.WHITE_POINT_D50[2] / whitePoint[2]);

			// A component where white equals black divides by zero here, giving infinity or NaN.
			float xx = (x - blackPoint[0]) / (whitePoint[0] - blackPoint[0]);
			float yy = (y - blackPoint[1]) / (whitePoint[1] - blackPoint[1]);
			float zz = (z - blackPoint[2]) / (whitePoint[2] - blackPoint[2]);

			// Gamma is not inverted, and the three normalized components are averaged into the
			// single gray value.
			return new float[] { (xx + yy + zz) / 3f };
		}

		/** {@inheritDoc} */
		@Override
		public float[] toCIEXYZ(float[] comp) {
			float nx = (float) (Math.pow(comp[0], gamma)), x, y, z;

			// Interpolate between the black point and the white point
			float adjustedx = blackPoint[0] + nx * (whitePoint[0] - blackPoint[0]);
			float adjustedy = blackPoint[1] + nx * (whitePoint[1] - blackPoint[1]);
			float adjustedz = blackPoint[2] + nx * (whitePoint[2] - blackPoint[2]);

			// Scale relative to the reference white point
			x = adjustedx / (whitePoint[0] / CalGrayColorSpace.WHITE_POINT_D50[0]);
			y = adjustedy / (whitePoint[1] / CalGrayColorSpace.WHITE_POINT_D50[1]);
			z = adjustedz / (whitePoint[2] / CalGrayColorSpace.WHITE_POINT_D50[2]);

			return new float[] { x, y, z };
		}

		/** {@inheritDoc} */
		@Override
		public float[] toRGB(float[] comp) {
			float xyz[] = toCIEXYZ(comp);
			return CalGrayColorSpace.LINEAR_RGB_SPACE.toRGB(xyz);
		}

		/** {@inheritDoc} */
		@Override
		public float[] fromRGB(float[] comp) {
			// An RGB round trip goes through CIE XYZ and then fromCIEXYZ.
			return fromCIEXYZ(CalGrayColorSpace.LINEAR_RGB_SPACE.fromRGB(comp));
		}
	}
}
