package com.solvalio.layout2;

import com.solvalio.layout.Element2;

import java.awt.font.FontRenderContext;

/**
 * A column whose preferred width follows the box height of a base column.
 *
 */
public class MinimumWidthElement extends Column {

	private Column base;

	public MinimumWidthElement(FontRenderContext frc, Element2 e, Column b) {
		super(frc, e);
		base = b;
	}

	@Override
	public float getMaxWidth() {
		// The width follows the base column but never drops below the configured minimum, e.g.
		// margin 10 plus height 50 against minimum 100 gives 100.
		return Math.max(config.getMargins().getLeading() + base.getBoxHeight(), config.getMargins().getHeight());
	}

}
