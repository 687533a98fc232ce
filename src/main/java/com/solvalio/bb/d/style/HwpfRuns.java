package com.solvalio.bb.d.style;

import org.apache.poi.hwpf.model.FontTable;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.CharacterRun;

import java.lang.reflect.Field;

/**
 * Character run values of a Word binary document that POI keeps in the run's resolved character
 * properties (CHP) without a public getter: right-to-left flag, character scale, the per-script
 * font indexes.
 */
public final class HwpfRuns {

	/**
	 * Null when POI's private field cannot be opened; every value below then comes from a new
	 * CharacterProperties.
	 */
	private static final Field PROPS;

	static {
		Field f;
		try {
			f = CharacterRun.class.getDeclaredField("_props");
			f.setAccessible(true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			f = null;
		}
		PROPS = f;
	}

	private HwpfRuns() {
	}

	/** The run's resolved character properties (style plus direct formatting). */
	public static CharacterProperties getProperties(CharacterRun run) {
		if (PROPS != null) {
			try {
				Object p = PROPS.get(run);
				if (p instanceof CharacterProperties)
					return (CharacterProperties) p;
			} catch (IllegalAccessException e) {
				// fall through
			}
		}
		// Never null: an unreadable run gives fresh default properties.
		return new CharacterProperties();
	}

	/** True for a right-to-left (bidirectional) run. */
	public static boolean isRTL(CharacterRun run) {
		return getProperties(run).isFBiDi();
	}

	/** Horizontal character scale in percent (100 = normal width). */
	public static int getPctWidth(CharacterRun run) {
		int scale = getProperties(run).getWCharScale();
		// 0 is taken as unset and mapped to 100; e.g. 150 draws characters at one and a half times
		// their width.
		return scale == 0 ? 100 : scale;
	}

	/**
	 * The font that displays the given text of the run: the symbol font for symbol characters, the
	 * East Asian font when the text holds East Asian characters, the complex-script font for a
	 * right-to-left run, else the ASCII font.
	 */
	public static String getFontName(CharacterRun run, FontTable fonts, String text, boolean special) {
		// The symbol font is used only when the caller marks the text as special and the run has a
		// symbol font; otherwise the ordinary choice applies.
		if (special && run.isSymbol()) {
			Ffn sym = run.getSymbolFont();
			if (sym != null)
				return sym.getMainFontName();
		}
		if (fonts == null)
			return run.getFontName();
		CharacterProperties props = getProperties(run);
		int ftc = props.getFtcAscii();
		// Right-to-left wins over East Asian text: an RTL run holding CJK characters still uses
		// the complex-script font.
		if (isRTL(run))
			ftc = props.getFtcBi();
		else if (text != null && hasEastAsian(text))
			ftc = props.getFtcFE();
		String name = fonts.getMainFont(ftc);
		// A font index the table cannot resolve falls back to POI's own font name for the run.
		return name != null ? name : run.getFontName();
	}

	private static boolean hasEastAsian(String text) {
		for (int i = 0; i < text.length(); i++) {
			Character.UnicodeBlock b = Character.UnicodeBlock.of(text.charAt(i));
			// One character from these blocks is enough; other blocks, such as CJK Extension A, do
			// not count.
			if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || b == Character.UnicodeBlock.HIRAGANA
					|| b == Character.UnicodeBlock.KATAKANA || b == Character.UnicodeBlock.HANGUL_SYLLABLES
					|| b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				return true;
		}
		return false;
	}

	/** True when the run ends with a section break (a page-break character closing the section). */
	public static boolean endsSection(CharacterRun run) {
		String t = run.text();
		// Only the last character of the run is tested.
		return t != null && t.endsWith("\f");
	}
}
