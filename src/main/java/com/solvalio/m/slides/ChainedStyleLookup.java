/*
 * Combines two paragraph lookups level by level. When only one of them has a level, its properties
 * are returned as they are. When both do, they are wrapped in a MergedStyle with the primary
 * first.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.ParagraphProperties2;

public class ChainedStyleLookup implements ParagraphLookup {
	private ParagraphLookup primary, fallback;

	public ChainedStyleLookup(ParagraphLookup primary, ParagraphLookup fallback) {
		this.primary = primary;
		this.fallback = fallback;
	}

	/**
	 * Levels found in both lookups are merged, the primary one first.
	 */
	@Override
	public ParagraphProperties2 getParagraph(int level) {
		// Both lookups are queried for every level, even when the primary alone would settle it.
		ParagraphProperties2 fallbackParagraph = fallback.getParagraph(level);
		ParagraphProperties2 primaryParagraph = primary.getParagraph(level);

		if (primaryParagraph == null) {
			return fallbackParagraph;
		}

		if (fallbackParagraph == null) {
			return primaryParagraph;
		}

		return new MergedStyle(primaryParagraph, fallbackParagraph);
	}
}
