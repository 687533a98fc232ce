/*
 * Declares how plain and merged cell formats are built; every factory is itself a TableFormat and
 * returns TableFormat values.
 */
package com.solvalio.bb.table.model;

public interface CellFactory extends TableFormat {
	public TableFormat createCell(int isLeftCell, int isTopCell, Integer cellWidth, TableLook style);
	public TableFormat createMergedCell(int isLeftCell, int mergeTopIndex, Integer height, int startIndex, int endIndex, Integer startWidth, TableLook style);
}
