package com.solvalio.graphics;

import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.jb.graphics.TiffWriter;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A page of a {@link ProcessDocument} that can be drawn on. Drawing goes to a content stream that
 * is appended to the page's contents when the page is committed (before saving, or when
 * {@link #commitContent()} is called). Coordinates given to the drawing methods are in the page's
 * display space: the origin is the top left corner of the crop box and y grows downwards, as in
 * Java2D.
 */
public class PdfPage extends BasePage {

	/**
	 * Lets callers choose which form field widgets a document operation acts on.
	 */
	public interface IBlankAnnotationFilter {
		public boolean accept(FieldWidget fw);
	}

	/**
	 * The document this page belongs to.
	 */
	protected ProcessDocument processDocument;

	/**
	 * The dictionary of this page. Subclasses that turn the page into another object (a form
	 * XObject) replace it.
	 */
	protected PdfDictionary dictionary;

	/**
	 * The page dictionary as it was created or read; the same object as {@link #dictionary} for a
	 * plain page.
	 */
	protected PdfDictionary pageDictionary;

	/**
	 * The area a subclass draws from its source (the bounding box of a form); null for a page.
	 */
	protected Rectangle2D bounds;

	/**
	 * Content drawn on this page since the last commit, or null.
	 */
	private ContentStream contentStream;

	/**
	 * Clip applied to the next drawing operation, in display space; null clips to nothing.
	 */
	private Area clipArea;

	/**
	 * Names of the standard fonts already added to the page resources, by base font name.
	 */
	private Hashtable<String, String> standardFontNames = new Hashtable<String, String>();

	private boolean eventsEnabled = true;

	/**
	 * Creates a new blank page of the given size in points for the document. The page is not one
	 * of the document's pages until it is placed with {@link ProcessDocument#placePage}.
	 */
	public PdfPage(ProcessDocument doc, double width, double height) throws PDFException {
		super(doc);
		processDocument = doc;
		PdfDictionary dict = new PdfDictionary();
		dict.putEntry("Type", new PdfName("Page"));
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		// Only MediaBox is written; the crop box equals it, which is also what readers assume
		// without a CropBox entry.
		cropBox = new Rectangle2D.Double(0, 0, width, height);
		dict.putEntry("MediaBox", toArray(mediaBox));
		setDictionary(dict);
		rotation = 0;
	}

	/**
	 * Wraps an existing page dictionary of the document.
	 */
	public PdfPage(ProcessDocument doc, PdfDictionary pageDict, PageInfo pageInfo) throws PDFException {
		super(doc, pageDict, pageInfo);
		processDocument = doc;
		dictionary = pageDict;
		pageDictionary = pageDict;
	}

	/**
	 * Replaces the page dictionary. A null dictionary re-reads the current one, so that resources
	 * and caches that were built from it are rebuilt.
	 */
	public void setDictionary(PdfDictionary dict) throws PDFException {
		if (dict == null) {
			dict = dictionary;
		}
		dictionary = dict;
		// All three dictionary fields are pointed at the same dictionary, and the resources are
		// rebuilt from it.
		pageDictionary = dict;
		pageDict = dict;
		resources = new PageResources(dict);
		invalidateCaches();
	}

	@Override
	public ProcessDocument getDocument() {
		return processDocument;
	}

	public ProcessDocument getDocumentContext() {
		return processDocument;
	}

	public ProcessDocument getProcessDocument() {
		return processDocument;
	}

	@Override
	public int getPageIndex() {
		return processDocument.indexOfPage(this);
	}

	/**
	 * The dictionary of this page.
	 */
	public PdfDictionary getPageDictionary() {
		return dictionary;
	}

	/**
	 * The page's resource dictionary, created when the page has none.
	 */
	public PdfDictionary getResourceDictionary() {
		try {
			PdfObject res = dictionary.getResolved("Resources");
			if (res instanceof PdfDictionary) {
				return (PdfDictionary) res;
			}
			// Resources inherited from the page tree are made the page's own first, since a
			// Resources entry on the page hides the inherited one.
			copyInherited(dictionary, dictionary);
			res = dictionary.getResolved("Resources");
			if (!(res instanceof PdfDictionary)) {
				// When neither the page nor its ancestors have Resources, an empty dictionary is
				// put on the page.
				res = new PdfDictionary();
				dictionary.putEntry("Resources", res);
			}
			// PageResources is rebuilt so that names go into the Resources entry now on the page.
			resources = new PageResources(dictionary);
			return (PdfDictionary) res;
		} catch (PDFException e) {
			// When reading fails, the page is given an empty Resources dictionary.
			PdfDictionary res = new PdfDictionary();
			dictionary.putEntry("Resources", res);
			try {
				resources = new PageResources(dictionary);
			} catch (PDFException e2) {
				// the resources stay as they were
			}
			return res;
		}
	}

	/**
	 * The page's resources, made the page's own, for adding named resources.
	 */
	private PageResources ownResources() {
		// Called for its side effect, so that a Resources entry exists on the page itself before a
		// name is added.
		getResourceDictionary();
		return resources;
	}

	/**
	 * The page's resources, used to look up and name fonts, images and graphics states.
	 */
	public PageResources getResourceManager() {
		return resources;
	}

	/**
	 * The transform from PDF user space to display space: it moves the crop box to the origin and
	 * flips the y axis.
	 */
	public AffineTransform getPageTransform() {
		// Example with a crop box at (10, 20), 600 wide and 800 high: the user point (10, 820),
		// the crop box's top left, maps to (0, 0), and (610, 20) maps to (600, 800).
		return new AffineTransform(1, 0, 0, -1, -cropBox.getX(), cropBox.getY() + cropBox.getHeight());
	}

	/**
	 * The transform from display space to PDF user space, the inverse of
	 * {@link #getPageTransform()}.
	 */
	private AffineTransform displayToUser() {
		// With the same crop box, display (0, 0) maps to user (10, 820). Combined with
		// getPageTransform, it gives the identity.
		return new AffineTransform(1, 0, 0, -1, cropBox.getX(), cropBox.getY() + cropBox.getHeight());
	}

	/**
	 * The transform from device space to page user space: the y axis flipped at the top of the
	 * media box.
	 */
	@Override
	public AffineTransform getFlipTransform() {
		return super.getFlipTransform();
	}

	/**
	 * Drops the cached operators and text, so that they are read again from the contents.
	 */
	public void invalidateCaches() {
		contentCache = new SoftReference<>(null);
		reset();
	}

	/** The parsed content held while the content editor changes it (see prepareForEditing). */
	private List<ContentOperator> editedContents;

	/**
	 * Holds the page's parsed content firmly while the content editor works on it, so its
	 * changes are not lost when the soft content cache is cleared.
	 */
	public void prepareForEditing() throws PDFException {
		commitContent();
		// Committed first, so pending drawing is part of the list. The list is held strongly here,
		// while the content cache holds it only through a soft reference.
		editedContents = getContents(true);
	}

	/**
	 * Writes the content of a page prepared for editing back into its Contents, then drops the
	 * caches; a page that was not prepared only has its caches dropped. The written list stays the
	 * page's parsed content, so the content editor's objects and undo steps, which change that list,
	 * stay those of the page.
	 */
	public void finishEditing() throws PDFException {
		List<ContentOperator> ops = editedContents;
		editedContents = null;
		if (ops != null) {
			com.solvalio.pdf.objects.ContentStreamWriter out = new com.solvalio.pdf.objects.ContentStreamWriter();
			for (ContentOperator op : ops) {
				op.writeTo(out);
			}
			PdfStream stream = new PdfStream(new PdfDictionary());
			// Written compressed into one stream that replaces all previous content streams.
			stream.setCompressedData(out.getRawBytes());
			dictionary.putEntry("Contents", processDocument.getWriter().addObject(stream));
		}
		invalidateCaches();
		if (ops != null) {
			// Set after invalidateCaches, which would otherwise clear it, so the editor's list
			// stays the page's parsed content.
			contentCache = new SoftReference<>(ops);
		}
	}

	public void setEventsEnabled(boolean enabled) {
		eventsEnabled = enabled;
	}

	public boolean isEventsEnabled() {
		return eventsEnabled;
	}

	// ---------------------------------------------------------------- boxes

	public void setMediaBox(Rectangle2D box) throws PDFException {
		mediaBox = box.getBounds2D();
		dictionary.putEntry("MediaBox", toArray(box));
		// The crop box held in memory is clipped to the new media box; the CropBox entry is not
		// rewritten.
		cropBox = cropBox.createIntersection(mediaBox);
		invalidateCaches();
	}

	public void setCropBox(Rectangle2D box) throws PDFException {
		// Example: media box 0 0 612 792 and a box from (-10, 0), 700 by 800, give a crop box of 0
		// 0 612 792.
		cropBox = box.createIntersection(mediaBox);
		dictionary.putEntry("CropBox", toArray(cropBox));
		invalidateCaches();
	}

	public void setTrimBox(Rectangle2D box) throws PDFException {
		dictionary.putEntry("TrimBox", toArray(box));
	}

	public void setBleedBox(Rectangle2D box) throws PDFException {
		dictionary.putEntry("BleedBox", toArray(box));
	}

	public void setArtBox(Rectangle2D box) throws PDFException {
		dictionary.putEntry("ArtBox", toArray(box));
	}

	/**
	 * Sets the page rotation in degrees; it is normalised to 0, 90, 180 or 270.
	 */
	public void setRotation(int degrees) throws PDFException {
		// The double modulo brings negative values into 0..359, and the truncating division rounds
		// down to a multiple of 90. Examples: -90 gives 270, 100 gives 90 and 359 gives 270.
		int r = ((degrees % 360) + 360) % 360;
		r = (r / 90) * 90;
		rotation = r;
		dictionary.putEntry("Rotate", new PdfNumber2(r));
		invalidateCaches();
	}

	/**
	 * The lowest visible y in display space, the bottom of the crop box.
	 */
	public double getDisplayBottom() {
		return getDisplayY() + getDisplayHeight();
	}

	static PdfArray toArray(Rectangle2D r) {
		PdfArray a = new PdfArray();
		// PDF rectangle order: lower left x and y, then upper right x and y.
		a.add(new PdfNumber(r.getMinX()));
		a.add(new PdfNumber(r.getMinY()));
		a.add(new PdfNumber(r.getMaxX()));
		a.add(new PdfNumber(r.getMaxY()));
		return a;
	}

	/**
	 * Copies the attributes that a page inherits from its ancestors (Resources, MediaBox, CropBox,
	 * Rotate) from the page tree of src into dst, when dst lacks them.
	 */
	static void copyInherited(PdfDictionary src, PdfDictionary dst) throws PDFException {
		String[] keys = { "Resources", "MediaBox", "CropBox", "Rotate" };
		// seen stops the walk when a Parent chain loops back to a node already visited. src and
		// dst may be the same dictionary.
		Set<PdfDictionary> seen = new HashSet<PdfDictionary>();
		PdfObject parent = src.getResolved("Parent");
		while (parent instanceof PdfDictionary && seen.add((PdfDictionary) parent)) {
			PdfDictionary node = (PdfDictionary) parent;
			for (String key : keys) {
				// The nearest ancestor wins, since a key is copied only while dst lacks it. Raw
				// values are copied, so a referenced object is shared, not duplicated.
				if (dst.getRaw(key) == null && node.getRaw(key) != null) {
					dst.putEntry(key, node.getRaw(key));
				}
			}
			parent = node.getResolved("Parent");
		}
	}

	static boolean isWidget(PdfDictionary annot) throws PDFException {
		PdfObject subtype = annot.getResolved("Subtype");
		return subtype instanceof PdfName && "Widget".equals(((PdfName) subtype).getName());
	}

	// ---------------------------------------------------------------- content

	/**
	 * The stream that drawing operations on this page write to.
	 */
	public ContentStream getContentStream() {
		if (contentStream == null) {
			try {
				contentStream = getFormStream();
			} catch (PDFException e) {
				// When getFormStream fails, the error is logged and a plain stream is used, whose
				// drawing goes to Contents on commit.
				LicenseValidator.logThrowable(e);
			}
			if (contentStream == null) {
				contentStream = new ContentStream();
			}
		}
		return contentStream;
	}

	/**
	 * The stream that drawing goes into directly when the page object is itself a content stream
	 * (a form XObject); null for a page, whose drawing is appended to its Contents on commit.
	 */
	protected ContentStream getFormStream() throws PDFException {
		return null;
	}

	/**
	 * Lets go of what the page draws from; a page draws from nothing else, a form XObject
	 * releases the page it was made from.
	 */
	protected void releaseSource() {
	}

	/**
	 * Drops the caches of the page (they are rebuilt from the dictionary when needed) and
	 * releases what it draws from.
	 */
	public void release() {
		invalidateCaches();
		releaseSource();
	}

	/**
	 * A Graphics2D that draws on this page, in display space.
	 */
	public PdfGraphics2D createGraphics() {
		return new PdfGraphics2D(this, getContentStream());
	}

	public Graphics2D getGraphics() throws PDFException {
		return createGraphics();
	}

	/**
	 * Writes what the loaded annotations hold in memory (actions, ink lists, vertices, text) into
	 * their dictionaries before the page is saved.
	 */
	void writeAnnotations(PdfDictionary catalog) throws PDFException {
		if (annotations == null) {
			return;
		}
		for (com.solvalio.pdf.annotations.Annotation annotation : annotations) {
			((PdfAnnotation) annotation).updateActions(catalog);
		}
	}

	/**
	 * Appends the content drawn since the last commit to the page's contents. The existing
	 * contents are wrapped in a save/restore pair first, so that state they leave behind does not
	 * move the new content.
	 */
	public void commitContent() throws PDFException {
		if (contentStream == null) {
			return;
		}
		// A subclass's getFormStream may return the page object itself as the stream. The drawing
		// then already is the content, so nothing is appended.
		if (contentStream == dictionary) {
			// A form XObject holds what was drawn in its own stream already.
			contentStream = null;
			invalidateCaches();
			return;
		}
		ContentStream cs = contentStream;
		// The field is cleared before writing, so the next drawing starts a new stream.
		contentStream = null;

		byte[] raw = cs.getRawBytes();
		PdfStream stream = new PdfStream(new PdfDictionary());
		if (processDocument.isCompressionEnabled()) {
			stream.setCompressedData(raw);
		} else {
			stream.setData(raw);
		}
		// The order matters: wrapping first puts the new stream after the closing Q. Each commit
		// nests one more q/Q level around everything before it.
		wrapContentInSaveState();
		PdfReference ref = processDocument.getWriter().addObject(stream);
		contentsArray().add(ref);
		invalidateCaches();
	}

	/**
	 * The page's Contents entry as an array, which replaces a single stream entry.
	 */
	/**
	 * Appends the content stream to the page contents, drawn after the existing content. Only the
	 * reference is added, so the stream is shared with wherever else it is used.
	 */
	public void addContent(PdfReference content) throws PDFException {
		commitContent();
		contentsArray().add(content);
		invalidateCaches();
	}

	private PdfArray contentsArray() throws PDFException {
		PdfObject raw = dictionary.getRaw("Contents");
		PdfObject resolved = dictionary.getResolved("Contents");
		PdfArray arr;
		if (resolved instanceof PdfArray) {
			arr = (PdfArray) resolved;
		} else {
			arr = new PdfArray();
			// The raw entry, which may be a reference, is kept so the stream stays an indirect
			// object.
			if (raw != null) {
				arr.add(raw);
			}
			// A single stream, or a missing entry, is replaced by an array, so later additions
			// only need to append.
			dictionary.putEntry("Contents", arr);
		}
		return arr;
	}

	/**
	 * Wraps the page's current contents in q ... Q, so that content appended afterwards starts
	 * from the default graphics state.
	 */
	public void wrapContentInSaveState() throws PDFException {
		PdfArray arr = contentsArray();
		// Empty contents are not wrapped, so no lone q/Q pair is added.
		if (arr.size() == 0) {
			return;
		}
		PdfStream open = new PdfStream(new PdfDictionary());
		open.setData("q\n".getBytes(Charset.forName("US-ASCII")));
		PdfStream close = new PdfStream(new PdfDictionary());
		close.setData("\nQ\n".getBytes(Charset.forName("US-ASCII")));
		// The q goes first and the Q last, each as a small stream of its own added to the
		// document.
		arr.insertElement(processDocument.getWriter().addObject(open), 0);
		arr.add(processDocument.getWriter().addObject(close));
	}

	/**
	 * Sets the clip used by the following drawing operations, in display space; null removes it.
	 */
	public void setClipArea(Area clip) {
		clipArea = clip == null ? null : new Area(clip);
	}

	public void setClip(Area clip) {
		setClipArea(clip);
	}

	/**
	 * Starts a drawing operation: saves the state, maps display space to user space and applies
	 * the clip and the transform.
	 */
	private ContentStream begin(AffineTransform transform) {
		ContentStream cs = getContentStream();
		// The caller closes this state with restoreState. The flip comes first so the clip, given
		// in display space, lands right, and the clip comes before transform so transform does not
		// move it.
		cs.saveState();
		cs.concatMatrix(displayToUser());
		if (clipArea != null) {
			cs.clipShape(clipArea);
		}
		if (transform != null && !transform.isIdentity()) {
			cs.concatMatrix(transform);
		}
		return cs;
	}

	/**
	 * Fills a shape at offset (x, y) with the paint, under the transform.
	 */
	public void fillShape(Shape s, Paint paint, double x, double y, AffineTransform transform) throws PDFException {
		ContentStream cs = getContentStream();
		// In ContentStream, applyStrokePaint sets the non-stroking (rg) colour used by fills.
		cs.applyStrokePaint(paint, this);
		begin(transform);
		// Even-odd shapes are filled with f*, all others with the nonzero rule f.
		cs.writePath(s.getPathIterator(null), x, y, isEvenOdd(s) ? "f*" : "f");
		cs.restoreState();
	}

	/**
	 * Strokes a shape with a one point line at offset (x, y) with the paint, under the transform.
	 */
	public void strokeShape(Shape s, Paint paint, double x, double y, AffineTransform transform) throws PDFException {
		ContentStream cs = getContentStream();
		// In ContentStream, applyFillPaint sets the stroking (RG) colour.
		cs.applyFillPaint(paint, this);
		begin(transform);
		// The line width is set inside the saved state, so it ends with restoreState.
		cs.setLineWidth(1f);
		cs.writePath(s.getPathIterator(null), x, y, "S");
		cs.restoreState();
	}

	public void drawShape(Shape s, Color color) throws PDFException {
		strokeShape(s, color, 0, 0, null);
	}

	private static boolean isEvenOdd(Shape s) {
		return s.getPathIterator(null).getWindingRule() == java.awt.geom.PathIterator.WIND_EVEN_ODD;
	}

	/**
	 * Draws text in an AWT font. Fonts of the Helvetica, Times and Courier families (and the
	 * logical fonts that stand for them) are written as text in the matching standard PDF font,
	 * when every character is in the WinAnsi set; other text is drawn as glyph outlines.
	 */
	public void drawAwtText(String text, Font font, Paint paint, double x, double y, AffineTransform transform)
			throws PDFException {
		if (text == null || text.length() == 0) {
			return;
		}
		String baseFont = standardFontName(font);
		CharsetEncoder winAnsi = Charset.forName("windows-1252").newEncoder();
		// Text with a character outside windows-1252, or in a font with no standard equivalent, is
		// drawn as filled outlines, which need no font resource.
		if (baseFont == null || !winAnsi.canEncode(text)) {
			FontRenderContext frc = new FontRenderContext(null, true, true);
			GlyphVector gv = font.createGlyphVector(frc, text);
			fillShape(gv.getOutline(), paint, x, y, transform);
			return;
		}

		String fontRes = standardFontResource(baseFont);
		ContentStream cs = getContentStream();
		cs.applyStrokePaint(paint, this);
		begin(transform);
		cs.writeString("BT\n");
		cs.writeString("/" + fontRes + " ");
		cs.writeNumber(font.getSize2D());
		cs.writeString(" Tf\n");
		// The text matrix flips y back, so glyphs stand upright in the flipped display space.
		AffineTransform tm = new AffineTransform(1, 0, 0, -1, x, y);
		if (font.isTransformed()) {
			// The font's own transform applies after the flip and the position.
			tm.concatenate(font.getTransform());
		}
		cs.setTextMatrix(tm);
		cs.writeString("(");
		cs.writeString(escapeText(text));
		cs.writeString(") Tj\nET\n");
		cs.restoreState();
	}

	/**
	 * Draws text; PDF fonts are drawn like other AWT fonts.
	 */
	public void drawText(String text, Font font, Paint paint, double x, double y, AffineTransform transform)
			throws PDFException {
		drawAwtText(text, font, paint, x, y, transform);
	}

	/**
	 * Draws text in a font; synthetic bold strokes the glyph outlines in addition to filling them.
	 * The bidi flag is not needed by the drawing itself, which keeps the order of the string.
	 */
	public void drawText(String text, Font font, boolean syntheticBold, Paint paint, double x, double y,
			AffineTransform transform, boolean bidi) throws PDFException {
		if (syntheticBold) {
			// Outlines are filled and then stroked with the same paint; the 1-point stroke of
			// strokeShape thickens the glyphs.
			FontRenderContext frc = new FontRenderContext(null, true, true);
			Shape outline = font.createGlyphVector(frc, text).getOutline();
			fillShape(outline, paint, x, y, transform);
			strokeShape(outline, paint, x, y, transform);
		} else {
			drawAwtText(text, font, paint, x, y, transform);
		}
	}

	private static String escapeText(String text) {
		StringBuilder sb = new StringBuilder();
		// drawAwtText has checked the text against windows-1252, so each character is one byte
		// here, matching the font's WinAnsiEncoding.
		byte[] bytes = text.getBytes(Charset.forName("windows-1252"));
		for (byte b : bytes) {
			int c = b & 0xFF;
			// Parentheses and the backslash are escaped so they cannot end or break the string
			// literal.
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\').append((char) c);
			} else if (c < 32 || c > 126) {
				// Bytes outside printable ASCII become a three-digit octal escape. OR-ing 0x200
				// forces a leading digit that substring(1) drops: 10 gives octal 1012 and the
				// escape \012, and 255 gives 1377 and \377.
				sb.append('\\').append(Integer.toOctalString(c | 0x200).substring(1));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * The standard PDF font matching an AWT font, or null when the family has none.
	 */
	static String standardFontName(Font font) {
		String family = font.getFamily().toLowerCase();
		String name = font.getName().toLowerCase();
		boolean bold = font.isBold() || name.contains("bold");
		boolean italic = font.isItalic() || name.contains("italic") || name.contains("oblique");
		// Families are tested in the order Courier, Times, Helvetica. The logical names
		// monospaced, serif, sansserif, dialog and dialoginput map onto them, and bold and italic
		// are also read from words in the font name.
		if (family.contains("courier") || family.equals("monospaced") || name.startsWith("courier")) {
			return bold ? (italic ? "Courier-BoldOblique" : "Courier-Bold") : (italic ? "Courier-Oblique" : "Courier");
		}
		if (family.contains("times") || family.equals("serif") || name.startsWith("times")) {
			return bold ? (italic ? "Times-BoldItalic" : "Times-Bold") : (italic ? "Times-Italic" : "Times-Roman");
		}
		if (family.contains("helvetica") || family.contains("arial") || family.equals("sansserif")
				|| family.equals("dialog") || family.equals("dialoginput") || name.startsWith("helvetica")) {
			return bold ? (italic ? "Helvetica-BoldOblique" : "Helvetica-Bold")
					: (italic ? "Helvetica-Oblique" : "Helvetica");
		}
		return null;
	}

	String standardFontResource(String baseFont) throws PDFException {
		// One font dictionary is added per base font and page; later text in the same font reuses
		// its resource name.
		String name = standardFontNames.get(baseFont);
		if (name == null) {
			PdfDictionary font = new PdfDictionary();
			font.putEntry("Type", new PdfName("Font"));
			font.putEntry("Subtype", new PdfName("Type1"));
			font.putEntry("BaseFont", new PdfName(baseFont));
			font.putEntry("Encoding", new PdfName("WinAnsiEncoding"));
			name = ownResources().nameFont(processDocument.getWriter().addObject(font), null);
			standardFontNames.put(baseFont, name);
		}
		return name;
	}

	/**
	 * Draws an image into the rectangle (x, y, width, height) of display space, under the
	 * transform, over an optional background colour and with an optional constant alpha. A soft
	 * mask is taken from the image's own alpha channel.
	 */
	public void drawImage(Image img, int x, int y, int width, int height, Color bg, AffineTransform transform,
			SoftMask softMask, Float alpha) throws PDFException {
		BufferedImage bi = toBufferedImage(img);
		// An image whose size cannot be read draws nothing.
		if (bi == null) {
			return;
		}
		if (bg != null) {
			fillShape(new Rectangle2D.Double(x, y, width, height), bg, 0, 0, transform);
		}
		String name = ownResources().nameImage(addImageXObject(bi));
		ContentStream cs = getContentStream();
		String gs = null;
		// A null alpha, or one of 1 or more, needs no graphics state. A negative alpha is raised
		// to 0, and the same value is used for stroking and non-stroking.
		if (alpha != null && alpha.floatValue() < 1f) {
			gs = addExtGState(Math.max(0f, alpha.floatValue()), Math.max(0f, alpha.floatValue()), null);
		}
		begin(transform);
		if (gs != null) {
			cs.writeString("/" + gs + " gs\n");
		}
		// Maps the unit square the image fills onto the target rectangle, flipped so that the
		// image's first row lands at y, its top in display space.
		cs.concatMatrix(new AffineTransform(width, 0, 0, -height, x, y + height));
		cs.drawXObject(name);
		cs.restoreState();
	}

	public void drawImage(Image img, int x, int y, int width, int height, Color bg, AffineTransform transform,
			SoftMask softMask) throws PDFException {
		drawImage(img, x, y, width, height, bg, transform, softMask, null);
	}

	/**
	 * Draws the placed image at the top left corner of the page, at its own size: its pixels at
	 * its resolution, 72 points per inch. A soft mask held directly in the image becomes an object
	 * of its own, as image streams must be.
	 */
	public void placeImage(PlacedImage image) throws PDFException {
		PdfObject mask = image.get("SMask");
		if (mask instanceof PdfStream) {
			image.putEntry("SMask", processDocument.getWriter().addObject(mask));
		}
		String name = ownResources().nameImage(processDocument.getWriter().addObject(image));
		// Example: an image 2 inches wide is drawn 144 points wide.
		double width = image.getWidthInches() * 72;
		double height = image.getHeightInches() * 72;
		ContentStream cs = begin(null);
		// This is the same flip as drawImage; begin(null) puts the origin at the crop box's top
		// left.
		cs.concatMatrix(new AffineTransform(width, 0, 0, -height, 0, height));
		cs.drawXObject(name);
		cs.restoreState();
	}

	/**
	 * Same as placeImage.
	 */
	public void addPlacedImage(PlacedImage image) throws PDFException {
		placeImage(image);
	}

	private static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		// Java 2D draws only its own image kinds: another image is loaded from its source first
		img = new javax.swing.ImageIcon(java.awt.Toolkit.getDefaultToolkit().createImage(img.getSource())).getImage();
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		// A width or height below 1 means the image could not be loaded, so nothing is drawn.
		if (w <= 0 || h <= 0) {
			return null;
		}
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * Writes the image as a DeviceRGB image XObject (with a DeviceGray soft mask when it has
	 * alpha) and returns its reference.
	 */
	private PdfReference addImageXObject(BufferedImage bi) throws PDFException {
		int w = bi.getWidth();
		int h = bi.getHeight();
		boolean hasAlpha = bi.getColorModel().hasAlpha();
		byte[] rgb = new byte[w * h * 3];
		// Only images whose colour model has alpha get a soft mask.
		byte[] mask = hasAlpha ? new byte[w * h] : null;
		int p = 0;
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				// getRGB gives non-premultiplied sRGB ARGB, so the colour bytes and the alpha byte
				// are taken apart directly. Pixels go row by row from the top, the order image
				// samples are stored in.
				int argb = bi.getRGB(col, row);
				rgb[p * 3] = (byte) (argb >> 16);
				rgb[p * 3 + 1] = (byte) (argb >> 8);
				rgb[p * 3 + 2] = (byte) argb;
				if (mask != null) {
					mask[p] = (byte) (argb >>> 24);
				}
				p++;
			}
		}
		PdfDictionary dict = imageDictionary(w, h, "DeviceRGB");
		if (mask != null) {
			PdfStream smask = new PdfStream(imageDictionary(w, h, "DeviceGray"));
			smask.setCompressedData(mask);
			dict.putEntry("SMask", processDocument.getWriter().addObject(smask));
		}
		PdfStream image = new PdfStream(dict);
		image.setCompressedData(rgb);
		return processDocument.getWriter().addObject(image);
	}

	private static PdfDictionary imageDictionary(int w, int h, String colorSpace) {
		PdfDictionary dict = new PdfDictionary();
		dict.putEntry("Type", new PdfName("XObject"));
		dict.putEntry("Subtype", new PdfName("Image"));
		dict.putEntry("Width", new PdfNumber2(w));
		dict.putEntry("Height", new PdfNumber2(h));
		dict.putEntry("ColorSpace", new PdfName(colorSpace));
		dict.putEntry("BitsPerComponent", new PdfNumber2(8));
		return dict;
	}

	/**
	 * Adds a graphics state with the given stroking and non-stroking alpha and blend mode to the
	 * page resources and returns its name. The order of the alpha values follows ContentStream,
	 * whose "fill" paint is the one written with RG.
	 */
	public String addExtGState(double strokingAlpha, double nonStrokingAlpha, String blendMode) throws PDFException {
		PdfDictionary gs = new PdfDictionary();
		gs.putEntry("Type", new PdfName("ExtGState"));
		// Each call adds a new graphics state object; none is reused.
		gs.putEntry("CA", new PdfNumber(strokingAlpha));
		gs.putEntry("ca", new PdfNumber(nonStrokingAlpha));
		gs.putEntry("BM", new PdfName(blendMode == null ? "Normal" : blendMode));
		return ownResources().nameExtGState(processDocument.getWriter().addObject(gs));
	}

	/**
	 * Adds an axial shading pattern for the gradient to the page resources and returns its name.
	 * The pattern is given in user space, so the gradient points are mapped from display space.
	 */
	public String addGradientPattern(GradientPaint paint) throws PDFException {
		AffineTransform toUser = displayToUser();
		Point2D p1 = toUser.transform(paint.getPoint1(), null);
		Point2D p2 = toUser.transform(paint.getPoint2(), null);

		PdfDictionary function = new PdfDictionary();
		function.putEntry("FunctionType", new PdfNumber2(2));
		PdfArray domain = new PdfArray();
		domain.add(new PdfNumber2(0));
		domain.add(new PdfNumber2(1));
		function.putEntry("Domain", domain);
		// colorArray keeps only red, green and blue, so the alpha of the gradient colours is
		// dropped.
		function.putEntry("C0", colorArray(paint.getColor1()));
		function.putEntry("C1", colorArray(paint.getColor2()));
		// N 1 interpolates linearly from C0 to C1 over the domain 0..1.
		function.putEntry("N", new PdfNumber2(1));

		PdfDictionary shading = new PdfDictionary();
		shading.putEntry("ShadingType", new PdfNumber2(2));
		shading.putEntry("ColorSpace", new PdfName("DeviceRGB"));
		PdfArray coords = new PdfArray();
		coords.add(new PdfNumber(p1.getX()));
		coords.add(new PdfNumber(p1.getY()));
		coords.add(new PdfNumber(p2.getX()));
		coords.add(new PdfNumber(p2.getY()));
		shading.putEntry("Coords", coords);
		shading.putEntry("Function", function);
		PdfArray extend = new PdfArray();
		// A cyclic gradient cannot be expressed by an axial shading; it is extended instead.
		extend.add(new com.solvalio.pdf.objects.PdfBoolean(true));
		extend.add(new com.solvalio.pdf.objects.PdfBoolean(true));
		shading.putEntry("Extend", extend);

		PdfDictionary pattern = new PdfDictionary();
		pattern.putEntry("Type", new PdfName("Pattern"));
		pattern.putEntry("PatternType", new PdfNumber2(2));
		pattern.putEntry("Shading", shading);
		return ownResources().namePattern(pattern, processDocument.getWriter().addObject(pattern));
	}

	private static PdfArray colorArray(Color c) {
		PdfArray a = new PdfArray();
		// Components are scaled from 0..255 to 0..1, so 128 gives about 0.502.
		a.add(new PdfNumber(c.getRed() / 255.0));
		a.add(new PdfNumber(c.getGreen() / 255.0));
		a.add(new PdfNumber(c.getBlue() / 255.0));
		return a;
	}

	// ---------------------------------------------------------------- pages on pages

	/**
	 * Draws another page (of any document) onto this page: the source page becomes a form XObject
	 * placed with its lower left corner at (x, y) in PDF user space and scaled by scaleX and
	 * scaleY. When a layer is given, the content is marked as belonging to it.
	 */
	public void appendPageContent(PdfPage source, double x, double y, double scaleX, double scaleY, Layer layer)
			throws PDFException {
		PdfReference formRef = createFormFromPage(source, new Hashtable<PdfObject, PdfReference>());
		String name = ownResources().nameForm(formRef);

		String layerName = layer != null && layer.getDictionary() != null ? layerProperty(layer.getDictionary()) : null;
		// Earlier drawing is committed first, so the placement goes into a new stream after
		// everything drawn so far.
		commitContent();
		ContentStream cs = getContentStream();
		cs.saveState();
		if (layerName != null) {
			cs.writeString("/OC /" + layerName + " BDC\n");
		}
		// Written without begin(), so (x, y) and the scale are in PDF user space with y up, and no
		// clip applies.
		cs.concatMatrix(new AffineTransform(scaleX, 0, 0, scaleY, x, y));
		cs.drawXObject(name);
		if (layerName != null) {
			cs.writeString("EMC\n");
		}
		cs.restoreState();
	}

	/**
	 * Names the optional content group in the page's Properties resources, reusing the name it
	 * already has there.
	 */
	private String layerProperty(PdfReference ocg) throws PDFException {
		PdfDictionary res = getResourceDictionary();
		PdfObject props = res.getResolved("Properties");
		if (!(props instanceof PdfDictionary)) {
			props = new PdfDictionary();
			res.putEntry("Properties", props);
		}
		PdfDictionary properties = (PdfDictionary) props;
		java.util.Enumeration<String> keys = properties.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// A key whose raw value equals the group reference is reused, so the same layer is not
			// named twice.
			if (ocg.equals(properties.getRaw(key))) {
				return key;
			}
		}
		int n = 1;
		// Otherwise the first free OCn is taken: with OC1 and OC2 present, the name is OC3.
		while (properties.getRaw("OC" + n) != null) {
			n++;
		}
		properties.putEntry("OC" + n, ocg);
		// The resources are rebuilt so the new Properties entry is seen.
		resources = new PageResources(dictionary);
		return "OC" + n;
	}

	public void drawPage(PdfPage source, double x, double y, double scaleX, double scaleY, Layer layer)
			throws PDFException {
		appendPageContent(source, x, y, scaleX, scaleY, layer);
	}

	/**
	 * Draws another page over this one as a stamp: the page becomes a form XObject placed at the
	 * stamp's offset and turned by its rotation (degrees) about that point; with scale set it is
	 * also scaled by the stamp's scale factors. The content is painted with the blend mode given
	 * (null for Normal) and, when a layer is given, marked as belonging to it.
	 */
	public void drawStamp(PdfPage stamp, com.solvalio.jb.graphics.StampProperties props, Layer layer, String blendMode,
			boolean scale) throws PDFException {
		PdfReference formRef = createFormFromPage(stamp, new Hashtable<PdfObject, PdfReference>());
		String name = ownResources().nameForm(formRef);
		// A graphics state is added on every call, with Normal when blendMode is null.
		String gs = addExtGState(1, 1, blendMode);

		String layerName = layer != null && layer.getDictionary() != null ? layerProperty(layer.getDictionary()) : null;
		AffineTransform at = AffineTransform.getTranslateInstance(props.getOffsetX(), props.getOffsetY());
		// Read from the right, a form point is scaled first, then turned about the stamp origin,
		// then moved to the offset.
		at.rotate(Math.toRadians(props.getRotation()));
		if (scale) {
			at.scale(props.getScaleX(), props.getScaleY());
		}
		commitContent();
		ContentStream cs = getContentStream();
		cs.saveState();
		if (layerName != null) {
			cs.writeString("/OC /" + layerName + " BDC\n");
		}
		cs.writeString("/" + gs + " gs\n");
		cs.concatMatrix(at);
		cs.drawXObject(name);
		if (layerName != null) {
			cs.writeString("EMC\n");
		}
		cs.restoreState();
	}

	/**
	 * Transforms the page content as the options say; annotations move with it.
	 */
	public void resize(com.solvalio.pdf.ResizePageOptions options) throws PDFException {
		resizePage(options, true);
	}

	/**
	 * Transforms the page content in PDF user space: turned by the options' rotation (radians),
	 * scaled by their scale and moved by their offsets, relative to the lower left corner of the
	 * page box (the media box with fitToMedia, otherwise the crop box). With autoScale the scale is
	 * chosen instead so that the turned box fits the page box; with center the turned box is
	 * centred in the page box before the offsets are added. With transformAnnotations the
	 * annotation rectangles are replaced by the bounds of their transformed rectangles.
	 */
	public void resizePage(com.solvalio.pdf.ResizePageOptions options, boolean transformAnnotations) throws PDFException {
		commitContent();
		Rectangle2D box = options.isFitToMedia() ? getMediaBox() : getCropBox();
		AffineTransform rotation = AffineTransform.getRotateInstance(options.getRotation());
		// The box is turned about its own lower left corner, so turned can have negative
		// coordinates. A quarter turn of a 600 by 800 box gives x from -800 to 0 and y from 0 to
		// 600: 800 wide and 600 high.
		Rectangle2D turned = rotation.createTransformedShape(new Rectangle2D.Double(0, 0, box.getWidth(), box.getHeight()))
				.getBounds2D();
		double scale = options.getScale();
		if (options.isAutoScale() && turned.getWidth() > 0 && turned.getHeight() > 0) {
			// For that quarter turn, min(600 / 800, 800 / 600) gives 0.75. A turned box of zero
			// size keeps the options' own scale, so nothing is divided by zero.
			scale = Math.min(box.getWidth() / turned.getWidth(), box.getHeight() / turned.getHeight());
		}
		// t is built so that, read from the right, a content point is first moved so the box's
		// lower left corner is at the origin, then turned, then scaled, then optionally centred,
		// and finally moved to the box corner plus the offsets. translate, scale and concatenate
		// each act before the steps set up earlier, so the calls must stay in this order.
		AffineTransform t = AffineTransform.getTranslateInstance(box.getX() + options.getXOffset(), box.getY() + options.getYOffset());
		if (options.isCenter()) {
			// Subtracting turned.getX() * scale brings the turned box's left edge back to 0 before
			// centring. In the example, x is (600 - 800 * 0.75) / 2 + 800 * 0.75 = 600, and y is
			// (800 - 600 * 0.75) / 2 - 0 = 175.
			t.translate((box.getWidth() - turned.getWidth() * scale) / 2 - turned.getX() * scale,
					(box.getHeight() - turned.getHeight() * scale) / 2 - turned.getY() * scale);
		}
		t.scale(scale, scale);
		t.concatenate(rotation);
		t.translate(-box.getX(), -box.getY());

		PdfArray arr = contentsArray();
		// Only content already in Contents is transformed; commitContent ran first, so drawing in
		// progress is part of it. q opens and Q closes the transform, so it does not reach content
		// appended later. A page without contents gets no pair at all.
		if (arr.size() > 0) {
			ContentStream cm = new ContentStream();
			cm.concatMatrix(t);
			byte[] matrix = cm.getRawBytes();
			byte[] q = "q\n".getBytes(Charset.forName("US-ASCII"));
			byte[] open = new byte[q.length + matrix.length];
			System.arraycopy(q, 0, open, 0, q.length);
			System.arraycopy(matrix, 0, open, q.length, matrix.length);
			PdfStream openStream = new PdfStream(new PdfDictionary());
			openStream.setData(open);
			PdfStream closeStream = new PdfStream(new PdfDictionary());
			closeStream.setData("\nQ\n".getBytes(Charset.forName("US-ASCII")));
			arr.insertElement(processDocument.getWriter().addObject(openStream), 0);
			arr.add(processDocument.getWriter().addObject(closeStream));
		}

		if (transformAnnotations) {
			PdfObject annots = dictionary.getResolved("Annots");
			if (annots instanceof PdfArray) {
				PdfArray list = (PdfArray) annots;
				for (int i = 0; i < list.size(); i++) {
					PdfObject annot = list.getResolved(i);
					if (annot instanceof PdfDictionary) {
						PdfObject rect = ((PdfDictionary) annot).getResolved("Rect");
						Rectangle2D r = rect instanceof PdfArray ? PdfConversions.toRectangle((PdfArray) rect) : null;
						// Rect becomes the axis-aligned bounds of the transformed rectangle, so a
						// turned annotation keeps an upright rectangle that covers it.
						if (r != null) {
							((PdfDictionary) annot).putEntry("Rect", toArray(t.createTransformedShape(r).getBounds2D()));
						}
					}
				}
			}
			// The loaded annotation objects are dropped so they are read again with their new
			// rectangles.
			annotations = null;
		}
		invalidateCaches();
		processDocument.setModified();
	}

	/**
	 * Imports the content of another page as a form XObject, copying its objects through the
	 * lookup table (so objects shared with earlier imports are copied once), and draws it with
	 * the transform, clipped to the rectangle (in this page's user space) when one is given.
	 */
	public void importPageWithTable(PdfPage src, Rectangle2D rect, AffineTransform xform,
			Hashtable<PdfObject, PdfReference> lookup) throws PDFException {
		PdfReference formRef = createFormFromPage(src, lookup);
		String name = ownResources().nameForm(formRef);
		commitContent();
		ContentStream cs = getContentStream();
		cs.saveState();
		if (rect != null) {
			cs.clipShape(rect);
		}
		if (xform != null) {
			cs.concatMatrix(xform);
		}
		cs.drawXObject(name);
		cs.restoreState();
	}

	/**
	 * The name of an object dictionary's kind: its Subtype (Link, Widget, Image, Form...) or, when
	 * it has none, its Type; null when it has neither.
	 */
	public String getTypeName(PdfDictionary dict) throws PDFException {
		PdfObject type = dict.getResolved("Subtype");
		if (!(type instanceof PdfName)) {
			type = dict.getResolved("Type");
		}
		return type instanceof PdfName ? ((PdfName) type).getName() : null;
	}

	/**
	 * Copies the content of a page into this document as a form XObject whose bounding box is the
	 * page's crop box, and returns its reference.
	 */
	PdfReference createFormFromPage(PdfPage source, Hashtable<PdfObject, PdfReference> table) throws PDFException {
		// The source is committed so that drawing in progress on it is part of the copied content.
		source.commitContent();
		PdfDictionary srcDict = source.getPageDictionary();
		PdfDictionary formDict = new PdfDictionary();
		formDict.putEntry("Type", new PdfName("XObject"));
		formDict.putEntry("Subtype", new PdfName("Form"));
		formDict.putEntry("FormType", new PdfNumber2(1));
		Rectangle2D box = source.getCropBox();
		formDict.putEntry("BBox", toArray(box));
		// The box is moved to the origin, so (x, y) places the visible corner of the page.
		formDict.putEntry("Matrix", matrixArray(AffineTransform.getTranslateInstance(-box.getX(), -box.getY())));

		PdfDictionary holder = new PdfDictionary();
		// A copy takes the inherited entries, so the source page dictionary is left as it is.
		PdfDictionary parentLess = (PdfDictionary) srcDict.copy();
		copyInherited(srcDict, parentLess);
		PdfObject res = parentLess.getRaw("Resources");
		if (res != null) {
			holder.putEntry("Resources", res);
		}

		PdfStream form = new PdfStream(formDict);
		// The decoded bytes of all source streams are compressed again into the one form stream.
		form.setCompressedData(source.readContentBytes());
		if (holder.getRaw("Resources") != null) {
			formDict.putEntry("Resources", holder.getRaw("Resources"));
		}
		// resolveObject copies the form and what it refers to into this document through table, so
		// objects shared across calls are copied once.
		return processDocument.getWriter().resolveObject(null, form, table);
	}

	private static PdfArray matrixArray(AffineTransform t) {
		double[] m = new double[6];
		// getMatrix yields m00 m10 m01 m11 m02 m12, which is PDF's a b c d e f order.
		t.getMatrix(m);
		PdfArray a = new PdfArray();
		for (double v : m) {
			a.add(new PdfNumber(v));
		}
		return a;
	}

	/**
	 * The decoded bytes of all the page's content streams, in order, separated by newlines.
	 */
	byte[] readContentBytes() throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfObject contents = dictionary.getResolved("Contents");
		try {
			if (contents instanceof PdfStream) {
				out.write(((PdfStream) contents).getDecodedData());
			} else if (contents instanceof PdfArray) {
				PdfArray arr = (PdfArray) contents;
				for (int i = 0; i < arr.size(); i++) {
					PdfObject part = arr.getResolved(i);
					if (part instanceof PdfStream) {
						out.write(((PdfStream) part).getDecodedData());
						// The newline keeps the last token of one stream apart from the first
						// token of the next. Array elements that are not streams are skipped.
						out.write('\n');
					}
				}
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- painting

	@Override
	public void paintPage(Graphics2D g2d) {
		drawPage(new ContentProcessor(g2d), false, true);
	}

	@Override
	public void paintPage(Graphics2D g2d, boolean paintAnnotations) {
		drawPage(new ContentProcessor(g2d), paintAnnotations, true);
	}

	/**
	 * Paints the page through the processor; subclasses may paint something else.
	 */
	public void drawPage(ContentProcessor proc, boolean paintAnnotations, boolean paintWatermark) {
		try {
			commitContent();
		} catch (PDFException e) {
			// A failed commit is logged, and the page is painted with what is already committed.
			com.solvalio.util.LicenseValidator.logThrowable(e);
		}
		paintPageContent(proc, paintAnnotations, paintWatermark);
	}

	@Override
	public void printPage(Graphics2D g2, PageFormat pageFormat, PrintSettings settings) throws PDFException {
		commitContent();
		super.printPage(g2, pageFormat, settings);
	}

	/**
	 * Paints only the content operators of the page, in the processor's current transform.
	 */
	public void drawContents(ContentProcessor proc, boolean throwParseException) throws PDFException {
		commitContent();
		paintContents(proc, throwParseException);
	}

	// ---------------------------------------------------------------- annotations

	/**
	 * Draws the normal appearance of every form field widget into the page content and removes
	 * the widgets from the page.
	 */
	public void flattenWidgets() throws PDFException {
		flattenAnnotationDictionaries(true);
	}

	/**
	 * Same as flattenWidgets, returning the number of widgets flattened.
	 */
	public int flattenFormWidgets() throws PDFException {
		return flattenAnnotationDictionaries(true);
	}

	/**
	 * Draws the normal appearance of every annotation into the page content and removes the
	 * annotations from the page. Returns the number of annotations flattened.
	 */
	public int flattenAllAnnotations() throws PDFException {
		return flattenAnnotationDictionaries(false);
	}

	/**
	 * Draws the normal appearance of the annotations into the page content and removes them from
	 * the page. Form field widgets are included only when includeWidgets is true. Returns the
	 * number of annotations flattened.
	 */
	public int flattenAnnotations(boolean includeWidgets) throws PDFException {
		// With includeWidgets every annotation is flattened; without it, widgets are skipped.
		return includeWidgets ? flattenAnnotationDictionaries(false) : flattenAnnotationDictionaries(false, true);
	}

	/**
	 * As flattenAnnotations(includeWidgets); annotations without the Print flag are left on the
	 * page unless flattenNonPrinting is set.
	 */
	public int flattenAnnotations(boolean includeWidgets, boolean flattenNonPrinting) throws PDFException {
		// Both arguments are negated into skip flags.
		return flattenAnnotationDictionaries(false, !includeWidgets, !flattenNonPrinting);
	}

	private int flattenAnnotationDictionaries(boolean widgetsOnly) throws PDFException {
		return flattenAnnotationDictionaries(widgetsOnly, false);
	}

	private int flattenAnnotationDictionaries(boolean widgetsOnly, boolean skipWidgets) throws PDFException {
		return flattenAnnotationDictionaries(widgetsOnly, skipWidgets, false);
	}

	private static boolean isPrinted(PdfDictionary annot) throws PDFException {
		PdfObject flags = annot.getResolved("F");
		// A value of 4 in F is the Print flag. An F that is not a PdfNumber2 counts as not
		// printing.
		return flags instanceof PdfNumber2 && (((PdfNumber2) flags).getIntValue() & 4) != 0;
	}

	private int flattenAnnotationDictionaries(boolean widgetsOnly, boolean skipWidgets, boolean skipNonPrinting) throws PDFException {
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (!(annotsObj instanceof PdfArray)) {
			return 0;
		}
		PdfArray annots = (PdfArray) annotsObj;
		PdfArray kept = new PdfArray();
		int count = 0;
		for (int i = 0; i < annots.size(); i++) {
			PdfObject a = annots.getResolved(i);
			if (!(a instanceof PdfDictionary) || (widgetsOnly && !isWidget((PdfDictionary) a))
					|| (skipWidgets && isWidget((PdfDictionary) a)) || (skipNonPrinting && !isPrinted((PdfDictionary) a))) {
				kept.add(annots.getElement(i));
				continue;
			}
			// Every matching annotation is counted and removed, including one that is hidden or
			// has no usable appearance and so draws nothing.
			drawAppearance((PdfDictionary) a);
			count++;
		}
		// Annots is replaced by the kept entries even when nothing was flattened.
		dictionary.putEntry("Annots", kept);
		annotations = null;
		invalidateCaches();
		return count;
	}

	/**
	 * Draws the normal appearance stream of an annotation into its rectangle, as PDF places
	 * appearances: the form's bounding box, transformed by its matrix, is fitted to the rectangle.
	 * Hidden annotations and annotations without an appearance draw nothing.
	 */
	private void drawAppearance(PdfDictionary annot) throws PDFException {
		PdfObject flags = annot.getResolved("F");
		// A value of 2 in F is the Hidden flag. An F that is not a PdfNumber2 counts as no flags.
		if (flags instanceof PdfNumber2 && (((PdfNumber2) flags).getIntValue() & 2) != 0) {
			return;
		}
		PdfObject ap = annot.getResolved("AP");
		if (!(ap instanceof PdfDictionary)) {
			return;
		}
		PdfObject n = ((PdfDictionary) ap).getResolved("N");
		PdfObject nRaw = ((PdfDictionary) ap).getRaw("N");
		// N is either one stream or a dictionary of streams keyed by appearance state. A PdfStream
		// is also a PdfDictionary, hence the second test.
		if (n instanceof PdfDictionary && !(n instanceof PdfStream)) {
			// An appearance subdictionary is chosen by the appearance state.
			PdfObject as = annot.getResolved("AS");
			if (!(as instanceof PdfName)) {
				return;
			}
			nRaw = ((PdfDictionary) n).getRaw(((PdfName) as).getName());
			n = ((PdfDictionary) n).getResolved(((PdfName) as).getName());
		}
		// The appearance is named in the page resources by its reference. An appearance held
		// directly in the dictionary, or one missing for the current state, therefore draws
		// nothing.
		if (!(n instanceof PdfStream) || !(nRaw instanceof PdfReference)) {
			return;
		}
		PdfStream form = (PdfStream) n;
		Rectangle2D rect = PdfConversions.toRectangle((PdfArray) annot.getResolved("Rect"));
		Rectangle2D bbox = PdfConversions.toRectangle((PdfArray) form.getResolved("BBox"));
		// A BBox of zero width or height would divide by zero in the fit below.
		if (rect == null || bbox == null || bbox.getWidth() == 0 || bbox.getHeight() == 0) {
			return;
		}
		AffineTransform matrix = new AffineTransform();
		PdfObject m = form.getResolved("Matrix");
		if (m instanceof PdfArray && ((PdfArray) m).size() == 6) {
			double[] v = new double[6];
			for (int i = 0; i < 6; i++) {
				PdfObject e = ((PdfArray) m).getResolved(i);
				v[i] = e instanceof PdfNumber ? ((PdfNumber) e).getDoubleValue()
						: e instanceof PdfNumber2 ? ((PdfNumber2) e).getDoubleValue() : (i == 0 || i == 3 ? 1 : 0);
			}
			matrix = new AffineTransform(v);
		}
		// fit maps the bounds of the transformed BBox onto Rect. The form's own Matrix is applied
		// again by Do, so it is not part of fit. Example: BBox 0 0 100 20, identity Matrix and
		// Rect 50 700 250 740 give a scale of 2 and 2, with the box's corner moved to (50, 700).
		Rectangle2D placed = matrix.createTransformedShape(bbox).getBounds2D();
		AffineTransform fit = new AffineTransform();
		fit.translate(rect.getX(), rect.getY());
		fit.scale(rect.getWidth() / placed.getWidth(), rect.getHeight() / placed.getHeight());
		fit.translate(-placed.getX(), -placed.getY());

		String name = ownResources().nameForm((PdfReference) nRaw);
		ContentStream cs = getContentStream();
		// This is written in page user space without begin(), so neither the display flip nor the
		// clip applies.
		cs.saveState();
		cs.concatMatrix(fit);
		cs.drawXObject(name);
		cs.restoreState();
	}

	/**
	 * Removes the thumbnail image of the page.
	 */
	public void removeThumbnail() {
		dictionary.removeExact("Thumb");
	}

	// ---------------------------------------------------------------- content operators

	/**
	 * The parsed content operators of the page (the same list as getContents).
	 */
	public List<ContentOperator> getOperators(boolean throwParseException) throws PDFException {
		return getContents(throwParseException);
	}

	public List<ContentOperator> getContentOperators(boolean throwParseException) throws PDFException {
		return getContents(throwParseException);
	}

	public List<ContentOperator> getOperationList(boolean throwParseException) throws PDFException {
		return getContents(throwParseException);
	}

	public List<ContentOperator> getContentList(boolean throwParseException) throws PDFException {
		return getContents(throwParseException);
	}

	public List<ContentOperator> getContentItems(boolean throwParseException) throws PDFException {
		return getContents(throwParseException);
	}

	public List<ContentOperator> getContent(boolean throwParseException) throws PDFException {
		return getContents(throwParseException);
	}

	/**
	 * Parses the page content now, so that later calls find it cached.
	 */
	public void loadContent() throws PDFException {
		commitContent();
		getContents(false);
	}

	/**
	 * The outlines of the vector paths drawn on the page.
	 */
	public Vector<Shape> getVectorShapes() throws PDFException {
		return getContentShapes();
	}

	/**
	 * Whether the page shows text in the invisible text render mode (3 Tr), as OCR text layers
	 * do.
	 */
	public boolean containsInvisibleText() throws PDFException {
		String content = new String(readContentBytes(), Charset.forName("ISO-8859-1"));
		return java.util.regex.Pattern.compile("(^|[\\s\\]\\)>])3\\s+Tr\\b").matcher(content).find();
	}

	/**
	 * Renders the page at the given resolution in dots per inch.
	 */
	public BufferedImage getRenderedImage(int dpi) throws PDFException {
		commitContent();
		// getImage paints the whole content, text included (renderAtDpi leaves the text out).
		return getImage(dpi);
	}

	// ---------------------------------------------------------------- actions and state

	public ActionEventMap getActionMap() {
		return getPageActions();
	}

	/**
	 * Writes the page actions back into the page dictionary.
	 */
	public void rebuildActions() throws PDFException {
		saveActions();
	}

	/**
	 * Marks the document of the page as changed (or unchanged).
	 */
	public void setDirty(boolean dirty) {
		processDocument.getParser().setDirty(dirty);
	}

	/**
	 * The name of the document's source (its file name; "Untitled" for a new document).
	 */
	public String getDocumentName() {
		DocumentSource source = processDocument.getPDFSource();
		return source == null ? null : source.getName();
	}

	public ProcessDocument getPageContext() {
		return processDocument;
	}

	// ---------------------------------------------------------------- annotations

	/**
	 * Adds an annotation to the page: its dictionary becomes an object of the document, points
	 * back to the page and is appended to the page's Annots.
	 */
	public void addAnnotation(PdfAnnotation annotation, boolean notify) throws PDFException {
		// The annotation keeps its geometry with y downwards; the page's media box top lets it
		// write Rect (and QuadPoints) in PDF page space, with the same y flip as the page content.
		Rectangle2D mediaBox = getMediaBox();
		annotation.setPageHeight(mediaBox.getY() + mediaBox.getHeight());
		PdfDictionary annot = annotation.getDictionary();
		// the page's annotation list keeps this very object (its component and the undo
		// commands refer to it), so the list is loaded before Annots changes and then extended
		getAnnotations();
		PdfReference ref = annot.getReference();
		if (ref == null || ref.getRefTarget() != processDocument.getParser()) {
			// the objects a new annotation made before it had a document (its appearance, an
			// embedded file) become objects of this document too
			ref = processDocument.getWriter().addIndirectObject(annot);
		}
		PdfReference pageRef = dictionary.getReference();
		if (pageRef != null) {
			// P points back to the page only when the page dictionary has a reference.
			annot.putEntry("P", pageRef);
		}
		PdfArray annots = annotsArray();
		annots.add(ref);
		annotation.setPage(this);
		annotations.add(annotation);
		if (notify) {
			// With notify false, the caches are not dropped here.
			invalidateCaches();
		}
	}

	/**
	 * The page's Annots array; an empty one is put into the page when it has none.
	 */
	private PdfArray annotsArray() throws PDFException {
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (annotsObj instanceof PdfArray) {
			return (PdfArray) annotsObj;
		}
		PdfArray annots = new PdfArray();
		dictionary.putEntry("Annots", annots);
		return annots;
	}

	public void addAnnotation(PdfAnnotation annotation) throws PDFException {
		addAnnotation(annotation, true);
	}

	@Override
	public void onAnnotationAdded(com.solvalio.pdf.annotations.Annotation annotation) throws PDFException {
		addAnnotation((PdfAnnotation) annotation);
	}

	/**
	 * Applies an edit of one of the page's annotations; the page's caches are dropped when it
	 * changed the page. Returns true when the page changed.
	 */
	public boolean applyEdit(com.solvalio.pdf.content.AnnotationEdit edit) throws PDFException {
		boolean changed = edit.apply(this);
		if (changed) {
			invalidateCaches();
		}
		return changed;
	}

	/**
	 * Copies the annotations of another page (of this or another document) onto this page, with
	 * the objects they use; references to the source page become references to this page. Form
	 * field widgets are left out, since they belong to the source's form. table maps source
	 * references to the copies already made (null starts a new one).
	 */
	public void importAnnotations(PdfPage source, Hashtable<PdfObject, PdfReference> table) throws PDFException {
		PdfObject srcAnnots = source.getPageDictionary().getResolved("Annots");
		if (!(srcAnnots instanceof PdfArray) || ((PdfArray) srcAnnots).size() == 0) {
			return;
		}
		if (table == null) {
			table = new Hashtable<PdfObject, PdfReference>();
		}
		PdfReference srcPageRef = source.getPageDictionary().getReference();
		PdfReference pageRef = dictionary.getReference();
		if (pageRef == null) {
			// The page is given a reference so that P and the mapped references can point at it.
			pageRef = processDocument.getWriter().addObject(dictionary);
		}
		if (srcPageRef != null) {
			// Mapping the source page's reference to this page's through table makes copied
			// references to the source page point here.
			table.put(srcPageRef, pageRef);
		}
		PdfArray annots = annotsArray();
		PdfArray src = (PdfArray) srcAnnots;
		for (int i = 0; i < src.size(); i++) {
			PdfObject a = src.getResolved(i);
			if (!(a instanceof PdfDictionary) || isWidget((PdfDictionary) a)) {
				continue;
			}
			PdfObject element = src.getElement(i);
			PdfReference ref = processDocument.getWriter().resolveObject(
					element instanceof PdfReference ? (PdfReference) element : null, a, table);
			((PdfDictionary) processDocument.getWriter().getObject(ref)).putEntry("P", pageRef);
			annots.add(ref);
		}
		annotations = null;
		invalidateCaches();
	}

	/**
	 * Paints all of the page's content (paths, text, images, shadings, forms) in the given color
	 * and writes the changed content back to the page. listener, when not null, is told of each
	 * changed render object.
	 */
	public void applyColor(Color color, com.solvalio.jb.f.path.ChangeListener2 listener) throws PDFException {
		com.solvalio.jb.f.path.RenderContext context = getRenderContext();
		Vector<com.solvalio.jb.f.path.AbstractRenderObject> items = new com.solvalio.jb.f.path.ContentCollector(this,
				context, listener).collect(getContents(false));
		for (com.solvalio.jb.f.path.AbstractRenderObject item : items) {
			item.setColor(color, this);
		}
		// flush writes the whole content back as one stream.
		context.flush();
	}

	/**
	 * The context render objects built from this page's content use: they are reordered in and
	 * written back to this page's contents.
	 */
	public com.solvalio.jb.f.path.RenderContext getRenderContext() {
		return new PageRenderContext(this);
	}

	/**
	 * Adds a new form field of the given script type ("text", "button", "checkbox", "radiobutton",
	 * "combobox", "listbox", "signature") with one widget at rect (page space) to this page and to
	 * the document's form. rotation is the widget's MK rotation in degrees. Returns the new field,
	 * or null for an unknown type.
	 */
	public AcroFormField addFormField(String type, String id, Rectangle2D rect, int rotation) throws PDFException {
		String ft;
		int flags = 0;
		if ("text".equals(type)) {
			ft = "Tx";
		} else if ("button".equals(type)) {
			ft = "Btn";
			// Ff values: 1 << 16 is Pushbutton, 1 << 15 is Radio and 1 << 17 is Combo. Checkbox
			// and list box use 0, so no Ff entry is written.
			flags = 1 << 16;
		} else if ("checkbox".equals(type)) {
			ft = "Btn";
		} else if ("radiobutton".equals(type)) {
			ft = "Btn";
			flags = 1 << 15;
		} else if ("combobox".equals(type)) {
			ft = "Ch";
			flags = 1 << 17;
		} else if ("listbox".equals(type)) {
			ft = "Ch";
		} else if ("signature".equals(type)) {
			ft = "Sig";
		} else {
			return null;
		}
		PdfDictionary field = new PdfDictionary();
		field.putEntry("Type", new PdfName("Annot"));
		field.putEntry("Subtype", new PdfName("Widget"));
		field.putEntry("FT", new PdfName(ft));
		field.putEntry("T", new PdfString(id));
		// rect runs down from the top of the media box, as the callers (the signature field tool,
		// the script addField) give it; Rect runs up from its bottom
		double top = getMediaBox().getY() + getMediaBox().getHeight();
		// Example: with media box 0 0 612 792, rect (100, 50), 200 by 30, becomes Rect 100 712 300
		// 742.
		field.putEntry("Rect", toArray(new Rectangle2D.Double(rect.getX(), top - rect.getMaxY(), rect.getWidth(), rect.getHeight())));
		if (flags != 0) {
			field.putEntry("Ff", new PdfNumber(flags));
		}
		if (rotation != 0) {
			PdfDictionary mk = new PdfDictionary();
			mk.putEntry("R", new PdfNumber(rotation));
			field.putEntry("MK", mk);
		}
		PdfReference ref = processDocument.getWriter().addObject(field);
		PdfReference pageRef = dictionary.getReference();
		if (pageRef != null) {
			field.putEntry("P", pageRef);
		}
		PdfArray annots = annotsArray();
		annots.add(ref);
		Vector<com.solvalio.pdf.annotations.Annotation> loaded = annotations;
		// Cleared so that getAnnotations below reads Annots again, now with the new widget.
		annotations = null;

		processDocument.createAcroForm();
		PdfDictionary formDict = (PdfDictionary) processDocument.getCatalog().getResolved("AcroForm");
		PdfObject fieldsObj = formDict.getResolved("Fields");
		PdfArray fields;
		if (fieldsObj instanceof PdfArray) {
			fields = (PdfArray) fieldsObj;
		} else {
			fields = new PdfArray();
			formDict.putEntry("Fields", fields);
		}
		// The widget is also the field, so the same reference goes into Fields.
		fields.add(ref);
		invalidateCaches();
		// the annotations loaded before stay loaded, with what they hold in memory (vertices and
		// ink lists are written at save) and their views; the new widget joins them
		if (loaded != null) {
			for (com.solvalio.pdf.annotations.Annotation a : getAnnotations())
				if (((PdfAnnotation) a).getDictionary() == field)
					loaded.add(a);
			annotations = loaded;
		}
		return processDocument.createAcroForm().getField(id);
	}

	/**
	 * Moves an annotation to the position in the page's Annots (its stacking order: the first
	 * annotation is painted at the back); a position out of range moves it to the end. Returns the
	 * position it had, or -1 (and nothing moves) when it is not on the page.
	 */
	public int moveAnnotation(PdfAnnotation annotation, int position) throws PDFException {
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (!(annotsObj instanceof PdfArray)) {
			return -1;
		}
		PdfArray annots = (PdfArray) annotsObj;
		PdfDictionary annot = annotation.getDictionary();
		for (int i = 0; i < annots.size(); i++) {
			PdfObject raw = annots.getElement(i);
			// An entry matches when it is the dictionary itself, its reference, or a reference
			// that resolves to it; Annots may hold the annotation in any of these forms.
			if (raw == annot || (annot.getReference() != null && annot.getReference().equals(raw))
					|| annots.getResolved(i) == annot) {
				annots.removeElement(i);
				// position counts in the list without the moved entry. Example: with three
				// entries, moving the first to 5 places it last.
				if (position < 0 || position > annots.size()) {
					position = annots.size();
				}
				annots.insertElement(raw, position);
				annotations = null;
				invalidateCaches();
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes an annotation off the page. Returns true if it was found in the page's Annots.
	 */
	public boolean removeAnnotation(PdfAnnotation annotation) throws PDFException {
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (!(annotsObj instanceof PdfArray)) {
			return false;
		}
		PdfArray annots = (PdfArray) annotsObj;
		PdfDictionary annot = annotation.getDictionary();
		for (int i = 0; i < annots.size(); i++) {
			PdfObject raw = annots.getElement(i);
			if (raw == annot || (annot.getReference() != null && annot.getReference().equals(raw))
					|| annots.getResolved(i) == annot) {
				annots.removeElement(i);
				// the other loaded annotations stay loaded, with what they hold in memory
				// (vertices and ink lists are written at save) and their views
				if (annotations != null)
					annotations.removeIf(a -> ((PdfAnnotation) a).getDictionary() == annot);
				invalidateCaches();
				return true;
			}
		}
		return false;
	}

	/**
	 * The annotations of the page that the filter accepts, in page order.
	 */
	public List<com.solvalio.pdf.annotations.Annotation> findAnnotations(com.solvalio.rb.document.ObjectFilter filter)
			throws PDFException {
		List<com.solvalio.pdf.annotations.Annotation> found = new java.util.ArrayList<com.solvalio.pdf.annotations.Annotation>();
		for (com.solvalio.pdf.annotations.Annotation annotation : getAnnotations()) {
			if (filter.accept(annotation)) {
				found.add(annotation);
			}
		}
		return found;
	}

	/**
	 * Removes each of the annotations from the page.
	 */
	public void removeAnnotations(List<PdfAnnotation> annotations) throws PDFException {
		for (PdfAnnotation annotation : annotations) {
			removeAnnotation(annotation);
		}
	}

	public boolean removeAnnotationFromPage(PdfAnnotation annotation) throws PDFException {
		return removeAnnotation(annotation);
	}

	/**
	 * Draws the annotation's normal appearance into the page content and takes the annotation
	 * off the page. Returns the undo command of the change (already done), or null when the
	 * annotation was not on the page.
	 */
	public com.solvalio.rb.command.Annotation flattenAnnotation(PdfAnnotation annotation) throws PDFException {
		// The index is recorded before removal, so undo can put the annotation back at the same
		// place.
		int index = indexInAnnots(annotation);
		if (index < 0) {
			return null;
		}
		commitContent();
		// Committed first, so the before snapshot holds all content drawn so far.
		PdfObject contentsBefore = snapshotContents();
		drawAppearance(annotation.getDictionary());
		// Committed again, so the appearance is in Contents when the after snapshot is taken.
		commitContent();
		removeAnnotation(annotation);
		return new FlattenCommand(annotation, index, contentsBefore, snapshotContents());
	}

	/**
	 * Flattens the widget of a form field into the page (as flattenAnnotation) and takes the
	 * field out of the document's interactive form.
	 */
	public void flattenField(com.solvalio.pdf.annotations.FormField field) throws PDFException {
		if (!(field instanceof PdfAnnotation)) {
			return;
		}
		PdfAnnotation widget = (PdfAnnotation) field;
		flattenAnnotation(widget);
		PdfObject form = processDocument.getCatalog().getResolved("AcroForm");
		if (form instanceof PdfDictionary) {
			removeFromFieldTree(((PdfDictionary) form).getResolved("Fields"), widget.getDictionary());
			processDocument.refreshFormFields();
		}
		processDocument.setModified();
	}

	/**
	 * Removes the widget (or a field dictionary left without kids) from a Fields or Kids array
	 * and below it. Returns true when the array is empty afterwards.
	 */
	private static boolean removeFromFieldTree(PdfObject arrayObj, PdfDictionary widget) throws PDFException {
		if (!(arrayObj instanceof PdfArray)) {
			return false;
		}
		PdfArray arr = (PdfArray) arrayObj;
		// Walking backwards, a removal does not shift the entries still to be visited.
		for (int i = arr.size() - 1; i >= 0; i--) {
			PdfObject o = arr.getResolved(i);
			if (o == widget || (widget.getReference() != null && widget.getReference().equals(arr.getElement(i)))) {
				arr.removeElement(i);
			} else if (o instanceof PdfDictionary && ((PdfDictionary) o).getResolved("Kids") instanceof PdfArray) {
				if (removeFromFieldTree(((PdfDictionary) o).getResolved("Kids"), widget)) {
					// A field whose Kids become empty is removed as well.
					arr.removeElement(i);
				}
			}
		}
		return arr.size() == 0;
	}

	private int indexInAnnots(PdfAnnotation annotation) throws PDFException {
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (!(annotsObj instanceof PdfArray)) {
			return -1;
		}
		PdfArray annots = (PdfArray) annotsObj;
		PdfDictionary annot = annotation.getDictionary();
		for (int i = 0; i < annots.size(); i++) {
			PdfObject raw = annots.getElement(i);
			if (raw == annot || (annot.getReference() != null && annot.getReference().equals(raw))
					|| annots.getResolved(i) == annot) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A copy of the page's Contents entry (a new array holding the same streams).
	 */
	private PdfObject snapshotContents() throws PDFException {
		PdfObject resolved = dictionary.getResolved("Contents");
		if (resolved instanceof PdfArray) {
			// A new array is made, so later appends to the live Contents array do not change the
			// snapshot. A single stream or reference is returned as it is, and null when there is
			// none.
			PdfArray copy = new PdfArray();
			for (int i = 0; i < ((PdfArray) resolved).size(); i++) {
				copy.add(((PdfArray) resolved).getElement(i));
			}
			return copy;
		}
		return dictionary.getRaw("Contents");
	}

	private void restoreContents(PdfObject contents) throws PDFException {
		if (contents == null) {
			dictionary.removeExact("Contents");
		} else if (contents instanceof PdfArray) {
			// The snapshot is copied again, so the live array is never the stored one and undo and
			// redo can be repeated.
			PdfArray copy = new PdfArray();
			for (int i = 0; i < ((PdfArray) contents).size(); i++) {
				copy.add(((PdfArray) contents).getElement(i));
			}
			dictionary.putEntry("Contents", copy);
		} else {
			dictionary.putEntry("Contents", contents);
		}
		invalidateCaches();
	}

	/**
	 * Undo command of a flattening: undo puts the page contents back as they were and the
	 * annotation back at its place in Annots; execute flattens again.
	 */
	private class FlattenCommand extends com.solvalio.rb.command.AbstractCommand {
		private final PdfAnnotation annotation;
		private final int index;
		private final PdfObject contentsBefore;
		private final PdfObject contentsAfter;

		FlattenCommand(PdfAnnotation annotation, int index, PdfObject contentsBefore, PdfObject contentsAfter) {
			this.annotation = annotation;
			this.index = index;
			this.contentsBefore = contentsBefore;
			this.contentsAfter = contentsAfter;
		}

		@Override
		public void execute() throws PDFException {
			// Redoing restores the recorded contents instead of drawing the appearance again.
			restoreContents(contentsAfter);
			removeAnnotation(annotation);
		}

		@Override
		public void undo() throws PDFException {
			restoreContents(contentsBefore);
			addAnnotation(annotation);
			PdfArray annots = (PdfArray) dictionary.getResolved("Annots");
			// addAnnotation appends at the end, so the entry is moved back to its old index.
			// Example: flattened at index 1 with three entries left, it is re-added as the fourth
			// and moved to 1. When index was the last place, it is already there.
			if (index < annots.size() - 1) {
				PdfObject last = annots.removeElement(annots.size() - 1);
				annots.insertElement(last, index);
			}
		}
	}

	// ---------------------------------------------------------------- images of the page

	/**
	 * Renders the page at the given resolution and writes it as a PNG image.
	 */
	public void writePNG(OutputStream out, int dpi) throws PDFException, IOException {
		commitContent();
		writeImage(getImage(dpi), "png", out);
	}

	/**
	 * Renders the page at the given resolution and writes it as a GIF image.
	 */
	public void writeGIF(OutputStream out, int dpi) throws PDFException, IOException {
		commitContent();
		// GIF holds indexed colours; the rendering is reduced to an indexed image first.
		BufferedImage rendered = getImage(dpi);
		// TYPE_BYTE_INDEXED has a fixed default palette, and drawing into it maps each pixel to
		// one of its colours.
		BufferedImage indexed = new BufferedImage(rendered.getWidth(), rendered.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g = indexed.createGraphics();
		g.drawImage(rendered, 0, 0, null);
		g.dispose();
		writeImage(indexed, "gif", out);
	}

	/**
	 * Renders the page at the given resolution and writes it as a JPEG image with the given
	 * quality (0 to 1).
	 */
	public void writeJPEG(OutputStream out, int dpi, float quality) throws PDFException, IOException {
		commitContent();
		// An opaque RGB rendering of the whole page (text included), as JPEG has no alpha.
		BufferedImage image = getImage(dpi);
		java.util.Iterator<javax.imageio.ImageWriter> writers = javax.imageio.ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new PDFException("No JPEG writer available.");
		}
		javax.imageio.ImageWriter writer = writers.next();
		javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
		// The quality is clamped to 0..1, the range ImageWriteParam accepts.
		param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
		javax.imageio.stream.ImageOutputStream ios = javax.imageio.ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new javax.imageio.IIOImage(image, null, null), param);
		} finally {
			// The writer is disposed and the stream flushed and closed even when writing fails.
			writer.dispose();
			ios.flush();
			ios.close();
		}
	}

	private static void writeImage(BufferedImage image, String format, OutputStream out) throws IOException, PDFException {
		// ImageIO.write returns false when no writer handles the format.
		if (!javax.imageio.ImageIO.write(image, format, out)) {
			throw new PDFException("No " + format + " writer available.");
		}
		out.flush();
	}

	/**
	 * Drops the page's loaded annotations, so that the widgets are read again from the page
	 * dictionary. Returns true when field widgets were asked to be refreshed and the page has
	 * some.
	 */
	public boolean refreshWidgets(boolean updateFieldWidgets) throws PDFException {
		// The annotations are dropped whatever updateFieldWidgets is.
		annotations = null;
		invalidateCaches();
		if (!updateFieldWidgets) {
			return false;
		}
		PdfObject annots = dictionary.getResolved("Annots");
		if (annots instanceof PdfArray) {
			PdfArray arr = (PdfArray) annots;
			for (int i = 0; i < arr.size(); i++) {
				PdfObject a = arr.getResolved(i);
				if (a instanceof PdfDictionary && isWidget((PdfDictionary) a)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Renders the page at the options' resolution and writes it as a TIFF image.
	 */
	public void writeTIFF(OutputStream out, TIFFOptions options) throws PDFException, IOException {
		commitContent();
		TiffWriter.writeImage(out, getImage(options.getDPI()), options);
	}

	// ---------------------------------------------------------------- redaction

	/**
	 * Applies the page's redaction annotations: the text and images under their areas
	 * (QuadPoints, or Rect when there are none) are taken out of the page content, each area is
	 * filled with the annotation's interior colour (IC) when it has one, its overlay appearance
	 * (RO, with the overlay text) is drawn over it, and the redaction annotations are removed.
	 * Returns true when the page had redactions to apply.
	 */
	public boolean applyRedactions() throws PDFException {
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (!(annotsObj instanceof PdfArray)) {
			return false;
		}
		PdfArray annots = (PdfArray) annotsObj;
		PdfArray kept = new PdfArray();
		Area area = new Area();
		StringBuilder overlays = new StringBuilder();
		boolean any = false;
		for (int i = 0; i < annots.size(); i++) {
			PdfObject a = annots.getResolved(i);
			// Entries that are not redactions are kept as their raw array elements, so references
			// stay references.
			if (!(a instanceof PdfDictionary) || !isRedact((PdfDictionary) a)) {
				kept.add(annots.getElement(i));
				continue;
			}
			any = true;
			PdfDictionary redact = (PdfDictionary) a;
			Area own = redactArea(redact);
			// All areas are joined into one, so the content is redacted in a single pass below.
			area.add(own);
			float[] ic = colorOf(redact.getResolved("IC"));
			if (ic != null && !own.isEmpty()) {
				overlays.append("q ");
				for (float c : ic) {
					overlays.append(c).append(' ');
				}
				// The colour operator follows the number of IC components: 1 is gray (g), 4 is
				// CMYK (k) and 3 is RGB (rg).
				overlays.append(ic.length == 1 ? "g" : ic.length == 4 ? "k" : "rg").append('\n');
				java.awt.geom.PathIterator it = own.getPathIterator(null);
				double[] co = new double[6];
				while (!it.isDone()) {
					int type = it.currentSegment(co);
					// Only moves, lines and closes are written. The path is in user space, the
					// same space as Rect and QuadPoints.
					if (type == java.awt.geom.PathIterator.SEG_MOVETO) {
						overlays.append(co[0]).append(' ').append(co[1]).append(" m\n");
					} else if (type == java.awt.geom.PathIterator.SEG_LINETO) {
						overlays.append(co[0]).append(' ').append(co[1]).append(" l\n");
					} else if (type == java.awt.geom.PathIterator.SEG_CLOSE) {
						overlays.append("h\n");
					}
					it.next();
				}
				overlays.append("f Q\n");
			}
		}
		if (!any) {
			return false;
		}
		// each mark's overlay appearance (RO) is drawn after the fills, through its own appendContent
		List<ContentOperator> marks = new ArrayList<ContentOperator>();
		for (com.solvalio.pdf.annotations.Annotation a : getAnnotations())
			if (a instanceof RedactAnnotation)
				((RedactAnnotation) a).appendContent(processDocument, dictionary, ownResources(), marks);
		ContentStreamWriter marksOut = new ContentStreamWriter();
		for (ContentOperator op : marks)
			op.writeTo(marksOut);
		overlays.append(new String(marksOut.getRawBytes(), Charset.forName("US-ASCII")));
		// Committed only after the overlays are built, so drawing in progress is part of the
		// content that gets redacted.
		commitContent();
		// With an empty area, where no redaction has QuadPoints or Rect, the content is left as it
		// is. The redaction annotations are still removed below.
		if (!area.isEmpty()) {
			ContentRedactor redactor = new ContentRedactor(readContentBytes(), area, resources);
			byte[] content = redactor.redact();
			if (overlays.length() > 0) {
				// The page content is wrapped in a save/restore pair, so the overlays are drawn in
				// the default state.
				byte[] before = "q\n".getBytes(Charset.forName("US-ASCII"));
				byte[] after = ("\nQ\n" + overlays).getBytes(Charset.forName("US-ASCII"));
				byte[] all = new byte[before.length + content.length + after.length];
				System.arraycopy(before, 0, all, 0, before.length);
				System.arraycopy(content, 0, all, before.length, content.length);
				System.arraycopy(after, 0, all, before.length + content.length, after.length);
				content = all;
			}
			PdfStream stream = new PdfStream(new PdfDictionary());
			stream.setCompressedData(content);
			// The redacted content replaces all previous content streams with one new stream.
			// Without overlays it is written without the q/Q wrapper.
			dictionary.putEntry("Contents", processDocument.getWriter().addObject(stream));
		}
		dictionary.putEntry("Annots", kept);
		annotations = null;
		invalidateCaches();
		processDocument.setModified();
		return true;
	}

	/**
	 * Takes the content that the current layer states hide out of the page for good: the drawing
	 * operators (paths, text, images and forms, shadings) inside hidden optional content, and the
	 * annotations whose OC entry names one of the hidden layers. Returns true if anything was
	 * removed.
	 */
	public boolean removeHiddenLayerContent(List<Layer> hidden) throws PDFException {
		commitContent();
		boolean changed = false;
		// Visibility comes from each operator against the current layer states, not from hidden;
		// hidden is used only for the annotations below.
		List<ContentOperator> ops = getContents(true);
		com.solvalio.pdf.objects.ContentStreamWriter out = new com.solvalio.pdf.objects.ContentStreamWriter();
		for (ContentOperator op : ops) {
			if (op instanceof com.solvalio.pdf.content.operator.VisibilityCheck
					&& !((com.solvalio.pdf.content.operator.VisibilityCheck) op).isVisible(false)) {
				changed = true;
				continue;
			}
			op.writeTo(out);
		}
		// Contents is rewritten, as one compressed stream, only when an operator was removed.
		if (changed) {
			PdfStream stream = new PdfStream(new PdfDictionary());
			stream.setCompressedData(out.getRawBytes());
			dictionary.putEntry("Contents", processDocument.getWriter().addObject(stream));
		}
		PdfObject annotsObj = dictionary.getResolved("Annots");
		if (annotsObj instanceof PdfArray && !hidden.isEmpty()) {
			PdfArray annots = (PdfArray) annotsObj;
			PdfArray kept = new PdfArray();
			for (int i = 0; i < annots.size(); i++) {
				PdfObject a = annots.getResolved(i);
				if (a instanceof PdfDictionary && inHiddenLayer(((PdfDictionary) a).getRaw("OC"), hidden)) {
					changed = true;
					continue;
				}
				kept.add(annots.getElement(i));
			}
			dictionary.putEntry("Annots", kept);
			annotations = null;
		}
		if (changed) {
			invalidateCaches();
			processDocument.setModified();
		}
		return changed;
	}

	private static boolean inHiddenLayer(PdfObject oc, List<Layer> hidden) {
		if (oc == null) {
			return false;
		}
		for (Layer layer : hidden) {
			// The raw OC entry is compared with the layer's group by equality. An OC naming some
			// other object, such as a membership dictionary that includes the group, does not
			// match.
			if (layer.getDictionary() != null && layer.getDictionary().equals(oc)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isRedact(PdfDictionary annot) throws PDFException {
		PdfObject subtype = annot.getResolved("Subtype");
		return subtype instanceof PdfName && "Redact".equals(((PdfName) subtype).getName());
	}

	/**
	 * The area of a redaction annotation in user space: its QuadPoints, else its Rect.
	 */
	private static Area redactArea(PdfDictionary redact) throws PDFException {
		PdfObject qp = redact.getResolved("QuadPoints");
		if (qp instanceof PdfArray && ((PdfArray) qp).size() >= 8) {
			PdfArray arr = (PdfArray) qp;
			java.util.List<Point2D[]> quads = new java.util.ArrayList<Point2D[]>();
			// QuadPoints are read in groups of 8 numbers, four corners per group. A trailing
			// incomplete group is ignored, so 10 numbers give one quad.
			for (int i = 0; i + 7 < arr.size(); i += 8) {
				Point2D[] q = new Point2D[4];
				for (int k = 0; k < 4; k++) {
					q[k] = new Point2D.Double(numberOf(arr.getResolved(i + 2 * k)), numberOf(arr.getResolved(i + 2 * k + 1)));
				}
				quads.add(q);
			}
			return ContentRedactor.areaOf(quads);
		}
		PdfObject rect = redact.getResolved("Rect");
		if (rect instanceof PdfArray) {
			Rectangle2D r = PdfConversions.toRectangle((PdfArray) rect);
			if (r != null) {
				return new Area(r);
			}
		}
		// When neither QuadPoints nor Rect gives an area, the empty area redacts nothing.
		return new Area();
	}

	private static float[] colorOf(PdfObject c) throws PDFException {
		if (!(c instanceof PdfArray)) {
			return null;
		}
		PdfArray arr = (PdfArray) c;
		// Only 1, 3 or 4 components make a colour; any other count gives null and no fill.
		if (arr.size() != 1 && arr.size() != 3 && arr.size() != 4) {
			return null;
		}
		float[] v = new float[arr.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = (float) numberOf(arr.getResolved(i));
		}
		return v;
	}

	private static double numberOf(PdfObject o) {
		if (o instanceof PdfNumber) {
			return ((PdfNumber) o).getDoubleValue();
		}
		if (o instanceof PdfNumber2) {
			return ((PdfNumber2) o).getDoubleValue();
		}
		// Anything that is not a number reads as 0.
		return 0;
	}

	// ---------------------------------------------------------------- members ImagePlacer forwards to

	/**
	 * Options of renderToCustomImage: paint the annotations, paint the evaluation watermark.
	 */
	public static final int RENDER_ANNOTATIONS = 1;
	public static final int RENDER_WATERMARK = 2;

	/**
	 * Adds the referenced object to the page: a stream is appended to the page contents (as
	 * addContent), a dictionary is taken as an annotation and appended to the page's Annots.
	 */
	public void addObject(PdfReference ref) throws PDFException {
		PdfObject obj = ref.resolve();
		// A stream becomes content and a dictionary becomes an annotation; other objects are
		// ignored.
		if (obj instanceof PdfStream) {
			addContent(ref);
		} else if (obj instanceof PdfDictionary) {
			if (dictionary.getReference() != null) {
				((PdfDictionary) obj).putEntry("P", dictionary.getReference());
			}
			PdfObject annots = dictionary.getResolved("Annots");
			if (!(annots instanceof PdfArray)) {
				annots = new PdfArray();
				dictionary.putEntry("Annots", annots);
			}
			((PdfArray) annots).add(ref);
			annotations = null;
			invalidateCaches();
		}
	}

	/**
	 * Puts what was drawn on this page through g2d since the last commit into the layer: it is
	 * committed as a stream of its own, marked as optional content of the layer's group, and the
	 * graphics is disposed. The undo command of the change is added to annotsToDraw. The stream is
	 * compressed when the document compresses, and always for an encrypted document, whose
	 * streams cannot be read as plain text in the file anyway.
	 */
	public void drawLayer(Layer layer, PdfGraphics2D g2d, Vector<com.solvalio.rb.command.Annotation> annotsToDraw,
			boolean isDocumentEncrypted) throws PDFException {
		g2d.dispose();
		// When nothing was drawn, or the drawing went straight into a form stream, there is
		// nothing to wrap: no layer marking and no undo command are added.
		if (contentStream == null || contentStream == dictionary) {
			commitContent();
			return;
		}
		byte[] drawn = contentStream.getRawBytes();
		// Cleared so the next drawing starts a new stream and this one is not committed again.
		contentStream = null;
		String name = layer != null && layer.getDictionary() != null ? layerProperty(layer.getDictionary()) : null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Charset ascii = Charset.forName("US-ASCII");
		out.writeBytes(("q\n" + (name != null ? "/OC /" + name + " BDC\n" : "")).getBytes(ascii));
		out.writeBytes(drawn);
		// BDC and EMC sit inside q and Q, so both the marked content and the state close within
		// the stream. Without a layer, only q and Q are written.
		out.writeBytes(((name != null ? "\nEMC" : "") + "\nQ\n").getBytes(ascii));
		// The snapshot is taken before the wrapping and the append, so undo restores the contents
		// from before both.
		PdfObject before = snapshotContents();
		PdfStream stream = new PdfStream(new PdfDictionary());
		if (isDocumentEncrypted || processDocument.isCompressionEnabled()) {
			stream.setCompressedData(out.toByteArray());
		} else {
			stream.setData(out.toByteArray());
		}
		// As in commitContent, the existing contents are wrapped before the new stream is added
		// after them.
		wrapContentInSaveState();
		contentsArray().add(processDocument.getWriter().addObject(stream));
		invalidateCaches();
		processDocument.setModified();
		annotsToDraw.add(new ContentsChange(before, snapshotContents()));
	}

	/**
	 * The command that takes the annotation whose name (NM) is id off this page, not yet done;
	 * null when the page has no such annotation.
	 */
	public com.solvalio.rb.command.Annotation findAnnotation(String id) throws PDFException {
		for (com.solvalio.pdf.annotations.Annotation annotation : getAnnotations()) {
			// The first annotation whose name matches is taken; a null id matches nothing.
			if (annotation instanceof PdfAnnotation && id != null && id.equals(annotation.getName())) {
				return new AnnotationChange((PdfAnnotation) annotation, false);
			}
		}
		return null;
	}

	/**
	 * Whether the object is on this page: one of its annotations, or an object (or reference)
	 * in its Annots or Contents.
	 */
	public boolean containsObject(Object key) throws PDFException {
		if (key instanceof PdfAnnotation) {
			return indexInAnnots((PdfAnnotation) key) >= 0;
		}
		for (String entry : new String[] { "Annots", "Contents" }) {
			PdfObject value = dictionary.getResolved(entry);
			// key is matched both by identity with the resolved value and by equality with the raw
			// entry, so a resolved object and a reference are both found. Arrays are searched one
			// level deep.
			if (value == key || (key != null && key.equals(dictionary.getRaw(entry)))) {
				return true;
			}
			if (value instanceof PdfArray) {
				PdfArray arr = (PdfArray) value;
				for (int i = 0; i < arr.size(); i++) {
					if (arr.getResolved(i) == key || (key != null && key.equals(arr.getElement(i)))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds the annotations to the page with their annotation flags (F) set to flags.
	 */
	public void attachAnnotations(Vector<com.solvalio.pdf.annotations.Annotation> annots, int flags) throws PDFException {
		for (com.solvalio.pdf.annotations.Annotation annotation : annots) {
			annotation.setFlags(flags);
			// notify is false here, so the caches are dropped once, after all annotations are
			// added.
			addAnnotation((PdfAnnotation) annotation, false);
		}
		invalidateCaches();
	}

	/**
	 * The position of the annotation among the page's annotations that have all the given
	 * annotation flags set (0 counts all), or -1 when it is not one of them.
	 */
	public int indexOfAnnotation(com.solvalio.pdf.annotations.Annotation annot, int flags) throws PDFException {
		int index = 0;
		for (com.solvalio.pdf.annotations.Annotation annotation : getAnnotations()) {
			// An annotation counts only when it has every bit of flags. flags 0 counts every
			// annotation, since x & 0 is 0, and flags 4 counts only those with the Print flag.
			if ((annotation.getFlags() & flags) != flags) {
				continue;
			}
			if (annotation == annot) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * The render objects (paths, images, text) built from the page content, in content order.
	 */
	public List<com.solvalio.jb.f.path.AbstractRenderObject> getOperatorList() throws PDFException {
		commitContent();
		// Committed first, so pending drawing is included.
		return new com.solvalio.jb.f.path.ContentCollector(this, getRenderContext(), null).collect(getContents(false));
	}

	/**
	 * Renders the page at 72 dpi, upright, on white; renderOptions holds RENDER_ANNOTATIONS and
	 * RENDER_WATERMARK to paint the annotations and the watermark as well.
	 */
	public BufferedImage renderToCustomImage(int renderOptions) throws PDFException {
		commitContent();
		Point2D size = com.solvalio.pdf.io.StringUtil.rotationTransform(Math.toRadians(getPageRotation()), getDisplayWidth(),
				getDisplayHeight()).size;
		// The size for the rotated page may have negative components, hence abs. Each side is at
		// least 1 pixel, since BufferedImage needs positive dimensions.
		BufferedImage image = new BufferedImage(Math.max(1, (int) Math.abs(size.getX())), Math.max(1, (int) Math.abs(size.getY())),
				BufferedImage.TYPE_INT_RGB);
		ContentProcessor proc = new ContentProcessor(image);
		paintPageContent(proc, (renderOptions & RENDER_ANNOTATIONS) != 0, (renderOptions & RENDER_WATERMARK) != 0);
		proc.graphics.dispose();
		return image;
	}

	/**
	 * Renders the page at the resolution in dots per inch: opaque gives the grey image on white
	 * (renderAtDpiOpaque), otherwise the colour image.
	 */
	public BufferedImage renderToImage(int dpi, boolean opaque) throws PDFException {
		commitContent();
		return opaque ? renderAtDpiOpaque(dpi) : renderAtDpi(dpi);
	}

	/**
	 * The number of marked-content ids (MCID) in the page content that no structure element
	 * claims: the page's entry (StructParents) in the structure tree's parent tree has no element
	 * at their index. Without a structure tree every MCID of the page counts.
	 */
	public int countUnusedMcids() throws PDFException {
		commitContent();
		PdfArray owners = null;
		PdfObject root = processDocument.getCatalog().getResolved("StructTreeRoot");
		PdfObject key = dictionary.getResolved("StructParents");
		if (root instanceof PdfDictionary && key != null) {
			PdfObject tree = ((PdfDictionary) root).getResolved("ParentTree");
			if (tree instanceof PdfDictionary) {
				// StructParents is the key of the page's entry in the number tree; that entry is
				// an array indexed by MCID.
				PdfObject entry = new com.solvalio.pdf.objects.NumberTree((PdfDictionary) tree).lookup((int) numberOf(key));
				owners = entry instanceof PdfArray ? (PdfArray) entry : null;
			}
		}
		Set<Integer> unused = new HashSet<Integer>();
		// MCIDs are found as text in the page's own content streams only, not inside form
		// XObjects.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/MCID\\s+(\\d+)")
				.matcher(new String(readContentBytes(), Charset.forName("ISO-8859-1")));
		while (m.find()) {
			int mcid = Integer.parseInt(m.group(1));
			// An MCID counts as unused when there is no tree, when it is past the end of the
			// array, or when its slot holds no dictionary. The set counts each MCID once, however
			// often it appears.
			if (owners == null || mcid >= owners.size() || !(owners.getResolved(mcid) instanceof PdfDictionary)) {
				unused.add(mcid);
			}
		}
		return unused.size();
	}

	/**
	 * Collects what of the page belongs to the layer. The names under which the page's Properties
	 * resources refer to the layer's group are added to names; the result is a list of the
	 * content operators inside the marked content of those names (/OC /name BDC ... EMC) and,
	 * with includeAnnotations, the annotations whose OC entry is the layer's group.
	 */
	public Object collectLayer(boolean throwParseException, boolean includeAnnotations, List<String> names, Layer layer)
			throws PDFException {
		List<Object> found = new java.util.ArrayList<Object>();
		PdfObject res = dictionary.getResolved("Resources");
		PdfObject props = res instanceof PdfDictionary ? ((PdfDictionary) res).getResolved("Properties") : null;
		if (props instanceof PdfDictionary && layer.getDictionary() != null) {
			java.util.Enumeration<String> keys = ((PdfDictionary) props).getKeys();
			while (keys.hasMoreElements()) {
				String k = keys.nextElement();
				// Every key that names the layer's group is added. names is the caller's list and
				// keeps names from earlier calls, and those are matched below as well.
				if (layer.getDictionary().equals(((PdfDictionary) props).getRaw(k)) && !names.contains(k)) {
					names.add(k);
				}
			}
		}
		int depth = 0;
		for (ContentOperator op : getContents(throwParseException)) {
			// Inside matched content, each MarkedContentOperator opens a level and each
			// EndMarkedContentOperator closes one. Neither the opening BDC nor the EMC that brings
			// depth back to 0 is collected.
			if (depth > 0) {
				depth += op instanceof com.solvalio.pdf.content.operator.MarkedContentOperator ? 1
						: op instanceof com.solvalio.pdf.content.operator.EndMarkedContentOperator ? -1 : 0;
				if (depth > 0) {
					found.add(op);
				}
			} else if (op instanceof com.solvalio.pdf.content.operator.BeginMarkedContentOperator
					&& "OC".equals(((com.solvalio.pdf.content.operator.BeginMarkedContentOperator) op).getTag())) {
				PdfObject p = ((com.solvalio.pdf.content.operator.BeginMarkedContentOperator) op).getProperties();
				// Only the /OC /name form with a name from names starts a match; properties given
				// inline do not.
				if (p instanceof PdfName && names.contains(((PdfName) p).getName())) {
					depth = 1;
				}
			}
		}
		if (includeAnnotations) {
			for (com.solvalio.pdf.annotations.Annotation annotation : getAnnotations()) {
				if (annotation instanceof PdfAnnotation
						&& inHiddenLayer(((PdfAnnotation) annotation).getDictionary().getRaw("OC"), java.util.Collections.singletonList(layer))) {
					found.add(annotation);
				}
			}
		}
		return found;
	}

	/**
	 * Highlights the words on this page with one Highlight annotation whose text is content; the
	 * command that adds it (already done) is added to anns.
	 */
	public void annotateText(Vector<com.solvalio.pdf.TextPositionWithContext> words, String content,
			Vector<com.solvalio.rb.command.Annotation> anns) throws PDFException {
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		for (com.solvalio.pdf.TextPositionWithContext word : words) {
			quads.addAll(word.getPDFQuadrilaterals());
		}
		// Words without quadrilaterals add no annotation and no command.
		if (quads.isEmpty()) {
			return;
		}
		com.solvalio.pdf.annotations.Annotation markup = processDocument.getAnnotationFactory()
				.createTextMarkup(com.solvalio.pdf.io.PlatformUtils.getUserName(), quads, "Highlight");
		markup.setContents(content);
		com.solvalio.rb.command.Annotation add = new AnnotationChange((PdfAnnotation) markup, true);
		// The command is executed before it is added, so anns holds changes already done.
		add.execute();
		anns.add(add);
	}

	/**
	 * Writes the footer text in 12 point Helvetica centred 20 points above the bottom of the page,
	 * or, vertical, reading upwards 20 points from its left edge; toAll writes it on every page
	 * of the document instead of this one only.
	 */
	public void addFooterText(String text, boolean toAll, boolean vertical) throws PDFException {
		if (toAll) {
			for (int i = 0; i < processDocument.getPageCount(); i++) {
				// Each page draws and commits its own footer.
				processDocument.getPage(i).addFooterText(text, false, vertical);
			}
			return;
		}
		Font font = new Font("SansSerif", Font.PLAIN, 12);
		double width = font.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth();
		AffineTransform at = new AffineTransform();
		if (vertical) {
			// After the -90 degree turn, the baseline runs upwards from y = (height + width) / 2,
			// so the text's middle sits at half height, 20 points in from the left edge.
			at.translate(20, (getDisplayHeight() + width) / 2);
			at.rotate(-Math.PI / 2);
		} else {
			// Example: text 100 points wide on a page 612 wide starts at x 256, with its baseline
			// 20 points above the bottom.
			at.translate((getDisplayWidth() - width) / 2, getDisplayHeight() - 20);
		}
		drawAwtText(text, font, Color.black, 0, 0, at);
		commitContent();
	}

	/**
	 * The name of the font as this page writes text in it: the standard PDF font that stands for
	 * it (see drawAwtText); for other fonts their PostScript name when wantPsName is set, else
	 * their face name.
	 */
	public String describeFont(Font f, boolean wantPsName) throws PDFException {
		String standard = standardFontName(f);
		if (standard != null) {
			return standard;
		}
		return wantPsName ? f.getPSName() : f.getFontName();
	}

	/**
	 * Undo command of a change of the page contents: undo puts back the contents before it,
	 * execute the contents after it.
	 */
	private class ContentsChange extends com.solvalio.rb.command.AbstractCommand {
		private final PdfObject before;
		private final PdfObject after;

		ContentsChange(PdfObject before, PdfObject after) {
			this.before = before;
			this.after = after;
		}

		@Override
		public void execute() throws PDFException {
			restoreContents(after);
		}

		@Override
		public void undo() throws PDFException {
			restoreContents(before);
		}
	}

	/**
	 * Command that adds an annotation to the page (add) or takes it off; undo does the opposite.
	 */
	private class AnnotationChange extends com.solvalio.rb.command.AbstractCommand {
		private final PdfAnnotation annotation;
		private final boolean add;

		AnnotationChange(PdfAnnotation annotation, boolean add) {
			this.annotation = annotation;
			this.add = add;
		}

		@Override
		public void execute() throws PDFException {
			if (add) {
				addAnnotation(annotation);
			} else {
				removeAnnotation(annotation);
			}
		}

		@Override
		public void undo() throws PDFException {
			if (add) {
				removeAnnotation(annotation);
			} else {
				addAnnotation(annotation);
			}
		}
	}
}
