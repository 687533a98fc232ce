package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a small rule engine that attaches rules to the relevant conditions to
 * be invoked on the case of a match.
 * 
 */
public class RuleEngine implements FilterAction {

	/**
	 * General prerequisite for execution being indifferent from specific rules.
	 */
	private Filter condition = new AllOfCheck(Type0Check.getInstance(), new NotFilter(new AndFilter(ContainsNodeFilter.INSTANCE, ContainsCheck.INSTANCE)));

	List<FilterAction> rules = new ArrayList<>();

	/**
	 * The engine is created with a single registered rule.
	 */
	private RuleEngine() {
		rules.add(EncodingSelector.INSTANCE);
	}

	/**
	 * Executes the rules if the general condition matches.
	 * 
	 * @param context
	 *            the context the rules are applied to.
	 */
	@Override
	public void process(FontContext context) throws PDFException {
		// When the general condition fails, no rule runs at all.
		if (condition.matches(context)) {
			for (FilterAction filterAction : rules) {
				filterAction.process(context);
			}
		}
	}

	/**
	 * The constructor is private, so this field is the only way to obtain an engine.
	 */
	public static RuleEngine instance = new RuleEngine();
}
