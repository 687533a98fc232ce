/*
 * Matches a list element's children: an optional leading caption, then only list items whose
 * children are each a label or a list body. The constructor rejects any non-list element, and
 * matches walks a single ListIterator through both phases so that checkRemaining continues from
 * where the caption step stopped.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

import java.util.ListIterator;

public class ChildSequenceMatcher extends TagMatcher implements TreeMatcher {

	private StructNode element;

	public ChildSequenceMatcher(StructNode element, RuleFactory factory) throws PDFException {
		super(factory);
		if (!isList(element))
			throw new IllegalArgumentException();
		this.element = element;
	}

	@Override
	public boolean matches() throws PDFException {
		ListIterator<StructNode> iter = element.getChildren().listIterator();
		
		// A list with no children fails.
		if (!iter.hasNext()) 
			return false;
		
		StructNode next = iter.next();
		if (isCaption(next)){
			if (!isSubtreeValid(next))
				return false;
		} else
			iter.previous();
		
		return checkRemaining(iter);
	}

	private boolean checkRemaining(ListIterator<StructNode> iter) throws PDFException {
		while (iter.hasNext()){
			StructNode node = iter.next();
			if (!isListItem(node))
				return false;
			else if (!checkChildrenOf(node))
				return false;
		}
		
		return true;
	}

	private boolean checkChildrenOf(StructNode item) throws PDFException {
		for (StructNode child : item.getChildren()){
			// A label must satisfy at least one rule from the factory, and any child that is
			// neither label nor list body fails the whole item.
			if (isLabel(child)){
				if (!matchesAny(child)) 
					return false;
			} else if (isListBody(child)){
				if (!isAllowedChild(child))
					return false;
			} else 
				return false;
		}
		
		return true;
	}

	private boolean isAllowedChild(StructNode node) {
		return true;
	}

	private boolean isSubtreeValid(StructNode labelCaption) throws PDFException {
		return factory.any(labelCaption).matches();
	}

}
