/*
 * Multiplies the value by 100 in double arithmetic, formats the Double.toString text, then appends
 * "%"; "0.5" reaches the wrapped selector as "50.0".
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

public class PercentFormat implements FormatSelector {
	private FormatSelector formatter;

	public PercentFormat(FormatSelector formatPart) {
		this.formatter = formatPart;
	}

	@Override
	public FormatPart selectPart(String text) {
		double value = Double.parseDouble(text);
		value = value * 100;
		String text2 = Double.toString(value);
		return formatter.selectPart(text2).appendPart(new LiteralText("%"));
	}

}
