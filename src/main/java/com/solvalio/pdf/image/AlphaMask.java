package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.render.imaging.JBIG2Image;
import com.solvalio.render.imaging.Jpeg2000Image;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Base for the alpha sources built from an image's SMask or Mask entry; create picks the subclass,
 * and getMatte returns decodeMap.
 */
public abstract class AlphaMask {

	/**
	 * Key for image masks in PDF images.
	 */
	public static final String MASK_KEY = "mask";

	/**
	 * Key for soft masks in PDF images.
	 */
	public static final String SMASK_KEY = "smask";

	protected static final String DECODE_KEY = "decode";

	/**
	 * Matte values of a soft mask, or null if there are none.
	 */
	protected int[] decodeMap;

	private static final int[] DECODE_NORMAL = { 255, 0 };
	private static final int[] DECODE_INVERTED = { 0, 255 };

	/**
	 * Create an alpha mask for an image or color key mask.
	 * 
	 * @param parentImage
	 *            parent PDF stream image
	 * @param colorSpace
	 *            color space for a color key mask
	 * @param resourceManager
	 *            Font manager for the current page
	 * @param pageResources
	 *            Resources for the current page.
	 * @return created alpha mask
	 * @throws PDFException
	 */
	public static AlphaMask create(PdfStream parentImage, ColorConverter colorSpace, PageResourceManager resourceManager, PageResources pageResources) throws PDFException {

		// Get the soft mask.
		PdfObject softMask = parentImage.getResolved(SMASK_KEY);

		// Use a soft mask if present
		if (softMask != null && softMask instanceof PdfStream)
			return createImage((PdfStream) softMask, resourceManager, pageResources);

		// A soft mask takes precedence. An SMask that is not a stream falls through to the Mask
		// entry.
		PdfObject hardMask = parentImage.getResolved(MASK_KEY);

		if (hardMask != null) {
			// Use a mask

			try {
				// An array Mask is a colour key range list, and a stream Mask is a 1-bit stencil
				// mask.
				if (hardMask instanceof PdfArray)
					return new ColorKeyMask(parentImage, colorSpace, (PdfArray) hardMask);

				// need to create an image mask.
				else if (hardMask instanceof PdfStream)
					return createMask((PdfStream) hardMask);

				else
					throw new PDFException("Invalid image mask: " + hardMask);
			} catch (PDFException pe) {
				// Mask errors are rethrown only in dev mode; otherwise the image is drawn with no
				// mask and create returns null.
				if (LicenseValidator.isDevEnabled())
					throw pe;
			}
		}

		// If there is no mask then just return null.
		return null;
	}

	/**
	 * Returns null, meaning no mask, when BitsPerComponent is present and is not 1. A missing
	 * BitsPerComponent is accepted as 1 bit.
	 */
	private static AlphaMask createMask(PdfStream maskStream) throws PDFException {
		PdfObject bpcObj = maskStream.getResolved("BitsPerComponent");
		if (bpcObj != null && StringUtil.getInt(bpcObj) != 1) {
			LicenseValidator.debugPrint("Invalid BPC in image mask: " + bpcObj.toString());
			return null;
		}

		int width = StringUtil.getInt(maskStream.getResolved("Width"));
		int height = StringUtil.getInt(maskStream.getResolved("Height"));
		byte[] maskData;

		// JBIG2Image decodes the data and reports the inversion, so the Decode array is not read
		// here.
		if (maskStream.lastFilterIs("JBIG2Decode")) {
			int decode[] = JBIG2Image.hasInvertedDecode(maskStream) ? DECODE_INVERTED : DECODE_NORMAL;

			maskData = JBIG2Image.decode(maskStream, false);
			width = StringUtil.getInt(maskStream.getResolved("Width"));
			height = StringUtil.getInt(maskStream.getResolved("Height"));

			return new ByteImageSpec(maskData, width, height, decode);
		} else {
			int decode[] = DECODE_NORMAL;

			// Only the first Decode entry is checked: a value of 1, as in [1 0], selects the
			// inverted table, and anything else keeps the normal one.
			if (maskStream.getResolved(DECODE_KEY) != null && StringUtil.getInt(((PdfArray) maskStream.getResolved(DECODE_KEY)).getResolved(0)) == 1)
				decode = DECODE_INVERTED;

			maskData = maskStream.getDecodedData();

			return new ByteImageSpec(maskData, width, height, decode);
		}
	}

	/**
	 * Create an alpha mask from an image.
	 * 
	 * @param maskStream
	 *            image stream to create the alpha mask.
	 * @param resourceManager
	 *            Font manager for the current page
	 * @param pageResources
	 *            Resources for the current page.
	 * @return created alpha mask.
	 * @throws PDFException
	 * 
	 */
	private static AlphaMask createImage(PdfStream maskStream, PageResourceManager resourceManager, PageResources pageResources) throws PDFException {

		// Check for a matte entry.
		int[] matte = null;
		// Matte components in 0..1 are scaled to 0..255 and truncated, so 0.5 becomes 127. The
		// result is kept in decodeMap.
		PdfArray matteArray = (PdfArray) maskStream.getResolved("Matte");
		if (matteArray != null) {
			matte = new int[matteArray.size()];
			for (int i = 0; i < matte.length; i++)
				matte[i] = (int) (StringUtil.getDouble(matteArray.getResolved(i)) * 255.0);
		}

		// The decoder is chosen by the last filter. The abbreviated name "DCT" is accepted as
		// well.
		if (maskStream.lastFilterIs("DCTDecode") || maskStream.lastFilterIs("DCT")) {
			DctImage dctImage = new DctImage(maskStream, resourceManager, pageResources);
			ImageSourceAdapter imageSource = new ImageSourceAdapter(dctImage);
			imageSource.decodeMap = matte;
			return imageSource;
		} else if (maskStream.lastFilterIs("JPXDecode")) {
			Jpeg2000Image jp2Decoder = new Jpeg2000Image(maskStream, resourceManager, pageResources);
			BufferedImage image = jp2Decoder.toImage();
			// The JPX output is redrawn into an 8-bit gray image so the mask has one byte per
			// pixel; colour input is reduced to gray by the drawing.
			BufferedImage byteImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			Graphics g = byteImage.createGraphics();
			g.drawImage(image, 0, 0, null);
			g = null;
			// The raster's own buffer is handed over with no copy. It holds width bytes per row,
			// which matches the 8-bit layout RawPixelImage reads.
			byte[] data = ((DataBufferByte) byteImage.getRaster().getDataBuffer()).getData();
			RawPixelImage raster = new RawPixelImage(data, byteImage.getWidth(), byteImage.getHeight());
			raster.decodeMap = matte;
			return raster;
		} else if (maskStream.lastFilterIs("JBIG2Decode")) {
			int decode[] = JBIG2Image.hasInvertedDecode(maskStream) ? DECODE_NORMAL : DECODE_INVERTED;

			byte[] maskData = JBIG2Image.decode(maskStream, false);
			int width = StringUtil.getInt(maskStream.getResolved("Width"));
			int height = StringUtil.getInt(maskStream.getResolved("Height"));
			ByteImageSpec img = new ByteImageSpec(maskData, width, height, decode);
			img.decodeMap = matte;
			return img;
		}

		// All other filters go through the generic decode path.
		DecodeLookupImage ds = new DecodeLookupImage(maskStream, resourceManager, pageResources);

		DecodedImageSpec data = new DecodedImageSpec(ds);
		data.decodeMap = matte;

		return data;
	}

	public int[] getMatte() {
		return decodeMap;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract MaskSource render(ContentProcessor cs, Rectangle rect, float hs, float vs) throws PDFException;

	public abstract PixelSource getSource() throws PDFException;

}
