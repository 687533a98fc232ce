/*
 * Formats the fractional digits of a number as numerator/denominator text, either by rounding
 * against a fixed denominator or by a continued-fraction approximation bounded by the denominator
 * pattern's length. Numerator and denominator are filled through digit sequences and joined with a
 * slash. The add methods and setFixedDenominator configure it before selectPart is called.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import com.solvalio.kb.fraction.ContinuedFraction;
import com.solvalio.kb.fraction.Fraction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * currently we do normal continued fraction stuff up to the
 * depth bounded by the max chars to the right of the slash
 *
 */
public class FractionFormatter implements FormatSelector {
	/**
	 * The denominator list's size is the bound passed to the approximation.
	 */
	List<DigitPart> numerator = new ArrayList<DigitPart>();
	List<DigitPart> denominator = new ArrayList<DigitPart>(); 
	// for the "#?/n" forms, it's a fixed denominator
	private int fixedDenominator = 0;
	
	@Override
	public FormatPart selectPart(String text) {
		// Input is the fractional digits only: "25" parses as 0.25.
		double fp = Double.parseDouble("0." + text);
		if(fixedDenominator != 0) {
			// Example: 0.25 with fixed denominator 8 gives numerator round(2.0) = 2.
			int numer = (int) Math.round(fp * fixedDenominator);
			DigitSequenceFormat numerSeq = new DigitSequenceFormat(numerator);
			DigitSequenceFormat denomSeq = new DigitSequenceFormat();
			return numerSeq.selectPart(Integer.toString(numer)).appendPart(new LiteralText("/")).appendPart(denomSeq.selectPart(Integer.toString(fixedDenominator)));
		} else {
			
			ContinuedFraction cfrac = new ContinuedFraction(fp);
			Fraction fraction = cfrac.approximate(countDenominator());
			
			// A zero approximation gives 0/1 when any RequiredDigit is present, the same width in
			// blanks when only SpaceDigits are, and empty text otherwise.
			if(fraction.toDouble() == 0.) {
				if( (hasHashDigit(numerator) || hasHashDigit(denominator)))
					return (new DigitSequenceFormat(numerator)).selectPart("0").appendPart(new LiteralText("/")).appendPart((new DigitSequenceFormat(denominator)).selectPart("1"));
				else if(hasQuestionDigit(numerator) || hasQuestionDigit(denominator)) {
					FormatPart f = (new DigitSequenceFormat(numerator)).selectPart("0").appendPart(new LiteralText("/")).appendPart((new DigitSequenceFormat(denominator)).selectPart("1"));
					// Every character, slash included, becomes a space, so the width is kept
					// without visible digits.
					return new LiteralText(f.getText().replaceAll(".", " "));
				} else
					return new LiteralText("");
			}

			DigitSequenceFormat numerSeq = new DigitSequenceFormat(numerator);
			DigitSequenceFormat denomSeq = new DigitSequenceFormat( denominator );
			FormatPart n = numerSeq.selectPart(Integer.toString(fraction.getNumerator())).appendPart(new LiteralText("/"));
			FormatPart d = denomSeq.selectPart(Integer.toString(fraction.getDenominator()));
			// Leading whitespace in the denominator moves to its end, so " 3" becomes "3 "; text
			// that is all whitespace or starts with a non-space is left as is.
			Pattern leadingSpaces = Pattern.compile("(\\s*)(\\S.*)");
			Matcher m = leadingSpaces.matcher(d.getText());
			if(m.find()) {
				String groupOne = m.group(1);
				if(groupOne != null && groupOne.length() > 0){
					d = new LiteralText(m.group(2) + groupOne );
				}
			}
			
			return n.appendPart(d);
		} 
	}

	private boolean hasQuestionDigit(List<DigitPart> parts) {
		for(DigitPart d : parts)
			if(d instanceof SpaceDigit)
				return true;
		return false;
	}

	private boolean hasHashDigit(List<DigitPart> parts) {
		for(DigitPart d : parts)
			if(d instanceof RequiredDigit)
				return true;
		return false;
	}

	private int countDenominator() {
		return denominator.size();
	}

	public void addNumerator(DigitPart p) {
			numerator.add(p);
	}
	
	public void addDenominator(DigitPart p) {
		denominator.add(p);
	}

	public void setFixedDenominator(String text) {
		fixedDenominator = Integer.parseInt(text);
	}
}
