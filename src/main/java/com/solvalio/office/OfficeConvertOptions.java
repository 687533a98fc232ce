package com.solvalio.office;

import java.util.HashMap;
import java.util.Map;

/**
 * Options shared by the Word, Excel and PowerPoint conversions: font embedding, the fallback font
 * file and user font substitutions.
 */
public class OfficeConvertOptions {

	/**
	 * Fonts are embedded unless this is switched off.
	 */
	private boolean embedFonts = true;
	private String fallbackFontPath = null;
	private int maxUndefinedGlyphCountAllowed = -1;
	/**
	 * Keys are matched exactly, so "Arial" and "arial" are separate entries.
	 */
	private Map<String, SubstituteFontRecord> substituteFonts = new HashMap<String, SubstituteFontRecord>();

	public boolean getEmbedFonts() {
		return embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	/**
	 * Path of the font file used when no system font matches a document font; null for none.
	 */
	public String getFallbackFontPath() {
		return fallbackFontPath;
	}

	public void setFallbackFontPath(String fallbackFontPath) {
		this.fallbackFontPath = fallbackFontPath;
	}

	/**
	 * How many characters the fallback font may lack before conversion fails; a negative value
	 * turns the coverage check off, so the fallback font is always embedded.
	 */
	public int getMaxUndefinedGlyphCountAllowed() {
		return maxUndefinedGlyphCountAllowed;
	}

	public void setMaxUndefinedGlyphCountAllowed(int maxUndefinedGlyphCountAllowed) {
		this.maxUndefinedGlyphCountAllowed = maxUndefinedGlyphCountAllowed;
	}

	/**
	 * Replaces the document font fontName by the font family substituteFontFamily. When
	 * preferSubstitute is false the substitute is only used if fontName is not found; when true
	 * it is used even where fontName is installed. A later call for the same font name wins.
	 */
	public void setFontSubstitute(String fontName, String substituteFontFamily, boolean preferSubstitute) {
		substituteFonts.put(fontName, new SubstituteFontRecord(substituteFontFamily, preferSubstitute));
	}

	/**
	 * The live map of substitutions keyed by document font name.
	 */
	public Map<String, SubstituteFontRecord> getSubstituteFontsMap() {
		return substituteFonts;
	}

	/**
	 * One user substitution: the family to use and whether it is preferred over an installed
	 * original.
	 */
	public static class SubstituteFontRecord {
		/**
		 * Both fields are final; a change of substitution goes through setFontSubstitute, which
		 * replaces the whole record.
		 */
		private final String substituteFontFamily;
		private final boolean substitutePreferred;

		public SubstituteFontRecord(String substituteFontFamily, boolean substitutePreferred) {
			this.substituteFontFamily = substituteFontFamily;
			this.substitutePreferred = substitutePreferred;
		}

		public String getSubstituteFontFamily() {
			return substituteFontFamily;
		}

		public boolean isSubstitutePreferred() {
			return substitutePreferred;
		}
	}
}
