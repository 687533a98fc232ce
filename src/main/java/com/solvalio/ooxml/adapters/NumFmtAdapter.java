package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.NumFmt;
import com.solvalio.ooxml.jaxb_schemas.spreadsheetml2006.main.CTNumFmt;

/**
 * Exposes the code and identifier of one number format.
 */
public class NumFmtAdapter implements NumFmt {
	private CTNumFmt numFmt;
	
	public NumFmtAdapter (CTNumFmt numFmt) {
		this.numFmt = numFmt;
	}

	@Override
	public String getFormatCode() {
		return numFmt.getFormatCode();
	}

	@Override
	public Long getNumFmtId() {
		// Boxed result, so it may be null if the element carries no id.
		return numFmt.getNumFmtId();
	}

}
