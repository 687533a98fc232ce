package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

import java.util.List;

/**
 * Checks the children of one Ruby element against the sequences in Table 338.
 */
public class RubyMatcher extends TagMatcher {
	private StructNode element;

	public RubyMatcher(StructNode element, RuleFactory factory) throws PDFException {
		super(factory);
		// Only Ruby elements are accepted; any other type throws.
		if (!isRuby(element)){
			throw new IllegalArgumentException();
		}
		this.element = element;
	}

	private boolean isRuby(StructNode node) throws PDFException {
		return "Ruby".equals(node.getStandardType());
	}

	@Override
	public boolean matches() throws PDFException {
		// Two children must be RB then RT, and four must be RB, RP, RT, RP. An empty Ruby passes and
		// any other count fails.
		List<StructNode> children = element.getChildren();
		if (children.size() == 2){
			return checkBaseAndText(children);
		} else if (children.size() == 4){
			return checkParenthesized(children);
		} else if (children.size() == 0)
			return true;
		else return false;
	}

	private boolean checkParenthesized(List<StructNode> children) throws PDFException {
		/* ISO 32000-1 Table 338:
		 * Abbreviation                Text                                Dictionary Type/Subtype
			RB                          Ruby base text                      ElementTag
			RT                          Ruby annotation text                ElementTag
			 *RP                         Parentheses (punctuation) for ruby 
			 	*annotation text                    ElementTag 
			*/
		StructNode base = children.get(0);
		if (!isRbTag(base) || !acceptAnyRb(base))
			return false;
		
		StructNode child1 = children.get(1);
		// The RP test comes first, so the acceptAny checks only run on nodes of the right type.
		// They currently accept everything.
		if (!isRpTag(child1) || !acceptAnyRp(child1))
			return false;
		
		StructNode child2 = children.get(2);
		if (!isRtTag(child2) || !acceptAnyRt(child2))
			return false;
		
		StructNode child3 = children.get(3);
		if (!isRpTag(child3) || !acceptAnyRp(child3))
			return false;
		
		return true;
	}

	/**
	 * Always true, so the content of an RT is not checked.
	 */
	private boolean acceptAnyRt(StructNode child2) {
		return true;
	}

	private boolean isRtTag(StructNode child) throws PDFException {
		return "RT".equals(child.getStandardType());
	}

	private boolean acceptAnyRp(StructNode child3) {
		return true;
	}

	private boolean isRpTag(StructNode child) throws PDFException {
		return "RP".equals(child.getStandardType());
	}

	/**
	 * The order is strict: RB first, then RT.
	 */
	private boolean checkBaseAndText(List<StructNode> children) throws PDFException {
		/* ISO 32000-1 Table 338:
		 * Abbreviation                Text                                Dictionary Type/Subtype
			 * RB                          Ruby base text                      ElementTag 
			 * RT                          Ruby annotation text                ElementTag
			RP                          Parentheses (punctuation) for ruby 
			 	 annotation text                    ElementTag
		 */
		StructNode child1 = children.get(0);
		if (!isRbTag(child1) || !acceptAnyRb(child1))
			return false;
		
		StructNode child2 = children.get(1);
		if (!isRtTag(child2) || !acceptAnyRt(child2))
			return false;
		
		return true;
	}

	private boolean acceptAnyRb(StructNode child1) {
		return true;
	}

	private boolean isRbTag(StructNode child) throws PDFException {
		return "RB".equals(child.getStandardType());
	}
}
