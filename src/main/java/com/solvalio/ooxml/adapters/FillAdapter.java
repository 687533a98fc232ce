/*
 * Wraps a spreadsheet fill record and exposes only its pattern fill, as a new FillImpl per call,
 * or null when the record has no pattern fill child.
 */
package com.solvalio.ooxml.adapters;

import org.xlsx4j.sml.CTFill;
import org.xlsx4j.sml.CTPatternFill;
import com.solvalio.ooxml.Fill;
import com.solvalio.ooxml.FillInfo;

public class FillAdapter implements FillInfo {
	private CTFill fill;
	
	public FillAdapter (CTFill fill) {
		this.fill = fill;
	}

	@Override
	public Fill getPatternFill() {
		CTPatternFill tmp = fill.getPatternFill();
		if (tmp != null) {
			return new FillImpl(tmp);
		} 
		return null;
	}

}
