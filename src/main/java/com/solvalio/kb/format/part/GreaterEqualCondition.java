/*
 * Section condition that holds when the number is at least the bound, read from a context (no
 * number never matches) or from a string.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatCondition;
import com.solvalio.kb.format.FormatContext;

public class GreaterEqualCondition implements Condition, FormatCondition {

	private double value;
	
	public GreaterEqualCondition(double n) {
		value = n;
	}

	@Override
	public boolean matches(FormatContext ctx) {
		Double n = ctx.getNumber();
		if (n != null && n >= value) {
			return true;
		}
		return false;
	}

	@Override
	public boolean matches(String value) {
		// With bound 10, "10" and "12.5" match, while "abc" fails parsing and yields false.
		try {
			double number = Double.parseDouble(value);
			if (number >= this.value) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}

}
