/*
 * Chooses a substitute font for CJK text from a PDF font's ordering name and font descriptor.
 * resolveFontKey reduces the ordering, Panose data and Serif flag to one of seven style keys.
 * collectFontCandidates turns a key into per-platform lists of installed-font names, plus a
 * bundled resource path and a glyph set. createFont returns an AWT Font by trying several sources
 * in turn, while loadFontProgram loads the bundled resource instead. The key-to-family table is
 * static and shared by all instances; initFontNames builds it lazily, and the static setters edit
 * it.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontDescriptor;
import com.solvalio.font3.FontMappings;
import com.solvalio.font3.FontResources2;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CjkFontMapper extends PdfFontFactory {
	/**
	 * Passed to FontResources2 when a bundled font program is loaded; createFont does not use it.
	 */
	private FontProgram fontSource;
	private static final String traditionalChineseOrdering = ""; //$NON-NLS-1$
	private static final String simplifiedChineseOrdering = ""; //$NON-NLS-1$
	/**
	 * Ordering names that resolveFontKey compares against to choose the Japanese or Korean style
	 * keys.
	 */
	private static final String japanOrdering = "Japan1"; //$NON-NLS-1$
	private static final String koreanOrdering = "Korea1"; //$NON-NLS-1$
	/**
	 * Style keys that index cjkFontNames and displayNames; collectFontCandidates recognises
	 * exactly these seven values. The fields are not final, and map entries stay under the value a
	 * field had when they were stored.
	 */
	public static String chineseSansKey = "ChineseSansSerif"; //$NON-NLS-1$
	public static String chineseSerifKey = "ChineseSerif"; //$NON-NLS-1$
	public static String chineseSimplifiedKey = "ChineseSimplified"; //$NON-NLS-1$
	public static String japaneseSansKey = "JapaneseSansSerif"; //$NON-NLS-1$
	public static String japaneseSerifKey = "JapaneseSerif"; //$NON-NLS-1$
	public static String koreanSansKey = "KoreanSansSerif"; //$NON-NLS-1$
	public static String koreanSerifKey = "KoreanSerif"; //$NON-NLS-1$

	/**
	 * Per-platform candidate lists. collectFontCandidates picks one array per key, and
	 * findFirstFont tries its entries in order, so earlier names take priority.
	 */
	private static final String[] chineseSansWinFonts = new String[] { "Microsoft JhengHei" }; //$NON-NLS-1$
	private static final String[] chineseSerifWinFonts = new String[] { "", "", "" };//$NON-NLS-2$ //$NON-NLS-1$
	private static final String[] chineseSimplifiedWinFonts = new String[] { "", "", "" }; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
	private static final String[] japaneseSansWinFonts = new String[] { "Meiryo", "MS PGothic", "MS Gothic", "Yu Gothic Regular" }; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String[] japaneseSerifWinFonts = new String[] { "MS PMincho", "MS Mincho", "", "", "Yu Mincho Regular" }; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String[] koreanSansWinFonts = new String[] { "Malgun Gothic", "Dotum", "Gulim" }; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	private static final String[] koreanSerifWinFonts = new String[] { "Batang", "Gungsuh", "Malgun Gothic" }; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	private static final String[] chineseSansMacFonts = new String[] { "ligothicmed", "PingFangTC", "stheititc-light" }; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	private static final String[] chineseSerifMacFonts = new String[] { "lisongpro", "", "stsongti-tc" }; //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] chineseSimplifiedMacFonts = new String[] { "stsong", "stfangsong" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] japaneseSansMacFonts = new String[] { "hirakakupro-w3", "AppleGothic", "hiramarupron-w4", "Osaka" }; //$NON-NLS-2$ //$NON-NLS-4$  //$NON-NLS-1$  //$NON-NLS-3$
	private static final String[] japaneseSerifMacFonts = new String[] { "hiraminpro-w3", "" }; //$NON-NLS-1$  //$NON-NLS-2$
	private static final String[] koreanSansMacFonts = new String[] { "AppleGothic", "AppleSDGothicNeoR00" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] koreanSerifMacFonts = new String[] { "AppleMyungjo", "", "JCfg" }; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
	private static final String[] chineseSansUnixFonts = new String[] { "", "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] chineseSerifUnixFonts = new String[] { "", "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] chineseSimplifiedUnixFonts = new String[] { "", "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] japaneseSansUnixFonts = new String[] { "DroidSansJapanese", "TakaoPGothic", "VL-Gothic-Regular", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String[] japaneseSerifUnixFonts = new String[] { "DroidSansJapanese", "TakaoPGothic", "VL-Gothic-Regular", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] koreanSansUnixFonts = new String[] { "NanumGothic", "NanumBarunGothic" }; //$NON-NLS-1$  //$NON-NLS-2$
	private static final String[] koreanSerifUnixFonts = new String[] { "" }; //$NON-NLS-1$

	/**
	 * Bundled font resource paths returned by collectFontCandidates. Both Japanese keys share one
	 * resource, while Korean has one per style.
	 */
	private static String chineseSansResource = "/fonts/MHei-Medium-Acro"; //$NON-NLS-1$
	private static String chineseSerifResource = "/fonts/MSung-Light-Acro"; //$NON-NLS-1$
	private static String chineseSimplifiedResource = "/fonts/STSong-Light-Acro"; //$NON-NLS-1$
	private static String japaneseResource = "/fonts/KozMin-Regular-Acro"; //$NON-NLS-1$
	private static String koreanSansResource = "/fonts/HYGoThic-Medium-Acro"; //$NON-NLS-1$
	private static String koreanSerifResource = "/fonts/HYSMyeongJo-Medium-Acro"; //$NON-NLS-1$

	/**
	 * Glyph sets handed with the resource to FontResources2.loadFontProgram; loadFontProgram only
	 * requires that the one chosen is non-null.
	 */
	static final char[] japaneseCharset = { //$NON-NLS-1$
	};

	static final char[] simplifiedCharset = { //$NON-NLS-1$
	};

	static final char[] chineseCharset = { //$NON-NLS-1$
	};

	static final char[] koreanCharset = { //$NON-NLS-1$
	};
	
	/**
	 * Maps each style key to its chosen family name. It is null until initFontNames first runs;
	 * after that it always holds all seven keys, because the setters only replace existing entries
	 * and reject other keys.
	 */
	private static Map<String, String> cjkFontNames = null;
	/**
	 * Fixed at class load; getDisplayName reads it and nothing changes it.
	 */
	private static Map<String, String> displayNames = new HashMap<String, String>();
	/**
	 * Family choices stored by registerOverride and replayed through setFontFamily while
	 * initFontNames builds the table.
	 */
	private static final HashMap<String, String> fontOverrides = new HashMap<>();
	
	static {
		displayNames.put(japaneseSerifKey, "Japanese Serif"); //$NON-NLS-1$
		displayNames.put(japaneseSansKey, "Japanese Sans Serif"); //$NON-NLS-1$
		displayNames.put(chineseSerifKey, "Chinese Serif"); //$NON-NLS-1$
		displayNames.put(chineseSansKey, "Chinese Sans Serif"); //$NON-NLS-1$
		displayNames.put(chineseSimplifiedKey, "Chinese Simplified"); //$NON-NLS-1$
		displayNames.put(koreanSerifKey, "Korean Serif"); //$NON-NLS-1$
		displayNames.put(koreanSansKey, "Korean Sans Serif"); //$NON-NLS-1$
	}
	
	/**
	 * Builds the table only once, and is synchronized so concurrent first callers cannot build it
	 * twice. Each key starts with the first installed candidate family for this platform, or an
	 * empty string when none is installed.
	 */
	private synchronized static void initFontNames() {
		if (cjkFontNames != null) {
			return;
		}
	
		cjkFontNames = new HashMap<String, String>();
		cjkFontNames.put(japaneseSerifKey, getDefaultFamily(japaneseSerifKey));
		cjkFontNames.put(japaneseSansKey, getDefaultFamily(japaneseSansKey));
		cjkFontNames.put(chineseSerifKey, getDefaultFamily(chineseSerifKey));
		cjkFontNames.put(chineseSansKey, getDefaultFamily(chineseSansKey));
		cjkFontNames.put(chineseSimplifiedKey, getDefaultFamily(chineseSimplifiedKey));
		cjkFontNames.put(koreanSerifKey, getDefaultFamily(koreanSerifKey));
		cjkFontNames.put(koreanSansKey, getDefaultFamily(koreanSansKey));
		
		// Debug output of the chosen defaults, enabled by a system property.
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.fontInfo")) { //$NON-NLS-1$
			System.out.println("Default CJK Fonts:"); //$NON-NLS-1$
			System.out.println("  Chinese Simplified:    " + cjkFontNames.get(chineseSimplifiedKey)); //$NON-NLS-1$
			System.out.println("  Chinese (Trad) Sans:   " + cjkFontNames.get(chineseSansKey)); //$NON-NLS-1$
			System.out.println("  Chinese (Trad) Serif:  " + cjkFontNames.get(chineseSerifKey)); //$NON-NLS-1$
			System.out.println("  Japanese Sans:         " + cjkFontNames.get(japaneseSansKey)); //$NON-NLS-1$
			System.out.println("  Japanese Serif:        " + cjkFontNames.get(japaneseSerifKey)); //$NON-NLS-1$
			System.out.println("  Korean Sans:           " + cjkFontNames.get(koreanSansKey)); //$NON-NLS-1$
			System.out.println("  Korean Serif:          " + cjkFontNames.get(koreanSerifKey)); //$NON-NLS-1$
		}
		
		// Overrides go through setFontFamily, so a family that is not installed is ignored.
		// setFontFamily re-enters initFontNames, which returns at once because cjkFontNames is
		// already assigned and the lock is reentrant.
		if (!overridesApplied) {
			overridesApplied = true;
			fontOverrides.forEach((key, value) -> setFontFamily(key, value));
		}
	}
	
	
	/**
	 * Makes sure the shared table exists before any lookup through this instance.
	 */
	public CjkFontMapper(FontProgram fontSource, PageResourceManager resources) {
		super(resources);
		this.fontSource = fontSource;
		initFontNames();
	}
	
	/**
	 * Throws IllegalArgumentException for any key other than the seven style keys.
	 */
	public static String getDisplayName(String key) {
		if (!displayNames.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		return displayNames.get(key);
	}

	/**
	 * Panose byte 3 decides the style first: 2 means serif and 11 means sans, so a present array
	 * needs at least four bytes. When Panose is absent or holds another value, descriptor flag bit
	 * 2 (Serif) decides. Example: ordering Japan1 with panose[3] = 11 and flags = 2 gives
	 * JapaneseSansSerif even though the Serif flag is set. The simplified branch ignores style,
	 * and if no branch matches, the key stays empty and no candidates are found later.
	 */
	private String resolveFontKey(String ordering, FontDescriptor fd) {
		byte[] panose = fd.getPanose();
		boolean isSerif = (fd.getFlags() & 2) != 0 ? true : false;
		String key = ""; //$NON-NLS-1$
		if (StringUtil.areEqual(ordering, japanOrdering)) {
			if (panose != null) {
				if (panose[3] == 2) {
					key = japaneseSerifKey;
				} else if (panose[3] == 11) {
					key = japaneseSansKey;
				}
			}
			if (key.length() == 0) {
				if (isSerif) {
					key = japaneseSerifKey;
				} else {
					key = japaneseSansKey;
				}
			}

		} else if (StringUtil.areEqual(ordering, koreanOrdering)) {
			if (panose != null) {
				if (panose[3] == 2) {
					key = koreanSerifKey;
				} else if (panose[3] == 11) {
					key = koreanSansKey;
				}
			}
			if (key.length() == 0) {
				if (isSerif) {
					key = koreanSerifKey;
				} else {
					key = koreanSansKey;
				}
			}
		} else if (StringUtil.areEqual(ordering, traditionalChineseOrdering)) { //Chinese
			if (panose != null) {
				if (panose[3] == 2) {
					key = chineseSerifKey;
				} else if (panose[3] == 11) {
					key = chineseSansKey;
				}
			}
			if (key.length() == 0) {
				if (isSerif) {
					key = chineseSerifKey;
				} else {
					key = chineseSansKey;
				}
			}
		} else if (StringUtil.areEqual(ordering, simplifiedChineseOrdering)) { //Chinese Simplified
			key = chineseSimplifiedKey;
		}
		return key;
	}

	/**
	 * Scans the arrays in list order, then the names within each array, and returns the first name
	 * FontMappings resolves. Returns null when nothing resolves or the list is empty.
	 */
	private Font findFirstFont(List<String[]> fonts) {
		for (int f = 0; f < fonts.size(); f++) {
			String[] javaFonts = fonts.get(f);
			for (int i = 0; i < javaFonts.length; i++) {
				Font ft = FontMappings.findFont(javaFonts[i]);
				if (ft != null) {
					return ft;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as findFirstFont but returns the family name, or an empty string when nothing
	 * resolves. It is static so initFontNames can use it without an instance.
	 */
	private static String findFirstFamily(List<String[]> fonts) {
		for (int f = 0; f < fonts.size(); f++) {
			String[] javaFonts = fonts.get(f);
			for (int i = 0; i < javaFonts.length; i++) {
				Font ft = FontMappings.findFont(javaFonts[i]);
				if (ft != null) {
					return ft.getFamily();
				}
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * For a recognised key, appends exactly one array to each of the mac, win and unix lists and
	 * returns {resource path, glyph set}. An unrecognised key leaves those lists unchanged and
	 * returns two nulls, which callers detect through list size or the null entries.
	 */
	private static Object[] collectFontCandidates(String fontKey, List<String[]> macFonts, List<String[]> winFonts, List<String[]> unixFonts, List<String[]> acrobatFonts) {
		String resName = null;
		char[] glyphSet = null;

		if (fontKey.equals(japaneseSerifKey)) {
			resName = japaneseResource;
			glyphSet = japaneseCharset;
			macFonts.add(japaneseSerifMacFonts);
			winFonts.add(japaneseSerifWinFonts);
			unixFonts.add(japaneseSerifUnixFonts);
		} else if (fontKey.equals(japaneseSansKey)) {
			resName = japaneseResource;
			glyphSet = japaneseCharset;
			macFonts.add(japaneseSansMacFonts);
			winFonts.add(japaneseSansWinFonts);
			unixFonts.add(japaneseSansUnixFonts);
		} else if (fontKey.equals(chineseSimplifiedKey)) {
			resName = chineseSimplifiedResource;
			glyphSet = simplifiedCharset;
			macFonts.add(chineseSimplifiedMacFonts);
			winFonts.add(chineseSimplifiedWinFonts);
			unixFonts.add(chineseSimplifiedUnixFonts);
		} else if (fontKey.equals(chineseSansKey)) {
			resName = chineseSansResource;
			glyphSet = chineseCharset;
			macFonts.add(chineseSansMacFonts);
			winFonts.add(chineseSansWinFonts);
			unixFonts.add(chineseSansUnixFonts);
		} else if (fontKey.equals(chineseSerifKey)) {
			resName = chineseSerifResource;
			glyphSet = chineseCharset;
			macFonts.add(chineseSerifMacFonts);
			winFonts.add(chineseSerifWinFonts);
			unixFonts.add(chineseSerifUnixFonts);
		} else if (fontKey.equals(koreanSerifKey)) {
			resName = koreanSerifResource;
			glyphSet = koreanCharset;
			macFonts.add(koreanSerifMacFonts);
			winFonts.add(koreanSerifWinFonts);
			unixFonts.add(koreanSerifUnixFonts);
		} else if (fontKey.equals(koreanSansKey)) {
			resName = koreanSansResource;
			glyphSet = koreanCharset;
			macFonts.add(koreanSansMacFonts);
			winFonts.add(koreanSansWinFonts);
			unixFonts.add(koreanSansUnixFonts);
		}
		return new Object[] { resName, glyphSet };
	}

	/**
	 * Uses only the resource path and glyph set; the candidate lists are discarded. Returns null
	 * when the ordering maps to no key, so callers must handle a missing program.
	 */
	public FontProgram loadFontProgram(String registry, String ordering, String resName, FontDescriptor fd, float width) throws PDFException, Exception {
		String fontKey = resolveFontKey(ordering, fd);
		Object [] js = collectFontCandidates(fontKey, new Vector<String[]>(), new Vector<String[]> (), new Vector<String[]> (), new Vector<String[]> ());
		String fontFileName = (String) js[0];
		char[] glyphSet = (char[]) js[1];
		
		if (StringUtil.isEmpty(fontFileName) || glyphSet == null) {
			return null;
		}

		return loadFontProgramFromData(fontFileName, glyphSet, resName, fd, width);
	}
	
	/**
	 * The boolean argument is true when the descriptor's Serif flag (bit value 2) is clear.
	 */
	private FontProgram loadFontProgramFromData(String fontFileName, char[] glyphSet, String resName, FontDescriptor fd, float width) throws PDFException, Exception {
		return FontResources2.loadFontProgram(fontFileName, (fd.getFlags() & 2) == 0, glyphSet, fontSource);
	}
	
	/**
	 * Lookup order is a font already mapped under resName, then the family configured for the
	 * style key, then the current platform's candidate list, then a logical Java font. Example: a
	 * Korean descriptor with no Panose and flags 0 resolves to KoreanSansSerif; if that configured
	 * family is empty or not found, the Korean sans list for the platform is scanned.
	 */
	public Font createFont(String registry, String ordering, FontDescriptor fd, String resName, float width) {
		FontProgram fontProgram = null;
		Font ft = FontMappings.findFont(resName);
		if (ft != null) {
			return ft;
		}
		
		String fontKey = resolveFontKey(ordering, fd);
		
		// Cheap after the first call, since it returns as soon as the table exists.
		initFontNames();
		String fontName = cjkFontNames.get(fontKey);
		
		// An empty name means no candidate was installed when the table was built, so the code
		// moves on to the candidate lists.
		if (fontName != null && fontName.length() > 0) {
			ft = FontMappings.findFont(fontName);
			if (ft != null) {
				if (fd.isBold()) {
					ft = ft.deriveFont(Font.BOLD);
				}
				if (fd.isItalic()) {
					ft = ft.deriveFont(Font.ITALIC);
				}
				return ft;
			}
		}
		
		List<String[]> macFonts = new Vector<String[]> (); 
		List<String[]> winFonts = new Vector<String[]>(); 
		List<String[]> unixFonts = new Vector<String[]>();
		collectFontCandidates(fontKey, macFonts, winFonts, unixFonts, new ArrayList<String[]> ());

		// Try the preinstalled fonts
		if (PlatformUtils.isLinux() && unixFonts != null && unixFonts.size() > 0) {
			ft = findFirstFont(unixFonts);
		} else if (PlatformUtils.isMac() && macFonts != null && macFonts.size() > 0) {
			ft = findFirstFont(macFonts);
		} else if (winFonts != null && winFonts.size() > 0) {
			ft = findFirstFont(winFonts);
		}

		// Fall back to a logical Java font
		if (ft == null) {
			// Descriptor flag 1 (FixedPitch) wins over flag 2 (Serif); with neither flag set the
			// font is SansSerif.
			String family = "SansSerif"; //$NON-NLS-1$
			if ((fd.getFlags() & 1) != 0) {
				family = "Monospaced"; //$NON-NLS-1$
			} else if ((fd.getFlags() & 2) != 0) {
				family = "Serif"; //$NON-NLS-1$
			}
			ft = new Font(family, Font.PLAIN, 1);
		}

		return ft;
	}
	
	/**
	 * Mac is checked before Linux here, the reverse of createFont, but since a recognised key
	 * fills all lists the platform test alone decides. Returns an empty string for an unknown key
	 * or when no candidate is installed.
	 */
	public static String getDefaultFamily(String key) {
		List<String[]> macFonts = new Vector<String[]> (); 
		List<String[]> winFonts = new Vector<String[]>(); 
		List<String[]> unixFonts = new Vector<String[]>();
		collectFontCandidates(key, macFonts, winFonts, unixFonts, new ArrayList<String[]> ());
		
		if (PlatformUtils.isMac() && macFonts != null && macFonts.size() > 0) {
			return findFirstFamily(macFonts);
		} else if (PlatformUtils.isLinux() && unixFonts != null && unixFonts.size() > 0) {
			return findFirstFamily(unixFonts);
		} else if (winFonts != null && winFonts.size() > 0) {
			return findFirstFamily(winFonts);
		}
		
		return "";
	}
	
	/**
	 * Rejects null and any key outside the seven style keys with IllegalArgumentException.
	 */
	public static String getFontName(String type) {
		if (type == null) {
			throw new IllegalArgumentException("font type can not be null"); //$NON-NLS-1$
		}
		initFontNames();
		
		if (!cjkFontNames.containsKey(type)) {
			throw new IllegalArgumentException("Not the name of a valid CJK font type: " + type); //$NON-NLS-1$
		}
		return cjkFontNames.get(type);
	}
	
	/**
	 * The name must match an installed family ignoring case, but it is stored as passed. A name
	 * that is not installed is silently ignored and the previous family stays.
	 */
	public static void setFontFamily(String type, String fontName) {
		
		if (type == null || fontName == null) {
			throw new IllegalArgumentException("null params not allowed"); //$NON-NLS-1$
		}
		
		initFontNames();
		
		if (!cjkFontNames.containsKey(type)) {
			throw new IllegalArgumentException("Not the name of a valid CJK font type: " + type); //$NON-NLS-1$
		}
		
		// Only accept a font family name that is installed.
		String[] familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < familyNames.length; ++i) {
			if (fontName.equalsIgnoreCase(familyNames[i])) {
				cjkFontNames.put(type, fontName);
			}
		}
	}
	
	/**
	 * Starts true so initFontNames skips the replay when nothing has been registered, and
	 * registerOverride clears it. The replay happens only while initFontNames builds the table, so
	 * overrides registered after that point are stored but not applied by it.
	 */
	private static boolean overridesApplied = true;
	/**
	 * Keys are not checked here; an unknown key makes setFontFamily throw IllegalArgumentException
	 * when the replay runs.
	 */
	public static void registerOverride(String key, String family) {
		overridesApplied = false;
		fontOverrides.put(key, family);
	}
	
	/**
	 * Recomputes the default from installed candidates, discarding any earlier setFontFamily,
	 * setFontNames or override value.
	 */
	public static void resetFontName(String type) {
		if (type == null) {
			throw new IllegalArgumentException("null params not allowed"); //$NON-NLS-1$
		}
		
		initFontNames();
		
		if (!cjkFontNames.containsKey(type)) {
			throw new IllegalArgumentException("Not the name of a valid CJK font type: " + type); //$NON-NLS-1$
		}
		cjkFontNames.put(type, getDefaultFamily(type));
	}
	
	/**
	 * Read-only view of the shared table, so later setter calls show through it.
	 */
	public static Map<String, String> getFontNames() {
		initFontNames();
		
		return Collections.unmodifiableMap(cjkFontNames);
	}
	
	/**
	 * Unlike setFontFamily, values are stored without checking installed families; unknown keys
	 * and null values are skipped.
	 */
	public static void setFontNames(Map<String, String> map) {
		initFontNames();
		
		for (String key : map.keySet()) {
			if (cjkFontNames.containsKey(key)) {
				if (map.get(key) != null) {
					cjkFontNames.put(key, map.get(key));
				}
			}
		}
	}
}
