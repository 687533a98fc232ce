/*
 * Section that renders nothing: format returns null and the constructor ignores its tokens. As a
 * FormatSelector it wraps the given text unchanged in a LiteralText, and its condition is only
 * stored so the sectioned format can read it.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import com.solvalio.format.number.LiteralText;
import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

import java.util.List;

public class EmptySection implements Section2, FormatSelector {

	public EmptySection(List<Token> tokens) {

	}

	@Override
	public String format(FormatContext context) {
		return null;
	}

	private Condition condition;

	@Override
	public Condition getCondition() {
		return condition;
	}

	@Override
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	@Override
	public FormatPart selectPart(String text) {
		return new LiteralText( text );
	}

}
