/*
 * Finds paragraph properties by level.
 */
package com.solvalio.drawing.model;

public interface ParagraphLookup {

	/**
	 * Shared lookup that returns null for every level.
	 */
	public static ParagraphLookup EMPTY_LOOKUP = new ParagraphLookup() {
		@Override
		public ParagraphProperties2 getParagraph(int level) {
			return null;
		}
	};

	ParagraphProperties2 getParagraph(int level);
}
