package com.solvalio.bb.word;

import com.solvalio.font2.FontInfo;
import org.apache.poi.hwpf.model.ListLevel;

/**
 * Exposes a list level of the binary Word list tables through {@link FontInfo}.
 * 
 * @see ListLevel
 */
public class ListLevelAdapter implements FontInfo {

	private ListLevel listLevel;

	public ListLevelAdapter(ListLevel listLevel) {
		this.listLevel = listLevel;
	}

	@Override
	public int getSize() {
		return listLevel.getStartAt();
	}

	@Override
	public boolean isItalic() {
		// fNoRestart: bit 3 of the LVLF flags byte (offset 5); the restart limit then comes from
		// ilvlRestartLim.
		byte[] lvl = listLevel.toByteArray();
		return lvl.length > 5 && (lvl[5] & 0x08) != 0;
	}

	@Override
	public int getWeight() {
		return listLevel.getRestart();
	}

	@Override
	public int getFlags() {
		return listLevel.getNumberFormat();
	}

	@Override
	public String getName() {
		return listLevel.getNumberText();
	}

	@Override
	public int getAscent() {
		// The bullet of a bullet level is the single character of its level text.
		String text = listLevel.getNumberText();
		return text != null && text.length() > 0 ? text.charAt(0) : 0;
	}
}
