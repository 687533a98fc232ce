/*
 * Renders a number in a general style: integer tokens first, then the integer digits from the
 * context's format text, then a point and the fraction with trailing zeros removed, then the
 * fraction tokens. Before building the text, it asks the context to pad the fraction so integer
 * and fraction digits fill ten places. It then reads the digit text and fraction again, so the
 * result uses what the context returns after padding.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import com.solvalio.format.number.LiteralText;
import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;
import com.solvalio.kb.model.NumericCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeneralSection implements Section2, FormatSelector {

	List<Token> integerTokens = new ArrayList<Token>();
	List<Token> fractionTokens = new ArrayList<Token>();
	private Condition condition;

	public GeneralSection(List<Token> integerTokens, List<Token> fractionTokens) {
		this.integerTokens.addAll(integerTokens);
		this.fractionTokens.addAll(fractionTokens);
	}

	/**
	 * Section with no surrounding tokens; SectionedFormat appends one after a single conditional
	 * section.
	 */
	public GeneralSection() {
		this(Collections.<Token> emptyList(), Collections.<Token> emptyList());
	}

	@Override
	public String format(FormatContext context) {
		String value = context.getFormatText();
		// An empty integer text counts as 0, so it still takes one of the ten places.
		if( value != null && value.equals( "" ) ){
			value = "0";
		}
		String fraction = context.getFraction();
		context.getSign();
		// the general format shows at most ten digits in total
		int padding = 10;
		if( value != null ){
			// Integer text 123 leaves 10 - 3 = 7 fraction places, and an empty or one-digit
			// integer leaves 9. More than ten digits gives a negative count, which is clamped to 0
			// below.
			padding -= Math.max( 1, value.length() );
		}
		// Padding is only requested when a non-empty fraction exists, so whole numbers keep the
		// context's own setting.
		if( fraction != null && fraction.length() > 0 ){
			context.setPadding( Math.max( 0, padding ) );
		}
		value = context.getFormatText();
		if( value != null && value.equals( "" ) ){
			value = "0";
		}
		fraction = context.getFraction();

		StringBuilder b = new StringBuilder();
		for( Token f : integerTokens ){
			String formatted = f.format( context );
			b.append( formatted );
		}
		if( value != null ){
			b.append( value );
		}

		if( fraction != null ){
			// Trailing zeros are stripped: 2500 becomes 25, and 000 becomes empty, in which case
			// no point is written.
			while( fraction.endsWith( "0" )){
				fraction = fraction.substring( 0, fraction.length() - 1 );
			}
			if( fraction.length() > 0 ){
				b.append( "." );
				b.append( fraction );
			}
		}
		for( Token f : fractionTokens ){
			String formatted = f.format( context );
			b.append( formatted );
		}

		return b.toString();
	}

	@Override
	public Condition getCondition() {
		return this.condition;
	}

	@Override
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * Formats plain text by wrapping it in a NumericCell and using that as the context.
	 */
	@Override
	public FormatPart selectPart(String text) {
		String value = format( new NumericCell( text ));
		return new LiteralText( value );
	}

}
