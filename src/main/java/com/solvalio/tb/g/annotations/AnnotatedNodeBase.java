/*
 * Abstract canvas node that forwards page info and resource lookups to its parent context, so a
 * subclass overrides only what differs, such as the resources it draws with.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.content.CanvasWrapper;
import com.solvalio.tb.parser.PageInfo;

public abstract class AnnotatedNodeBase extends CanvasWrapper implements AnnotationContext {
	private AnnotationContext parent;
	
	public AnnotatedNodeBase(AnnotationContext parent) {
		super(parent);
		this.parent = parent;
	}

	@Override
	public PageInfo getPageInfo() {
		return parent.getPageInfo();
	}

	@Override
	public PageResources getEffectiveResources() {
		return parent.getEffectiveResources();
	}
}
