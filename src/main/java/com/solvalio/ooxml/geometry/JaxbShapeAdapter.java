/*
 * Exposes a docx4j shape-properties element through the shape parameter interface. Position and
 * size come from its 2D transform, adjust values from the preset geometry's guide list, guides and
 * paths from the custom geometry, and line ends from the line properties. Each getter reads the
 * element again on every call and wraps the docx4j objects in this package's adapters. The
 * transform and preset getters fall back to 0, null or an empty list when an optional part is
 * missing, while the custom-geometry getters need that geometry present.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.font2.Alignment;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing3.LineStyle;
import org.docx4j.dml.CTCustomGeometry2D;
import org.docx4j.dml.CTGeomGuide;
import org.docx4j.dml.CTGeomGuideList;
import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTPath2D;
import org.docx4j.dml.CTPath2DList;
import org.docx4j.dml.CTPoint2D;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTPresetGeometry2D;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.STPathFillMode;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class JaxbShapeAdapter implements ShapeParams {

	private CTShapeProperties shapeProperties;
	
	public JaxbShapeAdapter(CTShapeProperties sp) {
		shapeProperties = sp;
	}
	

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getOffsetX()
	 */
	@Override
	public float getOffsetX() {
		// The offset number is passed as text through Alignment.parseToPoints, while getWidth and
		// getHeight return the extent as stored with no conversion.
		CTTransform2D xf = shapeProperties.getXfrm();
		if(xf != null) {
			CTPoint2D off = xf.getOff();
			if(off != null)
				return Alignment.parseToPoints(String.valueOf(off.getX()));
		}
		
		return 0;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getOffsetY()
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
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getWidth()
	 */
	@Override
	public float getWidth() {
		// Width and height are the extent's cx and cy, unconverted, and 0 when the transform or
		// extent is missing.
		CTTransform2D xf = shapeProperties.getXfrm();
		if(xf != null) {
			CTPositiveSize2D ext = xf.getExt();
			if(ext != null)
				return ext.getCx();
		}
		return 0;
	}


	/**
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getHeight()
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
	 * @see com.solvalio.ooxml.geometry.ShapeParams#getAdjustValues()
	 */
	@Override
	public List<ShapeGuide> getAdjustValues() {
		// Builds a new list on each call from the preset's avLst only, so a shape with only custom
		// geometry yields an empty list.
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
		// Gives null when the shape has no line element; otherwise a new LineStyle wraps it.
		CTLineProperties ctlp = shapeProperties.getLn();
		if(ctlp != null)
			return new LineStyle(ctlp);
		
		return null;
	}

	@Override
	public List<ShapeGuide> getGuides() {
		// A custom geometry is required; if it is absent this throws NullPointerException.
		// A missing guide list yields an empty list.
		CTCustomGeometry2D custGeom = shapeProperties.getCustGeom();
		CTGeomGuideList gdLst = custGeom.getGdLst();

		List<ShapeGuide> guides = new ArrayList<ShapeGuide>();
		if(gdLst != null) {
			for(CTGeomGuide gd : gdLst.getGd()) {
				guides.add(new JaxbShapeGuide(gd));
			}
		}
		
		return guides;
	}

	@Override
	public List<PathDef> getPaths() {
		
		// Needs both a custom geometry and a path list. Each path becomes a PathDef that reads the
		// docx4j path again on every call.
		CTCustomGeometry2D custGeom = shapeProperties.getCustGeom();
		CTPath2DList pathLst = custGeom.getPathLst();

		List<PathDef> defs = new ArrayList<PathDef>();
		// The loop variable is final so that the anonymous PathDef can capture it.
		for(final CTPath2D path : pathLst.getPath()) {
			defs.add(new PathDef() {
				@Override
				public List<PathSegment> getSegments() {
					// Builds new segment wrappers in document order on every call, and the drawing
					// code replays them in that order.
					List<PathSegment> drawables = new ArrayList<PathSegment>();
					List<Object> segs = path.getCloseOrMoveToOrLnTo();
					for (Object seg : segs) {
						drawables.add(new JaxbPathSegment(seg));
					}
					return drawables;
				}

				@Override
				public Point2D getSize() {
					return new Point2D.Double(path.getW(), path.getH());
				}

				@Override
				public boolean isFilled() {
					// A missing fill attribute counts as filled, and any mode other than NONE
					// fills.
					STPathFillMode fill = path.getFill();
					if (fill != null) {
						return fill == STPathFillMode.NONE ? false : true;
					}

					return true;
				}

				@Override
				public boolean isStroked() {
					return path.isStroke();
				}
			});
		}
		
		return defs;
	}

}
