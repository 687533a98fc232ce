/*
 * Condition that is true only for numbers strictly below the bound. It checks either a context's
 * number or text parsed as a double.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatCondition;
import com.solvalio.kb.format.FormatContext;

public class LessThanCondition implements Condition, FormatCondition {

	private double d;

	public LessThanCondition(double d) {
		this.d = d;
	}

	@Override
	public boolean matches(FormatContext context) {
		Double v = context.getNumber();
		if (v != null && v < d) {
			return true;
		}
		return false;
	}

	@Override
	public boolean matches(String text) {
		try {
			// A null number or text that does not parse as a double gives false, and a NaN value
			// fails the comparison.
			double v = Double.parseDouble(text);
			if (v < d) {
				return true;
			}
			return false;
		} catch (NumberFormatException e) {
			// not a number, so the condition does not apply
		}
		return false;
	}

}
