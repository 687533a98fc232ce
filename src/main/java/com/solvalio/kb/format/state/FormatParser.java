package com.solvalio.kb.format.state;

import com.solvalio.format.FormatSelector;
import com.solvalio.format.FormatVisitor;
import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.format.CompositeFormat;
import com.solvalio.kb.format.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * The FormatParser builds format sections from the tokens of a format string.
 * It is a visitor that passes each token on to its current state.
 * 
 */
public class FormatParser implements FormatVisitor {
	/**
	 * Parsing starts in the initial state; states replace the handler as tokens arrive.
	 */
	private TokenHandler handler = new InitialState(this);
	private ArrayList<Token> elements = new ArrayList<Token>();
	private CompositeFormat result = new CompositeFormat();

	@Override
	public void visitInt(int n) throws FormatException {
		handler.visitInt(n);
	}

	@Override
	public void visitIntAlt(int n) throws FormatException {
		handler.visitIntAlt(n);
	}

	@Override
	public void visitFraction(int n) throws FormatException {
		handler.visitFraction(n);
	}

	@Override
	public void visitGroup(int n) throws FormatException {
		handler.visitGroup(n);
	}

	@Override
	public void visitExponent(int n) throws FormatException {
		handler.visitExponent(n);
	}

	@Override
	public void visitChar(char c) throws FormatException {
		handler.visitChar(c);
	}

	/**
	 * Return an object which can be used to select the appropriate section of a
	 * format string based on the value of the input, or an object which can
	 * render a section of a format string based on an object value a table cell
	 * 
	 * @return the object which can select the appropriate section of a format
	 *         string
	 */
	public FormatSelector parse() throws FormatException {
		// The final section is closed here because the input has no trailing separator; a failure
		// is passed on to the caller and nothing is compiled.
		try {
			visitSeparator(); // end of last section
		} catch (FormatException e) {
			throw e;
		}
		result.compile();
		return result;
	}

	@Override
	public void visitFraction(String part) throws FormatException {
		handler.visitFraction(part);
	}

	@Override
	public void visitLiteral(String val) throws FormatException {
		handler.visitLiteral(val);
	}

	@Override
	public void visitColor(String val) throws FormatException {
		handler.visitColor(val);
	}

	@Override
	public void visitCondition(String val) throws FormatException {
		handler.visitCondition(val);
	}

	@Override
	public void visitDigits(int digits) throws FormatException {
		handler.visitDigits(digits);
	}

	@Override
	public void visitText(String val) throws FormatException {
		handler.visitText(val);
	}

	@Override
	public void visitLocale(String name) throws FormatException {
		handler.visitLocale(name);
	}

	@Override
	public void visitPercent() throws FormatException {
		handler.visitPercent();
	}

	@Override
	public void visitDate() throws FormatException {
		handler.visitDate();
	}

	public void addToken(Token t) {
		elements.add(t);
	}

	/**
	 * Switch this parser to use a different token handler
	 * 
	 * @param h
	 */
	public void setHandler(TokenHandler h) {
		handler = h;
	}

	/**
	 * The old token must be in the list; indexOf returns -1 otherwise and set would throw.
	 */
	public void replaceToken(Token d, Token amPmToken) {
		int index = elements.indexOf(d);
		elements.set(index, amPmToken);
	}

	@Override
	public void visitSeparator() throws FormatException {
		handler.visitSeparator();
	}
	
	/**
	 * The live list is returned; states clear it after each section is built.
	 */
	public List<Token> getElements() {
		return elements;
	}

	public void addSection(FormatSelector s) {	
		result.addSection(s);
	}

	@Override
	public void visitRaw(String s) {
		handler.visitRaw(s);
	}

	@Override
	public void visitName(String s) {
		handler.visitName(s);
	}

	@Override
	public void visitTime() throws FormatException {	
		handler.visitTime();
	}

	@Override
	public void visitDecimal() {
		handler.visitDecimal();
	}

	@Override
	public void visitScientific() throws FormatException {
		handler.visitScientific();
	}

	@Override
	public void visitElapsed() throws FormatException {
		handler.visitElapsed();
	}

	@Override
	public void visitEnd() throws FormatException {
		handler.visitEnd();
	}
	
	@Override
	public void visitQuoted(String s) throws FormatException {
		handler.visitQuoted(s);
	}
}
