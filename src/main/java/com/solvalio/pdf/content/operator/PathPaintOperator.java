/*
 * Paints a path with stroke, fill or both, as a PathPaintMode sets, and writes it back as path
 * segments followed by the mode's keyword. Before painting, apply skips shapes on hidden layers
 * and shapes outside the clip, using integer bounds cached by updateBounds. Fill and stroke first
 * try the contrast helpers, which may swap in display colors for one call and then restore the
 * original paint; when the helpers decline, the processor paints with the current state. setStroke
 * and setFill rebuild the mode from the closest matching constant.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PathPaintOperator implements ConditionalOperator, VisibilityCheck {
	protected Shape shape;

	protected PathPaintMode paintMode;

	/**
	 * Layers the shape belongs to; null means the shape is always visible.
	 */
	private LayerVisibilityChange optionalContents[];

	/**
	 * Integer rectangle enclosing the shape, refreshed by every shape setter so the clip test
	 * never sees stale bounds.
	 */
	private int boundsX, boundsY, boundsWidth, boundsHeight;

	public boolean isFilled() {
		return paintMode.fill;
	}

	public boolean isStroked() {
		return paintMode.stroke;
	}

	public GeneralPath getPath() {
		// A shape that is not a GeneralPath is wrapped in a new GeneralPath, so edits to the
		// result reach this operator only if passed back through setPath.
		return shape instanceof GeneralPath ? (GeneralPath) shape : new GeneralPath(shape);
	}

	public void setPath(GeneralPath path) {
		shape = path;
		updateBounds();
	}

	public PathPaintOperator(Shape shape, PathPaintMode paintMode, LayerVisibilityChange optionalContents[]) {
		this.shape = shape;
		this.paintMode = paintMode;
		this.optionalContents = optionalContents;
		updateBounds();
	}

	private void updateBounds() {
		Rectangle bounds = shape.getBounds();
		boundsX = bounds.x;
		boundsY = bounds.y;
		boundsWidth = bounds.width;
		boundsHeight = bounds.height;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		if (!isVisible(contentProcessor.isForDisplay())) {
			return;
		}

		// if width or height is 0, the shape is either a horizontal or vertical line.
		if (boundsWidth != 0 && boundsHeight != 0) {
			Shape shp = contentProcessor.getClip();
			if (shp != null && !shp.intersects(boundsX, boundsY, boundsWidth, boundsHeight)) {
				return;
			}
		} else {
			// The bounds are tested as a line from (x,y) to (x+w,y+h), because a rectangle test
			// always fails when the width or height is zero.
			Rectangle clip = contentProcessor.graphics.getClipBounds();
			if (clip != null && !clip.intersectsLine(boundsX, boundsY, boundsX + boundsWidth, boundsY + boundsHeight)) {
				return;
			}
		}

		// Fill runs first, so the stroke is painted on top of the fill.
		if (paintMode.stroke && paintMode.fill) {
			if (!fillWithContrast(contentProcessor)) {
				contentProcessor.fillShape(shape, ContentProcessor.DEFAULT_FILL);
			}
			if (!strokeWithContrast(contentProcessor)) {
				contentProcessor.strokeShape(shape);
			}
		} else if (paintMode.stroke) {
			if (!strokeWithContrast(contentProcessor)) {
				contentProcessor.strokeShape(shape);
			}
		} else if (paintMode.fill) {
			if (!fillWithContrast(contentProcessor)) {
				contentProcessor.fillShape(shape, ContentProcessor.DEFAULT_FILL);
			}
		}
	}

	private boolean fillWithContrast(ContentProcessor contentProcessor) {
		if (!isRenderingEnabled(contentProcessor)) {
			return false;
		}

		// Kept so the state's fill paint can be restored after a substituted fill.
		ShapePainter painter = contentProcessor.getFillPaint();
		boolean nearWhite = false;
		Rectangle2D visibleRect = (Rectangle2D) contentProcessor.graphics.getRenderingHint(RenderHints.VISIBLE_AREA);

		if (visibleRect != null) {
			// we were given the visible area. We can use this to determine if we are close to the white background
			// of the page and don't want to set the shape to white.
			Rectangle2D shapeBounds = contentProcessor.getState().getTransform().createTransformedShape(shape).getBounds2D();
			shapeBounds = shapeBounds.createIntersection(visibleRect);

			double shapeArea = shapeBounds.getWidth() * shapeBounds.getHeight();
			double visibleArea = visibleRect.getWidth() * visibleRect.getHeight();

			// e.g. a 600x500 shape inside an 800x600 visible area covers 300000/480000 = 0.625,
			// above one half, so it is filled with the background color.
			if ((shapeArea / visibleArea) > .5) {
				// if most of the visible area is covered by the shape, it probably is the
				// background .
				nearWhite = true;
			}
		}

		// Fills with a luma above 250 are treated as white
		if (nearWhite || !((double) ((painter.getColor().getRGB() >> 16) & 0xFF) * 0.2126 + (double) ((painter.getColor().getRGB() >> 8) & 0xFF) * 0.7152 + (double) (painter.getColor().getRGB() & 0xFF) * 0.0722 <= 250)) {
			// The luma test weights red, green and blue by 0.2126, 0.7152 and 0.0722. e.g.
			// (255,255,240) gives 54.2+182.4+17.3=253.9, above 250, so it takes this branch and is
			// filled with the display background.
			contentProcessor.getState().setFillPaint(DisplayColors.getBackground());
		} else if (DisplayColors.isActive() && contentProcessor.getFillPaint().getColor().getRGB() == Color.black.getRGB()) {
			// Pure black fills are drawn in the display foreground color, but only while display
			// colors are active.
			contentProcessor.getState().setFillPaint(DisplayColors.getForeground());
		} else {
			// Returning false leaves the fill to the caller, with the paint unchanged.
			return false;
		}

		contentProcessor.fillShape(shape, ContentProcessor.DEFAULT_FILL);
		// Restores the original paint so later operators see the state unchanged.
		contentProcessor.getState().setFillPaint(painter);

		return true;
	}

	private boolean strokeWithContrast(ContentProcessor contentProcessor) {
		if (!isRenderingEnabled(contentProcessor)) {
			return false;
		}

		ShapePainter painter = contentProcessor.getStrokePaint();

		// Strokes get a substitute only for pure black; there is no background case as there is
		// for fills.
		if (DisplayColors.isActive() && contentProcessor.getStrokePaint().getColor().getRGB() == Color.black.getRGB()) {
			contentProcessor.getState().setStrokePaint(DisplayColors.getForeground());
		} else {
			return false;
		}

		contentProcessor.strokeShape(shape);
		contentProcessor.getState().setStrokePaint(painter);

		return true;
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.writeShapePath(shape, paintMode.operator);
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
		updateBounds();
	}

	public boolean isStroke() {
		return paintMode.stroke;
	}

	public boolean isFill() {
		return paintMode.fill;
	}

	public void setStroke(boolean newStroke) {
		updatePaintMode(newStroke, paintMode.fill);
	}

	public void setFill(boolean newFill) {
		updatePaintMode(paintMode.stroke, newFill);
	}

	/**
	 * Keeps the current close-path flag and winding rule where the target family has them. e.g.
	 * from "b*", clearing stroke gives "f*" and clearing fill gives "s". Fill-only modes ignore
	 * close-path, and stroke-only modes ignore the winding rule.
	 */
	private void updatePaintMode(boolean newStroke, boolean newFill) {
		boolean closePath = paintMode.closePath;
		boolean evenOdd = (paintMode.windingRule == 0);

		if (newFill && newStroke) {
			if (evenOdd) {
				if (closePath) {
					paintMode = PathPaintMode.CLOSE_FILL_AND_STROKE_EVEN_ODD;
				} else {
					paintMode = PathPaintMode.FILL_AND_STROKE_EVEN_ODD;
				}
			} else if (closePath) {
				paintMode = PathPaintMode.CLOSE_FILL_AND_STROKE;
			} else {
				paintMode = PathPaintMode.FILL_AND_STROKE;
			}
		} else if (newFill) {
			if (evenOdd) {
				paintMode = PathPaintMode.FILL_EVEN_ODD;
			} else {
				paintMode = PathPaintMode.FILL_NON_ZERO;
			}
		} else if (newStroke) {
			if (closePath) {
				paintMode = PathPaintMode.CLOSE_AND_STROKE;
			} else {
				paintMode = PathPaintMode.STROKE;
			}
		} else {
			paintMode = PathPaintMode.NO_PAINT;
		}
	}

	public int getWindingRule() {
		return paintMode.windingRule;
	}

	@Override
	public PathPaintOperator copy() {
		// The copy shares the shape and the layer array; setShape on either one replaces only its
		// own reference.
		return new PathPaintOperator(shape, paintMode, optionalContents);
	}

	@Override
	public String getName() {
		return paintMode.operator;
	}

	/**
	 * The mode is taken as given, and no bounds update is needed because the shape is unchanged.
	 */
	public void setPaintMode(PathPaintMode newMode) {
		this.paintMode = newMode;
	}

	@Override
	public boolean isVisible(boolean forDisplay) {
		// Display mode asks each layer isViewable and the other mode asks isVisible. Null entries
		// are skipped, and any one hidden layer hides the shape.
		if (optionalContents != null) {
			if (forDisplay) {
				for (LayerVisibilityChange vc : optionalContents) {
					if (vc != null && !vc.isViewable()) {
						return false;
					}
				}
			} else {
				for (LayerVisibilityChange vc : optionalContents) {
					if (vc != null && !vc.isVisible()) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
