/*
 * Reads a WordprocessingML border element as a line style for inline layout, converting its size,
 * spacing and colour afresh on every call instead of caching them.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.font2.ColorConverter;
import com.solvalio.ib.text.layout.ImageSource;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import com.solvalio.layout.LineStyle;
import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.bb.text.node.InlineNode;

import java.awt.Color;
import java.math.BigInteger;

public class BorderStyle extends LineStyle implements InlineNode {
	private CTBorder border;

	public BorderStyle(CTBorder border) {
		this.border = border;
	}
	
	@Override
	public LineStyle getMetrics() {
		return this;
	}

	@Override
	public float getLineWidth() {
		// Example: an sz of 12 gives 12 / 8 = 1.5. An unset or null size gives 0.
		if (border.isSetSz()) {
			BigInteger width = border.getSz();
			if (width != null) {
				// border size is given in eighths of a point
				return width.intValue() / 8f; 
			}
		} 
		
		return 0f;
	}

	@Override
	public float getDashOffset() {
		// An unset or null space gives 0; otherwise the raw integer is returned without scaling.
		if (border.isSetSpace()) {
			BigInteger dOffset = border.getSpace();
			if (dOffset != null) {
				return dOffset.intValue();
			}
		} 
		
		return 0f;
	}

	@Override
	public Color getLineColor() {
		
		// A border without a colour attribute is drawn in black.
		if (border.isSetColor()) {
			RunColorHolder attr = ColorConverter.toColorHolder(border.xgetColor());
			if (attr.isEnabled()) {
				return Color.BLACK;
			} else {
				return attr.getColor();
			}
		} else {
			return Color.BLACK;
		}
	}

	@Override
	public ImageSource createLayoutSource() {
		return new ImageSource(this);
	}

	@Override
	public boolean isSameAs(InlineNode state) {
		if (state == null) {
			return false;
		}
		
		// The same instance matches at once. Otherwise the two styles are compared through
		// equalsStyle on their metrics, and null never matches.
		if (state == this) {
			return true;
		}

		LineStyle o = getMetrics();
		return o.equalsStyle(state.getMetrics());
	}
	
}
