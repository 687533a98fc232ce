package com.solvalio.pdf.io;

import java.util.regex.Pattern;

/**
 * This class holds URL regular expression patterns.
 */
public class UrlPatterns {

	/**
	 * A regular expression pattern that matches either:
	 * <ul>
	 * 	<li>A string starting with "ftp://", "http://" or "https://", with or without a 'www.' prefix. </li>
	 * 	<li>A string starting with 'www.' or 'WWW.'. </li>
	 * </ul>
	 */
	private static final String URL_PATTERN_TEXT = "((((ftp://)|(https?://))([wW]{3}[.])?)|([wW]{3}[.]))";
	private static final String URL_PATTERN_SOURCE = URL_PATTERN_TEXT + "[\\w\\p{Punct}&&[^@]]+\\.[a-zA-Z]{2,3}[\\w\\p{Punct}&&[^@]]*($|(?=\\s))";
	public static final Pattern URL_PATTERN = Pattern.compile(URL_PATTERN_SOURCE);

	private static final String URL_PREFIX_PATTERN_TEXT = "^(ftp://|http://|https://|www\\.)+[(\\w\\p{Punct})&&[^@]]+\\.[A-Z]{2,3}[(\\w\\p{Punct})&&[^@]]*";
	private static final Pattern URL_PREFIX_PATTERN = Pattern.compile(URL_PREFIX_PATTERN_TEXT, Pattern.CASE_INSENSITIVE);

	/**
	 * Check if a given text string is a URL starting with ftp://, http://, https://, or www.
	 * Note that this method assumes that the given string is a word containing a URL and nothing else. No URL extraction from a whole sentence here!
	 * If you want to extract URLs from a sentence, use {@link #URL_PATTERN}
	 * @return true, if the supplied text matches to a prefixed URL
	 */
	public static boolean isUrlPrefixed(String str) {
		return URL_PREFIX_PATTERN.matcher(str).matches();
	}

}
