/*
 * Registry on top of ConfigurablePipeline that passes the context and color counter straight up
 * and adds no filters of its own through the registerFilters hook.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;

/**
 * @see ConfigurablePipeline
 */
public class ConfiguredRegistry extends ConfigurablePipeline {


	public ConfiguredRegistry(Context2 context, ColorSpaceCounter colorCounter) {
		super(context, colorCounter);
	}

	/**
	 * Adds no further checks.
	 */
	@Override
	protected void registerFilters() {
	}

}
