/*
 * Answers theme lookups for the renderer. Scheme color names map to the theme's color slots, and
 * font ids such as +mj-lt map to typefaces in the major or minor font collection. Each lookup
 * walks down from themeElements and returns null, or falls back, when a level is missing. Font
 * fallbacks go to the major Latin typeface, then to Calibri.
 */
package com.solvalio.drawing.dml;

import com.solvalio.ooxml.ColorSpec;
import com.solvalio.ooxml.adapters.ColorAdapter;
import com.solvalio.ooxml.drawing.SchemeColor;
import org.docx4j.dml.BaseStyles;
import org.docx4j.dml.CTColor;
import org.docx4j.dml.CTColorScheme;
import org.docx4j.dml.FontCollection;
import org.docx4j.dml.Theme;
import org.docx4j.dml.TextFont;
import com.solvalio.presentation.render.model.PartResolver;

public class ThemeResolver implements PartResolver {
	private Theme themeSheet;

	/**
	 * Create a resolver for a theme
	 * 
	 * @param themeSheet
	 *            The theme to resolve against.
	 */
	public ThemeResolver(Theme themeSheet) {
		this.themeSheet = themeSheet;
	}

	@Override
	public ColorSpec getSchemeColor(String schemeIdVal) {
		// Missing theme elements or a missing color scheme give null before the name is parsed.
		BaseStyles themeElements = themeSheet.getThemeElements();
		if (themeElements == null) {
			return null;
		}

		CTColorScheme clrScheme = themeElements.getClrScheme();
		if (clrScheme == null) {
			return null;
		}

		SchemeColor scheme = SchemeColor.valueOf(schemeIdVal);
		if (scheme == null) {
			return null;
		}

		// Several scheme names share one slot, for example both lt2 and bg2 read lt2.
		switch (scheme) {
		// Text colors read the dark slots and background colors read the light slots. A name with
		// no case here falls through to null.
		case tx1:
		case dk1:
			return toColor(clrScheme.getDk1());
		case bg1:
		case lt1:
			return toColor(clrScheme.getLt1());
		case dk2:
		case tx2:
			return toColor(clrScheme.getDk2());
		case bg2:
		case lt2:
			return toColor(clrScheme.getLt2());

		case accent1:
			return toColor(clrScheme.getAccent1());
		case accent2:
			return toColor(clrScheme.getAccent2());
		case accent3:
			return toColor(clrScheme.getAccent3());
		case accent4:
			return toColor(clrScheme.getAccent4());
		case accent5:
			return toColor(clrScheme.getAccent5());
		case accent6:
			return toColor(clrScheme.getAccent6());

		case hlink:
			return toColor(clrScheme.getHlink());
		case folHlink:
			return toColor(clrScheme.getFolHlink());
		}

		return null;
	}

	/**
	 * Wrap the given color. If color is null, null will be returned.
	 */
	private ColorSpec toColor(CTColor color) {
		if (color != null) {
			return new ColorAdapter(color);
		}
		return null;
	}
	
	/**
	 * Null when the theme has no elements or no font scheme; getMinorFontCollection does the same
	 * for the minor set.
	 */
	private FontCollection getMajorFontCollection() {
		BaseStyles themeElements = themeSheet.getThemeElements();
		if (themeElements != null) {
			org.docx4j.dml.BaseStyles.FontScheme fontScheme = themeElements.getFontScheme();
			if (fontScheme != null) {
				return fontScheme.getMajorFont();
			}
		}
		return null;
	}

	private FontCollection getMinorFontCollection() {
		BaseStyles themeElements = themeSheet.getThemeElements();
		if (themeElements != null) {
			org.docx4j.dml.BaseStyles.FontScheme fontScheme = themeElements.getFontScheme();
			if (fontScheme != null) {
				return fontScheme.getMinorFont();
			}
		}
		return null;
	}

	@Override
	public String resolveFont(String fontId) {
		// Only six-character ids are parsed. Characters 1 and 2 pick the set and characters 4 and
		// 5 pick the script, while characters 0 and 3 are not checked. For +mn-ea, mn picks the
		// minor collection and ea picks its East Asian font.
		if (fontId != null && fontId.length() == 6) {
			FontCollection fontCollection = null;
			String set = fontId.substring(1,3);
			if (set.equals("mj")) {
				fontCollection = getMajorFontCollection();
			} else if (set.equals("mn")) {
				fontCollection = getMinorFontCollection();
			}
			
			// An unknown set, a missing script font or an empty typeface all fall back to
			// getDefaultFont rather than returning null.
			if (fontCollection == null) {
				return getDefaultFont();
			}
			
			String locale = fontId.substring(4, 6);
			TextFont textFont  = null;
			if (locale.equals("lt")) {
				textFont = fontCollection.getLatin();
			} else if (locale.equals("ea")) {
				textFont = fontCollection.getEa();
			} else if (locale.equals("cs")) {
				textFont = fontCollection.getCs();
			}
			
			if (textFont == null) {
				return getDefaultFont();
			}
			
			String typeface = textFont.getTypeface();
			if (typeface == null || typeface.length() == 0) {
				return getDefaultFont();
			}
			
			return typeface;
		}
		// Any other id, including a literal typeface name such as Arial, also gives the default
		// font.
		return getDefaultFont();
	}

	/**
	 * Uses the major Latin typeface when it is present and non-empty, otherwise Calibri, so the
	 * result is never null or empty.
	 */
	private String getDefaultFont() {
		FontCollection fontCollection = getMajorFontCollection();
		if (fontCollection != null) {
			TextFont latin = fontCollection.getLatin();
			if (latin != null) {
				String typeface = latin.getTypeface();
				if (typeface != null && typeface.length() > 0) {
					return typeface;
				}
			}
		}
		return "Calibri";
	}	

}
