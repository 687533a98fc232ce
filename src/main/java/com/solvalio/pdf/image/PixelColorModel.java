/*
 * A java.awt ColorModel over interleaved byte rasters, in which each colour component and an
 * optional trailing alpha take one byte each. Static helpers supply the bit counts for the
 * superclass constructor. The compatibility check and the raster factories keep one byte band per
 * component. Getters that take an Object pixel read those bytes and convert them to RGB through
 * the colour space, while getters that take a packed int pixel return fixed values.
 */
package com.solvalio.pdf.image;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class PixelColorModel extends ColorModel {

	private int componentCount;

	/**
	 * Custom color model class that stores each component in 1 byte
	 * @param cs ColorSpace
	 * @param alpha the transparency mode
	 */
	public PixelColorModel(ColorSpace cs, int alpha) {
		// Alpha is present unless the mode is OPAQUE, is never premultiplied, and adds one 8-bit
		// sample. An RGB space with TRANSLUCENT gives 4 samples and 32 bits per pixel.
		super(pixelBits(cs, alpha), sampleSizes(cs, alpha), cs, alpha != ColorModel.OPAQUE, false, alpha, DataBuffer.TYPE_BYTE);
		// Bytes per pixel, counting colour components plus alpha; every raster check and pixel
		// accessor below relies on it.
		this.componentCount = cs.getNumComponents() + (alpha == ColorModel.OPAQUE ? 0 : 1);
	}

	private static int pixelBits(ColorSpace cs, int alpha) {
		int pixelBits = 8 * cs.getNumComponents();
		if (alpha != ColorModel.OPAQUE) {
			pixelBits += 8;
		}

		return pixelBits;
	}

	private static int[] sampleSizes(ColorSpace cs, int alpha) {
		int sampleCount = cs.getNumComponents();
		if (alpha != ColorModel.OPAQUE) {
			sampleCount++;
		}

		int sampleSizes[] = new int[sampleCount];
		for (int i = 0; i < sampleSizes.length; i++) {
			sampleSizes[i] = 8;
		}

		return sampleSizes;
	}

	/**
	 * Component rasters with the model's transfer type are supported. Samples must have 8 bits or more per sample.
	 */
	@Override
	public boolean isCompatibleRaster(Raster raster) {

		SampleModel sampleModel = raster.getSampleModel();

		// Accepts only component rasters with one band per component, no band under 8 bits, and
		// the model's byte transfer type.
		if (!(sampleModel instanceof ComponentSampleModel))return false;

		if (sampleModel.getNumBands() != componentCount)return false;

		for (int i = 0; i < sampleModel.getNumBands(); i++) {
			if (sampleModel.getSampleSize(i) < 8) return false;
		}

		if (raster.getTransferType() != transferType)
			return false;

		return true;

	}

	@Override
	public int getAlpha(int arg0) {
		// Packed int pixels are not decoded: alpha is always 255 here, and the colour getters
		// below always return 0.
		return 255;
	}
	
	@Override
	public int getBlue(int arg0) {
		return 0;
	}
	
	@Override
	public int getGreen(int arg0) {
		return 0;
	}
	
	@Override
	public int getRGB(int arg0) {
		return 0;
	}
	
	@Override
	public int getRed(int arg0) {
		return 0;
	}
	
	@Override
	public int[] getComponents(Object pixel, int[] components, int offset) {

		// Bytes are read unsigned, so 0xFF gives 255. A null components array is allocated with
		// room for offset plus every component, alpha included.
		if (!(pixel instanceof byte[])) {
			throw new IllegalArgumentException("Invalid pixel object: " + pixel.toString());
		}

		byte samples[] = (byte[]) pixel;


		if (samples.length < componentCount) {
			throw new IllegalArgumentException("Invalid pixel object length: "
					+ samples.length);
		}

		if (components == null) {
			components = new int[offset + componentCount];
		} else if (components.length - offset < componentCount) {
			throw new IllegalArgumentException(
					"Length of components array < number of components in model");
		}

		for (int i = 0; i < componentCount; i++) {
			components[i + offset] = samples[i] & 0xFF;
		}

		return components;
	}

	@Override
	public float[] getNormalizedComponents(Object pixel, float[] components, int offset) {

		if (!(pixel instanceof byte[])) {
			throw new IllegalArgumentException("Invalid pixel object: " + pixel.toString());
		}

		byte samples[] = (byte[]) pixel;


		if (samples.length < componentCount) {
			throw new IllegalArgumentException("Invalid pixel object length: "
					+ samples.length);
		}

		if (components == null) {
			components = new float[offset + componentCount];
		} else if (components.length - offset < componentCount) {
			throw new IllegalArgumentException(
					"Length of components array < number of components in model");
		}

		for (int i = 0; i < componentCount; i++) {
			// Normalises each byte to 0..1 by dividing by 255, so 0x80 gives about 0.502.
			components[i + offset] =  (samples[i] & 0xFF) / 255f;
		}

		return components;
	}

	@Override
	public float[] getNormalizedComponents(int[] samples, int offset,
			float[] components, int offset2) {

		int len = getNumComponents();

		if (samples.length < len) {
			throw new IllegalArgumentException("Invalid pixel object length: "
					+ samples.length);
		}

		if (components == null) {
			components = new float[offset2 + len];
		} else if (components.length - offset2 < len) {
			throw new IllegalArgumentException(
					"Length of components array < number of components in model");
		}

		for (int i = 0; i < len; i++) {
			// Divides each int sample by 255, reading from index 0 and writing from offset2. The
			// count len includes alpha when present.
			components[i + offset2] = samples[i] / 255f;
		}

		return components;
	}


	@Override
	public Object getDataElements(float[] arg0, int arg1, Object arg2) {
		return super.getDataElements(arg0, arg1, arg2);
	}
	@Override
	public Object getDataElements(int arg0, Object arg1) {
		return super.getDataElements(arg0, arg1);
	}
	@Override
	public Object getDataElements(int[] arg0, int arg1, Object arg2) {
		return super.getDataElements(arg0, arg1, arg2);
	}
	@Override
	public SampleModel createCompatibleSampleModel(int width, int height) {

		// Band i sits at byte i of each pixel, with a pixel stride of componentCount and a row
		// stride of width * componentCount, so RGBA rows read R, G, B, A repeated.
		int[] bandOffset = new int[componentCount];
		for (int i = 0; i < componentCount; i++) {
			bandOffset[i] = i;
		}

		return new PixelInterleavedSampleModel(transferType, width, height, componentCount,
				width * componentCount, bandOffset);
	}

	@Override
	public WritableRaster createCompatibleWritableRaster(int width, int height) {
		// The raster is placed at origin 0,0, and its layout matches createCompatibleSampleModel.
		return Raster.createInterleavedRaster(transferType, width, height,
				componentCount, null);
	}
	@Override
	public int getAlpha(Object inData) {
		if (!hasAlpha())return 255;

		// Alpha is the byte right after the colour components, for example index 3 for RGB with
		// alpha.
		return ((byte[])inData)[getNumColorComponents()]&0xFF;
	}
	@Override
	public int getRed(Object inData) {
		float[] color = getNormalizedComponents(inData, null, 0);
		float[] rgb = getColorSpace().toRGB(color);
		// Converts the normalised components to RGB through the colour space and rounds, so 0.5
		// gives (int)(127.5 + 0.5) = 128.
		return (int) ((rgb[0] * 255) + 0.5f);
	}
	@Override
	public int getGreen(Object inData) {
		float[] color = getNormalizedComponents(inData, null, 0);
		float[] rgb = getColorSpace().toRGB(color);
		return (int) ((rgb[1] * 255) + 0.5f);
	}
	@Override
	public int getBlue(Object inData) {
		float[] color = getNormalizedComponents(inData, null, 0);
		float[] rgb = getColorSpace().toRGB(color);
		return (int) ((rgb[2] * 255) + 0.5f);
	}
	@Override
	public int getRGB(Object inData) {
		float[] color = getNormalizedComponents(inData, null, 0);
		float[] rgb = getColorSpace().toRGB(color);

		// Combines alpha with the three rounded RGB values into 0xAARRGGBB.
		int alpha = getAlpha(inData) << 24;

		int red = (int) ((rgb[0] * 255) + 0.5f) << 16;
		int green = (int) ((rgb[1] * 255) + 0.5f) << 8;
		int blue = (int) ((rgb[2] * 255) + 0.5f) << 0;

		return  alpha | red | green | blue;	
	}
}
