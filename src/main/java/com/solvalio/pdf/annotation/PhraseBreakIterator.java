/*
 * Splits text into line-break candidates: setText scans the characters once and stores every
 * suggested break offset in ascending order, and the navigation methods then only move an index
 * over that array. A break falls at the start, before the first non-whitespace character after
 * whitespace, after any of the characters , . ? ! : ;, except one that ends the text, and at the
 * end. Offsets keep the source iterator's begin index.
 */
package com.solvalio.pdf.annotation;

import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;

/**
 * This is a special version of a BreakIterator that can break at all words, and
 * also at commas and sentence-ending punctuation. It is not intended for
 * accurately tracking the actualy word breaks in text; it is intended for
 * identifying nice line break sites!
 */
public class PhraseBreakIterator extends BreakIterator {

	/**
	 * Text being analyzed.
	 */
	private char[] text = new char[0];

	/**
	 * Suggested break offsets.
	 */
	private int[] breakOffsets = new int[1];

	/**
	 * Current position in breakOffsets.
	 */
	private int position = 0;


	@Override
	public void setText(CharacterIterator newText) {
		int startOffset = newText.getBeginIndex();
		
		text = new char[newText.getEndIndex() - startOffset];
		
		// One slot per character plus one is enough for the start, the per-character breaks and
		// the end.
		int offsets[] = new int[text.length + 1];
		
		int nextBreakOffset = 0;
		
		offsets[nextBreakOffset++] = startOffset;
		int textOffset = 0;
		boolean lastIsWhiteSpace = false;
		// Each character adds at most one break, and a whitespace character adds none. For
		// example, "Hi, you" with begin 0 gives 0, then 3 after the comma, then 4 before y, then 7
		// at the end.
		for (char ch = newText.first(); ch != CharacterIterator.DONE; ch = newText.next()) {
			text[textOffset] = ch;
			boolean isWhiteSpace = Character.isWhitespace(ch);
			boolean isPunctuation = ch == ',' || ch == '.' || ch == '?' || ch == '!' || ch == ':' || ch == ';';
			
			if (lastIsWhiteSpace && !isWhiteSpace) {
				offsets[nextBreakOffset ++] = startOffset + textOffset;
			} else if (isPunctuation && textOffset < text.length - 1) {
				offsets[nextBreakOffset ++] = startOffset + textOffset + 1;
			}
			
			lastIsWhiteSpace = isWhiteSpace;
			textOffset++;
		}
		
		// Empty text keeps only the start offset.
		if (text.length > 0)
			offsets[nextBreakOffset++]= startOffset + text.length;

		breakOffsets = new int[nextBreakOffset];
		System.arraycopy(offsets, 0, breakOffsets, 0, nextBreakOffset);
	}


	@Override
	public CharacterIterator getText() {
		// The returned iterator starts at index 0 even when the source began elsewhere.
		return new StringCharacterIterator(new String(text));
	}

	@Override
	public int first() {
		position = 0;
		return breakOffsets[position];
	}

	@Override
	public int last() {
		position = breakOffsets.length - 1;
		return breakOffsets[position];
	}

	@Override
	public int current() {
		return breakOffsets[position];
	}

	@Override
	public int next() {
		if (position == breakOffsets.length - 1)
			return BreakIterator.DONE;
		
		return breakOffsets[++ position];
	}

	@Override
	public int previous() {
		if (position == 0)
			return BreakIterator.DONE;
		
		return breakOffsets[-- position];
	}

	@Override
	public int next(int n) {
		// Counts from the current position; a target out of range returns DONE and leaves the
		// position unchanged.
		return seekTo(position + n);
	}

	@Override
	public int following(int offset) {
		return findBoundary(offset, 1);
	}

	@Override
	public int preceding(int offset) {
		return findBoundary(offset, -1);
	}

	private int seekTo(int newPosition) {
		if (newPosition < 0 || newPosition >= breakOffsets.length)
			return BreakIterator.DONE;
		
		position = newPosition;
		return breakOffsets[position];
	}

	private int findBoundary(int offset, int direction) {
		int pos = Arrays.binarySearch(breakOffsets, offset);
		// binarySearch returns minus the insertion point minus one for a missing offset. Using 0,
		// 3, 4, 7: following(5) gives pos -4 and seeks to 1 + 4 - 2 = 3, which is 7, while
		// preceding(5) seeks to -1 + 4 - 1 = 2, which is 4. An exact hit moves one step either
		// way.
		int adjust = (pos < 0) ? ((direction < 0) ? -1 : -2) : 0;
		return seekTo(direction + Math.abs(pos) + adjust);
	}
}
