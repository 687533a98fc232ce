/*
 * Formats the digits after a decimal point: input characters are paired in order with pattern
 * digits, and each pattern digit's value is prepended to its character. Surplus input characters
 * are dropped, surplus pattern digits contribute their own built nodes, and the result always
 * begins with a period.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import com.solvalio.util.LicenseValidator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * represents a format for digits, for instance, each digit begins with an initial string
 * and successive digits consist only of prepending values
 */
public class FormatPattern implements FormatSelector {
	/**
	 * Pattern digits in insertion order; addDigit appends, so call order defines the layout.
	 */
	List<DigitPart> digits = new ArrayList<>();

	public String apply(String value) {
		if(value == null) {
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("no nulls!!!!! go somewhere else you nulls!!!!!"));
			value = "";
		}
		List<TextNode> parts = toCharTexts(value);
		Iterator<DigitPart> patternDigits = this.digits.iterator();
		// index ends as the number of paired positions, the shorter of the two lengths.
		int index = 0;
		for(Iterator<TextNode> dataDigits = parts.iterator();
			patternDigits.hasNext() && dataDigits.hasNext(); index++) {
			TextNode part = dataDigits.next();
			part.prependText(patternDigits.next().getValue());
		}
		// The kept prefix is a view of parts, so adding through it inserts right after the paired
		// nodes, and characters past the pattern length are never rendered.
		List<TextNode> list = parts.subList(0, index);
		while(patternDigits.hasNext()){
			list.add(patternDigits.next().build());
		}
		StringBuilder builder = new StringBuilder();
		builder.append('.');
		for(TextNode n : list)
			builder.append(n.render());
		return builder.toString();
	}

	private ArrayList<TextNode> toCharTexts(String value) {
		ArrayList<TextNode> dataDigits = new ArrayList<>();
		for(int i = 0; i < value.length(); i++)
			dataDigits.add(new CharText(value.charAt(i)));
		return dataDigits;
	}

	@Override
	public FormatPart selectPart(String text) {
		// Wraps the finished string so it can be chained with other parts.
		return new LiteralText(this.apply(text));
	}

	public void addDigit(DigitPart digit) {
		digits.add(digit);
	}
	
	/**
	 * helper to exercise class
	 */
	public static void main(String [] args) {
		FormatPattern pattern = new FormatPattern();
		pattern.addDigit(new HashDigit("A"));
		pattern.addDigit(new HashDigit("zzz"));
		pattern.addDigit(new HashDigit("QWERTY"));
		String result = pattern.apply("123456789");
		System.out.println(result);
		 result = pattern.apply("1");
		System.out.println(result);
		result = pattern.apply("");
		System.out.println(result);
		result = pattern.apply("0");
		System.out.println(result);
		result = pattern.apply("000");
		System.out.println(result);

	}

}
