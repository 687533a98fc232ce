package com.solvalio.pdf.jpeg;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sets up a JPEG encoding (quality, resolution, colour space), packs sample rows for the
 * compressor and writes the finished image. The entropy coding is done by the platform's
 * javax.imageio JPEG writer.
 */
public class JpegEncoder {

	/**
	 * Creates the state of an encoding at the given quality (0 to 100).
	 */
	public static JpegCodecState create(int quality) {
		JpegCodecState cs = new JpegCodecState();
		// Out-of-range quality is clamped: 150 becomes 100, and -5 becomes 0.
		cs.quality = Math.max(0, Math.min(100, quality));
		return cs;
	}

	/**
	 * Baseline defaults: 8-bit samples, 72 dpi, three components in sRGB.
	 */
	public static void setDefaults(JpegCodecState cs) {
		cs.precision = JpegConstants.PRECISION;
		cs.xDensity = 72;
		cs.yDensity = 72;
		// JFIF units: 1 is dots per inch, 2 is dots per centimetre.
		cs.densityUnit = 1;
		// A colour space already set is kept; with none, sRGB is set, which also makes
		// numComponents 3.
		if (cs.colorSpace == null) {
			setColorSpace(cs, ColorSpace.getInstance(ColorSpace.CS_sRGB));
		}
	}

	/**
	 * Sets the density of the JFIF marker; perCentimeter chooses dots per cm instead of per inch.
	 */
	public static void setResolution(JpegCodecState cs, int dpi, boolean perCentimeter) {
		cs.xDensity = dpi;
		cs.yDensity = dpi;
		cs.densityUnit = perCentimeter ? 2 : 1;
	}

	public static void setColorSpace(JpegCodecState cs, ColorSpace colorSpace) {
		cs.colorSpace = colorSpace;
		// The component count follows the colour space, so this must run before
		// JpegCompressor.start.
		cs.numComponents = colorSpace.getNumComponents();
	}

	/**
	 * Wraps rows of interleaved samples (width * numComponents bytes each) of data as a row
	 * buffer; the given buffer is reused when it has room for the rows.
	 */
	public static SampleBuffers.RowBuffer fillRowBuffer(byte[] data, SampleBuffers.RowBuffer buffer, int numComponents, int width, int rows) {
		int rowLength = width * numComponents;
		// A buffer with too few rows, or with rows of a different length, is replaced. A null
		// first row counts as not allocated.
		if (buffer == null || buffer.rows.length < rows || buffer.rows[0] == null || buffer.rows[0].length != rowLength) {
			buffer = new SampleBuffers.RowBuffer(rows, rowLength);
		}
		for (int r = 0; r < rows; r++) {
			// data must hold rows * rowLength bytes, read from offset 0.
			System.arraycopy(data, r * rowLength, buffer.rows[r], 0, rowLength);
		}
		return buffer;
	}

	/**
	 * Encodes the rows written through the compressor and writes the JPEG to the state's output.
	 */
	public static void finish(JpegCodecState cs) throws IOException, JpegException {
		if (cs.samples == null) {
			throw new JpegException("Compression was not started");
		}
		// A partial image is refused; every row must have been written first.
		if (cs.lines < cs.imageHeight) {
			throw new JpegException("Image has " + cs.lines + " of " + cs.imageHeight + " rows");
		}
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("JPEG");
		if (!writers.hasNext()) {
			throw new JpegException("No JPEG Writers Available.");
		}
		ImageWriter writer = writers.next();
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// Quality 0 to 100 maps to the writer's 0 to 1 scale; for example, 75 gives 0.75.
			param.setCompressionQuality(cs.quality / 100f);

			IIOImage image;
			if (cs.numComponents == 1 || cs.numComponents == 3) {
				// Gray and RGB go as an image so the writer adds the JFIF marker with the density.
				ComponentColorModel cm = new ComponentColorModel(cs.colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
				BufferedImage bi = new BufferedImage(cm, cs.samples, false, null);
				ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(bi);
				IIOMetadata data = writer.getDefaultImageMetadata(type, param);
				setDensity(cs, data);
				image = new IIOImage(bi, null, data);
			} else {
				// Other component counts (CMYK) are written as a raster, without colour transform.
				image = new IIOImage(cs.samples, null, null);
			}
			// Closing this stream flushes it but does not close cs.output, which stays with the
			// caller.
			ImageOutputStream ios = new MemoryCacheImageOutputStream(cs.output);
			writer.setOutput(ios);
			writer.write(null, image, param);
			ios.close();
		} finally {
			// The writer is released even when writing throws.
			writer.dispose();
		}
		// Cleared so that a second finish, or writeRows without a new start, throws.
		cs.samples = null;
	}

	private static void setDensity(JpegCodecState cs, IIOMetadata data) throws IOException {
		if (data == null) {
			return;
		}
		String metadataFormat = "javax_imageio_jpeg_image_1.0";
		Element root = (Element) data.getAsTree(metadataFormat);
		NodeList jfifList = root.getElementsByTagName("app0JFIF");
		// With no JFIF node in the metadata, the density is left at the writer's default.
		if (jfifList != null && jfifList.getLength() > 0) {
			Element jfif = (Element) jfifList.item(0);
			jfif.setAttribute("Xdensity", Integer.toString(cs.xDensity));
			jfif.setAttribute("Ydensity", Integer.toString(cs.yDensity));
			jfif.setAttribute("resUnits", Integer.toString(cs.densityUnit));
			// Edits to the tree take effect only when it is set back on the metadata.
			data.setFromTree(metadataFormat, root);
		}
	}
}
