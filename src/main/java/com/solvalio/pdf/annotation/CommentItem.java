/*
 * Draws and stores text-markup annotations (highlight, underline, squiggly and strike-out) whose
 * geometry is a list of four-corner quads held in page space with y growing downward. Quads arrive
 * through the constructor, setInkPaths or parseSpecific. clearInk then derives the bounds and Rect
 * entry, and recomputeAppearance builds three paths relative to the bounds origin: the text
 * outline, a slightly grown hit area, and the subtype's mark. paintAppearance either fills that
 * mark directly at half opacity or draws the appearance stream that prepareAppearance writes. The
 * integer subtype code drives every branch, so it must be set before bounds or shapes are
 * computed.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationView;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public class CommentItem extends AbstractAnnotation implements
		com.solvalio.pdf.annotations.TextMarkupAnnotation {

	/**
	 * Codes kept in subtype; NONE stands for any unrecognised name, and buildShape then yields an
	 * empty path, so nothing is drawn.
	 */
	public final static int HIGHLIGHT = 0;

	private final static int UNDERLINE = 1;

	private final static int SQUIGGLY = 2;

	private final static int STRIKEOUT = 3;

	private final static int NONE = -1;

	/**
	 * Subtype of the Markup annotation
	 */
	private int subtype;

	/**
	 * Localised labels read once at class load; toString and defaultSubject pick one by the
	 * subtype code.
	 */
	public static String highlightLabel = Messages.instance.getString("HighlightText"); //$NON-NLS-1$

	public static String squigglyLabel = Messages.instance.getString("SquigglyUnderlineText"); //$NON-NLS-1$

	public static String strikeOutLabel = Messages.instance.getString("CrossOutText"); //$NON-NLS-1$

	public static String underlineLabel = Messages.instance.getString("UnderlineText"); //$NON-NLS-1$

	/**
	 * Each element holds four corners. The builders treat corners 0–1 as one edge and 2–3 as the
	 * opposite edge, the one the underline sits near.
	 */
	private Vector<Point2D[]> quadPoints;
	
	/**
	 * Name as passed to setSubtype or read by readSubtype; returned by getPdfSubtype and matched
	 * by export and supportsReply.
	 */
	private String subtypeName;

	/**
	 * Used to create composite to take into account the background
	 */
	public final static Composite blendComposite = new com.solvalio.pdf.blend.BlendComposite(
			1f, new com.solvalio.pdf.blend.MultiplyBlend(), null, 0f, null,
			false);

	/**
	 * Half-opacity source-over, used where paintAppearance fills highlightPath itself instead of
	 * drawing the appearance.
	 */
	public final static AlphaComposite highlightComposite = AlphaComposite
			.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	/**
	 * Holds one mark per quad from buildShape, offset by the bounds origin; it is filled for
	 * highlights and stroked for the other subtypes.
	 */
	private GeneralPath highlightPath;

	/** Path representing the text */
	private GeneralPath textPath;

	/** Area used for hit detection */
	private Area hitArea;

	
	/**
	 * Replaced only by a non-empty value in setIntent; getSubtypeName and getInkText return it.
	 */
	private String intent;

	/**
	 * Only colour and opacity are offered as style properties; getPropertyKeys hands out this one
	 * shared vector.
	 */
	private static final Vector<StrokeStyle.PropertyKey> supportedTypes;
	
	static {
		supportedTypes = new Vector<StrokeStyle.PropertyKey>();
		supportedTypes.add(StrokeStyle.colorKey);
		supportedTypes.add(StrokeStyle.opacityKey);
	}
	
	/**
	 * Starts with an empty quad list; quads added later need clearInk and then recomputeAppearance
	 * before bounds and shapes exist.
	 */
	public CommentItem(double pageHeight, String intent, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);

		// The date is kept both in the field, for getCreationTime, and in the dictionary as a PDF
		// date string.
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setInkPaths(new Vector<Point2D[]>());

		setIntent(intent);
	}
	
	/**
	 * The order matters here. The subtype is set before setName because defaultSubject reads it.
	 * clearInk computes bounds before recomputeAppearance, which offsets every shape by bounds.x
	 * and bounds.y.
	 */
	public CommentItem(String creator, List<Point2D[]> quadPoints, String subtype, String intent, PageResourceManager resourceManager) {
		// Page height starts at 0 here; setPageHeight later rewrites QuadPoints against the real
		// height.
		super(0, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setCreator(creator);
		setSubtype(subtype);
		setName(defaultSubject());
		setIntent(intent);
		
		// Only a non-empty list is aligned and given bounds; with none, recomputeAppearance just
		// produces empty paths.
		if (quadPoints != null && quadPoints.size() > 0) {
			this.quadPoints = new Vector<Point2D[]>(PdfConversions.alignSegments(quadPoints));
			clearInk();
		} else {
			this.quadPoints = new Vector<Point2D[]>();
		}

		recomputeAppearance();
	}

	@Override
	public JComponent createComponent(Point2D p, ActionVisitor visitor) {
		return new AnnotationView(this, p, visitor);
	}
	
	@Override
	public String getPdfSubtype() {
		return subtypeName;
	}
	
	private void readSubtype(PdfDictionary dictionary) throws PDFException {
		// A missing Subtype becomes the name "Null", which maps to NONE, and StrikeOutTextEdit is
		// stored as StrikeOut, so getPdfSubtype then reports StrikeOut.
		PdfName dictionarySubtype = (PdfName)dictionary.getResolvedExact("Subtype");
		subtypeName = dictionarySubtype != null ? dictionarySubtype.getName() : "Null";
		if (subtypeName != null && subtypeName.equals("StrikeOutTextEdit")) {
			subtypeName = "StrikeOut";
		}
		
		if (StringUtil.objectsEqual(subtypeName, "Highlight")) {
			subtype = HIGHLIGHT;
		} else if (StringUtil.objectsEqual(subtypeName, "Underline")) {
			subtype = UNDERLINE;
		} else if (StringUtil.objectsEqual(subtypeName, "StrikeOut")) {
			subtype = STRIKEOUT;
		} else if (StringUtil.objectsEqual(subtypeName, "StrikeOutTextEdit")) {
			subtype = STRIKEOUT;
		} else if (StringUtil.objectsEqual(subtypeName, "Squiggly")) {
			subtype = SQUIGGLY;
		} else {
			subtype = NONE;
		}
	}
	
	@Override
	public void setSubtype(String subtypeName) {
		// The field keeps the name exactly as passed, while the dictionary entry and the code use
		// StrikeOut for StrikeOutTextEdit. The entry is written only once a dictionary exists, but
		// the code is set either way.
		this.subtypeName = subtypeName;
		if (subtypeName != null && subtypeName.equals("StrikeOutTextEdit")) {
			subtypeName = "StrikeOut";
		}
		if (dictionary != null) {
			dictionary.putEntry("Subtype", new PdfName(subtypeName));
		}
		
		if (StringUtil.objectsEqual(subtypeName, "Highlight")) {
			subtype = HIGHLIGHT;
		} else if (StringUtil.objectsEqual(subtypeName, "Underline")) {
			subtype = UNDERLINE;
		} else if (StringUtil.objectsEqual(subtypeName, "StrikeOut")) {
			subtype = STRIKEOUT;
		} else if (StringUtil.objectsEqual(subtypeName, "StrikeOutTextEdit")) {
			subtype = STRIKEOUT;
		} else if (StringUtil.objectsEqual(subtypeName, "Squiggly")) {
			subtype = SQUIGGLY;
		} else {
			subtype = NONE;
		}
	}

	@Override
	public String toString() {
		// NONE has no label, so an unrecognised subtype prints as an empty string.
		String type = ""; //$NON-NLS-1$
		if (subtype == HIGHLIGHT)
			type = highlightLabel;
		else if (subtype == SQUIGGLY)
			type = squigglyLabel;
		else if (subtype == STRIKEOUT)
			type = strikeOutLabel;
		else if (subtype == UNDERLINE)
			type = underlineLabel;
		return type;
	}

	public int getSubtypeCode() {
		return subtype;
	}

	
	
	private static boolean isPrinterDevice(Graphics2D g2) {
		if (g2.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_PRINTER) {
			return true;
		}
		return false;
	}

	@Override
	public void paintAppearance(Graphics2D g2) {
		// On a printer, highlights are filled directly with a translucent composite
		
		if ((subtype == HIGHLIGHT) && !g2.getClass().getName().startsWith("com.solvalio") && PlatformUtils.isMac()) { //$NON-NLS-1$
			
			
			
			// On a printer the mark is filled at half opacity. Otherwise the stored appearance, or
			// one generated on first use, is drawn.
			if (isPrinterDevice(g2)) {
				Composite saveComposite = g2.getComposite();
				g2.setComposite(highlightComposite);
				g2.setColor(getColor());
				g2.fill(highlightPath);
				// The composite is restored so later painting on the same Graphics2D is not left
				// at half opacity.
				g2.setComposite(saveComposite);
			} else {
				try {
					if (getAppearance() == null) {
						generateAppearance();
					}
					drawAppearance(g2);
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
		} else if ((subtype == HIGHLIGHT) && !g2.getClass().getName().startsWith("com.solvalio") //$NON-NLS-1$
				&& g2.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
			// On the screen the appearance's multiply blend mode is not applied (only opacity is),
			// and the screen's surfaces take no blend composite: the highlight is filled here
			// translucent, as for a printer, so the text under it stays readable.
			try {
				// The appearance is still generated, but it is not drawn; the fill below uses
				// highlightPath directly.
				if (getAppearance() == null) {
					generateAppearance();
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
			Composite saveComposite = g2.getComposite();
			g2.setComposite(highlightComposite);
			g2.setColor(getColor());
			g2.fill(highlightPath);
			g2.setComposite(saveComposite);
		} else {

			try {
				// The appearance is generated lazily once; a PDFException is logged and nothing is
				// painted for this call.
				if (getAppearance() == null) {
					generateAppearance();
				}
				drawAppearance(g2);
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	@Override
	protected void prepareAppearance(FormXObjectWriter formWriter) throws PDFException {
		// Highlights fill their capsule shapes with the multiply blend at the constant opacity.
		// The other subtypes stroke their line or zigzag and set a composite only when the opacity
		// is below 1.
		if (subtype == HIGHLIGHT) {
			formWriter.setStrokeColor(color);
			formWriter.setFillColor(color);
			formWriter.setComposite(blendComposite, getConstantOpacity());
			formWriter.fillShape(flipShape(highlightPath));
		} else {
			formWriter.setStrokeColor(color);
			if (getConstantOpacity() < 1) {
				formWriter.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, opacity), getConstantOpacity());
			}
			formWriter.strokeShape(flipShape(highlightPath));
		}
	}
	
	/**
	 * A deep copy, so rotating in buildShape and expandForHighlight leaves the stored quad corners
	 * where they are.
	 */
	private static Point2D[] copyPoints(Point2D[] from) {
		Point2D[] temp = new Point2D[from.length];

		for (int i = 0; i < from.length; i++) {
			temp[i] = (Point2D) from[i].clone();
		}

		return temp;
	}
	
	

	@Override
	public void recomputeAppearance() {
		// All three shapes are rebuilt from scratch. Bounds must already be current, because every
		// shape is offset by bounds.x and bounds.y.
		textPath = new GeneralPath();
		highlightPath = new GeneralPath();
		hitArea = new Area();

		if (quadPoints != null) {
			for (int i = 0; i < quadPoints.size(); i++) {
				double originx = bounds.x;
				double originy = bounds.y;
				Point2D[] corners = quadPoints.get(i);
				// Sorted corners feed the text outline and hit area. buildShape gets the unsorted
				// quad, so the mark follows the quad's own corner order and angle.
				corners = PdfConversions.sortQuadCorners(corners);

				Shape s = PdfConversions.toOffsetPath(corners, originx, originy);
				textPath.append(s, false);

				// Each corner moves by one unit along the normals of both adjacent edges, widening
				// the area used for hit detection beyond the glyph box.
				Point2D[] hitCorners = offsetPoints(corners, 1);
				Shape hitShape = PdfConversions.toOffsetPath(hitCorners, originx, originy);
				hitArea.add(new Area(hitShape));

				// Using the original list here
				highlightPath.append(buildShape(quadPoints.get(i), originx, originy), false);
			}
		}
	}

	/**
	 * Builds a shape to the correct size.
	 */
	private Shape buildShape(Point2D[] quad, double originx, double originy) {
		// The quad and the origin are rotated about (0,0) by the same angle, so the builders see a
		// level 0–1 edge, and the result is rotated back by the negative angle. Example: corners
		// 0=(0,10) and 1=(10,0) give π/4, which turns the edge vector (10,−10) into (14.1,0).
		double angle = getAngle(quad);
		if (angle != 0) {
			// Rotate the quad and its origin so that the shape
			// is built axis-aligned.
			quad = copyPoints(quad);
			AffineTransform rotation = AffineTransform
					.getRotateInstance(angle);

			rotation.transform(quad, 0, quad, 0, quad.length);

			Point2D.Double p = new Point2D.Double(originx, originy);
			rotation.transform(p, p);
			originx = p.getX();
			originy = p.getY();
		}

		Shape shape = null;

		if (subtype == UNDERLINE) {
			shape = buildUnderlineShape(originx, originy, quad);
		} else if (subtype == STRIKEOUT) {
			shape = buildStrikeOutShape(originx, originy, quad);
		} else if (subtype == SQUIGGLY) {
			shape = buildSquigglyShape(originx, originy, quad);
		} else if (subtype == HIGHLIGHT) {
			shape = buildHighlightShape(originx, originy, quad);
		} else {
			// This should not happen, but we provide a
			// placeholder
			return new GeneralPath();
		}
		
		
		if (angle != 0) {
			// Rotate back.
			AffineTransform unrotation = AffineTransform
					.getRotateInstance(-angle);
			shape = unrotation.createTransformedShape(shape);
		}

		return shape;

	}

	private double getAngle(Point2D[] quad) {
		// The y difference is reversed because y grows downward, so a visually rising edge gets a
		// positive angle. A level edge gives 0, and then no rotation is done.
		return Math.atan2(quad[0].getY() - quad[1].getY(), quad[1].getX() - quad[0].getX());
	}

	/**
	 * Returns the shape used for the squiggly underline type. This is a
	 * highly-simplified squiggly using only points instead of curve.
	 * Squiggles are 3 units wide.
	 * 
	 * @param originx
	 *            the x coordinate of the destination region
	 * @param originy
	 *            the y coordinate of the destination region
	 * @param quad
	 *            the corners of the destination region
	 */
	public Shape buildSquigglyShape(double originx, double originy,
			Point2D[] quad) {
		// p1 is the 2–3 edge, and p2 lies 12% of the way back toward the 0–1 edge. The path moves
		// between them every 3 units of p1's length, starting with p2.
		Line2D.Double p1 = new Line2D.Double(quad[2].getX() - originx, quad[2]
				.getY()
				- originy, quad[3].getX() - originx, quad[3].getY() - originy);
		Line2D.Double p2 = new Line2D.Double(quad[2].getX() * 0.88 + quad[0].getX() * .12
				- originx, quad[2].getY() * 0.88 + quad[0].getY() * .12 - originy,
				quad[3].getX() * 0.88 + quad[1].getX() * .12 - originx, quad[3].getY() * 0.88 + 
				quad[1].getY() * .12 - originy);

		GeneralPath squiggly = new GeneralPath();

		squiggly.moveTo((float) p1.getX1(), (float) p1.getY1());

		// draw the full squiggly path.
		boolean down = false;
		double distance = Point2D.distance(p1.getX1(), p1.getY1(), p1.getX2(),
				p1.getY2());
		// Example: a length of 10 gives vertices at 3 on p2, 6 on p1 and 9 on p2, and the loop
		// stops before 10. A zero length gives a path with only the first point, and the loop
		// never divides by it.
		for (double i = 3; i < distance; i += 3) {
			if (down) {
				squiggly.lineTo(
						(float) (p1.getX1() + ((p1.getX2() - p1.getX1()) * i)
								/ distance),
						(float) (p1.getY1() + ((p1.getY2() - p1.getY1()) * i)
								/ distance));
			} else {
				squiggly.lineTo(
						(float) (p2.getX1() + ((p2.getX2() - p2.getX1()) * i)
								/ distance),
						(float) (p2.getY1() + ((p2.getY2() - p2.getY1()) * i)
								/ distance));
			}
			down = !down;
		}

		return squiggly;
	}

	/**
	 * Creates the strikeout shape as a line in the middle of the item. since
	 * the height of the destination is known, we use a proportion of the
	 * height.
	 * 
	 * @param originx
	 *            the x coordinate of the destination region
	 * @param originy
	 *            the y coordinate of the destination region
	 * @param quad
	 *            the corners of the destination region
	 */
	public Shape buildStrikeOutShape(double originx, double originy,
			Point2D[] quad) {
		// The line sits 60% of the way from edge 0–1 to edge 2–3. Example: top y 100 and bottom y
		// 110 give y 106 before the origin is subtracted.
		double x1 = quad[2].getX() * .6 + quad[0].getX() * .4 - originx;
		double y1 = quad[2].getY() * .6 + quad[0].getY() * .4 - originy;
		double x2 = quad[3].getX() * .6 + quad[1].getX() * .4 - originx;
		double y2 = quad[3].getY() * .6 + quad[1].getY() * .4 - originy;
		return new Line2D.Double(x1, y1, x2, y2);
	}

	/**
	 * Creates the underline shape as a bottom line, placed at a proportion
	 * of the height.
	 * 
	 * @param originx
	 *            the x coordinate of the destination region
	 * @param originy
	 *            the y coordinate of the destination region
	 * @param quad
	 *            the corners of the destination region
	 */
	public Shape buildUnderlineShape(double originx, double originy,
			Point2D[] quad) {
		// The line sits 90% of the way toward edge 2–3; with top 100 and bottom 110 that is y 109.
		double x1 = quad[2].getX() * .9 + quad[0].getX() * .1 - originx;
		double y1 = quad[2].getY() * .9 + quad[0].getY() * .1 - originy;
		double x2 = quad[3].getX() * .9 + quad[1].getX() * .1 - originx;
		double y2 = quad[3].getY() * .9 + quad[1].getY() * .1 - originy;

		Point2D.Double p0 = new Point2D.Double(x1, y1);
		Point2D.Double p3 = new Point2D.Double(x2, y2);
		return new Line2D.Double(p0, p3);
	}

	/**
	 * Creates the highlight shape as two half-ellipses at the left and right
	 * ends of the region.
	 * 
	 * @param originx
	 *            the x coordinate of the destination region
	 * @param originy
	 *            the y coordinate of the destination region
	 * @param quad
	 *            the corners of the destination region
	 */
	public Shape buildHighlightShape(double originx, double originy,
			Point2D[] quad) {
		// Each cap is an arc of width height/3 centred on the left or right end, so it bulges
		// height/6 beyond the text. For height 12, that is 2 units on each side, the same margin
		// expandForHighlight adds to the bounds.
		double left = Math.min(quad[2].getX(), quad[0].getX()) - originx;
		double right = Math.max(quad[3].getX(), quad[1].getX()) - originx;
		double height = quad[2].getY() - quad[0].getY();

		GeneralPath shape = new GeneralPath();
		Arc2D.Double p = new Arc2D.Double(left - height / 6, quad[0].getY()
				- originy, height / 3f, height, 90, 180, Arc2D.OPEN);
		
		// Appending with connect true joins the left arc's bottom end to the right arc's start, so
		// filling closes the body between the two caps.
		shape.append(p, true);
		p = new Arc2D.Double(right - height / 6, quad[1].getY() - originy, height / 3f, height, -90, 180, Arc2D.OPEN);
		shape.append(p, true);
		return shape;
	}

	/**
	 * This method offsets a set of 4 points representing a quad to create a
	 * shape which can be used for any annotation type.
	 */
	private Point2D[] offsetPoints(Point2D[] p, int offset) {

		// Each corner is shifted by the sum of the scaled normals of its two edges; index
		// wrap-around makes corner 0 use the last point as its previous neighbour.
		Point2D[] offsetPoints = new Point2D[p.length];

		for (int i = 0; i < p.length; i++) {
			// Offset normal is in the bisector of the angle
			// formed by the two points adjacent to the point.
			// The first and last points are special cases.

			// Find previous point.
			int prev = i == 0 ? p.length - 1 : i - 1;
			// Find following point.
			int next = i == p.length - 1 ? 0 : i + 1;

			Point2D v1 = normalDirection(p[prev], p[i]);
			// Along with the swap in normalDirection, the negated y gives a perpendicular.
			// Example: an edge from (0,0) to (10,0) yields (0,1) for offset 1.
			v1.setLocation(v1.getX() * offset, v1.getY() * -offset);

			Point2D v2 = normalDirection(p[i], p[next]);
			v2.setLocation(v2.getX() * offset, v2.getY() * -offset);

			// Bisector
			v1.setLocation(p[i].getX() + v1.getX() + v2.getX(), p[i].getY()
					+ v1.getY() + v2.getY());
			offsetPoints[i] = v1;
		}

		return offsetPoints;
	}

	/**
	 * Returns the normal direction between two arbitrary points.
	 */
	private Point2D normalDirection(Point2D p1, Point2D p2) {
		// Equal points give a zero vector, so a repeated corner moves only by its other edge's
		// normal and the division below is never reached with length 0.
		if (p1.equals(p2)) {
			return new Point2D.Double();
		}

		double dx = p1.getX() - p2.getX();
		double dy = p1.getY() - p2.getY();
		assert (dx != 0 || dy != 0);
		double inverseLength = 1 / Math.sqrt(dx * dx + dy * dy);
		dx *= inverseLength;
		dy *= inverseLength;

		// Returns the unit difference with x and y swapped; offsetPoints negates y to turn it into
		// a perpendicular.
		return new Point2D.Double(dy, dx);
	}
	
	/**
	 * Get the point list that describes this ink annotation
	 * 
	 * @return Vector<Point2D[]>
	 */
	@Override
	public Vector<Point2D[]> getInkPaths() {
		// Returns the live vector; changes made through it do not refresh the bounds, the Rect
		// entry or the shapes.
		return quadPoints;
	}

	/**
	 * Set the point list that describes this ink annotation
	 * 
	 * @param inkPoints
	 */
	@Override
	public void setInkPaths(Vector<Point2D[]> inkPoints) {
		// Bounds and shapes are not updated here. Callers need clearInk and recomputeAppearance
		// afterwards.
		this.quadPoints = new Vector<Point2D[]>(PdfConversions.alignSegments(inkPoints));
	}

	@Override
	public void clearInk() {
		// Recomputes the bounds from the quads. Only when they differ does it rewrite Rect, update
		// the widget offsets and invalidate the appearance; an empty list yields null and changes
		// nothing.
		Rectangle2D newBounds = computeBounds();
		
		if (newBounds != null && !bounds.equals(newBounds)) {
		
			bounds.setRect(newBounds);

			if (dictionary != null) {
				dictionary.putEntry("Rect",
						PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
			}

			if (component != null && component instanceof AbstractWidget) {
				((AbstractWidget) component).updateOffsets();
			}
			
			invalidateAppearance();
		}
	}
	
	@Override
	public void invalidateAppearance() {
		// Calls clearInk, which may call back here. The nested clearInk sees bounds equal to what
		// it would compute and stops, so the calls go at most one round.
		if (appearance != null) {
			clearInk();
			
			if (component != null && component instanceof AbstractWidget) {
				((AbstractWidget) component).updateOffsets();
			}
		}
		
		super.invalidateAppearance();
	}
	
	/**
	 * The first quad's corner 0 seeds the extremes. Each quad is read through indices 0–3, so
	 * every element must have at least four corners.
	 */
	private Rectangle2D computeBounds() {
		if (quadPoints != null && quadPoints.size() > 0) {
			
			Point2D[] p = quadPoints.get(0);
			
			double minx = p[0].getX();
			double miny = p[0].getY();
			double maxx = minx;
			double maxy = miny;
			
			for (int i = 0; i < quadPoints.size(); i++) {
				p = quadPoints.get(i);
				if (subtype == HIGHLIGHT) {
					// Highlights are widened so the bounds include the rounded caps drawn outside
					// the text.
					p = expandForHighlight(p);
				}
				
				for (int j = 0; j < 4; j++) {
					minx = Math.min(minx, p[j].getX());
					miny = Math.min(miny, p[j].getY());
					
					maxx = Math.max(maxx, p[j].getX());
					maxy = Math.max(maxy, p[j].getY());
				}
			}
			
			// One is added to the width and height. Example: a highlight with x 10..50 and y
			// 100..112 gets 2-unit caps, giving the rectangle (8, 100, 45, 13).
			return new Rectangle2D.Double(minx, miny, maxx - minx + 1, maxy - miny + 1);
		}

		return null;
	}
	
	private Point2D[] expandForHighlight(Point2D[] p) {
		Point2D[] temp = copyPoints(p);
		double angle = getAngle(p);
		if (angle != 0) {
			AffineTransform at = AffineTransform.getRotateInstance(angle);
			// The rotated corners are written into the copy, and p itself is never moved.
			at.transform(p, 0, temp, 0, p.length);
		}
		
		// Holds height/6, the cap size from buildHighlightShape, measured in the rotated frame
		// where the quad is level.
		double magic = (temp[2].getY() - temp[0].getY()) / 6f;
		
		double left = Math.min(temp[0].getX(), temp[2].getX());
		double right = Math.max(temp[1].getX(), temp[3].getX());
		
		temp[0].setLocation(left - magic, temp[0].getY());
		temp[2].setLocation(left - magic, temp[2].getY());
		temp[1].setLocation(right + magic, temp[1].getY());
		temp[3].setLocation(right + magic, temp[3].getY());
		
		if (angle != 0) {
			AffineTransform at = AffineTransform.getRotateInstance(-angle);
			at.transform(temp, 0, temp, 0, p.length);
		}
		
		return temp;
	}

	@Override
	public void setPageHeight(double pageHeight) {
		super.setPageHeight(pageHeight);

		// Rebuilds QuadPoints from the current quads as eight numbers per quad, flipping y into
		// PDF's bottom-up space. Example: page height 792 and y 100 give 692.
		PdfArray strlst = new PdfArray();

		Vector<Point2D[]> inkPaths = getInkPaths();
		for (int i = 0; i < inkPaths.size(); i++) {
			Point2D[] p = inkPaths.get(i);
			for (int j = 0; j < 4; j++) {
				strlst.add(new PdfNumber(p[j].getX()));
				strlst.add(new PdfNumber(pageHeight - p[j].getY()));
			}
		}

		dictionary.putEntry("QuadPoints", strlst);
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 annotElement = null;

		// An unmatched subtype leaves the element null. The coords are copied from the
		// dictionary's QuadPoints entry, not from the quadPoints field.
		if (com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "Highlight")) {
			annotElement = new Attributes2("highlight"); //$NON-NLS-1$
		} else if (com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "Underline")) {
			annotElement = new Attributes2("underline"); //$NON-NLS-1$
		} else if (com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "Squiggly")) {
			annotElement = new Attributes2("squiggly"); //$NON-NLS-1$
		} else if (com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "StrikeOut")
				|| com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "StrikeOutTextEdit")) {
			annotElement = new Attributes2("strikeout"); //$NON-NLS-1$
		}

		if (dictionary.getResolved("QuadPoints") != null) {
			PdfArray quadPointsStrs = (PdfArray) dictionary.getResolved("QuadPoints");
			CommentExport.putNumberArray(annotElement, "coords", quadPointsStrs);
		}

		return annotElement;
	}

	/**
	 * Reads the Comment Document Attributes and populates the Dictionary for
	 * this Comment
	 */
	protected static void populateDictionary(Attributes2 annotElement,
			PdfDictionary dictionary) throws PDFException {

		// Maps lower-case element names to the matching PDF subtypes and parses coords only when
		// present; any other name leaves the dictionary unchanged.
		String subType = annotElement.getName();
		
		if (com.solvalio.pdf.io.StringUtil.objectsEqual(subType, "highlight")) { //$NON-NLS-1$
			dictionary.putEntry("Subtype", new PdfName("Highlight"));
			String coords = annotElement.getAttribute("coords"); //$NON-NLS-1$
			if (coords != null) {
				dictionary.putEntry("QuadPoints", CommentExport
						.parseNumberList(coords));
			}
		} else if (com.solvalio.pdf.io.StringUtil.objectsEqual(subType, "underline")) { //$NON-NLS-1$
			dictionary.putEntry("Subtype", new PdfName("Underline"));
			String coords = annotElement.getAttribute("coords"); //$NON-NLS-1$
			if (coords != null) {
				dictionary.putEntry("QuadPoints", CommentExport
						.parseNumberList(coords));
			}
		} else if (com.solvalio.pdf.io.StringUtil.objectsEqual(subType, "squiggly")) { //$NON-NLS-1$
			dictionary.putEntry("Subtype", new PdfName("Squiggly"));
			String coords = annotElement.getAttribute("coords"); //$NON-NLS-1$
			if (coords != null) {
				dictionary.putEntry("QuadPoints", CommentExport
						.parseNumberList(coords));
			}
		} else if (com.solvalio.pdf.io.StringUtil.objectsEqual(subType, "strikeout")) { //$NON-NLS-1$
			dictionary.putEntry("Subtype",
					new PdfName("StrikeOut"));
			String coords = annotElement.getAttribute("coords"); //$NON-NLS-1$
			if (coords != null) {
				dictionary.putEntry("QuadPoints", CommentExport
						.parseNumberList(coords));
			}
		}
	}

	public void setIntent(String intent) {
		// A null or empty intent, or a missing dictionary, leaves the IT entry and the field
		// unchanged.
		if (dictionary != null && !com.solvalio.pdf.io.StringUtil.isEmpty(intent)) {
			dictionary
					.putEntry("IT", new PdfName(intent));
			this.intent = intent;
		}
	}

	@Override
	public String getInkText() {
		return intent;
	}

	@Override
	public String defaultSubject() {
		// The highlight label is the fallback, so NONE also gets it.
		String subject = highlightLabel;
		if (subtype == SQUIGGLY)
			subject = squigglyLabel;
		else if (subtype == STRIKEOUT)
			subject = strikeOutLabel;
		else if (subtype == UNDERLINE)
			subject = underlineLabel;
		return subject;
	}

	@Override
	public boolean supportsReply() {
		// Only a strike-out that replies to a caret annotation counts as supporting a reply.
		if ((com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "StrikeOut")
				|| com.solvalio.pdf.io.StringUtil.namesMatch(getPdfSubtype(), "StrikeOutTextEdit"))
				&& replyTo instanceof CaretAnnotation) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasReplies() {
		// Replies are reported only when the superclass has them and this item is not such a
		// strike-out and caret pair.
		if (super.hasReplies() && !supportsReply()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns outline path.
	 */
	@Override
	public Shape getLocalShapeWithMargin() {
		// Returns the one-unit-grown area built in recomputeAppearance, for hit testing.
		return hitArea;
	}

	/**
	 * Returns the shape that one can expect to be covered when dealing with
	 * this annotation.
	 */
	@Override
	public Shape getLocalShape() {
		// Returns the union of the sorted quad outlines, which is the region the marked text
		// covers.
		return textPath;
	}

	@Override
	public String inkTextFor(IPDFPage page) throws PDFPermissionException {
		// The cast expects a BasePage. The permission check throws before any text is read, and an
		// extraction failure is printed and yields an empty string.
		BasePage documentPage = (BasePage) page;
		
		PermissionChecks.ensureExtractText(documentPage.getDocument());
		try {
			return documentPage.getTextLayer().getText(quadPoints);
		} catch (PDFException e) {
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}
	}
	
	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return supportedTypes;
	}

	@Override
	public PdfAnnotation getRelated() {
		// The copy takes intent, subtype name, subtype code, subject and title but no quads, so
		// its shapes stay empty until quads are given.
		CommentItem comment = new CommentItem(pageHeight, intent, resourceManager);
		comment.setIntent(intent);
		comment.setSubtype(subtypeName);
		comment.subtype = subtype;

		comment.setName(defaultSubject());
		super.copyTitleTo(comment);

		return comment;
	}

	@Override
	public String getSubtypeName() {
		if (intent != null) {
			return intent;
		}

		return super.getSubtypeName();
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	
	@Override
	public Date getCreationTime() {
		return creationDate;
	}
	
	@Override
	protected void parseSpecific(PdfDictionary annotDict, PageResources resources, NamedDestinations destinations, double pageHeight) throws PDFException {
		// QuadPoints is read in groups of eight numbers with each y flipped by the page height,
		// and a trailing group shorter than eight is dropped. Example with height 792: [10,700,
		// 50,700, 10,688, 50,688] gives (10,92), (50,92), (10,104), (50,104).
		Vector<Point2D[]> quadPoints = new Vector<Point2D[]>();
		
		PdfArray pointsData = (PdfArray) annotDict.getResolved("QuadPoints");

		if (pointsData != null) {
			for (int i = 0; pointsData.size() >= i + 8; i += 8) {
				Point2D[] p = new Point2D[4];

				for (int j = 0; j < 4; j++) {
					p[j] = new Point2D.Double(
							StringUtil.toDouble(pointsData.getResolved(i + j * 2)),
							pageHeight - StringUtil.toDouble(pointsData.getResolved(i + j * 2 + 1)));
				}

				quadPoints.add(p);
			}
		}

		if (quadPoints != null && quadPoints.size() > 0) {
			this.quadPoints = new Vector<Point2D[]>(quadPoints);
		} else {
			this.quadPoints = new Vector<Point2D[]>();
		}
	}
	
	@Override
	protected void readProperties(PdfDictionary annotDict, PageResources resources, NamedDestinations destinations, double pageHeight) throws PDFException {
		// The subtype is read before anything else so the builders and the highlight bounds rule
		// match; recomputeAppearance runs only after the superclass has read the rest.
		readSubtype(annotDict);
		super.readProperties(annotDict, resources, destinations, pageHeight);
	
		recomputeAppearance();
	}
	
	@Override
	public void applyTransform(AffineTransform transform, double oldHeight) {
		// Corners are moved in place. Bounds are recomputed before the shapes, because the shapes
		// are offset by the bounds.
		for (Point2D[] pointSet : quadPoints) {
			for (int i = 0; i < pointSet.length; i++) {
				transformPointAtHeight(transform, pointSet[i], oldHeight);
			}
		}
		
		super.applyTransform(transform, oldHeight);
		clearInk();
		recomputeAppearance();
	}
}
