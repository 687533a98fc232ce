/*
 * Static helpers that load fonts through one lazily created c_2 factory, read metrics and names
 * from their tables, and write subset copies back out as bytes. Each reader fetches a table by tag
 * from the object loadFont returns, casts it, and then throws, returns a sentinel (0, -1 or null)
 * or scales a value to a 1000-unit em using a upm argument. That upm argument is the same head
 * value that getUnitsPerEm returns and getFontBBox divides by. The three subset methods follow one
 * shape: choose the cmap key to keep, require the tables under b_2.f and b_2.l, build a glyph
 * list, and run a subsetter with a fixed table tag set; two of them can then run a g_2 pass over
 * that result. rewriteFontWithSingleCmap chains loadFont, subsetWithOneCmap and saveFontToStream.
 */
package com.solvalio.sfntly;

import com.solvalio.google.b.b.b.b.g_2;
import com.solvalio.google.b.b.b.b.r;
import com.solvalio.google.b.b.b.b.s;
import com.solvalio.google.b.b.c.b.b.f_2;
import com.solvalio.google.b.b.c.b.b.h_2;
import com.solvalio.google.b.b.c.b.b.i_2;
import com.solvalio.google.b.b.c.b.b.m_2;
import com.solvalio.google.b.b.c.b.b.q_2;
import com.solvalio.google.b.b.c.b.b.t;
import com.solvalio.google.b.b.c.b_2;
import com.solvalio.google.b.b.c.c_2;
import com.solvalio.google.b.b.c.d_2;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QSfntly {
	/**
	 * Cache filled by getFontFactory on first use; every load, save and subset call in this class
	 * goes through this one instance.
	 */
	private static c_2 fontFactory;

	// a null entry falls back to the first cmap of the font
	private static h_2._f[] symbolFirstCmapKeys = { h_2._f.b(3, 0), h_2._f.b(3, 1), null };
	/**
	 * Same two pairs as symbolFirstCmapKeys with the first two swapped, so non-symbol fonts try
	 * (3,1) before (3,0); the subset methods stop at the first key the cmap contains.
	 */
	private static h_2._f[] unicodeFirstCmapKeys = { h_2._f.b(3, 1), h_2._f.b(3, 0), null };

	/**
	 * Reads the first font of the stream, keeps a single cmap and serializes the result; every
	 * exception thrown while loading, rewriting or saving is rethrown wrapped in FontException, so
	 * callers handle one checked type.
	 */
	public static byte[] rewriteFontWithSingleCmap(InputStream in, Integer platformID, Integer encodingID) throws FontException {
		try {
			d_2 oldFont = loadFont(in, 0, true);
			d_2 font = subsetWithOneCmap(oldFont, platformID, encodingID);
			return saveFontToStream(font);
		} catch (Exception e) {
			throw new FontException(e);
		}
	}

	/**
	 * Opens the path, delegates to the stream overload and closes the file. An
	 * IndexOutOfBoundsException is printed with the path and turned into a null result. This
	 * includes the ArrayIndexOutOfBoundsException from a negative FontIndex other than -1.
	 */
	public static d_2 loadFont(String FilePath, Integer FontIndex, Boolean Optional) throws Exception {
		FileInputStream fin = new FileInputStream(FilePath);

		d_2 ret = null;
		try {
			ret = loadFont(fin, FontIndex, Optional);
		} catch (IndexOutOfBoundsException exp) {
			System.out.println("Error in font load:  " + FilePath);
		}
		fin.close();
		return ret;
	}

	/**
	 * Parses every font in the stream and picks one. FontIndex -1 selects entry 0, and any other
	 * index must be below the count. Optional=true turns both "nothing parsed" and "index too
	 * large" into null instead of an exception. For example, a two-font collection with FontIndex
	 * 2 returns null when Optional is true and throws when it is false.
	 */
	public static d_2 loadFont(InputStream FilePath, Integer FontIndex, Boolean Optional) throws Exception {
		d_2 ret;
		d_2[] fl = getFontFactory().d(FilePath);
		if (fl.length == 0) {
			if (Optional) {
				return null;
			}
			throw new Exception("Could not load FilePath as TrueType font.");
		}

		if (FontIndex != -1) {
			if (FontIndex < fl.length) {
				ret = fl[FontIndex];
			} else {
				if (Optional) {
					return null;
				}
				throw new Exception("FontIndex not found in loaded font.");
			}
		} else {
			ret = fl[0];
		}
		return ret;
	}

	/**
	 * Returns the whole parsed array, or null rather than an empty array when nothing could be
	 * read; the file is closed on both paths.
	 */
	public static d_2[] loadFontColl(String FilePath) throws Exception {
		FileInputStream fin = new FileInputStream(FilePath);
		d_2[] fl = getFontFactory().d(fin);
		if (fl.length == 0) {
			fin.close();
			return null;
		}
		fin.close();
		return fl;
	}

	/**
	 * The argument must be the object returned by loadFont, or the cast throws ClassCastException;
	 * the factory writes it into an in-memory buffer whose bytes are returned.
	 */
	public static byte[] saveFontToStream(Object ffont) throws IOException {

		d_2 font = (d_2) ffont;

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		getFontFactory().b(font, out);

		return out.toByteArray();
	}

	/**
	 * Lazily creates the shared factory on first call and returns the cached one afterwards.
	 */
	private static c_2 getFontFactory() {
		if (fontFactory == null) {
			fontFactory = c_2.b();
		}
		return fontFactory;
	}

	/**
	 * Builds a character-to-glyph map from the first cmap subtable found in a fixed order:
	 * h_2._f.b, then the Windows UCS4 and Symbol pairs, then four Unicode-platform pairs. Without
	 * a cmap table, or when no listed subtable exists, it throws.
	 */
	public static Map<Character, Integer> getUnicodeCMapTable(Object ffont) throws Exception {
		d_2 font = (d_2) ffont;
		h_2 cmap = (h_2) font.b(b_2.k);
		if (cmap == null) {
			throw new Exception("Font doesn't contain 'cmap' table.");
		}

		f_2 t = cmap.b(h_2._f.b);
		if (t == null) {
			t = cmap.b(h_2._f.b(d_2._c.Windows.b(), d_2._e.UnicodeUCS4.b()));
		}
		if (t == null) {
			t = cmap.b(h_2._f.b(d_2._c.Windows.b(), d_2._e.Symbol.b()));
		}
		if (t == null) {
			t = cmap.b(h_2._f.b(d_2._c.Unicode.b(), d_2._d.Unicode2_0_BMP.b()));
		}
		if (t == null) {
			t = cmap.b(h_2._f.b(d_2._c.Unicode.b(), d_2._d.Unicode1_1.b()));
		}
		if (t == null) {
			t = cmap.b(h_2._f.b(d_2._c.Unicode.b(), d_2._d.Unicode2_0.b()));
		}
		if (t == null) {
			t = cmap.b(h_2._f.b(d_2._c.Unicode.b(), d_2._d.ISO10646.b()));
		}
		if (t == null) {
			throw new Exception("\tCould not find Unicode 'cmap' table in font.");
		}
		Map<Character, Integer> r = new HashMap<Character, Integer>();
		// Entries that map to glyph 0 are skipped, so the map holds only characters that have a
		// real glyph.
		for (Integer ii : t) {
			Integer glyphID = t.wc(ii);
			if (glyphID.intValue() != 0) {
				r.put(new Character((char) ii.intValue()), glyphID);
			}
		}
		return r;
	}

	public static d_2 subsetFont(Object ffont, Boolean compress, Set<Character> chars) throws IOException {
		d_2 font = (d_2) ffont;
		d_2 outfont = font;
		c_2 fontFactory = getFontFactory();

		// A font counts as symbol-type when its OS/2 table exists and kc()[0] is 5, and that
		// choice selects which key-order array is scanned.
		boolean isSymbolFont = false;
		m_2 OS2tab = (m_2) font.b(b_2.p);
		if ((OS2tab != null) && (OS2tab.kc()[0] == 5)) {
			isSymbolFont = true;
		}
		h_2 cmapt = (h_2) font.b(b_2.k);
		List<h_2._f> finalCmapEntry = new ArrayList<h_2._f>();
		if (isSymbolFont) {
			h_2._f key;
			// Takes the first key the cmap contains; on reaching the null sentinel it uses the key
			// of cmap subtable 0 instead, so exactly one entry is added.
			for (int kk = 0; kk < symbolFirstCmapKeys.length; kk++) {
				key = symbolFirstCmapKeys[kk];
				if (key == null) {
					finalCmapEntry.add(cmapt.s(0).pj());
					break;
				}
				if (cmapt.c(key) >= 0) {
					finalCmapEntry.add(key);
					break;
				}
			}
		} else {
			h_2._f key;
			for (int kk = 0; kk < unicodeFirstCmapKeys.length; kk++) {
				key = unicodeFirstCmapKeys[kk];
				if (key == null) {
					finalCmapEntry.add(cmapt.s(0).pj());
					break;
				}
				if (cmapt.c(key) >= 0) {
					finalCmapEntry.add(key);
					break;
				}
			}
		}

		com.solvalio.google.b.b.c.b.c.f_2 loca = (com.solvalio.google.b.b.c.b.c.f_2) font.b(b_2.f);
		com.solvalio.google.b.b.c.b.c.b_2 glyphTable = (com.solvalio.google.b.b.c.b.c.b_2) font.b(b_2.l);
		// Without both the b_2.f and b_2.l tables, nothing is subset or compressed and the input
		// object is returned unchanged after the message.
		if ((loca == null) || (glyphTable == null)) {
			System.out.println("subsetFont() - only works for TrueType curve fonts.");
		} else {

			// A null chars set skips subsetting entirely, but the compress pass below can still
			// run on the original font.
			if (chars != null) {
				s fontSubSetter = new r(outfont, fontFactory);
				fontSubSetter.b(finalCmapEntry, 1);
				// The set is flattened into a string because the glyph-list helper takes
				// characters as text; the set order only affects the string, not which glyphs are
				// chosen.
				String uniqueChars = "";
				for (Character c : chars) {
					uniqueChars += c.charValue();
				}

				List<Integer> sortedGlyphs = com.solvalio.google.b.b.b.c.b_2.b(font, uniqueChars);

				fontSubSetter.b(sortedGlyphs);

				// Fixed tag set handed to the subsetter through b(Set);
				// subsetFontAndAddRequiredGIDs and subsetWithOneCmap pass the same seventeen tags.
				Set<Integer> tableTags = new HashSet<Integer>();

				tableTags.add(new Integer(b_2.o));
				tableTags.add(new Integer(b_2.v));
				tableTags.add(new Integer(b_2.x));
				tableTags.add(new Integer(b_2.nb));
				tableTags.add(new Integer(b_2.c));
				tableTags.add(new Integer(b_2.m));
				tableTags.add(new Integer(b_2.d));
				tableTags.add(new Integer(b_2.gb));
				tableTags.add(new Integer(b_2.hb));
				tableTags.add(new Integer(b_2.w));
				tableTags.add(new Integer(b_2.fb));
				tableTags.add(new Integer(b_2.j));
				tableTags.add(new Integer(b_2.ub));
				tableTags.add(new Integer(b_2.n));
				tableTags.add(new Integer(b_2.tb));
				tableTags.add(new Integer(b_2.b(new byte[] { 0x6D, 0x6F, 0x72, 0x74 }))); /* mort */
				tableTags.add(new Integer(b_2.b(new byte[] { 0x6D, 0x6F, 0x72, 0x78 }))); /* morx */
				fontSubSetter.b(tableTags);
				// e().d() yields a new font object; later steps work on outfont, so the compress
				// pass sees the subset and not the original.
				outfont = fontSubSetter.e().d();
			}

			// Second pass with a g_2 over whatever outfont is now, using its own seven-tag set.
			if (compress) {
				s fontSubSetter = new g_2(outfont, fontFactory);
				Set<Integer> tableTags = new HashSet<Integer>();
				tableTags.add(new Integer(b_2.e));
				tableTags.add(new Integer(b_2.ib));
				tableTags.add(new Integer(b_2.sb));
				tableTags.add(new Integer(b_2.n));
				tableTags.add(new Integer(b_2.w));
				tableTags.add(new Integer(b_2.hb));
				tableTags.add(new Integer(b_2.nb));
				fontSubSetter.b(tableTags);
				outfont = fontSubSetter.e().d();
			}
		}
		return outfont;
	}

	/**
	 * Like subsetFont, but the caller gives glyph ids directly. The caller's reqGids set is
	 * changed in place: glyph 0 and every child glyph found below are added to it, so it must be
	 * mutable.
	 */
	public static d_2 subsetFontAndAddRequiredGIDs(Object ffont, Boolean compress, Set<Integer> reqGids) throws IOException {
		d_2 font = (d_2) ffont;
		d_2 outfont = font;
		c_2 fontFactory = getFontFactory();

		boolean isSymbolFont = false;
		m_2 OS2tab = (m_2) font.b(b_2.p);
		if ((OS2tab != null) && (OS2tab.kc()[0] == 5)) {
			isSymbolFont = true;
		}
		h_2 cmapt = (h_2) font.b(b_2.k);
		List<h_2._f> finalCmapEntry = new ArrayList<h_2._f>();

		if (isSymbolFont) {
			h_2._f key;
			for (int kk = 0; kk < symbolFirstCmapKeys.length; kk++) {
				key = symbolFirstCmapKeys[kk];
				if (key == null) {
					finalCmapEntry.add(cmapt.s(0).pj());
					break;
				}
				if (cmapt.c(key) >= 0) {
					finalCmapEntry.add(key);
					break;
				}
			}
		} else {
			h_2._f key;
			for (int kk = 0; kk < unicodeFirstCmapKeys.length; kk++) {
				key = unicodeFirstCmapKeys[kk];
				if (key == null) {
					finalCmapEntry.add(cmapt.s(0).pj());
					break;
				}
				if (cmapt.c(key) >= 0) {
					finalCmapEntry.add(key);
					break;
				}
			}
		}

		com.solvalio.google.b.b.c.b.c.f_2 loca = (com.solvalio.google.b.b.c.b.c.f_2) font.b(b_2.f);
		com.solvalio.google.b.b.c.b.c.b_2 glyphTable = (com.solvalio.google.b.b.c.b.c.b_2) font.b(b_2.l);
		if ((loca == null) || (glyphTable == null)) {
			System.out.println("subsetFont() - only works for TrueType curve fonts.");
		} else {

			// include .notdef in the subsetted font
			reqGids.add(0);

			// add composite glyphs children
			Deque<Integer> toExpand = new ArrayDeque<Integer>(reqGids);
			// Breadth-first closure over glyphs of type c.d_2, whose child ids come from kb(i) for
			// i below wf(). A child is queued only when it is newly added to reqGids, so each id
			// is expanded once and deeper nesting is reached. For example, a request of {5}, where
			// 5 lists 7 and 9 and 9 lists 7, ends with {0,5,7,9}.
			while (!toExpand.isEmpty()) {
				Integer gid = toExpand.remove();
				int glyphLength = loca.l(gid);
				// The glyph is read from the b_2.l table at the offset and length that the b_2.f
				// table gives for this id.
				com.solvalio.google.b.b.c.b.c.c_2 glyph = glyphTable.f(loca.k((int) gid), glyphLength);
				if (glyph instanceof com.solvalio.google.b.b.c.b.c.d_2) {
					com.solvalio.google.b.b.c.b.c.d_2 cGlyph = (com.solvalio.google.b.b.c.b.c.d_2) glyph;
					for (int i = 0; i < cGlyph.wf(); i++) {
						Integer childGid = cGlyph.kb(i);
						if (!reqGids.contains(childGid)) {
							reqGids.add(childGid);
							toExpand.add(childGid);
						}
					}
				}
			}

			s fontSubSetter = new r(outfont, fontFactory);
			fontSubSetter.b(finalCmapEntry, 1);

			// The subsetter receives the ids in ascending order, for example [0,5,7,9] from the
			// closure above.
			List<Integer> sortedGlyphs = new ArrayList<Integer>(reqGids);
			Collections.sort(sortedGlyphs);
			fontSubSetter.b(sortedGlyphs);

			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(new Integer(b_2.o));
			tableTags.add(new Integer(b_2.v));
			tableTags.add(new Integer(b_2.x));
			tableTags.add(new Integer(b_2.nb));
			tableTags.add(new Integer(b_2.c));
			tableTags.add(new Integer(b_2.m));
			tableTags.add(new Integer(b_2.d));
			tableTags.add(new Integer(b_2.gb));
			tableTags.add(new Integer(b_2.hb));
			tableTags.add(new Integer(b_2.w));
			tableTags.add(new Integer(b_2.fb));
			tableTags.add(new Integer(b_2.j));
			tableTags.add(new Integer(b_2.ub));
			tableTags.add(new Integer(b_2.n));
			tableTags.add(new Integer(b_2.tb));
			tableTags.add(new Integer(b_2.b(new byte[] { 0x6D, 0x6F, 0x72, 0x74 }))); /* mort */
			tableTags.add(new Integer(b_2.b(new byte[] { 0x6D, 0x6F, 0x72, 0x78 }))); /* morx */
			fontSubSetter.b(tableTags);

			outfont = fontSubSetter.e().d();

			// Optional g_2 pass over the subset result, with the same seven tags that subsetFont
			// uses.
			if (compress) {
				s fontCompresser = new g_2(outfont, fontFactory);
				Set<Integer> tableTagCompress = new HashSet<Integer>();
				tableTagCompress.add(new Integer(b_2.e));
				tableTagCompress.add(new Integer(b_2.ib));
				tableTagCompress.add(new Integer(b_2.sb));
				tableTagCompress.add(new Integer(b_2.n));
				tableTagCompress.add(new Integer(b_2.w));
				tableTagCompress.add(new Integer(b_2.hb));
				tableTagCompress.add(new Integer(b_2.nb));
				fontCompresser.b(tableTagCompress);
				outfont = fontCompresser.e().d();
			}
		}
		return outfont;
	}

	/**
	 * Keeps one cmap subtable and every character it maps. This uses the b_2-class subsetter from
	 * package b.b.b.b rather than r, and returns the subset directly. It throws at once when the
	 * cmap lists no subtables.
	 */
	public static d_2 subsetWithOneCmap(Object ffont, Integer platformID, Integer encodingID) throws IOException {
		d_2 font = (d_2) ffont;
		d_2 outfont = font;
		c_2 fontFactory = getFontFactory();

		h_2 cmapFile = (h_2) font.b(b_2.k);

		if (cmapFile.ze() <= 0) {
			throw new RuntimeException("font has no cmaps, can't use it");
		}

		// prefer the 3/0 cmap, then the requested one, else the first cmap
		h_2._f finalCmapEntry = h_2._f.b(3, 0);
		// c returns a negative index when the key is absent, and each fallback below is tried only
		// then; a font with (3,0) therefore ignores the requested pair.
		int cmapIndex = cmapFile.c(finalCmapEntry);
		if (cmapIndex < 0) {
			finalCmapEntry = h_2._f.b(platformID, encodingID);
			cmapIndex = cmapFile.c(finalCmapEntry);
			// When the requested pair is missing, the first cmap is used and its own key is
			// handed to the subsetter, so the key and the cmap whose characters are collected
			// agree.
			if (cmapIndex < 0) {
				cmapIndex = 0;
				finalCmapEntry = cmapFile.s(0).pj();
			}
		}

		f_2 cmapSelected = cmapFile.s(cmapIndex);

		com.solvalio.google.b.b.c.b.c.f_2 loca = (com.solvalio.google.b.b.c.b.c.f_2) font.b(b_2.f);
		com.solvalio.google.b.b.c.b.c.b_2 glyphTable = (com.solvalio.google.b.b.c.b.c.b_2) font.b(b_2.l);
		if ((loca == null) || (glyphTable == null)) {
			System.out.println("subsetFont() - only works for TrueType curve fonts.");
		} else {

			s fontSubSetter = new com.solvalio.google.b.b.b.b.b_2(outfont, fontFactory);
			fontSubSetter.b(Collections.singletonList(finalCmapEntry), 1);

			String uniqueChars = "";
			Set<Integer> unikSet = new HashSet<Integer>();
			// Every code point of the chosen subtable goes into the string, so the subset keeps
			// all characters that cmap maps; the glyph list is then built against this same
			// subtable.
			for (Integer ii : cmapSelected) {
				uniqueChars += (char) ii.intValue();
				Integer mapindex = cmapSelected.wc(ii);
				unikSet.add(new Integer(mapindex));
			}

			List<Integer> sortedGlyphs = com.solvalio.google.b.b.b.c.b_2.b(font, uniqueChars, cmapSelected);

			List<Integer> sorIterat = new ArrayList<Integer>(unikSet);
			Collections.sort(sorIterat);

			fontSubSetter.b(sortedGlyphs);

			Set<Integer> tableTags = new HashSet<Integer>();

			tableTags.add(new Integer(b_2.o));
			tableTags.add(new Integer(b_2.v));
			tableTags.add(new Integer(b_2.x));
			tableTags.add(new Integer(b_2.nb));
			tableTags.add(new Integer(b_2.c));
			tableTags.add(new Integer(b_2.m));
			tableTags.add(new Integer(b_2.d));
			tableTags.add(new Integer(b_2.gb));
			tableTags.add(new Integer(b_2.hb));
			tableTags.add(new Integer(b_2.w));
			tableTags.add(new Integer(b_2.fb));
			tableTags.add(new Integer(b_2.j));
			tableTags.add(new Integer(b_2.ub));
			tableTags.add(new Integer(b_2.n));
			tableTags.add(new Integer(b_2.tb));
			tableTags.add(new Integer(b_2.b(new byte[] { 0x6D, 0x6F, 0x72, 0x74 }))); /* mort */
			tableTags.add(new Integer(b_2.b(new byte[] { 0x6D, 0x6F, 0x72, 0x78 }))); /* morx */
			fontSubSetter.b(tableTags);

			// When the b_2.f or b_2.l table is missing, control instead reaches the return below,
			// which hands back the input font unchanged.
			return fontSubSetter.e().d();
		}
		return outfont;
	}

	public static Boolean isOutlineFont(Object ffont) {
		d_2 font = (d_2) ffont;
		i_2 tab = (i_2) font.b(b_2.q); // head table
		// True exactly when the table under b_2.q can be fetched.
		return (tab != null) ? Boolean.valueOf(true) : Boolean.valueOf(false);
	}

	public static Integer getNumGlyphs(Object ffont) throws Exception {
		d_2 font = (d_2) ffont;

		// Returns the ce() value of the table under b_2.i, and throws instead of returning a
		// default when that table is absent.
		t maxp = (t) font.b(b_2.i);
		if (maxp == null) {
			throw new Exception("Font missing 'maxp' table");
		}
		return maxp.ce();
	}

	public static Boolean isItalic(Object ffont) {
		d_2 font = (d_2) ffont;
		i_2 tab = (i_2) font.b(b_2.q);
		// Reads the flag set bb() of the table under b_2.q and tests for the Italic member; isBold
		// below tests Bold in the same set.
		return tab.bb().contains(i_2._b.Italic);
	}

	public static Boolean isBold(Object ffont) {
		d_2 font = (d_2) ffont;
		i_2 tab = (i_2) font.b(b_2.q);
		return tab.bb().contains(i_2._b.Bold);
	}

	public static Integer getEmbedFlags(Object ffont) {
		d_2 font = (d_2) ffont;
		m_2 tab = (m_2) font.b(b_2.p);
		if (tab != null) {
			// Returns the bc() value of the OS/2 table, or 0 when the font has none.
			return tab.bc();
		}
		return 0;
	}

	private static int getLocaleNameId() {
		// Maps the JVM default locale to a name-record language code. The language is checked
		// first and the country picks a variant, and any unmatched language or country falls back
		// to that language's main entry. For example, en-AU gives English_UnitedStates and fr-BE
		// gives French_France, while an unlisted language such as es gives English_UnitedStates.
		String country = Locale.getDefault().getCountry();
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals(Locale.ENGLISH.getLanguage())) {
			if (country.equals(Locale.US.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.English_UnitedStates.b();
			else if (country.equals(Locale.UK.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.English_UnitedKingdom.b();
			else if (country.equals(Locale.CANADA.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.English_Canada.b();
			else
				return com.solvalio.google.b.b.c.b.b.s._h.English_UnitedStates.b();
		}
		if (lang.equals(Locale.CHINESE.getLanguage())) {
			if (country.equals(Locale.CHINA.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.Chinese_PeoplesRepublicOfChina.b();
			else if (country.equals(Locale.TAIWAN.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.Chinese_Taiwan.b();
			else if (country.equals(Locale.PRC.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.Chinese_PeoplesRepublicOfChina.b();
			else
				return com.solvalio.google.b.b.c.b.b.s._h.Chinese_PeoplesRepublicOfChina.b();
		}
		if (lang.equals(Locale.FRENCH.getLanguage())) {
			if (country.equals(Locale.CANADA.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.French_Canada.b();
			else if (country.equals(Locale.FRANCE.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.French_France.b();
			else if (country.equals("CH"))
				return com.solvalio.google.b.b.c.b.b.s._h.French_Switzerland.b();
			else
				return com.solvalio.google.b.b.c.b.b.s._h.French_France.b();
		}
		if (lang.equals(Locale.GERMAN.getLanguage())) {
			if (country.equals(Locale.GERMANY.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.German_Germany.b();
			else if (country.equals("CH"))
				return com.solvalio.google.b.b.c.b.b.s._h.German_Switzerland.b();
			else
				return com.solvalio.google.b.b.c.b.b.s._h.German_Germany.b();
		}
		if (lang.equals(Locale.ITALIAN.getLanguage())) {
			if (country.equals(Locale.ITALY.getCountry()))
				return com.solvalio.google.b.b.c.b.b.s._h.Italian_Italy.b();
			else if (country.equals("CH"))
				return com.solvalio.google.b.b.c.b.b.s._h.Italian_Switzerland.b();
			else
				return com.solvalio.google.b.b.c.b.b.s._h.Italian_Italy.b();
		}
		if (lang.equals(Locale.JAPANESE.getLanguage()))
			return com.solvalio.google.b.b.c.b.b.s._h.Japanese_Japan.b();
		if (lang.equals(Locale.KOREAN.getLanguage()))
			return com.solvalio.google.b.b.c.b.b.s._h.Korean_Korea.b();

		return com.solvalio.google.b.b.c.b.b.s._h.English_UnitedStates.b();
	}

	/**
	 * Scans the name table for the FullFontName record. It remembers the first non-null string as
	 * a fallback and prefers the first one whose h() equals the locale code. With megaFont=true, a
	 * missing name table yields null instead of an exception, and null is also returned when no
	 * such record has a string.
	 */
	public static String getFullName(Object ffont, Boolean megaFont) throws Exception {
		d_2 font = (d_2) ffont;
		com.solvalio.google.b.b.c.b.b.s tab = (com.solvalio.google.b.b.c.b.b.s) font.b(b_2.o);
		if (tab == null) {
			if (megaFont) {
				return null;
			}
			throw new Exception("Font doesn't have 'name' table.");
		}

		int localeCode = getLocaleNameId();
		String match = null;
		String backup = null;

		Iterator<com.solvalio.google.b.b.c.b.b.s._b> it = tab.iterator();
		while (it.hasNext()) {
			com.solvalio.google.b.b.c.b.b.s._b curName = it.next();
			com.solvalio.google.b.b.c.b.b.s._e nameID = com.solvalio.google.b.b.c.b.b.s._e.c(curName.b());
			if (nameID == com.solvalio.google.b.b.c.b.b.s._e.FullFontName) {
				String nameString = curName.f();
				if (nameString == null) {
					continue;
				}
				if (backup == null) {
					backup = nameString;
				}

				// try to use local language first
				if ((match == null) && (curName.h() == localeCode)) {
					match = nameString;
				}
			}
		}
		if (match != null) {
			return match;
		}
		if (backup != null) {
			return backup;
		}
		return null;
	}

	/**
	 * Same selection as getFullName, applied to the FontFamilyName records.
	 */
	public static String getFamilyName(Object ffont, Boolean megaFont) throws Exception {
		d_2 font = (d_2) ffont;
		com.solvalio.google.b.b.c.b.b.s tab = (com.solvalio.google.b.b.c.b.b.s) font.b(b_2.o);
		if (tab == null) {
			if (megaFont) {
				return null;
			}
			throw new Exception("Font doesn't have 'name' table.");
		}

		int localeCode = getLocaleNameId();
		String match = null;
		String backup = null;

		Iterator<com.solvalio.google.b.b.c.b.b.s._b> it = tab.iterator();
		while (it.hasNext()) {
			com.solvalio.google.b.b.c.b.b.s._b curName = it.next();
			com.solvalio.google.b.b.c.b.b.s._e nameID = com.solvalio.google.b.b.c.b.b.s._e.c(curName.b());
			if (nameID == com.solvalio.google.b.b.c.b.b.s._e.FontFamilyName) {
				String nameString = curName.f();
				if (nameString == null) {
					continue;
				}
				if (backup == null) {
					backup = nameString;
				}

				// try to use local language first
				if ((match == null) && (curName.h() == localeCode)) {
					match = nameString;
				}
			}
		}
		if (match != null) {
			return match;
		}
		if (backup != null) {
			return backup;
		}
		return null;
	}

	/**
	 * Same selection as getFullName, applied to the PostscriptName records; the locale match wins
	 * over the first record even when it appears later in the table.
	 */
	public static String getPSName(Object ffont, Boolean megaFont) throws Exception {
		d_2 font = (d_2) ffont;
		com.solvalio.google.b.b.c.b.b.s tab = (com.solvalio.google.b.b.c.b.b.s) font.b(b_2.o);
		if (tab == null) {
			if (megaFont) {
				return null;
			}
			throw new Exception("Font doesn't have 'name' table.");
		}

		int localeCode = getLocaleNameId();
		String match = null;
		String backup = null;
		Iterator<com.solvalio.google.b.b.c.b.b.s._b> it = tab.iterator();
		while (it.hasNext()) {
			com.solvalio.google.b.b.c.b.b.s._b curName = it.next();
			com.solvalio.google.b.b.c.b.b.s._e nameID = com.solvalio.google.b.b.c.b.b.s._e.c(curName.b());
			if (nameID == com.solvalio.google.b.b.c.b.b.s._e.PostscriptName) {
				String nameString = curName.f();
				if (nameString == null) {
					continue;
				}
				if (backup == null) {
					backup = nameString;
				}

				// try to use local language first
				if ((match == null) && (curName.h() == localeCode)) {
					match = nameString;
				}
			}
		}
		if (match != null) {
			return match;
		}
		if (backup != null) {
			return backup;
		}
		return null;
	}

	/**
	 * Collects the strings of all full-name, family-name and PostScript-name records in table
	 * order. Duplicates are dropped with List.contains, so each string appears once at its first
	 * position; the list is empty when the table has no such records.
	 */
	public static List<String> getNameList(Object ffont, Boolean megaFont) throws Exception {
		d_2 font = (d_2) ffont;
		com.solvalio.google.b.b.c.b.b.s tab = (com.solvalio.google.b.b.c.b.b.s) font.b(b_2.o);
		if (tab == null) {
			if (megaFont) {
				return null;
			}
			throw new Exception("Font doesn't have 'name' table.");
		}
		List<String> ret = new ArrayList<String>();

		Iterator<com.solvalio.google.b.b.c.b.b.s._b> it = tab.iterator();
		while (it.hasNext()) {
			com.solvalio.google.b.b.c.b.b.s._b curName = it.next();
			com.solvalio.google.b.b.c.b.b.s._e nameID = com.solvalio.google.b.b.c.b.b.s._e.c(curName.b());
			if ((nameID == com.solvalio.google.b.b.c.b.b.s._e.FullFontName) || (nameID == com.solvalio.google.b.b.c.b.b.s._e.FontFamilyName) || (nameID == com.solvalio.google.b.b.c.b.b.s._e.PostscriptName)) {
				String s = curName.f();
				if (s == null) {
					continue;
				}
				if (!ret.contains(s)) {
					ret.add(s);
				}
			}
		}
		return ret;
	}

	public static Integer getUnitsPerEm(Object ffont) throws Exception {
		d_2 font = (d_2) ffont;

		// Returns nb() of the head table, the divisor getFontBBox uses; the upm-taking methods
		// below divide by the value passed in, so the caller should supply this same number.
		i_2 headTab = (i_2) font.b(b_2.q);
		if (headTab == null) {
			throw new Exception("Font missing 'head' table");
		}
		return headTab.nb();
	}

	public static Rectangle getFontBBox(Object ffont) throws Exception {
		d_2 font = (d_2) ffont;

		i_2 headTab = (i_2) font.b(b_2.q);
		if (headTab == null) {
			throw new Exception("Font missing 'head' table");
		}
		// Each edge is scaled to a 1000-unit em and rounded. For example, with upm 2048 an xmin of
		// -200 becomes round(-97.66) = -98. The Rectangle keeps xmin/ymin as its origin and the
		// differences as width and height.
		int upm = headTab.nb();
		int xmin = Math.round((1000 * headTab.jb()) / (float) upm);
		int ymin = Math.round((1000 * headTab.x()) / (float) upm);
		int xmax = Math.round((1000 * headTab.ab()) / (float) upm);
		int ymax = Math.round((1000 * headTab.gb()) / (float) upm);
		return new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
	}

	public static Integer getHheaAscender(Object ffont, Integer upm) throws Exception {
		d_2 font = (d_2) ffont;

		com.solvalio.google.b.b.c.b.b.r headTab = (com.solvalio.google.b.b.c.b.b.r) font.b(b_2.lb);
		if (headTab == null) {
			throw new Exception("Font missing 'hhea' table");
		}
		// Scaled to 1000 units per em with float division before rounding; an sd() of 1638 at upm
		// 2048 gives round(799.8) = 800.
		return Math.round((1000.0F * headTab.sd()) / upm.intValue());
	}

	public static Integer getHheaDescender(Object ffont, Integer upm) throws Exception {
		d_2 font = (d_2) ffont;

		com.solvalio.google.b.b.c.b.b.r headTab = (com.solvalio.google.b.b.c.b.b.r) font.b(b_2.lb);
		if (headTab == null) {
			throw new Exception("Font missing 'hhea' table");
		}
		// A negative nd() stays negative after scaling; -434 at upm 2048 gives round(-211.9) =
		// -212.
		return Math.round((1000.0F * headTab.nd()) / upm.intValue());
	}

	public static Integer getHheaLineGap(Object ffont, Integer upm) throws Exception {
		d_2 font = (d_2) ffont;

		com.solvalio.google.b.b.c.b.b.r headTab = (com.solvalio.google.b.b.c.b.b.r) font.b(b_2.lb);
		if (headTab == null) {
			throw new Exception("Font missing 'hhea' table");
		}
		return Math.round((1000.0F * headTab.md()) / upm.intValue());
	}

	public static Integer getHheaMaxWidth(Object ffont, Integer upm) throws Exception {
		d_2 font = (d_2) ffont;

		com.solvalio.google.b.b.c.b.b.r headTab = (com.solvalio.google.b.b.c.b.b.r) font.b(b_2.lb);
		if (headTab == null) {
			throw new Exception("Font missing 'hhea' table");
		}
		return Math.round((1000.0F * headTab.qd()) / upm.intValue());
	}

	public static Integer getMissingWidth(Object ffont, Integer upm) throws Exception {
		d_2 font = (d_2) ffont;

		q_2 hmtxTab = (q_2) font.b(b_2.vb);
		if (hmtxTab == null) {
			throw new Exception("Font missing 'hmtx' table");
		}
		// Uses f(0) of the hmtx table, the entry for glyph 0, scaled like the other metrics.
		return Math.round((1000.0F * hmtxTab.f(0)) / upm.intValue());
	}

	public static ArrayList<Integer> getHWidths(Object ffont, Integer upm, Integer chars) throws Exception {
		d_2 font = (d_2) ffont;
		q_2 hmtxTab = (q_2) font.b(b_2.vb);
		if (hmtxTab == null) {
			throw new Exception("Font missing 'hmtx' table");
		}
		ArrayList<Integer> hwidths = new ArrayList<Integer>();
		// One scaled i(j) value for each j from 0 up to chars-1, in that order; chars 0 gives an
		// empty list.
		for (int j = 0; j < chars.intValue(); j++) {
			int val = Math.round((1000.0F * hmtxTab.i(j)) / upm.intValue());
			hwidths.add(new Integer(val));
		}
		return hwidths;
	}

	public static Double getItalicAngle(Object ffont) {
		d_2 font = (d_2) ffont;

		double ret = 0;

		com.solvalio.google.b.b.c.b.b.r hheaTab = (com.solvalio.google.b.b.c.b.b.r) font.b(b_2.lb);
		// When there is no hhea table, or its ud() is 0, the angle comes from r() of the table
		// under b_2.v instead, and 0 is returned when that is unavailable too.
		if ((hheaTab == null) || (hheaTab.ud() == 0)) {
			com.solvalio.google.b.b.c.b.b.g_2 postTab = (com.solvalio.google.b.b.c.b.b.g_2) font.b(b_2.v);
			if ((postTab != null) && (postTab.r() != 0)) {
				ret = postTab.r();
			}
			return ret;
		}

		// ud() is treated as y and pd() as x, so for y=10 and x=2 the result is atan2 at 78.69
		// degrees minus 90, which is -11.31.
		double x = hheaTab.pd();
		double y = hheaTab.ud();

		// atan2 of rise over run, minus 90 degrees. An upright caret with rise 1 and run 0 gives
		// 90 - 90 = 0.
		double theta = Math.atan2(y, x);
		double d = Math.toDegrees(theta);
		ret = d - 90;

		return new Double(ret);
	}

	public static Integer getFontWeight(Object ffont) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return 0;
		}
		// Returns yb() of the OS/2 table, or 0 when the font has none.
		return tab.yb();
	}

	public static Integer getOs2TypoAscender(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			// -1 marks a missing OS/2 table for all the OS/2 metric getters below, instead of an
			// exception.
			return -1;
		}
		return Math.round((1000.0F * tab.ub()) / upm.intValue());
	}

	public static Integer getOs2TypoDescender(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return -1;
		}
		return Math.round((1000.0F * tab.ed()) / upm.intValue());
	}

	public static Integer getOs2TypoLineGap(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return -1;
		}
		return Math.round((1000.0F * tab.gd()) / upm.intValue());
	}

	public static Integer getOs2WinAscent(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return -1;
		}
		return Math.round((1000.0F * tab.gc()) / upm.intValue());
	}

	public static Integer getOs2WinDescent(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return -1;
		}
		return Math.round((1000.0F * tab.fc()) / upm.intValue());
	}

	public static Integer getOs2XHeight(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return -1;
		} else if (tab.hd() < 2) {
			return -1;
		}

		return Math.round((1000.0F * tab.oc()) / upm.intValue());
	}

	public static Integer getOs2CapHeight(Object ffont, Integer upm) {
		d_2 font = (d_2) ffont;

		m_2 tab = (m_2) font.b(b_2.p);
		if (tab == null) {
			return -1;
		} else if (tab.hd() < 2) {
			return -1;
		}

		return Math.round((1000.0F * tab.xc()) / upm.intValue());
	}

}
