/*
 * Fixed text returned unchanged for every context; it fits in both number and date token lists.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

public class LiteralToken implements Token, DateTimeToken {

	private String text;

	public LiteralToken(String text) {
		this.text = text;
	}

	@Override
	public String format(FormatContext context) {
		return text;
	}

}
