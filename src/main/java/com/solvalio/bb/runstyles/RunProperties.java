/*
 * Getters for the formatting of a text run: font sizes and names per script, color, bold and
 * italic, decorations, spacing, position and direction. Values are object types so a source can
 * return null for unset, which CascadingRunProperties uses to fall through to its next layer.
 */
package com.solvalio.bb.runstyles;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.node.InlineNode;

import java.awt.Color;

public interface RunProperties {
	Measure getFontSize();

	Measure getComplexFontSize();

	RunColorHolder getColorInfo();

	String getAsciiFontName();

	String getHAnsiFontName();

	String getEastAsiaFontName();

	String getComplexFontName();

	RunProperties.FontHint getFontHint();

	Boolean isBold();

	Boolean isItalic();

	String getName();

	Boolean isUnderlined();

	Integer getTextScale();

	Color getRunShadingColor();

	Color getHighlightColor();

	InlineNode getRunBorder();

	Boolean isAllCaps();

	Boolean isSmallCaps();

	Boolean isSuperscript();

	Boolean isSubscript();

	Boolean isStrike();

	Float getCharacterSpacing();

	Boolean isRightToLeft();

	Boolean isComplexScript();

	Boolean isHiddenText();

	Integer getPosition();

	Boolean isOutline();

	// ------------ Related Classes ------------------
	enum FontHint {
		COMPLEX, HANSI, EASTASIA;
	}

}
