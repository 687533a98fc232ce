/*
 * Converts calibrated RGB colors to packed RGB, CIE XYZ and image buffers. Each conversion raises
 * the three components to their gamma exponents and mixes them through a 3×3 matrix into XYZ. It
 * then scales each XYZ axis by the ratio of a reference white to the source white point. The
 * single-color toRgb and the image ARGB path scale to the D65 white and then go on to sRGB, while
 * toCieXyz, the padded RGB path and the AWT adapter scale to D50. The parameters are read once in
 * the constructor; after that, the ARGB cache is the only state that changes, and it is created on
 * first use.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;

import java.awt.color.ColorSpace;

public class CalRGBColorSpace extends ColorSpaceBase {
	/**
	 * Source white point X, Y, Z; each XYZ result is multiplied by the reference white over this
	 * value on the same axis.
	 */
	private double[] whitePoint;
	/**
	 * Per-component exponent applied to R, G and B before the matrix.
	 */
	private double[] gamma;
	/**
	 * Nine entries; entries 0–2, 3–5 and 6–8 hold the X, Y, Z contribution of the first, second
	 * and third component respectively.
	 */
	private float [] matrix;

	/**
	 * Used when no matrix is given, so XYZ equals the gamma-adjusted components before white
	 * scaling; shared by every instance and never written.
	 */
	private final static float [] identityMatrix = new float [] {1,0,0,0,1,0,0,0,1};
	/**
	 * Returned by getDefaultColor without copying, so callers must not modify it.
	 */
	private final static float [] defaultBlack = new float [] {0, 0, 0}; 
	/**
	 * Null until the first convertToArgb call; after that it keeps packed results keyed by the raw
	 * sample triple for as long as this object lives.
	 */
	private LruIntCache cache;
	/**
	 * AWT view of this space that reads the enclosing gamma, matrix and white point.
	 */
	private final CalRGBAdapter colorSpace = new CalRGBAdapter();

	public CalRGBColorSpace(PdfArray whitePoint, PdfArray blackPoint, PdfArray gamma, PdfArray matrix) throws PDFException {
		int n = 3;

		this.gamma = StringUtil.toDoubleArray (gamma, n, 1.0);
		this.whitePoint = StringUtil.toDoubleArray (whitePoint, n, 0.0);
		if (matrix != null) {
			this.matrix = new float[9];
			for (int i = 0; i < 9; ++i) {
				// A supplied matrix array must provide at least nine entries; each is resolved and
				// converted to float in order.
				this.matrix [i] = StringUtil.toFloat(matrix.getResolved(i));
			}
		}
		else {
			this.matrix = identityMatrix; 
		}
	}

	@Override
	public String getName() {
		return "CalRGB";
	}

	/**
	 * Alternate name is the same as the name.
	 */
	@Override
	public String getShortName() {
		return "CalRGB";
	}

	/**
	 * Packs one color as opaque 0xAARRGGBB. Components are expected in [0, 1]; with gamma 2.2, an
	 * input of 0.5 becomes about 0.218 before the matrix.
	 */
	@Override
	public int toRgb (float[] src) {
		// convert from CalRGB to CIE XYZ
		float ra = (float)Math.pow(src [0], gamma [0]);
		float ga = (float)Math.pow(src [1], gamma [1]);
		float ba = (float)Math.pow(src [2], gamma [2]);

		float x = ra * matrix [0] + ga * matrix [3] + ba * matrix [6]; 
		float y = ra * matrix [1] + ga * matrix [4] + ba * matrix [7]; 
		float z = ra * matrix [2] + ga * matrix [5] + ba * matrix [8];


		// scale XYZ from the source white point to D65
		float srcWhiteD65 [] = WHITE_POINT_D65;
		// Dividing by whitePoint over D65 scales each axis by D65 over the source white, so when
		// the source white equals D65 the values pass through unchanged.
		float x65 = (float)((double)x / (whitePoint [0] / srcWhiteD65 [0]));
		float y65 = (float)((double)y / (whitePoint [1] / srcWhiteD65 [1]));
		float z65 = (float)((double)z / (whitePoint [2] / srcWhiteD65 [2]));

		float[] rgb = new float[3];
		xyzToSrgb(x65, y65, z65, rgb);

		// clamp to the range [0, 1]
		rgb [0] = rgb [0] < 0? 0 : rgb [0] > 1 ? 1 : rgb [0];
		rgb [1] = rgb [1] < 0? 0 : rgb [1] > 1 ? 1 : rgb [1];
		rgb [2] = rgb [2] < 0? 0 : rgb [2] > 1 ? 1 : rgb [2];

		// create RGB result

		int rgbColor = 0xff000000 | ((int)(rgb [0] * 255 + 0.5) << 16) | ((int)(rgb [1] * 255 + 0.5) << 8)
				| (int)(rgb [2] * 255 + 0.5);

		// Each channel was rounded by adding 0.5 before truncation, so 0.5 maps to 127.5 + 0.5 =
		// 128.
		return rgbColor;
	}

	/**
	 * Every component has the range [0, 1], whatever the index.
	 */
	public float getMaxComponent(int i) {
		return 1;
	}

	public float getMinComponent(int i) {
		return 0;
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	@Override
	public void convertToSpaceBytes (int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc, ColorSpace cs) {
		// The trailing 3 gives the number of samples per pixel, and this space is passed along for
		// the per-pixel color math.
		ImageConversions.toColorSpace(src, width, height, bpc, dst, dstPixelInc, cs, 3, this);
	}

	@Override
	public void convertToGray(int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc) {
		ImageConversions.toGrayscale(src, width, height, bpc, dst, dstPixelInc, 3, this);
	}

	@Override
	public void convertToRgbBytes(int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc) {
		ImageConversions.toRgb (src, width, height, bpc, dst, dstPixelInc, 3, this);
	}

	/**
	 * Reads three samples per pixel from the start of src and writes one packed pixel per dst
	 * entry, starting at dstPixelInc.
	 */
	@Override
	public void convertToArgb (int[] src, int width, int height, int bpc, int[] dst, int dstPixelInc)
			throws PDFException {
		int srcPixelInc = 0;
		float[] inColor = new float [3];// RGB color
		float [] interXyz = new float [3];// XYZ color
		float [] outRgb = new float [3];// RGB color
		if (cache == null) {
			cache = new LruIntCache (256);
		}
		// Largest sample value for bpc bits: the subtraction binds before the shift, so bpc 8
		// gives (2 << 7) - 1 = 255 and bpc 4 gives 15.
		float mdiv = (2 << bpc - 1) - 1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int r = src[srcPixelInc++];
				int g = src[srcPixelInc++];
				int b = src[srcPixelInc++];
				// The key packs the three samples into one int, which stays collision-free only
				// while each sample fits in 8 bits; hence the bpc <= 8 guard on cache use.
				Integer rgb = r << 16 | g << 8 | b;
				Integer cColor = bpc <= 8 ? cache.get(rgb) : null;
				if (cColor == null) {
					inColor [0] = r / mdiv;
					inColor [1] = g / mdiv;
					inColor [2] = b / mdiv;

					// Scales to D65, as toRgb does before its sRGB step.
					transform (inColor, interXyz, WHITE_POINT_D65);
					xyzToSrgb (interXyz [0], interXyz [1], interXyz [2], outRgb);
					cColor = 0xff000000 | (int)(0.5f + 255 * outRgb [0]) << 16 | (int)(0.5f + 255 * outRgb [1]) << 8
							| (int)(0.5f + 255 * outRgb [2]);
					if (bpc <= 8) {
						cache.put(rgb, cColor);
					}
				}
				dst[dstPixelInc++] = cColor;
			}
		}
	}

	/**
	 * Shared core of the conversions: gamma, then matrix, then white-point scaling toward
	 * destinationWhite, with the result written into interXyz.
	 */
	private void transform (float [] inColor, float [] interXyz, float [] destinationWhite) {
		// convert from CalRGB to CIE XYZ
		float ra = (float)Math.pow(inColor [0], gamma [0]);
		float ga = (float)Math.pow(inColor [1], gamma [1]);
		float ba = (float)Math.pow(inColor [2], gamma [2]);

		float x = ra * matrix [0] + ga * matrix [3] + ba * matrix [6]; 
		float y = ra * matrix [1] + ga * matrix [4] + ba * matrix [7]; 
		float z = ra * matrix [2] + ga * matrix [5] + ba * matrix [8];

		float cx = (float)((double)x / (whitePoint [0] / destinationWhite [0]));
		float cy = (float)((double)y / (whitePoint [1] / destinationWhite [1]));
		float cz = (float)((double)z / (whitePoint [2] / destinationWhite [2]));

		interXyz [0] = cx;
		interXyz [1] = cy;
		interXyz [2] = cz;
	}

	@Override
	public float[] toCieXyz (float[] src) throws PDFException {
		float [] interXyz = new float [3];
		// Scales to D50, the reference white that AWT's CIE XYZ conversions use.
		transform (src, interXyz, WHITE_POINT_D50); 
		return interXyz;
	}
	
	@Override
	public void convertToRgbBytesWithPad (int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc, boolean addMaskToAlpha) throws PDFException {
		int srcPixelInc = 0;
		float inColor [] = new float [3]; //RGB color
		float interXyz [] = new float [3]; //XYZ color
		// 2^bpc − 1, for example 255 for bpc 8; the int cast drops any fraction from the pow
		// result.
		float maxSample = (int)(Math.pow(2, bpc) - 1);
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				inColor [0] = (src [srcPixelInc ++] / maxSample);
				inColor [1] = (src [srcPixelInc ++] / maxSample);
				inColor [2] = (src [srcPixelInc ++] / maxSample);

				transform (inColor, interXyz, WHITE_POINT_D50);

				// The (byte) cast keeps the low 8 bits, so a result of 255 is stored as -1.
				dst [dstPixelInc ++] = (byte)((interXyz [0] / maxRed) * 255 + 0.5f);
				dst [dstPixelInc ++] = (byte)((interXyz [1] / maxGreen) * 255 + 0.5f);
				dst [dstPixelInc ++] = (byte)((interXyz [2] / maxBlue) * 255 + 0.5f);

				// When addMaskToAlpha is set, each pixel occupies four bytes and the fourth is
				// skipped, left untouched here.
				if (addMaskToAlpha) {
					++ dstPixelInc;
				}
			}
		}
	}
	
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return colorSpace;
	}
	
	@Override
	public void convertImage(
			int[] samples, 
			int colorWidth, 
			int colorHeight, 
			int bitsPerComponent, 
			byte[] dst, 
			int index, 
			boolean addMask) throws PDFException {

		// Only packs the raw samples, three per pixel, with no color math.
		ImageConversions.packSamples (samples, colorWidth, colorHeight, bitsPerComponent, 3, dst, index, addMask);	
	}

	@Override
	public float [] getDefaultColor () {
		return defaultBlack;
	}
	
	@Override
	public boolean supportsRgb() {
		return true;
	}

	/**
	 * Inner (non-static) class, so its conversions see the current gamma, matrix and whitePoint of
	 * the enclosing space; it is declared as RGB with three components.
	 */
	private class CalRGBAdapter extends ColorSpace {
		private CalRGBAdapter() {
			super(TYPE_RGB, 3);
		}

		/*
		 * Convert XYZ to RGB through the linear RGB space.
		 */
		@Override
        public float[] fromCIEXYZ(float x[]) {
			return LINEAR_RGB_SPACE.toRGB(x);
		}   

		/*
		 * Convert RGB directly to CIE XYZ
		 */
		@Override
        public float[] toCIEXYZ(float x[]) {
			// convert from CalRGB to CIE XYZ
			float ra = (float)Math.pow(x [0], gamma [0]);
			float ga = (float)Math.pow(x [1], gamma [1]);
			float ba = (float)Math.pow(x [2], gamma [2]);

			float xx = ra * matrix [0] + ga * matrix [3] + ba * matrix [6]; 
			float yy = ra * matrix [1] + ga * matrix [4] + ba * matrix [7]; 
			float zz = ra * matrix [2] + ga * matrix [5] + ba * matrix [8];

			// Same gamma, matrix and white steps as transform with a D50 target, returned in a new
			// array.
			float cx = (float)((double)xx / (whitePoint [0] / WHITE_POINT_D50 [0]));
			float cy = (float)((double)yy / (whitePoint [1] / WHITE_POINT_D50 [1]));
			float cz = (float)((double)zz / (whitePoint [2] / WHITE_POINT_D50 [2]));

			return new float [] {cx, cy, cz};
		}   

		/*
		 * Convert to RGB by way of CIE XYZ.
		 */
		@Override
        public float[] toRGB(float x[]) {
			float[] xyz = toCIEXYZ(x);
			return LINEAR_RGB_SPACE.toRGB(xyz);
		}   

		/*
		 * Convert RGB to this space by way of CIE XYZ.
		 */
		@Override
        public float[] fromRGB(float[] rgb) {
			return fromCIEXYZ(LINEAR_RGB_SPACE.fromRGB(rgb));
		}   
	}
}
