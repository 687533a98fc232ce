/*
 * Layout box for a bounded drawing shape: the shape's bounds set the box's position and size. The
 * outline itself is produced by the converter at the box origin.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.d.f.shape.MsoShapeConverter;
import com.solvalio.model.drawing.base.BoundedShape;
import com.solvalio.ib.layout.LayoutSettings;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class RectElement extends BoxElement {
	private MsoShapeConverter shape;
	
	private Rectangle2D bounds;

	public RectElement(MsoShapeConverter shape, BoundedShape e, LayoutSettings settings) {
		super(settings);
		// All six box values come from the one bounds rectangle, so right equals left plus width
		// and bottom equals top plus height.
		this.bounds = e.getBounds();
		this.shape = shape;
		setWidth((float) this.bounds.getWidth());
		setHeight((float) this.bounds.getHeight());
		setRight((float) this.bounds.getMaxX());
		setBottom((float) this.bounds.getMaxY());
		setLeft((float) bounds.getX());
		setTop((float) bounds.getY());
	}
	
	@Override
	protected Shape createShape() {
		// normalize bounds so shape is always drawn at origin of box
		Rectangle2D copy = new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight());

		return shape.toShape(copy);
	}

	/**
	 * Width and height are always read back from the stored bounds, not from the values passed to
	 * setWidth or setHeight.
	 */
	@Override
	public float getWidth() {
		return (float) bounds.getWidth();
	}
	
	@Override
	public float getHeight() {
		return (float) bounds.getHeight();
	}
	
}
