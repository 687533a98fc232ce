/*
 * Resolves a shape style's line and fill colors once, at construction. Each of lnRef and fillRef
 * yields a color only when its index is positive and it names a scheme color. That color is looked
 * up in the theme and optionally darkened by its first shade. Anything else leaves that color null
 * for the getters.
 */
package com.solvalio.ooxml.drawing2;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.ooxml.drawing.ShapeStyleColorSource;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveFixedPercentage;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTStyleMatrixReference;
import org.openxmlformats.schemas.drawingml.x2006.main.STSchemeColorVal;

import java.awt.Color;
import java.util.List;

public class ShapeStyleColors implements ShapeStyleColorSource {
	private Color lineColor;
	private Color fillColor;
	public ShapeStyleColors(CTShapeStyle xmlStyle, ThemeResolver themeRes) {
		// The line reference result is stored as the line color and the fill reference result as
		// the fill color.
		lineColor = resolveLineColor(xmlStyle, themeRes);
		fillColor = resolveFillColor(xmlStyle, themeRes);
	}
	
	private Color resolveLineColor(CTShapeStyle xmlStyle, ThemeResolver themeRes) {
		CTStyleMatrixReference lnRef = xmlStyle.getLnRef();
		// A negative index also yields null, not only 0.
		if (lnRef == null || lnRef.getIdx() <= 0) {
			/*
			 * Color source is optional, and idx value of 0 indicates no color
			 */
			return null;
		}
		
		CTSchemeColor schemeColor = lnRef.getSchemeClr();
		if (schemeColor == null) {
			/*
			 * Unsupported color scheme
			 */
			return null;
		} 
		
		return resolveSchemeColor(schemeColor, themeRes);
	}
	
	private Color resolveSchemeColor(CTSchemeColor schemeColor, ThemeResolver themeRes) {
		STSchemeColorVal.Enum stColorVal = schemeColor.getVal();
		if (stColorVal == null) {
			return null;
		}
		
		Color rgbColor = null;
		// The scheme enum's integer value is used as the theme code; an unknown code leaves the
		// result null.
		RunColorHolder holder = themeRes.getThemeColorByCode(stColorVal.intValue());
		if (holder != null) {
			List<CTPositiveFixedPercentage> shades = schemeColor.getShadeList();
			if (shades.size() > 0) {
				// Only the first shade counts, and it multiplies each channel, e.g. a 50% shade
				// gives ratio 0.5, so red 200 becomes about 100; other transforms on the scheme
				// color are not applied.
				float ratio = POIXMLUnits.parsePercent(shades.get(0).xgetVal())/100000f;
				Color color = holder.getColor();
				float r = color.getRed()/255f;
				float g = color.getGreen()/255f;
				float b = color.getBlue()/255f;
				rgbColor = new Color(ratio*r, ratio*g, ratio*b);
			} else {
				rgbColor = holder.getColor();
			}
		}
		
		return rgbColor;
	}

	private Color resolveFillColor(CTShapeStyle xmlStyle, ThemeResolver themeRes) {
		CTStyleMatrixReference fillRef = xmlStyle.getFillRef();
		if (fillRef == null || fillRef.getIdx() <= 0) {
			/*
			 * Color source is optional, and idx value of 0 indicates no color
			 */
			return null;
		}
		
		CTSchemeColor schemeColor = fillRef.getSchemeClr();
		if (schemeColor == null) {
			/*
			 * Unsupported color scheme
			 */
			return null;
		} 
		
		return resolveSchemeColor(schemeColor, themeRes);
	}

	@Override
	public Color getLineColor() {
		return lineColor;
	}

	@Override
	public Color getFillColor() {
		return fillColor;
	}

}
