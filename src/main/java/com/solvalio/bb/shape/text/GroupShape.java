/*
 * Turns a parsed shape group into a GroupSource tree for drawing. The constructor reads position,
 * size and rotation from the group's placement, then converts each child in order: style elements
 * become PictureShape and property elements become ShapeFormat, each wrapped in ScaledDrawable,
 * and nested groups recurse into GroupShape wrapped in GroupDrawable. Child kinds other than these
 * three are dropped. Accessors return the values fixed at construction, and the group never
 * reports a flip.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.ooxml.drawing.Placement;
import com.solvalio.ooxml.drawing.ShapeBounds;
import com.solvalio.ooxml.drawing.ShapeElement;
import com.solvalio.ooxml.drawing.ShapeGroup;
import com.solvalio.ooxml.drawing.ShapeProperties;
import com.solvalio.ooxml.drawing.ShapeStyle;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.GroupDrawable;
import com.solvalio.shapes.GroupSource;
import com.solvalio.shapes.ScaledDrawable;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GroupShape implements GroupSource {

	private List<FigureSource> children = new ArrayList<FigureSource>();
	private float rotation;
	private Rectangle2D bounds;
	private Rectangle2D frame;

	public GroupShape(ShapeGroup shape, DocumentContext context) {
		// Without a placement, bounds and frame stay null and rotation stays 0; with a placement
		// but no bounds, only rotation is set.
		Placement layout = shape.getPlacement();
		if (layout != null) {
			ShapeBounds b = layout.getBounds();
			if (b != null) {
				this.bounds = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
				this.frame = new Rectangle2D.Double(b.getWidthScale(), b.getHeightScale(), b.getLeftInset(), b.getTopInset());
			}
			this.rotation = layout.getRotation();
		}

		// Child order is kept in the list, so drawing order follows the source order.
		for (ShapeElement element : shape.getChildren()) {
			if (element instanceof ShapeStyle) {
				children.add(new ScaledDrawable(new PictureShape((ShapeStyle)element, context)));
			}
			else if (element instanceof ShapeGroup) {
				children.add(new GroupDrawable(new GroupShape((ShapeGroup)element, context)));
			}
			else if (element instanceof ShapeProperties) {
				children.add(new ScaledDrawable(new ShapeFormat((ShapeProperties)element, context)));
			}
		}
	}

	@Override
	public List<? extends FigureSource> getChildren() {
		return children;
	}

	@Override
	public boolean isFlippedVertical() {
		return false;
	}

	@Override
	public boolean isFlippedHorizontal() {
		return false;
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return bounds;
	}

	@Override
	public Rectangle2D getLayoutBounds() {
		return frame;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

}
