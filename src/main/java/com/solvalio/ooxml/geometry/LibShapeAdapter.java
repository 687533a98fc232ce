/*
 * Exposes a StyleSet model as shape parameters. Offset and size come from its positioning, adjust
 * values from its content group, guides and paths from its style group, and line ends from its
 * fill. Offset and size fall back to 0 and adjust values to an empty list when the part is
 * missing.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.drawing.model.ContentGroup;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.ooxml.drawing.LineEnds;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public class LibShapeAdapter implements ShapeParams {
	private StyleSet shape;
	
	public LibShapeAdapter(StyleSet shapeProperties) {
		this.shape = shapeProperties;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getOffsetX()
	 */
	@Override
	public float getOffsetX() {
		// Double coordinates from the positioning are narrowed to float, and no unit conversion is
		// applied, unlike the docx4j adapter.
		Positioning position = shape.getPosition();
		if(position != null) {
			Point2D offset = position.getOffset();
			if(offset != null) {
				return (float) offset.getX();
			}
		}
		return 0f;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getOffsetY()
	 */
	@Override
	public float getOffsetY() {
		Positioning position = shape.getPosition();
		if(position != null) {
			Point2D offset = position.getOffset();
			if(offset != null) {
				return (float) offset.getY();
			}
		}
		return 0;
	}

	@Override
	public void setOffset(double offsetX, double offsetY) {
		
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getWidth()
	 */
	@Override
	public float getWidth() {
		// The size point holds the width in x and the height in y.
		Positioning position = shape.getPosition();
		if(position != null) {
			Point2D size = position.getSize();
			if(size != null) {
				return (float) size.getX();
			}
		}
		return 0;
	}


	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getHeight()
	 */
	@Override
	public float getHeight() {
		Positioning position = shape.getPosition();
		if(position != null) {
			Point2D size = position.getSize();
			if(size != null) {
				return (float) size.getY();
			}
		}
		return 0;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getAdjustValues()
	 */
	@Override
	public List<ShapeGuide> getAdjustValues() {
		ContentGroup group = shape.getContentGroup();
		
		if(group != null)
			return group.getGroups();
		
		return Collections.emptyList();
	}

	@Override
	public LineEnds getLineEnds() {
		// The style set's fill object serves as the line ends.
		return shape.getFill();
	}

	@Override
	public List<ShapeGuide> getGuides() {
		// A style group must be present here and in getPaths, since neither checks for null.
		return shape.getStyleGroup().getFrames();
	}

	@Override
	public List<PathDef> getPaths() {
		return shape.getStyleGroup().getRuns();
	}
}
