package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.text.TextEdge;
import com.solvalio.font2.ColorConverter;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;

import java.awt.Color;
import java.math.BigInteger;

import com.solvalio.bb.runstyles.RunColorHolder;

/**
 * Wraps one border element; any side whose border counts as none gives width 0, spacing 0 and a
 * null color.
 */
public class ParagraphBorder extends TextEdge {
	private CTBorder border;
	private EdgeSide side;

	public ParagraphBorder(CTBorder border, EdgeSide side) {
		this.border = border;
		this.side = side;
	}
	

	/**
	 * A border is drawn only when it is not nil and its val is present and neither nil nor none.
	 */
	private boolean isNoBorder() {
		if ( !border.isNil() ) {
			STBorder.Enum val = border.getVal();
			if ( val != null ) {
				switch ( val.intValue() ) {
					case STBorder.INT_NIL : 
					case STBorder.INT_NONE: 
						return true;

					default:
						return false;
				}
			} else {
				// Without a value, no border is drawn.
				return true;
			}
		} else {
			// A nil border is not drawn.
			return true;
		}
	}
	
	/**
	 * Return the width of the text edge in points (1/72ths inch).
	 */
	@Override
	public float getLineWidth() {
		if ( !isNoBorder() ) {
			BigInteger sz = border.getSz();
			if ( sz != null ) {
				// sz is in eighths of a point, so sz 4 gives 0.5 pt and sz 12 gives 1.5 pt.
				return sz.intValue() / 8.0F;
			}
		}
			
			return 0;
	}
	
	/**
	 * Return the spacing of the text edge in points (1/72ths inch).
	 */
	@Override
	public float getDashOffset() {
		if ( !isNoBorder() ) {
			BigInteger space = border.getSpace();
			if ( space != null ) {
				// space is used as points as it stands, with no scaling.
				return space.intValue();
			}
		}
		
		return 0;
	}
	
	/**
	 * Return the edge side that this border will be place upon.
	 */
	@Override
	public EdgeSide getSide() {
		return side;
	}
	
	/**
	 * Return the color of this border.
	 */
	@Override
	public Color getLineColor() {
		if (! isNoBorder() ) {
			
			if (border.isSetColor()) {
				RunColorHolder processed = ColorConverter.toColorHolder(border.xgetColor());
				// An enabled holder maps to black; a border with no color attribute is also black.
				if (processed.isEnabled()) {
					return Color.BLACK;
				} else {
					return processed.getColor();
				}
			} else {
				return Color.BLACK;
			}
		}
		
		return null;
	}
}
