/*
 * Parser state after a section has been closed: further separators are ignored, while decimal
 * points and visitEnd tokens are rejected with a FormatException.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor.FormatException;

public class EndState extends AbstractFormatState {
	public EndState(FormatParser p) {
		super(p);
	}

	@Override
	public void visitSeparator() throws FormatException {
	}

	@Override
	public void visitTime() throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}
	
	@Override
	public void visitEnd() throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}
}
