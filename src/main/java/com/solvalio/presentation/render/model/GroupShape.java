package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.GeometryHolder;
import com.solvalio.drawing.model.ShapeTransform;

import java.util.List;

/**
 * A model of a shape in a PPTX slide.  It is a group of other vector objects.
 * 
 */
public interface GroupShape extends Shape2 {
	/**
	 * Returns true if the group may not be changed.
	 */
	public boolean isLocked();
	
	/**
	 * Returns an ID number of the shape.
	 */
	Integer getId();
	
	public ShapeTransform getTransform();
	
	/**
	 * Returns the geometry of the group.
	 */
	GeometryHolder getGeometry();

    /**
     * Children may be any kind of shape, including nested groups.
     */
    List<Shape2> getChildren();
}
