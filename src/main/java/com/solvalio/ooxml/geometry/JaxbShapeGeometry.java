/*
 * Exposes a docx4j shape-properties element as a request for a preset shape. Offsets and size come
 * from the 2D transform, the preset name and adjust-value guides from the preset geometry, and
 * line ends from the line properties. Each getter reads the element again on every call and
 * returns 0, null or an empty list when the part it needs is absent.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.font2.Alignment;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing3.LineStyle;
import org.docx4j.dml.CTGeomGuide;
import org.docx4j.dml.CTGeomGuideList;
import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTPoint2D;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTPresetGeometry2D;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.STShapeType;

import java.util.ArrayList;
import java.util.List;

public class JaxbShapeGeometry implements ShapeRequest {

	private CTShapeProperties shapeProperties;
	
	public JaxbShapeGeometry(CTShapeProperties sp) {
		shapeProperties = sp;
	}
	

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getOffsetX()
	 */
	@Override
	public float getOffsetX() {
		// The X and Y offsets go through Alignment.parseToPoints, while width and height are
		// returned without conversion.
		CTTransform2D xf = shapeProperties.getXfrm();
		if(xf != null) {
			CTPoint2D off = xf.getOff();
			if(off != null)
				return Alignment.parseToPoints(String.valueOf(off.getX()));
		}
		
		return 0;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getOffsetY()
	 */
	@Override
	public float getOffsetY() {
		CTTransform2D xf = shapeProperties.getXfrm();
		if (xf != null) {
			CTPoint2D off = xf.getOff();
			if (off != null)
				return Alignment.parseToPoints(String.valueOf(off.getY()));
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
		CTTransform2D xf = shapeProperties.getXfrm();
		if(xf != null) {
			CTPositiveSize2D ext = xf.getExt();
			if(ext != null)
				return ext.getCx();
		}
		return 0;
	}


	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getHeight()
	 */
	@Override
	public float getHeight() {
		CTTransform2D xf = shapeProperties.getXfrm();
		if(xf != null) {
			CTPositiveSize2D ext = xf.getExt();
			if(ext != null)
				return ext.getCy();
		}
		return 0;
	}


	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getPresetName()
	 */
	@Override
	public String getPresetName() {
		// Returns the enumerated preset's text value, or null when there is no preset geometry or
		// no preset type.
		CTPresetGeometry2D preset = shapeProperties.getPrstGeom();

		if(preset != null) {
			STShapeType prst = preset.getPrst();

			if(prst != null)
				return prst.value();
		}
		
		return null;
	}


	/**
	 * @see com.solvalio.ooxml.geometry.ShapeRequest#getGuides()
	 */
	@Override
	public List<ShapeGuide> getGuides() {
		// Guides here are the preset's adjust values from avLst, not a custom guide list, and a
		// new list is built on each call.
		List<ShapeGuide> guides = new ArrayList<ShapeGuide>();
		CTPresetGeometry2D preset = shapeProperties.getPrstGeom();
		if(preset != null) {
			CTGeomGuideList avLst = preset.getAvLst();

			if(avLst != null) {
				List<CTGeomGuide> gds = avLst.getGd();
				if(gds != null) {
					for(CTGeomGuide gd : gds) {
						guides.add(new JaxbShapeGuide(gd));
					}
				}
			}
		}
		
		return guides;
	}

	@Override
	public LineEnds getLineEnds() {
		// Gives null when there is no line element; otherwise a new LineStyle wraps it.
		CTLineProperties ctlp = shapeProperties.getLn();
		if(ctlp != null)
			return new LineStyle(ctlp);
		
		return null;
	}

}
