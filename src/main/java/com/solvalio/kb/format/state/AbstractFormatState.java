/*
 * Default behaviour for a parser state: each token kind handled here is rejected with a
 * FormatException, ignored, or turned into a literal token on the shared parser context, and
 * subclasses override only the kinds they accept.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.part.LiteralToken;

public abstract class AbstractFormatState implements TokenHandler {
	/**
	 * Parser that states add tokens and sections to and on which they replace the active handler.
	 */
	protected FormatParser context;

	public AbstractFormatState(FormatParser context) {
		this.context = context;
	}

	@Override
	public void visitChar(char ch) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	/**
	 * Colors, conditions, raw text, literals, names and decimal points are dropped silently by
	 * default instead of being rejected.
	 */
	@Override
	public void visitColor(String color) throws FormatException {
	}

	@Override
	public void visitCondition(String condition) throws FormatException {
	}

	@Override
	public void visitDigits(int digits) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitPercent() throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitRaw(String fmt) {
	}

	@Override
	public void visitLocale(String value) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitDate() throws FormatException {
		throw new FormatException("Current State doesn't recognize this token"); 
	}

	/**
	 * if in a "normal" format default behavior should be to
	 * poop out some literals as part of any format descriptor no real difference
	 * between "normal" literals and this
	 */
	@Override
	public void visitFraction(String newText) throws FormatException {
		// Text arriving here becomes a LiteralToken on the context, so fraction text, quoted
		// strings and elapsed markers all end up as plain literals unless a subclass overrides
		// this method.
		this.context.addToken(new LiteralToken(newText));
	}

	@Override
	public void visitScientific() throws FormatException {
		// Rejected with its own message, so a misplaced scientific marker can be told apart from
		// other unexpected tokens.
		throw new FormatException("General format token not allowed here");
	}

	@Override
	public void visitLiteral(String lit) throws FormatException {
	}

	/**
	 * if we come across a name this is entirely implementation specific.
	 */
	@Override
	public void visitName(String name) {
	}

	@Override
	public void visitInt(int digits) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitIntAlt(int digits) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitFraction(int digits) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitDecimal() {
	}

	@Override
	public void visitExponent(int n) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	@Override
	public void visitGroup(int digits) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}

	/**
	 * Quoted text and the elapsed marker both go through the overridable visitFraction(String), so
	 * overriding it changes all three.
	 */
	@Override
	public void visitQuoted(String quoted) throws FormatException {
		// treat non-special quoted strings as literals
		visitFraction(quoted);
	}

	@Override
	public void visitElapsed() throws FormatException {
		// treat elapsed as literal
		visitFraction("%");
	}

	@Override
	public void visitText(String text) throws FormatException {
		throw new FormatException("Current State doesn't recognize this token");
	}
}
