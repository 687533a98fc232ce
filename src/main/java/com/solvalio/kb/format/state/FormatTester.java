/*
 * Command-line harness that runs every sample value through every format code and prints the
 * results: each format is tokenized into a fresh FormatParser, parsed into a selector, then
 * applied to the samples in list order.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatSelector;
import com.solvalio.format.FormatTokenizer;
import com.solvalio.format.FormatTokenizerBase.TokenizeException;
import com.solvalio.format.FormatVisitor.FormatException;
import java.util.ArrayList;
import java.util.List;

public class FormatTester {
	/**
	 * Samples cover zero, integers, small fractions, negatives and large magnitudes, all passed to
	 * selectors as text.
	 */
	static List<String> SAMPLE_VALUES = new ArrayList<>();
	
	static{
		SAMPLE_VALUES.add("0");
		SAMPLE_VALUES.add("1");
		SAMPLE_VALUES.add("123");
		SAMPLE_VALUES.add("12345");
		SAMPLE_VALUES.add("0.1");
		SAMPLE_VALUES.add("0.01");
		SAMPLE_VALUES.add("123.456");
		SAMPLE_VALUES.add("-1");
		SAMPLE_VALUES.add("-0.1");
		SAMPLE_VALUES.add("0.0123");
		SAMPLE_VALUES.add("0.00123");
		SAMPLE_VALUES.add("0.0001234");
		SAMPLE_VALUES.add("0.0000123");
		SAMPLE_VALUES.add("0.00000123");
		SAMPLE_VALUES.add("12300");
		SAMPLE_VALUES.add("123000.456");
		SAMPLE_VALUES.add("12.333333");
		SAMPLE_VALUES.add("3.14579");
		SAMPLE_VALUES.add("-3.14579");
		SAMPLE_VALUES.add("-123000000.789");
	}
	
	static List<String> FORMAT_CODES = new ArrayList<>();
	
	static {
		FORMAT_CODES.add("0.00_);(0.00)");
		FORMAT_CODES.add("$#,##0.00");
		FORMAT_CODES.add("0.00%");
		FORMAT_CODES.add("# ??/??");
		FORMAT_CODES.add("0.00E+00");
		FORMAT_CODES.add("##0.00E+00");
		FORMAT_CODES.add("\"ThouSep\" #,###.0## \"Yo\"");
		FORMAT_CODES.add("#,##0.00,");
		FORMAT_CODES.add("General");
	}
	
	public static void main(String[] args) {
		
		// One tokenizer is reused for all formats, while a new FormatParser is created for each
		// one.
		FormatTokenizer tok = new FormatTokenizer();	
		
		for(String format : FORMAT_CODES) {
			System.out.println("\nTesting format: " + format + "\n-------------------------------");
			FormatParser visitor = new FormatParser();
			try {
				tok.tokenize(format, visitor);
				FormatSelector selector = visitor.parse();
				for(String value : SAMPLE_VALUES)
					System.out.println(value + ": \t\t" + selector.selectPart(value).getText());
				
			} catch (TokenizeException e) {
				// A tokenizing failure aborts the whole run, while a format error only prints its
				// trace and moves on to the next format.
				throw new UnsupportedOperationException();
			} catch (FormatException e) {
				e.printStackTrace();
			}
		}
	}

}
