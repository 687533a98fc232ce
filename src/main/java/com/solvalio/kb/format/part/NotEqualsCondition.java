/*
 * Section condition matching a context number unequal to the bound; a context with no number never
 * matches.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

public class NotEqualsCondition implements Condition {

	private double value;
	
	public NotEqualsCondition(double n) {
		value = n;
	}

	@Override
	public boolean matches(FormatContext ctx) {
		Double n = ctx.getNumber();
		if (n != null && n.doubleValue() != value) {
			return true;
		}
		return false;
	}

}
