/*
 * Wraps a list format override and exposes its per-level overrides as pages indexed by list level
 * 0 to 8. The page count it reports is the override's list id.
 */
package com.solvalio.bb.word;

import com.solvalio.font2.FontFileSource;
import com.solvalio.font2.PageSource;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.model.LFO;
import org.apache.poi.hwpf.model.LFOData;
import org.apache.poi.hwpf.model.ListFormatOverrideLevel;

/**
 * Adapts a POI list format override (<code>LFO</code> with its <code>LFOData</code>) and its level
 * overrides.
 */
public class ListOverrideAdapter implements PageSource  {
	/**
	 * One slot per list level. Levels the override does not redefine stay null, and getPage
	 * returns that null. When a level number repeats in the data, the last entry wins.
	 */
	private FontFileSource[] levelOverrides;
	private LFO override;
	
	public ListOverrideAdapter (LFO override, LFOData overrideData) throws OfficeException {
		levelOverrides = new FontFileSource[9];
		this.override = override;
		// level overrides with a level number outside 0..8 are ignored
		ListFormatOverrideLevel[] out = overrideData.getRgLfoLvl();
		for (int i = 0 ; i < out.length ; i++ ) {
			int ilvl = out[i].getLevelNum();
			if (ilvl < 0 || ilvl >= levelOverrides.length) {
				continue;
			}
			levelOverrides[ilvl] = new ListOverrideAdapter2(out[i]);
		}
	}
	
	@Override
	public FontFileSource getPage(int pageNumber) throws OfficeException {
		// Indexes outside 0-8 throw an exception instead of returning null.
		if ( (pageNumber < 0) || (pageNumber >= levelOverrides.length) ) {
			throw new OfficeException ("ilvl out of range");
		}
		return levelOverrides[pageNumber];
		
	}

	@Override
	public int getPageCount() {
		return override.getLsid ();
	}

}
