/*
 * Matches only when the context has a number and it equals the stored value under plain double
 * equality; a null number never matches.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

public class EqualsCondition implements Condition {
	
	private double value;

	public EqualsCondition(double value) {
		this.value = value;
	}

	@Override
	public boolean matches(FormatContext context) {
		Double v = context.getNumber();
		if (v != null && v.doubleValue() == value ) {
			return true;
		}
		return false;
	}

}
