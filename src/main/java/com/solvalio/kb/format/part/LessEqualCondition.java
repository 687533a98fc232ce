/*
 * Section condition matching a context number at or below the bound; a context without a number
 * never matches.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

public class LessEqualCondition implements Condition {

	private double value;
	
	public LessEqualCondition(double n) {
		value = n;
	}

	@Override
	public boolean matches(FormatContext ctx) {
		Double n = ctx.getNumber();
		if (n != null && n <= value) {
			return true;
		}
		return false;
	}
}
