/*
 * Finds TrueType and OpenType font files in platform font folders and in caller-supplied user
 * folders, parses them into OpenTypeFont objects, and serves them as sorted lists, family-name
 * lists, a family-to-style table, or a best match for a name plus bold and italic flags. Folder
 * lists come from recursive directory walks; buildFontSet then reads each listed folder one level
 * deep and deduplicates fonts through FontEntry, whose identity is the font name plus its bold and
 * italic bits. Results live in static caches: the system folders and fonts are built once, while
 * setUserFontDirs clears the user font set and the family map so the next query rebuilds them.
 * Queries add user fonts before system fonts to a HashSet, so when two entries are equal the user
 * entry is kept.
 */
package com.solvalio.pdf.font2;

import com.solvalio.pdf.LocalFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalFonts {
	// directories to search for fonts of each category
	private static List<String> systemFontDirs, userFontDirs;

	// lazy loading caches
	private static Set<FontEntry> systemFonts, userFonts;
	
	/**
	 * Family name to FontTable2 map built by getFontFamilies; null means not yet built, and
	 * setUserFontDirs sets it back to null.
	 */
	private static Map<String, FontTable2> fontFamilies = null;

	/**
	 * Scans on the first call only; even an empty result is cached as a non-null set, so later
	 * calls never rescan the system folders.
	 */
	private static Set<FontEntry> getSystemFonts() throws PDFException {
		if (systemFonts == null) {
			List<String> fontDirs = getSystemFontDirs();
			if (fontDirs == null || fontDirs.isEmpty()) {
				LicenseValidator.debugPrint("LocalFonts: Warning, no system font directories found.");
				systemFonts = new HashSet<>();
			} else {
				systemFonts = buildFontSet(fontDirs, false);

				if (systemFonts.isEmpty()) {
					LicenseValidator.debugPrint("LocalFonts: Warning, no system fonts found.");
				}
			}
		}

		return systemFonts;
	}

	/**
	 * Each configured root is expanded into its whole subtree with one shared visited set, so a
	 * folder reached from two roots is listed once. The list is sorted before scanning, which
	 * fixes which copy of a duplicate font is kept, because buildFontSet keeps the first equal
	 * entry it sees. With no roots configured, an empty set is cached until setUserFontDirs clears
	 * it.
	 */
	private static Set<FontEntry> getUserFonts() throws PDFException {

		if (userFonts == null) {
			List<String> validUserFontDirs = new ArrayList<String>();

			if (userFontDirs != null && userFontDirs.size() > 0) {

				Set<String> addedPaths = new HashSet<String>();

				// Expand the user sub-directories added
				for (String userFontDir : userFontDirs) {
					File fontDir = new File(userFontDir);
					if (!fontDir.isDirectory()) {
						LicenseValidator.debugPrint("LocalFonts: Warning, " + userFontDir + " is not a valid directory path. No fonts added for this user fonts directory entry.");
					} else {
						// Roots that are not directories are skipped with a warning, while valid
						// ones still contribute their fonts.
						addDirectoryTree(fontDir, validUserFontDirs, addedPaths);
					}
				}

				Collections.sort(validUserFontDirs);

				userFonts = buildFontSet(validUserFontDirs, true);

				if (userFonts.isEmpty()) {
					StringBuilder builder = new StringBuilder();
					builder.append("LocalFonts: Warning, no fonts found in User Directories: ");
					builder.append(System.lineSeparator());
					// Lists the configured roots rather than the expanded subfolders, one per line
					// with no separator after the last.
					for (Iterator<String> itr = userFontDirs.iterator(); itr.hasNext();) {
						String userFontDir = itr.next();
						builder.append("\t" + userFontDir);
						if (itr.hasNext()) {
							builder.append(System.lineSeparator());
						}
					}
					LicenseValidator.debugPrint(builder.toString());
				}
			} else {
				userFonts = new HashSet<>();
				LicenseValidator.debugPrint("LocalFonts: Warning, no user font directory paths specified.");
			} 
		}

		return userFonts;
	}

	private LocalFonts() {
	}

	private static List<String> getSystemFontDirs() {
		if (null == systemFontDirs)
			buildSystemFontDirs();
		return systemFontDirs;
	}

	/**
	 * With the "solvalio.debug.localFonts" property set to an existing directory, only that tree is
	 * scanned and the platform defaults are ignored; if it yields nothing, the defaults are used.
	 */
	private synchronized static void buildSystemFontDirs() {
		// The list is replaced rather than appended to, so each call starts from a fresh list.
		systemFontDirs = new LinkedList<String>();

		// check for well-known directories which should have fonts

		// This is a special hidden settings to specify that fonts should be
		// scanned in a particular hierarchy.
		String hierarchyToLoad = PlatformUtils.getSystemProperty("solvalio.debug.localFonts");

		if (hierarchyToLoad != null && !hierarchyToLoad.isEmpty()) {
			File fileToLoad = new File(hierarchyToLoad);
			addFontDirs(fileToLoad, systemFontDirs);

			// The property tree takes the place of the platform defaults only when it yields at
			// least one directory; otherwise the code falls through to the platform lists below.
			if (systemFontDirs.size() > 0)
				return;
		}

		// The fonts folder under WINDIR is added as a single path; the per-user fonts folder is
		// added only when it exists, and the FontCache tree is walked recursively.
		if (PlatformUtils.isWindows()) {
			String windir = System.getenv("WINDIR");
			File fontfile = new File(windir, "fonts");
			systemFontDirs.add(fontfile.getAbsolutePath());

			String userProfile = System.getProperty("user.home");
			if (new File(userProfile + "/APPDATA/LOCAL/MICROSOFT/WINDOWS/FONTS").isDirectory()) {
				systemFontDirs.add(userProfile + "/APPDATA/LOCAL/MICROSOFT/WINDOWS/FONTS");
			}

			final File fontCacheDir = new File(userProfile + "/APPDATA/LOCAL/MICROSOFT/FontCache");
			if (fontCacheDir.isDirectory()) {
				addFontDirs(fontCacheDir, systemFontDirs);
			}
		} else if (PlatformUtils.isMac()) {
			// These five entries are plain paths, not walked, so their subfolders are not scanned;
			// the leading tilde is expanded later in buildFontSet, and a missing folder just logs
			// a message there.
			systemFontDirs.add("~/Library/Fonts/");
			systemFontDirs.add("/Library/Fonts/");
			systemFontDirs.add("/Network/Library/Fonts/");
			systemFontDirs.add("/System/Library/Fonts/");
			systemFontDirs.add("/System Folder/Fonts/");
			addFontDirs(new File("/Library/Application Support/Apple/Fonts/"), systemFontDirs);
		} else if (PlatformUtils.isLinux() || PlatformUtils.isSolaris()) {
			// load all fonts supported for directories under home
			final String userHome = System.getProperty("user.home");
			// Each root is walked recursively; a missing root adds nothing because
			// addDirectoryTree returns at once for a non-directory.
			addFontDirs(new File(userHome, "/.local/share/fonts"), systemFontDirs);
			addFontDirs(new File(userHome, "/.fonts"), systemFontDirs);
			addFontDirs(new File("/usr/share/fonts"), systemFontDirs);
			addFontDirs(new File("/usr/local/share/fonts"), systemFontDirs);
			addFontDirs(new File("/usr/share/X11/fonts/TTF"), systemFontDirs);
		} else {
			// assume Unix default for rest
			// load all fonts supported for directories under home
			final String userHome = System.getProperty("user.home");
			addFontDirs(new File(userHome, ".local/share/fonts"), systemFontDirs);
			addFontDirs(new File(userHome, "/.fonts"), systemFontDirs);
			addFontDirs(new File("/usr/share/fonts"), systemFontDirs);
			addFontDirs(new File("/usr/local/share/fonts"), systemFontDirs);
			addFontDirs(new File("/usr/share/X11/fonts/TTF"), systemFontDirs);
		}
	}

	/**
	 * Each call gets a fresh visited set, so two overlapping roots can list the same folder twice;
	 * the fonts found there collapse again when they are added to the FontEntry set.
	 */
	static void addFontDirs(File dir, List<String> dirs) {
		addDirectoryTree(dir, dirs, new HashSet<String>());
	}

	/**
	 * Depth-first and pre-order: a parent is added before its children. Plain files stop at the
	 * isDirectory check. Example: /usr/share/fonts holding truetype/dejavu yields
	 * [/usr/share/fonts, /usr/share/fonts/truetype, /usr/share/fonts/truetype/dejavu].
	 */
	private static void addDirectoryTree(File dir, List<String> dirs, Set<String> visited) {
		if (!dir.isDirectory())
			return;

		final String path = dir.getAbsolutePath();
		if (visited.contains(path))
			return; // avoid links to parent directories

		dirs.add(path);
		visited.add(path);
		File[] found = dir.listFiles();
		// listFiles gives null for an unreadable folder; the folder itself stays in the list but
		// contributes no children.
		if (found == null)
			return; // unix permissions
		for (File f : found) {
			addDirectoryTree(f, dirs, visited);
		}
	}

	/**
	 * Reads every file in each listed folder, opening single fonts with index -1 and collections
	 * once per face index, and keeps only fonts that have a name and report themselves supported.
	 * An exception on one file is printed and the loop goes on with the next file.
	 */
	private synchronized static Set<FontEntry> buildFontSet (List<String> paths, boolean isUserFont) throws PDFException {
		List<String> pathList;
		if (paths == null || paths.size() == 0) {
			if (isUserFont) {
				LicenseValidator.debugPrint("LocalFonts: No User Font Directories were specified. No User fonts found.");
			} else {
				LicenseValidator.debugPrint("LocalFonts.buildFontList():  No font directories (0 fonts found)");  // debugging
			}
			return new HashSet<>();
		} else {
			pathList = paths;
		}

		Set<FontEntry> fonts = new HashSet<FontEntry>();
		long time0 = System.currentTimeMillis();
		
		for (String path : pathList) {
			// Expands a leading tilde to the home folder, e.g. "~/Library/Fonts/" becomes
			// "/Users/name/Library/Fonts/"; other paths pass through unchanged.
			path = path.replaceFirst("^~", System.getProperty("user.home"));

			// The filter compares extensions case-insensitively and also lets folders through, but
			// folders then match none of the extension branches below and are ignored.
			File[] fontFiles = new File(path).listFiles(new FileFilter() {
				public boolean accept(File f) {
					if (f.isDirectory())
						return true;
					String name = f.getName().toLowerCase();

					return (name.endsWith(".ttf") || name.endsWith(".otf") || 
							name.endsWith(".ttc") || name.endsWith(".otc"));
				}
			});

			if (fontFiles == null) {
				LicenseValidator.debugPrint("user fonts folder seems to be an invalid directory, path: " + path);
			}

			if (fontFiles != null) { 
				List<OpenTypeFont> newFonts = new ArrayList<OpenTypeFont>();
				for (int i = 0; i < fontFiles.length; i++) {
					try {
						String fontPath = fontFiles[i].getAbsolutePath();
						if (fontPath.toLowerCase().endsWith(".ttf") || fontPath.toLowerCase().endsWith(".otf")) {
							OpenTypeFont aFont = new OpenTypeFont(fontPath, -1);
							if (aFont.readFontTables()) { 
								newFonts.add(aFont);
							} else {
								System.out.println("Error opening font file:  " + fontPath);
							}
						}
						else if (fontPath.toLowerCase().endsWith(".ttc") || fontPath.toLowerCase().endsWith(".otc")) {
							// The value returned for a collection bounds the face loop: every
							// index from 0 up to it is opened as its own OpenTypeFont.
							long ttcOffset = OpenTypeFont.readTtcOffset(fontPath);
							for (int idx = 0; idx < ttcOffset; idx++) {
								OpenTypeFont aFont = new OpenTypeFont(fontPath, idx);
								if (aFont.readFontTables()) {
									newFonts.add(aFont);
								} else {
									System.out.printf("Error reading font collection:  idx[%d], %s\n", idx, fontPath);
								}
							}
						}
						else if (fontPath.toLowerCase().endsWith(".dfont")) {
							System.out.println("Macintosh font resource file (.dfont) - unsupported:  " + fontPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Second pass: fonts without any usable name, or that report unsupported, are
				// logged and dropped instead of being added.
				List<FontEntry> tempFonts = new ArrayList<FontEntry>();
				for (OpenTypeFont font : newFonts) {
					String fontName = getFontName(font);
					if(fontName == null || fontName.isEmpty()) {
						LicenseValidator.debugPrint("WARNING - no name found in font file: " + font.fontFilePath() + ": Can not use");
					} else if (!font.isSupported()) {
						LicenseValidator.debugPrint("WARNING - font file not supported: " + font.fontFilePath());
					} else {
						tempFonts.add(new FontEntry (font, fontName));
					}
				}

				// Counts only entries that were really new to the set. Example: 10 candidates of
				// which 3 equal fonts already present gives totLen 7 and reports 3 duplicates.
				int totLen = fonts.size();
				fonts.addAll(tempFonts);
				totLen = fonts.size() - totLen;

				if ((tempFonts.size() - totLen) > 0 && LicenseValidator.isDevEnabled()) {
					LicenseValidator.debugPrint(totLen + " unique fonts" + " (" + (tempFonts.size() - totLen) + " duplicates)" +
							" added from directory: " + path);
				} else {
					LicenseValidator.debugPrint(totLen + " unique fonts" + " added from directory: " + path);
				}
			}
		}

		// Timing and the count lines below print only when dev mode is on.
		if (LicenseValidator.isDevEnabled())
			FontUtils.printElapsed(time0, "LocalFonts.buildFontList()");

		if (LicenseValidator.isDevEnabled())
			System.out.printf("    %,d "+ (isUserFont ? "user" : "local") + " fonts\n", fonts.size());
		if (LicenseValidator.isDevEnabled())
			System.out.printf("    %,d Unicode char mappings\n", OpenTypeFont.getCodepointCount());

		if (fonts.size() == 0 && LicenseValidator.isDevEnabled())  // debugging
			System.out.println("LocalFonts.buildFontList():  0 fonts found");
		return fonts;
	}

	/**
	 * Tries the PostScript name, then the full name, then the family name, taking the first
	 * non-empty one. The result becomes the FontEntry key, so two files with the same name and
	 * style count as one font.
	 */
	public static String getFontName(OpenTypeFont font) {
		// Define font name based on font properties
		String fontName = font.getPSName();
		if (fontName == null || fontName.isEmpty())
			fontName = font.getFullName();
		if (fontName == null || fontName.isEmpty())
			fontName = font.getFamilyName();
		if (fontName == null || fontName.isEmpty())
			return null;
		return fontName;
	}

	/**
	 * Linear, case-insensitive search; an empty list gives false.
	 */
	private static boolean containsFamily(List<String> families, String family) {
		for (String f : families) {
			if (f.equalsIgnoreCase(family))
				return true;
		}
		return false;
	}

	/**
	 * Three passes in list order: exact family, bold and italic; then the family with either bold
	 * or italic matching; then any supported font of the family. Example: asking for bold italic
	 * when only Bold and Italic faces exist returns whichever comes first in the sorted list in
	 * pass two. Returns null when no supported font lists the name.
	 */
	private static OpenTypeFont findFont(List<OpenTypeFont> fonts, String name, boolean bold, boolean italic) {

		// first, try to find exact match
		for (OpenTypeFont font : fonts) {
			if (font.getFamilyName().contains("Open Sans"))
				System.out.println();
			if (font.isSupported() && italic == font.isItalic() &&
				bold == font.isBold() && containsFamily(font.getFontNames(), name)) {
				return font;
			}
		}

		// assume could not find exact match
		for (OpenTypeFont font : fonts) {
			if (font.isSupported() && containsFamily(font.getFontNames(), name)) {
				if (bold == font.isBold())
					return font;
				if (italic == font.isItalic())
					return font;
			}
		}

		// still failed, pick one
		for (OpenTypeFont font : fonts) {
			if (font.isSupported() && containsFamily(font.getFontNames(), name)) {
				return font;
			}
		}

		// could not find one
		return null;
	}
	
	/**
	 * A null list fails in the loop before any state changes. Only the user font cache and the
	 * family map are cleared; system folders and fonts stay cached.
	 */
	public synchronized static void setUserFontDirs(List<String> userFontDirs) {

		StringBuilder builder = new StringBuilder();
		builder.append("Setting user font directories to: ");
		for (int i = 0 ; i < userFontDirs.size() ; i ++) {
			builder.append(userFontDirs.get(i));
			if (i < userFontDirs.size() - 1) {
				builder.append(", ");
			}
		}

		LicenseValidator.debugPrint(builder.toString());

		LocalFonts.userFontDirs = userFontDirs;
		userFonts = null; // to reset the cache as the directories changed.

		fontFamilies = null; // to reset the cache
	}

	/**
	 * Returns the stored list as set, or null before setUserFontDirs has been called.
	 */
	public static List<String> getUserFontDirs() {
		return userFontDirs;
	}
	
	/**
	 * Groups supported, non-symbol fonts by family name, filing each under its bold and italic
	 * style flags. The map is assigned before scanning, so if a PDFException stops the scan the
	 * partial map stays cached until setUserFontDirs clears it.
	 */
	public synchronized static Map<String, FontTable2> getFontFamilies() {
		if (fontFamilies == null) {
			fontFamilies = new HashMap<String, FontTable2>();

			try {
				List<LocalFont> allFonts = getAllFonts();
				for (LocalFont fnt : allFonts) {
					// The cast holds because every entry in the list comes from FontEntry.font,
					// which is an OpenTypeFont.
					OpenTypeFont openTypeFont = ((OpenTypeFont) fnt);
					if (openTypeFont.isSupported() && !openTypeFont.isSymbol()) {
						FontTable2 ft = fontFamilies.get(openTypeFont.getFamilyName());
						if (ft == null) {
							ft = new FontTable2(openTypeFont.getFamilyName());
							fontFamilies.put(openTypeFont.getFamilyName(), ft);
						}
						int styleFlags = FontUtils.styleFlags(openTypeFont.isBold(), openTypeFont.isItalic());
						FontSource source = new FontSource(openTypeFont);
						ft.put(styleFlags, source);
					}
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}

		return fontFamilies;
	}

	/**
	 * User fonts go in first, so when a user font and a system font are equal the user entry is
	 * the one returned; the result is sorted by name, then style.
	 */
	public synchronized static List<LocalFont> getAllFonts() throws PDFException {
		Set<FontEntry> set = new HashSet<>();
		set.addAll(getUserFonts());
		set.addAll(getSystemFonts());
		return toLocalFontList(set, true);
	}

	/**
	 * Sorting copies the set into a list first; with sorted false the order is the HashSet
	 * iteration order.
	 */
	private static List<LocalFont> toLocalFontList(Set<FontEntry> fonts, boolean sorted) {
		Collection<FontEntry> entries = fonts;
		if (sorted) {
			List<FontEntry> sortedList = new ArrayList<FontEntry>(fonts);
			Collections.sort(sortedList);
			entries = sortedList;
		}
		List<LocalFont> list = new ArrayList<LocalFont>(entries.size());
		for (FontEntry entry : entries) {
			list.add(entry.font);
		}
		return list;
	} 

	/**
	 * Same as toLocalFontList, but returns the concrete OpenTypeFont type that findFont needs.
	 */
	private static List<OpenTypeFont> toFontFileList(Set<FontEntry> fonts, boolean sorted) {
		Collection<FontEntry> entries = fonts;
		if (sorted) {
			List<FontEntry> sortedList = new ArrayList<FontEntry>(fonts);
			Collections.sort(sortedList);
			entries = sortedList;
		}
		List<OpenTypeFont> list = new ArrayList<OpenTypeFont>(entries.size());
		for (FontEntry entry : entries) {
			list.add(entry.font);
		}
		return list;
	}

	/**
	 * Searches user and system fonts together in sorted order, so equal requests get the same
	 * font; returns null when the family is unknown.
	 */
	public synchronized static OpenTypeFont getFont(String fontName, boolean bold, boolean italic) throws PDFException {
		return findFont(getFonts(ALL_FONTS), fontName, bold, italic);
	}

	/**
	 * Family names are deduplicated through a set and sorted in natural, case-sensitive order. On
	 * a PDFException, rethrowIfDev is called, and if it returns, the result is an empty list.
	 */
	public static List<String> getFamilyNames() {
		Set<String> familyNames = new HashSet<>();
		List<LocalFont> allFonts;

		try {
			allFonts = getAllFonts();

			for (LocalFont fnt : allFonts) {
				familyNames.add(fnt.getFamilyName());
			}
			
			List<String> families = new ArrayList<>(familyNames);
			families.sort(null);
			return families;
		} catch (PDFException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		
		return Collections.emptyList();
	}

	/**
	 * Bit flags for getFonts and getFamilyNames(int); ALL_FONTS is 0x03 and selects both sources.
	 */
	public static final int LOCAL_FONTS = 0x01;
	public static final int USER_FONTS = 0x02;
	public static final int ALL_FONTS = LOCAL_FONTS | USER_FONTS;

	/**
	 * Each bit adds one source; a value with neither bit set gives an empty list.
	 */
	private static List<OpenTypeFont> getFonts(int sources) throws PDFException {
		Set<FontEntry> set = new HashSet<>();
		if ((sources & USER_FONTS) != 0) {
			set.addAll(getUserFonts());
		}
		if ((sources & LOCAL_FONTS) != 0) {
			set.addAll(getSystemFonts());
		}
		return toFontFileList(set, true);
	}

	public static List<String> getFamilyNames(int sources) {
		Set<String> familyNames = new HashSet<>();
		List<OpenTypeFont> allFonts;

		try {
			allFonts = getFonts(sources);

			for (OpenTypeFont fnt : allFonts) {
				familyNames.add(fnt.getFamilyName());
			}
			
			List<String> families = new ArrayList<>(familyNames);
			families.sort(null);
			return families;
		} catch (PDFException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		
		return Collections.emptyList();
	}

	/**
	 * Identity is the font name plus the style bits; the OpenTypeFont itself is not compared, so
	 * two files with the same name and style collapse into one set entry.
	 */
	private static class FontEntry implements Comparable<FontEntry> {
		private OpenTypeFont font;
		private String psName;

		public FontEntry(OpenTypeFont font, String psName) {
			this.font = font;
			this.psName = psName;
		}

		public String getPsName() {
			return psName;
		}

		/**
		 * Bold gives 1 and italic gives 2, so bold italic gives 3 and regular gives 0.
		 */
		public int getStyleFlags() {
			int styleFlags = 0;
			if (font.isBold()) {
				styleFlags |= 0x01;
			}
			if (font.isItalic()) {
				styleFlags |= 0x02;
			}
			return styleFlags;
		}

		@Override
		public int compareTo(FontEntry other) {
			int c = getPsName().compareTo(other.getPsName());
			if (c != 0)
				return c;
			return Integer.compare(getStyleFlags(), other.getStyleFlags());
		}

		@Override
		public int hashCode() {
			// Hashes the name with the flag digit appended, e.g. "Arial-BoldMT" with flags 1
			// hashes "Arial-BoldMT1". Equal entries share both parts, so this agrees with equals.
			return (getPsName() + getStyleFlags()).hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Delegates to compareTo, so equality, sort order and hashing all use the same name
			// and flags.
			if (obj instanceof FontEntry) {
			    return compareTo((FontEntry) obj) == 0;
			}
			return false;
		}
	}
}
