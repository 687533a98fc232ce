package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.xml.Attributes2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Represents a circle or ellipse annotation.
 *
 * Renders an elliptical outline within the annotation bounding rectangle,
 * supporting optional interior fill color via the {@code IC} dictionary entry.
 * The annotation exposes corner points for interactive resize handles and
 * supports free rotation through an explicit rotation angle.
 *
 * When the cloudy border effect ({@code C}) is active, the outline is
 * rendered as a wavy perimeter.
 */
public class CircleAnnotation extends AbstractLineAnnotation implements com.solvalio.pdf.annotations.CircleAnnotation, Rotatable {
	/**
	 * This is the unrotated shape box. Its origin may be nonzero when it is copied from the
	 * appearance BBox, but getBoundingBox only uses its width and height.
	 */
	private Rectangle2D bounds;

	/**
	 * Creates a new in-memory circle annotation on the given canvas height.
	 *
	 * @param canvasHeight the page canvas height in points
	 * @param document     the PDF document context
	 */
	public CircleAnnotation(double canvasHeight, PageResourceManager document) {
		super(canvasHeight, document);
		creationDate = new Date();
		// set the created date
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
	}

	/**
	 * Creates a new circle annotation assigned to the given author.
	 *
	 * @param strAuthor the annotation author's display name
	 * @param document  the PDF document context
	 */
	public CircleAnnotation(String  strAuthor,  PageResourceManager document) {
		super(strAuthor, document);
		creationDate = new Date();
		// set the created date
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setSubtype("Circle");
	}

	/** {@inheritDoc} Returns {@code "Circle"}. */
	@Override
	public String getPdfSubtype() {
		return "Circle";
	}

	/** {@inheritDoc} Creates a blank copy of this annotation. */
	@Override
	public PdfAnnotation getRelated() {
		// The copy is given a canvas height of 0 and uses the one-argument constructor, so
		// setSubtype("Circle") is never called on it. Only the title is copied.
		CircleAnnotation c = new CircleAnnotation(0, resourceManager);
		copyTitleTo(c);

		return c;
	}

	/** {@inheritDoc} Creates a {@link AnnotationComponent} for this annotation. */
	@Override
	public JComponent createComponent(java.awt.geom.Point2D anchor, ActionVisitor sandisView)
	{
		return new AnnotationComponent(this, anchor, sandisView);
	}

	/** @see AbstractLineAnnotation#updateShape() */
	@Override
	public void recomputeAppearance() 
	{
    	double gw = getBorderWidth();

    	double	strokeHalf	= gw / 2.0;
    	
    	// The ellipse is inset by one border width overall, half on each side, so the stroke stays
    	// inside the box. The lower limit of gw keeps the size positive for very small boxes.
    	double w = Math.max (gw, getLocalShapeBounds().getWidth() - gw);
    	double h = Math.max (gw, getLocalShapeBounds().getHeight() - gw);

		// The cloudy outline is used only when the border style is 'C' and the intensity is
		// positive; any other case draws a plain ellipse.
		if (borderStyle == 'C' && intensity > 0.0) {
			// The cloud contour is inset by 4 × intensity beyond the half stroke, which leaves
			// room for the bulges. For example, with gw = 2 and intensity = 1 the offset is 5.
			double	offset	= strokeHalf + intensity * 4.0;
			
			// first build contour points
			double nw	= w - intensity * 4.0 * 2.0;
			double nh	= h - intensity * 4.0 * 2.0;
			
			// circumference approximation, divided into cloud segments
			double	a	= (nw / 2.0) + (nh / 2.0);
			// Ramanujan's approximation of an ellipse perimeter is π(3a − b), where a is the sum
			// of the semi-axes. That perimeter is divided by a bulge length of 7 × intensity.
			double	b	= Math.sqrt(((3 * (nw / 2.0)) + (nh / 2.0)) * ((3 * (nh / 2.0)) + (nw / 2.0)));
			double	c	= (Math.PI * (3 * a - b)) / (7.0 * intensity);
			
			// The count is rounded to a whole number of bulges. A very small ellipse can round to
			// 0, and then angleStep becomes infinite.
			c	= Math.round(c);
			
			double	angleStep	= 360.0 / c;
			
			PathPoints	points	= new PathPoints();
			
			Arc2D.Double	arc;
			// Only the start point of each arc is used, so the arc's extent has no effect here.
			// The loop adds c + 1 points, which makes the last point repeat the first at 360°.
			for (int i = 0; i < c + 1.0; i++) {
				arc	= new Arc2D.Double (offset, offset, nw, nh, i * angleStep, (i + 1) * angleStep, Arc2D.CHORD);
			
				points.add (arc.getStartPoint().getX(), arc.getStartPoint().getY());
			}
			
			GeneralPath path = new GeneralPath();
	
			if (points.size() > 0) {
				Point2D lastPoint	= points.get(0);
				
				// The first point is appended again so that the final curve closes the ring. It is
				// removed again after the path is built.
				points.add(lastPoint.getX(), lastPoint.getY());
				
				//move to the first point
				path.moveTo((float)lastPoint.getX(), (float)lastPoint.getY());
				
				for (int i = 1; i < points.size(); i++) {
					Point2D	p	= points.get(i - 1);
					Point2D	pn	= points.get(i);
					
					double cx = (float)pn.getX();
					double cy = (float)pn.getY();
					
					// The x and y arguments are interleaved, in the order x0, x1, y0, y1.
					appendCurvedSegments((float)p.getX(), cx, (float)p.getY(), cy, path, 0.0, 0.0, points, i - 1);
				}
				
				// remove the last added point
				points.removePoint(points.size() - 1);
				pathShape = path;
			}
		}
		else {
			// Plain ellipse case: a full 360° arc inside the box, inset by half the stroke.
			pathShape = new Arc2D.Double(strokeHalf, strokeHalf, w, h, 0, 360, Arc2D.CHORD);
		}
	}
	
	/** {@inheritDoc} Adds the {@code interior-color} attribute. */
	@Override
	protected Attributes2 createExportElement() throws PDFException
	{
		Attributes2 atts = new Attributes2("circle");

		CommentExport.putColor(atts, "interior-color", getInteriorColor());

		return atts;
	}

	/** Writes circle-specific properties into the PDF dictionary. */
	protected static void writeProperties(Attributes2 atts, PdfDictionary dic) throws PDFException
	{
		dic.putEntry("Subtype", new PdfName("Circle"));

		if (atts.get("interior-color") != null)
		{
			dic.putEntry("IC", CommentExport.hexColorArray(atts.get("interior-color")));
		}
	}

	/** {@inheritDoc} Returns the localized display name "Circle". */
	@Override
	public String defaultSubject() {
		return Messages.bundle.get("Circle");
	}

	/** {@inheritDoc} Circles are always closed. Returns {@code true}. */
	public boolean isClosedShape() {
		return true;
	}

	/** {@inheritDoc} Returns the creation date recorded for this annotation. */
	@Override
	public Date getCreationTime() {
		return creationDate;	 
	}

	/**{@inheritDoc}*/
	@Override
	protected void parseSpecific(PdfDictionary dic, PageResources panelView, NamedDestinations docViewer, double canvasHeight) throws PDFException{
		// A missing IC entry leaves the current interior color unchanged when toColor returns
		// null.
		PdfArray icColor = (PdfArray) dic.getResolved("IC");
		Color color = CommentExport.toColor(icColor);
		if (color != null) {
			this.interiorColor = color;
		}
	}

	/**{@inheritDoc}*/
	@Override
	protected void readProperties(PdfDictionary dic, PageResources panelView, NamedDestinations docViewer, double canvasHeight) throws PDFException {
		super.readProperties(dic, panelView, docViewer, canvasHeight);
		PdfObject rotObj = dic.getResolved("Rotation");
		if (rotObj != null) {
			// The stored Rotation value is negated. setRotation writes -rotation back, so the sign
			// round-trips between the two.
			this.rotation = -rotObj.getIntValue();
		}
		
		FormXObject	form = getAppearanceForm();
		if (form != null) {
			// The bounds are taken from the appearance BBox when one exists, otherwise from the
			// size of the annotation rectangle at the origin.
			bounds	= new Rectangle2D.Double(form.getBBox().getX(), form.getBBox().getY(), form.getBBox().getWidth(), form.getBBox().getHeight());
		}
		else {
			bounds	= new Rectangle2D.Double(0.0, 0.0, getBounds().getWidth(), getBounds().getHeight());
		}
		
		// This must come after bounds is set, because updateShape reads them through
		// getBoundingBox.
		updateShape();
	}
	
	/**{@inheritDoc}*/
	@Override
	public void setRotation(int rot) {
		rotation = rot;
		// The stored value is reduced mod 360 and sign-flipped. For example, rot = 450 writes -90.
		dictionary.putEntry("Rotation", new PdfNumber2(-rotation % 360));
		
		FormXObject	form	= getAppearanceForm();
		if (form != null) {
			Rectangle2D	formBBox	= form.getBBox();

			AffineTransform rotTransform = getRotationTransform();
			Shape	shape	= rotTransform.createTransformedShape(formBBox);
			Rectangle2D	rshape	= shape.getBounds2D();
			// The rotated BBox is recentred on the current Rect center, so rotating keeps the
			// annotation in place while the Rect grows to the rotated extent.
			AffineTransform move = AffineTransform.getTranslateInstance (getBounds().getCenterX() - rshape.getCenterX(), getBounds().getCenterY() - rshape.getCenterY());
			
			shape	= move.createTransformedShape(rshape);
			rshape	= shape.getBounds2D();
			
			super.bounds.setFrame(rshape);
			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(super.bounds, pageHeight));
			
			// update appearance
			form.setMatrix(AffineTransform.getRotateInstance(Math.toRadians(rotation)));
		}
	}
	
	/**{@inheritDoc}*/
	@Override
	public int getRotation() {
		return rotation;
	}
	
	/**{@inheritDoc}*/
	@Override
	public AffineTransform getRotationTransform() {
		if (getAppearanceForm() != null) {
			return AffineTransform.getRotateInstance(Math.toRadians(rotation));
		}
		return new AffineTransform();
	}
	
	/**{@inheritDoc}*/
	@Override
	public void generateAppearance() throws PDFException {
		super.generateAppearance();

		// set rotation
		PdfObject rotObj = getDictionary().getResolved("Rotation");
		// Rotation is only reapplied when the appearance is new or the stored value is out of step
		// with the field.
		if (isNeedsAppearance() || rotation != (rotObj == null ? 0 : -rotObj.getIntValue())) {
			setRotation(rotation);
		}
	}
	
	/**{@inheritDoc}*/
	@Override
	public Point2D[] getPoints() {
		FormXObject form = getAppearanceForm();
		if (form != null) {
			Rectangle2D	formBBox	= form.getBBox();

			// The BBox corners are rotated about the BBox center and then moved to the Rect
			// center, which gives the on-page handle positions. With no appearance form this
			// method returns null.
			AffineTransform rot = AffineTransform.getRotateInstance(Math.toRadians(-rotation), formBBox.getCenterX(), formBBox.getCenterY());
			Shape	shape	= rot.createTransformedShape(formBBox);
			Rectangle2D	rshape	= shape.getBounds2D();
			AffineTransform move = AffineTransform.getTranslateInstance (getBounds().getCenterX() - rshape.getCenterX(), getBounds().getCenterY() - rshape.getCenterY());
			
			rot.preConcatenate(move);
			
			Point2D[] points = new Point2D[4];
			points[0] = new Point2D.Double(formBBox.getMinX(), formBBox.getMinY());
			points[1] = new Point2D.Double(formBBox.getMaxX(), formBBox.getMinY());
			points[2] = new Point2D.Double(formBBox.getMaxX(), formBBox.getMaxY());
			points[3] = new Point2D.Double(formBBox.getMinX(), formBBox.getMaxY());
			
			for (Point2D p : points) {
				rot.transform(p, p);
			}
			
			return points;
		}
		return null;
	}
	
	/**{@inheritDoc}*/
	@Override
	public void applyTransform (AffineTransform at, double scale) {
	    super.applyTransform (at, scale);
	    
	    try {
	    	// The bounds are transformed first, then the shape is rebuilt from them, then the
	    	// appearance is regenerated; changing the order would use stale geometry.
	    	setShapeBounds (transformShapeAtHeight (at, getShapeBounds (), scale).getBounds2D ());
	    	updateShape ();
	    	
			invalidateAppearance();
			generateAppearance();
	    } catch (PDFException e) {
	    	// A failure is only logged, so the bounds and shape may have changed even though the
	    	// appearance is stale.
	    	LicenseValidator.logThrowable (e);
	    }
	}
	
	/**
	 * Sets the unrotated shape box; getBounds/setBounds stay the frame (Rect) of the base class.
	 */
	public void setShapeBounds(Rectangle2D bounds) {
		this.bounds	= bounds;
	}
	
	public Rectangle2D getShapeBounds() {
		return bounds;
	}
	
	/**{@inheritDoc}*/
	@Override
	public Rectangle2D getLocalShapeBounds() {
		// Explicit bounds take precedence over the appearance BBox, and both are ahead of the Rect
		// size.
		if (bounds != null) {
			return new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight());
		}
		
		FormXObject	form = getAppearanceForm();
		if (form != null) {
			return form.getBBox();
		}
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}
	
	/**{@inheritDoc}*/
	@Override
	public Shape flipShape(Shape in) {
		if (bounds != null) {
			return flipShapeToRect(in, bounds);
		}
		return flipShapeToRect(in, super.bounds);
	}
	
	/**
	 * Tests whether the given point hits the filled shape, or the stroked
	 * outline when there is no interior color.
	 */
	public boolean hitTest(Point2D point, int stroke) {
		Shape shape = null;
		// A filled circle is hit anywhere inside it. An unfilled one is hit only within the stroke
		// width of its outline.
		if (getInteriorColor() != null) {
			shape	= pathShape;
		}
		else {
			BasicStroke stroke1 = new BasicStroke (stroke);
			shape = stroke1.createStrokedShape (pathShape);
		}
		// The local path is moved to the Rect center and then rotated by -rotation, which matches
		// getCornerPoints.
		Shape rot = AffineTransform.getTranslateInstance (getBounds().getCenterX() - pathShape.getBounds2D().getCenterX(), getBounds().getCenterY() - pathShape.getBounds2D().getCenterY()).createTransformedShape(shape);

		rot = AffineTransform.getRotateInstance (Math.toRadians(-rotation), getBounds().getCenterX(), getBounds().getCenterY()).createTransformedShape(rot);

		return rot.contains (point);
	}
	
	/**{@inheritDoc}*/
	@Override
	public PdfAnnotation copy() {
		CircleAnnotation	copy	= (CircleAnnotation) super.copy ();
		// The bounds object is shared with the copy, not duplicated.
		copy.bounds	= bounds;
		copy.rotation = rotation;
		return copy;
	}

	/**{@inheritDoc}*/
	@Override
	protected void drawAppearance (Graphics2D g2d) {
		super.drawAppearanceRotated (g2d);
	}

	/**
	 * Sets the bounds of the unrotated shape (same as setShapeBounds).
	 */
	@Override
	public void setLocalShapeBounds(Rectangle2D newBounds) {
		setShapeBounds(newBounds);
	}
}
