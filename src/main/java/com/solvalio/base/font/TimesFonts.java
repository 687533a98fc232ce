/*
 * Keeps one shared FontCacheEntry per Times face, each built once at class load with false as last
 * argument.
 */
package com.solvalio.base.font;

import com.solvalio.rb.font.FontCacheEntry;

import java.awt.Font;

/**
 * Metrics of the standard Times faces, read from their AFM files.
 */
public class TimesFonts {
	/**
	 * The regular face is named Times-Roman and uses Font.PLAIN, style value 0.
	 */
	public static final FontCacheEntry ROMAN = new FontCacheEntry("Times-Roman", Font.PLAIN, false);
	public static final FontCacheEntry BOLD = new FontCacheEntry("Times-Bold", Font.BOLD, false);
	public static final FontCacheEntry ITALIC = new FontCacheEntry("Times-Italic", Font.ITALIC, false);
	public static final FontCacheEntry BOLD_ITALIC = new FontCacheEntry("Times-BoldItalic", Font.BOLD | Font.ITALIC, false);
}
