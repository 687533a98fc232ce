/*
 * Exposes a DrawingML line's fill and width through the BulletStyle interface.
 */
package com.solvalio.drawing.dml;

import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTSolidColorFillProperties;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;

public class LineFormat implements BulletStyle {
	private CTLineProperties lineProps;

	public LineFormat(CTLineProperties lineProps) {
		this.lineProps = lineProps;
	}

	@Override
	public Marker getFill() {
		// noFill takes precedence over solidFill, and any other kind of fill gives null.
		if (lineProps.getNoFill() != null) {
			return new NullDrawingElement();
		}

		CTSolidColorFillProperties solidfill = lineProps.getSolidFill();
		if (solidfill != null) {
			return new SolidColorFill(solidfill);
		}
		return null;
	}

	/**
	 * w is in EMUs, at 12700 per point, so 9525 gives 0.75 pt. When w is absent the width also
	 * defaults to 0.75 pt.
	 */
	@Override
	public float getWidth() {
		Integer width = lineProps.getW();
		if (width != null) {
			// EMU to points
			return ((float) width) / 12700f;
		}
		return 0.75f;
	}

	@Override
	public int getLineType() {
		return 1;
	}

}
