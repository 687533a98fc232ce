/*
 * Getter-only description of a cell style: font attribute map, color, four edge borders,
 * alignment, lock flag and style id. getFontStyle returns a FormatSelector, which picks the format
 * part used for a value.
 */
package com.solvalio.sheet;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.text.Alignment;
import com.solvalio.format.FormatSelector;

import java.awt.Color;
import java.text.AttributedCharacterIterator;
import java.util.Map;

public interface CellStyleProvider {
 Map<? extends AttributedCharacterIterator.Attribute, ?> getAttributes();
 Color getColor();
 BorderStyle getLeftBorder();
 BorderStyle getTopBorder();
 BorderStyle getRightBorder();
 BorderStyle getBottomBorder();
 Alignment getFormat();
 FormatSelector getFontStyle();
 boolean isLocked();
 long getStyleId();
}
