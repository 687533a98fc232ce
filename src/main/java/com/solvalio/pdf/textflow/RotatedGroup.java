/*
 * Groups child blocks drawn at an angle, keeping a rotation by -angle that maps incoming points
 * into the group's unrotated frame. Hit tests and isNear rotate the point when the caller has not
 * already done so, then delegate to Element2 with isRotated set to true. Bounds and text bounds
 * are unions of the children's, computed on first use and cached. A SkipCollector that reaches the
 * group records the angle and stops.
 */
package com.solvalio.pdf.textflow;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

public class RotatedGroup extends Element2 {
	List<Block> children;
	double angle;
	private Rectangle2D bounds;
	private Rectangle2D rotatedBounds;
	private AffineTransform rotation;

	public RotatedGroup(List<Block> children, double angle){
		super();
		this.children = children;
		this.angle = angle;
		// Rotates by -angle in radians: with angle π/2, the point (1, 0) maps to (0, -1).
		rotation = AffineTransform.getRotateInstance(-angle);
	}
	

	@Override
	public List<? extends ContentElement> getLines() {
		// Returns the live children list through a raw-type cast, so changes show up here, though
		// not in bounds already cached.
		return (List<? extends ContentElement>) (List) children;
	}
	
	@Override
	public Rectangle2D getBounds() {
		
		// Computed once and cached; with no children it returns null, which ClipFilter treats as
		// nothing to clip.
		if (bounds == null && !children.isEmpty()){
			Iterator<Block> child = children.iterator();
			
			// Cloned so that add() below grows a private rectangle instead of the first child's
			// bounds.
			bounds = (Rectangle2D)child.next().getBounds().clone();
			
			while (child.hasNext()){
				// Each child after the first is cast to Element2, so any other Block type here
				// throws ClassCastException.
				Element2 e = (Element2) child.next();
				bounds.add(e.getBounds());
			}
		}
		
		return bounds;
	}
	
	@Override
	public Rectangle2D getTextBounds() {
		
		if (rotatedBounds == null && !children.isEmpty()){
			Iterator<Block> child = children.iterator();
			
			rotatedBounds = (Rectangle2D)((Element2) child.next()).getTextBounds().clone();
			
			while (child.hasNext()){
				Element2 e = (Element2) child.next();
				rotatedBounds.add(e.getTextBounds());
			}
		}
		
		return rotatedBounds;
	}
	

	@Override
	public Position2[] hitTestRange(double p1x, double p1y, double p2x, double p2y, boolean isRotated){
		// The rotation is also skipped when angle is 0, since an identity rotation would not move
		// the points.
		if (!isRotated && !rotation.isIdentity()){
			Point2D.Double p = new Point2D.Double(p1x, p1y);
			rotation.transform(p, p);
			p1x = p.getX();
			p1y = p.getY();
			p.setLocation(p2x, p2y);
			rotation.transform(p, p);
			p2x = p.getX();
			p2y = p.getY();
		}
		return super.hitTestRange(p1x, p1y, p2x, p2y, true);
	}



	@Override
	public Position2 hitTestLastPoint(double px, double py, boolean isRotated) {
		if (!isRotated) {
			Point2D.Double p = new Point2D.Double(px, py);
			rotation.transform(p, p);
			px = p.getX();
			py = p.getY();
		}
		return super.hitTestLastPoint(px, py, true);
	}



	@Override
	public Position2 hitTestPoint(double px, double py, boolean isRotated) {
		if (!isRotated) {
			Point2D.Double p = new Point2D.Double(px, py);
			rotation.transform(p, p);
			px = p.getX();
			py = p.getY();
		}
		return super.hitTestPoint(px, py, true);
	}



	@Override
	public void process(SkipCollector visitor, Position2 startRef, Position2 endRef)
			throws ExtractionException {
		// Children are not processed; the angle is stored in offset, and skip makes the collector
		// ignore every later visit.
		visitor.offset = angle;	
		visitor.skip = true;
	}



	@Override
	public boolean isNear(Point2D p, double tolerance, boolean isRotated) {
		Point2D p1 = p;
		
		// transform with a null destination returns a new point, so the caller's p is not moved.
		if (!isRotated)
			p1 = rotation.transform(p, null);
		
		return super.isNear(p1, tolerance, true);
	}



	@Override
	public void appendSeparator(StringBuffer buffer, ContentElement e, boolean fromSameContainer)
	{
		//rotated groups are always separated by LINE_SEPARATOR
		if (e != null)
			buffer.append(LINE_SEPARATOR);
	}
	
	@Override
	public void appendTo(StringBuffer buffer, ContentElement next, FontDescriptor fd) {
		buffer.append(fd.getFamily());
	}
	
	@Override
	public void accept(ContentVisitor visitor) {
		visitor.visit(this);
	}
}
