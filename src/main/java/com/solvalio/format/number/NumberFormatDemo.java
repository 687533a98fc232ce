/*
 * Builds seven composite number formats from digit slots, fraction patterns and prefix, suffix and
 * conditional wrappers. printAll then applies each of them to every one of twenty sample values.
 * The static blocks fill both lists at class load, and printAll only reads them. Each create
 * method assembles a tree of FormatSelector objects, and selectPart calls run from the outer
 * wrapper down to the digit formats.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import java.util.ArrayList;
import java.util.List;

public class NumberFormatDemo {
	/**
	 * Decimal strings covering zero, fractions with up to five zeros after the point, negatives,
	 * and values large enough for grouping.
	 */
	static List<String> testValues;
	static {
		testValues = new ArrayList<String>();
		testValues.add("0");
		testValues.add("1");
		testValues.add("123");
		testValues.add("12345");
		testValues.add("0.1");
		testValues.add("0.01");
		testValues.add("123.456");
		testValues.add("-1");
		testValues.add("-0.1");
		testValues.add("0.0123");
		testValues.add("0.00123");
		testValues.add("0.0001234");
		testValues.add("0.0000123");
		testValues.add("0.00000123");
		testValues.add("12300");
		testValues.add("123000.456");
		testValues.add("12.333333");
		testValues.add("3.14579");
		testValues.add("-3.14579");
		testValues.add("-123000000.789");

	}
	/**
	 * Output order follows this list, since printAll loops over formatters on the outside.
	 */
	static List<FormatSelector> formatters;
	static {
		formatters = new ArrayList<FormatSelector>();
		formatters.add(ParenthesesFormat.create());
		formatters.add(DollarFormat.create());
		formatters.add(PercentWithSignFormat.create());
		formatters.add(SpacedAmountFormat.create());
		formatters.add(SignedFormat.create());
		formatters.add(SignedGroupedFormat.create());
		formatters.add(ThousandsFormat.create());
	}

	/**
	 * Both variants round to two fraction digits and keep at least one whole-number digit; they
	 * differ only in the text around the number.
	 */
	static class ParenthesesFormat {
		private static FormatSelector closeParenFormat() {
			DigitSequenceFormat formatter = new DigitSequenceFormat();
			formatter.addPart(new RequiredDigit());
			FormatPattern digitList = new FormatPattern();
			digitList.addDigit(new RequiredDigit());
			digitList.addDigit(new RequiredDigit());
			PatternFormat pattern = new PatternFormat(formatter, digitList);
			// The suffix renders as a single space, since SpaceSeparator's text is always a space.
			pattern.setSuffix(new SpaceSeparator(')'));
			return pattern;
		}

		private static FormatSelector openParenFormat() {

			DigitSequenceFormat formatter2 = new DigitSequenceFormat();
			formatter2.addPart(new RequiredDigit());

			FormatPattern digitList2 = new FormatPattern();
			digitList2.addDigit(new RequiredDigit());
			digitList2.addDigit(new RequiredDigit());
			PatternFormat pattern2 = new PatternFormat(formatter2, digitList2);
			pattern2.setPrefix(new LiteralText("("));
			pattern2.setSuffix(new LiteralText(")"));
			return pattern2;
		}

		static FormatSelector create() {
			// The space-suffixed variant goes first and the bracketed one second into
			// ConditionalFormatter, which picks between them for each value.
			return new ConditionalFormatter(closeParenFormat(), openParenFormat());
		}
	}

	static class DollarFormat {
		private static FormatSelector create() {
			// Grouped integer with one required and three optional slots, two required fraction
			// digits, and a dollar sign before the number.
			DigitSequenceFormat formatter2 = new ThousandsGrouping();
			formatter2.addPart(new RequiredDigit());
			formatter2.addPart(new HashDigit());
			formatter2.addPart(new HashDigit());
			formatter2.addPart(new HashDigit());

			FormatPattern digitList2 = new FormatPattern();
			digitList2.addDigit(new RequiredDigit());
			digitList2.addDigit(new RequiredDigit());
			PatternFormat pattern2 = new PatternFormat(formatter2, digitList2);
			pattern2.setPrefix(new LiteralText("$"));
			// The same pattern serves both branches; the second puts "-" ahead of the "$".
			return new ConditionalFormatter(pattern2, new PrefixFormat("-", pattern2));
		}

	}

	static class PercentWithSignFormat {
		private static FormatSelector create() {
			DigitSequenceFormat formatter = new DigitSequenceFormat();
			formatter.addPart(new RequiredDigit());

			FormatPattern digitList = new FormatPattern();
			digitList.addDigit(new RequiredDigit());
			digitList.addDigit(new RequiredDigit());
			PatternFormat pattern = new PatternFormat(formatter, digitList);
			// PercentFormat scales the value by 100 before this two-decimal pattern runs and
			// appends "%" after it.
			PercentFormat percent = new PercentFormat(pattern);
			return new ConditionalFormatter(percent, new PrefixFormat("-", percent));
		}

	}

	static class SpacedAmountFormat {
		private static FormatSelector create() {
			// AmountFormat switches to zerodigit when the value truncates to zero and the fraction
			// is blank; its required slot then supplies the '0' that this one optional slot would
			// not.
			DigitSequenceFormat intpart = new ThousandsGrouping();
			intpart.addPart(new HashDigit());
			DigitSequenceFormat zerodigit = new DigitSequenceFormat();
			zerodigit.addPart(new RequiredDigit());
			// Fraction slots are SpaceDigit, two for the numerator and two for the denominator.
			FractionFormatter denomFormat = new FractionFormatter();
			denomFormat.addNumerator(new SpaceDigit());
			denomFormat.addNumerator(new SpaceDigit());
			denomFormat.addDenominator(new SpaceDigit());
			denomFormat.addDenominator(new SpaceDigit());

			// Empty prefix and suffix still wrap the result in empty literal parts; a space
			// separates the whole number from the fraction.
			AmountFormat amt = new AmountFormat("", "", intpart, " ", denomFormat, zerodigit);
			return new ConditionalFormatter(amt, new PrefixFormat("-", amt));
		}
	}

	static class SignedFormat {

		private static FormatSelector create() {
			// Mantissa: grouped integer with one required slot and two required decimals.
			DigitSequenceFormat intpart = new ThousandsGrouping();
			intpart.addPart(new RequiredDigit());
			FormatPattern fracpart = new FormatPattern();
			fracpart.addDigit(new RequiredDigit());
			fracpart.addDigit(new RequiredDigit());
			PatternFormat sci = new PatternFormat(intpart, fracpart);
			// Exponent: two required digits, signed by a conditional choosing a "+" or "-" prefix.
			DigitSequenceFormat intpart2 = new DigitSequenceFormat();
			intpart2.addPart(new RequiredDigit());
			intpart2.addPart(new RequiredDigit());

			ExponentFormatter exp = new ExponentFormatter(sci, new ConditionalFormatter(new PrefixFormat("+", intpart2),
					new PrefixFormat("-", intpart2)));
			// The outer conditional adds a leading "-" for the number itself, separate from the
			// exponent's sign.
			ConditionalFormatter number = new ConditionalFormatter(exp, new PrefixFormat("-", exp));

			return number;

		}

	}

	static class SignedGroupedFormat {
		private static FormatSelector create() {
			// Same as SignedFormat except that the mantissa's integer part has two optional slots
			// after the required one.
			DigitSequenceFormat intpart = new ThousandsGrouping();
			intpart.addPart(new RequiredDigit());
			intpart.addPart(new HashDigit());
			intpart.addPart(new HashDigit());
			FormatPattern fracpart = new FormatPattern();
			fracpart.addDigit(new RequiredDigit());
			fracpart.addDigit(new RequiredDigit());
			PatternFormat sci = new PatternFormat(intpart, fracpart);
			DigitSequenceFormat intpart2 = new DigitSequenceFormat();
			intpart2.addPart(new RequiredDigit());
			intpart2.addPart(new RequiredDigit());

			ExponentFormatter exp = new ExponentFormatter(sci, new ConditionalFormatter(new PrefixFormat("+", intpart2),
					new PrefixFormat("-", intpart2)));
			ConditionalFormatter number = new ConditionalFormatter(exp, new PrefixFormat("-", exp));

			return number;

		}

	}

	static class ThousandsFormat {
		private static FormatSelector create() {
			// Four optional grouped integer slots, and a fraction of one required then two
			// optional digits.
			DigitSequenceFormat intpart2 = new ThousandsGrouping();
			intpart2.addPart(new HashDigit());
			intpart2.addPart(new HashDigit());
			intpart2.addPart(new HashDigit());
			intpart2.addPart(new HashDigit());
			FormatPattern fracpart2 = new FormatPattern();
			fracpart2.addDigit(new RequiredDigit());
			fracpart2.addDigit(new HashDigit());
			fracpart2.addDigit(new HashDigit());
			PatternFormat number2 = new PatternFormat(intpart2, fracpart2);
			// SuffixFormat adds " Yo" after the number and PrefixFormat puts "ThouSep " before
			// that, so the output reads "ThouSep <number> Yo"; the negative branch puts "-" before
			// all of it.
			PrefixFormat thou = new PrefixFormat("ThouSep ", new SuffixFormat(" Yo", number2));
			return new ConditionalFormatter(thou, new PrefixFormat("-", thou));
		}
	}

	public static void printAll(String[] args) {

		for (FormatSelector format : formatters) {
			for (String numberText : testValues) {
				FormatPart formatted = format.selectPart(numberText);
				System.out.println(new StringBuilder(numberText).append("\t\t").append(formatted.getText()));
			}
		}

	}

}
