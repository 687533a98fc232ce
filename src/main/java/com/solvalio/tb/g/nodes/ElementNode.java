/*
 * Base for visitor tree nodes built on a context wrapper; by default a node has no children, and
 * subclasses that have children override iterator.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.ContextWrapper;
import com.solvalio.tb.content.Element2;

import java.util.Iterator;

public abstract class ElementNode extends ContextWrapper implements Element2 {

	public ElementNode(Context2 parent) {
		super(parent);
	}

	@Override
	public Iterator<Element2> iterator() {
		return Element2.EMPTY;
	}

}
