/*
 * Per-sheet model read during rendering: name, row and column counts with per-index sizes, cell
 * lookup, page setup, merge, hide and lock queries, protection, grid, freeze and print flags,
 * drawings, region bounds and visibility. Size, cell, bounds and margin lookups may throw
 * OfficeException, so callers must handle it.
 */
package com.solvalio.sheet;

import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.HeaderFooter;
import com.solvalio.ooxml.PageSetup;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.ooxml.drawing3.DrawingSource;

import java.awt.geom.Rectangle2D;
import java.util.List;

public interface Worksheet {
 String getName();
 void setName(String name);
 int getRowCount();
 int getColumnCount();
 float getRowHeight(int rowIndex) throws OfficeException;
 float getColumnWidth(int colIndex) throws OfficeException;
 float getDefaultRowHeight(int colIndex);
 
 
 /**
  * Takes the row index first, then the column index.
  */
 CellData getCell(int rowIndex, int colIndex) throws OfficeException;
 MarginProvider getMergedRanges();
 PageSetup getPageSetup();
 CellRangeProvider getCellRange(int ref, int index);
 boolean isRowHidden(int ref, int index);
 boolean isColumnHidden(int ref, int index);
 
 
 boolean isProtected();
 boolean isGridVisible();
 boolean isFrozen();
 float getDefaultColumnWidth() throws OfficeException;
 float getDefaultRowSpacing() throws OfficeException;
 boolean isCellLocked(int index, int cup);
 boolean isCellHidden(int index, int cup);
 boolean isPrintable();
 
 DrawingSource getDrawingStyle();
 /**
  * Replaces the DrawingSource that getDrawingStyle returns.
  */
 void setDrawingStyle(DrawingSource ds);
 
 /**
  * Takes left, top, right and bottom indexes and returns the rectangle they span.
  */
 Rectangle2D getBounds(int left, int top, int right, int bottom) throws OfficeException;
 DrawingResources getBorderStyle();
 ColorResolver getFillStyle();
 
 void setVisible(boolean isVisible);
 boolean isSelected();
 Workbook getView();
 HeaderFooter getConditionalFormats();
 
 /**
  * Merge ids are returned as boxed Long values in a list.
  */
 List<Long> getMergeIds();
 float getSpacing();
 float getMargin() throws OfficeException;

 
}
