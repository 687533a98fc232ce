/*
 * Exposes a range as a start CellRef and an end CellRef.
 */
package com.solvalio.sheet;

public interface CellRangeProvider {
	CellRef getEnd();
	CellRef getStart();
}
