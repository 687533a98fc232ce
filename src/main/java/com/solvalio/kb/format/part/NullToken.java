/*
 * Token that renders null for every context; the constructor's text is discarded.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

public class NullToken implements Token {

	public NullToken( String text ){
	}

	@Override
	public String format(FormatContext context) {
		return null;
	}

}
