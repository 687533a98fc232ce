/*
 * Recompresses and recolors PDF image XObjects and builds the new image stream dictionaries.
 * compressImage is the main entry point: needsRecompression decides whether the original stream
 * can be kept as is. Otherwise the decoded pixels may be resampled to the requested size, a
 * compression mode is chosen, and work is handed to a Flate, JBIG2, JPEG or JPEG 2000 encoder.
 * Each encoder converts pixels through one of the render or pack helpers, which read the
 * PixelSource in row chunks bounded by MAX_PIXELS. The resulting stream gets fresh image entries
 * and the original Mask or SMask reference. The class also has helpers that classify images by
 * color space and that compute a downscaled size from a page display size and a point limit.
 */
package com.solvalio.image.encode;

import com.solvalio.jbig2.bitmap.Jbig2Bitmap;
import com.solvalio.jbig2.encoder.Jbig2Exception;
import com.solvalio.jbig2.encoder.Jbig2Writer;
import com.solvalio.jpeg2000.ByteArrayOutput;
import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.blend.TransferState;
import com.solvalio.pdf.filter.BitBuffer;
import com.solvalio.pdf.image.AlphaMask;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageMask;
import com.solvalio.pdf.image.Jpeg2000Writer;
import com.solvalio.pdf.image.JpegWriter;
import com.solvalio.pdf.image.LutPixelSource;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.image.Resampler;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.CalGrayColorSpace;
import com.solvalio.rb.colorspace.CalRGBColorSpace;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ComponentColorSpace;
import com.solvalio.rb.colorspace.IccBasedColorSpace;
import com.solvalio.rb.colorspace.ImageConversions;
import com.solvalio.rb.colorspace.LabColor;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

public class ImageEncoder {
	private static final String MASK_KEY = "Mask";
	private static final String SMASK_KEY = "SMask";
	
	/**
	 * Shared model for the 8-bit interleaved RGB images built by renderRgb and
	 * renderRgbWithTransform; three 8-bit sRGB bands and no alpha band.
	 */
	public static final ComponentColorModel RGB8_MODEL = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false, false, Transparency.BITMASK, DataBuffer.TYPE_BYTE);
	
	/**
	 * Cap on how many ints or bytes one chunk of rows may need, so large images are read and
	 * converted a strip at a time rather than all at once.
	 */
	private static final int MAX_PIXELS = 16*1024*1024;
	/**
	 * Gray level (0 to 255) that separates dark from light pixels when an image is reduced to one
	 * bit per pixel.
	 */
	private static final int BILEVEL_THRESHOLD = 0xbc;
	/**
	 * Kept outside the 1 to 4 range of compression codes, so a CCITT source never equals an
	 * explicit compression option and is mapped separately in automatic mode.
	 */
	private static final int CCITT_FILTER_CODE = 11;
	
	/**
	 * Maps a lowercased filter name, full or abbreviated, to the compression code used in
	 * ImageOutputOptions; names not present map to -1 at the call sites.
	 */
	private static HashMap<String, Integer> FILTER_CODES = new HashMap<String, Integer>();
	
	public static final int COLOR_IMAGE = 0;
	public static final int GRAY_IMAGE = 1;
	public static final int BILEVEL_IMAGE = 2;
	
	// Compression codes: 1 JPEG, 2 JPX, 3 JBIG2, 4 Flate
	static {
		// Keys are stored lowercased so the lookup with the StringUtil.normalize form of the
		// image's filter name matches any capitalization of the same name.
		FILTER_CODES.put("FlateDecode".toLowerCase(), 4);
		FILTER_CODES.put("Fl".toLowerCase(), 4);
		FILTER_CODES.put("JBIG2Decode".toLowerCase(), 3);
		FILTER_CODES.put("JPXDecode".toLowerCase(), 2);
		FILTER_CODES.put("DCTDecode".toLowerCase(), 1);
		FILTER_CODES.put("DCT".toLowerCase(), 1);
		FILTER_CODES.put("ccittfaxdecode".toLowerCase(), CCITT_FILTER_CODE);
		FILTER_CODES.put("CCF".toLowerCase(), CCITT_FILTER_CODE);
	}
	
	//--------------------------------------------------------------
	// Encoding implementation
	//--------------------------------------------------------------

	public static byte[] encodeJpx(ImageBase ib, ColorSpace targetColorSpace) throws PDFException, IOException {
		// Converts every pixel to the given AWT color space and writes a JPEG 2000 codestream at
		// 72 dpi with quality 1.0; only the encoded bytes are returned, with no PDF dictionary.
		PixelSource ps = ib.getDecoder();
		BufferedImage image = renderWithColorSpace(ib.getColorSpace(), ps, targetColorSpace);
		ByteArrayOutput jpxData = new ByteArrayOutput();
		Jpeg2000Writer.write(jpxData, image, 72, 72, 1.0f);
		return jpxData.toByteArray();
	}
	
	public static byte[] encodeJpeg(ImageBase ib, ColorSpace targetColorSpace) throws PDFException, JpegException, IOException {
		// Delegates the whole conversion and encoding to JpegWriter at a fixed quality of 80 and
		// returns only the encoded bytes.
		ByteArrayOutputStream jpgData = new ByteArrayOutputStream();
		JpegWriter.writeImage(ib, targetColorSpace, 80, jpgData);
		return jpgData.toByteArray();
	}	
	
	public static byte[] encodeFlate(ImageBase ib, ColorSpace targetColorSpace) throws PDFException, IOException {
		// Returns the Flate-compressed raw interleaved 8-bit samples of the converted image, one
		// byte per component with no row padding, matching what a PDF image stream with
		// BitsPerComponent 8 expects.
		PixelSource ps = ib.getDecoder();
		BufferedImage image = renderWithColorSpace(ib.getColorSpace(), ps, targetColorSpace);
		
		ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(fileStream);

		dos.write(((DataBufferByte) image.getData().getDataBuffer()).getData());
		dos.finish();
		
		return fileStream.toByteArray();
	}
	
	public static PdfStream toFlateRgbStream(ImageBase ib, TransferState transferState) throws PDFException, IOException {
		// Builds a new 8-bit DeviceRGB Flate image stream whose pixels have had the transfer
		// functions of transferState applied; the original dictionary is not touched and none of
		// its entries, masks included, are carried over.
		PixelSource ps = ib.getDecoder();
		BufferedImage image = renderRgbWithTransform(ib.getColorSpace(), ps, transferState);

		ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(fileStream);

		dos.write(((DataBufferByte) image.getData().getDataBuffer()).getData());
		dos.finish();

		PdfStream outStream = new PdfStream();
		outStream.setFilteredData(fileStream.toByteArray(), "FlateDecode");
		outStream.putEntry("Type", new PdfName("XObject"));
		outStream.putEntry("Subtype", new PdfName("Image"));
		outStream.putEntry("ColorSpace", new PdfName("DeviceRGB"));
		outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
		outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
		outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
		return outStream;
	}
	
	public static PdfStream compressImage(FontResourcePair encoding, boolean dryRun) throws PDFException, IOException {
		// In developer mode the dictionary and the requested options are printed for every image,
		// before any decision is made.
		if (LicenseValidator.isDevEnabled()) {
			System.out.println(encoding.getResource().getDictionary().describe() + " - " + encoding.getEncoding());
		}
		
		ImageBase ib = encoding.getResource();
		// When the color, size and compression already match the options, the original stream
		// object is returned unchanged, so callers can compare identity to see whether anything
		// was done.
		if (!needsRecompression(encoding, dryRun)) {
			return ib.getDictionary();
		}

		int filterCode = -1;
		// A filter name missing from FILTER_CODES leaves filterCode at -1, which automatic mode
		// later turns into Flate.
		String filterName = StringUtil.normalize(ib.getFilterName());
		if (FILTER_CODES.containsKey(filterName)) {
			filterCode = FILTER_CODES.get(filterName);
		}
		
		ImageOutputOptions encodingOpts = encoding.getEncoding();
		
		// A null target means keep the source color space; the PdfNull instance is the RGB target,
		// Colors the gray target and CmykColorSpace the CMYK target.
		ColorConverter targetColorSpace = colorSpaceForCode(encodingOpts.getColorType());
		// Color type 4 is bilevel gray
		boolean renderBilevel = encodingOpts.getColorType() == 4 || ib instanceof ImageMask;
		
		// ps and srcColor may be replaced below by a lookup-expanding source and a resampler;
		// every encoder reads pixels only through the final ps.
		PixelSource ps = ib.getDecoder();
		ColorConverter srcColor = ib.getColorSpace();

		// Resample if sizes are different
		if (ib.getWidth() != encodingOpts.getWidth() || ib.getHeight() != encodingOpts.getHeight()) {
			// Scale factors are output over input size per axis; a 1200 x 800 image encoded at 600
			// x 400 gives scaleX = scaleY = 0.5.
			int encodeWidth = encodingOpts.getWidth(); 
			int encodeHeight = encodingOpts.getHeight();
			float scaleX = ((float)encodeWidth) / ib.getWidth();
			float scaleY = ((float)encodeHeight) / ib.getHeight();
			
			Rectangle outBounds = new Rectangle(encodeWidth, encodeHeight);
			
			// If the image is indexed, expand to RGB first.
			if (srcColor instanceof LookupColorSpace) {
				// An indexed image cannot be resampled by averaging palette indices, so each index
				// is first expanded through the 256-entry red, green and blue tables into an RGB
				// pixel.
				IndexColorModel icm = ((LookupColorSpace)srcColor).getColorModel();
				
				byte[] reds = new byte[256];
				icm.getReds(reds);
				
				byte[] greens = new byte[256];
				icm.getGreens(greens);
				
				byte[] blues = new byte[256];
				icm.getBlues(blues);
				
				ps = new LutPixelSource(ps, reds, greens, blues);
				// After expansion the pixels are RGB, so the source becomes the RGB marker and a
				// "keep color" request turns into an RGB target, since the Indexed color space no
				// longer describes the data.
				srcColor = PdfNull.getInstance();
				if (targetColorSpace == null)
					targetColorSpace = PdfNull.getInstance();
				
				// Array masks are removed from indexed images.
				PdfStream dict = ib.getDictionary();
				// An array Mask gives color-key ranges in terms of palette indices, which stop
				// meaning anything once the pixels are RGB; the entry is removed from the original
				// dictionary itself, so the change is visible to the caller.
				if (dict.getResolved(MASK_KEY) instanceof PdfArray) {
					LicenseValidator.debugPrint("Unable to handle mask in indexed image, removing it.");
					dict.removeIgnoreCase(MASK_KEY);
				}
			}
			
			// Wraps the source so every readRow or readRows call delivers rows at the requested
			// output width and height.
			ps = Resampler.create(ps, outBounds, scaleX, scaleY);
		}
		
		// In automatic mode (0), prefer the original compression type: CCITT becomes JBIG2 (3),
		// an unknown filter becomes Flate (4).
		int compressionMode = encodingOpts.getCompression();
		// In automatic mode the original filter decides the encoder: a DCTDecode source is
		// re-encoded as JPEG (1), JPXDecode as JPEG 2000 (2), JBIG2Decode and CCITT as JBIG2 (3),
		// and an unrecognized or unfiltered source as Flate (4).
		if (compressionMode == 0) {
			compressionMode = filterCode;
			
			if (compressionMode == CCITT_FILTER_CODE) {
				compressionMode = 3;
			} else if (compressionMode == -1 || compressionMode == CCITT_FILTER_CODE) {
				compressionMode = 4;
			}
		}
		
		PdfStream outStream = null;
		
		// Each branch returns a newly built stream, except the Flate path with a null target,
		// which rewrites and returns the original dictionary.
		try {
			if (compressionMode == 4) {
				outStream = encodeFlateImage(ps, srcColor, targetColorSpace, renderBilevel, ib);
			} else if (compressionMode == 3) {
				outStream = encodeJbig2(ib, ps);
			} else if (compressionMode == 1) {
				outStream = encodeJpegImage(ps, srcColor, encodingOpts.getQuality(), targetColorSpace, ib.getDictionary(), dryRun);
			} else if (compressionMode == 2) {
				outStream = encodeJpxImage(ps, srcColor, encodingOpts.getQuality(), targetColorSpace, ib.getDictionary());
			} else {
				throw new PDFException("Invalid output image compression: " + encodingOpts.getCompression());
			}
			
		} catch (OutOfMemoryError oom) {
			// Memory and array-size failures from very large images are turned into PDFException
			// so callers handle them like any other encoding failure.
			throw new PDFException("Error creating output image", oom);
		} catch (NegativeArraySizeException nae) {
			throw new PDFException("Error creating output image", nae);
		}
		
		// The recompressed result is dropped in favor of the original stream only when it is
		// larger and the options' preserve-aspect-ratio flag is set; otherwise the larger result
		// is still returned.
		if (outStream.getLength() > ib.getDictionary().getLength()) {
			if (encodingOpts.isPreserveAspectRatio()) {
				LicenseValidator.devPrint("Recompressed image is larger, reverting to original image:" + outStream.getLength() + " > " + ib.getDictionary().getLength());
				return ib.getDictionary();
			}
		}

		return outStream;
	}
	
	public static PdfStream resampleStream(ContentFontPair content) throws PDFException, IOException {
		FontResourcePair image = content.getFontPair();
		// The content object is resolved to the soft mask stream that belongs to the image in the
		// pair; this stream is changed in place and returned.
		PdfStream soft = (PdfStream)content.getContent().resolve();
		
		// Only resample streams if the size doesn't match.
		int softWidth = image.getResource().getPaddedWidth();
		int softHeight = image.getResource().getPaddedHeight();
		int destWidth = image.getEncoding().getWidth();
		int destHeight = image.getEncoding().getHeight();
		
		// Padded image sizes are compared with the target size; when they match, the soft mask
		// already fits and is returned untouched.
		if (softWidth == destWidth && softHeight == destHeight) {
			return soft;
		}

		// Verify we have a match between stream and image
		int streamWidth = StringUtil.toInt(soft.getResolved("Width"));
		int streamHeight = StringUtil.toInt(soft.getResolved("Height"));
		// The mask is resampled only when its own Width and Height equal the image's padded size,
		// so the scale factors computed from the image also apply to the mask; any other mask is
		// left as it is.
		if (streamWidth != softWidth || streamHeight != softHeight) {
			return soft;
		}
		
		// Downsample the soft mask
		AlphaMask softMask = image.getResource().getSoftMask();
		
		Rectangle bounds = new Rectangle(0, 0, destWidth, destHeight);
		float scaleX = ((float)destWidth) / softWidth;
		float scaleY = ((float)destHeight) / softHeight;
		
		// The mask's pixel source is resampled with the same bounds and scale factors as the image
		// so both stay the same size.
		PixelSource maskPs = Resampler.create(softMask.getSource(), bounds, scaleX, scaleY);
		ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(fileStream);
		
		// Mask samples are written as one byte per pixel; the cast keeps the low 8 bits, so values
		// must already be in the 0 to 255 range.
		int[] row = new int[destWidth];
		byte[] byteRow = new byte[destWidth];
		for (int y = 0; y < destHeight; y++) {
			maskPs.readRow(row, 0);
			
			for (int x = 0; x < row.length; x++) {
				byteRow[x] = (byte)row[x];
			}
			
			dos.write(byteRow);
		}
		dos.finish();
		
		// The new data replaces the old stream content and filter, and the dictionary is rewritten
		// as an 8-bit DeviceGray image of the new size.
		soft.setFilteredData(fileStream.toByteArray(), "FlateDecode");
		soft.putEntry("Type", new PdfName("XObject"));
		soft.putEntry("Subtype", new PdfName("Image"));
		soft.putEntry("ColorSpace", new PdfName("DeviceGray"));
		soft.putEntry("Width", new PdfNumber2(destWidth));
		soft.putEntry("Height", new PdfNumber2(destHeight));
		soft.putEntry("BitsPerComponent", new PdfNumber2(8));
		// Decode is dropped because the new samples are written as plain 8-bit gray values, so any
		// old remapping is not carried over.
		soft.removeIgnoreCase("Decode");
		
		return soft;
	}
	
	public static boolean needsRecompression(FontResourcePair encoding, boolean dryRun) throws PDFException {
		// Checks run in a fixed order and the first match returns true: color change, size change,
		// then explicit compression rules.
		ImageBase ib = encoding.getResource();
		ImageOutputOptions encodingOpts = encoding.getEncoding();
		
		int filterCode = -1;
		String filterName = StringUtil.normalize(ib.getFilterName());
		if (FILTER_CODES.containsKey(filterName)) {
			filterCode = FILTER_CODES.get(filterName);
		}
		
		ColorConverter srcColor = ib.getColorSpace();
		ColorConverter targetColorSpace = colorSpaceForCode(encodingOpts.getColorType());

		// Check color space to see if it needs to change
		if (targetColorSpace != null && !srcColor.getClass().equals(targetColorSpace.getClass())) {
			// Color is compared by the converter's class, so a DeviceRGB source with an RGB target
			// keeps its data, while a CalRGB or ICC source with the same target is recompressed.
			return true;
		}
		
		// Size doesn't match up, recompress
		if (ib.getWidth() != encodingOpts.getWidth() || ib.getHeight() != encodingOpts.getHeight()) {
			return true;
		}
		
		// If we have a desired compression mode (not automatic), check against that option
		if (encodingOpts.getCompression() != 0) {
			// A CCITT source (code 11) never equals an explicit option of 1 to 4, so any explicit
			// compression always recompresses it; a Flate source with explicit Flate (4) passes
			// this check.
			if (filterCode != encodingOpts.getCompression()) {
				return true;
			}
			
			// For JPEG and JPX, never keep the original since the quality changes
			if (encodingOpts.getCompression() == 1 || encodingOpts.getCompression() == 2) {
				return true;
			}
		}
		
		// Reached only in automatic mode or with explicit Flate or JBIG2 that matches the source
		// filter, when color and size already match.
		return false;
	}
	
	private static PdfStream encodeFlateImage(PixelSource ps, ColorConverter srcColor, ColorConverter targetColorSpace, boolean renderBilevel, ImageBase ib) throws PDFException, IOException {
		// All output is deflated into fileStream; the branch taken depends on the class of the
		// target converter.
		ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(fileStream);
		
		// With a null target the original dictionary is reused, so its ColorSpace, Decode and
		// other entries stay as they were and only the data and size entries change.
		PdfStream outStream = ib.getDictionary();

		// Color will be preserved, just resample
		if (targetColorSpace == null) {
			// Resample and compress to same color space
			int[] sample = new int[ps.getWidth() * ps.getNumComponents()];
			// One packed row holds width times components times bits per component bits, rounded
			// up to whole bytes; 10 one-bit gray pixels need (10 + 7) / 8 = 2 bytes.
			byte[] byteSample = new byte[(ps.getWidth() * ib.getBitsPerComponent() * ps.getNumComponents() + 0x07)/0x08];
			BitBuffer buffer = new BitBuffer(byteSample);
			for (int i = 0; i < ps.getHeight(); i++) {
				ps.readRow(sample, 0);
				
				// When the resampled source delivers a deeper sample than the original depth,
				// samples are shifted down to fit; with an 8-bit source and a 4-bit image the
				// shift is 4, turning 200 into 12.
				if (ps.getBitsPerComponent() != ib.getBitsPerComponent()) {
					int bitDiff = ps.getBitsPerComponent() - ib.getBitsPerComponent();
					for (int x = 0; x < ps.getWidth() * ps.getNumComponents(); x++) {
						sample[x] = sample[x] >> bitDiff;
					}
				}
				
				// For 8-bit output each sample fills a byte directly; smaller depths are packed
				// with BitBuffer so rows come out at the sample depth the dictionary declares.
				if (ib.getBitsPerComponent() == 8) {
					// Copy straight to a byte per component
					for (int x = 0; x < ps.getWidth() * ps.getNumComponents(); x++) {
						byteSample[x] = (byte)sample[x];
					}
				} else {
					// Pack bit sizes
					int bitOffset = 0;
					for (int x = 0; x < ps.getWidth() * ps.getNumComponents(); x++) {
						// Each sample is written ib.getBitsPerComponent() bits after the previous
						// one, from the start of byteSample, so each row starts on a byte boundary
						// as PDF image rows require.
						buffer.writeBits(bitOffset, ib.getBitsPerComponent(), sample[x]);
						bitOffset += ib.getBitsPerComponent();
					}
				}
				
				dos.write(byteSample);
			}
			
			dos.finish();
			outStream.setFilteredData(fileStream.toByteArray(), "FlateDecode");
			
			outStream.putEntry("Type", new PdfName("XObject"));
			outStream.putEntry("Subtype", new PdfName("Image"));
			outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
			outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
			outStream.putEntry("BitsPerComponent", new PdfNumber2(ib.getBitsPerComponent()));
			
			// ImageMask is only valid on a 1-bit image, so it is removed when the kept depth is
			// anything else.
			if (ib.getBitsPerComponent() != 1) {
				outStream.removeIgnoreCase("ImageMask");
			}
		} else if (targetColorSpace instanceof PdfNull) {
			// Convert to rgb
			BufferedImage image = renderRgb(srcColor, ps);
			dos.write(((DataBufferByte) image.getData().getDataBuffer()).getData());
			dos.finish();

			// Converted branches build a new dictionary instead of editing the original, carrying
			// over only the mask reference.
			outStream = new PdfStream();
			outStream.setFilteredData(fileStream.toByteArray(), "FlateDecode");
			outStream.putEntry("Type", new PdfName("XObject"));
			outStream.putEntry("Subtype", new PdfName("Image"));
			outStream.putEntry("ColorSpace", new PdfName("DeviceRGB"));
			outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
			outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
			outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
			copyMaskEntries(ib.getDictionary(), outStream);
		} else if (targetColorSpace instanceof Colors) {
			// Convert to gray
			if (!renderBilevel) {
				BufferedImage image = renderGray(srcColor, ps);
				dos.write(((DataBufferByte) image.getData().getDataBuffer()).getData());
				dos.finish();

				outStream = new PdfStream();
				outStream.setFilteredData(fileStream.toByteArray(), "FlateDecode");
				outStream.putEntry("Type", new PdfName("XObject"));
				outStream.putEntry("Subtype", new PdfName("Image"));
				outStream.putEntry("ColorSpace", new PdfName("DeviceGray"));
				outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
				outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
				outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
				copyMaskEntries(ib.getDictionary(), outStream);
			} else {
				// Pack into a bilevel gray color space
				dos.write(packBilevel(srcColor, ps));
				dos.finish();
				
				outStream = new PdfStream();
				outStream.setFilteredData(fileStream.toByteArray(), "FlateDecode");
				outStream.putEntry("Type", new PdfName("XObject"));
				outStream.putEntry("Subtype", new PdfName("Image"));
				outStream.putEntry("ColorSpace", new PdfName("DeviceGray"));
				outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
				outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
				outStream.putEntry("BitsPerComponent", new PdfNumber2(1));
				// An image mask stays an image mask after packing; the flag is copied from the
				// original dictionary when present.
				PdfObject mask = ib.getDictionary().getResolved("ImageMask");
				if (mask != null)
					outStream.putEntry("ImageMask", mask);
				copyMaskEntries(ib.getDictionary(), outStream);
			}
		} else if (targetColorSpace instanceof CmykColorSpace) {
			// Convert to cmyk
			BufferedImage image = renderCmyk(srcColor, ps);
			dos.write(((DataBufferByte) image.getData().getDataBuffer()).getData());
			dos.finish();

			outStream = new PdfStream();
			outStream.setFilteredData(fileStream.toByteArray(), "FlateDecode");
			outStream.putEntry("Type", new PdfName("XObject"));
			outStream.putEntry("Subtype", new PdfName("Image"));
			outStream.putEntry("ColorSpace", new PdfName("DeviceCMYK"));
			outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
			outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
			outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
			copyMaskEntries(ib.getDictionary(), outStream);
		} else {
			// Reached for a target converter that is not the RGB, gray or CMYK marker.
			throw new PDFException("Unsupported color transformation: " + targetColorSpace);
		}
		
		return outStream;
	}
	
	private static PdfStream encodeJbig2(ImageBase ib, PixelSource ps) throws PDFException, IOException {
		// Always pack to a bilevel color space
		int maxRows = Math.min(MAX_PIXELS / (ps.getWidth() * ps.getNumComponents() * 4), ps.getHeight());
		// Row chunks are sized by MAX_PIXELS divided by four bytes per int, so the sample buffer
		// stays near 16 MB; a 2000-pixel-wide RGB image gives 16777216 / 24000 = 699 rows per
		// chunk.
		int[] sample = new int[maxRows * ps.getWidth() * ps.getNumComponents()];
		byte[] converted = new byte[ps.getWidth() * maxRows];
		// The packed bitmap covers the whole image with each row padded to whole bytes, so its
		// size follows the full height rather than the chunk size.
		byte[] packed = new byte[((ps.getWidth() + 0x07)/0x08) * ps.getHeight()];
		ColorConverter srcColor = ib.getColorSpace();
		int bitsPer = ps.getBitsPerComponent();
		
		for (int y = 0, pos = 0; y < ps.getHeight(); ) {
			long start = System.currentTimeMillis();

			// The last chunk may be shorter; with 699-row chunks a 1000-row image reads 699 rows
			// and then 301.
			int read = Math.min(maxRows, ps.getHeight() - y);
			ps.readRows(sample, 0, read);

			// Samples are reduced to one gray byte per pixel before thresholding, so any source
			// color space ends up black and white.
			srcColor.convertToGray(sample, ps.getWidth(), read, bitsPer, converted, 0);
			
			for (int i = 0, rowPos = 0; i < read; i++) {
				int mask = 0x80;
				
				// Pack to bits
				for (int x = 0; x < ps.getWidth() * 8; x += 8) {
					// In the JBIG2 bitmap a set bit marks a dark pixel, so bits are set where gray
					// falls below the threshold; packBilevel uses the opposite test for
					// DeviceGray.
					if ((converted[rowPos++] & 0xff) < BILEVEL_THRESHOLD) {
						packed[pos] |= mask;
					}
					
					mask >>= 1;
					if (mask == 0) {
						mask = 0x80;
						pos++;
					}
				}
				
				// A row whose width is not a multiple of 8 leaves a partly filled byte; skipping
				// to the next byte starts every row on a byte boundary, so a 10-pixel row takes 2
				// bytes.
				if (mask != 0x80)
					pos++;
			}
			
			y += read;
			
			LicenseValidator.devPrint(y + " " + (System.currentTimeMillis() - start) + " ms");
		}
		
		try {
			// The bitmap must be fully packed before this point, since the JBIG2 writer encodes
			// the complete page in one call at 72 dpi.
			Jbig2Bitmap bitmap = new Jbig2Bitmap(packed, ps.getWidth(), ps.getHeight(), true);
			ByteArrayOutputStream jbig2Data = new ByteArrayOutputStream();
			Jbig2Writer.write(jbig2Data, bitmap, 72, 72, true, false);
	
			PdfStream outStream = new PdfStream();
			outStream.putEntry("Type", new PdfName("XObject"));
			outStream.putEntry("Subtype", new PdfName("Image"));
			outStream.putEntry("ColorSpace", new PdfName("DeviceGray"));
			outStream.putEntry("BitsPerComponent", new PdfNumber2(1));
			outStream.putEntry("Width", new PdfNumber2(ps.getWidth()));
			outStream.putEntry("Height", new PdfNumber2(ps.getHeight()));
			PdfStream stream = ib.getDictionary();
			PdfObject mask = stream.getResolved("ImageMask");
			if (mask != null)
				outStream.putEntry("ImageMask", mask);
			outStream.setFilteredData(jbig2Data.toByteArray(), "JBIG2Decode");
			
			copyMaskEntries(stream, outStream);
			return outStream;
		} catch (Jbig2Exception e) {
			throw new PDFException("Error compressing to JBIG2.", e);
		}
	}
	
	private static PdfStream encodeJpegImage(PixelSource ps, ColorConverter srcColor, float quality, ColorConverter targetColorSpace, PdfStream originalStream, boolean filterIncompatible) throws PDFException, IOException {
		// filterIncompatible is the dryRun flag passed by compressImage and only affects the CMYK
		// branch below.
		int width = ps.getWidth();
		int height = ps.getHeight();
	
		BufferedImage image = null;
		// With no requested target, the source's device color space is used when one can be worked
		// out, since JPEG output here is only written as RGB, gray or CMYK.
		if (targetColorSpace == null) {
			targetColorSpace = resolveColorSpace(srcColor);
			if (targetColorSpace == null)
				throw new PDFException("Unsupported color space for JPEG: " + srcColor.getShortName());
		}
		
		if (targetColorSpace instanceof PdfNull) {
			// Convert to rgb
			image = renderRgb(srcColor, ps);
			ByteArrayOutputStream jpgData = new ByteArrayOutputStream();
			JpegWriter.writeJpegWithDpi(jpgData, image, 72, 72, quality);

			PdfStream outStream = new PdfStream();
			outStream.putEntry("Type", new PdfName("XObject"));
			outStream.putEntry("Subtype", new PdfName("Image"));
			outStream.putEntry("ColorSpace", new PdfName("DeviceRGB"));
			outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
			outStream.putEntry("Width", new PdfNumber2(width));
			outStream.putEntry("Height", new PdfNumber2(height));
			outStream.setFilteredData(jpgData.toByteArray(), "DCTDecode");
			copyMaskEntries(originalStream, outStream);
			return outStream;
		} else if (targetColorSpace instanceof Colors) {
			// Convert to gray
			image = renderGray(srcColor, ps);
			ByteArrayOutputStream jpgData = new ByteArrayOutputStream();
			JpegWriter.writeJpegWithDpi(jpgData, image, 72, 72, quality);

			PdfStream outStream = new PdfStream();
			outStream.putEntry("Type", new PdfName("XObject"));
			outStream.putEntry("Subtype", new PdfName("Image"));
			outStream.putEntry("ColorSpace", new PdfName("DeviceGray"));
			outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
			outStream.putEntry("Width", new PdfNumber2(width));
			outStream.putEntry("Height", new PdfNumber2(height));
			outStream.setFilteredData(jpgData.toByteArray(), "DCTDecode");
			copyMaskEntries(originalStream, outStream);
			return outStream;
		} else if (targetColorSpace instanceof CmykColorSpace) {
			// CMYK JPEG is written only on Java below 7, or on Java 7 or 8 when filterIncompatible
			// is false; Java 8 with a dry run, or any Java 9 or later, writes RGB instead.
			if (PlatformUtils.getJavaMajorVersion() < 9 && !(PlatformUtils.getJavaMajorVersion() >= 7 && filterIncompatible)) {
				// Convert to CMYK
				image = renderCmyk(srcColor, ps);
				ByteArrayOutputStream jpgData = new ByteArrayOutputStream();
				JpegWriter.writeJpeg(jpgData, image, 72, 72, quality);

				PdfStream outStream = new PdfStream();
				outStream.putEntry("Type", new PdfName("XObject"));
				outStream.putEntry("Subtype", new PdfName("Image"));
				outStream.putEntry("ColorSpace", new PdfName("DeviceCMYK"));
				outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
				outStream.putEntry("Width", new PdfNumber2(width));
				outStream.putEntry("Height", new PdfNumber2(height));
				outStream.setFilteredData(jpgData.toByteArray(), "DCTDecode");
				copyMaskEntries(originalStream, outStream);

				return outStream;
			} else {
				// Convert to RGB
				image = renderRgb(srcColor, ps);
				ByteArrayOutputStream jpgData = new ByteArrayOutputStream();
				JpegWriter.writeJpegWithDpi(jpgData, image, 72, 72, quality);

				PdfStream outStream = new PdfStream();
				outStream.putEntry("Type", new PdfName("XObject"));
				outStream.putEntry("Subtype", new PdfName("Image"));
				outStream.putEntry("ColorSpace", new PdfName("DeviceRGB"));
				outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
				outStream.putEntry("Width", new PdfNumber2(width));
				outStream.putEntry("Height", new PdfNumber2(height));
				outStream.setFilteredData(jpgData.toByteArray(), "DCTDecode");
				copyMaskEntries(originalStream, outStream);
				return outStream;
			}
		}
		
		// Returned when the target matches none of the three device markers.
		return null;
	}

	private static PdfStream encodeJpxImage(PixelSource ps, ColorConverter srcColor, float quality, ColorConverter targetColorSpace, PdfStream originalStream) throws PDFException, IOException {
		// Works like encodeJpegImage without the Java version check: CMYK targets are always
		// written as CMYK JPEG 2000.
		int width = ps.getWidth();
		int height = ps.getHeight();
	
		// With no requested target, the device space is derived from the source; a null result
		// means no device equivalent exists and encoding stops.
		if (targetColorSpace == null) {
			targetColorSpace = resolveColorSpace(srcColor);
			if (targetColorSpace == null)
				throw new PDFException("Unsupported color space: " + srcColor.getShortName());
		}
		
		BufferedImage jpxImage = null;
		String colorSpace = null;
		if (targetColorSpace instanceof PdfNull) {
			// Convert to rgb
			colorSpace = "DeviceRGB";
			jpxImage = renderRgb(srcColor, ps);
		} else if (targetColorSpace instanceof Colors) {
			// Convert to gray
			colorSpace = "DeviceGray";
			jpxImage = renderGray(srcColor, ps);
		} else if (targetColorSpace instanceof CmykColorSpace) {
			// Convert to CMYK
			colorSpace = "DeviceCMYK";
			jpxImage = renderCmyk(srcColor, ps);
		} else {
			return null;
		}
		
		ByteArrayOutput jpxData = new ByteArrayOutput();
		// The quality from the options is handed to the JPEG 2000 writer unchanged, with the
		// resolution fixed at 72 dpi.
		Jpeg2000Writer.write(jpxData, jpxImage, 72, 72, quality);

		PdfStream outStream = new PdfStream();
		outStream.putEntry("Type", new PdfName("XObject"));
		outStream.putEntry("Subtype", new PdfName("Image"));
		outStream.putEntry("ColorSpace", new PdfName(colorSpace));
		outStream.putEntry("BitsPerComponent", new PdfNumber2(8));
		outStream.putEntry("Width", new PdfNumber2(width));
		outStream.putEntry("Height", new PdfNumber2(height));
		outStream.setFilteredData(jpxData.toByteArray(), "JPXDecode");
		copyMaskEntries(originalStream, outStream);
		return outStream;
	}
	
	private static ColorConverter colorSpaceForCode(int code) {
		// Color type codes: 1 RGB, 2 gray, 3 CMYK, 4 bilevel gray; bilevel shares the gray marker,
		// and compressImage tells the two apart through renderBilevel.
		if (code == 1) {
			// RGB
			return PdfNull.getInstance();
		} else if (code == 2 || code == 4) {
			// Gray or bilevel gray
			return Colors.getInstance();
		} else if (code == 3) {
			// CMYK
			return CmykColorSpace.getInstance();
		}
		
		// Code 0 and any unknown code mean the source color space is kept.
		return null;
	}
	
	private static void copyMaskEntries(PdfStream original, PdfStream newStream) throws PDFException {
		// Only one mask is copied: a Mask entry takes precedence over SMask, and the value taken
		// is the raw entry rather than the resolved object.
		if (original.getResolved("mask") != null) {
			newStream.putEntry(MASK_KEY, original.getRaw("mask"));
		} else if (original.getResolved("smask") != null) {
			newStream.putEntry(SMASK_KEY, original.getRaw("smask"));
		}
	}
	
	//--------------------------------------------------------------
	// RGB Rendering rendering implementation
	//--------------------------------------------------------------

	private static BufferedImage renderRgbWithTransform(ColorConverter colorSpace, PixelSource ps, TransferState transferState) throws PDFException {
		// Works like renderRgb, but each chunk is passed through the transfer state after
		// conversion and before the next chunk is read.
		int width = ps.getWidth();
		int height = ps.getHeight();
		
		int numComp = ps.getNumComponents();
		// Chunk height keeps width times components times rows at or below MAX_PIXELS; a
		// 4000-pixel-wide CMYK source gives 16777216 / 16000 = 1048 rows.
		int maxRows = Math.min(MAX_PIXELS / (width * numComp), ps.getHeight());
		int[] data = new int[maxRows * width * numComp];
		
		try {
			// Three bytes per pixel for the whole image; if width * height * 3 overflows int the
			// allocation throws NegativeArraySizeException, which is reported below as an
			// oversized image.
			byte[] buffer = new byte[width * height * 3];
			for (int y = 0, pos = 0; y < height; ) {
				// readRows returns how many rows it delivered, and that count, not maxRows, is
				// what advances pos and y.
				int rows = ps.readRows(data, 0, maxRows);
				colorSpace.convertToRgbBytes(data, width, rows, ps.getBitsPerComponent(), buffer, pos);
				
				// Apply transforms on a per-pixel basis
				int srcPos = 0;
				float[] rgb = new float[3];
				for (int i = 0; i < rows; i++) {
					for (int x = 0; x < width; x++) {
						// Bytes are read as unsigned and scaled to 0 to 1 for the transfer state,
						// which edits the array in place.
						rgb[0] = (buffer[pos + srcPos] & 0xff)/255.0f;
						rgb[1] = (buffer[pos + srcPos + 1] & 0xff)/255.0f;
						rgb[2] = (buffer[pos + srcPos + 2] & 0xff)/255.0f;
						
						transferState.applyRgb(rgb);
						
						// Values are scaled back to 0 to 255 and rounded by adding 0.5 before
						// truncation; 0.5 becomes 128.
						buffer[pos + srcPos++] = (byte)(rgb[0]*255 + 0.5f);
						buffer[pos + srcPos++] = (byte)(rgb[1]*255 + 0.5f);
						buffer[pos + srcPos++] = (byte)(rgb[2]*255 + 0.5f);
					}
				}
				
				// pos moves past the chunk just written so the next chunk's conversion lands right
				// after it in the shared buffer.
				pos += width * rows * 3;
				y += rows;
			}
		
			DataBufferByte dbb = new DataBufferByte(buffer, buffer.length);
			WritableRaster raster = Raster.createInterleavedRaster(dbb, width, height, 3*width, 3, ImageConversions.identityIndices(3), null);
			return new BufferedImage(RGB8_MODEL, raster, false, null);
		} catch (NegativeArraySizeException nae) {
			throw new PDFException("Error creating image, image size too large: " + width +" x " + height, nae);
		} catch (OutOfMemoryError oob) {
			throw new PDFException("Error creating image, image size too large: " + width +" x " + height, oob);
		}
	}
	
	private static BufferedImage renderRgb(ColorConverter colorSpace, PixelSource ps) throws PDFException {
		int width = ps.getWidth();
		int height = ps.getHeight();
		
		int numComp = ps.getNumComponents();
		int maxRows = Math.min(MAX_PIXELS / (width * numComp), ps.getHeight());
		int[] data = new int[maxRows * width * numComp];
		
		try {
			int y = 0;
			// The full RGB buffer is allocated up front and filled chunk by chunk, each conversion
			// writing at the current byte offset pos.
			byte[] buffer = new byte[width * height * 3];
			for (int pos = 0; y < height; ) {
				long start = System.currentTimeMillis();
				
				int rows = ps.readRows(data, 0, maxRows);
				// The converter reads the chunk's samples at the source's bits per component and
				// writes three bytes per pixel starting at pos.
				colorSpace.convertToRgbBytes(data, width, rows, ps.getBitsPerComponent(), buffer, pos);
				pos += width * rows * 3;
				y += rows;
				
				LicenseValidator.devPrint(y + " " + (System.currentTimeMillis() - start) + " ms");
			}
		
			DataBufferByte dbb = new DataBufferByte(buffer, buffer.length);
			WritableRaster raster = Raster.createInterleavedRaster(dbb, width, height, 3*width, 3, ImageConversions.identityIndices(3), null);
			return new BufferedImage(RGB8_MODEL, raster, false, null);
		} catch (NegativeArraySizeException nae) {
			throw new PDFException("Error creating image, image size too large: " + width +" x " + height, nae);
		} catch (OutOfMemoryError oob) {
			throw new PDFException("Error creating image, image size too large: " + width +" x " + height, oob);
		}
	}

	private static BufferedImage renderGray(ColorConverter colorSpace, PixelSource ps) throws PDFException {
		int width = ps.getWidth();
		int height = ps.getHeight();

		int numComp = ps.getNumComponents();
		int maxRows = Math.min(MAX_PIXELS / (width * numComp), ps.getHeight());
		int[] data = new int[maxRows * width * numComp];
		
		try {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			// Gray bytes are written straight into the image's own backing array, one byte per
			// pixel, so no copy is made after conversion.
			byte[] buffer = ((java.awt.image.DataBufferByte) image.getRaster().getDataBuffer()).getData();

			for (int y = 0, pos = 0; y < height; ) {
				int rows = ps.readRows(data, 0, maxRows);
				colorSpace.convertToGray(data, width, rows, ps.getBitsPerComponent(), buffer, pos);
				pos += width * rows;
				
				y += rows;
			}
		
			return image;
		} catch (NegativeArraySizeException nae) {
			throw new PDFException("Error creating image, image size too large: " + width +" x " + height, nae);
		} catch (OutOfMemoryError oob) {
			throw new PDFException("Error creating image, image size too large: " + width +" x " + height, oob);
		}
	}
	
	private static BufferedImage renderWithColorSpace(ColorConverter srcColor, PixelSource ps, ColorSpace targetColor) throws PDFException {
		// Unlike the other render methods, conversion uses an AWT ColorConvertOp from the source's
		// Java color space to an arbitrary target color space given by the caller.
		int width = ps.getWidth();
		int height = ps.getHeight();

		int numComp = ps.getNumComponents();
		int maxRows = Math.min(MAX_PIXELS / (width * numComp), ps.getHeight());
		int[] sample = new int[maxRows * width * numComp];
		
		int targetNumComp = targetColor.getNumComponents();
		// The destination raster has one byte per target component and is the backing store of the
		// returned image.
		WritableRaster dest = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, targetNumComp, null);
		int[] bits = new int[targetNumComp];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = 8;
		}
		ComponentColorModel destModel = new ComponentColorModel(targetColor, bits, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		BufferedImage image = new BufferedImage(destModel, dest, false, null);
		
		byte[] destBuffer = ((DataBufferByte)dest.getDataBuffer()).getData();
		// Despite its name, this wraps the destination bytes, so each per-chunk raster made from
		// it writes straight into the final image.
		DataBufferByte sourceBuffer = new DataBufferByte(destBuffer, destBuffer.length);
		ColorConvertOp convertOp = new ColorConvertOp(srcColor.getColorSpace(), targetColor, null);
		for (int y = 0, pos = 0; y < height; ) {
			int rows = ps.readRows(sample, 0, maxRows);
			Raster sourceRaster = ImageConversions.createSampleRaster(sample, width, rows, ps.getBitsPerComponent(), srcColor.getNumComponents());
			// Each chunk gets a raster over the same byte array whose band offsets start at pos,
			// so rows converted in this pass land at their place in the full image.
			WritableRaster destRaster = Raster.createInterleavedRaster(sourceBuffer, width, rows, width*targetNumComp, targetNumComp, ImageConversions.offsetIndices(pos, targetNumComp), null);
			// The source raster is built from the chunk's samples at their original depth and
			// component count, and the op converts it into the destination rows.
			convertOp.filter(sourceRaster, destRaster);
			pos += width * rows * targetNumComp;
			y += rows;
		}
		
		return image;
	}
	
	private static BufferedImage renderCmyk(ColorConverter colorSpace, PixelSource ps) throws PDFException {
		int width = ps.getWidth();
		int height = ps.getHeight();
		
		int numComp = ps.getNumComponents();
		int maxRows = Math.min(MAX_PIXELS / (width * numComp), ps.getHeight());
		int[] data = new int[maxRows * width * numComp];
		
		// CMYK output needs the ICC profile from the CMYK converter; without it no conversion is
		// possible and an exception is thrown.
		ICC_ColorSpace cmykCs = CmykColorSpace.getInstance().getIccColorSpace();
		if (cmykCs == null)
			throw new PDFException("Missing CMYK profile");
		
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 4, null);
		ComponentColorModel colorModel = new ComponentColorModel(cmykCs, new int[] { 8, 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		
		BufferedImage image = new BufferedImage(colorModel, raster, false, null);
		byte[] buffer = ((java.awt.image.DataBufferByte) raster.getDataBuffer()).getData();
		for (int y = 0, pos = 0; y < height; ) {
			long start = System.currentTimeMillis();
			
			int rows = ps.readRows(data, 0, maxRows);
			// Samples are converted straight into the raster's bytes, four per pixel, through the
			// CMYK ICC space.
			colorSpace.convertToSpaceBytes(data, width, rows, ps.getBitsPerComponent(), buffer, pos, cmykCs);
			pos += width * rows * 4;
			
			y += rows;
			
			LicenseValidator.devPrint(y + " " + (System.currentTimeMillis() - start) + " ms");
		}
		return image;
	}
	
	private static byte[] packBilevel(ColorConverter colorSpace, PixelSource ps) throws PDFException {
		// Same chunking and row padding as encodeJbig2, but a set bit marks a light pixel, which
		// is what 1-bit DeviceGray means by 1.
		int width = ps.getWidth();
		int maxRows = Math.min(MAX_PIXELS / (width * ps.getNumComponents() * 4), ps.getHeight());
		int[] sample = new int[maxRows * width * ps.getNumComponents()];
		byte[] converted = new byte[width * maxRows];
		// The output buffer covers all rows, each padded to whole bytes; a 10-pixel-wide, 3-row
		// image takes 2 * 3 = 6 bytes.
		byte[] packed = new byte[((width + 0x07)/0x08) * ps.getHeight()];
		int bitsPer = ps.getBitsPerComponent();
		
		for (int y = 0, pos = 0; y < ps.getHeight(); ) {
			long start = System.currentTimeMillis();

			int read = Math.min(maxRows, ps.getHeight() - y);
			ps.readRows(sample, 0, read);

			colorSpace.convertToGray(sample, width, read, bitsPer, converted, 0);
			
			for (int i = 0, rowPos = 0; i < read; i++) {
				int mask = 0x80;
				
				// Pack to bits
				for (int x = 0; x < width * 8; x += 8) {
					// Gray values of 188 or more set the bit; with a 0 to 255 scale, mid-gray 128
					// stays 0 and 200 becomes 1.
					if ((converted[rowPos++] & 0xff) >= BILEVEL_THRESHOLD) {
						packed[pos] |= mask;
					}
					
					mask >>= 1;
					if (mask == 0) {
						mask = 0x80;
						pos++;
					}
				}
				
				// Moves to the next byte after a row that ended mid-byte, so every row starts on a
				// byte boundary.
				if (mask != 0x80)
					pos++;
			}
			
			y += read;
			
			LicenseValidator.devPrint(y + " " + (System.currentTimeMillis() - start) + " ms");
		}
		
		return packed;
	}
	
	private static ColorConverter resolveColorSpace(ColorConverter srcColor) {
		// The converter's decoder tells whether the space is already device RGB, gray or CMYK;
		// only other spaces are mapped here.
		ColorModelBase decode = srcColor.getColorDecoder();
		if (!(decode instanceof PdfNull) && !(decode instanceof Colors) && !(decode instanceof CmykColorSpace)) {
			// ICC spaces map by their profile type; any other ICC type drops through to the
			// delegate check below.
			if (srcColor instanceof IccBasedColorSpace) {
				ICC_ColorSpace icc = ((IccBasedColorSpace)srcColor).getIccColorSpace();
				if (icc.getType() == ColorSpace.TYPE_RGB) {
					return PdfNull.getInstance(); 
				} else if (icc.getType() == ColorSpace.TYPE_CMYK) {
					return CmykColorSpace.getInstance();
				} else if (icc.getType() == ColorSpace.TYPE_GRAY) {
					return Colors.getInstance();
				}
			} else if (srcColor instanceof CalRGBColorSpace) {
				return PdfNull.getInstance(); 
			} else if (srcColor instanceof CalGrayColorSpace) {
				return Colors.getInstance(); 
			} else if (srcColor instanceof LabColor) {
				return PdfNull.getInstance(); 
			}
			
			// Wrapping spaces are resolved through their delegate, recursively, until a device
			// space or an unknown space is reached.
			if (srcColor instanceof ComponentColorSpace) {
				return resolveColorSpace(((ComponentColorSpace)srcColor).getDelegate());
			} else {
				// Unknown color space, return null to indicate that no device color space is available.
				return null;
			}
		}
		
		// Color space is already device specific
		return decode;
	}
	
	//--------------------------------------------------------------
	// Quick accessor functions for common image flags
	//--------------------------------------------------------------
	
	public static String getColorSpaceName(ImageBase ib) {
		// A null color space makes getName throw NullPointerException, which is reported as null
		// instead.
		try {
			return ib.getColorSpace().getName();
		} catch (NullPointerException npe) {
			// No color space specified
			return null;
		}
	}
	
	public static boolean isColorImage(ImageBase ib) {
		// Anything that is not gray or indexed counts as color, including images whose color space
		// name is null.
		return !isMultiBitGray(ib) && !isBilevelGray(ib) && !isIndexed(ib);
	}
	
	public static boolean isMultiBitGray(ImageBase ib) {
		String name = getColorSpaceName(ib);
		// Gray is DeviceGray or CalGray by name, ignoring case; a depth above 1 separates
		// multi-bit gray from bilevel.
		return (("DeviceGray".equalsIgnoreCase(name)) || ("CalGray".equalsIgnoreCase(name))) && ib.getBitsPerComponent() > 1;
	}
	
	public static boolean isBilevelGray(ImageBase ib) {
		String name = getColorSpaceName(ib);
		return (("DeviceGray".equalsIgnoreCase(name)) || ("CalGray".equalsIgnoreCase(name))) && ib.getBitsPerComponent() == 1;
	}
	
	public static boolean isIndexed(ImageBase ib) {
		String name = getColorSpaceName(ib);
		// Only the color space name is checked, so the base space and palette size do not matter.
		return "Indexed".equalsIgnoreCase(name);
	}
	
	//--------------------------------------------------------------
	// Utility functions
	//--------------------------------------------------------------

	/**
	 * Scale the requested image from the display size to the maximum requested size, preserving the aspect ratio of the
	 * original image.  If the image is smaller than the maximum size, the dimensions will be preserved.
	 * 
	 * @param width  Pixel width of the image within the document.
	 * @param height  Pixel height of the image within the document.
	 * @param displayWidth  Width to display the image on the page in points.
	 * @param displayHeight  Height to display the image on the page in points.
	 * @param maxSize  Maximum allowed size in points for either the width or height.
	 * @return The rescaled pixel width and height for the image, with the correct aspect ratio retained and scaled down to the maxSize if necessary.
	 */
	public static Dimension fitDimension(int width, int height, float displayWidth, float displayHeight, int maxSize) {
		Dimension scaled = new Dimension(width, height);
		// Scaling happens only when maxSize is positive and either display side exceeds it; the
		// smaller ratio sets the scale. For 2000 x 1000 px shown at 1000 x 500 pt with maxSize
		// 400, the scale is min(0.4, 0.8) = 0.4, giving 800 x 400 px.
		if (maxSize > 0 && (displayWidth > maxSize || displayHeight > maxSize)) {
			float scale = Math.min(maxSize/displayWidth, maxSize/displayHeight);
			// Each side is truncated after scaling and clamped to at least one pixel, so a very
			// thin image never collapses to zero width or height.
			int newWidth = (int)Math.max(1, (width * scale));
			int newHeight = (int)Math.max(1, (height * scale));
			scaled.setSize(newWidth, newHeight);
		}
		
		return scaled;
	}
	
	/**
	 * Scale the given image by the dpi such that the width and height do not exceed the
	 * specified maximum size.
	 */
	public static PdfStream scaleIfLarger(ImageBase ib, float dpiX, float dpiY, int maxSize) {
		try {
			// Display size in points is pixels over dpi times 72; 3000 pixels at 300 dpi display
			// at 720 points.
			float displayWidth = ib.getWidth()/dpiX*72.0f;
			float displayHeight = ib.getHeight()/dpiY*72.0f;
			
			if (displayWidth > maxSize || displayHeight > maxSize) {
				// Padded sizes are scaled so the resample target matches what compressImage and
				// resampleStream compare against.
				Dimension newDim = fitDimension(ib.getPaddedWidth(), ib.getPaddedHeight(), displayWidth, displayHeight, maxSize);
				// Color type 0 keeps the color space, compression 0 is automatic
				ImageOutputOptions encodingOpts = new ImageOutputOptions(0, 0, (int)newDim.getWidth(), (int)newDim.getHeight());
				// Runs compressImage as a dry run, so on Java 7 or 8 a CMYK JPEG source is written
				// as RGB.
				return ImageEncoder.compressImage(new FontResourcePair(ib, encodingOpts), true);
			}
		} catch (IOException | PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		
		// Null means the image was within the limit or encoding failed; failures are logged, not
		// thrown.
		return null;
	}
}
