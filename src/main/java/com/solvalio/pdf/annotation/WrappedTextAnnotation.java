package com.solvalio.pdf.annotation;

import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.TextAwareAnnotation;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.font3.FontBase2;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * Base class for vertex based annotations that can draw the last line of their text
 * along the first segment of their path.
 */
public abstract class WrappedTextAnnotation extends AbstractLineAnnotation implements Rotatable {
	protected PathPoints vertices;
	protected static final GraphicsParams textMetrics;
	protected String customName;
	private PdfFontResource font;

	static {
		textMetrics = new GraphicsParams();
	}

	
	protected WrappedTextAnnotation(double pdfPageHeight, PageResourceManager resources) {
		super(pdfPageHeight, resources);
		
		try {
			// If the Helvetica font cannot be loaded the error is only logged and font stays null,
			// so text measuring and drawing later depend on this load succeeding.
			font = resources.getPageSet().getStandardFont(FontEmbedder.standardFontIndex("Helvetica"), "WinAnsiEncoding"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}
	
	public WrappedTextAnnotation(String author, PageResourceManager resources) {
		super(author, resources);
		
		try {
			// Same font load as the other constructor; a failure leaves font null.
			font = resources.getPageSet().getStandardFont(FontEmbedder.standardFontIndex("Helvetica"), "WinAnsiEncoding"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}


	/**
	 * Notifies implementor that it should update it's path to reflect changes to it's leading and last lines.
	 */
	abstract public void updateContents();

	
	/**
	 * Used to check if this annotation should be rendered as a dimension annotation. 
	 */
	abstract public boolean isDimension();

	/**
	 * Builds the path drawn for this annotation, relative to the annotation bounds.
	 */
	abstract protected GeneralPath buildPath();
	
	/**
	 * Gets the vertices for the path that the box follows
	 * 
	 * @return A PathPoints instance, containing each point in the path
	 */
	public PathPoints getVertices() {
		return vertices;
	}


	public boolean isTextAligned() {
		// Text counts as aligned only when the parent is a TextAwareAnnotation that says so; with
		// no such parent this is false.
		if (getComponent() instanceof TextAwareAnnotation) {
			return ((TextAwareAnnotation) getComponent()).isAligned();
		}

		return false;
	}


	/**
	 * Writes the annotation data and, if they were modified, the vertices.
	 */
	@Override
	public void updateActions(PdfDictionary annotDict) throws PDFException {
		super.updateActions(annotDict);
		
		// Vertices are written only when changed, and the flag is cleared afterwards so an
		// unchanged annotation is not rewritten on the next save.
		if (vertices.isModified()) {
			PdfArray vertices = new PdfArray();
			for (int i = 0; i < this.vertices.size(); i++) {
				Point2D point = this.vertices.getPoint(i);
				vertices.add(new PdfNumber(point.getX()));
				// Vertices are held with y growing downward; PDF space grows upward, so y is
				// flipped against the page height. On a 792 high page, y = 100 is written as 692.
				vertices.add(new PdfNumber(pageHeight - point.getY()));
			}

			this.dictionary.putEntry("Vertices", vertices); //$NON-NLS-1$
			this.vertices.setModified(false);
		}
	}

	/**
	 * Recomputes the annotation bounds from the path. For aligned dimension annotations
	 * the box of the last text line is included as well.
	 */
	public void refreshBounds() {
		try {
			// The subclass updates its path from the current text first, so the bounds below are
			// measured on the updated shape.
			if (isDimension())
				updateContents();
			
			Rectangle2D bounds;
			// computeTextBounds reads vertices 0 and 1, so it is used only when at least two
			// exist.
			if (getLastLine() != null && isDimension() && (getComponent() == null || isTextAligned()) && vertices.size() >= 2)
				bounds = computeTextBounds();
			else
				bounds = computeBounds();

			setBounds(bounds);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}
	
	/**
	 * Computes the path bounds enlarged to hold the last text line, centered on the first
	 * segment of the path and drawn along its slope.
	 */
	protected Rectangle2D computeTextBounds() throws PDFException {
		Point2D p1 = vertices.getPoint(0);
		Point2D p2 = vertices.getPoint(1);

		// Ordering the points left to right keeps the slope and the text offsets the same
		// whichever way the first segment was drawn.
		if (p1.getX() > p2.getX()) {
			p1 = vertices.getPoint(1);
			p2 = vertices.getPoint(0);
		}

		double slope = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());

		double distance = p1.distance(p2);

		FontBase2 drawFont = font.deriveFont(10.0f);
		double stringWidth = drawFont.measureGlyphs(getLastLine().toCharArray(), textMetrics);
		double stringHeight = drawFont.getAscent();

		Point2D.Double t1, t2, t3, t4;
		double dx, dy;
		// Here p1 and p2 share the same y, so the text box runs centered along x. With a segment
		// 100 long and text 40 wide it spans x offsets 30 to 70, and it is stringHeight tall on
		// the side chosen by compareDirection.
		if (slope == 0) { // horizontal
			dx = distance / 2 - stringWidth / 2;
			dy = distance / 2 + stringWidth / 2;
			
			int direction = compareDirection(p1, p2) * -1;

			t1 = new Point2D.Double(p1.getX() + dx, p1.getY());
			t2 = new Point2D.Double(p1.getX() + dy, p1.getY());
			t3 = new Point2D.Double(p1.getX() + dx, p1.getY() + stringHeight * direction);
			t4 = new Point2D.Double(p1.getX() + dy, p1.getY() + stringHeight * direction);
		} else if (Double.isInfinite(slope)) { // vertical
			dx = distance / 2 - stringWidth / 2;
			dy = distance / 2 + stringWidth / 2;
			
			int direction = compareDirection(p1, p2);
			int signDy = (p1.getY() > p2.getY() ? -1 : +1);

			t1 = new Point2D.Double(p1.getX(), p1.getY() + dx * signDy);
			t2 = new Point2D.Double(p1.getX(), p1.getY() + dy * signDy);
			t3 = new Point2D.Double(p1.getX() - stringHeight * direction, p1.getY() + dx * signDy);
			t4 = new Point2D.Double(p1.getX() - stringHeight * direction, p1.getY() + dy * signDy);
		} else {
			// Dividing a distance along the line by sqrt(1 + slope²) gives its x step. With slope
			// 1, 10 units along the line is about 7.07 in x and 7.07 in y.
			dx = (distance / 2 - stringWidth / 2) / Math.sqrt(1 + Math.pow(slope, 2));
			t1 = new Point2D.Double(p1.getX() + dx, p1.getY() + dx * slope);
			dx = (distance / 2 + stringWidth / 2) / Math.sqrt(1 + Math.pow(slope, 2));
			t2 = new Point2D.Double(p1.getX() + dx, p1.getY() + dx * slope);

			int direction = compareDirection(p1, p2);
			if (slope < 0)
				direction *= -1;

			// The slope of the perpendicular is -1/slope. t3 and t4 are t1 and t2 moved
			// stringHeight across the line, which gives the far edge of the text box.
			double ps = -1 / slope;
			dx = stringHeight / Math.sqrt(1 + Math.pow(ps, 2));
			double px = dx * direction;
			double py = ps * dx * direction;

			t3 = new Point2D.Double(t1.getX() + px, t1.getY() + py);
			t4 = new Point2D.Double(t2.getX() + px, t2.getY() + py);
		}

		// The four text corners are added to the path bounds, so the result always contains the
		// whole path.
		Rectangle2D bounds = computeBounds();
		
		expandToInclude(bounds, t1);
		expandToInclude(bounds, t2);
		expandToInclude(bounds, t3);
		expandToInclude(bounds, t4);
		
		return bounds;
	}

	/**
	 * Determines the assumed direction the subclass prefers to have the text drawn or aligned with.
	 */
	abstract protected int compareDirection(Point2D p1, Point2D p2);

	/**
	 * Expands the given bounds rectangle if the supplied point does not lie within it's bounds.
	 */
	protected void expandToInclude (Rectangle2D bounds, Point2D t4) {
		double dx = 0;
		if (t4.getX() < bounds.getX())
			dx = t4.getX() - bounds.getX();
		double dy = 0;
		if (t4.getY() < bounds.getY())
			dy = t4.getY() - bounds.getY();
		double wdx = 0;
		if (t4.getX() > bounds.getMaxX())
			wdx = t4.getX() - bounds.getMaxX();
		double wdy = 0;
		if (t4.getY() > bounds.getMaxY())
			wdy = t4.getY() - bounds.getMaxY();
		wdx += Math.abs(dx);
		wdy += Math.abs(dy);
		
		// The rectangle grows only on the sides the point lies beyond. Bounds (0,0,10,10) with
		// point (-2,12) becomes (-2,0,12,12).
		bounds.setFrame(bounds.getX() + dx, bounds.getY() + dy, bounds.getMaxX() - bounds.getX() + wdx, bounds.getMaxY() - bounds.getY() + wdy);		
	}

	
	/**
	 * Writes the appearance. For aligned dimension annotations the last line of text is
	 * drawn at the midpoint of the first segment, in line with its slope.
	 */
	@Override
	protected void prepareAppearance(FormXObjectWriter form) throws PDFException {
		super.prepareAppearance(form);

		// Text is drawn along the segment only for aligned dimension annotations that have text.
		if (isDimension() && isTextAligned() && getLastLine() != null)
			drawLineText(form);
	}
	
	
	/**
	 * Add text to the dimension line annotation. Displayed in line with the top of the line
	 * and centered between the two points.
	 */
	private void drawLineText(FormXObjectWriter form) throws PDFException {
		if (vertices.size() > 1) {
			form.writeFontResource(font);
			FontBase2 drawFont = font.deriveFont(10.0f);
			double stringWidth = drawFont.measureGlyphs(getLastLine().toCharArray(), textMetrics);
	
			Point2D p1 = vertices.getPoint(0);
			Point2D p2 = vertices.getPoint(1);

			if (p1.getX() > p2.getX()) {
				Point2D temp = new Point2D.Double(p1.getX(), p1.getY());
				p1 = new Point2D.Double(p2.getX(), p2.getY());
				p2 = new Point2D.Double(temp.getX(), temp.getY());
			}

			// Center and left are in appearance space, relative to the top left of the annotation
			// bounds.
			Point2D.Double center = new Point2D.Double(((p1.getX() + p2.getX()) / 2) - bounds.getMinX(), ((p1.getY() + p2.getY()) / 2) - bounds.getMinY());
			Point2D.Double left = new Point2D.Double(p1.getX() - bounds.getMinX(), p1.getY() - bounds.getMinY());

			// distance of text starting point from the center of the line
			Point2D.Double adjustBounds = new Point2D.Double();
			double slope;
			double delta;
			
			// The text start is moved from the center toward the left point by half the string
			// width along the line, so the text ends up centered. A vertical segment has no finite
			// slope, so only y moves.
			if (center.x != left.x) {
				slope = (left.y - center.y) / (left.x - center.x);
				delta = (float)(stringWidth / 2) / Math.sqrt(1 + Math.pow(slope, 2));
				adjustBounds.x = delta * sign(left.x - center.x);
				adjustBounds.y = slope * adjustBounds.x;
			} else {
				adjustBounds.x = 0;
				adjustBounds.y = (float)(stringWidth / 2 * sign(left.y - center.y));
			}

			// Offset the text position by the offset provided by the text leader
			Point2D.Double adjustLeader = new Point2D.Double();
			// The leader offset is first measured along the line toward the left point; the -PI/2
			// rotation below then turns it across the line.
			if (center.x != left.x) {
				slope = (left.y - center.y) / (left.x - center.x);
				delta =  (float)computeLeaderOffset(isMidpointInside(p1, p2), drawFont)/ Math.sqrt(1 + Math.pow(slope, 2));
				adjustLeader.x = delta * sign(left.x - center.x);
				adjustLeader.y = slope * adjustLeader.x;
			} else {
				adjustLeader.x = 0;
				adjustLeader.y = (float)(computeLeaderOffset(isMidpointInside(p1, p2), drawFont) * sign(left.y - center.y));
			}

			// Arguments run from left to center, so this is the direction of the segment from p1
			// toward p2.
			double angle = computeAngle(left.x, left.y, center.x, center.y);

			AffineTransform t = AffineTransform.getRotateInstance(-Math.PI / 2);
			t.transform(adjustLeader, adjustLeader);
			
			center.x += adjustBounds.x;
			center.y += adjustBounds.y;
			center.x += adjustLeader.x;
			center.y += adjustLeader.y;

			drawTextAt(form, center, angle, font, drawFont);
		}
	}


	/**
	 * Adds the last line of text as a text run at the given point, rotated by the given angle.
	 */
	private void drawTextAt(FormXObjectWriter form, Point2D.Double p, double angle, PdfFontResource font, FontBase2 drawFont) throws PDFException {
		ContentStreamWriter contents = form.getContentStream();

		contents.saveState();
		// Stroke and fill gray are set to 0 (black) between save and restore, so the graphics
		// state outside this text is not changed.
		contents.writeFloatsOperator("G", new float[] {0}); //$NON-NLS-1$
		contents.writeFloatsOperator("g", new float[] {0}); //$NON-NLS-1$
		
		ContentStreamWriter.TextRun textRun = contents.new TextRun();
		textRun.fontResName = form.getResourceName(font.getFontObject());
		textRun.pointSize = drawFont.getSize();
		textRun.encodedText = font.encodeText(getLastLine(), false);

		// flip the y axis within the appearance bounds
		new AffineTransform(1, 0, 0, -1, 0, bounds.getHeight()).transform(p, p);
		AffineTransform transform = AffineTransform.getTranslateInstance(p.x, p.y);
		transform.rotate(-angle);
		textRun.xform = transform;
		List<ContentStreamWriter.TextRun> runs = new Vector<ContentStreamWriter.TextRun>(1);
		runs.add(textRun);
		contents.writeTextRuns(runs) ;
		contents.restoreState();
	}


	/**
	 * Computes the offset of the text from the line. The offset is rotated by -PI/2 when
	 * applied, so it is perpendicular to the line.
	 * 
	 * @param insideLeader
	 *            True if the midpoint of the first segment lies inside this annotation's path.
	 * @param drawFont
	 *            The font used to draw the text
	 */
	abstract protected double computeLeaderOffset(boolean insideLeader, FontBase2 drawFont);

	/**
	 * Checks if the midpoint of points p1 and p2 lies inside the path of this annotation's vertices,
	 * by counting the path edges crossed by a line from the midpoint towards the axis.
	 * 
	 * @return True if the midpoint lies inside the path, or if the path has no more than two points.
	 */
	protected boolean isMidpointInside(Point2D p1, Point2D p2) {

		// With two or fewer vertices there is no closed outline to test against, so the midpoint
		// is treated as inside.
		if (vertices.size() > 2) {
			
            // The parity count starts 0.01 off the midpoint, so the edge p1–p2, which crosses the
            // midpoint's x only at the midpoint, is not counted. An odd number of crossings means
            // inside.
            Point2D.Double midPoint = new Point2D.Double((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
            Line2D midLine;
            if(p1.getX() != p2.getX())
            	midLine = new Line2D.Double(midPoint.getX(), midPoint.getY() - 0.01, midPoint.getX(), 0);
            else
            	midLine = new Line2D.Double(midPoint.getX() - 0.01, midPoint.getY(), 0, midPoint.getY());
            int leaderHits = 0;

            for(int pathCntr = 0; pathCntr < vertices.size(); pathCntr++) {
            	Point2D tp1 = vertices.getPoint(pathCntr);
            	// The modulo adds the closing edge from the last vertex back to the first.
            	Point2D tp2 = vertices.getPoint((pathCntr + 1)%vertices.size());
            	
            	Line2D one = new Line2D.Double(tp1.getX(), tp1.getY(), tp2.getX(), tp2.getY());
            	if(midLine.intersectsLine(one))
            		leaderHits++;
            }

            if(leaderHits % 2 == 0) // even
                return false;
            else
                return true;
		}

		return true;
	}


	/**
	 * Calculates the angle of a line connecting two specified points.
	 */
	private double computeAngle(double centerX, double centerY, double strtX, double strtY) {
		// Result lies in [0, 2π). For dx = -1 and dy = 1 it is atan(-1) + π = 3π/4.
		double angle = 0;
		double dx = strtX - centerX;
		double dy = strtY - centerY;
		
		if (dx == 0) {
			if (dy == 0)
				angle = 0;
			else if (dy > 0)
				angle = Math.PI / 2;
			else
				angle = Math.PI + Math.PI / 2;
		} else if (dy == 0) {
			if (dx > 0)
				angle = 0;
			else
				angle = Math.PI;  
		} else {
			if (dx < 0)
				angle = Math.atan(dy / dx) + Math.PI;
			else if (dy < 0)
				angle = Math.atan(dy / dx) + 2 * Math.PI;
			else
				angle = Math.atan(dy / dx);
		}

		return angle;
	}


	/**
	 * Rebuilds the path shape of this annotation.
	 */
	@Override
	public void recomputeAppearance() {
		pathShape = buildPath();
	}
	
	
	/**
	 * Returns the leading lines of the annotations label.
	 * The leading text is everything before the last \n, or, if there is none, before the last \r.
	 * 
	 * If this is not a dimension annotation or it has no text, an empty string is returned.
	 * 
	 * @return The leading lines of the annotations text.  
	 */
	public String getLeadingText() {
		
		// Text is split only for dimension annotations. "a\nb" gives "a"; text without line breaks
		// gives "".
		if (isDimension() && getAuthor() != null) {
			if (getAuthor().indexOf('\n') != -1)
				return getAuthor().substring(0, getAuthor().lastIndexOf('\n'));
			else if (getAuthor().indexOf('\r') != -1)
				return getAuthor().substring(0, getAuthor().lastIndexOf('\r'));
		}
		
		return ""; //$NON-NLS-1$
	}


	/**
	 * Returns the last line of the annotations label.
	 * For dimension annotations this is the text after the last \n or, failing that, after the last \r;
	 * otherwise the whole text is returned.
	 * 
	 * @return The last line of the annotations text.
	 */
	public String getLastLine() {
		
		if (isDimension() && getAuthor() != null) {
			// A break at the very end is skipped, so "a\n" returns the whole "a\n", while
			// getLeadingText returns "a". Returns null when the author is null.
			if (getAuthor().indexOf('\n') != -1 && getAuthor().length() > getAuthor().lastIndexOf('\n') + 1)
				return getAuthor().substring(getAuthor().lastIndexOf('\n') + 1);
			if (getAuthor().indexOf('\r') != -1 && getAuthor().length() > getAuthor().lastIndexOf('\r') + 1)
				return getAuthor().substring(getAuthor().lastIndexOf('\r') + 1);
		}

		return getAuthor();
	}
	

	@Override
	public String getSubtypeName() {

		if (customName != null)
			return customName;

		return super.getSubtypeName();
	}


	public void resize(Rectangle2D newRect, boolean preserveProportion) {
		// Each vertex keeps its position relative to the bounds. With old bounds x 10, width 100
		// and new x 20, width 50, a vertex at x 60 moves to 20 + 50 × 0.5 = 45.
		if (preserveProportion) {
			double dx = newRect.getX() - bounds.getX();
			double dy = newRect.getY() - bounds.getY();
			double widthRatio = newRect.getWidth() / bounds.getWidth();
			double heightRatio = newRect.getHeight() / bounds.getHeight();
			
			if (dx != 0 || dy != 0 || widthRatio != 1 || heightRatio != 1) {
						
				for (int i = 0; i < this.vertices.size(); i++) {
					Point2D point = vertices.getPoint(i);
					double newX = (point.getX() - bounds.getX()) * widthRatio;
					double newY = (point.getY() - bounds.getY()) * heightRatio;
					
					point.setLocation(newRect.getX() + newX, newRect.getY() + newY);
				}
				
				recomputeAppearance();
				this.vertices.setModified(true);
			}
		}

		// A rotated annotation takes the requested rectangle as is; otherwise the bounds are
		// recomputed from the path.
		if (rotation % 360 != 0) {
			super.setBounds(newRect);
		} else {
			refreshBounds();
		}
	}

	@Override
	public void applyTransform(AffineTransform tx, double pgHeight) {

		if (vertices != null) {
			for (int i = 0; i < vertices.size(); i++) {
				Point2D point = vertices.getPoint(i);
				transformPointAtHeight(tx, point, pgHeight);
			}
			
			// Marked modified only when there are vertices to write.
			vertices.setModified(vertices.size() > 0);
		}

		super.applyTransform(tx, pgHeight);
		
		recomputeAppearance();
	}
	
	@Override
	public Point2D[] getPoints() {
		return null;
	}

	@Override
	public void setLocalShapeBounds(Rectangle2D newBounds) {
		
	}

	@Override
	public void setRotation(int rotation) {
		if (getAppearanceForm() != null) {
			bounds.setFrame(getRotatedBounds());
			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight)); //$NON-NLS-1$

			// Rotate the vertices so they are in line with the new rotation
			AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(this.rotation - rotation), getBounds().getCenterX(), getBounds().getCenterY());
			for (int i = 0; i < vertices.size(); i++) {
				Point2D startPoint = vertices.getPoint(i);
				t.transform(startPoint, startPoint);
			}
		}

		this.rotation = rotation;
		// The rotation is stored negated. Setting 90 writes -90; 360 writes 0.
		dictionary.putEntry("Rotation", new PdfNumber2(-rotation % 360)); //$NON-NLS-1$
	}

	@Override
	public int getRotation() {
		return rotation;
	}
	

	private Rectangle2D computeBounds() {
		if (rotation % 360 != 0)
			return getRotatedBounds();
		
		// The path is relative to the bounds, so the bounds origin is added, and the stroke width
		// is added on each side so the drawn line stays inside.
		Rectangle2D shapeBounds = buildPath().getBounds2D();
		double minX = shapeBounds.getMinX() + bounds.x - getStrokeWidth();
		double minY = shapeBounds.getMinY() + bounds.y - getStrokeWidth();
		double maxX = shapeBounds.getMaxX() + bounds.x + getStrokeWidth();
		double maxY = shapeBounds.getMaxY() + bounds.y + getStrokeWidth();
		
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}
	
	@Override
	public AffineTransform getRotationTransform() {
		if (getAppearanceForm() != null)
			return AffineTransform.getRotateInstance(Math.toRadians(rotation));
		return new AffineTransform();
	}
	
	private Rectangle2D getRotatedBounds() {
		try {
			AffineTransform transform = AffineTransform.getTranslateInstance(getBounds().getX(), getBounds().getY());
			Shape currentShape = transform.createTransformedShape(buildPath());
			AffineTransform rotateTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
			currentShape = rotateTransform.createTransformedShape(currentShape);
			Rectangle2D rotatedBounds = currentShape.getBounds2D();

			// The path's rotated extent is measured, then turned back into unrotated coordinates.
			// The result is the box of the rotated shape, not of the unrotated path.
			return rotateTransform.createInverse().createTransformedShape(rotatedBounds).getBounds2D();
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.logThrowable(e);
		}
		
		return null;
	}


	public Rectangle2D getLocalShapeBounds() {
		AffineTransform rotateTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
		Rectangle2D rotatedBounds = rotateTransform.createTransformedShape(buildPath()).getBounds2D();

		// Only the size of the rotated path is kept; the origin is always (0,0).
		return new Rectangle2D.Double(0, 0, rotatedBounds.getWidth(), rotatedBounds.getHeight());
	}
	
	@Override
	public PdfAnnotation copyDeep() {
		WrappedTextAnnotation a = (WrappedTextAnnotation) super.copyDeep();
		// Rotation is set on the copy here after super.copyDeep.
		a.rotation = rotation;
		
		return a;
	}

}
