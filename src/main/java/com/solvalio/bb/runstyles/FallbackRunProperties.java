/*
 * Merges a run's own properties with those of the style it is based on. Every getter except
 * getName first asks the XmlRunProperties and asks the based-on RunProperties only when that
 * returns null. The based-on value, which may also be null, is returned as is. The based-on source
 * can be any RunProperties, including another instance of this class, so lookups walk down a chain
 * until some level gives a non-null value. Nothing is cached, and each call reads both sources
 * again. getName ignores both sources and returns the style id given at construction.
 */
package com.solvalio.bb.runstyles;

import java.awt.Color;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.node.InlineNode;

/**
 * Resolves each run property from the direct properties first and falls back
 * to the based-on properties when the direct value is not set.
 */
public class FallbackRunProperties implements ResolvedRunProperties {
	/**
	 * Protected so that subclasses can reach the base source; it is never null after construction.
	 */
	protected RunProperties basedOn;
	private XmlRunProperties direct;
	/**
	 * Not checked for null; getName returns it unchanged.
	 */
	private String styleId;

	/**
	 * The null checks run in order, so when both sources are null the error names the based-on
	 * one; styleId is stored before either check.
	 */
	public FallbackRunProperties(String styleId, RunProperties basedOn, XmlRunProperties direct) {
		this.styleId = styleId;
		if (basedOn == null)
			throw new IllegalArgumentException("RunPropertiesI basedOn paramter can not be null."); 

		this.basedOn = basedOn;

		if (direct == null)
			throw new IllegalArgumentException("RunProperties paramter can not be null."); 

		this.direct = direct;

	}

	/**
	 * A direct size hides the based-on size entirely: direct 24 and base 20 give 24, and the base
	 * 20 comes through only when the run has no size of its own.
	 */
	@Override
	public Measure getFontSize() {
		Measure fontSize = direct.getFontSize();

		if (fontSize == null)
			fontSize = basedOn.getFontSize();

		return fontSize;
	}

	@Override
	public Measure getComplexFontSize() {
		Measure complexFontSize = direct.getComplexFontSize();

		if (complexFontSize == null)
			complexFontSize = basedOn.getComplexFontSize();

		return complexFontSize;
	}

	@Override
	public RunColorHolder getColorInfo() {
		RunColorHolder chi = direct.getColorInfo();

		if (chi == null)
			chi = basedOn.getColorInfo();

		return chi;
	}

	@Override
	public String getAsciiFontName() {
		String asciiFontName = direct.getAsciiFontName();

		if (asciiFontName == null)
			asciiFontName = basedOn.getAsciiFontName();

		return asciiFontName;
	}

	@Override
	public String getHAnsiFontName() {
		String hansiFontName = direct.getHAnsiFontName();

		if (hansiFontName == null)
			hansiFontName = basedOn.getHAnsiFontName();

		return hansiFontName;
	}

	@Override
	public String getEastAsiaFontName() {
		String eastAsiaFontName = direct.getEastAsiaFontName();

		if (eastAsiaFontName == null)
			eastAsiaFontName = basedOn.getEastAsiaFontName();

		return eastAsiaFontName;
	}

	@Override
	public String getComplexFontName() {
		String complexFontName = direct.getComplexFontName();

		if (complexFontName == null)
			complexFontName = basedOn.getComplexFontName();

		return complexFontName;
	}

	@Override
	public FontHint getFontHint() {
		FontHint fontHint = direct.getFontHint();

		if (fontHint == null)
			fontHint = basedOn.getFontHint();

		return fontHint;
	}

	/**
	 * Only null triggers the fallback, so an explicit false in the run overrides a based-on true.
	 */
	@Override
	public Boolean isBold() {
		Boolean bold = direct.isBold();

		if (bold == null)
			bold = basedOn.isBold();

		return bold;
	}

	@Override
	public Boolean isItalic() {
		Boolean italic = direct.isItalic();

		if (italic == null)
			italic = basedOn.isItalic();

		return italic;
	}

	@Override
	public Boolean isUnderlined() {
		Boolean underlined = direct.isUnderlined();

		if (underlined == null)
			underlined = basedOn.isUnderlined();

		return underlined;
	}

	/**
	 * Returns the constructor's styleId, not the run style read from the direct properties.
	 */
	@Override
	public String getName() {
		return styleId;
	}

	@Override
	public Integer getTextScale() {
		Integer textScale = direct.getTextScale();

		if (textScale == null)
			textScale = basedOn.getTextScale();

		return textScale;
	}

	@Override
	public Color getRunShadingColor() {
		Color shading = direct.getRunShadingColor();

		if (shading == null)
			shading = basedOn.getRunShadingColor();

		return shading;
	}

	/**
	 * The direct source returns an empty node rather than null for a border set to nothing, and
	 * that non-null node stops the fallback, so the based-on border is not used.
	 */
	@Override
	public InlineNode getRunBorder() {
		InlineNode border = direct.getRunBorder();

		if (border == null)
			border = basedOn.getRunBorder();

		return border;
	}

	@Override
	public Color getHighlightColor() {
		Color highlight = direct.getHighlightColor();

		if (highlight == null)
			highlight = basedOn.getHighlightColor();

		return highlight;
	}

	@Override
	public Boolean isAllCaps() {
		Boolean allCaps = direct.isAllCaps();

		if (allCaps == null)
			allCaps = basedOn.isAllCaps();

		return allCaps;
	}

	@Override
	public Boolean isSmallCaps() {
		Boolean smallCaps = direct.isSmallCaps();

		if (smallCaps == null)
			smallCaps = basedOn.isSmallCaps();

		return smallCaps;
	}

	@Override
	public Boolean isSuperscript() {
		Boolean superscript = direct.isSuperscript();

		if (superscript == null)
			superscript = basedOn.isSuperscript();

		return superscript;
	}

	@Override
	public Boolean isSubscript() {
		Boolean subscript = direct.isSubscript();

		if (subscript == null)
			subscript = basedOn.isSubscript();

		return subscript;
	}

	@Override
	public Boolean isStrike() {
		Boolean strike = direct.isStrike();

		if (strike == null)
			strike = basedOn.isStrike();

		return strike;
	}

	@Override
	public Float getCharacterSpacing() {
		// A direct spacing of 0 is non-null, so it overrides any based-on spacing.
		Float cs = direct.getCharacterSpacing();

		if (cs == null)
			cs = basedOn.getCharacterSpacing();

		return cs;
	}

	@Override
	public Boolean isRightToLeft() {
		Boolean rtl = direct.isRightToLeft();

		if (rtl == null)
			rtl = basedOn.isRightToLeft();

		return rtl;
	}

	@Override
	public Boolean isComplexScript() {
		Boolean complexScript = direct.isComplexScript();

		if (complexScript == null)
			complexScript = basedOn.isComplexScript();

		return complexScript;
	}

	@Override
	public Boolean isHiddenText() {
		Boolean hidden = direct.isHiddenText();

		if (hidden == null)
			hidden = basedOn.isHiddenText();

		return hidden;
	}

	@Override
	public Integer getPosition() {
		Integer position = direct.getPosition();

		if (position == null)
			position = basedOn.getPosition();

		return position;
	}

	@Override
	public Boolean isOutline() {
		Boolean outline = direct.isOutline();

		if (outline == null)
			outline = basedOn.isOutline();

		return outline;
	}
}
