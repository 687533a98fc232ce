package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.GeometryHolder;
import com.solvalio.drawing.model.PlaceholderType;

import java.util.List;

/**
 * A model of a shape in a PPTX slide.  It is a group of other vector objects.
 * 
 */
public interface GroupShape extends Shape2 {
	/**
	 * Returns true if the group is a placeholder.
	 */
	public boolean isVisible();
	
	/**
	 * Returns the placeholder index, or null.
	 */
	Integer getLevel();
	
	public PlaceholderType getBorder();
	
	/**
	 * Returns the geometry of the group.
	 */
	GeometryHolder getGeometry();

    /**
     * Children may be any kind of shape, including nested groups.
     */
    List<Shape2> getChildren();
}
