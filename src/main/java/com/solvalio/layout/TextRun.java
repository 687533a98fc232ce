/*
 * Text built from pieces that each remember their TextFrame, so every character maps back to its
 * frame after trimming or cutting.
 */
package com.solvalio.layout;

import com.solvalio.bb.text.TextFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRun {

	private String text = "";
	/**
	 * Holds one entry per character: the index into sources of its frame. append skips empty text,
	 * so every frame covers at least one character.
	 */
	private List<Integer> offsets = new ArrayList<Integer>();
	private List<TextFrame> sources = new ArrayList<TextFrame>();

	private static final Pattern LEADING_WHITESPACE = Pattern.compile("^[\\s]+");
	private static final Pattern TRAILING_WHITESPACE = Pattern.compile("[\\s]+$");

	public void append(String text, TextFrame source) {
		if (text.length() > 0) {
			for (int i = 0; i < text.length(); i++)
				offsets.add(sources.size());
			sources.add(source);
			this.text += text;
		}
	}

	public TextRun trim() {
		int start = 0;
		int end = text.length();

		Matcher leading = LEADING_WHITESPACE.matcher(text);
		if (leading.find())
			start = leading.end();

		Matcher trailing = TRAILING_WHITESPACE.matcher(text);
		if (trailing.find())
			end = trailing.start();

		// All-whitespace text gives start = length and end = 0, so substring returns an empty run.
		return substring(start, end);
	}

	public String getText() {
		return text;
	}

	public TextRun substringFrom(int start) {
		return substring(start, text.length());
	}

	public TextRun substring(int start, int end) {
		if (start < 0)
			start = 0;
		if (end > text.length())
			end = text.length();
		// The full range returns this run itself, not a copy.
		if (start == 0 && end == text.length())
			return this;
		if (end <= start)
			return new TextRun();
		TextRun tf = new TextRun();
		int sourceIdx = offsets.get(start);
		// Re-appends each stretch that shares a frame. With "ab" from A and "cd" from B, offsets
		// are 0,0,1,1, and substring(1,3) appends "b" with A, then "c" with B.
		for (int i = start + 1; i < end; i++) {
			Integer idx = offsets.get(i);
			if (idx != sourceIdx) {
				tf.append(text.substring(start, i), sources.get(sourceIdx));
				start = i;
				sourceIdx = idx;
			}
		}
		tf.append(text.substring(start, end), sources.get(sourceIdx));
		return tf;
	}

	public TextFrame getSourceAt(int i) {
		if (i >= 0 && i < offsets.size())
			return sources.get(offsets.get(i));

		return null;
	}

}
