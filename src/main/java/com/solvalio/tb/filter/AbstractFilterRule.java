package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

/**
 * This class simply puts the filter and the handler together in a default way.
 * Overriding the handler method allows to attach a customized handler or by
 * reformulating the dispatching mechanism, the handlers can be invoked in a
 * totally customized way.
 * 
 */
public abstract class AbstractFilterRule implements FilterAction {

	@Override
	public void process(FontContext node) throws PDFException {
		// Exactly one handler callback runs per call: onFail when the filter does not match,
		// onPass when it does.
		if (!getFilter().matches(node)) {
			getHandler().onFail(this, node);
		} else {
			getHandler().onPass(this, node);
		}
	}

	protected abstract Filter getFilter();

	/**
	 * Subclasses must override this, because process always calls it and would otherwise throw.
	 */
	protected ActionHandler getHandler() {
		throw new UnsupportedOperationException();
	}

}
