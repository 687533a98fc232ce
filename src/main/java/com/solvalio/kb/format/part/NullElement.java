/*
 * Token that renders null for every context; TextState adds one where a text placeholder appears.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

public class NullElement implements Token {

	@Override
	public String format(FormatContext ctx) {
		return null;
	}

}
