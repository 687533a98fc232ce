/*
 * Formats a whole-number digit string against an ordered list of digit slots. The text is cut to
 * its digits from the first non-zero one and split into nodes in reverse, so slot 0 meets the
 * units digit. Each slot's text goes onto its digit, and slots beyond the digits add fallback
 * nodes. Reversing again restores reading order before rendering. selectPart rounds the input
 * first and wraps the result as a literal part.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import com.solvalio.util.LicenseValidator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitSequenceFormat implements FormatSelector {
	/**
	 * Slots from the units digit upward; PatternFormat reads the size to count them.
	 */
	List<DigitPart> parts = new ArrayList<DigitPart>();

	/**
	 * matches() needs the whole text to fit, so "-007" gives "7", while "0", "000" and "12.5" fail
	 * and leave no digits.
	 */
	private static Pattern digitPattern = Pattern.compile("[^1-9]*([1-9][0-9]*)");

	public DigitSequenceFormat() {
	}

	public DigitSequenceFormat(List<DigitPart> arr) {
		this.parts.addAll(arr);
	}

	public void addPart(DigitPart part) {
		parts.add(part);
	}

	/**
	 * Last character first: index 0 holds the units digit.
	 */
	private List<TextNode> toDigits(String text) {
		List<TextNode> list = new ArrayList<TextNode>();
		for (int i = text.length() - 1; i >= 0; --i) {
			TextNode node = new CharText(text.charAt(i));
			list.add(node);
		}
		return list;
	}

	public String formatDigits(String digitsTxt) {
		if (digitsTxt == null) {
			// If rethrowIfDev returns, null is formatted as empty text.
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("no nulls!!!!! go somewhere else you nulls!!!!!"));
			digitsTxt = "";
		}

		// drops everything before the first non-zero digit; text that does not match yields no digits
		Matcher matcher = digitPattern.matcher(digitsTxt);
		if (matcher.matches()) {
			String digitstring = matcher.group(1);
			if (digitstring != null)
				digitsTxt = digitstring;
		} else {
			digitsTxt = "";
		}

		List<TextNode> digitArr = toDigits(digitsTxt);
		// applying the parts to the given digits:
		applyParts(digitArr);
		Collections.reverse(digitArr);
		StringBuilder build = new StringBuilder();
		for (TextNode digit : digitArr) {
			build.append(digit.render());
		}
		return build.toString();
	}

	protected void applyParts(List<TextNode> digitArr) {
		Iterator<DigitPart> partsi = parts.iterator();
		ListIterator<TextNode> digiti = digitArr.listIterator();
		// Stops at whichever list ends first: with three slots and "123456789", only 9, 8 and 7
		// get slot text and the higher digits are rendered bare.
		while (partsi.hasNext() && digiti.hasNext()) {
			TextNode digitnode = digiti.next();
			DigitPart preval = partsi.next();
			digitnode.prependText(preval.getValue());
		}
		// parts left over after the last digit add their default node at the end of the chain
		while (partsi.hasNext()) {
			DigitPart part = partsi.next();
			// For a RequiredDigit this node is '0', which is how "0" still renders a digit after
			// the pattern stripped it.
			TextNode peek = part.build();
			digitArr.add(peek);
		}
	}

	public static void runDemo(String[] args) {
		DigitSequenceFormat format = new ThousandsGrouping();
		format.addPart(new HashDigit("A"));
		format.addPart(new HashDigit("zzz"));
		format.addPart(new HashDigit("QWERTY"));

		String text = format.formatDigits("123456789");
		System.out.println(text);
		text = format.formatDigits("1");
		System.out.println(text);

		text = format.formatDigits("");
		System.out.println(text);

		text = format.formatDigits("0");
		System.out.println(text);

		text = format.formatDigits("000");
		System.out.println(text);

	}

	@Override
	public FormatPart selectPart(String text) {
		String formattedNum = "";
		// Empty text skips FloatParts, so only fallback slots render.
		if (text.length() > 0) {
			FloatParts parts = new FloatParts(text);
			formattedNum = parts.toRoundedString();
		}
		return new LiteralText(formatDigits(formattedNum));
	}

}
