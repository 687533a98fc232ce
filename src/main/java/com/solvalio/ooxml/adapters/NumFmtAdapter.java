/*
 * Wraps an xlsx4j number-format record, passing its format code and numeric id through unchanged
 * without validating either one.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.NumFmt;
import org.xlsx4j.sml.CTNumFmt;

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
		return numFmt.getNumFmtId();
	}

}
