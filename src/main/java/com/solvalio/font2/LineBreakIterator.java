package com.solvalio.font2;

import java.text.BreakIterator;
import java.text.CharacterIterator;

public class LineBreakIterator extends BreakIterator {
	private CharacterIterator text;

	@Override
	public int current() {
		return text.getIndex();
	}

	@Override
	public int first() {
		text.setIndex(text.getBeginIndex());
		return current();
	}

	@Override
	public int following(int offset) {
		text.setIndex(offset);
		return next();
	}

	@Override
	public CharacterIterator getText() {
		return text;
	}

	@Override
	public int last() {
		text.setIndex(text.getEndIndex());
		return current();
	}

	@Override
	public int next() {
		if (text.getEndIndex() == text.getIndex()) {
			return BreakIterator.DONE;
		}

		char prev = '\u0000';

		// whitespace, '-' and U+F220 are break characters
		if (Character.isWhitespace(text.current()) || text.current() == '-' || text.current() == 61984) {
			text.next();
		} else {
			while (!(text.getIndex() == text.getEndIndex() || Character.isWhitespace(text.current())
					|| prev == '-' || text.current() == 61984)) {
				prev = text.current();
				text.next();
			}
		}

		return text.getIndex();
	}

	@Override
	public int next(int n) {
		int ret = current();

		while (n > 0) {
			--n;
			ret = next();

			if (ret == BreakIterator.DONE) {
				break;
			}
		}

		while (n < 0) {
			++n;
			ret = previous();

			if (ret == BreakIterator.DONE) {
				break;
			}
		}

		return ret;
	}

	@Override
	public int previous() {
		if (text.getBeginIndex() == text.getIndex()) {
			return BreakIterator.DONE;
		}

		char prev = '\u0000';
		char cur = text.previous();

		if (text.getIndex() != text.getBeginIndex()) {
			prev = text.previous();
			text.next();
		}

		while (!(text.getIndex() == text.getBeginIndex() || prev == '-' || Character.isWhitespace(prev) || prev == 61984
				|| Character.isWhitespace(cur) || text.current() == 61984)) {
			cur = text.previous();

			if (text.getIndex() != text.getBeginIndex()) {
				prev = text.previous();
				text.next();
			}
		}

		return text.getIndex();
	}

	@Override
	public void setText(CharacterIterator newText) {
		text = newText;
	}
}
