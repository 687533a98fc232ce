/*
 * Maps requested font names to AWT fonts and to the shared StandardFont entries. The standard
 * table is built first, with a fallback AWT font per entry. The alias load then enumerates the
 * installed fonts into several name-keyed lookup maps and attaches matching system fonts to those
 * entries. The ensure methods load each table once under the class lock, and every lookup calls
 * one of them first. findFont resolves a name against the lookup maps, and createFont falls back
 * to a generic serif or sans-serif font chosen from the style suffix and descriptor flags.
 */
package com.solvalio.font3;

import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.render.font.profile.CourierBoldObliqueProfile;
import com.solvalio.render.font.profile.CourierBoldProfile;
import com.solvalio.render.font.profile.CourierObliqueProfile;
import com.solvalio.render.font.profile.CourierProfile;
import com.solvalio.render.font.profile.HelveticaBoldObliqueProfile;
import com.solvalio.render.font.profile.HelveticaBoldProfile;
import com.solvalio.render.font.profile.HelveticaObliqueProfile;
import com.solvalio.render.font.profile.HelveticaProfile;
import com.solvalio.render.font.profile.SymbolProfile;
import com.solvalio.render.font.profile.TimesBoldItalicProfile;
import com.solvalio.render.font.profile.TimesBoldProfile;
import com.solvalio.render.font.profile.TimesItalicProfile;
import com.solvalio.render.font.profile.TimesRomanProfile;
import com.solvalio.render.font.profile.ZapfDingbatsProfile;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FontMappings {
	
	/**
	 * Keyed by lowercase names; stays null until ensureStandardFonts runs. Some keys share one
	 * StandardFont object, so setting a font on one key changes every key that points to it.
	 */
	public static HashMap<String, StandardFont> standardFonts = null;
	/**
	 * Lowercase, space-free alternate names mapped to keys of standardFonts. Being non-null is the
	 * signal that the system fonts have been loaded.
	 */
	private static HashMap<String, String> aliases = null;

	/**
	 * The three lookup maps stay null until ensureAliases runs. They are keyed by the lowercase
	 * font name, the lowercase PostScript name with spaces turned into hyphens, and the lowercase
	 * name with spaces removed.
	 */
	public static Map<String, Font> fontsByName;
	public static Map<String, Font> fontsByPSName;
	public static Map<String, Font> fontsByCompactName;
	// Map from lower case family name of font to actual family name of font.
	// for example helvetica --> Helvetica
	public static Map<String, String> familyNames;
	
	/**
	 * Point size 10 fallback fonts: dialog for courier entries, sans-serif for helvetica, symbol
	 * and zapfdingbats, serif for times.
	 */
	private static Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 10);
	private static Font serifFont = new Font("Serif", Font.PLAIN, 10);
	private static Font dialogFont = new Font("Dialog", Font.PLAIN, 10);
		
	/**
	 * Compared with the text after the first comma in a name such as "helvetica,bold".
	 */
	private final static String BOLD_STYLE = "bold";
	private final static String ITALIC_STYLE = "italic";
	private final static String BOLD_ITALIC_STYLE = "bolditalic";

	/**
	 * Bits tested against FontDescriptor.getFlags() in createFont.
	 */
	private final static int ITALIC_FLAG = 0x0040;
	private final static int SERIF_FLAG = 0x0002;

	/**
	 * Synchronized on the class, so concurrent first callers build the table only once.
	 */
	public synchronized static void ensureStandardFonts() {
		if (standardFonts == null)
			loadStandardFonts();
	}
	
	/**
	 * Loading the aliases also fills the lookup maps and attaches system fonts to the standard
	 * entries.
	 */
	public synchronized static void ensureAliases() {
		if (aliases == null)
			loadSystemFonts();
	}
	
	/**
	 * Returns null until ensureAliases has run.
	 */
	static Map<String, Font> getFontsByName() {
		return fontsByName;
	}
	
	static Map<String, Font> getFontsByPSName() {
		return fontsByPSName;
	}
	
	static Map<String, Font> getFontsByCompactName() {
		return fontsByCompactName;
	}

	/**
	 * Each entry gets its lookup key, a family name, a resource path, a fallback AWT font and a
	 * metrics profile; styled entries derive bold or italic from the same fallback.
	 */
	private static void loadStandardFonts() {
		standardFonts = new HashMap<String, StandardFont>();
		
		standardFonts.put("courier", new StandardFont("courier", "Courier", "/fonts/qc.pfb", dialogFont, CourierProfile.getInstance()));
		standardFonts.put("courier-bold", new StandardFont("courier-bold", "Courier", "/fonts/qcb.pfb", dialogFont.deriveFont(Font.BOLD), CourierBoldProfile.getInstance()));
		standardFonts.put("courier-oblique", new StandardFont("courier-oblique", "Courier", "/fonts/qci.pfb", dialogFont.deriveFont(Font.ITALIC), CourierObliqueProfile.getInstance()));
		standardFonts.put("courier-boldoblique", new StandardFont("courier-boldoblique", "Courier", "/fonts/qcbi.pfb", dialogFont.deriveFont(Font.BOLD | Font.ITALIC), CourierBoldObliqueProfile.getInstance()));
		
		standardFonts.put("helvetica", new StandardFont("helvetica", "Helvetica", "/fonts/qh.pfb", sansSerifFont, HelveticaProfile.getInstance()));
		standardFonts.put("helvetica-bold", new StandardFont("helvetica-bold", "Helvetica", "/fonts/qhb.pfb", sansSerifFont.deriveFont(Font.BOLD), HelveticaBoldProfile.getInstance()));
		standardFonts.put("helvetica-oblique", new StandardFont("helvetica-oblique", "Helvetica", "/fonts/qhi.pfb", sansSerifFont.deriveFont(Font.ITALIC), HelveticaObliqueProfile.getInstance()));
		standardFonts.put("helvetica-boldoblique", new StandardFont("helvetica-boldoblique", "Helvetica", "/fonts/qhbi.pfb", sansSerifFont.deriveFont(Font.BOLD | Font.ITALIC), HelveticaBoldObliqueProfile.getInstance()));
		
		standardFonts.put("times-roman", new StandardFont("times-roman", "Times", "/fonts/qt.pfb", serifFont, TimesRomanProfile.getInstance()));
		standardFonts.put("times-bold", new StandardFont("times-bold", "Times", "/fonts/qtb.pfb", serifFont.deriveFont(Font.BOLD), TimesBoldProfile.getInstance()));
		standardFonts.put("times-italic", new StandardFont("times-italic", "Times", "/fonts/qti.pfb", serifFont.deriveFont(Font.ITALIC), TimesItalicProfile.getInstance()));
		standardFonts.put("times-bolditalic", new StandardFont("times-bolditalic", "Times", "/fonts/qtbi.pfb", serifFont.deriveFont(Font.BOLD | Font.ITALIC), TimesBoldItalicProfile.getInstance()));
		
		standardFonts.put("symbol", new StandardFont("symbol", "Symbol", "/fonts/qsy.pfb", sansSerifFont, SymbolProfile.getInstance()));
		standardFonts.put("zapfdingbats", new StandardFont("zapfdingbats", "Zapf Dingbats", "/fonts/qzd.pfb", sansSerifFont, ZapfDingbatsProfile.getInstance()));
		
		// These extra keys reuse existing objects instead of creating new entries, so a system
		// font set later applies to every spelling.
		standardFonts.put("helvetica,bold", standardFonts.get("helvetica-bold"));
		standardFonts.put("helvetica-italic", standardFonts.get("helvetica-oblique"));
		standardFonts.put("helvetica,italic", standardFonts.get("helvetica-oblique"));
		standardFonts.put("helvetica-bolditalic", standardFonts.get("helvetica-boldoblique"));
		standardFonts.put("helvetica,bolditalic", standardFonts.get("helvetica-boldoblique"));
		standardFonts.put("courier,bold", standardFonts.get("courier-bold"));
		standardFonts.put("courier,italic", standardFonts.get("courier-oblique"));
		standardFonts.put("courier,bolditalic", standardFonts.get("courier-boldoblique"));
	}
	
	/**
	 * Runs only from ensureAliases, already holding the class lock. The reentrant lock lets the
	 * nested ensureStandardFonts call proceed, and the table must exist before the matching loop
	 * below.
	 */
	private static void loadSystemFonts() {
		long t = System.currentTimeMillis();
		
		ensureStandardFonts();
		
		// Created before the try block, so even if font enumeration fails, aliases is non-null and
		// ensureAliases will not retry the load.
		aliases = new HashMap<String, String>();
		aliases.put("timesroman", "times-roman");
		aliases.put("timesnewroman", "times-roman");
		aliases.put("timesnewromanps", "times-roman");
		aliases.put("timesnewromanpsmt", "times-roman");
		aliases.put("timesroman-bold", "times-bold");
		aliases.put("timesnewroman-bold", "times-bold");
		aliases.put("timesnewroman,bold", "times-bold");
		aliases.put("timesnewromanps-bold", "times-bold");
		aliases.put("timesnewromanps-boldmt", "times-bold");
		aliases.put("timesroman-italic", "times-italic");
		aliases.put("timesnewroman-italic", "times-italic");
		aliases.put("timesnewroman,italic", "times-italic");
		aliases.put("timesnewromanps-italic", "times-italic");
		aliases.put("timesnewromanps-italicmt", "times-italic");
		aliases.put("timesroman-bolditalic", "times-bolditalic");
		aliases.put("timesnewroman-bolditalic", "times-bolditalic");
		aliases.put("timesnewroman,bolditalic", "times-bolditalic");
		aliases.put("timesnewromanps-bolditalic", "times-bolditalic");
		aliases.put("timesnewromanps-bolditalicmt", "times-bolditalic");

		aliases.put("arial", "helvetica");
		aliases.put("arialmt", "helvetica");
		aliases.put("arial-bold", "helvetica-bold");
		aliases.put("arial,bold", "helvetica-bold");
		aliases.put("arial-boldmt", "helvetica-bold");
		aliases.put("arial-italic", "helvetica-oblique");
		aliases.put("arial,italic", "helvetica-oblique");
		aliases.put("arial-italicmt", "helvetica-oblique");
		aliases.put("arial-bolditalic", "helvetica-boldoblique");
		aliases.put("arial,bolditalic", "helvetica-boldoblique");
		aliases.put("arial-bolditalicmt", "helvetica-boldoblique");
		
		aliases.put("couriernew", "courier");
		aliases.put("couriernewpsmt", "courier");
		aliases.put("couriernew-bold", "courier-bold");
		aliases.put("couriernew,bold", "courier-bold");
		aliases.put("couriernewps-boldmt", "courier-bold");
		aliases.put("couriernew-italic", "courier-oblique");
		aliases.put("couriernew,italic", "courier-oblique");
		aliases.put("couriernewps-italicmt", "courier-oblique");
		aliases.put("couriernew-bolditalic", "courier-boldoblique");
		aliases.put("couriernew,bolditalic", "courier-boldoblique");
		aliases.put("couriernewps-bolditalicmt", "courier-boldoblique");
		
		aliases.put("symbolmt", "symbol");
		
		aliases.put("zapfdingbatsitc", "zapfdingbats");
		
		// TreeMaps keep the keys sorted. A later font with the same lowercase key replaces an
		// earlier one.
		fontsByName = new TreeMap<String, Font>();
		fontsByPSName = new TreeMap<String, Font>();
		fontsByCompactName = new TreeMap<String, Font>();
		familyNames = new HashMap<String, String>();
		
		try {
			Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
			if (Boolean.valueOf(System.getProperty("solvalio.debug.fontInfo"))){
				System.out.println("GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()");
				for (Font f : allFonts){
					System.out.println("Family: " + f.getFamily() + " :: Name: " + f.getName() + " :: FontName: " + f.getFontName());
				}
			}
			
			// When the default locale is not English, also register the English font names.
			boolean needEnglishFontNameTranslation = !Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
			// Each font is handled in its own try/catch, so one failing font is logged and skipped
			// without stopping the rest.
			for (int i = 0; i < allFonts.length; i++) {
				try {
					String fontName = allFonts[i].getFontName();
					fontsByName.put(fontName.toLowerCase(), allFonts[i]);

					// Only spaces are removed here; for PostScript names spaces become hyphens
					// instead.
					String compactName = fontName.toLowerCase().replaceAll(" ", "");
					fontsByCompactName.put(compactName, allFonts[i]);

					String psName = allFonts[i].getPSName().toLowerCase().replace(' ', '-');
					fontsByPSName.put(psName, allFonts[i]);

					String family = allFonts[i].getFamily();
					String lfamName = allFonts[i].getFamily().toLowerCase();
					familyNames.put(lfamName, family);
					familyNames.put(lfamName.replaceAll(" ", ""), family);
					
					// English names are added only when the key is free, so the localized name
					// registered above takes precedence.
					if (needEnglishFontNameTranslation){
						String en_nm = allFonts[i].getFontName(Locale.ENGLISH).toLowerCase();
						if (!fontsByName.containsKey(en_nm)){
							fontsByName.put(en_nm, allFonts[i]);
						}
						
						compactName = allFonts[i].getFontName(Locale.ENGLISH).toLowerCase().replaceAll(" ", "");
						if (!fontsByCompactName.containsKey(compactName)){
							fontsByCompactName.put(compactName, allFonts[i]);
						}
					}
				} catch (Throwable e) {
					LicenseValidator.logMessage("Unable to load font " + allFonts[i] + " " + e.getMessage());
				}
			}

			// Matching is tried in order: the exact standard key, then an alias of the font name,
			// then an alias of the PostScript name. If several system fonts match one entry, the
			// last one in allFonts wins.
			for (int i = 0; i < allFonts.length; i++) {
				try {
					if (standardFonts.containsKey(allFonts[i].getFontName().toLowerCase()))
						standardFonts.get(allFonts[i].getFontName().toLowerCase()).setFont(allFonts[i]);
					else if (aliases.containsKey(allFonts[i].getFontName().toLowerCase()))
						standardFonts.get(aliases.get(allFonts[i].getFontName().toLowerCase())).setFont(allFonts[i]);
					else if (aliases.containsKey(allFonts[i].getPSName().toLowerCase()))
						standardFonts.get(aliases.get(allFonts[i].getPSName().toLowerCase())).setFont(allFonts[i]);
				} catch (Throwable e) {
					LicenseValidator.logMessage("Unable to load font " + allFonts[i] + " " + e.getMessage());
				}
			}

			// Must run after the matching loop: a styled entry still on its fallback borrows the
			// matched plain-family font, derived to its style.
			linkDerivedStyle(standardFonts, "courier-bold", "courier", Font.BOLD);
			linkDerivedStyle(standardFonts, "helvetica-bold", "helvetica", Font.BOLD);
			linkDerivedStyle(standardFonts, "times-bold", "times-roman", Font.BOLD);
			
			linkDerivedStyle(standardFonts, "courier-oblique", "courier", Font.ITALIC);
			linkDerivedStyle(standardFonts, "helvetica-oblique", "helvetica", Font.ITALIC);
			linkDerivedStyle(standardFonts, "times-italic", "times-roman", Font.ITALIC);

			linkDerivedStyle(standardFonts, "courier-boldoblique", "courier", Font.BOLD | Font.ITALIC);
			linkDerivedStyle(standardFonts, "helvetica-boldoblique", "helvetica", Font.BOLD | Font.ITALIC);
			linkDerivedStyle(standardFonts, "times-bolditalic", "times-roman", Font.BOLD | Font.ITALIC);
			
			// Registered after the enumeration, so these keys overwrite any same-named entries
			// from the installed fonts.
			registerFont("\uff2d\uff33 \u30b4\u30b7\u30c3\u30af",  new Font("MS Gothic", Font.PLAIN, 1));
			registerFont("\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af",  new Font("MS PGothic", Font.PLAIN, 1));
			registerFont("\uff2d\uff33\u660e\u671d",  new Font("MS Mincho", Font.PLAIN, 1));
			registerFont("\uff2d\uff33\uff30\u660e\u671d", new Font("MS PMincho", Font.PLAIN, 1));
		} catch (Throwable e) {
			LicenseValidator.logException(e);
		}
		
		// A threshold of 0 reports the elapsed load time whenever debug logging is on.
		if (LicenseValidator.isDebugEnabled())
			FontUtils.printElapsedIfOver(t, "[B] FontMappings.buildMappings()", 0);
	}
	
	/**
	 * AWT substitutes the dialog family when a named font is not installed, so such fonts are
	 * skipped rather than registered under a wrong name.
	 */
	private static void registerFont(String name, Font font){
		if (font.getFamily().equalsIgnoreCase("dialog")){
			return;
		}
		String nmLcase = name.toLowerCase();
		fontsByName.put(nmLcase, font);
		
		String compactName = nmLcase.replaceAll(" ", "");
		fontsByCompactName.put(compactName, font);
	}

	/**
	 * Looks only at the standard table, not at aliases; "Helvetica,Bold" resolves through the key
	 * "helvetica,bold", while an unknown name returns null.
	 */
	public static StandardFont getStandardFont(String fontName) {
		ensureStandardFonts();
		return standardFonts.get(fontName.toLowerCase());
	}	

	/**
	 * Returns a font of the size the map holds, which is 1 point for fonts from getAllFonts, or
	 * null when nothing but the dialog fallback would match.
	 */
	public static Font findFont(String name) {
		String fontLookupName = name;
		String styleLookupName = name;

		// The style needs to be validated before it is used.
		int style = Font.PLAIN;
		// For "arial,bold", style is BOLD and both lookup names become "arial". For "foo,black",
		// style stays PLAIN, so the exact lookup uses "foo,black" while the family and constructor
		// fallbacks use "foo".
		if (styleLookupName.indexOf(',') != -1) {
			fontLookupName = styleLookupName.substring(0, styleLookupName.indexOf(','));
			String stylename = styleLookupName.substring(styleLookupName.indexOf(',') + 1);
			if (StringUtil.areEqual(stylename, BOLD_STYLE)) {
				style = Font.BOLD;
			} else if (StringUtil.areEqual(stylename, ITALIC_STYLE)) {
				style = Font.ITALIC;
			} else if (StringUtil.areEqual(stylename, BOLD_ITALIC_STYLE)) {
				style = Font.ITALIC | Font.BOLD;
			}
			if (style != Font.PLAIN){
				styleLookupName = styleLookupName.substring(0, styleLookupName.indexOf(','));
			}
		}
		// Now, we look for the font by the name and take the substyle into account.
		String fontKey = styleLookupName.toLowerCase();
		String fontKey2 = fontLookupName.toLowerCase();
		
		Font derivedFont = null;
		ensureAliases();
		// fontKey is lowercased but spaces are kept, so the compact map only matches input that
		// already has no spaces.
		if (fontsByName.containsKey(fontKey)) {
			derivedFont = fontsByName.get(fontKey);
		} else if (fontsByPSName.containsKey(fontKey)) {
			derivedFont = fontsByPSName.get(fontKey);
		} else if (fontsByCompactName.containsKey(fontKey)) {
			derivedFont = fontsByCompactName.get(fontKey);
		}
		if (derivedFont != null) {
			return derivedFont.deriveFont(style);
		} 
		
		// Failing to find one with exact name match, try to create a font from the family names table.
		String familyName = familyNames.get(fontKey2);
		// familyNames holds both the spaced and the space-free lowercase family, so
		// "timesnewroman" and "times new roman" find the same family.
		if (familyName != null) {
			return new Font(familyName, style, 1);
		}

		Font f = new Font(fontLookupName, style, 1);
		// An unknown name makes AWT fall back to the dialog family, which this check treats as no
		// match.
		if (!f.getFamily().equalsIgnoreCase("dialog")) {
			return f;
		}
		return null;
	}

	/**
	 * Spaces are stripped before lookup, so "Times Roman" becomes "timesroman" and yields the
	 * times-roman entry. Names that are already standard keys but not aliases, such as
	 * "helvetica", return null.
	 */
	public static StandardFont findStandardFontByAlias(String createFontName) {
		ensureAliases();
		
		String fontKey = createFontName.toLowerCase().replaceAll(" ", "");

		if (aliases.containsKey(fontKey)) {
			String alias = aliases.get(fontKey);
			return standardFonts.get(alias);
		} else {
			return null;
		}
	}

	/**
	 * Returns null for names that are not standard keys. Aliases are not consulted, so callers
	 * pass a key such as "times-bold" or "courier,italic".
	 */
	public static FontBase2 getFontObject(String fontName, float size, CharEncoding encoder, FontDescriptor fontDescriptor) {
		ensureStandardFonts();
		String fontKey = fontName.toLowerCase();
		
		StandardFont stdFont = standardFonts.get(fontKey);
		FontBase2 retVal = null;
		
		if (stdFont != null) {
			retVal = stdFont.createRun(fontName, size, encoder, fontDescriptor, null);
		}

		return retVal;
	}

	/**
	 * Both names must be keys present in the table, or the null entry throws. The styled entry is
	 * changed only when it still uses its fallback and the plain entry has a real font.
	 */
	private static void linkDerivedStyle(HashMap<String, StandardFont> standardFonts2, String standardStyledFontName, String defaultFontName, int style) {
		StandardFont standardStyledFont = standardFonts2.get(standardStyledFontName);
		StandardFont defaultFamilyFont = standardFonts2.get(defaultFontName);
		if (standardStyledFont.isUsingDefaultFont() && !defaultFamilyFont.isUsingDefaultFont()) {
			standardStyledFont.setFont(defaultFamilyFont.getFont().deriveFont(style));
		}
	}

	/**
	 * A configured substitute wins outright. Otherwise the family part of the name is ignored and
	 * only the style suffix and descriptor flags choose the result. Example: "x,bold" with flags
	 * 0x42 gives BOLD|ITALIC and the serif fallback at the given size.
	 */
	public static Font createFont(String name, FontDescriptor fontDesc, float size) {
		Font f = FontSettings.getSubstituteFont(name);
		
		if (f != null)
			return f;
		
		int style = Font.PLAIN;
		if (name.indexOf(',') != -1) {
			String stylename = name.substring(name.indexOf(',') + 1);
			if (StringUtil.areEqual(stylename, BOLD_STYLE)) {
				style = Font.BOLD;
			} else if (StringUtil.areEqual(stylename, ITALIC_STYLE)) {
				style = Font.ITALIC;
			} else if (StringUtil.areEqual(stylename, BOLD_ITALIC_STYLE)) {
				style = Font.ITALIC | Font.BOLD;
			}
		}

		int flags = 0;
		if (fontDesc != null)
			flags = fontDesc.getFlags();

		// Flags can only add italic; a descriptor never removes bold taken from the name suffix.
		if ((flags & ITALIC_FLAG) > 0) {
			style |= Font.ITALIC;
		}

		if ((flags & SERIF_FLAG) > 0)
			return serifFont.deriveFont(style, size);
		else
			return sansSerifFont.deriveFont(style, size);

	}

}
