/*
 * Groups a list of shape guides under a title.
 */
package com.solvalio.drawing.model;

import com.solvalio.ooxml.geometry.ShapeGuide;

import java.util.List;

public interface ContentGroup {

	List<ShapeGuide> getGroups();

	String getTitle();

}
