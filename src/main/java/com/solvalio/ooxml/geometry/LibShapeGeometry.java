/*
 * Exposes a StyleSet model as a preset shape request. Offset and size come from its positioning,
 * and both the guides and the preset name come from its content group, whose title serves as the
 * name. Missing parts give 0, an empty list or null.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.drawing.model.ContentGroup;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.ooxml.drawing.LineEnds;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public class LibShapeGeometry implements ShapeRequest {

	private StyleSet shape;
	
	public LibShapeGeometry(StyleSet shape) {
		this.shape = shape;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getOffsetX()
	 */
	@Override
	public float getOffsetX() {
		// The value is narrowed from double to float without unit conversion, and is 0 when there
		// is no positioning or offset.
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
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getOffsetY()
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
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getWidth()
	 */
	@Override
	public float getWidth() {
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
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getHeight()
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
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getGuides()
	 */
	@Override
	public List<ShapeGuide> getGuides() {
		// This is the same content-group list that LibShapeAdapter returns as adjust values.
		ContentGroup group = shape.getContentGroup();
		
		if(group != null)
			return group.getGroups();
		
		return Collections.emptyList();
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getLineEnds()
	 */
	@Override
	public LineEnds getLineEnds() {
		// The fill object doubles as the line ends.
		return shape.getFill();
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getPresetName()
	 */
	@Override
	public String getPresetName() {
		// The group's title is used as the preset name, and the result is null when there is no
		// group.
		ContentGroup group = shape.getContentGroup();
		if(group != null)
			return group.getTitle();
		
		return null;
	}

}
