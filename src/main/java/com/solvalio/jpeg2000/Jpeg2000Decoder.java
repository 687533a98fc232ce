package com.solvalio.jpeg2000;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes a JPEG 2000 file or codestream (JP2 or J2K) and gives its samples row by row at their
 * source bit depth, with the colour components apart from an alpha channel. The decoding is done
 * by the JPEG 2000 reader registered with javax.imageio.
 */
public class Jpeg2000Decoder
{
	/** Format name under which the image I/O JPEG 2000 readers register. */
	private static final String FORMAT = "jpeg2000";

	private final Raster raster;
	private final int width;
	private final int height;
	private final int numColorComponents;
	private final int bitDepth;
	private final boolean alpha;
	private final int colorSpaceType;

	/**
	 * Decodes the whole image from the input.
	 *
	 * @param in    the JPEG 2000 data, read from its start
	 * @param param read parameters (region, subsampling), or null for the whole image
	 */
	public Jpeg2000Decoder(RandomAccessInput in, ImageReadParam param) throws CodecException
	{
		// The image is decoded once, here; every later read comes from the held raster.
		BufferedImage image = decodeImage(in, param);
		ColorModel cm = image.getColorModel();
		Raster r = image.getRaster();
		if (cm instanceof IndexColorModel)
		{
			// A JP2 palette (pclr box) is expanded, so rows carry colour values and not indices.
			BufferedImage expanded = ((IndexColorModel) cm).convertToIntDiscrete(r, false);
			cm = expanded.getColorModel();
			r = expanded.getRaster();
			// An expanded palette gives 8 bits per component, whatever the depth of the indices.
			this.bitDepth = 8;
		}
		else
		{
			// The size of component 0 stands for all components, so components of mixed depth are
			// not told apart.
			this.bitDepth = cm.getComponentSize(0);
		}
		this.raster = r;
		this.width = r.getWidth();
		this.height = r.getHeight();
		// Alpha is not counted here, so readRow leaves the alpha band out.
		this.numColorComponents = cm.getNumColorComponents();
		this.alpha = cm.hasAlpha();
		this.colorSpaceType = toColorSpaceType(cm.getColorSpace());
	}

	/**
	 * The JP2 enumerated colour space as numbered by Jp2Reader.getColourSpaceType: 1 sRGB, 2
	 * greyscale, 5 CMYK; -1 when none of these.
	 */
	private static int toColorSpaceType(ColorSpace cs)
	{
		switch (cs.getType())
		{
		case ColorSpace.TYPE_RGB:
			return 1;
		case ColorSpace.TYPE_GRAY:
			return 2;
		case ColorSpace.TYPE_CMYK:
			return 5;
		default:
			return -1;
		}
	}

	private static ImageReader findReader() throws CodecException
	{
		// When several readers are registered, the first one is used.
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(FORMAT);
		if (!readers.hasNext())
			throw new CodecException("No JPEG 2000 image reader is installed for javax.imageio.");
		return readers.next();
	}

	private static ImageInputStream open(RandomAccessInput in) throws IOException, CodecException
	{
		// Rewinds so that an input used before is read from its start again.
		in.seek(0);
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		// createImageInputStream returns null when no stream provider accepts the input.
		if (iis == null)
			throw new CodecException("Cannot read the JPEG 2000 data.");
		return iis;
	}

	/**
	 * Decodes the image to a BufferedImage.
	 *
	 * @param in    the JPEG 2000 data
	 * @param param read parameters, or null for the whole image
	 */
	public static BufferedImage decodeImage(RandomAccessInput in, ImageReadParam param) throws CodecException
	{
		ImageReader reader = findReader();
		try (ImageInputStream iis = open(in))
		{
			// seekForwardOnly and ignoreMetadata are set, so the image is read in one pass without
			// metadata.
			reader.setInput(iis, true, true);
			// Only image 0 is read; any further images are ignored.
			return reader.read(0, param);
		}
		catch (IOException | RuntimeException e)
		{
			// Unchecked reader errors are wrapped too, so callers handle a single checked type.
			throw new CodecException("Error decoding JPEG 2000 image: " + e.getMessage(), e);
		}
		finally
		{
			// Each call finds its own reader and disposes it, even after a failure.
			reader.dispose();
		}
	}

	/**
	 * Reads only the width and height of the image, without decoding its samples.
	 */
	public static Dimension readDimensions(RandomAccessInput in) throws CodecException
	{
		ImageReader reader = findReader();
		try (ImageInputStream iis = open(in))
		{
			reader.setInput(iis, true, true);
			// Only the header is parsed; no samples are decoded.
			return new Dimension(reader.getWidth(0), reader.getHeight(0));
		}
		catch (IOException | RuntimeException e)
		{
			throw new CodecException("Error reading JPEG 2000 header: " + e.getMessage(), e);
		}
		finally
		{
			reader.dispose();
		}
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/** Number of colour components, an alpha channel not counted. */
	public int getNumComponents()
	{
		return numColorComponents;
	}

	public int getBitsPerComponent()
	{
		return bitDepth;
	}

	/** Bit depth of the samples as stored in the image (the samples are not rescaled). */
	public int getSourceBitDepth()
	{
		return bitDepth;
	}

	public boolean hasAlpha()
	{
		return alpha;
	}

	/** See {@link #toColorSpaceType(ColorSpace)}. */
	public int getColorSpaceType()
	{
		return colorSpaceType;
	}

	/**
	 * Reads the colour components of columns x0 to x1 (both inclusive) of a row, pixel after
	 * pixel, into out from offset.
	 */
	public void readRow(int row, int[] out, int offset, int x0, int x1) throws CodecException
	{
		// Both column bounds are inclusive, so x1 must be below the width.
		if (row < 0 || row >= height || x0 < 0 || x1 >= width || x1 < x0)
			throw new CodecException("JPEG 2000 row out of range: row " + row + ", columns " + x0 + "-" + x1);
		int n = numColorComponents;
		int count = x1 - x0 + 1;
		int[] samples = new int[count];
		// The colour components are taken as the first n bands; readAlpha takes the last band.
		for (int c = 0; c < n; c++)
		{
			raster.getSamples(x0, row, count, 1, c, samples);
			for (int i = 0; i < count; i++)
				out[offset + i * n + c] = samples[i];
		}
	}

	/**
	 * Reads the alpha channel of an area as 8-bit values, row after row.
	 */
	public byte[] readAlpha(int x, int y, int w, int h) throws CodecException
	{
		if (!alpha)
			throw new CodecException("JPEG 2000 image has no alpha channel.");
		if (x < 0 || y < 0 || w < 0 || h < 0 || x + w > width || y + h > height)
			throw new CodecException("JPEG 2000 alpha area out of range.");
		int band = raster.getNumBands() - 1;
		int bits = raster.getSampleModel().getSampleSize(band);
		// Samples come row after row, w*h of them; a zero-sized area gives an empty array.
		int[] samples = raster.getSamples(x, y, w, h, band, (int[]) null);
		byte[] result = new byte[samples.length];
		for (int i = 0; i < samples.length; i++)
		{
			int v = samples[i];
			// Wider samples lose their low bits and narrower ones are scaled up to 0-255. For
			// example, 16-bit 65535 shifts by 8 to 255, and 4-bit 15 becomes 15*255/15 = 255.
			if (bits > 8)
				v >>= (bits - 8);
			else if (bits < 8)
				v = v * 255 / ((1 << bits) - 1);
			// The cast keeps the low 8 bits, so values above 127 read as negative Java bytes.
			result[i] = (byte) v;
		}
		return result;
	}
}
