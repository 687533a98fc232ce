package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;

/**
 * An Image for the DCT compression filter.  A JPEG decoder is used to read the compressed
 * data as requested, and then color converted.
 */

public class DctImage extends ImageBase
{

	/**
	 * The filter name used by this DCT image.  Generally DCTDecode, but DCT is allowed.
	 */
	private String filterName;
	
	/**
	 * The color converter used for this image.
	 */
	private ColorConverter resolvedColorSpace;
	
	/**
	 * Creates a new DctImage.
	 * @param image
	 * @param res
	 * @param pageNumber
	 * @throws PDFException
	 */
	public DctImage (PdfStream image, PageResourceManager res, PageResources pageNumber) throws PDFException {
		super (image, res, pageNumber);

		if (image.hasFilter ("DCTDecode")) {
			filterName = "DCTDecode";
		} else if (image.hasFilter ("DCT")) {
			// Is this ever used in PDF?
			filterName = "DCT";
		} else {
			throw new PDFException ("Invalid JPEG filter.");
		}
	}

	/**
	 * Returns the appropriate ColorConverter for the given JpegImageSource.  If another colorspace
	 * is not defined in the PDF, then the colorspace from the image data is used.  This version 
	 * depends on the JpegImageSource reading the image data.
	 * @throws PDFException if the colorspace could not be read.
	 */
	private ColorConverter decodeColorSpace (JpegImageSource jis) throws PDFException {
		// The result is cached, so later calls return the same converter.
		if (resolvedColorSpace != null) {
			return resolvedColorSpace;
		}

		int xform = jis.getColorTransform ();
		int numComponents = jis.getNumComponents ();

		// A PDF colorspace whose component count matches the JPEG data wins over the JPEG's own
		// transform flag.
		if (colorSpace.getNumComponents () == numComponents) {
			resolvedColorSpace = colorSpace;
		} else if (xform == 0) {
			resolvedColorSpace = Colors.getInstance ();
		} else if (xform == 2) {
			resolvedColorSpace = PdfNull.getInstance ();
		} else if (xform == 4) { 
			resolvedColorSpace = CmykColorSpace.getInstance ();
		} else if (numComponents == 1) { 
			resolvedColorSpace = Colors.getInstance ();
		} else if (numComponents == 3) {
			resolvedColorSpace = PdfNull.getInstance ();
		} else if (numComponents == 4) {
			resolvedColorSpace = CmykColorSpace.getInstance ();
		} else {
			// Only 1, 3 or 4 components can be mapped when the PDF colorspace does not fit.
			throw new PDFException ("Unable to decode JPEG image.");
		}

		return resolvedColorSpace;
	}
	
	/**
	 * Determines the colorspace, reading the JPEG data if it is not known yet.  Falls back
	 * to the colorspace from the PDF if the JPEG data can not be read.
	 */
	private ColorConverter resolveColorSpace () {
		try {
			if (resolvedColorSpace == null) {
				// Reading the JPEG header here may fail; the catch then falls back to the PDF
				// colorspace and caches it.
				resolvedColorSpace =  decodeColorSpace (new JpegImageSource (dict.getDataBeforeFilter(filterName)));
			}
			
			return resolvedColorSpace;
		} catch (PDFException|JpegException e) {
			LicenseValidator.logThrowable (e);
			resolvedColorSpace = colorSpace;
		}
		
		return resolvedColorSpace;
	}

	/**
	 * Returns a painter and source for this image.
	 */
	@Override
	protected RenderParams createPainter (ContentProcessor cp, Rectangle bounds, float scaleX, float scaleY) throws PDFException {
		try {
			PixelSource source;
			JpegImageSource jis = new JpegImageSource (dict.getDataBeforeFilter(filterName));

			source = jis;
			
			// The JPEG samples carry no alpha, so the banded painter converts them and applies
			// any mask.
			TiledImagePainter painter = new TiledImagePainter (decodeColorSpace (jis));

			// Decode arrays are applied here except for lookup colorspaces.
			if (DecodeImageSource.needsDecode (decode) && !(colorSpace instanceof LookupColorSpace)) {
				source = new DecodeImageSource (source, decode);
			}

			if (scaleX == 1 && scaleY == 1) {
				source.setBounds (bounds);
				return new RenderParams (source, resolvedColorSpace, painter);
			} else {
				ScaledImageSource resampled = ScaledImageSource.create (source, bounds, scaleX, scaleY);
				return new RenderParams (resampled, resolvedColorSpace, painter);
			}
		} catch (JpegException je) {
			throw new PDFException ("Error creating JPEG Image", je);
		}

	}

	/**
	 * Returns a PixelSource that will send the decoded data for this image.
	 * @throws PDFException 
	 */
	@Override
	public PixelSource getDecoder () throws PDFException {
		try {
			JpegImageSource jis = new JpegImageSource (dict.getDataBeforeFilter(filterName));
			// Called for its side effect of setting resolvedColorSpace before the source is used.
			decodeColorSpace (jis);
			if (DecodeImageSource.needsDecode (decode) && !(colorSpace instanceof LookupColorSpace)) {
				return new DecodeImageSource (jis, decode);
			} else {
				return jis;
			}
		} catch (JpegException je) {
			throw new PDFException ("Error creating JPEG source", je);
		}
	}

	/**
	 * How many components per pixel in the resulting image.
	 */
	@Override
	public int getComponentCount () {
		return resolveColorSpace ().getNumComponents();
	}

	/**
	 * Returns the colorspace object used by this image.
	 */
	@Override
	public ColorConverter getColorSpace () {
		return resolveColorSpace ();
	}
}
