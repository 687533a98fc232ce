/*
 * Paints a pixel source, optionally masked, by filling a reusable ARGB or RGB BufferedImage band
 * by band and passing each band to the content processor's drawImage at its page position. Band
 * height is capped by the configured image-painting memory. Rows come from one readRow call each,
 * in top-to-bottom order, and when a mask is given its alpha row is built from the same raw
 * samples before the band is drawn.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.print.PrinterGraphics;

public class DirectImagePainter extends ImagePainter2 {

	private final static DirectImagePainter INSTANCE = new DirectImagePainter();

	/**
	 * Paints the image in horizontal bands. Each band of pixels is treated as a separate image instance and passed to the resourceManager for drawing.
	 */
	@Override
	public void paint(ContentProcessor resourceManager,
			Rectangle bounds, PixelSource pixelReader,
			MaskSource maskReader) throws PDFException {

		// calculate maximum pixel buffer height to conserve resources
		int maxBufferHeight = PDFRenderHints.getImagePaintingMemoryMB()
				* (1024 * 1024) / 4 / bounds.width;

		// Rows per band, counting 4 bytes per pixel, and never more than the image height. For
		// example, 16 MB at width 1000 allows 16*1048576/4/1000 = 4194 rows.
		int bufferHeight = maxBufferHeight > bounds.height ? bounds.height
				: maxBufferHeight;

		int type = maskReader != null ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB;

		BufferedImage currentImage = new BufferedImage(bounds.width, bufferHeight,
				type);
		int[] imageBuffer = ((DataBufferInt) currentImage.getRaster()
				.getDataBuffer()).getData();

		int y = bounds.y;
		int maxY = bounds.y + bounds.height;

		int[] rawPixelBuffer = new int[bounds.width * pixelReader.getNumComponents()];

		int[] rawAlphaBuffer = null;
		int[] matte = null;

		if (maskReader != null) {
			rawAlphaBuffer = new int[bounds.width];
			matte = maskReader.getMatte();
		}

		while (y < maxY) {
			int rowsToRead = Math.min(bufferHeight, maxY - y);

			int pixelBufferOffset = 0;

			for (int i = 0; i < rowsToRead; i++) {

				pixelReader.readRow(rawPixelBuffer, 0);

				int pixelSampleIndex = pixelBufferOffset;

				for (int j = 0; j < rawPixelBuffer.length; j++) {
					// Each raw sample becomes one opaque pixel with that value in red, green and
					// blue, so 0x80 becomes 0xFF808080.
					imageBuffer[pixelSampleIndex++] =
							0xFF000000 | (rawPixelBuffer[j] << 16) | (rawPixelBuffer[j] << 8)	| rawPixelBuffer[j];
				}

				if (maskReader != null) {

					maskReader.applyMask(rawPixelBuffer, 0, rawAlphaBuffer, 0);

					if (matte == null) {

					// If there are no matte components then replace the alpha channel with the correct mask alpha values
						for (int k = 0; k < bounds.width; k++) {
							imageBuffer[pixelBufferOffset + k] = (imageBuffer[pixelBufferOffset + k] & 0xFFFFFF)
									| (rawAlphaBuffer[k] << 24);
						}
				} else  {
						blendMatte(imageBuffer, pixelBufferOffset, rawAlphaBuffer, matte);
					}
				}

				pixelBufferOffset += bounds.width;
			}

			// A full band draws the whole buffer. Only the final, shorter band is cut to its
			// rowsToRead rows with a subimage.
			if (rowsToRead == bufferHeight) {
				resourceManager.drawImage(currentImage, bounds.x, y);

				// On these Windows printer paths a fresh buffer is allocated after drawing, so the
				// next band does not write into the image just passed to drawImage.
				if (resourceManager.graphics instanceof PrinterGraphics && PlatformUtils.isWindows() && (PlatformUtils.isWindowsVista() || PlatformUtils.isWindows7() || PlatformUtils.isWindows8())) {
					currentImage = new BufferedImage(bounds.width, bufferHeight,
							type);
					imageBuffer = ((DataBufferInt) currentImage.getRaster()
							.getDataBuffer()).getData();
				}
			} else {
				resourceManager.drawImage(currentImage.getSubimage(0, 0,
						currentImage.getWidth(), rowsToRead), bounds.x, y);
			}

			// Advancing by the full band height can overshoot maxY after the last band, which ends
			// the loop.
			y += bufferHeight;
		}
	}

	/**
	 * Return the instance of this class.
	 *
	 * @return	The instance of this class.
	 */
	public static DirectImagePainter getInstance() {
		return INSTANCE;
	}
}
