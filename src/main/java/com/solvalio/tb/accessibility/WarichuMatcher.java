/*
 * Validates the children of one Warichu structure element. No children is accepted, exactly three
 * must be WP, WT, WP in that order, and any other count fails. The constructor rejects non-Warichu
 * elements, so matches can rely on the type.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

import java.util.List;

public class WarichuMatcher extends TagMatcher {
	private StructNode element;

	public WarichuMatcher(StructNode element, RuleFactory factory) throws PDFException {
		super(factory);
		if (!isWarichu(element)){
			throw new IllegalArgumentException();
		}
		this.element = element;
	}
	
	private boolean isWarichu(StructNode node) throws PDFException {
		return "Warichu".equals(node.getStandardType());
	}

	@Override
	public boolean matches() throws PDFException {
		List<StructNode> children = element.getChildren();
		
		// E.g. [WP, WT, WP] passes, [WT, WP, WP] fails at the first child, and the two-child [WP,
		// WT] fails on its count alone.
		if (children.size() == 3)
			return checkChildPattern(children);
		else if (!children.isEmpty())
			return false;
		
		return true;
	}

	private boolean checkChildPattern(List<StructNode> children) throws PDFException {
		/* ISO 32000-1 Table 338:
		 * Abbreviation                Text                                Dictionary Type/Subtype
			WP                          Warichu punctuation                 ElementTag 
			WT                          Warichu text                        ElementTag
		*/
		
		StructNode child1 = children.get(0);
		// acceptAnyWp and acceptAnyWt return true for every node, so only the standard type at
		// each position decides.
		if (!isWpTag(child1) || !acceptAnyWp(child1))
			return false;
		
		StructNode child2 = children.get(1);
		if (!isWtTag(child2) || !acceptAnyWt(child2))
			return false;
		
		StructNode child3 = children.get(2);
		if (!isWpTag(child3) || !acceptAnyWp(child3))
			return false;
		
		return true;
	}

	private boolean acceptAnyWt(StructNode child2) {
		return true;
	}

	private boolean isWtTag(StructNode child) throws PDFException {
		return "WT".equals(child.getStandardType());
	}

	private boolean acceptAnyWp(StructNode child3) {
		return true;
	}

	private boolean isWpTag(StructNode child) throws PDFException {
		return "WP".equals(child.getStandardType());
	}
}
