package com.solvalio.bb.d.style;

import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.FontTable;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.sprm.CharacterSprmUncompressor;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.HWPFList;
import org.apache.poi.hwpf.usermodel.ListEntry;

/**
 * List label values of a Word binary document: the list level of a list paragraph and the
 * character properties (font, bold, size...) of its number label, built from the level's
 * character sprms.
 */
public final class HwpfLists {

	private HwpfLists() {
	}

	/** The list level (number format, alignment, label CHP) of the entry; null when it has none. */
	public static ListLevel getListLevel(ListEntry entry) {
		HWPFList list = entry.getList();
		// Every missing link (list, list data, levels, or an ilvl outside 0 to levels.length - 1)
		// yields null instead of an exception.
		if (list == null)
			return null;
		ListData data = list.getListData();
		if (data == null)
			return null;
		ListLevel[] levels = data.getLevels();
		int ilvl = entry.getIlvl();
		if (levels == null || ilvl < 0 || ilvl >= levels.length)
			return null;
		return levels[ilvl];
	}

	/** Character properties of the entry's number label (the level's CHP sprms applied). */
	public static CharacterProperties getLevelProperties(ListEntry entry) {
		CharacterProperties props = new CharacterProperties();
		ListLevel level = getListLevel(entry);
		// Without level sprms the label keeps the defaults of a new CharacterProperties.
		if (level != null && level.getGrpprlChpx() != null)
			props = CharacterSprmUncompressor.uncompressCHP(props, level.getGrpprlChpx(), 0);
		return props;
	}

	/** The ASCII font of the given label properties, looked up in the document font table. */
	public static String getFontName(FontTable fonts, CharacterProperties props) {
		// With no font table the name is null.
		return fonts == null ? null : fonts.getMainFont(props.getFtcAscii());
	}

	/** The character set of the label font; 0 (ANSI) when the font is not in the table. */
	public static int getCharSet(FontTable fonts, CharacterProperties props) {
		if (fonts == null)
			return 0;
		Ffn[] ffns = fonts.getFontNames();
		int ftc = props.getFtcAscii();
		// An ftc outside the table, or a null slot in it, falls back to 0 instead of throwing.
		if (ffns == null || ftc < 0 || ftc >= ffns.length || ffns[ftc] == null)
			return 0;
		// The mask reads the charset byte unsigned, e.g. a stored -128 becomes 128.
		return ffns[ftc].getChs() & 0xFF;
	}
}
