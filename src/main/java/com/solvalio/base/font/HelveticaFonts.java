/*
 * Keeps one shared FontCacheEntry per Helvetica face; all four pass false last and differ only by
 * name and style.
 */
package com.solvalio.base.font;

import com.solvalio.rb.font.FontCacheEntry;

import java.awt.Font;

/**
 * Metrics of the standard Helvetica faces, read from their AFM files.
 */
public class HelveticaFonts {
	public static final FontCacheEntry REGULAR = new FontCacheEntry("Helvetica", Font.PLAIN, false);
	public static final FontCacheEntry BOLD = new FontCacheEntry("Helvetica-Bold", Font.BOLD, false);
	/**
	 * The oblique face maps to Font.ITALIC, as AWT style flags have no oblique value.
	 */
	public static final FontCacheEntry OBLIQUE = new FontCacheEntry("Helvetica-Oblique", Font.ITALIC, false);
	public static final FontCacheEntry BOLD_OBLIQUE = new FontCacheEntry("Helvetica-BoldOblique", Font.BOLD | Font.ITALIC, false);
}
