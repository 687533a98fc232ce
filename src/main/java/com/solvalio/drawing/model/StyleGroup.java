/*
 * Groups shape-guide frames with a list of path definitions used as runs.
 */
package com.solvalio.drawing.model;

import com.solvalio.ooxml.geometry.PathDef;
import com.solvalio.ooxml.geometry.ShapeGuide;

import java.util.List;

public interface StyleGroup {

	List<ShapeGuide> getFrames();

	List<PathDef> getRuns();
}
