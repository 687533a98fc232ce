/*
 * Wraps a list definition and creates one level adapter per list level up front. Levels are
 * fetched by index with a range check, and the sheet count it reports is the list id.
 */
package com.solvalio.bb.word;

import com.solvalio.font2.FontInfo;
import com.solvalio.font2.SheetSource;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListLevel;

/**
 * Adapts a POI <code>ListData</code> (LSTF) and its levels.
 */
public class ListTemplate implements SheetSource {
	private FontInfo levels[];	
	private ListData listData;
	
	public ListTemplate (ListData listData) {
		this.listData = listData;
		ListLevel[] out = listData.getLevels();
		this.levels = new FontInfo[ out.length ];
		for ( int i = 0 ; i < levels.length ; i++ ) {
			levels[ i ] = new ListLevelAdapter (out[i]);
		}
	}
	
	/**
	 * @return the list identifier (lsid) of the LSTF
	 */
	@Override
    public int getSheetCount () {
		return listData.getLsid();
	}

	@Override
    public FontInfo getSheet (int iLvl) throws OfficeException {
		// Example: with 9 levels, index 9 or -1 throws an OfficeException that names the list id
		// and the level count.
		if ( (iLvl < 0 ) || ( iLvl >= levels.length ) ) {
			throw new OfficeException (
					"ilvl "+iLvl+" is out of range for LSTF "+listData.getLsid()+" with "+levels.length+" levels.");
		}		
		return levels[iLvl];
	}

	@Override
    public FontInfo[] getSheets() {
		// Returns the internal array itself, so any change to it shows up in later getSheet calls.
		return levels;
	}
	


}
