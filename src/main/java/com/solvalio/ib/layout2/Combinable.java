/*
 * Contract for border pieces that merge with each other, grow by a segment or chain, and paint
 * themselves.
 */
package com.solvalio.ib.layout2;

import java.awt.Graphics2D;

public interface Combinable {
public static enum LineSpacing {Single, Double};
	
	Combinable merge(Combinable other);
	void paint(Graphics2D g);
	Combinable prepend(LineBorder segment);
	Combinable concat(PathChain other);
	
}
