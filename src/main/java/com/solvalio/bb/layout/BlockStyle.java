/*
 * Read-only view of a block's layout settings: outer and inside borders, widths, alignment and
 * layout flags, indent, rows and frame placement. Only getTableWidth and getColumnWidths declare
 * OfficeException, so callers of those two must handle it.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.office.OfficeException;

import java.util.List;

public interface BlockStyle extends ParagraphNode
{
	/**
	 * Each border is described by its own BorderStyle and may differ from the others.
	 */
	public BorderStyle getOuterBottomBorder();
	public BorderStyle getOuterLeftBorder();
	public BorderStyle getOuterRightBorder();
	public TableWidth getTableWidth() throws OfficeException;
	public BorderStyle getOuterTopBorder();
	public boolean isRightAligned();
	public BorderStyle getInsideHorizontalBorder();
	public BorderStyle getInsideVerticalBorder();
	public boolean isLeftAligned();
	public boolean isFloating();
	public boolean isFixedLayout();
	public float getIndent();
	public List<Float> getColumnWidths() throws OfficeException;
	/**
	 * Each row is a LineSpacingStyle whose getChildren yields the CellStyle cells of that row.
	 */
	public List<? extends LineSpacingStyle> getRows();
	public boolean isRightToLeft();
	public boolean isUnderlined();
	public DocumentContext getDocumentContext();
	public boolean isItalic();
	public FrameMetrics getFrameMetrics();
}
