package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

/**
 * Creates TreeMatchers for structure elements
 */
public interface RuleFactory {

	/**
	 * Shared factory instance, created once when the interface is initialised.
	 */
	public static RuleFactory DEFAULT = new DefaultRuleFactory();
	

	/**
	 * Creates a table matcher
	 */
	TreeMatcher table(StructNode structNode) throws PDFException;

	/**
	 * Creates a matcher for any tree
	 */
	TreeMatcher any(StructNode structNode);

	/**
	 * Creates any matcher for list items
	 */
	TreeMatcher list(StructNode structNode) throws PDFException;
	
	/**
	 * Creates any matcher for a table of contents
	 */
	TreeMatcher toc(StructNode structNode) throws PDFException;

	/**
	 * Creates a matcher for a table-body element.
	 */
	TreeMatcher tableBody(StructNode structNode) throws PDFException;

	/**
	 * Creates a matcher for a block element.
	 */
	TreeMatcher block(StructNode structNode) throws PDFException;
	

	
}
