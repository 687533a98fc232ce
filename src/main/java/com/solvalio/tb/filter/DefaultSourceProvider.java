package com.solvalio.tb.filter;

import com.solvalio.tb.content.Context2;

/**
 * This is a simple source provider creating a usage collector task as the
 * source.
 */
public class DefaultSourceProvider implements FilterFactory {

	@Override
	public ItemSource createSource(Context2 context2) {
		// Each call creates a new task for the given context.
		return new UsageCollectorTask(context2);
	}

}
