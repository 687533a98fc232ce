/*
 * Converts parsed PDF content operators into SVG markup written to a Writer. The static entry
 * points writePage, writeDocument and writeDocumentPages first scan each page with collectPage to
 * gather fonts, soft masks and patterns. They then write font definitions, mask and pattern defs,
 * and finally one nested svg per page through writePageContent, which runs an SvgContentWriter
 * instance over the page's operator list. The base ContentStreamProcessor calls back into
 * processPaint and processShading, which write paths, images, shadings, text and form groups. Clip
 * paths are written lazily and reused until the clip changes, and text is buffered in the pending
 * fields so runs on one baseline merge into a single text element. Because of that buffer,
 * flushText must run before any other element is written and at the end of every operator list.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.AlphaOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PaintMessageOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageMask;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.pdf.image.JpegWriter;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.Base64;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.pdfWeb.SvgOutput;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font3.Type3Font;
import com.solvalio.rb.icons.WarningIcon;
import com.solvalio.rb.shading.Painter;
import com.solvalio.rb.shading.Shading;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

/**
 * Content stream processor that writes out the SVG markup
 * 
 */
public class SvgContentWriter extends ContentStreamProcessor {
	/**
	 * SVG User space units per point.
	 */
	private final static double unitScale = 1.0;
	
	/**
	 * Stroke color of the page border rectangle that writePageContent draws when the page border
	 * option is on.
	 */
	private final static String defaultColor = "Black";

	/***
	 * Gap between adjacent pages
	 */
	private final static double	pageGap = 7.0;

	private Writer out;
	private FontRegistry fonts;
	private SVGOptions options;
	/**
	 * When true, indentation tabs and newlines are written between elements; otherwise markup is
	 * emitted without layout whitespace.
	 */
	private boolean readable = false;

	/**
	 * When true, images pass through ImageUtils.addWatermark and text runs may get a marker string
	 * substituted; the flag is handed on to writers for forms and masks.
	 */
	private boolean watermark = true;		// add watermark


	/**
	 * Default constructor for writing top level page content.
	 */
	public SvgContentWriter(int pageno, Rectangle2D cropBox, Writer out, AtomicInteger idCounter, FontRegistry fonts,
		SVGOptions options, String idPrefix, boolean watermark) {
		
		super(cropBox);
		
		pageIndex = pageno;
		this.out = out;
		this.idCounter = idCounter;
		this.idPrefix = idPrefix;
		this.fonts = fonts;
		this.options = options;
		this.watermark = watermark;
		// Readable is on only for the value true in any letter case, while TextCombining stays on
		// unless the value is false, so an absent or other value keeps run merging enabled.
		readable = (this.options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		combineText = (this.options.getExtraOption("TextCombining").toLowerCase().equals("false")) ? false : true;
	}
	
	
	/**
	 * Constructor for use with form objects. Initial graphics state comes from form object.
	 */
	public SvgContentWriter(GraphicsState graphics, int pageno, Writer out, AtomicInteger idCounter, FontRegistry fonts, 
		SVGOptions options, String idPrefix, boolean watermark) {
		
		// The given state is used as the starting state, so a nested writer begins with the clip
		// and attributes its parent prepared; it shares out, the id counter and the font registry
		// so its ids continue the parent's sequence.
		super(graphics);

		pageIndex = pageno;
		this.out = out;
		this.idPrefix = idPrefix;
		this.idCounter = idCounter;
		this.fonts = fonts;
		this.options = options;
		this.watermark = watermark;
		readable = (this.options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		combineText = (this.options.getExtraOption("TextCombining").toLowerCase().equals("false")) ? false : true;

	}
	
	/**
	 * Generate SVG output for the given operator list.
	 * 
	 * @throws PDFException
	 */
	public void renderList(List<ContentOperator> ops, boolean outline) throws PDFException {
		// In outline mode writePath skips stroke attributes and writeFill turns fills into 1-unit
		// strokes in the fill color with no fill.
		outlineMode = outline;
		processOperators(ops);
		
		try {
			if (flushText()) {
				writeNewline();
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Render the given set of content objects.
	 * 
	 * @param items
	 * @throws PDFException
	 */
	public void renderItems(List<ContentOperator> items) throws PDFException {
		// Page content is always drawn with real fills and strokes, never in outline mode.
		outlineMode = false;
		processOperators(items);
		try {
			if (flushText()) {
				writeNewline();
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	
	/**
	 * Pushes the current graphics state and continues with a copy of it.
	 */
	@Override
	protected void pushState() {
		// The untouched original goes onto graphicsStack and drawing continues on the copy, so
		// changes made after the push, such as writeShape replacing the clip, vanish when the
		// state is popped.
		GraphicsState gsd = graphicsState.copy();
		graphicsStack.push(graphicsState);
		graphicsState = gsd;
	}

	
	/**
	 * In hidden-text mode only text operators produce output, so that layer contains nothing but
	 * transparent text; otherwise the operator type picks the path, image, text or shading writer.
	 * An IOException is printed and swallowed, so later operators are still processed after a
	 * write failure.
	 */
	@Override
	protected void processPaint(ConditionalOperator op) throws PDFException {
		try {
			if (hiddenText) {
				if (op instanceof AbstractTextOperator) {
					drawText((AbstractTextOperator) op);
				}
				
			} else if (op instanceof PathPaintOperator) {
				drawClipPath((PathPaintOperator) op);
				
			} else if (op instanceof XObjectOperator2) {
				drawImageObject((XObjectOperator2) op);
	
			} else if (op instanceof AbstractTextOperator) {
				drawText((AbstractTextOperator) op);
	
			} else if (op instanceof ShadingOperator) {
				drawShading((ShadingOperator) op);
	
			} else {
				LicenseValidator.debugPrint("Unrecognized PGO: " + op.getClass().getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Draw instructions for a shading content operator.
	 * 
	 * @param op
	 */
	private void drawShading(ShadingOperator op) throws PDFException, IOException {
		// Image out source shading, or render using background CS.
		Shading shading = op.getShading();
		// Shadings that are also Painter instances are not drawn here; only an unsupported-feature
		// entry is logged.
		if ((Object) shading instanceof Painter) {
			UnsupportedFeatureLog.log(1, "Pattern fill.");
		} else {
			// The clip bounds in device space decide the area that is rasterized; a clip with zero
			// width or height produces no output at all.
			Rectangle bounds = graphicsState.clip.getBounds();
			if (bounds.width == 0 || bounds.height == 0) {
				return;
			}

			try {
				Shading theShading = shading;
				
				AffineTransform theTransform;
				
				// A shading with its own matrix is rendered in that space; otherwise the current
				// transformation matrix is used.
				if (theShading.isCustomMatrixSet ()) {
					theTransform = theShading.getMatrix ();
				} else {
					theTransform = graphicsState.transform;
				}
				
				// The inverse is needed by render; a singular matrix throws
				// NoninvertibleTransformException, which is logged and rethrown as PDFException.
				BufferedImage image = theShading.render (bounds, theTransform, theTransform.createInverse ());

				// Draw shaded content, using clip to limit visibility.
				AffineTransform toDevice2 = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
				// The raster covers exactly the clip bounds, so it is placed at their top-left
				// corner; for bounds starting at (40, 60) the image group gets translate(40, 60),
				// and the clip group restricts it to the real clip shape.
				writeImageElement("gradient", image, toDevice2);				
			} catch (NoninvertibleTransformException e) {
				LicenseValidator.logThrowable(e);
				throw new PDFException("Invalid gradient transform.", e);
			}
		}
	}


	/**
	 * Writes a raster as an image element wrapped in a clip group and a transform group; the id is
	 * baseName plus a fresh counter value, so repeated calls never reuse an id.
	 */
	private void writeImageElement(String baseName, BufferedImage image, AffineTransform imageAtZeroDeg) throws PDFException, IOException {
		String id = baseName + "-" + idCounter.incrementAndGet();
		
		// Thin but long shadings do not render otherwise.
		if (image.getHeight() == 1 && Math.abs(imageAtZeroDeg.getScaleY()) < 1) {
			// A one-pixel-high image whose vertical scale is below 1 in magnitude is stretched to
			// a scale of 1.4 while the other matrix entries stay, e.g. a scaleY of -0.2 becomes
			// -1.4.
			double scaleY = 1.4;
			
			// Keep the sign of the vertical scale
			if (imageAtZeroDeg.getScaleY () < 0) {
				scaleY = -scaleY;
			}			
			
			imageAtZeroDeg = new AffineTransform(imageAtZeroDeg.getScaleX(), imageAtZeroDeg.getShearY(), imageAtZeroDeg.getShearX(), 
					scaleY, imageAtZeroDeg.getTranslateX(), imageAtZeroDeg.getTranslateY());
		}

		// openClip may itself flush pending text and write a new clipPath, so it must run before
		// this element's opening tags.
		openClip();

		// Write out any pending text before the image.
		if (flushText()) {
			writeNewline();
		}
		
		// Set out layer to clip the image to graphicsState.clip.
		writeIndent("\t\t\t");
		// Outer group carries the clip and any soft-mask or blend style, the inner group carries
		// the image transform and fill opacity; both are closed together after the image element.
		out.write("<g clip-path=\"url(#clip" + clipInfo.clipId + ")\"");
		writeBlendMode();
		out.write(">");
		out.write("<g" + SvgUtils.transformAttr(imageAtZeroDeg));
		
		AlphaOperator alpha = graphicsState.fillAlpha;
		
		writeOpacity (alpha, "opacity");

		out.write(">");
		writeNewline();

		StringBuilder ref = new StringBuilder();

		// With ImageByReference the image goes to a file named FileNameBase, an underscore and the
		// id, with the extension added once the format is known.
		if (options.getExtraOption("ImageByReference").toLowerCase().equals("true")) {
			String baseName2 = options.getExtraOption("FileNameBase");
			ref.append(baseName2);
			ref.append("_");
			ref.append(id);           
		}
		
		String ext = "";

		// Write out image, using bitmap image data
		writeIndent("\t\t\t");
		ByteArrayOutputStream os;
		
		// Use JPEG when possible
		if (image.getColorModel().getPixelSize() != 1 && options.getJPEGCompression() && !image.getColorModel().hasAlpha()) {
			// Images not already RGB or gray are redrawn into an RGB buffer before JPEG encoding;
			// running out of memory or an invalid size surfaces as PDFException.
			if (image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			
				try {					
					BufferedImage outputImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
					outputImage.createGraphics().drawImage(image, 0, 0, null);
					image = outputImage;
				} catch (OutOfMemoryError | NegativeArraySizeException e) {
					throw new PDFException ("Error creating buffered image", e);
				}
			
			}
			
			if (watermark) {
				// The watermark is applied to the image after conversion, so it ends up in the
				// encoded bytes.
				ImageUtils.addWatermark(image);
			}

			os = new ByteArrayOutputStream();
			// The JPEG is tagged with 300 dpi in both directions and uses the quality set in the
			// options.
			JpegWriter.writeJpegWithDpi(os, image, 300, 300, (float) options.getJPEGQuality());
	
			os.flush();				
			
			ext = "jpg";				
			
		} else {
			if (watermark) {
				ImageUtils.addWatermark(image);
			}
		
			os = new ByteArrayOutputStream();
			ImageIO.write(image, "PNG", os);
			os.flush();
			
			ext = "png";
		}
		
		if (options.getExtraOption("ImageByReference").toLowerCase().equals("true")) {
			// Write image using file reference
			ref.append(".");
			ref.append(ext);

			String dir = options.getExtraOption("ImageDir");
			// A separator is appended only when the directory lacks one, e.g. "out" plus
			// "doc_gradient-5.png" gives "out/doc_gradient-5.png", while the href keeps only the
			// file name, so it resolves relative to the SVG file.
			if (!dir.endsWith("/") && !dir.endsWith("\\")) {
				dir = dir + "/";
			}
			String imgFileName = ref.toString();

			dir = dir + imgFileName;
			FileOutputStream fos = null;
			try {
				byte[] data = os.toByteArray();

				fos = new FileOutputStream(dir);
				fos.write(data);
				fos.flush();
			} finally {
				// The stream is closed in finally so a failed write does not leave the file handle
				// open.
				if (fos != null) {
					fos.close();
				}
			}
			out.write("<image xlink:href=\"" + imgFileName + "\" ");
		} else {
			// Write out image using base64 data embedded in line - the default

			out.write("<image xlink:href=\"data:image/" + ext + ";");
			out.write("base64,");
			// Without ImageByReference the encoded bytes are embedded inline as a base64 data URI.
			Base64.encode(new ByteArrayInputStream(os.toByteArray()), out, false);
			out.write("\" ");
		}

		// Width and height are the raster's pixel size; the enclosing transform maps pixel space
		// onto the page.
		out.write("width=\"" + SvgUtils.PRECISE_FORMAT.format(image.getWidth()) + "\" ");
		out.write("height=\"" + SvgUtils.PRECISE_FORMAT.format(image.getHeight()) + "\" ");

		out.write("id=\"" + id + "\"/>");
		writeNewline();
		writeIndent("\t\t\t");
		out.write("</g>"); // transform
		out.write("</g>"); // clip
		writeNewline();
	}
	
	
	/**
	 * Draw instructions for an image content operator.
	 * 
	 * @param op
	 */
	private void drawImageObject(XObjectOperator2 op) throws PDFException, IOException {
		// An image without a stream dictionary is skipped silently.
		ImageBase img = op.getXObject();
		PdfStream dict = img.getDictionary();
		if (dict == null) {
			return;
		}

		String id;
		PdfReference ref = dict.getReference();
		if (ref != null) {
			// Images with a PDF reference take a base name from object and generation number, e.g.
			// object 12, generation 0 gives "img12-0"; writeImageElement still appends a counter,
			// so each placement gets its own id.
			id = String.format("img%d-%d", ref.getObjectNumber(), ref.getGeneration());
		} else {
			id = String.format("img%d", idCounter.incrementAndGet());
		}

		// The matrix maps pixel (x, y) to unit-square point (x/W, 1 - y/H) with W and H the padded
		// size, so pixel row 0 ends at the top of the image's unit square, which the current
		// matrix then places on the page.
		AffineTransform transform = new AffineTransform(graphicsState.transform);
		transform.scale(1.0D / img.getPaddedWidth(), -(1.0D / img.getPaddedHeight()));
		transform.translate(0.0D, -img.getPaddedHeight());

		// Render image shape mask into a buffered image.
		BufferedImage image = null;
		// Stencil masks are drawn in a color taken from the graphics state; other images convert
		// to a raster directly.
		if (img instanceof ImageMask) {
			Color color = new Color (graphicsState.strokePaint.color.toRgb(graphicsState.dashPhase));
			image = ((ImageMask) img).renderWithColor(color);
		} else {
			image = img.toImage();
		}

		writeImageElement(id, image, transform);
	}
	
	
	/**
	 * Draws a path operator, clipped to the current clip region.
	 * 
	 * @param op
	 * @throws IOException 
	 * @throws PDFException 
	 */
	private void drawClipPath(PathPaintOperator op) throws PDFException, IOException {
		// The shape is transformed into device space here, so the written path needs no transform
		// attribute and shares coordinate space with the clip paths.
		openClip(); // isolate drawing into its own group if region is changed.
		Shape shape = graphicsState.transform.createTransformedShape(op.getShape());

		if (flushText()) {
			writeNewline();
		}

		writeIndent("\t\t\t");
		
		// Shading paints need to be rendered as images.
		if ((op.isFill() && graphicsState.fillColorSpace instanceof Shading) || 
				(op.isStroke() && graphicsState.strokeColorSpace instanceof Shading)) {
			writeShape(shape, op, "clip" + clipInfo.clipId);
		} else {
			writePath(shape, op, "clip" + clipInfo.clipId);
		}
		writeNewline();
	}
	
	
	/**
	 * Draws the signature status mark: a check mark when all valid, a cross when not valid,
	 * and a warning icon otherwise.
	 * 
	 * @param signatureValidity
	 * @param checkElavation
	 * @throws PDFException 
	 * @throws IOException 
	 */
	public void drawSignature(SignatureValidity signatureValidity, double checkElavation) throws IOException, PDFException {
		// Draws a status mark without calling openClip, so the paths reference whatever clip id
		// was written last.
		String strokeWidthString = "3";

		if (flushText()) {
			writeNewline();
		}

		out.write("<path clip-path=\"url(#clip" + clipInfo.clipId + ")\"");
		if (signatureValidity.isAllValid() || signatureValidity.isNotValid()) {
			Color checkColor;
			GeneralPath glyph;

			// With checkElavation 12 the check mark runs through (2, 6), (5, 3) and (12, 10); the
			// cross draws two diagonals within x 2 to 11 and y e-11 to e-2.
			if (signatureValidity.isAllValid()) {
				checkColor = Color.green.darker();
				glyph = new GeneralPath();
				glyph.moveTo(2.0, checkElavation - 6);
				glyph.lineTo(5, checkElavation - 9);
				glyph.moveTo(5, checkElavation - 9);
				glyph.lineTo(12.0, checkElavation - 2);
			} else {
				checkColor = Color.red.darker();
				glyph = new GeneralPath();
				glyph.moveTo(2.0, checkElavation - 2);
				glyph.lineTo(11.0, checkElavation - 11);
				glyph.moveTo(2, checkElavation - 11);
				glyph.lineTo(11, checkElavation - 2);
			}

			out.write(" fill=\"" + SvgUtils.colorHex(checkColor) + "\"");
			out.write(" stroke=\"" + SvgUtils.colorHex(checkColor) + "\"");
			out.write(" stroke-width=\"" + strokeWidthString + "\"");
			out.write(" stroke-linecap=\"round\"");
			out.write(" stroke-linejoin=\"round\"");

			SvgUtils.writePathData(out, glyph, false);
		} else {
			// For the warning case two paths are written: the triangle is closed at once, and the
			// exclamation-mark path is closed by the shared closing tag after this branch.
			out.write(" fill=\"" + SvgUtils.colorHex(new Color(15583358)) + "\"");

			// Draw a warning icon; outer triangle first.
			AffineTransform trans = AffineTransform.getTranslateInstance(0.0D, checkElavation + 3.0);

			// Icon space is scaled by this factor.
			trans.scale(1. / 640d, -1. / 640d);
			
			// The icon geometry is scaled by 1/640 and flipped vertically, then moved to
			// checkElavation + 3 on the y axis.
			Shape shape = trans.createTransformedShape(WarningIcon.triangle());

			SvgUtils.writePathData(out, shape, false);
			out.write("/>");

			// inner exclamation mark
			out.write("<path clip-path=\"url(#clip" + clipInfo.clipId + ")\"");
			out.write(" fill=\"" + SvgUtils.colorHex(Color.GRAY) + "\"");
			shape = trans.createTransformedShape(WarningIcon.exclamationMark());
			SvgUtils.writePathData(out, shape, false);
		}

		out.write("/>");
	}
	
	
	/**
	 * State data for clip management: used to avoid creating duplicate clips.
	 * 
	 */
	private static class ClipInfo {
		/**
		 * Holds the clip shape last written as a clipPath and the id it was given; openClip
		 * compares the current clip against it to decide whether a new clipPath is needed.
		 */
		final Shape clipShape;
		final String clipId;

		ClipInfo(Shape clip, String id) {
			clipShape = clip;
			clipId = id;
		}
	}
	
	// Latest used clip data.
	private ClipInfo clipInfo = new ClipInfo(new GeneralPath(), "");

	
	/**
	 * Draw a glyph run.
	 * 
	 * @param op
	 */
	private void drawText(AbstractTextOperator op) throws PDFException, IOException {
		// Text is drawn only with glyph data collected for this font by the document scan; when
		// the registry has no entry the whole run is dropped after a debug message.
		FontBase2 f = graphicsState.imageParams.font;

		// Check saved fonts (from document scan) for a match.
		String fontId = SvgUtils.fontResourceName(f);
		FontRegistry.FontEntry cachedFont = fonts.getFontEntries().get(fontId);
		if (cachedFont == null) {
			LicenseValidator.debugPrint("Missing font info: " + fontId);
			return; // No valid text can be rendered in the run.
		}

		TreeMap<Character, FontRegistry.GlyphEntry> map = cachedFont.getGlyphs();

		// Glyphs are laid out before openClip so that the run's text and positions are ready
		// whichever branch writes them.
		GlyphRun run = layoutGlyphs(op, map);
		
		openClip();
		
		if (f instanceof Type3Font) {
			// Type 3 glyphs are drawn with use elements inside a group transformed by the render
			// matrix, the current matrix and the font size.
			AffineTransform trans = graphicsState.imageParams.getRenderMatrix();
			trans.preConcatenate(graphicsState.transform);
			trans.scale(f.getSize(), f.getSize());
			
			if (readable) {
				out.write("\t\t\t");
			}
			
			out.write("<g clip-path=\"url(#clip" + clipInfo.clipId + ")\">");
			writeNewline();
			if (readable) {
				out.write("\t\t\t\t");
			}
			out.write("<g ");
			out.write(SvgUtils.transformAttr(trans));
			out.write(">");
			writeNewline();

			// Render each glyph in the run using a <use> element.
			for (int i = 0; i < run.text.length(); i++) {
				String id = StringUtils.escapeXml (String.valueOf(run.text.charAt(i)));
				writeIndentIf("\t\t\t\t", out, readable);
				out.write("<use xlink:href=\"#" + cachedFont.getName() + "-" + id + "\"");
				// Because the group is already scaled by the font size, positions are divided by
				// it, e.g. size 12 and position 30 give x 2.5.
				out.write(" x=\"" + SvgUtils.PRECISE_FORMAT.format(run.widths.get(i).doubleValue()/f.getSize()) + "\"");

				out.write(" fill=\"" + SvgUtils.colorHex(graphicsState.fillColorSpace.getColor()) + "\"");
				out.write(" stroke=\"" + SvgUtils.colorHex(graphicsState.strokeColorSpace.getColor()) + "\"");
				out.write("/>");
				writeNewline();
			}
			if (readable) {
				out.write("\t\t\t\t");
			}
			out.write("</g>");
			writeNewline();
			if (readable) {
				out.write("\t\t\t");
			}
			out.write("</g>");
			writeNewline();
		} else {
			// The render matrix is flipped vertically to undo the page-level y flip so glyphs
			// stand upright, then joined with the current matrix and moved to the run's origin.
			AffineTransform trans = graphicsState.imageParams.getRenderMatrix();
			trans.scale(1, -1);
			trans.preConcatenate(graphicsState.transform);

			Point2D offsets = run.getOrigin();
			if (offsets != null) {
				trans.translate(offsets.getX(), offsets.getY());
			}
			
			// Writing mode 1 marks vertical text, which places glyphs along y instead of x in
			// flushText and isSameBaseline.
			TextPosInfo newPosInfo = new TextPosInfo (trans, f.getWritingMode () == 1);
			// The opening markup includes clip id, colors, font and style, so two runs whose
			// strings match can share one text element.
			String element = buildTextElement(run, cachedFont, f);

				
			// With nothing buffered, this run starts a new pending text element.
			if (pendingHead == null) {
				pendingHead = element;
				pendingText = run.text.toString();
				pendingTransform = trans;
				pendingX = run.widths;
				pendingPos = newPosInfo;

				// With combining switched off the run is written immediately, so every run becomes
				// its own text element.
				if (!combineText) {
					if (flushText()) {
						writeNewline();
					}
				}
			} else {
				
				// A run joins the buffer only when its markup matches and it lies on the same
				// baseline; its glyph positions are shifted by the distance between the two
				// origins so all positions stay relative to the first run's origin.
				if (element.equals(pendingHead) && newPosInfo.isSameBaseline(pendingPos)) {
					
					// Combine subsequent runs if on the same baseline
					StringBuilder pt = new StringBuilder(pendingText);
					pt.append(run.text.toString());
					pendingText = pt.toString();

					// For a pending origin at x 100 and a new origin at 130 in the pending run's
					// text space, dist is 30 and new positions 0 and 6 become 30 and 36.
					double dist = pendingPos.distanceTo (newPosInfo);
					for (Double x : run.widths) {
						pendingX.add(new Double(dist + x.doubleValue()));
					}						
				} else {
					// A run that cannot be merged forces the buffered element out first, then
					// takes over the buffer.
					if (flushText()) {
						writeNewline();
					}

					pendingHead = element;
					pendingText = run.text.toString();
					pendingTransform = trans;
					pendingX = run.widths;
					pendingPos = newPosInfo;
					
					if (!combineText) {
						if (flushText()) {
							writeNewline();
						}
					}
				}
			}			
		}
	}
	
	
	/**
	 * A null pendingHead means nothing is buffered; pendingX is the first run's own position list
	 * and grows in place as later runs are merged.
	 */
	private String pendingHead = null;
	private String pendingText;
	private AffineTransform pendingTransform;
	private List<Double> pendingX;
	private TextPosInfo pendingPos;
	
	
	/**
	 * Keeps a run's transform and its inverse so later runs can be expressed in this run's text
	 * space for baseline tests and distances.
	 */
	private static class TextPosInfo {
		private static double EPSILON = 1e-13; // Tolerance on baseline for line merging
		
		private AffineTransform transform;
		private AffineTransform inverseTransform;
		private boolean vertical;
		
		
		public TextPosInfo (AffineTransform transform, boolean vertical) {
			this.transform = transform;
			this.vertical = vertical;
			
			try {
				inverseTransform = transform.createInverse(); 
			} catch (NoninvertibleTransformException ex) {
				// A singular transform falls back to the identity inverse, so comparisons are then
				// done in device space.
				LicenseValidator.logThrowable(new RuntimeException ("SVGConversion TextPosInfo's transform is noninvertible.", ex));
				inverseTransform = new AffineTransform ();
			}
		}
		
		
		/**
		 * Same baseline means same writing direction and identical linear matrix parts, plus the
		 * other origin, mapped into this run's space, lies on this run's line: y within EPSILON
		 * for horizontal text, x for vertical text.
		 */
		public boolean isSameBaseline (TextPosInfo pi2) {
			if (vertical != pi2.vertical 
					|| transform.getScaleX() != pi2.transform.getScaleX()
					|| transform.getScaleY() != pi2.transform.getScaleY()
					|| transform.getShearX() != pi2.transform.getShearX()
					|| transform.getShearY() != pi2.transform.getShearY()) {
				return false;
			}
			
			Point2D org2 = new Point2D.Double (pi2.transform.getTranslateX(), pi2.transform.getTranslateY());
			
			inverseTransform.transform(org2, org2);
			
			if (vertical) {
				if (Math.abs(org2.getX()) < EPSILON) {
					return true;
				}
			} else {
				if (Math.abs(org2.getY()) < EPSILON) {
					return true;
				}
			}
			
			return false;
		}
		
		
		/**
		 * Offset of the other run's origin along the writing direction, measured in this run's
		 * text space.
		 */
		public double distanceTo (TextPosInfo pi2) {
			Point2D org2 = new Point2D.Double (pi2.transform.getTranslateX(), pi2.transform.getTranslateY());
			Point2D org = inverseTransform.transform(org2, null);
			
			if (vertical) {
				return org.getY ();
			} else {
				return org.getX ();
			}
		}
	}
	
	
	/**
	 * Build text element output (without trailing content); the result is also
	 * used to decide whether consecutive runs can be combined.
	 * 
	 * @param run
	 * @param cachedFont
	 * @param f
	 * @return the opening markup of the text element
	 */
	private String buildTextElement(GlyphRun run, FontRegistry.FontEntry cachedFont, FontBase2 f) {
		// Returns the markup up to but excluding the closing angle bracket, so flushText can
		// append the transform and positions later.
		StringBuilder element = new StringBuilder();

		if (readable) { 	
			element.append("\t\t\t");
		}
		element.append("<g clip-path=\"url(#clip" + clipInfo.clipId + ")\">");

		element.append("<text");

		// Hidden-text output sets both stroke and fill to transparent, whatever the render mode.
		if (hiddenText) {
			// Hidden text layer is written in transparent color.
			element.append(" stroke=\"");
			element.append("transparent");
			element.append("\"");
			element.append(" fill=\"");
			element.append("transparent");
			element.append("\"");
		} else {
			// Render modes 0 to 3 set fill and stroke explicitly, modes 4 to 6 only log and add no
			// color attributes so the text inherits its colors, and mode 7 is written like mode 0.
			switch (graphicsState.imageParams.textRenderMode) {
			case 0: // fill
				element.append(" stroke=\"none\"");

				element.append (" fill=\"" + SvgUtils.colorHex(graphicsState.fillColorSpace.getColor()) + "\"");
				break;
		
			case 1: // stroke
				element.append (" stroke=\"" + SvgUtils.colorHex(graphicsState.strokeColorSpace.getColor()) + "\"");
				element.append (" stroke-width=\"0.01\"");
				element.append (" fill=\"none\"");
				break;
				
			case 2: // fill and stroke
				element.append (" stroke=\"" + SvgUtils.colorHex(graphicsState.strokeColorSpace.getColor()) + "\"");
				element.append (" stroke-width=\"0.01\"");

				element.append (" fill=\"" + SvgUtils.colorHex(graphicsState.fillColorSpace.getColor()) + "\"");
				break;
				
			case 3: // invisible
				element.append(" stroke=\"transparent\"");
				element.append(" fill=\"transparent\"");
				break;
				
			case 4:
				UnsupportedFeatureLog.log(10, "RENDER_CLIP_FILL text mode.");
				break;
				
			case 5:
				UnsupportedFeatureLog.log(10, "RENDER_CLIP_STROKE text mode.");
				break;
					
			case 6:
				UnsupportedFeatureLog.log(10, "RENDER_CLIP_FILLSTROKE text mode.");
				break;	
				
			case 7: // clip only, rendered as fill
				UnsupportedFeatureLog.log(10, "RENDER_CLIP_NONE text mode - rendered using RENDER_FILL mode.");
				element.append(" stroke=\"none\"");
				element.append (" fill=\"" + SvgUtils.colorHex(graphicsState.fillColorSpace.getColor()) + "\"");
				
				break;
		
			default:
				break;
			}
		}

		// Runs that are right-to-left or mix directions get bidi-override so the characters keep
		// the order in which positions were assigned.
		Bidi bd = new Bidi(run.text.toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		if (bd.isMixed() || bd.isRightToLeft()) {
			element.append(" unicode-bidi=\"bidi-override\"");
		}

		// Append the font style.
		element.append(" style=\"font-family:" + StringUtils.escapeXml(cachedFont.getName()) + ";");
		// The size is multiplied by pixelToPoint, e.g. a 12-unit font is written as 9pt.
		element.append(" font-size:" + SvgUtils.PRECISE_FORMAT.format(f.getSize() * pixelToPoint) + "pt");
		// Leading whitespace or two or more whitespace characters in a row require
		// white-space:pre, otherwise SVG would collapse them.
		if (run.maxWhitespaceRun > 1 || run.leadingSpace) {
			element.append("; white-space:pre");
		}
		
		element.append("\"");
		
		return element.toString();
	}

	
	/**
	 * Scale from pixels to points (72/96).
	 */
	private static final float pixelToPoint = 0.75f;
	
	
	/**
	 * Collect the text and glyph positions of the given text operator.
	 * 
	 * @param op
	 * @param map
	 * @return the glyph run
	 */
	private GlyphRun layoutGlyphs(AbstractTextOperator op, TreeMap<Character, FontRegistry.GlyphEntry> map) {
		// Collects the run's text and one position per glyph from the operator's glyph metrics;
		// the origin given by the glyph source becomes the run's origin.
		GlyphSource src = op.getMetrics(graphicsState.imageParams);
		GlyphRun run = new GlyphRun(src.getOrigin());
		
		// Accumulate matching glyphs
		int whiteSpaceRun = 0;
		double lastGlyphPos = 0;
		double lastAdvance = 0;
		
		boolean firstGlyph = true;
		
		Iterator lite = src.getRuns().iterator();
		while (lite.hasNext()) {
			List<GlyphSource.GlyphEntry> line = (List<GlyphSource.GlyphEntry>) lite.next();
			
			Iterator<GlyphSource.GlyphEntry> geit = line.iterator();
			while (geit.hasNext()) {
				GlyphSource.GlyphEntry ge = geit.next();
				
				// Each character code is looked up in the font's glyph map to get the Unicode text
				// it stands for.
				FontRegistry.GlyphEntry fontGlyph = map.get(new Character(ge.charCode));
				
				// A glyph whose text has several characters adds all of them to the run but only
				// one position entry, so text length and position count can differ.
				boolean multicharGlyph = fontGlyph.getText().length() > 1;
				
				if (multicharGlyph) {
					String gt;
					// Remap soft hyphen to hard hyphen
					gt = fontGlyph.getText().replace('\u00AD', '-');
					
					// Any whitespace inside such multi-character text counts the glyph as blank
					// and adds the number of whitespace characters to the current run of blanks.
					boolean multiBlank = false;
					int wsLen = 0;
					for (int i = 0; i < gt.length(); i++) {
						char t = gt.charAt(i);
						
						if (SvgUtils.isWhitespace (t)) {
							multiBlank = true;
							wsLen++;
						}
					}
					
					if (multiBlank) {
						whiteSpaceRun += wsLen;	//Build up whitespace
						
						if (firstGlyph) {
							run.leadingSpace = true;
						}
					} else {
						// The longest blank run is recorded only when a non-blank glyph ends it,
						// so trailing blanks do not raise maxWhitespaceRun.
						if (whiteSpaceRun > run.maxWhitespaceRun) {
							run.maxWhitespaceRun = whiteSpaceRun;
						}

						whiteSpaceRun = 0;
					}
					
					run.text.append (gt);
				} else {
					char gt = fontGlyph.getText().charAt(0);
					// Remap soft hyphen to hard hyphen
					if (gt == '\u00AD') {
						gt = '-';
					}
					
					if (SvgUtils.isWhitespace (gt)) {
						whiteSpaceRun++;
						
						if (firstGlyph) {
							run.leadingSpace = true;
						}
					} else {
						if (whiteSpaceRun > run.maxWhitespaceRun) {
							run.maxWhitespaceRun = whiteSpaceRun;
						}
						
						whiteSpaceRun = 0;
					}
					run.text.append (gt); //Add the char
				}
	
				// The accumulation adds each step from the previous x, so the stored value always
				// equals ge.x of the current glyph, across line breaks as well.
				lastGlyphPos = lastGlyphPos + (ge.x - lastAdvance);
				lastAdvance = ge.x;
	
				run.widths.add (new Double (lastGlyphPos));
			}
		}
		
		// Evaluation watermark in the text
		if (watermark) {
			// When a run is longer than the marker plus two characters, about 8 runs in 100 get an
			// 11-character stretch at a random start replaced by the marker; the length is
			// unchanged, so positions still line up.
			int runLength = "* D E M O *".length();
			if ((run.text.length() > runLength + 2) && ((int)(Math.random() * 100) < 8 )) {
				int start = (int) (Math.random() * (run.text.length() - runLength) );
				run.text.replace(start, start + runLength, "* D E M O *");
			}       
		}
		
		return run;
	}

	/**
	 * Write the text element buffered in pendingHead / pendingText, if any.
	 * 
	 * @return true if a text element was written
	 * @throws IOException 
	 */
	private boolean flushText() throws IOException {
		// Writes the buffered head, transform, positions and text, closes the text element and its
		// clip group, and returns whether anything was written so callers know to add a newline.
		if (pendingHead == null) {
			return false;
		}
			
		out.write(pendingHead.toString());

		out.write(SvgUtils.transformAttr(pendingTransform));

		// Vertical runs put every glyph at x 0 and use the stored positions as y values;
		// horizontal runs list the positions as x values.
		if (pendingPos.vertical ) {
			out.write(" x=\"");
			for (int i = 0; i < pendingX.size(); i++) {
				if (i > 0) {
					out.write(' ');
				}
				out.write('0');
			}
			out.write("\"");
			
			out.write( " y=\"");
			for (int i = 0; i < pendingX.size(); i++) {
				if (i > 0) {
					out.write(' ');
				}
				out.write(SvgUtils.PRECISE_FORMAT.format (pendingX.get(i).doubleValue()));
			}
			out.write("\"");
		} else {
			out.write(" x=\"");
			for (int i = 0; i < pendingX.size(); i++) {
				if (i > 0) {
					out.write(' ');
				}
				
				out.write(SvgUtils.PRECISE_FORMAT.format (pendingX.get(i).doubleValue()));
			}
			out.write("\"");
		}
		out.write(">");
		
		// Filter out characters that cause trouble in the output
		String safeString = pendingText.replaceAll("\uFFFE", "");
		safeString = safeString.replaceAll("\uFFFF", "");
		safeString = safeString.replaceAll("\uD83C", "");
		out.write(StringUtils.escapeXml(safeString));
		out.write("</text>");
	
		
		out.write("</g>");
		
		// Clearing pendingHead marks the buffer empty; pendingPos and pendingTransform are
		// overwritten on the next run.
		pendingHead = null;
		pendingText = null;
		pendingX = null;
		
		return true;
	}

	
	/**
	 * Writes content for a FormXObject, using g elements for the clip-path and
	 * the form matrix.
	 * 
	 * @param op
	 */
	@Override
	protected void processShading(XObjectOperator op) throws PDFException {
		// Writes a form object as two nested groups, the outer one for the clip and the inner one
		// for the current matrix combined with the form's matrix, then runs a child writer over
		// the form's operators.
		try {
			writeIndent("\n<!-- FormXObject Start -->\n");
			openClip();
	
			out.write("<g clip-path=\"url(#clip" + clipInfo.clipId + ")\"");
			// Only transparency groups get blend style and opacity on the outer group.
			if (op.getXObject().isGroup()) {
				writeBlendMode();
				
				AlphaOperator fillAlpha = graphicsState.fillAlpha;
				
				writeOpacity (fillAlpha, "opacity");
			}
			out.write(">");
			
			writeNewline();
	
			AffineTransform transform = new AffineTransform(graphicsState.transform);
			transform.concatenate(op.getXObject().getMatrix());
			out.write("<g" + SvgUtils.transformAttr(transform));
			out.write(">");
			writeNewline();
			
			GraphicsState child = this.graphicsState.copy();
			// The child starts with an identity matrix because the inner group already carries the
			// transformation, and its clip is the form's bounding box in form space.
			child.transform = new AffineTransform ();
			child.clip = new GeneralPath(op.getXObject().getBBox());
	
			if (op.getXObject().isGroup()) {
				// For groups, alpha, soft mask and the font field are cleared in the child so the
				// child's elements do not receive them again after they were applied on the outer
				// group.
				child.fillAlpha = null;
				child.strokeAlpha = null;
				child.softMask = null;

				child.font = null;
			}
	
			// The child shares output, id counter and fonts with this writer and copies its
			// outline and hidden-text flags; its own processOperators flushes its buffered text
			// before the closing tags are written.
			SvgContentWriter gw = new SvgContentWriter(child, pageIndex, out, idCounter, fonts, options, idPrefix, watermark);
			gw.outlineMode = this.outlineMode;
			gw.hiddenText = this.hiddenText;
			gw.processOperators(op.getXObject().getOperators());

			out.write("</g></g>");
			writeIndent("\n<!-- FormXObject End -->\n");
		} catch (IOException e) {
			throw new PDFException ("Error writing output", e); 
		}
	}

	
	/**
	 * Handle a sequence of content operators. Extended to flush any buffered text
	 * prior to ending the content stream.
	 */
	@Override
	protected void processOperators(List<ContentOperator> ops) throws PDFException {
		// Flushing here guarantees that the last buffered text run of each operator list is
		// written before the caller closes enclosing groups.
		super.processOperators(ops);

		try {
			if (flushText()) {
				writeNewline();			
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	
	/**
	 * See if clip changed from last update, and write a clip definition if so.
	 * 
	 * @throws PDFException 
	 * @throws IOException 
	 */
	private void openClip() throws IOException, PDFException  {
		// A new clipPath is written only when the clip differs from the last one written; e.g.
		// prefix "3" and counter 41 give id "3-42" and element id "clip3-42".
		if (!shapesEqual(graphicsState.clip, clipInfo.clipShape)) {
			idCounter.getAndIncrement();
			String clipId = idPrefix + "-" + idCounter.get(); 
	
			// Buffered text references the old clip id in its head, so it is written out before
			// the new clipPath definition.
			if (flushText()) {
				writeNewline();
			}

			writeIndent("\t\t\t");		
			out.write("<clipPath id=\"clip" + clipId + "\">");
			out.write("<path");

			// Clip data is written in device space, the same space as paths from drawClipPath.
			SvgUtils.writePathData(out, graphicsState.clip, false);

			out.write("/>");
			out.write("</clipPath>");
			writeNewline();
			clipInfo = new ClipInfo(graphicsState.clip, clipId);
		}
	}
	
	
	/**
	 * Two shapes are equal when equals says so, or when their path iterators yield the same
	 * segment types with identical coordinates and both end at the same time; close segments
	 * compare no points.
	 */
	static boolean shapesEqual(Shape a, Shape b) {
		if (a.equals(b)) {
			return true;
		}
		
		boolean result = true;
		
		double ptarray1[] = new double[6];
		double ptarray2[] = new double[6];

		PathIterator pi1 = a.getPathIterator(null);
		PathIterator pi2 = b.getPathIterator(null);

		while (!pi1.isDone() && !pi2.isDone()) {
			int seg1 = pi1.currentSegment(ptarray1);
			int seg2 = pi2.currentSegment(ptarray2);

			if (seg1 != seg2) {
				result = false;
				break;
			}
			
			int pcount = 0;
			
			switch(seg1) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				pcount = 2;
				break;
			case PathIterator.SEG_CUBICTO:
				pcount = 6;
				break;
			case PathIterator.SEG_QUADTO:
				pcount = 4;
				break;
			}
			
			if (pcount > 0) {
				for(int pi = 0; pi < pcount; pi++) {
					if(ptarray1[pi] != ptarray2[pi]) {
						result = false;
						break;
					}
				}
			}
			
			if (!result) {
				break;
			}
			pi1.next();
			pi2.next();
		}
		
		if(pi1.isDone() != pi2.isDone()) {
			result = false;
		}
		
		return result;
	}
	
	
	/*
	 * Write a concrete path to the output stream as a single <path .../> element.
	 */
	private void writePath(Shape shape, PathPaintOperator op, String clip /* url */) throws PDFException, IOException {
		// Writes one path element; a fill is suppressed with fill none, and in outline mode stroke
		// attributes are left out entirely.
		out.write("<path");
		if (clip != null) {
			// Clip had better already be defined for this config!
			out.write(" clip-path=\"url(#" + clip + ")\"");
		}	

		if (!op.isFill()) {
			out.write(" fill=\"none\"");
		} else {
			writeFill(op);
		}

		if (!outlineMode) {
			if (op.isStroke()) {
				writeStroke(op);
			} else {
				out.write(" stroke=\"none\"");
			}
		}
		
		writeBlendMode();

		SvgUtils.writePathData(out, shape, outlineMode);
		out.write("/>");
	}


	/**
	 * Collects soft-mask and blend-mode styles into one style attribute and writes nothing when
	 * neither applies.
	 */
	private void writeBlendMode() throws IOException {
		StringBuilder styles = new StringBuilder();

		if (graphicsState.softMask != null) {
			SoftMask csoft = graphicsState.softMask.getMask();
			if (csoft != null) {
				PdfReference softRef = csoft.getGroup();
				if (softRef != null) {
					// The mask id follows the pattern writeMasks uses, mask_, page index, object
					// number and generation, so the reference resolves when the mask entry was
					// collected for this page index.
					styles.append("mask: url(#mask_" + pageIndex + "_" + softRef.getObjectNumber() + "_" + softRef.getGeneration() + ");");
				}
			}
		}
		
		if (graphicsState.font != null) {
			String blend = graphicsState.font.getBlendMode();

			// Known blend-mode names map to CSS mix-blend-mode values in lower case with hyphens;
			// unknown names add no style.
			if (blend != null && !blend.equalsIgnoreCase("Normal")) {
				if ("Normal".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: normal;");
				else if ("Multiply".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: multiply;");
				else if ("Screen".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: screen;");
				else if ("Overlay".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: overlay;");
				else if ("Darken".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: darken;");
				else if ("Lighten".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: lighten;");
				else if ("ColorDodge".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: color-dodge;");
				else if ("ColorBurn".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: color-burn;");
				else if ("HardLight".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: hard-light;");
				else if ("SoftLight".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: soft-light;");
				else if ("Difference".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: difference;");
				else if ("Exclusion".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: exclusion;");
				else if ("Hue".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: hue;");
				else if ("Saturation".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: saturation;");
				else if ("Color".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: color;");
				else if ("Luminosity".equalsIgnoreCase(blend))
					styles.append("mix-blend-mode: luminosity;");
			}

		}
		
		if (styles.length() > 0) {
			out.write(" style=\"" + styles.toString() + "\"");
		}
	}


	private void writeOpacity (AlphaOperator alpha, String attrib) throws IOException {
		// Opacity is written only below 1; null alpha or full opacity rely on the SVG default.
		if (alpha != null && alpha.getAlpha() < 1.0f) {
			out.write(" " + attrib + "=\"" + SvgUtils.PRECISE_FORMAT.format(alpha.getAlpha()) + "\"");
		}		
	}
	
	
	/**
	 * Used when a fill or stroke paint is a shading: fills are rasterized over the intersection of
	 * shape and clip, and strokes with shading paint produce no output.
	 */
	private void writeShape(Shape shape, PathPaintOperator op, String clip /* url */)
		throws PDFException, IOException {
		
		if (op.isFill()) {
			if (graphicsState.fillColorSpace instanceof Shading) {
				Area gradientClip = new Area (graphicsState.clip);
				gradientClip.intersect(new Area(shape));
				Rectangle bounds = gradientClip.getBounds();
				if (bounds.width > 0 || bounds.height > 0) {
					try {
						AffineTransform inv = ((Shading)graphicsState.fillColorSpace).getMatrix ();
						
						BufferedImage image = ((Shading)graphicsState.fillColorSpace).render (bounds, inv, inv.createInverse ());
	
						// The clip is narrowed to shape and clip on a pushed copy of the state, so
						// writeImageElement's openClip writes a clipPath for that intersection,
						// and popState restores the previous clip afterwards.
						pushState ();
						Area clip1 = new Area (shape);
						clip1.intersect (new Area (graphicsState.clip));
						graphicsState.clip = clip1;
						writeImageElement("gradient", image, AffineTransform.getTranslateInstance(bounds.x, bounds.y)); 
						popState ();
					} catch (NoninvertibleTransformException e) {
						LicenseValidator.logThrowable (e);
						throw new PDFException ("Invalid gradient transform.", e);
					}
				}
			} else {
				out.write("<path");
				if (clip != null) {
					out.write(" clip-path=\"url(#" + clip + ")\"");
				}
				writeFill(op);	
				SvgUtils.writePathData(out, shape, false);
				out.write("/>");
			}
		}

		if (op.isStroke()) {
			
			if (graphicsState.strokeColorSpace instanceof Shading) {
				// No SVG output
				LicenseValidator.debugPrint("Stroke shape with shading paint: Not implemented yet.");
			} else {
				out.write("<path");
				if (clip != null) {
					out.write(" clip-path=\"url(#" + clip + ")\"");
				}
				writeStroke(op);
				out.write(" fill=\"none\"");	
				SvgUtils.writePathData(out, shape, false);
				out.write("/>");
			}
		}
	}
	
	
	/**
	 * Write fill-specific values as attributes of the current element.
	 * 
	 * @param op
	 */
	private void writeFill(PathPaintOperator op) throws IOException {		
		// Winding rule 0 selects evenodd; any other rule keeps the SVG default nonzero.
		if (op.getWindingRule() == 0) {
			out.write(" fill-rule=\"evenodd\"");
		}

		// Outline mode draws the fill area as a 1-unit stroke in the fill color and leaves it
		// unfilled.
		if (outlineMode) {
			out.write(" stroke=\"" + SvgUtils.colorHex(graphicsState.fillColorSpace.getColor()) + "\" stroke-width=\"1\" ");
			out.write(" fill=\"none\"");
		} else {
			// With painting disabled no fill color is written, so the element inherits it; Painter
			// fills reference the pattern id that writePatterns defines under the same key.
			if (paintEnabled) {
				if (graphicsState.fillColorSpace instanceof Painter) {
					out.write(" fill=\"url(#" + PatternCollector.patternKey((Painter)graphicsState.fillColorSpace) + ")\"");
				} else {
					out.write(" fill=\"" + SvgUtils.colorHex(graphicsState.fillColorSpace.getColor()) + "\"");				
				}
			}

			AlphaOperator fillAlpha = graphicsState.fillAlpha;
			
			if (fillAlpha != null && fillAlpha.getAlpha() < 1.0f) {
				out.write(" fill-opacity=\"" + SvgUtils.PRECISE_FORMAT.format(fillAlpha.getAlpha()) + "\"");				
			}
		}
	}


	/**
	 * Write stroke values as attributes of the given element. No side effects.
	 * 
	 * @param op
	 */
	private void writeStroke(PathPaintOperator op) throws IOException {
		// Stroke color is written only while painting is enabled; the width comes from
		// SvgUtils.strokeWidth, which also receives the minimum width option.
		if (paintEnabled) {
			out.write(" stroke=\"" + SvgUtils.colorHex(graphicsState.strokeColorSpace.getColor()) + "\"");
		}

		if (graphicsState.stroke != null) {
			String wd = SvgUtils.strokeWidth(graphicsState, options.getMinStrokeWidth());
			out.write(" stroke-width=\"" + wd + "\"");
		}

		if (graphicsState.fillRenderingIntent != null) {
			switch (graphicsState.fillRenderingIntent.intValue()) {
			case BasicStroke.CAP_ROUND:
				out.write(" stroke-linecap=\"round\"");
				break;

			case BasicStroke.CAP_SQUARE:
				out.write(" stroke-linecap=\"square\"");
				break;
			}
		}

		if (graphicsState.strokeRenderingIntent != null) {
			switch (graphicsState.strokeRenderingIntent.intValue()) {
			case BasicStroke.JOIN_ROUND:
				out.write(" stroke-linejoin=\"round\"");
				break;

			case BasicStroke.JOIN_BEVEL:
				out.write(" stroke-linejoin=\"bevel\"");
				break;
			}
		}

		if (graphicsState.strokeRenderingIntent == null || graphicsState.strokeRenderingIntent.intValue() == BasicStroke.JOIN_MITER) {
			// 4 is the SVG default for miter limit.
			float limit = (float) graphicsState.miterLimit;

			// A miter limit of 4 or 0 is not written.
			if (limit != 4 && limit != 0) {
				out.write(" stroke-miterlimit=\"" + SvgUtils.PRECISE_FORMAT.format(limit) + "\"");
			}
		}

		float[] dashes = graphicsState.colorComponents;

		if (dashes != null && dashes.length > 0) {
			// Write out dash pattern as a string of values separated by a single space.
			out.write(" stroke-dasharray=\"");

			boolean first = true;
			for (float lf : dashes) {
				if (first) {
					first = false;
				} else {
					out.write(" ");
				}
				out.write(SvgUtils.PRECISE_FORMAT.format(lf));
			}
			out.write("\"");

			// Optional dash offset
			if (graphicsState.lineWidth != 0) {
				out.write(" stroke-dashoffset=\"" + SvgUtils.PRECISE_FORMAT.format(graphicsState.lineWidth) + "\"");
			}
		}
	}

	
	/**
	 * Flag to suppress painting (used for masks and patterns).
	 */
	private boolean paintEnabled = true;
	

	/**
	 * Page index of the content being drawn; it forms part of soft-mask ids and is passed on to
	 * child writers.
	 */
	private int pageIndex;
	/**
	 * Shared generator for unique SVG ids.
	 */
	private AtomicInteger idCounter;
	/**
	 * Globally unique id prefix for duplicate id avoidance.
	 */
	private String idPrefix;

	
	/**
	 * Writes the indent only in readable mode and turns a write failure into PDFException, unlike
	 * the static writeIndentIf.
	 */
	private void writeIndent(String prefix) throws PDFException {
		try {
			if (readable) {
				out.write (prefix);
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}
	
	
	private void writeNewline() throws PDFException {
		try {
			if (readable) {
				out.write('\n');
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Writes out the newline only when outputting readable text.
	 * 
	 * @param out
	 * @param readable
	 * @throws IOException
	 */
	private static void writeLineBreak(Writer out, boolean readable) throws IOException {
		if (readable) {
			out.write("\n");
		}
	}


	/**
	 * Write out indent string only for printable files
	 * 
	 * @param out
	 * @param isReadable
	 * @throws IOException
	 */
	private static void writeIndentIf(String s, Writer out, boolean isReadable) throws IOException {
		if (isReadable) {
			out.write (s);
		}
	}
	
	
	private boolean hiddenText = false;			// If true, write text in transparent color
	private boolean combineText = true;			// Combine consecutive text runs on the same baseline
	
	/**
	 * Set to true in outline mode (rendering path mode only)
	 */
	private boolean outlineMode = false;

	/**
	 * Clip used when the clip is extended: large enough that no content is cut off.
	 */
	private static final Rectangle2D UNBOUNDED_CLIP = new Rectangle2D.Double(-1.0e5, -1.0e5, 2.0e5, 2.0e5);

	/**
	 * When extendClip is true, the initial clip (such as a Type 3 font bounding box) is replaced
	 * by an unbounded one, so content drawn outside it is not cut off.
	 */
	public void setExtendClip(boolean extendClip) {
		// Passing false leaves the current clip as it is; the replacement only matters if made
		// before rendering, since openClip reads the clip at each draw.
		if (extendClip) {
			graphicsState.clip = new GeneralPath(UNBOUNDED_CLIP);
		}
	}
	
	/**
	 * Writes a comment with the product version and, when available, the build number.
	 * 
	 * @param out
	 * @param isReadable
	 * @throws IOException
	 */
	private static void writeGenerator(Writer out, boolean isReadable) throws IOException {
		// The comment always has the product version; the build number comes from the
		// QBuild-Number manifest attribute of the jar holding PDFWeb, and any failure to read it
		// just leaves it out.
		if (isReadable) out.write("\t");
		out.write("<!-- " + PDFWeb.getVersion());
		
		try {
			URL url = PDFWeb.class.getProtectionDomain().getCodeSource().getLocation();
			JarFile jarFile = new JarFile(new File(url.toURI()));
			String buildNumber = jarFile.getManifest().getMainAttributes().getValue("QBuild-Number");
			jarFile.close();
			if (buildNumber != null) {
				out.write(", Build #" + buildNumber);
			}
		} catch (Exception e) {
			// No build number available
		}
		
		out.write(" -->");
		if (isReadable) {
			out.write("\r\n");
		}
	}
	
	/**
	 * Writes a single page as a complete SVG document.
	 * 
	 * @param page
	 * @param options
	 * @param links
	 * @param out
	 * @throws IOException
	 * @throws PDFException
	 */
	public static void writePage(IPDFPage page,
		SVGOptions options, LinkRegistry links, Writer out) throws IOException, PDFException {
		
		// Page width and height are truncated to whole points, and the page border adds 2 to each.
		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		
		String xmlHeader = SvgUtils.xmlHeader(out);
		double width = (int) shownWidth(page);
		double height = (int) shownHeight(page);
		
		if (options.getPageBorder()) {
			width += 2; // Allocate space for both page border lines
			height += 2;
		}
		
		String widthStr = (SvgUtils.PRECISE_FORMAT.format(width) + "pt"); 
		String heightStr = (SvgUtils.PRECISE_FORMAT.format(height) + "pt");
		int maxX = -1;
		int maxY = -1;
		String maxXString = options.getExtraOption("maxX");
		
		if (maxXString != null && maxXString.length() != 0) {
			maxX = Integer.parseInt(maxXString);
		}
		String maxYString = options.getExtraOption("maxY");
		
		if (maxYString != null && maxYString.length() != 0) {
			maxY = Integer.parseInt(maxYString);
		}
		double scale = 1.0;
		// With limits set, the size is multiplied by 1.3333 and truncated, and the smaller limit
		// ratio becomes the scale, e.g. 612 by 792 gives 816 by 1055; maxX 408 gives scale 0.5 and
		// a size of 408px by 527.5px.
		int width2 = (int)(width * 1.3333);
		int height2 = (int)(height * 1.3333);
		double scaleX = 1.0;
		double scaleY = 1.0;
		if (maxX != -1 || maxY != -1) { 
			if (maxX != -1) {
				if (maxX < width2) {
					scaleX = (double)maxX / (double)width2;
				}
			}
			
			if (maxY != -1) {
				if (maxY < height2) {
					scaleY = (double)maxY / (double)height2;
				}
			}
		
			if (scaleX < scaleY) {
				scale = scaleX;
			} else {
				scale = scaleY;
			}
			widthStr = SvgUtils.PRECISE_FORMAT.format(scale * width2) + "px";
			heightStr = SvgUtils.PRECISE_FORMAT.format(scale * height2) + "px";
		}
		
		// FitPage sets both sizes to 100%; FitWidth puts extra attributes inside the height
		// string, whose embedded quotes close the height value and add a style with a bottom
		// padding of 100 times height over width percent, e.g. about 129.4% for 612 by 792.
		if (options.getZoomMode() == SVGOptions.ZoomMode.FitPage) {
			widthStr = "100%";
			heightStr = "100%";
		} else if (options.getZoomMode() == SVGOptions.ZoomMode.FitWidth) {
			widthStr = "100%";

			double ratio = 100*height/width;
			heightStr = "1px\" style=\"padding-bottom:" + ratio + "%; overflow:auto\" preserveAspectRatio=\"xMidYMin slice";
		}
		
		GraphicsState gs = new GraphicsState ();
		// Each call uses a fresh font registry, so names are assigned only for fonts of this page.
		FontRegistry fonts = new FontRegistry (gs);

		// Masks and patterns are written outside the page root.
		HashSet<MaskCollector.MaskEntry> maskEntries = new HashSet<MaskCollector.MaskEntry>();
		HashSet<PatternCollector.PatternEntry> patternEntries = new HashSet<PatternCollector.PatternEntry>();
		collectPage(page, fonts, options, maskEntries, patternEntries);
		fonts.assignNames(options, page.getPageIndex());
	
		out.write(xmlHeader);
		
		if (readable) out.write("\r\n");
		
		String widthH = "";
		// heightStr is never empty on these paths, so the height attribute is always written.
		if (!StringUtil.isEmpty((Object) heightStr) ) {
			widthH = " height=\"" + heightStr + "\"";
		}
		
		out.write("<svg id=\"solvalio_document\" width=\"" + widthStr + "\"" + widthH +
        " version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"); 
				
		if (readable) out.write("\r\n");
		
		writeGenerator (out, readable);
		
		writeIndentIf("    ", out, readable);
		out.write("<style>title p { display: block; }</style>");
		writeLineBreak(out, readable);
		
		AtomicInteger idCounter = new AtomicInteger(0);

		// Write out collected fonts.
		if ((fonts.getFontEntries().size() != 0) && options.getFontPlan() != SVGOptions.FontPlan.NoFonts) {
			switch (options.getFontFormat()) {
			case SVG:
				SvgFontWriter2.writeFontDefs(out, fonts);
				break;
			case WOFF1:
			case TrueType:
				SvgFontWriter.writeFontFaces(out, fonts, options, page.getPageIndex(), true);
				break;
			default:
				break;
			}
			Type3FontWriter.writeType3Fonts(out, fonts, idCounter, page.getPageIndex(), readable);
		}

		boolean needsWatermarking = DocumentUtils.needsWatermark((PDFDocumentBase) page.getIDocument());
		
		// Masks and patterns are defined before page content, so the url references written during
		// rendering point at existing ids.
		writeMasks(maskEntries, out, options, idCounter, fonts, needsWatermarking);
		
		writePatterns(patternEntries, out, options, idCounter, fonts);
		
		// Write out the page selection root.
		writeIndentIf("    ", out, readable);
		// The scale computed from the size limits is applied to the whole page through this
		// group's matrix.
		out.write("<g id=\"solvalio_viewxform\" transform=\"matrix(" + SvgUtils.PRECISE_FORMAT.format(scale) + " 0 0 " +
				SvgUtils.PRECISE_FORMAT.format(scale) + " 0 0" + ")\">");
		writeLineBreak(out, readable);
		
		writePageContent (page, options, out, 0, fonts, links, idCounter);
		
		writeIndentIf("    ", out, readable);
		out.write("</g>");	// Document root
		writeLineBreak(out, readable);
		out.write("</svg>"); // close page root
		
		writeLineBreak(out, readable);


		out.flush();
	}
	
	/**
	 * Writes the selected pages of a document as a single SVG document.
	 * 
	 * @param doc
	 * @param options
	 * @param links
	 * @param out
	 * @param selectedPages 1-based page numbers, or null for all pages
	 * @throws IOException
	 * @throws PDFException
	 */
	public static void writeDocument(IPDFDocument doc, 
		SVGOptions options, LinkRegistry links, Writer out, 
		List<Integer> selectedPages) throws IOException, PDFException {
		
		// A null selection means all pages, numbered from 1 to the page count.
		if (selectedPages == null) {
			selectedPages = new ArrayList<Integer>();
			for (int i = 1; i <= doc.getPageCount(); i++) {
				selectedPages.add(i);
			}
		}

		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		
		double doublePageGap = 0D;
		if (options.getPageBorder()) {
			// Page height is increased by twice the page border line width
			doublePageGap += 2;
		}

		String xmlHeader = SvgUtils.xmlHeader(out);

		// Masks and patterns are written outside the page roots.
		HashSet<MaskCollector.MaskEntry> maskEntries = new HashSet<MaskCollector.MaskEntry>();
		HashSet<PatternCollector.PatternEntry> patternEntries = new HashSet<PatternCollector.PatternEntry>();

		FontRegistry fonts = new FontRegistry(new GraphicsState());
		double width = 0;
		double height = 0;
		
		// All selected pages are scanned before anything is written; the document width is the
		// widest page and the height sums pages plus gaps, e.g. 792 and 612 high pages give 792 +
		// 7 + 612 = 1411.
		for (Integer pageno : selectedPages) {
			IPDFPage page = doc.getIPage(pageno - 1); 
			collectPage(page, fonts, options, maskEntries, patternEntries);
			
			double pageWidth = (int) shownWidth(page);
			double cropHeight = (int) shownHeight(page);

			// Use the widest page for the document width
			if (options.getPageBorder()) {
				pageWidth += 2; // Allocate space for both page border lines
				cropHeight += 2;
			}
			
			if (pageWidth > width) {
				width = pageWidth;
			}
			
			if (height > 0) {
				height += pageGap;
			}
			
			height += cropHeight;
		}
		
		String widthStr = SvgUtils.PRECISE_FORMAT.format(width) + "pt";
		String heightStr = SvgUtils.PRECISE_FORMAT.format(height) + "pt";
		
		// Fonts are named once for the whole document, with page index 0.
		fonts.assignNames(options, 0);
		
		out.write(xmlHeader);
		
		if (readable) out.write("\r\n");
		
		out.write("<svg id=\"solvalio_document\" width=\"" + widthStr + "\" height=\"" + heightStr + "\"" +
				" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">");
		
		if (readable) out.write("\r\n");
		
		writeGenerator (out, readable);
		
		AtomicInteger idCounter = new AtomicInteger(0);

		// Write out collected fonts.
		if ((fonts.getFontEntries().size() != 0) && options.getFontPlan() != SVGOptions.FontPlan.NoFonts) {
			switch (options.getFontFormat()) {
			case SVG:
				SvgFontWriter2.writeFontDefs(out, fonts);
				break;
			case WOFF1:
			case TrueType:
				SvgFontWriter.writeFontFaces(out, fonts, options, 0, true);
				break;
			default:
				break;
			}
			Type3FontWriter.writeType3Fonts(out, fonts, idCounter, 0, readable);
		}

		boolean needsWatermarking = DocumentUtils.needsWatermark((PDFDocumentBase) doc);
		
		writeMasks(maskEntries, out, options, idCounter, fonts, needsWatermarking);
		
		writePatterns(patternEntries, out, options, idCounter, fonts);
		
		int currentHeight = 0;
		for (Integer pageno : selectedPages) {
			int pageIndex = pageno - 1;
			IPDFPage page = doc.getIPage(pageIndex);
			
			// Write out the page selection root.
			if (readable) out.write("    ");
			out.write("<g id=\"solvalio_viewxform_p" + pageIndex + "\" transform=\"matrix(" + SvgUtils.PRECISE_FORMAT.format(1L) + " 0 0 " +
					SvgUtils.PRECISE_FORMAT.format(1L) + " 0 0)\">");
			if (readable) out.write("\r\n");
			
			writePageContent (page, options, out, currentHeight, fonts, links, idCounter);
			
			if (readable) out.write("    ");
			out.write("</g>");
			if (readable) out.write("\r\n");
			
			// Distance to start of the next page = page start + page size + page gap.
			double cropHeight = (int) shownHeight(page) + doublePageGap;
			currentHeight = (int) ((int)(currentHeight + cropHeight) + pageGap);
		}
		
		out.write("</svg>");
		if (readable) out.write("\r\n");


		out.flush();
	}
	
	/**
	 * Writes every page to its own file, page_ plus the zero-based index plus .svg, and all fonts
	 * to one shared fonts.css; all pages are scanned before any file is written so the stylesheet
	 * covers every page.
	 */
	public static void writeDocumentPages(IPDFDocument doc, SVGOptions options, LinkRegistry links, SvgOutput output) throws PDFException, IOException {
		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		
		HashSet<MaskCollector.MaskEntry> maskEntries = new HashSet<MaskCollector.MaskEntry>();
		HashSet<PatternCollector.PatternEntry> patternEntries = new HashSet<PatternCollector.PatternEntry>();
		FontRegistry fonts = new FontRegistry(new GraphicsState());

		for (int i = 0; i < doc.getPageCount(); ++i) 
			collectPage(doc.getIPage(i), fonts, options, maskEntries, patternEntries);
		
		fonts.assignNames(options, 0);
		
		// Write the fonts of all pages in their own CSS
		if (fonts.getFontEntries().size() != 0) {
			// The stylesheet is written with fresh options that carry only the Readable setting.
			SVGOptions svgOptions = new SVGOptions();
		
			if (readable)
				svgOptions.setExtraOption("Readable", "true");

			Writer cssWriter = output.createWriter("fonts.css");
			SvgFontWriter.writeFontFaces(cssWriter, fonts, svgOptions, 0, false);
			output.close(cssWriter);
		}
		
		String xmlHeader = "<?xml version='1.0' encoding='UTF-8'?>";
		// One id counter serves all page files, so ids differ across pages.
		AtomicInteger idCounter = new AtomicInteger(0);
		boolean needsWatermarking = DocumentUtils.needsWatermark((PDFDocumentBase) doc);
		
		for (int i = 0; i < doc.getPageCount(); ++i) {
			IPDFPage page = doc.getIPage(i);
			Writer out = output.createWriter("page_" + i + ".svg");
			out.write(xmlHeader);
			if (readable)
				out.write("\r\n");
			// Unlike writePage and writeDocument, the size here is not truncated to whole points.
			double width = shownWidth(page);
			double height = shownHeight(page);
			String widthStr = (SvgUtils.PRECISE_FORMAT.format(width) + "pt"); 
			String heightStr = (SvgUtils.PRECISE_FORMAT.format(height) + "pt");

			out.write("<svg id=\"topSvg\" width=\"" + widthStr + "\"" + " height=\"" + heightStr + "\"" +
					" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">");
			if (readable)
				out.write("\r\n");
			
			// Pages pull in the shared font stylesheet with an import rule when any fonts were
			// collected.
			if (fonts.getFontEntries().size() > 0) {
				out.write("<style>");
				if (readable)
					out.write("\r\n");

				out.write("\t@import url(fonts.css);");
				if (readable)
					out.write("\r\n");
				
				out.write("</style>");
				if (readable)
					out.write("\r\n");
			}
			
			// Masks are collected again for each page and written into that page's own file.
			MaskCollector mc = new MaskCollector(page.getCropBox(), page.getPageIndex());
			mc.collect(((BasePage) page).getContents(PDFErrorHandling.isThrowParseException()));

			writeMasks(mc.masks, out, options, idCounter, fonts, needsWatermarking);

			PatternCollector pc = new PatternCollector(page.getCropBox(),page.getPageIndex(), fonts);
			pc.collect(((BasePage) page).getContents(PDFErrorHandling.isThrowParseException()));
			writePatterns(patternEntries, out, options, idCounter, fonts);
			writePageContent(page, options, out, 0, fonts, links, idCounter);
			out.write("</svg>");
			
			if (readable)
				out.write("\r\n");
			
			output.close(out);
		}
	}
	
	/**
	 * Prepares a page for writing: generates appearances for annotations lacking one, registers
	 * fonts used by content and, when shown, by annotations and fields, and adds mask and pattern
	 * entries to the shared sets.
	 */
	private static void collectPage (IPDFPage page, FontRegistry fonts, SVGOptions options, 
			HashSet<MaskCollector.MaskEntry> maskEntries, HashSet<PatternCollector.PatternEntry> patternEntries) throws PDFException {
		// Make sure every annotation has an appearance
		for (Annotation annot : page.getAnnotations()) {
			PdfAnnotation pdfFWAnot = (PdfAnnotation) annot;
			if (pdfFWAnot.getAppearance() == null )
			{
				pdfFWAnot.setNeedsAppearance(true);
				pdfFWAnot.generateAppearance();
			}
		}
		
		// Content parsing throws or tolerates errors as PDFErrorHandling dictates.
		List<ContentOperator> pageContents = ((BasePage) page).getContents(PDFErrorHandling.isThrowParseException());

		// Pre-process the page to obtain needed font info, mask and pattern data.
		fonts.collect(pageContents, true);

		if (options.getDisplayAnnotations() || options.getDisplayFields())
		{
			AnnotationSvgWriter.scanAnnotationFonts(fonts, page);
		}

		MaskCollector mc = new MaskCollector(page.getCropBox(), page.getPageIndex());
		mc.collect(pageContents);
		maskEntries.addAll(mc.masks);

		PatternCollector pc = new PatternCollector(page.getCropBox(),page.getPageIndex(), fonts);
		pc.collect(pageContents);
		// The sets merge entries collected from all scanned pages, so entries that are equal by
		// their equals method are written once.
		patternEntries.addAll(pc.patterns);
	}
		
	/**
	 * Write out a mask definition for each collected mask entry.
	 * 
	 * @param maskEntries
	 * @param out
	 * @param options
	 * @throws IOException
	 */
	private static void writeMasks(HashSet<MaskCollector.MaskEntry> maskEntries,Writer out, SVGOptions options, AtomicInteger idCounter,
		FontRegistry fonts, boolean needsWatermarking) throws IOException, PDFException {
		
		// Writes nothing when there are no masks; otherwise one defs block holds a mask element
		// per entry, each with a group transformed by the mask form's matrix.
		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		if (maskEntries.size() == 0) {
			return;
		}
		out.write("<defs>\n");
		for (MaskCollector.MaskEntry me : maskEntries) {
			if (readable) out.write("\t");
			out.write("<mask id=\"" + "mask_" + me.index + "_" + me.ref.getObjectNumber() + "_" + me.ref.getGeneration() + "\">\n");

			FormXObject xo = me.mask.getSource();
			if (readable) out.write("\t\t");
			out.write("<g" + SvgUtils.transformAttr(xo.getMatrix())
			+ " >\n");

			GraphicsState gs = new GraphicsState();
			
			// Clip to the mask shape transformed into form space, limited to the bbox.
			gs.clip = xo.getBBox();
			try {
				gs.clip = StringUtil.intersectShapes (xo.getMatrix().createInverse().createTransformedShape(me.shape), xo.getBBox());				
			} catch(NoninvertibleTransformException ex) {
				//Can't render with invalid transformation
			}
			
			// The mask index serves as id prefix so clip ids inside masks stay apart from those of
			// other masks.
			SvgContentWriter svgout = new SvgContentWriter(gs, me.index, out, idCounter, fonts, options, Integer.toString(me.index), needsWatermarking);

			svgout.options = options;
			svgout.outlineMode = false;		// Must be false to render this
			try {
				svgout.processOperators(xo.getOperators());
			} catch (Throwable t) {
				t.printStackTrace();
			}

			if (readable) out.write("\t\t");			
			out.write("</g>\n");
			
			if (readable) out.write("\t");			
			out.write("</mask>\n");
		}
		out.write("</defs>\n");
	}
	
	
	private static void writePatterns(HashSet<PatternCollector.PatternEntry> patternEntries, Writer out, SVGOptions options, AtomicInteger idCounter, 
		FontRegistry fonts) throws IOException, PDFException {
		
		// Each pattern tile takes its position and size from the painter's bounding box and its
		// transform from the painter's matrix.
		if (patternEntries.size() == 0) {
			return;
		}

		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		writeIndentIf("<!-- Start Pattern Definitions -->\n", out, readable);
		
		out.write("<defs>\n");
		
		int viewBoxCount = 0;
		for (PatternCollector.PatternEntry pe : patternEntries) {
			Rectangle2D b = pe.painter.getBBox();
			out.write("<pattern id=\"" + PatternCollector.patternKey(pe.painter) + "\"");
			out.write(" x=\"" + SvgUtils.PRECISE_FORMAT.format(b.getX()) + "\"");
			out.write(" y=\"" + SvgUtils.PRECISE_FORMAT.format(b.getY()) + "\"");
			out.write(" width=\"" + SvgUtils.PRECISE_FORMAT.format(b.getWidth()) + "\"");
			out.write(" height=\"" + SvgUtils.PRECISE_FORMAT.format(b.getHeight()) + "\"");
			out.write(SvgUtils.namedTransformAttr("patternTransform", pe.painter.getMatrix()));
			out.write(" patternUnits=\"userSpaceOnUse\" patterntContentUnits=\"userSpaceOnUse\">");
			writeLineBreak(out, readable);

			List<ContentOperator> ops = pe.painter.getChildren();

			// Render pattern content.
			if (ops != null) {
				// Each pattern's writer gets its own prefix, pc plus a counter, and default
				// options without watermark; its clip is the tile's bounding box.
				String id = "pc" + viewBoxCount++;
				SvgContentWriter svgout = new SvgContentWriter(0, b, out, idCounter, fonts, new SVGOptions(), id, false);
				svgout.renderList(ops, false);
			}
			out.write("</pattern>");
			writeLineBreak(out, readable);
		}

		out.write("</defs>");
		writeLineBreak(out, readable);
		writeIndentIf("<!-- End Pattern Definitions -->\n", out, readable);
	}


	/**
	 * The width of the page as shown, after its rotation (StringUtil.getPageWidth gives it before).
	 */
	private static double shownWidth(IPDFPage page) {
		// Rotations of 90 or 270 degrees swap width and height, e.g. a 612 by 792 page rotated 90
		// is shown 792 wide.
		return page.getPageRotation() % 180 == 0 ? StringUtil.getPageWidth(page) : StringUtil.getPageHeight(page);
	}

	private static double shownHeight(IPDFPage page) {
		return page.getPageRotation() % 180 == 0 ? StringUtil.getPageHeight(page) : StringUtil.getPageWidth(page);
	}

	private static void writeTargets(int pageIndex, LinkRegistry links, SVGOptions options, 
			Writer out) throws IOException, PDFException {
		
		// Each link target of the page becomes an invisible 1pt rectangle that carries the
		// target's id at the target's position; no targets means no group.
		List<LinkTarget> targets = links.getTargets(pageIndex);
		
		if (targets == null || targets.size() == 0) {
			return;
		}
		
		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;
		if (readable) out.write("\t    ");											
		out.write("<g id=\"solvalio_p" + pageIndex + "_targets\">");
		if (readable) out.write("\n");
		
		for (LinkTarget target : targets) {
			if (readable) out.write("\t\t    ");
			out.write("<rect id=\"" + target.getId() + "\" x=\"" + 
					target.getX() + "pt\" y=\"" + target.getY() + "pt\" width=\"1pt\" height=\"1pt\" fill=\"none\" stroke=\"none\"/>");
			if (readable) out.write("\n");
		}
		if (readable) out.write("\t    ");											
		out.write("</g>");
		if (readable) out.write("\n");
	}

	
	private static void writePageContent (IPDFPage page, SVGOptions options, Writer out, double currentHeight, FontRegistry fonts,
			LinkRegistry links, AtomicInteger idCounter) throws IOException, PDFException { 
		// Writes one page as a nested svg at vertical offset currentHeight, holding a border
		// rectangle, link targets and an inner svg whose viewBox is the page size, with rotation,
		// y flip, content, optional hidden-text layer and annotations nested inside.
		boolean readable = (options.getExtraOption("Readable").toLowerCase().equals("true")) ? true : false;

		UnsupportedFeatureLog.setCurrentPage(page.getPageIndex() + 1);
		int pageno = page.getPageIndex();

		double pageBorder = 0.0F;
		double pageShift = 0F;

		double width = (int) shownWidth(page);
		double height = (int) shownHeight(page); 

		double svgHeight = height;
		double svgWidth = width;
		
		// With a border the page grows by 2 points and content is shifted by 1 point right and
		// down, e.g. a 612 page becomes 614 wide.
		if (options.getPageBorder()) {
			// Shift content down and right so that the full border is displayed
			pageBorder = 1.0F;
			pageShift = 1.0F;
			svgHeight += 2;
			svgWidth += 2;		// Allocate space for both page border lines
		}

		String wStr, hStr; 
		if (options.getZoomMode() == SVGOptions.ZoomMode.FitPage) {
			wStr = "100%";
			hStr = "100%";
		} else if (options.getZoomMode() == SVGOptions.ZoomMode.FitWidth) {
			wStr = "100%";
			double ratio = 100*svgHeight/svgWidth;
			hStr = "1px\" style=\"padding-bottom:" + ratio + "%; overflow:auto\" preserveAspectRatio=\"xMidYMin slice";
		} else {
			wStr = SvgUtils.PRECISE_FORMAT.format(svgWidth) + "pt";
			hStr = SvgUtils.PRECISE_FORMAT.format(svgHeight) + "pt";
		}
		
		if (readable) out.write("\t");											
		out.write("<svg id=\"solvalio_page_p" + page.getPageIndex() + "\" class=\"solvalio_page\" y=\"" + 
				SvgUtils.PRECISE_FORMAT.format(currentHeight) + "pt\"" + // y
				" width=\"" + wStr + "\"" + // w
				" height=\"" + hStr + "\"" +
				">");
		if (readable) out.write("\r\n");

		// Page border
		if (readable) out.write("\t    ");			
				
		// The rectangle sits at 0.5 with size minus 1, so a 1pt stroke centered on its edge stays
		// inside the page area, e.g. 613 wide from 0.5 to 613.5 covering 0 to 614; it is written
		// even without a border, only unstroked.
		out.write("<rect class=\"solvalio_pageborder\" x=\"" + SvgUtils.PRECISE_FORMAT.format (0.5) + "pt\" " + 
			"y=\"" + SvgUtils.PRECISE_FORMAT.format (0.5) + "pt\" " + 
			"width=\"" + SvgUtils.PRECISE_FORMAT.format (svgWidth - 1) + "pt\" " +
			"height=\"" + SvgUtils.PRECISE_FORMAT.format (svgHeight - 1) + "pt\" " +
			"fill=\"none\" ");

		if (options.getPageBorder()) {
			out.write("stroke=\"" + defaultColor + "\" stroke-width=\"" + SvgUtils.PRECISE_FORMAT.format (1.0) + "pt\"");
		}

		out.write("/>");
		if (readable) out.write("\r\n");

		writeTargets(page.getPageIndex(), links, options, out);

		if (options.getZoomMode() == SVGOptions.ZoomMode.FitPage) {
			wStr = "100%";
			hStr = "100%";
		} else if (options.getZoomMode() == SVGOptions.ZoomMode.FitWidth) {
			wStr = "100%";
			double ratio = 100*height/width;
			hStr = "1px\" style=\"padding-bottom:" + ratio + "%; overflow:auto\" preserveAspectRatio=\"xMidYMin slice";
		} else {
			wStr = SvgUtils.PRECISE_FORMAT.format(width) + "pt";
			hStr = SvgUtils.PRECISE_FORMAT.format(height) + "pt";
		}

		if (readable) out.write("\t    ");											
		
		// The inner viewBox uses the page size without the border, so one user unit equals one
		// point of page content.
		out.write("<svg class=\"solvalio_pagecontents\" x=\"" + SvgUtils.PRECISE_FORMAT.format(pageBorder) + "pt\" " +
				"y=\"" + SvgUtils.PRECISE_FORMAT.format(pageShift) + "pt\" " +
				"width=\"" + wStr + "\" " +
				"height=\"" + hStr + "\" " +
				"viewBox=\"0 0 " + SvgUtils.PRECISE_FORMAT.format(width) + " " 
					+ SvgUtils.PRECISE_FORMAT.format(height) + "\" " +
				"style=\"isolation: isolate;\" " +
				">");

		
		if (readable) out.write("\r\n");
		
		// Apply the page rotation.
		AffineTransformHolder pageRotation = StringUtil.createRotation(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(), page.getDisplayHeight());
        // The rotation is built from the display size and then shifted by the display origin, so
        // the shown area starts at 0, 0; the group is omitted for an identity transform.
        pageRotation.transform.translate(-page.getDisplayX(), -page.getDisplayY()); 
		
		if (!pageRotation.transform.isIdentity()) {
			if (readable) out.write("\t\t");											
			out.write("<g id=\"solvalio_pagerot_p" + page.getPageIndex() + "\" " + SvgUtils.transformAttr(pageRotation.transform) + ">");
			if (readable) out.write("\r\n");
		}

		// Flip the y axis from PDF to SVG coordinates
		AffineTransform page_flip = new AffineTransform(1, 0, 0, -1, 0, page.getMediaBox().getHeight() + page.getMediaBox().getY());
		if (readable) out.write("\t\t    ");
		// Attributes on this group supply the inherited fill, stroke and line settings for
		// elements that do not write their own.
		out.write("<g class=\"solvalio_contentstream\"" + SvgUtils.transformAttr(page_flip) + " fill=\"black\" stroke=\"black\" stroke-width=\"1\" stroke-linecap=\"butt\" stroke-linejoin=\"miter\" stroke-miterlimit=\"10\">");
		if (readable) out.write("\r\n");
		List<ContentOperator> ops = ((BasePage) page).getContents(PDFErrorHandling.isThrowParseException());

		List<ContentOperator> paintMsgOps = new ArrayList<ContentOperator>();
		// Paint-message operators with a nonzero selection index add extra items, which are drawn
		// after the main content by the same writer and therefore appear on top.
		for (ContentOperator pgo : ops) {
			if (pgo instanceof PaintMessageOperator) {
				PaintMessageOperator pmo = (PaintMessageOperator)pgo;
				if (pmo.getSelectionIndex() != 0) {
					paintMsgOps.addAll(pmo.createPaintItems());
				}
			}
		}

		boolean needsWatermarking = DocumentUtils.needsWatermark((PDFDocumentBase) page.getIDocument());
		SvgContentWriter contents = new SvgContentWriter(pageno, page.getCropBox(), out, idCounter, fonts, options, Integer.toString(pageno), needsWatermarking);
		
		contents.renderItems(ops);
		contents.renderItems(paintMsgOps);
		
		if (readable) out.write("\t\t    ");
		out.write("</g>");

		if (readable) out.write("\r\n");
		
		boolean hiddenText = (options.getExtraOption("OutputHiddenText").toLowerCase().equals("true")) ? true : false;
		// The hidden-text layer runs a second writer over the same operators with hidden-text mode
		// on, so it writes only transparent text, in its own flipped group after the visible
		// content.
		if (hiddenText) {
			// Add a second contents write for the hidden text layer.
			out.write("<g class=\"solvalio_hiddentext\"" + SvgUtils.transformAttr(page_flip) + ">");
			if (readable) out.write("\r\n");
			
			SvgContentWriter contents2 = new SvgContentWriter(pageno, page.getCropBox(), out, idCounter, fonts, options, Integer.toString(pageno), needsWatermarking);
			contents2.hiddenText = true;
			contents2.renderItems(ops);
			
			if (readable) out.write("\r\n");
			
			out.write("</g>");

			if (readable) out.write("\r\n");
		}

		// Annotations are written after all content, inside the rotation group, so they draw above
		// the page content.
		AnnotationSvgWriter.writeAnnotations(page, options, out, fonts, links, idCounter);

		if (!pageRotation.transform.isIdentity()) {
			if (readable) out.write("\t\t");											
			out.write("</g>");
			if (readable) out.write("\r\n");
		}

		if (readable) out.write("\t    ");
		out.write("</svg>");
		if (readable) out.write("\r\n");

		if (readable) out.write("\t");
		out.write("</svg>"); // ending the page root as nested SVG
		if (readable) out.write("\r\n");
	}
	
	/**
	 * With painting disabled, writeFill and writeStroke leave out color attributes, letting
	 * elements inherit their colors.
	 */
	public void setPaintEnabled(boolean b) {
		paintEnabled = b;
	}
}
