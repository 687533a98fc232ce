/*
 * Resolves theme references in a Word document to concrete values: theme colors become RGB colors
 * and theme font slots become typeface names. The constructor takes the theme style sheet and the
 * document settings, puts empty objects in place of any missing theme level, and stores the
 * settings' color scheme mapping and theme font languages in fields. getThemeColor, and
 * getThemeColorByCode through it, pass a theme color through that mapping to a color scheme slot
 * and convert the slot with toColor. getThemeFont picks the major or minor font collection and
 * prefers a supplemental font whose script matches the theme language, as given by scriptFor.
 */
package com.solvalio.bb.docx;

import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.layout.Visibility;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBaseStyles;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColorScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontCollection;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSupplementalFont;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSystemColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColorSchemeMapping;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLanguage;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STWmlColorSchemeIndex;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTheme;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ThemeResolver {
	/**
	 * Never null after construction; getThemeColor reads theme elements from it directly instead
	 * of from the themeElements field.
	 */
	private CTOfficeStyleSheet styleSheet = null;
	/**
	 * These four fields are never null after construction: each holds the document's element or,
	 * when that is missing, a new empty instance that is not attached to its parent.
	 */
	private CTBaseStyles themeElements;
	private CTFontScheme fontScheme;
	private CTFontCollection majorFont;
	private CTFontCollection minorFont;
	/**
	 * Keys are STThemeColor ints and values are STWmlColorSchemeIndex ints; the map stays empty
	 * unless the settings carry a color scheme mapping.
	 */
	private Map<Integer, Integer> themeColorMapping = new HashMap<Integer, Integer>();
	/**
	 * Holds the settings' theme font languages; null when the settings are unavailable or lack
	 * that element, and then every script lookup gives null.
	 */
	private CTLanguage themeLanguage;

	/**
	 * Both arguments may be null; each missing level is replaced only in the fields, so later font
	 * lookups never need to check majorFont or minorFont for null.
	 */
	public ThemeResolver(CTOfficeStyleSheet styleSheet, Visibility visibility) {
		if (styleSheet == null) {
			styleSheet = CTOfficeStyleSheet.Factory.newInstance();
		}

		this.styleSheet = styleSheet;
		this.themeElements = this.styleSheet.getThemeElements();

		if (this.themeElements == null) {
			this.themeElements = CTBaseStyles.Factory.newInstance();
		}

		this.fontScheme = themeElements.getFontScheme();

		if (this.fontScheme == null) {
			this.fontScheme = CTFontScheme.Factory.newInstance();
		}

		this.majorFont = fontScheme.getMajorFont();
		this.minorFont = fontScheme.getMinorFont();

		if (this.majorFont == null) {
			this.majorFont = CTFontCollection.Factory.newInstance();
		}

		if (this.minorFont == null) {
			this.minorFont = CTFontCollection.Factory.newInstance();
		}

		loadColorMapping(visibility);

		themeLanguage = readThemeLanguage(visibility);
	}

	private CTLanguage readThemeLanguage(Visibility visibility) {
		// Only a SettingsAdapter gives access to CTSettings; any other Visibility leaves the theme
		// language unset.
		if (visibility instanceof SettingsAdapter) {
			CTSettings settings = ((SettingsAdapter) visibility).getCTSettings();
			if (settings != null){
				return settings.getThemeFontLang();
			}
		}
		return null;
	}

	// Arabic script
	// ISO 15924 script code is Arab.
	// ISO 639-1 language codes are ar, ar-ae, ar-bh, ar-dz, ar-eg, ar-iq, ar-jo,
	// ar-kw, ar-lb, ar-ly,
	// ar-ma, ar-om, ar-qa, ar-sa, ar-sy, ar-tn, ar-ye, fa, fa-ir, pa, ur.

	// Devanagari script
	// ISO 15924 script code is Deva
	// ISO 639-1 language codes are hi, hif, ne

	// Amharic/Etiopic script
	// ISO 15924 script code is Ethi
	// ISO 639-1 language codes are am, ti

	// Chinese/Han
	// ISO 639-1 language codes are cn-CN, zh-CN
	// ISO 15924 script code is Hans

	// Chinese/Han
	// ISO 639-1 language codes are cn-HK, zh-HK
	// ISO 15924 script code is Hant

	// Chinese/Han
	// ISO 639-1 language codes are cn-TW, zh-TW
	// ISO 15924 script code is Hant

	// Hebrew script
	// ISO 15924 script code is Hebr
	// ISO 639-1 language codes are he, yi

	// Canada Syllabics script
	// ISO 15924 script code is Cans
	// ISO 639-1 language codes are chp, cr, crj, crk, crl, crm, csw, den, iu,
	// nsk, oj.

	// Bengali script
	// ISO 639-1 language codes are bn.

	// Cher script
	// ISO 639-1 language codes are chr.

	// Georgian
	// ISO 639-1 language codes are ka.

	// Gujarati script
	// ISO 639-1 language codes are gu.

	// Gurmukhi script
	// ISO 639-1 language codes are pa.

	// Japanese/Kanji/Hiragana
	// ISO 639-1 language codes are ja.

	// Khmer
	// ISO 639-1 language codes are km.

	// Kannada script
	// ISO 639-1 language codes are kn.

	// Korean
	// ISO 639-1 language codes are ko.

	// Lao script
	// ISO 639-1 language codes are lo.

	// Malayalam script
	// ISO 639-1 language codes are ml.

	// Mongolian script
	// ISO 639-1 language codes are mn.

	// Oriya
	// ISO 639-1 language codes are or.

	// Sinhala script
	// ISO 639-1 language codes are si.

	// Syriac script
	// ISO 639-1 language codes are syr.

	// Tamil script
	// ISO 639-1 language codes are ta.

	// Telugu script
	// ISO 639-1 language codes are te.

	// Maldives/Divehi
	// ISO 639-1 language codes are dv.

	// Thai script
	// ISO 639-1 language codes are th.

	// Tibetan script
	// ISO 639-1 language codes are dz.

	// Yi script
	// ISO 639-1 language codes are ii.

	private static String scriptFor(String locale) {
                // Tests the locale in a fixed order and returns at the first match, so an earlier
                // prefix takes precedence over a later one; prefix tests are case-sensitive and
                // also match longer codes, so 'he-IL' starts with 'he' and gives Hebr.
                if( locale.startsWith("ar") )
                        return"Arab";
                if( locale.startsWith("ar") )
                        return"Arab";
                if( locale.startsWith("fa") )
                        return"Arab";
                if( locale.startsWith("fa") )
                        return"Arab";
                if( locale.startsWith("pa") )
                        return"Arab";
                if( locale.startsWith("ur") )
                        return"Arab";
                if( locale.startsWith("hi") )
                        return"Deva";
                if( locale.startsWith("hif") )
                        return"Deva";
                if( locale.startsWith("ne") )
                        return"Deva";
                if( locale.startsWith("am") )
                        return"Ethi";
                if( locale.startsWith("ti") )
                        return"Ethi";
                // The Chinese entries compare the whole string, unlike the prefix tests, so
                // 'zh-CN' gives Hans while 'zh-cn' or 'zh-SG' matches nothing and gives null.
                if( locale.equals("cn-CN") )
                        return"Hans";
                if( locale.equals("zh-CN") )
                        return"Hans";
                if( locale.equals("cn-HK") )
                        return"Hant";
                if( locale.equals("zh-HK") )
                        return"Hant";
                if( locale.equals("cn-TW") )
                        return"Hant";
                if( locale.equals("zh-TW") )
                        return"Hant";
                if( locale.startsWith("he") )
                        return"Hebr";
                if( locale.startsWith("yi") )
                        return"Hebr";
                if( locale.startsWith("chp") )
                        return"Cans";
                if( locale.startsWith("cr") )
                        return"Cans";
                if( locale.startsWith("crj") )
                        return"Cans";
                if( locale.startsWith("crk") )
                        return"Cans";
                if( locale.startsWith("crl") )
                        return"Cans";
                if( locale.startsWith("crm") )
                        return"Cans";
                if( locale.startsWith("csw") )
                        return"Cans";
                if( locale.startsWith("den") )
                        return"Cans";
                if( locale.startsWith("iu") )
                        return"Cans";
                if( locale.startsWith("nsk") )
                        return"Cans";
                if( locale.startsWith("oj") )
                        return"Cans";
                if( locale.startsWith("bn") )
                        return"Beng";
                if( locale.startsWith("chr") )
                        return"Cher";
                if( locale.startsWith("ka") )
                        return"Geor";
                if( locale.startsWith("gu") )
                        return"Gujr";
                if( locale.startsWith("pa") )
                        return"Guru";
                if( locale.startsWith("ja") )
                        return"Jpan";
                if( locale.startsWith("km") )
                        return"Khmr";
                if( locale.startsWith("kn") )
                        return"Knda";
                if( locale.startsWith("ko") )
                        return"Hang";
                if( locale.startsWith("lo") )
                        return"Laoo";
                if( locale.startsWith("ml") )
                        return"Mlym";
                if( locale.startsWith("mn") )
                        return"Mong";
                if( locale.startsWith("or") )
                        return"Orya";
                if( locale.startsWith("si") )
                        return"Sinh";
                if( locale.startsWith("syr") )
                        return"Syrc";
                if( locale.startsWith("ta") )
                        return"Taml";
                if( locale.startsWith("te") )
                        return"Telu";
                if( locale.startsWith("dv") )
                        return"Thaa";
                if( locale.startsWith("th") )
                        return"Thai";
                if( locale.startsWith("dz") )
                        return"Tibt";
                if( locale.startsWith("dz") )
                        return"Tibt";
                if( locale.startsWith("ii") )
                        return"Yiii";
                // Null makes getThemeFont skip the supplemental font search and fall back to the
                // collection's own typeface for that slot.
                return null; // Latn is default and unmapped languages
		// are probably just written in Latin
	}

	/**
	 * Runs once, from the constructor. It adds one entry per color attribute present in the
	 * settings' mapping; an absent attribute adds no entry, so that theme color is later matched
	 * by its own int.
	 */
	private void loadColorMapping(Visibility visibility) {
		if (visibility instanceof SettingsAdapter) {
			CTSettings settings = ((SettingsAdapter) visibility).getCTSettings();
			if (settings != null) {
				CTColorSchemeMapping colorMapping = settings.getClrSchemeMapping();
				if (colorMapping != null) {
					STWmlColorSchemeIndex.Enum enumVal = colorMapping.getBg1();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_BACKGROUND_1, enumVal.intValue());
					}

					enumVal = colorMapping.getBg2();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_BACKGROUND_2, enumVal.intValue());
					}

					enumVal = colorMapping.getAccent1();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_ACCENT_1, enumVal.intValue());
					}

					enumVal = colorMapping.getAccent2();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_ACCENT_2, enumVal.intValue());
					}

					enumVal = colorMapping.getAccent3();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_ACCENT_3, enumVal.intValue());
					}

					enumVal = colorMapping.getAccent4();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_ACCENT_4, enumVal.intValue());
					}

					enumVal = colorMapping.getAccent5();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_ACCENT_5, enumVal.intValue());
					}

					enumVal = colorMapping.getAccent6();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_ACCENT_6, enumVal.intValue());
					}

					enumVal = colorMapping.getT1();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_TEXT_1, enumVal.intValue());
					}

					enumVal = colorMapping.getT2();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_TEXT_2, enumVal.intValue());
					}

					enumVal = colorMapping.getHyperlink();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_HYPERLINK, enumVal.intValue());
					}

					enumVal = colorMapping.getFollowedHyperlink();

					if (enumVal != null) {
						themeColorMapping.put(STThemeColor.INT_FOLLOWED_HYPERLINK, enumVal.intValue());
					}
				}
			}
		}
	}

	/**
	 * Prefers the sRGB value and falls back to the system color's lastClr; each is used only when
	 * it is exactly three bytes long. Masking with 0xFF turns Java's signed bytes into 0..255, so
	 * a byte of -1 becomes 255. Any other color kind, or a missing value, gives null.
	 */
	private Color toColor(CTColor cTColor) {
		if (cTColor == null) {
			return null;
		}

		CTSRgbColor srgbClr = cTColor.getSrgbClr();

		if (srgbClr != null) {
			byte[] val = srgbClr.getVal();

			if (val != null && val.length == 3) {
				int r = (val[0] & 0xFF);
				int g = (val[1] & 0xFF);
				int b = (val[2] & 0xFF);

				return new Color(r, g, b);
			}
		}

		CTSystemColor sysClr = cTColor.getSysClr();

		if (sysClr != null) {
			byte[] lastClr = sysClr.getLastClr();

			if (lastClr != null && lastClr.length == 3) {
				int r = (lastClr[0] & 0xFF);
				int g = (lastClr[1] & 0xFF);
				int b = (lastClr[2] & 0xFF);

				return new Color(r, g, b);
			}
		}

		return null;
	}

	/**
	 * Returns null when the theme has no color scheme, when the argument is null, or when the
	 * chosen slot has no usable RGB value.
	 */
	public RunColorHolder getThemeColor(STThemeColor.Enum themeColor) {
		CTColorScheme clrScheme = null;

		// Reading the style sheet again, rather than the themeElements field, means that an empty
		// substituted themeElements never yields a scheme.
		if (styleSheet.getThemeElements() != null) { // theme sometimes is null
			clrScheme = styleSheet.getThemeElements().getClrScheme();
		}
		if ((clrScheme == null) || (themeColor == null)) {
			return null;
		}

		CTColor color = null;

		int themeColorIndex = themeColor.intValue();

		// If the settings map bg1 to light1, for example, INT_BACKGROUND_1 becomes
		// STWmlColorSchemeIndex.INT_LIGHT_1 and the switch reads lt1; a color with no mapping
		// entry keeps its own int.
		if (themeColorMapping.containsKey(themeColorIndex)) {
			themeColorIndex = themeColorMapping.get(themeColorIndex);
		}

		// An index that matches no case leaves color null, and toColor then makes the method
		// return null.
		switch (themeColorIndex) {
		case STWmlColorSchemeIndex.INT_ACCENT_1:
			color = clrScheme.getAccent1();
			break;
		case STWmlColorSchemeIndex.INT_ACCENT_2:
			color = clrScheme.getAccent2();
			break;
		case STWmlColorSchemeIndex.INT_ACCENT_3:
			color = clrScheme.getAccent3();
			break;
		case STWmlColorSchemeIndex.INT_ACCENT_4:
			color = clrScheme.getAccent4();
			break;
		case STWmlColorSchemeIndex.INT_ACCENT_5:
			color = clrScheme.getAccent5();
			break;
		case STWmlColorSchemeIndex.INT_ACCENT_6:
			color = clrScheme.getAccent6();
			break;
		case STWmlColorSchemeIndex.INT_DARK_1:
			color = clrScheme.getDk1();
			break;
		case STWmlColorSchemeIndex.INT_DARK_2:
			color = clrScheme.getDk2();
			break;
		case STWmlColorSchemeIndex.INT_FOLLOWED_HYPERLINK:
			color = clrScheme.getFolHlink();
			break;
		case STWmlColorSchemeIndex.INT_HYPERLINK:
			color = clrScheme.getHlink();
			break;
		case STWmlColorSchemeIndex.INT_LIGHT_1:
		// The unmapped background values are taken here and read the light slots.
		case STThemeColor.INT_BACKGROUND_1:
			color = clrScheme.getLt1();
			break;
		case STWmlColorSchemeIndex.INT_LIGHT_2:
		case STThemeColor.INT_BACKGROUND_2:
			color = clrScheme.getLt2();
			break;
		}

		Color c = toColor(color);

		if (c == null) {
			return null;
		} else {
			return new RunColorHolder(c, false);
		}
	}

	/**
	 * Gives the script of the theme language's main value, which serves the ASCII and high-ANSI
	 * slots; null when there is no language or no value.
	 */
	private String getLatinScript() {
		if (themeLanguage != null) {
			String latnLocale = themeLanguage.getVal();

			if (latnLocale != null) {
				return scriptFor(latnLocale);
			}
		}

		return null;
	}

	/**
	 * Gives the script of the East Asian language, which serves the east Asian slots.
	 */
	private String getEastAsiaScript() {
		if (themeLanguage != null) {
			String eastAsiaLocale = themeLanguage.getEastAsia();

			if (eastAsiaLocale != null) {
				return scriptFor(eastAsiaLocale);
			}
		}

		return null;
	}

	/**
	 * Gives the script of the bidi language, which serves the complex script slots.
	 */
	private String getComplexScript() {
		if (themeLanguage != null) {
			String bidiLocale = themeLanguage.getBidi();

			if (bidiLocale != null) {
				return scriptFor(bidiLocale);
			}
		}

		return null;
	}

	/**
	 * Throws NullPointerException for a null theme, since intValue is called on it. Each slot
	 * first looks in its collection for a supplemental font whose script equals the language's
	 * script, then uses the collection's own typeface; a missing element for the slot, or an
	 * unhandled slot, returns null.
	 */
	public String getThemeFont(STTheme.Enum theme) {
		switch (theme.intValue()) {
		case STTheme.INT_MAJOR_ASCII:
		case STTheme.INT_MAJOR_H_ANSI:
			// Without a latin element this case breaks and the method returns null, even if
			// supplemental fonts exist.
			if (majorFont.getLatin() != null) {
				String latnScript = getLatinScript();

				if (latnScript != null) {
					for (CTSupplementalFont suppFont : majorFont.getFontList()) {
						// The first supplemental font with a matching script wins; for example, a
						// main language 'ru-RU' maps to no script, so the search is skipped and
						// the latin typeface is returned.
						if (suppFont.getScript().equals(latnScript)) {
							return suppFont.getTypeface();
						}
					}
				}

				// just fall back to the default
				return majorFont.getLatin().getTypeface();
			}
			break;
		case STTheme.INT_MAJOR_BIDI:
			if (majorFont.getCs() != null) {
				// Example: a bidi language of 'ar-SA' gives Arab, so an Arab supplemental font is
				// returned if one exists; otherwise the cs typeface is used when it is non-empty.
				String complexScript = getComplexScript();

				if (complexScript != null) {
					for (CTSupplementalFont suppFont : majorFont.getFontList()) {
						if (suppFont.getScript().equals(complexScript)) {
							return suppFont.getTypeface();
						}
					}
				}

				// just fall back to the default
				if (majorFont.getCs().getTypeface().length() != 0) {
					return majorFont.getCs().getTypeface();
				} else {
					// last ditch attempt
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						// This last search runs over minorFont's supplemental list, as the minor
						// bidi case does, and takes the first font whose script is Arab; with none
						// the result is null.
						if (suppFont.getScript().equals("Arab")) {
							return suppFont.getTypeface();
						}
					}

					return null;
				}
			}
			break;
		case STTheme.INT_MAJOR_EAST_ASIA:
			if (majorFont.getEa() != null) {
				// Example: an East Asian language of 'ja-JP' gives Jpan, so the collection's Jpan
				// supplemental font is returned when it has one.
				String eastAsiaScript = getEastAsiaScript();

				if (eastAsiaScript != null) {
					for (CTSupplementalFont suppFont : majorFont.getFontList()) {
						if (suppFont.getScript().equals(eastAsiaScript)) {
							return suppFont.getTypeface();
						}
					}

					// no dice
				}

				// just fall back to the default
				if (majorFont.getEa().getTypeface().length() != 0) {
					return majorFont.getEa().getTypeface();
				} else {
					// last ditch attempt
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						// When the ea typeface is empty, the first Hang supplemental font of
						// minorFont is tried before returning null.
						if (suppFont.getScript().equals("Hang")) {
							return suppFont.getTypeface();
						}
					}

					return null;
				}
			}
			break;
		// The minor font section
		case STTheme.INT_MINOR_H_ANSI:
		case STTheme.INT_MINOR_ASCII:
			// Follows the major Latin case step for step, using the minor collection.
			if (minorFont.getLatin() != null) {
				String latnScript = getLatinScript();

				if (latnScript != null) {
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						if (suppFont.getScript().equals(latnScript)) {
							return suppFont.getTypeface();
						}
					}
				}

				// just fall back to the default
				return minorFont.getLatin().getTypeface();
			}
			break;
		case STTheme.INT_MINOR_BIDI:
			// Same order as the major bidi case, with every search made in the minor collection.
			if (minorFont.getCs() != null) {
				String complexScript = getComplexScript();

				if (complexScript != null) {
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						if (suppFont.getScript().equals(complexScript)) {
							return suppFont.getTypeface();
						}
					}
				}

				// just fall back to the default
				if (minorFont.getCs().getTypeface().length() != 0) {
					return minorFont.getCs().getTypeface();
				} else {
					// last ditch attempt
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						if (suppFont.getScript().equals("Arab")) {
							return suppFont.getTypeface();
						}
					}

					return null;
				}
			}
			break;
		case STTheme.INT_MINOR_EAST_ASIA:
			// Same order as the major East Asian case, using the minor collection throughout.
			if (minorFont.getEa() != null) {
				String eastAsiaScript = getEastAsiaScript();

				if (eastAsiaScript != null) {
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						if (suppFont.getScript().equals(eastAsiaScript)) {
							return suppFont.getTypeface();
						}
					}

					// no dice
				}

				// just fall back to the default
				if (minorFont.getEa().getTypeface().length() != 0) {
					return minorFont.getEa().getTypeface();
				} else {
					// last ditch attempt
					for (CTSupplementalFont suppFont : minorFont.getFontList()) {
						if (suppFont.getScript().equals("Hang")) {
							return suppFont.getTypeface();
						}
					}

					return null;
				}
			}
			break;
		}

		// Reached when the element for the slot is missing or the switch does not handle the slot.
		return null;
	}

	/**
	 * A fixed table from integer codes to theme colors, filled once in the static block and only
	 * read afterwards; a code with no entry, such as 0 or 18, yields null.
	 */
	private static Map<Integer, STThemeColor.Enum> THEME_COLOR_CODES = new HashMap<Integer, STThemeColor.Enum>();

	static {
		THEME_COLOR_CODES.put(5, STThemeColor.ACCENT_1);
		THEME_COLOR_CODES.put(6, STThemeColor.ACCENT_2);
		THEME_COLOR_CODES.put(7, STThemeColor.ACCENT_3);
		THEME_COLOR_CODES.put(8, STThemeColor.ACCENT_4);
		THEME_COLOR_CODES.put(9, STThemeColor.ACCENT_5);
		THEME_COLOR_CODES.put(10, STThemeColor.ACCENT_6);
		THEME_COLOR_CODES.put(1, STThemeColor.BACKGROUND_1);
		THEME_COLOR_CODES.put(3, STThemeColor.BACKGROUND_2);
		THEME_COLOR_CODES.put(14, STThemeColor.DARK_1);
		THEME_COLOR_CODES.put(16, STThemeColor.DARK_2);
		THEME_COLOR_CODES.put(2, STThemeColor.TEXT_1);
		THEME_COLOR_CODES.put(4, STThemeColor.TEXT_2);
		THEME_COLOR_CODES.put(12, STThemeColor.FOLLOWED_HYPERLINK);
		THEME_COLOR_CODES.put(11, STThemeColor.HYPERLINK);
		THEME_COLOR_CODES.put(15, STThemeColor.LIGHT_1);
		THEME_COLOR_CODES.put(17, STThemeColor.LIGHT_2);
		THEME_COLOR_CODES.put(13, STThemeColor.NONE);
	}

	/**
	 * Resolves the code through getThemeColor, so both the settings' color mapping and the theme's
	 * color scheme apply; an unknown code returns null without reading the theme.
	 */
	public RunColorHolder getThemeColorByCode(int code) {
		STThemeColor.Enum resolvedThemeColor = THEME_COLOR_CODES.get(code);

		if (resolvedThemeColor != null)
			return getThemeColor(resolvedThemeColor);
		else
			return null;
	}
}
