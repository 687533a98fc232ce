/*
 * Read-only view of one table cell's formatting: sizes as TableWidth, borders as BorderStyle, and
 * flags, spans, alignment and colour. Every getter returns an object type that can hold null,
 * except getRowSpan, which returns a plain int.
 */
package com.solvalio.bb.table.model;

import com.solvalio.font2.Alignment;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.measure.TableWidth;

import java.awt.Color;

public interface CellProperties {
	public static final int MERGE_NONE = 0;
	public static final int MERGE_CONTINUE = 1;
	
	public TableWidth getWidth();
	public TableWidth getTopPadding();
	public TableWidth getLeftPadding();
	public TableWidth getRightPadding();
	public TableWidth getBottomPadding();
	public Integer getGridSpan();
	public Boolean isNoWrap();
	public Boolean isHeader();
	public BorderStyle getTopBorder();
	public BorderStyle getLeftBorder();
	public BorderStyle getBottomBorder();
	public BorderStyle getRightBorder();
	public BorderStyle getInsideHBorder();
	public BorderStyle getInsideVBorder();
	public Alignment.VerticalAlignment getVerticalAlignment();
	public int getRowSpan();
	public Color getBackgroundColor();
}
