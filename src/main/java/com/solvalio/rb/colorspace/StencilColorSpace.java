/*
 * Paints images and colors with one fixed AWT color and ignores the sample values passed in. The
 * direct paths write the color's components as packed ARGB, RGB bytes, gray bytes, or RGB with an
 * optional skipped alpha byte. The padded and other-space paths first build an RGB raster filled
 * with the color through convertToRgbBytes. They then convert that raster with an AWT
 * ColorConvertOp whose source space is XYZ_SPACE.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Color converter that paints every pixel with a single stencil color.
 */
public class StencilColorSpace implements ColorConverter {
	/**
	 * Must be non-null, since every conversion reads it.
	 */
	private Color color;

	/**
	 * Band offsets of R, G and B within each three-byte pixel.
	 */
	private static final int[] SAMPLE_INDEXES = new int[] { 0, 1, 2 };
	
	public StencilColorSpace (Color _color) {
		color = _color;
	}
	
	@Override
	public int toRgb (float[] fRgb) {
		// Returns the color's own ARGB, alpha included, whatever the input.
		return color.getRGB ();
	}

	@Override
	public void convertToArgb(int[] src, int colorWidth, int colorHeight, int bitsPerComponent, int[] dst,
			int dstPixelInc) throws PDFException {
		// Alpha is forced to 0xff here, unlike toRgb, which keeps the color's alpha.
		int rgb = 0xff000000 | (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
		for (int y = 0; y < colorHeight; y++) {
			for (int x = 0; x < colorWidth; x++) {
				dst[dstPixelInc++] = rgb;
			}
		}
	}

	/**
	 * Construct an interleaved RGB raster filled with the stencil color.
	 */
	private Raster createRaster(int[] src, int width, int height) throws PDFException {
		byte[] rgb = new byte[width * height * 3];

		// The bit depth of 1 is ignored, because convertToRgbBytes never reads src.
		convertToRgbBytes(src, width, height, 1, rgb, 0);

		// Pixel stride 3 and scanline stride 3 × width describe the tightly packed array just
		// filled.
		Raster dstRaster = Raster.createRaster(
				new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, 3 * width, SAMPLE_INDEXES),
				new DataBufferByte(rgb, width * height * 3), null);

		return dstRaster;
	}

	@Override
	public void convertToRgbBytesWithPad (
			int[] src, 
			int colorWidth, 
			int colorHeight, 
			int bitsPerComponent, 
			byte[] dst, 
			int dstPixelInc, 
			boolean addMask) throws PDFException {
		
		Raster srcRaster = createRaster(src, colorWidth, colorHeight);

		// Four bytes per pixel when addMask reserves an alpha slot, otherwise three.
		int nbComponents = LINEAR_RGB_SPACE.getNumComponents () + (addMask ? 1 : 0);
		WritableRaster dstRaster = Raster.createInterleavedRaster (
				new DataBufferByte(dst, colorWidth * colorHeight * nbComponents, dstPixelInc), colorWidth, colorHeight,
				colorWidth * nbComponents, nbComponents, ImageConversions.identityIndices(nbComponents), null);


		ColorConvertOp converter = new ColorConvertOp (XYZ_SPACE, LINEAR_RGB_SPACE, null);

		converter.filter(srcRaster, dstRaster);
	}

	@Override
	public void convertToSpaceBytes(int[] src, int colorWidth, int colorHeight, int bitsPerComponent, byte[] dst, int dstPixelInc,
			ColorSpace cs) throws PDFException {
		Raster srcRaster = createRaster(src, colorWidth, colorHeight);

		int nbComponents = cs.getNumComponents ();
		WritableRaster dstRaster = Raster.createInterleavedRaster (
				new DataBufferByte(dst, colorWidth * colorHeight * nbComponents, dstPixelInc), colorWidth, colorHeight,
				colorWidth * nbComponents, nbComponents, ImageConversions.identityIndices(nbComponents), null);

		ColorConvertOp converter = new ColorConvertOp (XYZ_SPACE, cs, null);

		converter.filter(srcRaster, dstRaster);
	}

	@Override
	public void convertToGray(int[] samples, int colorWidth, int colorHeight, int bitsPerComponent, byte[] gray, int targetIndex)
			throws PDFException {
		// Luma weights with truncation: pure red 255 gives 0.299 × 255 = 76.2, stored as 76.
		int rgb = (int) (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue());
		// Values above 127 become negative bytes with the same bits.
		byte ibgi = (byte) rgb;

		// Writes width × height gray bytes, starting at targetIndex.
		for (int x = 0; x < colorHeight; x++) {
			for (int y = 0; y < colorWidth; y++) {
				gray[targetIndex++] = ibgi;
			}
		}
	}

	@Override
	public void convertImage(int[] src, int width, int height, int bitsPerComponent, byte[] dst, int targetIndex, boolean addToAlpha)
			throws PDFException {
		byte r = (byte) color.getRed();
		byte g = (byte) color.getGreen();
		byte b = (byte) color.getBlue();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				dst[targetIndex++] = r;
				dst[targetIndex++] = g;
				dst[targetIndex++] = b;
				// The alpha slot is skipped and left as it was.
				if (addToAlpha) {
					targetIndex++;
				}
			}
		}
	}

	@Override
	public void convertToRgbBytes(int[] src, int width, int height, int bitsPerComponent, byte[] dst, int index)
			throws PDFException {
		byte r = (byte) color.getRed();
		byte g = (byte) color.getGreen();
		byte b = (byte) color.getBlue();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				dst[index++] = r;
				dst[index++] = g;
				dst[index++] = b;
			}
		}
	}

	
	@Override
	public float[] toCieXyz (float[] fSrc) throws PDFException {
		// Uses the color's own color space, so fSrc needs as many components as that space has.
		return color.getColorSpace ().toCIEXYZ(fSrc);
	}

	@Override
	public int getNumComponents () {
		return 1;
	}

	
	private static final float[] defaultColor = {0};

	/**
	 * Get the initial value for a color in this space.
	 */
	@Override
	public float[] getDefaultColor() {
		return defaultColor;
	}

	@Override
	public String getName() {
		return "Stencil";
	}

	@Override
	public String getShortName() {
		return "Stencil";
	}

	@Override
	public boolean supportsRgb() {
		return true;
	}


	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return XYZ_SPACE;
	}

	@Override
	public ColorModelBase getColorDecoder() {
		// Returns the shared PdfNull decoder.
		return PdfNull.getInstance();
	}
}
