/*
 * Gives a renderer for a cell index within a row, and the row's index.
 */
package com.solvalio.sheet;

public interface RowProvider {
 CellRenderer getRowCell(int cell);
 int getRowIndex();

}
