/*
 * Holds one run of glyphs: its text, outline shape, anchor points and advance, optionally split
 * into several point runs. toTextPosition converts the run into a TextPosition in page space: it
 * transforms the shape and every point run through the page transform and builds a transform from
 * the page and local transforms. The advance is passed on unchanged.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.TextPosition;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class GlyphRun {
	private String text;
	private Shape shape;
	private Point2D[] points;
	private double advance;
	/**
	 * Stays empty when the first constructor is used; transformPoints then treats points as the
	 * single run.
	 */
	private List<Point2D[]> pointRuns = new ArrayList<Point2D[]>();

	public GlyphRun(String text, Shape shape, Point2D[] points, double advance){
		this.text = text;
		this.shape = shape;
		this.points = points;
		this.advance = advance;
	}
	
	public GlyphRun(String text, Shape shape, double width, List<Point2D[]> pointRuns){
		this.text = text;
		this.shape = shape;
		// The first run doubles as points, so an empty pointRuns list makes get(0) throw
		// IndexOutOfBoundsException.
		this.points = pointRuns.get(0);
		this.advance = width;
		this.pointRuns.addAll(pointRuns);
	}
	
	public Shape getShape() {
		return shape;
	}
	
	public String getText() {
		return text;
	}
	
	public Point2D[] getPoints(){
		return points;
	}

	public double getAdvance() {
		return advance;
	}

	public TextPosition toTextPosition(AffineTransform localTransform, AffineTransform pageTransform, int pageIndex){
		Shape transformedGlyph = pageTransform.createTransformedShape(getShape());
		List<Point2D[]> transformedPoints = transformPoints(pageTransform);
		AffineTransform transform;
		
		try {
			// preConcatenate makes the result apply the inverse page transform first and
			// localTransform second, taking a page-space point back to local space and then
			// through the local transform.
			transform = pageTransform.createInverse();
			transform.preConcatenate(localTransform);
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			// Reached when the page transform cannot be inverted; if rethrowIfDev returns, the
			// local transform is used alone.
			transform = localTransform;
		}
		
		return new TextPosition(getText(), transformedGlyph, getAdvance(), transform, pageIndex, transformedPoints);
	}

	/**
	 * Transform the points in this glyph using the specified @link AffineTransform
	 * @param pageTransform
	 */
	protected List<Point2D[]> transformPoints(AffineTransform pageTransform) {
		List<Point2D[]> transformedPointRuns = new ArrayList<Point2D[]>();
		
		// if no point runs were provided, just turn our points array into a point run
		if(pointRuns.isEmpty()){
			Point2D[] transformedPoints = new Point2D[points.length];
			
			for (int i = 0; i < transformedPoints.length; i++) {
				// Passing null makes transform allocate a new point, so the run's own points are
				// never modified.
				transformedPoints[i] = pageTransform.transform(points[i], null);
			}
			
			transformedPointRuns.add(transformedPoints);
		} else {
			for (Point2D[] pointRun : pointRuns) {
				Point2D[] transformedPoints = new Point2D[pointRun.length];
				
				for (int i = 0; i < transformedPoints.length; i++) {
					transformedPoints[i] = pageTransform.transform(pointRun[i], null);
				}
				
				transformedPointRuns.add(transformedPoints);
			}
		}
		
		return transformedPointRuns;
	}
}
