/*
 * Parser state that builds one numeric section. Digit placeholders wait in pending as integer
 * digits until a decimal point (visitTime), the exponent start (visitLocale) or a fraction
 * (visitEnd) moves them into integerPart and sends later digits elsewhere. Literal text waits in
 * suffix for the next digit. visitSeparator assembles the formatter chain and adds it to the
 * parser.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatSelector;
import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.format.number.AmountFormat;
import com.solvalio.format.number.ConditionalFormatter;
import com.solvalio.format.number.DigitPart;
import com.solvalio.format.number.DigitSequenceFormat;
import com.solvalio.format.number.ExponentFormatter;
import com.solvalio.format.number.FormatPattern;
import com.solvalio.format.number.FractionFormatter;
import com.solvalio.format.number.HashDigit;
import com.solvalio.format.number.PatternFormat;
import com.solvalio.format.number.PercentFormat;
import com.solvalio.format.number.PrefixFormat;
import com.solvalio.format.number.RequiredDigit;
import com.solvalio.format.number.SpaceDigit;
import com.solvalio.format.number.SuffixFormat;
import com.solvalio.format.number.ThousandsGrouping;
import com.solvalio.kb.format.Token;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class DecimalState extends AbstractFormatState {

	/** set up the digit format */
	private DigitSequenceFormat integerPart = null;
	/**
	 * Integer digits in visit order; once moved into integerPart the list is set to null, marking
	 * the integer digits as finished.
	 */
	private List<DigitPart> pending = new ArrayList<>();
	private FormatPattern fractionPart = null;
	private DigitSequenceFormat exponentPart = null;

	private FractionFormatter scientific = null;

	/**
	 * Literal text since the last digit: the next digit takes it as leading text, and whatever is
	 * left when the section closes becomes trailing text.
	 */
	private StringBuilder suffix = new StringBuilder();

	// literal text collected before this state started
	private String prefix = null;

	private boolean percent = false;

	/**
	 * This state handles text and placeholders for digits from before or after
	 * the decimal point
	 * 
	 * @param p
	 */
	public DecimalState(FormatParser p) {
		super(p);

		// Tokens collected before this state, formatted with a null context, become the prefix, so
		// prefix is never null and the PrefixFormat wrapper is always applied, possibly with empty
		// text.
		for (Token t : p.getElements()) {
			suffix.append(t.format(null));
		}
		prefix = suffix.toString();
		suffix.setLength(0);
	}

	@Override
	public void visitSeparator() throws FormatException {

		if (pending != null) {
			if (integerPart == null) {
				integerPart = new DigitSequenceFormat();
			}
			// Adding from the last pending digit backwards hands integerPart the rightmost digit
			// first.
			ListIterator<DigitPart> it = pending.listIterator(pending.size());
			while (it.hasPrevious()) {
				integerPart.addPart(it.previous());
			}
			pending = null;
		}

		FormatSelector sel = integerPart;

		// With a fraction, integerPart, a space and the fraction formatter go into an AmountFormat
		// together with a fresh one-RequiredDigit sequence.
		if (scientific != null) {

			DigitSequenceFormat exp = new DigitSequenceFormat();
			exp.addPart(new RequiredDigit());

			sel = new AmountFormat("", "", integerPart, " ", scientific, exp);

		} else if (fractionPart != null || exponentPart != null) {

			PatternFormat pf = new PatternFormat(integerPart, fractionPart);
			sel = pf;

			// The exponent uses the same digit sequence under a + and a - prefix, and
			// ConditionalFormatter chooses between them.
			if (exponentPart != null) {
				ExponentFormatter e = new ExponentFormatter(pf, new ConditionalFormatter(new PrefixFormat("+",
						exponentPart), new PrefixFormat("-", exponentPart)));
				sel = e;
			}
		}

		// Percent is wrapped innermost, then prefix, then suffix outermost.
		if (percent) {
			sel = new PercentFormat(sel);
		}
		if (prefix != null) {
			sel = new PrefixFormat(prefix, sel);
		}
		if (suffix.length() > 0) {
			sel = new SuffixFormat(suffix.toString(), sel);
		}
		context.addSection(sel);
	}

	@Override
	public void visitTime() throws FormatException {
		
		if (fractionPart == null) {
			fractionPart = new FormatPattern();
			
			if (integerPart == null) {
				integerPart = new DigitSequenceFormat();
			}
			ListIterator<DigitPart> it = pending.listIterator(pending.size());
			while (it.hasPrevious()) {
				integerPart.addPart(it.previous());
			}
			pending = null;
		}
	}
	
	@Override
	public void visitFraction(String part) throws FormatException {
		suffix.append(part);
	}

	@Override
	public void visitText(String val) throws FormatException {
		DigitPart digit = null;
		// Each placeholder takes the waiting suffix as its leading text; unknown text goes to
		// LicenseValidator.rethrowIfDev and, if that returns, acts as #.
		if (val.equals("#")) {
			digit = new HashDigit(suffix.toString());
		} else if (val.equals("?")) {
			digit = new SpaceDigit(suffix.toString());
		} else if (val.equals("0")) {
			digit = new RequiredDigit(suffix.toString());
		} else {
			// hmm, apparently a bad digit placeholder token!
			LicenseValidator.rethrowIfDev(new RuntimeException("apparenlty a bad digit placeholder: " + val));
			digit = new HashDigit(suffix.toString());
		}
		suffix.setLength(0);

		// Digits go to the fraction denominator first, then the exponent, then the decimals, and
		// otherwise stay pending as integer digits.
		if (scientific != null) {
			scientific.addDenominator(digit);
		} else if (exponentPart != null) {
			exponentPart.addPart(digit);
		} else if (fractionPart != null) {
			fractionPart.addDigit(digit);
		} else {
			pending.add(digit);
		}
	}
	
	@Override
	public void visitQuoted(String val) throws FormatException {
		// Inside a fraction, quoted text sets a fixed denominator instead of becoming literal
		// text.
		if (scientific != null) {
			scientific.setFixedDenominator(val);
		} else {
			suffix.append(val);
		}
	}

	@Override
	public void visitLocale(String name) throws FormatException {
		/*
		 * starts the exponent part
		 */

		if (exponentPart == null) {

			exponentPart = new DigitSequenceFormat();

			if (pending != null) {
				if (integerPart == null) {
					integerPart = new DigitSequenceFormat();
				}
				ListIterator<DigitPart> it = pending.listIterator(pending.size());
				while (it.hasPrevious()) {
					integerPart.addPart(it.previous());
				}
				pending = null;
			}
		}
	}

	@Override
	public void visitPercent() throws FormatException {
		// finish the current section
		visitSeparator();

		// drop the collected tokens
		context.getElements().clear();

		// and reset to original state for next format piece
		context.setHandler(new InitialState(context));
	}

	@Override
	public void visitName(String s) {
		// Each character of the name adds one space of literal text, so "ab" adds two.
		for (int i = 0; i < s.length(); i++) {
			suffix.append(" ");
		}
	}
	
	@Override
	public void visitDecimal() {
		// Grouping applies only while integerPart does not exist yet; after that the call changes
		// nothing.
		if (integerPart == null) {
			integerPart = new ThousandsGrouping();
		}
	}
	
	@Override
	public void visitElapsed() {
		// Only the flag is set here; the PercentFormat wrapper is added when the section closes.
		percent = true;
	}
	
	@Override
	public void visitEnd() {
		
		scientific = new FractionFormatter();
		
		// Digits are taken from the end into the numerator until one with leading text has been
		// taken: for d1(""), d2(" "), d3(""), d3 and d2 go to the numerator, i ends at 0 and d1
		// stays for the integer part.
		int i = pending.size() - 1;
		while (i >= 0) {
			DigitPart d = pending.get(i--);
			scientific.addNumerator(d);
			if (d.getValue().length() > 0) break;
		}
		// Removing the numerator digits from pending keeps them out of the integer part filled
		// below.
		pending.subList(i + 1, pending.size()).clear();
		
		if (integerPart == null) {
			integerPart = new DigitSequenceFormat();
		}
		
		ListIterator<DigitPart> it = pending.listIterator(pending.size());
		while (it.hasPrevious()) {
			integerPart.addPart(it.previous());
		}
		pending = null;
	}
}
