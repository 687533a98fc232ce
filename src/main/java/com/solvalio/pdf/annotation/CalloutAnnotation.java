/*
 * Models a callout annotation: a text box plus a leader line of two or three points with optional
 * line endings, kept in step with the CL and RD entries of the annotation dictionary. Knee points
 * are stored as flattened x,y pairs and the text box as a rectangle, both relative to the
 * annotation bounds with y growing downward. readProperties converts CL and RD into that form.
 * setRectBounds, setRectInsets and setPointsAndBounds run recalculateBounds, which grows the
 * bounds to the border shape and shifts the relative values so their page positions stay put, and
 * then updateCalloutLine writes CL and RD back. buildOutline produces the geometry used for
 * bounds, painting and the border.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.annotations.RectAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class CalloutAnnotation extends Annotation implements RectAnnotation {
	/**
	 * Ending style for the start of the line; 0 means no ending, and only an LE array sets it.
	 */
	private int tailEndingStyle;
	/**
	 * Ending style for the knee end; a lone LE name sets only this one, and a missing LE clears it
	 * to 0.
	 */
	private int headEndingStyle = 4;
	/**
	 * Leader line points as flattened x,y pairs relative to the bounds origin with y downward;
	 * drawing handles lengths 4 (two points) and 6 (three points), and any other length draws no
	 * line.
	 */
	private double kneePoints[] = new double[0];
	/**
	 * Text box relative to the bounds origin; null until RD or a setter provides it, and
	 * recalculateBounds needs it non-null.
	 */
	private Rectangle2D textBounds;
	private float arrowLength = 10f;
	private double arrowWidth = 10f;
	

	public CalloutAnnotation(double pageHeight, PageResourceManager pageResources) {
		super(pageHeight, pageResources);

		initCallout();
	}

	public CalloutAnnotation(String author, PageResourceManager pageResources) {
		super(author, pageResources);

		initCallout();
	}

	/**
	 * Both constructors end here, so a new callout starts with an LE entry naming OpenArrow before
	 * any ending is read.
	 */
	private void initCallout() {
		setText("FreeTextCallout");
		dictionary.putEntry("LE", new PdfName("OpenArrow"));
	}
	
	@Override
	public PdfAnnotation clone() {
		CalloutAnnotation clone = (CalloutAnnotation) super.clone();

		// The text box is set before the knee points because setRectInsets runs recalculateBounds,
		// which shifts textBounds in place and needs it non-null.
		clone.setRectBounds((Rectangle2D.Double) textBounds.clone());
		clone.setRectInsets(kneePoints.clone());

		return clone;
	}

	@Override
	public PdfAnnotation copyDeep() {
		// Builds a fresh callout with a null author instead of cloning, then applies copyTitleTo
		// and copies the text box and knee points.
		CalloutAnnotation clone = new CalloutAnnotation(null, resourceManager);
		copyTitleTo(clone);

		clone.setRectBounds((Rectangle2D.Double) textBounds.clone());
		clone.setRectInsets(kneePoints.clone());

		return clone;
	}

	@Override
	public String defaultSubject() {
		return Messages.Localizer.getString("Callout"); //$NON-NLS-1$
	}

	@Override
	public void setPageHeight(double pageHeight) {
		super.setPageHeight(pageHeight);

		// Y values in CL depend on the page height, so CL and RD are rewritten whenever it
		// changes.
		updateCalloutLine();
	}

	@Override
	public double getPageHeight() {
		// For a widget-hosted annotation the height is the top of the page media box, its height
		// plus its y origin; a box at y 10 with height 792 gives 802.
		if (component instanceof AbstractWidget) {
			IPDFPage page = ((AbstractWidget) component).getPage();
			return page.getMediaBox().getHeight() + page.getMediaBox().getY();
		}
		return super.getPageHeight();
	}

	@Override
	protected void readProperties(PdfDictionary annotDict, PageResources pageResource, NamedDestinations namedDestinations, double boxHeight) throws PDFException {
		// A single LE name sets only the head ending, an array gives tail then head, and anything
		// else removes the head ending.
		PdfObject le = annotDict.getResolved("LE");
		if (le instanceof PdfName) {
			headEndingStyle = parseEnding((PdfName) le);
		} else if (le instanceof PdfArray) {
			int endingStyle[] = parseEndings((PdfArray) le);
			tailEndingStyle = endingStyle[0];
			headEndingStyle = endingStyle[1];
		} else {
			headEndingStyle = 0;
		}

		// bounds and pageHeight are read here before super.readProperties runs, so they are
		// expected to hold this annotation's values already.
		PdfObject callout = annotDict.getResolved("CL");
		if (callout instanceof PdfArray) {
			PdfArray calloutPtsArr = (PdfArray) callout;
			kneePoints = new double[calloutPtsArr.size()];
			for (int i = 0; i < calloutPtsArr.size(); ++i) {
				// Odd indexes are y values flipped to a downward axis and even ones are x values;
				// with page height 800, bounds at (100, 200) and CL point (150, 550), the relative
				// point is (50, 50).
				if (i % 2 == 1) {
					double val = calloutPtsArr.getResolved(i).getDoubleValue();
					kneePoints[i] = pageHeight - val - bounds.getY();
				} else {
					double val = calloutPtsArr.getResolved(i).getDoubleValue();
					kneePoints[i] = val - bounds.getX();
				}
			}
		}

		PdfObject rd = annotDict.getResolved("RD");
		if (rd instanceof PdfArray) {
			PdfArray rdPtsArr = (PdfArray) rd;

			// Index 1 becomes textBounds.y and index 3 the bottom margin, matching the order
			// getMargins writes, so RD survives a load/save round trip.
			double left = rdPtsArr.getResolved(0).getDoubleValue();
			double top = rdPtsArr.getResolved(1).getDoubleValue();
			double right = rdPtsArr.getResolved(2).getDoubleValue();
			double bottom = rdPtsArr.getResolved(3).getDoubleValue();

			// Text width and height are what the margins leave; negative margins could push them
			// past the bounds, so they are capped at the bounds size.
			double annotWidth = bounds.getWidth() - right - left;
			if (annotWidth > bounds.getWidth())
				annotWidth = bounds.getWidth();
			double annotHeight = bounds.getHeight() - bottom - top;
			if (annotHeight > bounds.getHeight())
				annotHeight = bounds.getHeight();

			textBounds = new Rectangle2D.Double(left, top, annotWidth, annotHeight);
			// Runs only when RD is present, since it shifts textBounds.
			fitBoundsToKnees();
		}

		super.readProperties(annotDict, pageResource, namedDestinations, boxHeight);
	}

	/**
	 * Without an appearance and with margins narrower than half the border
	 * width, grows the bounds to the outline and shifts the knee points and
	 * text bounds to match.
	 */
	private void fitBoundsToKnees() {
		double width = getBorderWidth();

		double m[] = getMargins();

		if (getAppearance() == null &&
				(m[0] < width / 2 || m[1] < width / 2 ||
				m[2] < width / 2 || m[3] < width / 2)) {

			Rectangle2D shapeBounds = createBorderShape().getBounds2D();

			// The outline's bounds widened by half the border width on every side, so the whole
			// stroke fits inside.
			Rectangle2D boundsNoFudge = new Rectangle2D.Double(shapeBounds.getX() - width / 2, shapeBounds.getY() - width / 2,
					shapeBounds.getWidth() + width, shapeBounds.getHeight() + width);

			double p1 = bounds.x + boundsNoFudge.getX();
			double p2 = bounds.y + boundsNoFudge.getY();
			bounds.setRect(p1, p2, boundsNoFudge.getWidth(), boundsNoFudge.getHeight());

			// Knee points and text box move by the opposite offset so their page positions stay
			// the same.
			for (int i = 0; i < kneePoints.length; i += 2) {
				kneePoints[i] = kneePoints[i] - boundsNoFudge.getX();
				kneePoints[i + 1] = kneePoints[i + 1] - boundsNoFudge.getY();
			}

			textBounds.setRect(textBounds.getX() - boundsNoFudge.getX(), textBounds.getY() - boundsNoFudge.getY(), textBounds.getWidth(), textBounds.getHeight());
		}
	}

	/**
	 * Rewrites CL from the knee points and RD from the margins; with a null dictionary nothing is
	 * written.
	 */
	public void updateCalloutLine() {
		if (dictionary != null) {
			PdfArray array = buildLinePoints();

			dictionary.putEntry("CL", array);

			double[] m = getMargins();

			array = new PdfArray();

			for (int i = 0; i < m.length; i++) {
				array.add(new PdfNumber(m[i]));
			}

			dictionary.putEntry("RD", array);
		}
	}

	/**
	 * Inverse of the CL conversion in readProperties: x adds the bounds x and y is flipped back
	 * with the page height, so the relative point (50, 50) with bounds (100, 200) on an 800 page
	 * yields (150, 550).
	 */
	private PdfArray buildLinePoints() {
		PdfArray calloutArr = new PdfArray();
		for (int i = 0; i < kneePoints.length; i++) {
			if (i % 2 == 1) {
				calloutArr.add(new PdfNumber(pageHeight - kneePoints[i] - bounds.getY()));
			} else {
				calloutArr.add(new PdfNumber(kneePoints[i] + bounds.getX()));
			}
		}
		return calloutArr;
	}

	public float getArrowLength() {
		return arrowLength;
	}

	public double getArrowWidth() {
		return arrowWidth;
	}

	@Override
	public void setRectBounds(Rectangle2D r) {
		// The rectangle is stored without copying, so the in-place shifts in recalculateBounds
		// also change the caller's object.
		textBounds = r;
		
		recalculateBounds();

		updateCalloutLine();
	}

	@Override
	public Rectangle2D getRectBounds() {
		// Falls back to the inherited border box (calloutBounds) until a text box is set.
		if (textBounds == null)
			return calloutBounds;
		return textBounds;
	}
	
	/**
	 * Page-space text box: the origin is the relative text box plus the bounds origin and the size
	 * is the text box size, each rounded; null until a text box exists.
	 */
	public Rectangle getBoundsRect() {
		if (textBounds != null) {
			int x1 = (int) Math.round(textBounds.getX() + bounds.getX());
			int y1 = (int) Math.round(textBounds.getY() + bounds.getY());
			int x2 = (int) Math.round(textBounds.getWidth());
			int y2 = (int) Math.round(textBounds.getHeight());

			return new Rectangle(x1, y1, x2, y2);
		}
		return null;
	}

	/*
	 * Returns the margins between the text bounds and the annotation bounds,
	 * in the order they are written to the RD entry.
	 */
	private double[] getMargins() {
		// Example: bounds 200x100 and text box (10, 5, 150, 80) give {10, 5, 40, 15}.
		double m[] = { 0, 0, 0, 0 };

		if (textBounds != null) {
			m[0] = textBounds.getX();
			m[1] = textBounds.getY();
			// Right and bottom margins are how far the bounds extend past the text box's far
			// edges.
			m[2] = bounds.getWidth() - textBounds.getWidth() - textBounds.getX();
			m[3] = bounds.getHeight() - textBounds.getHeight() - textBounds.getY();
		}

		return m;
	}

	/**
	 * Resizes the bounds to the border shape, line and endings included, plus half the border
	 * width per side. With shape bounds (-5, 10, 100, 50) and width 2, the offset is (-6, 9) and
	 * the size 102x52, so the bounds origin moves by (-6, 9) and a knee at (20, 30) becomes (26,
	 * 21), keeping its page position.
	 */
	private void recalculateBounds() {
		Rectangle2D shapeBounds = createBorderShape().getBounds2D();

		double width = getBorderWidth();

		Rectangle2D boundsNoFudge = new Rectangle2D.Double(shapeBounds.getX() - width / 2, shapeBounds.getY() - width / 2,
				shapeBounds.getWidth() + width, shapeBounds.getHeight() + width);

		setBounds(bounds.x + boundsNoFudge.getX(), bounds.y + boundsNoFudge.getY(), boundsNoFudge.getWidth(), boundsNoFudge.getHeight());

		// verticies and textbounds are relative bounds
		for (int i = 0; i < kneePoints.length; i += 2) {
			kneePoints[i] = kneePoints[i] - boundsNoFudge.getX();
			kneePoints[i + 1] = kneePoints[i + 1] - boundsNoFudge.getY();
		}

		textBounds.setRect(textBounds.getX() - boundsNoFudge.getX(), textBounds.getY() - boundsNoFudge.getY(), textBounds.getWidth(), textBounds.getHeight());

		recomputeAppearance();
		invalidateAppearance();
	}

	@Override
	public void setBorderType(int border) {
		// Ignored for callout annotations.
	}

	@Override
	public void setRotate(int rotate) {
		this.rotate = rotate;

		// Rotate is written only when nonzero and removed otherwise.
		if (this.rotate != 0) {
			dictionary.putEntry("Rotate", new PdfNumber2(this.rotate));
		} else {
			dictionary.removeIgnoreCase("Rotate");
		}

		if (textBounds != null) {
			// Knees and text box are turned by the opposite angle through the transform built from
			// the bounds; when that transform is the identity nothing moves.
			AffineTransform rtat = StringUtil.createRotation(-Math.toRadians(this.rotate), bounds).transform;
			
			if (!rtat.isIdentity()) {
				
				// Stops before a trailing unpaired value, so an odd-length array cannot be read
				// past its end.
				for (int i = 0; i < kneePoints.length - 1; i += 2) {
					Point2D.Double pt1 = new Point2D.Double(kneePoints[i], kneePoints[i + 1]);
					
					rtat.transform(pt1, pt1);
		
					kneePoints[i] = pt1.getX();
					kneePoints[i + 1] = pt1.getY();
				}
				
				Shape dst = rtat.createTransformedShape(textBounds);
				
				// The text box becomes the axis-aligned bounds of the turned rectangle, so a 90
				// degree turn swaps width and height and other angles enlarge it.
				textBounds = dst.getBounds2D();
				recalculateBounds();
				updateCalloutLine();
			}
		}
	}
	
	@Override
	Rectangle2D getLocalRect() {
		// The bounds size with its origin at zero, matching the relative coordinates of the knees
		// and text box.
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}
	
	@Override
	public Shape flipShape(Shape s) {
		return flipShapeToRect(s, bounds);
	}

	@Override
	public void applyTransform(AffineTransform affineTransform, double pageHeight) {
		super.applyTransform(affineTransform, pageHeight);

		// Only the scale factors are kept, so shear and translation in the given transform do not
		// affect the knees or text box here.
		AffineTransform tx = AffineTransform.getScaleInstance(affineTransform.getScaleX(), affineTransform.getScaleY());

		// getRectInsets returns the live array, so scaling m changes the knee points directly; a
		// scale of 2 turns (10, 20) into (20, 40).
		double[] m = getRectInsets();

		for (int i = 0; i < m.length; i += 2) {
			Point2D p = new Point2D.Double(m[i], m[i + 1]);
			tx.transform(p, p);

			m[i] = p.getX();
			m[i + 1] = p.getY();
		}

		updateCalloutLine();

		// Reapplying the scaled text box runs recalculateBounds, which refits the bounds and
		// writes CL and RD again.
		setRectBounds(tx.createTransformedShape(getRectBounds()).getBounds2D());

		recomputeAppearance();
	}

	@Override
	public void setRectInsets(double[] i) {
		// The text box must already be set, since recalculateBounds shifts it.
		kneePoints = i;
		recalculateBounds();
		updateCalloutLine();
	}

	@Override
	public double[] getRectInsets() {
		return kneePoints;
	}

	/**
	 * Sets the knee points and the text bounds of this callout.
	 * 
	 * @param k
	 *            points of the callout line
	 * @param r
	 *            bounds of this callout's text
	 */
	public void setPointsAndBounds(double[] k, Rectangle2D r) {
		// Both values are replaced before recalculating, so one shift applies to the new pair
		// together.
		textBounds = r;
		kneePoints = k;
		recalculateBounds();
		updateCalloutLine();
	}

	@Override
	public void setIconChar(char iconChar) {
		super.setIconChar(iconChar);

		// Only recalculate once the text bounds have been set.
		if (textBounds != null) {
			recalculateBounds();
		}
	}

	@Override
	public void setBorderWidth(double borderWidth) {
		super.setBorderWidth(borderWidth);
		
		// Only recalculate once the text bounds have been set.
		if (textBounds != null) {
			recalculateBounds();
		}
	}

	@Override
	public void setStroke(BasicStroke stroke) {
		super.setStroke(stroke);
		
		// Only recalculate once the text bounds have been set.
		if (textBounds != null) {
			recalculateBounds();
		}
	}

	/**
	 * Obtain the last point of the callout line
	 * 
	 * @return Knee point, or null if there is none
	 */
	public Point2D.Double getKneePoint() {
		// The last point sits at positions 2-3 of a 4-value array or 4-5 of a 6-value array; any
		// other length gives null.
		Point2D.Double kPt = null;
		if (kneePoints != null)
			if (kneePoints.length == 4) {
				kPt = new Point2D.Double(kneePoints[2], kneePoints[3]);
			} else if (kneePoints.length == 6) {
				kPt = new Point2D.Double(kneePoints[4], kneePoints[5]);
			}
		return kPt;
	}
	
	/**
	 * Get the middle point of a three-point callout line
	 * 
	 * @return First knee point, or null if there is none
	 */
	public Point2D.Double getFirstKneePoint() {
		Point2D.Double kPt = null;
		if (kneePoints != null && kneePoints.length == 6)
			kPt = new Point2D.Double(kneePoints[2], kneePoints[3]);
		return kPt;
	}
	
	/**
	 * Set the last point of the callout line
	 * 
	 * @param p
	 *            New knee point
	 */
	public void setKneePoint(Point2D.Double p) {
		// Only the array changes; CL is not rewritten here, and arrays of other lengths are left
		// as they are.
		if (kneePoints != null)
			if (kneePoints.length == 4) {
				kneePoints[2] = p.getX();
				kneePoints[3] = p.getY();
			} else if (kneePoints.length == 6) {
				kneePoints[4] = p.getX();
				kneePoints[5] = p.getY();
			}
	}
	
	@Override
	public void paint(Graphics2D g2d) throws PDFException {
		// The appearance is built from the border once and reused while cachedAppearance stays
		// set.
		if (cachedAppearance == null) {

			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());

			FormXObjectWriter cwStream = new FormXObjectWriter(r, getResourceManager());

			// A border line width below 1 also becomes the opacity, so 0.5 paints at half alpha.
			if (getBorderLineWidth() < 1f)
				cwStream.setComposite(AlphaComposite
						.getInstance(AlphaComposite.SRC_OVER, (float) getBorderLineWidth()), (float) getBorderLineWidth());

			drawBorder(cwStream);
			
			cachedAppearance = new FormXObject(cwStream.getContentStream(), null, resourceManager);
		}

		// The graphics transform is saved and restored around painting into the bounds.
		AffineTransform at = g2d.getTransform();
		cachedAppearance.paintInRect(new ContentProcessor(g2d), bounds);
		g2d.setTransform(at);
	}

	@Override
	public Rectangle2D getTextBounds() {
		Rectangle2D r = getRectBounds();
		double x = r.getX();
		double y = r.getY();
		double w = r.getWidth();
		double h = r.getHeight();

		// Insets the text box by 1.5 border widths per side and clamps the size at zero; box (10,
		// 5, 150, 80) with border 2 gives (13, 8, 144, 74).
		double offset = 1.5 * getBorderWidth();

		x += offset;
		y += offset;
		w -= 2 * offset;
		h -= 2 * offset;

		if (w < 0)
			w = 0;
		if (h < 0)
			h = 0;

		return new Rectangle2D.Double(x, y, w, h);
	}

	@Override
	protected void drawBorder(FormXObjectWriter formStream) throws PDFException {
		formStream.setStrokeColor(getBorderColor());
		formStream.setFillColor(getColor());
		formStream.setStroke(getStroke());
		formStream.setLineWidth(getStroke().getLineWidth());

		// The stroke uses pathShape, while the fill uses the outline without the line and endings.
		formStream.strokeShape(flipShape(pathShape));

		if (getColor() != null)
			formStream.drawShape(flipShape(buildOutline(false)));
	}
	
	@Override
	protected Shape createBorderShape() {
		// Includes the line and endings, so bounds computed from this shape cover the whole
		// callout.
		return buildOutline(true);
	}
	
	private Shape buildOutline(boolean includeEndings) {
		GeneralPath gp = new GeneralPath();

		double deltaKneeX = 0;
		double deltaKneeY = 0;
		// For border style 'C' the box is traced side by side through appendCurvedSegments, and
		// the knee end may be offset when it touches a side.
		if (borderStyle == 'C') {
			Rectangle2D r = getRectBounds();
			double xa = r.getMinX();
			double ya = r.getMinY();
			double xb = r.getWidth();
			double yb = r.getHeight();

			PathPoints pathPoints = new PathPoints();

			pathPoints.addPoint(xa, ya); // top, left
			pathPoints.addPoint(xa + xb, ya); // top, right
			pathPoints.addPoint(xa + xb, ya + yb); // bottom, right
			pathPoints.addPoint(xa, ya + yb); // bottom, left

			// Make sure that the array is closed
			if (pathPoints.size() > 0) {

				// The first point is appended again to close the loop and is removed once the
				// sides are traced.
				Point2D p = pathPoints.getPoint(0);
				pathPoints.addPoint(p.getX(), p.getY());

				gp.moveTo((float) p.getX(), (float) p.getY());

				for (int i = 1; i < pathPoints.size(); i++) {
					Point2D p1 = pathPoints.getPoint(i - 1);
					Point2D p2 = pathPoints.getPoint(i);

					double x2 = (float) p2.getX();
					double y2 = (float) p2.getY();
					double x1 = (float) p1.getX();
					double y1 = (float) p1.getY();

					double radToNextPoint = appendCurvedSegments(x1, x2, y1, y2, gp, 0., 0., pathPoints, i - 1);

					/* Offset the line end when the knee point lies on this side */
					if (radToNextPoint % 2 == 1 && getKneePoint() != null &&
							( (x1 == x2 &&  (getKneePoint().x >= x1 - 1 && getKneePoint().x <= x1 + 1) ) ||
							(y1 == y2 && (getKneePoint().y >= y1 - 1 && getKneePoint().y <= y1 + 1) ) ) ) {
						if (x1 == x2) {
							deltaKneeX = x1 == (float) xa ? 
										 -(4. * intensity - getBorderWidth() / 2) :
										  4. * intensity - getBorderWidth() / 2;
						} else if (y1 == y2) {
							deltaKneeY = y1 == (float) ya ? 
										 -(4. * intensity - getBorderWidth() / 2) : 
										  4. * intensity - getBorderWidth() / 2;
						}
					}
				}

				// Remove the last point
				pathPoints.removePoint(pathPoints.size() - 1);

			}
		} else if (horizontalRadius == 0 && verticalRadius == 0) {
			// Without radii a plain rectangle is used; otherwise a rounded rectangle with the two
			// radii.
			gp.append(getRectBounds(), false);
		} else {
			Rectangle2D r = getRectBounds();
			gp.append(new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(),
					horizontalRadius, verticalRadius), false);
		}

		if (includeEndings) {
			float x1 = 0f;
			float y1 = 0f;
			float x2 = 0f;
			float y2 = 0f;
			
			// Only the last point receives the knee offset; the endings are built from the first
			// segment, x1,y1 to x2,y2, without it.
			if (kneePoints != null) {
				if (kneePoints.length == 4) {
					x1 = (float) kneePoints[0];
					y1 = (float) kneePoints[1];
					x2 = (float) kneePoints[2];
					y2 = (float) kneePoints[3];
					// build Polyline
					Shape l = buildLine(x1, y1, x2 + (float) deltaKneeX, y2 + (float) deltaKneeY);
					if (l != null) {
						gp.append(l, false);
					}
	
				} else if (kneePoints.length == 6) {
					x1 = (float) kneePoints[0];
					y1 = (float) kneePoints[1];
					x2 = (float) kneePoints[2];
					y2 = (float) kneePoints[3];
					// build Polyline
					Shape l = buildBentLine(x1, y1, x2, y2, (float) kneePoints[4] + (float) deltaKneeX,
							(float) kneePoints[5] + (float) deltaKneeY);
					if (l != null) {
						gp.append(l, false);
					}
				}
			}
			
			// draw line endings
			if (headEndingStyle != 0
					|| tailEndingStyle != 0) {
				Shape endingShapes[] = createEndingShapes(headEndingStyle, tailEndingStyle, x1, x2, y1, y2);
	
				if (endingShapes[0] != null) {
					gp.append(endingShapes[0], false);
				}
				if (endingShapes[1] != null) {
					gp.append(endingShapes[1], false);
				}
	
			}
		}
		return gp;
	}

	private Shape buildLine(float x1, float y1, float x2, float y2) {
		GeneralPath shape = new GeneralPath();

		shape.moveTo(x1, y1);
		shape.lineTo(x2, y2);

		return shape;
	}

	private Shape buildBentLine(float x1, float y1, float x2, float y2, float x3, float y3) {
		GeneralPath shape = new GeneralPath();

		shape.moveTo(x1, y1);
		shape.lineTo(x2, y2);
		shape.lineTo(x3, y3);

		return shape;
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 atts = super.createExportElement();

		// CL is exported as comma-separated formatted numbers with the trailing comma dropped, so
		// an empty CL yields an empty string.
		PdfArray calloutArray = (PdfArray) dictionary.getResolved("CL");

		StringBuffer vertPoints = new StringBuffer();
		for (int i = 0; i < calloutArray.size(); ++i) {
			vertPoints.append(CommentExport.DECIMAL_FORMAT.format(calloutArray.getResolved(i).getDoubleValue()) + ",");
		}

		if (vertPoints.length() > 0) {
			vertPoints.deleteCharAt(vertPoints.length() - 1);
		}

		atts.put("callout", vertPoints.toString());

		PdfObject le = dictionary.getResolved("LE");
		if (le != null) {
			atts.put("head", le);
		}

		return atts;
	}

	/**
	 * Refits the bounds if the border shape, shrunk by 0.1 per side to absorb rounding, is not
	 * inside them. Then, for a three-point line, swaps the middle and last points when only the
	 * middle one lies on the text box edge, so the last point is the one touching the box.
	 */
	public void normalizeKnee() { 
		Rectangle2D b2 = createBorderShape().getBounds2D();
		final float fudge = 0.1f;
		
		Rectangle2D.Double b3 = new Rectangle2D.Double(bounds.getX() + b2.getX() + fudge, bounds.getY() + b2.getY() + fudge,
				b2.getWidth() - fudge * 2, b2.getHeight() - fudge * 2);

		if (!bounds.contains(b3)) {
			recalculateBounds ();
		}
		
		double[] ins = getRectInsets();
		
		if (ins.length != 6) {
			return;
		}
		
		Rectangle2D r = getRectBounds();
		
		Point2D p1b = new Point2D.Double(ins[2], ins[3]);
		Point2D p2b = new Point2D.Double(ins[4], ins[5]);

		if (isOnEdge(p1b, r) && !isOnEdge(p2b, r)) {
			ins[2] = p2b.getX();
			ins[3] = p2b.getY();

			ins[4] = p1b.getX();
			ins[5] = p1b.getY();

			kneePoints = ins;
			dictionary.putEntry("CL", buildLinePoints());
			recomputeAppearance();
		}

	}
	
	/**
	 * True when the point is within 0.1 of a vertical edge inside its y span, or within 0.1 of a
	 * horizontal edge inside its x span.
	 */
	private boolean isOnEdge (Point2D p, Rectangle2D r) {
		
		if ((Math.abs(p.getX() - r.getMinX()) < 0.1f || Math.abs(p.getX() - r.getMaxX()) < 0.1f) &&
				p.getY() >= r.getMinY() && p.getY() <= r.getMaxY()) {
			return true;
		}

		if ((Math.abs(p.getY() - r.getMinY()) < 0.1f || Math.abs(p.getY() - r.getMaxY()) < 0.1f) &&
					p.getX() >= r.getMinX() && p.getX() <= r.getMaxX()) {
			return true;
		}
		
		return false;
	}

	@Override
	protected void applyClip(FormXObjectWriter cwStream) {
		ContentStreamWriter csw = cwStream.getContentStream();

		// Clips to the text box inset by the border width, with one more unit off width and
		// height; box (10, 5, 150, 80) with border 2 gives (12, 7, 145, 75), and negative sizes
		// clamp to zero.
		int halfPenWidth = 1;
		double inset = borderWidth;
		double x = getRectBounds().getX() + inset;
		double y = getRectBounds().getY() + inset;
		double w = getRectBounds().getWidth() - (2 * inset + halfPenWidth);
		double h = getRectBounds().getHeight() - (2 * inset + halfPenWidth);

		csw.clipShape(flipShape(new Rectangle2D.Double(x, y, Math.max(0, w), Math.max(0, h))));
	}
}
