/*
 * Holds shared white points and static helpers that convert sRGB to XYZ, and XYZ to sRGB or Adobe
 * RGB, using a 3x3 matrix plus the sRGB piecewise transfer curve; color spaces extending it report
 * no model decoder.
 */
package com.solvalio.rb.colorspace;

public abstract class ColorSpaceBase implements ColorConverter {
	protected static final float[] WHITE_POINT_D65 = { 0.95045f, 1.0f, 1.08905f };
	protected static final float[] WHITE_POINT_D50 = { 0.9637f, 1.0f, 0.8241f };

	/**
	 * Matrices are stored column by column: indices 0, 3 and 6 form the row that produces the
	 * first output.
	 */
	private static final float[] SRGB_XYZ_TO_RGB_MATRIX = { 3.2406f, -0.9689f, 0.0550f, -1.5372f, 1.8758f, -0.2040f,
			-0.4986f, 0.0415f, 1.0570f };

	private static final float[] ADOBE_RGB_XYZ_TO_RGB_MATRIX = { 3.1339f, -0.9788f, 0.0719f, -1.6169f, 1.9162f, -0.2290f,
			-0.4906f, 0.0335f, 1.4052f };

	private static final float[] SRGB_RGB_TO_XYZ_MATRIX = { 0.4360747f, 0.2225045f, 0.0139322f, 0.3850649f, 0.7168786f,
			0.0971045f, 0.1430804f, 0.0606169f, 0.7141733f };

	/**
	 * Unlike ColorModelBase, which returns itself, color spaces return null here.
	 */
	@Override
	public ColorModelBase getColorDecoder() {
		return null;
	}

	/**
	 * Linearizes each channel before applying the matrix, e.g. 0.5 becomes about 0.214; inputs are
	 * expected in 0..1 and the result fills the first three entries of xyz.
	 */
	public static void rgbToXyz(float r, float g, float b, float[] xyz) {
		float rl = r > 0.04045 ? (float) Math.pow((r + 0.055) / 1.055, 2.4) : r / 12.92f;
		float gl = g > 0.04045 ? (float) Math.pow((g + 0.055) / 1.055, 2.4) : g / 12.92f;
		float bl = b > 0.04045 ? (float) Math.pow((b + 0.055) / 1.055, 2.4) : b / 12.92f;

		xyz[0] = rl * SRGB_RGB_TO_XYZ_MATRIX[0] + gl * SRGB_RGB_TO_XYZ_MATRIX[3] + bl * SRGB_RGB_TO_XYZ_MATRIX[6];
		xyz[1] = rl * SRGB_RGB_TO_XYZ_MATRIX[1] + gl * SRGB_RGB_TO_XYZ_MATRIX[4] + bl * SRGB_RGB_TO_XYZ_MATRIX[7];
		xyz[2] = rl * SRGB_RGB_TO_XYZ_MATRIX[2] + gl * SRGB_RGB_TO_XYZ_MATRIX[5] + bl * SRGB_RGB_TO_XYZ_MATRIX[8];
	}

	public static void xyzToSrgb(float x, float y, float z, float[] rgb) {
		float r = SRGB_XYZ_TO_RGB_MATRIX[0] * x + SRGB_XYZ_TO_RGB_MATRIX[3] * y + SRGB_XYZ_TO_RGB_MATRIX[6] * z;
		float g = SRGB_XYZ_TO_RGB_MATRIX[1] * x + SRGB_XYZ_TO_RGB_MATRIX[4] * y + SRGB_XYZ_TO_RGB_MATRIX[7] * z;
		float b = SRGB_XYZ_TO_RGB_MATRIX[2] * x + SRGB_XYZ_TO_RGB_MATRIX[5] * y + SRGB_XYZ_TO_RGB_MATRIX[8] * z;

		// Clamping to 0..1 before the curve keeps Math.pow from receiving negative bases, which
		// would yield NaN.
		r = r <= 0 ? 0 : r >= 1 ? 1 : r;
		g = g <= 0 ? 0 : g >= 1 ? 1 : g;
		b = b <= 0 ? 0 : b >= 1 ? 1 : b;

		// Gamma-encodes the linear value, the inverse of rgbToXyz: 0.214 maps back to about 0.5,
		// and values at or below 0.0031308 stay on the linear segment.
		r = r <= 0.0031308 ? (float) (12.92 * r) : (float) (1.055 * Math.pow(r, 1 / 2.4) - 0.055);
		g = g <= 0.0031308 ? (float) (12.92 * g) : (float) (1.055 * Math.pow(g, 1 / 2.4) - 0.055);
		b = b <= 0.0031308 ? (float) (12.92 * b) : (float) (1.055 * Math.pow(b, 1 / 2.4) - 0.055);

		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
	}

	/**
	 * Same clamp and encoding steps as xyzToSrgb; only the matrix differs.
	 */
	public static void xyzToAdobeRgb(float x, float y, float z, float[] rgb) {
		float r = ADOBE_RGB_XYZ_TO_RGB_MATRIX[0] * x + ADOBE_RGB_XYZ_TO_RGB_MATRIX[3] * y
				+ ADOBE_RGB_XYZ_TO_RGB_MATRIX[6] * z;
		float g = ADOBE_RGB_XYZ_TO_RGB_MATRIX[1] * x + ADOBE_RGB_XYZ_TO_RGB_MATRIX[4] * y
				+ ADOBE_RGB_XYZ_TO_RGB_MATRIX[7] * z;
		float b = ADOBE_RGB_XYZ_TO_RGB_MATRIX[2] * x + ADOBE_RGB_XYZ_TO_RGB_MATRIX[5] * y
				+ ADOBE_RGB_XYZ_TO_RGB_MATRIX[8] * z;

		r = r <= 0 ? 0 : r >= 1 ? 1 : r;
		g = g <= 0 ? 0 : g >= 1 ? 1 : g;
		b = b <= 0 ? 0 : b >= 1 ? 1 : b;

		r = r <= 0.0031308 ? (float) (12.92 * r) : (float) (1.055 * Math.pow(r, 1 / 2.4) - 0.055);
		g = g <= 0.0031308 ? (float) (12.92 * g) : (float) (1.055 * Math.pow(g, 1 / 2.4) - 0.055);
		b = b <= 0.0031308 ? (float) (12.92 * b) : (float) (1.055 * Math.pow(b, 1 / 2.4) - 0.055);

		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
	}
}
