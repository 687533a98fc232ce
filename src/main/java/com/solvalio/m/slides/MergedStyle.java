/*
 * Layers two paragraph property sets so each getter returns the primary's value and asks the
 * fallback only when the primary yields null. Character properties are merged one level deeper
 * through FallbackProperties, while the indent comes from the primary alone. Both sets must be
 * non-null, since each getter dereferences them without checks.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.bb.text.Alignment;
import com.solvalio.presentation.render.model.SpacingValue;

public class MergedStyle implements ParagraphProperties2
{

	/**
	 * Values from primary win and fallback is consulted only for null results, so the order of the
	 * constructor arguments matters.
	 */
	private ParagraphProperties2 primary;
	private ParagraphProperties2 fallback;

	public MergedStyle (ParagraphProperties2 primary, ParagraphProperties2 fallback)
	{
		this.primary = primary;
		this.fallback = fallback;
	}

	@Override
	public Alignment getFormat ()
	{
		Alignment val = primary.getFormat ();
		return (val != null) ? val : fallback.getFormat ();
	}

	@Override
	public ValueLookup getLookup ()
	{
		ValueLookup lookup = primary.getLookup ();
		return (lookup != null) ? lookup : fallback.getLookup ();
	}

	@Override
	public int getIndent ()
	{
		// An int cannot signal absence, so the fallback's indent is never used, even when the
		// primary's indent is zero.
		return primary.getIndent ();
	}

	@Override
	public TextProperties getCharProps ()
	{
		TextProperties runProps = primary.getCharProps ();
		TextProperties defaultProps = fallback.getCharProps ();
		// Instead of picking one object, both character property sets are combined, so a primary
		// that sets only some attributes still inherits the rest from the fallback; a lone
		// non-null side is returned as is.
		if (runProps == null)
			return defaultProps;

		if (defaultProps == null)
			return runProps;

		return new FallbackProperties (runProps, defaultProps);
	}

	@Override
	public TextProperties getParaProps ()
	{
		TextProperties val = primary.getParaProps ();
		return (val != null) ? val : fallback.getParaProps ();
	}

	@Override
	public Float getSpaceAfter ()
	{
		Float val = primary.getSpaceAfter ();
		return (val != null) ? val : fallback.getSpaceAfter ();
	}

	@Override
	public Boolean isKeepTogether ()
	{
		Boolean val = primary.isKeepTogether ();
		return (val != null) ? val : fallback.isKeepTogether ();
	}

	@Override
	public Float getSpaceBefore ()
	{
		Float val = primary.getSpaceBefore ();
		return (val != null) ? val : fallback.getSpaceBefore ();
	}

	@Override
	public Float getLineSpacing ()
	{
		Float val = primary.getLineSpacing ();
		return (val != null) ? val : fallback.getLineSpacing ();
	}

	@Override
	public SpacingValue getBorderLeft ()
	{
		SpacingValue val = primary.getBorderLeft ();
		return (val != null) ? val : fallback.getBorderLeft ();
	}

	@Override
	public SpacingValue getBorderRight ()
	{
		SpacingValue val = primary.getBorderRight ();
		return (val != null) ? val : fallback.getBorderRight ();
	}
}
