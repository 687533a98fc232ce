package com.solvalio.bb.word;

import com.solvalio.font2.FontFileSource;
import com.solvalio.font2.FontInfo;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import org.apache.poi.hwpf.model.ListLevel;

/**
 * Exposes a list format override level through {@link FontFileSource}; the override's list level is wrapped
 * only when the override carries formatting.
 * 
 * @see ListLevelAdapter
 */
public class ListOverrideAdapter2 implements FontFileSource {

	private ListFormatOverrideLevel listOverride;
	private FontInfo formatLevel;

	public ListOverrideAdapter2(ListFormatOverrideLevel listOverride) throws OfficeException {
		this.listOverride = listOverride;

		// The override level is wrapped only when the override carries formatting; otherwise
		// getFontFile returns null.
		if (this.listOverride.isFormatting()) {
			ListLevel listLevel = this.listOverride.getLevel();
			// A formatting override with no level is rejected, so a non-null formatLevel always
			// wraps a real level.
			if (listLevel == null) {
				throw new OfficeException("Invalid LFOLVL, fFormatting is true, but override LVL not defined");
			}

			this.formatLevel = new ListLevelAdapter(listLevel);
		}
	}

	@Override
	public FontInfo getFontFile() {
		return formatLevel;
	}

	@Override
	public boolean isEmbeddable() {
		return listOverride.isStartAt();
	}

	@Override
	public int getStyle() {
		return listOverride.getIStartAt();
	}
}
