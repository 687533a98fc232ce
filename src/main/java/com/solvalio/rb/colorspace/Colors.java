/*
 * Converts single-component device gray colors and images to RGB, ARGB, gray bytes and other AWT
 * color spaces. One shared instance is exposed. A static initializer tries to replace the AWT gray
 * space with a gray ICC profile bundled on the classpath, and keeps the built-in one on any
 * failure. The byte and ARGB paths copy 8-bit samples directly, widen lower depths through a
 * lookup table and throw for deeper samples. The padded RGB and other-space paths instead wrap the
 * buffers in AWT rasters and run a ColorConvertOp from the shared gray space.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;

/**
 * Device gray color space. Uses the bundled gray ICC profile when it can be loaded.
 */
public class Colors extends ColorModelBase {
	/**
	 * Created before colorSpace and the static block run; that order is harmless because the
	 * constructor reads no static state.
	 */
	private static final Colors INSTANCE = new Colors();
	/**
	 * Public, and replaced by the static block when the profile loads, so toCieXyz and the raster
	 * conversions depend on which space ended up here.
	 */
	public static ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);

	static {
		try {
			IccProfileLoader loader = new IccProfileLoader();
			// The leading slash resolves from the classpath root; the nested class only supplies a
			// class to resolve against.
			InputStream in = loader.getClass().getResourceAsStream("/icc/qgray22.icc");
			// A missing resource yields null and leaves the built-in gray space in place.
			if (in != null) {
				ICC_Profile profile = ICC_Profile.getInstance(in);
				in.close();
				colorSpace = new ICC_ColorSpace(profile);
			}
		}
		catch (Throwable t) {
			// Any Throwable, including profile parsing errors, is printed and swallowed, so class
			// initialization still completes with the default space.
			t.printStackTrace();
		}
	}

	/**
	 * Prevent external construction
	 */
	private Colors() {
	}

	@Override
	public String getName() {
		return "DeviceGray";
	}

	@Override
	public int toRgb(float src[]) {
		// Rounds a gray in [0, 1] to 0..255 and replicates it into R, G and B, so 0.5 gives 128
		// and 0xff808080.
		int g = (int) (255 * src[0] + 0.5);
		return 0xff000000 | (g << 16) | (g << 8) | g;
	}

	@Override
	public float[] toCieXyz(float src[]) throws PDFException {
		return colorSpace.toCIEXYZ(src);
	}

	@Override
	public void convertToGray(int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc) {
		int srcOffset = 0;

		/*
		 * If bpc is 8, no conversions are necessary.
		 */
		if (8 == bpc) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Samples are taken as already 0..255; the byte cast keeps the low 8 bits.
					dst[dstPixelInc++] = (byte) src[srcOffset++];
				}
			}
		} else if (bpc < 8) {
			// The table for this depth is indexed by the raw sample value and yields an 8-bit
			// gray.
			int[] scale = ImageConversions.scaleTables[bpc];
			/*
			 * If bpc is less than 8, scale the src samples up.
			 */
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					dst[dstPixelInc++] = (byte) scale[src[srcOffset++]];
				}
			}
		} else {
			/*
			 * Sample depths above 8 bits are not supported.
			 */
			throw new RuntimeException("Not implemented yet.");
		}
	}

	@Override
	public void convertToRgbBytes(int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc) {
		int srcOffset = 0;

		/*
		 * If bpc is 8, no conversions are necessary.
		 */
		if (8 == bpc) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The one gray sample is written three times, giving one RGB triple per pixel.
					int g = src[srcOffset++];
					dst[dstPixelInc++] = (byte) g;
					dst[dstPixelInc++] = (byte) g;
					dst[dstPixelInc++] = (byte) g;
				}
			}
		} else if (bpc < 8) {
			int[] scale = ImageConversions.scaleTables[bpc];
			/*
			 * If bpc is less than 8, scale the src samples up.
			 */
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int g = scale[src[srcOffset++]];
					dst[dstPixelInc++] = (byte) g;
					dst[dstPixelInc++] = (byte) g;
					dst[dstPixelInc++] = (byte) g;
				}
			}
		} else {
			/*
			 * Sample depths above 8 bits are not supported.
			 */
			throw new RuntimeException("Not implemented yet.");
		}
	}

	@Override
	public void convertToArgb(int[] src, int width, int height, int bpc, int[] dst, int dstPixelInc)
			throws PDFException {
		int srcOffset = 0;

		/*
		 * If bpc is 8, no conversions are necessary.
		 */
		if (8 == bpc) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int g = src[srcOffset++];
					// Opaque alpha, with the gray in all three color channels.
					dst[dstPixelInc++] = 0xff000000 | (g << 16) | (g << 8) | g;
				}
			}
		} else if (bpc < 8) {
			int[] scale = ImageConversions.scaleTables[bpc];
			/*
			 * If bpc is less than 8, scale the src samples up.
			 */
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int g = scale[src[srcOffset++]];
					dst[dstPixelInc++] = 0xff000000 | (g << 16) | (g << 8) | g;
				}
			}
		} else {
			/*
			 * Sample depths above 8 bits are not supported.
			 */
			throw new RuntimeException("Not implemented yet.");
		}
	}

	@Override
	public void convertToRgbBytesWithPad(int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc,
			boolean addAlpha) throws PDFException {
		// One band per pixel, built from the raw samples at the given depth.
		Raster srcRaster = ImageConversions.createSampleRaster(src, width, height, bpc, 1);

		// Three bytes per pixel, or four when addAlpha reserves a slot.
		int nbComponents = LINEAR_RGB_SPACE.getNumComponents() + (addAlpha ? 1 : 0);
		// The buffer offset dstPixelInc makes the raster start partway into dst.
		WritableRaster dstRaster = Raster.createInterleavedRaster(
				new DataBufferByte(dst, width * height * nbComponents, dstPixelInc), width, height,
				width * nbComponents, nbComponents, ImageConversions.identityIndices(nbComponents), null);

		ColorSpace cs = colorSpace;
		ColorSpace cied65 = LINEAR_RGB_SPACE;
		ColorConvertOp converter = new ColorConvertOp(cs, cied65, null);

		converter.filter(srcRaster, dstRaster);
	}

	@Override
	public void convertToSpaceBytes(int[] src, int width, int height, int bpc, byte[] dst, int dstPixelInc,
			ColorSpace cs) throws PDFException {
		Raster srcRaster = ImageConversions.createSampleRaster(src, width, height, bpc, 1);

		int nbComponents = cs.getNumComponents();
		// Here the whole dst array backs the raster, and dstPixelInc is folded into the band
		// offsets instead of the buffer offset.
		WritableRaster dstRaster = Raster.createInterleavedRaster(new DataBufferByte(dst, dst.length), width, height,
				width * nbComponents, nbComponents, ImageConversions.offsetIndices(dstPixelInc, nbComponents), null);

		ColorSpace cssFrom = colorSpace;
		ColorSpace csTo = cs;
		// Conversion runs from the shared gray space to the requested one, and cs decides how many
		// bytes each pixel takes.
		ColorConvertOp converter = new ColorConvertOp(cssFrom, csTo, null);

		converter.filter(srcRaster, dstRaster);
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	/**
	 * Returns the shared instance.
	 */
	public static Colors getInstance() {
		return INSTANCE;
	}

	@Override
	public String getShortName() {
		return "Gray";
	}

	@Override
	public int componentCount() {
		return 6;
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return colorSpace;
	}

	@Override
	public void convertImage(int[] samples, int colorWidth, int colorHeight, int bitsPerComponent, byte[] dst,
			int index, boolean addMask) throws PDFException {
		// Only packs the raw samples, one per pixel.
		ImageConversions.packSamples(samples, colorWidth, colorHeight, bitsPerComponent, 1, dst, index, addMask);
	}

	@Override
	public float[] getDefaultColor() {
		// Shared array holding black (0), returned without copying.
		return defaultColor;
	}

	private static final float[] defaultColor = new float[] { 0 };

	/**
	 * Used only as the anchor class for loading the bundled ICC profile resource.
	 */
	private static class IccProfileLoader {

	}

}
