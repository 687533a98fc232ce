/*
 * Treats components as DeviceRGB, three per pixel, and turns scalar values and sample arrays into
 * packed ARGB, RGB bytes, gray bytes or another color space. The byte and int converters are
 * hand-written loops over 8-bit and smaller samples, plus 16-bit ones for the RGB and ARGB output.
 * convertToSpaceBytes and convertToRgbBytesWithPad instead run a ColorConvertOp from XYZ_SPACE,
 * the same space getColorSpace returns. One shared instance is reached through getInstance.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class PdfNull extends ColorModelBase {

	private final static PdfNull instance = new PdfNull();

	private static final float[] defaultColor = new float[] { 0f, 0f, 0f };

	private PdfNull() {
	}

	@Override
	public String getName() {
		return "DeviceRGB";
	}

	@Override
	public String getShortName() {
		return "RGB";
	}

	@Override
	public float[] getDefaultColor() {
		return defaultColor;
	}

	@Override
	public int toRgb(float[] fs) {
		// Rounds each 0..1 component to a byte; for example {1, 0.5, 0} gives 255, 128, 0 and
		// packs as 0xFFFF8000.
		int red = (int) (fs[0] * 255f + .5);
		int green = (int) (fs[1] * 255f + .5);
		int blue = (int) (fs[2] * 255f + .5);
		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}

	@Override
	public float[] toCieXyz(float[] components) throws PDFException {
		// Delegates to XYZ_SPACE.toCIEXYZ on the components as given.
		return XYZ_SPACE.toCIEXYZ(components);
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	public static PdfNull getInstance() {
		return instance;
	}

	@Override
	public int componentCount() {
		return 3 + 2;
	}

	@Override
	public void convertToRgbBytes(int[] intarray, int width, int height, int bitsPerComponent, byte outarray[], int ptr) {

		// Components are read three per pixel in R, G, B order. 8-bit samples are copied as their
		// low byte.
		if (bitsPerComponent == 8) {
			int ia = 0;
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					outarray[ptr++] = (byte) intarray[ia++];
					outarray[ptr++] = (byte) intarray[ia++];
					outarray[ptr++] = (byte) intarray[ia++];
				}
			}
		} else if (bitsPerComponent < 8) {
			int ia = 0;
			// Checked before the 16-bit case; smaller depths go through
			// scaleTables[bitsPerComponent].
			int[] trans = ImageConversions.scaleTables[bitsPerComponent];
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					outarray[ptr++] = (byte) trans[intarray[ia++]];
					outarray[ptr++] = (byte) trans[intarray[ia++]];
					outarray[ptr++] = (byte) trans[intarray[ia++]];
				}
			}
		} else if (bitsPerComponent == 16) {
			int ia = 0;
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					// Keeps the high byte of each 16-bit sample, so 0xABCD becomes 0xAB.
					outarray[ptr++] = (byte) (intarray[ia++] >> 8);
					outarray[ptr++] = (byte) (intarray[ia++] >> 8);
					outarray[ptr++] = (byte) (intarray[ia++] >> 8);
				}
			}
		} else {
			throw new RuntimeException("Not implemented yet.");
		}
	}

	@Override
	public void convertToArgb(int[] intarray, int width, int height, int bitsPerComponent, int outarray[], int ptr) throws PDFException {

		if (bitsPerComponent == 8) {
			int ia = 0;
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					// Java evaluates operands left to right, so the three ia++ read red, green and
					// blue in that order.
					outarray[ptr++] = 0xFF000000 | (intarray[ia++] << 16) | (intarray[ia++] << 8) | intarray[ia++];
				}
			}
		} else if (bitsPerComponent < 8) {
			int ia = 0;
			int[] trans = ImageConversions.scaleTables[bitsPerComponent];
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					outarray[ptr++] = 0xFF000000 | (trans[intarray[ia++]] << 16) | (trans[intarray[ia++]] << 8) | trans[intarray[ia++]];
				}
			}
		} else if (bitsPerComponent == 16) {
			int ia = 0;
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					// Each sample is shifted down to its high byte in a local before packing.
					int red = intarray[ia++] >> 8;
					int green = intarray[ia++] >> 8;
					int blue = intarray[ia++] >> 8;
					outarray[ptr++] = 0xFF000000 | (red << 16) | (green << 8) | blue;
				}
			}
		} else {
			throw new RuntimeException("Not implemented yet.");
		}
	}

	@Override
	public void convertToGray(int[] intarray, int width, int height, int bitsPerComponent, byte outarray[], int ptr) {
		if (bitsPerComponent == 8) {
			int ia = 0;
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					int red = intarray[ia++];
					int green = intarray[ia++];
					int blue = intarray[ia++];
					// Rec. 601 luma weights, truncated by the cast. For example 200, 100, 50 gives
					// 59.8 + 58.7 + 5.7 = 124.2, stored as 124.
					outarray[ptr++] = (byte) (0.299 * red + 0.587 * green + 0.114 * blue);
				}
			}
		} else if (bitsPerComponent < 8) {
			int ia = 0;
			int[] trans = ImageConversions.scaleTables[bitsPerComponent];
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					int red = trans[intarray[ia++]];
					int green = trans[intarray[ia++]];
					int blue = trans[intarray[ia++]];
					outarray[ptr++] = (byte) (0.299 * red + 0.587 * green + 0.114 * blue);
				}
			}
		} else {
			// Unlike the RGB and ARGB converters, there is no 16-bit branch, so every depth above
			// 8 ends here.
			throw new RuntimeException("Not implemented yet.");
		}
	}

	@Override
	public void convertToSpaceBytes(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr, ColorSpace dstSpace) throws PDFException {
		// Input is three components per pixel. Output rows are w * outComps bytes, with band
		// offsets from ImageConversions.offsetIndices based on ptr.
		Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 3);
		int outComps = dstSpace.getNumComponents();
		WritableRaster outRaster = Raster.createInterleavedRaster(new DataBufferByte(dataOut, dataOut.length), w, h, w * outComps, outComps, ImageConversions.offsetIndices(ptr, outComps), null);
		// A new op per call for the caller's target space.
		ColorConvertOp conv = new ColorConvertOp(XYZ_SPACE, dstSpace, null);
		conv.filter(inRaster, outRaster);
	}

	@Override
	public void convertToRgbBytesWithPad(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr, boolean hasAlpha) throws PDFException {
		Raster inRaster = ImageConversions.createSampleRaster(samples, w, h, bpc, 3);
		// Three bytes per pixel, or four with hasAlpha; the buffer offset puts the first pixel at
		// ptr.
		int outComps = LINEAR_RGB_SPACE.getNumComponents() + (hasAlpha ? 1 : 0);
		WritableRaster outRaster = Raster.createInterleavedRaster(new DataBufferByte(dataOut, w * h * outComps, ptr), w, h, w * outComps, outComps,
				ImageConversions.identityIndices(outComps), null);
		ColorConvertOp conv = new ColorConvertOp(XYZ_SPACE, LINEAR_RGB_SPACE, null);
		conv.filter(inRaster, outRaster);
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return XYZ_SPACE;
	}

	@Override
	public void convertImage(int[] samples, int w, int h, int bpc, byte[] dataOut, int ptr, boolean hasAlpha) throws PDFException {
		// Delegates to ImageConversions.packSamples with three components per pixel.
		ImageConversions.packSamples(samples, w, h, bpc, 3, dataOut, ptr, hasAlpha);
	}
}
