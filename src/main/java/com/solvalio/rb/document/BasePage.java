package com.solvalio.rb.document;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontMappings;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.core.text.FontHolder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RenderingHintKeys;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.blend.AlphaFlattener;
import com.solvalio.pdf.io2.OffsetTokenReader;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.ui.PrintRangeSettings;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.OperationRecorder;
import com.solvalio.pdf.render.PageRenderHints;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.regions.PageHitTester;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.PaintMessageOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.textflow.GlyphCollector;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.ShapeCollector;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.util.MultiStreamInput;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public abstract class BasePage implements IPDFPage {

	protected static final FontBase2 watermarkFont = FontMappings.getFontObject("Helvetica", 72.0F, CharEncoding.forName("StandardEncoding"), null);
	protected static final FontBase2 errorFont = FontMappings.getFontObject("Helvetica", 24.0F, CharEncoding.forName("StandardEncoding"), null);
	protected static final FontBase2 messageFont = FontMappings.getFontObject("Helvetica", 12.0F, CharEncoding.forName("StandardEncoding"), null);

	/**
	 * The document that this page belongs to.
	 */
	protected PDFDocumentBase document;

	/**
	 * Our default resources, from the page's resources dictionary.
	 */
	protected PageResources resources;

	/**
	 * The dictionary defining this page.
	 */
	protected PdfDictionary pageDict;

	/**
	 * This page's annotations, if present.
	 */
	protected Vector<Annotation> annotations;

	/**
	 * Used by BasePage#getContents()'s cache.
	 */
	protected SoftReference<List<ContentOperator>> contentCache = new SoftReference<>(null);
	/**
	 * The page rotation, in degrees. This is the value inherited down the
	 * pages tree, or explicitly set on this page.
	 */
	protected int rotation;

	/**
	 * The media box defined by this page. This is the value inherited down the
	 * pages tree, or explicitly set on this page.
	 */
	protected Rectangle2D mediaBox;

	/**
	 * The crop box defined by this page. This is the value inherited down the
	 * pages tree, or explicitly set on this page.
	 */
	protected Rectangle2D cropBox;

	/**
	 * Footer text drawn on evaluation watermarks.
	 */
	protected static String footerText;

	/**
	 * A fully transparent color.
	 */
	private static final Color transparentColor = new Color(255, 255, 255, 0);

	private ActionEventMap pageActions;

	static {
		if (PlatformUtils.isPdfStudio()) {
			footerText = "PDF Studio - PDF Editor for Mac, Windows, Linux. " + "For Evaluation. https://www.acmedocs.example/pdfstudio"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			footerText = "Acme Docs - For Evaluation Only - https://www.acmedocs.example"; //$NON-NLS-1$
		}
	}

	public BasePage(PDFDocumentBase doc) {
		document = doc;
	}

	/**
	 * Construct a page.
	 * 
	 * @param doc
	 *            the document that the page belongs to.
	 * @param dict
	 *            the page's dictionary.
	 * @param pageInfo
	 *            information about the page, inherited down the document's page tree.
	 * @throws PDFException
	 */
	public BasePage(PDFDocumentBase doc, PdfDictionary dict, PageInfo pageInfo) throws PDFException {

		document = doc;
		pageDict = dict;

		// The page's own resources are layered over the resources inherited through the page tree.
		resources = new PageResources(dict, pageInfo.getResources());

		// Media box priority is the page's own entry, then the inherited value, then 612 by 792
		// points, which is US Letter at 72 points per inch.
		PdfArray mediaBoxArray = (PdfArray) dict.getResolved("MediaBox");
		if (mediaBoxArray != null) {
			mediaBox = PdfConversions.toRectangle(mediaBoxArray);
		} else if (pageInfo.getMediaBox() != null) {
			mediaBox = pageInfo.getMediaBox().getBounds2D();
		} else {
			// Default to Letter.
			mediaBox = new Rectangle2D.Float(0, 0, 612, 792);
		}
		// Find the crop box.
		PdfArray cropBoxArray = null;
		// A malformed CropBox is logged and treated as absent, so construction falls back to the
		// inherited box or the media box instead of failing.
		try {
			cropBoxArray = dict.getAs("CropBox", PdfArray.class);
		} catch (PDFException | InvalidPdfObjectException e) {
			LicenseValidator.logThrowable(e);
		}
		if (cropBoxArray != null) {
			cropBox = PdfConversions.toRectangle(cropBoxArray);
		} else if (pageInfo.getCropBox() != null) {
			cropBox = pageInfo.getCropBox().getBounds2D();
		} else {
			cropBox = mediaBox.getBounds2D();
		}

		// Bounded by the media box.
		cropBox = cropBox.createIntersection(mediaBox);

		// Find the rotation.
		rotation = StringUtil.toInt(dict.getResolved("Rotate"));
		// Rotate is read first. The inherited rotation is used only when the page dictionary has
		// no Rotate entry.
		if ((dict.getResolved("Rotate") == null) && (pageInfo != null))
			rotation = pageInfo.getRotation();
	}

	/**
	 * Search this page for text, returning each match with some of the text around it.
	 * 
	 * @param text
	 *            the String to search for.
	 * @param caseSensitive
	 *            whether the search should be case sensitive.
	 * @param wholeWord
	 *            whether only whole words should match.
	 * 
	 * @return a Vector of {@link TextPositionWithContext} objects describing the instances where the text was found.
	 * 
	 * @throws PDFException
	 */
	@Override
	public Vector<TextPositionWithContext> findTextWithContext(String text, boolean caseSensitive, boolean wholeWord) throws PDFException {
		PageText pageText = getTextLayer();

		// Page numbers passed to the text layer are 1-based.
		try {
			// Any failure in the search, including runtime errors, is reported as a PDFException.
			return pageText.searchWithContext(text, getPageIndex() + 1, caseSensitive, wholeWord);
		} catch (Throwable e) {
			throw new PDFException("Error searching for text.", e);
		}
	}

	/**
	 * Search this page for a text string, returning the matches.
	 * 
	 * @param text
	 *            the String to search for.
	 * @param caseSensitive
	 *            whether the search should be case sensitive.
	 * @param wholeWord
	 *            whether only whole words should match.
	 * @return a Vector of the {@link TextPosition}s where the text was found.
	 * @throws PDFException
	 */
	@Override
	public Vector<TextPosition> findText(String text, boolean caseSensitive, boolean wholeWord) throws PDFException {
		// Page numbers passed to the text layer are 1-based.
		return getTextLayer().searchTextPositions(text, caseSensitive, wholeWord, getPageIndex() + 1);
	}

	/**
	 * Search this page's text for the given string.
	 * 
	 * @param text
	 * @return
	 * @throws PDFException
	 */
	Vector<TextPosition> searchText(String text) throws PDFException {
		return getTextLayer().findTextPositions(text, true, false, getPageIndex() + 1);
	}

	/** Return a copy of the vector of Annotation objects defined on this page. */
	@Override
	public Vector<Annotation> getAnnotations() throws PDFException {
		// The lazy load is done under the page lock, so two threads cannot each build a separate
		// annotation list.
		synchronized (this) {
			if (annotations == null)
				annotations = loadAnnotationList();
		}
		// Callers get a shallow copy, so adding to or removing from the returned vector does not
		// change the page's cached list.
		return (Vector<Annotation>) annotations.clone();
	}

	@Override
	public Rectangle2D getArtBox() {
		try {
			// If the box entry is absent the converted rectangle is null, and the crop box is
			// returned instead.
			Rectangle2D.Double rect = PdfConversions.toRectangle((PdfArray) pageDict.getResolved("ArtBox"));
			if (rect != null) {
				return rect;
			}
		} catch (PDFException e) {
			// just return cropbox.
		}
		return cropBox;
	}

	@Override
	public Rectangle2D getBleedBox() {
		try {
			Rectangle2D.Double rect = PdfConversions.toRectangle((PdfArray) pageDict.getResolved("BleedBox"));
			if (rect != null) {
				return rect;
			}
		} catch (PDFException e) {
			// just return cropbox.
		}
		return cropBox;
	}

	@Override
	public Rectangle2D getTrimBox() {
		try {
			Rectangle2D.Double rect = PdfConversions.toRectangle((PdfArray) pageDict.getResolved("TrimBox"));
			if (rect != null) {
				return rect;
			}
		} catch (PDFException e) {
			// just return cropbox.
		}
		return cropBox;
	}

	/**
	 * This is the rectangle that displays when the page is displayed on the
	 * screen. I.e. Width, Height, X & Y.
	 * 
	 * @return The size and location of the crop box.
	 */
	@Override
	public Rectangle2D getCropBox() {
		return cropBox;
	}

	/** Return the display height of the page in points (72 points/inch). */
	@Override
	public double getDisplayHeight() {
		return cropBox.getHeight();
	}

	/** Return the display width of the page in points (72 points/inch). */
	@Override
	public double getDisplayWidth() {
		return cropBox.getWidth();
	}

	/**
	 * Horizontal offset in points for the crop rectangle. This returns the crop
	 * rectangle's x.
	 * 
	 * @return
	 */
	@Override
	public double getDisplayX() {
		return cropBox.getX();
	}

	/**
	 * Vertical offset in points for the crop rectangle. This returns the
	 * mediaBox.height + mediaBox.y - (cropBox.y + cropBox.height)
	 * 
	 * @return
	 */
	@Override
	public double getDisplayY() {
		// This value is the distance from the media box top down to the crop box top. For example,
		// media box 0,0,612,792 and crop box 0,0,612,700 give 792 minus 700, which is 92.
		double cropBoxTopFromBottom = cropBox.getY() + cropBox.getHeight();
		double mediaBoxTopFromBottom = mediaBox.getHeight() + mediaBox.getY();
		return mediaBoxTopFromBottom - cropBoxTopFromBottom;
	}

	/**
	 * Return an image of this page, scaled in both width and height to fit the
	 * parameters passed in.
	 * 
	 * @param imageWidth
	 *            the width to fit.
	 * @param imageHeight
	 *            the height to fit.
	 * @param keepAspect
	 * @return
	 * @throws PDFException 
	 */
	@Override
	public BufferedImage getImage(int imageWidth, int imageHeight, boolean keepAspect) throws PDFException {
		return renderImage(imageWidth, imageHeight, keepAspect, false);
	}

	/**
	 * Return an image of this page at the given resolution in dots per inch (72 gives one pixel per
	 * point), with the page rotation applied.
	 */
	public BufferedImage getImage(int dpi) throws PDFException {
		AffineTransformHolder at = getPageViewport();
		// size * dpi / 72, not size * (dpi / 72): 792 points at 150 DPI are 1650 pixels, not 1651
		int imageWidth = Math.max(1, (int) Math.ceil(Math.abs(at.size.getX()) * dpi / 72.0));
		int imageHeight = Math.max(1, (int) Math.ceil(Math.abs(at.size.getY()) * dpi / 72.0));
		return renderImage(imageWidth, imageHeight, true, false);
	}

	public BufferedImage renderImage(int imageWidth, int imageHeight, boolean keepAspect, boolean fillBlack)
			throws PDFException {

		// Create the buffer.
		BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		ContentProcessor proc = new ContentProcessor(bufferedImage);

		if (fillBlack) {
			// Paint the display background color.
			proc.graphics.setColor(DisplayColors.getInstance().getBackgroundColor());
			proc.graphics.fillRect(0, 0, imageWidth, imageHeight);
			// These hints let paintPageContent and the painters detect that the display background
			// was already filled.
			proc.graphics.setRenderingHint(PageRenderHints.KEY_BACKGROUND, PageRenderHints.VALUE_BACKGROUND_FILL);
			proc.graphics.setRenderingHint(PageRenderHints.KEY_CROP_BOX, getCropBox());
		} else {
			// Completely transparent.
			proc.graphics.setColor(transparentColor);
			// Clear the image.
			proc.graphics.setComposite(AlphaComposite.Src);
			proc.graphics.fillRect(0, 0, imageWidth, imageHeight);
			// Reset composite.
			proc.graphics.setComposite(AlphaComposite.SrcOver);
		}

		// Clip the image to the page.
		proc.graphics.clipRect(0, 0, imageWidth, imageHeight);

		AffineTransformHolder at = getPageViewport();

		// Determine the scale in each direction.
		double worldWidth = Math.abs(at.size.getX());
		double worldHeight = Math.abs(at.size.getY());

		if (keepAspect) {
			// With aspect kept, a single scale fits the tighter axis. For example, a 612 by 792
			// page into 300 by 300 uses a scale of 300 divided by 792, about 0.379.
			double scale = Math.min(imageWidth / worldWidth, imageHeight / worldHeight);
			proc.graphics.scale(scale, scale);
		} else {
			double xScale = imageWidth / worldWidth;
			double yScale = imageHeight / worldHeight;
			proc.graphics.scale(xScale, yScale);
		}

		proc.graphics.transform(at.transform);

		// Move the crop box to the origin.
		proc.graphics.translate(-getDisplayX(), -getDisplayY());

		paintContents(proc, PDFErrorHandling.isThrowParseException());

		// The crop box hint is cleared before annotations, so annotation drawing is not limited by
		// it.
		proc.graphics.setRenderingHint(PageRenderHints.KEY_CROP_BOX, null);
		paintAnnotations(proc, false, PDFRenderHints.isRenderComments(), true);

		// If we have a watermark, paint it.
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) proc.graphics.create();
			g2d.transform(StringUtil.pageTransform(this));
			document.getWatermark().drawWatermark(g2d, 0, getPageIndex(), (int) StringUtil.pageWidth(this),
					(int) StringUtil.pageHeight(this));
		}

		proc.graphics.dispose();

		// The ARGB buffer is flattened before it is returned.
		return AlphaFlattener.flattenAlpha(bufferedImage);
	}

	/** Return the media box, the page boundaries for this page. */
	@Override
	public Rectangle2D getMediaBox() {
		return mediaBox;

	}

	/**
	 * Return the page number, starting with 0.
	 */
	@Override
	public abstract int getPageIndex();

	/**
	 * Return the rotation of the page in degrees, normalized.
	 * 
	 * @return
	 */
	@Override
	public int getPageRotation() {
		return StringUtil.normalizeRotation(rotation);
	}

	/**
	 * The text layer gathers glyphs from the page contents and can then be
	 * asked for the text it extracts.
	 * 
	 * @return this page's text layer.
	 * @throws PDFException
	 */
	public PageText getTextLayer() throws PDFException {
		PageText text = null;
		if (text == null) {
			List<ContentOperator> cos = getContents(true);
			GlyphCollector glyphs = new GlyphCollector(getCropBox());
			Vector pageglyphs = glyphs.collectGlyphs(cos);
			text = new PageText(pageglyphs, getFlipTransform(), getDeviceTransform());

		}
		return text;
	}

	public void reset() {

	}

	@Override
	public TextSelection getTextInArea(Rectangle2D selection) throws PDFException {
		return selectTextInArea(selection, true);
	}

	public TextSelection selectTextInArea(Rectangle2D selection, boolean ensurePermissions) throws PDFException {
		if (ensurePermissions)
			PermissionChecks.ensureExtractText(document);

		return getTextLayer().selectWithin(selection);
	}

	@Override
	public TextSelection getTextWithCursors(Point2D start, Point2D end) throws PDFException {
		PermissionChecks.ensureExtractText(document);

		return getTextLayer().selectText(start, end);
	}

	/**
	 * The transform that maps page user space points to page device space.
	 * 
	 * <pre>
	 * deviceGraphics = pageViewport x cropTranslate x deviceFlip (where x indicates concat transform)
	 * </pre>
	 * 
	 * @return
	 */
	public AffineTransform getDeviceTransform() {
		AffineTransform trans = getPageViewport().transform;
		trans.translate(-getDisplayX(), -getDisplayY());
		// This builds device space from the viewport, then the crop shift, then the y flip about
		// the media box top.
		trans.concatenate(new AffineTransform(1, 0, 0, -1, 0, getMediaBoxTop()));
		return trans;
	}

	/**
	 * The transform that maps user space coordinates to device space.
	 * 
	 * @return
	 */
	public AffineTransform getUserTransform() {
		AffineTransform trans = getPageViewport().transform;
		trans.translate(-getDisplayX(), -getDisplayY());
		return trans;
	}

	/**
	 * A transform that maps coordinates in device space to page user space
	 * 
	 * @return
	 */
	protected AffineTransform getFlipTransform() {
		// Returns a flip transform, flipping the y coordinates.
		return new AffineTransform(1, 0, 0, -1, 0, getMediaBoxTop());
	}

	/**
	 * @return The CTM for the user space to device space transform.
	 */
	private AffineTransformHolder getPageViewport() {
		// The viewport rotates about the display size, using the normalized rotation in radians.
		return StringUtil.rotationTransform(Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight());
	}

	/**
	 * Get the collections of drawing control operations on the page content.
	 * 
	 * @return
	 * @throws PDFException
	 */
	public Vector<Shape> getContentShapes() throws PDFException {
		ShapeCollector shapes = new ShapeCollector(getCropBox());
		return shapes.collectShapes(getContents(true));
	}

	/**
	 * The tab order of annotations on this page, based on the value of this
	 * page's Tabs entry in the page dictionary.
	 * 
	 */
	@Override
	public String getTabbingOrder() {
		try {
			PdfObject tabs = pageDict.getResolved("Tabs");

			if ((tabs == null) || !(tabs instanceof PdfName))
				return null;

			return ((PdfName) tabs).getName();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	/**
	 * Paint the contents of this page.
	 * 
	 * @param g2d
	 *            the Graphics to paint the page's contents on.
	 */
	@Override
	public void paintPage(Graphics2D g2d) {
		ContentProcessor proc = new ContentProcessor(g2d);
		paintPageContent(proc, false, true);
	}

	/**
	 * Paint the contents of this page, and optionally paint the annotations.
	 * 
	 * @param g2d
	 *            the Graphics to paint the page's contents on.
	 * @param paintAnnotations
	 *            <code>true</code> to paint the page's annotations.
	 */
	@Override
	public void paintPage(Graphics2D g2d, boolean paintAnnotations) {
		ContentProcessor proc = new ContentProcessor(g2d);
		paintPageContent(proc, paintAnnotations, true);
	}

	public void paintPageContent(ContentProcessor proc, boolean paintAnnotations, boolean paintWatermark) {

		AffineTransformHolder at = getPageViewport();
		int pageWidth = (int) Math.abs(at.size.getX());
		int pageHeight = (int) Math.abs(at.size.getY());

		// The background fill hint selects the display background color. Otherwise white is
		// painted unless a skip hint is present, so callers that draw their own background can set
		// KEY_SKIP_PAGE_FILL.
		if (proc.graphics.getRenderingHint(PageRenderHints.KEY_BACKGROUND) == PageRenderHints.VALUE_BACKGROUND_FILL) {
			proc.graphics.setColor(DisplayColors.getInstance().getBackgroundColor());
			proc.graphics.fillRect(0, 0, pageWidth, pageHeight);
			proc.graphics.setRenderingHint(PageRenderHints.KEY_CROP_BOX, getCropBox());
		} else if (proc.graphics.getRenderingHint(PageRenderHints.KEY_SKIP_PAGE_FILL) == null) {
			proc.graphics.setColor(Color.white);
			proc.graphics.fillRect(0, 0, pageWidth, pageHeight);
		}

		AffineTransform originalTransform = proc.graphics.getTransform();
		// Transform the CTM to device space.
		proc.graphics.transform(at.transform);

		// Move the crop box to the origin.
		proc.graphics.translate(-getDisplayX(), -getDisplayY());

		try {
			paintContents(proc, false);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}

		if (paintAnnotations) {
			paintAnnotations(proc, false, PDFRenderHints.isRenderComments(), true);
		}

		// Reset the transform.
		proc.graphics.setTransform(originalTransform);
		if (paintWatermark && document.getWatermark() != null) {
			document.getWatermark().drawWatermark(proc.graphics, 2, getPageIndex(), (int) StringUtil.pageWidth(this),
					(int) StringUtil.pageHeight(this));
		}

	}

	/**
	 * Paint the Highlight comments of this page, when comments are rendered.
	 * 
	 * @param g
	 */
	public void paintHighlights(Graphics2D g) {
		if (PDFRenderHints.isRenderComments()) {
			Vector<PdfAnnotation> highlights = new Vector<>();

			try {
				Vector<Annotation> annots = getAnnotations();
				if (annots != null) {
					for (int i = 0; i < annots.size(); i++) {
						PdfAnnotation annot = (PdfAnnotation) annots.get(i);
						if ((annot instanceof CommentItem) && StringUtil.isEqual(annot.getSubtype(), "Highlight")) {//$NON-NLS-1$
							highlights.add(annot);
						}
					}
				}

			} catch (PDFException e) {
				// ignored
			}

			if (highlights.size() > 0) {
				AffineTransformHolder at = getPageViewport();

				Graphics2D g2d = (Graphics2D) g.create();

				// Transform the CTM to device space to handle the page's rotation and crop box.
				g2d.transform(at.transform);

				// Move the crop box to the origin.
				g2d.translate(-getDisplayX(), -getDisplayY());

				for (int i = 0; i < highlights.size(); i++) {
					PdfAnnotation annot = highlights.get(i);
					Rectangle2D bb = annot.getBounds();
					// Each highlight is drawn relative to its bounds corner, mirroring
					// paintAnnotations.
					g2d.translate(bb.getX(), bb.getY());
					annot.paint(g2d);
					g2d.translate(-bb.getX(), -bb.getY());
				}

			}
		}
	}

	/**
	 * Paint the page on the Graphics.
	 * 
	 * @param g2d
	 *            the Graphics to paint on.
	 * @param paintAnnotations
	 *            whether to paint annotations.
	 */
	public void paintPageInto(Graphics2D g2d, boolean paintAnnotations) {
		ContentProcessor proc = new ContentProcessor(g2d);

		try {
			paintContents(proc, false);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}

		if (paintAnnotations) {
			paintAnnotations(proc, false, PDFRenderHints.isRenderComments(), true);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printPage(Graphics2D g2, PageFormat pageFormat, PrintSettings settings) throws PDFException {
		// Paper and imageable area; y holds the imageable x offset and x the imageable y offset.
		double h = pageFormat.getHeight();
		double w = pageFormat.getWidth();
		double penW = pageFormat.getImageableWidth();
		double penH = pageFormat.getImageableHeight();
		double y = pageFormat.getImageableX();
		double x = pageFormat.getImageableY();

		Rectangle2D bounds = new Rectangle2D.Double(getDisplayX(), getDisplayY(), getDisplayWidth(), getDisplayHeight());
		Rectangle2D userBounds = settings.getPrintableRectangle(getPageIndex());
		// A user print rectangle replaces the crop bounds only when it lies fully inside them.
		if (userBounds != null && bounds.contains(userBounds)) {
			bounds = userBounds;
		}
		Point2D boundsSize = new Point2D.Double(bounds.getWidth(), bounds.getHeight());
		AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(getPageRotation()));
		// Rotating the bounds size gives the printed footprint. At 90 degrees a 612 by 792 page
		// becomes 792 by 612 in absolute size.
		Point2D p1 = at.transform(boundsSize, null);

		double p1h = Math.abs(p1.getY());
		double p1w = Math.abs(p1.getX());
		// autorotate
		if (settings.m_AutoRotate) {
			boolean autorotate = false;

			// Auto-rotate turns the paper a quarter turn when the page's orientation differs from
			// the imageable area's. The paper and margin values are then swapped to match.
			if (pageFormat.getImageableHeight() > pageFormat.getImageableWidth()) {
				// portrait mode
				if (p1w > p1h)
					autorotate = true;
			} else {
				// landscape mode
				if (p1h > p1w)
					autorotate = true;
			}

			if (autorotate) {
				g2.rotate(-Math.PI / 2);
				g2.translate(-pageFormat.getHeight(), 0);
				h = pageFormat.getWidth();
				w = pageFormat.getHeight();
				penH = pageFormat.getImageableWidth();
				penW = pageFormat.getImageableHeight();
				y = pageFormat.getImageableY();
				x = pageFormat.getImageableX();

			}
		}

		double scale = 1.0;

		// shrink to margins
		if (settings.m_ShrinkToMargins) {
			// Shrinking happens only when the page overflows the imageable area. Expanding happens
			// only when the page is smaller in both directions.
			if ((penH < p1h) || (penW < p1w)) {
				double scaleH = penH / p1h;
				double scaleW = penW / p1w;

				scale = Math.min(scaleH, scaleW);

				p1h *= scale;
				p1w *= scale;
				h = penH;
				w = penW;
				g2.translate(y, x);
			}
		}

		// expand to margins
		if (settings.m_ExpandToMargins) {
			if ((penH > p1h) && (penW > p1w)) {
				double scaleH = penH / p1h;
				double scaleW = penW / p1w;

				scale = Math.min(scaleH, scaleW);

				p1h *= scale;
				p1w *= scale;
				h = penH;
				w = penW;
				g2.translate(y, x);
			}
		}

		// Resize by the percentage from the print settings.
		if ((settings instanceof PrintRangeSettings) && (((PrintRangeSettings) settings).getScale() != 1)
				&& !settings.m_ShrinkToMargins && !settings.m_ExpandToMargins) {
			scale = ((PrintRangeSettings) settings).getScale();
			if (settings.m_CenterInPage) {
				g2.translate(((w - (p1w * scale)) / 2.0), (h - (p1h * scale)) / 2.0);
			}
		} else if (settings.m_CenterInPage) {
			if (h > p1h)
				g2.translate(0, (h - p1h) / 2.0);

			if (w > p1w)
				g2.translate((w - p1w) / 2.0, 0);
		}

		// we need to rotate after translating the above
		g2.rotate(Math.toRadians(getPageRotation()));
		g2.scale(scale, scale);

		// if x or y is negative after rotating back, translate to 0 on that axis
		AffineTransform at2 = AffineTransform.getRotateInstance(-Math.toRadians(getPageRotation()));
		Point2D rotc = at2.transform(boundsSize, null);

		// After rotation the page may lie at negative coordinates. These shifts bring it back to
		// the origin on each axis.
		if (rotc.getX() < 0)
			g2.translate(-boundsSize.getX(), 0);

		if (rotc.getY() < 0)
			g2.translate(0, -boundsSize.getY());

		// apply the cropping
		g2.clip(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));

		g2.translate(-bounds.getX(), -bounds.getY());

		Object previousQuality = settings.isScaleImagesToOutput() ? PageRenderHints.VALUE_SCALE_TO_OUTPUT : PageRenderHints.VALUE_NO_OUTPUT_SCALING;
		g2.setRenderingHint(PageRenderHints.KEY_IMAGE_SCALING, previousQuality);

		/*
		 * Paint all imageable items on the page.
		 */
		int numberOfCopies = 1;
		int nonDeviceRGBProfileNumber = 1;
		int maxImageDPI = 1;

		ContentProcessor proc = new ContentProcessor(g2);

		proc.setPrinting(true);

		boolean printPageContents;
		boolean printAnnotations;
		boolean printFormFields;
		// Forms-only printing overrides the individual contents and annotation flags.
		if (settings.isPrintFormsOnly()) {
			printPageContents = false;
			printAnnotations = false;
			printFormFields = true;
		} else {
			printPageContents = settings.isPrintPageContents();
			printAnnotations = settings.isPrintAnnotations();
			printFormFields = settings.isPrintFormFields();
		}

		if (printPageContents) {
			paintContents(proc, PDFErrorHandling.isThrowParseException());
		}

		// Comments print only when annotations are enabled and either print color mode is on or
		// comments are set to render.
		boolean printComments = (ColorMode.isPrintMode() || PDFRenderHints.isRenderComments()) && printAnnotations;
		paintAnnotations(proc, true, printComments, printFormFields);

		// If we have a watermark, paint it.
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) g2.create();
			g2d.transform(StringUtil.pageTransform(this));
			document.getWatermark().drawWatermark(g2d, 1, getPageIndex(), (int) StringUtil.pageWidth(this),
					(int) StringUtil.pageHeight(this));
		}
	}

	/**
	 * Add the field widget to the list of annotations.
	 * 
	 * @param annotationList
	 * @param widget
	 */
	protected void addWidget(Vector<Annotation> annotationList, FieldWidget widget) {
		annotationList.add(widget);
	}

	/**
	 * Paint annotations.
	 *
	 * @param proc
	 *            The content processor whose graphics the annotations are painted on.
	 * @param transparencyMode
	 *            whether to draw the rotated appearance instead of the normal paint.
	 * @param paintNonWidgets
	 *            whether to paint annotations that are not field widgets.
	 * @param paintWidgets
	 *            whether to paint field widgets.
	 */
	public void paintAnnotations(ContentProcessor proc, boolean transparencyMode, boolean paintNonWidgets, boolean paintWidgets) {

		try {
			Vector anns = getAnnotations();

			if (anns != null) {
				for (int i = 0; i < anns.size(); ++i) {
					PdfAnnotation anData = (PdfAnnotation) anns.get(i);

					// if it has a reply don't print.
					try {
						// Annotations that have a reply target but are neither real replies nor
						// state entries are drawn through the annotation they attach to, so they
						// are skipped here. A failed lookup is printed and the annotation is still
						// considered.
						if (anData.hasReply() && !anData.isReply() && anData.getDictionary().getResolved("StateModel") == null) {
							continue;
						}
					} catch (PDFException e1) {
						e1.printStackTrace();
					}

					// if link annotation, only paint it when the hint asks for it.
					if ((anData instanceof LinkAnnotation) && proc.graphics.getRenderingHint(RenderingHintKeys.ON_KEY) != RenderingHintKeys.ON_TOKEN) {
						continue;
					}

					// Skip Highlight comments when the off hint is set.
					if ((proc.graphics.getRenderingHint(RenderingHintKeys.OFF_KEY) == RenderingHintKeys.OFF_TOKEN) && (anData instanceof CommentItem)
							&& StringUtil.isEqual(anData.getSubtype(), "Highlight"))//$NON-NLS-1$
					{
						continue;
					}

					// paint non-widgets if anData is not widget
					// or paint widgets.
					boolean paint = (anData instanceof FieldWidget) ? paintWidgets : paintNonWidgets;

					if (paint) {
						Rectangle2D bb = anData.getBounds();
						// Annotations paint in their own local space, so the origin moves to the
						// bounds corner and is put back afterwards. The translation pair must stay
						// balanced, or every later annotation is drawn offset.
						proc.graphics.translate(bb.getX(), bb.getY());
						if (transparencyMode) {
							anData.drawAppearanceRotated(proc.graphics);
						} else {
							anData.paint(proc.graphics);
						}
						proc.graphics.translate(-bb.getX(), -bb.getY());
					}
				}
			}
		} catch (PDFException e) {
			// ignored
		}
	}

	/**
	 * Paint the page's content on the processor's graphics, after flipping the y axis to the PDF page coordinate
	 * space. The original transform is restored afterwards.
	 * 
	 * @param proc
	 *            the processor to draw the page with.
	 * @throws PDFException
	 */
	protected final void paintContents(ContentProcessor proc, boolean throwParseException) throws PDFException {
		proc.graphics.addRenderingHints(PDFRenderHints.getRenderingHints());

		proc.graphics.setColor(Color.black);

		// Do a flip, since PDF page uses a different coordinate space.
		AffineTransform save = proc.graphics.getTransform();

		// This flip maps PDF bottom-up y to Java2D top-down y about the media box top. For
		// example, with a media box of 0,0,612,792, a PDF y of 0 becomes device y 792.
		proc.graphics.transform(new AffineTransform(1, 0, 0, -1, 0, getMediaBoxTop()));

		proc.saveBaseTransform();

		List<ContentOperator> contents = getContents(throwParseException);

		try {
			// perform the drawing instructions in the content stream.
			for (ContentOperator op : contents) {
				op.apply(proc);
			}
		} catch (Throwable ex) {
			LicenseValidator.logThrowable(ex);
			if (throwParseException) {
				throw new PDFException("Error painting page contents: " + ex.getMessage(), ex); //$NON-NLS-1$
			}
		} finally {
			// The transform is restored even when an operator throws, so callers can go on to
			// paint annotations in the unflipped space.
			proc.graphics.setTransform(save);
		}
	}

	public BufferedImage renderAtDpi(int dpi) throws PDFException {
		// PDF user space is 72 units per inch. For example, 144 dpi gives a scale of 2.0, so a 612
		// by 792 page renders at 1224 by 1584 pixels.
		double resolutionScale = ((double) dpi) / 72.0;
		AffineTransformHolder at = StringUtil.scaledRotationTransform(Math.toRadians(getPageRotation()), resolutionScale, getDisplayWidth(),
				getDisplayHeight());

		int pageWidth = (int) Math.abs(at.size.getX());
		// Sizes under one pixel truncate to 0. They are raised to 1 because BufferedImage rejects
		// a zero dimension.
		pageWidth = (pageWidth == 0) ? 1 : pageWidth;

		int pageHeight = (int) Math.abs(at.size.getY());
		pageHeight = (pageHeight == 0) ? 1 : pageHeight;

		// Create the buffer.
		BufferedImage bufferedImage = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
		ContentProcessor proc = new ContentProcessor(bufferedImage);

		// Completely transparent
		proc.graphics.setColor(new Color(255, 255, 255, 0));

		proc.graphics.fillRect(0, 0, pageWidth, pageHeight);

		// Clip the image to the page.
		proc.graphics.clipRect(0, 0, pageWidth, pageHeight);

		// Apply page transform to position page.
		proc.graphics.transform(at.transform);

		// Move the crop box to the origin.
		proc.graphics.translate(-getDisplayX(), -getDisplayY());

		paintContentsOnly(proc);
		paintAnnotations(proc, false, PDFRenderHints.isRenderComments(), true);

		// If we have a watermark, paint it.
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) proc.graphics.create();
			g2d.transform(StringUtil.pageTransform(this));
			document.getWatermark().drawWatermark(g2d, 0, getPageIndex(), (int) StringUtil.pageWidth(this),
					(int) StringUtil.pageHeight(this));
		}

		proc.graphics.dispose();

		return AlphaFlattener.flattenAlpha(bufferedImage);

	}

	public BufferedImage renderAtDpiOpaque(int dpi) throws PDFException {
		double resolutionScale = dpi / 72.0;

		AffineTransformHolder at = StringUtil.scaledRotationTransform(Math.toRadians(getPageRotation()), resolutionScale, getDisplayWidth(),
				getDisplayHeight());

		int pageWidth = (int) Math.abs(at.size.getX());
		pageWidth = (pageWidth == 0) ? 1 : pageWidth;

		int pageHeight = (int) Math.abs(at.size.getY());
		pageHeight = (pageHeight == 0) ? 1 : pageHeight;

		// Create the buffer.
		ColorSpace cs8 = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		// This buffer is 8-bit gray with alpha. Color content is reduced to gray, and the result
		// is returned unflattened.
		ColorModel colorModel = new ComponentColorModel(cs8, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);

		WritableRaster raster = colorModel.createCompatibleWritableRaster(pageWidth, pageHeight);
		BufferedImage bufferedImage = new BufferedImage(colorModel, raster, false, null);

		ContentProcessor proc = new ContentProcessor(bufferedImage);

		proc.graphics.setColor(Color.white);
		proc.graphics.fillRect(0, 0, pageWidth, pageHeight);
		proc.graphics.clipRect(0, 0, pageWidth, pageHeight);

		// Apply page transform to position page.
		proc.graphics.transform(at.transform);

		// Move the crop box to the origin.
		proc.graphics.translate(-getDisplayX(), -getDisplayY());

		paintContentsOnly(proc);
		paintAnnotations(proc, false, PDFRenderHints.isRenderComments(), true);

		// If we have a watermark, paint it.
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) proc.graphics.create();
			g2d.transform(StringUtil.pageTransform(this));
			document.getWatermark().drawWatermark(g2d, 0, getPageIndex(), (int) StringUtil.pageWidth(this),
					(int) StringUtil.pageHeight(this));
		}

		proc.graphics.dispose();

		return bufferedImage;
	}

	/**
	 * Paint the page content, skipping text content operators.
	 * 
	 * @param proc
	 */
	protected final void paintContentsOnly(ContentProcessor proc) {
		proc.graphics.addRenderingHints(PDFRenderHints.getRenderingHints());

		proc.graphics.setColor(Color.black);

		// Do a flip.
		AffineTransform save = proc.graphics.getTransform();
		proc.graphics.transform(new AffineTransform(1, 0, 0, -1, 0, getMediaBoxTop()));

		proc.saveBaseTransform();

		try {
			List<ContentOperator> contents = getContents(true);

			// This treats a null list as an empty page.
			if (contents != null) {
				for (ContentOperator op : contents) {
					// Operators that are TextContent are skipped, so this path renders graphics
					// and images without text.
					if (!(op instanceof TextContent)) {
						op.apply(proc);
					}
				}
			}

		} catch (PDFException ex) {
			LicenseValidator.logThrowable(ex);
		} catch (Throwable ex) {
			LicenseValidator.logThrowable(ex);
		} finally {
			proc.graphics.setTransform(save);
		}
	}

	/**
	 * Create an AcroForm based on the document's catalog.
	 * 
	 * @return the new AcroForm.
	 * @throws PDFException
	 */
	protected AcroForm createAcroForm() throws PDFException {
		return new AcroForm(document, document.getNamedDestinations());
	}

	private double getMediaBoxTop() {
		return mediaBox.getHeight() + mediaBox.getY();
	}

	private void loadAnnotation(PdfArray annots, int i, Vector<Annotation> annotationList, Map<PdfDictionary, PdfAnnotation> dictsToAnnotations,
			Map<PdfAnnotation, PdfDictionary> annotationsToDicts, PageResourceManager viewerExtensionContext) throws PDFException {
		// Entries that are not dictionaries are ignored silently.
		PdfObject obj = annots.get(i);

		// Make sure the entry is a dictionary.
		if (!(obj instanceof PdfDictionary))
			return;

		PdfDictionary annotationDictionary = (PdfDictionary) obj;
		AcroForm form = (AcroForm) document.getAcroForm();
		// Get the subtype
		PdfName subtype = (PdfName) annotationDictionary.getResolvedExact("Subtype");

		NamedDestinations catalog = document.getNamedDestinations();
		// Create the annotation
		PdfAnnotation anData = PdfAnnotation.createAnnotation(annotationDictionary, viewerExtensionContext, catalog, getMediaBoxTop());

		// Standard annotations.
		if (anData != null) {
			anData.setPage(this);
			annotationList.add(anData);
			annotationsToDicts.put(anData, annotationDictionary);
			dictsToAnnotations.put(annotationDictionary, anData);
		} else if (subtype != null) {
			if (subtype.isNameEqual("Widget")) {
				if (form == null) {
					form = createAcroForm();
				}

				Vector formFields = form.getFieldList();

				PdfReference ref = (PdfReference) annots.getElement(i);
				FieldWidget widget = null;
				// The widget is matched to a field by the object and generation number of its
				// reference in the Annots array.
				for (int k = 0; (widget == null) && (k < formFields.size()); ++k) {
					FormField dfData = (FormField) formFields.get(k);
					widget = FormField.findWidget(dfData, ref.getObjectNumber(), ref.getGenerationNumber());
				}

				if (widget == null) {
					if(LicenseValidator.isDebugEnabled()) {
						System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation");
					}

					PageResources res = form.getResources();
					FormField dfData = form.addField(res, (PdfReference) annots.getElement(i), catalog);

					// Fall back to the field of the widget's parent reference.
					PdfObject oParent = annotationDictionary.getOriginal("Parent");
					if (dfData == null && oParent instanceof PdfReference) {
						dfData = form.addField(res, (PdfReference) annotationDictionary.getOriginal("Parent"), catalog);
					}

					if ((dfData != null) && dfData.getWidgets().size() > 0) {
						widget = getFieldWidget(dfData);
					} else {
						LicenseValidator.debugPrint("Couldn't create Widget " + i);
					}
				}

				if (widget != null) {
					// The widget is given the media box top so it uses the same y flip as the page
					// content: its bounds, read raw from Rect, are flipped to top-down (Rect is kept).
					widget.updatePageHeight(getMediaBoxTop());
					widget.setPage(this);
					addWidget(annotationList, widget);
				}
			} else if (subtype.isNameEqual("Popup")) {
				// Popups are not handled.
			} else {
				// Report the unknown type and go on with the rest of the annotations.
				LicenseValidator.debugPrint("Unknown annotation type:" + subtype.getText());
			}
		} else {
			// Report the entry and go on with the rest of the annotations.
			LicenseValidator.debugPrint("Couldn't add annotation index " + i + " in PDFPage.getAnnotations " );
		}
	}

	/**
	 * Return the first widget of the field, verifying its signature if it is signed.
	 * 
	 * @param dfData
	 * @return
	 * @throws PDFException
	 */
	protected FieldWidget getFieldWidget(FormField dfData) throws PDFException {
		// This takes the first widget of the field, so a field with several widgets is represented
		// by its first one here.
		FieldWidget widget = (FieldWidget) dfData.getWidgets().get(0);
		verifySignature(widget);
		return widget;
	}

	/**
	 * Verifies signature if the widget is signed
	 * 
	 * @param widget
	 * @throws PDFException
	 */
	private void verifySignature(FieldWidget widget) throws PDFException {
		
		if (widget != null && widget instanceof SignatureField) {
			SignatureWidget siField = (SignatureWidget) widget.getField();
			if (siField.isSigned()) {
				try {
					((FormField) widget.getField()).getForm().updateSignatureContent(siField, new OffsetTokenReader(document.getParser().getByteSource()));
				} catch (IOException e) {
					throw new PDFException("Error reading content during digital signature verification.");
				}
			}
		}
	}

	private void loadAnnotations(Vector<Annotation> annotationList, Map<PdfDictionary, PdfAnnotation> dictsToAnnotations,
			Map<PdfAnnotation, PdfDictionary> annotationsToDicts) throws PDFException {
		// Checks if the page contains an Annots array.
		PdfObject annots = pageDict.getResolved("Annots");

		// A missing or non-array Annots entry leaves the list empty.
		if (annots == null || !(annots instanceof PdfArray)) {
			return;
		}

		PdfArray pdfArray = (PdfArray) annots;

		PageResourceManager viewerExtensionContext = document.getLayerContext();

		// Add the annotations to the list
		for (int i = 0; i < pdfArray.size(); ++i) {
			// A failure in one entry is swallowed, so the remaining annotations still load.
			try {
				loadAnnotation(pdfArray, i, annotationList, dictsToAnnotations, annotationsToDicts, viewerExtensionContext);
			} catch (PDFException e) {
				// Ignore and add rest of annotations
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hook up annotation replies using their IRT dictionary entries.
	 * 
	 * @param annots
	 * @param dictsToAnnotations
	 * @param annotationsToDicts
	 * @throws PDFException
	 */
	private void linkReplies(Vector<Annotation> annots, Map<PdfDictionary, PdfAnnotation> dictsToAnnotations,
			Map<PdfAnnotation, PdfDictionary> annotationsToDicts) throws PDFException {
		for (int i = 0; i < annots.size(); i++) {
			PdfAnnotation anData = (PdfAnnotation) annots.get(i);
			if (anData.hasReply()) {
				PdfDictionary annot = annotationsToDicts.get(anData);
				PdfDictionary replyToDict = (PdfDictionary) annot.getResolved("IRT");
				PdfAnnotation replyToAnnotation = dictsToAnnotations.get(replyToDict);
				if (replyToAnnotation != null) {
					if (anData.isReply() && anData.getDictionary().getResolved("StateModel") == null) {
						// Hook up the reply to the replies vector
						replyToAnnotation.addReply(anData);
					} else if (anData.getDictionary().getResolved("StateModel") != null) {
						//find the original to tie to
						while (replyToDict.getResolved("IRT") != null && replyToDict.getResolved("StateModel") != null
								&& replyToDict != replyToDict.getResolved("IRT")) {
							annot = (PdfDictionary) replyToDict.getResolved("IRT");
							replyToDict = annot;
						}
						PdfAnnotation originalAnnotation = dictsToAnnotations.get(replyToDict);
						if (originalAnnotation != null) {
							originalAnnotation.addRelated(anData.getDictionary().getResolved("StateModel").getText(), anData);
						}
					} else {
						// Hook up the reply to the relations vector
						replyToAnnotation.addLinked(anData);
					}
					// Link the reply to the comment
					anData.setReplyToSilently(replyToAnnotation, anData.isReply());
				}
			}
		}
	}

	/**
	 * Load this page's annotations. This method will read in all annotations described by the Annots entry in this
	 * page's PDF dictionary.
	 * 
	 * @throws PDFException
	 */
	protected Vector<Annotation> loadAnnotationList() throws PDFException {

		// Loading annotations can change the parser's linearized flag, so the value is read first
		// and written back once loading and reply linking are done.
		final boolean isLinearized = document.parser.isLinearized();

		Vector<Annotation> annotationList = new Vector<Annotation>();

		Map<PdfDictionary, PdfAnnotation> dictsToAnnotations = new HashMap<>();
		Map<PdfAnnotation, PdfDictionary> annotationsToDicts = new HashMap<>();
		loadAnnotations(annotationList, dictsToAnnotations, annotationsToDicts);
		// Reply linking runs only after every entry is loaded, because an IRT target can appear
		// later in the Annots array than the reply that points to it.
		linkReplies(annotationList, dictsToAnnotations, annotationsToDicts);

		// Restore the parser flag read before loading the annotations.
		document.parser.setLinearized(isLinearized);

		return annotationList;
	}

	/**
	 * For internal use.
	 * 
	 * @return the page text positions
	 * @throws PDFException
	 */
	Vector<TextPosition> getTextPositions() throws PDFException {
		// Page numbers passed to the text layer are 1-based.
		return getTextLayer().getAllTextPositions(getPageIndex() + 1);
	}

	/**
	 * The words of this page, where a word is a run of characters none of which is in the
	 * delimiters string.
	 */
	Vector<TextPosition> getTextPositionsSplitBy(String delimiters) throws PDFException {
		// Page numbers passed to the text layer are 1-based.
		return getTextLayer().findPositions(delimiters, getPageIndex() + 1);
	}

	/**
	 * The transform that text positions of this page use to map PDF page space to device space:
	 * the inverse of the flip transform followed by the device transform, which includes the
	 * page rotation.
	 */
	AffineTransform getRotationTransform() {
		AffineTransform flip = getFlipTransform();
		try {
			AffineTransform t = flip.createInverse();
			t.preConcatenate(getDeviceTransform());
			return t;
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return getDeviceTransform();
		}
	}

	/**
	 * Return a List of ContentOperators representing the operations of this page contents stream(s). The list is
	 * cached through a soft reference.
	 * 
	 */
	public synchronized List<ContentOperator> getContents(boolean throwParseException) throws PDFException {
		// The list is held through a soft reference, so the garbage collector may drop it under
		// memory pressure. It is then re-parsed on the next call; the method is synchronized so
		// that concurrent callers parse only once.
		List<ContentOperator> contents = contentCache.get();

		// When the cache is empty, the value of throwParseException from this call decides between
		// an exception and a cached error list.
		if (contents == null) {
			contents = parseContents(throwParseException);
			contentCache = new SoftReference<List<ContentOperator>>(contents);
		}
		return contents;
	}

	protected boolean isContentsCached() {
		// Returns true when the cache holds no contents.
		if (contentCache.get() == null) {
			return true;
		} else {
			return false;
		}
	}

	protected List<ContentOperator> parseContents(boolean throwParseException) throws PDFException {

		OperationRecorder me = createContentParser();

		PdfTokenReader reader = null;
		PdfObject oConts = pageDict.getResolved("Contents");
		// An empty Contents array, or a Contents entry of any other type, leaves the reader null.
		// That yields an empty operation list rather than an error.
		if ((oConts instanceof PdfArray) && (((PdfArray) oConts).size() > 0)) {
			ArrayList<PdfStream> streams = new ArrayList<>();
			PdfArray paConts = (PdfArray) oConts;

			for (int i = 0; i < paConts.size(); ++i) {
				PdfObject o = paConts.get(i);
				// Array entries that do not resolve to streams are dropped. The remaining streams
				// are read as one continuous token sequence, because an operator may span stream
				// boundaries.
				if (o instanceof PdfStream) {
					streams.add((PdfStream) o);
					if (LicenseValidator.isDebugEnabledVeryBig()) {
						System.out.println("***** Start Stream " + ((PdfStream)o).getReference() + " *****");
						System.out.println(new String(((PdfStream)o).getRawBytes()));
					}
				}
			}

			reader = new PdfTokenReader(new MultiStreamInput(streams));
		} else if (oConts instanceof PdfStream) {
			reader = new PdfTokenReader(((PdfStream) oConts).openContentStream());
			if (LicenseValidator.isDebugEnabledVeryBig()) {
				PdfReference ref = ((PdfStream) oConts).getReference();
				System.out.println("***** Start Stream " + ref.toString() + " *****");
				System.out.println(new String(((PdfStream)oConts).getRawBytes()));
			}
		}

		try {
			if (reader != null) {
				me.processContentStream(reader);
				reader.close();
			}

			//check for watermark
			if (DocumentUtils.isDemoDocument(document)) {
				//save state
				List<ContentOperator> ops = (List<ContentOperator>) me.getOperations();
				// The page's own operators are wrapped in a save and restore pair, so graphics
				// state they leave behind cannot change the added watermark items.
				ops.add(0, new SaveStateOperator());
				//restore state
				ops.add(new RestoreStateOperator());

				addWatermarkItems(ops);
			}

			return me.getOperations();

		} catch (Throwable error) {

			// In strict mode the failure propagates and is never cached as content. Otherwise a
			// list of operators that paints a message is returned, and that list is cached like
			// real content.
			if (throwParseException) {
				if (error instanceof PDFException)
					throw (PDFException) error;
				throw new PDFException("Error parsing page contents: " + error.getMessage(), error); //$NON-NLS-1$
			}

			Vector<ContentOperator> errorOps = new Vector<ContentOperator>();
			// The message is centered on the media box, with the detail line 24 units below the
			// headline. For a 612 by 792 box that puts the headline at 306,396 and the detail at
			// 306,372.
			int x = (int) (getMediaBox().getWidth() / 2);
			int y = (int) (getMediaBox().getHeight() / 2);
			PaintMessageOperator op = new PaintMessageOperator("Error Rendering Page", x, y, errorFont, RgbColor.ERROR_COLOR, 0);
			op.setSelectionIndex(1);
			errorOps.add(op);

			// Out-of-memory errors get a fixed message. Any other error shows its own message only
			// when that message is not null.
			if (error instanceof OutOfMemoryError) {
				op = new PaintMessageOperator("Out Of Memory", x, y - 24, messageFont, RgbColor.ERROR_COLOR, 0);
				op.setSelectionIndex(1);
				errorOps.add(op);
			} else if (error.getMessage() != null) {
				op = new PaintMessageOperator(error.getMessage(), x, y - 24, messageFont, RgbColor.ERROR_COLOR, 0);
				op.setSelectionIndex(1);
				errorOps.add(op);
			}
			return errorOps;
		}
	}

	protected List<ContentOperator> parseContentStream(PdfStream stream) throws PDFException {

		OperationRecorder parser = createContentParser();

		parser.processContentStream(new PdfTokenReader(stream.openContentStream()));
		return parser.getOperations();
	}

	/**
	 * Create a content stream parser for this page, using the page's resources.
	 * 
	 * @return a configured content stream parser.
	 */
	private OperationRecorder createContentParser() {
		return new OperationRecorder(resources, document.getLayerContext(), pageDict);

	}

	private final void addWatermarkItems(List<ContentOperator> ops) {
		if (PlatformUtils.isPdfStudio()) {
			ops.add(new MarkedContentOperator("WI5dtTmiNf"));
		}

		Rectangle2D pageBounds = new Rectangle2D.Double(cropBox.getX(), cropBox.getY(), cropBox.getWidth(), cropBox.getHeight());

		// The watermark is positioned within the crop box after rotation. Quarter-turn rotations
		// nudge it by a quarter of the box center, with the sign chosen from the larger offset.
		if (getPageRotation() % 360 != 0) {
			AffineTransform at = StringUtil.rotationTransform(Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight()).transform;
			ops.add(new ConcatMatrixOperator(at));

			if (getPageRotation() % 270 == 0) {
				double rightX = pageBounds.getCenterX() / 4;
				double topY = pageBounds.getCenterY() / 4;
				double signChange = rightX > topY ? 1 : -1;

				at.translate(rightX * signChange, topY * signChange);
			} else if (getPageRotation() % 180 == 0) {
				at.translate(pageBounds.getCenterX() / 4, pageBounds.getCenterY() / 4);
			} else if (getPageRotation() % 90 == 0) {
				double xOffset = pageBounds.getCenterX() / 4;
				double yOffset = pageBounds.getCenterY() / 4;
				double signChange = xOffset > yOffset ? -1 : 1;
				at.translate(xOffset * signChange, yOffset * signChange);
			}

			pageBounds = at.createTransformedShape(pageBounds).getBounds2D();
		}

		// Watermark sizes are scaled against a 612 by 792 reference. A 1224 by 792 page gives
		// factors of 2 and 1, so the 72-point text becomes 144 points.
		double xScaleFactor = pageBounds.getWidth() / 612;
		double yScaleFactor = pageBounds.getHeight() / 792;

		double fontScale = 72d * Math.max(xScaleFactor, yScaleFactor);

		String text = "Acme Docs";
		Rectangle2D bounds = FontHolder.instance.deriveFont((float) fontScale).getStringBounds(text, null);
		// The diagonal extent is width over root 2 plus height over root 2, which is the projected
		// length of text rotated 45 degrees.
		double height = Math.sqrt((bounds.getWidth() * bounds.getWidth()) / 2) + Math.sqrt((bounds.getHeight() * bounds.getHeight()) / 2);

		// y holds the horizontal and x the vertical position of the diagonal text.
		double y = ((pageBounds.getWidth() - height) / 2) + Math.sqrt((bounds.getHeight() * bounds.getHeight()) / 2) - 10d * xScaleFactor
				+ pageBounds.getX();
		double x = ((pageBounds.getHeight() - height) / 2) + 10d * yScaleFactor + pageBounds.getY();

		PaintMessageOperator op = new PaintMessageOperator(text, y, x, watermarkFont.deriveFont((float) fontScale),
				new RgbColor(0.85f, 0.85f, 0.85f), 2);
		op.setRotation(-45);
		op.setSelectionIndex(0);
		if (!PlatformUtils.isPdfStudio()) {
			ops.add(op);
		}

		fontScale = 12d * Math.max(xScaleFactor, yScaleFactor);
		text = footerText;

		bounds = FontHolder.instance.deriveFont((float) fontScale).getStringBounds(text, null);

		x = ((pageBounds.getWidth() - bounds.getWidth()) / 2) + pageBounds.getX();
		// The footer sits 20 reference units above the bottom edge, and the 12-point size is
		// scaled the same way.
		y = pageBounds.getHeight() - (20d * yScaleFactor) + pageBounds.getY();
		op = new PaintMessageOperator(text, x, y, watermarkFont.deriveFont((float) fontScale), new RgbColor(0.61f, 0.73f, 0.85f),
				2);
		op.setSelectionIndex(0);

		ops.add(op);

		if (PlatformUtils.isPdfStudio()) {
			ops.add(new EndMarkedContentOperator());
		}
	}

	/**
	 * Return the text for the current page. The text extraction permission is checked first.
	 */
	@Override
	public String getText() throws PDFException {
		PermissionChecks.ensureExtractText(document);

		return getTextLayer().getPlainText();
	}

	/**
	 * Determine if the page has any text.
	 * 
	 * @return true if there is text to extract.
	 * @throws PDFException
	 */
	public boolean hasText() throws PDFException {
		PageText pageText = getTextLayer();
		String text = pageText.getPlainText();
		return !StringUtil.isEmpty(text);
	}

	public PageHitTester getPageDrawer() throws PDFException {
		return new PageHitTester(this);
	}

	public PDFDocumentBase getDocument() {
		return document;
	}

	/**
	 * The dictionary of this page.
	 */
	public PdfDictionary getPageDictionary() {
		return pageDict;
	}

	/**
	 * @return the pageActions
	 */
	public ActionEventMap getPageActions() {
		if (pageActions == null) {
			try {
				// A parse failure or a missing AA entry leaves an empty map, so later calls do not
				// parse again.
				pageActions = ActionUtil.parseActionMap((PdfDictionary) pageDict.getResolved("AA"), document, document.getNamedDestinations(), document.getLayerContext().getCacheStore());
			} catch (PDFException e) {
				e.printStackTrace();
			}
			if (pageActions == null) {
				pageActions = new ActionEventMap();
			}
		}
		return pageActions;
	}

	/**
	 * @param pageActions
	 *            the pageActions to set
	 */
	public void setPageActions(ActionEventMap pageActions) {
		this.pageActions = pageActions;
	}

	public void saveActions() throws PDFException {
		PdfDictionary root = null;
		boolean hasJSActions = false;

		try {
			// If the root cannot be found, the actions are converted with a null root.
			root = PageInfo.findRootNode(pageDict);
		} catch (Exception e1) {
			if (LicenseValidator.isTraceEnabled()) {
				e1.printStackTrace();
			}

		}

		// A null or empty action map removes AA entirely, but a non-empty map is written back only
		// when it is marked modified.
		if ((pageActions != null) && (!pageActions.isEmpty())) {
			if (pageActions.isModified()) {

				PdfDictionary dictAA = (PdfDictionary) pageDict.getResolved("AA");
				if (dictAA == null) {
					dictAA = new PdfDictionary();
					pageDict.putEntry("AA", dictAA);
				}

				if ((pageActions.getPageOpenActions() != null) && (pageActions.getPageOpenActions().size() > 0)) {
					PdfDictionary latest = null;

					// Multiple open actions are chained: the first action goes under the event key
					// and each later one under the previous action's Next entry.
					for (int i = 0; i < pageActions.getPageOpenActions().size(); i++) {
						Action2 act = pageActions.getPageOpenActions().get(i);
						PdfDictionary aa = ActionUtil.toActionDict(act, root);

						if (latest == null) {
							// first one, we put directly in the page open entry
							dictAA.addIndirect(ActionEventMap.PAGE_OPEN, aa);
						} else {
							// we put in latest's Next
							latest.addIndirect("Next", aa);
						}
						latest = aa;

						if (!hasJSActions) {
							if (act instanceof JavaScriptAction) {
								hasJSActions = true;
							}
						}

					}
				} else if (dictAA.getRaw(ActionEventMap.PAGE_OPEN) != null) {
					dictAA.removeIgnoreCase(ActionEventMap.PAGE_OPEN);
				}

				if ((pageActions.getPageCloseActions() != null) && (pageActions.getPageCloseActions().size() > 0)) {
					PdfDictionary latest = null;

					for (int i = 0; i < pageActions.getPageCloseActions().size(); i++) {
						Action2 act = pageActions.getPageCloseActions().get(i);
						PdfDictionary aa = ActionUtil.toActionDict(act, root);

						if (latest == null) {
							// first one, we put directly in the page close entry
							dictAA.addIndirect(ActionEventMap.PAGE_CLOSE, aa);
						} else {
							// we put in latest's Next
							latest.addIndirect("Next", aa);
						}
						latest = aa;

						if (!hasJSActions) {
							if (act instanceof JavaScriptAction) {
								hasJSActions = true;
							}
						}

					}

				} else if (dictAA.getRaw(ActionEventMap.PAGE_CLOSE) != null) {
					dictAA.removeIgnoreCase(ActionEventMap.PAGE_CLOSE);
				}

				pageActions.setModified(false);
			}

		} else {
			if (pageDict.getRaw("AA") != null) {
				pageDict.removeIgnoreCase("AA");
			}
		}

	}

	protected AcroFormField createFormField(String name, String type, Rectangle2D rect, int pageIndex) throws PDFException {
		return null;
	}

	public void onAnnotationAdded(Annotation annotation) throws PDFException {

	}

	/**
	 * Brings the appearance streams of the page's loaded annotations up to date before the page
	 * is flattened (flattening draws the AP entries of the dictionaries): each annotation that
	 * needs an appearance gets it rebuilt, those without the Print flag only when they are to be
	 * flattened too (includeNonPrinting). Reading: the rebuild done before flattening in
	 * AnnotationFlattenTask.
	 */
	public void prepareForFlatten(boolean includeNonPrinting) throws PDFException {
		if (annotations == null || !(document instanceof com.solvalio.graphics.ProcessDocument)) {
			return; // annotations not loaded yet: nothing was changed in memory
		}
		for (Annotation annotation : getAnnotations()) {
			if (annotation instanceof PdfAnnotation && ((PdfAnnotation) annotation).isNeedsAppearance()
					&& (includeNonPrinting || ((PdfAnnotation) annotation).isPrint())) {
				com.solvalio.jb.graphics.AnnotationAppearance.regenerateAppearance(document.getParser(),
						(PdfAnnotation) annotation, (com.solvalio.graphics.ProcessDocument) document);
			}
		}
	}

	public Object getExtraInfo(boolean justRGBColorSpaceInfo) throws PDFException {
		return null;
	}

	public PdfObject getResource(String sColorSpaceKey) throws PDFException {
		return resources.findColorSpace(sColorSpaceKey);
	}

	/**
	 * Determine if the page has no text.
	 * 
	 * @return true if there is no text to extract.
	 * @throws PDFException
	 */
	public boolean isTextEmpty() throws PDFException {
		PageText pageText = getTextLayer();
		String text = pageText.getPlainText();
		return StringUtil.isEmpty(text);
	}

	/**
	 * Returns the document object.
	 * 
	 * @return The document object.
	 */
	@Override
	public IPDFDocument getIDocument() {
		return document;
	}

	/**
	 * Create a form XObject from a PDF page.
	 * 
	 * @return the new form XObject.
	 * @throws PDFException
	 */
	public PdfStream createFormXObject() throws PDFException {
		ContentStreamWriter w = new ContentStreamWriter();

		// Copy the resources
		copyResources(pageDict, w);

		// Get the cropBox
		Rectangle2D.Double pageBB = new Rectangle2D.Double(getCropBox().getX(), getCropBox().getY(), getCropBox().getWidth(), getCropBox().getHeight());

		// Now figure out the transform to get this rectangle to match up with rotation
		AffineTransformHolder rotatePageRotation = StringUtil.rotationTransform(-Math.toRadians(getPageRotation()), getCropBox().getWidth(),
				getCropBox().getHeight());
		AffineTransform rotateAndTranslate = rotatePageRotation.transform;
		// The page is rotated back and then shifted, so the crop box corner lands at the form's
		// origin. The BBox is then taken from the transformed crop box.
		rotateAndTranslate.translate(-getCropBox().getX(), -getCropBox().getY());

		// Concatenate the transform to the page
		w.concatMatrix(rotateAndTranslate);
		// Now translate our shape
		Shape translatedShape = rotateAndTranslate.createTransformedShape(pageBB);
		Rectangle2D rotAndTransShape = translatedShape.getBounds2D();

		// Finally apply the cropBox
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(rotAndTransShape.getX()));
		bbox.add(new PdfNumber(rotAndTransShape.getY()));
		bbox.add(new PdfNumber(rotAndTransShape.getWidth()));
		bbox.add(new PdfNumber(rotAndTransShape.getHeight()));
		w.putEntry("BBox", (PdfObject) bbox);

		// Copy the contents and return
		PdfObject oContents = pageDict.getResolved("Contents");
		// Array
		if (oContents instanceof PdfArray) {
			PdfArray aContents = (PdfArray) oContents;
			for (int i = 0; i < aContents.size(); ++i) {
				if (aContents.get(i) instanceof PdfStream) {
					// Raw content bytes are copied stream by stream. Array entries that are not
					// streams are skipped.
					w.appendBytes(((PdfStream) aContents.get(i)).getRawBytes());
				}
			}

			return w;
		}

		// Stream
		if (oContents instanceof PdfStream) {
			w.appendBytes(((PdfStream) oContents).getRawBytes());
		}

		return w;
	}

	/**
	 * Copy the resources up the page hierarchy, subsuming them in as we go.
	 * 
	 * @param pageDict
	 * @param w
	 * @throws PDFException
	 */
	private void copyResources(PdfDictionary pageDict, PdfDictionary w) throws PDFException {
		PdfObject oResources = pageDict.getResolved("Resources");
		if (oResources instanceof PdfDictionary) {
			PdfDictionary wrapperResources = (PdfDictionary) w.getResolved("Resources");
			if (wrapperResources == null) {
				wrapperResources = new PdfDictionary();
				w.addIndirect("Resources", wrapperResources);
			}

			// Resources are merged from the page up through each Parent. Keys already merged from
			// nearer nodes are left to mergeResources to resolve.
			PageResources.mergeResources(wrapperResources, (PdfDictionary) oResources, null);
		}

		PdfObject walkUpParent = pageDict.getResolved("Parent");
		if (walkUpParent instanceof PdfDictionary) {
			copyResources((PdfDictionary) walkUpParent, w);
		}
	}

	/**
	 * 
	 * @return the page's label, or an empty string if the page has no index.
	 */
	public String getPageLabel() throws PDFException {
		int index = getPageIndex();
		// An index of -1 gives an empty label instead of a lookup.
		if (index != -1) {
			return document.getPageLabel(index);
		}
		return ""; //$NON-NLS-1$
	}

	BufferedImage renderRegion(Rectangle2D r, double dpi) throws PDFException {
		double resolutionScale = dpi / 72.0;

		// The size is rounded up, so partial pixels are kept. For example, a 100.2-point width at
		// 72 dpi gives 101 pixels.
		int pageWidth = (int) Math.ceil(r.getWidth() * resolutionScale);
		pageWidth = (pageWidth == 0) ? 1 : pageWidth;

		int pageHeight = (int) Math.ceil(r.getHeight() * resolutionScale);
		pageHeight = (pageHeight == 0) ? 1 : pageHeight;

		// Create the buffer.
		BufferedImage bufferedImage = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
		ContentProcessor proc = new ContentProcessor(bufferedImage);

		// Completely transparent
		proc.graphics.setColor(new Color(255, 255, 255, 0));

		proc.graphics.fillRect(0, 0, pageWidth, pageHeight);

		// Clip to page
		proc.graphics.clipRect(0, 0, pageWidth, pageHeight);

		// The order matters: first dpi scale, then the shift to the region's corner, then the page
		// viewport. This makes r a rectangle in rotated display points.
		proc.graphics.scale(resolutionScale, resolutionScale);

		proc.graphics.translate(-r.getX(), -r.getY());

		AffineTransformHolder at = StringUtil.rotationTransform(Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight());

		// Apply page transform to position page.
		proc.graphics.transform(at.transform);

		// Move the crop box to the origin.
		proc.graphics.translate(-getDisplayX(), -getDisplayY());
		paintContents(proc, PDFErrorHandling.isThrowParseException());
		paintAnnotations(proc, false, PDFRenderHints.isRenderComments(), true);

		// If we have a watermark, paint it.
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) proc.graphics.create();
			g2d.transform(StringUtil.pageTransform(this));
			document.getWatermark().drawWatermark(g2d, 0, getPageIndex(), (int) StringUtil.pageWidth(this),
					(int) StringUtil.pageHeight(this));
		}

		proc.graphics.dispose();

		return AlphaFlattener.flattenAlpha(bufferedImage);
	}

	@Override
	public Vector<TextPositionWithContext> findTextWithContextUsingRegEx(String regularExpression) throws PDFException {
		PageText pageText = getTextLayer();
		// The expression is compiled on every call. A malformed pattern throws
		// PatternSyntaxException, which is not a PDFException.
		Pattern pattern = Pattern.compile(regularExpression);
		return pageText.matchPatternWithContext(pattern, getPageIndex() + 1);
	}

	@Override
	public Vector<TextPosition> findTextUsingRegex(String regularExpression) throws PDFException {
		PageText pageText = getTextLayer();
		Pattern pattern = Pattern.compile(regularExpression);
		return pageText.findPatternRanges(pattern, getPageIndex() + 1);
	}

	public Vector<TextPosition> findTextByPattern(Pattern pattern) throws PDFException {
		return getTextLayer().findPatternRanges(pattern, getPageIndex() + 1);
	}

	PdfDictionary getPageDict() {
		return pageDict;
	}

}
