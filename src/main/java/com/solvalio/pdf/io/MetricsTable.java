package com.solvalio.pdf.io;

/**
 * Glyph metrics table of a Type 1 / CFF font program (created when the font header has been read).
 */
public class MetricsTable {
	/**
	 * Takes no arguments; the table is created empty and keeps no state.
	 */
	public MetricsTable() {
	}
}
