/*
 * Date/time section that joins the output of its tokens in order, or returns null when the context
 * has no calendar. As a FormatSelector, selectPart wraps the raw value in a NumericCell context,
 * formats it and returns the text as a LiteralText part.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;
import com.solvalio.format.number.LiteralText;
import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;
import com.solvalio.kb.model.NumericCell;

import java.util.ArrayList;
import java.util.List;

public class CompositeFormat implements Section2, FormatSelector {

	private List<Token> elements = new ArrayList<Token>();
	private Condition owner;
	
	public CompositeFormat(List<Token> toks) {
		elements.addAll(toks);
	}
	
	@Override
	public String format(FormatContext ctx) {

		// Any AM/PM token in the section sets the context's signed flag before a single token is
		// formatted, so the flag is set no matter where that token sits.
		for (Token t : elements) {
			if (t instanceof AmPmToken) {
				ctx.setSigned(true);
				break;
			}
		}
		
		if (ctx.getCalendar() != null) {
			StringBuilder b = new StringBuilder();
			for (Token e : elements) {
				b.append(e.format(ctx));
			}
			return b.toString();
		}

		return null; // no date to format
	}
	
	@Override
	public Condition getCondition() {
		return owner;
	}
	
	@Override
	public void setCondition(Condition c) {
		owner = c;
	}

	@Override
	public FormatPart selectPart(String value) {
		
		String txt = format(new NumericCell(value));
		return new LiteralText(txt);
	}

}
