/*
 * Declares only the title and checkpoint name of the rendering intent check and implements no
 * visitor handler.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.tb.pdfua.Check;

/**
 * Describes the rendering intent check.
 */
public class RenderingIntentCheck extends Check {

	@Override
	public String getTitle() {
		return "Rendering intents";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_2_9";
	}

}
