package com.solvalio.ooxml;

/**
 * The theme part of a workbook; only its color scheme is used.
 */
public interface ThemeInfo {

	/**
	 * The theme's color scheme, or null when the theme has none.
	 */
	ColorScheme getColorScheme();
}
