/*
 * Describes an image whose size, resolution and colour model come from a subclass, and whose pixel
 * bytes sit deflate-compressed in a backing file. Text helpers report pixel and physical size.
 * getBytes and toBufferedImage both inflate that file, and both return null when there is no file.
 */
package com.solvalio.pdf.io;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.zip.InflaterInputStream;

public abstract class ImageData {
	private static final DecimalFormat TWO_DECIMALS_FORMAT = new DecimalFormat("0.00"); //$NON-NLS-1$

	public abstract double getResolutionX();
	public abstract double getResolutionY();
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract ColorModel getColorModel();
	
	public String describePixels() {
		return getWidth() + " x " + getHeight() + " pixels"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String describePhysicalSize() {
		// Each side is pixels divided by resolution, with two decimals; for example, a width of
		// 1700 at resolution 200 gives "8.50in".
		return TWO_DECIMALS_FORMAT.format((double)getWidth() / getResolutionX()) + "in x " + TWO_DECIMALS_FORMAT.format((double)getHeight() / getResolutionY()) + "in"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public int getBitsPerPixel() {
		return getColorModel().getPixelSize();
	}
	
	protected abstract File getFile();
	
	public byte[] getBytes() throws IOException {
		if	(	getFile() != null	) {
			return readInflatedBytes();
		}
		return null;
	}
	
	public BufferedImage toBufferedImage() throws IOException {
		if	(	getFile() != null	) {
			byte[] imageData = readInflatedBytes();
			if	(	imageData != null	) {
				DataBuffer buffer = new DataBufferByte(imageData, imageData.length);
				// Pixels are read as 3 interleaved bytes in R, G, B order, with a row stride of 3
				// × width; a 100 × 50 image needs 15000 inflated bytes.
				WritableRaster raster = Raster.createInterleavedRaster(buffer, getWidth(), getHeight(), 3 * getWidth(), 3, new int[] {0, 1, 2}, null);
				ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[]{8, 8, 8}, false, false,  Transparency.BITMASK, DataBuffer.TYPE_BYTE);
				return new BufferedImage(cm, raster, true, null);
			}
		}
		return null;
	}

	protected byte[] readInflatedBytes() throws IOException {
		// Each call reads the whole file again and inflates all of it into one array.
		InflaterInputStream src = new InflaterInputStream(new FileInputStream(getFile()));
		byte[] b = StreamUtils.readAllBytes(src);
		src.close();
		return b;
	}
	
	public void deleteFile() {
		if	(	getFile() != null	) {
			getFile().delete();
		}
	}
}
