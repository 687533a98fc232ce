package com.solvalio.graphics;

import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.jb.graphics.StampProperties;
import com.solvalio.jb.ocr.OcrRenderState;
import com.solvalio.jb.ocr.OcrRenderer;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.RenderContext;
import com.solvalio.rb.document.ObjectFilter;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.jb.f.path.ChangeListener2;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Each method forwards to one call on the page or document and adds no checks or state of its own.
 */
public class ImagePlacer {

	/**
	 * Gives the page's resource dictionary; the flatten commands read its Annots and Contents
	 * entries.
	 */
	public static PdfDictionary pageDict(PdfPage page) {
		return page.getPageDictionary();
	}

	public static PageResources pageResources(PdfPage page) {
		return page.getResourceManager();
	}

	/**
	 * Adds the font to the page's resources and returns the name the page's content uses for it.
	 */
	public static String addFontResource(PdfPage page, PdfDictionary fontDict) throws PDFException {
		PdfReference ref = fontDict.getReference();
		if (ref == null) {
			ref = page.getDocument().getWriter().addObject(fontDict);
		}
		return pageResources(page).nameFont(ref, null);
	}

	/**
	 * Adds an AWT font to the page's resources as the standard PDF font that stands for it (see
	 * PdfPage.drawAwtText) and returns its resource name; null when the family has no standard
	 * font, as other fonts cannot be embedded from an AWT font alone.
	 */
	public static String addFontResource(PdfPage page, Font font, boolean embed) throws PDFException {
		String baseFont = PdfPage.standardFontName(font);
		return baseFont != null ? page.standardFontResource(baseFont) : null;
	}

	public static FontEmbedder contentsOf(PdfPage page) {
		// Casts the document's layer context to PageResourceManager, so any other context type
		// fails with ClassCastException.
		return (page.processDocument.getLayerContext()).getPageSet();
	}

	/**
	 * Removes the thumbnail only when the page dictionary holds a raw Thumb entry; otherwise
	 * the page is left as is and false comes back.
	 */
	public static boolean removeThumb(PdfPage page) {
		if (page.getPageDictionary().getRaw("Thumb") != null) {
			page.removeThumbnail();
			return true;
		}

		return false;
	}

	public static void drawShape(PdfPage page, Shape dev, Color color) throws PDFException {
		page.drawShape(dev, color);
	}

	/**
	 * Draws the evaluation watermark on the page, as the pages of a document in demo mode get it.
	 * The watermark text is drawn as outlines, so the given font is not needed for it.
	 */
	public static void stamp(PdfPage page, PdfReference font) throws PDFException {
		ProcessDocument doc = page.getDocument();
		new com.solvalio.jb.graphics.EvaluationWatermark(doc, doc.getCatalog()).process(page);
	}

	public static void addObject(PdfPage page, PdfReference ref) throws PDFException {
		page.addObject(ref);
	}

	public static void addPlacedImage(PdfPage page, PlacedImage placedImage) throws PDFException {
		page.addPlacedImage(placedImage);
	}

	public static RenderContext getAnnotationSet(PdfPage page) {
		return page.getRenderContext();
	}

	public static Graphics2D createGraphics(PdfPage page) throws PDFException {
		return page.createGraphics();
	}

	public static void drawLayer(PdfPage page, Layer layer, PdfGraphics2D g2d,
			Vector<com.solvalio.rb.command.Annotation> annotsToDraw, boolean isDocumentEncrypted) throws PDFException {
		page.drawLayer(layer, g2d, annotsToDraw, isDocumentEncrypted);
	}

	public static com.solvalio.rb.command.Annotation findAnnotation(PdfPage page, String id) throws PDFException {
		return page.findAnnotation(id);
	}

	public static boolean containsObject(PdfPage page, Object key) throws PDFException {
		return page.containsObject(key);
	}

	public static String nameOf(PdfPage page, PdfDictionary dict) throws PDFException {
		return addXObject(page, dict);
	}

	public static void applyXObject(PdfPage page, XObjectOperator2 op) throws PDFException {
		registerXObject(page, op);
	}

	public static String getTypeName(PdfPage page, PdfDictionary dict) throws PDFException {
		return page.getTypeName(dict);
	}

	public static FormField createField(PdfPage page, String type, String id, Rectangle2D rect, int rotation)
			throws PDFException {
		return (FormField) page.addFormField(type, id, rect, rotation);
	}

	public static AcroFormField addFormField(PdfPage page, String type, String id, Rectangle2D rect, int rotation)
			throws PDFException {
		return page.addFormField(type, id, rect, rotation);
	}

	public static void attachAnnotations(PdfPage page, Vector<Annotation> annots, int flags) throws PDFException {
		page.attachAnnotations(annots, flags);
	}

	public static int indexOfAnnotation(PdfPage page, Annotation annot, int flags) throws PDFException {
		return page.indexOfAnnotation(annot, flags);
	}

	/**
	 * Moves the annotation to the stacking position (its place in the page's Annots, 0 at the
	 * back) and returns the position it had, or -1 when it is not on the page.
	 */
	public static int moveToZOrder(PdfPage page, Annotation annot, int zOrder) throws PDFException {
		return page.moveAnnotation((PdfAnnotation) annot, zOrder);
	}

	public static void invalidateCaches(PdfPage page) {
		page.invalidateCaches();
	}

	public static void commitContent(PdfPage page) throws PDFException {
		page.commitContent();
	}

	/**
	 * Writes OCR text (hOCR from the OCR engine) into the page content and commits it: invisible
	 * text unless visible is set, with renderFlags as OcrRenderState flags. hOCR boxes are in
	 * display space (y down), so the base transform maps display space to user space.
	 */
	public static void placeText(PdfPage page, String hocr, boolean visible, int renderFlags) throws PDFException {
		AffineTransform displayToUser;
		try {
			displayToUser = page.getPageTransform().createInverse();
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			throw new PDFException(e.getMessage(), e);
		}
		OcrRenderState state = new OcrRenderState(page, createFontEmbedder(page), page.getContentStream(), displayToUser);
		state.renderFlags = renderFlags | (visible ? OcrRenderState.FLAG_VISIBLE : OcrRenderState.FLAG_NONE);
		new OcrRenderer().render(hocr, state);
		page.commitContent();
	}

	/**
	 * Commits before invalidating, so caches rebuilt afterwards see the committed content.
	 */
	public static void commitAndInvalidate(PdfPage page) throws PDFException {
		page.commitContent();
		page.invalidateCaches();
	}

	public static void removeAnnotationList(PdfPage page, List<PdfAnnotation> annotList) throws PDFException {
		page.removeAnnotations(annotList);
	}

	public static List<Annotation> filterAnnotations(PdfPage page, ObjectFilter filter) throws PDFException {
		return page.findAnnotations(filter);
	}

	public static int pageRotation(PdfPage page) throws PDFException {
		// Calling this flattens the page's annotations; the int returned is whatever
		// flattenAllAnnotations yields.
		return page.flattenAllAnnotations();
	}

	public static ContentStream getContentStream(PdfPage page) throws PDFException {
		return page.getContentStream();
	}

	public static void flushPage(PdfPage page) throws PDFException {
		// Flattens the page's widgets.
		page.flattenWidgets();
	}

	public static void importPageContent(PdfPage page, PdfPage src, Rectangle2D rect, AffineTransform xform,
			Hashtable<PdfObject, PdfReference> lookup) throws PDFException {
		page.importPageWithTable(src, rect, xform, lookup);
	}

	public static void resizePage(PdfPage page, ResizePageOptions options, boolean flag) throws PDFException {
		page.resizePage(options, flag);
	}

	public static PdfPage newPage(ProcessDocument doc, PdfDictionary pageObj) throws PDFException {
		// Wraps an existing page dictionary with a fresh PageInfo; nothing from an earlier
		// PageInfo carries over.
		return new PdfPage(doc, pageObj, new PageInfo());
	}

	public static int flattenAnnotationsOf(ProcessDocument doc) {
		return doc.flattenAnnotations();
	}

	public static List<AbstractRenderObject> getRenderObjects(PdfPage page) throws PDFException {
		return page.getOperatorList();
	}

	public static void applyColor(PdfPage page, Color color, ChangeListener2 widget) throws PDFException {
		page.applyColor(color, widget);
	}

	public static void drawStamp(PdfPage tgt, PdfPage stamp, StampProperties props, Layer lyr, String blendMode,
			boolean scale) throws PDFException {
		tgt.drawStamp(stamp, props, lyr, blendMode, scale);
	}

	public static void setEventsEnabled(PdfPage tgt, boolean state) {
		tgt.setEventsEnabled(state);
	}

	public static BufferedImage renderToCustomImage(PdfPage page, int renderOptions) throws PDFException {
		return page.renderToCustomImage(renderOptions);
	}

	public static int countUnusedMcids(PdfPage page) throws PDFException {
		return page.countUnusedMcids();
	}

	/**
	 * Returns the device transform; getMediaTransform below is the one that returns
	 * getPageTransform.
	 */
	public static AffineTransform getPageTransform(PdfPage page) {
		return page.getDeviceTransform();
	}

	public static Object collectLayer(PdfPage page, boolean flag, List<String> set, Layer lyr) throws PDFException {
		// The first argument to collectLayer is always false; only the second flag comes from the
		// caller.
		return page.collectLayer(false, flag, set, lyr);
	}

	public static void clearAnnotations(PdfPage page) throws PDFException {
		// Passes a null dictionary to setDictionary; AnnotationFlattenTask calls this right before
		// it reads the page dictionary again in updateAnnotsArray.
		page.setDictionary((PdfDictionary) null);
	}

	public static BufferedImage renderToImage(PdfPage page, int flag, boolean flag2) throws PDFException {
		return page.renderToImage(flag, flag2);
	}

	public static void annotateText(PdfPage page, Vector<TextPositionWithContext> words, String content,
			Vector<com.solvalio.rb.command.Annotation> anns) throws PDFException {
		page.annotateText(words, content, anns);
	}

	public static void addFooterText(PdfPage page, String text, boolean toAll, boolean vertical) throws PDFException {
		page.addFooterText(text, toAll, vertical);
	}

	/**
	 * Returns getPageTransform, not the device transform given by getPageTransform above.
	 */
	public static AffineTransform getMediaTransform(PdfPage page) {
		return page.getPageTransform();
	}

	public static String describeFont(PdfPage page, Font f, boolean wantPsName) throws PDFException {
		return page.describeFont(f, wantPsName);
	}

	public static void wrapContentInSaveState(PdfPage page) throws PDFException {
		page.wrapContentInSaveState();
	}

	/**
	 * Drops the page's parsed content and text caches, so the memory they use is released; they
	 * are rebuilt from the page dictionary when needed.
	 */
	public static void release(PdfPage page) {
		page.invalidateCaches();
	}

	/**
	 * Prepares the page for content editing: its parsed content is held until finishEditing.
	 */
	public static void prepare(PdfPage page) throws PDFException {
		page.prepareForEditing();
	}

	/**
	 * Ends content editing of the page: the edited content is written back into the page.
	 */
	public static void finishEditing(PdfPage page) throws PDFException {
		page.finishEditing();
	}

	public static void unload(PdfPage page) {
		page.invalidateCaches();
	}

	/**
	 * Commits content drawn on the page and rebuilds its caches from the page dictionary.
	 */
	public static void refreshPage(PdfPage page) throws PDFException {
		page.commitContent();
		page.invalidateCaches();
	}

	public static PageResources getResources(PdfPage page) {
		return page.getResourceManager();
	}

	public static PageResources findPageResources(PdfPage page) {
		return page.getResourceManager();
	}

	public static void setUpdatesEnabled(PdfPage page, boolean enabled) {
		page.setEventsEnabled(enabled);
	}

	/**
	 * The font embedder of the page's document.
	 */
	public static FontEmbedder forPage(PdfPage page) {
		return contentsOf(page);
	}

	public static FontEmbedder createFontEmbedder(PdfPage page) {
		return contentsOf(page);
	}

	/**
	 * Renders the page at the resolution in dots per inch.
	 */
	public static BufferedImage getPageImage(PdfPage page, int dpi) throws PDFException {
		page.commitContent();
		return page.renderAtDpi(dpi);
	}

	/**
	 * Removes the page thumbnail when there is one: true when one was removed (same as
	 * removeThumb).
	 */
	public static boolean hasThumbnail(PdfPage page) {
		return removeThumb(page);
	}

	public static PageResources getPageResources(PdfPage page) {
		return page.getResourceManager();
	}

	/**
	 * Parses the page content again after unload dropped it.
	 */
	public static void reload(PdfPage page) throws PDFException {
		page.loadContent();
	}

	/**
	 * Draws the placed image at the top left corner of the page, at its own size.
	 */
	public static void placeImage(PdfPage page, PlacedImage image) throws PDFException {
		page.placeImage(image);
	}

	/**
	 * The transform from device space to page user space (the y axis flipped at the top of the
	 * media box), which text extraction lays out its runs with.
	 */
	public static AffineTransform getContext(PdfPage page) {
		return page.getFlipTransform();
	}

	/**
	 * Adds the XObject dictionary to the page resources and returns the name it has there. A
	 * dictionary that is not yet an object of the document is added to it first.
	 */
	public static String addXObject(PdfPage page, PdfDictionary xobject) throws PDFException {
		PdfReference ref = xobject.getReference();
		if (ref == null) {
			ref = page.getDocument().getWriter().addObject(xobject);
		}
		PdfObject subtype = xobject.getResolved("Subtype");
		if (subtype instanceof com.solvalio.pdf.objects.PdfName && "Form".equals(((com.solvalio.pdf.objects.PdfName) subtype).getName())) {
			return page.getResourceManager().nameForm(ref);
		}
		return page.getResourceManager().nameImage(ref);
	}

	/**
	 * Enters the operator's XObject in the page resources under the name the operator already
	 * draws it with, where that name is free.
	 */
	public static void registerXObject(PdfPage page, XObjectOperator2 op) throws PDFException {
		PdfReference ref = op.getXObject().getStream();
		if (ref == null) {
			ref = page.getDocument().getWriter().addObject(op.getXObject().getDictionary());
		}
		// Where the name already stands for another object, the XObject gets a new name, which
		// the operator then draws with.
		String name = page.getResourceManager().nameFormPreferred(ref, op.getResourceName());
		op.setResourceName(name);
	}

	/**
	 * Loads the font dictionary as a font of the size given, with its resources looked up in the
	 * page resources, so content copied to the page can use it.
	 */
	public static com.solvalio.font3.FontBase2 loadResource(PdfPage page, PdfDictionary fontDict, float size)
			throws PDFException {
		return (page.processDocument.getLayerContext()).layoutText(fontDict, size,
				page.getResourceManager());
	}

	/**
	 * Appends the content stream to the page contents; only the reference is added.
	 */
	public static void addContent(PdfPage page, PdfReference content) throws PDFException {
		page.addContent(content);
	}
}
