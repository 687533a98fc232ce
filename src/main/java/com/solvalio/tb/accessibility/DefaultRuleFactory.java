/*
 * Default RuleFactory that maps each kind of structure element to a matcher. It passes itself to
 * the matcher, so that matcher can build matchers for nested elements through the same factory.
 * The method any returns a matcher that accepts without looking at the element.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

public class DefaultRuleFactory implements RuleFactory {

	@Override
	public TreeMatcher table(StructNode element) throws PDFException {
		// TableMatcher rejects a non-Table element with IllegalArgumentException.
		return new TableMatcher(element, this);
	}

	@Override
	public TreeMatcher any(StructNode element) {
		return new TreeMatcher() {

			@Override
			public boolean matches() throws PDFException {
				return true;
			}
		};
	}

	@Override
	public TreeMatcher list(StructNode element) throws PDFException {
		return new ChildSequenceMatcher(element, this);
	}

	@Override
	public TreeMatcher toc(StructNode element) throws PDFException {
		return new TocMatcher(element, this);
	}

	@Override
	public TreeMatcher tableBody(StructNode element) throws PDFException {
		return new RubyMatcher(element, this);
	}

	@Override
	public TreeMatcher block(StructNode element) throws PDFException {
		return new WarichuMatcher(element, this);
	}

}
