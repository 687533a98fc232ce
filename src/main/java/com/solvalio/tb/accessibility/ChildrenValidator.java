package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.structure.model.AnnotationAware;
import com.solvalio.preflight.structure.model.Node2;
import com.solvalio.preflight.structure.model.LeafAware;
import com.solvalio.preflight.structure.model.ListAware;
import com.solvalio.preflight.structure.model.QuoteAware;
import com.solvalio.preflight.structure.model.SpanAware;

import java.util.Iterator;
import java.util.List;

/**
 * Utility class to verify the children of a list-like structure element.
 */
public class ChildrenValidator {
	private SpanAware e;

	public ChildrenValidator(SpanAware e) {
		if (e == null) {
			throw new IllegalArgumentException();
		}

		this.e = e;
	}

	/**
	 * Valid when the first child is a {@link QuoteAware} followed by further
	 * children or a valid {@link ListAware}, and every following child is a
	 * valid {@link ListAware}.
	 */
	public boolean isValid() throws PDFException {
		// An element with no children is invalid, not vacuously valid.
		List<Node2> children = e.getChildNodes();
		if(children.isEmpty()) {
			return false;
		}
		
		/*
		 * child might be a list item directly, or a quote
		 */
		Iterator<Node2> it = children.iterator();
		Node2 child = it.next();
		// A leading quote is not group-checked itself; it only requires at least one more child,
		// and every later child must be a valid ListAware.
		if(child instanceof QuoteAware) {
			if(!it.hasNext()) {
				/*
				 * quote alone is not enough
				 */
				return false;
			}
		}
		else if(child instanceof ListAware) {
			ListAware lia = (ListAware) child;
			if(!isValidGroup(lia)) {
				return false;
			}
		}
		else {
			/*
			 * not valid
			 */
			return false;
		}
		
		// After the first child, only ListAware children are accepted; a second quote fails.
		while(it.hasNext()) {
			child = it.next();
			if(child instanceof ListAware) {
				ListAware listItem = (ListAware) child;
				if(!isValidGroup(listItem)) {
					return false;
				}
			}
			else {
				/*
				 * not valid
				 */
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isValidGroup(ListAware e) throws PDFException {
		List<Node2> children = e.getChildNodes();
		// A group without children fails, so an empty item cannot pass.
		if(children.isEmpty()) {
			return false;
		}
		
		for(Node2 child : children) {
			// Only annotation or leaf children are allowed inside a group; any other kind fails
			// the whole element.
			if(child instanceof AnnotationAware) {
				// ok
			}
			else if(child instanceof LeafAware) {
				// ok
			}
			else {
				/*
				 * not valid
				 */
				return false;
			}
		}
		
		return true;
	}
}
