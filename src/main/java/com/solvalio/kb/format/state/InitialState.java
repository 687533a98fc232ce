/*
 * Parser state at the start of a section. Literal text is kept as LiteralToken elements, and the
 * first placeholder decides the kind of section: DigitState for date/time tokens, TextState for a
 * text placeholder, CollectingState for visitScientific, and DecimalState for the rest. Each
 * switch installs the new state and then replays the same token to it, so the token is handled
 * exactly once, by the new state.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.part.LiteralToken;

public class InitialState extends AbstractFormatState {
	
	public InitialState(FormatParser p) {
		super(p);
	}

	/**
	 * This state starts a literal
	 */
	@Override
	public void visitFraction(String part) throws FormatException {
		// Literals stay in the parser's elements: a DecimalState turns them into its prefix, and a
		// DigitState formats them as part of its section.
		LiteralToken literal = new LiteralToken(part);
		context.addToken(literal);
	}

	@Override
	public void visitDigits(int digits) throws FormatException {
		DigitState next = new DigitState(context);
		context.setHandler(next);
		next.visitDigits(digits);
	}

	@Override
	public void visitInt(int n) throws FormatException {
		DigitState next = new DigitState(context);
		context.setHandler(next);
		next.visitInt(n);
	}

	@Override
	public void visitIntAlt(int n) throws FormatException {
		DigitState next = new DigitState(context);
		context.setHandler(next);
		next.visitIntAlt(n);
	}

	@Override
	public void visitFraction(int n) throws FormatException {
		DigitState next = new DigitState(context);
		context.setHandler(next);
		next.visitFraction(n);
	}

	@Override
	public void visitGroup(int n) throws FormatException {
		DigitState next = new DigitState(context);
		context.setHandler(next);
		next.visitGroup(n);
	}

	@Override
	public void visitExponent(int n) throws FormatException {
		DigitState next = new DigitState(context);
		context.setHandler(next);
		next.visitExponent(n);
	}

	/**
	 * Ignore empty format sections
	 */
	@Override
	public void visitSeparator() throws FormatException {
	}

	@Override
	public void visitDate() throws FormatException {
		TextState next = new TextState(context);
		context.setHandler(next);
		next.visitDate();
	}

	@Override
	public void visitText(String val) throws FormatException {
		DecimalState next = new DecimalState(context);
		context.setHandler(next);
		next.visitText(val);
	}

	@Override
	public void visitLocale(String name) throws FormatException {
		DecimalState next = new DecimalState(context);
		context.setHandler(next);
		next.visitLocale(name);
	}

	@Override
	public void visitPercent() throws FormatException {
		// DecimalState.visitPercent closes the section at once, so literals collected so far
		// become a numeric section with only a prefix.
		DecimalState next = new DecimalState(context);
		context.setHandler(next);
		next.visitPercent();
	}

	@Override
	public void visitTime() throws FormatException {
		DecimalState next = new DecimalState(context);
		context.setHandler(next);
		next.visitTime();
	}

	@Override
	public void visitScientific() throws FormatException {
		CollectingState next = new CollectingState(context);
		context.setHandler(next);
		next.visitScientific();
	}

	@Override
	public void visitElapsed() {
		DecimalState next = new DecimalState(context);
		context.setHandler(next);
		next.visitElapsed();
	}
	
	@Override
	public void visitEnd() throws FormatException {
		// A / before any placeholder is kept as literal text.
		visitFraction("/");
	}

}
