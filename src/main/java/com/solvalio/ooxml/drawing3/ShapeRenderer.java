/*
 * Paints one spreadsheet-drawing shape onto a Graphics2D in points: it shifts by offset, draws
 * custom and preset geometry in separate branches, then renders any text body through
 * TextBodyRenderer. For each geometry an outline comes from the worksheet's border style and is
 * drawn under one transform built from EMU-to-point scaling, the scale factors of transform,
 * rotation about the shape centre, and flips. A preset named LINE with line ends is instead drawn
 * in point space with arrowheads. The entry transform is restored at the end.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.sheet.Worksheet;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing.text.TextBodyRenderer;
import com.solvalio.ooxml.geometry.JaxbShapeAdapter;
import com.solvalio.ooxml.geometry.JaxbShapeGeometry;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeRequest;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTTextBody;
import org.docx4j.dml.spreadsheetdrawing.CTShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ShapeRenderer {
	private CTShape shape;
	private Worksheet renderContext;
	/**
	 * This offset is applied as a translation before anything is drawn, the text included, and it
	 * stays at the origin with the two-argument constructor.
	 */
	private Point2D offset = new Point2D.Float(0, 0);
	/**
	 * Null means no extra scaling; only getScaleX and getScaleY are read, so any translation,
	 * rotation or shear it holds has no effect here.
	 */
	private AffineTransform transform;
	/**
	 * When true, a quarter-turn rotation places the shape centre at the unswapped half extents
	 * instead of the swapped ones.
	 */
	private boolean noAxisSwap = false;

	public ShapeRenderer(CTShape shape, Worksheet renderContext) {
		this.shape = shape;
		this.renderContext = renderContext;
	}
	
	public ShapeRenderer(CTShape shape, Worksheet renderContext, Point2D offset, AffineTransform transform, boolean noAxisSwap) {
		this.shape = shape;
		this.renderContext = renderContext;
		this.offset = offset;
		this.transform = transform;
		this.noAxisSwap = noAxisSwap;
	}

	/**
	 * Draw in points
	 * @param g
	 * @param bounds
	 */
    public void draw(Graphics2D g, Rectangle2D bounds) {
        // Save the current transform
        AffineTransform saveat = g.getTransform();
        
		// Apply the shape offset
		g.translate(offset.getX(), offset.getY());

        // First draw the shape
		CTShapeProperties spPr = shape.getSpPr();
		if (spPr != null) {
			ShapeProperties props = new ShapeProperties(spPr, renderContext.getFillStyle());
			// ShapeFormat convention: getLineColor gives the solid fill, getFillColor the line colour.
			Color fillColor = props.getLineColor();
			Color lineColor = props.getFillColor();
			// This width is used when the shape properties give no line style.
			float lineWidth = 2;
			LineEnds lineEnds = props.getLineStyle();
			if (lineEnds != null) {
				lineWidth = lineEnds.getWidth();
			}

			if (spPr.getCustGeom() != null) {
				
				// Grab the shape outline
				JaxbShapeAdapter adapter = new JaxbShapeAdapter(spPr);
				// A null outline means nothing is drawn for the custom geometry.
				ShapeOutline outline = renderContext.getBorderStyle().getOutline(adapter);
				if (outline != null) {
					AffineTransform saveit = new AffineTransform();
					// Build an initial transform, emu to points
					AffineTransform at = AffineTransform.getScaleInstance(7.874015864217654e-05, 7.874015864217654e-05);
					// The shape transform (probably a grouping transform), already in points.
					if (transform != null) {
						// This scaling is applied after the EMU factor, so a group scale of 0.5
						// turns 12700 EMU into 0.5 pt instead of 1 pt.
						at.scale(transform.getScaleX(), transform.getScaleY());
					}
					// Need to rotate shape?
					Point2D extent = props.getExtentPoint();
					double radians = props.getRotationRadians();
					if (extent != null && radians != 0) {
						// The angle is normalised into [0, 2π) because % keeps the sign, so -π/2
						// becomes 3π/2.
						radians = radians % (Math.PI * 2);
						if (radians < 0)
							radians += Math.PI * 2;
						// If between 45 and 135 || 225 and 315

						double x = extent.getX() / 2;
						double y = extent.getY() / 2;
						if (!isNoAxisSwap()) {
							// rotat moves the centre to the origin, rotates, then places the
							// centre at (x, y). Near 90° or 270° the box's width and height trade
							// places, so the centre goes to the swapped half extents: a 100 by 40
							// shape at π/2 gets its centre at (20, 50) and spans 0..40 by 0..100.
							if ((radians > Math.PI * 0.25 && radians <= Math.PI * 0.75) || (radians > Math.PI * 1.25 && radians <= Math.PI * 1.75)) {
								x = extent.getY() / 2;
								y = extent.getX() / 2;
							}
						}
						AffineTransform rotat = AffineTransform.getTranslateInstance(x, y);
						rotat.rotate(radians);
						rotat.translate(-(extent.getX() / 2), -(extent.getY() / 2));
						at.concatenate(rotat);
					}
					// Flip, if needed
					if (props.isFlippedHorizontally()) {
						// This mirrors x within the extent width, so x becomes width − x; because
						// it is concatenated after the rotation, the flip acts in the shape's own
						// frame before it is rotated.
						at.translate(extent.getX(), 0);
						at.scale(-1, 1);
					}
					if (props.isFlippedVertically()) {
						// The same mirroring is applied to y within the extent height.
						at.translate(0, extent.getY());
						at.scale(1, -1);
					}
					// Concantenate the shape transform
					saveit.concatenate(at);
					
					// Stroke scale
					float strokeScale = (float) ((Math.abs(at.getScaleX()) + Math.abs(at.getScaleY())) / 2);
					// A uniform scale s gives sqrt(det) = s; otherwise the mean of the absolute
					// diagonal entries is used. With only the EMU factor, 1/s is 12700, so
					// lineWidth * 12700 EMU draws as lineWidth points once g is transformed.
					if ((at.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0)
						strokeScale = (float) (Math.sqrt(Math.abs(at.getDeterminant())));
					// A zero scale is left at 0 rather than inverted, which gives a zero-width
					// stroke.
					if (strokeScale != 0)
						strokeScale = 1 / strokeScale;
					AffineTransform previous = g.getTransform();
					g.transform(at);
					g.setStroke(new BasicStroke(lineWidth * strokeScale));
					outline.draw(g, fillColor, lineColor);
					// Restore the previous transform
					g.setTransform(previous);
				}
			}			
			
			// This is not an else, so when custGeom is also set both outlines are drawn; the
			// transform steps below match the custom branch.
			if (spPr.getPrstGeom() != null) {
				// Grab the shape outline
				ShapeRequest shapeRequest = new JaxbShapeGeometry(spPr);
				ShapeOutline outline = renderContext.getBorderStyle().getOutline(shapeRequest);
				if (outline != null) {
					AffineTransform saveit = new AffineTransform();
					// Build an initial transform, emu to points
					AffineTransform at = AffineTransform.getScaleInstance(7.874015864217654e-05, 7.874015864217654e-05);
					// The shape transform (probably a grouping transform)
					if (transform != null)
						at.scale(transform.getScaleX(), transform.getScaleY());
					// Need to rotate shape?
					Point2D extent = props.getExtentPoint();
					double radians = props.getRotationRadians();
					if (extent != null && radians != 0) {
						radians = radians % (Math.PI * 2);
						if (radians < 0)
							radians += Math.PI * 2;
						// If between 45 and 135 || 225 and 315

						double x = extent.getX() / 2;
    					double y = extent.getY() / 2;
    		            if (!isNoAxisSwap()) {
    		                if ((radians > Math.PI * 0.25 && radians <= Math.PI * 0.75) || (radians > Math.PI * 1.25 && radians <= Math.PI * 1.75)) {
    		                    x = extent.getY() / 2;
    		                    y = extent.getX() / 2;
    		                }
    		            }
    		            AffineTransform rotat = AffineTransform.getTranslateInstance(x, y);
    		            rotat.rotate(radians);
    		            rotat.translate(-(extent.getX() / 2), -(extent.getY() / 2));
						at.concatenate(rotat);
					}
					// Flip, if needed
					if (props.isFlippedHorizontally()) {
						at.translate(extent.getX(), 0);
						at.scale(-1, 1);
					}
					if (props.isFlippedVertically()) {
						at.translate(0, extent.getY());
						at.scale(1, -1);
					}
					// Concantenate the shape transform
					saveit.concatenate(at);
					// Lines with line ends bypass the outline: the segment runs from (0, 0) to the
					// extent corner in shape units, at maps it to points, and arrowheads are
					// filled in lineColor.
					if ("LINE".equalsIgnoreCase(shapeRequest.getPresetName()) && lineEnds != null) {
			            Point2D.Double p1 = new Point2D.Double(0, 0);
			            Point2D p2 = new Point2D.Double(extent.getX(), extent.getY());

						LineEnds.ArrowShape arrow = lineEnds.getHeadEnd();
						if (arrow != null) {
							GeneralPath head = arrow.path;
							// The head sits at the far end, turned to the line's direction, and
							// its point, moved the same way, becomes the new end p2 so the segment
							// meets the arrow.
							double angle = Math.atan2(extent.getY(), extent.getX());
				            AffineTransform shapeTransform = AffineTransform.getTranslateInstance(extent.getX(), extent.getY());
				            shapeTransform.rotate(angle);

							// p2 now refers to arrow.point itself, which the next transform
							// overwrites in place.
							p2 = arrow.point;
			                // apply transforms to arrow head end point
				            shapeTransform.transform(p2, p2);

				            shapeTransform.preConcatenate(at);
				            // preConcatenate applies at after the arrow placement, taking the path
				            // from arrow units to points, and GeneralPath.transform changes the
				            // LineEnds path object itself.
				            head.transform(shapeTransform);
				            if (lineColor != null) {
							g.setPaint(lineColor);
                                g.fill(head);
				            }
			            }
		        		arrow = lineEnds.getTailEnd();
			            if (arrow != null) {
							GeneralPath tail = arrow.path;
				            // The tail faces the opposite way at the origin end, so only a
				            // rotation is needed, and the rotated arrow point becomes the start
				            // p1.
				            double angle = Math.atan2(-extent.getY(), -extent.getX());
				            AffineTransform shapeTransform = AffineTransform.getRotateInstance(angle);
				            shapeTransform.transform(arrow.point, p1);
				            shapeTransform.preConcatenate(at);
				            tail.transform(shapeTransform);
				            if (lineColor != null) {
							g.setPaint(lineColor);
					            g.fill(tail);
				            }
			            }
			            
			            // The line is built already in points, so g stays untransformed and
			            // lineWidth is used unscaled below, unlike in the outline path.
			            Shape line = at.createTransformedShape(new Line2D.Double(p1, p2));
						if (fillColor != null) {
							g.setPaint(fillColor);
							g.fill(line);
						}
						g.setStroke(new BasicStroke(lineWidth));
						if (lineColor != null) {
							g.setColor(lineColor);
							g.draw(line);
						}						
					} else {
						// Stroke scale
						float strokeScale = (float) ((Math.abs(at.getScaleX()) + Math.abs(at.getScaleY())) / 2);
						if ((at.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0)
							strokeScale = (float) (Math.sqrt(Math.abs(at.getDeterminant())));
						if (strokeScale != 0)
							strokeScale = 1 / strokeScale;
						AffineTransform previous = g.getTransform();
						g.transform(at);
						g.setStroke(new BasicStroke(lineWidth * strokeScale));
						outline.draw(g, fillColor, lineColor);
						// Restore the previous transform
						g.setTransform(previous);
					}
				}
			}
		}
        // Text is drawn after the geometry under the offset translation only, so it is not
        // rotated, flipped or scaled with the shape.
        CTTextBody txBody = shape.getTxBody();
        if (txBody != null) {
        	// The worksheet's view supplies the Workbook whose default style the run attributes
        	// are resolved against.
        	new TextBodyRenderer(txBody, renderContext.getView()).render(g, bounds);
        }
        // Restore the original transform
		g.setTransform(saveat);
	}

	private boolean isNoAxisSwap() {
	    return noAxisSwap;
	}

}
