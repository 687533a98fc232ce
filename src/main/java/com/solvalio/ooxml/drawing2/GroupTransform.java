/*
 * Adds a group's child offset and child extent, read from chOff and chExt and converted from EMUs
 * to points, to the position and size handled by ShapeTransform. These values are exposed through
 * the ShapeBounds getters.
 */
package com.solvalio.ooxml.drawing2;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.ooxml.drawing.ShapeBounds;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;

public class GroupTransform extends ShapeTransform implements ShapeBounds {
	private float childWidth;
	private float childHeight;
	private float childX;
	private float childY;
	public GroupTransform(CTGroupTransform2D transform) {
		super(transform);
		
		CTPositiveSize2D ctExt = transform.getChExt();
		// A missing chExt or chOff leaves the matching values at 0; a cx of 254000 EMUs, for
		// example, becomes 20 points.
		if (ctExt != null) {
			childWidth = ctExt.getCx()/12700f;
			childHeight = ctExt.getCy()/12700f;
		}
		
		CTPoint2D ctOff = transform.getChOff();
		if (ctOff != null) {
			childX = POIXMLUnits.parseLength(ctOff.xgetX())/12700f;
			childY = POIXMLUnits.parseLength(ctOff.xgetY())/12700f;
		}	
	}
	@Override
	public float getWidthScale() {
		return childX;
	}

	@Override
	public float getHeightScale() {
		return childY;
	}
	@Override
	public float getLeftInset() {
		return childWidth;
	}
	@Override
	public float getTopInset() {
		return childHeight;
	}


}
