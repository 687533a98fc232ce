/*
 * One path command that appends itself to a GeneralPath, resolving its coordinates against the
 * shape variables.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

import java.awt.geom.GeneralPath;

public interface PathSegment {
	void draw(GeneralPath path, ShapeVariables variables) throws PDFException;
}
