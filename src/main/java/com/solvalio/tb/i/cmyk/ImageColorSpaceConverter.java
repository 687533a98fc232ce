/*
 * Walks a page or form content stream and rewrites the image XObjects it paints so they can live
 * under a CMYK output intent, while noting whether any path, text or image is painted in
 * DeviceRGB. Painting operators arrive through processPaint, which sends images to one of three
 * converters by colour space type. Form XObjects and patterns are handled by new converters that
 * share this instance's visited-form map, visited-pattern set and image map, so each form, pattern
 * and referenced image stream is handled once per run. After all operators are processed,
 * convertImages adds a DefaultRGB entry to the resources if any DeviceRGB use was found.
 */
package com.solvalio.tb.i.cmyk;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.pdf.filter.BitBuffer;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.TransferFunctionOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.blend.TransferState;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.ResourceCategory;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorSpaceBase;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ComponentColorSpace;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.shading.Painter;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

public class ImageColorSpaceConverter extends ContentStreamProcessor {

	private PageResources resources;

	/**
	 * Must have a CMYK profile, which the constructor checks; it is only handed on unchanged to
	 * the converters made for forms and patterns.
	 */
	private ICC_ColorSpace outputIntentColorSpace;

	/**
	 * Replaced with a new empty list at the start of every convertImages call and returned as its
	 * result.
	 */
	private List<ContentOperator> convertedImages = new ArrayList<ContentOperator>();

	/**
	 * content operators to process
	 */
	private List<ContentOperator> sourceImages;

	/**
	 * set when DeviceRGB content is found; a DefaultRGB color space is then
	 * added to the resources unless one is already defined.
	 */
	private boolean defaultRgbNeeded = false;

	/**
	 * this is used to determine what forms we have visited so far, to avoid
	 * converting the same stream twice
	 */
	private Map<PdfReference, FormXObject> visitedForms;

	/**
	 * this set keeps track of all visited patterns to avoid converting the same
	 * object twice
	 */
	private Set<Painter> visitedPatterns;

	/**
	 * loads images and color spaces of the source document
	 */
	private PageResourceManager colorSpaceResolver;

	/**
	 * Shared with every nested converter; maps a stream reference to the first image seen for it,
	 * so later uses of the same stream are skipped.
	 */
	private Map<PdfReference, ImageBase> imageStreams;

	/**
	 * Output mode 4 makes re-encoded images use Flate instead of JPEG.
	 */
	private ComplianceOptions conversionOptions;

	/**
	 * Supplies the replacement RGB colour space reference and, through its source document, the
	 * resource manager.
	 */
	private PdfaDocument context;

	/**
	 * The maps and set are stored as given rather than copied, which is what lets nested
	 * converters share visit state; throws IllegalArgumentException before any field but the
	 * target colour space is set.
	 */
	public ImageColorSpaceConverter(ICC_ColorSpace targetColorSpace, List<ContentOperator> sourceImages2, PageResources formResources,
			PdfaDocument context2, Map<PdfReference, FormXObject> visitedForms2, Map<PdfReference, ImageBase> imageStreams2, ComplianceOptions conversionOptions2,
			Set<Painter> visitedPatterns2) throws PDFException {

		// Each converter starts from a fresh graphics state, so a nested form or pattern does not
		// see the caller's current colours.
		super(new GraphicsState());

		outputIntentColorSpace = targetColorSpace;
		if (outputIntentColorSpace.getProfile().getColorSpaceType() != ColorSpace.TYPE_CMYK)
			throw new IllegalArgumentException("the outputintentCS must be of type CMYK");

		visitedForms = visitedForms2;
		visitedPatterns = visitedPatterns2;

		imageStreams = imageStreams2;
		sourceImages = sourceImages2;
		resources = formResources;
		colorSpaceResolver = context2.sourceDocument.getResourceManager();
		context = context2;
		conversionOptions = conversionOptions2;
	}

	@Override
	protected void processPaint(ConditionalOperator op) throws PDFException {
		if (op instanceof PathPaintOperator) {
			PathPaintOperator pathOp = (PathPaintOperator) op;
			defaultRgbNeeded = defaultRgbNeeded || needsRgbConversion(pathOp);

		} else if (op instanceof XObjectOperator2) {

			processImage((XObjectOperator2) op);

		} else if (op instanceof AbstractTextOperator) {
			AbstractTextOperator textOp = (AbstractTextOperator) op;
			defaultRgbNeeded = defaultRgbNeeded || hasUnmanagedColor(textOp);
		}
	}

	/**
	 * True when the current text rendering mode fills or strokes and the matching colour is
	 * DeviceRGB.
	 */
	private boolean hasUnmanagedColor(AbstractTextOperator textOp) {
		// strokePaint holds the fill color space and fillPaint the stroke one.
		if (graphicsState.imageParams.isFillText() && isDeviceRgb(graphicsState.strokePaint.color))
			return true;
		if (graphicsState.imageParams.isStrokeText() && isDeviceRgb(graphicsState.fillPaint.color))
			return true;
		return false;
	}

	/**
	 * Inline images (no stream reference) are converted every time they are painted; a referenced
	 * image is converted only the first time, and it is recorded in the shared map before
	 * conversion starts.
	 */
	private void processImage(XObjectOperator2 imageOperator) throws PDFException {
		ImageBase image = imageOperator.getXObject();

		PdfReference ref = image.getStream();

		// dont convert the same image twice, avoid recompressing images over and
		// over
		boolean needsConversion = ref == null;
		if (ref != null && imageStreams.get(ref) == null) {
			imageStreams.put(ref, image);
			needsConversion = true;
		}

		if (needsConversion) {
			// CMYK and Colors images skip straight to re-compression, indexed images take the
			// lookup path, and everything else goes through convertImage.
			ColorConverter colorSpace = image.getColorSpace();

			// source image color space is already CMYK
			if (colorSpace instanceof CmykColorSpace || colorSpace instanceof Colors) {
				convertCompressedImage(image, ref, colorSpace, imageOperator);
			} else if (colorSpace instanceof LookupColorSpace) {
				convertIndexedImage((LookupColorSpace) colorSpace, image, ref, imageOperator);
			} else {
				convertImage(image, ref, imageOperator);
			}
		}
	}

	/**
	 * Handles the DeviceRGB case, then falls through to re-compression with the colour space read
	 * at entry, even if the image was reloaded in between.
	 */
	private void convertImage(ImageBase image, PdfReference ref, XObjectOperator2 imageOperator) throws PDFException {
		try {

			ColorConverter colorSpace = image.getColorSpace();

			if (colorSpace == PdfNull.getInstance()) {

				// If the fill state carries transfer functions, they are baked into a new Flate
				// RGB stream that replaces the referenced object; this is only possible for
				// referenced images.
				TransferFunctionOperator transferOp = graphicsState.fillBlend;
				if (ref != null && transferOp != null && transferOp.hasTransferFunctions()) {
					PdfStream transferred = ImageEncoder.toFlateRgbStream(image, new TransferState(transferOp.getTransferFunctions()));
					ref.objectChanged(transferred);
					transferred.setReference(ref);
					// Evicting before reloading makes the resource manager build the image from
					// the new stream instead of returning its cached copy.
					colorSpaceResolver.evictImage(ref);
					image = colorSpaceResolver.loadImage(transferred, resources);
				}

				PdfStream imageStream = image.getDictionary();
				// DeviceRGB or other color space which requires the DefaultRGB
				if (ref == null) { // a specified colorspace can be fixed
					defaultRgbNeeded = true;
				} else {
					imageStream.putEntry("ColorSpace", context.getRgbColorSpace());
				}
			}
			convertCompressedImage(image, ref, colorSpace, imageOperator);
		} catch (IOException x) {
			throw new PDFException("Failed to convert image's color space", x);
		}
	}

	/**
	 * Fixes a DeviceRGB base colour space, then either swaps the colour space of LZW images or
	 * decodes JPX and JBIG2 images into Flate data.
	 */
	private void convertIndexedImage(LookupColorSpace lookupSpace, ImageBase image, PdfReference ref, XObjectOperator2 imageOperator) throws PDFException {

		PdfStream imageStream;
		boolean lzwEncoded;

		if (lookupSpace.getBaseSpace() == PdfNull.getInstance() && ref != null) {
			// fixes a special case of a DeviceRGB based indexed Color Space
			try {
				((PdfArray) image.getDictionary().getResolved("ColorSpace")).set(1, context.getRgbColorSpace());
				colorSpaceResolver.evictImage(ref);
				image = colorSpaceResolver.loadImage(image.getDictionary(), resources);
			} catch (Exception x) {
				throw new PDFException("Failed fix color space of DeviceRGB based Indexed Color Space for image.");
			}
		}

		imageStream = imageOperator.getXObject().getDictionary();
		lzwEncoded = isLzwEncoded(imageStream);

		String filter = image.getFilterName();

		if (filter != null) {
			// For LZW data only the ColorSpace entry is replaced; the sample data is kept as it
			// is.
			if (filter.contains("LZW") || lzwEncoded) {

				imageStream.putEntry("ColorSpace", context.getRgbColorSpace());

			} else if (filter.equals("JPXDecode") || filter.equals("JBIG2Decode")) {

				try {
					// Each row is decoded, brought to the image's bit depth, packed and deflated,
					// and the result replaces the stream's data.
					PixelSource pixels = image.getDecoder();

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
					PdfStream rawStream = image.getDictionary();

					int samples[] = new int[pixels.getWidth() * pixels.getNumComponents()];
					// Row length in bits rounded up to whole bytes, e.g. width 10, 1 component, 1
					// bit gives (10 + 7) / 8 = 2 bytes.
					byte[] packed = new byte[(pixels.getWidth() * image.getBitsPerComponent() * pixels.getNumComponents() + 7) / 8];
					BitBuffer bitBuffer = new BitBuffer(packed);

					for (int row = 0; row < pixels.getHeight(); row++) {

						pixels.readRow(samples, 0);

						if (pixels.getBitsPerComponent() != image.getBitsPerComponent())
							for (int sample = 0; sample < pixels.getWidth() * pixels.getNumComponents(); sample++) {
								// Keeps the high bits when the decoder yields more bits than the
								// image declares, e.g. 16-bit 0xABCD shifted right by 8 for an
								// 8-bit image gives 0xAB.
								samples[sample] = samples[sample] >> (pixels.getBitsPerComponent() - image.getBitsPerComponent());
							}

						if (image.getBitsPerComponent() == 8) {
							for (int sample = 0; sample < pixels.getWidth() * pixels.getNumComponents(); sample++)
								packed[sample] = (byte) samples[sample];
						} else {
							// Reset for each row so every row starts on a byte boundary, as packed
							// image rows in PDF do.
							int bitOffset = 0;
							for (int pixel = 0; pixel < pixels.getWidth() * pixels.getNumComponents(); pixel++) {
								bitBuffer.writeBits(bitOffset, image.getBitsPerComponent(), samples[pixel]);
								bitOffset = bitOffset + image.getBitsPerComponent();
							}
						}
						deflater.write(packed);
					}

					// finish writes the remaining compressed data and the zlib trailer, which must
					// happen before the bytes are taken out.
					deflater.finish();

					rawStream.setEncodedData(bytes.toByteArray(), "FlateDecode");

					rawStream.putEntry("Type", new PdfName("XObject"));
					rawStream.putEntry("Subtype", new PdfName("Image"));
					rawStream.putEntry("Width", new PdfInteger(pixels.getWidth()));
					rawStream.putEntry("Height", new PdfInteger(pixels.getHeight()));
					rawStream.putEntry("BitsPerComponent", new PdfInteger(image.getBitsPerComponent()));
				} catch (IOException x) {
					throw new PDFException("Failed to convert image's color space", x);
				}

			}
		}
	}

	/**
	 * Only JPX, JBIG2 or LZW images are rebuilt; any other filter, or no filter, leaves the image
	 * untouched.
	 */
	private void convertCompressedImage(ImageBase image, PdfReference ref, ColorConverter colorSpace, XObjectOperator2 imageOperator) throws PDFException {

		PdfStream imageStream;
		boolean lzwEncoded;

		String filter = image.getFilterName();

		if (filter != null) {

			imageStream = imageOperator.getXObject().getDictionary();
			lzwEncoded = isLzwEncoded(imageStream);

			if (filter.equals("JPXDecode") || filter.equals("JBIG2Decode") || lzwEncoded) {

				try {
					PdfStream newStream = new PdfStream();
					newStream.putEntry("Type", new PdfName("XObject"));
					newStream.putEntry("Subtype", new PdfName("Image"));
					// The raw value is copied so an indirect colour space stays a reference; the
					// abbreviated CS key is tried when ColorSpace is absent.
					PdfObject csObject = imageStream.getRaw("ColorSpace");

					if (csObject == null)
						csObject = imageStream.getRaw("CS");

					if (csObject != null)
						newStream.putEntry("ColorSpace", csObject);

					newStream.putEntry("Width", new PdfInteger(image.getWidth()));
					newStream.putEntry("Height", new PdfInteger(image.getHeight()));
					// Output is always 8 bits per component, whatever the source depth.
					newStream.putEntry("BitsPerComponent", new PdfInteger(8));

					// JBIG2 images always become Flate; other images become JPEG unless output
					// mode 4 asks for Flate.
					if (conversionOptions.getOutputMode() == 4 || filter.equals("JBIG2Decode"))
						newStream.setEncodedData(ImageEncoder.encodeFlate(image, colorSpace.getColorSpace()), "FlateDecode");
					else
						newStream.setEncodedData(ImageEncoder.encodeJpeg(image, colorSpace.getColorSpace()), "DCTDecode");

					ref.objectChanged(newStream);

				} catch (IOException | JpegException x) {
					throw new PDFException("Failed to convert image's compression", x);
				}
			}
		}
	}

	/**
	 * Treats both a bare null colour space and a component colour space whose delegate is null as
	 * DeviceRGB.
	 */
	private boolean isDeviceRgb(ColorConverter colorSpace) {
		if (colorSpace == PdfNull.getInstance())
			return true;
		if (colorSpace instanceof ComponentColorSpace) {
			if (((ComponentColorSpace) colorSpace).getDelegate() == PdfNull.getInstance())
				return true;
			else
				return false;
		}
		return false;
	}

	private boolean needsRgbConversion(PathPaintOperator pathOp) {
		// strokePaint holds the fill color space and fillPaint the stroke one.
		if (pathOp.isFill() && isDeviceRgb(graphicsState.strokePaint.color))
			return true;
		if (pathOp.isStroke() && isDeviceRgb(graphicsState.fillPaint.color))
			return true;
		return false;
	}

	/**
	 * Accepts a single filter name or an array of names and reports LZW if any name contains it;
	 * elements of an array are cast to names, and any other filter type raises PDFException.
	 */
	private boolean isLzwEncoded(PdfStream stream) throws PDFException {

		PdfObject filterObj = stream.getResolved("filter");

		if (filterObj == null)
			return false;

		if (filterObj instanceof PdfArray) {
			PdfArray filters = (PdfArray) filterObj;
			for (int index = 0; index < filters.size(); index++) {
				if (((PdfName) filters.get(index)).getName().contains("LZW")) {
					return true;
				}
			}
		} else if (filterObj instanceof PdfName) {
			if (((PdfName) filterObj).getName().contains("LZW"))
				return true;
		} else
			throw new PDFException("Invalid stream filter.");

		return false;
	}

	@Override
	protected void processShading(XObjectOperator operator) throws PDFException {
		// The form is marked visited before its operators are processed, so a form that paints
		// itself again is not entered a second time.
		FormXObject form = operator.getXObject();

		PdfReference ref = form.getDictionary().getReference();

		if (!visitedForms.containsKey(ref)) {
			visitedForms.put(ref, form);
			List<ContentOperator> operators = form.getOperators();
			new ImageColorSpaceConverter(outputIntentColorSpace, operators, form.getResources(), context, visitedForms, imageStreams, conversionOptions, visitedPatterns)
					.convertImages();
			// The nested converter may have changed the form's resources or streams, so its
			// operators are reloaded afterwards.
			form.reloadOperators();
		}

	}

	protected void visitPattern(Painter pattern) throws PDFException {

		// A pattern is marked visited before the empty check, so an empty pattern is also not
		// looked at again.
		if (!visitedPatterns.contains(pattern)) {
			visitedPatterns.add(pattern);

			if (pattern.getChildren().isEmpty())
				return;

			List<ContentOperator> operators = pattern.getChildren();
			new ImageColorSpaceConverter(outputIntentColorSpace, operators, pattern.getResources(), context, visitedForms, imageStreams, conversionOptions, visitedPatterns)
					.convertImages();
		}
	}

	/**
	 * Runs the operator list, then makes sure DeviceRGB content is covered by a DefaultRGB colour
	 * space in this converter's resources.
	 */
	public List<ContentOperator> convertImages() throws PDFException {

		convertedImages = new ArrayList<ContentOperator>();

		processOperators(sourceImages);

		if (defaultRgbNeeded) {

			PdfObject defaultRgb = resources.findColorSpace("DefaultRGB");

			// An existing DefaultRGB is kept only if it loads as a ColorSpaceBase; anything else
			// is replaced.
			if (defaultRgb != null && colorSpaceResolver.loadAppearance(defaultRgb, resources) instanceof ColorSpaceBase) {
				return convertedImages; // all good don't add more DefaultRGB
			} else { // we need to change it or add one

				PdfReference rgbRef = context.getRgbColorSpace();

				ResourceCategory category = resources.getColorSpaces();
				PdfDictionary dict = resources.getOrCreateResources(true);
				// The old entry is removed first so an unusable DefaultRGB is overwritten by the
				// reference to the document's RGB colour space.
				dict.remove("DefaultRGB");
				category.put("DefaultRGB", rgbRef, dict);
			}
		}

		return convertedImages;
	}
}
