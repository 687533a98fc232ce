package com.solvalio.pdf.image.jpeg;

import com.solvalio.pdf.jpeg.DecodeContext;
import com.solvalio.pdf.jpeg.JpegException;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Delivers the decoded scanlines of a DecodeContext in its output colour space. The entropy
 * decoding and inverse DCT are done by the JPEG reader of javax.imageio when the decompression
 * starts.
 */
public final class ScanlineReader {

	private ScanlineReader() {
	}

	/**
	 * Decodes the samples and fixes the output size and components for the output colour space
	 * chosen after readHeader.
	 */
	public static void startDecompress(DecodeContext dc) throws JpegException {
		// Checked before decoding, so an unmapped output colour space fails without reading the
		// data.
		int outComps = ColorSpaceCodes.componentCount(dc.outColorSpace);
		if (outComps == 0)
			throw new JpegException("Unsupported JPEG output color space: " + dc.outColorSpace);

		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
		if (!readers.hasNext())
			throw new JpegException("No JPEG image reader available");
		ImageReader reader = readers.next();
		// The whole image is decoded at once and kept in dc.samples.
		try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(dc.source.getData()))) {
			reader.setInput(iis, true, true);
			// readRaster does no colour conversion, so CMYK and YCCK samples stay as stored and
			// convert turns them into the output.
			if (dc.numComponents == 4) {
				// Four-component data are taken as stored (CMYK or YCCK).
				dc.samples = reader.readRaster(0, null);
				dc.samplesColorSpace = dc.jpegColorSpace;
			} else {
				BufferedImage image = reader.read(0);
				dc.samples = image.getRaster();
				// read converts to grey or RGB, so samplesColorSpace follows the image's colour
				// model; YCbCr never reaches convert.
				dc.samplesColorSpace = image.getColorModel().getNumColorComponents() == 1 ? ColorSpaceCodes.GRAYSCALE : ColorSpaceCodes.RGB;
			}
		} catch (IOException | RuntimeException e) {
			throw new JpegException("Error decoding JPEG image: " + e.getMessage(), e);
		} finally {
			// The reader is disposed whether or not decoding succeeded.
			reader.dispose();
		}

		// The decoded raster's size replaces the header size.
		dc.outputWidth = dc.samples.getWidth();
		dc.outputHeight = dc.samples.getHeight();
		dc.outColorComponents = outComps;
		// Each row is outputWidth * outComps bytes, e.g. 100 pixels RGB give 300.
		dc.outputComponents = outComps;
		dc.outputScanline = 0;
	}

	/**
	 * Reads up to count scanlines into rows[0..count), each outputWidth * outputComponents bytes.
	 *
	 * @return the number of scanlines read, 0 once all are read
	 */
	public static int readScanlines(DecodeContext dc, byte[][] rows, int count) throws JpegException {
		if (dc.samples == null)
			throw new JpegException("JPEG decompression not started");
		int read = 0;
		// One slot per band: 4 for rasters from readRaster, 3 or 1 otherwise.
		int[] pixel = new int[dc.samples.getNumBands()];
		// Stops after count rows or at the last line, so a call once all are read returns 0.
		while (read < count && dc.outputScanline < dc.outputHeight) {
			byte[] row = rows[read];
			int y = dc.outputScanline;
			int idx = 0;
			for (int x = 0; x < dc.outputWidth; x++) {
				dc.samples.getPixel(x, y, pixel);
				idx = convert(dc, pixel, row, idx);
			}
			dc.outputScanline++;
			read++;
		}
		return read;
	}

	/**
	 * Skips bands of maxVerticalSampling * blockSize scanlines.
	 *
	 * @return the number of whole bands skipped
	 */
	public static int skipBands(DecodeContext dc, int bands) throws JpegException {
		if (dc.samples == null)
			throw new JpegException("JPEG decompression not started");
		// With maxVerticalSampling 2 and blockSize 8 a band is 16 lines; 40 lines left allow 2
		// bands, 32 lines.
		int bandHeight = dc.maxVerticalSampling * dc.blockSize;
		int skipped = Math.min(bands, (dc.outputHeight - dc.outputScanline) / bandHeight);
		dc.outputScanline += skipped * bandHeight;
		return skipped;
	}

	private static int clamp(double v) {
		// Rounds and limits to 0..255: 255.6 gives 255, -3 gives 0.
		return v < 0 ? 0 : (v > 255 ? 255 : (int) Math.round(v));
	}

	private static int convert(DecodeContext dc, int[] p, byte[] row, int idx) throws JpegException {
		int src = dc.samplesColorSpace;
		int out = dc.outColorSpace;
		if (src == ColorSpaceCodes.GRAYSCALE) {
			if (out == ColorSpaceCodes.GRAYSCALE) {
				// Samples are 0..255; the byte cast keeps the low 8 bits.
				row[idx++] = (byte) p[0];
				return idx;
			}
			if (out == ColorSpaceCodes.RGB) {
				row[idx++] = (byte) p[0];
				row[idx++] = (byte) p[0];
				row[idx++] = (byte) p[0];
				return idx;
			}
		} else if (src == ColorSpaceCodes.RGB) {
			if (out == ColorSpaceCodes.RGB) {
				row[idx++] = (byte) p[0];
				row[idx++] = (byte) p[1];
				row[idx++] = (byte) p[2];
				return idx;
			}
			if (out == ColorSpaceCodes.GRAYSCALE) {
				// Luma weights; pure red (255, 0, 0) gives 76.
				row[idx++] = (byte) clamp(0.299 * p[0] + 0.587 * p[1] + 0.114 * p[2]);
				return idx;
			}
		} else if (src == ColorSpaceCodes.CMYK || src == ColorSpaceCodes.YCCK) {
			// K is always taken as stored.
			int c = p[0], m = p[1], yy = p[2], k = p[3];
			if (src == ColorSpaceCodes.YCCK) {
				// YCC to RGB, then C = 255 - R and so on; K stays as stored.
				double cb = p[1] - 128, cr = p[2] - 128;
				c = 255 - clamp(p[0] + 1.402 * cr);
				m = 255 - clamp(p[0] - 0.344136 * cb - 0.714136 * cr);
				yy = 255 - clamp(p[0] + 1.772 * cb);
			}
			if (out == ColorSpaceCodes.CMYK) {
				row[idx++] = (byte) c;
				row[idx++] = (byte) m;
				row[idx++] = (byte) yy;
				row[idx++] = (byte) k;
				return idx;
			}
			if (out == ColorSpaceCodes.RGB) {
				// Files with an Adobe marker store CMYK inverted (0 is full ink).
				if (dc.sawAdobeMarker) {
					// Here 255 is no ink, so c = k = 255 gives 255, white; the product is at most
					// 65025, well within int.
					row[idx++] = (byte) (c * k / 255);
					row[idx++] = (byte) (m * k / 255);
					row[idx++] = (byte) (yy * k / 255);
				} else {
					// Here 0 is no ink: c = k = 0 gives 255.
					row[idx++] = (byte) ((255 - c) * (255 - k) / 255);
					row[idx++] = (byte) ((255 - m) * (255 - k) / 255);
					row[idx++] = (byte) ((255 - yy) * (255 - k) / 255);
				}
				return idx;
			}
		}
		// Pairs not handled above end here, e.g. grey to CMYK or CMYK to grey.
		throw new JpegException("Unsupported JPEG color conversion: " + src + " to " + out);
	}
}
