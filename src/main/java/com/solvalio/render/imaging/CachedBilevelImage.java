/*
 * Draws 1-bit PDF images by decoding the stream once and keeping the bytes behind a soft
 * reference, decoding again only after the collector clears them. The constructor reads the Decode
 * array to decide whether the bits are flipped. loadInvertedBytes applies that flip before
 * caching, so getDecoder, createPainter and toImage all see the same already-inverted data.
 * On-screen rendering goes through a one-component source painted with the shared Colors
 * converter. Printing without a mask builds a packed BufferedImage and draws it in bands.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.image.RenderParams;
import com.solvalio.pdf.image.ScaledImageSource;
import com.solvalio.pdf.image.TiledImagePainter;
import com.solvalio.pdf.image2.OneBitImageSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;

/**
 * CachedBilevelImage
 * 
 * Image subclass for 1-bit images.  Keeps the decoded image data, inverted
 * when the Decode array is [1 0], in a soft-referenced cache.
 */
public class CachedBilevelImage extends ImageBase {
	/**
	 * True only for a Decode array beginning [1 0]; set once in the constructor and applied by
	 * loadInvertedBytes.
	 */
	private boolean inverted = false;
	/**
	 * The collector may clear this under memory pressure; a cleared or null reference makes the
	 * next load decode again.
	 */
	private SoftReference<byte[]> cachedBytes;
	
	/**
	 * Two-entry gray palette: index 0 maps to black and index 1 to white, in all three channels.
	 */
	private static final byte[] BILEVEL_PALETTE = new byte[] {0, (byte) 0xff};
	private static final ColorModel BILEVEL_COLOR_MODEL =
			new IndexColorModel(1, 2, BILEVEL_PALETTE, BILEVEL_PALETTE, BILEVEL_PALETTE);
	
	public CachedBilevelImage(PdfStream imageStream, PageResourceManager resources, PageResources pageResources) throws PDFException {
		super(imageStream, resources, pageResources);

		PdfObject decodeArray = imageStream.getResolved("Decode");
		// Arrays shorter than two entries, or other values such as [0 1], leave the data
		// unflipped.
		if (decodeArray != null && decodeArray instanceof PdfArray && ((PdfArray) decodeArray).size() > 1) {
			PdfArray da = (PdfArray) decodeArray;
			if (da.getResolved(0).getDoubleValue() == 1.0 &&
					da.getResolved(1).getDoubleValue() == 0.0) {
				inverted = true;
			}
		}
	}

	/**
	 * Synchronized so concurrent callers share one decode and one cached array; the flip happens
	 * before caching, so a cached array is never flipped twice.
	 */
	private synchronized byte[] loadInvertedBytes() throws PDFException {
		if (cachedBytes != null) {
			byte[] imageBytes = cachedBytes.get();
			if (imageBytes != null)
				return imageBytes;
		}
		
		byte[] plainBytes = dict.getDecodedData();
		if (inverted) {
			// XOR with 0xff flips all eight packed pixels of a byte, e.g. 0b10110000 becomes
			// 0b01001111.
			for (int i = 0; i < plainBytes.length; i++)
				plainBytes[i] ^= 0xff;
		}

		cachedBytes = new SoftReference<byte[]>(plainBytes);
		return plainBytes;
	}

	@Override
	public int getComponentCount() {
		return 1;
	}
	
	@Override
	protected RenderParams createPainter(ContentProcessor cnt, Rectangle destination, float horizontalScale, float verticalScale) throws PDFException {
		PixelSource source = getDecoder();
		Colors baseColors = Colors.getInstance();
		
		// At unit scale the decoder is clipped to the destination rectangle; otherwise the whole
		// source goes to ScaledImageSource along with the destination and scale factors.
		if (horizontalScale == 1 && verticalScale == 1) {
			source.setBounds(destination);
			return new RenderParams(source, baseColors, new TiledImagePainter(baseColors));
		} else {
			ScaledImageSource scaledSource = ScaledImageSource.create(source, destination, horizontalScale, verticalScale);
			return new RenderParams(scaledSource, baseColors, new TiledImagePainter(baseColors));
		}
	}

	@Override
	public PixelSource getDecoder() throws PDFException {
		// A new source over the cached bytes is built on each call, so each caller reads from its
		// own stream position.
		return new OneBitImageSource(new ByteArrayInputStream(loadInvertedBytes()), width, height);
	}
	
	@Override
	public ColorConverter getColorSpace() {
		return Colors.getInstance();
	}
	
	@Override
	public synchronized BufferedImage toImage() {
		try {
			byte[] plainBytes = loadInvertedBytes();
			
			// One bit per pixel with each row padded to a whole byte, e.g. a 10-pixel-wide image
			// uses 2 bytes per row; the DataBufferByte wraps the cached array itself, so pixels
			// written into the returned image change the cache too.
			WritableRaster raster = Raster.createPackedRaster(
					new DataBufferByte(plainBytes, plainBytes.length),
					getWidth(), getHeight(), 1, null);
			
			return new BufferedImage(BILEVEL_COLOR_MODEL,
									 raster, false, null);
		} catch (PDFException e) {
			// On a decode failure the error is logged and a placeholder of the padded size is
			// returned, so callers always receive an image.
			LicenseValidator.logThrowable(e);
			return PlaceholderImage.create(getPaddedWidth(),
										   getPaddedHeight()).toImage();
		}
	}
	
	@Override
	protected void drawForPrinter(ContentProcessor cnt, float horizontalScale,
			float verticalScale) throws PDFException {

		// Unmasked images print from the packed image in bands; a mask sends printing through the
		// scaled path.
		if (mask == null) {
			drawInBands(cnt, toImage());
		} else {
			drawScaled(cnt, horizontalScale, verticalScale);
		}
	}
}
