/*
 * Keeps one shared FontCacheEntry per Courier face, built once at class load from its name and AWT
 * style.
 */
package com.solvalio.base.font;

import com.solvalio.rb.font.FontCacheEntry;

import java.awt.Font;

/**
 * Metrics of the standard Courier faces, read from their AFM files.
 */
public class CourierFonts {
	public static final FontCacheEntry REGULAR = new FontCacheEntry("Courier", Font.PLAIN, false);
	public static final FontCacheEntry BOLD = new FontCacheEntry("Courier-Bold", Font.BOLD, false);
	public static final FontCacheEntry OBLIQUE = new FontCacheEntry("Courier-Oblique", Font.ITALIC, false);
	/**
	 * Font.BOLD | Font.ITALIC is 1 | 2 = 3, the AWT style for bold italic.
	 */
	public static final FontCacheEntry BOLD_OBLIQUE = new FontCacheEntry("Courier-BoldOblique", Font.BOLD | Font.ITALIC, false);
}
