package com.solvalio.ib.layout2;

import com.solvalio.ib.layout.LayoutSettings;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

/**
 * Text element for exactly one whitespace character whose box width can be widened by a separately
 * stored extra amount.
 */
public class SpaceItem extends TextLayoutElement {

	private float extraWidth = 0f;

	public SpaceItem(TextLayout layout, AttributedCharacterIterator charItr,
			FontRenderContext context, LayoutSettings lmc) {
		super(layout, charItr, context, lmc);
		// Rejects an iterator spanning more or fewer than one character, or whose first character
		// is not whitespace.
		if (charItr.getEndIndex() - charItr.getBeginIndex() != 1
				|| !Character.isWhitespace(charItr.first()))
			throw new IllegalArgumentException("charItr must only contain a single whitespace character");
	}

	/**
	 * Returns the number of characters in this run.
	 */
	@Override
	public int getCharCount() {
		return 1;
	}

	/**
	 * Replaces rather than adds to the previous extra width.
	 */
	public void setExtraWidth(float extraWidth) {
		this.extraWidth = extraWidth;
	}

	/**
	 * The width of this glyph run.
	 */
	@Override
	public float getBoxWidth() {
		// For example, a base width of 3 with an extra width of 2 gives 5.
		return super.getBoxWidth() + extraWidth;
	}

}
