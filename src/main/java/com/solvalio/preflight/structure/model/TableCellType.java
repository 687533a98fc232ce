/*
 * Enumerates table parts: data and header cells, rows, header, footer, body and the table itself.
 */
package com.solvalio.preflight.structure.model;

public enum TableCellType {
	TableDataCell,
	TableHeaderCell,
	TableRow,
	TableHeader,
	TableFooter,
	TableBody,
	Table
}
