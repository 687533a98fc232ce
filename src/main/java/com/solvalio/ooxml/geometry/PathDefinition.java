/*
 * Reads a path element: its children become drawable segments, and its w, h, fill and stroke
 * attributes give the path's coordinate space and paint flags.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class PathDefinition implements PathDef {
	private Attributes2 node;

	public PathDefinition(Attributes2 node) {
		this.node = node;
	}

	@Override
	public List<PathSegment> getSegments() {
		// Every child becomes a PathCommand whatever its name; unsupported names fail later, when
		// drawn.
		List<PathSegment> segments = new ArrayList<PathSegment>();
		List<Attributes2> commands = node.getChildren();
		for (Attributes2 command : commands) {
			segments.add(new PathCommand(command));
		}
		return segments;
	}
	
	@Override
	public Point2D getSize() {
		Object wObj = node.getAttribute("w");
		Object hObj = node.getAttribute("h");
		
		// Null means the path has no coordinate space of its own, so callers leave it unscaled.
		if(wObj == null || hObj == null) {
			return null;
		}
		
		try {
			int w = Integer.parseInt(wObj.toString());
			int h = Integer.parseInt(hObj.toString());
			return new Point2D.Float(w, h);
		} catch (NumberFormatException e) {
			// A non-integer w or h is passed to LicenseValidator.rethrowIfDev; if that returns,
			// the size is null.
			LicenseValidator.rethrowIfDev(e);
		}
		return null;
	}
	
	@Override
	public boolean isFilled() {
		Object fillStr = node.getAttribute("fill");
		// Only the value none turns fill off, and only false turns stroke off below; a missing
		// attribute means the path is painted.
		if(fillStr != null && fillStr.equals("none")) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isStroked() {
		Object strokeStr = node.getAttribute("stroke");
		if(strokeStr != null && strokeStr.equals("false")) {
			return false;
		}
		
		return true;
	}

}
