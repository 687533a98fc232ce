/*
 * Draws and edits a rectangle comment whose path is built from a separate shape box, not from its
 * frame. readProperties takes that box from the appearance BBox or the frame size, and
 * recomputeAppearance builds a plain, rounded or cloudy rectangle in local coordinates. Rotation
 * is kept negated in the Rotation entry. setRotation grows the frame so it holds the rotated box
 * around the same centre, and rotates the appearance matrix. getPoints and containsPoint map the
 * unrotated shape back onto the page.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.xml.Attributes2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

public class SquareAnnotation extends AbstractLineAnnotation implements com.solvalio.pdf.annotations.SquareAnnotation, Rotatable {
					   	
	private boolean areaHighlight = false;
	
	/**
	 * One static list, returned as it is by getPropertyKeys, names the style properties this shape
	 * offers.
	 */
	private static final Vector<StrokeStyle.PropertyKey> styleTypes = new Vector<StrokeStyle.PropertyKey>();
	
	static {
		styleTypes.add(StrokeStyle.colorKey);
		styleTypes.add(StrokeStyle.lineWidthKey);
		styleTypes.add(StrokeStyle.opacityKey);
		styleTypes.add(StrokeStyle.internalColorKey);
		styleTypes.add(StrokeStyle.borderStyleKey);
		styleTypes.add(StrokeStyle.canCloudKey);
		styleTypes.add(StrokeStyle.roundableCornersKey);
	}
	
	
	
	/**
	 * The unrotated shape box; getLocalShapeBounds places its size at the origin for drawing,
	 * apart from the frame that setRotation enlarges.
	 */
	private Rectangle2D shapeBounds;
	
	public SquareAnnotation(double dPageHeight, PageResourceManager resources) {
		super(dPageHeight, resources);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
	}
	
	public SquareAnnotation(String iconName, PageResourceManager resources) {
		super(iconName, resources);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setSubtype("Square");
		setPlainContents(iconName);
	}

	@Override
	public String getPdfSubtype() {
		return "Square";
	}

	@Override
	public PdfAnnotation copy() {
		SquareAnnotation square = new SquareAnnotation(0.0, resourceManager);
		copyTitleTo(square);
		return square;
	}
	
	@Override
	protected void copyStyleTo(PdfAnnotation newComment) {
		super.copyStyleTo(newComment);
		
		((SquareAnnotation)newComment).setAreaHighlight(isAreaHighlight());
	}
	
	@Override
	public JComponent createComponent(Point2D mouseInPage, ActionVisitor actionVisitor) {
		return new AnnotationComponent(this, mouseInPage,  actionVisitor);
	}
	
	@Override
	public void recomputeAppearance() {
    	// The stroke is centred on the outline, so the rectangle is inset by half the line width
    	// and shrunk by one full width: width 2 and a 100x50 box give (1,1,98,48), with the stroke
    	// reaching 0..100. Math.max keeps each side at least one line width.
    	double lineWidth = getBorderWidth();
    	double halfLineWidth = lineWidth / 2.0;
    	double w = Math.max(lineWidth, getLocalShapeBounds().getWidth() - lineWidth);
    	double h = Math.max(lineWidth, getLocalShapeBounds().getHeight() - lineWidth);
    	
		// Cloudy border: corners are inset by a further four times the intensity; width 2,
		// intensity 1 and a 100x50 box give offset 5 and corners (5,5), (95,5), (95,45), (5,45).
		if (borderStyle == 'C') {
			// Cloudy
			double offset = halfLineWidth + (intensity * 4.0);
			
			double wOffset = (intensity * 4.0) * 2.0;
			double hOffset = (intensity * 4.0) * 2.0;

    		PathPoints pathPoints = new PathPoints();
    		
    		pathPoints.addPoint(offset, offset);
    		pathPoints.addPoint(offset + (w - wOffset), offset);
    		pathPoints.addPoint(offset + (w - wOffset), offset + (h - hOffset));
    		pathPoints.addPoint(offset, offset + (h - hOffset));
    		
    		GeneralPath path = new GeneralPath();
    		
    		if (pathPoints.size() > 0) {
    			Point2D firstPoint = pathPoints.getPoint(0);
    			
    			// The first point is appended so the loop also draws the closing edge, and it is
    			// removed after the loop so pathPoints keeps its four corners.
    			pathPoints.addPoint(firstPoint.getX(), firstPoint.getY());
    			path.moveTo((float)firstPoint.getX(), (float)firstPoint.getY());
	    		
	    		for (int i = 1; i < pathPoints.size(); i++) {
	    			Point2D p1 = pathPoints.getPoint(i - 1);
	    			Point2D p2 = pathPoints.getPoint(i);
	    			
	    			
	    			double p2x = (float)p2.getX();
	    			double p2y = (float)p2.getY();
	    			
	    			appendCurvedSegments(p1.getX(), p2x, p1.getY(), p2y, path, 0.0, 0.0, pathPoints, i - 1);
	    		}
	    		
	    		pathPoints.removePoint(pathPoints.size() - 1);
	    		pathShape = path;
	    		return;
    		}
		} else {
			if (hasBorder()){
				pathShape = new RoundRectangle2D.Double(halfLineWidth, halfLineWidth, w, h, horizontalRadius, verticalRadius);
			} else {
				pathShape = new Rectangle2D.Double(halfLineWidth, halfLineWidth, w, h);
			}
		}
	}

	@Override
	protected void readProperties(PdfDictionary dict, PageResources pageResources, NamedDestinations dests,
			double dPageHeight) throws PDFException {
		super.readProperties(dict, pageResources, dests, dPageHeight);
		
		// Rotation is stored negated, so a stored 90 becomes rotation -90; setRotation writes it
		// back negated.
		PdfObject rotationObject = dict.getResolved("Rotation");
		if (rotationObject != null) {
			rotation = -rotationObject.getIntValue();
		}
		
		// The shape box is the appearance BBox when there is one, otherwise the frame size at the
		// origin; it is set before updateShape runs.
		FormXObject appearance = getAppearanceForm();
		if (appearance != null) {
			shapeBounds = new Rectangle2D.Double(appearance.getBBox().getX(), appearance.getBBox().getY(), appearance.getBBox().getWidth(), appearance.getBBox().getHeight());
		} else {
			shapeBounds = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
		}
		
		updateShape();
	}
	
	@Override
	protected void parseSpecific(PdfDictionary dict, PageResources pageResources,
			NamedDestinations dests, double dPageHeight) throws PDFException {
		
		Color interiorColor = CommentExport.toColor((PdfArray) dict.getResolved("IC"));
		if (interiorColor != null) {
			this.interiorColor = interiorColor;
		}
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 xmlexport = new Attributes2("square");
		
		CommentExport.putColor(xmlexport, "interior-color", getInteriorColor());
		
		return xmlexport;
	}
	
	/**
	 * Mirrors createExportElement: writes Subtype Square, and an IC array only when the element
	 * has an interior-color attribute.
	 */
	protected static void writeSquareDict(Attributes2 el, PdfDictionary dict) {
		dict.putEntry("Subtype", new PdfName("Square"));
		
		if (el.getAttribute("interior-color") != null) {
			dict.putEntry("IC", CommentExport.hexColorArray(el.getAttribute("interior-color")));
		}
	}

	public void setAreaHighlight(boolean value) {
		areaHighlight = value;
	}

	public boolean isAreaHighlight() {
		return areaHighlight;
	}
	
	@Override
	public String defaultSubject() {
		if (isAreaHighlight()) {
			return Messages.getString("AreaHighlighter");
		} else {
			return Messages.getString("Square");
		}
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return styleTypes;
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
	public void setRotation(int rotation) {
		// Java's remainder keeps the sign, so rotation 450 stores -90, as rotation 90 does.
		this.rotation = rotation;
		
		dictionary.putEntry("Rotation", new PdfNumber2( -this.rotation % 360));
		
		FormXObject appearance = getAppearanceForm();
		
		// The BBox is rotated about the origin and its bounding box recentred on the current frame
		// centre. That becomes the new frame and Rect, so the frame grows around an unchanged
		// centre.
		if (appearance != null) {			
			Rectangle2D contentBounds = appearance.getBBox();

			Rectangle2D bounds = getRotationTransform().createTransformedShape(contentBounds).getBounds2D();
			
			bounds = AffineTransform.getTranslateInstance(getBounds().getCenterX() - bounds.getCenterX(), getBounds().getCenterY() - bounds.getCenterY()).createTransformedShape(bounds).getBounds2D();
						
			super.bounds.setFrame(bounds);

			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(super.bounds, pageHeight));

			appearance.setMatrix(AffineTransform.getRotateInstance(Math.toRadians(this.rotation)));
		}
		
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public AffineTransform getRotationTransform() {
		FormXObject appearance = getAppearanceForm();
		if (appearance != null) { 
			return AffineTransform.getRotateInstance(Math.toRadians(rotation));
		}
		
		return new AffineTransform();
	}
	
	@Override
	public void generateAppearance() throws PDFException {
		super.generateAppearance();
		
		// setRotation is run again when an appearance is needed or the field and stored entry
		// disagree; field 45 with stored -45 matches and is skipped.
		PdfObject rotationObject = getDictionary().getResolved("Rotation");
		if (isNeedsAppearance() ||
				rotation != (rotationObject == null ? 0 : -rotationObject.getIntValue())) {
			setRotation(rotation);
		}
	}

	@Override
	public Point2D[] getPoints() {
		// BBox corners are rotated by -rotation about the BBox centre, then shifted so the rotated
		// box centre lands on the frame centre. They come in order min/min, max/min, max/max,
		// min/max; without an appearance the result is null.
		FormXObject appearance = getAppearanceForm();
		
		if (appearance != null) {
			Rectangle2D contentBounds = appearance.getBBox();

			AffineTransform ro = AffineTransform.getRotateInstance(Math.toRadians(-rotation), contentBounds.getCenterX(), contentBounds.getCenterY());
			Rectangle2D bounds = ro.createTransformedShape(contentBounds).getBounds2D();
			
			ro.preConcatenate(AffineTransform.getTranslateInstance(getBounds().getCenterX() - bounds.getCenterX(), getBounds().getCenterY() - bounds.getCenterY()));
									
			Point2D[] corners = new Point2D[4];
			
			corners[0] = new Point2D.Double(contentBounds.getMinX(), contentBounds.getMinY());
			corners[1] = new Point2D.Double(contentBounds.getMaxX(), contentBounds.getMinY());
			corners[2] = new Point2D.Double(contentBounds.getMaxX(), contentBounds.getMaxY());
			corners[3] = new Point2D.Double(contentBounds.getMinX(), contentBounds.getMaxY());
			
			for (Point2D p : corners) {
				ro.transform(p, p);
			}
			
			return corners;
		}
		
		return null;
	}
	
	@Override
    public void applyTransform(AffineTransform oldFlipper, double pageHeight) {
		// The shape box is mapped through the old flip at the given page height, then the path and
		// appearance are rebuilt; a PDFException is logged, not thrown.
		super.applyTransform(oldFlipper, pageHeight);
		try {			
			Rectangle2D contentBounds = getShapeBounds();
			setShapeBounds(transformShapeAtHeight(oldFlipper, contentBounds, pageHeight).getBounds2D());
			
			updateShape();
			invalidateAppearance();
			generateAppearance();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}
	

	// The shape box has its own accessors: getBounds/setBounds stay the frame (Rect) of the base class.
	public void setShapeBounds(Rectangle2D bounds) {
		this.shapeBounds = bounds;
	}

	public Rectangle2D getShapeBounds() {
		return shapeBounds;
	}
	
	@Override
	public Rectangle2D getLocalShapeBounds() {
		// Lookup order: the shape box size at the origin, then the appearance BBox as it is, then
		// the frame size.
		if (shapeBounds != null) {
			return new Rectangle2D.Double(0, 0, shapeBounds.getWidth(), shapeBounds.getHeight());
		} 
		
		FormXObject appearance = getAppearanceForm();
		if (appearance != null) {
			return appearance.getBBox();
		}
		
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}
	
	@Override
	public Shape flipShape(Shape flippedShape) {
		if (shapeBounds != null) {
			return flipShapeToRect(flippedShape, shapeBounds);
		}
		
		return flipShapeToRect(flippedShape, super.bounds);
	}
	
	public boolean containsPoint(Point2D pt, int nLinePadding) {
		Shape checkShape = null;
		// A filled shape counts its interior; an unfilled one only a band along the outline,
		// nLinePadding wide in total, half on each side.
		if (getInteriorColor() != null) {
			checkShape = pathShape;
		} else {
			BasicStroke stroke = new BasicStroke(nLinePadding);
			checkShape = stroke.createStrokedShape(pathShape); 
		}
		
		// The local path is moved so its centre meets the frame centre, then rotated by -rotation
		// about that centre, the same sense getPoints uses.
		checkShape = AffineTransform.getTranslateInstance(
			getBounds().getCenterX() - pathShape.getBounds2D().getCenterX(), 
			getBounds().getCenterY() - pathShape.getBounds2D().getCenterY()).createTransformedShape(checkShape);
		
		Shape s = AffineTransform.getRotateInstance(Math.toRadians(-rotation), getBounds().getCenterX(), getBounds().getCenterY())
				.createTransformedShape(checkShape);
		
		return s.contains(pt);
	}
	
	@Override
	public PdfAnnotation copyDeep() {
		SquareAnnotation clone = (SquareAnnotation)super.copyDeep();
		
		clone.shapeBounds = shapeBounds;
		clone.rotation = rotation;
		
		return clone;
	}

	@Override
	protected void drawAppearance(Graphics2D g2d) {
		super.drawAppearanceRotated(g2d);
	}

	/**
	 * Sets the bounds of the unrotated shape (same as setShapeBounds).
	 */
	@Override
	public void setLocalShapeBounds(Rectangle2D newBounds) {
		setShapeBounds(newBounds);
	}
}
