/*
 * Combines two style sets so that each getter returns the primary's value, or the fallback's value
 * when the primary's is null.
 */
package com.solvalio.drawing.model;

public class FallbackStyle implements StyleSet {

	/**
	 * Consulted first and must be non-null, because every getter dereferences it without a check.
	 */
	private StyleSet primary;
	/**
	 * Consulted only when the primary returns null, and its result is returned unchanged, even
	 * when that result is null.
	 */
	private StyleSet fallback;
	
	/**
	 * The primary comes first in the argument list and the fallback second.
	 */
	public FallbackStyle(StyleSet primary, StyleSet fallback) {
		this.fallback=fallback;
		this.primary=primary;
	}

	/**
	 * For example, a primary with no position and a fallback that has one yields the fallback's
	 * position.
	 */
	@Override
	public Positioning getPosition() {
		Positioning pos=primary.getPosition();
		if (pos == null)
			pos=fallback.getPosition();
		
		return pos;
	}

	@Override
	public FillStyle getFill() {
		FillStyle fill=primary.getFill();
		return fill != null ? fill : fallback.getFill();
	}

	@Override
	public StyleGroup getStyleGroup() {
		StyleGroup group=primary.getStyleGroup();
		return group != null ? group : fallback.getStyleGroup();
	}

	@Override
	public ContentGroup getContentGroup() {
		ContentGroup cg=primary.getContentGroup();
		return cg != null ? cg : fallback.getContentGroup();
	}
	
	@Override
	public NameResolver getResolver() {
		NameResolver r=primary.getResolver();
		return r != null ? r : fallback.getResolver();
	}

	@Override
	public Appearance getAppearance() {
		Appearance a=primary.getAppearance();
		return a != null ? a : fallback.getAppearance();
	}

}
