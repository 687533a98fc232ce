/*
 * Parser state for a date/time section: each token appends a date/time token to the parser's
 * elements, and the section closes into a CompositeFormat on a separator (then EndState) or on
 * visitPercent (then InitialState). An m count of one or two is a minute right after an hour;
 * otherwise it is a MonthNameToken kept in lastDigit. A following seconds token rewrites that kept
 * token to a minute, while a following day, year, hour or m rewrites it to a ShortMonthToken.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.Token;
import com.solvalio.kb.format.part.AmPmToken;
import com.solvalio.kb.format.part.CompositeFormat;
import com.solvalio.kb.format.part.DayToken;
import com.solvalio.kb.format.part.HourFormat;
import com.solvalio.kb.format.part.LiteralToken;
import com.solvalio.kb.format.part.MinuteToken;
import com.solvalio.kb.format.part.MonthNameToken;
import com.solvalio.kb.format.part.SecondsToken;
import com.solvalio.kb.format.part.ShortMonthToken;
import com.solvalio.kb.format.part.YearFormat;

import java.util.List;

public class DigitState extends AbstractFormatState {

	private MonthNameToken lastDigit;
	/**
	 * True right after an hour; a literal from visitFraction(String) leaves it unchanged, so h, a
	 * literal, then mm still gives minutes.
	 */
	private boolean afterZero;

	/**
	 * This state processes patterns formed with m, d, y, h & s
	 * @param p
	 */
	public DigitState(FormatParser p) {
		super(p);
	}

	@Override
	public void visitDigits(int digits) throws FormatException {
		AmPmToken amPm = new AmPmToken(digits);
		context.addToken(amPm);
		afterZero = false;
	}

	@Override
	public void visitInt(int n) throws FormatException {
		// Three or more m's leave lastDigit alone, so an earlier pending m keeps its current
		// token.
		if (n > 2) {
			/* more than two m's always mean a month */
			context.addToken(new ShortMonthToken(n));
			
		/* if m is not preceded by an h, then month */
		} else if (!afterZero) {
			if (lastDigit != null) {
				// replaceToken locates lastDigit with indexOf, which finds it because this same
				// instance was added.
				context.replaceToken(lastDigit, new ShortMonthToken(lastDigit.getCount()));
			}
			lastDigit = new MonthNameToken(n);			
			context.addToken(lastDigit);
		} else {
			context.addToken(new MinuteToken(n));
		} 
		
		afterZero = false;
	}

	@Override
	public void visitIntAlt(int n) throws FormatException {
		if (lastDigit != null) {
			context.replaceToken(lastDigit, new ShortMonthToken(lastDigit.getCount()));
			lastDigit = null;
		}
		afterZero = true;
		context.addToken(new HourFormat(n));
	}

	@Override
	public void visitFraction(int n) throws FormatException {
		if (lastDigit != null) {
			context.replaceToken(lastDigit, new ShortMonthToken(lastDigit.getCount()));
			lastDigit = null;
		}
		afterZero = false;
		context.addToken(new YearFormat(n));
	}

	@Override
	public void visitGroup(int n) throws FormatException {
		if (lastDigit != null) {
			// For mm:ss, visitInt(2) first adds a MonthNameToken, which is replaced here with
			// MinuteToken(2).
			context.replaceToken(lastDigit, new MinuteToken(lastDigit.getCount()));
			lastDigit = null;
		}
		afterZero = false;
		context.addToken(new SecondsToken(n));
	}

	@Override
	public void visitExponent(int n) throws FormatException {
		if (lastDigit != null) {
			context.replaceToken(lastDigit, new ShortMonthToken(lastDigit.getCount()));
			lastDigit = null;
		}
		afterZero = false;
		context.addToken(new DayToken(n));
	}

	@Override
	public void visitPercent() throws FormatException {
		/* Turn the collected tokens into a format section */
		context.addSection(new CompositeFormat(context.getElements()));
		// CompositeFormat copies the list in its constructor, so clearing it here keeps these
		// tokens out of the next section without emptying this one.
		context.getElements().clear();
		
		/* Start over for the next section */
		context.setHandler(new InitialState(context));
	}

	@Override
	public void visitFraction(String part) throws FormatException {
		LiteralToken literal = new LiteralToken(part);
		context.addToken(literal);
	}
	
	@Override
	public void visitSeparator() throws FormatException {
		CompositeFormat section = new CompositeFormat(context.getElements());
		context.addSection(section);
		context.getElements().clear();
		context.setHandler(new EndState(context));
	}
	
	@Override
	public void visitTime() throws FormatException {

		List<Token> elements = context.getElements();
		if (!elements.isEmpty()) {
			// Only a SecondsToken as the very last element takes the decimal point.
			Token last = elements.get(elements.size() - 1);
			if (last instanceof SecondsToken) {
				((SecondsToken) last).addDecimalPoint();
				return;
			}
		}
		
		/* A decimal point that doesn't follow seconds is literal text */
		visitFraction(".");
	}
	
	@Override
	public void visitText(String val) throws FormatException {
		
		// A 0 right after a seconds token adds one fraction-of-second digit; other text goes to
		// the shared handling.
		if (val.equals("0")) {
			List<Token> elements = context.getElements();
			if (!elements.isEmpty()) {
				Token last = elements.get(elements.size() - 1);
				if (last instanceof SecondsToken) {
					((SecondsToken) last).addFractionDigit();
					return;
				}
			}
		}
		
		super.visitText(val);
	}
	
	@Override
	public void visitEnd() throws FormatException {
		
		// A / is kept as literal text.
		visitFraction("/");
	}
}
