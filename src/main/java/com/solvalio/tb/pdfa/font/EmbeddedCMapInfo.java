package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontEngine;
import com.solvalio.font3.FontInstance;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font.desc.CmapTable;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.desc.TrueTypeFont;

/**
 * This class provides information about the embedded CMap, if there is one. It
 * also provides a method for determining if the CMap can be considered usable.
 * 
 */
public class EmbeddedCMapInfo {
	private CmapTable embeddedCMap;

	/**
	 * The cmap table is captured only for TrueType programs behind a FontInstance; otherwise no
	 * cmap is held.
	 */
	public EmbeddedCMapInfo(SymbolicFontSettings font3) {
		FontEngine fe = font3.getEngine();
		if (fe instanceof FontInstance) {
			FontProgram fp = ((FontInstance) fe).getFontProgram();
			if (fp instanceof TrueTypeFont) {
				this.embeddedCMap = ((TrueTypeFont) fp).getCmapTable();
			}
		}
	}

	/**
	 * False when no TrueType cmap was found.
	 */
	public boolean hasUsableCMap() {
		if (this.embeddedCMap != null) {
			return this.embeddedCMap.hasUnicodeCmap();
		}
		return false;
	}
}
