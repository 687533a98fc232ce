package com.solvalio.ib.layout4;

import com.solvalio.ib.layout3.Flowable;
import com.solvalio.bb.text.EdgeSet;

/**
 * A flowable item that also carries borders and left, right and bottom margins.
 */
public interface SectionItem extends Flowable {

	public EdgeSet getBorders();

	public float getLeftIndent();

	public float getRightIndent();
	/**
	 * Indent of the first line relative to the other lines.
	 */
	public float getHangingIndent();
	
	public float getMarginBottom();
}
