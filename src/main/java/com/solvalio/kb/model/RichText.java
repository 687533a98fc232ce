/*
 * Wraps text as a text section that holds at most one paragraph run, with attributes applied
 * across the whole text. The constructors differ only in where the attributes come from: a cell
 * style provider, an attribute map, or a string that already carries them. Empty text produces no
 * run, so getParagraphs then returns an empty list. Every position flag reports false.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.ib.layout.FontContext;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.sheet.CellStyleProvider;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RichText implements TextSection {
	private ParagraphStyle format;
	private TextRunSource run;
	
	/**
	 * Copies the provider's attributes onto every character. Empty text is skipped because
	 * AttributedString refuses non-empty attributes on a zero-length range.
	 */
	public RichText(String text, ParagraphStyle attrs, CellStyleProvider styleSource) {
		format = attrs;
		AttributedString attributedString = new AttributedString(text);
		if (text.length() > 0) {
			attributedString.addAttributes(styleSource.getAttributes(), 0, text.length());
			run = new TextRun(attributedString);
		}
	}
	
	public RichText(String text, ParagraphStyle attrs, Map<? extends AttributedCharacterIterator.Attribute, ?> styleAttrs) {
		format = attrs;
		AttributedString attributedString = new AttributedString(text);
		if (text.length() > 0) {
			attributedString.addAttributes(styleAttrs, 0, text.length());
			run = new TextRun(attributedString);
		}
	}
	
	/**
	 * Uses the given string as it is. An empty iterator range, where begin equals end, leaves the
	 * run null.
	 */
	public RichText(AttributedString format, ParagraphStyle attrs) {
		this.format = attrs;
		AttributedCharacterIterator iterator = format.getIterator();
		if (iterator.getBeginIndex() < iterator.getEndIndex()) 
			this.run = new TextRun(format);
	}
	
	/**
	 * Creates a section with no run, so getParagraphs returns an empty list.
	 */
	public RichText(ParagraphStyle attrs) {
		format = attrs;
	}
	
	/**
	 * Returns a singleton list holding the one run, or an empty list when the text was empty.
	 */
	@Override
	public List<? extends TextRunSource> getParagraphs() {
		return run != null ? Collections.singletonList(run) : Collections.<TextRun> emptyList();
	}

	@Override
	public boolean isFirst() {
		return false;
	}

	@Override
	public boolean isLast() {
		return false;
	}

	@Override
	public boolean isContinuous() {
		return false;
	}

	@Override
	public boolean isBreak() {
		return false;
	}

	@Override
	public ParagraphStyle getParagraphStyle() {
		return format;
	}

	@Override
	public FontContext getLayout(ParagraphLayout builder) {
		return new FontContext(this, builder);
	}

}
