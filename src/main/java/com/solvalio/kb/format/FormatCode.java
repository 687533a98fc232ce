/*
 * Describes the tokens of a spreadsheet-style number format string. Each constant holds a regular
 * expression, a capture group index and an action that reports a matched token to a FormatVisitor.
 * match anchors the pattern at the start of the given text with lookingAt, hands the chosen group
 * to the action and returns the number of characters consumed. Several patterns overlap: m{3,5}
 * and m{1,2} both match the start of "mmm", with the second consuming two characters. So the order
 * in which constants are tried decides which token is recognised.
 */
package com.solvalio.kb.format;

import com.solvalio.format.FormatVisitor;
import com.solvalio.format.FormatVisitor.FormatException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Group index 0 passes the whole match to the action; 1 passes only the first parenthesised part,
 * such as the name inside [Red] or the character after a backslash.
 */
public enum FormatCode {

	GeneralFormat("General", 0, new Action2() {
		@Override
		public void apply(String group, FormatVisitor builder) throws FormatException {
			builder.visitScientific();
		}
	}), Literal("[$\\-+\\(\\):!\\^&'~\\{\\}<>= ]", 0, new Action2() {
		@Override
		public void apply(String group, FormatVisitor builder) throws FormatException {
			builder.visitFraction(group);
		}
	}), ColorCode("\\[((Black)|(Blue)|(Cyan)|(Green)|(Magenta)|(Red)|(White)|(Yellow)|(Color([0-9]+)))\\]", 1,
			new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitLiteral(group);
				}
			}), EscapedLiteral("\\\\(.)", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitFraction(group);
				}
			}), StringLiteral("\"([^\"]*)\"", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitFraction(group);
				}
			}), LocaleCode("\\[\\$[^\\]]*\\]", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitColor(group);
				}
			}), ConditionalCode("\\[[<>=][^\\]]*\\]", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitCondition(group);
				}
			}), YearCode("(yy)(yy)?", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitFraction(group.length());
				}
			}), MonthCode("m{3,5}", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitInt(group.length());
				}
			}), MonthOrMinutesCode("m{1,2}", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitInt(group.length());
				}
			}), ElapsedMontOrMinutesCode("\\[(m{1,2})\\]", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitInt(group.length());
				}
			}), DayCode("d{1,4}", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitExponent(group.length());
				}
			}), HourCode("h{1,2}", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitIntAlt(group.length());
				}
			}), ElapsedHoursCode("\\[(h{1,2})\\]", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitIntAlt(group.length());
				}
			}), AMPMCode("(AM/PM)|(A/P)", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitDigits(group.length());
				}
			}), SecondsCode("s{1,2}", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitGroup(group.length());
				}
			}), ElapsedSecondsCode("\\[(s{1,2})\\]", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitGroup(group.length());
				}
			}), DigitPlaceholder("[0#?]", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitText(group);
				}
			}), PercentSign("%", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitElapsed();
				}
			}), SkipWidth("_(.)", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitRaw(group);
				}
			}), PaddingCharacter("[*](.)", 1, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitName(group);
				}
			}), ScientificNotationCode("(E|e)(-|\\+)", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitLocale(group);
				}
			}), TextPlaceHolder("@", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitDate();
				}
			}), SectionEnd(";", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitPercent();
				}
			}), DecimalPoint("[.]", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitTime();
				}
			}), ThousandsSeparator(",", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitDecimal();
				}
			}), FractionToken("/", 0, new Action2() {
				@Override
				public void apply(String group, FormatVisitor builder) throws FormatException {
					builder.visitEnd();
				}
			});

	/**
	 * Callback run once per successful match with the selected group text; a FormatException it
	 * throws propagates out of match.
	 */
	private interface Action2 {

		void apply(String group, FormatVisitor builder) throws FormatException;

	}

	private final String regex;
	private final Pattern compiledPattern;
	/**
	 * Must not exceed the pattern's group count, or Matcher.group throws IndexOutOfBoundsException
	 * on the first match.
	 */
	final int groupIndex;
	private final Action2 action;

	private FormatCode(String regex, int groupIndex, Action2 action) {
		this.regex = regex;
		// Compiled once per constant during enum initialisation, so an invalid pattern would fail
		// class loading.
		this.compiledPattern = Pattern.compile(regex);
		this.groupIndex = groupIndex;
		this.action = action;
	}

	public String getRegex() {
		return this.regex;
	}

	public Pattern getPattern() {
		return this.compiledPattern;
	}

	/**
	 * A new Matcher is created on each call, so the constant keeps no per-call state between
	 * calls.
	 */
	public int match(CharSequence text, FormatVisitor builder) throws FormatException {

		Matcher matcher = compiledPattern.matcher(text);
		if (matcher.lookingAt()) {
			String group = matcher.group(groupIndex);
			action.apply(group, builder);
			// end() counts from the start of text, so it is the consumed length; "[h]:mm" against
			// ElapsedHoursCode returns 3.
			return matcher.end();
		}

		// Every pattern here needs at least one character, so 0 only ever means no match.
		return 0;
	}

}
