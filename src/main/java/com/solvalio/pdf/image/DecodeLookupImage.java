package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.image2.StreamImageSource;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.Colors;

import java.awt.Rectangle;

public class DecodeLookupImage extends ImageBase
{
	/**
	 * The lookup table used to map the values in the image data to intensity values.
	 */
	private int[] decodeTable;

	/**
	 * Constructs a new DecodeLookupImage from the given stream, with the given resources.
	 */
	public DecodeLookupImage (PdfStream image, PageResourceManager resources, PageResources pageNumber) throws PDFException {
		super (image, resources, pageNumber);

		// Create the decoding table
		double decodeArray [] = new double [] { 0, 1 };
		// Only the first two Decode entries are used; missing ones keep the default 0 and 1.
		if (image.get ("Decode") != null) {
			PdfArray dc = (PdfArray) image.get ("Decode");
			for (int i = 0; i < dc.size () && i < decodeArray.length; i++)
			{
				decodeArray [i] = StringUtil.toDouble (dc.get (i));
			}
		}

		decodeTable = buildDecodeTable (bitsPerComponent, decodeArray);
	}

	/**
	 * Returns a pixel source for this image.
	 * @return a pixel source for this image.
	 */
	@Override
	public PixelSource getDecoder () throws PDFException {
		return new GrayImageSource (StreamImageSource.createFromDictionary (dict), decodeTable);
	}

	/**
	 * Returns a Painter and sized PixelSource to draw this stream to the given Graphics.
	 * @param cp
	 * @param bounds
	 * @param scaleX
	 * @param scaleY
	 * @return
	 * @throws PDFException
	 */
	@Override
	protected RenderParams createPainter (ContentProcessor cp, Rectangle bounds, float scaleX, float scaleY) throws PDFException {
		// Create the gray source for the image
		GrayImageSource decode = new GrayImageSource (StreamImageSource.createFromDictionary (dict), decodeTable);

		// Unscaled output bypasses resampling and reads the gray source directly at the requested
		// bounds.
		if (scaleX == 1 && scaleY == 1) {
			decode.setBounds (bounds);
			return new RenderParams (decode, Colors.getInstance (), DirectImagePainter.getInstance ());
		} else {
			Resampler resampled = Resampler.create (decode, bounds, scaleX, scaleY);
			return new RenderParams (resampled, Colors.getInstance (), DirectImagePainter.getInstance ());
		}
	}

	/**
	 * Creates and initializes a value translation table for converting from the range
	 * 0..2^bitsPerSample to the range of values 0..255 to fit into a Raster.
	 * @param bitsPerSample bits per component in the image.
	 * @param decodeArray two element array specifying the upper and lower limits of the decode range.
	 */
	private int [] buildDecodeTable (int bitsPerSample, double decodeArray[]) {
		// One entry per possible sample value, e.g. 4 bits gives 16 entries.
		int inputValues = (int) Math.pow (2, bitsPerSample);
		int outputRange = 255 - 0; //zero to max output intensity
		double decodeRange = decodeArray [1] - decodeArray [0];
		int [] decodeTable = new int [inputValues];

		for (int i = 0; i < decodeTable.length; i++) {
			// Linear map from 0..inputValues-1 into the Decode range, scaled to 0..255; e.g. 1 bit
			// with Decode [1 0] gives 255 then 0.
			decodeTable [i] = (int) Math.round ((decodeArray [0] + ((double) i / (double) (inputValues - 1)) * decodeRange) * outputRange);
		}

		return decodeTable;
	}

	/**
	 * Returns the number of color components per pixel. Always returns one.
	 */
	@Override
	public int getComponentCount () {
		return 1;
	}
}
