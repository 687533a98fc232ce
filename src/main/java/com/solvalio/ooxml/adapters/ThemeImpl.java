/*
 * Exposes a workbook theme's color scheme by wrapping its clrScheme in a ThemeColorSchemeAdapter;
 * a theme without theme elements or without a clrScheme gives null.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ColorScheme;
import com.solvalio.ooxml.ThemeInfo;

import org.docx4j.dml.BaseStyles;
import org.docx4j.dml.Theme;

/**
 * Wraps the theme part of a workbook.
 */
public class ThemeImpl implements ThemeInfo {

	private Theme theme;

	public ThemeImpl(Theme theme) {
		this.theme = theme;
	}

	@Override
	public ColorScheme getColorScheme() {
		BaseStyles elements = theme.getThemeElements();
		if (elements != null && elements.getClrScheme() != null) {
			return new ThemeColorSchemeAdapter(elements.getClrScheme());
		}
		return null;
	}
}
