/*
 * Maps DeviceCMYK component values and sample arrays to RGB, gray, ARGB and other target spaces
 * through one shared color space, loaded at class initialization. Loading tries a bundled ICC
 * profile and otherwise installs the nested naive space. Scalar calls go through that space. The
 * raster methods either run ColorConvertOp objects or use hand-written loops that derive each
 * channel as one minus the clamped sum of its ink and black. All state is static and shared by the
 * single instance, so setProfile swaps the space for every caller.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;

/**
 * DeviceCMYK color space, backed by an ICC profile when one can be loaded.
 */
public class CmykColorSpace extends ColorModelBase {

	/**
	 * Created before iccColorSpace is assigned, which works because the empty private constructor
	 * reads no static field.
	 */
	private final static CmykColorSpace instance = new CmykColorSpace();

	private static final float[] defaultColor = new float[] { 0f, 0f, 0f, 1f };

	/**
	 * Static initializers run in textual order, so this must stay above the three converters
	 * below, which read it. loadDefaultSpace returns a non-null space on every path, but the field
	 * is public and can also be replaced through setProfile.
	 */
	public static ColorSpace iccColorSpace = loadDefaultSpace();

	/**
	 * The three converters are built once from the space loaded at class initialization.
	 * setProfile replaces iccColorSpace but leaves them pointing at the earlier space, whereas
	 * convertToSpaceBytes builds a fresh op from the current one.
	 */
	private static ColorConvertOp rgbConverter = new ColorConvertOp(iccColorSpace, XYZ_SPACE, null);

	private static ColorConvertOp profileConverter = new ColorConvertOp(iccColorSpace, LINEAR_RGB_SPACE, null);

	private static ColorConvertOp grayConverter = new ColorConvertOp(iccColorSpace, Colors.colorSpace, null);

	private CmykColorSpace() {
	}

	@Override
	public String getName() {
		return "DeviceCMYK";
	}

	public static CmykColorSpace getInstance() {
		return instance;
	}

	@Override
	public int toRgb(float[] fs) {
		float r, g, b;
		// With the fallback space, toRGB applies the same clamped formula as the else branch. For
		// example {0.2, 0.5, 0, 0.3} gives r = 0.5, g = 0.2, b = 0.7, which round to 128, 51, 179
		// and pack as 0xFF8033B3.
		if (iccColorSpace != null) {
			float[] rgbOut = iccColorSpace.toRGB(fs);
			r = rgbOut[0];
			g = rgbOut[1];
			b = rgbOut[2];
		} else {
			r = 1f - Math.max(0f, Math.min(1f, fs[0] + fs[3]));
			g = 1f - Math.max(0f, Math.min(1f, fs[1] + fs[3]));
			b = 1f - Math.max(0f, Math.min(1f, fs[2] + fs[3]));
		}
		// Adding .5 before the int cast rounds non-negative values to nearest, so 0.5 * 255 =
		// 127.5 becomes 128.
		int red = (int) (r * 255f + .5);
		int green = (int) (g * 255f + .5);
		int blue = (int) (b * 255f + .5);
		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}

	@Override
	public float[] toCieXyz(float[] components) throws PDFException {
		// Delegates to the shared space with no fallback branch, unlike toRgb.
		return iccColorSpace.toCIEXYZ(components);
	}

	/**
	 * Convert the rgb values to CMYK, using the profile if it is available.
	 * 
	 * @param rgb
	 *            an array of rgb floating point values (0.0-1.0)
	 * @return an array floating point CMYK values (0.0-1.0)
	 */
	public static float[] fromRgb(float[] rgb) {
		// With a space set, the conversion is entirely that space's; the code below runs only when
		// iccColorSpace has been set to null.
		if (iccColorSpace != null) {
			return iccColorSpace.fromRGB(rgb);
		}

		float[] cmyk = new float[4];

		// An all-zero input gives k = 1, where the divisions below would be 0/0, so it maps
		// straight to {0, 0, 0, 1}.
		if (rgb[0] == 0f && rgb[1] == 0f && rgb[2] == 0f) {
			cmyk[2] = 0;
			cmyk[1] = 0;
			cmyk[0] = 0;
			cmyk[3] = 1;
		} else {
			cmyk[0] = 1 - rgb[0];
			cmyk[1] = 1 - rgb[1];
			cmyk[2] = 1 - rgb[2];
			// Black takes the part common to C, M and Y, and the rest is rescaled to the remaining
			// 1 - k. For example rgb {0.2, 0.4, 0.6} gives CMY 0.8, 0.6, 0.4 and k = 0.4, then C =
			// 0.4 / 0.6 ≈ 0.667, M ≈ 0.333, Y = 0.
			float k = Math.min(cmyk[0], Math.min(cmyk[1], cmyk[2]));
			cmyk[0] = (cmyk[0] - k) / (1 - k);
			cmyk[1] = (cmyk[1] - k) / (1 - k);
			cmyk[2] = (cmyk[2] - k) / (1 - k);
			cmyk[3] = k;
		}
		return cmyk;
	}

	@Override
	public int getNumComponents() {
		return 4;
	}

	public static void setProfile(ICC_Profile iccProfile) {
		// Affects every user of the class, since the field is static; the cached converters keep
		// the previous space.
		iccColorSpace = new ICC_ColorSpace(iccProfile);
	}

	public ICC_ColorSpace getIccColorSpace() {
		// Returns null when the nested fallback space is in use.
		if (iccColorSpace instanceof ICC_ColorSpace)
			return (ICC_ColorSpace) iccColorSpace;
		return null;
	}

	@Override
	public String getShortName() {
		return "CMYK";
	}

	@Override
	public int componentCount() {
		return 2 * 4 + 1;
	}

	@Override
	public void convertToSpaceBytes(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr, ColorSpace dstSpace) throws PDFException {
		if (iccColorSpace != null) {
			// Samples are read as four components per pixel at bpc bits. The output writes
			// outComps bytes per pixel in rows of w * outComps, with band offsets from
			// ImageConversions.offsetIndices based on ptr.
			Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 4);
			int outComps = dstSpace.getNumComponents();

			WritableRaster outRaster = Raster.createInterleavedRaster(new DataBufferByte(dataOut, dataOut.length), w, h, w * outComps, outComps, ImageConversions.offsetIndices(ptr, outComps),
					null);

			// A new op per call, so it uses the current iccColorSpace and the caller's target
			// space.
			ColorConvertOp conv = new ColorConvertOp(iccColorSpace, dstSpace, null);
			conv.filter(inRaster, outRaster);
		} else {
			throw new PDFException("Not implemented yet.");
		}
	}

	@Override
	public void convertToGray(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr) throws PDFException {
		if (iccColorSpace != null) {
			Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 4);
			// One byte per pixel in rows of w bytes, filled by the converter cached toward
			// Colors.colorSpace.
			WritableRaster outRaster = Raster.createInterleavedRaster(new DataBufferByte(dataOut, dataOut.length), w, h, w, 1, ImageConversions.offsetIndices(ptr, 1), null);
			grayConverter.filter(inRaster, outRaster);
		} else {
			throw new PDFException("Not implemented yet.");
		}
	}

	@Override
	public void convertToRgbBytes(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr) throws PDFException {
		if (iccColorSpace != null) {
			Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 4);
			// Three bytes per pixel, filled by rgbConverter, whose target is XYZ_SPACE.
			WritableRaster outRaster = Raster.createInterleavedRaster(new DataBufferByte(dataOut, dataOut.length), w, h, w * 3, 3, ImageConversions.offsetIndices(ptr, 3), null);
			rgbConverter.filter(inRaster, outRaster);
		} else {
			throw new PDFException("Not implemented yet.");
		}
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		if (iccColorSpace == null)
			throw new PDFException("CMYK Color Profile is not loaded.");
		return iccColorSpace;
	}

	@Override
	public void convertToRgbBytesWithPad(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr, boolean hasAlpha) throws PDFException {
		// The hand-written path runs whenever the shared space is not an ICC_ColorSpace, which
		// includes the nested fallback. Only the ICC branch reads hasAlpha; the loops below write
		// three bytes per pixel.
		if (iccColorSpace == null || !(iccColorSpace instanceof ICC_ColorSpace)) {
			float[] xyz = new float[3];
			if (bpc == 8) {
				int currR = 0;
				int currG = 0;
				int currB = 0;
				int i = 0;
				for (int tempI = 0; tempI < h; ++tempI) {
					for (int tempJ = 0; tempJ < w; ++tempJ) {
						// Each channel is 255 minus the clamped sum of its ink and black. For
						// example C = 100 and K = 200 sum to 300, clamp to 255 and give R = 0.
						// Samples are consumed four per pixel, so i advances by 4.
						currR = 255 - Math.max(0, Math.min(255, samples[i + 0] + samples[i + 3]));
						currG = 255 - Math.max(0, Math.min(255, samples[i + 1] + samples[i + 3]));
						currB = 255 - Math.max(0, Math.min(255, samples[i + 2] + samples[i + 3]));
						i += 4;
						// The RGB is taken through rgbToXyz, and each result is scaled by the
						// matching max field and rounded into a byte.
						ColorSpaceBase.rgbToXyz(currR / 255f, currG / 255f, currB / 255f, xyz);
						dataOut[ptr++] = (byte) (xyz[0] / maxRed * 255f + .5f);
						dataOut[ptr++] = (byte) (xyz[1] / maxGreen * 255f + .5f);
						dataOut[ptr++] = (byte) (xyz[2] / maxBlue * 255f + .5f);
					}
				}
			} else if (bpc < 8) {
				int currR = 0;
				int currG = 0;
				int currB = 0;
				int i = 0;
				// Depths below 8 map each sample through scaleTables[bpc] before the same sum and
				// clamp as the 8-bit loop.
				int[] trans = ImageConversions.scaleTables[bpc];
				for (int tempI = 0; tempI < h; ++tempI) {
					for (int tempJ = 0; tempJ < w; ++tempJ) {
						currR = 255 - Math.max(0, Math.min(255, trans[samples[i + 0]] + trans[samples[i + 3]]));
						currG = 255 - Math.max(0, Math.min(255, trans[samples[i + 1]] + trans[samples[i + 3]]));
						currB = 255 - Math.max(0, Math.min(255, trans[samples[i + 2]] + trans[samples[i + 3]]));
						i += 4;
						ColorSpaceBase.rgbToXyz(currR / 255f, currG / 255f, currB / 255f, xyz);
						dataOut[ptr++] = (byte) (xyz[0] / maxRed * 255f + .5f);
						dataOut[ptr++] = (byte) (xyz[1] / maxGreen * 255f + .5f);
						dataOut[ptr++] = (byte) (xyz[2] / maxBlue * 255f + .5f);
					}
				}
			} else {
				throw new PDFException("Not implemented yet.");
			}
		} else {
			Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 4);
			// Three output bytes per pixel, or four when hasAlpha is set. The DataBufferByte
			// offset places the first pixel at ptr in dataOut.
			int outComps = LINEAR_RGB_SPACE.getNumComponents() + (hasAlpha ? 1 : 0);
			WritableRaster outRaster = Raster.createInterleavedRaster(new DataBufferByte(dataOut, w * h * outComps, ptr), w, h, w * outComps, outComps, ImageConversions.identityIndices(outComps),
					null);
			profileConverter.filter(inRaster, outRaster);
		}

	}

	@Override
	public void convertToArgb(int[] samples, int w, int h, int bpc, int[] dataOut, int ptr) throws PDFException {
		if (iccColorSpace == null || !(iccColorSpace instanceof ICC_ColorSpace)) {
			if (bpc == 8) {
				int currR = 0;
				int currG = 0;
				int currB = 0;
				int i = 0;
				for (int tempI = 0; tempI < h; ++tempI) {
					for (int tempJ = 0; tempJ < w; ++tempJ) {
						currR = 255 - Math.max(0, Math.min(255, samples[i + 0] + samples[i + 3]));
						currG = 255 - Math.max(0, Math.min(255, samples[i + 1] + samples[i + 3]));
						currB = 255 - Math.max(0, Math.min(255, samples[i + 2] + samples[i + 3]));
						i += 4;
						// Packs opaque ARGB with red in bits 16 to 23, green in 8 to 15 and blue
						// in 0 to 7.
						dataOut[ptr++] = 0xFF000000 | currR << 16 | currG << 8 | currB;
					}
				}
			} else if (bpc < 8) {
				int currR = 0;
				int currG = 0;
				int currB = 0;
				int i = 0;
				int[] trans = ImageConversions.scaleTables[bpc];
				for (int tempI = 0; tempI < h; ++tempI) {
					for (int tempJ = 0; tempJ < w; ++tempJ) {
						currR = 255 - Math.max(0, Math.min(255, trans[samples[i + 0]] + trans[samples[i + 3]]));
						currG = 255 - Math.max(0, Math.min(255, trans[samples[i + 1]] + trans[samples[i + 3]]));
						currB = 255 - Math.max(0, Math.min(255, trans[samples[i + 2]] + trans[samples[i + 3]]));
						i += 4;
						dataOut[ptr++] = 0xFF000000 | currR << 16 | currG << 8 | currB;
					}
				}
			} else {
				throw new PDFException("Not implemented yet.");
			}
		} else {
			Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 4);
			// One int per pixel starting at ptr, with the three masks selecting the red, green and
			// blue bits that rgbConverter fills.
			WritableRaster outRaster = Raster.createPackedRaster(new DataBufferInt(dataOut, w * h, ptr), w, h, w, new int[] { 0x00FF0000, 0x0000FF00, 0x000000FF }, null);
			rgbConverter.filter(inRaster, outRaster);
		}
	}

	@Override
	public void convertImage(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr, boolean hasAlpha) throws PDFException {
		// Delegates to ImageConversions.packSamples with four components per pixel.
		ImageConversions.packSamples(samples, w, h, bpc, 4, dataOut, ptr, hasAlpha);
	}

	private static ColorSpace loadDefaultSpace() {
		try {
			// The leading slash resolves the name from the classpath root. ResourceAnchor exists
			// only to supply a Class for the lookup.
			InputStream stream = new ResourceAnchor().getClass().getResourceAsStream("/CMYK Profiles/USWebCoatedSWOP.icc");
			// A missing resource skips to the fallback without logging.
			if (stream != null) {
				ICC_Profile profile = ICC_Profile.getInstance(stream);
				stream.close();
				// The profile passes through ImageConversions.fixIccProfile before the space is
				// built.
				profile = ImageConversions.fixIccProfile(profile);
				return new ICC_ColorSpace(profile);
			}
		} catch (Throwable x) {
			// Any Throwable, errors included, is logged, and the fallback space is returned
			// instead.
			LicenseValidator.logThrowable(x);
		}
		return new FallbackCmykColorSpace();
	}

	@Override
	public float[] getDefaultColor() {
		// Returns the shared array, not a copy, so a caller writing into it changes the default
		// for all callers. {0, 0, 0, 1} is full black with no colored ink.
		return defaultColor;
	}

	@Override
	public boolean supportsRgb() {
		return false;
	}

	private static class ResourceAnchor {
	}

	/**
	 * Naive CMYK color space, used when the ICC profile cannot be loaded.
	 */
	private static class FallbackCmykColorSpace extends ColorSpace {
		// TYPE_CMYK with four components.
		private FallbackCmykColorSpace() {
			super(9, 4);
		}

		@Override
		public float[] fromCIEXYZ(float[] xyz) {
			float[] rgb = new float[3];
			ColorSpaceBase.xyzToSrgb(xyz[0], xyz[1], xyz[2], rgb);
			return fromRGB(rgb);
		}

		@Override
		public float[] fromRGB(float[] rgb) {
			// Same arithmetic as CmykColorSpace.fromRgb, including the all-zero special case.
			float[] cmyk = new float[4];

			if (rgb[0] == 0f && rgb[1] == 0f && rgb[2] == 0f) {
				cmyk[2] = 0;
				cmyk[1] = 0;
				cmyk[0] = 0;
				cmyk[3] = 1;
			} else {
				cmyk[0] = 1 - rgb[0];
				cmyk[1] = 1 - rgb[1];
				cmyk[2] = 1 - rgb[2];
				float k = Math.min(cmyk[0], Math.min(cmyk[1], cmyk[2]));
				cmyk[0] = (cmyk[0] - k) / (1 - k);
				cmyk[1] = (cmyk[1] - k) / (1 - k);
				cmyk[2] = (cmyk[2] - k) / (1 - k);
				cmyk[3] = k;
			}
			return cmyk;
		}

		@Override
		public float[] toCIEXYZ(float[] fs) {
			// Ink plus black is clamped to 0..1 and inverted per channel, then taken into XYZ via
			// ColorSpaceBase.rgbToXyz.
			float r = 1f - Math.max(0f, Math.min(1f, fs[0] + fs[3]));
			float g = 1f - Math.max(0f, Math.min(1f, fs[1] + fs[3]));
			float b = 1f - Math.max(0f, Math.min(1f, fs[2] + fs[3]));
			float[] xyz = new float[3];
			ColorSpaceBase.rgbToXyz(r, g, b, xyz);
			return xyz;
		}

		@Override
		public float[] toRGB(float[] fs) {
			// Same formula as toCIEXYZ without the XYZ step; for example {0, 0, 0, 1} gives {0, 0,
			// 0}.
			float r = 1f - Math.max(0f, Math.min(1f, fs[0] + fs[3]));
			float g = 1f - Math.max(0f, Math.min(1f, fs[1] + fs[3]));
			float b = 1f - Math.max(0f, Math.min(1f, fs[2] + fs[3]));
			return new float[] { r, g, b };
		}
	}
}
