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
		return listLevel.noRestart();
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
		return listLevel.getBulletInt();
	}
}
