/*
 * Checks whether a whole string is an email address using one regular expression assembled from
 * local-part and domain pieces. The case-sensitive pattern is public, and a case-insensitive copy
 * of it backs isValidEmail.
 */
package com.solvalio.pdf.io;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {

	private static final String ATOM_CHAR_CLASS = "[^\\\\@\",\\[\\].;)(:><]"; //$NON-NLS-1$
	private static final String NON_SPACE_CHAR_CLASS = "[\\S&&" + ATOM_CHAR_CLASS + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The lookahead caps everything before the @ at 1 to 64 characters that are neither whitespace
	 * nor @, before the dot-separated atoms themselves are matched.
	 */
	private static final String LOCAL_PART_REGEX = "(?=[^@\\s]{1,64}@)" //$NON-NLS-1$
			+ NON_SPACE_CHAR_CLASS + "+" //$NON-NLS-1$
			+ "([.]" + NON_SPACE_CHAR_CLASS + "+)*@"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String DOMAIN_REGEX = "(?=[\\w-.&&[^_]]{3,255})(" //$NON-NLS-1$
			+ "[\\w-&&[^_]]+[.])+" //$NON-NLS-1$
			+ "[a-zA-Z]{2,6}"; //$NON-NLS-1$
	/**
	 * These lookarounds stop a match from starting or ending inside a word or next to another @.
	 * They matter for searches within longer text, since matches() already anchors both ends.
	 */
	private static final String NOT_WORD_BEFORE = "(?<!\\w|@)"; //$NON-NLS-1$
	private static final String NOT_WORD_AFTER = "(?!\\w|@)"; //$NON-NLS-1$
	private static final String EMAIL_REGEX = NOT_WORD_BEFORE + LOCAL_PART_REGEX + DOMAIN_REGEX + NOT_WORD_AFTER;
	public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
	private static final Pattern EMAIL_PATTERN_CASE_INSENSITIVE = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);

	public static boolean isValidEmail(String email) {
		Matcher mat = EMAIL_PATTERN_CASE_INSENSITIVE.matcher(email);
		// matches() must consume the whole input, so surrounding text makes the result false.
		return mat.matches();
	}

}
