/*
 * Renders a numeric section from integer tokens and optional fraction tokens, reading digits
 * through the shared context. It first requests one fraction digit per DigitPlaceholder among the
 * fraction tokens, then writes a minus sign unless the sign is suppressed. It then walks the
 * integer tokens from last to first, starting at the last character of the format text. Finally it
 * renders the fraction tokens left to right from fraction position 0, after a point.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TokenSequence implements FormatSection {

	private List<Token> items = new ArrayList<Token>();
	private List<Token> fractionItems;
	private Condition condition;
	private boolean signSuppressed;

	public TokenSequence(List<Token> tokens) {
		this.items.addAll(tokens);
	}

	public TokenSequence(List<Token> tokens, List<Token> fraction) {
		this(tokens);
		this.fractionItems = new ArrayList<Token>();
		this.fractionItems.addAll(fraction);
	}

	@Override
	public String format(FormatContext context) {
		int padding = 0;
		// Only DigitPlaceholder tokens add padding; without a fraction list the padding is 0.
		if( this.fractionItems != null ){
			for( Token t : this.fractionItems ){
				if( t instanceof DigitPlaceholder ){
					padding += 1;
				}
			}
		}
		context.setPadding( padding );
		
		StringBuilder b = new StringBuilder();
		if( !this.signSuppressed ){
			String sign = context.getSign();
			// Only a minus is written; any other sign from the context is dropped.
			if( "-".equals( sign )){
				b.append( sign );
			}
		}

		ListIterator<Token> it = items.listIterator(items.size());
		// For format text 1234 the position starts at 3; empty text gives -1.
		context.setPosition(context.getFormatText().length() - 1);
		context.setIntegerPart(true);
		appendBackward(it, b, context);
		// The point is written only when the context has a fraction and this section has fraction
		// tokens.
		if (context.getFraction() != null && this.fractionItems != null ) {
			StringBuilder fractionText = new StringBuilder();
			context.setFractionPosition(0);
			context.setIntegerPart(false);
			appendForward(fractionItems.iterator(), fractionText, context);
			b.append('.');
			b.append(fractionText.toString());
		}

		return b.toString();
	}

	private void appendForward(Iterator<Token> it, StringBuilder b, FormatContext context) {
		while (it.hasNext()) {
			Token f = it.next();
			b.append(f.format(context));
			// The recursive call drains the same iterator, so the outer loop ends after one pass
			// while tokens still come out in order.
			appendForward(it, b, context);
		}
	}

	/**
	 * Recursion reaches the first token before anything is appended, so tokens are formatted last
	 * to first but written first to last.
	 */
	private void appendBackward(ListIterator<Token> it, StringBuilder b, FormatContext context) {
		if (it.hasPrevious()) {
			Token f = it.previous();
			String next = f.format(context);
			if (!it.hasPrevious()) {
				// the leading integer digits not covered by placeholders go before the first token
				if (f instanceof LiteralToken) {
					b.append(next);
					String value = context.getFormatText();
					int decimal = context.getDecimalIndex();
					if (decimal >= 0) {
						// The leftover digits are the format text up to and including the decimal
						// index, so index 1 on 12345 adds 12.
						b.append(value.substring(0, decimal + 1));
					}
				} else {
					String value = context.getFormatText();
					int decimal = context.getDecimalIndex();
					if (decimal >= 0) {
						b.append(value.substring(0, decimal + 1));
					}
					b.append(next);
				}
				return;
			} else {
				appendBackward(it, b, context);
				b.append(next);
			}
		}
	}

	@Override
	public Condition getCondition() {
		return this.condition;
	}

	@Override
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	@Override
	public void suppressSign() {
		this.signSuppressed = true;
	}

}
