package com.solvalio.base.font;

import com.solvalio.rb.font.FontCacheEntry;

import java.awt.Font;

/**
 * Metrics of the standard Symbol faces, read from their AFM files.
 */
public class SymbolFonts {
	/**
	 * Unlike the Courier, Helvetica and Times entries, this one passes true as the last argument.
	 */
	public static final FontCacheEntry REGULAR = new FontCacheEntry("Symbol", Font.PLAIN, true);
}
