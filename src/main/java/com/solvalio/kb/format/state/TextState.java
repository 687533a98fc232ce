/*
 * Parser state for a text section: visitDate adds a NullElement for the placeholder, and a
 * separator wraps the collected elements in an EmptySection and moves to EndState.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.part.EmptySection;
import com.solvalio.kb.format.part.NullElement;

public class TextState extends AbstractFormatState {

	private boolean textSeen;

	public TextState(FormatParser p) {
		super(p);
	}

	@Override
	public void visitSeparator() throws FormatException {
		context.addSection(new EmptySection(context.getElements()));
		context.setHandler(new EndState(context));
	}

	@Override
	public void visitDate() throws FormatException {
		if (!textSeen) {
			NullElement e = new NullElement();
			context.addToken(e);
		} else {
			throw new FormatException("Multiple text placeholders not allowed");
		}
	}

	@Override
	public void visitPercent() throws FormatException {
		// No section may follow a text section, so this token raises a FormatException, as does a
		// decimal point below.
		throw new FormatException("Text section must be last section");
	}
	
	@Override
	public void visitTime() throws FormatException {
		throw new FormatException("decimal point not allowed in text section, I guess");
	}
	
	@Override
	public void visitEnd() throws FormatException {
		
		visitFraction("/");
	}
}
