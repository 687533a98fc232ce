/*
 * Converts a DrawingML 2D transform, either a group transform or a plain shape transform, into
 * position and size in points plus a rotation in degrees. Missing extent or offset elements leave
 * the matching fields at zero.
 */
package com.solvalio.ooxml.drawing2;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.ooxml.drawing.Bounds;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;

public class ShapeTransform implements Bounds {

	private float x, y;
	
	private float width, height;
	
	private float rotation;
	
	/**
	 * Protected, so group transforms are built only from this package or subclasses.
	 */
	protected ShapeTransform(CTGroupTransform2D transform) {
		setSize(transform.getExt());
		setOffset(transform.getOff());
		
		// Stored as 60000ths of a degree
		this.rotation = transform.getRot() / 60000;
	}
	
	/**
	 * Rotation uses integer division in both constructors, so fractions of a degree are dropped:
	 * 5430000 becomes 90.
	 */
	public ShapeTransform(CTTransform2D transform) {
		setSize(transform.getExt());
		setOffset(transform.getOff());
		
		// Stored as 60000ths of a degree
		this.rotation = transform.getRot() / 60000;
	}
	
	private void setSize(CTPositiveSize2D sz) {
		if (sz != null) {
			// 12700 EMUs per point
			width = sz.getCx() / 12700.0F;
			height = sz.getCy() / 12700.0F;
		}
	}
	
	private void setOffset(CTPoint2D off) {
		if (off != null) {
			// parseLength reads each coordinate, which may carry units, as a length in EMUs before
			// the 12700-per-point division.
			x = POIXMLUnits.parseLength(off.xgetX()) / 12700.0F;
			y = POIXMLUnits.parseLength(off.xgetY()) / 12700.0F;
		}
	}
	
	@Override
	public float getX() {
		
		return x;
	}

	@Override
	public float getY() {
		
		return y;
	}

	@Override
	public float getWidth() {
		
		return width;
	}

	@Override
	public float getHeight() {
		
		return height;
	}

	@Override
	public float getRotation() {
		
		return rotation;
	}
}
