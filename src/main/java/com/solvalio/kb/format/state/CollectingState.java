/*
 * Parser state that gathers tokens into a general section: the first scientific token moves every
 * element collected so far into this state's token list. A separator or percent token then closes
 * the section with those tokens and the remaining elements, clears the elements, and hands over to
 * EndState or InitialState respectively.
 */
package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.Token;
import com.solvalio.kb.format.part.GeneralSection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * this state just collects tokens and creates a general selector vs. creating specific parts
 */
public class CollectingState extends AbstractFormatState {
	/**
	 * stash those tokens we collected
	 */
	private List<Token> tokens;

	public CollectingState(FormatParser context) {
		super(context);
	}

	@Override
	public void visitSeparator() throws FormatException {
		// Without a scientific token the section gets an empty token list.
		if (this.tokens == null)
			tokens = Collections.emptyList();
		this.context.addSection(new GeneralSection(tokens, this.context.getElements()));
		this.context.getElements().clear();
		this.context.setHandler(new EndState(this.context));
	}
	
	@Override
	public void visitTime() throws FormatException {
		visitFraction(".");
	}

	@Override
	public void visitPercent() throws FormatException {
		if (this.tokens == null)
			tokens = Collections.emptyList();
		this.context.addSection(new GeneralSection(tokens, this.context.getElements()));
		this.context.getElements().clear();
		this.context.setHandler(new InitialState(this.context));
	}
	
	@Override
	public void visitScientific() throws FormatException {
		// tokens stays null until the first scientific token, so a second one is rejected.
		if (tokens == null) {
			tokens = new ArrayList<>();
			this.tokens.addAll(context.getElements());
			context.getElements().clear();
		} else {
			throw new FormatException("two general format tokens in section?");
		}
	}

	@Override
	public void visitEnd() throws FormatException {
		visitFraction("/");
	}

}
