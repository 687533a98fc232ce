package com.solvalio.paging;

import com.solvalio.layout2.LayoutBox;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Represents an object that needs to make use of the
 * page layout engine to paint.
 *
 */
public interface Overlay {

	/**
	 * Items returned here are visited for glyph collection and font substitution before paint is
	 * called.
	 */
	public List<LayoutBox> collectItems();
	public void paint(Graphics2D g);

}
