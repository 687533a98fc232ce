/*
 * Tokenizes a number format code into a FormatParser, builds a FormatSelector from it, and formats
 * a sample value with the section the selector picks. Each test compares the resulting text, and
 * the last one expects a code with five sections to raise FormatException.
 */
package com.solvalio.kb.format.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.format.FormatSelector;
import com.solvalio.format.FormatTokenizer;
import com.solvalio.format.FormatVisitor.FormatException;

import org.junit.jupiter.api.Test;

/**
 * Number format codes parsed the way FormatTester does it, then applied to sample values.
 */
class FormatParserTest {

	/**
	 * The tokenizer pushes its tokens into the parser, so parse is called only after tokenize has
	 * run.
	 */
	private static String format(String code, String value) throws Exception {
		FormatParser parser = new FormatParser();
		new FormatTokenizer().tokenize(code, parser);
		FormatSelector selector = parser.parse();
		return selector.selectPart(value).getText();
	}

	@Test
	void negativeSectionPrintsNoMinusSign() throws Exception {
		assertEquals("1.00", format("0.00_);(0.00)", "1"));
		// For -1 the second section is chosen, and its parentheses replace the minus sign, giving
		// (1.00); -3.14579 rounds to two places as (3.15).
		assertEquals("(1.00)", format("0.00_);(0.00)", "-1"));
		assertEquals("(3.15)", format("0.00_);(0.00)", "-3.14579"));
	}

	@Test
	void currencyWithThousandsSeparator() throws Exception {
		assertEquals("$12,345.00", format("$#,##0.00", "12345"));
		// With a single section, the minus sign is put before the dollar sign.
		assertEquals("-$1.00", format("$#,##0.00", "-1"));
	}

	@Test
	void percentScientificAndGeneral() throws Exception {
		assertEquals("10.00%", format("0.00%", "0.1"));
		assertEquals("1.23E+02", format("0.00E+00", "123"));
		assertEquals("1.23E-06", format("0.00E+00", "0.00000123"));
		// With ##0 before the point, the exponent is kept to a multiple of three, so 12345 becomes
		// 12.35E+03 rather than 1.23E+04.
		assertEquals("12.35E+03", format("##0.00E+00", "12345"));
		assertEquals("0.0123", format("General", "0.0123"));
	}

	@Test
	void scientificWithoutDecimalPoint() throws Exception {
		// With 0E+00, 12345 has the mantissa 1.2345, which rounds to 1 and gives 1E+04.
		assertEquals("1E+04", format("0E+00", "12345"));
		assertEquals("12E+3", format("##0E+0", "12345"));
	}

	@Test
	void generalRoundsSmallValuesToDecimalPlaces() throws Exception {
		// General keeps 0.00123456789 in plain notation, rounded to 0.001234568.
		assertEquals("0.001234568", format("General", "0.00123456789"));
	}

	@Test
	void moreThanFourSectionsAreRejected() {
		assertThrows(FormatException.class, () -> format("0;0;0;0;0", "1"));
	}
}
