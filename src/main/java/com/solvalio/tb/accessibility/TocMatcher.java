/*
 * Checks the two levels below a TOC element. Each direct child must be TOCI or a nested TOC, and
 * each child of a TOCI must be Lbl, Reference, NonStruct, P, TOC or Link; anything else fails. An
 * empty TOC or TOCI matches. Nested TOC and Reference elements are accepted without being looked
 * inside, since matchContent and matchReference always return true.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

public class TocMatcher extends TagMatcher {

	private StructNode root;

	public TocMatcher(StructNode root, RuleFactory factory) throws PDFException {
		super(factory);
		if(!isTOC(root)) {
			throw new IllegalArgumentException();
		}
		this.root = root;
	}

	@Override
	public boolean matches() throws PDFException {
		for(StructNode child : root.getChildren()) {
			if(isTOCI(child)) {
				if(!matchEntries(child)) {
					return false;
				}
			} else if(isTOC(child)) {
				if(!matchContent(child)) {
					return false;
				}
			} else {
				return false;
			}
		}
		
		return true;
	}

	private boolean matchEntries(StructNode child) throws PDFException {
		for(StructNode childNode : child.getChildren()) {
			if(this.isLabel(childNode)) {
				if(!matchesAny(childNode)) {
					return false;
				}
			} else if(isReference(childNode)) {
				if(!matchReference(childNode)) {
					return false;
				}
			} else if(isNonStruct(childNode) || isParagraph(childNode)) {
			} else if(isTOC(childNode)) {
				if(!matchContent(childNode)) {
					return false;
				}
			} else if(isLink(childNode)) {
			} else {
				return false;
			}
		}
		return true;
	}

	private boolean matchReference(StructNode childNode) {
		return true;
	}

	private boolean matchContent(StructNode childNode) {
		return true;
	}

}
