/*
 * Supplies a ShapeRequest for a preset geometry from XMLBeans spPr. The position comes from the
 * xfrm if there is one, the preset name and adjust guides come from prstGeom, and the line comes
 * from ln. Width and height follow the xfrm size until setOffset stores the size of the target
 * rectangle; from then on those stored values win.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.geometry.ShapeGuide;
import com.solvalio.ooxml.geometry.ShapeRequest;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGeomGuide;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset geometry request read from spPr (XMLBeans form). Offsets and size are in points; the
 * size given to setOffset (the target rectangle of the drawing) replaces the size of the xfrm.
 */
public class PresetGeometryRequest implements ShapeRequest {
	private CTShapeProperties properties;
	private ThemeResolver themeRes;
	private ShapeTransform transform;
	/**
	 * -1 marks "not set by setOffset"; any value of zero or more, even 0, overrides the xfrm size.
	 */
	private float width = -1, height = -1;

	public PresetGeometryRequest(CTShapeProperties properties, ThemeResolver themeRes) {
		this.properties = properties;
		this.themeRes = themeRes;
		if (properties.isSetXfrm()) {
			transform = new ShapeTransform(properties.getXfrm());
		}
	}

	@Override
	public float getOffsetX() {
		// Without an xfrm, offset and size fall back to 0.
		return transform != null ? transform.getX() : 0;
	}

	@Override
	public float getOffsetY() {
		return transform != null ? transform.getY() : 0;
	}

	@Override
	public float getWidth() {
		// For example, setOffset(120.5, 40) makes this return 120.5 whatever the xfrm says; a
		// negative width passed there brings the xfrm width back.
		if (width >= 0)
			return width;
		return transform != null ? transform.getWidth() : 0;
	}

	@Override
	public float getHeight() {
		if (height >= 0)
			return height;
		return transform != null ? transform.getHeight() : 0;
	}

	@Override
	public String getPresetName() {
		// No prstGeom or no prst value gives null; otherwise the result is the enum's schema
		// string, such as "rect".
		if (!properties.isSetPrstGeom() || properties.getPrstGeom().getPrst() == null)
			return null;
		return properties.getPrstGeom().getPrst().toString();
	}

	@Override
	public List<ShapeGuide> getGuides() {
		List<ShapeGuide> guides = new ArrayList<ShapeGuide>();
		// Only the adjust values (avLst) are read, each gd as a name and a formula; with none the
		// list is empty, not null.
		if (properties.isSetPrstGeom() && properties.getPrstGeom().isSetAvLst()) {
			for (final CTGeomGuide gd : properties.getPrstGeom().getAvLst().getGdList()) {
				// The guide reads gd at call time rather than copying its name and formula.
				guides.add(new ShapeGuide() {
					@Override
					public String getName() {
						return gd.getName();
					}

					@Override
					public String getFormula() {
						return gd.getFmla();
					}
				});
			}
		}
		return guides;
	}

	@Override
	public LineEnds getLineEnds() {
		// A new BasicLineStyle is built on each call; null when spPr has no ln.
		return properties.isSetLn() ? new BasicLineStyle(properties.getLn(), themeRes) : null;
	}

	/**
	 * Takes the size of the rectangle the geometry is built for.
	 */
	@Override
	public void setOffset(double width, double height) {
		// Both sizes are replaced together, so call this before the size is read.
		this.width = (float) width;
		this.height = (float) height;
	}
}
