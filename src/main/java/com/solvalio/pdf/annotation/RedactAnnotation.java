/*
 * Models a PDF redaction annotation whose area is either a list of quadrilaterals or a plain
 * rectangle. It keeps that area in sync with the dictionary entries QuadPoints, AFC, IC, OC,
 * OverlayText, Q, Repeat and DA. Setting or reading quad points recomputes the bounds, and
 * recomputeAppearance turns quads or bounds into pathShape and a slightly larger redactShape.
 * generateAppearance paints those shapes and the laid-out overlay text into the N, R/D and RO form
 * streams. drawAppearance and paint render the annotation on screen, and appendContent draws the
 * RO form into a page's content operators. Most setters write the field and its dictionary entry
 * together, so both views stay consistent.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annotations.PolygonAnnotation;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.annotation.StrokeStyle.PropertyKey;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.field.FieldAppearance;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.font3.FontBase2;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Quad points are held with y measured downward from the page top: readQuadPoints stores
 * pageHeight minus the PDF y, and setPageHeight undoes that when writing QuadPoints back.
 */
public class RedactAnnotation extends AbstractLineAnnotation implements PolygonAnnotation {

	/**
	 * A list of quadruples stored as Point2D[], representing the shape of this
	 * annotation
	 */
	private Vector<Point2D[]> quadPoints = new Vector<Point2D[]>();
	/**
	 * Mirrors the AFC entry; when null, paintBackground only strokes the path and paint skips the
	 * fill in normal mode.
	 */
	protected Color fillColor;
	/**
	 * Set only by computeRectShape or computeQuadShape; it is the path grown by one unit, and
	 * stays null until recomputeAppearance runs.
	 */
	private Shape redactShape;
	/**
	 * Only setClosed and isClosed touch this flag in this class.
	 */
	private boolean closed = false;
	
	/**
	 * Base set of property entries for redact annotations
	 */
	private static final Vector<PropertyKey> baseEntries = new Vector<PropertyKey>();
	
	/**
	 * Extended set of property entries for redact annotations
	 */
	private static final Vector<PropertyKey> extendedEntries;
	
	/**
	 * Null or empty means paintOverlay writes no text.
	 */
	private String overlayText = null;
	private FontBase2 font;
	/**
	 * A size of 0 makes layoutText pick a size per shape through fitFont.
	 */
	private float fontSize = 12f;
	private Color textColor = Color.white;
	/**
	 * Mirrors Q: 0 left, 1 centered, 2 right; alignmentOffset treats any other value like 0.
	 */
	private int justification = 0;
	private boolean repeatText = false;
	/**
	 * Degrees in the open range -360 to 360, since setRotation keeps only the remainder.
	 */
	private int rotation;
	/**
	 * When true, paint and drawAppearance switch to the interior-color rendering that uses the
	 * normal appearance instead of the stroked overlay.
	 */
	private boolean interiorFill;
	
	static {
		// The base property set offers outline color, opacity and internal color.
		baseEntries.add(StrokeStyle.colorKey);
		baseEntries.add(StrokeStyle.opacityKey);
		baseEntries.add(StrokeStyle.internalColorKey);
		
		// Built as a copy of the base set plus text color and horizontal alignment, so the base
		// entries come first and keep their order.
		extendedEntries = new Vector<PropertyKey>();
		extendedEntries.addAll(baseEntries);
		
		extendedEntries.add(StrokeStyle.textColorKey);
		extendedEntries.add(StrokeStyle.alignHorizontalKey);
	}

	/**
	 * Constructor. Takes the height of the current <code>PdfPage</code> for
	 * converting between different coordinate systems.
	 */
	public RedactAnnotation(double pageHeight, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);

		// set the creation date.
		creationDate = new Date();
		// The dictionary holds the same instant as creationDate, in PDF date format, so
		// getCreationTime and the saved file agree.
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
	}

	/**
	 * create a Redact with the given title
	 */
	public RedactAnnotation(String title, PageResourceManager resourceManager) {
		// Page height 0 means no y flip is applied until setPageHeight supplies the real height.
		super(0, resourceManager);

		// set the creation date.
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setTitle(title);
	}
	
	/**
	 * Create a redact annotation with a collection of existing quadrilaterals 
	 */
	public RedactAnnotation(PageResourceManager resourceManager, Collection<Point2D[]> quadList) {
		// The delegated constructor fills in the creation date first; setQuadPoints then replaces
		// any quads and recomputes the bounds from them.
		this(0, resourceManager);
		setQuadPoints(quadList);
	}
	
	/**
	 * Create a redact annotation with a collection of existing quadrilaterals,
	 * and a title
	 */
	public RedactAnnotation(String title, PageResourceManager resourceManager, Collection<Point2D[]> quadList) {
		this(title, resourceManager);
		setQuadPoints(quadList);
	}
	
	/**
	 * Create a redact annotation with a rectangle boundary
	 */
	public RedactAnnotation(PageResourceManager resourceManager, Rectangle2D r) {
		super(0, resourceManager);
		
		// Set the creation date
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		// No quad points are set, so recomputeAppearance later takes the rectangle branch.
		setBounds(r);
	}

	/**
	 * Create a redact annotation with a collection of quadrilaterals. Takes
	 * the height of the current <code>PdfPage</code> for converting between
	 * different coordinate systems.
	 */
	public RedactAnnotation(double pageHeight, PageResourceManager resourceManager, Collection<Point2D[]> quadList) {
		super(pageHeight, resourceManager);

		// Set the creation date.
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setQuadPoints(quadList);
	}
	
	public RedactAnnotation(double pageHeight, PageResourceManager resourceManager, Rectangle2D r) {
		super(pageHeight, resourceManager);
		
		// Set the creation date.
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setBounds(r);
	}

	/**
	 * Assigns this annotation a quad-points shape
	 */
	private void setQuadPoints(Collection<Point2D[]> quadList) {
		quadPoints.clear();
		// The incoming quads go through PdfConversions.alignSegments before storage, and the
		// previous list is cleared first so quads are never mixed across calls.
		quadPoints.addAll(PdfConversions.alignSegments(quadList));
		// Bounds must follow every change of quads, because computeQuadShape, layoutText and
		// appendContent all position against bounds.
		updateBounds();
	}

	/**
	 * Sets whether this Redact is a closed polygon.
	 */
	public void setClosed(boolean c) {
		closed = c;
	}

	/**
	 * Whether this Redact is a closed polygon.
	 * 
	 * @return true if this Redact is a closed polygon
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Updates the bounds to reflect the quads of this annotation. They
	 * should be as big as the smallest rectangle including all quads.
	 */
	private void updateBounds() {
		// With no quads the existing bounds are kept as they are.
		if (quadPoints.isEmpty()) {
			return;
		}

		// initialize the helpers
		double xMin = Double.MAX_VALUE;
		double yMin = Double.MAX_VALUE;
		double xMax = Double.MIN_VALUE;
		double yMax = Double.MIN_VALUE;
		for (Point2D[] quad : quadPoints) {
			for (int i = 0; i < quad.length; i++) {
				xMin = Math.min(xMin, quad[i].getX());
				yMin = Math.min(yMin, quad[i].getY());
				xMax = Math.max(xMax, quad[i].getX());
				yMax = Math.max(yMax, quad[i].getY());
			}
		}

		// update the bounds
		setBounds(xMin, yMin, xMax - xMin, yMax - yMin);
	}

	@Override
	public String defaultSubject() {
		return Messages.getString("Redact");
	}

	/**
	 * Returns an editor for a Redact annotation.
	 * 
	 * @param pt
	 *            the desired location for displaying the editor.
	 * @param view
	 *            the view in which the editor operates.
	 * @return the JComponent with the annotation properties.
	 */
	@Override
	public JComponent createComponent(Point2D pt, ActionVisitor view) {
		return new AnnotationComponent(this, pt, view);
	}

	/**
	 * returns the name of the annotation subtype
	 */
	@Override
	public String getPdfSubtype() {
		return "Redact"; //$NON-NLS-1$
	}

	/**
	 * returns an element containing all the necessary attributes to later place
	 * back the annotation into a document
	 */
	@Override
	protected Attributes2 createExportElement() throws PDFException {
		// The export element carries interior color, overlay text, repeat flag, justification, raw
		// QuadPoints and fill color; populateDictionary reads the same attribute names back.
		Attributes2 result = new Attributes2("redact"); //$NON-NLS-1$
		CommentExport.putColor(result, "interior-color", getBorderColor());
		result.setAttribute("overlay-text", getOverlayText());
		
		if (isRepeatText()) {
			result.setAttribute("overlay-text-repeat", "yes");
		}
		
		// Codes 2 and 1 become right and centered; every other code, including out-of-range ones,
		// is exported as left.
		int justification = getAlignment();
		if (justification == 2) {
			result.setAttribute("justification", "right");
		} else if (justification == 1) {
			result.setAttribute("justification", "centered");
		} else {	
			result.setAttribute("justification", "left");
		}
		
		// Coordinates are copied from the dictionary, so they stay in PDF space rather than the
		// flipped in-memory space.
		if (dictionary.getResolved("QuadPoints") != null) {
			CommentExport.putNumberArray(result, "coords", (PdfArray) dictionary.getResolved("QuadPoints"));
		}
		
		if (getFillColor() != null) {
			CommentExport.putColor(result, "afc", getFillColor());	
		}
		
		return result;
	}


	/**
	 * Populates the redact-specific dictionary entries using the element
	 */
	protected static void populateDictionary(Attributes2 e, PdfDictionary dict) throws PDFException {
		// Rebuilds the Redact entries from an export element. Q is always written, defaulting to 0
		// when justification is missing or unrecognised. Repeat becomes true only for the exact
		// value "yes".
		dict.putEntry("Subtype", new PdfName("Redact"));
		if (e.getAttribute("interior-color") != null) {
			dict.putEntry("IC", CommentExport.hexColorArray(e.getAttribute("interior-color")));	
		}
		
		String overlayText = e.getAttribute("overlay-text");
		if (overlayText != null) {
			dict.putEntry("OverlayText", new PdfString(overlayText));
		}
		
		String oTextRepeat = e.getAttribute("overlay-text-repeat");
		if (oTextRepeat != null) {
			dict.putEntry("Repeat", new PdfBoolean(StringUtil.isEqual("yes", oTextRepeat)));
		}
		
		String justification =  e.getAttribute("justification");
		if (StringUtil.isEqual(justification, "right")) {
			dict.putEntry("Q", new PdfNumber2(2));
		} else if (StringUtil.isEqual(justification, "centered")) {
			dict.putEntry("Q", new PdfNumber2(1));
		} else {
			dict.putEntry("Q", new PdfNumber2(0));
		}
		
		String coords = e.getAttribute("coords");
		if (coords != null) {
			dict.putEntry("QuadPoints", CommentExport.parseNumberList(coords));
		}
		
		String fillColor = e.getAttribute("afc");
		if (fillColor != null) {
			dict.putEntry("AFC", CommentExport.hexColorArray(fillColor));
		}
		
		// The color attribute, when present, becomes the outline color entry OC.
		String outlineColor = e.getAttribute("color");
		if (outlineColor != null) {
			dict.putEntry("OC", CommentExport.hexColorArray(outlineColor));
		}
	}

	/**
	 * Recomputes the shapes of this annotation from its quad points, or from
	 * its bounds when it has none
	 */
	@Override
	public void recomputeAppearance() {
		// Quads win over bounds: any non-empty quad list makes the rectangle branch unreachable.
		if (!quadPoints.isEmpty()) {
			computeQuadShape();
		} else {
			computeRectShape();
		}
	}

	/**
	 * Computes the shape of this annotation if the annotation is not a
	 * quad-points shape
	 * 
	 */
	private void computeRectShape() {
		// The path is inset by half the outline width and is never narrower than the width
		// itself. For example, width 100 and outline width 4 give offset 2 and inner width 96.
		double cr = getOutlineWidth();
		// The path is inset by half the outline width and is never narrower than the width itself.
		// For example, width 100 and outline width 4 give offset 2 and inner width 96.
		double offset = cr / 2.0;
		double iw = Math.max(cr, bounds.width - cr); 
		double ih = Math.max(cr, bounds.height - cr); 
		pathShape = new Rectangle2D.Double(offset, offset, iw, ih);
		// The redact shape extends one unit past the path on every side, e.g. (1, 1, 98, 98) for
		// the numbers above.
		redactShape = new Rectangle2D.Double(offset - 1, offset - 1, iw + 2, ih + 2);
	}

	/**
	 * Computes the shape of this annotation if the annotation is a quad-points
	 * shape
	 * 
	 */
	private void computeQuadShape() {
		// Paths are shifted by the bounds origin so both shapes are expressed relative to the
		// annotation's own corner.
		double baseX = bounds.x;
		double baseY = bounds.y;
		
		GeneralPath shape = new GeneralPath();
		Area redact = new Area();
		
		for (Point2D[] quad : quadPoints) {
			// Corners are put into path order before building each outline, so a quad given in any
			// corner order still draws as a quadrilateral.
			Point2D[] sortedCoords = PdfConversions.sortQuadCorners(quad);
			shape.append(PdfConversions.toOffsetPath(sortedCoords, baseX, baseY), false);
			
			// Each corner is pushed by one unit along the normals of its two edges. The union in
			// an Area merges overlapping quads into one redact region, while pathShape keeps the
			// quads as separate subpaths.
			sortedCoords = offsetPoints(sortedCoords, 1);
			redact.add(new Area(PdfConversions.toOffsetPath(sortedCoords, baseX, baseY)));
		}

		pathShape = shape;
		redactShape = redact;
	}

	/**
	 * For corner j, the edges are previous-to-j and j-to-next, wrapping at both ends of the array.
	 * Each unit normal's x is scaled by i and its y by -i, and both are added to the corner.
	 * Example: the edge (0,0)→(10,0) gives unitNormal (0,-1), which becomes (0,1) after the sign
	 * change.
	 */
	private Point2D[] offsetPoints(Point2D[] sortedCoords, int i) {
		Point2D[] offsetCoords = new Point2D[sortedCoords.length];
		
		for (int j = 0; j < sortedCoords.length; j++) {
			Point2D n1 = unitNormal(j == 0 ? sortedCoords[sortedCoords.length - 1] : sortedCoords[j - 1], sortedCoords[j]);			
			n1.setLocation(n1.getX() * i, n1.getY() * -i);
			
			Point2D n2 = unitNormal(sortedCoords[j], j == sortedCoords.length - 1 ? sortedCoords[0] : sortedCoords[j + 1]);
			n2.setLocation(n2.getX() * i, n2.getY() * -i);
			
			n1.setLocation(sortedCoords[j].getX() + n1.getX() + n2.getX(), sortedCoords[j].getY() + n1.getY() + n2.getY());
			offsetCoords[j] = n1;
		}
		
		return offsetCoords;
	}

	/**
	 * Computes a vector of size 1 from the difference between the two points,
	 * with its components swapped. The caller negates the y component to get
	 * the normal used to offset the path of this annotation.
	 * 
	 * @param src
	 *            the Point from which to compute the vector
	 * @param dest
	 *            the Point to which to compute the vector
	 * @return the normalized vector with swapped components
	 */
	private Point2D unitNormal(Point2D src, Point2D dest) {
		// Returns the normalized difference src minus dest with x and y swapped. For example,
		// (0,0)→(3,4) gives difference (-3,-4), length 5, and the result (-0.8,-0.6).
		double x = src.getX() - dest.getX();
		double y = src.getY() - dest.getY();

		// the two points do not lie on each other!
		assert (y != 0 || x != 0);

		// normalize the vector
		double inv = 1 / Math.sqrt(y * y + x * x);
		return new Point2D.Double(y * inv, x * inv);
	}

	/**
	 * Reads QuadPoints in groups of eight numbers, x then y for four corners, flipping each y with
	 * pageHeight. A trailing incomplete group is ignored; for example, 18 numbers give two quads
	 * and drop the last two values. A missing entry leaves the list empty.
	 */
	private void readQuadPoints(PdfDictionary dict, double pageHeight) throws PDFException {
		quadPoints.clear();
		
		PdfArray points = (PdfArray) dict.getResolved("QuadPoints");		
		if (points == null) {
			return;
		}
			
		for (int i = 0; points.size() >= i + 8; i += 8) {
			Point2D[] quad = new Point2D[4];
			
			for (int c = 0; c < 4; c++) {
				quad[c] = new Point2D.Double(StringUtil.toDouble(points.get(i + c * 2)), pageHeight - StringUtil.toDouble(points.get(i + c * 2 + 1)));
			}

			quadPoints.add(quad);
		}
	}

	@Override
	protected void readProperties(PdfDictionary dict, PageResources pageResources, NamedDestinations namedDests, double pageHeight)
			throws PDFException {
		// The super call fills in the quads and colors; recomputing afterwards makes pathShape and
		// redactShape match what was read.
		super.readProperties(dict, pageResources, namedDests, pageHeight);

		recomputeAppearance();
	}

	@Override
	protected void parseSpecific(PdfDictionary dict, PageResources pageResources, NamedDestinations namedDests, double pageHeight)
			throws PDFException {

		// Read the fill color.
		Color c = CommentExport.toColor((PdfArray) dict.getResolved("AFC"));
		if (c != null)
			fillColor = c;

		// Read the interior color.
		c = CommentExport.toColor((PdfArray) dict.getResolved("IC"));
		if (c != null)
			interiorColor = c;
		
		// Read the list of quad points that describe this annotation.
		readQuadPoints(dict, pageHeight);

		// read the outline color of this annotation.
		readOcColor(dict);			
		
		// Only string values are taken; any other type leaves the previous overlay text.
		PdfObject obj = dict.getResolved("OverlayText");
		if (obj instanceof PdfString) {
			overlayText = ((PdfString) obj).getText();
		}
		
		// Q is read only when it is a PdfNumber2, and Repeat only when it is a PdfBoolean.
		obj = dict.getResolved("Q");
		if (obj instanceof PdfNumber2) {
			justification = ((PdfNumber2) obj).getIntValue();
		} 
		
		obj = dict.getResolved("Repeat");
		if (obj instanceof PdfBoolean) {
			repeatText = ((PdfBoolean) obj).getValue();
		}
		
		// Resources of the RO stream, when present, are handed to FieldAppearance so it can
		// resolve the font named in the default appearance. The lookup uses getDictionary(), not
		// the dict argument.
		PageResources resources = null;
		obj = getDictionary().getResolved("RO");		
		if (obj instanceof PdfStream) {
			PdfStream ox = (PdfStream) obj;
			resources = resourceManager.loadPattern(ox, null).getResources();			
		}
		
		// Text color, font and size all come from FieldAppearance, so they reflect the DA entry
		// rather than the fields set above.
		FieldAppearance fieldAppearance = new FieldAppearance(dict, resources, resourceManager, null);	
		textColor = (Color) fieldAppearance.getStrokeColor();
		font = fieldAppearance.getAppearance();
		fontSize = fieldAppearance.getFontSize();		
	}

	private void readOcColor(PdfDictionary dict) throws PDFException {
		// OC replaces the outline color only when it is an array that converts to a color.
		PdfObject obj = dict.getResolvedExact("OC");

		if (obj instanceof PdfArray) {
			Color color = CommentExport.toColor((PdfArray) obj);
			if (color != null) {
				this.color = color ;
			}
		}
	}

	@Override
	public PdfAnnotation copyDeep() {
		// The copy is built at page height 0 from the current quads or, failing that, the bounds.
		// copyTo then transfers the remaining properties.
		RedactAnnotation annotation = null;
		if (!quadPoints.isEmpty()) {
			annotation = new RedactAnnotation(0, resourceManager, quadPoints);
		} else {
			annotation = new RedactAnnotation(0, resourceManager, bounds);
		}

		copyTo(annotation);
		return annotation;
	}

	@Override
	public void copyTo(PdfAnnotation annotation) {
		// The target must be a RedactAnnotation; the casts below fail for any other type.
		super.copyTo(annotation);
		
		((RedactAnnotation) annotation).setFillColor(getFillColor());
		((RedactAnnotation) annotation).setJustification(getAlignment());
		((RedactAnnotation) annotation).setTextColor(getTextColor());		
		((RedactAnnotation) annotation).setRepeatText(repeatText);
		((RedactAnnotation) annotation).setFontSize(fontSize);
		((RedactAnnotation) annotation).setOverlayText(overlayText);
	}
	
	@Override
	public PdfAnnotation cloneAnnotation() {
		// A PDFException from cloning is passed to LicenseValidator.logThrowable and null is
		// returned, so callers must handle null.
		try {
			return(super.cloneAnnotation());
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		
		return null;
	}
	
	@Override
	public void generateAppearance() throws PDFException {		
		// All forms share a box at the origin sized like the annotation, matching the
		// bounds-relative shapes.
		Rectangle2D.Double formBounds = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
		FormXObjectWriter appearanceN = new FormXObjectWriter(formBounds, getResourceManager());		
		FormXObjectWriter appearanceR = new FormXObjectWriter(formBounds, getResourceManager());
		// A separate RO form is created only when there is no border color; otherwise RO reuses
		// the R form.
		FormXObjectWriter appearanceRO = getBorderColor() == null ? new FormXObjectWriter(formBounds, getResourceManager()) : null;
			
		// AP is created if absent. N gets the background form, and R and D share the overlay form.
		if (needsAppearance) {
			PdfDictionary applyTo = (PdfDictionary) getDictionary().getResolved("AP");
			if (applyTo == null) {
				applyTo = new PdfDictionary();
				getDictionary().putEntry("AP", applyTo);
			}
			
			writeAppearanceEntry("N", applyTo, appearanceN);
			writeAppearanceEntry("R", applyTo, appearanceR);
			writeAppearanceEntry("D", applyTo, appearanceR);
			
			// RO is removed first when sharing no longer matches the need: when R and RO are the
			// same object but a separate RO form exists, or when they differ but none does.
			if ((applyTo.getRaw("R") == getDictionary().getRaw("RO")) == (appearanceRO != null)) {
				getDictionary().remove("RO");
			}
			
			// RO lives in the annotation dictionary itself, not inside AP.
			writeAppearanceEntry("RO", getDictionary(), (appearanceRO != null) ? appearanceRO : appearanceR);
		}
		
		// Resources must exist in each form before painting so fonts and graphics states can be
		// registered into them.
		appearanceN.getResourceManager().getOrCreateResources(true);
		paintBackground(appearanceN);
		
		appearanceR.getResourceManager().getOrCreateResources(true);
		// With fill false, the overlay always fills the path, using the border color or white when
		// there is none.
		paintOverlay(appearanceR, false);
		
		if (appearanceRO != null) {
			appearanceRO.getResourceManager().getOrCreateResources(true);
			// This form exists only without a border color, so with fill true paintOverlay skips
			// the fill and writes just the text.
			paintOverlay(appearanceRO, true);
		}
		
		// The in-memory appearance holds N first, then R; RO is not part of it.
		AnnotationMaps tempAppearance = new AnnotationMaps(new FormXObject(appearanceN.getContentStream(), null, resourceManager));
		tempAppearance.addForm(new FormXObject(appearanceR.getContentStream(), null, resourceManager));
		
		setAppearance(tempAppearance);
	}
	

	private void paintBackground(FormXObjectWriter appearanceN) throws PDFException {
		// A composite is set only for partial opacity; fully opaque drawing needs no graphics
		// state.
		if (getOpacity() < 1.0f) {
			appearanceN.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}

		appearanceN.setStrokeColor(getColor());
		appearanceN.setFillColor(getFillColor());
		appearanceN.setLineWidth(getStroke().getLineWidth());
		// With a fill color the shape is drawn using both stroke and fill settings; without one it
		// is only stroked.
		if (getFillColor() != null) {
			appearanceN.drawShape(flipShape(pathShape));
		} else {
			appearanceN.strokeShape(flipShape(pathShape));
		}
	}
	
	private void paintOverlay(FormXObjectWriter appearanceOverlay, boolean fill) throws PDFException {
		// The fill is skipped only when there is no border color and fill is requested.
		if (getBorderColor() != null || !fill) {
			appearanceOverlay.setFillColor(getBorderColor() == null ? Color.WHITE : getBorderColor());
			appearanceOverlay.fillShape(flipShape(pathShape));
		}
		
		if (!StringUtil.isEmpty(overlayText)) {
			paintText(appearanceOverlay);
		}
	}	
	
	/**
	 * Normal mode applies the opacity, fills with fillColor and strokes with the outline color.
	 * Interior mode draws opaque, fills with interiorColor or the graphics background, and never
	 * strokes.
	 */
	public void paint(Graphics g, Shape re) {
		Graphics2D g2d = (Graphics2D) g;

		// draw with an alpha composite unless painting the interior fill.
		if (!interiorFill) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
		}
				
		// first fill the shape if applicable.
		Color fill = interiorFill ? interiorColor : fillColor;
		if (fill != null) {
			g.setColor(fill);
			g2d.fill(re);
		} else if (interiorFill) {
			g.setColor(g2d.getBackground());
			g2d.fill(re);
		}	
		
		if (!interiorFill) {
			// then stroke the shape.
			g.setColor(getColor());
			g2d.setStroke(getStroke());
			g2d.draw(re);
		}
	}
	
	/**
	 * Calculates any additional x position required for proper alignment
	 * (currently only horizontal alignment is supported)
	 * 
	 * @param textWidth
	 * 			the width of the text
	 * @param bounds
	 * 			the bounds the text is aligned in
	 * @return
	 * 		any additional x offset required
	 */
	private double alignmentOffset(double textWidth, Rectangle2D bounds) {
		// Returns 0 for left. For a shape 100 wide and text 40 wide, centered gives 30 and right
		// gives 60; text wider than the shape gives a negative offset.
		double offset = 0;
		
		if (justification == 1) {
			offset += (bounds.getWidth() - textWidth) / 2;
		} else if (justification == 2) {
			offset += (bounds.getWidth() - textWidth);
		}
				
		return offset;
	}

	/**
	 * Breaks text up into lines to fit inside its bounds
	 * 
	 * @param font
	 * 			the font used to measure the text
	 * @param text
	 * 			the text to be broken up into lines
	 * @param bounds
	 * 			the bounds the lines must fit in
	 * @param repeat
	 * 			whether the text is repeated to fill the bounds
	 * @return
	 * 			the broken lines
	 */
	private Vector<String> wrapText(FontBase2 font, String text, Rectangle2D bounds, boolean repeat) {
		// Handles three cases: text wider than the bounds is split and stacked; text that fits,
		// with repeat, is tiled across and down; text that fits, without repeat, is returned as
		// one line.
		Vector<String> rv = new Vector<String>();

		double width = font.measureGlyphs(text.toCharArray(), new GraphicsParams());
		
		if (width > bounds.getWidth()) {			
			List<String> lines = splitLines(text, font, bounds.getWidth());
			
			Iterator<String> i = lines.iterator();
			// A line is added only if the running total of line heights still fits. For example,
			// height 50 and line height 12 allow 4 lines.
			double height = 0;
			while (i.hasNext()) {
				height += font.getLineHeight();
				
				if (height > bounds.getHeight()) {
					break;
				}
				
				rv.add(i.next());
				
				// With repeat, the iterator restarts, so the split lines cycle until the height is
				// full.
				if (!i.hasNext() && repeat) {
					i = lines.iterator();
				}
			}
			
			// When not even one line fits vertically, the first split line is still returned so
			// some text is shown.
			if (rv.size() < 1 && lines.size() > 0) {
				rv.add(lines.get(0));
			}
		} else {
			if (repeat) {
				StringBuffer line = new StringBuffer();
				
				double textWidth = 0;
				String str = text;				
				// Copies are appended while the total width fits. For example, text 30 wide in
				// bounds 100 wide gives 3 copies (90).
				while (true) {
					textWidth += width;
					
					if (textWidth > bounds.getWidth()) {
						break;
					}
					
					line.append(str);
				}
				
				double height = 0;
				while (true) {
					height += font.getLineHeight();
					
					if (height > bounds.getHeight()) {
						break;
					}
					
					rv.add(line.toString());
				}
				
				// The tiled line is returned once even when no row fits the height.
				if (rv.size() < 1 && line.length() > 0) {
					rv.add(line.toString());
				}
			} else {
				rv.add(text);
			}
		}
		
		return rv; 
	}
	
	/**
	 * Breaks greedily by character width, not at word boundaries. At least one character is taken
	 * per line, so a character wider than the width still makes progress.
	 */
	private List<String> splitLines(String str, FontBase2 font, double width) {
		List<String> lines = new Vector<String>();
		 
		while (str.length() > 0) {
			int index = findBreakIndex(str, font, width);		
			if (index < 1) {
				index = 1;
			}
			
			String line = str.substring(0, index);
			str = str.substring(line.length(), str.length());
			
			lines.add(line);
		}

		return lines;
	}

	/**
	 * Returns how many leading characters fit. For example, characters 6 wide and a width of 20
	 * accumulate 6, 12, 18, 24, so the result is 3. The whole length is returned when everything
	 * fits.
	 */
	private int findBreakIndex(String str, FontBase2 font, double width) {
		double textWidth = 0;
		for (int i = 0; i < str.length(); i++) {
			textWidth += font.getCharWidth(str.charAt(i));
			
			if (textWidth > width) {
				return i;
			}
		}
		
		return str.length();
	}
	
	/**
	 * Positions the lines of the overlay text inside each shape of this
	 * annotation
	 */
	private List<PlacedText> layoutText() {
		// Requires a non-null font and overlay text. Each shape from getShapes gets its own lines,
		// starting at its top-left corner relative to the annotation bounds, with y converted to
		// the upward PDF direction.
		List<PlacedText> layoutResult = new Vector<PlacedText>();
		List<Shape> shapes = getShapes();
		for (int s = 0; s < shapes.size(); s++) {
			Rectangle2D bounds = getBounds();
			Rectangle2D shapeBounds = shapes.get(s).getBounds2D();
	
			// With rotation, both rectangles are replaced by the bounds of their shapes rotated
			// back by the same angle, so wrapping uses the unrotated extent.
			if (rotation != 0) {
				AffineTransformHolder atf = StringUtil.rotateAbout(-Math.toRadians(rotation), bounds);
				bounds = atf.transform.createTransformedShape(bounds).getBounds2D();
				shapeBounds = atf.transform.createTransformedShape(shapeBounds).getBounds2D();
			}
			
			FontBase2 font = this.font;
			if (fontSize == 0) {
				font = fitFont(font, shapeBounds);
			}
			
			double startX = shapeBounds.getX() - bounds.getX();
			// For example, bounds height 50, shape top 10 below the bounds top and ascent 8 put
			// the first baseline at 50 - 8 - 10 = 32.
			double startY = (bounds.getHeight() - font.getAscent()) - (shapeBounds.getY() - bounds.getY());
						
			Vector<String> lines = wrapText(font, overlayText, shapeBounds, repeatText);
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				
				double textWidth = font.measureGlyphs(line.toCharArray(), new GraphicsParams());				
				double xOffset = alignmentOffset(textWidth, shapeBounds);
				// The offset is added and then removed again, so each line is aligned on its own
				// width rather than accumulating.
				startX += xOffset;
				
				layoutResult.add(new PlacedText(new Point2D.Double(startX, startY), font, line));
				
				startY -= font.getLineHeight();
				startX -= xOffset;
			}
		}
		
		return layoutResult;
	}

	/**
	 * Finds the largest whole font size, at least 1, at which the overlay text
	 * fits inside the bounds
	 */
	private FontBase2 fitFont(FontBase2 font, Rectangle2D bounds) {
		// Tries sizes 1, 2, 3 and so on, keeping the last derived font whose width and line height
		// both fit. If sizes 1 through 9 fit and 10 is too wide, the result is 9. If none fits,
		// the starting font is kept, raised to size 1 if smaller.
		char[] text = overlayText.toCharArray();
		GraphicsParams gp = new GraphicsParams();
		
		float size = 0f;
		while (true) {
			size += 1.0f;
			
			FontBase2 derived = font.deriveFont(size);			
			double width = derived.measureGlyphs(text, gp);
			double height = derived.getLineHeight();
			
			if (width > bounds.getWidth() || height > bounds.getHeight()) {
				break;
			}
			
			font = derived;
		}
		
		if (font.getSize() < 1.0f) {
			font = font.deriveFont(1.0f);
		}
		
		return font;
	}

	/**
	 * Writes each placed line as its own BT/ET block, inside a saved graphics state that holds the
	 * optional rotation.
	 */
	private void paintText(FormXObjectWriter appearanceForm) throws PDFException {
		ContentStreamWriter csw = appearanceForm.getContentStream();
		// Encoding the font registers it in the form's resources; without a font, an empty
		// Resources entry is written instead.
		if (getOverlayFont() != null) {
			appearanceForm.encodeText(getOverlayFont(), getOverlayFont().getFontName());
		} else {
			csw.writeDictOperator("Resources", new PdfDictionary());
		}
		
		csw.saveState();

		if (rotation % 360 != 0) {
			AffineTransformHolder aff = StringUtil.rotateAbout(Math.toRadians(rotation), getBounds());
			csw.concatMatrix(aff.transform);
		}
		
		List<PlacedText> layoutResult = layoutText();
		for (int i = 0; i < layoutResult.size(); i++) {
			PlacedText pt = layoutResult.get(i);
			csw.writeOperator("BT");
			// Font and fill color are set only in the first block; as graphics state they carry
			// over to later blocks until restoreState.
			if (i == 0) {
				csw.setFont(pt.font, pt.font.getFontName());
				csw.writeFloatsOperator("rg", textColor.getColorComponents(null));
			}
			// BT resets the text matrix, so each Td position is absolute within the form.
			csw.writeNumbersOperator("Td", new double[] { pt.position.getX(), pt.position.getY() });
			csw.writeStringOperator("Tj", PdfString.create(font.encodeString(pt.text, false)));
			csw.writeOperator("ET");
			
			// Without repeat, only the first placed line is written.
			if (!repeatText) {
				break;
			}
		}
		
		csw.restoreState();
	}
	
	/**
	 * Returns the normal appearance when it is a single form, or the entry for the current
	 * appearance state when it is a state table. Otherwise, or without a state, it returns null.
	 */
	private FormXObject getAppearanceStream() {
		Object shownForm = null;		
		if (getAppearance() != null) {
			shownForm = getAppearance().getNormal();
		}
		
		if (shownForm instanceof FormXObject) {
			return (FormXObject) shownForm;
		} else if (shownForm instanceof Hashtable) {
			if (getAppearanceState() != null) {
				return (FormXObject) ((Hashtable<?, ?>) shownForm).get(getAppearanceState());
			}
		}
		
		return null;
	}
	
	/**
	 * Draws the appearance; AbstractLineAnnotation.paintAppearance generates it first when none
	 * exists and then calls this.
	 */
	@Override
	protected void drawAppearance(Graphics2D g2d) {
		// Interior mode uses the normal appearance; the other mode uses getAppearanceForm. Nothing
		// is drawn when the chosen form is null.
		FormXObject appearanceForm = interiorFill ? getAppearanceStream() : getAppearanceForm();		
		if (appearanceForm != null) {
			AffineTransform origTransform = g2d.getTransform();
			
			ContentProcessor proc = new ContentProcessor(g2d);					
			// Without a border color in interior mode, the initial fill color is the view
			// background, so the redacted area takes the page backdrop color.
			if (getBorderColor() == null && interiorFill) {
				Color bg = g2d.getBackground();
				proc.getGraphicsState().setFillColor(new RgbColor(bg.getRGB()));
			}
			
			appearanceForm.paintInRect(proc, bounds);
			
			// The processor may change the transform, so it is restored for the caller.
			g2d.setTransform(origTransform);		
		}
	}
	
	@Override
	public void setInternalColor(Color color) {
		super.setInternalColor(color);
		
		// OC follows the internal color: set on a color, removed on null, and skipped while no
		// dictionary exists.
		if (dictionary != null) {
			if (color != null) {
				dictionary.putEntry("OC", CommentExport.colorToArray(color));
			} else {
				dictionary.remove("OC");
			}
		}
	}
	
	public void setFillColor(Color color) {
		fillColor = color;
		// The cached appearance is invalidated so the new fill shows at the next paint.
		invalidateAppearance();
		
		if (dictionary != null) {
			if (color != null) {
				dictionary.putEntry("AFC", CommentExport.colorToArray(color));
			} else {
				dictionary.remove("AFC");
			}
		}
	}

	/**
	 * The fill color for this Redact. Null for no fill.
	 * @return the fill color for this Redact, null for no fill.
	 */
	public Color getFillColor() {
		return fillColor;
	}
	
	public Shape getRedactShape() {
		return redactShape;
	}

	/**
	 * Changes the height of the enclosing page. Call this method whenever the
	 * page height changes.
	 */
	@Override
	public void setPageHeight(double pageHeight) {
		// QuadPoints is rebuilt from the in-memory quads using the new height, taking four corners
		// per quad. For example, a stored y of 100 on a 792-high page is written as 692. An empty
		// list writes an empty array.
		super.setPageHeight(pageHeight);

		// update the QuadPoints list to the new coordinate space
		PdfArray coords = new PdfArray();
		for (int i = 0, n = quadPoints.size(); i < n; i++) {
			Point2D[] points = quadPoints.get(i);
			for (int j = 0; j < 4; j++) {
				coords.add(new PdfNumber(points[j].getX()));
				coords.add(new PdfNumber(pageHeight - points[j].getY()));
			}
		}
		dictionary.putEntry("QuadPoints", coords);
	}

	public Shape getPath() {
		return pathShape;
	}
	
	public boolean isInteriorFill() {
		return interiorFill;
	}
	
	public void setInteriorFill(boolean b) {
		interiorFill = b;
	}
	
	/**
	 * Returns a list of quad Points of this shape.
	 * 
	 */
	public Vector<Point2D[]> getQuadPoints() {
		// Returns the live list; changing it does not recompute bounds or shapes.
		return quadPoints;
	}
	
	/**
	 * Returns a list of the outlines of this Redact
	 */
	public List<Shape> getOutlines() {
		// One path per quad, in absolute coordinates because the offset is 0, 0. Without quads the
		// list holds the bounds rectangle itself.
		List<Shape> outlines = new ArrayList<Shape>();
		
		if (!quadPoints.isEmpty()) {
			for (Point2D[] pts : quadPoints) {
				GeneralPath withStroke = new GeneralPath();
				Shape q = PdfConversions.toOffsetPath(PdfConversions.sortQuadCorners(pts), 0, 0);
				withStroke.append(q, false);
				outlines.add(withStroke);
			}
		} else {			
			outlines.add(bounds);
		}
		
		return outlines;
	}
	
	/**
	 * Returns the outlines of this Redact as a single shape
	 */
	public Shape getOutline() {
		// The same outlines as getOutlines, merged into one path, or the bounds when there are no
		// quads.
		if (quadPoints.isEmpty()) {			
			return bounds;
		} else {
			GeneralPath withStroke = new GeneralPath();
			
			for (Point2D[] pts : quadPoints) {
				Shape q = PdfConversions.toOffsetPath(PdfConversions.sortQuadCorners(pts), 0, 0);
				withStroke.append(q, false);
			}
			
			return withStroke;
		}
	}
	
	/**
	 * layoutText places one block of text inside each shape returned here.
	 */
	public List<Shape> getShapes() {
		List<Shape> shapes = new ArrayList<Shape>();
		
		if (!quadPoints.isEmpty()) {
			for (Point2D[] qp : quadPoints) {
				Point2D[] sortedCoords = PdfConversions.sortQuadCorners(qp);
				shapes.add(PdfConversions.toOffsetPath(sortedCoords, 0, 0));
			}
		} else {			
			shapes.add(bounds);
		}
		
		return shapes;
	}
	
	/**
	 * Draws the RO form onto the page as save-state, concat-matrix, XObject and restore-state
	 * operators, scaled so its transformed BBox fills the annotation Rect.
	 */
	public void appendContent(IPDFDocument doc,
			PdfDictionary page,
			PageResources pageResources,
			List<ContentOperator> operators) {
		try {
			// Without a border color, the appearance is regenerated first so RO exists and matches
			// the current state.
			if (getBorderColor() == null) {
				setNeedsAppearance(true);
		        generateAppearance();
			}
			
			PdfDictionary appearanceForm = getOverlayAppearance();
			if (appearanceForm == null) {
				return;
			}
			
			// The identity is used when the form has no Matrix.
			AffineTransform matrix = new AffineTransform();
			PdfArray matArray = (PdfArray) appearanceForm.getResolved("Matrix");
			if (matArray != null) {
				matrix = new AffineTransform(StringUtil.toDouble(matArray.get(0)),
											 StringUtil.toDouble(matArray.get(1)),
											 StringUtil.toDouble(matArray.get(2)),
											 StringUtil.toDouble(matArray.get(3)),
											 StringUtil.toDouble(matArray.get(4)),
											 StringUtil.toDouble(matArray.get(5)));
			}
			
			Rectangle2D bbox = PdfConversions.toRectangle((PdfArray) appearanceForm.getResolved("BBox"));						
			bbox = matrix.createTransformedShape(bbox).getBounds2D();
			
			Rectangle2D screenBounds = PdfConversions.toRectangle((PdfArray) getDictionary().getResolved("Rect"));
			
			// For example, BBox (0,0,100,50) and Rect (200,300,100,100) give scale 1 by 2 and
			// translation 200, 300.
			float scaleX = (float) (screenBounds.getWidth() / bbox.getWidth());
			float scaleY = (float) (screenBounds.getHeight() / bbox.getHeight());
			float translateX = (float) (screenBounds.getX() - bbox.getX());
			float translateY = (float) (screenBounds.getY() - bbox.getY());
			
			AffineTransform scaleTransform = new AffineTransform();
			scaleTransform.translate(translateX, translateY);
			scaleTransform.scale(scaleX, scaleY);
			
			// A NaN determinant, for example from a zero-size BBox and Rect giving 0/0, falls back
			// to the identity.
			if (Double.isNaN(scaleTransform.getDeterminant())) {
				scaleTransform = new AffineTransform();
			}
			
			// The stream must be a Form subtype to be invoked with the Do operator.
			if (StringUtil.isEmpty(appearanceForm.getResolved("Subtype"))) {
				appearanceForm.putEntry("Subtype", new PdfName("Form"));				
			}
			
			// The page resources assign the name under which the Do operator refers to this form.
			String applyName = pageResources.nameForm(appearanceForm.getReference());
							
			operators.add(new SaveStateOperator());
			
			operators.add(new ConcatMatrixOperator(scaleTransform));
			
			FormXObject apxForm = getResourceManager().loadPattern((PdfStream) appearanceForm, pageResources); 
			operators.add(new XObjectOperator(apxForm, applyName, null));
			
			operators.add(new RestoreStateOperator());			
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}
	}

	private PdfDictionary getOverlayAppearance() throws PDFException {
		return (PdfDictionary) getDictionary().getResolved("RO");
	}
	
	public boolean hasQuadPoints() {
		if (quadPoints == null || quadPoints.isEmpty()) {
			return false;
		}
		
		return true;
	}
	
	public void setOverlayText(String overlayText) {
		// An empty or null value removes the entry, but the field still stores the value passed
		// in.
		if (StringUtil.isEmpty(overlayText)) {
			getDictionary().remove("OverlayText");
		} else {
			getDictionary().putEntry("OverlayText", new PdfString(overlayText));
		}
		
		this.overlayText = overlayText;
	}
	
	public String getOverlayText() {
		return overlayText;
	}
	
	public void setFont(FontBase2 font) {
		this.font = font;
		// Font, size and text color changes each rewrite DA so the dictionary matches.
		updateDefaultAppearance();
	}
	
	public FontBase2 getOverlayFont() {
		return font;
	}
	
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		updateDefaultAppearance();
	}
	
	public float getFontSizeValue() {
		return fontSize;
	}

	public void setForeground(Color foreground) {
		setTextColor(foreground);
	}
	
	@Override
	public void setTextColor(Color foreground) {
		textColor = foreground;
		updateDefaultAppearance();
	}
	
	@Override
	public Color getTextColor() {
		return textColor;
	}
	
	public Color getForeground() {
		return textColor;
	}

	@Override
	public void setRotation(int degrees) {
		// For example, 450 becomes 90 and -450 becomes -90.
		rotation = degrees % 360;		
	}

	public void setJustification(int justification) {
		getDictionary().putEntry("Q", new PdfNumber2(justification));
		this.justification = justification;
	}

	public int getAlignment() {
		return justification;
	}
	
	public void setAlignment(int justification) {
		setJustification(justification);
	}
	
	public int getJustification() {
		return justification;
	}

	public void setRepeatText(boolean repeat) {
		getDictionary().putEntry("Repeat", new PdfBoolean(repeat));
		this.repeatText = repeat;
	}

	public boolean isRepeatText() {
		return repeatText;
	}
	
	/**
	 * Builds a DA string such as "/F1 <size> Tf 1.0 1.0 1.0 RG", with the size formatted by
	 * FieldWidget.DECIMAL_FORMAT. getComponents ends with alpha, so the loop leaves out the last
	 * component. The font part is skipped when no font is set, and the color part when there is no
	 * text color.
	 */
	private void updateDefaultAppearance() {
		StringBuffer da = new StringBuffer();
		if (font != null) {
			da.append("/" + font.getFontName() + " ");
		}
		
		da.append(FieldWidget.DECIMAL_FORMAT.format(fontSize) + " ");
		da.append("Tf ");
		
		if (textColor != null) {
			float[] colorComps = textColor.getComponents(null);
			for (int j = 0; j < colorComps.length - 1; j++) {
				da.append(colorComps[j] + " ");
			}
			
			da.append("RG");
		}
		
		getDictionary().putEntry("DA", new PdfString(da.toString()));
	}

	public String getFontName() {
		if (font != null) {
			return font.getFontName();
		}
		
		return null;
	}

	public float fontSize() {
		return fontSize;
	}

	/**
	 * Throws when no resource manager exists. Otherwise it picks the standard font by base name,
	 * with WinAnsiEncoding at the given size, and updates DA.
	 */
	public void setDefaultFont(String baseFont, float fontSize) throws PDFException {
		if (resourceManager == null) {
			throw new PDFException("The resoure manager is null"); //$NON-NLS-1$
		}
		
		int fontIndex = FontEmbedder.standardFontIndex(baseFont);		
		font = resourceManager.getPageSet().getStandardFont(fontIndex, "WinAnsiEncoding").deriveFont(fontSize);
		this.fontSize = fontSize;
		updateDefaultAppearance();
	}
	
	public boolean isEditable() {
		return true;
	}

	@Override
	public Date getCreationTime() {
		return creationDate;
	}

	public boolean isResizable() {
		return false;
	}

	public Vector<PropertyKey> getBaseEntries() {
		return baseEntries;
	}
	
	public Vector<PropertyKey> getExtendedEntries() {
		return extendedEntries;
	}
	
	
	/**
	 * One line of overlay text with its baseline start in form coordinates and the font it was
	 * measured with.
	 */
	private class PlacedText {

		private Point2D.Double position;
		private FontBase2 font;
		private String text;
		
		private PlacedText(Point2D.Double position, FontBase2 font, String text) {
			super();
			this.position = position;
			this.font = font;
			this.text = text;
		}
	}
		

	// PolygonAnnotation is the redaction interface under its short names; each forwards to the
	// member above that does the same.
	@Override
	public Vector<Point2D[]> getVertices() {
		return getQuadPoints();
	}

	@Override
	public void setPolygonText(String text) {
		setOverlayText(text);
	}

	@Override
	public String getPolygonText() {
		return getOverlayText();
	}

	@Override
	public void setPolygonFont(String fontName, float size) throws PDFException {
		setDefaultFont(fontName, size);
	}

	@Override
	public String getPolygonFont() {
		return getFontName();
	}

	@Override
	public float getPolygonFontSize() {
		return fontSize();
	}

	@Override
	public void setPolygonColor(Color polygonColor) {
		setFillColor(polygonColor);
	}

	@Override
	public Color getPolygonColor() {
		return getFillColor();
	}

	@Override
	public void setPolygonWidth(int width) {
		// The integer is stored as the Q justification code that alignmentOffset reads.
		setJustification(width);
	}

	@Override
	public int getPolygonWidth() {
		return getJustification();
	}

	@Override
	public void setPolygonClosed(boolean closed) {
		// The flag is stored as the Repeat text setting.
		setRepeatText(closed);
	}

	@Override
	public boolean isPolygonClosed() {
		return isRepeatText();
	}

	@Override
	public Date getPolygonDate() {
		return getCreationTime();
	}

	@Override
	public void setPolygonBorder(Color color) {
		setForeground(color);
	}

	@Override
	public Color getPolygonBorder() {
		return getForeground();
	}
}
