/*
 * Bundle of style parts: position, fill, style group, content group, resolver and appearance. A
 * null part means it is missing, as EMPTY and FallbackStyle treat it.
 */
package com.solvalio.drawing.model;

public interface StyleSet {

	Positioning getPosition();

	FillStyle getFill();

	StyleGroup getStyleGroup();

	ContentGroup getContentGroup();

	NameResolver getResolver();

	Appearance getAppearance();

	/**
	 * Shared instance whose six getters all return null, so when used as a FallbackStyle fallback,
	 * missing parts stay null.
	 */
	public static StyleSet EMPTY = new StyleSet() {
		@Override
		public ContentGroup getContentGroup() {
			return null;
		}

		@Override
		public FillStyle getFill() {
			return null;
		}

		@Override
		public Appearance getAppearance() {
			return null;
		}

		@Override
		public Positioning getPosition() {
			return null;
		}

		@Override
		public StyleGroup getStyleGroup() {
			return null;
		}

		@Override
		public NameResolver getResolver() {
			return null;
		}

	};
	
}
