/*
 * An edge line style tagged with an EdgeSide; sameSide requires both an equal line style and the
 * same side.
 */
package com.solvalio.bb.text;

import com.solvalio.layout.LineStyle;

public abstract class TextEdge extends LineStyle {

	public boolean sameSide(TextEdge edge) {
		if(super.equalsStyle(edge)) {
			if(getSide() == edge.getSide()) {
				return true;
			}
		}
		
		return false;
	}
	
	public static enum EdgeSide {
		TOP,
		BOTTOM,
		LEFT,
		RIGHT,
		BETWEEN;
	}

	public abstract EdgeSide getSide();
}
