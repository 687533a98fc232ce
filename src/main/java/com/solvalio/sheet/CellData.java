/*
 * Getter-only view of one sheet cell: paragraph content, text color, four edge borders, position,
 * merge and lock flags, alignment and style id.
 */
package com.solvalio.sheet;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.text.Alignment;

import java.awt.Color;
import java.util.List;

public interface CellData {
	List<? extends ParagraphNode> getValues();
	Color getTextColor();
	BorderStyle getLeftBorder();
	BorderStyle getTopBorder();
	BorderStyle getRightBorder();
	BorderStyle getBottomBorder();
	/**
	 * The returned CellRef gives the column through getStart and the row through getEnd.
	 */
	CellRef getReference();
	boolean isMerged();
	Alignment getFormat();
	boolean isLocked();
	long getStyleId();
}
