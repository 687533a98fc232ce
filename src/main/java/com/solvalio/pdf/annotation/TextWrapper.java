package com.solvalio.pdf.annotation;

import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.font3.FontBase2;

import java.util.StringTokenizer;
import java.util.Vector;

public class TextWrapper {

	private String lastText = null;

	private Vector<String> lines = new Vector<String>();

	private Vector<Integer> lineBreaks = new Vector<Integer>();

	private static final GraphicsParams metrics = new GraphicsParams();

	private static class WordTokenizer {
		private int position;

		private String text;

		private Character lastDelimiter;

		public WordTokenizer(String text) {
			this.text = text;
		}

		/**
		 * Returns the text up to the next delimiter, or null at the end. Spaces and line breaks
		 * are dropped from the token, while a comma stays at its end. "\r\n" counts as one break
		 * and a lone '\r' is reported as '\n'. Two delimiters in a row give an empty token.
		 */
		public String nextToken() {
			lastDelimiter = null;

			if (position >= text.length())
				return null;

			StringBuffer token = new StringBuffer();
			char value = 0;
			while (position < text.length()) {
				value = text.charAt(position++);

				if (value == '\n') {
					lastDelimiter = value;

					return token.toString();
				} else if (value == '\r') {
					if (position < text.length() && text.charAt(position) == '\n') {
						position++;

					}

					lastDelimiter = '\n';
					return token.toString();
				} else if (value == ' ') {
					lastDelimiter = value;
					return token.toString();
				} else if (value == ',') {
					token.append(value);
					lastDelimiter = value;
					return token.toString();
				} else {
					token.append(value);
				}
			}

			return token.toString();
		}

		public Character getDelimiter() {
			return lastDelimiter;
		}
	}

	/**
	 * Use the wordwrap algorithm to separate the text into separate lines. The result for the last text is cached.
	 * 
	 * @param text
	 *            the text to wrap
	 * @param boxWidth
	 *            the available width
	 * @param breaks
	 *            receives 1 for each line ended by a line break and 0 for each wrapped line, may be null
	 * @param font2
	 *            the font used to measure the text
	 * @return the wrapped lines
	 */
	public synchronized Vector<String> wrapText(String text, double boxWidth, Vector<Integer> breaks, FontBase2 font2) {

		Vector<String> wrappedText = new Vector<String>();

		if (text == null)
			return wrappedText;

		// With delimiters returned, this tokenizer is empty only for an empty string, which yields
		// one empty line.
		StringTokenizer noWordTokenizer = new StringTokenizer(text, " ,\r\n", true);
		if (noWordTokenizer.hasMoreTokens() == false) {
			wrappedText.add(text);
			return wrappedText;
		}

		if (boxWidth <= 0) {
			wrappedText.add(text);

			return wrappedText;
		}

		WordTokenizer wordTokens = new WordTokenizer(text);
		String nextToken = wordTokens.nextToken();
		if (nextToken == null) {
			wrappedText.add(text);

			return wrappedText;
		}

		// The cache is keyed on the text alone, so the same text with another width or font
		// returns the cached lines until clearCache is called. The early returns above touch
		// neither the cache nor breaks.
		if (StringUtil.isEqual(lastText, text)) {
			if (breaks != null)
				breaks.addAll(lineBreaks);

			wrappedText.addAll(lines);

			return wrappedText;
		}
		
		lastText = text;
		lines.clear();
		lineBreaks.clear();

		StringBuffer curStrBuffer = new StringBuffer();
		while (nextToken != null) {
			if (font2.measureGlyphs((curStrBuffer.toString() + nextToken).toCharArray(), metrics) <= boxWidth) {
				curStrBuffer.append(nextToken);
			} else {
				if (curStrBuffer.length() > 0) {

					lineBreaks.add(0);
					lines.add(curStrBuffer.toString());

					if (font2.measureGlyphs(nextToken.toCharArray(), metrics) > boxWidth) {

						curStrBuffer = breakWord(nextToken, boxWidth, font2);
					} else {

						curStrBuffer = new StringBuffer(nextToken);
					}
				} else {
					curStrBuffer = breakWord(nextToken, boxWidth, font2);
				}
			}

			// A line break closes the line with 1 even when the line is empty, so blank lines are
			// kept. lines and lineBreaks always grow together.
			if (wordTokens.getDelimiter() != null
					&& (wordTokens.getDelimiter().charValue() == '\n' || wordTokens.getDelimiter().charValue() == '\r')) {
				lineBreaks.add(1);

				lines.add(curStrBuffer.toString());

				curStrBuffer = new StringBuffer();
			} else if (wordTokens.getDelimiter() != null && wordTokens.getDelimiter().charValue() == ' ') {
				curStrBuffer.append(' ');
			}

			nextToken = wordTokens.nextToken();
		}

		// The final space appended above was never measured, so the last piece may exceed the
		// width and is broken again. An empty remainder adds no line.
		if (curStrBuffer.length() > 0) {
			if (font2.measureGlyphs(curStrBuffer.toString().toCharArray(), metrics) <= boxWidth) {
				lineBreaks.add(0);
				lines.add(curStrBuffer.toString());
			} else {
				StringBuffer broken = breakWord(curStrBuffer.toString(), boxWidth, font2);

				if (broken.length() > 0) {
					lineBreaks.add(0);
					lines.add(broken.toString());
				}
			}
		}

		if (breaks != null)
			breaks.addAll(lineBreaks);

		wrappedText.addAll(lines);

		return wrappedText;
	}

	/**
	 * Breaks a word that won't fit on one line based on the width of the text area. Full lines are added to the
	 * wrapped lines, the remainder is returned.
	 * 
	 * @param word
	 *            Word to break up.
	 * @param boxWidth
	 *            How wide the word can be drawn.
	 * @param font
	 *            the font used to determine where to break the text
	 * @return the remaining part of the word
	 */
	private StringBuffer breakWord(String word, double boxWidth, FontBase2 font) {
		StringBuffer current = new StringBuffer();
		if (word.length() == 0)
			return current;

		current.append(word.charAt(0));
		font.measureGlyphs(current.toString().toCharArray(), metrics);

		for (int i = 1; i < word.length(); ++i) {

			current.append(word.charAt(i));

			// A space never starts a new piece. With every glyph 10 wide and boxWidth 30,
			// "abcdefg" adds "abc" and "def" and returns "g".
			if (font.measureGlyphs(current.toString().toCharArray(), metrics) > boxWidth && word.charAt(i) != ' ') {

				lineBreaks.add(0);
				lines.add(current.substring(0, current.length() - 1));

				current = new StringBuffer();
				current.append(word.charAt(i));

				font.measureGlyphs(current.toString().toCharArray(), metrics);
			}
		}

		if (current.length() > 0) {
			return current;
		}

		return new StringBuffer();
	}

	/**
	 * Forgets the cached text so the next call wraps again.
	 */
	public void clearCache() {
		lastText = null;
	}
}
