/*
 * Provides a RunProperties in which every property is unset: each getter, getName included,
 * returns null. The class keeps no state, so the shared EMPTY instance can be handed to any
 * caller. FallbackRunProperties needs a non-null based-on source and treats null as "not set
 * here". This object can therefore end such a chain, so that every lookup finishes with null.
 */
package com.solvalio.bb.runstyles;

import java.awt.Color;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.node.InlineNode;

public class EmptyRunProperties2 implements RunProperties {
	/**
	 * Single shared instance; more instances would add nothing, because no instance can differ
	 * from another.
	 */
	public static final EmptyRunProperties2 EMPTY = new EmptyRunProperties2();

	@Override
	public Boolean isHiddenText() {
		return null;
	}

	@Override
	public Measure getFontSize() {
		return null;
	}

	@Override
	public Measure getComplexFontSize() {
		return null;
	}

	@Override
	public RunColorHolder getColorInfo() {
		return null;
	}

	@Override
	public String getAsciiFontName() {
		return null;
	}

	@Override
	public String getHAnsiFontName() {
		return null;
	}

	@Override
	public String getEastAsiaFontName() {
		return null;
	}

	@Override
	public String getComplexFontName() {
		return null;
	}

	@Override
	public FontHint getFontHint() {
		return null;
	}

	@Override
	public Boolean isBold() {
		return null;
	}

	@Override
	public Boolean isItalic() {
		return null;
	}

	@Override
	public Boolean isUnderlined() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Integer getTextScale() {
		return null;
	}

	@Override
	public Color getRunShadingColor() {
		return null;
	}

	@Override
	public InlineNode getRunBorder() {
		return null;
	}

	@Override
	public Color getHighlightColor() {
		return null;
	}

	@Override
	public Boolean isAllCaps() {
		return null;
	}

	@Override
	public Boolean isSuperscript() {
		return null;
	}

	@Override
	public Boolean isSubscript() {
		return null;
	}

	@Override
	public Boolean isStrike() {
		return null;
	}

	@Override
	public Float getCharacterSpacing() {
		return null;
	}

	@Override
	public Boolean isRightToLeft() {
		return null;
	}

	@Override
	public Boolean isComplexScript() {
		return null;
	}

	@Override
	public Boolean isSmallCaps() {
		return null;
	}

	@Override
	public Integer getPosition() {
		return null;
	}

	@Override
	public Boolean isOutline() {
		return null;
	}

}
