/*
 * Section condition matching any context that carries a number, whatever its value.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

public class NotNullCondition implements Condition {

	@Override
	public boolean matches(FormatContext ctx) {
		if (ctx.getNumber() != null) return true;
		return false;
	}

}
