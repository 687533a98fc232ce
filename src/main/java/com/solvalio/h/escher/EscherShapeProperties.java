/*
 * Answers shape queries from a wrapped shape container. Visibility and closure come from flag bits
 * of its shape record, and fill and stroke width come from the first option record that holds the
 * wanted property.
 */
package com.solvalio.h.escher;

import com.solvalio.shapes.ShapeInfo;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.util.Units;
import com.solvalio.word.reader.shape.ShapeContainer;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class EscherShapeProperties implements ShapeInfo {

	private ShapeContainer shapeContainer;

	public EscherShapeProperties(ShapeContainer shapeContainer) {
		this.shapeContainer = shapeContainer;
	}

	@Override
	public Rectangle2D getBounds() {
		return null;
	}

	@Override
	public boolean isVisible() {
		EscherSpRecord sp = shapeContainer.getSpRecord();
		// A missing shape record counts as not visible, and isClosed below follows the same rule.
		return sp != null && (sp.getFlags() & 0x40) != 0;
	}

	@Override
	public boolean isClosed() {
		EscherSpRecord sp = shapeContainer.getSpRecord();
		return sp != null && (sp.getFlags() & 0x80) != 0;
	}

	@Override
	public boolean isFilled() {
		List<?> records = shapeContainer.getOpts();
		for (Object object : records) {
			EscherOptRecord oRec = (EscherOptRecord) object;
			EscherSimpleProperty prop = (EscherSimpleProperty) oRec.lookup(465);
			if (prop != null) {
				// The first record holding the property decides, and later records are not
				// checked; the shape counts as filled only for value 5.
				return prop.getPropertyValue() == 5;
			}
		}
		return false;
	}

	@Override
	public double getStrokeWidth() {
		List<?> records = shapeContainer.getOpts();
		for (Object object : records) {
			EscherOptRecord oRec = (EscherOptRecord) object;
			EscherSimpleProperty prop = (EscherSimpleProperty) oRec.lookup(459);
			if (prop != null) {
				int val = prop.getPropertyValue();
				// Converts EMU to points, so 25400 becomes 2.0; with no matching property the
				// width is 0.
				return val / (double) Units.EMU_PER_POINT;
			}
		}
		return 0;
	}
}
