/*
 * Uses the BasePipeline rules unchanged, because its registerFilters hook adds nothing.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;

public class EmptyPipeline extends BasePipeline {
	public EmptyPipeline(Context2 ctx) {
		super(ctx);
	}

	@Override
	protected void registerFilters() {
	}
}
