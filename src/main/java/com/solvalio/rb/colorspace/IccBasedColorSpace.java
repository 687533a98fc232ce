/*
 * Wraps a Java ICC color space and converts image samples or single colors through it. Bulk
 * conversions first turn integer samples into an 8-bit raster via
 * ImageConversions.createSampleRaster, then let a ColorConvertOp write into a raster that wraps
 * the caller's byte or int array in place. Two ops are created on first use, kept in fields and
 * locked during each filter call, while convertToSpaceBytes builds a new op every time.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class IccBasedColorSpace extends ColorSpaceBase {

	private ICC_ColorSpace iccColorSpace;

	/**
	 * Zero-filled array sized to the profile's component count; getDefaultColor hands out this
	 * same array rather than a copy.
	 */
	private float[] componentValues;

	private ColorConvertOp rgbPackedConverter;
	private ColorConvertOp colorSpaceConverter;

	public IccBasedColorSpace(ICC_Profile iccProfile) {
		// Output-class profiles may be relabelled before the color space is built.
		iccProfile = ImageConversions.fixIccProfile(iccProfile);

		this.iccColorSpace = new ICC_ColorSpace(iccProfile);

		componentValues = new float[iccColorSpace.getNumComponents()];
	}

	public IccBasedColorSpace(ICC_ColorSpace iccProfile) {
		this.iccColorSpace = iccProfile;
		componentValues = new float[iccColorSpace.getNumComponents()];
	}

	@Override
	public String getName() {
		return "ICCBased";
	}

	@Override
	public String getShortName() {
		return "ICC Profile";
	}

	@Override
	public void convertToSpaceBytes(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes,
			int dstOffset, ColorSpace colorSpace) throws PDFException {
		Raster srcRaster = ImageConversions.createSampleRaster(data, width, height, bitsPerComponent,
				iccColorSpace.getNumComponents());

		int numComponents = colorSpace.getNumComponents();

		// The buffer spans the whole array and the band offsets carry dstOffset, e.g. offset 10
		// with three components gives bands 10, 11, 12, so pixel bytes begin at dstOffset.
		WritableRaster dstRaster = Raster.createInterleavedRaster(new DataBufferByte(dstBytes, dstBytes.length),
				width, height, width * numComponents, numComponents,
				ImageConversions.offsetIndices(dstOffset, numComponents), null);

		ColorConvertOp op = new ColorConvertOp(iccColorSpace, colorSpace, null);
		op.filter(srcRaster, dstRaster);
	}

	@Override
	public void convertToRgbBytes(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes,
			int dstOffset) throws PDFException {
		convertToSpaceBytes(data, width, height, bitsPerComponent, dstBytes, dstOffset, XYZ_SPACE);
	}

	@Override
	public void convertToGray(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes, int dstOffset)
			throws PDFException {
		convertToSpaceBytes(data, width, height, bitsPerComponent, dstBytes, dstOffset, Colors.GRAY_SPACE);
	}

	@Override
	public void convertToRgbBytesWithPad(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes,
			int dstOffset, boolean alphaChannel) throws PDFException {
		Raster srcRaster = ImageConversions.createSampleRaster(data, width, height, bitsPerComponent,
				iccColorSpace.getNumComponents());

		int numComponents = LINEAR_RGB_SPACE.getNumComponents() + (alphaChannel ? 1 : 0);

		// Here the data buffer applies dstOffset itself, so band indices stay 0..n-1; with
		// alphaChannel each pixel takes four bytes.
		WritableRaster dstRaster = Raster.createInterleavedRaster(new DataBufferByte(dstBytes, width * height
				* numComponents, dstOffset), width, height, width * numComponents, numComponents,
				ImageConversions.identityIndices(numComponents), null);

		// Created lazily and reused; filter runs under the op's lock because the one op serves
		// every call on this instance.
		if (colorSpaceConverter == null)
			colorSpaceConverter = new ColorConvertOp(iccColorSpace, LINEAR_RGB_SPACE, null);
		synchronized (colorSpaceConverter) {
			colorSpaceConverter.filter(srcRaster, dstRaster);
		}
	}

	@Override
	public void convertToArgb(int[] data, int width, int height, int bitsPerComponent, int[] dstData, int dstOffset)
			throws PDFException {
		Raster srcRaster = ImageConversions.createSampleRaster(data, width, height, bitsPerComponent,
				iccColorSpace.getNumComponents());

		// Each int gets red, green and blue in its low three bytes; no mask covers the top byte,
		// so the alpha already in dstData is kept.
		WritableRaster dstRaster = Raster.createPackedRaster(new DataBufferInt(dstData, width * height, dstOffset),
				width, height, width, new int[] { 0xff0000, 0x00ff00, 0x0000ff }, null);

		if (rgbPackedConverter == null)
			rgbPackedConverter = new ColorConvertOp(iccColorSpace, XYZ_SPACE, null);
		synchronized (rgbPackedConverter) {
			rgbPackedConverter.filter(srcRaster, dstRaster);
		}
	}

	@Override
	public int toRgb(float[] c) {
		float[] rgb = iccColorSpace.toRGB(c);

		// toRGB yields floats in 0..1; each is scaled and rounded, e.g. 0.5 becomes 128, and alpha
		// is forced opaque.
		return 0xff000000 | (((int) (rgb[0] * 255 + 0.5)) << 16) | (((int) (rgb[1] * 255 + 0.5)) << 8)
				| ((int) (rgb[2] * 255 + 0.5));
	}

	@Override
	public float[] toCieXyz(float[] in) {
		return iccColorSpace.toCIEXYZ(in);
	}

	@Override
	public int getNumComponents() {
		return iccColorSpace.getNumComponents();
	}

	public ICC_ColorSpace getIccColorSpace() {
		return iccColorSpace;
	}

	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return iccColorSpace;
	}

	@Override
	public void convertImage(int[] data, int width, int height, int bitsPerPel, byte[] dptr, int xfOffset,
			boolean alphaChannel) throws PDFException {
		// Copies samples into bytes without any color conversion.
		ImageConversions.packSamples(data, width, height, bitsPerPel, iccColorSpace.getNumComponents(), dptr,
				xfOffset, alphaChannel);
	}

	@Override
	public float[] getDefaultColor() {
		return componentValues;
	}

	@Override
	public boolean supportsRgb() {
		// CMYK profiles report no RGB support; every other profile type does.
		if (iccColorSpace.getType() == ColorSpace.TYPE_CMYK) {
			return false;
		}
		return true;
	}
}
